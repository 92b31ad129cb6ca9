package com.mathworks.toolbox.distcomp.pmode;

import static com.mathworks.toolbox.distcomp.pmode.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.remote.util.DaemonThreadFactory;

import java.io.EOFException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class handles errors in the Session system.
 * 
 * Any errors that occur there should be treated as fatal to the session.
 */
public class FatalErrorHandler implements ErrorHandler {
    private ShutdownHandler fShutdownHandler;

    /**
     * Set once a forced shutdown has been started, so that it is only started once.
     */
    private final AtomicBoolean fIsShuttingDown;

    /**
     * True once an error has been encountered.
     */
    private boolean fHasError;
    
    /**
     * The ID of the first error
     */
    private String fErrorID;
    /**
     * The message of the first error to be passed into error handler.
     */
    private String fErrorMsg;
    
    /**
     * True if the error handler is on the client.
     */
    private final boolean fIsClient;
    
    /**
     * Set to true once this handler has been deactivated.
     */
    private boolean fHasBeenDeactivated;
    
    /**
     * A single threaded executor on which the forced shutdown runs.
     */
    private final ExecutorService fShutdownExecutor = Executors.newSingleThreadExecutor(
            new DaemonThreadFactory(this.getClass().getSimpleName() + " fShutdownExecutor"));
    
    public FatalErrorHandler(final boolean isClient) {
        fShutdownHandler = null;
        fIsShuttingDown = new AtomicBoolean(false);
        fHasError = false;
        fHasBeenDeactivated = false;
        fIsClient = isClient;
    }

    /**
     * Tell the error handler that closing streams will now cause errors. In this case it is no longer necessary to notify the shutdown
     * handler that an error has occurred.
     * 
     */
    public synchronized void deactivate() {
        // Clearing the handler means any error already past the synchronized check finds no
        // handler to shut down.
        fShutdownHandler = null; // stop any calls to executor
        fHasBeenDeactivated = true;
    }

    public void activate(final ShutdownHandler shutdownHandler) {
        // since there may be errors before activation just try to force a shutdown straight away
        synchronized (this) {
            // Errors reported before activation are only recorded. Activation then starts the
            // shutdown straight away with the new handler.
            if ( !fHasError ) {
                // A deactivated handler may still be activated after an error has been recorded;
                // in that case this assertion is skipped.
                assert !fHasBeenDeactivated : "Attempt to activate a handler after it has been deactivated";
                fShutdownHandler = shutdownHandler;
                return; // we haven't had an error and so we don't need to call try shutdown
            }
        }
        if ( shutdownHandler != null ) {
            // Called outside the monitor, like the error paths, so the handler hand-off never runs
            // while this object is locked.
            tryShutdown(shutdownHandler);
        }
    }

    public void readError(final Instance instance, final Throwable throwable) {
        final ProcessInstance processInstance = (instance instanceof ProcessInstance) ? (ProcessInstance) instance
                : null;
        ShutdownHandler shutdownHandler = null;
        synchronized (this) {
            // Only the first error is recorded. Later errors, and any error after deactivation,
            // are dropped, so the reported ID and message always describe the first failure.
            if ( fHasError || fHasBeenDeactivated ) {
                return;
            }
            fHasError = true;
            // All I/O failures (read, write and lost communication) share this ID. Only
            // executorError uses a different one.
            fErrorID = "distcomp:matlabpool:LostConnection";
            if ( fIsClient ) {
                // On the client an EOF from a lab is reported as a lost connection rather than a
                // read error. The lab side makes the same distinction for the client.
                if ( throwable instanceof EOFException ) {
                    fErrorMsg = msgLostConnectionToLab(processInstance, throwable);
                } else {
                    fErrorMsg = msgReadErrorFromLab(processInstance, throwable);

                }
            } else {
                if ( throwable instanceof EOFException ) {
                    fErrorMsg = msgLostConnectionToClient(throwable);
                } else {
                    fErrorMsg = msgReadErrorFromClient(throwable);
                }
            }
            // Copied under the lock so a concurrent deactivate cannot null it between the check
            // and the call.
            shutdownHandler = fShutdownHandler;
        }
        LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if ( shutdownHandler != null ) {
            LOGGER.log(DistcompLevel.ZERO, "Read error, forcing a shutdown.", throwable);
            tryShutdown(shutdownHandler);
        }
    }

    public void writeError(final Instance instance, final Throwable e) {
        final ProcessInstance processInstance = (instance instanceof ProcessInstance) ? (ProcessInstance) instance
                : null;
        ShutdownHandler shutdownHandler = null;
        synchronized (this) {
            if ( fHasError || fHasBeenDeactivated ) {
                return;
            }
            fHasError = true;
            fErrorID = "distcomp:matlabpool:LostConnection";
            if ( fIsClient ) {
                fErrorMsg = msgWriteErrorToLab(processInstance, e);
            } else {
                fErrorMsg = msgWriteErrorToClient(e);
            }
            shutdownHandler = fShutdownHandler;
        }
        LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if ( shutdownHandler != null ) {
            LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.", e);            
            tryShutdown(shutdownHandler);
        }
    }
    
