package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a handler of requests from the client to evaluate MATLAB code.
 * The command results are streamed back to the clients.
 *
 * <p>
 * Note that we rely heavily on assumptions that most of the activity happens
 * inside the MATLAB main thread.  Currently, if something ever starts occurring
 * on a thread other than the MATLAB main thread then the entire application
 * will break!
 *
 */
class LabMExecutorImpl extends MExecutorImpl {

    /**
     * interPPromptFcn takes no inputs, so one shared empty array serves every call.
     */
    private static final Object[] INTER_PROMPT_FCN_ARGS = new Object[0];


    /**
     * The results handler
     */
    private final MResultsHandler fResultsHandler;


    /**
     * Used to send interrupt results to clients
     */
    private final ReturnGroup fOutputGroup;


    /**
     * True if the deadlock detector is running inside of the MATLAB main thread.
     * This value should only be true for a short time.
     */
    private boolean fCommandCleanupInProgress;


    /**
     * The pending interrupts.  Interrupts received while deadlock detection
     * is running are delayed until it has completed.
     */
    private final List<MInteractiveInterrupt> fPendingInterrupts;


    /**
     * True if the executor has not yet been destroyed.
     */
    private boolean fIsAlive;


    /**
     * Creates a new executor.
     *
     * @param outputGroup The collector used for streaming results back to the clients
     */
    LabMExecutorImpl(ReturnGroup outputGroup) {
        super();

        fResultsHandler = new MResultsHandler(outputGroup);
        fCommandCleanupInProgress = false;
        fPendingInterrupts = new ArrayList<MInteractiveInterrupt>();
        fIsAlive = true;

        // Store our output group in order to respond to interrupts
        fOutputGroup = outputGroup;
    }


    /**
     * Starts an asynchronous evaluation of the given command.
     *
     * @param c The command to evaluate
     */
    @Override
    public synchronized void eval(final MEvalCommand c) {
        assert (fIsAlive) : "Received a command to evaluate after destroy.";
        assert ((c != null) && (c.fCommand != null)) : 
               "Command and command string must not be null.";
        assert !fCommandCleanupInProgress : 
               "Cannot evaluate MATLAB code while deadlock detection is in " + 
               "progress.";

        PackageInfo.LOGGER.log(DistcompLevel.THREE, 
                               "Evaluating command " + c.getSequenceNumber());
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                               "Command " + c.getSequenceNumber() + " is '" + c.fCommand + "'");

        // Track the current command until it completes, otherwise the
        // closure will modify the command in the next iteration.
        final long sequenceNumber = c.getSequenceNumber(); 

        // Registers the command with the results handler before eval, so a completion can never
        // arrive for an unknown sequence number.
        fResultsHandler.commandAboutToStart(sequenceNumber, c.getSourceProcess());

