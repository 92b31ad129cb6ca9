package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobRunner;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.TaskDispatcherForJobs;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.JobStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.DelayedLocalizedCancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.distcomp.util.StringUtils;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Remotely accessible interface to a job.
 */
public class JobImpl extends WorkUnitImpl implements Job {

    /*
     * Public Constants
     */

    private static final long serialVersionUID = -5893001293100798067L;

    /** Type denoting an interactive job. */
    public static final int INTERACTIVE_JOB = 1;

    /** Type denoting a batch job. */
    public static final int BATCH_JOB = 0;

    /**
     * The strategy with which to sort idle workers for distributed jobs.
     */
    private static final WorkerSortStrategy DEFAULT_DISTRIBUTED_STRATEGY = WorkerSortStrategy.NO_SORT;
    
    /*
     * Job Properties
     */
    
    private WorkerSortStrategy fWorkerSortStrategy;

    private String fTag;
    private String fApiTag;
    
    /** The job will schedule at most fMaxWorkers when run. */
    protected int fMaxWorkers         = Integer.MAX_VALUE;
    
    /** The job requires at least fMinWorkers to run. */
    protected int fMinWorkers         =  1;
    
    private boolean fRestartWorker;

    private int fNumThreads = 1;

    private boolean fAutoAttachFiles = true;
    private String  [] fFileDepPathList;
    private String  [] fAutoAttachedFileList;
    private String  [] fPathList;

    /**
     * The ProductList contains the list of toolboxes required by a job, to be
     * checked on the worker for availability.
     * A value of null indicates no constraint.
     * The byte[] is a serialised ProductList constructed on the client.
     * A new array is stored here on every set, to avoid problems with the
     * caller modifying the array.
     */
    private byte[]   fProductList;

    /* The large data items. */
    /** Represents the file dependency data with additional state information.
        Do not share this instance between jobs. */
    private LargeStorageItem fFileDepDataItem = new LargeStorageItem(0);
    
    /** Represents the job scope data item with additional state information.
        Do not share this instance between jobs. */
    private LargeStorageItem fJobScopeDataItem = new LargeStorageItem(0);

    /** Represents the attached files paths item with additional state information.
        Do not share this instance between jobs. */
    private LargeStorageItem fAttachedFilePathsItem = new LargeStorageItem(0);

    /** The time the job was submitted. If -1, job may not have been submitted. */
    private long fSubmitTime = -1;

    /**
     * Stores the IDs of the subset of workers that this job should run on.
     * Empty means that any free workers can be used.
     */
    private Uuid[] fWorkersToUse;

    /*
     * Matlab-specific properties applicable to a job
     */

    // Transient to signify it should not be serialized
    @SuppressWarnings("hiding")
    private transient int fJobMLType;

    /** Indicates how the job should be executed in MATLAB. */
    protected int fMATLABExecutionMode;

    /** Indicates the version of MATLAB which created this job. */
    private String fMATLABRelease;

    /*
     * Private attributes
     */

    /** Used to create unique id's for tasks within this job */
    private long fCurrentTaskSequence = 0;

    /** Credentials for use in peer-to-peer connections with workers. */
    private TransferableCredentials fCredentials;

    /** Used for large item serialization */
    private final LargeDataAccessor fLargeDataAccessor;

    /** Used for transmitting data securely to worker or client. */
    private transient CryptoModule fTransferCryptoModule;

    /** Used for encrypting this job's data in storage. */
    private transient CryptoModule fStorageCryptoModule;
    
    /** Salt used when packing and unpacking the stored credentials. */
    private static final byte[] SALT = new byte[0];
    
    /** Holds all the large file dependency data and job scope data items.  */
    private transient DataStorage fLargeDataStorage;
    
    /** Storage for this job. */
    private transient JobStorage fStorage;
    
    /** Appendable storage for job listeners. */
    private transient DataStorage fAppendableDataStorage;
    
    /* Manages the counts of queued and running jobs on the server. */
    private transient JobCounter fJobCounter;
    
    /** Runs tasks on workers for this job. */
    private transient JobRunner fJobRunner;
    
    /**
     * The name passed to super is replaced by the default "Job" + fNum, using whatever fNum holds
     * at this point. The final large data accessor is keyed on getID(), so it uses the ID set by
     * the superclass constructor.
     */
    public JobImpl(int jobMLType, String name) {
        super(name);
        fName = getDefaultName();
        fJobMLType = jobMLType;
        setWorkerSortStrategy(DEFAULT_DISTRIBUTED_STRATEGY);
        fLargeDataAccessor = new JobLargeDataAccessor(getID());
    }

    /**
     * Same steps as the other constructor, with the TimeProvider passed on to the superclass.
     */
    public JobImpl(int jobMLType, String name, TimeProvider timeProvider) {
        super(name, timeProvider);
        fName = getDefaultName();
        fJobMLType = jobMLType;
        setWorkerSortStrategy(DEFAULT_DISTRIBUTED_STRATEGY);
        fLargeDataAccessor = new JobLargeDataAccessor(getID());
    }

    /** Allows connection to database to store this job to be established */
    void setJobStorage(JobStorage storage) {
        setWorkUnitStorage(storage);
        fStorage = storage;
    }

    /** Provides access to storage for subclasses */
    protected JobStorage getJobStorage() {
        return fStorage;
    }

    /** Allows connection to database to store job/task data to be established */
    void setLargeDataStorage(DataStorage storage) {
        fLargeDataStorage = storage;
    }
    
    /** Allows connection to database to store appendable data to be established */
    void setAppendableDataStorage(DataStorage storage) {
        fAppendableDataStorage = storage;
    }
    
    /** Allows transfer crypto module to be set. */
    void setTransferCryptoModule(CryptoModule module) {
        fTransferCryptoModule = module;
    }
    
    /** Allows storage crypto module to be set. */
    void setStorageCryptoModule(CryptoModule module) {
        fStorageCryptoModule = module;
    }

    /** Used to keep track of job counts on the server. */
    void setJobCounter(JobCounter counter) {
        fJobCounter = counter;
    }

    /**
     * Used by the server to set the JobRunner that will be responsible
     * for running tasks once the job is running.
     */
    void setJobRunner(JobRunner jobRunner) {
        fJobRunner = jobRunner;
    }

    /** Reads a job from the stream and restores its non-serialized fields. */
    public static JobImpl create(ObjectInputStream ois, long num, int state, int jobMLType)
       throws IOException, ClassNotFoundException {
        // fJobMLType is transient and so absent from the stream. It is restored from the argument,
        // and fNum and fState from the caller overwrite whatever was read. The other transient
        // fields (storage, crypto modules, counter, runner) stay null until their package-level
        // setters are called.
        JobImpl impl = (JobImpl) ois.readObject();
        impl.fNum = num;
        impl.fState = state;
        impl.fJobMLType = jobMLType;
        return impl;
    }

    /** Returns the tag associated with this job */
    public String getTag() {
        return invokeWithReadLock(
                new LockedInvocationNoException<String>() { 
                    public String invoke() {
                        return fTag;
                    }
                });
    }

    /** Returns the api tag associated with this job */
    public String getApiTag() {
        return invokeWithReadLock(
                new LockedInvocationNoException<String>() { 
                    public String invoke() {
                        return fApiTag;
                    }
                });
    }

    /** Provides method for client to get task ids for tasks in this job */
    public Uuid[] getTasks() throws MJSException {
        return invokeWithReadLock(
                new LockedInvocation<Uuid[]>() {
                    public Uuid[] invoke() throws MJSException {
                        return fStorage.readTasksByJobID(getID());
                    }
                });
    }

    /**
     * Provides method for client to get task ids for subset of tasks in this job,
     * grouping them by the task state they are currently in.
     */
    public Uuid[][] getTasks(final int[] taskStates) throws MJSException {
        return invokeWithReadLock(
                new LockedInvocation<Uuid[][]>() {
                    public Uuid[][] invoke() throws StorageException {
                        return fStorage.readTasksByJobIDAndState(getID(), taskStates);
                    }
                });
    }