    /**
     * Notify the Error Handler that communication was lost with a particular instance.
     * 
     * @param instance with which the client lost communication -- may be null
     * @param throwable that caused the loss of communication (if there was one) -- may be null
     */
    public void lostCommunication(final Instance instance, final Throwable throwable) {
        final ProcessInstance processInstance = (instance instanceof ProcessInstance) ? (ProcessInstance) instance
                                                                                      : null;
        ShutdownHandler shutdownHandler = null;
        synchronized (this) {
            if ( fHasError || fHasBeenDeactivated ) {
                return;
            }
            fHasError = true;
            fErrorID = "distcomp:matlabpool:LostConnection";
            if ( fIsClient ) {
                fErrorMsg = msgLostConnectionToLab(processInstance, throwable);
            } else {
                fErrorMsg = msgLostConnectionToClient(throwable);
            }
            shutdownHandler = fShutdownHandler;
        }
        LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if ( shutdownHandler != null ) {
            LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.");            
            tryShutdown(shutdownHandler);
        }
    }
    
    public void executorError(final Throwable e) {
        ShutdownHandler shutdownHandler = null;
        synchronized (this) {
            if ( fHasError || fHasBeenDeactivated ) {
                return;
            }
            fHasError = true;
            fErrorID = "distcomp:matlabpool:InternalRuntimeError";
            fErrorMsg = msgExecutorError(e);
            shutdownHandler = fShutdownHandler;
        }
        LOGGER.log(DistcompLevel.ZERO, fErrorMsg);
        if ( shutdownHandler != null ) {
            LOGGER.log(DistcompLevel.ZERO, "Executor error, forcing a shutdown.", e);            
            tryShutdown(shutdownHandler);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Helpers
    //----------------------------------------------------------------------------------------------
    
    /**
     * Call forceShutdown on the shutdown handler, at most once, on the shutdown executor.
     * 
     * @param shutdownHandler the handler to force a shutdown on
     */
    private void tryShutdown(final ShutdownHandler shutdownHandler) {
        assert shutdownHandler != null : "Shutdown handler was null during a call to tryShutdown";
        // Only the first caller proceeds. Later errors or activations cannot submit a second
        // forced shutdown.
        if ( fIsShuttingDown.getAndSet(true) ) {
            return;
        }
        
        final String msg;
        final String errorID;
        synchronized (this) {
            // any later updates to fErrorMsg are ignored once the shutdown begins
            assert fHasError : "tryShutdown was called without an error";
            // Copied under the lock so the task submitted below uses the values of the first
            // error.
            msg = fErrorMsg;
            errorID = fErrorID;
        }
        
        // since we execute on another thread we will be able to shutdown even from the IO thread.
        fShutdownExecutor.submit(new Runnable() {
            public void run() {
                shutdownHandler.forceShutdown(errorID, msg);
            }
        });
        // The task already submitted still runs; any later submit would be rejected, which the
        // guard above never allows.
        fShutdownExecutor.shutdown();
    }

    //----------------------------------------------------------------------------------------------
    // Message formatting
    //----------------------------------------------------------------------------------------------

    // ==== ==== Client shutdown messages ==== ====

    private static String msgLostConnectionToLab(final ProcessInstance instance, final Throwable t) {
        // A null instance, including any Instance that is not a ProcessInstance, is reported as
        // "an unknown lab"; otherwise the text is, for example, "lab 3".
        final String labIdentifierImpl = (instance == null) ? "an unknown lab" : "lab " + instance.getLabIndex();
        // A null throwable just drops the suffix, which lostCommunication allows.
        final String errorMsgImpl = (t == null) ? "" : " This is causing: " + t;
        return "The client lost connection to " + labIdentifierImpl + ".\n"
                + "This  might be due to network problems, or the interactive matlabpool "
                + "job might have errored." + errorMsgImpl;
    }

    private static String msgReadErrorFromLab(final ProcessInstance instance, final Throwable t) {
        final String labIdentifierImpl = (instance == null) ? "an unknown lab" : "lab " + instance.getLabIndex();
        return "A read error occurred while reading from " + labIdentifierImpl + ".  This is causing:\n" + t;
    }

    // ==== ==== Lab side shutdown messages ==== ====

    /**
     * Return an error message representing a lost connection to the client.
     */
    private static String msgLostConnectionToClient(final Throwable t) {
        final String errorMsgImpl = (t == null) ? "" : "This is causing: " + t;
        return "The lab lost connection to the client.\nThis might be due to network problems"
                + ", or the interactive matlabpool job might have errored." + errorMsgImpl;
    }

    private static String msgReadErrorFromClient(final Throwable t) {
        return "A read error occurred while reading from the client.  This is causing:\n" + t;
    }

    // ==== ==== Both locations shutdown messages ==== ====

    private static String msgWriteErrorToLab(final ProcessInstance instance, final Throwable t) {
        final String labIdentifierImpl = (instance == null) ? "an unknown lab" : "lab " + instance.getLabIndex();
        return "A write error occurred while sending to " + labIdentifierImpl + ".  This is causing:\n" + t;
    }

    private static String msgWriteErrorToClient(final Throwable t) {
        return "A write error occurred while sending to the client.  This is causing:\n" + t;
    }

    /**
     * Return an error message representing an executor error.
     */
    private static String msgExecutorError(final Throwable t) {
        return "An internal runtime error occurred.  This is causing:\n" + t;
    }
}
