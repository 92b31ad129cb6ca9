/*
 * Records every error the peer session reports in an unbounded FIFO queue and logs each one at
 * level FIVE. activate and deactivate do nothing, so the handler never ends the session itself;
 * errors are only exposed through hasErrored, which JobManagerProxyPeerSession polls. Every
 * callback, whatever its kind, funnels into addThrowable, so one queue holds read, write,
 * lost-communication, executor and communication errors alike.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;

import java.io.EOFException;
import java.util.concurrent.ConcurrentLinkedQueue;

class NonFatalErrorHandler implements ErrorHandler {
    /**
     * A concurrent queue lets the session's callbacks add errors while hasErrored reads them,
     * without extra locking.
     */
    private ConcurrentLinkedQueue<Throwable> fErrors;

    public NonFatalErrorHandler() {
        fErrors = new ConcurrentLinkedQueue<Throwable>();
    }

    public void readError(Instance aSourceInstance, Throwable aThrowable) {
        addThrowable(aThrowable);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               "NonFatalErrorHandler: readError from " + aSourceInstance,
                               aThrowable);
    }

    public void writeError(Instance aTargetInstance, Throwable aThrowable) {
        addThrowable(aThrowable);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               "NonFatalErrorHandler: writeError to " + aTargetInstance,
                               aThrowable);
    }

    public void lostCommunication(Instance aInstance, Throwable aThrowable) {
        addThrowable(aThrowable);
        // An EOFException is logged without its stack trace; other causes log the throwable, but
        // both are recorded alike.
        if (aThrowable instanceof EOFException) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                                   "NonFatalErrorHandler: lostCommunication to " + aInstance + " due to EOF");
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                                   "NonFatalErrorHandler: lostCommunication to " + aInstance,
                                   aThrowable);
        }
    }

    public void executorError(Throwable aThrowable) {
        addThrowable(aThrowable);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               "NonFatalErrorHandler: executorError.",
                               aThrowable);
    }

    public void communicationError(Error anError) {
        addThrowable(anError);
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               "NonFatalErrorHandler: communicationError.",
                               anError);
    }

    /**
     * Left empty, so the shutdown handler passed in is never kept or used.
     */
    public void activate(ShutdownHandler aPeerSession) {}

    public void deactivate() {}

    /**
     * Returns the first error recorded, or null if there is none; since peek does not remove it,
     * repeated calls return the same error.
     */
    public Throwable hasErrored() {
        // peek to see the contents of the head without altering them
        return fErrors.peek();
    }

    private void addThrowable(Throwable aThrowable) {
        fErrors.add(aThrowable);
    }
}
