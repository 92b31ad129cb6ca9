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
 * Parallel Job related state
 */
public class ParallelJobImpl extends SimultaneousTasksJobImpl implements ParallelJob {

    private static final long serialVersionUID = -3924802032656715097L;


    // Serializes the rerun of this job
    private transient volatile Object fRerunLock    = new Object();


    public ParallelJobImpl(final int jobID,
                           final String user,
                           final int numTasksInJob) {
        super(jobID, user, numTasksInJob);
    }


    public ParallelJobImpl(final int jobID,
                           final String user,
                           final TimeProvider timeProvider,
                           final int numTasksInJob) {
        super(jobID, user, timeProvider, numTasksInJob);
    }


    @Override
    protected void resetLock() {
        super.resetLock();

        // fRerunLock is transient, so its field initializer does not run on deserialization and
        // the field stays null until assigned here. rerun synchronizes on it, and a null monitor
        // throws NullPointerException.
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


    //--------------------------------------------------------------------------
    // Job rerun/cancel handling (including logging)
    //--------------------------------------------------------------------------
    private boolean isRerunnable() {
        // Execution mode 0 is the non-interactive mode
        return (getMATLABExecutionMode() == 0);
    }


    /**
     * Cause a rerun of the job, or cancel it if it cannot be rerun. The lock is
     * held only while a new attempt is created.
     */
    @Override
    protected void rerunOrCancel(final CancelMessage message,
                                 final Attempt specifiedAttempt,
                                 final FinishedState state) {

        /* Do not even try to lock if we know we can't rerun! */
        if(!isRerunnable()) {
            Logger.log(DistcompLevel.FOUR,
                       this,
                       "Cannot rerun an interactive job. Cancelling instead.");
            // Interactive jobs never take the state lock here and go straight to cancellation.
            cancel(message, state);
            return;
        }
        final Attempt prevAttempt;
        final Attempt newAttempt;
        try (WorkUnitImpl.StateChangingLock lock = getLockNoStorageUpdate()) {
            assert fState != 0;
            if(fState == 3) {
                return;
            }
            // A request naming an attempt that is no longer current is stale, because another
            // rerun already replaced it. Returning here keeps one failure from starting two
            // reruns.
            if(specifiedAttempt != null && !specifiedAttempt.equals(fCurrentAttempt))
            {
                return;
            }
            prevAttempt = fCurrentAttempt;

            // The new attempt is created under the state lock, so a later request naming the old
            // attempt finds it replaced and returns above.
            createNewAttempt();
            newAttempt = fCurrentAttempt;
        }
        // Attempt to rerun.
        Logger.log(DistcompLevel.FOUR,
                   this,
                   "Rerunning");

        // rerun is called with no lock held and takes the rerun lock and the state lock itself.
        rerun(message, prevAttempt, newAttempt, null, state);
    }


    /**
     * Rerun the Parallel Job by destroying all other tasks, making the lead
     * task runnable and submitting a job manager attempt.
     * @param cancelMessage The cause of this rerun request.
     * @param prevAttempt The Attempt made to execute this job so far
     * @param newAttempt The next Attempt that we will make to execute this job
     * @param failedTask The task whose error caused this job to be rerun. May be
     *                   null if the cause was not a task error. Only this task
     *                   keeps the given FinishedState; all other tasks are
     *                   given FinishedState.NORMAL.
     * @param state The FinishedState of the task whose error caused this job to be
     *              rerun.
     */
    private void rerun(final CancelMessage cancelMessage,
                       final Attempt prevAttempt,
                       final Attempt newAttempt,
                       final Task failedTask,
                       final FinishedState state) {

        /* Cancel the previous attempt outside the rerun lock. */
        if(prevAttempt != null) {
            prevAttempt.cancel();
        }
        synchronized(fRerunLock) {
            Uuid[] tasks;
            /* Get prepared to rerun. This may fail so do it before changing the
            job state. No locking here. */
            try {
                // Task IDs are read once. Index 0 is the lead task and every later index is a
                // secondary task. An empty array leaves no lead task, and the job is cancelled.
                tasks = getTasks();
                final Uuid leadTaskID = tasks.length == 0 ? null : tasks[0];
                /* If the lead task already failed due to error, pass on that error, don't let
                   a secondary task error overwrite it */
                final FinishedState leadState =
                    failedTask != null && !failedTask.getID().equals(leadTaskID)
                        ? FinishedState.NORMAL : state;

                // A null result from tryPrepareToRerun means the lead task cannot run again. The
                // job is then cancelled with a no-reruns-left message that wraps the original
                // cause.
                if(leadTaskID == null
                   || readTask(leadTaskID).tryPrepareToRerun(null, cancelMessage, true, leadState) == null) {
                    Logger.log(DistcompLevel.FOUR,
                               this,
                               "Lead task could not be rerun. Cancelling job instead.");
                    cancel(new JobNoRerunsLeftMessage(cancelMessage), failedTask, state);
                    return;
                }
            } catch(final MJSException e) {
                Logger.log(DistcompLevel.ONE,
                           this,
                           "Failed to read task(s) from storage. Cancelling job instead.",
                           e);
                // A storage read failure cancels with FAILED, whatever state was passed in.
                cancel(new JobNoRerunsLeftMessage(cancelMessage), FinishedState.FAILED);
                return;
            }
            Logger.log(DistcompLevel.FOUR,
                       this,
                       "Prepared lead task for rerun. Destroying all secondary tasks.");

            // Destroy other tasks. Again, no locking here!
            for(int i = 1; i < tasks.length; ++i) {
                // If one secondary task cannot be destroyed, the job is cancelled with FAILED.
                // Tasks destroyed in earlier iterations are not restored here.
                try {
                    // Example: tasks [A, B, C] with failedTask B. A is prepared for rerun with
                    // NORMAL, B is destroyed with the given state and C with NORMAL. If failedTask
                    // is null, every task gets the given state.
                    FinishedState secondaryState = state;
                    if(failedTask != null) {
                        if(failedTask.getID().equals(tasks[i])) {
                            secondaryState = state;
                        } else {
                            // Only the failed task keeps its error state
                            secondaryState = FinishedState.NORMAL;
                        }
                    }
                    readTask(tasks[i]).destroy(secondaryState);
                } catch(final StorageException e) {
                    Logger.log(DistcompLevel.ONE,
                               this,
                               "Failed to destroy secondary task while preparing to rerun." +
                               " Cancelling job instead.",
                               e);
                    cancel(cancelMessage, FinishedState.FAILED);
                    return;
                }
            }
            Logger.log(DistcompLevel.FOUR, this, "Destroyed all secondary tasks for rerun");

            /* Now it is safe to rerun... */
            try (WorkUnitImpl.StateChangingLock lock = getLockStorageUpdate()) {
                assert fState != 0;
                // Checked again because the state lock was released after rerunOrCancel or
                // rerunOrCancelTask. If the job reached state 3 in between, it is left as is and
                // the new attempt is not submitted.
                if(fState == 3) {
                    return;
                }
                // Reset job state to same as at creation
                clearParallelTag();
                resetTaskSequenceNum();

                setState(1);
            }
        }
        // Reached only when every step above succeeded; each early return skips submission. It
        // runs after both the rerun lock and the state lock are released.
        fWorkUnitJobManager.submit(newAttempt);
    }


    /**
     * A single task has finished execution, and is reporting completion in the
     * specified way. Act accordingly, inducing the parallel job to rerun
     * where needed, or cancelling the task otherwise.
     * @param task The Task that is executed its final actions on a worker
     */
    @Override
    public void rerunOrCancelTask(final Task task,
                                  final TaskAttemptIdentifier taskAttemptIdentifier,
                                  final CancelMessage cancelMessage,
                                  final FinishedState state) {
        Attempt attemptToRerun = null;
        Attempt prevAttempt = null;

        final boolean failureAffectsEntireAttempt = isAttemptFailedOnTaskError(task);
        try (WorkUnitImpl.StateChangingLock lock = getLockNoStorageUpdate()) {
            assert fState != 0;


            // An identifier outside the current attempt comes from an attempt a rerun already
            // replaced. Ignoring it keeps a stale report from touching the new attempt.
            if(fState == 3 ||
               !fCurrentAttempt.anyTasksMatch(taskAttemptIdentifier))
            {
                return;
            }

            // A rerun happens only for an error that fails the whole attempt, and only in a
            // non-interactive job. Anything else cancels just the reporting task below.
            if(failureAffectsEntireAttempt && isRerunnable()) {
                prevAttempt = fCurrentAttempt;

                createNewAttempt();

                attemptToRerun = fCurrentAttempt;
            }
        }

        if(attemptToRerun == null) {
            // Job can't be rescheduled. Cancel task.
            if(failureAffectsEntireAttempt) {
                Logger.log(DistcompLevel.TWO, this,
                           "Cancelling " + task + " " + taskAttemptIdentifier +
                           " since this job is not rerunnable.");
            } else {
                Logger.log(DistcompLevel.TWO, this,
                           "Cancelling " + task + " " + taskAttemptIdentifier +
                           " since the error was not fatal for this job.");
            }
            // Only this task is cancelled; the job and its other tasks are not touched here.
            task.cancel(cancelMessage, state);
        } else {
            Logger.log(DistcompLevel.TWO, this, "Rerunning due to fatal error");
            // Passing the task makes rerun keep the error state on that task alone and give the
            // others NORMAL.
            rerun(cancelMessage, prevAttempt, attemptToRerun, task, state);
        }
    }


    /**
     * Determine if an attempt to execute this job should be considered as a
     * failure when one of the specified tasks fails with an error. This will
     * be the case if this is an SPMD job, or if this is a non-interactive job
     * and the specified task is the lead task.
     * @param taskThatFailed Not null
     * @return true if the whole job is considered to have failed
     */
    private boolean isAttemptFailedOnTaskError(final Task taskThatFailed) {
        // Example: with SPMD FALSE or AUTO in mode 0, only the lead task's error fails the
        // attempt. In any other mode no task error does. With SPMD TRUE, any task's error does.
        return getSpmdEnabled() == SPMD_ENABLED_TRUE
                || (getMATLABExecutionMode() == 0
                    && isLeadingTask(taskThatFailed.getID()));
    }


    /**
     * Notified that the given task has finished. If the current attempt contains
     * this task, and the current Attempt is not finished, then decrement the
     * counter for the number of tasks.
     */
    @Override
    public void taskFinished(final Task task) {
        assert task.getState() == 3;

        final TaskAttemptIdentifier taskAttemptIdentifier =
            task.getCurrentAttempt().getIdentifier();
        
        final FinishedState finishedState = task.getFinishedState();

        final boolean finishedAttemptFailedOnTaskError =
            isAttemptFailedOnTaskError(task);

        boolean cancelJob = false;
        try (WorkUnitImpl.StateChangingLock lock = getLockNoStorageUpdate()) {
            // A report from an earlier attempt, or one arriving in state 0 or 3, must not
            // decrement the current attempt's counter.
            if(fState == 0 ||
               fState == 3 ||
               !fCurrentAttempt.anyTasksMatch(taskAttemptIdentifier))
            {
                return;
            }

            Logger.log(DistcompLevel.FOUR,
                       this,
                       "Notified that " + task + " has finished");

            // An error that fails the attempt leaves the counter unchanged; the job ends by
            // cancellation instead.
            if(finishedState != FinishedState.NORMAL
                && finishedAttemptFailedOnTaskError)
            {
                // Cancel this job (after releasing the lock) if a task finishes due to error
                cancelJob = true;
            } else {
                fNumUnfinishedTasks--;
                Logger.log(DistcompLevel.FIVE,
                           this, "Now has " + fNumUnfinishedTasks +
                           " unfinished task(s)");

                // Mark as finished, if this was the last task for this attempt to finish.
                if(fNumUnfinishedTasks == 0) {
                    // Example: with 4 unfinished tasks, the fourth finish that does not fail the
                    // attempt brings the count to 0. The job then moves to state 3, and a storage
                    // update is added to a lock taken without one.
                    setState(3);
                    lock.addStorageUpdate();
                }
            }
        }
        if(cancelJob) {
            Logger.log(DistcompLevel.TWO, this,
                       "Cancelling since " + task + " has finished with error: " +
                       task.getErrorMessage());
            // The message carries the task number and its error text. The failing task and its
            // finished state are passed to cancel as well.
            cancel(new TaskOfParallelJobAbortedAbnormallyMessage(task.getNum(),
                                                                 task.getErrorMessage()),
                   task,
                   finishedState);
        }
    }


    //--------------------------------------------------------------------------
    // Nested implementations of cancel messages
    //--------------------------------------------------------------------------
    private static class JobNoRerunsLeftMessage extends DelayedLocalizedCancelMessage {
        private JobNoRerunsLeftMessage(CancelMessage cancelMessage) {
            // Both the plain and the localized text put the no-reruns-left reason first and the
            // original cause's message second.
            this(new NoRerunsLeftException(new mjs.NoRerunAttemptsLeft()), cancelMessage);
        }

        private JobNoRerunsLeftMessage(NoRerunsLeftException e, CancelMessage cancelMessage) {
            super(new mjs.JobNoRerunsLeft(e.getMessage(), cancelMessage.getMessage()),
                  new mjs.JobNoRerunsLeft(e.getLocalizedMessage(), cancelMessage.getLocalizedMessage()));
        }

    }

    private static final class TaskOfParallelJobAbortedAbnormallyMessage extends SimpleCancelMessage {
        private TaskOfParallelJobAbortedAbnormallyMessage(long taskNum, String extraInfo) {
            super(new mjs.TaskOfParallelJobAbortedAbnormally(Long.toString(taskNum), extraInfo));
        }
    }

}
