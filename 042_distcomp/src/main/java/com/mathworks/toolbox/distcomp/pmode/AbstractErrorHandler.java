package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.EOFException;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

/**
 * Tracks errors encountered in a Session. When an error occurs, builds an appropriate error message
 * and initiates session shutdown.
 *
 * Package private
 */
abstract class AbstractErrorHandler implements SessionErrorHandler {
    /**
     * Guarded by this object's monitor. It is set once by the first accepted error and never
     * cleared, so the first error wins.
     */
    private boolean fHasError;

    /**
     * Only the first recorded error is kept. Later errors passed to maybeShutDown are logged but
     * never stored.
     */
    private FatalError fError;
    /**
     * Never reset. After deactivation setErrorAndGetHandler records nothing and returns null, so
     * no shutdown is started through the error path.
     */
    private boolean fHasBeenDeactivated;
    private ShutdownHandler fShutdownHandler;
    private final boolean fIsClient;

    private final SessionRoleMapping fMapping;
    /**
     * This is atomic rather than monitor-guarded so tryShutdown runs without this lock. It lets
     * only one caller submit forceShutdown, even when activate and maybeShutDown race.
     */
    private final AtomicBoolean fIsShuttingDown = new AtomicBoolean(false);

    /**
     * The mapping may be null. Then no Instance resolves to a ProcessInstance, and client-side
     * lost-connection errors fall back to the unknown-lab form.
     */
    AbstractErrorHandler(final boolean isClient, @Nullable final SessionRoleMapping mapping) {
        fIsClient = isClient;
        fMapping = mapping;
    }

    /**
     * One daemon thread, so forceShutdown runs off the reporting thread and does not keep the JVM
     * alive. This initializer runs before the constructor body, and getClass() gives the concrete
     * subclass name for the thread prefix.
     */
    private final ExecutorService fShutdownExecutor = Executors.newSingleThreadExecutor(
        NamedThreadFactory.createDaemonThreadFactory(getClass().getSimpleName() + " fShutdownExecutor-", LOGGER));

    /**
     * Note: this method should never be called with the state lock of another monitor held
     * This would create the opportunity for deadlocks
     */
    @Override
    public final synchronized void deactivate() {
        // Dropping the handler means a later error cannot reach it.
        fShutdownHandler = null;
        fHasBeenDeactivated = true;
    }

    /**
     * Note: this method should never be called with the state lock of another monitor held
     * This would create the opportunity for deadlocks
     *
     * Sets the shutdown handler unless an error has already occurred.
     *
     * @return boolean hasError - true if an error has already occurred
     */
    private synchronized boolean setHandlerIfNoErrorSet(final ShutdownHandler shutdownHandler) {
        // Reading the flag and storing the handler under one lock pairs with
        // setErrorAndGetHandler. Either the error sees this handler, or this call sees the error.
        final boolean hasError = fHasError;
        if (!hasError) {
            assert !fHasBeenDeactivated : "Attempt to activate a handler after it has been deactivated";

            fShutdownHandler = shutdownHandler;
        }

        return hasError;
    }

    @Override
    public final void activate(final ShutdownHandler handler) {
        // If an error came first, it was recorded without the new handler. So shutdown is started
        // here with the handler just passed in.
        final boolean alreadyHasError = setHandlerIfNoErrorSet(handler);
        if (alreadyHasError) {
            // Called after the monitor is released, so forceShutdown is never reached with this
            // lock held.
            tryShutdown(handler);
        }
    }


    //////////////////////////////////////////////////////////////////
    // Various errors the PoolSession can encounter with Instances. //
    //////////////////////////////////////////////////////////////////
    protected FatalError buildExecutorError(final Throwable throwable) {
        return msgRuntimeError(throwable);
    }

    protected FatalError buildCommunicationError(final Error error) {
        return msgRuntimeError(error);
    }