        // Returns before the command runs. onCommandCompleted is later called back with the
        // captured sequence number and must run on the MATLAB main thread.
        MatlabRefStore.getMatlabRef().evalStreamOutput(c.fCommand, 
            new CompletionObserver() {
                public void completed(int status, Object output) {
                    onCommandCompleted(sequenceNumber, status, output);
                }
            }
        );
    }


    /**
     * Starts an asynchronous interruption of the executing MATLAB instance.
     * If deadlock detection is in progress, the interrupt is delayed until it
     * has completed.
     *
     * @param interrupt The object containing any interrupt information
     */
    @Override
    public synchronized void interrupt(final MInteractiveInterrupt interrupt) {
        assert (fIsAlive) : "Received an interrupt request after destroy.";

        // The interrupt is always queued first. It is either issued at once below or replayed when
        // deadlock detection completes.
        fPendingInterrupts.add(interrupt);

        // If we're in a deadlock detection, then we must wait until it's done
        // before issuing any interrupts.
        if (fCommandCleanupInProgress) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                                   "Delaying interrupt " + interrupt.getSequenceNumber() + 
                                   " due to deadlock detection.");
        } else {
            executePendingInterrupts();
        }
    }


    /**
     * After this call, command completions no longer send results or
     * run deadlock detection.
     */
    public synchronized void destroy() {
        // This is only an assertion, so with assertions off a second call just leaves the executor
        // dead.
        assert (fIsAlive) : "Destroy method called more than once.";
        fIsAlive = false;
    }


    /**
     * Once this callback is invoked, then the command completed.  If the code
     * block completed successfully we run deadlock detection; otherwise we
     * send the results back to the client.
     */
    private synchronized void onCommandCompleted(final long sequenceNumber, 
                                                 final int rawCommandStatus, 
                                                 Object output) {
        // With assertions disabled this is only logged, and the method carries on off the main
        // thread.
        if (!NativeMatlab.nativeIsMatlabThread()) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                                   "onCommandCompleted invoked outside MATLAB main thread.");
            assert (false) : "onCommandCompleted must run on the MATLAB main thread.";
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

        // After destroy, output is dropped, deadlock detection is skipped, and any queued
        // interrupts stay unissued.
        if (!fIsAlive) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                           "Not performing command cleanup due to object destruction.");
            // Do not detect deadlocks or write any data if the executor
            // has been destroyed.
            return;
        }

        // Report the output of the completed command.
        fResultsHandler.commandCompleted(sequenceNumber, (String) output);

        // If we completed successfully then run deadlock detection also re-check
        // the alive state after it finishes.
        if (Matlab.getCodeBlockStatus(rawCommandStatus) == 0) {
            // Set before feval, so an interrupt arriving while interPPromptFcn runs is queued
            // rather than interrupting it. It is cleared in onDeadlockDetectionCompleted.
            fCommandCleanupInProgress = true;

            PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                                   "Running command cleanup for command " + sequenceNumber + ".");

            // nargout is 0. Output goes to the console and reaches the callback as cleanupOutput.
            MatlabRefStore.getMatlabRef().fevalConsoleOutput("parallel.internal.pool.interPPromptFcn", 
                                         INTER_PROMPT_FCN_ARGS, 
                                         0, 
                new CompletionObserver() {
                    public void completed(int status, Object cleanupOutput) {
                        // Passes the user command's status along, so the client result reflects
                        // the command, not the cleanup.
                        onDeadlockDetectionCompleted(sequenceNumber, rawCommandStatus, status, cleanupOutput);
                    }
                }
            );
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                                   "Not performing command cleanup.");
            // A non-zero code block status skips cleanup and reports with null cleanup output. No
            // pending interrupts are replayed on this path.
            fResultsHandler.deadlockDetectionCompleted(sequenceNumber, 
                                                       rawCommandStatus, 
                                                       null);
        }
    }


    /**
     * Once this callback is invoked, then the deadlock detection values have
     * been correctly set for sending back to the client.
     */
    private synchronized void onDeadlockDetectionCompleted(final long sequenceNumber, 
                                                           final int rawCommandStatus, 
                                                           final int cleanupRawStatus, 
                                                           Object output) {
        assert fCommandCleanupInProgress : 
               "Deadlock detection completed while deadlock detection status was set to false.";

        if (!NativeMatlab.nativeIsMatlabThread()) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, 
                                   "onDeadlockDetectionCompleted invoked outside MATLAB main thread.");
            assert (false) : "onDeadlockDetectionCompleted must run on the MATLAB main thread.";
        }

        PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                               "Command cleanup for sequence number " + sequenceNumber + 
                               " finished with execution status " + Matlab.getExecutionStatus(cleanupRawStatus) + 
                               " prompt status " + Matlab.getInputRequester(cleanupRawStatus) + 
                               ", and code block status " + Matlab.getCodeBlockStatus(cleanupRawStatus) + 
                               ".");

        // Cleared before the alive check, so a destroyed executor is not left flagged as
        // mid-detection.
        fCommandCleanupInProgress = false;

        if (!fIsAlive) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                 "Not sending command cleanup results due to object destruction.");
            return;
        }

        // The cleanup's own status is only logged above. The client gets the original command
        // status.
        fResultsHandler.deadlockDetectionCompleted(sequenceNumber, 
                                                   rawCommandStatus, 
                                                   (String) output);

        // Since there are more interrupts to process, execute one now
        if (!fPendingInterrupts.isEmpty()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, 
                                   "A total of " + fPendingInterrupts.size() + 
                                   " interrupts left to process.  Only issuing one.");
            // Every queued interrupt is covered by the single MATLAB interrupt issued here.
            executePendingInterrupts();
        }
    }


    /**
     * Issues a single MATLAB interrupt for all pending interrupts and replies
     * to each of their sources once it completes.  This method must not be
     * called while deadlock detection is in progress.  The pending list is
     * cleared afterwards.
     */
    private synchronized void executePendingInterrupts() {
        assert (!fCommandCleanupInProgress) : 
               "Must not interrupt the deadlock detection.";

        if (fPendingInterrupts.isEmpty()) {
            return;
        }

        // A snapshot is taken because the list is cleared below, before the completion callback
        // runs.
        final MInteractiveInterrupt[] interrupts = 
            fPendingInterrupts.toArray(new MInteractiveInterrupt[fPendingInterrupts.size()]);

        // One MATLAB interrupt serves any number of pending requests. Each source still gets its
        // own MInterruptResult, all carrying the same status.
        DebugUtils.interruptMatlabClearDebugState(new CompletionObserver() {
            public void completed(int status, Object output) {
                synchronized (LabMExecutorImpl.this) {
                    if (!fIsAlive) {
                        return;
                    }
                    for (MInteractiveInterrupt interrupt : interrupts) {
                        MInterruptResult result = 
                            new MInterruptResult(status, interrupt.getSequenceNumber());
                        fOutputGroup.returnTo(interrupt.getSourceProcess(), result);
                    }
                }
            }
        });

        // The list is cleared as soon as the interrupt is issued, not when it completes. An
        // interrupt arriving in between triggers another MATLAB interrupt.
        fPendingInterrupts.clear();
    }
}
