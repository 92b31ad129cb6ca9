/*
 * Keeps the server-side state of one job: scheduling limits, worker path and file settings, four
 * large data items, a key-value store, encrypted credentials and the link to its tasks in job
 * storage. Nearly every getter and setter runs its body as a locked invocation: reads take the
 * read lock and busy state, writes take the write lock and trigger a storage update, and large
 * data writes run under a downgraded state-changing lock. The storage, large data storage, crypto
 * modules and task dispatcher are transient, so after create deserializes a job the package
 * setters have to supply them again before storage, data or credentials are used. Credentials
 * arrive encrypted for transfer, are re-encrypted with the storage crypto module for keeping, and
 * are decrypted again when a worker needs them. Tasks are looked up by job ID in storage rather
 * than held in this object, and destroy cancels the job before deleting its tasks, data and
 * record.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.core.TaskDispatcher;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialsNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.InMemoryOrNullLargeDataReader;
import com.mathworks.toolbox.distcomp.mjs.storage.JobStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadOnlyWorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore.KeyValueStore;
import com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore.KeyValueStoreEvent;
import com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore.KeyValueStoreException;
import com.mathworks.toolbox.distcomp.mjs.workunit.keyvaluestore.KeyValueStoreIOException;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobCorruptionInfo;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobCorruptionLevel;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;
import com.mathworks.toolbox.distcomp.util.StringUtils;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Holds a MATLAB job.
 */
public abstract class JobImpl extends WorkUnitImpl implements Job {

    private static final long serialVersionUID = -5893001293100798067L;
    
    public static final int INTERACTIVE_JOB = 1;
    public static final int BATCH_JOB = 0;
    
    // Properties modifiable by client
    private String fTag;
    /**
     * Both tags change through setTag and setApiTag without any state check, so they can be edited
     * in any job state; the API tag is not taken from JobInfo and is read back only by getApiTag
     * and the status data.
     */
    private String fApiTag;
    
    // Properties set by scheduler
    protected int fMaxWorkers = Integer.MAX_VALUE;
    /**
     * Defaults are no upper bound on workers (Integer.MAX_VALUE) and a minimum of one; they are
     * replaced by setMaxWorkers, setMinWorkers or by copying a JobInfo.
     */
    protected int fMinWorkers = 1;
    
    // Properties set by MJS

    /**
     * This flag indicates whether the MATLAB workers must be restarted after
     * every task.
     */
    private boolean fRestartWorker;
    
    /**
     * Number of computational threads MATLAB workers should use by default. By
     * default this is equal to 1.
     */
    private int fNumThreads = 1;    
    
    private boolean fAutoAddClientPath;
    /**
     * Automatic file attachment starts enabled, whereas the other two booleans, fAutoAddClientPath
     * and fRestartWorker, start false.
     */
    private boolean fAutoAttachFiles = true;
    private String[] fFileDepPathList;
    private String[] fAutoAttachedFileList;
    /**
     * The path list and the number of paths to append travel together into worker JobData;
     * setPathList stores a defensive copy, while setWorkUnitInfo and setWorkUnitInfoSmallItems
     * keep the array reference taken from JobInfo.
     */
    private String[] fPathList;
    private int fNumPathsToAppend;
    /**
     * Held as an opaque byte array: setProductList stores a copy, and the same array is handed
     * unchanged to JobInfo and to worker JobData.
     */
    private byte[] fProductList;
    /**
     * The four large items are created once in the constructor and collected by
     * getLargeStorageItems, which drives metrics, storage binding, size totals and deletion for
     * all of them together.
     */
    private final LargeStorageItem fFileDepDataItem;
    private final LargeStorageItem fJobScopeDataItem;
    private final LargeStorageItem fAttachedFilePathsItem;
    private final LargeStorageItem fMATLABDrivePathMapItem;
    /**
     * Per-job key-value entries; the store shares the large data storage with the items and its
     * sizes are added into this job's storage and in-memory totals.
     */
    private final KeyValueStore fKeyStore;
    /**
     * Minus one means the job has not been submitted; getSubmitTime then returns null and
     * getSubmitTimeString returns an empty string.
     */
    protected long fSubmitTime = -1L;
    /**
     * Starts at minus one and is changed only by setPriority, which applies it without a state
     * check.
     */
    private long fPriority = -1;
    private String[] fEnvironmentVariables;

    /**
     * Transient, so Java serialization drops it; create restores it from its argument after
     * deserializing the job.
     */
    private transient int fJobMLType;
    
    /** 
     * The MATLAB execution mode. See {@link JobInfo}
     */
    protected int fMATLABExecutionMode;
    
    /** The MATLAB release the job was submitted from. */
    private String fMATLABRelease;
    
    /**
     * Set together with the base class work unit storage by setJobStorage; all task lookups by job
     * ID go through it.
     */
    protected transient JobStorage fStorage;
    protected transient TaskDispatcher fTaskDispatcher;
    
    /** The number of tasks that are not finished. */
    protected transient int fNumUnfinishedTasks;
    
    /**
     * Counter behind task sequence numbers: nextTaskSequenceNumber pre-increments it, so a new
     * job's first task gets 1, the second 2, and so on.
     */
    private long fCurrentTaskSequence = 0;
    
    /**
     * The job's credentials in stored, encrypted form, prepared with fStorageCryptoModule and
     * SALT; null until setWorkUnitInfo or updateJobCredentials sets them.
     */
    private TransferableCredentials fCredentials;
    
    /**
     * @see #fCredentials
     */
    protected JobExecutionOptions fJobExecutionOptions = JobExecutionOptions.DEFAULT; 
    
    /*
     * These are transient because after deserialization these values need to be reset.
     * They are used to decrypt and encrypt the job's credentials.
     */
    private transient CryptoModuleProvider fTransferCryptoModule;
    /**
     * Encrypts credentials when they are stored into fCredentials and decrypts them in
     * getCredentials, so the same module has to be in place for both directions.
     */
    private transient CryptoModule fStorageCryptoModule; 
    
    /** Needed to store the credential in the shared DB. */
    private static final byte[] SALT=new byte[0];
    
    /**
     * Also handed to each large item and the key store by setLargeDataStorage, which is how they
     * read and write their bytes.
     */
    private transient DataStorage fLargeDataStorage;
    
    
    /**
     * Uses the system clock for the work unit's timestamps; the other constructor accepts a
     * TimeProvider so the clock can be replaced.
     */
    protected JobImpl(int jobMLType, String name, int inMemoryLargeDataLimitBytes) {
        this(jobMLType, name, new SystemTimeProvider(), inMemoryLargeDataLimitBytes);
    }
    
