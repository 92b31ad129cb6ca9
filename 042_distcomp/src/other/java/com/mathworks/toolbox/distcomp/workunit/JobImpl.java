/*
 * Holds one job's settings and lifecycle in the job manager, and moves it from pending to queued
 * to running to finished through int codes in fState. Public accessors wrap field access in the
 * read or write lock helpers inherited from WorkUnitImpl, and the private helpers assume that lock
 * is already held. Small properties live in fields. File dependency data, job scope data and
 * attached file paths go through a LargeDataAccessor into the injected large data storage, while
 * task records are read and written through the injected JobStorage. submit queues the job under a
 * storage-issued queue number, and checkConstraintsAndRunJob, given idle and busy workers, decides
 * whether the job may start and which workers it gets. Tasks report back through taskCompleted,
 * and rerunOrCancel either re-queues the job with its tasks reset or cancels it.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.jobmanager.JobRunner;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForJobs;
import com.mathworks.toolbox.distcomp.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * The thrown messages tie the state codes to names: submit requires 0 (pending), setQueueNum
 * requires 1 (queued), rerun checks require 2 (running), and 3 blocks task creation and makes
 * cancel a no-op (finished).
 */
public class JobImpl extends WorkUnitImpl implements Job {
    public static final int INTERACTIVE_JOB = 1;
    public static final int BATCH_JOB = 0;
    /**
     * Both constructors install this strategy through setWorkerSortStrategy, so sortWorkers works
     * before any subclass swaps in another one.
     */
    private static final WorkerSortStrategy DEFAULT_DISTRIBUTED_STRATEGY = WorkerSortStrategy.BY_HOSTNAME;
    private WorkerSortStrategy fWorkerSortStrategy;
    private String fTag;
    private String fApiTag;
    /**
     * Integer.MAX_VALUE by default, so with no explicit setting the upper bound never triggers the
     * MaximumNumberOfWorkers cancellations in checkConstraintsAndRunJob.
     */
    protected int fMaxWorkers;
    protected int fMinWorkers;
    private boolean fRestartWorker;
    private boolean fAutoAttachFiles;
    private String[] fFileDepPathList;
    private String[] fAutoAttachedFileList;
    private String[] fPathList;
    private byte[] fProductList;
    private LargeStorageItem fFileDepDataItem;
    private LargeStorageItem fJobScopeDataItem;
    private LargeStorageItem fAttachedFilePathsItem;
    /**
     * Assigned from storage.nextJobQueueNum each time the job is queued or re-queued; the
     * constructor and removeFromJobQueue put the two Long extremes here, and setQueueNum refuses
     * both.
     */
    private long fQueueNum;
    /**
     * Stays -1 until the first queueing, then holds System.currentTimeMillis from the most recent
     * queueing, so a rerun overwrites the original submit time.
     */
    private long fSubmitTime;
    /**
     * Null or empty means any worker may run the job; otherwise selectFromWorkersToUse keeps only
     * workers whose IDs appear here.
     */
    private Uuid[] fWorkersToUse;
    private int fJobMLType;
    protected int fMATLABExecutionMode;
    /**
     * Sequence number for the next task created; nextTaskSequenceNum hands out the current value
     * and then advances it, starting from 1.
     */
    private long fTaskSequenceNum;
    /**
     * Held in prepared, encrypted form; getCredentials unpacks it again on every call rather than
     * caching the plain credentials.
     */
    private TransferableCredentials fCredentials;
    /**
     * Final and created once in the constructor from the job ID, so the three large data items
     * always go through the same accessor.
     */
    private final LargeDataAccessor fLargeDataAccessor;
    /**
     * This and the other transient collaborators are null after construction or deserialisation
     * until the matching package-private setter is called, and the methods that use them
     * dereference them directly.
     */
    private transient CryptoModule fCryptoModule;
    /**
     * The same array is passed to prepare in setWorkUnitInfo and to unpack in getCredentials, and
     * the two calls must agree on it.
     */
    private static final byte[] SALT;
    private transient DataStorage fLargeDataStorage;
    private transient JobStorage fStorage;
    private transient DataStorage fAppendableDataStorage;

    /**
     * Defaults allow between 1 and Integer.MAX_VALUE workers, with auto-attach on and empty large
     * data items. The name is taken from getDefaultName after the superclass has set fNum, so num
     * 7 gives "Job7".
     */
    public JobImpl(final long num, final int fJobMLType, final String userName) {
        super(num, userName);
        this.fMaxWorkers = Integer.MAX_VALUE;
        this.fMinWorkers = 1;
        this.fAutoAttachFiles = true;
        this.fFileDepDataItem = new LargeStorageItem(0);
        this.fJobScopeDataItem = new LargeStorageItem(0);
        this.fAttachedFilePathsItem = new LargeStorageItem(0);
        this.fQueueNum = Long.MAX_VALUE;
        this.fSubmitTime = -1L;
        this.fTaskSequenceNum = 1L;
        this.fName = this.getDefaultName();
        this.fJobMLType = fJobMLType;
        this.setWorkerSortStrategy(JobImpl.DEFAULT_DISTRIBUTED_STRATEGY);
        this.fLargeDataAccessor = new JobLargeDataAccessor(this.getID());
    }

    /**
     * Same defaults as the other constructor; the only difference is that the TimeProvider goes to
     * the superclass.
     */
    public JobImpl(final long num, final int fJobMLType, final String userName, final TimeProvider timeProvider) {
        super(num, userName, timeProvider);
        this.fMaxWorkers = Integer.MAX_VALUE;
        this.fMinWorkers = 1;
        this.fAutoAttachFiles = true;
        this.fFileDepDataItem = new LargeStorageItem(0);
        this.fJobScopeDataItem = new LargeStorageItem(0);
        this.fAttachedFilePathsItem = new LargeStorageItem(0);
        this.fQueueNum = Long.MAX_VALUE;
        this.fSubmitTime = -1L;
        this.fTaskSequenceNum = 1L;
        this.fName = this.getDefaultName();
        this.fJobMLType = fJobMLType;
        this.setWorkerSortStrategy(JobImpl.DEFAULT_DISTRIBUTED_STRATEGY);
        this.fLargeDataAccessor = new JobLargeDataAccessor(this.getID());
    }