    protected FatalError buildReadError(final Instance instance, final Throwable throwable) {
        FatalError error;
        final ProcessInstance processInstance = maybeMapInstance(instance);
        if (fIsClient) {
            // End of stream is reported as a lost connection, and any other read failure as a read
            // error.
            if (throwable instanceof EOFException) {
                error = msgLostConnectionToLab(processInstance, throwable);
            } else {
                error = msgReadErrorFromLab(processInstance, throwable);
            }
        } else {
            if (throwable instanceof EOFException) {
                error = msgLostConnectionToClient(throwable);
            } else {
                error = msgReadErrorFromClient(throwable);
            }
        }
        return error;
    }

    protected FatalError buildWriteError(final Instance instance, final Throwable throwable) {
        FatalError error;
        final ProcessInstance processInstance = maybeMapInstance(instance);
        if (fIsClient) {
            error = msgWriteErrorToLab(processInstance, throwable);
        } else {
            error = msgWriteErrorToClient(throwable);
        }

        return error;
    }

    protected FatalError buildLostCommunicationError(final Instance instance, final Throwable throwable) {
        final FatalError error;
        final ProcessInstance processInstance = maybeMapInstance(instance);
        if (fIsClient) {
            error = msgLostConnectionToLab(processInstance, throwable);
        } else {
            error = msgLostConnectionToClient(throwable);
        }

        return error;
    }

    /**
     * Note: this method should never be called by a thread already holding another monitor lock
     * This would create the opportunity for deadlocks
     *
     * If no error has already occurred, sets the error of this error handler to be the current
     * error and returns the ShutdownHandler for shutting down the session. Any subsequent calls to
     * this method will return null.
     *
     * @param error The current most serious error
     *
     * @return ShutdownHandler registered with this ErrorHandler. Null if an error has already
     * occurred or the handler has been deactivated
     */
    private synchronized ShutdownHandler setErrorAndGetHandler(final FatalError error) {
        // First error wins. Later calls, and calls after deactivation, return null so the caller
        // does not start a second shutdown.
        if (!fHasError && !fHasBeenDeactivated) {
            fHasError = true;
            fError = error;
            return fShutdownHandler;
        }
        return null;
    }

    /**
     * Note: this method should never be called by a thread already holding another monitor lock
     * This would create the opportunity for deadlocks
     *
     * Triggers shutdown of the PoolSession if the error received is valid and no other error has already occurred.
     *
     * @param error Error to use for subsequent shutdown
     */
    protected void maybeShutDown(final FatalError error) {
        // The lock is taken and released here, so the logging and tryShutdown that follow run
        // without this monitor held.
        final ShutdownHandler shutdownHandler = setErrorAndGetHandler(error);
        // Logged for every call, including later errors that are otherwise discarded.
        LOGGER.log(DistcompLevel.ZERO, "AbstractErrorHandler.maybeShutDown called with: " + error.getMessage());

        if (shutdownHandler != null) {
            LOGGER.log(DistcompLevel.ZERO, "Fatal Error, forcing a shutdown.", error.getCause());
            tryShutdown(shutdownHandler);
        }
    }

    private ProcessInstance maybeMapInstance(final Instance instance) {
        try {
            // A null mapping, or an instance that is no longer mapped, yields null.
            return (fMapping == null) ? null : fMapping.instanceToRole(instance);
        } catch (NoSuchDestinationException e) {
            // instance is no longer mapped to a role
            return null;
        }
    }

    /**
     * Note: this method should never be called from a thread which is already holding a lock
     * on the fShutdownHandler or would be trying to acquire the lock on it in future. This could create a scenario
     * where a thread is trying to reach attain a lock held by a thread which itself is waiting on
     * a lock being held by this thread.
     *
     * This method should only be called if an error has already occurred
     *
     * @return FatalError - Most serious error if one has already occurred, null otherwise
     */
    public synchronized FatalError hasErrored() {
        // Returns null until an error has been recorded.
        return (fHasError) ? fError : null;
    }

