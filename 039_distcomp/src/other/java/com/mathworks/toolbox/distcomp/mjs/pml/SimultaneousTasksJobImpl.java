/*
 * Server-side state for a job that runs one task across a parallel pool. Every getter and setter
 * runs its body inside the inherited read or write lock through an invocation object, so the lab
 * count, tag and leading-task fields are read and written under that lock. createTask admits a
 * single task and records it as the leading task; createCopiesOfTask later copies that task and
 * then wakes the job runner. Before running, checkNumTasksBeforeRunning cancels the job unless
 * exactly one task is counted in state 0. Setup info for the pool is available only once both the
 * lab count and the tag are set.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TaskDispatcherForParallelJobs;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * The server-side implementation of {@link SimultaneousTasksJob}.
 *
 */
public abstract class SimultaneousTasksJobImpl extends JobImpl implements SimultaneousTasksJob {
    /**
     * Stays 0 until setNumLabs is called, and getParallelJobSetupInfo returns null while it is
     * below 1.
     */
    private int fNumLabs = 0;
    private Uuid fLeadingTaskUuid;
    /**
     * Holds -1 until createTask records the number of the created task.
     */
    private long fLeadingTaskNum = -1;
    /**
     * Starts empty, and getParallelJobSetupInfo returns null until a non-empty tag is set.
     */
    private String fParallelTag = "";

    public SimultaneousTasksJobImpl(int workUnitNum, String keepFilesPrefix) {
        super(workUnitNum, keepFilesPrefix);
    }

    public SimultaneousTasksJobImpl(int workUnitNum, String keepFilesPrefix, TimeProvider timeProvider) {
        super(workUnitNum, keepFilesPrefix, timeProvider);
    }

    /**
     * Supplied by subclasses; thrown by createTask when a task already exists and by getFirstTask
     * when the job does not hold exactly one task.
     */
    protected abstract MJSException oneTaskOnlyException();

    /**
     * Returns whether the specified task is the leading task.
     * 
     * @param taskID the {@link Uuid} uniquely identifying the task to check.
     * 
     * @return whether the specified task is the leading task.
     */
    @Override
    public final boolean isLeadingTask(final Uuid taskID) {
          return invokeWithReadLock(new WorkUnitImpl.LockedInvocationNoException<Boolean>() {
            @Override
            public Boolean invoke() {
                // A null ID yields false instead of being compared with the stored UUID.
                if(taskID != null) {
                    return taskID.equals(getLeadingTaskUuid());
                }
            	return false;
            }
          });
    }

    @Override
    public long getLeadingTaskNum() {
        return invokeWithReadLock(new WorkUnitImpl.LockedInvocationNoException<Long>() {
            @Override
            public Long invoke() {
                // Returns -1 if createTask has not yet succeeded.
                return fLeadingTaskNum;
            }
        });
    }

