/*
 * Defines a job kind that cannot rerun work: a failed attempt cancels the whole job, a failed task
 * is cancelled rather than rerun, and task completions are counted under the job's state lock
 * until every task has finished.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * A "concurrent job" is a job on which we require that all tasks run
 * at the same time. This class is otherwise much like its superclass,
 * {@link SimultaneousTasksJobImpl}.
 */
public class ConcurrentJobImpl extends SimultaneousTasksJobImpl {
    private static final long serialVersionUID = -9126407804151909383L;

    /**
     * @param id - job id
     * @param name - job name
     * @param maxNumTasks - max tasks in this job
     */
    public ConcurrentJobImpl(int id, String name, int maxNumTasks) {
        super(id, name, maxNumTasks);
    }

    protected MJSException oneTaskOnlyException() {
        return new ConcurrentJobSingleTaskException();
    }

    public String workUnitTypeForPrinting() {
        return "concurrent job";
    }

    /**
     * The attempt is ignored; every call cancels the whole job.
     */
    public void rerunOrCancel(CancelMessage cancelMessage, Attempt attempt,
                              FinishedState finishState) {
        cancel(cancelMessage, finishState);
    }

    /**
     * The task is always cancelled, never rescheduled.
     */
    public void rerunOrCancelTask(Task task, TaskAttemptIdentifier ti,
                                  CancelMessage cancelMessage, FinishedState finishState) {
        Logger.log(DistcompLevel.TWO, this, "Cancelling "+task+
                                            " since this job is not rerunnable");
        task.cancel(cancelMessage, finishState);
    }

    @SuppressWarnings("try")
    public void taskFinished(Task task) {
        assert task.getState() == 3;
        // The lock starts with no storage update, so one is written only if the state changes
        // below.
        try (WorkUnitImpl.StateChangingLock ignored = getLockNoStorageUpdate()) {
            // Finish notices that arrive while the job is in state 0 or 3 are dropped without
            // touching the unfinished count.
            if (fState == 0 ||
                    fState == 3) {
                return;
            }
            Logger.log(DistcompLevel.FOUR, this, "Notified that " + task + " has finished");
            --fNumUnfinishedTasks;
            // With four tasks, the fourth notice takes the count from 1 to 0 and moves the job to
            // state 3.
            if (fNumUnfinishedTasks == 0) {
                setState(3);
                ignored.addStorageUpdate();
            }
        }
    }
}
