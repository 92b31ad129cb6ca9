package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.jmi.Support;
import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;

/**
 * This class represents a factory for instantiating specific derivative implementations of the
 * interface {@link CredentialConsumer} for MATLAB. The created objects are cached and reused unless
 * configuration settings change.
 */
public class MatlabCredentialConsumerFactory
    extends CredentialConsumerFactory {

    /**
     * Factory performs graphical credential entry by default.
     */
    private static final boolean DEFAULT_GRAPHICAL = true;

    /**
     * Factory performs interactive credential entry by default.
     */
    private static final boolean DEFAULT_INTERACTIVE = true;

    /**
     * The factory to use if a specific one is not set via
     * {@link #setDefault(CredentialConsumerFactory)}. It is constructed on demand.
     */
    private static CredentialConsumerFactory sDefaultFactory = null;

    /**
     * Factory product value of the previous call to {@link #create(CredentialConsumerConfig)} with the
     * same {@link CredentialConsumerConfig}.
     */
    private CredentialConsumer fCachedConsumer = null;
    /**
     * The config that fCachedConsumer was built for. A new consumer is built only when a config
     * not equal to it arrives.
     */
    private CredentialConsumerConfig fCachedConfig = null;

    /**
     * Whether to build graphical consumers.
     */
    private boolean fGraphical;

    /**
     * Whether credential entry is interactive.
     */
    private boolean fInteractive;

    /**
     * Create factory to build either graphical or textual input builders.
     *
     * @param graphical   If {@code true} the generated prompts will be graphical.
     * @param interactive If {@code true} the generated prompts will be interactive.
     */
    public MatlabCredentialConsumerFactory(boolean graphical, boolean interactive) {
        // Both fields start false, so these setters work here. setGraphical(true) only clears a
        // cache that is already empty.
        setGraphical(graphical);
        setInteractive(interactive);
    }

    /**
    * Create factory to build graphical and interactive input builders by default.
    */
    public MatlabCredentialConsumerFactory() {
        this(DEFAULT_GRAPHICAL, DEFAULT_INTERACTIVE);
    }

    /**
     * Create an object capable of obtaining credentials, initialised with the given cache
     * configuration.
     *
     * @param config the cache configuration to be used for initialisation.
     * @return the {@link CredentialConsumer} object created.
     * @throws ConsumerCreationException if the object cannot be created.
     */
    @Override
    public CredentialConsumer create(final CredentialConsumerConfig config)
        throws ConsumerCreationException {
        // Create a consumer based on the passed configuration unless one exists for the same config.
        assert config != null;
        // A null config must not reach here, because once a consumer is cached, config.equals
        // throws NullPointerException.
        if (fCachedConsumer == null || !config.equals(fCachedConfig)) {
            fCachedConsumer = fGraphical ? createGraphicalConsumer(config) : createTextualConsumer(config);
            // Set only after creation succeeds. If creation throws, the previous consumer and
            // config stay cached.
            fCachedConfig = config;
        }
        return fCachedConsumer;
    }

    /**
     * @return {@code true} if this factory returns graphical user interfaces; {@code false} otherwise.
     */
    @Override
    public boolean getGraphical() {
        return fGraphical;
    }

    /**
     * Sets whether this factory returns graphical user interfaces.
     *
     * @param graphical {@code true} if this factory is to return graphical user interfaces;
     *                  {@code false} otherwise.
     */
    @Override
    public void setGraphical(boolean graphical) {
        // The cache is dropped only on a real change, so repeating the current value keeps the
        // cached consumer.
        if (graphical != fGraphical) {
            fGraphical = graphical;
            fCachedConsumer = null;
        }
    }

    /**
     * Whether prompting shall be user interactive. Generally this will result in a dialog being
     * displayed.
     *
     * @return {@code true} if there should be user interaction when prompting; {@code false}
     * otherwise.
     */
    @Override
    public boolean isInteractive() {
        return fInteractive;
    }

    /**
     * Whether prompting shall be user interactive. Generally this will result in a dialog being
     * displayed.
     *
     * @param interactive {@code true} if there should be user interaction when prompting; {@code
     *                    false} otherwise.
     */
    @Override
    public void setInteractive(boolean interactive) {
        fInteractive = interactive;
    }

    /**
     * Clones the receiver, i.e. produces an equivalent factory object.
     *
     * @return A new object with the same field values as the receiver.
     */
    @Override
    public MatlabCredentialConsumerFactory copy() {
        // The copy starts with an empty cache, so it never hands out this factory's consumer.
        return new MatlabCredentialConsumerFactory(fGraphical, fInteractive);
    }

    /**
     * Gets the default factory object for building {@link CredentialConsumer}s for the MATLAB CW.
     *
     * @return The current default factory for credential consumers.
     * @see #setDefault(CredentialConsumerFactory)
     */
    public static CredentialConsumerFactory getDefault() {
        if (sDefaultFactory == null) {
            // Graphical only when both Support.useAWT() and Support.useSwing() return true.
            final boolean graphical = Support.useAWT() && Support.useSwing();
            sDefaultFactory = new MatlabCredentialConsumerFactory(graphical, DEFAULT_INTERACTIVE);
        }
        // A copy is returned so callers can change settings without touching the shared default,
        // and each caller caches its own consumer.
        return sDefaultFactory.copy();
    }

    /**
     * Sets the factory from which objects are returned by {@link #getDefault}.
     *
     * @param factory The new default factory to use.
     * @see #getDefault
     */
    public static void setDefault(CredentialConsumerFactory factory) {
        // Passing null makes the next getDefault build a fresh default.
        sDefaultFactory = factory;
    }

    private GraphicalCredentialConsumer createGraphicalConsumer(CredentialConsumerConfig config)
        throws ConsumerCreationException {
        try {
            // No parent frame is given. Any Throwable, including the headless failure, becomes
            // NoDialogsException, and the original is dropped.
            return new GraphicalCredentialConsumer(null, config);
        }
        catch (Throwable t) {
            throw new NoDialogsException();
        }
    }

    private TextualCredentialConsumer createTextualConsumer(CredentialConsumerConfig config)
        throws ConsumerCreationException {
        // NoMatlabRefException from the prompt propagates unchanged.
        return new TextualCredentialConsumer(new MatlabCommandWindowPrompt(), config);
    }

    private static final class NoDialogsException
        extends ConsumerCreationException {
        private NoDialogsException() {
            super(AuthErrorCode.NoDialogs);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0];
        }
    }
}
