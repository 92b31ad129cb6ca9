package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.NoRerunsLeftException;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.DelayedLocalizedCancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import net.jini.id.Uuid;

/**
 * A {@link SimultaneousTasksJob} for running SPMD and MATLAB Pool tasks.
 * 
 * If the job is rerunnable, then the job can be rerun if a task fails.
 *
 */
public class ParallelJobImpl extends SimultaneousTasksJobImpl implements
        ParallelJob {

    private static final long serialVersionUID = -3924802032656715097L;

    /** Serialises concurrent rerun() calls. */
    private transient volatile Object fRerunLock = new Object();

    public ParallelJobImpl(int id, String userName, int matlabExecutionMode) {
        super(id, userName, matlabExecutionMode);
    }
    
    public ParallelJobImpl(int id, String userName, TimeProvider timeProvider, int matlabExecutionMode) {
        super(id, userName, timeProvider, matlabExecutionMode);
    }

    /**
     * Recreate the {@link #fRerunLock} object after the workunit has been
     * recreated.
     */
    @Override
    protected void resetLock() {
        super.resetLock();
        // The field is transient, so it is null after deserialisation until recreated here;
        // synchronizing on null in rerun() would throw.
        fRerunLock = new Object();
    }

    @Override
    protected MJSException oneTaskOnlyException() {
        return new ParallelJobSingleTaskException();
    }
    
    @Override
    public String workUnitTypeForPrinting() {
        return "parallel job";
    }

    /*
     * ===========
     * Attempt destruction and rerun recording in event of failure
     * ===========
     */

    private boolean isRerunnable() {
        // Only jobs in MATLAB execution mode (0) may be rerun
        return (getMATLABExecutionMode() == 0);
    }
    
    @Override
    protected void rerunOrCancel( final CancelMessage reason, final Attempt attempt,
            final FinishedState finishedState ) {
        // Only execution mode 0 is rerunnable; every other mode cancels the whole job.
        if ( !isRerunnable() ) {
            // ... cannot rerun ...
            Logger.log(DistcompLevel.FOUR, this, "Cannot rerun an interactive job. Cancelling instead." );
            cancel( reason, finishedState );
        } else {
            // ... can rerun ...
            
            // This method marks the job's current attempt as no longer valid, and assigns a 
            // new attempt in the job's fCurrentAttempt field. It then calls rerun to deal with
            // the details of rerunning.
            Attempt oldAttempt;
            Attempt rerunAttempt;
            
            // We hold the state write lock while in the following block
            try(WorkUnitImpl.StateChangingLock stateLock = getLockNoStorageUpdate()) {
                // State 3 means the job has already finished; re-checked under the lock because
                // the rerun decision was made without it.
                assert fState != 0;
                
                if ( fState == 3 ) {
                    // The job has finished elsewhere, probably because it has been cancelled in the
                    // time since we made the decision to rerun. Do nothing more.
                    return; 
                }

                // Check the cached-old attempt is still the current one.
                if (attempt != null && ! attempt.equals(fCurrentAttempt)) {
                    return;
                }
                
                // Advancing the attempt under the lock makes any later caller holding the old
                // attempt fail the equality check above and return. A null attempt skips that
                // check.
                oldAttempt = fCurrentAttempt;
                createNewAttempt();
                rerunAttempt = fCurrentAttempt;
            }

            Logger.log(DistcompLevel.FOUR, this, "Rerunning" );
            // Called after the state lock is released; rerun() takes fRerunLock and later the
            // state lock again.
            rerun( reason, oldAttempt, rerunAttempt, null, finishedState );
        }
    }

    /**
     * See rerunOrCancel for details.
     * 
     * Cancels the old attempt, prepares the leading task for rerun, destroys the
     * secondary tasks and then resubmits the job with the new attempt.
     * The state lock is not held while the tasks are being prepared and destroyed;
     * instead fRerunLock is held.
     * 
     * @param reason   The (possibly localized) exception to be passed to the MATLAB side.
     * @param oldAttempt The attempt to cancel (if set)
     * @param rerunAttempt The attempt to run.
     * @param taskThatCausedRerun Task responsible for rerun.
     * @param finishedState The state to pass through to the tasks.
     */
    private void rerun(CancelMessage reason, Attempt oldAttempt, Attempt rerunAttempt, Task taskThatCausedRerun, FinishedState finishedState) {
        // Cancelled before fRerunLock is taken, so it does not wait behind another rerun.
        if (oldAttempt != null) {
            oldAttempt.cancel();
        }

        synchronized( fRerunLock ) {
            Uuid[] tasks;
            try {
                tasks = getTasks();
                // tasks[0] is the leading task; with no tasks the job is cancelled below.
                Uuid leadingTaskID = tasks.length == 0 ? null : tasks[0];
                FinishedState finishedStateForTask = finishedState;
                // A rerun caused by a secondary task gives the leading task NORMAL instead of the
                // job's finished state.
                if( taskThatCausedRerun != null && !taskThatCausedRerun.getID().equals( leadingTaskID ) ) {
                    // If we've rerun because of a secondary task, pass a better finishedstate than the job
                    // currently has
                    finishedStateForTask = FinishedState.NORMAL;
                }
                final Task leadingTask = leadingTaskID == null ? null : readTask( leadingTaskID );
                final boolean rerunInProgress = leadingTask != null
                        && leadingTask.tryPrepareToRerun( null, reason, true, finishedStateForTask ) != null;
                if ( !rerunInProgress ) {
                    // There is no leading task or it could not be prepared for rerun, hence
                    // the job is cancelled.
                    Logger.log(DistcompLevel.FOUR, this, "Lead task could not be rerun. Cancelling job instead." );
                    // No rerun is possible, so the job is cancelled with a no-reruns-left message
                    // that wraps the original reason.
                    cancel( new JobNoRerunsLeftMessage(reason), taskThatCausedRerun, finishedState );
                    return;
                }                
            } catch ( final MJSException e ) {
                // A storage failure while reading tasks cancels the job as FAILED.
                Logger.log(DistcompLevel.ONE, this, "Failed to read task(s) from storage. Cancelling job instead.", e );
                cancel( new JobNoRerunsLeftMessage(reason), FinishedState.FAILED );
                return;
            }
            
            // If we are here, we have successfully prepared to rerun the leading task. Destroy the others.
            Logger.log(DistcompLevel.FOUR, this, "Prepared lead task for rerun. Destroying all secondary tasks.");
            
            // Index 0 is the leading task, already prepared for rerun, so it is skipped.
            for ( int ii=1; ii < tasks.length; ii++ ) {
                try {
                    // Only the task that caused the rerun keeps the given finishedState.
                    FinishedState finishedStateForTask = finishedState;
                    // With no causing task, every secondary task keeps finishedState.
                    if( taskThatCausedRerun != null && !taskThatCausedRerun.getID().equals( tasks[ii] ) ) {
                        finishedStateForTask = FinishedState.NORMAL;
                    }
                    final Task task = readTask( tasks[ii] );
                    task.destroy( finishedStateForTask );
                } catch ( final StorageException e ) {
                    Logger.log(DistcompLevel.ONE, this,
                            "Failed to destroy secondary task while preparing to rerun. Cancelling job instead.", e );
                    // The first failure stops the loop; later secondary tasks are not destroyed
                    // here, and the job is cancelled with the plain reason.
                    cancel( reason, FinishedState.FAILED );
                    return;
                }
            }
            Logger.log(DistcompLevel.FOUR, this, "Destroyed all secondary tasks for rerun" );

            // Now that the tasks have been destroyed, we mark it as ready to be rerun. 
            try(WorkUnitImpl.StateChangingLock stateLock = getLockStorageUpdate()) {
                // The state lock was not held while tasks were destroyed, so a cancellation may
                // have finished the job meanwhile.
                assert fState != 0;
                // Reset the job
                if (fState == 3) {
                    // No further action needed
                    return ;
                }
                // Tag and sequence number are reset so the new attempt starts numbering its tasks
                // afresh; state 1 lets the job be scheduled again.
                clearParallelTag( );
                resetTaskSequenceNum( );
                setState( 1 );
            }
        }
        // Now that we've let go of all our locks, ask WorkUnitJobManager to reschedule the job
        fWorkUnitJobManager.submit( rerunAttempt );
    }
    
    /**
     * Propagates the cancellation as simply as we can, but uses
     * the type of the job and the task to determine whether or not to 
     * allow a rerun instead of cancelling
     */
    @Override
    public void rerunOrCancelTask(final Task task, TaskAttemptIdentifier attemptThatCausedRerun, final CancelMessage reason, final FinishedState finishedState) {
        Attempt oldAttempt = null;
        Attempt rerunAttempt = null;
        // Worked out before taking the lock.
        boolean isAttemptFailedOnTaskError = isAttemptFailedOnTaskError(task);
        
        try (WorkUnitImpl.StateChangingLock writeLock = getLockNoStorageUpdate()) {
            assert fState != 0;
            if (fState == 3) {
                // No further action needed - the job has been cancelled elsewhere.
                return;
            }
            // Events from a task of an older attempt are ignored.
            if (!fCurrentAttempt.anyTasksMatch(attemptThatCausedRerun)) {
                // The attempt that caused this notifyTaskCanceled has most likely been
                // cancelled because of a job level cancellation
                return;
            }
            // Only the attempt is advanced under the lock; the rerun itself runs after the lock is
            // released.
            if (isAttemptFailedOnTaskError && isRerunnable()) {
                // Advance attempt to effectively reset the job/job attempt, but we don't rerun
                // while holding the lock
                oldAttempt = fCurrentAttempt;
                createNewAttempt();
                rerunAttempt = fCurrentAttempt;
            } 
        }

        // When no rerun applies, only this task is cancelled and the job keeps running.
        if (rerunAttempt == null) {
            // Cannot rerun
            if (isAttemptFailedOnTaskError) {
                Logger.log(DistcompLevel.TWO, this, "Cancelling " + attemptThatCausedRerun + " since this job is not rerunnable.");
            } else {
                Logger.log(DistcompLevel.TWO, this, "Cancelling " + attemptThatCausedRerun + " since the error was not fatal for this job.");
            }
            task.cancel(reason, finishedState);
        } else {
            Logger.log(DistcompLevel.TWO, this, "Rerunning due to fatal error");
            // The task is passed on so that only it keeps finishedState; the other tasks get
            // NORMAL.
            rerun(reason, oldAttempt, rerunAttempt, task, finishedState);
        }
    }

    /** Checks whether the job has failed given the fact that the task has failed. */
    private boolean isAttemptFailedOnTaskError(final Task task) {
        // SPMD tasks and the leading task of MATLAB_EXECUTION parallel jobs can always
        // generate job errors.
        return (getSpmdEnabled() == 1) || 
                ( ( getMATLABExecutionMode() == 0 ) && isLeadingTask( task.getID() ) );
    }

    /**
     * Notifies this parallel job object that one of its tasks has finished.
     *
     * If the number of unfinished tasks becomes zero, this job is set to the
     * finished state.
     *
     * If {@code finishedTask} has failed in a way that fails the current attempt,
     * the job is cancelled, which triggers the cancellation of all the job's tasks.
     *
     * @param finishedTask
     *            the task that has finished.
     */
    @Override
    public void taskFinished(final Task finishedTask) {

        assert finishedTask.getState() == 3;
        TaskAttemptIdentifier finishedTaskAttempt = finishedTask.getCurrentAttempt().getIdentifier();
        
        final FinishedState finishedTaskState = finishedTask.getFinishedState();
        final boolean isAttemptFailedOnTaskError = isAttemptFailedOnTaskError(finishedTask);
        boolean cancelJob = false;
        
        try (WorkUnitImpl.StateChangingLock stateLock = getLockNoStorageUpdate()) {
            // A job in state 0 has not started, so the notification is ignored.
            if (this.fState == 0) {
                return;
            }
            
            if (this.fState == 3) {
                // We've decided to cancel, by someone else, so the fact that this task has
                // reported back further is irrelevant.
                return;
            }

            if ( ! fCurrentAttempt.anyTasksMatch(finishedTaskAttempt)) {
                // The task that has now finished is not a task of the currently running attempt.
                // Ignore this finished task.
                return;
            }

            Logger.log(DistcompLevel.FOUR, this, "Notified that " + finishedTask + " has finished");
            
            // A normal finish, or a failure that cannot fail the attempt, only counts down the
            // remaining tasks.
            if (finishedTaskState == FinishedState.NORMAL || !isAttemptFailedOnTaskError) {
                // The task has finished, but its job is still running
                
                fNumUnfinishedTasks--;
                Logger.log(DistcompLevel.FIVE, this, "Now has " + fNumUnfinishedTasks + " unfinished task(s)" );

                // The last task to finish sets state 3 and requests a storage update when the lock
                // is released.
                if (fNumUnfinishedTasks == 0) {
                    // All tasks are finished, cancel and tidy up
                    setState(3);
                    stateLock.addStorageUpdate();
                }
            } else {
                // The cancel runs after the state lock is released.
                cancelJob = true;
            }
            
        } // holding on to the state lock until this point

        if (cancelJob) {
            // This task was not finished normally, but the job is still running. Cancel it.
            Logger.log(DistcompLevel.TWO, this, "Cancelling since " + finishedTask + " has finished with error: "
                    + finishedTask.getErrorMessage());
            // The task number is passed to the message as a string.
            cancel(new TaskOfParallelJobAbortedAbnormallyMessage(finishedTask.getNum(),
                    finishedTask.getErrorMessage()), finishedTask, finishedTaskState);
        }
    }
    
    // ==========================
    // Message classes
    // ==========================
    
    private static class JobNoRerunsLeftMessage extends DelayedLocalizedCancelMessage {
        private JobNoRerunsLeftMessage(CancelMessage ultimateReason) {
            // Both the plain and the localized text wrap the ultimate reason's matching text.
            this(new NoRerunsLeftException(new mjs.NoRerunAttemptsLeft() ), ultimateReason);
        }
        
        private JobNoRerunsLeftMessage(NoRerunsLeftException e, CancelMessage ultimateReason) {
            super(new mjs.JobNoRerunsLeft(e.getMessage(), ultimateReason.getMessage()),
                    new mjs.JobNoRerunsLeft(e.getLocalizedMessage(), ultimateReason.getLocalizedMessage()));
        }
    }

    /**
     * Used to cancel a running parallel job when a task aborts internally.
     */
    private static final class TaskOfParallelJobAbortedAbnormallyMessage extends SimpleCancelMessage {

        /**
         * Creates a new message.
         *
         * @param taskNum
         *            the number of the task which aborted, passed on as a string.
         * @param errorMessage
         *            the error that was thrown.
         */
        private TaskOfParallelJobAbortedAbnormallyMessage(final long taskNum, final String errorMessage) {
            super(new mjs.TaskOfParallelJobAbortedAbnormally(Long.toString(taskNum), errorMessage));
        }

    }
    
}
