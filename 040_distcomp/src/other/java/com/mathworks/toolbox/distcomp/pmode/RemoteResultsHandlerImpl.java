package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Routes command-window output and exec status from labs to the observer of the current command.
 * Messages for any other sequence number still update the state tracker but reach no observer.
 */
class RemoteResultsHandlerImpl implements RemoteResultsHandler {
    
    /** Executor on which to pass the received results to listeners. */
    private final ExecutorService fListenerExec;
    
    /** Utility for reporting errors. */
    private final ErrorHandler fErrorHandler;
    
    /** To keep track of the labs' status. */
    private final LabsStateTracker fLabsStateTracker;
    
    /** Sequence number of command currently running. */
    private long fSequenceNumber;
    
    /** Object which is currently listening to the output of the most recent command received. */
    private LabsCompletionObserver fCmdObserver;

    /**
     * Constructor.
     *
     * @param serviceProvider Service provider supplying the listener executor and error handler.
     * @param labsStateTracker Keeps track of completion state of labs.
     */
    RemoteResultsHandlerImpl(final SessionService serviceProvider,
            final LabsStateTracker labsStateTracker) {
        fListenerExec = serviceProvider.getListenerExecutor();
        fLabsStateTracker = labsStateTracker;
        fErrorHandler = serviceProvider.getErrorHandler();
        // No observer is set yet, so getObserver returns null for every sequence number until
        // setCurrentCommand runs.
        fSequenceNumber = -1;
        fCmdObserver = null;
    
    }


    public synchronized void handleOutput(final CmdWinOutput winOutput,
            final ProcessInstance srcID) {
        assert winOutput != null : "Command window output object must not be null.";
        // The observer is resolved under the lock before queuing. A later setCurrentCommand
        // therefore cannot redirect this message to a newer command's observer.
        final LabsCompletionObserver observer = getObserver(winOutput.getOriginalSequenceNumber());

        /* put on queue to pass onto listeners */
        try {
            // If the executor rejects the task, nothing is delivered and the state tracker is not
            // told that output arrived. Only the error handler hears of it.
            fListenerExec.execute(new Runnable() {
                public void run() {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Command " + winOutput.getOriginalSequenceNumber() + " on lab " + srcID +
                                           " returned the output:\n" +
                                           winOutput.toString());
                    
                    // only pass the output along if the message is expected
                    final String[] strings = winOutput.getStrings();
                    if(observer != null && strings != null) {
                        for(String str : strings)  {
                            try {
                                observer.handleOutput(str, srcID);
                            } catch (Throwable thr) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsCompletionObserver threw a Throwable.", thr);
                            }
                        }
                    }
                    // The tracker is updated even when no observer matched, so output from a
                    // cancelled command still counts toward lab state.
                    fLabsStateTracker.outputArrived( winOutput.getOriginalSequenceNumber(), srcID );
                }
            });
        } catch(RejectedExecutionException ree) {
            fErrorHandler.executorError(ree);
        }
    }
    
    public synchronized void handleExecStatus(final CmdExecResults results, final ProcessInstance srcID) {
        assert results != null : "Command exec results object must not be null.";
        final long counter = results.getOriginalSequenceNumber();
        final LabsCompletionObserver observer = getObserver(counter);
        final int rawStatus = results.getRawStatus();

        /* put on queue to pass onto listeners */
        try {
            fListenerExec.execute(new Runnable() {
                public void run() {
                    
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Command " + counter + " on lab " + srcID +
                                           " finished with status:\n" + rawStatus);
                    // only pass the status on if the message is expected
                    if(observer != null) {
                        try {
                            observer.handleExecStatus(rawStatus, srcID);
                        } catch (Throwable thr) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "LabsCompletionObserver threw a Throwable.", thr);
                        }
                    }
                    // The tracker runs after the observer, so the observer sees the status before
                    // any completion the tracker triggers.
                    fLabsStateTracker.statusArrived(rawStatus, counter, srcID);
                }
            });
        } catch(RejectedExecutionException ree) {
            fErrorHandler.executorError(ree);
        }        
    }
    
    /**
     * This runs on the caller's thread, not the listener executor. Only the observer lookup is
     * locked, and an exception from the observer reaches the caller.
     */
    public void handleLabAborted(long seqNbr, final ProcessInstance peer) {
        final LabsCompletionObserver observer = getObserver(seqNbr);
        if(observer != null) {
            observer.handleLabAborted(peer);
        } 
    }
    
    /**
     * The returner list goes straight to the observer on the caller's thread. A stale sequence
     * number drops it.
     */
    public void handleExpectReturns(long seqNbr, List<ProcessInstance> returners) {
        final LabsCompletionObserver observer = getObserver(seqNbr);
        if(observer != null) {
            observer.handleLabList(returners);
        } 
    }

    /**
     * Once replaced, messages still carrying the previous sequence number are no longer delivered
     * to any observer.
     */
    public synchronized void setCurrentCommand(final long sequenceNumber, final LabsCompletionObserver cmdObs) {
        fSequenceNumber = sequenceNumber;
        fCmdObserver = cmdObs;
    }
    
    /**
     * Returns observer for command with specified sequence number.
     * 
     * @param sequenceNumber Sequence number of command for which observer is requested.
     * @return Observer if the command is the current one; null otherwise.
     */
    private synchronized LabsCompletionObserver getObserver(final long sequenceNumber) {
        /* check if the sequence number is the one of the latest command; if not, command may have been canceled */
        return fSequenceNumber == sequenceNumber ? fCmdObserver : null;
    }

}