    /**
     * Note: this method should never be called with the state lock of another monitor held
     * This would create the opportunity for deadlocks
     */
    private void tryShutdown(final ShutdownHandler shutdownHandler) {
        assert shutdownHandler != null : "Shutdown handler was null during a call to tryShutdown";

        // If this error handler is already shutting down, no other execution in this method should happen
        if (fIsShuttingDown.getAndSet(true)) { return; }

        // This is the first recorded error, not necessarily the one from the call that reached
        // this point.
        final FatalError error = hasErrored();
        assert error != null : "tryShutdown was called without an error";

        // Run the shutdown in a separate thread.
        fShutdownExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shutdownHandler.forceShutdown(error);
            }
        });
        // The task already queued still runs. Closing the executor is harmless because the flag
        // above blocks any further submission.
        fShutdownExecutor.shutdown();
    }


    //////////////////////////////////////////////////////////////////
    // Utility methods to generate the desired errors
    //////////////////////////////////////////////////////////////////
    private static FatalError msgLostConnectionToLab(final ProcessInstance instance, final Throwable throwable) {
        // Null when there is no mapping or the instance has left it, so no lab index is available.
        if (null == instance) {
            return new LostConnectionToAnUnknownLab(throwable);
        } else {
            return new LostConnectionToLab(instance.getLabIndex(), throwable);
        }
    }

    private static FatalError msgReadErrorFromLab(final ProcessInstance instance, final Throwable throwable) {
        return (null == instance) ? new LostConnectionToAnUnknownLab(throwable) : new ReadErrorLostConnectionToLab(instance.getLabIndex(), throwable);
    }

    private static FatalError msgLostConnectionToClient(final Throwable throwable) {
        return new LostConnectionToClient(throwable);
    }

    private static FatalError msgReadErrorFromClient(final Throwable throwable) {
        return new ReadErrorLostConnectionToClient(throwable);
    }

    private static FatalError msgWriteErrorToLab(final ProcessInstance instance, final Throwable throwable) {
        return (null == instance) ? new LostConnectionToAnUnknownLab(throwable) : new WriteErrorLostConnectionToLab(instance.getLabIndex(), throwable);
    }

    private static FatalError msgWriteErrorToClient(final Throwable throwable) {
        return new WriteErrorLostConnectionToClient(throwable);
    }

    private static FatalError msgRuntimeError(final Throwable throwable) {
        return new InternalRuntimeError(throwable);
    }

    /**
     * A fatal error which caused havoc or a loss of communication in the system.
     */
    protected abstract static class FatalError implements HasI18nMatlabIdentifiedMessage, Serializable {
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
        private final Throwable fCause;

        FatalError(final Throwable cause) { fCause = cause; }

        /**
         * The non-localized message feeds getMessage and getMessageID. The localized one feeds
         * only getLocalizedMessage.
         */
        protected abstract BaseMsgID getFilledMessage();

        protected abstract BaseMsgID getFilledLocalizedMessage();

        protected Throwable getCause() { return fCause; }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getFilledMessage());
        }

        /**
         * Getter method to query the ID associated with the error message that we display to
         * a user.
         *
         * @return fully-qualified MessageID (in the form "Catalog:MessageID") for this message.
         */
        @Override
        public String getMessageID() {
            // getFilledMessage is called twice here, building two message objects to read the
            // catalog and message IDs.
            return getFilledMessage().getCatalogId() + ":" + getFilledMessage().getMessageId();
        }
    }

    /**
     * @return true if Throwable is non-null, and an I18nMatlabIdentifiedException, otherwise false.
     */
    private static boolean isValidI18nMatlabIdentifiedException(final Throwable t) {
        // instanceof is already false for null, so the null check does not change the result.
        return (t != null) && (t instanceof I18nMatlabIdentifiedException);
    }

    private static final class InternalRuntimeError extends FatalError {
        private InternalRuntimeError(final Throwable throwable) { super(throwable); }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            // Only an I18nMatlabIdentifiedException cause has its text embedded. Any other cause
            // gives the generic message, though maybeShutDown still logs the cause itself.
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.InternalRuntimeWithCause(cause.getMessage()) : new pool.InternalRuntime();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.InternalRuntimeWithCause(cause.getLocalizedMessage()) : new pool.InternalRuntime();
        }
    }

    private static final class WriteErrorLostConnectionToLab extends FatalError {
        private final int fWorkerIndex;

        private WriteErrorLostConnectionToLab(final int workerIndex, final Throwable throwable) {
            super(throwable);
            fWorkerIndex = workerIndex;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            // The worker index is passed as a decimal string, so 3 becomes "3".
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.WriteToWorkerErrorWithCause(Integer.toString(fWorkerIndex), cause.getMessage()) : new pool.WriteToWorkerError(Integer.toString(fWorkerIndex));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.WriteToWorkerErrorWithCause(Integer.toString(fWorkerIndex), cause.getLocalizedMessage()) : new pool.WriteToWorkerError(Integer.toString(fWorkerIndex));
        }
    }

    private static final class ReadErrorLostConnectionToLab extends FatalError {
        private final int fWorkerIndex;

        private ReadErrorLostConnectionToLab(final int workerIndex, final Throwable throwable) {
            super(throwable);
            fWorkerIndex = workerIndex;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.ReadFromWorkerErrorWithCause(Integer.toString(fWorkerIndex), cause.getMessage()) : new pool.ReadFromWorkerError(Integer.toString(fWorkerIndex));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.ReadFromWorkerErrorWithCause(Integer.toString(fWorkerIndex), cause.getLocalizedMessage()) : new pool.ReadFromWorkerError(Integer.toString(fWorkerIndex));
        }
    }

    private static final class ReadErrorLostConnectionToClient extends FatalError {

        private ReadErrorLostConnectionToClient(final Throwable throwable) {
            super(throwable);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.ReadFromClientErrorWithCause(cause.getMessage()) : new pool.ReadFromClientError();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.ReadFromClientErrorWithCause(cause.getLocalizedMessage()) : new pool.ReadFromClientError();
        }
    }

    private static final class WriteErrorLostConnectionToClient extends FatalError {

        private WriteErrorLostConnectionToClient(final Throwable throwable) {
            super(throwable);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.WriteToClientErrorWithCause(cause.getMessage()) : new pool.WriteToClientError();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.WriteToClientErrorWithCause(cause.getLocalizedMessage()) : new pool.WriteToClientError();
        }
    }

    private static final class LostConnectionToClient extends FatalError {

        private LostConnectionToClient(final Throwable throwable) {
            super(throwable);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.LostClientWithCause(cause.getMessage()) : new pool.LostClient();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.LostClientWithCause(cause.getLocalizedMessage()) : new pool.LostClient();
        }
    }

    private static final class LostConnectionToAnUnknownLab extends FatalError {

        private LostConnectionToAnUnknownLab(final Throwable throwable) { super(throwable); }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.LostAnUnknownWorkerWithCause(cause.getMessage()) : new pool.LostAnUnknownWorker();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.LostAnUnknownWorkerWithCause(cause.getLocalizedMessage()) : new pool.LostAnUnknownWorker();
        }
    }

    private static final class LostConnectionToLab extends FatalError {
        private final int fWorkerIndex;

        private LostConnectionToLab(final int workerIndex, final Throwable throwable) {
            super(throwable);
            fWorkerIndex = workerIndex;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.LostWorkerWithCause(Integer.toString(fWorkerIndex), cause.getMessage()) : new pool.LostWorker(Integer.toString(fWorkerIndex));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause) ? new pool.LostWorkerWithCause(Integer.toString(fWorkerIndex), cause.getLocalizedMessage()) : new pool.LostWorker(Integer.toString(fWorkerIndex));
        }
    }
}
