package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ErrorHandler implementation that will cause a forceShutdown call on the 
 * ShutdownHandler when there is an error.
 */
public final class PeerSessionFatalErrorHandler implements ErrorHandler {

    /**
     * This class contains enum for error related text
     */
    public enum FatalErrorHandlerI18NText implements I18nMatlabIdentifiedMessageCreator, Serializable {
        /**
         * Constant names form the message ID and bundle key, so renaming one changes both.
         */
        FatalErrorCauseClause,
        LostConnection,
        ReadError,
        WriteError,
        InternalRuntimeError;

        private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.peermessaging."
        		+ "resources.RES_peermessaging";

        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.peermessaging.";

        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:peermessaging:";
        
        @Override
        public String getMessageID() {
            // For example, ReadError gives "parallel:peermessaging:ReadError".
            return MATLAB_ERROR_ID_PREFIX + toString();
        }

        @Override
        public String getResourceBundleName() {
            return RESOURCE_BASE_NAME;
        }

        @Override
        public String getBundleKey() {
            // For example, ReadError gives "parallel.peermessaging.ReadError".
            return RESOURCE_BUNDLE_KEY_PREFIX + toString();
        }

        @Override
        public String createMessage(final Object... anArguments) {
            return MessageGenerator.createMessage(this, false, anArguments);
        }

        @Override
        public String createLocalizedMessage(final Object... anArguments) {
            return MessageGenerator.createLocalizedMessage(this, false, anArguments);
        }
    }

    /**
     * Object used to hold information about a fatal error that occurred.
     */
    public static final class FatalError implements HasI18nMatlabIdentifiedMessage, 
    		Serializable {

        private final FatalErrorHandlerI18NText fErrorText;


        private final Throwable fCause;


        private final Object[] fMessageArguments;


        /**
         * The argument array is stored as given, not copied. Read, write and lost-connection
         * errors pass the Instance. Executor errors pass none.
         */
        public FatalError(final FatalErrorHandlerI18NText aText, final Throwable aCause,
                          final Object... aMessageArguments) {
            this.fErrorText = aText;
            this.fMessageArguments = aMessageArguments;
            this.fCause = aCause;
        }


        public String getLocalizedMessage() {
            String aString = fErrorText.createLocalizedMessage(fMessageArguments);

            // The localized text gets a cause clause only when the cause is an
            // I18nMatlabIdentifiedException, whereas getMessage adds one for any non-null cause.
            if (null != fCause && fCause instanceof I18nMatlabIdentifiedException) {
                aString = aString
                    + " "
                    + FatalErrorHandlerI18NText.FatalErrorCauseClause
                            .createLocalizedMessage(fCause.getLocalizedMessage());
            }

            return aString;
        }


        public String getMessage() {
            String aString = fErrorText.createMessage(fMessageArguments);

            if (null != fCause) {
                aString = aString
                    + " "
                    + FatalErrorHandlerI18NText.FatalErrorCauseClause
                            .createMessage(fCause.getMessage());
            }

            return aString;
        }


        public String getMessageID() {
            return fErrorText.getMessageID();
        }


        public boolean equals(Object anObject) {
            if (this == anObject)
                return true;
            if (anObject == null || getClass() != anObject.getClass())
                return false;

            final FatalError aError = (FatalError)anObject;

            // The cause is compared with its own equals. The arguments are compared element by
            // element, not deeply.
            if (fCause != null ? !fCause.equals(aError.fCause) : aError.fCause != null) {
                return false;
            }
            if (fErrorText != aError.fErrorText) {
                return false;
            }
            if (!Arrays.equals(fMessageArguments, aError.fMessageArguments)) {
                return false;
            }

            return true;
        }


        /**
         * Uses the same three fields as equals, so equal errors hash alike. A null cause or null
         * argument array counts as 0.
         */
        public int hashCode() {
            int result = fErrorText.hashCode();
            result = 31 * result + (fCause != null ? fCause.hashCode() : 0);
            result = 31 * result + (fMessageArguments != null ? Arrays.hashCode(fMessageArguments) : 0);
            return result;
        }
    }

    /**
     * The given executor is shut down after the first error, so it must not be shared with other
     * work.
     */
    public PeerSessionFatalErrorHandler(final ExecutorService aShutdownExecutor) {
        this.fShutdownExecutor = aShutdownExecutor;
    }


    public PeerSessionFatalErrorHandler() {
        // A daemon thread, so a pending shutdown task does not keep the JVM alive.
        fShutdownExecutor = Executors.newSingleThreadExecutor(NamedThreadFactory
                .createDaemonThreadFactory(this.getClass().getSimpleName() + " fShutdownExecutor"));
    }

    /** Executor, which is used to forcefully trigger a session shutdown when an error occurs. */
    private final ExecutorService fShutdownExecutor;

    /** State indicating if a shutdown has already been triggered. */
    private final AtomicBoolean fIsShuttingDown = new AtomicBoolean(false);

    /** Instance of a shutdown handler that may be called to force shutdown. */
    private ShutdownHandler fShutdownHandler = null;

    /**
     * Once set, every later error is ignored, even if activate is called again.
     */
    private boolean fHasBeenDeactivated = false;

    /**
     * Only the first error is recorded. Later errors are dropped without being logged.
     */
    private boolean fHasError = false;

