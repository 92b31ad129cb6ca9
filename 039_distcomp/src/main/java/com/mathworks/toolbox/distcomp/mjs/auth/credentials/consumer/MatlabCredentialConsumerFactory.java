/*
 * Creates credential consumers for the host session, choosing a dialog-based
 * GraphicalCredentialConsumer or a command-window TextualCredentialConsumer from the graphical
 * flag. create caches the last consumer together with the config it was built for, and returns
 * that same object while equal configs keep arriving. setGraphical drops the cache when the flag
 * changes. A static default, derived once from the AWT and Swing checks, is handed out only as
 * copies, and each copy starts with an empty cache.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.jmi.Support;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

public class MatlabCredentialConsumerFactory extends CredentialConsumerFactory {

    private static final boolean DEFAULT_GRAPHICAL = true;
    private static final boolean DEFAULT_INTERACTIVE = true;

    /**
     * Kept separately from the default held by CredentialConsumerFactory.
     */
    private static CredentialConsumerFactory sDefaultFactory = null;

    /**
     * Cache pair: the consumer is reused only while the requested config equals fCachedConfig.
     */
    private CredentialConsumer fCachedConsumer;
    private CredentialConsumerConfig fCachedConfig;

    private boolean fGraphical;
    private boolean fInteractive;
    
    public MatlabCredentialConsumerFactory(final boolean graphical, final boolean interactive) {
        fCachedConsumer = null;
        fCachedConfig = null;
        // fGraphical starts as false, so passing true here flips the flag and clears the cache,
        // which is already null.
        setGraphical(graphical);
        setInteractive(interactive);
    }

    public MatlabCredentialConsumerFactory() {
        this(DEFAULT_GRAPHICAL, DEFAULT_INTERACTIVE);
    }

    public CredentialConsumer create(final CredentialConsumerConfig credentialConsumerConfig)
        throws ConsumerCreationException {
        CredentialConsumer consumer = null;

        assert credentialConsumerConfig != null;

        // Example: two calls whose configs differ only in admin identity compare equal, so the
        // second call returns the first consumer. If creation throws, both cache fields keep their
        // earlier values.
        if (fCachedConsumer == null || !credentialConsumerConfig.equals(fCachedConfig)) {
            if (fGraphical) {
                consumer = createGraphicalConsumer(credentialConsumerConfig);
            } else {
                consumer = createTextualConsumer(credentialConsumerConfig);
            }
            fCachedConfig = credentialConsumerConfig;
            fCachedConsumer = consumer;
        }
        return fCachedConsumer;
    }

    public boolean getGraphical() {
        return fGraphical;
    }

    public void setGraphical(final boolean graphical) {
        if (graphical != fGraphical) {
            fGraphical = graphical;
            fCachedConsumer = null;
        }
    }

    public boolean isInteractive() {
        return fInteractive;
    }

    public void setInteractive(final boolean interactive) {
        // Unlike setGraphical, this leaves the cache alone; create does not read this flag.
        fInteractive = interactive;
    }

    public MatlabCredentialConsumerFactory copy() {
        // Only the two flags are carried over; the copy builds and caches its own consumers.
        return new MatlabCredentialConsumerFactory(fGraphical, fInteractive);
    }

    public static CredentialConsumerFactory getDefault() {
        if (sDefaultFactory == null) {
            // Dialogs are chosen only when both Support.useAWT() and Support.useSwing() return
            // true; interactive is always true for the default.
            final boolean graphical = Support.useAWT() && Support.useSwing();
            sDefaultFactory = new MatlabCredentialConsumerFactory(graphical, true);
        }
        return sDefaultFactory.copy();
    }

    public static void setDefault(final CredentialConsumerFactory defaultFactory) {
        sDefaultFactory = defaultFactory;
    }

    private GraphicalCredentialConsumer createGraphicalConsumer(final CredentialConsumerConfig credentialConsumerConfig)
        throws ConsumerCreationException {
        // Any Throwable from the constructor, including the headless exception, is replaced by
        // NoDialogsException.
        try {
            return new GraphicalCredentialConsumer(null, credentialConsumerConfig);
        } catch (Throwable t) {
            throw new NoDialogsException();
        }
    }

    private TextualCredentialConsumer createTextualConsumer(final CredentialConsumerConfig credentialConsumerConfig)
        throws ConsumerCreationException {
        // A NoMatlabRefException from the MatlabCommandWindowPrompt constructor propagates
        // unchanged.
        return new TextualCredentialConsumer(
            new MatlabCommandWindowPrompt(),
            credentialConsumerConfig);
    }
    
    private static final class NoDialogsException
        extends ConsumerCreationException {

        private final BaseMsgID fBaseMsgID =
            new mjs.NoDialogs();
        
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }

}
