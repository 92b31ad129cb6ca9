/*
 * Holds one job's settings and lifecycle in the job manager, with every field read or changed
 * inside the inherited read/write lock wrappers. Its tasks are stored separately in a JobStorage
 * and found by this job's Uuid. A job moves from pending to queued on submit, to running when
 * checkConstraintsAndRunJob finds enough idle workers, and to finished on cancel or when its last
 * task completes; each move updates JobCounter and the timeout checker. A rerun sends a running
 * job back through pending to queued with its tasks reset, and returns the worker/task pairs that
 * the caller must release from the WorkerPool.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.jobmanager.JobRunner;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForJobs;
import com.mathworks.toolbox.distcomp.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.jini.id.Uuid;

public class JobImpl extends WorkUnitImpl implements Job {
    
    public static final int INTERACTIVE_JOB = 1;
    public static final int BATCH_JOB = 0;
    
    /**
     * Set to "Job" plus the job number by the constructor; setName and setWorkUnitInfo replace it
     * only with a non-null value.
     */
    private String fName;
    private String fTag;
    /**
     * Starts at Integer.MAX_VALUE, so a job whose maximum was never set has no practical upper
     * limit on workers.
     */
    protected int fMaxWorkers = Integer.MAX_VALUE;
    /**
     * Defaults to 1; this lower bound drives both checkTotalNumberOfWorkers and
     * chooseIdleWorkersForJob.
     */
    protected int fMinWorkers = 1;
    private boolean fRestartWorker;
    private String[] fFileDepPathList;
    private String[] fPathList; 
    private String fUserName;
    private byte[] fProductList;
    /**
     * Starts as a LargeStorageItem(0), so the size getters have a non-null item before any file
     * dependency data is written; setters replace it with the result of writeLargeData.
     */
    private LargeDataItem fFileDepDataItem = new LargeStorageItem(0);
    private LargeDataItem fJobScopeDataItem = new LargeStorageItem(0);
    /**
     * Long.MAX_VALUE before the job is queued and Long.MIN_VALUE after it leaves the queue;
     * setQueueNum refuses both values so a real queue position never matches either one.
     */
    private long fQueueNum = Long.MAX_VALUE;
    /**
     * -1 means the job has never been queued, and getSubmitTime then returns null.
     */
    private long fSubmitTime = -1;
    /**
     * IDs of the only workers the job may use; null or empty lets selectFromWorkersToUse pass
     * every worker through.
     */
    private Uuid[] fWorkersToUse;
    private int fJobMLType;
    protected int fMATLABExecutionMode;
    /**
     * Number given to the next created task; createTaskAndSetInfo reads it and then increments it,
     * so a fresh job numbers its tasks 1, 2, 3 and so on.
     */
    private long fTaskSequenceNum = 1;
    private WorkerSortStrategy fWorkerSortStrategy;
    
    /**
     * Example: number 7 gives the default name "Job7"; mltype is stored as the job ML type and is
     * never changed afterwards.
     */
    public JobImpl(long number, int mltype) {
        super(number);
        fName = "Job" + number;
        fJobMLType = mltype;
    }
    
    
    /**
     * Must run before any method that touches storage, because every task query and data write
     * casts fStorage to JobStorage.
     */
    public void initTransientFields(JobStorage storage) {
        super.initTransientFields();
        fStorage = storage;
    }
    
    @Override
    public String getName() {
        return ((String)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fName;
            }
        }));
    }
    
    @Override
    public String getTag() {
        return ((String)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fTag;
            }
        }));
    }
    
    @Override
    public Uuid[] getTasks() {
        return ((Uuid[])invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return ((JobStorage)fStorage).readTasksByJobID(fUuid);
            }
        }));
    }
    
    @Override
    public Uuid[][] getTasks(final int[] taskStates) {
        return ((Uuid[][])invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return ((JobStorage)fStorage).readTasksByJobIDAndState(fUuid, taskStates);
            }
        }));
    }

    @Override
    public boolean isRestartWorker() {
        return ((Boolean)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Boolean(fRestartWorker);
            }
        }));
    }

    @Override
    public int getMaxWorkers() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fMaxWorkers);
            }
        }));
    }

    @Override
    public int getMinWorkers() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fMinWorkers);
            }
        }));
    }

    @Override
    public byte[] getProductList() {
        return ((byte[])invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fProductList;
            }
        }));
    }
    
    LargeDataItem getFileDepDataItem() {
        return ((LargeDataItem)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fFileDepDataItem;
            }
        }));
    }
    
    LargeDataItem getJobScopeDataItem() {
        return ((LargeDataItem)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fJobScopeDataItem;
            }
        }));
    }
    
    public int getFileDepDataSize() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fFileDepDataItem.getNumBytes());
            }
        }));
        
    }
    
    public int getJobScopeDataSize() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fJobScopeDataItem.getNumBytes());
            }
        }));
    }
    
    /**
     * Adds the byte counts of the file dependency item and the job-scope item under a single read
     * lock, so both sizes come from the same moment; for example 100 and 250 bytes give 350.
     */
    public int getLargeDataSize() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fFileDepDataItem.getNumBytes() +
                fJobScopeDataItem.getNumBytes());
            }
        }));
    }

    @Override
    public String[] getFileDepPathList() {
        return ((String[])invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fFileDepPathList;
            }
        }));

    }
    
    @Override
    public String[] getPathList() {
        return ((String[])invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fPathList;
            }
        }));
    }
    
    @Override
    public String getUserName() {
        return ((String)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fUserName;
            }
        }));
    }

    /**
     * A fresh Date is built from the stored milliseconds each time; a job that was never queued
     * (fSubmitTime of -1) gives null.
     */
    @Override
    public Date getSubmitTime() {
        return ((Date)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return (fSubmitTime == -1) ? null : new Date(fSubmitTime);
            }
        }));
    }
    
    /**
     * Builds a JobInfo snapshot under one read lock, so the fields and the task IDs read from
     * storage all match each other.
     */
    @Override
    public WorkUnitInfo getWorkUnitInfo() {
        return ((WorkUnitInfo)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                Uuid[] taskIDs= ((JobStorage)fStorage).readTasksByJobID(getID());
                return (new JobInfo(
                    fName,
                    fTimeout,
                    fTag,
                    fNum,
                    fState,
                    fCreateTime,
                    fSubmitTime,
                    fStartTime,
                    fFinishTime,
                    fMaxWorkers,
                    fMinWorkers,
                    fRestartWorker,
                    fFileDepPathList,
                    fPathList,
                    fUserName,
                    fProductList,
                    taskIDs,
                    fFileDepDataItem,
                    fJobScopeDataItem,
                    fJobMLType,
                    fMATLABExecutionMode,
                    getListenerInfosFromMap(fListenerInfoToNumEvents)
                    ));
            }
        }));
    }
    
    @Override
    public int getMATLABExecutionMode() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fMATLABExecutionMode);
            }
        }));
    }
    
    /**
     * A null name is ignored before the state check runs, so passing null never throws
     * WorkUnitStateException.
     */
    @Override
    public void setName(final String name) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                if (name != null) {
                    checkStateBeforeSet("Name");
                    fName = name;
                }
                return null;
            }
        });
    }
    
    /**
     * Takes no state check, unlike most setters; a non-null name is stored and then pushed to
     * every task of the job while the write lock is still held.
     */
    @Override
    public void setUserName(final String userName) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                if (userName != null) {
                    fUserName = userName;
                    setUserNameOfAllTasks(userName);
                }
                return null;
            }
        });
    }
    
    /**
     * Each task is read from storage and given the new name; a task that cannot be found is logged
     * and skipped, so the loop still updates the rest.
     */
    private void setUserNameOfAllTasks(String userName) {
        Uuid[] allTasks = ((JobStorage)fStorage).readTasksByJobID(fUuid);
        for (Uuid taskID: allTasks) {
            try {
                TaskImpl task = (TaskImpl)fStorage.readWorkUnit(taskID);
                task.setUserName(userName);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's user name: one of " +
                        "its tasks could not be retrieved from the database.");
            }
        }
    }
    
    /**
     * The tag has no state check and may be set to null.
     */
    @Override
    public void setTag(final String tag) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                fTag = tag;
                return null;
            }
        });
    }
    
    @Override
    public void setRestartWorker(final boolean restartWorker) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("RestartWorker");
                fRestartWorker = restartWorker;
                return null;
            }
        });
    }
    
    @Override
    public void setMaxWorkers(final int maxWorkers) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("MaximumNumberOfWorkers");
                fMaxWorkers = maxWorkers;
                return null;
            }
        });
    }
    
    @Override
    public void setMinWorkers(final int minWorkers) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("MinimumNumberOfWorkers");
                fMinWorkers = minWorkers;
                return null;
            }
        });
    }
    
    @Override
    public void setProductList(final byte[] productList) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("ProductList");
                fProductList = productList;
                return null;
            }
        });
    }

    /**
     * The new data goes through writeLargeData, and the returned item replaces the old one; this
     * is only allowed in a state that passes checkStateBeforeSet.
     */
    void setFileDepDataItem(final LargeDataItem dataItem) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("FileDependencies");
                fFileDepDataItem = writeLargeData(fFileDepDataItem, dataItem);
                return null;
            }
        });
    }
    
    void setJobScopeDataItem(final LargeDataItem dataItem) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("JobData");
                fJobScopeDataItem = writeLargeData(fJobScopeDataItem, dataItem);
                return null;
            }
        });
    }
    
    @Override
    public void setFileDepPathList(final String[] pathList) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("FileDependenciesPathList");
                fFileDepPathList = pathList;
                return null;
            }
        });
    }
    
    @Override
    public void setPathList(final String[] pathList) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("PathList");
                fPathList = pathList;
                return null;
            }
        });
    }
    
    /**
     * The cast to JobInfo throws ClassCastException for any other WorkUnitInfo type, and this
     * happens before the lock is taken.
     */
    @Override
    public void setWorkUnitInfo(WorkUnitInfo info) throws WorkUnitStateException {
        final JobInfo jobInfo = (JobInfo)info;
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                // Because this runs before checkStateBeforeSet, the tag changes even when the
                // check throws and every other field keeps its old value.
                fTag = jobInfo.getTag(); // always write the tag
                checkStateBeforeSet("JobInfo");
                
                if (jobInfo.getName() != null) {
                    fName = jobInfo.getName();
                }
                fTimeout = jobInfo.getTimeout();
                // Unlike setUserName, this overwrites the name even with null and does not pass it
                // on to the job's tasks.
                fUserName = jobInfo.getUserName();
                fMaxWorkers = jobInfo.getMaxWorkers();
                fMinWorkers = jobInfo.getMinWorkers();
                fRestartWorker = jobInfo.isRestartWorker();
                fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                fFileDepPathList = jobInfo.getFileDepPathList();
                fProductList = jobInfo.getProductList();
                fPathList = jobInfo.getPathList();
                // Both large data items are rewritten through writeLargeData, and the listener map
                // is rebuilt from the info's listener list.
                fFileDepDataItem = writeLargeData(fFileDepDataItem, jobInfo.getFileDepData());
                fJobScopeDataItem = writeLargeData(fJobScopeDataItem, jobInfo.getJobScopeData());
                fListenerInfoToNumEvents = createListenerInfosMap(jobInfo.getListenerInfo());
                return null;
            }
        });
    }
    
    /**
     * The task is created and its info set under the write lock; the job runner is asked for work
     * only after the lock is released.
     */
    @Override
    public Uuid createTask(TaskInfo info) throws WorkUnitStateException {
        Uuid taskID = createTaskAndSetInfo(info); // all locks released
        notifyJobRunnerOfNewTask();
        return taskID;
    }
    
    /**
     * Only a pending job may be submitted: it records the allowed worker IDs, moves to queued with
     * a new queue number and a submit time, and raises the queued-job count.
     */
    @Override
    public void submit(final Uuid[] specificWorkersToUseIDs) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws JobStateException {
                if (fState != PENDING_STATE) {
                    throw new JobStateException("Only pending jobs may be submitted to the job queue");
                }
                fWorkersToUse = specificWorkersToUseIDs;
                addToJobQueue();
                return null;
            }
        });
        // Called after the write lock is released, so the runner can lock this job itself when it
        // tries to start it.
        JobRunner.instance().runAvailableTasks(); // all locks released
    }
    
    @Override
    public void setMATLABExecutionMode(final int executionMode) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkStateBeforeSet("Interactive");
                fMATLABExecutionMode = executionMode;
                return null;
            }
        });
    }

    /**
     * Does nothing to a job that is already finished.
     */
    @Override
    public void cancel(final String message) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                if (fState != FINISHED_STATE) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, workUnitTypeForPrinting() + " " + fNum + " cancellation has begun");
                    // Only tasks whose state is before FINISHED_STATE are read; each one is
                    // cancelled without notifying the job, and then the job finishes itself
                    // through finishJob.
                    Uuid[] tidsReferencedByJob = ((JobStorage)fStorage).readTasksByJobIDAndBeforeState(fUuid, FINISHED_STATE);
                    for (Uuid tid: tidsReferencedByJob) {
                        try {
                            TaskImpl taskToCancel = (TaskImpl)fStorage.readWorkUnit(tid);
                            taskToCancel.cancelWithoutNotifyingJob(message, true);
                        } catch (WorkUnitNotFoundException wunfe) {
                            // not a problem, the task is already deleted
                        }
                    }
                    finishJob();
                }
                return null;
            }
        });
    }

    /**
     * Cancels first, so queue and running counters are settled, and then removes the job from
     * storage; it uses the lock variant named for not updating storage.
     */
    @Override
    public void destroy() {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdateNoException() {
            @Override
            public Object invoke() {
                cancel("The job was destroyed");
                ((JobStorage)fStorage).removeJob(fUuid);
                return null;
            }
        });
    }
    
    public long getQueueNum() {
        return ((Long)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Long(fQueueNum);
            }
        }));
    }
    
    /**
     * Only a queued job can be given a new position; the two sentinel values are rejected so a
     * position can never look like never-queued or dequeued.
     */
    public void setQueueNum(final long queueNum) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws JobStateException {
                if (fState != QUEUED_STATE) {
                    throw new JobStateException("The job is not in the queued state");
                }
                if (queueNum == Long.MAX_VALUE || queueNum == Long.MIN_VALUE) {
                    throw new JobStateException("The new queue number is invalid");
                }
                fQueueNum = queueNum;
                return null;
            }
        });
    }
    
    /**
     * Checks run in order: state, min against max, zero max, task count, then the number of
     * allowed workers; each failed check cancels the job and throws, so later checks are skipped.
     * Example: min 3 and max 2 cancel the job with a message quoting both numbers. If enough idle
     * workers are found for a queued job, it is removed from the queue and started, and those
     * workers are returned; null means it must wait.
     */
    public Worker[] checkConstraintsAndRunJob(final Worker[][] idleAndBusyWorkers) throws WorkUnitStateException {
        return ((Worker[])invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws JobStateException {
                if (fState != QUEUED_STATE && fState != RUNNING_STATE) {
                    throw new JobStateException("cannot run job");
                }
                if (fMinWorkers > fMaxWorkers) {
                    cancelJobBeforeRunning("The job was cancelled because the MinimumNumberOfWorkers property was set to " +
                            fMinWorkers + ",\n" +
                            "which was larger than the value of the MaximumNumberOfWorkers property, " +
                            fMaxWorkers + ".");
                }
                if (fMaxWorkers == 0) {
                    cancelJobBeforeRunning("The job was cancelled because the MaximumNumberOfWorkers property was set to 0.");
                }
                checkNumTasksBeforeRunning();
                Worker[][] acceptableWorkers = selectFromWorkersToUse(idleAndBusyWorkers);
                checkTotalNumberOfWorkers(acceptableWorkers);
                Worker[] chosenIdleWorkers = chooseIdleWorkersForJob(acceptableWorkers);
                if (fState == QUEUED_STATE && chosenIdleWorkers != null) { // if this is for a running job being rerun,
                    // we still return a number of workers, but we do not modify any job state
                    removeFromJobQueue();
                    startJobRunning();
                }
                return chosenIdleWorkers;
            }
        }));
    }
    
    /**
     * Runs no state or count checks and never cancels; it only filters the workers by the allowed
     * IDs and returns the idle set, or null if there are fewer than fMinWorkers.
     */
    public Worker[] checkConstraintsOnRunningJob(final Worker[][] idleAndBusyWorkers) {
        return ((Worker[])invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                Worker[][] acceptableWorkers = selectFromWorkersToUse(idleAndBusyWorkers);
                Worker[] chosenIdleWorkers = chooseIdleWorkersForJob(acceptableWorkers);
                return chosenIdleWorkers;
            }
        }));
    }
    
    public int getJobMLType() {
        return ((Integer)invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return new Integer(fJobMLType);
            }
        }));
    }
    
    /**
     * Used in log lines and exception messages, for example "job 12 has finished".
     */
    @Override
    public String workUnitTypeForPrinting() {
        return "job";
    }
    
    /**
     * Every job uses the shared TaskDispatcherForJobs instance.
     */
    public TaskDispatcher getTaskDispatcherToUse() {
        return TaskDispatcherForJobs.instance();
    }
    
    /**
     * Called when one of the job's tasks completes; a job that is not running is left alone.
     */
    protected void taskCompleted(TaskImpl task) {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdateNoException() {
            @Override
            public Object invoke() {
                // finish the running job once storage holds no unfinished task of it
                if (fState == RUNNING_STATE) {
                    // Example: a job with three tasks stays running after the first two complete,
                    // and the third completion brings the unfinished count to 0 and finishes the
                    // job.
                    if (((JobStorage)fStorage).countTasksByJobIDAndBeforeState(fUuid, FINISHED_STATE) == 0) {
                        finishJobAndUpdateStorage(); // storage is updated
                    }
                }
                return null;
            }
        });
    }
    
    /**
     * A finished job takes no new tasks. The task number is taken from fTaskSequenceNum before
     * storage is written, so a failure in setInfoOfCreatedTask still uses up that number.
     */
    protected Uuid createTaskAndSetInfo(final TaskInfo taskInfo) throws WorkUnitStateException {
        return ((Uuid)invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                if (fState == FINISHED_STATE) {
                    throw new JobStateException("A task cannot be created because " +
                            "the job has finished");
                }
                long taskNum = fTaskSequenceNum;
                ++fTaskSequenceNum;
                Uuid tid = createTaskInStorage(taskNum);
                setInfoOfCreatedTask(tid, taskInfo);
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + taskNum + " of " +
                        workUnitTypeForPrinting() + " " + fNum + " has been created");
                return tid;
            }
        }));
    }
    
    /**
     * If storage reports fewer than one task of this job in the queried state, the job is
     * cancelled and JobStateException is thrown.
     */
    protected void checkNumTasksBeforeRunning() throws JobStateException {
        int numUnfinishedTasks = ((JobStorage)fStorage).countTasksByJobIDAndState(fUuid, 0);
        if (numUnfinishedTasks < 1) {
            cancelJobBeforeRunning("The job was cancelled because there were no tasks.");
        }
    }
    
    /**
     * The smaller of the minimum worker count and the number of tasks; for example min 4 with 2
     * tasks gives 2, and min 1 with 5 tasks gives 1.
     */
    public int getMinimumTasksToDispatch() throws JobStateException {
        int numTasks = ((JobStorage)fStorage).countTasksByJobID(this.getID());
        return Math.min(this.getMinWorkers(), numTasks);
    }
    
    /**
     * Always throws after cancelling, so callers never go on past a failed constraint.
     */
    protected void cancelJobBeforeRunning(String message) throws JobStateException {
        cancel(message);
        throw new JobStateException("The job was cancelled before it could be run: " + message);
    }
    
    /**
     * Counts idle and busy allowed workers together, since busy workers may become free later;
     * only if even that total is below fMinWorkers is the job cancelled.
     */
    protected void checkTotalNumberOfWorkers(Worker[][] acceptableWorkers) throws JobStateException {
        int numWorkers = acceptableWorkers[0].length + acceptableWorkers[1].length;
        if (fMinWorkers > numWorkers) {
            cancelJobBeforeRunning("The job was cancelled because the total number of MATLAB Workers " +
                    "available to the job manager, "  + numWorkers + ",\n" +
                    " was smaller than the value of the MinimumNumberOfWorkers property, "
                    + fMinWorkers + ".");
        }
    }
    
    /**
     * Returns every acceptable idle worker, not just fMinWorkers of them, once there are enough.
     * Example: min 2 with 3 idle returns all 3; min 2 with 1 idle returns null.
     */
    protected Worker[] chooseIdleWorkersForJob(Worker[][] acceptableWorkers) {
        Worker[] chosenIdleWorkers = acceptableWorkers[0];
        if (chosenIdleWorkers.length < fMinWorkers) {
            return null;
        } else {
            return chosenIdleWorkers;
        }
    }
    
    /**
     * Stores the data bytes under the given ID as belonging to this job in JobStorage.
     */
    @Override
    protected void putDataInStorage(Uuid id, byte[] data) {
        ((JobStorage)fStorage).putDataForJob(fUuid, id, data);
    }
    
    /**
     * Links an already stored data item to this job by its data ID.
     */
    @Override
    protected void assignDataToWorkUnit(LargeDataItem item) {
        ((JobStorage)fStorage).assignDataToJob(fUuid, item.getDataID());
    }
    
    /**
     * A task that is gone from storage before its info can be set becomes a TaskStateException.
     */
    private void setInfoOfCreatedTask(Uuid tid, TaskInfo taskInfo) throws TaskStateException, WorkUnitStateException {
        try {
            TaskImpl task = (TaskImpl)fStorage.readWorkUnit(tid);
            task.setWorkUnitInfo(taskInfo);
        } catch (WorkUnitNotFoundException wunfe) {
            throw new TaskStateException("The task state cannot be set because it has been destroyed");
        }
    }
    
    /**
     * Filters the idle list (index 0) and the busy list (index 1) separately into a new
     * two-element array; with no worker IDs to use, the original array is returned unchanged.
     */
    private Worker[][] selectFromWorkersToUse(Worker[][] idleAndBusyWorkers) {
        boolean selectIndividualWorkers = (fWorkersToUse != null && fWorkersToUse.length > 0);
        if (selectIndividualWorkers) {
            Worker[][] selectedIdleAndBusyWorkers = new Worker[2][];
            Worker[] idleWorkers = idleAndBusyWorkers[0];
            Worker[] busyWorkers = idleAndBusyWorkers[1];
            idleWorkers = selectFromWorkersToUse(idleWorkers);
            busyWorkers = selectFromWorkersToUse(busyWorkers);
            selectedIdleAndBusyWorkers[0] = idleWorkers;
            selectedIdleAndBusyWorkers[1] = busyWorkers;
            return selectedIdleAndBusyWorkers;
        } else {
            return idleAndBusyWorkers;
        }
    }
    
    /**
     * Keeps only workers whose ID is in fWorkersToUse, in their original order; each worker must
     * be a WorkerProxy or the cast throws. Example: allowed IDs {A, C} and workers [A, B, C] give
     * [A, C].
     */
    private Worker[] selectFromWorkersToUse(Worker[] workers) {
        List workersToUseList = new ArrayList();
        workersToUseList.addAll(Arrays.asList(fWorkersToUse));
        List selectedWorkers = new ArrayList();
        for (Worker worker: workers) {
            WorkerProxy proxy = (WorkerProxy)worker;
            if (workersToUseList.contains(proxy.getID())) {
                selectedWorkers.add(proxy);
            }
        }
        return (Worker[])selectedWorkers.toArray(new Worker[selectedWorkers.size()]);
    }
    
    /**
     * The queue number comes from storage only after the state switch and before the counter is
     * raised; all of this runs under the caller's write lock.
     */
    private void addToJobQueue() {
        this.switchToQueuedState();
        fQueueNum = ((JobStorage)fStorage).nextJobQueueNum();
        JobCounter.instance().incQueuedJobs();
    }
    
    /**
     * Sets the dequeued sentinel and lowers the queued-job count; it is paired with the increment
     * in addToJobQueue or addToJobQueueForRerun.
     */
    private void removeFromJobQueue() {
        fQueueNum = Long.MIN_VALUE;
        JobCounter.instance().decQueuedJobs();
    }
    
    /**
     * Registers the job with the timeout checker using its timeout and raises the running count;
     * stopJobRunning undoes both steps.
     */
    private void startJobRunning() {
        this.switchToRunningState();
        WorkUnitTimeoutChecker.instance().addWorkUnit(fUuid, fTimeout);
        JobCounter.instance().incRunningJobs();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + 
                fNum + " has started running");
    }
    
    private void stopJobRunning() {
        WorkUnitTimeoutChecker.instance().removeWorkUnit(fUuid);
        JobCounter.instance().decRunningJobs();
    }
    
    /**
     * Wraps finishJob in the locked invocation that updates storage, because taskCompleted takes
     * its lock through the variant without a storage update.
     */
    private void finishJobAndUpdateStorage() {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                finishJob(); // storage is updated
                return null;
            }
        });
    }
    
    private void finishJob() {
        // only try to remove from the job queue if the job has not been running (never started)
        if (fState == QUEUED_STATE) {
            // Keeps the queued counter balanced when a job is cancelled before it ever runs.
            removeFromJobQueue();
        }
        // Unregisters the timeout and lowers the running count; a pending job needs neither step
        // and goes straight to finished.
        if (fState == RUNNING_STATE) {
            stopJobRunning();
        }
        switchToFinishedState();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + 
                fNum + " has finished");
    }
    
    /**
     * Records the submit time and event 1 as well as the state change; the rerun path uses
     * switchToQueuedStateForRerun, which skips the event.
     */
    private void switchToQueuedState() {
        fState = QUEUED_STATE;
        fSubmitTime = System.currentTimeMillis();
        super.recordEvent(1L);
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + 
                fNum + " has been queued");
    }
    
    private void notifyJobRunnerOfNewTask() {
        // tasks are only run while the job they belong to is running
        if (this.getState() == RUNNING_STATE) {
            JobRunner.instance().runAvailableTasks();
        }
    }
    
    /**
     * The task is built with the job's current user name and ID, and storage gives back its Uuid.
     */
    private Uuid createTaskInStorage(long taskNum) {
        TaskImpl taskToWrite = new TaskImpl(taskNum, this.getID(), fUserName);
        return ((JobStorage)fStorage).putTask(taskToWrite);
    }
    
    /**
     * Tries to rerun the job and releases each returned task from its worker. An already-rerunning
     * job is left alone, while a job with no reruns left or in a wrong state is cancelled with the
     * original message attached; the two specific exceptions are caught before the general
     * WorkUnitStateException.
     */
    @Override
    public void rerunOrCancel(String message) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + this.workUnitTypeForPrinting() + " " + fNum + " is being rerun or cancelled");
        try {
            Collection workerTaskInfos = rerunJob(message);
            for (Iterator it = workerTaskInfos.iterator(); it.hasNext();) {
                WorkerTaskInfo workerTaskInfo = (WorkerTaskInfo)it.next();
                WorkerPool.instance().removeTaskFromWorker(workerTaskInfo);
            }
        } catch (AlreadyRerunningException e) {
            // not a problem if the job is already rerunning
        } catch (NoRerunsLeftException e) {
            this.cancel("Cannot rerun job because at least one of its tasks has no rerun attempts left (" +
                    e.getMessage() + ").\n" +
                    "Original cancel message:\n" + message + "\n");
        } catch (WorkUnitStateException e) {
            this.cancel("Cannot rerun job because it is in a wrong state (" + e.getMessage() + ").\n" +
                    "Original cancel message:\n" + message + "\n");
        }
    }
    
    /**
     * Reruns a single task, and only while the job is running.
     */
    protected Collection<WorkerTaskInfo> rerunTask(TaskImpl task, String message) throws WorkUnitStateException {
        return rerunTask(task, message, true);
    }
    
    private Collection<WorkerTaskInfo> castToCollectionOfWorkerTaskinfos(Object o) {
        return (Collection<WorkerTaskInfo>)o;
    }
    
    /**
     * checkJobState is false when called from rerunJob, because the job has already been switched
     * to pending by then and the running check would always fail. A running task gets the
     * cancelled error identifier and the message before prepareToRerun; the task's worker info is
     * captured before the reset and returned.
     */
    private Collection<WorkerTaskInfo> rerunTask(final TaskImpl task, final String cancelMessage, final boolean checkJobState) throws WorkUnitStateException {
        return castToCollectionOfWorkerTaskinfos(invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                task.checkTaskCanRerun();
                if (checkJobState) {
                    if (fState != RUNNING_STATE) {
                        throw new WorkUnitStateException(workUnitTypeForPrinting() + " is not in running state");
                    }
                }
                List workerTaskInfos = new ArrayList();
                workerTaskInfos.add(task.getWorkerTaskInfo());
                if (task.getState() == RUNNING_STATE) {
                    task.setErrorIdentifier("distcomp:task:Cancelled");
                    task.setErrorMessage(cancelMessage);
                }
                task.prepareToRerun();
                return workerTaskInfos;
            }
        }));
    }
    
    /**
     * Order matters: the state check, then switching to pending, which stops timeout tracking,
     * then resetting each task, then requeueing. If a task fails to reset, the job is cancelled
     * and an empty list is returned instead of the partial one.
     */
    protected final Collection<WorkerTaskInfo> rerunJob(final String cancelMessage) throws WorkUnitStateException {
        return castToCollectionOfWorkerTaskinfos(invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                checkJobCanRerun();
                switchJobFromRunningToPending();
                Collection workerTaskInfos;
                try {
                    workerTaskInfos = prepareAllTasksToRerun(cancelMessage);
                } catch (WorkUnitStateException e) {
                    cancel("one of the tasks failed to rerun (" + e.getMessage() + ")");
                    // return an empty list, but not null
                    return new ArrayList();
                }
                prepareToRerun();
                return workerTaskInfos;
            }
        }));
    }
    
    /**
     * Any state numerically at or below QUEUED_STATE counts as already rerunning; any other state
     * that is not running is an error.
     */
    protected void checkJobCanRerun() throws WorkUnitStateException {
        if (fState <= QUEUED_STATE) {
            throw new AlreadyRerunningException(this.workUnitTypeForPrinting() + " is already (or still) queued");
        }
        if (fState != RUNNING_STATE) {
            throw new WorkUnitStateException(this.workUnitTypeForPrinting() + " is not in running state");
        }
    }
    
    /**
     * Takes the write lock again around stopping and setting pending, so the step works the same
     * whether or not the caller already holds it.
     */
    private void switchJobFromRunningToPending() {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                stopJobRunning();
                setWorkUnitToPending();
                return null;
            }
        });
    }
    
    /**
     * Tasks missing from storage are logged and skipped; the worker infos of all the others are
     * gathered into one list.
     */
    private Collection<WorkerTaskInfo> prepareAllTasksToRerun(String cancelMessage) throws WorkUnitStateException {
        List workerTaskInfos = new ArrayList();
        Uuid[] tasks = getTasks();
        for (Uuid tid: tasks) {
            TaskImpl task;
            try {
                task = (TaskImpl)fStorage.readWorkUnit(tid);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: a task of the rerunning " + 
                        this.workUnitTypeForPrinting() + " has been " +
                        "destroyed (thus, it will not rerun)");
                continue;
            }
            workerTaskInfos.addAll(prepareTaskToRerun(task, cancelMessage));
        }
        return workerTaskInfos;
    }
    
    /**
     * A task that is already rerunning gives an empty list instead of aborting the whole job
     * rerun.
     */
    protected Collection<WorkerTaskInfo> prepareTaskToRerun(TaskImpl task, String cancelMessage) throws WorkUnitStateException {
        try {
            return rerunTask(task, cancelMessage, false);
        } catch (AlreadyRerunningException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: task " + task.getNum() + " is already being rerun");
            return new ArrayList();
        }
    }
    
    protected void prepareToRerun() {
        addToJobQueueForRerun();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + this.workUnitTypeForPrinting() + " " + fNum + 
                " has been successfully prepared to rerun");
    }
    
    /**
     * With cancelFlag set to false, the else branch runs: the job is requeued with a fresh queue
     * number and the queued-job count is raised.
     */
    private void addToJobQueueForRerun() {
        boolean cancelFlag = false;
        if (cancelFlag) {
            resetWorkUnitInfoForRerun();
        } else {
            switchToQueuedStateForRerun();
            fQueueNum = ((JobStorage)fStorage).nextJobQueueNum();
            JobCounter.instance().incQueuedJobs();
        }
    }
    
    /**
     * The submit time is reset to the requeue moment, so getSubmitTime afterwards reports the
     * rerun time.
     */
    private void switchToQueuedStateForRerun() {
        fState = QUEUED_STATE;
        fSubmitTime = System.currentTimeMillis();
        // do not record the QUEUED_EVENT event when rerunning a job.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + 
                fNum + " has been requeued");
    }
    
    /**
     * After this reset the next task created receives number 2.
     */
    protected void resetTaskSequenceNum() throws WorkUnitStateException {
        this.invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws WorkUnitStateException {
                fTaskSequenceNum = 2; // num starts at 1
                return null;
            }
        });
    }


    /**
     * Stored without taking the write lock, unlike the other setters.
     */
    protected void setWorkerSortStrategy(WorkerSortStrategy workerSortStrategy) {
        fWorkerSortStrategy = workerSortStrategy;
    }
}