    /** Returns the job's RestartWorker setting */
    public boolean isRestartWorker() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Boolean>() {
                    public Boolean invoke() {
                        return fRestartWorker;
                    }
                }).booleanValue();
    }

    /** Get the job's maximum number of workers */
    public int getMaxWorkers() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Integer>() {
                    public Integer invoke() {
                        return fMaxWorkers;
                    }
                }).intValue();
    }

    /** Get the job's minimum number of workers */
    public int getMinWorkers() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Integer>() {
                    public Integer invoke() {
                        return fMinWorkers;
                    }
                }).intValue();
    }

    /** Get the number of worker threads to use for multithreading */
    public int getNumThreads() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Integer>() {
                    public Integer invoke() {
                        return fNumThreads;
                    }
                }).intValue();
    }

    /**
     * Gets the serialized handles to the products that
     * must be present for the job to run, or null.
     */
    public byte[] getProductList() {
        return invokeWithReadLock(
                new LockedInvocationNoException<byte[]>() {
                    public byte[] invoke() {
                        return fProductList;
                    }
                });
    }

    /** Gets the serialised file dependency data from storage. */
    byte[] getFileDepData() throws MJSException {
        return invokeWithReadLock(
                new LockedInvocation<byte[]>() { 
                    public byte[] invoke() throws MJSException {
                        return fLargeDataAccessor.readLargeData(fFileDepDataItem, fLargeDataStorage);
                    }
                });
    }
    
    /** Gets file dependency data from storage. */
    public void getFileDepData(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(
                new LockedInvocation<Void>() { 
                    public Void invoke() throws MJSException {
                        fLargeDataAccessor.readLargeData(fFileDepDataItem, outputStream, fLargeDataStorage, numBytesToRead);
                        return null;
                    }
                });
    }
    
    /** Gets job scope data from storage. */
    public void getJobScopeData(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(
                new LockedInvocation<Void>() { 
                    public Void invoke() throws MJSException {
                        fLargeDataAccessor.readLargeData(fJobScopeDataItem, outputStream, fLargeDataStorage, numBytesToRead);
                        return null;
                    }
                });
    }
    
    /** Gets the serialised job scope data from storage. */
    public byte[] getJobScopeData() throws MJSException {
        return invokeWithReadLock(
                new LockedInvocation<byte[]>() { 
                    public byte[] invoke() throws MJSException {
                        return fLargeDataAccessor.readLargeData(fJobScopeDataItem, fLargeDataStorage);
                    }
                });
    }
    
    /** Gets the attached file paths from storage */
    public void getAttachedFilePaths(final OutputStream outputStream, final long numBytesToRead)
            throws MJSException {
        invokeWithReadLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        fLargeDataAccessor.readLargeData(fAttachedFilePathsItem,
                                                         outputStream,
                                                         fLargeDataStorage,
                                                         numBytesToRead);
                        return null;
                    }
                });
    }

    /** Gets the serialised item of attached file paths from storage */
    public byte[] getAttachedFilePaths() throws MJSException {
        return invokeWithReadLock(
                new LockedInvocation<byte[]>() {
                    public byte[] invoke() throws MJSException {
                        return fLargeDataAccessor.readLargeData(fAttachedFilePathsItem,
                                                                fLargeDataStorage);
                    }
                });
    }

    /** Gets the size in bytes of the file dependency data in storage. */
    public long getFileDepDataSize() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Long>() {
                    public Long invoke() {
                        return fFileDepDataItem.getNumBytes();
                    }
                }).longValue();
    }
    
    /** Gets the size in bytes of the job scope data in storage. */
    public long getJobScopeDataSize() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Long>() {
                    public Long invoke() {
                        return fJobScopeDataItem.getNumBytes();
                    }
                }).longValue();
    }

    /** Gets the size in bytes of the attached file paths in storage */
    public long getAttachedFilePathsSize() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Long>() {
                    public Long invoke() {
                        return fAttachedFilePathsItem.getNumBytes();
                    }
                }).longValue();
    }

    /**
     * Indicates whether files existing in the client's
     * current working directory are to be automatically added to
     * the job's file dependencies when it is submitted.
     */
    public boolean getAutoAttachFiles() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Boolean>() {
                    public Boolean invoke() {
                        return fAutoAttachFiles;
                    }
                }).booleanValue();
    }

    /** Gets a list of the file dependencies relative to the client path. */
    public String[] getFileDepPathList() {
        return invokeWithReadLock(
                new LockedInvocationNoException<String[]>() {
                    public String[] invoke() {
                        return fFileDepPathList;
                    }
                });
    }

    /** Gets a list of files which were automatically attached when the job was submitted. */
    public String[] getAutoAttachedFileList() {
        return invokeWithReadLock(
                new LockedInvocationNoException<String[]>() {
                    public String[] invoke() {
                        return fAutoAttachedFileList;
                    }
                });
    }

    /**
     * Gets the job's path list.
     * @return the path list, or null
     */
    public String[] getPathList() {
        return invokeWithReadLock(
                new LockedInvocationNoException<String[]>() {
                    public String[] invoke() {
                        return fPathList;
                    }
                });
    }

    /** Gets the time the job was submitted; returns null if was never submitted */
    public Date getSubmitTime() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Date>() {
                    public Date invoke() {
                        // -1 means the job was never submitted. Submit and each rerun overwrite
                        // the time.
                        return fSubmitTime == -1 ? null : new Date(fSubmitTime);
                    }
                });
    }

    /**
     * Gets JobInfo that represents the job, to be transmitted to the client.
     */
    @Override
    public JobInfo getWorkUnitInfo() throws MJSException {
        return invokeWithReadLock(
                new LockedInvocation<JobInfo>() {
                    public JobInfo invoke() throws MJSException {
                        // The task IDs are read under the same read lock as the fields, so the
                        // info pairs them with the same job state.
                        Uuid[] taskIDs = fStorage.readTasksByJobID(getID());
                        // Get the information
                        JobInfo info = new JobInfo(
                                fName,
                                fTimeout,
                                fTag,
                                fNum,
                                fState,
                                fCreateTime,
                                fSubmitTime,
                                fStartTime,
                                fFinishTime,
                                getRunningDuration(),
                                fMaxWorkers,
                                fMinWorkers,
                                fRestartWorker,
                                fNumThreads,
                                fAutoAttachFiles,
                                fAutoAttachedFileList,
                                fFileDepPathList,
                                fPathList,
                                getWorkUnitUserName(),
                                fProductList,
                                taskIDs,
                                fJobMLType,
                                fMATLABExecutionMode,
                                DistcompListenableImpl.getListenerInfosFromMap(fListenerInfoToNumEvents));
                        info.setMATLABRelease(fMATLABRelease);
                        return info;
                    }
                });
    }

    /**
     * Gets the job's execution mode.
     * @return the job's execution mode.
     */
    public int getMATLABExecutionMode() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Integer>() {
                    public Integer invoke() {
                        return fMATLABExecutionMode;
                    }
                }).intValue();
    }

    /**
     * Gets the MATLAB release of this job.
     * @return the MATLAB release string.
     */
    public String getMATLABRelease() {
        return invokeWithReadLock(
                new LockedInvocationNoException<String>() {
                    public String invoke() {
                        return fMATLABRelease;
                    }
                });
    }

    // Most setters check the job's state before setting the value.

    /**
     * Allows users other than the job's creator to see the job's data.
     */
    public void setAuthorisedUsers(final String[] usernames) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        // The job's own users are set first. A task missing from storage is logged
                        // and skipped, so the remaining tasks are still updated.
                        setWorkUnitAuthorisedUsers(usernames);
                        setAuthorisedUsersOfAllTasks(usernames);
                        return null;
                    }
                });
    }

    /**
     * Sets the users authorised to interact with each of the job's tasks.
     */
    private void setAuthorisedUsersOfAllTasks(String[] usernames) throws MJSException {
        Uuid[] tasks = fStorage.readTasksByJobID(getID());
        for (Uuid task : tasks) {
            try {
                TaskImpl taskImpl = (TaskImpl) fStorage.readWorkUnit(task);
                taskImpl.setAuthorisedUsers(usernames);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's "
                        + "authorized users: one of its tasks could not be retrieved from the database.");
            }
        }
    }

    /**
     * Sets the user name for this job and its tasks, which is used to identify
     * the owner and determine access permissions for the job's data.
     * A null user name is ignored.
     * @param userName The logged in user name to be associated with the job.
     */
    public void setUserName(final String userName) throws MJSException {
        invokeWithWriteLock(
            new LockedInvocation<Void>() {
                public Void invoke() throws MJSException {
                    if (userName != null) {
                        setWorkUnitUserName(userName);
                        setUserNameOfAllTasks(userName);
                    }
                    return null;
                }
        });
    }

    /**
     * Sets the user name for any tasks already in this job.
     */
    private void setUserNameOfAllTasks(String userName) throws MJSException {
        Uuid[] tasks = fStorage.readTasksByJobID(getID());
        for (Uuid taskID : tasks) {
            try {
                TaskImpl task = (TaskImpl) fStorage.readWorkUnit(taskID);
                task.setUserName(userName);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's "
                    + "user name: one of its tasks could not be retrieved from the database.");
            }
        }
    }

    /** Sets the given tag to identify the job; for user purposes only */
    public void setTag(final String tag) {
        invokeWithWriteLock(
                new LockedInvocationNoException<Void>() {
                    public Void invoke() {
                        fTag = tag;
                        return null;
                    }
                });
    }

    /** Sets the given customised api tag to identify the job; for user purposes only */
    public void setApiTag(final String apiTag) {
        invokeWithWriteLock(
                new LockedInvocationNoException<Void>() {
                    public Void invoke() {
                        fApiTag = apiTag;
                        return null;
                    }
                });
    }
    
    /** Sets the job's RestartWorker setting */
    public void setRestartWorker(final boolean restartWorker) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("RestartWorker");
                        fRestartWorker = restartWorker;
                        return null;
                    }
                });
    }

    /** Sets the maximum number of workers on which the job should be allowed to run simultaneously */
    public void setMaxWorkers(final int maxWorkers) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("MaximumNumberOfWorkers");
                        fMaxWorkers = maxWorkers;
                        return null;
                    }
                });
    }

    /** Sets the minimum number of workers on which the job should be allowed to run simultaneously */
    public void setMinWorkers(final int minWorkers) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("MinimumNumberOfWorkers");
                        fMinWorkers = minWorkers;
                        return null;
                    }
                });
    }

    /** Sets the number of worker threads to use for multithreading */
    public void setNumThreads(final int numThreads) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("NumThreads");
                        fNumThreads = numThreads;
                        return null;
                    }
                });
    }

    /**
     * Sets the ProductList for this job, which specifies any toolboxes
     * required for the job to run.
     * @param productList the product list, or null.
     *        Assumed to be an encoded ProductList.
     */
    public void setProductList(final byte[] productList) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("ProductList");
                        // Hold on to a copy
                        fProductList = (productList == null) ? (null) : (Arrays.copyOf(productList, productList.length));
                        return null;
                    }
                });
    }

    /** Sets the job's file dependency data. */
    void setFileDepDataItem(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("FileDependencies");
                        fFileDepDataItem = fLargeDataAccessor.writeLargeData(fFileDepDataItem, dataItem, fLargeDataStorage);
                        return null;
                    }
                });
    }

    /** Sets the job's job scope data. */
    void setJobScopeDataItem(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("JobData");
                        fJobScopeDataItem = fLargeDataAccessor.writeLargeData(fJobScopeDataItem, dataItem, fLargeDataStorage);
                        return null;
                    }
                });
    }
    
    /** Sets the attached file paths item. */
    void setAttachedFilePathsItem(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        fAttachedFilePathsItem = fLargeDataAccessor.writeLargeData(fAttachedFilePathsItem,
                                                                                   dataItem,
                                                                                   fLargeDataStorage);
                        return null;
                    }
                });
    }

    /**
     * Indicates whether files existing in the client's
     * current working directory are to be automatically added to
     * the job's file dependencies when it is submitted.
     */
    public void setAutoAttachFiles(final boolean autoAttachFiles) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("AutoAttachFiles");
                        fAutoAttachFiles = autoAttachFiles;
                        return null;
                    }
                });
    }

    /** Sets a list of the file dependencies relative to the client path. */
    public void setFileDepPathList(final String[] pathList) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("FileDependenciesPathList");
                        fFileDepPathList = (pathList == null) ? null : Arrays.copyOf(pathList, pathList.length);
                        return null;
                    }
                });
    }

    /** Sets a list of files which were automatically attached when the job was submitted. */
    public void setAutoAttachedFileList(final String[] fileList) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("AutoAttachedFileList");
                        fAutoAttachedFileList = (fileList == null) ? null : Arrays.copyOf(fileList, fileList.length);
                        return null;
                    }
                });
    }

    /**
     * Sets the job's path list specifying the path settings that must be used
     * when evaluating the job's tasks.
     * if pathList is null, this job will have no path settings
     *
     * @param pathList a list of strings specifying the required path settings
     *                 that must be used when evaluating tasks of this job
     * @exception MJSException triggered when unable to assign this
     *                                       pathList (as the job does not exist
     *                                       anymore, or is being executed, for instance).
     */
    public void setPathList(final String[] pathList) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("PathList");
                        fPathList = (pathList == null) ? null : Arrays.copyOf(pathList, pathList.length);
                        return null;
                    }
                });
    }
    
    /**
     * Copies the same small fields as setWorkUnitInfo but leaves the large data items and the
     * credentials unchanged.
     */
    @Override
    public void setWorkUnitInfoSmallItems(WorkUnitInfo workUnitInfo) throws MJSException {
        final JobInfo jobInfo = (JobInfo) workUnitInfo;
        invokeWithWriteLock(
            new LockedInvocation<Void>() {
                public Void invoke() throws MJSException {
                    fTag = jobInfo.getTag();
                    checkStateBeforeSet("JobInfo");
                    doSetName(jobInfo.getName());
                    fTimeout = jobInfo.getTimeout();
                    setWorkUnitUserName(jobInfo.getUserName());
                    fMaxWorkers = jobInfo.getMaxWorkers();
                    fMinWorkers = jobInfo.getMinWorkers();
                    fRestartWorker = jobInfo.isRestartWorker();
                    fNumThreads = jobInfo.getNumThreads();
                    fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                    fMATLABRelease = jobInfo.getMATLABRelease();
                    fFileDepPathList = jobInfo.getFileDepPathList();
                    fAutoAttachedFileList = jobInfo.getAutoAttachedFileList();
                    fProductList = jobInfo.getProductList();
                    fPathList = jobInfo.getPathList();
                    
                    fListenerInfoToNumEvents = 
                        DistcompListenableImpl.createListenerInfosMap(jobInfo.getListenerInfo());
                    return null;
                }
            });
    }

    /**
     * Marshals the given JobInfo into the database.
     */
    public void setWorkUnitInfo(WorkUnitInfo workUnitInfo) throws MJSException {
        final JobInfo jobInfo = (JobInfo) workUnitInfo;
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        fTag = jobInfo.getTag();
                        checkStateBeforeSet("JobInfo");
                        doSetName(jobInfo.getName());
                        fTimeout = jobInfo.getTimeout();
                        setWorkUnitUserName(jobInfo.getUserName());
                        fMaxWorkers = jobInfo.getMaxWorkers();
                        fMinWorkers = jobInfo.getMinWorkers();
                        fRestartWorker = jobInfo.isRestartWorker();
                        fNumThreads = jobInfo.getNumThreads();
                        fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                        fMATLABRelease = jobInfo.getMATLABRelease();
                        fFileDepPathList = jobInfo.getFileDepPathList();
                        fAutoAttachedFileList = jobInfo.getAutoAttachedFileList();
                        fProductList = jobInfo.getProductList();
                        fPathList = jobInfo.getPathList();
                        // The actual data items must be separately stored
                        fFileDepDataItem = fLargeDataAccessor.writeLargeData(fFileDepDataItem, (TransferableData)jobInfo.getFileDepData(), fLargeDataStorage);
                        fJobScopeDataItem = fLargeDataAccessor.writeLargeData(fJobScopeDataItem, (TransferableData)jobInfo.getJobScopeData(), fLargeDataStorage);
                        fAttachedFilePathsItem = fLargeDataAccessor.writeLargeData(fAttachedFilePathsItem, (TransferableData)jobInfo.getAttachedFilePaths(), fLargeDataStorage);
                        fListenerInfoToNumEvents = DistcompListenableImpl.createListenerInfosMap(jobInfo.getListenerInfo());
                        // Get the credentials from the info
                        // Pack them ready for storage
                        try {
                            NontransferableCredentials rawCredentials =
                                jobInfo.getCredentials(fTransferCryptoModule);
                            PackageInfo.LOGGER.log(Level.FINE, "About to encrypt credentials for storage in database");
                            // The credentials in the info are opened with the transfer module and
                            // re-packed with the storage module's encryptor before being kept.
                            // Both transient modules must be set before this runs, or the calls on
                            // them throw NullPointerException. The same SALT must be used here and
                            // in getCredentials.
                            fCredentials = (rawCredentials.prepare(true, SALT, fStorageCryptoModule.getEncryptor()));
                        } catch (NoCredentialsException e) {
                            // Leave the credentials unchanged.
                        }

                        return null;
                    }
                });
    }

    /**
     * Creates a new task to add to this job.
     */
    public Uuid createTask(TaskInfo info) throws MJSException {
        // The job runner is notified outside the job's write lock, once the task is fully created.
        Pair<Uuid, Long> idAndNum = createTaskAndSetInfo(info);
        Uuid taskID = idAndNum.getFirst();
        // Inform job runner that a new task exists.
        notifyJobRunnerOfNewTask();

        return taskID;
    }

    /**
     * Submits this job.
     */
    public void submit(final Uuid[] specificWorkersToUseIDs) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocationNoNotification<Void>() {
                    @Override
                    public Void invoke() throws MJSException {
                        // Only a pending job (state 0) can be submitted.
                        if (fState != 0) {
                            throw new IncorrectJobStateForSubmitException();
                        }
                        // Hold on to a copy of the worker IDs.
                        fWorkersToUse = (
                            specificWorkersToUseIDs == null ? null : (
                                Arrays.copyOf(specificWorkersToUseIDs, specificWorkersToUseIDs.length)));
                        // A null or empty worker array means any worker may be used. addToJobQueue
                        // sets state 1, stamps fSubmitTime, stores the queue entry and raises the
                        // queued count, all under this write lock.
                        addToJobQueue();
                        // NOTE: The job will be considered for running in the
                        // call to fJobRunner.runAvailableTasks() below.
                        return null;
                    }
        });
        // Called after the write lock is released, by which time the job is already queued and can
        // be picked up as a candidate.
        fJobRunner.runAvailableTasks();
    }

    /** Exception for when trying to submit a job which isn't in the pending state. */
    private static class IncorrectJobStateForSubmitException extends JobStateException {
        @Override
        protected BaseMsgID getFilledMessage() {
            return new job.IncorrectJobStateForSubmit();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.job.IncorrectJobStateForSubmit();
        }
    }

    /** Returns true if rerun is supported for this version */
    public boolean isRerunnable() {
        return true;
    }

    public void setMATLABExecutionMode(final int executionMode) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws MJSException {
                        checkStateBeforeSet("Interactive");
                        fMATLABExecutionMode = executionMode;
                        return null;
                    }
                });
    }

    /** Cancels all queued and running tasks in this job and finishes this job. */
    public void cancel(final CancelMessage cancelMessage) throws MJSException {
        invokeWithWriteLock(
                new LockedInvocationNoNotification<Void>() {
                    public Void invoke() throws MJSException {
                        // State 3 is finished.
                        if (fState != 3) {
                            PackageInfo.LOGGER.log(
                                    DistcompLevel.ONE, workUnitTypeForPrinting() + " " + fNum + " cancellation has begun");
                            Uuid[] taskIDs;
                            // Cancel tasks of job
                            try {
                                // Only tasks before state 3 (not yet finished) are read, so
                                // finished tasks keep their results. On a storage error the job is
                                // still finished before the exception is rethrown, so it does not
                                // stay queued or running with a counter still held.
                                taskIDs = fStorage.readTasksByJobIDAndBeforeState(getID(), 3);
                            } catch (WorkUnitStorageException wuse) {
                                PackageInfo.LOGGER.log(Level.SEVERE, "Job cancellation failed due to a storage error.", wuse);
                                finishJob();
                                throw wuse;
                            }
                            for (Uuid taskID : taskIDs) {
                                // Tasks are cancelled without notifying the job because
                                // taskCompleted could otherwise finish the job from inside this
                                // loop. The job is finished exactly once, by finishJob after the
                                // loop. A task already destroyed is skipped.
                                try {
                                    // Retrieve task
                                    TaskImpl task = (TaskImpl)fStorage.readWorkUnit(taskID);
                                    // Cancel it and update data in storage
                                    // This won't notify the job.
                                    task.cancelWithoutNotifyingJob(cancelMessage, true);
                                } catch (WorkUnitNotFoundException wunfe) {
                                    // Already destroyed
                                }
                            }
                            finishJob();
                        }
                        return null;
                    }
                });
    }

    /** Attempts to destroy the job (and all its tasks) */
    public void destroy() throws MJSException {
        invokeWithWriteLock(
            new LockedInvocationNoStorageUpdate<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    // Try to cancel everything first.
                    try {
                        // A StorageException from cancel is only logged, so data and job removal
                        // still go ahead. Other MJSExceptions stop destroy. Cancelling first
                        // releases the queue or running counters before the job record goes.
                        cancel(new JobDestroyedMessage(fNum));
                    } catch (StorageException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to cancel job: " + fNum, e);
                    }

                    // Delete all relevant large data.
                    try {
                        // Large and appendable data are removed separately. A failure in one is
                        // logged and stops neither the other nor the job removal.
                        fLargeDataStorage.removeDataForJobAndTasks(getID());
                    } catch (DataStorageException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to delete large data for job: " + fNum, e);
                    }
                    try {
                        fAppendableDataStorage.removeDataForJobAndTasks(getID());
                    } catch (DataStorageException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to delete appendable data for job: " + fNum, e);
                    }

                    // Remove the job.
                    fStorage.removeJob(getID());

                    PackageInfo.LOGGER.log(DistcompLevel.ONE, workUnitTypeForPrinting() + " " + fNum + " has been destroyed");

                    return null;
                }
            });
    }

    /** Cancel message internal to MJS that is used when a job is to be destroyed. */
    private static class JobDestroyedMessage extends SimpleCancelMessage {
        JobDestroyedMessage(long fNum) {
            super(new mjs.JobDestroyed(Long.toString(fNum)));
        }
    }

    /**
     * Checks constraints on the job and tries to run the job if in QUEUED STATE.
     * @param idleAndBusyWorkers an array of size 2. [0] is an array of idle workers,
     *          [1] is an array of busy workers.
     * @param supportedReleases a set containing the releases supported by this MJS server.
     * @return the set of workers that should run this job.
     */
    public Worker[] checkConstraintsAndRunJob(final Worker[][] idleAndBusyWorkers, final Set<String> supportedReleases)
            throws MJSException {
        return invokeWithWriteLock(
                new LockedInvocation<Worker[]>() {
                    public Worker[] invoke() throws MJSException {
                        // Check the state of the job (1: queued, 2: running).
                        if (fState == 1 || fState == 2) {
                            // Check the constraints of the job.
                            if (fMinWorkers > fMaxWorkers) {
                                // Each cancelJobBeforeRunning call cancels the job and then always
                                // throws, so a check below runs only when every earlier one has
                                // passed. The order therefore decides which cancel message the
                                // user sees when several constraints fail at once.
                                cancelJobBeforeRunning(new MaxLessThanMinMessage(fMinWorkers, fMaxWorkers));
                            }
                            if (fMaxWorkers == 0) {
                                cancelJobBeforeRunning(new MaxWorkersNilMessage());
                            }
                            // The stored release must appear in supportedReleases as is, or the
                            // job is cancelled with the list of supported releases.
                            if (!supportedReleases.contains(fMATLABRelease)) {
                                cancelJobBeforeRunning(
                                    new ReleaseNotSupportedMessage(
                                        fMATLABRelease,
                                        StringUtils.convertStringSetToString(supportedReleases)));
                            }
                            // Check the desired number of tasks for the job.
                            checkNumTasksBeforeRunning();
                            // Get an array of candidate workers as specified by the user.
                            Worker[][] workers = selectFromWorkersToUse(idleAndBusyWorkers);
                            // Check the number of candidate workers.
                            checkTotalNumberOfWorkers(workers);
                            // Choose specific workers for the job (if any).
                            Worker[] workersToUse = chooseIdleWorkersForQueuedJob(workers);
                            // If we found appropriate workers, then start the job.
                            if (fState == 1 && workersToUse != null) {
                                // Only a queued job (state 1) moves to running here. A running job
                                // (state 2) stays running and just receives the idle workers. A
                                // queued job without enough idle workers gets null and stays
                                // queued. For example, with fMinWorkers 4, 3 idle and 2 busy
                                // workers pass the total check (5) but the job still waits here.
                                removeFromJobQueue();
                                startJobRunning();
                            }
                            return workersToUse;
                        } else {
                            throw new IncorrectStateToRunJobException();
                        }
                    }
        });
    }

    /** Exception for when trying to run a job which isn't in an appropriate state. */
    private static class IncorrectStateToRunJobException extends JobStateException {
        @Override
        protected BaseMsgID getFilledMessage() {
            return new job.IncorrectStateToRunJob();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.job.IncorrectStateToRunJob();
        }
    }

    /** Cancel message internal to MJS which is used when a job must be cancelled because minWorkers > maxWorkers. */
    private static class MaxLessThanMinMessage extends SimpleCancelMessage {
        MaxLessThanMinMessage(int aMinWorkers, int aMaxWorkers) {
            super(new mjs.MaxLessThanMin(Integer.toString(aMinWorkers), Integer.toString(aMaxWorkers)));
        }
    }

    /** Cancel message internal to MJS which is used when a job must be cancelled because maxWorkers equals 0. */
    private static class MaxWorkersNilMessage extends SimpleCancelMessage {
        MaxWorkersNilMessage() {
            super(new mjs.MaxWorkersNil());
        }
    }

    /** Cancels a job that can't run because its release isn't supported by the MJS server. */
    private static class ReleaseNotSupportedMessage extends SimpleCancelMessage {
        ReleaseNotSupportedMessage(String aMATLABRelease, String aSupportedReleases) {
            super(new mjs.ReleaseNotSupported(aMATLABRelease, aSupportedReleases));
        }
    }

    /**
     * Checks the constraints of the given job if it is running.
     * @param idleAndBusyWorkers an array of arrays. Each element
     *          of the array is an array of workers that have an associated
     *          state e.g. the second element ([1]) is an array of
     *          busy workers.
     * @return the set of idle workers to which pending tasks should be
     *          dispatched to, or null if there are none.
     */
    public Worker[] checkConstraintsOnRunningJob(final Worker[][] idleAndBusyWorkers) {
        return invokeWithWriteLock(
                new LockedInvocationNoException<Worker[]>() {
                    public Worker[] invoke() {
                        // Applies the same worker filter as for queued jobs, but without the
                        // constraint checks or a state check.
                        Worker[][] workers = selectFromWorkersToUse(idleAndBusyWorkers);
                        return chooseIdleWorkersForRunningJob(workers);
                    }
                });
    }
    
    /**
     * Returns the job's MATLAB type, in a safely locked manner
     */
    public int getJobMLType() {
        return invokeWithReadLock(
                new LockedInvocationNoException<Integer>() {
                    public Integer invoke() {
                        return fJobMLType;
                    }

        }).intValue();
    }

    @Override
    public String workUnitTypeForPrinting() {
        return "job";
    }

    public TaskDispatcher getTaskDispatcherToUse() {
        return TaskDispatcherForJobs.instance();
    }

    protected void taskCompleted(final TaskImpl task) throws MJSException {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // Finish a running job once no tasks remain unfinished.
                if (fState == 2
                        && fStorage.countTasksByJobIDAndBeforeState(getID(), 3) == 0) {
                    // A running job finishes once no task is left before state 3. A pending or
                    // queued job is left alone even when all its tasks are done. This runs under
                    // the write lock, and finishJobAndUpdateStorage takes it again for the actual
                    // finish.
                    finishJobAndUpdateStorage();
                }
                return null;
            }
        });
    }
    
    /**
     * Creates a new task, assigns the given TaskInfo to it, and adds it to this job.
     * @param info the info to add to the task
     * @return the Uuid and number of the task that was added to the job.
     */
    @SuppressWarnings("boxing")
    protected Pair<Uuid, Long> createTaskAndSetInfo(final TaskInfo info) throws MJSException {
        return invokeWithWriteLock(
                new LockedInvocation<Pair<Uuid, Long>>() {
                    public Pair<Uuid, Long> invoke() throws MJSException {
                        // Only a finished job (state 3) refuses new tasks. Pending, queued and
                        // running jobs accept them.
                        if (fState == 3) {
                            throw new IncorrectStateToCreateTaskException();
                        }
                        // The task is stored first so it gets an ID and a number, then its info
                        // and users are written. If the task is removed in between,
                        // setInfoOfCreatedTask raises TaskDestroyedException.
                        Uuid taskID = createTaskInStorage();
                        setInfoOfCreatedTask(taskID, info);
                        setUsersOfCreatedTask(taskID);
                        // Read back from storage to get the number the task was given.
                        WorkUnitImpl task = fStorage.readWorkUnit(taskID);
                        PackageInfo.LOGGER.log(DistcompLevel.TWO, "task " + task.getNum() + " of "
                            + workUnitTypeForPrinting() + " " + fNum + " has been created");

                        return new Pair<Uuid, Long>(taskID, task.getNum());
                    }
                });
    }

    /** Exception for when trying to create a task in an inappropriate job state. */
    private static class IncorrectStateToCreateTaskException extends JobStateException {
        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.IncorrectStateToCreateTask();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.mjs.IncorrectStateToCreateTask();
        }
    }
    
    /**
     * Checks that the job has pending tasks before any workers
     * are assigned to the job.
     * @exception MJSException triggered if the job has no pending tasks.
     */
    protected void checkNumTasksBeforeRunning() throws MJSException {
        // Determine number of pending tasks in job.
        if (fStorage.countTasksByJobIDAndState(getID(), 0) < 1) {
            // Only tasks in state 0 (pending) count. With none, the job is cancelled and
            // CancelledBeforeRunningException is thrown.
            PackageInfo.LOGGER.log(Level.SEVERE, "Job " + getNum() + " has no pending tasks, jobid: " + getID());
            cancelJobBeforeRunning(new NoTasksMessage());
        }
    }

    /** Cancel message internal to MJS which is used when a job has no tasks to run. */
    private static class NoTasksMessage extends SimpleCancelMessage {
        NoTasksMessage() {
            super(new mjs.NoTasks());
        }
    }
    
    /**
     * Determines the number of tasks that should be dispatched to all valid workers.
     * @return an int representing the number of tasks that should be
     *          dispatched. 0 means no further tasks should be dispatched.
     */
    public int getMinimumTasksToDispatch() throws MJSException {
        int numTasks = fStorage.countTasksByJobID(getID());
        // Counts tasks in every state. For example, fMinWorkers 4 with 2 tasks gives 2, and
        // fMinWorkers 1 with 10 tasks gives 1. getMinWorkers takes the read lock, but this method
        // takes no lock for the count.
        return Math.min(getMinWorkers(), numTasks);
    }


    // Ensures that the job is cancelled.
    protected void cancelJobBeforeRunning(CancelMessage cancelMessage) throws MJSException {
        // Runs under the caller's write lock. The exception is thrown even when the job was
        // already finished and cancel did nothing, so the caller never goes on to run the job.
        cancel(cancelMessage);
        throw new CancelledBeforeRunningException(cancelMessage);
    }

    /** Exception for when a job has been cancelled before it could run. */
    private static class CancelledBeforeRunningException extends JobStateException {
        private final CancelMessage fCancelMessage;
        
        CancelledBeforeRunningException(CancelMessage cancelMessage) {
            fCancelMessage = cancelMessage;
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return new job.CancelledBeforeRunning(fCancelMessage.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.job.CancelledBeforeRunning(fCancelMessage.getLocalizedMessage());
        }
    }

    /**
     * Checks the total number of workers (including those busy) against the minimum.
     * @param workers a matrix of Worker. [0] contains idle
     *          workers and [1] contains busy workers.
     */
    protected void checkTotalNumberOfWorkers(Worker[][] workers) throws MJSException {
        // Busy workers count too, so the job is cancelled only when all matching workers together
        // cannot reach fMinWorkers. For example, fMinWorkers 6 with 2 idle and 3 busy workers
        // cancels. fMinWorkers 5 passes and the job waits for idle workers.
        int totalNumberOfWorkers = workers[0].length + workers[1].length;
        if (fMinWorkers > totalNumberOfWorkers) {
            cancelJobBeforeRunning(new NotEnoughWorkersMessage(fMinWorkers, fMaxWorkers));
        }
    }

    /** Cancel message internal to MJS which is used when a job must be cancelled because there aren't enough workers. */
    private static class NotEnoughWorkersMessage extends SimpleCancelMessage {
        NotEnoughWorkersMessage(int aMinWorkers, int aMaxWorkers) {
            super(new mjs.NotEnoughWorkers(Integer.toString(aMinWorkers), Integer.toString(aMaxWorkers)));
        }
    }
    
    
    /**
     * Returns the idle workers to use when starting a job (if enough idle workers are available).
     * Called by checkConstraintsAndRunJob()
     * @param workers a matrix of Worker. [0] contains idle
     *          workers and [1] contains busy workers.
     * @return the array of idle workers if the minimum number of workers
     *          are free, otherwise null.
     */
    protected Worker[] chooseIdleWorkersForQueuedJob(Worker[][] workers) {
        Worker[] idleWorkers = workers[0];
        // All idle workers are returned, not trimmed to fMaxWorkers, so fMaxWorkers 2 with 5 idle
        // workers still returns 5. Null keeps the job queued.
        if (idleWorkers.length < fMinWorkers) {
            return null;
        }
        return idleWorkers;
    }
    
    /**
    * Determines whether to assign more workers to a running job.
    * @param workers a matrix of Worker. [0] contains idle
    *          workers and [1] contains busy workers.
    * @return array of idle workers if there are any; null otherwise.
    */
    protected Worker[] chooseIdleWorkersForRunningJob(Worker[][] workers) {
        // Null rather than an empty array signals that nothing should be dispatched.
        Worker[] idleWorkers = workers[0];
        // Check there are idle workers.
        return (idleWorkers.length == 0) ? null : idleWorkers;
    }

    /**
     * Sets the WorkerSortStrategy for this job.
     * @param strategy used to sort workers.
     */
    protected void setWorkerSortStrategy(WorkerSortStrategy strategy) {
        fWorkerSortStrategy = strategy;
    }


    /**
     * Sorts a given array of Workers using this job's WorkerSortStrategy.
     * @param workers to sort.
     */
    public void sortWorkers(Worker[] workers) {
        fWorkerSortStrategy.sort(workers);
    }

    /**
     * Returns the default name of this type of work unit
     */
    @Override
    protected String getDefaultName() {
        // For example, fNum 7 gives "Job7".
        return "Job" + fNum;
    }

    /** Updates the data of the given task in storage. */
    private void setInfoOfCreatedTask(Uuid taskID, TaskInfo info)
            throws MJSException {
        try {
            TaskImpl task = (TaskImpl)fStorage.readWorkUnit(taskID);
            task.setWorkUnitInfo(info);
        } catch (WorkUnitNotFoundException e) {
            throw new TaskDestroyedException(e);
        }
    }

    private static class TaskDestroyedException extends TaskStateException {
        TaskDestroyedException(WorkUnitNotFoundException cause) {
            super(cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.TaskDestroyed();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new com.mathworks.resources.parallel.mjs.TaskDestroyed();
        }
    }

    /** Updates the users of the given task with those of this job. */
    private void setUsersOfCreatedTask(Uuid taskID) throws MJSException {
        TaskImpl task = (TaskImpl)fStorage.readWorkUnit(taskID);
        task.setAuthorisedUsers(getAuthorisedUsers());
    }

    /**
     * Uses fWorkersToUse to select a subset of the given workers.
     * Takes no action if fWorkersToUse is null or empty.
     * @param idleAndBusyWorkers all idle/busy workers
     * @return IdleWorkers and BusyWorkers that were contained in the list
     * of workers to use.
     */
    private Worker[][] selectFromWorkersToUse(Worker[][] idleAndBusyWorkers) {
        // Do no action if we don't have any specific workers.
        Worker[][] filteredIdleAndBusyWorkers;
        // Null and empty both mean no restriction, in which case the same outer array object is
        // returned.
        if (fWorkersToUse != null && fWorkersToUse.length > 0) {
            filteredIdleAndBusyWorkers = new Worker[2][];
            Worker[] idleWorkers = idleAndBusyWorkers[0];
            Worker[] busyWorkers = idleAndBusyWorkers[1];
            filteredIdleAndBusyWorkers[0] = selectFromWorkersToUse(idleWorkers);
            filteredIdleAndBusyWorkers[1] = selectFromWorkersToUse(busyWorkers);
        } else {
            filteredIdleAndBusyWorkers = idleAndBusyWorkers;
        }
        return filteredIdleAndBusyWorkers;
    }

    /**
     * Return the elements of the given workers that are in the list
     * of workers to use.
     * @param workers to filter.
     * @return the filtered set.
     */
    private Worker[] selectFromWorkersToUse(Worker[] workers) {
        // Matching uses Uuid equality on each worker's ID, and the result keeps the input order.
        // Each element must be a WorkerProxy or the cast throws ClassCastException. For example,
        // fWorkersToUse {A, C} with idle {A, B} and busy {C, D} gives idle {A} and busy {C}. If
        // none of the listed workers is present, the result is empty.
        List<Uuid> workersToUse = new ArrayList<Uuid>();
        workersToUse.addAll(Arrays.asList(fWorkersToUse));
        List<Worker> filteredWorkers = new ArrayList<Worker>();
        for (Worker w : workers) {
            WorkerProxy worker = (WorkerProxy)w;
            if (workersToUse.contains(worker.getID())) {
                filteredWorkers.add(worker);
            }
        }
        return filteredWorkers.toArray(new Worker[filteredWorkers.size()]);
    }

    /**
     * Adds the job to the job queue.
     */
    private void addToJobQueue() throws StorageException {
        switchToQueuedState();
        fStorage.addToQueue(getID());
        fJobCounter.incQueuedJobs();
    }

    /**
     * Removes the job from the job queue.
     */
    private void removeFromJobQueue() throws StorageException {
        // The state itself is changed by the caller. This is used when a queued job starts running
        // or is finished while still queued.
        fStorage.removeFromQueue(getID());
        fJobCounter.decQueuedJobs();
    }

    /**
     * Puts the job into the running state and starts tracking its timeout.
     */
    private void startJobRunning() {
        // Must be paired with exactly one stopJobRunning, through finishJob or a rerun, or the
        // running count and the timeout registration are left behind.
        switchToRunningState();
        WorkUnitTimeoutChecker.instance().addWorkUnit(getID(), fTimeout);
        fJobCounter.incRunningJobs();
        PackageInfo.LOGGER.log(
                DistcompLevel.ONE, workUnitTypeForPrinting() + " " + fNum + " has started running");
    }
    
    /**
     * Stops tracking the job's timeout and running count.
     */
    private void stopJobRunning() {
        // Reached only from finishJob for a running job and from the running-to-pending switch of
        // a rerun.
        WorkUnitTimeoutChecker.instance().removeWorkUnit(getID());
        fJobCounter.decRunningJobs();
    }

    /**
     * Finishes this job and updates data in storage.
     */
    private void finishJobAndUpdateStorage() throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws StorageException {
                finishJob();
                return null;
            }
        });
    }

    /**
     * Finishes this job. Don't forget to update the job data in storage.
     */
    private void finishJob() throws StorageException {
        // 1: queued, 2: running
        if (fState == 1) {
            // Which counter to undo depends on the state being left. A queued job leaves the queue
            // and the queued count, a running job drops its timeout and running count, and a
            // pending job touches neither. The caller must hold the write lock.
            removeFromJobQueue();
        }
        if (fState == 2) {
            stopJobRunning();
        }
        switchToFinishedState();
        PackageInfo.LOGGER.log(DistcompLevel.ONE,  workUnitTypeForPrinting() + " " + fNum + " has finished");
    }

    /**
     * Puts the job into the queued state and sets the submit time.
     */
    @SuppressWarnings("boxing")
    private void switchToQueuedState() {
        fState = 1;
        fSubmitTime = System.currentTimeMillis();
        recordEvent(1L);
        PackageInfo.LOGGER.log(DistcompLevel.ONE, workUnitTypeForPrinting() + " " + fNum + " has been queued");
    }
    
    
    /** Should be invoked when tasks are added to this job to inform job runner. */
    protected void notifyJobRunnerOfNewTask() {
        // Inform job runner that a new task exists.
        // Only do so if job is running.
        if (getState() == 2) {
            // Tasks added to a pending or queued job are not pushed to the runner here.
            fJobRunner.runAvailableTasks();
        }
    }

    /** Creates a task in storage and returns its Uuid. */
    private Uuid createTaskInStorage() throws StorageException {
        return fStorage.putTask(new TaskImpl(
                getID(),
                nextTaskSequenceNumber(),
                getWorkUnitUserName()));
    }

    /**
     * Rerun a job if rerun is enabled, otherwise cancel the job.
     */
    public void rerunOrCancel(CancelMessage cancelMessage) throws MJSException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " 
                + workUnitTypeForPrinting()
                + " "
                + fNum
                + " is being rerun or cancelled");
        // The narrower catches must stay ahead of the WorkUnitStateException and MJSException
        // ones, or the broader catch would take their cases. A job already being rerun is left as
        // is. Every other failure cancels the job with a message that combines the cause and the
        // original cancel message.
        try {
            // Will send as message to workers to remove these tasks
            for (WorkerTaskInfo workerTask : rerunJob(cancelMessage)) {
                getWorkerPool().removeTaskFromWorker(workerTask);
            }
        } catch (AlreadyRerunningException e) {
            // Already being rerun
        } catch (NoRerunsLeftException e) {
            cancel(new NoRerunsLeftMessage(e, cancelMessage));
        } catch (WorkUnitStateException wuse) {
            cancel(new IncorrectStateMessage(wuse, cancelMessage));
        } catch (MJSException mjse) {
            cancel(new CancelFailedMessage(mjse, cancelMessage));
        }
    }

    /** Cancel message internal to MJS which is used when there are no job reruns left. */
    private static class NoRerunsLeftMessage extends DelayedLocalizedCancelMessage {
        NoRerunsLeftMessage(NoRerunsLeftException exception, CancelMessage cancelMessage) {
            super(new mjs.JobNoRerunsLeft(exception.getMessage(), cancelMessage.getMessage()),
                  new com.mathworks.resources.parallel.mjs.JobNoRerunsLeft(exception.getLocalizedMessage(),
                      cancelMessage.getLocalizedMessage()));
        }
    }

    /** Cancel message internal to MJS which is used when a job is in an incorrect state to rerun. */
    private static class IncorrectStateMessage extends DelayedLocalizedCancelMessage {
        IncorrectStateMessage(WorkUnitStateException wuse, CancelMessage cancelMessage) {
            super(new mjs.JobIncorrectStateToRerun(wuse.getMessage(), cancelMessage.getMessage()),
                  new com.mathworks.resources.parallel.mjs.JobIncorrectStateToRerun(wuse.getLocalizedMessage(),
                      cancelMessage.getLocalizedMessage()));
        }
    }

    /** Cancel message internal to MJS which is used when a job rerun has failed. */
    private static class CancelFailedMessage extends DelayedLocalizedCancelMessage {
        CancelFailedMessage(MJSException e, CancelMessage cancelMessage) {
            super(new mjs.JobCancelFailed(e.getMessage(), cancelMessage.getMessage()),
                  new com.mathworks.resources.parallel.mjs.JobCancelFailed(e.getLocalizedMessage(),
                      cancelMessage.getLocalizedMessage()));
        }
    }

    /**
     * Performs all steps required to make the job ready to rerun
     * for the failure of a single task.
     * 
     * Caller should remove the returned tasks from the appropriate workers
     * after this method completes.
     * 
     * @param task the task that has failed
     * @param cancelMessage message describing cancellation.
     * @return tasks that need to be removed from workers
     * @throws MJSException if unable to rerun job
     */
    protected Collection<WorkerTaskInfo> rerunTask(TaskImpl task, CancelMessage cancelMessage)
        throws MJSException {
        return rerunTask(task, cancelMessage, true);
    }
    
    /**
     * Performs all steps required to make the job ready to rerun
     * for the failure of a single task.
     * 
     * Caller should remove the returned tasks from the appropriate workers
     * after this method completes.
     * 
     * @param task the task that has failed
     * @param cancelMessage message describing cancellation.
     * @param checkJobState Set to true if the job should be checked to
     * ensure it is in RUNNING state.
     * @return tasks that need to be removed from workers
     * @throws MJSException if unable to rerun job
     */
    private Collection<WorkerTaskInfo> rerunTask(
            final TaskImpl task,
            final CancelMessage cancelMessage,
            final boolean checkJobState) throws MJSException {
        return invokeWithWriteLock(
                new LockedInvocation<Collection<WorkerTaskInfo>>() {
                    public Collection<WorkerTaskInfo> invoke() throws MJSException {
                        // Check that the task can be rerun
                        task.checkTaskCanRerun();
                        // A single-task rerun is allowed only while the job runs. The task's own
                        // rerun check comes first.
                        if (checkJobState && fState != 2) {
                            throw new WorkUnitNotRunningException(workUnitTypeForPrinting());
                        }
                        // Tell the worker to remove the task
                        List<WorkerTaskInfo> workerTasks = new ArrayList<WorkerTaskInfo>();
                        // The worker info is taken before the task is reset by prepareToRerun.
                        workerTasks.add(task.getWorkerTaskInfo());
                        // Record the cancellation if the task is running
                        if (task.getState() == 2) {
                            // Only a running task (state 2) gets the cancellation recorded as its
                            // error.
                            task.setErrorIdentifier("distcomp:task:Cancelled");
                            task.setErrorMessage(cancelMessage.getLocalizedMessage());
                        }
                        // Set it to rerun (subtype dependent)
                        task.prepareToRerun();
                        return workerTasks;
                    }
                });
    }
    
    /** Exception for when a user attempts to rerun a work unit that is not running. */
    private static class WorkUnitNotRunningException extends WorkUnitStateException {
        private final BaseMsgID fMessageID;
        
        WorkUnitNotRunningException(String workUnitType) {
            fMessageID = new mjs.WorkUnitNotRunning(workUnitType);
        }
        
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    /**
     * Performs all steps required to make the job ready to rerun
     * for the failure of the entire job.
     * This method will only succeed if the job is currently in
     * the running state.
     * 
     * Caller should remove the returned tasks from the appropriate workers
     * after this method completes.
     * 
     * @param cancelMessage static, invocation independent message describing cancellation
     * @return tasks that need to be removed from workers
     * @throws MJSException if unable to rerun job
     */
    protected final Collection<WorkerTaskInfo> rerunJob(final CancelMessage cancelMessage) throws MJSException {
        return invokeWithWriteLock(
                new LockedInvocation<Collection<WorkerTaskInfo>>() {
                    public Collection<WorkerTaskInfo> invoke() throws MJSException {
                        checkJobCanRerun();
                        // Order matters here. The job first leaves the running state, which drops
                        // its timeout tracking and running count. Its tasks are then reset while
                        // the job is pending (state 0), which is why rerunTask is called with
                        // checkJobState false. Finally prepareToRerun puts the job back on the
                        // queue.
                        switchJobFromRunningToPending();
                        // Now prepare all tasks to rerun
                        Collection<WorkerTaskInfo> tasksToRemove;
                        try {
                            tasksToRemove = prepareAllTasksToRerun(cancelMessage);
                        } catch (WorkUnitStateException wuse) {
                            // If a task cannot be reset, the job, now pending, is cancelled
                            // instead, and finishJob touches neither counter for a pending job.
                            // The empty list means the caller removes nothing from workers.
                            cancel(new JobRerunFailedMessage(wuse));
                            return new ArrayList<WorkerTaskInfo>();
                        }
                        prepareToRerun();
                        return tasksToRemove;
                    }
                });
    }

    /** Cancel message internal to MJS which is used when a job rerun fails. */
    private static class JobRerunFailedMessage extends DelayedLocalizedCancelMessage {
        JobRerunFailedMessage(WorkUnitStateException wuse) {
            super(new mjs.JobRerunFailed(wuse.getMessage()), new com.mathworks.resources.parallel.mjs.JobRerunFailed(wuse.getLocalizedMessage()));
        }
    }

    protected void checkJobCanRerun() throws WorkUnitStateException, StorageException {
        // Pending or queued jobs are already being rerun
        if (fState <= 1) {
            // State 0 (pending) or 1 (queued) means an earlier rerun has already put the job back,
            // and rerunOrCancel ignores this exception.
            throw new AlreadyRerunningException(new job.JobAlreadyRerunning());
        }
        // Only rerun jobs that are currently running,
        // otherwise we might rerun a finished or already failed job
        if (fState != 2) {
            // Only state 2 is accepted, so a finished job is never put back on the queue.
            throw new WorkUnitNotRunningException(workUnitTypeForPrinting());
        }
    }
    
    /**
     * Transition the job so it appears as if it had never
     * been added to the job queue. 
     *
     */
    private void switchJobFromRunningToPending() {
        // Takes the write lock again while rerunJob already holds it. The job is not removed from
        // the queue here because a running job left the queue when it started.
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                stopJobRunning();
                setWorkUnitToPending();
                return null;
            }});
    }

    private Collection<WorkerTaskInfo> prepareAllTasksToRerun(CancelMessage cancelMessage)
        throws MJSException {
        List<WorkerTaskInfo> tasksToRemove = new ArrayList<WorkerTaskInfo>();
        // getTasks takes the read lock while this thread already holds the write lock from
        // rerunJob. Destroyed tasks are skipped rather than treated as a rerun failure.
        for (Uuid taskID : getTasks()) {
            TaskImpl task;
            try {
                task = (TaskImpl)fStorage.readWorkUnit(taskID);
            } catch (WorkUnitNotFoundException wunf) {
                // Task has already been destroyed, ignore.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: a task of the rerunning " + workUnitTypeForPrinting()
                                + " has been " + "destroyed (thus, it will not rerun)");
                continue;
            }
            tasksToRemove.addAll(prepareTaskToRerun(task, cancelMessage));
        }
        return tasksToRemove;
    }

    protected Collection<WorkerTaskInfo> prepareTaskToRerun(TaskImpl task, CancelMessage cancelMessage)
                throws MJSException {
        try {
            // checkJobState is false because rerunJob has already moved the job to pending, and
            // the running check in rerunTask would otherwise reject every task.
            return rerunTask(
                    task,
                    cancelMessage,
                    false);
        } catch (AlreadyRerunningException e) {
            // Log and ignore problems with rerunning the individual task
            // No need to remove from worker
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: task " + task.getNum() + " is already being rerun");
            return new ArrayList<WorkerTaskInfo>();
        }
    }
    
    protected void prepareToRerun() throws MJSException {
        addToJobQueueForRerun();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "rerun: " + workUnitTypeForPrinting() + " " + fNum + " has been successfully prepared to rerun");
    }
    
    private void addToJobQueueForRerun() throws MJSException {
        switchToQueuedStateForRerun();
        fStorage.addToQueue(getID());
        fJobCounter.incQueuedJobs();
    }

    private void switchToQueuedStateForRerun() {
        // Unlike switchToQueuedState, no event is recorded. fWorkersToUse keeps the value from the
        // original submit, and fSubmitTime is overwritten with the rerun time.
        fState = 1;
        fSubmitTime = System.currentTimeMillis();
        PackageInfo.LOGGER.log(DistcompLevel.ONE, workUnitTypeForPrinting() + " " + fNum + " has been re-queued");
    }

    /**
     * Resets the counter used to generate the next task sequence number to 1.
     * 
     * Only appropriate when no tasks of the job are currently
     * being created on other threads.
     */
    protected void resetTaskSequenceNum() throws MJSException {
        invokeWithWriteLock(
                new LockedInvocation<Void>() {
                    public Void invoke() throws StorageException {
                        // This sets the counter itself, so the next task created gets 2, not 1.
                        fCurrentTaskSequence = 1;
                        return null;
                    }
                });
    }

    
    // Returns the next available sequence number.
    @SuppressWarnings("boxing")
    protected long nextTaskSequenceNumber() {
        return invokeWithWriteLock(
                new LockedInvocationNoException<Long>() {
                    @Override
                    public Long invoke() {
                        // Pre-increment: from the initial 0 the first task gets 1. The write lock
                        // keeps numbers unique across concurrent task creation.
                        fCurrentTaskSequence++;
                        return fCurrentTaskSequence;
                    }
                }).longValue();
    }

    public NontransferableCredentials getCredentials() throws MJSException {
        return invokeWithReadLock(new LockedInvocation<NontransferableCredentials>() {
            public NontransferableCredentials invoke() throws MJSException {
                if (fCredentials != null) {
                    NontransferableCredentials nonTransferableCredentials = 
                        fCredentials.unpack(SALT, fStorageCryptoModule.getDecryptor());
                    return nonTransferableCredentials;
                } else {
                    return null;
                }
            }
        });
    }
    
    /** Make toString more informative. */
    public String toString() {
        // For example, a job named "fit" with fNum 7 prints "fit (Job7): " followed by its ID.
        return fName + " (" + getDefaultName() + "): " + getID();
    }

}
