package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class handles the execution of MExecutor tasks on a lab.
 */
class LabMExecutorImpl extends MExecutorImpl {
    /**
     * Taken once at construction; eval and the command cleanup both run through this reference.
     */
    private MatlabMCR fMCR;
    private MResultsHandler fResultsHandler;

    /** Are we in the middle of command cleanup?  A lock on "this" must be held whenever the variable is read or written. */
    private boolean fCommandCleanupInProgress;

    // A list of the interrupts that are waiting to be serviced.
    private List<MInteractiveInterrupt> fPendingInterrupts;

    /** Is this object valid? */
    private boolean fIsAlive;

    // Used to return interrupt results to the processes that requested them.
    private ReturnGroup fOutputGroup;

    /**
     * Create an MExecutorImpl object so that we can add commands to it as they come in.
     */
    public LabMExecutorImpl(final ReturnGroup outputGroup) {
        super();
        fMCR = MatlabRefStore.getMatlabRef();
        fResultsHandler = new MResultsHandler(outputGroup);
        fCommandCleanupInProgress = false;
        // Every use shown here happens under the lock on this, and the synchronized wrapper also
        // guards each single call on the list.
        fPendingInterrupts = Collections.synchronizedList(new LinkedList<MInteractiveInterrupt>());
        fIsAlive = true;
        fOutputGroup = outputGroup;
    }

