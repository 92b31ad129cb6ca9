package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForParallelJobs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import net.jini.id.Uuid;

/**
 * Represents type-agnostic spmd and parallel jobs.
 */
public abstract class SimultaneousTasksJobImpl extends JobImpl implements SimultaneousTasksJob
{

    private int fNumLabs = 0;

    /** The universal id of the task that must be only task for parallel jobs */
    private Uuid fLeadingTaskUuid;

    /** The number of the task that must be only task for parallel jobs. -1 is used when no tasks exist */
    private long fLeadingTaskNum = -1;

    /** A String that attaches a job to a particular parallel connection. Could be empty (a zero-length String)
        if the Job doesn't need to connect to a parallel. */
    private String fParallelTag = "";


    /**
     * Creates a new parallel job.
     */
    public SimultaneousTasksJobImpl(final int jobNum, final String name)
    {
        super(jobNum, name);
    }

    /**
     * Creates a new parallel job using the given time provider.
     */
    public SimultaneousTasksJobImpl(final int jobNum, final String name, final TimeProvider timeProvider)
    {
        super(jobNum, name, timeProvider);
    }

    /**
     * Returns the exception to be thrown when a problem is encountered with the number of Tasks
     * in this Job.
     *
     * @return the exception to be thrown when a problem is encountered with the number of Tasks
     * in this Job.
     */
    protected abstract MJSException oneTaskOnlyException();

    @Override
    public final boolean isLeadingTask(final Uuid taskID)
    {
        return invokeWithReadLock(new LockedInvocationNoException<Boolean>()
        {
            @Override
            public Boolean invoke()
            {
                if (taskID != null) {
                    // Before createTask has run, the leading Uuid is unset and every ID compares
                    // unequal.
                    return taskID.equals(getLeadingTaskUuid());
                }

                // A null ID is never the leading task.
                return Boolean.FALSE;
            }
        });
    }

    @Override
    public long getLeadingTaskNum()
    {
        return invokeWithReadLock(new LockedInvocationNoException<Long>()
        {
            @Override
            public Long invoke()
            {
                // Stays -1 until createTask stores the first task's number.
                return fLeadingTaskNum;
            }
        });
    }

    @Override
    public final int getNumLabs()
    {
        return invokeWithReadLock(new LockedInvocationNoException<Integer>()
        {
            @Override
            public Integer invoke()
            {
                return getNumLabsWithoutLocking();
            }
        });
    }

    @Override
    public final void setNumLabs(final int numLabs)
    {
        invokeWithWriteLock(new LockedInvocationNoException<Void>()
        {
            @Override
            public Void invoke()
            {
                fNumLabs = numLabs;

                return null;
            }
        });
    }

    /**
     * Creates the single task of the parallel job and stores its Uuid and number.
     *
     * @throws MJSException if the job is running, already has a task, or the task cannot be created.
     */
    @Override
    public final Uuid createTask(final TaskInfo taskInfo) throws MJSException
    {
        return invokeWithWriteLock(new LockedInvocation<Uuid>()
        {
            @Override
            public Uuid invoke() throws MJSException
            {
                // 2 is the running state
                if (fState == 2) {
                    throw new CannotAddTaskToRunningParallelJobException(getNum());
                }

                // Counts every task of the job, whatever its state. A job that already has one
                // task is refused, which keeps the single leading task unique.
                if (getJobStorage().countTasksByJobID(getID()) != 0) {
                    throw oneTaskOnlyException();
                }

                final Pair<Uuid, Long> newestTaskIDAndNum = createTaskAndSetInfo(taskInfo);

                // The leading Uuid and number are set together under the write lock, so readers
                // never see one without the other.
                fLeadingTaskUuid = newestTaskIDAndNum.getFirst();
                fLeadingTaskNum = newestTaskIDAndNum.getSecond();

                return getLeadingTaskUuid();
            }
        });
    }


    /**
     * Returns the {@link ParallelJobSetupInfo} encapsulating the information required to setup the
     * parallel job.
     *
     * @return the {@link ParallelJobSetupInfo} encapsulating the parallel tag and the number of labs,
     *         or null if no parallel setup is needed.
     */
    @Override
    public ParallelJobSetupInfo getParallelJobSetupInfo()
    {
        return invokeWithReadLock(new LockedInvocationNoException<ParallelJobSetupInfo>()
        {
            @Override
            public ParallelJobSetupInfo invoke()
            {
                // Setup info exists only when there is at least one lab and a non-empty tag.
                // Otherwise null tells callers that no parallel connection is needed.
                if (getNumLabsWithoutLocking() >= 1 && !fParallelTag.isEmpty()) {
                    return new ParallelJobSetupInfo(fParallelTag, getNumLabsWithoutLocking());
                }

                return null;  // No parallel set up necessary
            }
        });
    }

    /**
     * Setting the parallel tag for this job
     *
     * @param parallelTag The new parallel tag
     */
    @Override
    public void setParallelTag(final String parallelTag)
    {
        invokeWithWriteLock(new LockedInvocationNoException<Void>()
        {
            @Override
            public Void invoke()
            {
                fParallelTag = parallelTag;
                return null;
            }
        });
    }


    private static final class CannotAddTaskToRunningParallelJobException extends JobStateException
    {
        private final BaseMsgID fMessageID;

        private CannotAddTaskToRunningParallelJobException(final long jobNum)
        {
            super();

            // The job number is turned into text once here. Both message getters return this same
            // ID.
            fMessageID = new job.CannotAddTaskToRunningParallelJob(Long.toString(jobNum));
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
    }

