/*
 * Records every error reported to it by the messaging layer in a queue and logs each one at level
 * FIVE. Nothing is shut down in response. activate and deactivate ignore the shutdown handler they
 * are given, so reporting an error never triggers a shutdown from here. Callers poll hasErrored to
 * learn whether anything has gone wrong.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.EOFException;
import java.util.concurrent.ConcurrentLinkedQueue;

class NonFatalErrorHandler implements ErrorHandler {
    /**
     * A concurrent queue lets errors arrive from several threads at once. It is unbounded and
     * nothing removes from it, so every error stays for the life of the handler.
     */
    private ConcurrentLinkedQueue<Throwable> fErrors = new ConcurrentLinkedQueue<Throwable>();

    @Override
    public void readError(Instance instance, Throwable error) {
        addThrowable(error);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: readError from " + instance, error);
    }

    @Override
    public void writeError(Instance instance, Throwable error) {
        addThrowable(error);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: writeError to " + instance, error);
    }

    @Override
    public void lostCommunication(Instance instance, Throwable error) {
        addThrowable(error);
        // An EOFException is still recorded; only its stack trace is left out of the log.
        if (error instanceof EOFException) { // Mute the EOF exceptions.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: lostCommunication to " + instance + " due to EOF");
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: lostCommunication to " + instance, error);
        }
    }

    @Override
    public void activate(ShutdownHandler handler) {
        // Does nothing
    }

    @Override
    public void deactivate() {
        // Does nothing
    }

    @Override
    public void executorError(Throwable e) {
        addThrowable(e);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: executorError.", e);
    }

    @Override
    public void communicationError(Error e) {
        addThrowable(e);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "NonFatalErrorHandler: communicationError.", e);
    }

    @Override
    public Throwable hasErrored() {
        // Returns the earliest recorded error, or null if none has been recorded. peek leaves the
        // error queued, so repeated calls return the same one.
        return fErrors.peek();
    }
    
    private void addThrowable(Throwable error) {
        fErrors.add(error);
    }
}