    /**
     * The M code to run on the lab.
     */
    public synchronized void eval(final MEvalCommand command) {
        // Are we asked to evaluate M code after object destruction?
        assert fIsAlive : "Received a command to evaluate after destroy.";
        assert command != null && command.fCommand != null : "Command and command string must not be null.";

        // This is an assertion since the fact that we're calling eval during cleanup is an error.
        assert !fCommandCleanupInProgress : "Cannot evaluate M code while deadlock detection is in progress.";

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "Evaluating command " + command.getSequenceNumber());
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Command is \'" + command.fCommand + "\'");
        // Captured in a final local so the completion callback reports the command it was issued
        // for.
        final long sequenceNumber = command.getSequenceNumber();
        // Registered before the evaluation is issued, so the results handler already knows this
        // command when onCommandCompleted reports it.
        fResultsHandler.commandAboutToStart(sequenceNumber, command.getSourceProcess());
        // onCommandCompleted is synchronized on this, so a completion can only be handled once
        // this eval call has released the lock.
        fMCR.evalStreamOutput(command.fCommand, new CompletionObserver() {
            public void completed(int rawCommandStatus, Object output) {
                onCommandCompleted(sequenceNumber, rawCommandStatus, output);
            }
        });
    }

    /**
     * Queue the interrupt request and issue it right away, unless command cleanup
     * is in progress, in which case it is issued once the cleanup has finished.
     */
    public synchronized void interrupt(final MInteractiveInterrupt interrupt) {
        // Shouldn't be asked to interrupt after shutdown.
        assert fIsAlive : "Received an interrupt request after destroy.";

        // Add this interrupt onto the queue of ones that need processing.
        fPendingInterrupts.add(interrupt);

        // If we're in the middle of command cleanup we don't interrupt the prompt.
        // The onDeadlockDetectionCompleted method will check for other interrupt requests.
        if (fCommandCleanupInProgress) {
            // The interrupt stays queued; onDeadlockDetectionCompleted drains the queue once the
            // cleanup has finished.
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Delaying interrupt due to deadlock detection.");
        } else {
            // No cleanup is running, so the queue, including the entry just added, is drained now.
            executePendingInterrupts();
        }
    }

    /**
     * Tidy up resources in preparation for the lab going down.
     */
    public synchronized void destroy() {
        // Can't tidy up more than once.
        assert fIsAlive : "Destroy method called more than once.";

        // Pending callbacks still arrive after this; they check fIsAlive and return early instead
        // of reporting results.
        fIsAlive = false;
    }

    /**
     * This method is called as soon as MATLAB finishes evaluating a command for the user.
     * If MATLAB is back at the prompt, it runs the command cleanup function
     * distcomp.pInterPPromptFcn; otherwise it reports completion without cleanup.
     */
    private synchronized void onCommandCompleted(final long sequenceNumber, final int rawCommandStatus, final Object output) {
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Command " + sequenceNumber + " finished.");

        // Write out the execution and status that we receive.
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Execution status " + Matlab.getExecutionStatus(rawCommandStatus));
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Code block status " + Matlab.getCodeBlockStatus(rawCommandStatus));

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "fCommandCleanupInProgress: " + fCommandCleanupInProgress);

        // If you're hitting the next line of code it means that either the evaluation was called while
        // command cleanup was in progress, or two command completed methods were called in a row without
        // a deadlock detection running in between.
        assert fCommandCleanupInProgress == false : "Command completed while deadlock detection was in progress.";

        // Don't perform the deadlock detection if MATLAB has shut down.
        if (!fIsAlive) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Not performing command cleanup due to object destruction.");
            return;
        }

        // Output is reported before deciding on cleanup, so it reaches the results handler whether
        // or not the cleanup runs.
        fResultsHandler.commandCompleted(sequenceNumber, (String) output);

        // A code block status of 0 is the case that runs the cleanup. The flag is set before the
        // cleanup is issued, so interrupts arriving meanwhile are queued rather than sent into the
        // cleanup.
        if (Matlab.getCodeBlockStatus(rawCommandStatus) == 0) {
            fCommandCleanupInProgress = true;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Running command cleanup.");
            fMCR.fevalConsoleOutput("distcomp.pInterPPromptFcn", new Object[]{}, 0, new CompletionObserver() {
                public void completed(final int status,final Object output) {
                    // The original sequence number and status are passed on so the cleanup results
                    // are attached to the command that triggered them.
                    onDeadlockDetectionCompleted(sequenceNumber, rawCommandStatus, status, output);
                }
            });
        } else {
            // Not back at the prompt; report completion without running the cleanup.
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Not performing command cleanup.");
            // The output is null because no cleanup ran. The flag was never set, so any interrupt
            // will already have been issued directly.
            fResultsHandler.deadlockDetectionCompleted(sequenceNumber, rawCommandStatus, null);
        }
    }

    /**
     * A callback for the finished command cleanup routine.  The job of this function is to:
     *
     * 1.  Pass the results of the command cleanup on to the results handler.
     * 2.  Check if we have any interrupts that need processing.  If so, process them.
     *
     * @param sequenceNumber The sequence number of the M command that we're finishing cleanup for.
     * @param rawCommandStatus The status of the M command preceding the cleanup.
     * @param status The execution status of the cleanup routine.
     * @param output The output of the cleanup routine.
     */
    private synchronized void onDeadlockDetectionCompleted(final long sequenceNumber,
                                                           final int rawCommandStatus,
                                                           final int status,
                                                           final Object output) {
        assert fCommandCleanupInProgress : "Deadlock detection completed while deadlock detection status was set to false.";

        // Write out the execution and status that we receive.
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Command cleanup finished.");
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Execution status " + Matlab.getExecutionStatus(status));

        // Cleared before the liveness check, so the flag is reset even after destroy.
        fCommandCleanupInProgress = false;

        // Don't try to send the command cleanup results if MATLAB has shut down.
        if (!fIsAlive) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Not sending command cleanup results due to object destruction.");
            return;
        }

        // Cleanup results are reported before any queued interrupt is issued.
        fResultsHandler.deadlockDetectionCompleted(sequenceNumber, rawCommandStatus, (String) output);

        // Process the next interrupt, if we have any.
        if (fPendingInterrupts.size() > 0) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "A total of " + fPendingInterrupts.size() + " interrupts left to process.  " +
                    "Only issuing one.");
            // Issues one interrupt for all queued requests, however many there are.
            executePendingInterrupts();
        }
    }

    /**
     * Handle all the pending interrupts by sending one interrupt to MATLAB.  The reason
     * for this approach is because it doesn't make any sense to carry out consecutive
     * interrupt requests since we only perform one interrupt anyway.
     */
    private synchronized void executePendingInterrupts() {
        // The command cleanup must not be interrupted.
        assert !fCommandCleanupInProgress : "Must not interrupt the deadlock detection.";

        // No interrupts to process?  Nothing to do then.
        if (fPendingInterrupts.size() == 0) {
            // An empty queue sends no interrupt to MATLAB.
            return;
        }

        // Snapshot taken before the list is cleared, so the callback can still answer every
        // request that this one interrupt covers.
        final MInteractiveInterrupt[] interrupts = fPendingInterrupts.toArray(new MInteractiveInterrupt[0]);

        // Interrupt MATLAB ...
        DebugUtils.interruptMatlabClearDebugState(new CompletionObserver() {
            public void completed(int status,
                                  Object output) {
                synchronized (LabMExecutorImpl.this) {
                    if (!fIsAlive) {
                        return;
                    }
                    // Return a message for each one of the interrupts that were just processed.
                    for (int index = 0; index < interrupts.length; index++) {
                        final MInteractiveInterrupt interrupt = interrupts[index];
                        final MInterruptResult result = new MInterruptResult(status, interrupt.getSequenceNumber());
                        // Every requester gets the same status, tagged with its own sequence number.
                        fOutputGroup.returnTo(interrupt.getSourceProcess(), result);
                    }
                }
            }
        });

        // Clear out the list of interrupts that we've already processed.
        fPendingInterrupts.clear();
    }
}
