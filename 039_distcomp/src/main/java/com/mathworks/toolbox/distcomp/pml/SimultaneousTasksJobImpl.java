/*
 * Represents a job whose single leading task is copied so that several tasks can run at the same
 * time. State is read under the read lock and changed under the write lock, through
 * invokeWithReadLock and invokeWithWriteLock. createTask stores the one allowed task and records
 * its UUID. createCopiesOfTask later reads that task back through getFirstTask and saves the
 * requested number of deep copies. Before running, checkNumTasksBeforeRunning cancels the job
 * unless exactly one task is in state 0. getParallelJobSetupInfo only reports setup data once both
 * a lab count of at least one and a non-empty tag have been set.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForParallelJobs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import net.jini.id.Uuid;

/**
 * Implements functionality shared by all jobs that include a multiplicity of simultaneously
 * running tasks.
 *
 */
public abstract class SimultaneousTasksJobImpl extends JobImpl implements SimultaneousTasksJob {

    /**
     * Number of labs that participate in this job.
     */
    private int fNumLabs = 0;

    /**
     * UUID of the leading task of this job.
     */
    private Uuid fLeadingTaskUuid;

    /**
     * getParallelJobSetupInfo returns null while this is empty, so passing "" to setParallelTag
     * clears the setup info.
     */
    private String fParallelTag = ""; //Empty string means no tag has been set.

    /**
     * The message ID is built once from the job number and returned unchanged for both the plain
     * and the localized message.
     */
    private static final class CannotAddTaskToRunningParallelJobException extends JobStateException {

        private final BaseMsgID fMessageID;

        private CannotAddTaskToRunningParallelJobException(long jobNum) {
            fMessageID = new job.CannotAddTaskToRunningParallelJob(Long.toString(jobNum));
        }

        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    /**
     * Subclasses supply the exception used when a second task is requested, or when the job does
     * not hold exactly one task or that task cannot be read.
     */
    protected abstract MJSException oneTaskOnlyException();

    public SimultaneousTasksJobImpl(long jobNum, int jobType, String userName) {
        super(jobNum, jobType, userName);
    }

    public SimultaneousTasksJobImpl(final long jobNum, final int jobType, final String userName, final TimeProvider timeProvider) {
        super(jobNum, jobType, userName, timeProvider);
    }