    /**
     * The Error which has occured, or null if nothing has yet gone wrong.
     */
    private FatalError fError;


    public void readError(final Instance anInstance, final Throwable anError) {

        final ShutdownHandler aHandler;
        final String aMessage;

        // The check and the set happen under the monitor, so exactly one caller records the error.
        // Logging and shutdown happen outside it.
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            aHandler = fShutdownHandler;
            fError = new FatalError(FatalErrorHandlerI18NText.ReadError, anError, anInstance);
            aMessage = fError.getMessage();
        }

        PackageInfo.LOGGER.log(DistcompLevel.ZERO, aMessage);

        // The handler is null before activate. The error stays recorded, and activate forces the
        // shutdown later.
        if (aHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Read error, forcing a shutdown.");
            tryShutdown(aHandler);
        }
    }

    /**
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler#writeError(com.mathworks.toolbox.distcomp.pmode
     *      .shared.Instance,
     *      java.lang.Throwable)
     * @param {@inheritDoc}
     */
    public void writeError(final Instance anInstance, final Throwable anError) {

        final ShutdownHandler aHandler;
        final String aMessage;

        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            aHandler = fShutdownHandler;
            fError = new FatalError(FatalErrorHandlerI18NText.WriteError, anError, anInstance);
            aMessage = fError.getMessage();
        }

        PackageInfo.LOGGER.log(DistcompLevel.ZERO, aMessage);

        if (aHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Write error, forcing a shutdown.");
            tryShutdown(aHandler);
        }
    }

    /**
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler#lostCommunication(com.mathworks.toolbox.distcomp
     *      .pmode.shared.Instance, java.lang.Throwable)
     * @param {@inheritDoc}
     */
    public void lostCommunication(final Instance anInstance, final Throwable anError) {
        final ShutdownHandler aHandler;
        final String aMessage;

        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            aHandler = fShutdownHandler;
            fError = new FatalError(FatalErrorHandlerI18NText.LostConnection, anError, anInstance);
            aMessage = fError.getMessage();
        }

        PackageInfo.LOGGER.log(DistcompLevel.ZERO, aMessage);

        if (aHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Lost communication, forcing a shutdown.");
            tryShutdown(aHandler);
        }
    }

    /**
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler#executorError(java.lang.Throwable)
     * @param {@inheritDoc}
     */
    public void executorError(final Throwable anError) {
        final ShutdownHandler aHandler;
        final String aMessage;

        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            aHandler = fShutdownHandler;
            // Internal errors carry no Instance, so there are no message arguments.
            fError = new FatalError(FatalErrorHandlerI18NText.InternalRuntimeError, anError);
            aMessage = fError.getMessage();
        }

        PackageInfo.LOGGER.log(DistcompLevel.ZERO, aMessage);

        if (aHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                    "Executor error, forcing a shutdown.");
            tryShutdown(aHandler);
        }
    }

    /**
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler#activate(com.mathworks.toolbox.distcomp.pmode
     *      .shared.ShutdownHandler)
     * @param {@inheritDoc}
     */
    public void activate(final ShutdownHandler anHandler) {
        // Without a prior error the handler is only stored. Activating after deactivate trips the
        // assertion when assertions are enabled; otherwise errors are still ignored.
        synchronized (this) {
            if (!fHasError) {
                assert !fHasBeenDeactivated : "Attempt to activate a handler after it has been deactivated";
                this.fShutdownHandler = anHandler;
                return;
            }
        }

        // After an error the handler is not stored. It is used once to force the shutdown.
        if (null != anHandler) {
            // An error has already occurred, so trigger the shutdown right away.
            tryShutdown(anHandler);
        }
    }

    /**
     * This method will remove the shutdown handler reference from this ErrorHandler instance. After calling this method
     * this ErrorHandler instance will be inactive and will not forward any errors if they occur in this session.
     * 
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler#deactivate()
     */
    public synchronized void deactivate() {
        // The shutdown handler calls this before closing IO, so errors raised while closing are
        // not reported again.
        this.fShutdownHandler = null;
        this.fHasBeenDeactivated = true;
    }

    /**
     * Triggers a oneOff attempt to shutdown the session. Does nothing if it has previously been called.
     * 
     * @param theHandler the shutdown handler asked to force the shutdown
     */
    private void tryShutdown(final ShutdownHandler theHandler) {
        assert theHandler != null : "Shutdown handler was null during a call to tryShutdown";

        // getAndSet makes sure at most one shutdown task is ever submitted, even when several
        // threads call this at once.
        if (fIsShuttingDown.getAndSet(true)) {
            // This would occur if tryShutdown is called more than once.
            return;
        }

        final FatalError aError;
        // fError is read under the monitor so the value written by the error method is visible
        // here.
        synchronized (this) {
            assert fHasError : "tryShutdown was called without an error";

            // Grab the reference to the error and use it in a anonymous Runnable
            aError = fError;
        }

        // Spawn off a single thread to ask the shutdown handler to shutdown this session.
        fShutdownExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread, so the thread that reported the error does not wait
                // for the shutdown.
                theHandler.forceShutdown(aError);
            }
        });

        // Shutdown so that no other jobs are allowed in but allow this one.
        fShutdownExecutor.shutdown();
    }

}
