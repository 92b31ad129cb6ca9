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

/**
 * Provides functionality for a SessionErrorHandler that will construct the various FatalErrors and
 * manage activating and deactivating the handler and forcing a shutdown on the first error.
 */
abstract class AbstractErrorHandler implements SessionErrorHandler {

    /**
     * True iff we're a Client.
     */
    private final boolean fIsClient;

    /**
     * Set once the first error has been recorded.
     */
    private boolean fHasError;

    /**
     * Set the first time an error occurs.
     */
    private FatalError fError;

    /**
     * Indicates that no further handling and shutdown can be performed.
     */
    private boolean fHasBeenDeactivated;

    /**
     * Maps remote instance to a worker id. May be null.
     */
    private final SessionRoleMapping fMapping;

    /**
     * The shutdown handler, will be null before activation or after the instance has been
     * deactivated.
     */
    private ShutdownHandler fShutdownHandler;

    /**
     * Ensures the shutdown is only triggered once.
     */
    private final AtomicBoolean fIsShuttingDown = new AtomicBoolean(false);

    /** A daemon thread is used so that it does not keep the JVM alive. */
    private final ExecutorService fShutdownExecutor =
            Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
                    getClass().getSimpleName() + " fShutdownExecutor-",
                    PackageInfo.LOGGER));

    /**
     * A null mapping is allowed; every instance then maps to null, so a client reports a lost
     * connection as one to an unknown lab.
     */
    AbstractErrorHandler(final boolean isClient,
                         @Nullable final SessionRoleMapping mapping) {
        fIsClient = isClient;
        fMapping = mapping;
    }

    //==============================================================================================
    // ACTIVATION
    //==============================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized final void deactivate() {
        // After this, setErrorAndGetHandler records no further errors, so nothing can start a
        // shutdown through this handler. There is no way to clear the flag again.
        fShutdownHandler = null;
        fHasBeenDeactivated = true;
    }

    /**
     * @param sh a shutdown handler to be set if no error has occurred
     * @return true if an error has occurred and should be handled, false otherwise
     */
    private synchronized boolean setHandlerIfNoErrorSet(final ShutdownHandler sh) {
        // Read under the same lock as setErrorAndGetHandler. An error is therefore either seen
        // here, or it arrives after the handler is stored and triggers the shutdown itself. It is
        // never missed by both paths.
        final boolean hasErrored = fHasError;

        // Don't set the handler if this instance has had an exception.
        if (!hasErrored) {
            // Once the instance has been deactivated then it is not possible to activate
            // it again.
            assert !fHasBeenDeactivated
                : "Attempt to activate a handler after it has been deactivated";
            // Stored only while no error exists. If an error already exists, activate triggers the
            // shutdown directly instead.
            fShutdownHandler = sh;
        }

        // True means an error was recorded while fShutdownHandler was still null.
        // setErrorAndGetHandler returned null for it, so no shutdown has started yet.
        return hasErrored;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void activate(final ShutdownHandler shutdownHandler) {
        // The lock is released before tryShutdown, so scheduling the shutdown never happens while
        // this object's monitor is held.
        final boolean shouldHandleShutdown = setHandlerIfNoErrorSet(shutdownHandler);

        // If we have already encountered an error, but were not able to handle
        // the shutdown, then trigger the shutdown now.
        if (shouldHandleShutdown) {
            // This catches an error that arrived before activation. If activate is called again,
            // fIsShuttingDown still keeps the shutdown to a single run.
            tryShutdown(shutdownHandler);
        }
    }

    //==============================================================================================
    // MESSAGE CREATORS
    //==============================================================================================

    /**
     * Creates a FatalError for use when an execution causes a Throwable.
     *
     * @param error
     */
    protected FatalError buildExecutorError(final Throwable error) {
        return msgRuntimeError(error);
    }

    /**
     * Creates a FatalError for use when an Error is received in this JVM.
     *
     * @param error
     */
    protected FatalError buildCommunicationError(final Error error) {
        return msgRuntimeError(error);
    }

    /**
     * Creates a FatalError for when an exception occurs during a read from a network instance.
     *
     * @param instance
     * @param cause
     */
    protected FatalError buildReadError(final Instance instance,
                                        final Throwable cause) {
        // Null when there is no mapping or the instance is not a known destination.
        final ProcessInstance labInstance = maybeMapInstance(instance);
        final FatalError error;

        // An EOFException from the remote end is reported as a lost connection, not as a read
        // error.
        if (fIsClient) {
            // Client only handles errors originating from labs.
            if (cause instanceof EOFException) {
                error = msgLostConnectionToLab(labInstance, cause);
            } else {
                error = msgReadErrorFromLab(labInstance, cause);
            }
        } else if (cause instanceof EOFException) {
            // A worker reports every failure as one involving the client, so the mapped instance
            // is not used on this side.
            error = msgLostConnectionToClient(cause);
        } else {
            // Lab only handles errors originating from the Client.
            error = msgReadErrorFromClient(cause);
        }
        return error;
    }

    /**
     * Creates a FatalError for when an exception occurs during a write to a network instance.
     *
     * @param instance
     * @param cause
     */
    protected FatalError buildWriteError(final Instance instance,
                                         final Throwable cause) {
        // Null when the instance cannot be mapped.
        final ProcessInstance labInstance = maybeMapInstance(instance);
        final FatalError error;
        // The role chosen at construction decides which peer is named in the message.
        if (fIsClient) {
            // Only clients handles errors originating from labs.
            error = msgWriteErrorToLab(labInstance, cause);
        } else {
            // Only labs handles errors originating from the Client.
            error = msgWriteErrorToClient(cause);
        }
        return error;
    }

    /**
     * Creates a FatalError for use when a disconnect from the remote end is detected.
     *
     * @param instance
     * @param cause
     */
    protected FatalError buildLostCommunicationError(final Instance instance,
                                                     final Throwable cause) {
        // Null when the instance cannot be mapped. msgLostConnectionToLab turns that into an
        // unknown-lab error.
        final ProcessInstance labInstance = maybeMapInstance(instance);
        final FatalError error;
        if (fIsClient) {
            // Only clients handles errors originating from labs.
            error = msgLostConnectionToLab(labInstance, cause);
        } else {
            // Only labs handles errors originating from the Client.
            error = msgLostConnectionToClient(cause);
        }
        return error;
    }

    //==============================================================================================
    // ERROR HANDLING
    //==============================================================================================

    /**
     * Sets the fError if no error has already occurred and stores the handler that should be invoked
     * if this is the first error. This method is used to ensure that handler's shutDown method is
     * only invoked once.
     *
     * @param error
     * @return Non-null handler if this is the first time that setError has been called, null if an
     * error had already been set.
     */
    private synchronized ShutdownHandler setErrorAndGetHandler(final FatalError error) {
        // Ensure there is no error and I haven't been deactivated...
        if (!fHasError && !fHasBeenDeactivated) {
            // The first error wins. Later errors are still logged by maybeShutDown but never
            // replace fError.
            fHasError = true;
            fError = error;
            // May be null if activate has not run yet. activate then sees fHasError and starts the
            // shutdown itself.
            return fShutdownHandler;
        } else {
            // Returned for every error after the first one, and for any error after deactivate.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Throwable hasErrored() {
        // Returns the cause of the first error, not the FatalError wrapper. It stays null until an
        // error is recorded.
        return fError == null ? null : fError.getCause();
    }

    /**
     * Sets the error and, if no other error has occurred, triggers the shutdown.
     *
     * @param error
     */
    protected void maybeShutDown(final FatalError error) {
        // Store the current handle and get the handler if I can...
        final ShutdownHandler handler = setErrorAndGetHandler(error);

        // Logged for every call, including errors that are otherwise dropped because an earlier
        // one was recorded. getMessage builds the text through the message creator on each call.
        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                   "AbstractErrorHandler.maybeShutDown called with: " + error.getMessage());

        // If this is the first time we've received one then quit.
        if (handler != null) {
            // Reached only for the first error recorded after activation.
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Fatal Error, forcing a shutdown.", error.getCause());
            tryShutdown(handler);
        }
    }

    //==============================================================================================
    // HELPERS
    //==============================================================================================

    /**
     * Attempts to map an Instance to a ProcessInstance with reference to the
     * SessionRoleMapping. Returns null if we don't manage to map it.
     *
     * @param instance to map
     */
    private ProcessInstance maybeMapInstance(final Instance instance) {
        try {
            // A mapping failure is not an error here. It only changes which FatalError is built.
            return fMapping == null ? null : fMapping.instanceToRole(instance);
        } catch (NoSuchDestinationException e) {
            return null;
        }
    }

    /**
     * @return Error that occurred if an error has occurred otherwise null.
     */
    private synchronized FatalError getError() {
        // fHasError and fError are set together under the lock, so this is null only before the
        // first error.
        return fHasError ? fError : null;
    }

    //==============================================================================================
    // INSTANCE LEVEL OPERATIONS
    //==============================================================================================

    /**
     * Triggers the shutdown on a separate thread, at most once.
     *
     * @param shutdownHandler the handler to invoke.
     */
    private void tryShutdown(final ShutdownHandler shutdownHandler) {
        // Both callers pass a handler they have just seen as set: activate passes its own
        // argument, maybeShutDown passes the one returned by setErrorAndGetHandler.
        assert (shutdownHandler != null) : "Shutdown handler was null during a call to tryShutdown";

        // If already shutting down, fall through
        if (fIsShuttingDown.getAndSet(true)) {
            return;
        }

        // Both callers record the error before calling, so it is already set here.
        final FatalError error = getError();

        assert error != null
            : "tryShutdown was called without an error";
        // forceShutdown runs on the daemon executor thread. The calling thread, such as a reader
        // or writer, does not block on it or run it in its own stack.
        fShutdownExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shutdownHandler.forceShutdown(error);
            }
        });
        // Called right after the single task is submitted. The thread ends once the task finishes,
        // and no second task can be queued.
        fShutdownExecutor.shutdown();
    }

    //==============================================================================================
    // ERROR BUILDING HELPERS
    //==============================================================================================

    /**
     * Creates a new message describing that we lost the connection to a lab.
     *
     * @param labInstance
     * @param throwable
     * @return error
     */
    private static FatalError msgLostConnectionToLab(final ProcessInstance labInstance,
                                                     final Throwable throwable) {
        // The instance could not be mapped to a lab
        if (null == labInstance) {
            // Used when the instance could not be mapped to a lab.
            return new LostConnectionToAnUnknownLab(throwable);
        } else {
            // The lab index becomes the worker number shown in the message.
            return new LostConnectionToLab(labInstance.getLabIndex(), throwable);
        }
    }

    /**
     * Creates a new message describing that we had an error reading from the given Lab
     * @param labInstance
     * @param throwable
     * @return message describing that we had an error reading from the lab
     */
    private static FatalError msgReadErrorFromLab(final ProcessInstance labInstance,
                                                  final Throwable throwable) {
        if (null == labInstance) {
            return new LostConnectionToAnUnknownLab(throwable);
        }
        return new ReadErrorLostConnectionToLab(labInstance.getLabIndex(), throwable);
    }

    /**
     * Creates a new message describing that we lost the connection to the client.
     *
     * @param throwable
     * @return message describing that we lost the connection to the client
     */
    private static FatalError msgLostConnectionToClient(final Throwable throwable) {
        return new LostConnectionToClient(throwable);
    }

    /**
     * Creates a new message describing that we had an error reading from the client
     *
     * @param throwable
     * @return message describing that we had an error reading from the client
     */
    private static FatalError msgReadErrorFromClient(final Throwable throwable) {
        return new ReadErrorLostConnectionToClient(throwable);
    }

    /**
     * Creates a new message describing that we had an error writing to the lab
     *
     * @param labInstance
     * @param throwable
     * @return message describing that we had an error writing to the lab
     */
    private static FatalError msgWriteErrorToLab(final ProcessInstance labInstance,
                                                 final Throwable throwable) {
        if (null == labInstance) {
            return new LostConnectionToAnUnknownLab(throwable);
        }
        return new WriteErrorLostConnectionToLab(labInstance.getLabIndex(), throwable);
    }


    /**
     * Creates a new message describing that we had an error writing to the client
     *
     * @param throwable
     * @return message describing that we had an error writing to the client
     */
    private static FatalError msgWriteErrorToClient(final Throwable throwable) {
        return new WriteErrorLostConnectionToClient(throwable);
    }

    /**
     * Creates a new message describing a particular runtime exception
     *
     * @param throwable
     * @return message describing a particular runtime exception
     */
    private static FatalError msgRuntimeError(final Throwable throwable) {
        return new InternalRuntimeError(throwable);
    }

    //==============================================================================================
    // FATAL ERROR DEFINITIONS
    //==============================================================================================

    /**
     * An error that can happen during execution.
     */
    protected abstract static class FatalError
            implements HasI18nMatlabIdentifiedMessage, Serializable {

        private static final long serialVersionUID = -8460122209630802128L;

        /**
         * Messages are built on each call from the filled message IDs, not cached.
         */
        private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

        private final Throwable fCause;

        FatalError(final Throwable cause) {
            fCause = cause;
        }

        /**
         * Used by getMessage and getMessageID. Subclasses return a new ID that carries the cause's
         * non-localized text when it qualifies.
         */
        protected abstract BaseMsgID getFilledMessage();

        /**
         * Same as getFilledMessage, but the cause text comes from getLocalizedMessage.
         */
        protected abstract BaseMsgID getFilledLocalizedMessage();

        protected Throwable getCause() {
            return fCause;
        }

        @Override
        public String getLocalizedMessage() {
            // The localized and plain forms can differ only in the embedded cause text.
            return fErrorMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getFilledMessage());
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.createMessageID(getFilledMessage());
        }

    }

    private static boolean isValidI18nMatlabIdentifiedException(final Throwable t) {
        // Only causes of this type get their text embedded in the message. Any other cause, or a
        // null one, yields the generic message without cause text.
        return t != null && t instanceof I18nMatlabIdentifiedException;
    }

    /** An internal runtime error in this process. */
    private static final class InternalRuntimeError extends FatalError {
        private static final long serialVersionUID = -5914146057329118850L;

        private InternalRuntimeError(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            // Worker-specific subclasses pass the index as a string, for example index 3 becomes
            // "3".
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.InternalRuntimeWithCause(cause.getMessage())
                   : new pool.InternalRuntime();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.InternalRuntimeWithCause(cause.getLocalizedMessage())
                   : new pool.InternalRuntime();
        }
    }

    /**
     * Client handles errors originating from labs.
     */
    private static final class WriteErrorLostConnectionToLab extends FatalError {
        private static final long serialVersionUID = 2074213485694145924L;
        private final int fWorkerIndex;

        private WriteErrorLostConnectionToLab(final int workerIndex,
                                              final Throwable cause) {
            super(cause);
            fWorkerIndex = workerIndex;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            // For example, with worker index 2 and a qualifying cause, the ID is filled with "2"
            // and the cause's message.
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.WriteToWorkerErrorWithCause(Integer.toString(fWorkerIndex),
                                                      cause.getMessage())
                   : new pool.WriteToWorkerError(Integer.toString(fWorkerIndex));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.WriteToWorkerErrorWithCause(Integer.toString(fWorkerIndex),
                                                      cause.getLocalizedMessage())
                   : new pool.WriteToWorkerError(Integer.toString(fWorkerIndex));
        }
    }

    /**
     * Client handles errors originating from labs.
     */
    private static final class ReadErrorLostConnectionToLab extends FatalError {
        private static final long serialVersionUID = 950189540656543571L;
        private final int fWorkerIndex;

        private ReadErrorLostConnectionToLab(final int workerIndex,
                                             final Throwable cause) {
            super(cause);
            fWorkerIndex = workerIndex;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.ReadFromWorkerErrorWithCause(Integer.toString(fWorkerIndex),
                                                       cause.getMessage())
                   : new pool.ReadFromWorkerError(Integer.toString(fWorkerIndex));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.ReadFromWorkerErrorWithCause(Integer.toString(fWorkerIndex),
                                                       cause.getLocalizedMessage())
                   : new pool.ReadFromWorkerError(Integer.toString(fWorkerIndex));
        }
    }

    /**
     * Only labs handle the errors originating from the client.
     */
    private static final class ReadErrorLostConnectionToClient extends FatalError {
        private static final long serialVersionUID = 2871640397919161333L;

        private ReadErrorLostConnectionToClient(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.ReadFromClientErrorWithCause(cause.getMessage())
                   : new pool.ReadFromClientError();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.ReadFromClientErrorWithCause(cause.getLocalizedMessage())
                   : new pool.ReadFromClientError();
        }
    }

    /**
     * Only labs handle the errors originating from the client.
     */
    private static final class WriteErrorLostConnectionToClient extends FatalError {
        private static final long serialVersionUID = -7213381151767126172L;

        private WriteErrorLostConnectionToClient(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.WriteToClientErrorWithCause(cause.getMessage())
                   : new pool.WriteToClientError();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.WriteToClientErrorWithCause(cause.getLocalizedMessage())
                   : new pool.WriteToClientError();
        }
    }

    /**
     * This one only applies to the labs, as it says they've lost connection with the client.
     */
    private static final class LostConnectionToClient extends FatalError {
        private static final long serialVersionUID = -3690353737226276821L;

        private LostConnectionToClient(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.LostClientWithCause(cause.getMessage())
                   : new pool.LostClient();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.LostClientWithCause(cause.getLocalizedMessage())
                   : new pool.LostClient();
        }
    }

    /**
     * Only used by clients.
     */
    private static final class LostConnectionToAnUnknownLab extends FatalError {
        private static final long serialVersionUID = -7653426683854169057L;

        private LostConnectionToAnUnknownLab(final Throwable cause) {
            super(cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.LostAnUnknownWorkerWithCause(cause.getMessage())
                   : new pool.LostAnUnknownWorker();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.LostAnUnknownWorkerWithCause(cause.getLocalizedMessage())
                   : new pool.LostAnUnknownWorker();
        }
    }

    /**
     * Client handles errors originating from labs.
     */
    private static final class LostConnectionToLab extends FatalError {
        private static final long serialVersionUID = -1555567801366363225L;
        private final int fWorkerIndex;

        private LostConnectionToLab(final int workerIndex,
                                    final Throwable cause) {
            super(cause);
            fWorkerIndex = workerIndex;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            final Throwable cause = getCause();
            // The index is passed as its decimal string, for example 4 becomes "4".
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.LostWorkerWithCause(Integer.toString(fWorkerIndex), cause.getMessage())
                   : new pool.LostWorker(Integer.toString(fWorkerIndex));
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final Throwable cause = getCause();
            return isValidI18nMatlabIdentifiedException(cause)
                   ? new pool.LostWorkerWithCause(Integer.toString(fWorkerIndex),
                                              cause.getLocalizedMessage())
                   : new pool.LostWorker(Integer.toString(fWorkerIndex));
        }
    }
}
