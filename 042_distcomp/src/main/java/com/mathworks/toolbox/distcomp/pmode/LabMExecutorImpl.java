package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Lab-side component responsible for executing commands
 * @see MExecutorImpl
 */
class LabMExecutorImpl extends MExecutorImpl {

    /** MATLAB reference (singleton instance) */
    private MatlabMCR fMCR = MatlabRefStore.getMatlabRef();
    /** Output formatter */
    private MResultsHandler fResultsHandler;
    
    /** Are we performing command cleanup? */
    private boolean        fCommandCleanupInProgress;
    /** queue of interrupts that we can't handle yet, a synchronized list to avoid race conditions */
    private List<MInteractiveInterrupt> fPendingInterrupts;
    /** Have I been destroyed? */
    private boolean fIsAlive;
    
    /** Group to which interrupt results are returned */
    private ReturnGroup fOutputGroup;
    
    /**
     * Constructor
     * @param outputGroup ReturnGroup where results are to be sent
     */
    public LabMExecutorImpl(ReturnGroup outputGroup) {
        fResultsHandler            = new MResultsHandler(outputGroup);
        fCommandCleanupInProgress  = false;
        // Only this list is synchronized on its own. All other fields are guarded by this object's
        // monitor, because every method is synchronized.
        fPendingInterrupts         = Collections.synchronizedList(new LinkedList<MInteractiveInterrupt>());
        fIsAlive                   = true;
        fOutputGroup               = outputGroup;
    }