    @Override
    public void createCopiesOfTask(final int numCopiesToCreate) throws MJSException
    {
        invokeWithWriteLock(new LockedInvocation<Void>()
        {
            @Override
            public Void invoke() throws MJSException
            {
                // 3 is the finished state
                if (fState == 3) {
                    throw new CannotAddTasksToFinishedJobException(getNum());
                }

                // deepCopy the single task, making a copy for each worker.
                final TaskImpl fTaskImpl = getFirstTask();

                // A numCopiesToCreate of zero or less skips the loop and adds no tasks.
                for (int taskIndex = 0; taskIndex < numCopiesToCreate; taskIndex++) {
                    final TaskImpl newTask = createCopyOfTask(fTaskImpl);
                    getJobStorage().putTask(newTask);

                    // The stored task is read back so that the log shows the number storage holds
                    // for it.
                    final TaskImpl storedTask = (TaskImpl) getJobStorage().readWorkUnit(newTask.getID());
                    PackageInfo.LOGGER.log(DistcompLevel.TWO,
                               "task " + storedTask.getNum() + " of " + workUnitTypeForPrinting() + " " +
                               fNum + " has been created");
                }

                return null;
            }
        });

        // Runs after the write lock is released, so the job runner is told about the new tasks
        // only once they are all stored. It is called even when zero copies were requested.
        notifyJobRunnerOfNewTask();
    }

    /**
     * Copy the given Task.
     *
     * @param fTaskImpl the task to copy
     * @return the new deep copy of the Task
     */
    protected TaskImpl createCopyOfTask(final TaskImpl fTaskImpl) throws StorageException
    {
        // Each copy receives the next sequence number of this job, so the copies get distinct
        // numbers.
        final TaskImpl newTask = fTaskImpl.deepCopy(getID(), nextTaskSequenceNumber(), getWorkUnitUserName());
        return newTask;
    }

    @Override
    public final void destroyPendingTasks() throws MJSException
    {
        // This lock variant is named for not updating storage when the invocation ends.
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate<Void>()
        {
            @Override
            public Void invoke() throws MJSException
            {
                // 0 is the pending state
                final Uuid[][] taskIDsToCancel = getJobStorage().readTasksByJobIDAndState(getID(), new int[]{0});

                // Index 0 holds the IDs for the first and only state passed in, which is pending.
                for (final Uuid taskID : taskIDsToCancel[0]) {
                    try {
                        final TaskImpl parallelTask = (TaskImpl)getJobStorage().readWorkUnit(taskID);
                        // A task that has already vanished is skipped, so the other pending tasks
                        // are still destroyed.
                        parallelTask.destroyWithoutNotifyingJob(true);
                    } catch (WorkUnitNotFoundException e) {
                        // The task is already gone
                    }
                }

                return null;
            }
        });
    }

    /**
     * Return a {@link TaskDispatcherForParallelJobs}
     *
     * @return a {@link TaskDispatcherForParallelJobs}
     */
	@Override
	public TaskDispatcher getTaskDispatcherToUse()
	{
        return TaskDispatcherForParallelJobs.instance();
	}

    @Override
    protected final void checkNumTasksBeforeRunning() throws MJSException
    {
        // 0 is the pending state
        final int numTasks = getJobStorage().countTasksByJobIDAndState(getID(), 0);

        if (numTasks != 1) {
            // A wrong task count cancels the job with a message giving the count, rather than
            // throwing. For example, three pending tasks cancel the job and report "3".
            cancelJobBeforeRunning(new NumTasksNotOneMessage(workUnitTypeForPrinting(), numTasks));
        }
    }

    private static class NumTasksNotOneMessage extends SimpleCancelMessage
    {
        NumTasksNotOneMessage(final String workUnitType, final int numTasks)
        {
            super(new mjs.NumTasksNotOne(workUnitType, Integer.toString(numTasks)));
        }
    }

    @Override
    public final int getMinimumTasksToDispatch()
    {
        // Dispatch needs at least the job's minimum number of workers.
        return getMinWorkers();
    }

    /**
     * Retrieves the first (only) task from the job.
     * Throws if the job does not have one and only one task.
     *
     * @return the only task of the job
     * @throws MJSException if the job does not have exactly one task
     */
    protected final TaskImpl getFirstTask() throws MJSException
    {
        // Callers must already hold the write lock. The lock is not taken here.
        assert haveWriteLock() : "Caller does not have the write lock.";

        if (getJobStorage().countTasksByJobID(getID()) != 1) {
            throw oneTaskOnlyException();
        }

        try {
            // A leading Uuid that storage no longer resolves is reported as the same one-task
            // error as a wrong count.
            return (TaskImpl)getJobStorage().readWorkUnit(getLeadingTaskUuid());
        } catch (WorkUnitNotFoundException e) {
            throw oneTaskOnlyException();
        }
    }

    /**
     * Return the number of labs without using the read/ write lock.  This is needed when the Job's lock is already held.
     *
     * @return the number of labs
     */
    protected int getNumLabsWithoutLocking()
    {
        // Reads the field directly, so it must only be called while the job's lock is held.
        return fNumLabs;
    }

    /**
     * Return the Uuid of the first Task of the parallel job.  This is needed when the Job's lock is already held.
     *
     * @return The Uuid of the first Task of the parallel job.
     */
    protected Uuid getLeadingTaskUuid()
    {
        return fLeadingTaskUuid;
    }
}