    public final boolean isLeadingTask(final Uuid taskID) {
        return (Boolean) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                // A null ID gives false without any comparison. The leading UUID is null until
                // createTask succeeds, so every ID gives false before then.
                return taskID != null
                        ? taskID.equals(getLeadingTaskUuid())
                        : Boolean.FALSE;
            }
        });
    }

    public final int getNumLabs() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                // The read lock makes the value consistent with concurrent calls to setNumLabs,
                // which take the write lock.
                return getNumLabsWithoutLocking();
            }
        });
    }

    public final void setNumLabs(final int numLabs) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                fNumLabs = numLabs;
                return null;
            }
        });
    }

    /**
     * Creates a new task in this job.  If the job is running, throws a CannotAddTaskToRunningParallelJobException.
     * If the job already has a task, throws the exception returned by oneTaskOnlyException().
     *
     * @return the UUID of the newly created task.
     */
    public final Uuid createTask(final TaskInfo taskInfo) throws MJSException {
        return (Uuid) invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                // A job in state 2 rejects the new task before storage is queried.
                if (fState == 2) {
                    throw new CannotAddTaskToRunningParallelJobException(getNum());
                }
                // Counting and creating both run under the write lock, so other locked calls on
                // this job cannot add a task between the check and the create.
                int numTasks = getJobStorage().countTasksByJobID(getID());
                if (numTasks != 0) {
                    throw oneTaskOnlyException();
                }
                // isLeadingTask and getFirstTask rely on this field to find the task that copies
                // are made from.
                fLeadingTaskUuid = createTaskAndSetInfo(taskInfo);
                return getLeadingTaskUuid();
            }
        });
    }

    public ParallelJobSetupInfo getParallelJobSetupInfo() {
        return (ParallelJobSetupInfo) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {

                // For example, 4 labs with tag "" returns null, and 0 labs with tag "x" returns
                // null. Only 4 labs with tag "x" produces setup info.
                if ((getNumLabsWithoutLocking() < 1) || fParallelTag.isEmpty()) {
                    return null;
                }

                return new ParallelJobSetupInfo(fParallelTag, getNumLabsWithoutLocking());
            }
        });
    }

    public void setParallelTag(final String tag) {
        invokeWithWriteLock(new LockedInvocationNoException() {

            public Object invoke() {
                fParallelTag = tag;
                return null;
            }
        });
    }

    public void createCopiesOfTask(final int numCopiesToCreate) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                // Tasks cannot be added once the job is in state 3.
                if (fState == 3) {
                    throw new CannotAddTasksToFinishedJobException(getNum());
                }

                // This throws unless the job holds exactly one task. It runs once before the loop,
                // so a second call to this method, made after copies exist, fails here.
                TaskImpl origTask = getFirstTask();

                // If numCopiesToCreate is zero or negative, no task is created, but the job runner
                // is still notified below.
                for (int i = 0; i < numCopiesToCreate; ++i) {

                    TaskImpl task = createCopyOfTask(origTask);

                    getJobStorage().putTask(task);

                    PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + task.getNum() + " of " + workUnitTypeForPrinting() + " " + fNum + " has been created");
                }
                return null;
            }
        });
        // The notification runs only after the write lock has been released.
        notifyJobRunnerOfNewTask();
    }

    protected TaskImpl createCopyOfTask(final TaskImpl taskToCopy) throws DataStorageException {
        // The copy gets the next task sequence number, this job's ID and this job's user name.
        return taskToCopy.deepCopy(nextTaskSequenceNum(), getID(), getWorkUnitUserName());
    }

    public final void destroyPendingTasks() throws MJSException {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate() {
            public Object invoke() throws MJSException {

                boolean withoutNotifyingJob = true;
                // Only state 0 is queried, so leftovers[0] holds the one result row, which lists
                // the pending task UUIDs.
                int[] stateToQuery = {0};
                Uuid[][] leftovers = getJobStorage().readTasksByJobIDAndState(getID(), stateToQuery);
                Uuid[] pendingTaskUuids = leftovers[0];
                for (Uuid pendingTaskID : pendingTaskUuids) {
                    try {
                        // A task that has vanished between the query and this read throws
                        // WorkUnitNotFoundException, and the loop moves on to the next task.
                        TaskImpl task = (TaskImpl) getJobStorage().readWorkUnit(pendingTaskID);
                        task.destroyWithoutNotifyingJob(withoutNotifyingJob);
                    } catch (WorkUnitNotFoundException e) {
                        //This is fine; the task was already destroyed.
                    }
                }
                return null;
            }
        });
    }

    public TaskDispatcher getTaskDispatcherToUse() {
        return TaskDispatcherForParallelJobs.instance();
    }

    protected final void checkNumTasksBeforeRunning() throws MJSException {
        // Only tasks in state 0 are counted. If 3 are pending, the job is cancelled with a message
        // carrying "3", and if none are pending it carries "0".
        int numTasks = getJobStorage().countTasksByJobIDAndState(getID(),
                0);
        if (numTasks != 1) {
            //The job must have exactly one pending task before it can run.
            cancelJobBeforeRunning(new NumTasksNotOneMessage(workUnitTypeForPrinting(), numTasks));
        }
    }

    private static class NumTasksNotOneMessage extends SimpleCancelMessage {

        NumTasksNotOneMessage(final String jobType, final int numTasks) {
            super(new mjs.NumTasksNotOne(jobType, Integer.toString(numTasks)));
        }
    }

    public final int getMinimumTasksToDispatch() {
        return getMinWorkers();
    }

    protected final TaskImpl getFirstTask() throws MJSException {
        // This check runs only when assertions are enabled. Otherwise a caller without the lock
        // goes unnoticed.
        assert haveWriteLock() : "Caller does not have the write lock.";
        int numTasks = getJobStorage().countTasksByJobID(getID());
        if (numTasks != 1) {
            throw oneTaskOnlyException();
        }
        try {
            // If the leading task is missing from storage, the exception is mapped to
            // oneTaskOnlyException, so callers see a single failure type.
            return (TaskImpl) getJobStorage().readWorkUnit(getLeadingTaskUuid());
        } catch (WorkUnitNotFoundException unnfe) {
            throw oneTaskOnlyException();
        }
    }

    /**
     * Callers must already hold the read or write lock. No lock is taken here.
     */
    protected int getNumLabsWithoutLocking() {
        return fNumLabs;
    }

    protected Uuid getLeadingTaskUuid() {
        return fLeadingTaskUuid;
    }
}
