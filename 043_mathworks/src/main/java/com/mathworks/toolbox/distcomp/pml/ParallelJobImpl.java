package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForParallelJobs;
import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.workunit.WorkerSortStrategy;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.util.Collection;
import java.util.Vector;

import net.jini.id.Uuid;

/**
 * A job run on many labs from a single leading task. The caller adds exactly one task, and
 * createCopiesOfTask clones it as labs are allocated. One abnormal task ends the whole job.
 */
public class ParallelJobImpl extends JobImpl implements ParallelJob {

    // @see getWorkerSortStrategy, setWorkerSortStrategy (in JobImpl)
    private static final WorkerSortStrategy DEFAULT_PARALLEL_STRATEGY = WorkerSortStrategy.FEWEST_MACHINES;
    
    /**
     * Tag identifying this parallel job; empty until set.
     */
    private String fParallelTag = "";

    /**
     * Number of labs allocated to run this job.
     */
    private int fNumLabs = 0;

    /** Uuid of the leading task */
    private Uuid fLeadingTaskUuid;

    
    public ParallelJobImpl(long seqNum, int jobMLType) {
        super(seqNum, jobMLType);
        // Replaces the JobImpl default so parallel jobs prefer the fewest machines.
        // setWorkerSortStrategy can still change it later.
        setWorkerSortStrategy(DEFAULT_PARALLEL_STRATEGY);
    }

    /**
     * Returns a ParallelJobSetupInfo corresponding to this job if ready.
     */
    public ParallelJobSetupInfo getParallelJobSetupInfo() {
        ParallelJobSetupInfo result = (ParallelJobSetupInfo) invokeWithReadLock(new WorkUnitImpl.LockedInvocationNoException() {
            public Object invoke() {

                // It may not be the case that the fNumLabs and fParallelTag
                // have been set. In which case, return null.
                if (fNumLabs < 1 || fParallelTag.equals("")) {
                    return null;
                }

                return new ParallelJobSetupInfo(fParallelTag,fNumLabs);
            }           
        });
        return result;
    }
    
    /** 
     * Check whether the job contains a leading task with the given id.
     * Leading task doesn't have to be the first task.
     * @param taskID id of the task being checked.
     * @return boolean true if the task is the leading task of the job;
     * false, otherwise.
     */
    public boolean isLeadingTask(final Uuid taskID) {
        return ((Boolean) invokeWithReadLock(new WorkUnitImpl.LockedInvocationNoException() {
            public Object invoke() {
                // A null task ID is never the leading task.
                if (taskID != null) {
                    // Before createTask runs, fLeadingTaskUuid is null and every ID compares
                    // false.
                    return new Boolean(taskID.equals(fLeadingTaskUuid));
                } else {
                    return Boolean.FALSE;
                }
            }
        })).booleanValue();
    }
    
