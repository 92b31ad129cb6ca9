/*
 * Defines the abstract factory for credential consumers and keeps one process-wide default
 * instance. Callers get their own instance through getDefault, which returns
 * sDefaultFactory.copy() rather than the stored object. They then adjust the graphical and
 * interactive flags and call create with a config.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

public abstract class CredentialConsumerFactory {
    
    /**
     * Shared default. It stays null until setDefault is called or until getDefault first fills it.
     */
    private static CredentialConsumerFactory sDefaultFactory = null;
    
    public abstract CredentialConsumer create(CredentialConsumerConfig credentialConsumerConfig)
        throws ConsumerCreationException;

    public abstract boolean getGraphical();

    public abstract void setGraphical(boolean graphical);

    public abstract boolean isInteractive();

    public abstract void setInteractive(boolean interactive);

    public abstract CredentialConsumerFactory copy();

    /**
     * Returns a copy of the default factory, falling back to the MATLAB factory
     * if none has been set.
     */
    public static CredentialConsumerFactory getDefault() {
        // The lazy fill also runs again after setDefault(null).
        if (sDefaultFactory == null) {
            sDefaultFactory = MatlabCredentialConsumerFactory.getDefault();
        }
        return sDefaultFactory.copy();
    }

    /**
     * Sets the default factory.
     */
    public static void setDefault(CredentialConsumerFactory defaultFactory) {
        sDefaultFactory = defaultFactory;
    }

    /**
     * Stateless placeholder. Both flags read false, create and both setters throw
     * UnsupportedOperationException, and copy returns this same instance because there is no state
     * to protect.
     */
    public static final CredentialConsumerFactory TRIVIAL_FACTORY =
        new TrivialConsumerFactory();

    private static class TrivialConsumerFactory
        extends CredentialConsumerFactory {

        public CredentialConsumer create(final CredentialConsumerConfig credentialConsumerConfig) {
            throw new UnsupportedOperationException();
        }

        public boolean getGraphical() {
            return false;
        }

        public void setGraphical(final boolean graphical) {
            throw new UnsupportedOperationException();
        }

        public boolean isInteractive() {
            return false;
        }

        public void setInteractive(final boolean interactive) {
            throw new UnsupportedOperationException();
        }

        public CredentialConsumerFactory copy() {
            return this;
        }
    }
}
