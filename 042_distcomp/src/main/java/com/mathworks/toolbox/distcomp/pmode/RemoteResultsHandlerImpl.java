package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Forwards lab output and exec status to the observer of the current command and to the state
 * tracker, on the listener executor.
 */
class RemoteResultsHandlerImpl implements RemoteResultsHandler {

    private ExecutorService fListenerExec;
    private ErrorHandler    fErrorHandler;

    private final LabsStateTracker fLabsStateTracker;
    private long fSequenceNumber;
    private LabsCompletionObserver fCmdObserver;

    public RemoteResultsHandlerImpl(SessionService session, LabsStateTracker tracker) {
        fListenerExec    = session.getListenerExecutor();
        fLabsStateTracker = tracker;
        fErrorHandler    = session.getErrorHandler();
        // -1 with a null observer means no command is current yet.
        fSequenceNumber = -1;
        fCmdObserver = null;
    }
    
    
    public synchronized void handleOutput(final CmdWinOutput winOutput,
                                          final ProcessInstance srcID) {
    
        assert (winOutput != null) : "Command window output object must not be null.";
        
        // Look up the observer while holding the lock so lookup and submission stay ordered.
        final LabsCompletionObserver observer = getObserver(winOutput.getOriginalSequenceNumber());
        
        try {
            // Group listeners for the same message in a single block
            fListenerExec.execute(new Runnable() {
                
                public void run() {
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                            "Command " +
                            winOutput.getOriginalSequenceNumber() +
                            " on lab " + srcID +
                            " returned the output:\n" +
                            winOutput.toString());
             
                    // observer is null when the message carries a sequence number other than the
                    // one given to setCurrentCommand; the output is then only logged, but the
                    // tracker is still told.
                    if (observer != null && winOutput.fWinOutput != null) {
                        for (int i = 0; i < winOutput.fWinOutput.length; i++) {
                            try {
                                observer.handleOutput(winOutput.fWinOutput[i], srcID) ;
                            } catch (Throwable e) {
                                PackageInfo.LOGGER.log(DistcompLevel.ONE,"LabsCompletionObserver threw a Throwable.", e);
                            }
                        } // for (int i = 0; i < winOutput.fWinOutput.length; i++)
                    }
                    fLabsStateTracker.outputArrived(winOutput.getOriginalSequenceNumber(), srcID);
                    
                } // public void run() {
            });
        } catch (RejectedExecutionException re) {
            // Swallow this for now, but record it somewhere.
            fErrorHandler.executorError(re);
        }
    } // public void handleOutput(final CmdWinOutput winOutput,


    public synchronized void handleExecStatus(final CmdExecResults status, final ProcessInstance srcID) {
    
        assert (status != null) : "Command exec results object must not be null.";

        final long counter = status.getOriginalSequenceNumber();
        // Look up the observer while holding the lock so lookup and submission stay ordered.
        final LabsCompletionObserver observer = getObserver(counter);
        
        final int rawStatus = status.getRawStatus();       
        
        try {
            // Queue listeners for the same message in a single block
            fListenerExec.execute(new Runnable() {
                
                public void run() {
                    
                    PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                            "Command " +
                            counter +
                            " on lab " + srcID +
                            " finished with status:\n" +
                            rawStatus);
                    
                    if (observer != null) { 
                        try {
                            observer.handleExecStatus(rawStatus, srcID);
                        } catch (Throwable e) {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE,"LabsCompletionObserver threw a Throwable.", e);
                        }
                    }           

                    // call this one final so that any output reporting is complete.
                    fLabsStateTracker.statusArrived(rawStatus, counter, srcID);
                    
                } // public void run() {
            });
        } catch (RejectedExecutionException re) {
            // Swallow this for now, but record it somewhere.
            fErrorHandler.executorError(re);
        }
    } // public void handleExecStatus(final CmdExecResults status, final ProcessInstance srcID) {
    
    
    
    /**
     * From here on, messages for any other sequence number reach the tracker but no observer.
     */
    public synchronized void setCurrentCommand(long sequenceNumber, LabsCompletionObserver observer) {
        fSequenceNumber = sequenceNumber;
        fCmdObserver = observer;
    }

    
    
    /**
     * Called only while holding this object's lock, so the sequence number and observer are read
     * as a matching pair.
     */
    private LabsCompletionObserver getObserver(long sequenceNumber) {
        if (fSequenceNumber == sequenceNumber) {
            return fCmdObserver;
        } else {            
            return null; 
        }
    }
} // class RemoteResultsHandlerImpl
