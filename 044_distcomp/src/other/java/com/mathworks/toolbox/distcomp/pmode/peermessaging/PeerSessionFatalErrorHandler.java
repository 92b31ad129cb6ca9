package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.pmode.peermessaging.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.remote.util.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Error handler for Peer sessions. This will shutdown the session on any I/O or executor error.
 */
public final class PeerSessionFatalErrorHandler implements ErrorHandler {
    
    /**
     * Runs forceShutdown off the caller's thread. It only ever gets one task, because tryShutdown
     * shuts it down right after submitting.
     */
    private final ExecutorService fShutdownExecutor;
    
    /**
     * Ensures at most one shutdown task is submitted, even when activate and an error callback
     * race.
     */
    private final AtomicBoolean fIsShuttingDown;
    private ShutdownHandler fShutdownHandler;
    private String fErrorIdentifier;
    private String fErrorMessage;
    /**
     * Set by the first error only; later errors are ignored and the first message is kept.
     */
    private boolean fHasError;
    private boolean fHasBeenDeactivated;

    public PeerSessionFatalErrorHandler(ExecutorService ThreadPool) {
        fShutdownExecutor = ThreadPool;
        fIsShuttingDown = new AtomicBoolean(false);
        
        fShutdownHandler = null;
        fHasBeenDeactivated = false;
        fHasError = false;
    }

    public PeerSessionFatalErrorHandler() {
        // The default executor uses daemon threads, so a pending shutdown task does not keep the
        // JVM alive.
        fShutdownExecutor = Executors.newSingleThreadExecutor(new DaemonThreadFactory(getClass().getSimpleName() + " fShutdownExecutor"));
        fIsShuttingDown = new AtomicBoolean(false);

        fShutdownHandler = null;
        fHasBeenDeactivated = false;
        fHasError = false;
    }

    public void readError(Instance anInstance, Throwable aThrowable) {
        final ShutdownHandler shutdownHandler;

        // Check-and-set under the lock so that only the first of several concurrent error
        // callbacks records its message.
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return; // We are already stopping or already stopped, don't need to take any additional action
            }
            fHasError = true;
            shutdownHandler = fShutdownHandler;//Can be null, will happen later
            fErrorIdentifier = "PeerSessionFatalErrorHandler:ReadError";
            fErrorMessage = "A read error occurred while reading from " + anInstance + ".";
            if (aThrowable != null) {
                fErrorMessage += " This is causing:\n" + aThrowable;
            }
        }

        LOGGER.log(DistcompLevel.ZERO, fErrorMessage);
        // If the handler is not yet activated, the error is only recorded; activate later sees
        // fHasError and starts the shutdown then.
        if (shutdownHandler != null) {
            LOGGER.log(DistcompLevel.ZERO, "Read error, forcing a shutdown.");
            tryShutdown(shutdownHandler);
        }
    }

    public void writeError(Instance anInstance,Throwable aThrowable) {
        final ShutdownHandler shutdownHandler;

        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return; // We are already stopping or already stopped, don't need to take any additional action
            }
            fHasError = true;
            shutdownHandler = fShutdownHandler;//Can be null, will happen later
            fErrorIdentifier = "PeerSessionFatalErrorHandler:WriteError";
            fErrorMessage = "A write error occurred while writing to " + anInstance + ".";
            if (aThrowable != null) {
                fErrorMessage += " This is causing:\n" + aThrowable;
            }
        }

        LOGGER.log(DistcompLevel.ZERO, fErrorMessage);
        if (shutdownHandler != null) {
            LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.");
            tryShutdown(shutdownHandler);
        }

    }

    public void lostCommunication(Instance anInstance, Throwable aThrowable) {
        final ShutdownHandler shutdownHandler;

        synchronized(this) {
            if (fHasError || fHasBeenDeactivated) {
                return; // We are already stopping or already stopped, don't need to take any additional action
            }
            fHasError = true;
            shutdownHandler = fShutdownHandler;//Can be null, will happen later
            fErrorIdentifier = "PeerSessionFatalErrorHandler:LostCommunication";
            fErrorMessage = "Lost communication to " + anInstance + ".";
            if (aThrowable != null) {
                fErrorMessage += " This is causing:\n" + aThrowable;
            }
        }

        LOGGER.log(DistcompLevel.ZERO, fErrorMessage);
        if (shutdownHandler != null) {
            LOGGER.log(DistcompLevel.ZERO, "Lost communication, forcing a shutdown.");
            tryShutdown(shutdownHandler);
        }

    }

    public void executorError(Throwable aThrowable) {
        final ShutdownHandler shutdownHandler;
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return; // We are already stopping or already stopped, don't need to take any additional action
            }
            fHasError = true;
            shutdownHandler = fShutdownHandler;//Can be null, will happen later
            fErrorIdentifier = "PeerSessionFatalErrorHandler:ExecutorError";
            fErrorMessage = "An internal runtime error has occurred. This is causing:\n" + aThrowable;
        }

        LOGGER.log(DistcompLevel.ZERO, fErrorMessage);
        if (shutdownHandler != null) {
            LOGGER.log(DistcompLevel.ZERO, "Executor error, forcing a shutdown.");
            tryShutdown(shutdownHandler);
        }
    }

    /**
     * Before any error, this only stores the handler. After an error, it shuts down at once with
     * the handler passed in, so an error reported during startup is not lost.
     */
    public void activate(ShutdownHandler aShutdownHandler) {
        synchronized(this) {
            if (!fHasError) {
                assert !fHasBeenDeactivated : "Attempt to activate a handler after it has been deactivated";
                fShutdownHandler = aShutdownHandler;
                return;
            }
        }
        
        if(aShutdownHandler != null) {
            tryShutdown(aShutdownHandler);
        }
    }

    /**
     * After deactivation every error callback returns early, so errors raised during or after a
     * normal shutdown do not force a second one.
     */
    public synchronized void deactivate() {
        fShutdownHandler = null;
        fHasBeenDeactivated = true;
    }

    /**
     * Try to shut down the session. This is asynchronous so returns control to the caller immediately. It ensures
     * that the shutdown only occurs once and the shutdown handler is not notified multiple times.
     *
     * @param shutdownHandler the handler to call for shutdown
     */
    private void tryShutdown(final ShutdownHandler shutdownHandler) {
        assert shutdownHandler != null : "Shutdown handler was null during a call to tryShutdown";
        // getAndSet returns the previous value, so only the first caller gets past here.
        if (fIsShuttingDown.getAndSet(true)) {
            return;
        }

        final String errorId, errorMsg;
        synchronized(this) {
            assert fHasError : "tryShutdown was called without an error";
            errorId = fErrorIdentifier;
            errorMsg = fErrorMessage;
        }
        
        // The handler call runs asynchronously. shutdown() lets this queued task finish but
        // rejects any later task; the guard above keeps one from being submitted.
        fShutdownExecutor.execute(new Runnable() {
            public void run() {
                shutdownHandler.forceShutdown(errorId, errorMsg);
            }
        });
        fShutdownExecutor.shutdown();
    }

}
