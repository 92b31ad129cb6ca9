package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.EOFException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class implements ErrorHandler in its lost communication reporting
 *
 * The NonFatalErrorHandler simply logs the errors and does not initiate any shutdown
 * for the worker
 */
class NonFatalErrorHandler implements ErrorHandler {
    
    /** Collect the errors that worker encounters without shutting down */
    private ConcurrentLinkedQueue<Throwable> fErrors;
    
    /**
     * Create a new NonFatalErrorHandler.
     */
    NonFatalErrorHandler() {
        // Errors are kept in arrival order and never removed, so the queue holds every error
        // reported for the life of this handler. The concurrent queue lets callbacks add errors
        // and hasErrored read them without extra locking.
        fErrors = new ConcurrentLinkedQueue<Throwable>();
    }


    /** {@inheritDoc} */
    public void readError(final Instance instance, Throwable cause) {
        
        addThrowable(cause);
        
        // Just log what we have found
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                               "NonFatalErrorHandler: readError from " + instance, cause);
    }


    /** {@inheritDoc} */
    public void writeError(final Instance instance, Throwable cause) {
        
        addThrowable(cause);
        
        // Just log what we have found
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                               "NonFatalErrorHandler: writeError to " + instance, cause);
    }


    /** {@inheritDoc} */
    public void lostCommunication(final Instance instance, Throwable cause) {
        
        // Recorded before logging, so even an EOF that only gets a short log line still counts as
        // an error for hasErrored.
        addThrowable(cause);
        
        // Just log what we have found
        // There are some expected cases where this happens as a result
        // of orderly cleanup; if we detected an EOF on the socket,
        // we'll not bother to log the whole exception.
        if (cause instanceof EOFException) {
            // EOF is logged without the exception, so no stack trace is written for this case.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                    "NonFatalErrorHandler: lostCommunication to " + instance + " due to EOF");
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                    "NonFatalErrorHandler: lostCommunication to " + instance, cause);
        }
    }


    /** {@inheritDoc} */
    public void executorError(Throwable cause) {
        
        addThrowable(cause);
        
        // Just log what we have found
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                               "NonFatalErrorHandler: executorError.", cause);
    }


    /** {@inheritDoc} */
    public void communicationError(Error cause) {
        
        addThrowable(cause);
        
        // Just log what we have found
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               "NonFatalErrorHandler: communicationError.", cause);
    }


    /** {@inheritDoc} */
    public void activate(ShutdownHandler shutdownHandler) {
        // no-op
    }

    /** {@inheritDoc} */
    public void deactivate() {
        // no-op
    }

    /** Find out if the worker has raised error. Returns the first error raised.
     *
     * @return Throwable any error it has encountered. If none null is returned
     */
    public Throwable hasErrored() {
        // peek does not remove the head, so every call returns the same first error, or null if
        // none has been recorded.
        return fErrors.peek();
    }
    
    /**
     * ConcurrentLinkedQueue rejects null, so a null cause throws NullPointerException here before
     * anything is logged.
     */
    private void addThrowable(final Throwable t) {
        fErrors.add(t);
    }
}