    /**
     * Builds the base work unit, sets the default name and job type, then creates the four large
     * items and the key store, each keyed by this job's ID from getID.
     */
    protected JobImpl(int jobMLType, String name, TimeProvider timeProvider, int inMemoryLargeDataLimitBytes) {
        super(name, timeProvider);
        
        // The name argument does not become the job name: the default built from the job number
        // replaces it, and the argument is only passed to the large items and key store.
        fName = getDefaultName();
        fJobMLType = jobMLType;

        // Create the LargeStorageItems for this job.
        fFileDepDataItem = LargeStorageItem.createJobItem(
                getID(),
                inMemoryLargeDataLimitBytes,
                name,
                JobManagerMetrics.WorkUnitData.JOB_ATTACHED_FILES);
        // Job scope data is counted under the JOB_DATA metric, while the other three items are all
        // given the JOB_ATTACHED_FILES metric.
        fJobScopeDataItem = LargeStorageItem.createJobItem(
                getID(),
                inMemoryLargeDataLimitBytes,
                name,
                JobManagerMetrics.WorkUnitData.JOB_DATA);
        fAttachedFilePathsItem = LargeStorageItem.createJobItem(
                getID(),
                inMemoryLargeDataLimitBytes,
                name,
                JobManagerMetrics.WorkUnitData.JOB_ATTACHED_FILES);
        fMATLABDrivePathMapItem = LargeStorageItem.createJobItem(
                getID(),
                inMemoryLargeDataLimitBytes,
                name,
                JobManagerMetrics.WorkUnitData.JOB_ATTACHED_FILES);
        fKeyStore = new KeyValueStore(getID(), name);
    }

    /**
     * Initializes the metrics of this job, its large data items, its
     * key-value store and its tasks.
     */
    @Override
    public void initMetrics() {
        // Order is base work unit, then the four large items, then the key store, then every task;
        // the task step reads tasks from fStorage, so job storage has to be set first.
        super.initMetrics();
        getLargeStorageItems().forEach(LargeStorageItem::initMetrics);
        fKeyStore.initMetrics();
        forEachTask(TaskImpl::initMetrics);
    }

    /**
     * Keeps the same storage in two places: the base class uses it for generic work unit reads and
     * updates, and this class uses fStorage for job and task queries.
     */
    void setJobStorage(JobStorage storage) {
        setWorkUnitStorage(storage);
        fStorage = storage;
    }
    
    protected JobStorage getJobStorage() {
        return fStorage;
    }
    
    /**
     * Tells the base class to reread this work unit through readJob; the WorkUnitData handles
     * below also use it to fetch a fresh copy of the job.
     */
    @Override
    protected final ReadOnlyWorkUnitStorage.ReadFcn getWorkUnitReadFcn() {
        return ReadOnlyWorkUnitStorage::readJob;
    }

    /**
     * Routes the base class storage update to updateJob; the cast holds because this function is
     * only ever applied to job work units.
     */
    @Override
    protected final WorkUnitStorage.UpdateFcn getWorkUnitUpdateFcn() {
        return (storage, wu) -> storage.updateJob((JobImpl) wu);
    }

    /**
     * Binds every large item and the key store to the given storage; reading or writing job data,
     * key-value entries or their sizes depends on this having been called after construction or
     * deserialization.
     */
    void setLargeDataStorage(DataStorage storage) {
        fLargeDataStorage = storage;
        for (LargeStorageItem item : getLargeStorageItems()) {
        	item.setStorage(storage);
        }
        fKeyStore.setStorage(storage);
    }
    
    /**
     * Used to decrypt credentials that arrive in JobInfo or from a credential provider; it is
     * transient, so it is supplied again after deserialization.
     */
    void setTransferCryptoModule(CryptoModuleProvider transferCryptoModule) {
        fTransferCryptoModule = transferCryptoModule;
    }
    
    void setStorageCryptoModule(CryptoModule storageCryptoModule) {
        fStorageCryptoModule = storageCryptoModule;
    }
    
    void setTaskDispatcher(TaskDispatcher taskDispatcher) {
        fTaskDispatcher = taskDispatcher;
    }

    /**
     * Rebuilds a job from serialized bytes and then restores the transient job type, which
     * serialization does not carry; storage, crypto modules and dispatcher still need their
     * setters afterwards.
     */
    public static JobImpl create(
            byte[] data,
            long inMemoryLargeDataLimitBytes,
            int purpose,
            int jobMLType) throws IOException, ClassNotFoundException {
        JobImpl jobImpl = (JobImpl) deserialize(data, inMemoryLargeDataLimitBytes,
        		purpose);
        jobImpl.fJobMLType = jobMLType;
        return jobImpl;
    }