    /**
     * The same storage is handed to the superclass through setWorkUnitStorage and also kept here
     * with its JobStorage type, because the task queries below need the job-specific methods.
     */
    void setJobStorage(final JobStorage fStorage) {
        this.setWorkUnitStorage(fStorage);
        this.fStorage = fStorage;
    }

    protected JobStorage getJobStorage() {
        return this.fStorage;
    }

    /**
     * Backs all three large data items and is also cleared for this job in destroy.
     */
    void setLargeDataStorage(final DataStorage fLargeDataStorage) {
        this.fLargeDataStorage = fLargeDataStorage;
    }

    /**
     * In this class it is used only by destroy, to remove the job's and tasks' appendable data.
     */
    void setAppendableDataStorage(final DataStorage fAppendableDataStorage) {
        this.fAppendableDataStorage = fAppendableDataStorage;
    }

    /**
     * Needed by setWorkUnitInfo to encrypt credentials and by getCredentials to decrypt them, so
     * it must be set before either runs.
     */
    void setCryptoModule(final CryptoModule fCryptoModule) {
        this.fCryptoModule = fCryptoModule;
    }

    /**
     * Each plain getter reads its field inside invokeWithReadLock, so it never sees a value
     * half-way through a write-locked update such as setWorkUnitInfo.
     */
    public String getTag() {
        return (String)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fTag;
            }
        });
    }

    public String getApiTag() {
        return (String)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fApiTag;
            }
        });
    }

    /**
     * Task IDs are not cached on the job; every call asks storage for the tasks whose job ID
     * matches this one.
     */
    public Uuid[] getTasks() throws MJSException {
        return (Uuid[])this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                return JobImpl.this.fStorage.readTasksByJobID(JobImpl.this.getID());
            }
        });
    }

    /**
     * The shape and order of the result come from readTasksByJobIDAndState; this overload only
     * adds the read lock.
     */
    public Uuid[][] getTasks(final int[] taskStates) throws MJSException {
        return (Uuid[][])this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws WorkUnitStorageException {
                return JobImpl.this.fStorage.readTasksByJobIDAndState(JobImpl.this.getID(), taskStates);
            }
        });
    }

    public boolean isRestartWorker() {
        return (boolean)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fRestartWorker;
            }
        });
    }

    public int getMaxWorkers() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fMaxWorkers;
            }
        });
    }

    public int getMinWorkers() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fMinWorkers;
            }
        });
    }

    public byte[] getProductList() {
        return (byte[])this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fProductList;
            }
        });
    }

    /**
     * Returns the whole file dependency payload as one array; the public streaming overload below
     * writes to a caller's stream instead.
     */
    byte[] getFileDepData() throws MJSException {
        return (byte[])this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                return JobImpl.this.fLargeDataAccessor.readLargeData(JobImpl.this.fFileDepDataItem, JobImpl.this.fLargeDataStorage);
            }
        });
    }

    /**
     * Passes numBytesToRead and the stream through to the accessor. The read lock is held for the
     * whole copy, so any writer such as setFileDepDataItem waits until streaming ends.
     */
    public void getFileDepData(final OutputStream outputStream, final int numBytesToRead) throws MJSException {
        this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.fLargeDataAccessor.readLargeData(JobImpl.this.fFileDepDataItem, outputStream, JobImpl.this.fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public void getJobScopeData(final OutputStream outputStream, final int numBytesToRead) throws MJSException {
        this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.fLargeDataAccessor.readLargeData(JobImpl.this.fJobScopeDataItem, outputStream, JobImpl.this.fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public byte[] getJobScopeData() throws MJSException {
        return (byte[])this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                return JobImpl.this.fLargeDataAccessor.readLargeData(JobImpl.this.fJobScopeDataItem, JobImpl.this.fLargeDataStorage);
            }
        });
    }

    public void getAttachedFilePaths(final OutputStream outputStream, final int numBytesToRead) throws MJSException {
        this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.fLargeDataAccessor.readLargeData(JobImpl.this.fAttachedFilePathsItem, outputStream, JobImpl.this.fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public byte[] getAttachedFilePaths() throws MJSException {
        return (byte[])this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                return JobImpl.this.fLargeDataAccessor.readLargeData(JobImpl.this.fAttachedFilePathsItem, JobImpl.this.fLargeDataStorage);
            }
        });
    }

    /**
     * The size comes from the item's own byte count, so no read from large data storage is needed.
     */
    public int getFileDepDataSize() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fFileDepDataItem.getNumBytes();
            }
        });
    }

    public int getJobScopeDataSize() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fJobScopeDataItem.getNumBytes();
            }
        });
    }

    public int getAttachedFilePathsSize() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fAttachedFilePathsItem.getNumBytes();
            }
        });
    }

    public boolean getAutoAttachFiles() {
        return (boolean)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fAutoAttachFiles;
            }
        });
    }

    public String[] getFileDepPathList() {
        return (String[])this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fFileDepPathList;
            }
        });
    }

    public String[] getAutoAttachedFileList() {
        return (String[])this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fAutoAttachedFileList;
            }
        });
    }

    public String[] getPathList() {
        return (String[])this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fPathList;
            }
        });
    }

    /**
     * Builds a new Date from the stored milliseconds on every call, so callers get their own
     * object.
     */
    public Date getSubmitTime() {
        return (Date)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                // -1 means the job has never been submitted
                return (JobImpl.this.fSubmitTime == -1L) ? null : new Date(JobImpl.this.fSubmitTime);
            }
        });
    }

    /**
     * The snapshot includes the task IDs read from storage and the listener infos, but not the
     * three large data items, which callers fetch with the getters above.
     */
    public JobInfo getWorkUnitInfo() throws MJSException {
        return (JobInfo)this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                final Uuid[] tasksByJobID = JobImpl.this.fStorage.readTasksByJobID(JobImpl.this.getID());
                return new JobInfo(JobImpl.this.fName, JobImpl.this.fTimeout, JobImpl.this.fTag, JobImpl.this.fNum, JobImpl.this.fState, JobImpl.this.fCreateTime, JobImpl.this.fSubmitTime, JobImpl.this.fStartTime, JobImpl.this.fFinishTime, JobImpl.this.getRunningDuration(), JobImpl.this.fMaxWorkers, JobImpl.this.fMinWorkers, JobImpl.this.fRestartWorker, JobImpl.this.fAutoAttachFiles, JobImpl.this.fAutoAttachedFileList, JobImpl.this.fFileDepPathList, JobImpl.this.fPathList, JobImpl.this.getWorkUnitUserName(), JobImpl.this.fProductList, tasksByJobID, JobImpl.this.fJobMLType, JobImpl.this.fMATLABExecutionMode, getListenerInfosFromMap(JobImpl.this.fListenerInfoToNumEvents));
            }
        });
    }

    public int getMATLABExecutionMode() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fMATLABExecutionMode;
            }
        });
    }

    /**
     * The job and all its tasks are updated under one job write lock. createTaskAndSetInfo needs
     * the same lock, so no task can be created between the two steps and miss the new user list.
     */
    public void setAuthorisedUsers(final String[] usernames) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.setWorkUnitAuthorisedUsers(usernames);
                JobImpl.this.setAuthorisedUsersOfAllTasks(usernames);
                return null;
            }
        });
    }

    /**
     * A task that cannot be found is logged and skipped. Any other storage error propagates after
     * the earlier tasks in the array have already been updated.
     */
    private void setAuthorisedUsersOfAllTasks(final String[] usernames) throws WorkUnitStorageException {
        final Uuid[] tasksByJobID = this.fStorage.readTasksByJobID(this.getID());
        for (int length = tasksByJobID.length, i = 0; i < length; ++i) {
            final Uuid uuid = tasksByJobID[i];
            try {
                ((TaskImpl)this.fStorage.readWorkUnit(uuid)).setAuthorisedUsers(usernames);
            }
            catch (WorkUnitNotFoundException ex) {
                // Logged at DistcompLevel.ONE, and the loop continues with the remaining tasks.
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's authorized users: one of its tasks could not be retrieved from the database.");
            }
        }
    }

    /**
     * A null userName leaves the job and its tasks unchanged and does not raise an error.
     */
    public void setUserName(final String userName) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                if (userName != null) {
                    JobImpl.this.setWorkUnitUserName(userName);
                    JobImpl.this.setUserNameOfAllTasks(userName);
                }
                return null;
            }
        });
    }

    /**
     * Same walk over the job's tasks as setAuthorisedUsersOfAllTasks, with the same handling of
     * tasks that are not found.
     */
    private void setUserNameOfAllTasks(final String userName) throws WorkUnitStorageException {
        final Uuid[] tasksByJobID = this.fStorage.readTasksByJobID(this.getID());
        for (int length = tasksByJobID.length, i = 0; i < length; ++i) {
            final Uuid uuid = tasksByJobID[i];
            try {
                ((TaskImpl)this.fStorage.readWorkUnit(uuid)).setUserName(userName);
            }
            catch (WorkUnitNotFoundException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's user name: one of its tasks could not be retrieved from the database.");
            }
        }
    }

    /**
     * No checkStateBeforeSet call, so the tag can change in any state, unlike most setters in this
     * class.
     */
    public void setTag(final String tag) {
        this.invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                JobImpl.this.fTag = tag;
                return null;
            }
        });
    }

    public void setApiTag(final String apiTag) {
        this.invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                JobImpl.this.fApiTag = apiTag;
                return null;
            }
        });
    }

    /**
     * The property name goes to checkStateBeforeSet, which may throw and block the change for the
     * current state before the field is written.
     */
    public void setRestartWorker(final boolean restartWorker) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("RestartWorker");
                JobImpl.this.fRestartWorker = restartWorker;
                return null;
            }
        });
    }

    /**
     * The value is not compared with fMinWorkers here; checkConstraintsAndRunJob cancels the job
     * later if the minimum exceeds the maximum or the maximum is 0.
     */
    public void setMaxWorkers(final int fMaxWorkers) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("MaximumNumberOfWorkers");
                JobImpl.this.fMaxWorkers = fMaxWorkers;
                return null;
            }
        });
    }

    /**
     * Accepted as given; for example, min 5 with max 3 is stored without complaint and only causes
     * a cancellation when the job is about to run.
     */
    public void setMinWorkers(final int fMinWorkers) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("MinimumNumberOfWorkers");
                JobImpl.this.fMinWorkers = fMinWorkers;
                return null;
            }
        });
    }

    /**
     * Arrays.copyOf stores a separate copy, so later edits to the caller's array do not reach the
     * job; null is kept as null.
     */
    public void setProductList(final byte[] productList) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("ProductList");
                JobImpl.this.fProductList = ((productList == null) ? null : Arrays.copyOf(productList, productList.length));
                return null;
            }
        });
    }

    /**
     * writeLargeData returns the item that describes the new data, so the field must be reassigned
     * to the result or reads would keep using the old item.
     */
    void setFileDepDataItem(final TransferableData transferableData) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("FileDependencies");
                JobImpl.this.fFileDepDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData(JobImpl.this.fFileDepDataItem, transferableData, JobImpl.this.fLargeDataStorage);
                return null;
            }
        });
    }

    void setJobScopeDataItem(final TransferableData transferableData) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("JobData");
                JobImpl.this.fJobScopeDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData(JobImpl.this.fJobScopeDataItem, transferableData, JobImpl.this.fLargeDataStorage);
                return null;
            }
        });
    }

    /**
     * Unlike the other two large data setters, this one does no state check, so attached file
     * paths can be replaced in any state.
     */
    void setAttachedFilePathsItem(final TransferableData transferableData) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.fAttachedFilePathsItem = JobImpl.this.fLargeDataAccessor.writeLargeData(JobImpl.this.fAttachedFilePathsItem, transferableData, JobImpl.this.fLargeDataStorage);
                return null;
            }
        });
    }

    public void setAutoAttachFiles(final boolean fAutoAttachFiles) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("AutoAttachFiles");
                JobImpl.this.fAutoAttachFiles = fAutoAttachFiles;
                return null;
            }
        });
    }

    /**
     * Copied like the other list setters, so the stored list cannot be changed through the
     * caller's array.
     */
    public void setFileDepPathList(final String[] pathList) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("FileDependenciesPathList");
                JobImpl.this.fFileDepPathList = ((pathList == null) ? null : Arrays.copyOf(pathList, pathList.length));
                return null;
            }
        });
    }

    public void setAutoAttachedFileList(final String[] fileList) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("AutoAttachedFileList");
                JobImpl.this.fAutoAttachedFileList = ((fileList == null) ? null : Arrays.copyOf(fileList, fileList.length));
                return null;
            }
        });
    }

    public void setPathList(final String[] pathList) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("PathList");
                JobImpl.this.fPathList = ((pathList == null) ? null : Arrays.copyOf(pathList, pathList.length));
                return null;
            }
        });
    }

    /**
     * Applies only the small properties and the listener map from the JobInfo. Large data items
     * and credentials keep their current values, which makes this the cheaper update when no
     * payload changed.
     */
    public void setWorkUnitInfoSmallItems(final WorkUnitInfo workUnitInfo) throws MJSException {
        final JobInfo jobInfo = (JobInfo)workUnitInfo;
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.fTag = jobInfo.getTag();
                JobImpl.this.checkStateBeforeSet("JobInfo");
                JobImpl.this.doSetName(jobInfo.getName());
                JobImpl.this.fTimeout = jobInfo.getTimeout();
                JobImpl.this.setWorkUnitUserName(jobInfo.getUserName());
                JobImpl.this.fMaxWorkers = jobInfo.getMaxWorkers();
                JobImpl.this.fMinWorkers = jobInfo.getMinWorkers();
                JobImpl.this.fRestartWorker = jobInfo.isRestartWorker();
                JobImpl.this.fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                JobImpl.this.fFileDepPathList = jobInfo.getFileDepPathList();
                JobImpl.this.fAutoAttachedFileList = jobInfo.getAutoAttachedFileList();
                JobImpl.this.fProductList = jobInfo.getProductList();
                JobImpl.this.fPathList = jobInfo.getPathList();
                JobImpl.this.fListenerInfoToNumEvents = createListenerInfosMap(jobInfo.getListenerInfo());
                return null;
            }
        });
    }

    /**
     * Does everything setWorkUnitInfoSmallItems does and also rewrites all three large data items
     * and the credentials, all under one write lock, so readers see either the old job info or the
     * new one.
     */
    public void setWorkUnitInfo(final WorkUnitInfo workUnitInfo) throws MJSException {
        final JobInfo jobInfo = (JobInfo)workUnitInfo;
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.fTag = jobInfo.getTag();
                JobImpl.this.checkStateBeforeSet("JobInfo");
                JobImpl.this.doSetName(jobInfo.getName());
                JobImpl.this.fTimeout = jobInfo.getTimeout();
                JobImpl.this.setWorkUnitUserName(jobInfo.getUserName());
                JobImpl.this.fMaxWorkers = jobInfo.getMaxWorkers();
                JobImpl.this.fMinWorkers = jobInfo.getMinWorkers();
                JobImpl.this.fRestartWorker = jobInfo.isRestartWorker();
                JobImpl.this.fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                JobImpl.this.fFileDepPathList = jobInfo.getFileDepPathList();
                JobImpl.this.fAutoAttachedFileList = jobInfo.getAutoAttachedFileList();
                JobImpl.this.fProductList = jobInfo.getProductList();
                JobImpl.this.fPathList = jobInfo.getPathList();
                // Each write replaces the item field with the accessor's result, in the same way
                // as the single-item setters.
                JobImpl.this.fFileDepDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData(JobImpl.this.fFileDepDataItem, (TransferableData)jobInfo.getFileDepData(), JobImpl.this.fLargeDataStorage);
                JobImpl.this.fJobScopeDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData(JobImpl.this.fJobScopeDataItem, (TransferableData)jobInfo.getJobScopeData(), JobImpl.this.fLargeDataStorage);
                JobImpl.this.fAttachedFilePathsItem = JobImpl.this.fLargeDataAccessor.writeLargeData(JobImpl.this.fAttachedFilePathsItem, (TransferableData)jobInfo.getAttachedFilePaths(), JobImpl.this.fLargeDataStorage);
                JobImpl.this.fListenerInfoToNumEvents = createListenerInfosMap(jobInfo.getListenerInfo());
                try {
                    // Credentials are kept in encrypted form while stored with the job
                    final NontransferableCredentials nontransferableCredentials = jobInfo.getCredentials(JobImpl.this.fCryptoModule);
                    // The empty NoCredentialsException catch below means a JobInfo without
                    // credentials leaves any earlier fCredentials in place.
                    JobImpl.this.fCredentials = nontransferableCredentials.prepare(true, JobImpl.SALT, JobImpl.this.fCryptoModule.getEncryptor());
                }
                catch (NoCredentialsException ex) {}
                return null;
            }
        });
    }

    /**
     * The task is created under the write lock, and the job runner is nudged only after that lock
     * is released, and only if the job is already running.
     */
    public Uuid createTask(final TaskInfo taskInfo) throws MJSException {
        final Uuid uuid = this.createTaskAndSetInfo(taskInfo);
        this.notifyJobRunnerOfNewTask();
        return uuid;
    }

    /**
     * Queues a pending job and then asks the JobRunner to run available tasks. That call comes
     * after invokeWithWriteLock returns, so it does not run while this job's write lock is held.
     */
    public void submit(final Uuid[] specificWorkersToUseIDs) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                if (JobImpl.this.fState != 0) {
                    throw new JobStateException("Only pending jobs may be submitted to the job queue");
                }
                // Null or empty leaves every worker eligible; a non-empty array is copied so that
                // later changes by the caller do not alter the selection.
                JobImpl.this.fWorkersToUse = ((specificWorkersToUseIDs == null) ? null : Arrays.copyOf(specificWorkersToUseIDs, specificWorkersToUseIDs.length));
                JobImpl.this.addToJobQueue();
                return null;
            }
        });
        JobRunner.instance().runAvailableTasks();
    }

    /**
     * Protected by checkStateBeforeSet under the property name "Interactive".
     */
    public void setMATLABExecutionMode(final int fMATLABExecutionMode) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkStateBeforeSet("Interactive");
                JobImpl.this.fMATLABExecutionMode = fMATLABExecutionMode;
                return null;
            }
        });
    }

    /**
     * A second cancel on a finished job returns at once. Otherwise every task before state 3 is
     * cancelled, skipping tasks that are no longer in storage, and the job is finished.
     */
    public void cancel(final String message) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                if (JobImpl.this.fState == 3) {
                    return null;
                }
                PackageInfo.LOGGER.log(DistcompLevel.ONE, JobImpl.this.workUnitTypeForPrinting() + " " + JobImpl.this.fNum + " cancellation has begun");
                Uuid[] unfinishedTasks;
                try {
                    unfinishedTasks = JobImpl.this.fStorage.readTasksByJobIDAndBeforeState(JobImpl.this.getID(), 3);
                }
                catch (WorkUnitStorageException ex) {
                    PackageInfo.LOGGER.log(Level.SEVERE, "Job cancellation failed due to a storage error.", ex);
                    // The job is still finished before the storage error is rethrown, so its queue
                    // or running bookkeeping is undone even though its tasks were not cancelled.
                    JobImpl.this.finishJob();
                    throw ex;
                }
                for (final Uuid uuid : unfinishedTasks) {
                    try {
                        ((TaskImpl)JobImpl.this.fStorage.readWorkUnit(uuid)).cancelWithoutNotifyingJob(message, true);
                    }
                    catch (WorkUnitNotFoundException ex2) {}
                }
                // finishJob picks which counters to decrement from the state the job is still in
                // at this point.
                JobImpl.this.finishJob();
                return null;
            }
        });
    }

    /**
     * Cancels first, which moves the job to finished and undoes its queue or running bookkeeping.
     * cancel takes the write lock again while it is held here, so the lock helper must allow
     * re-entry.
     */
    public void destroy() throws MJSException {
        this.invokeWithWriteLock(new LockedInvocationNoStorageUpdate() {
            public Object invoke() throws MJSException {
                JobImpl.this.cancel("The job was destroyed");
                try {
                    // A failure to delete large or appendable data is only logged, so the job
                    // record below is removed regardless.
                    JobImpl.this.fLargeDataStorage.removeDataForJobAndTasks(JobImpl.this.getID());
                }
                catch (DataStorageException ex) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to delete large data for job: " + JobImpl.this.fNum, ex);
                }
                try {
                    JobImpl.this.fAppendableDataStorage.removeDataForJobAndTasks(JobImpl.this.getID());
                }
                catch (DataStorageException ex2) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to delete appendable data for job: " + JobImpl.this.fNum, ex2);
                }
                JobImpl.this.fStorage.removeJob(JobImpl.this.getID());
                PackageInfo.LOGGER.log(DistcompLevel.ONE, JobImpl.this.workUnitTypeForPrinting() + " " + JobImpl.this.fNum + " has been destroyed");
                return null;
            }
        });
    }

    public long getQueueNum() {
        return (long)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fQueueNum;
            }
        });
    }

    /**
     * Allowed only while queued. The two Long extremes are rejected because the class itself uses
     * them as markers in fQueueNum.
     */
    public void setQueueNum(final long queueNum) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                if (JobImpl.this.fState != 1) {
                    throw new JobStateException("The job is not in the queued state");
                }
                // MAX_VALUE and MIN_VALUE mark "not yet queued" and "removed from queue"
                if (queueNum == Long.MAX_VALUE || queueNum == Long.MIN_VALUE) {
                    throw new JobStateException("The new queue number is invalid");
                }
                JobImpl.this.fQueueNum = queueNum;
                return null;
            }
        });
    }

    /**
     * Checks run in order, and cancelJobBeforeRunning throws, so the first failed check cancels
     * the job and stops the rest. With min 3 and 2 idle plus 2 busy chosen workers, the total of 4
     * passes, but 2 idle is below 3, so null is returned and the job stays queued.
     */
    public Worker[] checkConstraintsAndRunJob(final Worker[][] idleAndBusyWorkers) throws MJSException {
        return (Worker[])this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                // Only queued (1) and running (2) jobs get past this check; a running job can come
                // through here too, but only a queued one changes state below.
                if (JobImpl.this.fState != 1 && JobImpl.this.fState != 2) {
                    throw new JobStateException("cannot run job");
                }
                if (JobImpl.this.fMinWorkers > JobImpl.this.fMaxWorkers) {
                    JobImpl.this.cancelJobBeforeRunning("The job was cancelled because the MinimumNumberOfWorkers property was set to " + JobImpl.this.fMinWorkers + ",\nwhich was larger than the value of the MaximumNumberOfWorkers property, " + JobImpl.this.fMaxWorkers + ".");
                }
                if (JobImpl.this.fMaxWorkers == 0) {
                    JobImpl.this.cancelJobBeforeRunning("The job was cancelled because the MaximumNumberOfWorkers property was set to 0.");
                }
                // Overridable, so subclasses can apply a different rule for how many tasks must
                // exist before the job runs.
                JobImpl.this.checkNumTasksBeforeRunning();
                final Worker[][] selectedWorkers = JobImpl.this.selectFromWorkersToUse(idleAndBusyWorkers);
                JobImpl.this.checkTotalNumberOfWorkers(selectedWorkers);
                final Worker[] idleWorkers = JobImpl.this.chooseIdleWorkersForQueuedJob(selectedWorkers);
                // Dequeueing and starting happen only when enough idle workers were found. A
                // running job gets its workers back without any state change.
                if (JobImpl.this.fState == 1 && idleWorkers != null) {
                    JobImpl.this.removeFromJobQueue();
                    JobImpl.this.startJobRunning();
                }
                return idleWorkers;
            }
        });
    }

    /**
     * A running job has no minimum to meet; any idle worker from the allowed set is returned, or
     * null when there is none.
     */
    public Worker[] checkConstraintsOnRunningJob(final Worker[][] idleAndBusyWorkers) {
        return (Worker[])this.invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.chooseIdleWorkersForRunningJob(JobImpl.this.selectFromWorkersToUse(idleAndBusyWorkers));
            }
        });
    }

    public int getJobMLType() {
        return (int)this.invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return JobImpl.this.fJobMLType;
            }
        });
    }

    public String workUnitTypeForPrinting() {
        return "job";
    }

    public TaskDispatcher getTaskDispatcherToUse() {
        return TaskDispatcherForJobs.instance();
    }

    /**
     * Only the number of unfinished tasks in storage matters; the completed task itself is not
     * inspected. A job that is not running, such as one being cancelled, is left alone.
     */
    protected void taskCompleted(final TaskImpl taskImpl) throws MJSException {
        this.invokeWithWriteLock(new LockedInvocationNoStorageUpdate() {
            public Object invoke() throws MJSException {
                // The job finishes once no task is left in a state before finished
                if (JobImpl.this.fState == 2 && JobImpl.this.fStorage.countTasksByJobIDAndBeforeState(JobImpl.this.getID(), 3) == 0) {
                    // This helper takes the write lock again with LockedInvocationNoException,
                    // nested inside the NoStorageUpdate invocation taken above.
                    JobImpl.this.finishJobAndUpdateStorage();
                }
                return null;
            }
        });
    }

    /**
     * Rejects new tasks once the job has finished. The sequence number is read before
     * createTaskInStorage advances it, so with fTaskSequenceNum at 4 the task is created as number
     * 4, the log says task 4, and the field moves to 5.
     */
    protected Uuid createTaskAndSetInfo(final TaskInfo taskInfo) throws MJSException {
        return (Uuid)this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                if (JobImpl.this.fState == 3) {
                    throw new JobStateException("A task cannot be created because the job has finished");
                }
                final long taskNum = JobImpl.this.fTaskSequenceNum;
                final Uuid uuid = JobImpl.this.createTaskInStorage();
                JobImpl.this.setInfoOfCreatedTask(uuid, taskInfo);
                JobImpl.this.setUsersOfCreatedTask(uuid);
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + taskNum + " of " + JobImpl.this.workUnitTypeForPrinting() + " " + JobImpl.this.fNum + " has been created");
                return uuid;
            }
        });
    }

    /**
     * Counts only tasks in state 0. A job with tasks only in other states is cancelled just as if
     * it had none.
     */
    protected void checkNumTasksBeforeRunning() throws MJSException {
        if (this.fStorage.countTasksByJobIDAndState(this.getID(), 0) < 1) {
            this.cancelJobBeforeRunning("The job was cancelled because there were no tasks.");
        }
    }

    /**
     * Counts every task of the job, whatever its state. For example, min workers 4 with 2 tasks
     * gives 2, and min 1 with 10 tasks gives 1.
     */
    public int getMinimumTasksToDispatch() throws MJSException {
        final int countTasksByJobID = this.fStorage.countTasksByJobID(this.getID());
        return Math.min(this.getMinWorkers(), countTasksByJobID);
    }

    /**
     * Always throws after cancelling, so callers never continue past a failed run check.
     */
    protected void cancelJobBeforeRunning(final String message) throws MJSException {
        this.cancel(message);
        throw new JobStateException("The job was cancelled before it could be run: " + message);
    }

    /**
     * Index 0 holds idle workers and index 1 busy ones. With min 4, 1 idle and 2 busy, the total
     * of 3 is short and the job is cancelled rather than left waiting.
     */
    protected void checkTotalNumberOfWorkers(final Worker[][] idleAndBusyWorkers) throws MJSException {
        final int numIdleWorkers = idleAndBusyWorkers[0].length;
        if (this.fMinWorkers > numIdleWorkers + idleAndBusyWorkers[1].length) {
            this.cancelJobBeforeRunning("The job was cancelled because the cluster does not have enough workers to meet the minimum of the job's NumWorkersRange property ([" + this.fMinWorkers + " " + this.fMaxWorkers + "]).");
        }
    }

    /**
     * A queued job waits, by returning null, until at least fMinWorkers are idle. It then receives
     * all idle workers, not just the minimum.
     */
    protected Worker[] chooseIdleWorkersForQueuedJob(final Worker[][] idleAndBusyWorkers) {
        final Worker[] idleWorkers = idleAndBusyWorkers[0];
        if (idleWorkers.length < this.fMinWorkers) {
            return null;
        }
        return idleWorkers;
    }

    /**
     * Returns the whole idle array when it is not empty, so a running job can take on any number
     * of extra workers.
     */
    protected Worker[] chooseIdleWorkersForRunningJob(final Worker[][] idleAndBusyWorkers) {
        final Worker[] idleWorkers = idleAndBusyWorkers[0];
        if (idleWorkers.length == 0) {
            return null;
        }
        return idleWorkers;
    }

    protected void setWorkerSortStrategy(final WorkerSortStrategy fWorkerSortStrategy) {
        this.fWorkerSortStrategy = fWorkerSortStrategy;
    }

    /**
     * Sorts the caller's array in place using the strategy set at construction or by a subclass.
     */
    public void sortWorkers(final Worker[] workers) {
        this.fWorkerSortStrategy.sort(workers);
    }

    /**
     * Built from fNum, so job number 12 gets the name "Job12"; toString shows it next to the
     * current name.
     */
    protected String getDefaultName() {
        return "Job" + this.fNum;
    }

    /**
     * A task destroyed between creation and this call surfaces as a TaskStateException instead of
     * WorkUnitNotFoundException.
     */
    private void setInfoOfCreatedTask(final Uuid uuid, final TaskInfo taskInfo) throws MJSException {
        try {
            ((TaskImpl)this.fStorage.readWorkUnit(uuid)).setWorkUnitInfo(taskInfo);
        }
        catch (WorkUnitNotFoundException t) {
            throw new TaskStateException("The task state cannot be set because it has been destroyed", t);
        }
    }

    /**
     * Copies the job's current authorised users onto the new task, so a later setAuthorisedUsers
     * call finds job and tasks in agreement.
     */
    private void setUsersOfCreatedTask(final Uuid uuid) throws MJSException {
        ((TaskImpl)this.fStorage.readWorkUnit(uuid)).setAuthorisedUsers(this.getAuthorisedUsers());
    }

    // Restricts idle and busy workers to those named at submission, if any were named
    private Worker[][] selectFromWorkersToUse(final Worker[][] idleAndBusyWorkers) {
        Worker[][] selected;
        // With no named workers, the same array is returned unchanged; otherwise a new two-element
        // array holds the filtered idle and busy lists.
        if (this.fWorkersToUse == null || this.fWorkersToUse.length <= 0) {
            selected = idleAndBusyWorkers;
        }
        else {
            selected = new Worker[2][];
            final Worker[] idleWorkers = idleAndBusyWorkers[0];
            final Worker[] busyWorkers = idleAndBusyWorkers[1];
            selected[0] = this.selectFromWorkersToUse(idleWorkers);
            selected[1] = this.selectFromWorkersToUse(busyWorkers);
        }
        return selected;
    }

    /**
     * Keeps the input order and drops workers whose ID is not listed; for example, IDs {A, C}
     * applied to workers [A, B, C] give [A, C]. Every worker must be a WorkerProxy, or the cast
     * throws ClassCastException.
     */
    private Worker[] selectFromWorkersToUse(final Worker[] workers) {
        final List<Uuid> workerIdsToUse = new ArrayList<Uuid>();
        workerIdsToUse.addAll(Arrays.asList(this.fWorkersToUse));
        final List<WorkerProxy> selected = new ArrayList<WorkerProxy>();
        for (final Worker worker : workers) {
            final WorkerProxy workerProxy = (WorkerProxy)worker;
            if (workerIdsToUse.contains(workerProxy.getID())) {
                selected.add(workerProxy);
            }
        }
        return selected.toArray(new Worker[selected.size()]);
    }

    /**
     * Each call increments the queued-jobs counter once, and removeFromJobQueue is the matching
     * decrement, so every path out of the queue must go through it.
     */
    private void addToJobQueue() throws WorkUnitStorageException {
        this.switchToQueuedState();
        this.fQueueNum = this.fStorage.nextJobQueueNum();
        JobCounter.instance().incQueuedJobs();
    }

    /**
     * Puts Long.MIN_VALUE in fQueueNum as the after-dequeue marker and balances the increment made
     * when the job was queued.
     */
    private void removeFromJobQueue() {
        this.fQueueNum = Long.MIN_VALUE;
        JobCounter.instance().decQueuedJobs();
    }

    /**
     * Registers the job with the timeout checker under its current fTimeout, and stopJobRunning
     * undoes both this registration and the counter increment.
     */
    private void startJobRunning() {
        this.switchToRunningState();
        WorkUnitTimeoutChecker.instance().addWorkUnit(this.getID(), this.fTimeout);
        JobCounter.instance().incRunningJobs();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + this.fNum + " has started running");
    }

    private void stopJobRunning() {
        WorkUnitTimeoutChecker.instance().removeWorkUnit(this.getID());
        JobCounter.instance().decRunningJobs();
    }

    /**
     * Lets taskCompleted finish the job under a LockedInvocationNoException write lock.
     */
    private void finishJobAndUpdateStorage() {
        this.invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                JobImpl.this.finishJob();
                return null;
            }
        });
    }

    /**
     * Undoes queue bookkeeping for a queued job and running bookkeeping for a running one, then
     * marks the job finished. A pending job, for example one reset by a failed rerun, skips both,
     * which avoids a second decrement.
     */
    private void finishJob() {
        if (this.fState == 1) {
            this.removeFromJobQueue();
        }
        if (this.fState == 2) {
            this.stopJobRunning();
        }
        this.switchToFinishedState();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + this.fNum + " has finished");
    }

    /**
     * Unlike switchToQueuedStateForRerun, this path also records an event through recordEvent.
     */
    private void switchToQueuedState() {
        this.fState = 1;
        this.fSubmitTime = System.currentTimeMillis();
        this.recordEvent(1L);
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + this.fNum + " has been queued");
    }

    /**
     * Reads the state through getState rather than fState, and triggers the runner only for a
     * running job, since a queued job's tasks are not yet dispatchable.
     */
    protected void notifyJobRunnerOfNewTask() {
        if (this.getState() == 2) {
            JobRunner.instance().runAvailableTasks();
        }
    }

    /**
     * The new TaskImpl carries the next sequence number, this job's ID and this job's user name;
     * putTask returns the task's Uuid.
     */
    private Uuid createTaskInStorage() throws DataStorageException, WorkUnitStorageException {
        return this.fStorage.putTask(new TaskImpl(this.nextTaskSequenceNum(), this.getID(), this.getWorkUnitUserName()));
    }

    /**
     * Post-increment: returns the current value and stores the next one, so consecutive calls give
     * 1, 2, 3 from a fresh job.
     */
    protected long nextTaskSequenceNum() {
        final long fTaskSequenceNum = this.fTaskSequenceNum;
        ++this.fTaskSequenceNum;
        return fTaskSequenceNum;
    }

    /**
     * On success, each WorkerTaskInfo collected during the rerun is passed to
     * WorkerPool.removeTaskFromWorker. An AlreadyRerunningException is ignored, and every other
     * MJSException leads to a cancel message that quotes both the reason and the original message.
     */
    public void rerunOrCancel(final String cancelMessage) throws MJSException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + this.workUnitTypeForPrinting() + " " + this.fNum + " is being rerun or cancelled");
        try {
            final Iterator<WorkerTaskInfo> iterator = this.rerunJob(cancelMessage).iterator();
            while (iterator.hasNext()) {
                WorkerPool.instance().removeTaskFromWorker(iterator.next());
            }
        }
        catch (AlreadyRerunningException ex) {}
        catch (NoRerunsLeftException ex2) {
            this.cancel("Cannot rerun job because at least one of its tasks has no rerun attempts left (" + ex2.getMessage() + ").\nOriginal cancel message:\n" + cancelMessage + "\n");
        }
        catch (WorkUnitStateException ex3) {
            this.cancel("Cannot rerun job because it is in a wrong state (" + ex3.getMessage() + ").\nOriginal cancel message:\n" + cancelMessage + "\n");
        }
        catch (MJSException ex4) {
            this.cancel("Cannot rerun job (" + ex4.getMessage() + ").\nOriginal cancel message:\n" + cancelMessage + "\n");
        }
    }

    /**
     * The two-argument form requires the job to be running; the three-argument form lets
     * prepareAllTasksToRerun skip that check.
     */
    protected Collection<WorkerTaskInfo> rerunTask(final TaskImpl task, final String cancelMessage) throws MJSException {
        return this.rerunTask(task, cancelMessage, true);
    }

    /**
     * invokeWithWriteLock returns Object, so this single unchecked cast restores the element type
     * for both rerun paths.
     */
    private Collection<WorkerTaskInfo> castToCollectionOfWorkerTaskinfos(final Object o) {
        return (Collection<WorkerTaskInfo>)o;
    }

    /**
     * Checks the task first and the job state second, then captures the worker info before
     * prepareToRerun resets the task.
     */
    private Collection<WorkerTaskInfo> rerunTask(final TaskImpl task, final String cancelMessage, final boolean checkJobState) throws MJSException {
        return this.castToCollectionOfWorkerTaskinfos(this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                task.checkTaskCanRerun();
                if (checkJobState && JobImpl.this.fState != 2) {
                    throw new WorkUnitStateException(JobImpl.this.workUnitTypeForPrinting() + " is not in running state");
                }
                final List<WorkerTaskInfo> list = new ArrayList<WorkerTaskInfo>();
                // Captured before the reset so the caller can still tell which worker held the
                // task.
                list.add(task.getWorkerTaskInfo());
                // A running task is marked as cancelled before it is reset
                if (task.getState() == 2) {
                    task.setErrorIdentifier("distcomp:task:Cancelled");
                    task.setErrorMessage(cancelMessage);
                }
                task.prepareToRerun();
                return list;
            }
        }));
    }

    /**
     * Moves a running job back to pending, resets every task and queues the job again. If a task
     * refuses to rerun with WorkUnitStateException, the job is cancelled and an empty list is
     * returned, so no worker gets a removal.
     */
    protected final Collection<WorkerTaskInfo> rerunJob(final String cancelMessage) throws MJSException {
        return this.castToCollectionOfWorkerTaskinfos(this.invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                JobImpl.this.checkJobCanRerun();
                JobImpl.this.switchJobFromRunningToPending();
                Collection<WorkerTaskInfo> workerTaskInfos;
                try {
                    workerTaskInfos = JobImpl.this.prepareAllTasksToRerun(cancelMessage);
                }
                catch (WorkUnitStateException ex) {
                    // The job is pending at this point and its running bookkeeping is already
                    // undone, so finishJob inside cancel decrements nothing a second time.
                    JobImpl.this.cancel("one of the tasks failed to rerun (" + ex.getMessage() + ")");
                    return new ArrayList<WorkerTaskInfo>();
                }
                JobImpl.this.prepareToRerun();
                return workerTaskInfos;
            }
        }));
    }

    /**
     * States 0 and 1 mean the job is already back in or before the queue, which is reported as
     * AlreadyRerunningException; any state other than running is a plain state error.
     */
    protected void checkJobCanRerun() throws WorkUnitStateException {
        if (this.fState <= 1) {
            throw new AlreadyRerunningException(this.workUnitTypeForPrinting() + " is already (or still) queued");
        }
        if (this.fState != 2) {
            throw new WorkUnitStateException(this.workUnitTypeForPrinting() + " is not in running state");
        }
    }

    /**
     * Stops timeout tracking and the running count before marking the job pending, so the counter
     * is not left counting a job that is no longer running.
     */
    private void switchJobFromRunningToPending() {
        this.invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                JobImpl.this.stopJobRunning();
                JobImpl.this.setWorkUnitToPending();
                return null;
            }
        });
    }

    /**
     * Goes over every task of the job, finished ones included. A task missing from storage is
     * logged and skipped, and the job state check is turned off because the job is already pending
     * at this point.
     */
    private Collection<WorkerTaskInfo> prepareAllTasksToRerun(final String cancelMessage) throws MJSException {
        final List<WorkerTaskInfo> list = new ArrayList<WorkerTaskInfo>();
        final Uuid[] tasks = this.getTasks();
        for (int length = tasks.length, i = 0; i < length; ++i) {
            TaskImpl task;
            try {
                task = (TaskImpl)this.fStorage.readWorkUnit(tasks[i]);
            }
            catch (WorkUnitNotFoundException ex) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: a task of the rerunning " + this.workUnitTypeForPrinting() + " has been " + "destroyed (thus, it will not rerun)");
                continue;
            }
            list.addAll(this.prepareTaskToRerun(task, cancelMessage));
        }
        return list;
    }

    /**
     * A task already being rerun adds nothing to the list instead of aborting the whole job rerun.
     */
    protected Collection<WorkerTaskInfo> prepareTaskToRerun(final TaskImpl taskImpl, final String cancelMessage) throws MJSException {
        try {
            return this.rerunTask(taskImpl, cancelMessage, false);
        }
        catch (AlreadyRerunningException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: task " + taskImpl.getNum() + " is already being rerun");
            return new ArrayList<WorkerTaskInfo>();
        }
    }

    /**
     * Puts the job back into the queue, then logs at DistcompLevel.FOUR with the other rerun
     * messages.
     */
    protected void prepareToRerun() throws MJSException {
        this.addToJobQueueForRerun();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + this.workUnitTypeForPrinting() + " " + this.fNum + " has been successfully prepared to rerun");
    }

    /**
     * Same bookkeeping as addToJobQueue, with a fresh queue number from storage and one
     * queued-jobs increment, but it goes through the rerun state switch.
     */
    private void addToJobQueueForRerun() throws MJSException {
        this.switchToQueuedStateForRerun();
        this.fQueueNum = this.fStorage.nextJobQueueNum();
        JobCounter.instance().incQueuedJobs();
    }

    /**
     * Sets the queued state and a fresh submit time but records no event, which is the only
     * difference from switchToQueuedState.
     */
    private void switchToQueuedStateForRerun() {
        this.fState = 1;
        this.fSubmitTime = System.currentTimeMillis();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, this.workUnitTypeForPrinting() + " " + this.fNum + " has been re-queued");
    }

    /**
     * After this call, the next task created gets sequence number 2.
     */
    protected void resetTaskSequenceNum() {
        this.invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                JobImpl.this.fTaskSequenceNum = 2L;
                return null;
            }
        });
    }

    /**
     * Returns null when no credentials were ever stored. Otherwise the stored form is unpacked
     * with SALT and the crypto module's decryptor on every call.
     */
    public NontransferableCredentials getCredentials() throws MJSException {
        return (NontransferableCredentials)this.invokeWithReadLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                if (JobImpl.this.fCredentials != null) {
                    return JobImpl.this.fCredentials.unpack(JobImpl.SALT, JobImpl.this.fCryptoModule.getDecryptor());
                }
                return null;
            }
        });
    }

    /**
     * Shows the current name, the default name and the ID, for example "MyJob (Job7): " followed
     * by the job's Uuid.
     */
    public String toString() {
        return this.fName + " (" + this.getDefaultName() + "): " + this.getID();
    }

    static {
        SALT = new byte[0];
    }
}
