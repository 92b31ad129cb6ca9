/*
 * Models one task of a job on the job manager side. Small properties such as name, timeout, output
 * count and error fields are ordinary serialised fields. The five pieces of possibly large data
 * (input, function, output, command window output and warnings) live in LargeStorageItem objects,
 * and each earlier failed attempt keeps its own FailedTaskInfo record. Getters take the inherited
 * read lock, setters take the write lock with a storage update, and large writes run through
 * invokeWithDowngradedLock. Execution is tracked through TaskAttempt objects. taskStarted,
 * taskFinished, taskFailed, cancel and tryPrepareToRerun move the state, record history on the job
 * manager and notify the owning JobImpl. The transient storage, job and attempt references must be
 * set again after deserialisation.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.core.task.Result;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.InMemoryOrNullLargeDataReader;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadOnlyWorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.TaskStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.MatlabTaskResult;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.UserDefinedCancelMessage;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

public class TaskImpl extends WorkUnitImpl implements Task {
    /*
     * This class holds LargeStorageItem objects for all parts of the task
     * data that may be medium or large in size.
     * All other properties such as name, timeout, etc. are serialised and
     * stored directly, on the assumption that they are small enough to
     * always be kept in memory.
     */
    private static final long serialVersionUID = 7931717541524176485L;
    /**
     * Substrings searched for by recordAnyLicenseErrors. The test is a case-sensitive
     * String.contains, which is why two capitalisations of the same phrase are listed. A message
     * containing any one of them anywhere counts as one license error.
     */
    private static final Collection<String> LICENSE_ERROR_STRINGS =
        Arrays.asList(
            "Licensing error",
            "Licensing Error",
            "License Error",
            "Licensing shutdown");

    /**
     * Fixed at construction and passed to every LargeStorageItem, so stored data is keyed by this
     * job ID and the task ID. copy makes a new TaskImpl rather than changing this value.
     */
    private final Uuid fJobID;
    private int fNumOutArgs;
    private boolean fCaptureCommandWindowOutput;
    /**
     * The three error fields describe the current attempt only. tryPrepareToRerun copies them into
     * a FailedTaskInfo and then resets all three to null.
     */
    private byte[] fErrorStruct;
    private String fErrorMessage;
    private String fErrorIdentifier;
    /**
     * Set by taskStarted when the matching attempt begins, and reset to null by tryPrepareToRerun,
     * so it is null before a start and right after a rerun.
     */
    private WorkerProxy fWorker;
    /**
     * Set only by setPreviousTask and passed unchanged into the execution data built by
     * getExecutionInfo.
     */
    private TaskIDAndNum fPreviousTask;
    private String[] fAutoAttachedFileList;
    /**
     * The input and function items are final: they are rewritten in place by the setters. copy
     * gives the new task its own copies of these two items.
     */
    private final LargeStorageItem fInputDataItem;
    private String fMLFunctionName;
    private final LargeStorageItem fMLFunctionItem;
    private final LargeStorageItem fOutputDataItem;
    /**
     * Unlike the other items, these two are neither final nor set once. tryPrepareToRerun hands
     * the old objects to the FailedTaskInfo and replaces both with fresh items for the next
     * attempt. They are volatile because several readers, such as getWarnings2, use them without
     * taking the read lock.
     */
    private volatile LargeStorageItem fCommandWindowOutputItem;
    private volatile LargeStorageItem fWarnings;

    /**
     * Upper bound on the size of fFailedAttemptInformation; tryPrepareToRerun refuses once the
     * list reaches it. With the default of 1, the first rerun succeeds (size 0 becomes 1) and the
     * second is refused (size 1 equals 1), giving two attempts in total.
     */
    private int fMaximumNumberOfRetries = 1;
    /**
     * One entry per failed attempt, in attempt order. Its size is the number of the current
     * attempt, which setTaskAttemptStore, setParallelPortInfo, setPoolConnectionInfo and
     * tryPrepareToRerun rely on. setWorkUnitInfo and setWorkUnitInfoSmallItems replace it with an
     * empty list.
     */
    private List<FailedTaskInfo> fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
    /**
     * Both connection infos are accepted only for the current attempt number and are reset to null
     * by tryPrepareToRerun.
     */
    private ParallelPortInfo fParallelPortInfo;
    private PoolConnectionInfo fPoolConnectionInfo;

    // These are non-serialized as they can be set by the work unit manager when this is deserialized
    private transient TaskStorage fStorage;
    /**
     * Kept so that items created later, namely the fresh diary and warnings items made in
     * tryPrepareToRerun, can be given the same storage as the existing ones.
     */
    private transient DataStorage fLargeDataStorage;
    /**
     * Receives every new TaskAttempt created by setTaskAttemptStore and tryPrepareToRerun.
     */
    private transient TaskAttemptStore fTaskAttemptStore;
    /**
     * Loaded by readJob and used for the job callbacks, for credentials in getExecutionInfo, and
     * in toString. getJob may return null until readJob has run.
     */
    private transient volatile JobImpl fJob;
    /**
     * Copied from the job in readJob and passed to TaskAttempt.create. If an attempt is created
     * before readJob, this transient field still holds the default 0.
     */
    private transient volatile long fJobNum;
    /* A reference to the current task attempt being monitored. This field cannot be set
     * in the constructor and becomes set as part of initialisation.
     */
    private transient TaskAttempt fCurrentAttempt;

    /**
     * Threshold for hasLargeWarnings in getTaskStatusInfo: 1000 bytes of warnings give false, and
     * 1001 bytes give true.
     */
    private static final int MAX_EMPTY_WARNING_BYTES = 1000;

    /**
     * Constructor - create a task owned by the current system user
     */
    public TaskImpl(final Uuid jobID, final long num, final int inMemoryLimit) {
        // The owner is the user running this JVM, read from the user.name system property.
        this(System.getProperty("user.name"), jobID, num, inMemoryLimit);
    }

    /**
     * The initializer is applied before any property is set. The small properties are then copied
     * straight into the fields, which skips the state checks and locking that the public setters
     * perform. Event listeners from taskInfo are added, plus a STATE listener from its listener
     * factory. The input and function data are written into their storage items last.
     */
    public static TaskImpl create(String userName,
                                  Uuid jobID,
                                  long num,
                                  int inMemoryLimit,
                                  String[] authorisedUsers,
                                  TaskInfo taskInfo,
                                  WorkUnitInitializer workUnitInitializer) throws MJSException {
        final TaskImpl task = new TaskImpl(userName, jobID, num, inMemoryLimit);
        workUnitInitializer.initializeTask(task);
        task.setWorkUnitAuthorisedUsers(authorisedUsers);
        task.doSetName(taskInfo.getName());
        task.fTimeout = taskInfo.getTimeout();
        task.fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
        task.fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
        task.fNumOutArgs = taskInfo.getNumOutArgs();
        task.fMLFunctionName = taskInfo.getMLFunctionName();
        task.addEventListeners(taskInfo.getListenerInfo());
        task.doAddEventListener(EventType.STATE, taskInfo.getListenerFactory());
        // The casts assume taskInfo holds TransferableData. Any other type fails with
        // ClassCastException, and the task is not returned.
        task.fInputDataItem.write((TransferableData) taskInfo.getInputData());
        task.fMLFunctionItem.write((TransferableData) taskInfo.getMLFunction());
        return task;
    }

    public TaskImpl(final String userName, final Uuid jobID, final long num, final int inMemoryLimit) {
        this(userName, new SystemTimeProvider(), jobID, num, inMemoryLimit);
    }

    /**
     * fNum is assigned before getDefaultName, so the default name uses it; num 5 gives "Task5".
     * All five items are created with the same in-memory limit and keyed by the job ID and this
     * task's ID.
     */
    public TaskImpl(final String userName, final TimeProvider timeProvider, final Uuid jobID, final long num, final int inMemoryLimit) {
        super(userName, timeProvider);
        fNum = num;
        fName = getDefaultName();

        fJobID = jobID;
        fInputDataItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimit, userName, JobManagerMetrics.WorkUnitData.TASK_INPUT);
        fMLFunctionItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimit, userName, JobManagerMetrics.WorkUnitData.TASK_FUNCTION);
        fOutputDataItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimit, userName, JobManagerMetrics.WorkUnitData.TASK_OUTPUT);
        fCommandWindowOutputItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimit, userName, JobManagerMetrics.WorkUnitData.TASK_DIARY);
        fWarnings = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimit, userName, JobManagerMetrics.WorkUnitData.TASK_WARNINGS);
    }

    /**
     * Private constructor from the arguments used by the copy function.
     */
    private TaskImpl(final Uuid jobID,
                     final long num,
                     final String userName,
                     final boolean captureCommandWindowOutput,
                     final int maximumNumberOfRetries,
                     final int numOutArgs,
                     final String mlFunctionName,
                     final LargeStorageItem inputDataItem,
                     final LargeStorageItem mlFunctionItem,
                     final int inMemoryLimitBytes) throws StorageException {
        // Only the single-argument superclass constructor is used here, so no time provider is
        // passed in, unlike the public constructor above.
        super(userName);
        fNum = num;
        fName = getDefaultName();

        fJobID = jobID;
        fCaptureCommandWindowOutput = captureCommandWindowOutput;
        fMaximumNumberOfRetries = maximumNumberOfRetries;
        fNumOutArgs = numOutArgs;
        fMLFunctionName = mlFunctionName;
        // The input and function items are copied under the new job and task IDs. Output, diary
        // and warnings start empty, so a copy carries what the task was asked to do but none of
        // its results.
        fInputDataItem = inputDataItem.copyTaskItem(fJobID, getID());
        fMLFunctionItem = mlFunctionItem.copyTaskItem(fJobID, getID());

        fOutputDataItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes, userName, JobManagerMetrics.WorkUnitData.TASK_OUTPUT);
        fCommandWindowOutputItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes, userName, JobManagerMetrics.WorkUnitData.TASK_DIARY);
        fWarnings = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes, userName, JobManagerMetrics.WorkUnitData.TASK_WARNINGS);
    }

    /**
     * Constructor to return a task with new jobID and id but everything else deep-copied
     * from the current task
     */
    public TaskImpl copy(final Uuid jobID, final long taskNum, final String userName) throws StorageException {
        // The in-memory limit for the copy's empty items comes from this task's job manager, so
        // fWorkUnitJobManager must be set on this instance before copying.
        TaskImpl taskCopy = new TaskImpl(jobID,
                                         taskNum,
                                         userName,
                                         fCaptureCommandWindowOutput,
                                         fMaximumNumberOfRetries,
                                         fNumOutArgs,
                                         fMLFunctionName,
                                         fInputDataItem,
                                         fMLFunctionItem,
                                         fWorkUnitJobManager.getInMemoryLargeDataLimitBytes());
        // The copy keeps the failed attempts, so its attempt numbers match this task's, each with
        // its own copy of the stored output.
        for (final FailedTaskInfo info : fFailedAttemptInformation) {
            taskCopy.fFailedAttemptInformation.add(info.copyTaskItems(jobID, taskCopy.getID()));
        }
        taskCopy.resetLock();
        // The constructor does not take the transient storage references, listener or authorised
        // users, so they are copied afterwards. setTaskStorage comes first, since
        // setAuthorisedUsers runs under the storage-updating write lock.
        taskCopy.setTaskStorage(fStorage);
        taskCopy.setLargeDataStorage(fLargeDataStorage);
        taskCopy.setActivityListener(getActivityListener());
        taskCopy.setAuthorisedUsers(getAuthorisedUsers());
        return taskCopy;
    }

    /**
     * Deserialize a TaskImpl from a byte array.
     */
    public static TaskImpl create(final byte[] serialized, final long taskNum, final int maxNumUnsavedBytes)
        throws IOException, ClassNotFoundException {
        // The transient fields (storage, large-data storage, attempt store, job, job number and
        // current attempt) come back unset. setTaskStorage, setLargeDataStorage, readJob and
        // setTaskAttemptStore need to be called before the task is used.
        return (TaskImpl) WorkUnitImpl.deserialize(serialized, taskNum, maxNumUnsavedBytes);
    }

    @Override
    protected void initMetrics() {
        // Covers the items of every failed attempt as well as the five current items, so metrics
        // stay complete after reruns.
        super.initMetrics();
        getLargeStorageItems().forEach(LargeStorageItem::initMetrics);
        getFailedTaskInfos().forEach(FailedTaskInfo::initMetrics);
    }

    private List<FailedTaskInfo> getFailedTaskInfos() {
        // Returns a snapshot taken under the read lock, so callers can iterate over it after the
        // lock is released.
        try (final StateViewingLock lock = getReadLock()) {
            return new ArrayList<>(fFailedAttemptInformation);
        }
    }

    /**
     * Set the storage that will handle writing data to disk
     */
    void setTaskStorage(final TaskStorage storage) {
        // The base class and this field get the same storage. fStorage is the one used by readJob,
        // removeTask, the WorkUnitData handles and the TaskSupplier.
        setWorkUnitStorage(storage);        
        fStorage = storage;
    }

    @Override
    protected final ReadOnlyWorkUnitStorage.ReadFcn getWorkUnitReadFcn() {
        // Lets the base class re-read this work unit from storage as a task.
        return ReadOnlyWorkUnitStorage::readTask;
    }

    @Override
    protected final WorkUnitStorage.UpdateFcn getWorkUnitUpdateFcn() {
        // Writes this work unit back as a task; the cast holds because this class only supplies it
        // for TaskImpl instances.
        return (storage, data) -> storage.updateTask((TaskImpl) data);
    }

    /**
     * Set the storage that will handle writing large items to disk
     */
    void setLargeDataStorage(final DataStorage storage) {
        // The storage is applied to the five current items and to the items of every failed
        // attempt. It is also remembered for items that tryPrepareToRerun creates later.
        fLargeDataStorage = storage;
        getLargeStorageItems().forEach(item -> item.setStorage(storage));
        fFailedAttemptInformation.forEach(failedAttempt -> failedAttempt.setStorage(storage));
    }

    long getStorageBytes() {
        try (final StateViewingLock lock = getReadLock()) {
            return getStorageBytesNoLock();
        }
    }    
    
    /**
     * Sums the serialised object size, the five current items and every failed attempt. For
     * example, an object of 200 bytes, five items of 1000 bytes each and one failed attempt of 300
     * bytes give 5500. The caller must already hold the lock.
     */
    private long getStorageBytesNoLock() {
        return getObjectStorageSizeNoLock()
            + getLargeStorageItems().stream().mapToLong(LargeStorageItem::getStorageBytes).sum()
            + fFailedAttemptInformation.stream().mapToLong(FailedTaskInfo::getStorageBytes).sum();
    }

    @Override
    protected long getInMemoryLargeDataBytesNoLock() {
        // Counts only the bytes held in memory, across the current items and every failed
        // attempt's items, rather than their total stored size.
        return getLargeStorageItems().stream().mapToLong(LargeStorageItem::getInMemoryBytes).sum()
            + fFailedAttemptInformation.stream().mapToLong(FailedTaskInfo::getInMemoryBytes).sum();
    }

    private Collection<LargeStorageItem> getLargeStorageItems() {
        // A new list is built on each call from the current field values. After a rerun it
        // therefore holds the new diary and warnings items, not the ones handed to the
        // FailedTaskInfo.
        return Arrays.asList(
            fInputDataItem,
            fMLFunctionItem,
            fOutputDataItem,
            fCommandWindowOutputItem,
            fWarnings);
    }

    /**
     * Read the job corresponding to this task into memory.
     */
    void readJob() throws StorageException {
        // fJobNum is taken from the job just read, so it matches the job that fJob now refers to.
        fJob = fStorage.readJob(getJobID());
        fJobNum = fJob.getNum();
    }

    /**
     * Set the store of task attempts and look up the current attempt in it,
     * creating and storing a new attempt if none is present.
     */
    public void setTaskAttemptStore(final TaskAttemptStore taskAttemptStore) {
        // The current attempt number is the count of failed attempts; two earlier failures give
        // attempt 2. An attempt already in the store is reused, so the same attempt carries on
        // after this task is reloaded; otherwise a new one is created and stored. No storage
        // update is requested, and the fields changed here are transient.
        try (final StateChangingLock lock = getLockNoStorageUpdate()) {
            fTaskAttemptStore = taskAttemptStore;
            final TaskAttemptIdentifier currentAttemptId =
                    new TaskAttemptIdentifier(getID(), fFailedAttemptInformation.size());
            fCurrentAttempt = fTaskAttemptStore.get(currentAttemptId);
            if (fCurrentAttempt == null) {
                // Create and save a fCurrentAttempt when not already present.
                fCurrentAttempt = createTaskAttempt(currentAttemptId);
                fTaskAttemptStore.put(fCurrentAttempt);
            }
        }
    }

    @Override
    public void getTaskProperties(final List<PropertyGet<?, ? super Task>> propGets)
        throws MJSException {
        // All gets run under one read lock, so together they see a single consistent state of the
        // task.
        invokeWithReadLockAndBusyState(new LockedInvocation<Void>() {
            @Override public Void invoke() throws MJSException {
                for (PropertyGet<?, ? super Task> get : propGets) {
                    get.apply(TaskImpl.this);
                }
                return null;
            }});
    }

    @Override
    public void setTaskProperties(final List<PropertySet<?, ? super Task>> propSets) throws MJSException {
        // All sets run under one write lock and produce one storage update, so no reader sees only
        // some of them applied.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override public Void invoke() throws MJSException {
                for (PropertySet<?, ? super Task> set : propSets) {
                    set.apply(TaskImpl.this);
                }
                return null;
            }});
    }

    @Override
    public boolean isCaptureCommandWindowOutput() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Boolean>() {
            @Override public Boolean invoke() {
                return fCaptureCommandWindowOutput;
            }
        });
    }

    @Override
    public int getNumOutArgs() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override public Integer invoke() {
                return fNumOutArgs;
            }
        });
    }

    @Override
    public String getMLFunctionName() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            @Override public String invoke() {
                return fMLFunctionName;
            }
        });
    }

    /**
     * No read lock is taken, unlike the small getters. The supplied reader decides how the input
     * item is read. The same pattern is used for the function, output, diary and warnings readers
     * below.
     */
    public LargeData getInputData(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            @Override public LargeData invoke() throws MJSException {
                return largeDataReader.read(fInputDataItem);
            }});
    }
    @Override
    public WorkUnitData getInputData2() {
        // Nothing is read here. The handle carries the storage, task ID, read function and current
        // size, plus an accessor that pulls the same item out of whichever TaskImpl the read
        // function later returns. This lets the data be fetched from a freshly read copy of the
        // task.
        return new WorkUnitData(
            fStorage,
            getID(),
            getWorkUnitReadFcn(),
            fInputDataItem.getNumBytes(),
            t -> ((TaskImpl) t).fInputDataItem);
    }

    public LargeData getMLFunction(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            @Override public LargeData invoke() throws MJSException {
                return largeDataReader.read(fMLFunctionItem);
            }});
    }

    @Override
    public WorkUnitData getMLFunction2() {
        // Same deferred handle as getInputData2, for the function item.
        return new WorkUnitData(
            fStorage,
            getID(),
            getWorkUnitReadFcn(),
            fMLFunctionItem.getNumBytes(),
            t -> ((TaskImpl) t).fMLFunctionItem);
    }

    public LargeData getOutputData(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            @Override public LargeData invoke() throws MJSException {
                return largeDataReader.read(fOutputDataItem);
            }});
    }

    @Override
    public WorkUnitData getOutputData2() {
        // Same deferred handle, for the output item written by taskFinished.
        return new WorkUnitData(
            fStorage,
            getID(),
            getWorkUnitReadFcn(),
            fOutputDataItem.getNumBytes(),
            t -> ((TaskImpl) t).fOutputDataItem);
    }

    public LargeData getCommandWindowOutput(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            @Override public LargeData invoke() throws MJSException {
                return largeDataReader.read(fCommandWindowOutputItem);
            }});
    }

    @Override
    public WorkUnitData getCommandWindowOutput2() {
        // Same deferred handle for the diary item, with the extra true argument that only this
        // handle passes. Because the field is replaced on rerun, the accessor takes the item from
        // the task that is read, not from this instance.
        return new WorkUnitData(
            fStorage,
            getID(),
            getWorkUnitReadFcn(),
            fCommandWindowOutputItem.getNumBytes(),
            t -> ((TaskImpl) t).fCommandWindowOutputItem, true);
    }

    public LargeData getWarnings(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            @Override public LargeData invoke() throws MJSException {
                return largeDataReader.read(fWarnings);
            }});
    }

    @Override
    public WorkUnitData getWarnings2() {
        // Same deferred handle for the current attempt's warnings item.
        return new WorkUnitData(
            fStorage,
            getID(),
            getWorkUnitReadFcn(),
            fWarnings.getNumBytes(),
            t -> ((TaskImpl) t).fWarnings);
    }

    @Override
    public byte[] getErrorStruct() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<byte[]>() {
            @Override
            public byte[] invoke() { return fErrorStruct; }
        });
    }

    @Override
    public String getErrorMessage() {
        return invokeWithReadLockAndBusyState(
            new LockedInvocationNoException<String>() {
                @Override
                public String invoke() { return fErrorMessage; }
            });
    }

    @Override
    public String getErrorIdentifier() {
        return invokeWithReadLockAndBusyState(
            new LockedInvocationNoException<String>() {
                @Override
                public String invoke() { return fErrorIdentifier; }
            });
    }

    @Override
    public Worker getWorker() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Worker>() {
            @Override public Worker invoke() {
                return fWorker;
            }
        });
    }

    @Override
    public WorkerProperties getWorkerProperties() {
        return invokeWithReadLockAndBusyState(
            new LockedInvocationNoException<WorkerProperties>() {
                @Override public WorkerProperties invoke() {
                    // fWorker is null before taskStarted and after a rerun, in which case no
                    // properties exist to return.
                    if (fWorker == null) {
                        return null;
                    }
                    return fWorker.getWorkerProperties();
                }
            });

    }

    @Override
    public Uuid getJobID() {
        // No lock is needed: the field is final and set in the constructor.
        return fJobID;
    }

    @Override
    public TaskInfo getWorkUnitInfo() throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<TaskInfo>() {
            @Override
            public TaskInfo invoke() {
                // The large data is passed as null, so callers fetch it through the dedicated
                // getters. getWorkUnitInfoWithWarningsBytesPopulated adds the warnings bytes
                // afterwards.
                return new TaskInfo(fName, fTimeout, fNum, fState, fCreateTime,
                                    fStartTime, fFinishTime, getRunningDuration(),
                                    fCaptureCommandWindowOutput,
                                    fMaximumNumberOfRetries,
                                    fNumOutArgs,
                                    fErrorStruct,
                                    fErrorMessage,
                                    fErrorIdentifier,
                                    fWorker,
                                    fMLFunctionName,
                                    fJobID,
                                    null /* Do not copy the large items and instead get them from the specific getters */);
            }
        });
    }

    @Override
    public int getMaximumNumberOfRetries() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            @Override
            public Integer invoke() { return fMaximumNumberOfRetries; }
        });
    }

    @Override
    public int getAttemptedNumberOfRetries() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            // The number of retries already made is the number of recorded failed attempts, which
            // is also the current attempt number.
            @Override
            public Integer invoke() { return fFailedAttemptInformation.size(); }
        });
    }

    @Override
    public ParallelPortInfo getParallelPortInfo() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<ParallelPortInfo>() {
            @Override
            public ParallelPortInfo invoke() { return fParallelPortInfo; }
        });
    }

    @Override
    public PoolConnectionInfo getPoolConnectionInfo() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<PoolConnectionInfo>() {
            @Override
            public PoolConnectionInfo invoke() { return fPoolConnectionInfo; }
        });
    }

    @Override
    public FailedTaskInfo[] getFailedAttemptInformation() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<FailedTaskInfo[]>() {
            @Override
            public FailedTaskInfo[] invoke() {
                // A new array is built from the list, so later reruns do not change what the
                // caller already holds.
                return fFailedAttemptInformation.toArray(new FailedTaskInfo[fFailedAttemptInformation.size()]);
            }
        });
    }

    @Override
    public FailedTaskAttemptInfo[] getFailedAttemptInformation2() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<FailedTaskAttemptInfo[]>() {
            @Override
            public FailedTaskAttemptInfo[] invoke() {
                // Each record is turned into its public form using this task's storage and ID, so
                // its large data can be read later.
                return fFailedAttemptInformation.stream()
                    .map(attemptInfo -> attemptInfo.toFailedTaskAttemptInfo(fStorage, getID()))
                    .toArray(FailedTaskAttemptInfo[]::new);
            }
        });
    }

    @Override
    public String[] getAutoAttachedFileList() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            @Override
            public String[] invoke() { return fAutoAttachedFileList; }
        });
    }

    public void setAuthorisedUsers(final String[] authorisedUsers) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                setWorkUnitAuthorisedUsers(authorisedUsers);
                return null;
            }});
    }

    @Override
    public void setAutoAttachedFileList(final String[] attachedFileList) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                // The state check comes first; if it throws, the field keeps its old value and no
                // change is stored.
                checkStateBeforeSet("AutoAttachedFileList");
                // A copy of the array is stored, so later changes by the caller do not reach this
                // task; null stays null.
                fAutoAttachedFileList = attachedFileList == null ? null :
                    Arrays.copyOf(attachedFileList, attachedFileList.length);
                return null;
            }});
    }

    @Override
    public void setCaptureCommandWindowOutput(final boolean captureCommandWindowOutput) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("CaptureCommandWindowOutput");
                fCaptureCommandWindowOutput = captureCommandWindowOutput;
                return null;
            }});
    }

    public void setUserName(final String userName) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                setWorkUnitUserName(userName);
                return null;
            }});
    }

    @Override
    public void setNumOutArgs(final int numOutArgs) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("NumberOfOutputArguments");
                fNumOutArgs = numOutArgs;
                return null;
            }});
    }

    @Override
    public void setInputData(final TransferableData inputData) throws MJSException {
        // The state is checked while the full write lock is held. Only the possibly large write
        // runs through invokeWithDowngradedLock.
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            checkStateBeforeSet("InputArguments");
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    fInputDataItem.write(inputData);
                    return null;
                }
            });
        }
    }

    @Override
    public void setMLFunctionName(final String mlFunctionName) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("FunctionName");
                fMLFunctionName = mlFunctionName;
                return null;
            }});
    }

    @Override
    public void setMLFunction(final TransferableData mlFunction) throws MJSException {
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // Same order as setInputData: state check under the full lock, then the item write
            // through the downgraded lock.
            checkStateBeforeSet("Function");
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    fMLFunctionItem.write(mlFunction);
                    return null;
                }
            });
        }
    }

    public void setErrorMessage(final String errorMessage) throws TaskStateException {
        // No state check is made here, unlike the user-facing setters, so the error message can be
        // set in any state.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                fErrorMessage = errorMessage;
                return null;
            }
        });
    }

    public void setErrorIdentifier(final String errorId) throws TaskStateException {
        // Like setErrorMessage, no state check is made, so the identifier can be changed in any
        // state.
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                fErrorIdentifier = errorId;
                return null;
            }
        });
    }

    @Override
    public void setWorkUnitInfoSmallItems(final WorkUnitInfo info) throws MJSException {
        final TaskInfo taskInfo = (TaskInfo) info;
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                // If the state check throws, nothing below it is applied.
                checkStateBeforeSet("TaskInfoSmallItems");

                doSetName(taskInfo.getName());
                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                // Drops every failed-attempt record, so attempt numbering starts again from 0. The
                // large input and function items are left untouched.
                fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
                fNumOutArgs = taskInfo.getNumOutArgs();
                fMLFunctionName = taskInfo.getMLFunctionName();
                addEventListeners(taskInfo.getListenerInfo());
                return null;
            }
        });
    }

    @Override
    public void setWorkUnitInfo(final WorkUnitInfo info) throws MJSException {
        final TaskInfo taskInfo = (TaskInfo) info;
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // The small properties are set under the full write lock; the two large writes follow
            // through the downgraded lock.
            checkStateBeforeSet("TaskInfo");

            doSetName(taskInfo.getName());
            fTimeout = taskInfo.getTimeout();
            fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
            fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
            // As in setWorkUnitInfoSmallItems, the failed-attempt records are dropped and attempt
            // numbering restarts at 0.
            fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
            fNumOutArgs = taskInfo.getNumOutArgs();
            fMLFunctionName = taskInfo.getMLFunctionName();
            addEventListeners(taskInfo.getListenerInfo());
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    // The casts assume the info holds TransferableData; anything else throws
                    // ClassCastException after the small properties have already been changed.
                    fInputDataItem.write((TransferableData) taskInfo.getInputData());
                    fMLFunctionItem.write((TransferableData) taskInfo.getMLFunction());
                    return null;
                }
            });
        }
    }

    @Override
    public void writeCommandWindowOutput(final byte[] bytes) throws MJSException {
        // No state check is made. Each call appends, so output from repeated calls builds up in
        // the current attempt's diary item.
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    fCommandWindowOutputItem.append(new ByteArrayItem(bytes));
                    return null;
                }
            });
        }
    }

    @Override
    public void setMaximumNumberOfRetries(final int maximumNumberOfRetries) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            @Override
            public Void invoke() throws MJSException {
                checkStateBeforeSet("MaximumNumberOfRetries");
                fMaximumNumberOfRetries = maximumNumberOfRetries;
                return null;
            }
        });
    }

    @Override
    public void setParallelPortInfo(final ParallelPortInfo parallelPortInfo) {
        // The attempt is read before the lock is taken. With one failed attempt so far, info for
        // attempt 1 is stored and info for attempt 0 is ignored silently.
        final int attempt = parallelPortInfo.getAttempt();
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // Only set the parallel port information if it is for the current attempt.
            if (fFailedAttemptInformation.size() == attempt) {
                fParallelPortInfo = parallelPortInfo;
            }
        }
    }

    @Override
    public void setPoolConnectionInfo(final PoolConnectionInfo poolConnectionInfo) {
        // Same rule as setParallelPortInfo: a stale attempt number leaves the stored info
        // unchanged.
        final int attempt = poolConnectionInfo.getAttempt();
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // Only set the pool connection information if it is for the current attempt.
            if (fFailedAttemptInformation.size() == attempt) {
                fPoolConnectionInfo = poolConnectionInfo;
            }
        }
    }

    public void setPreviousTask(final TaskIDAndNum previousTaskIDAndNum) {
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // The value is only passed on in getExecutionInfo; nothing else here reads it.
            fPreviousTask = previousTaskIDAndNum;
        }
    }

    @Override
    public String workUnitTypeForPrinting() {
        return "task";
    }

    /**
     * Only the staleness check and the reads of the previous task and worker run under the read
     * lock; the rest runs without it. Any failure, including the stale-attempt IOException thrown
     * inside the try, is logged and rethrown wrapped in a new IOException.
     */
    MatlabTaskExecutionData getExecutionInfo(final TaskAttemptIdentifier taskAttemptIdentifier)  throws IOException {
        try {
            final TaskIDAndNum previousTaskIDAndNum;
            final WorkerProxy worker;
            try (final StateViewingLock lock = getReadLock()) {
                if (!fCurrentAttempt.matches(taskAttemptIdentifier)) {
                    // This task attempt has been restarted revoking the MatlabTaskExecutionInfo
                    throw new IOException("Execution info for stale task attempt no longer exists");
                }

                previousTaskIDAndNum = fPreviousTask;
                worker = fWorker;
            }

            final JobAndTaskIdentifier jobAndTaskIdentifier = new JobAndTaskIdentifier(fJobID, taskAttemptIdentifier);
            // A 32-byte salt is made with the worker's encryptor. The same salt is passed to the
            // job to produce the credentials and is placed in the returned data beside them.
            final CryptoModule.Encryptor encryptor = worker.getEncryptor();
            final byte[] salt = encryptor.createSalt(32);
            final TransferableCredentials transferableCredentials = fJob.getTransferableCredentials(encryptor, salt);
            // This value is never set.
            final PortSelectionInformation portSelectionInformation = null;

            // One reader, limited by the job manager's dispatch byte limit, is shared by the job
            // data, the simultaneous-tasks data and the task data.
            final InMemoryOrNullLargeDataReader largeDataReader =
                    new InMemoryOrNullLargeDataReader(fWorkUnitJobManager.getMaxTaskDispatchDataNumBytes());
            final MatlabTaskExecutionData.SimultaneousTasksJobData simultaneousTasksJobData = fJob.createSimultaneousTasksJobData(largeDataReader);
            final MatlabTaskExecutionData.JobData jobData = fJob.createJobData(largeDataReader);
            final MatlabTaskExecutionData.TaskData taskData = createTaskData(largeDataReader);

            return new MatlabTaskExecutionData(
                    toString(),
                    jobAndTaskIdentifier,
                    previousTaskIDAndNum,
                    transferableCredentials,
                    salt,
                    portSelectionInformation,
                    jobData,
                    simultaneousTasksJobData,
                    taskData);
        } catch (final Throwable throwable) {
            Logger.log(DistcompLevel.ZERO, this, "Failed to create a task execution info", throwable);
            throw new IOException(throwable);
        }
    }

    private MatlabTaskExecutionData.TaskData createTaskData(final InMemoryOrNullLargeDataReader largeDataReader) throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<MatlabTaskExecutionData.TaskData>() {
            @Override public MatlabTaskExecutionData.TaskData invoke() throws MJSException {
                // Both items are read through the same limited reader, under the read lock that
                // createTaskData takes.
                final ByteArrayItem mlFunctionData = largeDataReader.read(fMLFunctionItem);
                final ByteArrayItem inputData = largeDataReader.read(fInputDataItem);
                return new MatlabTaskExecutionData.TaskData(
                        getID(),
                        fNum,
                        fCaptureCommandWindowOutput,
                        mlFunctionData,
                        fNumOutArgs,
                        inputData);
            }});
    }

    @Override
    public void rerunOrCancel(final CancelMessage cancelMessage,
                              final FinishedState finishedState) {
        // The identifier matches any attempt, so the job acts on whichever attempt is current.
        fJob.rerunOrCancelTask(this, createTaskAttemptAny(), cancelMessage, finishedState);
    }

    @Override
    public void cancel(final CancelMessage cancelMessage,
                       final FinishedState finishedState) {

        // A set of variables needed for the recordHistory call below, which is made outside of the locked block
        final TaskAttempt currentAttempt;
        final Date startTimeNoLock;
        final Date finishTimeNoLock;
        final WorkerProxy worker;
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // If fState is already 3, nothing is changed, recorded or notified, so repeated calls
            // have no further effect.
            if (fState == 3) {
                return;
            }
            // The cancellation identifier and the message from cancelMessage replace any error
            // left by the attempt.
            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = cancelMessage.getLocalizedMessage();
            // The attempt, times and worker are captured under the lock, so the later calls made
            // without it work on consistent values.
            currentAttempt = fCurrentAttempt;
            setState(finishedState);
            startTimeNoLock = getStartTimeNoLock();
            finishTimeNoLock = getFinishTimeNoLock();
            worker = fWorker;
        }

        // Performed after the lock has been released
        currentAttempt.cancel();

        // Record after the task is cancelled on the worker
        fWorkUnitJobManager.recordHistory(fJob, this, currentAttempt, startTimeNoLock, finishTimeNoLock, finishedState, worker);
        // The job is notified last, after the attempt is cancelled and history is recorded.
        fJob.taskFinished(this);
    }

    @Override
    public void destroy(final FinishedState finishedState) throws StorageException {
        // cancel runs first, so the attempt is stopped and history recorded before the stored data
        // is deleted.
        cancel(new TaskDestroyedMessage(), finishedState);
        delete();
        Logger.log(DistcompLevel.FOUR, this, "Destroyed");
    }

    private void delete() throws StorageException {
        // Each large item, current and failed, is deleted with safeDelete. The task is then
        // removed from storage, and the deletion is counted under the owner and the final state.
        try (final StateChangingLock lock = getLockNoStorageUpdate()) {
            getLargeStorageItems().forEach(LargeStorageItem::safeDelete);
            fFailedAttemptInformation.forEach(FailedTaskInfo::safeDelete);
            fStorage.removeTask(this);
            JobManagerMetrics.recordWorkUnitDeleted(this.getUserNameNoLock(), this.getClass(), this.fState);
        }
    }

    /**
     * Used where a failure to delete should not propagate: the StorageException is logged and
     * swallowed.
     */
    void safeDelete() {
        try {
            delete();
        } catch (StorageException e) {
            Logger.log(DistcompLevel.ONE, this, "Failed to delete", e);
        }
    }

    /**
     * @return the job containing this task. May return null
     */
    @Override
    public JobImpl getJob() {
        return fJob;
    }

    private static class TaskDestroyedMessage extends SimpleCancelMessage {
        TaskDestroyedMessage() {
            // The message object is built from a resource with no arguments.
            super(new mjs.TaskDestroyed());
        }
    }

    /**
     * Get the warnings for this task.  This can be a large amount of data so read
     * from storage rather than returning the warnings immediately.
     */
    @Override
    public byte[] getWarnings() throws MJSException {
        return invokeWithBusyState(new Invocation<byte[]>() {
            @Override public byte[] invoke() throws MJSException {
                // Reads the whole warnings item of the current attempt into one array.
                return fWarnings.readData();
            }});
    }

    /**
     * Get the current attempt being executed by this task
     * @return the attempt. May return null.
     */
    @Override
    public TaskAttempt getCurrentAttempt() {
        try (final StateViewingLock lock = getReadLock()) {
            return fCurrentAttempt;
        }
    }

    /**
     * Attempt to prepare to rerun the task
     * @param taskAttemptIdentifier The attempt ID being cancelled. If null, any attempt matches.
     * @param cancelMessage A message describing the cause of the rerun
     * @param canCancelCancelledTask Whether a task that is already finished may be rerun
     * @param finishedState The state recorded in the history for the previous attempt
     * @return The TaskAttempt that was created to run the task. Null is returned if the task is
     *         already in its final state, already at its maximum number of retries, or if the
     *         identifier does not match the current attempt.
     */
    @Override
    public TaskAttempt tryPrepareToRerun(TaskAttemptIdentifier taskAttemptIdentifier,
                                         CancelMessage cancelMessage,
                                         boolean canCancelCancelledTask,
                                         FinishedState finishedState) {
        // A null identifier is replaced by one that matches any attempt.
        if (taskAttemptIdentifier == null) {
            taskAttemptIdentifier = createTaskAttemptAny();
        }

        // A set of variables needed for the recordHistory call below, which is made outside of the locked block
        final Date startTimeNoLock;
        final Date finishTimeNoLock;
        final WorkerProxy worker;
        final int oldStaticState;
        final TaskAttempt oldAttempt, newAttempt;

        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // The guards are checked in order: state 3 without permission, the retry limit
            // reached, then a mismatched attempt. Each returns null with nothing changed.
            assert fFailedAttemptInformation.size() <= fMaximumNumberOfRetries;
            if (fState == 3 && !canCancelCancelledTask) {
                return null;
            }
            if (fFailedAttemptInformation.size() == fMaximumNumberOfRetries) {
                return null;
            }

            if (!fCurrentAttempt.matches(taskAttemptIdentifier)) {
                return null;
            }

            startTimeNoLock = getStartTimeNoLock();
            // The finish time is taken from the time provider now, not from the stored finish time
            // that cancel uses.
            finishTimeNoLock = new Date(fTimeProvider.currentTimeMillis());
            worker = fWorker;

            // Create and save any relevant information
            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = cancelMessage.getLocalizedMessage();
            final int attemptNum = fFailedAttemptInformation.size();
            // The record takes the current diary and warnings item objects themselves. The fields
            // are then pointed at fresh items, so later writes do not touch the failed attempt's
            // data.
            FailedTaskInfo info = new FailedTaskInfo(attemptNum,
                                                     fStartTime,
                                                     fCommandWindowOutputItem,
                                                     fErrorStruct,
                                                     fErrorMessage,
                                                     fErrorIdentifier,
                                                     fWarnings,
                                                     fWorker);
            fFailedAttemptInformation.add(info);

            // Reset the ephemeral properties for the next attempt
            fErrorIdentifier = null;
            fErrorMessage = null;
            fErrorStruct = null;
            // The new items get storage straight away, because setLargeDataStorage has already run
            // for this task and will not reach them.
            final int numBytes = fWorkUnitJobManager.getInMemoryLargeDataLimitBytes();
            fCommandWindowOutputItem = LargeStorageItem.createTaskItem(fJobID, getID(), numBytes, getUserNameNoLock(), JobManagerMetrics.WorkUnitData.TASK_DIARY);
            fCommandWindowOutputItem.setStorage(fLargeDataStorage);
            fWarnings = LargeStorageItem.createTaskItem(fJobID, getID(), numBytes, getUserNameNoLock(), JobManagerMetrics.WorkUnitData.TASK_WARNINGS);
            fWarnings.setStorage(fLargeDataStorage);
            fWorker = null;
            fParallelPortInfo = null;
            fPoolConnectionInfo = null;

            // The old state is kept to decide below whether history must be recorded.
            oldStaticState = fState;
            setState(0);
            oldAttempt = fCurrentAttempt;
            // The new attempt number is the new list size; the first rerun makes attempt 1.
            fCurrentAttempt = createTaskAttempt(fFailedAttemptInformation.size());
            fTaskAttemptStore.put(fCurrentAttempt);
            newAttempt = fCurrentAttempt;
            Logger.log(DistcompLevel.FOUR, this, "Successfully prepared to rerun");
        }

        // Cancelling the old attempt and recording history run after the lock is released. History
        // is skipped when the task was already in state 3.
        oldAttempt.cancel();
        if (oldStaticState != 3) {
            // Attempts that were already finished are not recorded again.
            fWorkUnitJobManager.recordHistory(fJob, this, oldAttempt, startTimeNoLock, finishTimeNoLock, finishedState, worker);
        }
        return newAttempt;
    }

    @Override
    @Deprecated
    public void submitResult(final TransferableData outputData,
                             final byte[] errorStruct,
                             final String errorMessage,
                             final String errorIdentifier,
                             final TransferableData warnings,
                             final TransferableData commandWindowOutput)
        throws MJSException {
       // The any-attempt identifier means the result is accepted for whichever attempt is current.
       submitResult(createTaskAttemptAny(), 
               outputData, 
               errorStruct, 
               errorMessage, 
               errorIdentifier, 
               warnings, 
               commandWindowOutput);
    }

    @Override
    public void submitResult(final TaskAttemptIdentifier identifier,
                       final TransferableData outputData,
                       final byte[] errorStruct,
                       final String errorMessage,
                       final String errorIdentifier,
                       final TransferableData warnings,
                       final TransferableData commandWindowOutput) throws MJSException {
        // Only allow a submit result if
        // it is for the current attempt
        Logger.log(DistcompLevel.FOUR, this, "Submit result called: " + identifier);
        // The current attempt is read under the read lock, then matched and notified without it. A
        // result for a different attempt is dropped silently.
        final TaskAttempt currentAttempt = getCurrentAttempt();
        if (currentAttempt.matches(identifier)) {
            currentAttempt.executionFinished(
                    new MatlabTaskResult(
                            outputData,
                            errorStruct,
                            errorMessage,
                            errorIdentifier,
                            warnings,
                            commandWindowOutput));
        }
    }

    private TaskAttemptIdentifier createTaskAttemptAny() {
        // An identifier without an attempt number, as used above for "any attempt".
        return new TaskAttemptIdentifier(getID());
    }

    private TaskAttempt createTaskAttempt(final int attemptNum) {
        return createTaskAttempt(new TaskAttemptIdentifier(getID(), attemptNum));
    }

    private TaskAttempt createTaskAttempt(final TaskAttemptIdentifier identifier) {
        assert identifier != null : "Must supply a valid identifier";
        assert holdsLockWithStorageUpdate();
        // The attempt gets a supplier that reads this task from storage by ID, rather than a
        // reference to this instance, together with the task number, job number and owner.
        return TaskAttempt.create(new TaskSupplier(fStorage, getID()), identifier, fNum, fJobNum, getUserNameNoLock());
    }

    /**
     * Each get reads the task afresh from storage, so the attempt sees the latest stored state.
     */
    private static class TaskSupplier implements TaskAttempt.TaskSupplier {
        private final WorkUnitStorage fStorage;
        private final Uuid fTaskID;

        private TaskSupplier(final WorkUnitStorage storage, final Uuid taskID) {
            fStorage = storage;
            fTaskID = taskID;
        }

        @Override public TaskImpl get() throws StorageException {
            return fStorage.readTask(fTaskID);
        }
    }

    void taskStarted(TaskAttemptIdentifier taskAttemptIdentifier,
                     com.mathworks.toolbox.distcomp.mjs.core.worker.Worker worker) {
        assert taskAttemptIdentifier != null;
        // The worker proxy is looked up before the lock is taken.
        final WorkerProxy workerProxy = fWorkUnitJobManager.getWorkerProxy(worker);
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // We must still be in the pending state and the attempt must match
            if (fState == 0
                && fCurrentAttempt.matches(taskAttemptIdentifier)) {
                // This task has now started
                setState(2);
                // A start reported for another attempt, or while fState is not 0, is ignored.
                fWorker = workerProxy;
            }
        }
    }

    void taskFinished(final TaskAttemptIdentifier taskAttemptIdentifier, final Result result) {
        // Cast to MatlabTaskResult - this will recognise errors as well as successes
        assert (result instanceof MatlabTaskResult) : "Result must be a MatlabTaskResult!";

        final MatlabTaskResult matlabResult    = (MatlabTaskResult) result;
        final TransferableData       outputData      = matlabResult.getOutputData();
        final byte[]           errorStruct     = matlabResult.getErrorStruct();
        final String           errorMessage    = matlabResult.getErrorMessage();
        final String           errorIdentifier = matlabResult.getErrorIdentifier();

        // Determine the final state of the task
        final FinishedState finishedState =
                ((errorStruct != null && errorStruct.length > 0) ||
                 (errorMessage != null && !errorMessage.isEmpty()) ||
                 (errorIdentifier != null && !errorIdentifier.isEmpty())) ?
                FinishedState.ERRORED :
                FinishedState.NORMAL;

        final TransferableData warnings = matlabResult.getWarnings();
        final TransferableData commandWindowOutput = matlabResult.getCommandWindowOutput();
        // License errors are counted before the state and attempt checks, so a result that is then
        // ignored is still counted.
        recordAnyLicenseErrors(errorMessage);

        // A few variables needed for the recordHistory method below
        final TaskAttempt currentAttempt;
        final Date startTimeNoLock;
        final Date finishTimeNoLock;
        final WorkerProxy worker;
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // Only allow submission of the result if:
            // 1) The state is not finished since finished indicates
            //    that the result was already submitted
            // 2) The task attempt matches the current task attempt
            if (fState == 3
                || !fCurrentAttempt.matches(taskAttemptIdentifier)) {
                Logger.log(DistcompLevel.TWO,
                           this,
                           "Submit result called for incorrect state or attempt. Current state: " + fState
                           + ". Current attempt: " + fCurrentAttempt);
                return;
            }

            // Need to be in running state to submit result
            assert fState == 2 : "Task should have been running before submitting a result!";

            Logger.log(DistcompLevel.FOUR, this, "Submitting result");
            // The error fields are set before the data is written. If a write throws, these values
            // stay set and the attempt is treated as failed.
            fErrorStruct = errorStruct;
            fErrorMessage = errorMessage;
            fErrorIdentifier = errorIdentifier;
            // Write the data
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    fOutputDataItem.write(outputData);
                    fCommandWindowOutputItem.append(commandWindowOutput);
                    fWarnings.write(warnings);
                    return null;
                }
            });

            // The state changes only after all three writes have succeeded.
            setState(finishedState);
            currentAttempt = fCurrentAttempt;
            startTimeNoLock = getStartTimeNoLock();
            finishTimeNoLock = getFinishTimeNoLock();
            worker = fWorker;
        } catch (MJSException mjsException) {
            // On failure, treat this attempt as failed
            Logger.log(DistcompLevel.ONE, this, "Failed to submit result", mjsException);
            // This catch runs after try-with-resources has closed the lock, so taskFailed and the
            // job call it makes run without it.
            taskFailed(taskAttemptIdentifier, mjsException.getLocalizedMessage());
            return;
        }

        // Record the history and notify the job
        fWorkUnitJobManager.recordHistory(fJob, this, currentAttempt, startTimeNoLock, finishTimeNoLock, finishedState, worker);
        fJob.taskFinished(this);
    }

    void taskFailed(final TaskAttemptIdentifier taskAttemptIdentifier, final String cause) {
        Logger.log(DistcompLevel.FOUR, this, "Execution failed with error message: " + cause);
        recordAnyLicenseErrors(cause);
        // The state is not changed here. The job decides what to do with the failed attempt and
        // receives the cause as a user-defined cancel message.
        fJob.taskAttemptFailed(this, taskAttemptIdentifier, new UserDefinedCancelMessage(cause));
    }

    private void recordAnyLicenseErrors(final String errorMessage) {
        // "Licensing error: no seats" matches the list, while "licensing error" in lower case does
        // not. A null message is never counted.
        if (errorMessage != null && LICENSE_ERROR_STRINGS.stream().anyMatch(errorMessage::contains)) {
            JobManagerMetrics.recordLicenseError(this.getUserName());
        }
    }

    void taskCancelled(TaskAttemptIdentifier taskAttemptIdentifier) {
        // Intentionally does nothing
    }

    public TaskStatusInfo getTaskStatusInfo() {
        // Only the read lock is taken, without busy state. fNum is narrowed to int for the status.
        return invokeWithReadLock(new LockedInvocationNoException<TaskStatusInfo>() {
            @Override public TaskStatusInfo invoke() {
                // The size is compared with MAX_EMPTY_WARNING_BYTES, so the flag is set only when
                // the current attempt's warnings exceed 1000 bytes.
                final boolean hasLargeWarnings = (fWarnings.getNumBytes() > MAX_EMPTY_WARNING_BYTES);
                return new TaskStatusInfo((int) fNum, fState, getStorageBytesNoLock(), fErrorMessage, hasLargeWarnings, fMLFunctionName);
            }});
    }

    @Override
    public String toString() {
        // fJob is printed as it stands, so before readJob the text ends in "null".
        return "Task " + fNum + " of " + fJob;
    }

    @Override
    protected String getDefaultName() {
        return "Task" + fNum;
    }

    TaskInfo getWorkUnitInfoWithWarningsBytesPopulated() throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<TaskInfo>() {
            @Override public TaskInfo invoke() throws MJSException {
                // getWorkUnitInfo leaves the large data out, so the full warnings are read from
                // storage and attached here.
                final TaskInfo workUnitInfo = getWorkUnitInfo();
                workUnitInfo.setWarningsBytes(getWarnings());
                return workUnitInfo;
            }});
    }
}