    /**
     * Gets the total number of labs in the parallel pool.
     *
     * @return the number of labs
     */
    @Override
    public final int getNumLabs() {
        return invokeWithReadLock(new WorkUnitImpl.LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                // Delegates to the unlocked getter, which is also used inside
                // getParallelJobSetupInfo, where the read lock is already held.
                return getNumLabsWithoutLocking();
            }
        });
    }

    @Override
    public final void setNumLabs(final int numLabs) {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                fNumLabs = numLabs;
                return null;
            }
        });
    }

    @Override
    public final Uuid createTask(final TaskInfo taskInfo) throws MJSException {
        return invokeWithWriteLock(new WorkUnitImpl.LockedInvocation<Uuid>() {
            @Override
            public Uuid invoke() throws MJSException {
                // Both checks run under the write lock before anything is created, so a state of 2
                // or any existing task stops the call and leaves the leading-task fields
                // unchanged.
                if(fState == 2) {
                    throw new CannotAddTaskToRunningParallelJobException(getNum());
                } else if(getJobStorage().countTasksByJobID(getID()) != 0) {
                    throw oneTaskOnlyException();
                }

                // The created task's UUID and number become the leading task that isLeadingTask,
                // getLeadingTaskNum and getFirstTask refer to.
                Pair<Uuid, Long> uuidLongPair = createTaskAndSetInfo(taskInfo);
                fLeadingTaskUuid = uuidLongPair.getFirst();
                fLeadingTaskNum = uuidLongPair.getSecond();
                return getLeadingTaskUuid();
            }
        });
    }

    @Override
    public ParallelJobSetupInfo getParallelJobSetupInfo() {
        return invokeWithReadLock(new WorkUnitImpl.LockedInvocationNoException<ParallelJobSetupInfo>() {
            @Override
            public ParallelJobSetupInfo invoke() {
                // Both values must be present: a lab count of 4 with no tag, or a tag with a count
                // of 0, still yields null.
                if(getNumLabsWithoutLocking() < 1 || fParallelTag.isEmpty()) {
                    return null;
                }
                return new ParallelJobSetupInfo(fParallelTag, getNumLabsWithoutLocking());
            }
        });
    }

    /**
     * Sets the parallel tag of this job.
     *
     * @param tag the tag to set
     */
    @Override
    public void setParallelTag(final String tag) {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                fParallelTag = tag;
                return null;
            }
        });
    }

    @Override
    public void rerunOrCancel(CancelMessage cancelMessage) throws MJSException {
        // Only a rerunnable job goes through the inherited rerun-or-cancel path; any other job is
        // cancelled outright.
        if(isRerunnable()) {
            PackageInfo.LOGGER.log(Level.FINE, "Rerunning or cancelling parallel pool job.");
            super.rerunOrCancel(cancelMessage);
        } else {
            PackageInfo.LOGGER.log(Level.FINE, "Interactive parallel pool jobs cannot be re-run, cancelling job.");
            cancel(cancelMessage);
        }
    }

    /**
     * Thrown by createTask when fState is 2; the job number is rendered as a decimal string and
     * the same message ID is returned for both the plain and the localized message.
     */
    private static final class CannotAddTaskToRunningParallelJobException extends JobStateException {
        private final BaseMsgID fMessageID;

        private CannotAddTaskToRunningParallelJobException(long jobNum) {
            fMessageID = new job.CannotAddTaskToRunningParallelJob(Long.toString(jobNum));
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    /**
     * Creates <code>numCopiesToCreate</code> copies of the first task of this job,
     * stores them in the same job and notifies the job runner.
     */
    @Override
    public void createCopiesOfTask(final int numCopiesToCreate) throws MJSException
    {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // A job whose state is 3 refuses copies before getFirstTask is reached.
                if(fState == 3) {
                    throw new CannotAddTasksToFinishedJobException(getNum());
                }
                
                // Fetch the first task and create the required number of copies
                TaskImpl firstTask = getFirstTask();
                // Each copy takes the next task sequence number and is stored under this job's ID.
                // Because getFirstTask requires exactly one task, this loop can run only while the
                // job still holds its single leading task; after copies are stored, a later call
                // throws. A count of zero or less stores nothing, but the runner is still
                // notified.
                for(int i = 0; i < numCopiesToCreate; i++) {
                    TaskImpl newTask = firstTask.deepCopyLargeItems(getID(), nextTaskSequenceNumber(), getWorkUnitUserName());
                    getJobStorage().putTask(newTask);
                    // The task is read back from storage so the logged number is the one the
                    // stored task carries.
                    final TaskImpl task = (TaskImpl) getJobStorage().readWorkUnit(newTask.getID());
                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + task.getNum() + " of " + workUnitTypeForPrinting()
                                                  + " " + fNum + " has been created");
                }
                return null;
            }
        });

        // notify the runner that new tasks are pending
        notifyJobRunnerOfNewTask();
    }

    /**
     * Destroys all tasks in the 'pending' state.
     */
    @Override
    public final void destroyPendingTasks() throws MJSException {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // The storage call returns one ID array per requested state; index 0 is the array
                // for the single state 0 asked for here.
                for(Uuid taskID : getJobStorage().readTasksByJobIDAndState(getID(),
                    new int[]{0})[0]) {
                    // A task that vanishes between the ID lookup and the read is skipped, so the
                    // loop goes on with the remaining IDs.
                    try {
                        ((TaskImpl) getJobStorage().readWorkUnit(taskID)).destroyWithoutNotifyingJob(true);
                    } catch(WorkUnitNotFoundException e) {
                        // The task has already been destroyed, or is in the process of being destroyed.
                        // There's no need to do any additional work related to destroying the task.
                    }
                }
                return null;
            }
        });
    }

    @Override
    public TaskDispatcher getTaskDispatcherToUse() {
        // Every job of this type shares the single dispatcher instance for parallel jobs.
        return TaskDispatcherForParallelJobs.instance();
    }

    @Override
    protected final void checkNumTasksBeforeRunning() throws MJSException {
        int numPendingTasks = getJobStorage().countTasksByJobIDAndState(getID(), 0);
        // Any count other than one, for example 0 or 3, cancels the job with a message giving the
        // job type and the counted number.
        if(numPendingTasks != 1) {
            cancelJobBeforeRunning(new NumTasksNotOneMessage(workUnitTypeForPrinting(), numPendingTasks));
        }
    }

    /**
     * Cancel message carrying the job type and the task count rendered as a decimal string.
     */
    private static class NumTasksNotOneMessage extends SimpleCancelMessage {
        NumTasksNotOneMessage(final String jobType, int numPending) {
            super(new mjs.NumTasksNotOne(jobType, Integer.toString(numPending)));
        }
    }

    @Override
    public final int getMinimumTasksToDispatch() {
        // The dispatch minimum is the job's minimum worker count, so at least that many tasks are
        // handed out together.
        return getMinWorkers();
    }

    /**
     * Obtain the first task from this parallel job. Throw an exception unless the job
     * has exactly one task.
     *
     * Implementation Note: This method must be called with the JobImpl's write lock held.
     */
    protected final TaskImpl getFirstTask() throws MJSException {
        // Only checked when assertions are enabled; without them a caller lacking the lock gets no
        // error here.
        assert haveWriteLock() : "Caller does not have the write lock.";

        // Counts every task of the job, whatever its state, so once copies exist this throws.
        if(getJobStorage().countTasksByJobID(getID()) != 1) {
            throw oneTaskOnlyException();
        }

        try {
            return (TaskImpl) getJobStorage().readWorkUnit(getLeadingTaskUuid());
        } catch(WorkUnitNotFoundException e) {
            // A leading-task UUID that is missing from storage is reported the same way as a wrong
            // task count.
            throw oneTaskOnlyException();
        }
    }

    /**
     * Reads the field without locking; callers here invoke it only from inside a locked
     * invocation.
     */
    protected int getNumLabsWithoutLocking() {
        return fNumLabs;
    }

    /**
     * Reads the field without locking; it is null until createTask succeeds.
     */
    protected Uuid getLeadingTaskUuid() {
        return fLeadingTaskUuid;
    }
}
