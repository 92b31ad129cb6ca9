/*
 * Routes each lab's command-window output and final execution status to the observer of the
 * current command, then tells the labs state tracker that it arrived. The handlers hold the object
 * lock only to pick the observer by sequence number and to queue a task. Delivery runs later on
 * the session's listener executor, off the caller's thread. setCurrentCommand must run before a
 * command's results arrive, or those results reach only the tracker. If the executor was
 * destroyed, the session error handler gets the exception and nothing is delivered.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.Executor;

class RemoteResultsHandlerImpl implements RemoteResultsHandler {

    private Executor fListenerExec;
    private ErrorHandler fErrorHandler;
    private final LabsStateTracker fLabsStateTracker;
    /**
     * Starts at -1 with a null observer, so results that arrive before setCurrentCommand get no
     * observer.
     */
    private long fSequenceNumber;
    private LabsCompletionObserver fCmdObserver;

    /**
     * Creates a RemoteResultsHandler.
     * @param sService Supplies the listener executor and the error handler.
     * @param labsStateTracker The state tracker used to notify of labs' states.
     */
    public RemoteResultsHandlerImpl(SessionService sService, LabsStateTracker labsStateTracker) {
        fListenerExec = sService.getListenerExecutor();
        fLabsStateTracker = labsStateTracker;
        fErrorHandler = sService.getErrorHandler();
        fSequenceNumber = -1;
        fCmdObserver = null;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void handleOutput(final CmdWinOutput winOutput, final ProcessInstance srcID) {
        assert (winOutput != null) : "Command window output object must not be null.";

        // The observer is chosen now, under the lock, not inside the task, so a later
        // setCurrentCommand cannot redirect output that has already arrived.
        final LabsCompletionObserver observer = getObserver(winOutput.getOriginalSequenceNumber());
        try {
            fListenerExec.execute(new Runnable() {
                public void run() {

                    // Log message
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Command " + 
                            winOutput.getOriginalSequenceNumber() + " on lab " +
                            srcID + " returned the output:\n" + winOutput.toString());

                    // A null output array means there are no lines to pass on, but the tracker
                    // below is still told.
                    if (observer != null && winOutput.fWinOutput != null) {
                        for (int i = 0; i < winOutput.fWinOutput.length; i++) {
                            try {
                                observer.handleOutput(winOutput.fWinOutput[i], srcID);
                            } catch (Throwable e) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                        "LabsCompletionObserver threw a Throwable.", e);
                            }
                        }
                    }
                    // The tracker is told after the observer, in the same task, even when no
                    // observer matched.
                    fLabsStateTracker.outputArrived(winOutput.getOriginalSequenceNumber(), srcID);
                }
            });
        } catch (Executor.ExecutorDestroyedException e) {
            fErrorHandler.executorError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void handleExecStatus(final CmdExecResults results, final ProcessInstance srcID) {
        assert (results != null) : "Command exec results object must not be null.";

        // Values are read here, before queuing, and held in final locals so the task can use them.
        final long counter = results.getOriginalSequenceNumber();
        final LabsCompletionObserver observer = getObserver(counter);
        final int rawStatus = results.getRawStatus();
        try {
            fListenerExec.execute(new Runnable() {
                public void run() {

                    // Log message
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Command " + counter	+ " on lab "
                            + srcID + " finished with status:\n" + rawStatus);

                    if (observer != null) {
                        try {
                            observer.handleExecStatus(rawStatus, srcID);
                        } catch (Throwable e) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                    "LabsCompletionObserver threw a Throwable.", e);
                        }
                    }
                    // Runs after the observer callback, even if that callback threw.
                    fLabsStateTracker.statusArrived(rawStatus, counter, srcID);
                }
            });
        } catch (Executor.ExecutorDestroyedException e) {
            fErrorHandler.executorError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setCurrentCommand(long sequenceNumber, LabsCompletionObserver cmdObserver) {
        // Both fields change together under the lock, so getObserver never pairs a new sequence
        // number with an old observer.
        fSequenceNumber = sequenceNumber;
        fCmdObserver = cmdObserver;
    }

    /**
     * Example: with current sequence 7, a result for 6 returns null, so late results from an
     * earlier command never reach the new observer.
     */
    private LabsCompletionObserver getObserver(long sequenceNumber) {
        return (fSequenceNumber == sequenceNumber) ? fCmdObserver : null;
    }
}