    public void setParallelTag(final String tag) {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocationNoException() {
            public Object invoke() {
                fParallelTag= tag;
                return null;
            }
        });
    }
    
    /**
     * Set the number of labs allocated by the scheduler to run this job on.
     *
     * @param numLabs the number of labs allocated by the scheduler to run
     * this job on.
     */
    public void setNumLabs(final int numLabs) {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocationNoException() {
            public Object invoke() {
                fNumLabs = numLabs;
                return null;
            }
        });
    }

    public String workUnitTypeForPrinting() {
        String result = "parallel job";
        return result;
    }

    public Uuid createTask(final TaskInfo taskInfo)
            throws WorkUnitStateException {
        return (Uuid) invokeWithWriteLock(new WorkUnitImpl.LockedInvocation() {
            public Object invoke() throws WorkUnitStateException {
                // The state check and the task count share one write lock, so two concurrent calls
                // cannot both add a task.
                if (fState == 2) {
                    throw new JobStateException("A task cannot be added to a running parallel job");
                } else if (((JobStorage) fStorage).countTasksByJobID(fUuid) != 0) {
                    throw new ParallelJobSingleTaskException();
                }

                // Later lookups such as getFirstTask and checkJobCanRerun read the leading task by
                // this Uuid.
                fLeadingTaskUuid = createTaskAndSetInfo(taskInfo);
                return fLeadingTaskUuid;
            }
        });
    }

    public void createCopiesOfTask(final int numCopiesToCreate)
            throws WorkUnitStateException {

        invokeWithWriteLock(new WorkUnitImpl.LockedInvocation() {
            public Object invoke() throws WorkUnitStateException {
                if (fState == 3) {
                    throw new JobStateException("Cannot add tasks to a finished job");
                }
                
                // Throws once the job's task count is no longer exactly 1, so a second call after
                // copies exist fails.
                TaskInfo taskInfo = (TaskInfo) getFirstTask().getWorkUnitInfo();
                // Copies carry no listener info.
                taskInfo.setListenerInfo(null);

                createCopiesOfTask(numCopiesToCreate, taskInfo);
                return null;
            }
        });
    }

    /**
     * Destroys the tasks of this job that are still unassigned.
     */
    public void destroyPendingTasks() {
        invokeWithWriteLock(new WorkUnitImpl.LockedInvocationNoStorageUpdateNoException() {
            public Object invoke() {
                // Only one state is requested, so only row 0 of the result is used.
                Uuid[][] tasklist = ((JobStorage) fStorage)
                        .readTasksByJobIDAndState(fUuid, 
                                new int[] {0});
                Uuid[] tasks= tasklist[0];
                for (int i = 0; i < tasks.length; i++) {
                    try {
                        TaskImpl task = (TaskImpl) fStorage.readWorkUnit(tasks[i]);
                        // A task already removed from storage is skipped, and the remaining tasks
                        // are still destroyed.
                        task.destroyWithoutNotifyingJob(true);
                    } catch (WorkUnitNotFoundException e) {
                        // Task is already gone; nothing to destroy.
                    }
                }
                return null;
            }
        });
    }

    /**
     * Parallel jobs are dispatched by the dispatcher for parallel jobs.
     */
    public TaskDispatcher getTaskDispatcherToUse() {
        return TaskDispatcherForParallelJobs.instance();
    }

    /**
     * Overridden from JobImpl
     */
    protected void checkNumTasksBeforeRunning() throws JobStateException {
        // Only state-0 tasks are counted. Any count other than 1, such as 0 or 2, cancels the job.
        int numTasks = ((JobStorage) fStorage).countTasksByJobIDAndState(fUuid,
                0);
        if (numTasks != 1) {
            cancelJobBeforeRunning("The parallel job was cancelled because "
                    + "the number of tasks in the job, " + numTasks
                    + ", was not equal to 1.");
        }
    }

    public int getMinimumTasksToDispatch() {
        // Dispatch waits until at least MinimumNumberOfWorkers tasks can be handed out.
        return getMinWorkers();
    }

    /**
     * Cancels the whole job if a task finished abnormally, except when the
     * job state is 0 and the job has no tasks left.
     */
    protected void taskCompleted(TaskImpl task) {
        super.taskCompleted(task);

        // Counted after super.taskCompleted has run. An abnormal finish cancels the job unless the
        // state is 0 and this count is 0.
        int numRunningOrSuccessfulTasks = ((JobStorage) fStorage).countTasksByJobID(fUuid);
        if (task.isFinishedAbnormally() && !(fState == 0 && numRunningOrSuccessfulTasks == 0)) {

            long taskId = task.getNum();
            String errorMessage = task.getErrorMessage();
            String description = "The parallel job was cancelled because the task with ID "
                    + taskId + "\nterminated abnormally for the following reason:\n";
            errorMessage = description + errorMessage;

            cancel(errorMessage);
        }
    }

    /**
     * Checks that enough compatible Workers exist to run this job.
     */
    protected void checkTotalNumberOfWorkers(Worker[][] workers) throws JobStateException {
        Worker[] avoid = workers[0];
        Worker[] shared = workers[1];
        // Avoided workers come first, then shared ones. For example, 3 avoided and 2 shared give
        // indices 0–2 and 3–4. Only groups 0 and 1 are checked.
        Worker[] excludeBusyWorkers = new Worker[avoid.length + shared.length];
        System.arraycopy(avoid, 0, excludeBusyWorkers, 0, avoid.length);
        System.arraycopy(shared, 0, excludeBusyWorkers, avoid.length, shared.length);

        Worker[][] compatibleWorkerSets = LabCompatibilityChecker.instance()
                .getCompatibleLabs(excludeBusyWorkers);

        // Find the size of the largest set of compatible workers.
        int maxPossibleWorkers = 0;
        // Only the size of the largest compatible set matters. With sets of 4 and 6 and
        // fMinWorkers 5, the job is kept.
        for (int i = 0; i < compatibleWorkerSets.length; i++) {
            if (compatibleWorkerSets[i].length > maxPossibleWorkers) {
                maxPossibleWorkers = compatibleWorkerSets[i].length;
            }
        }
        
        if (fMinWorkers > maxPossibleWorkers) {
            cancelJobBeforeRunning("The job was cancelled because the maximum number "
                    + "of MATLAB Workers available to run this parallel job,"
                    + " " + maxPossibleWorkers + ","
                    + "\n was smaller than the value of the"
                    + " MinimumNumberOfWorkers property, " + fMinWorkers + ".");
        }
    }

    /**
     * Returns the largest set of mutually compatible Workers taken from the
     * first group of idle Workers, or null if that set holds fewer than the
     * minimum number of Workers for this job.
     */
    protected Worker[] chooseIdleWorkersForQueuedJob(Worker[][] allIdleWorkers) {
        
        // Only the first group of idle workers is considered.
        Worker[] avoidedAndPreferredTemp = allIdleWorkers[0];
        
        Worker[][] compatibleWorkerSets = LabCompatibilityChecker.instance()
                .getCompatibleLabs(avoidedAndPreferredTemp);

        // Scan the possible collections of workers we could choose from, and
        // choose the one containing the most workers.
        int maxPossibleWorkers = 0;
        int possSetOfWorkersWithMostWorkers = 0;
        for (int i = 0; i < compatibleWorkerSets.length; i++) {
            // The strict > keeps the earliest set on ties. For example, sizes {3, 5, 5} choose
            // index 1.
            if (compatibleWorkerSets[i].length > maxPossibleWorkers) {
                maxPossibleWorkers = compatibleWorkerSets[i].length;
                possSetOfWorkersWithMostWorkers = i;
            }
        }
        if (maxPossibleWorkers < fMinWorkers) {
            // Not enough Workers available
            return null;
        }
        return compatibleWorkerSets[possSetOfWorkersWithMostWorkers];
    }

    protected Worker[] chooseIdleWorkersForRunningJob(Worker[][] allIdleWorkers) {
        // A running job uses the same selection rule as a queued job.
        return chooseIdleWorkersForQueuedJob(allIdleWorkers);
    }

    /**
     * Returns the leading task of the job, which must hold exactly one task.
     */
    protected TaskImpl getFirstTask() throws ParallelJobSingleTaskException {
        // The assert is only checked when assertions are enabled.
        assert (haveWriteLock()) : "Caller does not have the write lock.";

        if (((JobStorage) fStorage).countTasksByJobID(fUuid) != 1) {
            throw new ParallelJobSingleTaskException();
        }
        try {
            // A missing leading task throws the same exception as a wrong task count.
            return (TaskImpl) fStorage.readWorkUnit(fLeadingTaskUuid);
        } catch (WorkUnitNotFoundException e) {
            throw new ParallelJobSingleTaskException();
        }
    }

    /**
     * Creates copies of the given task. The caller must indicate
     * how many copies are required.
     */
    protected void createCopiesOfTask(int numCopies, TaskInfo taskInfo) {
        assert (haveWriteLock()) : "Caller does not have the write lock.";
        
        // A WorkUnitStateException ends the loop, and copies already created remain.
        try {
            for (int i = 0; i < numCopies; ++i) {
                
                // taskInfo is overwritten with the new data IDs, so copy n is copied from copy
                // n-1's data.
                createCopiesOfLargeDataItems(taskInfo);
                
                // Calls JobImpl.createTask directly, which skips this class's single-task check
                // and does not change fLeadingTaskUuid.
                super.createTask(taskInfo);
            }
        } catch (WorkUnitStateException e) {
            // Stop creating further copies without reporting an error.
        }       
    }

    /**
     * Finds data items and makes copies for a given task info object.
     */
    private void createCopiesOfLargeDataItems(TaskInfo taskInfo) {
        LargeDataItem inputData= taskInfo.getInputData();
        LargeDataItem mlFunction= taskInfo.getMLFunction();
        if (inputData != null) {
            // The copy keeps the original byte count.
            Uuid copyID = fStorage.copyData(inputData.getDataID()); 
            taskInfo.setInputData(new LargeStorageItem(copyID,inputData.getNumBytes()));
        }
        if (mlFunction != null) {
            Uuid copyID = fStorage.copyData(mlFunction.getDataID());
            taskInfo.setMLFunction(new LargeStorageItem(copyID,mlFunction.getNumBytes()));
        }
    }
    
    /**
     * Rerun the job.
     */
    protected Collection<WorkerTaskInfo> rerunTask(TaskImpl task, String errorMessage)
            throws WorkUnitStateException {
        // Any abnormal task reruns the whole job, and the message names that task's number.
        return rerunJob("The " + workUnitTypeForPrinting() + " is being "
                + "rerun because " + "the task with ID " + task.getNum()
                + " terminated abnormally " + "for the following reason:\n"
                + errorMessage);
    }
    

    /**
     * Checks whether the job may be rerun. Overridden from JobImpl
     */
    protected void checkJobCanRerun() throws WorkUnitStateException {
        super.checkJobCanRerun();
        
        TaskImpl firstTask = null;
        try {
            // The rerun needs the leading task to exist and to pass its own rerun check.
            firstTask = (TaskImpl) fStorage.readWorkUnit(fLeadingTaskUuid);
        } catch (WorkUnitNotFoundException e) {
            throw new WorkUnitStateException(workUnitTypeForPrinting() + " seems to have no leading task");
        }
        firstTask.checkTaskCanRerun();
    }

    // Prepares a task for rerunning: the leading task is reset, any other
    // task is destroyed. The task's worker info is returned either way.
    protected Collection<WorkerTaskInfo> prepareTaskToRerun(TaskImpl task, String errorMessage)
            throws WorkUnitStateException {

        Vector keptTasks = new Vector();
        // Worker info is taken before the task is reset or destroyed, and it is returned in both
        // cases.
        keptTasks.add(task.getWorkerTaskInfo());

        if (isLeadingTask(task.getID())) {
            // Reset the leading task
            task.setErrorIdentifier("distcomp:task:Cancelled");
            task.setErrorMessage(errorMessage);
            task.prepareToRerun();
        } else {
            // Non-leading copies are destroyed rather than reset.
            task.destroyWithoutNotifyingJob(false);
        }

        return keptTasks;
    }

    /**
     * Clears the tag so getParallelJobSetupInfo returns null until a new one is set. A failure to
     * reset the sequence number is ignored, and the rerun continues.
     */
    protected void prepareToRerun() {

        // Make sure that the tag is reset.
        setParallelTag("");

        try {
            resetTaskSequenceNum();
        } catch (WorkUnitStateException e) {
        }

        super.prepareToRerun();
    }
}
