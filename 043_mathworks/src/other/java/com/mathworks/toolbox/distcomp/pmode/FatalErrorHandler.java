/*
 * Records the first communication or executor failure as an error ID and message, and uses it to
 * force a shutdown through a ShutdownHandler. The text depends on which side this runs on (client
 * or lab) and on whether the cause is an EOFException. Each error method updates the shared fields
 * under this object's monitor, copies the handler, and calls tryShutdown only after the lock is
 * released. activate stores the handler or, if an error has already arrived, shuts down at once;
 * deactivate drops the handler and makes later errors be ignored. An AtomicBoolean makes sure
 * forceShutdown runs at most once, whichever path gets there first.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.io.EOFException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FatalErrorHandler implements ErrorHandler {
    /**
     * The handler object that handles requests to STOP the mechanism that we are
     * watching
     */
    private ShutdownHandler fShutdownHandler = null;

    /**
     * Flag to indicate whether we have tried to shutdown the system
     */
    private AtomicBoolean fIsShuttingDown    = new AtomicBoolean(false);

    /**
     * Flag to indicate whether the error has arrived yet or not
     */
    private boolean fHasError                = false;

    /**
     * Fields implied by the error
     */
    private String fErrorID;
    private String fErrorMsg;
    private boolean fIsClient;
    /**
     * One-way switch: once true, every error method returns early, and activate asserts that it is
     * not called again.
     */
    private boolean fHasBeenDeactivated = false;

    /**
     * @param isClient Denotes if this error instance is on the client or not
     */
    public FatalErrorHandler(final boolean isClient) {
        fIsClient = isClient;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void deactivate() {
        // Once deactivated, it cannot be reactivated
        // We do this to avoid this getting into an inconsistent state.
        
        fShutdownHandler = null;
        fHasBeenDeactivated = true;
    }

    /** {@inheritDoc} */
    @Override
    public void activate(final ShutdownHandler sh) {
        synchronized (this) {
            // With no error yet, the handler is only stored, and the first error method to run
            // will use it.
            if (!fHasError) {
                assert (!fHasBeenDeactivated) : "Attempt to activate a handler after it has been deactivated";
                fShutdownHandler = sh;
                return;
            }
        }
        // An error reported before any handler was registered is acted on here, so an early
        // failure still shuts the system down once activation happens.
        if (sh != null) {
            tryShutdown(sh);
        }
    }

    // ************************************************** //
    //   ErrorHandler implementation.
    // ************************************************** //
    /** {@inheritDoc} */
    @Override
    public void readError(ProcessInstance process, Throwable reason) {
        ShutdownHandler sh = null;
        synchronized (this) {
            // Only the first error counts, so fErrorID and fErrorMsg always describe the original
            // failure rather than the cascade of errors that usually follows a broken connection.
            if (fHasError || fHasBeenDeactivated) {
                return;
            }

            fHasError = true;
            fErrorID = "distcomp:matlabpool:LostConnection";
            if (fIsClient) {
                // An EOFException means the peer's stream ended, so it is reported as a lost
                // connection rather than a read error.
                if (reason instanceof EOFException) {
                    fErrorMsg = msgLostConnectionToLab(process, reason);
                } else {
                    fErrorMsg = msgReadErrorFromLab(process, reason);
                }
            } else {
                if (reason instanceof EOFException) {
                    fErrorMsg = msgLostConnectionToClient(reason);
                } else {
                    fErrorMsg = msgReadErrorFromClient(reason);
                }
            }
            // The handler is copied while the lock is held; forceShutdown then runs after the lock
            // is released, so other threads can still call this object during shutdown.
            sh = fShutdownHandler;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if (sh != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Read error, forcing a shutdown.", reason);
            tryShutdown(sh);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void writeError(ProcessInstance process, Throwable reason) {
        ShutdownHandler sh = null;
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }

            fHasError = true;
            fErrorID = "distcomp:matlabpool:LostConnection";
            if (fIsClient) {
                fErrorMsg = msgWriteErrorToLab(process, reason);
            } else {
                fErrorMsg = msgWriteErrorToClient(reason);
            }
            sh = fShutdownHandler;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if (sh != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.", reason);
            tryShutdown(sh);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void lostCommunication(ProcessInstance process, Throwable reason) {
        ShutdownHandler sh = null;
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }

            fHasError = true;
            fErrorID = "distcomp:matlabpool:LostConnection";
            if (fIsClient) {
                fErrorMsg = msgLostConnectionToLab(process, reason);
            } else {
                fErrorMsg = msgLostConnectionToClient(reason);
            }
            sh = fShutdownHandler;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if (sh != null) {
            // Unlike the read and write paths, this log call does not attach the reason.
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.");
            tryShutdown(sh);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void executorError(Throwable reason) {
        ShutdownHandler sh = null;
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            // Executor failures get their own error ID, separate from the connection-loss ID
            // shared by the read, write and lost-communication paths.
            fErrorID = "distcomp:matlabpool:InternalRuntimeError";
            fErrorMsg = msgExecutorError(reason);
            sh = fShutdownHandler;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if (sh != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Executor error, forcing a shutdown.", reason);
            tryShutdown(sh);
        }
    }

    private void tryShutdown(ShutdownHandler sh) {
        assert sh != null : "Shutdown handler was null during a call to tryShutdown";
        // getAndSet lets exactly one caller through. For example, if activate and writeError both
        // reach this point, the first sees false and shuts down, and the second sees true and
        // returns.
        boolean wasAlreadyShuttingDown = fIsShuttingDown.getAndSet(true);
        if (wasAlreadyShuttingDown) {
            return;
        }

        String errMsg = null;
        String errorID = null;
        synchronized (this) {
            // must not make a shutdown decision without the error!!
            assert fHasError : "tryShutdown was called without an error";
            // The message and ID are read under the lock and then passed to forceShutdown outside
            // it, matching how the error methods wrote them.
            errMsg = fErrorMsg;
            errorID = fErrorID;
        }
        sh.forceShutdown(errorID, errMsg);
    }

    /**
     * @param process Identification of the lost process, may be null
     * @return error text in the event of a crash
     */
    private static String msgLostConnectionToLab(final ProcessInstance process,
                                                 final Throwable reason) {
        // A null process is allowed here and is shown as "an unknown lab"; a lab index of 3
        // becomes "lab 3".
        final String lostProcessDescription = (process == null)
                                            ? "an unknown lab"
                                            : "lab " + process.getLabIndex();

        // With a null reason the cause sentence is left out entirely instead of printing "null".
        final String causeStr = (reason == null)
                                ? ""
                                : " This is causing: " + reason;

        return "The client lost connection to "
               + lostProcessDescription
               + ".\nThis "
               + " might be due to network problems, "
               + "or the interactive matlabpool job might have errored."
               + causeStr;
    }
    /**
     * @param process Identification of the process that could not be read from
     * @return error text in the event of a crash
     */
    private static String msgReadErrorFromLab(final ProcessInstance process,
                                              final Throwable reason) {
        // Unlike msgLostConnectionToLab, this calls process.getLabIndex() directly, so process
        // must not be null.
        return "A read error occurred while reading from lab " +
                process.getLabIndex() + ".  This is causing:\n" + reason;
    }

    /**
     * @return error text in the event of a crash
     */
    private static String msgLostConnectionToClient(final Throwable reason) {
        // Same null handling as the lab-side message: a null reason adds no cause text.
        final String causeStr = (reason == null)
                                ? ""
                                : "This is causing: " + reason;
        return "The lab lost connection to the client."
               + "\nThis might be due to network problems, "
               + "or the interactive matlabpool job might have errored."
               + causeStr;
    }
    /**
     * @return error text in the event of a crash
     */
    private static String msgReadErrorFromClient(final Throwable reason) {
        return "A read error occurred while reading from the client.  " +
                "This is causing:\n" + reason;
    }

    private static String msgWriteErrorToLab(final ProcessInstance process, final Throwable e) {
        // Like the read-error message, this requires a non-null process, because it reads the lab
        // index.
        return "A write error occurred while sending to lab " +
                process.getLabIndex() + ".  This is causing:\n" + e;
    }

    private static String msgWriteErrorToClient(final Throwable e) {
        return "A write error occurred while sending to the client.  " +
                "This is causing:\n" + e;
    }

    /**
     * Message text for an fatal error in the executor.
     */
    private static String msgExecutorError(Throwable cause) {
        // The cause is appended through string concatenation, so a null cause prints as "null".
        return "An internal runtime error occurred.  This is causing:\n" + cause;
    }
}