    // Applies all the given property getters to this job under a single read lock.
    @Override
    public void getJobProperties(
    		final List<PropertyGet<?, ? super Job >> gets) throws MJSException{
    	// All getters in the list run under one read lock, so the values they collect are
    	// consistent with each other instead of being taken at different moments.
    	invokeWithReadLockAndBusyState(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                for (PropertyGet<?, ? super Job> get:gets){
                	get.apply(JobImpl.this);
                }
                return null;
            }
        });
    }
    
    // Applies all the given property setters to this job under a single write lock.
    @Override
    public void setJobProperties(
    		final List<PropertySet<?, ? super Job>> sets) throws MJSException{
    	// All setters in the list run under one write lock with one storage update, so either the
    	// whole batch is applied inside that lock or an MJSException from a setter stops the
    	// remaining ones.
    	invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                for (PropertySet<?, ? super Job> set:sets){
                	set.apply(JobImpl.this);
                }
                return null;
            }
        });
    }
    
    @Override
    public String getTag() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                return fTag;
            }
        });
    }
    
    @Override
    public String getApiTag() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                return fApiTag;
            }
        });
    }

    @Override
    public Uuid[] getTasks() throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<Uuid[]>() {
            @Override
            public Uuid[] invoke() throws MJSException {
                // Task IDs come from storage on each call rather than from a cached list, so the
                // result reflects tasks created or removed since the last call.
                return fStorage.readTasksByJobID(getID());
            }
        });
    }
    
    @Override
    public TaskIDAndNum[] getTaskIDAndNums() throws MJSException{
        return invokeWithReadLockAndBusyState(new LockedInvocation<TaskIDAndNum[]>() {
            @Override
            public TaskIDAndNum[] invoke() throws MJSException{
                return fStorage.readTasksAndNumsByJobID(getID());
            }
        });
    }
    
    
    /**
     * Wraps the multi-state query with a one-element state array and returns its only row.
     */
    public Uuid[] getTasks(final int state) throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<Uuid[]>() {
            @Override
            public Uuid[] invoke() throws MJSException {
                return fStorage.readTasksByJobIDAndState(getID(), new int[] {state})[0];
            }
        });
    }
    
    /**
     * Reads straight from storage without taking this job's lock or busy state; callers in this
     * class use it inside their own locked sections.
     */
    public TaskImpl readTask(Uuid taskID) throws StorageException {
        return fStorage.readTask(taskID);
    }
    
    /**
     * Returns one row of task IDs per requested state, in the same order as taskStates; for
     * example states {a, b} give result[0] for a and result[1] for b.
     */
    @Override
    public Uuid[][] getTasks(final int[] taskStates) throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<Uuid[][]>() {
            @Override
            public Uuid[][] invoke() throws StorageException {
                return fStorage.readTasksByJobIDAndState(getID(), taskStates);
            }
        });
    }
    
    @Override
    public boolean isRestartWorker() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Boolean>() {
            @Override
            public Boolean invoke() {
                return fRestartWorker;
            }
        }).booleanValue();
    }
    
    @Override
    public int getMaxWorkers() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fMaxWorkers;
            }
        }).intValue();
    }
    
    @Override
    public int getMinWorkers() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fMinWorkers;
            }
        }).intValue();
    }
    
    @Override
    public int getNumThreads() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fNumThreads;
            }
        }).intValue();
    }

    @Override
    public byte[] getProductList() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<byte[]>() {
            @Override
            public byte[] invoke() {
                return fProductList;
            }
        });
    }

    /**
     * Reads the item immediately through the caller's reader, under busy state only; the read lock
     * is not taken for it.
     */
    public LargeData getFileDepData(final LargeDataReader reader) throws MJSException {
        return invokeWithBusyState(() -> reader.read(fFileDepDataItem));
    }

    /**
     * Returns a handle rather than the bytes: it carries the storage, job ID, read function,
     * current size and a lambda that picks this item out of a freshly read job, so the data can be
     * fetched later from storage; unlike the other handles it also passes true.
     */
    @Override
    public WorkUnitData getFileDepData2() {
        return new WorkUnitData(
        		fStorage, getID(), getWorkUnitReadFcn(),
                fFileDepDataItem.getNumBytes(), (impl) -> ((JobImpl) impl).fFileDepDataItem, true);
    }

    /**
     * Same pattern as getFileDepData, applied to the job scope data item.
     */
    public LargeData getJobScopeData(final LargeDataReader reader) throws MJSException {
        return invokeWithBusyState(() -> reader.read(fJobScopeDataItem));
    }

    @Override
    public WorkUnitData getJobScopeData2() {
        return new WorkUnitData(
        		fStorage, getID(), getWorkUnitReadFcn(),
                fJobScopeDataItem.getNumBytes(), (impl) -> ((JobImpl) impl).fJobScopeDataItem);
    }

    /**
     * Same pattern as getFileDepData, applied to the attached file paths item.
     */
    public LargeData getAttachedFilePaths(final LargeDataReader reader) throws MJSException {
        return invokeWithBusyState(() -> reader.read(fAttachedFilePathsItem));
    }

    @Override
    public WorkUnitData getAttachedFilePaths2() {
        return new WorkUnitData(
        		fStorage, getID(), getWorkUnitReadFcn(),
                fAttachedFilePathsItem.getNumBytes(), (impl) -> ((JobImpl) impl).fAttachedFilePathsItem);
    }

    /**
     * Same pattern as getFileDepData, applied to the MATLAB Drive path map item.
     */
    public LargeData getMATLABDrivePathMap(final LargeDataReader reader) throws MJSException {
        return invokeWithBusyState(() -> reader.read(fMATLABDrivePathMapItem));
    }

    @Override
    public WorkUnitData getMATLABDrivePathMap2() {
    	return new WorkUnitData(
        		fStorage, getID(), getWorkUnitReadFcn(),
                fMATLABDrivePathMapItem.getNumBytes(), (impl) -> ((JobImpl) impl).fMATLABDrivePathMapItem);
    }

    @Override
    public boolean getAutoAddClientPath() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Boolean>() {
            @Override
            public Boolean invoke() {
                return fAutoAddClientPath;
            }
        }).booleanValue();
    }

    @Override
    public boolean getAutoAttachFiles() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Boolean>() {
            @Override
            public Boolean invoke() {
                return fAutoAttachFiles;
            }
        }).booleanValue();
    }

    @Override
    public String[] getFileDepPathList() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            @Override
            public String[] invoke() {
                return fFileDepPathList;
            }
        });
    }
    
    @Override
    public String[] getAutoAttachedFileList() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            @Override
            public String[] invoke() {
                return fAutoAttachedFileList;
            }
        });
    }

    @Override
    public String[] getPathList() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            @Override
            public String[] invoke() {
                return fPathList;
            }
        });
    }
    
    @Override
    public int getNumPathsToAppend() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fNumPathsToAppend;
            }
        }).intValue();
    }
    
    @Override
    public Date getSubmitTime() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Date>() {
            @Override
            public Date invoke() {
                return getSubmitTimeNoLock();
            }
        });
    }

    @Override
    public String getSubmitTimeString() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                // Formats the submit time with Date.toString, or gives an empty string while the
                // time is still the minus-one sentinel.
                return fSubmitTime == -1 ? "" : new Date(fSubmitTime).toString();
            }
        });
    }

    /**
     * Caller must already hold a lock; getSubmitTime and getStatusData both call it inside a
     * locked invocation.
     */
    private Date getSubmitTimeNoLock() {
        return fSubmitTime == -1 ?
                null : new Date(fSubmitTime);
    }

    @Override
    public JobInfo getWorkUnitInfo() throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<JobInfo>() {
            @Override
            public JobInfo invoke() throws MJSException {
                // Task IDs are read inside the same read lock as the fields, so the info pairs the
                // job's properties with the task list as it stood at that moment.
                Uuid[] taskIDs = fStorage.readTasksByJobID(getID());

                JobInfo results = new JobInfo(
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
                        fNumPathsToAppend,
                        fAutoAddClientPath,
                        getWorkUnitUserName(),
                        fProductList,
                        taskIDs,
                        fJobMLType,
                        fMATLABExecutionMode,
                        fEnvironmentVariables, null);
                // The release is not a constructor argument of JobInfo, so it is set on the result
                // separately before it is returned.
                results.setMATLABRelease(fMATLABRelease);
                return results;
            }
        });
    }
    
    @Override
    public int getMATLABExecutionMode() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fMATLABExecutionMode;
            }
        }).intValue();
    }
    
    @Override
    public String getMATLABRelease() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override
            public String invoke() {
                return fMATLABRelease;
            }
        });
    }
    
    @Override
    public long getPriority() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Long>() {
            @Override
            public Long invoke() {
                return fPriority;
            }
        }).longValue();
    }

    @Override
    public String[] getEnvironmentVariableNames() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            @Override
            public String[] invoke() {
                return fEnvironmentVariables;
            }
        });
    }
    
    /**
     * Works in two phases: inside the read lock it sums storage bytes and counts tasks per state
     * while collecting each task's status info, and after releasing the lock it derives error,
     * warning and finished-ok lists from those collected infos.
     */
    @Override
    public JobStatusData getStatusData() {
        final ArrayList<JobCorruptionInfo> jobCorruptionInfos = new ArrayList<JobCorruptionInfo>(); 
        
        final List<TaskStatusInfo> taskStatusInfos = new ArrayList<TaskStatusInfo>();
        JobStatusInfo jobStatusInfo = invokeWithReadLock(new LockedInvocationNoException<JobStatusInfo>() {
            @Override
            public JobStatusInfo invoke() {
                long storageBytes = getStorageBytesWithoutTasksNoLock();
                
                // An array of numTasksInEachState where the indexes are the different task states
                int[] numTasksInEachState = new int[] {0, 0, 0, 0};
                
                // A storage failure partway through keeps the counts and infos gathered so far and
                // records a corruption entry instead of failing the whole call.
                try {
                    Uuid[] taskIDs = fStorage.readTasksByJobID(getID());
    
                    for (Uuid taskID : taskIDs) {
                        TaskStatusInfo taskStatusInfo = readTask(taskID).getTaskStatusInfo();
                        int taskState = taskStatusInfo.getState();
                        storageBytes += taskStatusInfo.getStorageBytes();
                        taskStatusInfos.add(taskStatusInfo);
                        
                        // Only states 0 to 3 are counted; a task with any higher state is still
                        // added to the infos and its bytes, but falls into no counter.
                        if (taskState < numTasksInEachState.length) {
                            // For each taskState we keep a running total of all the tasks in that state
                            numTasksInEachState[taskState]++;
                        }
                    }
                    
                } catch (StorageException e) {
                    // The corruption level says errored task details cannot be given, and the
                    // exception's localized message goes with it to the job monitor.
                    jobCorruptionInfos.add(new JobCorruptionInfo(JobCorruptionLevel.CANNOT_PROVIDE_ERRORED_TASK_INFORMATION, e.getLocalizedMessage()));
                }
    
                // Indexes map as 0 pending, 1 queued, 2 running, 3 finished; for example task
                // states 0, 2, 2, 3 give counts 1, 0, 2, 1.
                int totalPendingTasks = numTasksInEachState[0];
                int totalQueuedTasks = numTasksInEachState[1];
                int totalRunningTasks = numTasksInEachState[2];
                int totalFinishedTasks = numTasksInEachState[3];
                
                return new JobStatusInfo(
                        (int) fNum,
                        fJobMLType,
                        getUserNameNoLock(),
                        getCreateTimeNoLock(),
                        getSubmitTimeNoLock(),
                        getFinishTimeNoLock(),
                        fState,
                        storageBytes,
                        totalPendingTasks,
                        totalQueuedTasks,
                        totalRunningTasks,
                        totalFinishedTasks,
                        fApiTag,
                        fTag);
            }
        });
        
        // The total includes queued tasks even though the queued count itself is not passed on;
        // with counts 1, 0, 2, 1 the total is 4.
        int totalTasks = jobStatusInfo.getTotalPendingTasks() + jobStatusInfo.getTotalQueuedTasks() + 
                jobStatusInfo.getTotalRunningTasks() + jobStatusInfo.getTotalFinishedTasks();
                
        List<Integer> tasksWithError = new ArrayList<Integer>();
        List<Integer> tasksWithWarning = new ArrayList<Integer>();
        
        int tasksFinishedOk = 0;
        // Only state 3 tasks are examined: an errored task goes to the error list, any other
        // finished task counts as finished ok, and warnings are listed independently, so a task
        // can be in both the error and warning lists.
        for (TaskStatusInfo taskStatusInfo : taskStatusInfos) {
            // Only finished tasks are counted
            if (taskStatusInfo.getState() == 3) {
                if (taskStatusInfo.hasError()) {
                    tasksWithError.add(taskStatusInfo.getId());
                } else {
                    tasksFinishedOk++;
                }
                if (taskStatusInfo.hasWarnings()) {
                    tasksWithWarning.add(taskStatusInfo.getId());
                }
            }
        }
        
        // The Integer lists are unboxed into plain int arrays of task IDs for JobStatusData.
        int[] tasksError = toIntArray(tasksWithError);
        int[] tasksWarning = toIntArray(tasksWithWarning);
        
        JobCorruptionInfo[] corruptionInfos = jobCorruptionInfos.toArray(new JobCorruptionInfo[jobCorruptionInfos.size()]);
        
        String mlFunctionName = "";
        // With no tasks, or when the task read failed before any info was gathered, the function
        // name stays empty.
        if (!taskStatusInfos.isEmpty()) {
            // Use the function name of the first task
            mlFunctionName = taskStatusInfos.get(0).getMLFunctionName();
        }
        
        return JobStatusData.createFromWorkUnit(
                jobStatusInfo.getID(),
                jobStatusInfo.getMLJobType(),
                jobStatusInfo.getUsername(), 
                jobStatusInfo.getCreateTime(),
                jobStatusInfo.getSubmitTime(), 
                jobStatusInfo.getFinishTime(),
                jobStatusInfo.getState(),
                jobStatusInfo.getStorageBytes(),
                jobStatusInfo.getTotalPendingTasks(), 
                jobStatusInfo.getTotalRunningTasks(),
                jobStatusInfo.getTotalFinishedTasks(), 
                totalTasks,
                jobStatusInfo.getTag(),
                jobStatusInfo.getApiTag(),
                tasksFinishedOk, 
                tasksError, 
                tasksWarning,
                mlFunctionName,
                corruptionInfos);
    }
    
    /**
     * Copies element by element into a new array of the same size; an empty list gives an empty
     * array.
     */
    private int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = list.get(i).intValue();
        return ret;
    }
    
    @Override
    public int getJobMLType() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() {
                return fJobMLType;
            }
        }).intValue();
    }
    
    /**
     * Holds the read lock for the whole sum: the job's own bytes plus the bytes of every task read
     * from storage, so a task that cannot be read makes the call throw.
     */
    @Override
    public long getStorageBytes() throws StorageException {
        try (StateViewingLock ignored = getReadLock()) {
            long bytes = getStorageBytesWithoutTasksNoLock();

            Uuid[] taskIDs = fStorage.readTasksByJobID(getID());
            for (Uuid taskID : taskIDs)
                bytes += readTask(taskID).getStorageBytes();

            return bytes;
        }
    }
    
    /**
     * Adds the job object's own stored size, the stored sizes of the four large items and the key
     * store's size; caller must hold a lock.
     */
    private long getStorageBytesWithoutTasksNoLock() {
        return getObjectStorageSizeNoLock() +
        		getLargeStorageItems().stream().mapToLong(LargeStorageItem::getStorageBytes).sum() + 
        		fKeyStore.getStorageBytes();
    }

    /**
     * Counts only bytes kept in memory by the large items and the key store, not the size of the
     * job object itself.
     */
    @Override
    protected long getInMemoryLargeDataBytesNoLock() {
        return getLargeStorageItems().stream().mapToLong(LargeStorageItem::getInMemoryBytes).sum() + 
        		fKeyStore.getInMemoryBytes();
    }

    /**
     * Builds a new fixed-order list on each call: file dependencies, job scope data, attached file
     * paths, then the MATLAB Drive path map.
     */
    private Collection<LargeStorageItem> getLargeStorageItems() {
    	return Arrays.asList(fFileDepDataItem, fJobScopeDataItem, fAttachedFilePathsItem, fMATLABDrivePathMapItem);
    }
    
    /**
     * Changes the job and every task under one write lock with storage update, so the job and its
     * tasks are updated together.
     */
    @Override
    public void setAuthorisedUsers(final String[] users) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                setWorkUnitAuthorisedUsers(users);
                setAuthorisedUsersOfAllTasks(users);
                return null;
            }
        });
    }
    
    /**
     * A task that has disappeared from the database is logged and skipped, so the remaining tasks
     * still get the new users; other storage errors propagate.
     */
    private void setAuthorisedUsersOfAllTasks(String[] users) throws MJSException {
        Uuid[] taskIDs = fStorage.readTasksByJobID(getID());
        
        for (Uuid taskID : taskIDs) {
            try {
                readTask(taskID).setAuthorisedUsers(users);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's authorized users: " +
                    "one of its tasks could not be retrieved from the database.");
            }
        }
    }
    
    /**
     * A null user name leaves both the job and its tasks unchanged while still going through the
     * lock and storage update.
     */
    @Override
    public void setUserName(final String userName) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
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
     * Same per-task loop as for authorised users: missing tasks are logged and skipped, others
     * propagate their error.
     */
    private void setUserNameOfAllTasks(String userName) throws MJSException {
        Uuid[] taskIDs = fStorage.readTasksByJobID(getID());
        
        for (Uuid taskID : taskIDs) {
            try {
                readTask(taskID).setUserName(userName);
            } catch (WorkUnitNotFoundException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected problem while changing a job's user name: " +
                        "one of its tasks could not be retrieved from the database.");
            }
        }
    }
    
    @Override
    public void setTag(final String tag) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                fTag = tag;
                return null;
            }
        });
    }
    
    @Override
    public void setApiTag(final String apiTag) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                fApiTag = apiTag;
                return null;
            }
        });
    }
    
    /**
     * This setter and the other state-checked setters call checkStateBeforeSet first, inside the
     * write lock, so a job in a state that forbids the change throws before the field is touched.
     */
    @Override
    public void setRestartWorker(final boolean restart) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("RestartWorker");
                fRestartWorker = restart;
                return null;
            }
        });
    }
    
    @Override
    public void setMaxWorkers(final int maxWorkers) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("MaximumNumberOfWorkers");
                fMaxWorkers = maxWorkers;
                return null;
            }
        });
    }

    @Override
    public void setMinWorkers(final int minWorkers) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("MinimumNumberOfWorkers");
                fMinWorkers = minWorkers;
                return null;
            }
        });
    }
    
    @Override
    public void setNumThreads(final int numThreads) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("NumThreads");
                fNumThreads = numThreads;
                return null;
            }
        });
    }

    @Override
    public void setProductList(final byte[] productList) throws MJSException {
        // Copy the product list when we set it.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("ProductList");
                fProductList = productList == null ?
                        null : Arrays.copyOf(productList, productList.length);
                return null;
            }
        });
    }

    /**
     * The state-changing lock carries a storage update; the write itself runs through
     * invokeWithDowngradedLock, and try-with-resources releases the lock even if the state check
     * or write throws.
     */
    @Override
    public void setFileDepDataItem(final TransferableData fileDepData) throws MJSException {
        try (StateChangingLock lock = getLockStorageUpdate()) {
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    checkStateBeforeSet("FileDependencies");
                
                    fFileDepDataItem.write(fileDepData);
                    return null;
                }
            });
        }
    }

    @Override
    public void setJobScopeDataItem(final TransferableData jobScopeData) throws MJSException {
        try (StateChangingLock lock = getLockStorageUpdate()) {
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    checkStateBeforeSet("JobData");
                
                    fJobScopeDataItem.write(jobScopeData);
                    return null;
                }
            });        
        }
    }

    /**
     * Unlike the other three large data setters, this one writes without calling
     * checkStateBeforeSet, so it goes ahead in any state the lock permits.
     */
    @Override
    public void setAttachedFilePathsItem(final TransferableData attachedFilePaths) throws MJSException {
        try (StateChangingLock lock = getLockStorageUpdate()) {
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    fAttachedFilePathsItem.write(attachedFilePaths);
                    return null;
                }
            });        
        }
    }
    
    @Override
    public void setMATLABDrivePathMapItem(final TransferableData matlabDrivePathMap) throws MJSException {
        try (StateChangingLock lock = getLockStorageUpdate()) {
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    checkStateBeforeSet("MATLABDrivePathMap");
                    fMATLABDrivePathMapItem.write(matlabDrivePathMap);
                    return null;
                }
            });        
        }
    }

    @Override
    public void setAutoAddClientPath(final boolean autoAddClientPath) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("AutoAddClientPath");
                fAutoAddClientPath = autoAddClientPath;
                return null;
            }
        });
    }

    @Override
    public void setAutoAttachFiles(final boolean autoAttachFiles) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("AutoAttachFiles");
                fAutoAttachFiles = autoAttachFiles;
                return null;
            }
        });
    }
    
    @Override
    public void setFileDepPathList(final String[] fileDepPathList) throws MJSException {
        // Copy the list so that later changes by the caller have no effect.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("FileDependenciesPathList");
                fFileDepPathList = fileDepPathList == null ?
                        null : Arrays.copyOf(fileDepPathList, fileDepPathList.length);
                return null;
            }
        });
    }
    
    @Override
    public void setAutoAttachedFileList(final String[] autoAttachedFileList) throws MJSException {
        // Copy the list so that later changes by the caller have no effect.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("AutoAttachedFileList");
                fAutoAttachedFileList = autoAttachedFileList == null ?
                        null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
                return null;
            }
        });
    }
    
    @Override
    public void setPathList(final String[] pathList) throws MJSException {
        // Copy the list so that later changes by the caller have no effect.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("PathList");
                fPathList = pathList == null ?
                        null : Arrays.copyOf(pathList, pathList.length);
                return null;
            }
        });
    }
    
    @Override
    public void setNumPathsToAppend(final int numPathsToAppend) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("NumPathsToAppend");
                fNumPathsToAppend = numPathsToAppend;
                return null;
            }
        });
    }
    
    /**
     * No state check is made, so the priority can be changed in any job state.
     */
    @Override
    public void setPriority(final long priority) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Object>() {
            @Override
            public Void invoke() {
                fPriority = priority;
                return null;
            }
        });
    }
    
    @Override
    public void setEnvironmentVariableNames(final String[] environmentVariableNames) throws MJSException {
        // Copy the list so that later changes by the caller have no effect.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("EnvironmentVariables");
                fEnvironmentVariables = environmentVariableNames == null ?
                        null : Arrays.copyOf(environmentVariableNames, environmentVariableNames.length);
                return null;
            }
        });
    }
    
    /**
     * Set all properties of the job except for the potentially larger data 
     * items: the data shipped to workers and attached files.
     */
    @Override
    public void setWorkUnitInfoSmallItems(WorkUnitInfo info) throws MJSException {
        // The cast assumes a JobInfo; any other WorkUnitInfo causes a ClassCastException before
        // any lock is taken.
        final JobInfo jobInfo = (JobInfo) info;
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // Set the changed fields that are cheap to store.
                fTag = jobInfo.getTag();
                // The tag is taken before the state check, matching setTag, which can change the
                // tag in any state; every later field waits for the check to pass.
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
                fEnvironmentVariables = jobInfo.getEnvironmentVariableNames();
                // Listener information from the JobInfo is added to this job's listeners rather
                // than replacing them.
                addEventListeners(jobInfo.getListenerInfo());
                return null;
            }
        });
    }
    
    /**
     * Updates all fields of this JobImpl using the provided JobInfo object.
     */
    @Override
    public void setWorkUnitInfo(WorkUnitInfo info) throws MJSException {
        // Does the same small-field copy as setWorkUnitInfoSmallItems, then writes all four large
        // items and finally replaces the stored credentials, all within one state-changing lock
        // with storage update.
        final JobInfo jobInfo = (JobInfo) info;

        // The small fields are assigned while the full lock is held; only the large writes below
        // switch to the downgraded form of the lock.
        try (StateChangingLock srv = getLockStorageUpdate()) {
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
            fEnvironmentVariables = jobInfo.getEnvironmentVariableNames();
            addEventListeners(jobInfo.getListenerInfo());

            // Set large data items by writing directly to storage.
            srv.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    // Save the upload data items into the storage.
                    fFileDepDataItem.write((TransferableData) jobInfo.getFileDepData());
                    fJobScopeDataItem.write((TransferableData) jobInfo.getJobScopeData());
                    fAttachedFilePathsItem.write((TransferableData) jobInfo.getAttachedFilePaths());
                    fMATLABDrivePathMapItem.write((TransferableData) jobInfo.getMATLABDrivePathMap());
                    return null;
                }
            });

            // Set up JobImpl's credentials field
            try {
                // Decrypts the credentials carried by the JobInfo with the transfer crypto module;
                // if the info holds none, NoCredentialsException skips the whole credentials step.
                NontransferableCredentials creds = jobInfo.getCredentials(fTransferCryptoModule);
                UserCredentials newCreds;
                if (creds instanceof UserCredentials) {
                    newCreds = (UserCredentials) creds;
                } else {
                    // Other credentials are stored as the web license info of the job identity
                    newCreds = new UserCredentials(getJobIdentity());
                    newCreds.putCredentialsForRole(CredentialRole.WEB_LICENSE_INFO, creds);
                }
                PackageInfo.LOGGER.log(Level.FINE, "About to encrypt credentials for storage in database: " + creds.toString());
                // Re-encrypts the combined credentials with the storage crypto module and SALT,
                // the same pair getCredentials uses to unpack them later.
                fCredentials = newCreds.prepare(true, SALT, fStorageCryptoModule.getEncryptor());
            } catch (NoCredentialsException ex) {
                // fine. carry on.
            }
        }
    }

    @Override
    public void setMATLABExecutionMode(final int mode) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // The property name passed to the state check is Interactive, which is the name it
                // reports when the check fails.
                checkStateBeforeSet("Interactive");
                fMATLABExecutionMode = mode;
                return null;
            }
        });
    }
    
    protected void resetTaskSequenceNum() {
        assert holdsLockWithStorageUpdate();
        // A rerun keeps the lead task, which holds sequence number 1, so after a reset the next
        // call to nextTaskSequenceNumber returns 2 for the first recreated task. A fresh job
        // starts at 0, so its first task gets 1. The caller must already hold the lock with
        // storage update, and this is checked only when assertions are enabled.
        fCurrentTaskSequence = 1;
    }
    
    /**
     * The increment runs under the write lock with storage update, so concurrent task creations
     * each get a distinct number.
     */
    protected long nextTaskSequenceNumber() {
        return invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Long>() {
            @Override
            public Long invoke() {
                return ++fCurrentTaskSequence;
            }
        }).longValue();
    }
    
    /**
     * Return credentials set for this job and null if no credentials are set.
     */
    public UserCredentials getCredentials() throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<UserCredentials>() {
            @Override
            public UserCredentials invoke() throws MJSException {
                if (fCredentials == null) {
                    return null;
                }
                
                // Decrypts on every call with the storage crypto module, so each caller gets its
                // own plaintext copy that it can erase afterwards.
                return (UserCredentials) fCredentials.unpack(SALT, fStorageCryptoModule.getDecryptor());
            }
        });
    }
    
    
    /**
     * @deprecated Builds an identity from the ID of this job.
     */
    @Deprecated
    private UserIdentity getJobIdentity() {
        // The identity's name is this job's ID as text, so each job gets its own identity.
        return new UserIdentity(getID().toString());
    }
    
    
    /**
     * Copies whatever credentials are held for the given identity in the
     * provided provider into this job. Any other credentials already set
     * in this job are preserved. Any credentials set in this job which have the
     * same role as the credentials being copied in will be overwritten.
     */
    @Override
    public void updateJobCredentials(
            final CredentialProviderLocal sourceProvider,
            final UserIdentity identity) throws MJSException {
    	// Get credentials associated with the provided identity
    	UserCredentials newJobCreds = (UserCredentials) sourceProvider.getCredentials(identity, fTransferCryptoModule);

        // Get current job credentials, or make a new set if none set
        UserCredentials finalJobCreds = getCredentials();
        // With no stored credentials yet, the copied roles go into a fresh set for the given
        // identity.
        if (finalJobCreds == null) {
            finalJobCreds = new UserCredentials(identity);
        }
        
        try {
	        // Transfer all credentials provided from the source provider into the job
	        for (CredentialRole role : CredentialRole.values()) {
	            // Roles the provider holds overwrite the same roles in the job; roles the provider
	            // lacks keep their current job values.
	            if (newJobCreds.hasCredentialsForRole(role)) {
	                finalJobCreds.putCredentialsForRole(role, newJobCreds.getCredentialsForRole(role));
	            }
	        }
	
	        final UserCredentials combinedJobCredentials = finalJobCreds;
	        try{
		        // Encrypt and store the job credentials
		        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
		            @Override
		            public Void invoke() throws MJSException {
		                PackageInfo.LOGGER.log(Level.FINE, "About to encrypt credentials for storage in database: " + combinedJobCredentials.toString());
		                fCredentials = combinedJobCredentials.prepare(true, SALT, fStorageCryptoModule.getEncryptor());
		                return null;
		            }
		        });
	        } finally {
	        	combinedJobCredentials.erase();
	        }
        } finally {
        	finalJobCreds.erase();
        	newJobCreds.erase();
        }
    }
    
    /**
     * Copies whatever credentials are held for the identity of this job in the
     * provided provider into this job.
     */
    @Override
    public void updateJobCredentials(final CredentialProviderLocal sourceProvider)
            throws MJSException {
        // Looks credentials up under this job's own identity, built from its ID.
        updateJobCredentials(sourceProvider, getJobIdentity());
    }
    
    /**
     * Reads each task fresh from storage and hands it to the visitor; an MJSException stops the
     * walk at that point and is logged, not rethrown, so later tasks are skipped.
     */
    protected final void forEachTask(Consumer<? super TaskImpl> visitor) {
        try {
            Uuid[] taskIds = getTasks();
            for (Uuid taskId : taskIds) {
                visitor.accept(readTask(taskId));
            }
        } catch (MJSException e) {
            Logger.log(DistcompLevel.ONE, this, "Failed to process all tasks", e);
        }
    }
    
    /**
     * Cancel this job if it requires an unsupported release of MATLAB,
     * returning true if the job was cancelled. If the release is
     * supported, return false.
     * 
     * @return true if the job was cancelled, otherwise false.
     */
    protected final boolean cancelIfReleaseNotSupported() {
        // Compares the job's release with the set the job manager supports; on a mismatch the
        // cancel message lists the supported releases joined with comma and space.
        final Set<String> releases = fWorkUnitJobManager.getSupportedReleases();

        // If the job's release is not supported, cancel the job.
        final String jobRelease = getMATLABRelease();
        if (!releases.contains(jobRelease)) {
            final CancelMessage cancelMessage = new ReleaseNotSupportedMessage(
                    jobRelease,
                    StringUtils.convertStringSetToString(releases, ", "));
            // Cancelling with FAILED ends the job as failed, and the caller learns of it through
            // the true result.
            cancel(cancelMessage, FinishedState.FAILED);
            
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Cancel message naming the job's release and the supported releases, built from the mjs
     * ReleaseNotSupported message.
     */
    private static class ReleaseNotSupportedMessage extends SimpleCancelMessage {
        private ReleaseNotSupportedMessage(String jobRelease, String supportedReleases) {
            super(new mjs.ReleaseNotSupported(jobRelease, supportedReleases));
        }
        
    }
    
    @Override
    public void putKeyValueStoreEntry(final String key, final TransferableData data) throws MJSException {
        // The put result picks the event: true means the key already existed, so UPDATED is
        // recorded, otherwise ADDED.
        invokeWithBusyState(() -> {
            if (fKeyStore.put(key, data))  {
                recordEvent(new KeyValueStoreEvent(key, EventType.StoreEvent.UPDATED));
            } else {
                recordEvent(new KeyValueStoreEvent(key, EventType.StoreEvent.ADDED));
            }
            return null;
        });
    }
    
    @Override
    public StreamSerializable getKeyValueStoreEntry(final String key) throws MJSException {
        // Nothing is read when this method returns: the entry is looked up and streamed only when
        // the returned object is written to a stream, and store errors are turned into IOException
        // subclasses because that write can only throw IOException.
        return out -> {
            try (KeyValueStore.ActiveKeyValueEntry entry = fKeyStore.get(key)) {
                entry.getLargeStorageItem().streamData(out);
            } catch (StorageException e) {
                throw new KeyValueStoreReadIOException(e, key);
            } catch (KeyValueStore.KeyValueStoreKeyNotFoundException e) {
                throw new KeyValueStoreKeyNotFoundExceptionIOException(e, key);
            }
        };
    }
    
    @Override
    public void getKeyValueStoreEntry(final OutputStream out, final String key) throws MJSException {
        // Streams the entry at once under busy state; try-with-resources closes the active entry
        // even if streaming fails, and an IOException is rethrown as KeyValueStoreReadException.
        invokeWithBusyState(() -> {
            try (KeyValueStore.ActiveKeyValueEntry entry = fKeyStore.get(key)) {
                entry.getLargeStorageItem().streamData(out);
            } catch (IOException e) {
                throw new KeyValueStoreReadException(e, key);
            }
            return null;
        });
    }
        
    /**
     * Thrown from the direct streaming method; reports the mjs key-value store IO message for the
     * failing key.
     */
    private static final class KeyValueStoreReadException extends KeyValueStoreException {
        private static final long serialVersionUID = 1L;
        
        private KeyValueStoreReadException(IOException cause, String key) {
            super(cause, key);
        }
        
        @Override
        protected BaseMsgID getBaseMsgID() {
            return new mjs.KeyValueStoreIOException(getKey());
        }
    }
    
    /**
     * IOException-based wrapper used by the lazy stream when storage fails; it carries the same IO
     * message as the direct method.
     */
    private static final class KeyValueStoreReadIOException extends KeyValueStoreIOException {
        private static final long serialVersionUID = 1L;
        
        private KeyValueStoreReadIOException(Throwable cause, String key) {
            super(cause, key);
        }
        
        @Override
        protected BaseMsgID getBaseMsgID() {
            return new mjs.KeyValueStoreIOException(getKey());
        }
    }
    
    /**
     * IOException-based wrapper for a missing key in the lazy stream; it reports the job
     * store-entry-not-found message instead of an IO error.
     */
    private static final class KeyValueStoreKeyNotFoundExceptionIOException extends KeyValueStoreIOException {
        private static final long serialVersionUID = 1L;
        
        private KeyValueStoreKeyNotFoundExceptionIOException(Throwable cause, String key) {
            super(cause, key);
        }
        
        @Override
        protected BaseMsgID getBaseMsgID() {
            return new job.StoreEntryNotFound(getKey());
        }
    }
    
    @Override
    public LargeData getKeyValueStoreEntry(final LargeDataReader reader,
                                           final String key) throws MJSException {
        // The entry stays open while the reader runs and is closed by try-with-resources once the
        // LargeData is built.
        return invokeWithBusyState(() -> {
            try (KeyValueStore.ActiveKeyValueEntry entry = fKeyStore.get(key)) {
                return reader.read(entry.getLargeStorageItem());
            }
        });
    }
    
    @Override
    public String[] getKeyValueStoreKeys() throws MJSException {
        // Copies the key set into a new array, so callers can change the result without touching
        // the store.
        return fKeyStore.keys().stream().toArray(String[]::new);
    }
    
    @Override
    public void removeKeyValueEntry(String key) throws MJSException {
        // An event is recorded only when remove reports a removal; removing a missing key records
        // nothing.
        if (fKeyStore.remove(key))  {
            recordEvent(new KeyValueStoreEvent(key, EventType.StoreEvent.REMOVED));
        }
    }
    
    @Override
    public final void destroy(FinishedState finishedState) throws StorageException {
        // Cancel comes first, with a message naming the job number, so the job is finished in the
        // given state before any of its data is deleted.
        cancel(new JobDestroyedMessage(fNum), finishedState);
        delete();
    }

    /**
     * Tasks are deleted first, outside the job's lock; then the job's large items, key store and
     * storage record are removed under a lock that does not write the job back to storage.
     */
    private void delete() throws StorageException {
        forEachTask(TaskImpl::safeDelete);
        try (StateChangingLock ignored = getLockNoStorageUpdate()) {
        	getLargeStorageItems().forEach(LargeStorageItem::safeDelete);
        	fKeyStore.safeDelete();
            fStorage.removeJob(this);

            // Deletion metrics use the user name and the job state as they stand after cancel.
            JobManagerMetrics.recordWorkUnitDeleted(getUserNameNoLock(), getClass(), fState);
            PackageInfo.LOGGER.log(DistcompLevel.ONE, this + " has been destroyed");
        }
    }
    
    @Override
    protected final String getDefaultName() {
        // The name is the word Job followed directly by the job number, so job 7 is named Job7,
        // while toString gives Job 7 with a space.
        return "Job" + fNum;
    }

    /**
     * Cancel message passed by destroy; it carries the job number as text.
     */
    private static class JobDestroyedMessage extends SimpleCancelMessage {
        JobDestroyedMessage(long jobNumber) {
            super(new mjs.JobDestroyed(Long.toString(jobNumber)));
        }
    }
    
    /**
     * Both the plain and the localized message use the same message ID, which takes no arguments.
     */
    static public class IncorrectJobStateForSubmitException
    extends    JobStateException {

        private static final long serialVersionUID = 1L;

        @Override
        protected BaseMsgID getFilledMessage() {
            return new job.IncorrectJobStateForSubmit();
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new job.IncorrectJobStateForSubmit();
        }
    }

    /**
     * Same shape as the submit-state exception, with the message for creating a task in the wrong
     * state.
     */
    static public class IncorrectStateToCreateTaskException
    extends    JobStateException {

        private static final long serialVersionUID = 1L;

        @Override
        protected BaseMsgID getFilledMessage() {
            return new mjs.IncorrectStateToCreateTask();
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.IncorrectStateToCreateTask();
        }
    }
    
    /**
     * The new task inherits this job's user name and authorised users, gets the next sequence
     * number and the manager's in-memory limit and initializer, and is stored before it is
     * returned.
     */
    protected final TaskImpl createAndReadTask(TaskInfo info) throws MJSException {
        int inMemoryLargeDataLimitBytes = fWorkUnitJobManager.getInMemoryLargeDataLimitBytes();
        WorkUnitInitializer initializer = fWorkUnitJobManager.getWorkUnitInitializer();
        TaskImpl task = TaskImpl.create(getWorkUnitUserName(), getID(), nextTaskSequenceNumber(), 
                inMemoryLargeDataLimitBytes, getAuthorisedUsers(), info, initializer);
        fStorage.putTask(task);
        Logger.log(DistcompLevel.TWO, this, task + " has been created");
        
        return task;
    }
    
    /**
     * Read under the read lock only, without busy state, because it is called from inside
     * credential retrieval.
     */
    private JobExecutionOptions getJobExecutionOptions() {
        return invokeWithReadLock(new LockedInvocationNoException<JobExecutionOptions>() {
            @Override
            public JobExecutionOptions invoke() {
                return fJobExecutionOptions;
            }
        });
    }
    
    
    /**
     * Returns the credentials for the worker running a task of this job,
     * prepared for transfer, or null if they could not be obtained.
     * 
     * The worker credentials of the job's user are retrieved from the MJS,
     * and the web license info and environment variable credentials of the
     * job are added to them.
     */
    final TransferableCredentials getTransferableCredentials(
    		CryptoModule.Encryptor encryptor,
    		byte[] salt
    		) throws CredentialCreationException {
    	// A failure to read the job's own credentials is treated as fatal: the job is cancelled as
    	// FAILED and null is returned.
    	final UserCredentials jobCredentials;
    	try{
    		jobCredentials = getCredentials();
    	} catch (MJSException e){
    		PackageInfo.LOGGER.log(Level.SEVERE,"Failed to get job credentials. This is a fatal error, cancelling job.",e);
    		cancel(
    			new SimpleCancelMessage(new mjs.FailedToGetJobCredentials()),
    			FinishedState.FAILED);
    		return null;
    	}

        // Retrieve the worker credentials for the job's user.
        final UserIdentity workerIdentity = new UserIdentity(getUserName());
        UserCredentials defaultIdentityCredentials;
        try {
            // A failure to fetch the user's worker credentials only logs and returns null; the job
            // is not cancelled in this case.
            defaultIdentityCredentials = 
                fWorkUnitJobManager.getWorkerCredentials(workerIdentity, getJobExecutionOptions());
        } catch (CredentialCreationException | CredentialStorageException | CredentialsNotFoundException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve the necessary credentials.", ex);
            return null;
        }

        // Only the web license info and environment variable roles are copied from the job onto
        // the worker credentials, overwriting those roles if the worker set already has them.
        addJobCredentialsForRole(
            defaultIdentityCredentials,
            jobCredentials,
            CredentialRole.WEB_LICENSE_INFO);
        
        addJobCredentialsForRole(
            defaultIdentityCredentials,
            jobCredentials,
            CredentialRole.ENVIRONMENT_VARIABLES);

        // Worker credentials that are already transferable are returned as they are, without the
        // caller's salt or encryptor being applied.
        if (defaultIdentityCredentials instanceof TransferableCredentials) {
            return (TransferableCredentials) defaultIdentityCredentials;
        }
        // Whether to encrypt is the manager's decision; the caller's salt and encryptor are
        // applied only when the credentials still need preparing.
        final boolean encrypt = fWorkUnitJobManager.getNeedToEncrypt();
        return ((NontransferableCredentials)defaultIdentityCredentials).prepare(encrypt, salt, encryptor);
    }
    
    private static void addJobCredentialsForRole(
        UserCredentials defaultIdentityCredentials,
        NontransferableCredentials jobCredentials,
        CredentialRole role) {
        // Nothing is copied when either side is null, for example when the job has no stored
        // credentials.
        if (defaultIdentityCredentials == null || jobCredentials == null) {
            return;
        }

        // The cast means the job credentials have to be UserCredentials; a role missing from them
        // leaves the worker credentials unchanged.
        if (((UserCredentials) jobCredentials).hasCredentialsForRole(role)){
            defaultIdentityCredentials.putCredentialsForRole(role, 
                ((UserCredentials) jobCredentials).getCredentialsForRole(role));
        }
    }
    
    /**
     * Converts a collection of Resource instances to a collection of Worker
     * instances.
     * 
     * Makes the assumption that every passed resource is an instance of Worker.
     */
    protected static Collection<Worker> castToWorkers(Collection<Resource> resources) {
        // The assert runs only with assertions enabled; otherwise a non-Worker resource fails at
        // the cast with ClassCastException.
        Collection<Worker> ret = new ArrayList<Worker>(resources.size());
        for (Resource resource : resources) {
            assert resource instanceof Worker : "Job should only be run with workers!";
            ret.add((Worker) resource);
        }
        return ret;
    }
    
    /**
     * Returns a reference to all the data items needed by a worker to run on
     * this job.
     * 
     * @return the resulting {@link MatlabTaskExecutionData.JobData} object.
     */
    final MatlabTaskExecutionData.JobData createJobData(final InMemoryOrNullLargeDataReader largeDataReader)
        throws MJSException {
        // The three items are read with the caller's reader inside the read lock, so they match
        // the field values copied into the same JobData; the job scope data item is not included.
        return invokeWithReadLockAndBusyState(new LockedInvocation<MatlabTaskExecutionData.JobData>() {
            @Override
            public MatlabTaskExecutionData.JobData invoke() throws MJSException {
                // Retrieve the three data items.
                ByteArrayItem matlabDrivePathMap = largeDataReader.read(
                        fMATLABDrivePathMapItem);
                ByteArrayItem attachedFilePaths = largeDataReader.read(
                        fAttachedFilePathsItem);
                ByteArrayItem fileDepData = largeDataReader.read(
                        fFileDepDataItem);

                return new MatlabTaskExecutionData.JobData(
                    getID(), fNum, fNumThreads, fProductList, fPathList, 
                    fNumPathsToAppend, matlabDrivePathMap, fFileDepPathList, 
                    fAutoAttachedFileList, attachedFilePaths, fileDepData, 
                    fMATLABExecutionMode, fMATLABRelease,
                    fJobMLType, fRestartWorker, fJobExecutionOptions);
            }
        });
    }
    
    /**
     * Returns the data needed by a worker to run on a simultaneous tasks job,
     * or null if 'this' is not a simultaneous tasks job.
     * 
     * @return the resulting {@link MatlabTaskExecutionData.SimultaneousTasksJobData}
     * object, or null.
     */
    protected MatlabTaskExecutionData.SimultaneousTasksJobData createSimultaneousTasksJobData(
        final InMemoryOrNullLargeDataReader largeDataReader) throws MJSException {
        
        // This base version always returns null; job types that run simultaneous tasks override it
        // to return their data.
        return null;
    }

    @Override
    public final void taskAttemptFailed(Task task, TaskAttemptIdentifier attemptId, CancelMessage message) {
        Logger.log(DistcompLevel.TWO, this,
                "Notified that " + task + " " + attemptId + " has failed with error message: " + message.getMessage());
        // Hands the failed attempt to rerunOrCancelTask with FAILED as the finished state used if
        // the task is not rerun.
        rerunOrCancelTask(task, attemptId, message, FinishedState.FAILED);
    }

    /**
     * Returns a human-readable description of this Job (which includes the
     * job number).
     * 
     * @return the corresponding string.
     */
    @Override
    public final String toString() {
        // The text is Job, a space, then the number, as used in log lines such as the one in
        // delete.
        return "Job " + fNum;
    }

    /**
     * Cancel message for tasks cancelled because the cluster was restarted.
     */
    public static class TasksCanceledWorkerRestartedMessage extends SimpleCancelMessage {

        /**
         * Wraps the mjs message for a task cancelled because the cluster restarted; it takes no
         * arguments.
         */
        public TasksCanceledWorkerRestartedMessage() {
            super(new mjs.TaskCanceledDueToClusterRestart());
        }
    }
}