    /**
     * Evaluate a MATLAB command.
     * @param command MATLAB command to be evaluated
     */
    @Override
    public synchronized void eval(final MEvalCommand command) {
        // If we are locked down, we are broken, and this should never have been called.
        assert fIsAlive : "Received a command to evaluate after destroy.";
        assert command != null && command.fCommand != null: "Command and command string must not be null.";
        assert !fCommandCleanupInProgress : "Cannot evaluate MATLAB code while deadlock detection is in progress.";
        
        // Some logging
        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "Evaluating command " + command.getSequenceNumber());
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                               "Command " + command.getSequenceNumber() + " is '" +
                               command.fCommand + "'");
        
        // Run the command
        final long sequenceNumber = command.getSequenceNumber();
        // The handler is told about the command before evaluation starts, so it already knows the
        // sequence number when the completion callback reports it.
        fResultsHandler.commandAboutToStart(sequenceNumber, command.getSourceProcess());
        // This returns before the command finishes. Completion arrives later on the MATLAB main
        // thread through onCommandCompleted, carrying the captured sequence number.
        fMCR.evalStreamOutput(command.fCommand, new CompletionObserver() {
            @Override
            public void completed(int rawExecutionStatus, Object output) {
                onCommandCompleted(sequenceNumber, rawExecutionStatus, output);
            }
        });
    }
    
    @Override
    public synchronized void interrupt(MInteractiveInterrupt interrupt) {
        assert fIsAlive : "Received an interrupt request after destroy.";
        
        // Every interrupt is queued first. While cleanup runs it stays queued, and
        // onDeadlockDetectionCompleted drains the queue once cleanup ends.
        fPendingInterrupts.add(interrupt);
        if (fCommandCleanupInProgress) {
            // It will get done after the cleanup is finished
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                "Delaying interrupt " + interrupt.getSequenceNumber() +
                " due to deadlock detection.");
            return;
        }
        
        executePendingInterrupts();
    }

    /**
     * Destroy the object. This method must ensure that no threads are running and no callbacks will be
     * dispatched after this method has been called.
     */
    @Override
    public synchronized void destroy() {
        assert fIsAlive : "Destroy method called more than once.";
        // Only clears the flag. Callbacks that arrive afterwards check fIsAlive and return without
        // reporting anything.
        fIsAlive = false;
    }
    
    // Called by the MATLAB main thread
    private synchronized void onCommandCompleted(long sequenceNumber, int rawCommandStatus,
                                                 Object output) {
        // Without assertions enabled, a wrong thread is only logged and processing continues.
        if (!NativeMatlab.nativeIsMatlabThread()) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                "onCommandCompleted invoked outside MATLAB main thread.");
            assert false : "onCommandCompleted must run on the MATLAB main thread.";
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
            "Command " + sequenceNumber + " finished.");
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
            "Execution status " + Matlab.getExecutionStatus(rawCommandStatus));
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
            "Code block status " + Matlab.getCodeBlockStatus(rawCommandStatus));
        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
            "fCommandCleanupInProgress: " + fCommandCleanupInProgress);
        
        assert !fCommandCleanupInProgress :
            "Command completed while deadlock detection was in progress.";
        
        // After destroy, no result is sent and no cleanup is started.
        if (!fIsAlive) {
            // Somebody called destroy before we get back to the main MATLAB thread, so we should
            // not do anything after the command completes.
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Not performing command cleanup due to object destruction.");
            return;
        }
        
        // Dispatch the feedback from the first actual command before any cleanup.
        fResultsHandler.commandCompleted(sequenceNumber, (String)output);
        
        // If the code block status is 0, run the "interPPromptFcn" cleanup. In any other
        // case we do nothing and report the command as completed without cleanup.
        if (Matlab.getCodeBlockStatus(rawCommandStatus) == 0) {
            // Set before the cleanup call so that interrupts arriving meanwhile are deferred
            // rather than interrupting the cleanup. eval also asserts that this flag is false.
            fCommandCleanupInProgress = true;
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Running command cleanup for command " + sequenceNumber + ".");
            // Called with no arguments and zero outputs. The callback carries the original command
            // status through to the final report.
            fMCR.fevalConsoleOutput("parallel.internal.pool.interPPromptFcn", new Object[0], 0,
                new CompletionObserver() {
                    @Override
                    public void completed(int rawCleanupStatus, Object output) {
                        onDeadlockDetectionCompleted(sequenceNumber,
                            rawCommandStatus, rawCleanupStatus, output);
                    }
                });
        }
        else {
            // For any non-zero code block status, completion is reported straight away with null
            // cleanup output.
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Not performing command cleanup.");
            fResultsHandler.deadlockDetectionCompleted(sequenceNumber,
                rawCommandStatus, null);
        }
    }
    
    // Called by the MATLAB main thread
    private synchronized void onDeadlockDetectionCompleted(long sequenceNumber,
                                                           int rawCommandStatus,
                                                           int rawCleanupStatus,
                                                           Object output) {
        
        assert fCommandCleanupInProgress :
            "Deadlock detection completed while deadlock detection status was set to false.";
        if (!NativeMatlab.nativeIsMatlabThread()) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                "onDeadlockDetectionCompleted invoked outside MATLAB main thread.");
            assert false : "onDeadlockDetectionCompleted must run on the MATLAB main thread.";
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.TWO,
            "Command cleanup for sequence number " + sequenceNumber +
            " finished with execution status " + Matlab.getExecutionStatus(rawCleanupStatus) +
            " prompt status " + Matlab.getInputRequester(rawCleanupStatus) +
            ", and code block status " + Matlab.getCodeBlockStatus(rawCleanupStatus) + ".");
        
        // Cleared before the fIsAlive check, so a destroyed object is not left marked as
        // mid-cleanup.
        fCommandCleanupInProgress = false;
        
        if (!fIsAlive) {
            // We should not send any results back when we are not alive.
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                "Not sending command cleanup results due to object destruction.");
            return;
        }
        
        fResultsHandler.deadlockDetectionCompleted(sequenceNumber, rawCommandStatus, (String)output);
        
        // We may have an interrupt that we deferred because we were
        // performing deadlock detection
        if (fPendingInterrupts.size() > 0) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                new StringBuilder().append("A total of ")
                    .append(fPendingInterrupts.size())
                    .append(" interrupts left to process.  ")
                    .append("Only issuing one.").toString());
            // All queued interrupts are served by a single MATLAB interrupt.
            executePendingInterrupts();
        }
    }
    
    private synchronized void executePendingInterrupts() {
        assert !fCommandCleanupInProgress : "Must not interrupt the deadlock detection.";
        
        if ( fPendingInterrupts.size() == 0) { return; } 
        // This snapshot fixes which requesters receive the reply. Each one gets the same status
        // paired with its own sequence number.
        final MInteractiveInterrupt[] interrupts = fPendingInterrupts.toArray(new MInteractiveInterrupt[0]);
         
        // Fire off the interrupt and return its result to every pending requester.
        DebugUtils.interruptMatlabClearDebugState(new CompletionObserver() {
            @Override
            public void completed(int status, Object output) {
                synchronized (LabMExecutorImpl.this) {
                    if (!fIsAlive) {
                        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                            "Not sending interrupt results due to object destruction.");
                        return;
                    }
                    for (int i = 0; i < interrupts.length; ++i) {
                        final MInteractiveInterrupt interrupt = interrupts[i];
                        final MInterruptResult result = new MInterruptResult(status, interrupt.getSequenceNumber());
                        fOutputGroup.returnTo(interrupt.getSourceProcess(), result);
                    }
                }
            }
        });
        
        // Interrupts are only added in the synchronized interrupt(), so nothing can be queued
        // between the snapshot and this clear.
        fPendingInterrupts.clear();
    }
}
