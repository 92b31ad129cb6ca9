/*
 * Models one task of a job: its small properties (output argument count, function name, retry
 * limit, error fields), five large storage items (input data, function, output, command-window
 * output and warnings) and a list of archived failed attempts. Getters run under the inherited
 * read lock, and most setters run under the write lock with a storage update, after calling
 * checkStateBeforeSet. Execution runs through attempts: setTaskAttemptStore loads or creates
 * fCurrentAttempt, taskStarted moves a pending task to running, taskFinished stores results and
 * tells the job, and tryPrepareToRerun archives the attempt and opens the next one. Storage,
 * attempt store, job and current attempt are transient, so after deserialisation setTaskStorage,
 * setLargeDataStorage, readJob and setTaskAttemptStore must be called before attempt-based methods
 * work.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resources.parallel.cluster.mjs;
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
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Fields such as fNum, fName, fState, fTimeout, fWorkUnitJobManager and fTimeProvider are not
 * declared here and are inherited from WorkUnitImpl, as are the locking helpers
 * (invokeWithReadLock..., getLockStorageUpdate) that every accessor in this class relies on.
 */
public class TaskImpl extends WorkUnitImpl implements Task {
    
    /**
     * Fixed so that tasks written to storage can still be read back by create(ObjectInputStream,
     * ...) as long as the serialized field layout stays compatible.
     */
    private static final long serialVersionUID = 7931717541524176485L;
    
    /**
     * Final and never locked when read; it is used for every large storage item of this task and
     * for the JobAndTaskIdentifier sent to the worker.
     */
    private final Uuid fJobID;
    private int fNumOutArgs;
    private boolean fCaptureCommandWindowOutput;
    // Information which only gets populated when the task is finished.
    private byte[] fErrorStruct;
    private String fErrorMessage;
    private String fErrorIdentifier;
    // Information which only gets populated when the task is running or when it is finished
    private WorkerProxy fWorker;
    /**
     * Only written by setPreviousTask and only read by getExecutionInfo, which copies it into the
     * execution data.
     */
    private TaskIDAndNum fPreviousTask;
    // Extra files which automatically get submitted
    private String[] fAutoAttachedFileList;
    
    // Large data items
    private final LargeStorageItem fInputDataItem; // As set by the user
    /**
     * Plain field: create, the two setWorkUnitInfo variants and setMLFunctionName all assign it
     * directly, and it is reported in TaskInfo and TaskStatusInfo.
     */
    private String fMLFunctionName;
    /**
     * Final, so a shallow copy made by deepCopySmallItems holds this same item object rather than
     * a copy of it.
     */
    private final LargeStorageItem fMLFunctionItem;
    // These fields are set on the worker
    private final LargeStorageItem fOutputDataItem;
    /**
     * Replaced with a fresh item by tryPrepareToRerun for each new attempt, while
     * getCommandWindowOutput2 reads it without taking the lock; volatile makes the replaced
     * reference visible to such readers.
     */
    private volatile LargeStorageItem fCommandWindowOutputItem;
    /**
     * Replaced per attempt in the same way as the command-window item; the old item object is kept
     * inside the archived FailedTaskInfo.
     */
    private volatile LargeStorageItem fWarnings;
    
    // Fields for retry support
    private int fMaximumNumberOfRetries = 1;
    /**
     * One entry per archived attempt, so its size is the number of the current attempt (0 for the
     * first run). That size builds each TaskAttemptIdentifier and filters incoming parallel-port
     * and pool info; both setWorkUnitInfo variants replace it with an empty list.
     */
    private List<FailedTaskInfo> fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
    /**
     * Accepted only when its attempt number equals the current attempt number, and cleared to null
     * when a rerun is prepared.
     */
    private ParallelPortInfo fParallelPortInfo;
    /**
     * Same attempt filtering and rerun clearing as fParallelPortInfo.
     */
    private PoolConnectionInfo fPoolConnectionInfo;
    
    // Storage for this task
    private transient TaskStorage fStorage;
    /**
     * Kept so that the new command-window and warnings items created for a rerun can be given the
     * same storage as the rest.
     */
    private transient DataStorage fLargeDataStorage;
    /**
     * Set by setTaskAttemptStore; tryPrepareToRerun stores each new attempt here.
     */
    private transient TaskAttemptStore fTaskAttemptStore;
    // The convenient but evil in-memory data
    private transient volatile JobImpl fJob;
    /**
     * Null until setTaskAttemptStore runs; taskStarted, taskFinished, getExecutionInfo and
     * tryPrepareToRerun dereference it, so that call must come first.
     */
    private transient TaskAttempt fCurrentAttempt;

    // Warnings larger than this many bytes are reported as present in the status info
    private static final int MAX_EMPTY_WARNING_BYTES = 1000;
    
    /**
     * Takes the original user from the JVM's user.name system property.
     */
    public TaskImpl(final Uuid jobID, final long num, final int inMemoryLimitBytes) {
        this(System.getProperty("user.name"), jobID, num, inMemoryLimitBytes);
    }

    /**
     * Order matters: the initializer runs on the bare task first, then authorised users are set
     * and the small properties are copied straight into the fields, bypassing the setters' locks
     * and state checks. The STATE listener from the factory is registered, and the two large items
     * are written last; any MJSException from the initializer or the writes propagates and no task
     * is returned.
     */
    public static TaskImpl create(final String currentUser,
                                  final Uuid jobID,
                                  final long num,
                                  final int inMemoryLimitBytes,
                                  final String[] authorisedUsers,
                                  final TaskInfo taskInfo,
                                  final WorkUnitInitializer taskInitializer)
    throws MJSException {
        final TaskImpl task = new TaskImpl(currentUser, jobID, num, inMemoryLimitBytes);
        taskInitializer.initializeTask(task);
        task.setWorkUnitAuthorisedUsers(authorisedUsers);

        // Actually set our properties from the task info
        task.doSetName(taskInfo.getName());
        // Assigned directly rather than through a setter, so no checkStateBeforeSet is made for
        // this freshly built task.
        task.fTimeout = taskInfo.getTimeout();
        task.fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
        task.fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
        task.fNumOutArgs = taskInfo.getNumOutArgs();
        task.fMLFunctionName = taskInfo.getMLFunctionName();
        task.addEventListeners(taskInfo.getListenerInfo());
        // Add the event listener from the listener factory
        task.doAddEventListener(EventType.STATE, taskInfo.getListenerFactory());

        // Write the large data items
        task.fInputDataItem.write((TransferableData) taskInfo.getInputData());
        // The input data and function from TaskInfo are cast to TransferableData; a value of
        // another type would fail here with ClassCastException.
        task.fMLFunctionItem.write((TransferableData) taskInfo.getMLFunction());
        return task;
    }

    /**
     * Uses a SystemTimeProvider, so create, start and finish times come from the system clock.
     */
    public TaskImpl(final String originalUser, final Uuid jobID, final long num, final int inMemoryLimitBytes) {
        this(originalUser, new SystemTimeProvider(), jobID, num, inMemoryLimitBytes);
    }
    
    /**
     * All five large items are created for the same job and task ID with the same in-memory limit;
     * they get their storage only later, through setLargeDataStorage.
     */
    public TaskImpl(final String originalUser, final TimeProvider timeProvider, final Uuid jobID, final long num, final int inMemoryLimitBytes) {
        super(originalUser, timeProvider);
        fNum = num;
        // fNum must be set before this call because the default name is built from it, e.g. num 7
        // gives the name "Task7".
        fName = getDefaultName();
        fJobID = jobID;
        fInputDataItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
        fMLFunctionItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
        fOutputDataItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
        fCommandWindowOutputItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
        fWarnings = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
    }
    
    /**
     * Constructor used for making a copy task.
     */
    private TaskImpl(final Uuid jobID,
              final long num,
              final String originalUser,
              final boolean captureCommandWindowOutput,
              final int maximumNumberOfRetries,
              final int numOutArgs,
              final String mlFunctionName, 
              final LargeStorageItem inputDataItem,
              final LargeStorageItem mlFunctionItem,
              final boolean deepCopy,
              final int inMemoryLimitBytes) throws StorageException {
        // Calls the superclass constructor that takes no TimeProvider, unlike the public
        // constructors.
        super(originalUser);
        fNum = num;
        fName = getDefaultName();
        fJobID = jobID;
        fCaptureCommandWindowOutput = captureCommandWindowOutput;
        fMaximumNumberOfRetries = maximumNumberOfRetries;
        fNumOutArgs = numOutArgs;
        fMLFunctionName = mlFunctionName;

        // On a deep copy the large items are copied for the new task,
        // otherwise the existing items are shared
        if( deepCopy ) {
            // Deep copy: each item is copied under the new job ID and the new task's ID, so the
            // two tasks no longer share input or function data.
            fInputDataItem = inputDataItem.copyTaskItem(fJobID, getID());
            fMLFunctionItem = mlFunctionItem.copyTaskItem(fJobID, getID());
        } else {
            // Shallow case: both tasks hold the same item objects, so a later write through either
            // task's setInputData or setMLFunction changes the data the other task sees.
            fInputDataItem = inputDataItem;
            fMLFunctionItem = mlFunctionItem;
        }
        // Result items are always new and empty in a copy, so output, command-window output and
        // warnings are never carried over from the source task.
        fOutputDataItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
        fCommandWindowOutputItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
        fWarnings = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLimitBytes);
    }
    
    /**
     * Copy whose input-data and function items are duplicated for the new task; see deepCopy.
     */
    public TaskImpl deepCopyLargeItems(final Uuid jobID,
                                       final long newTaskID,
                                       final String originalUser) throws StorageException {
        return deepCopy(jobID, newTaskID, originalUser, true);
    }

    /**
     * Copy that shares the source's input-data and function items and duplicates only the small
     * properties; see deepCopy.
     */
    public TaskImpl deepCopySmallItems(final Uuid jobID,
                                       final long newTaskID,
                                       final String originalUser) throws StorageException {
        return deepCopy(jobID, newTaskID, originalUser, false);
    }

    /**
     * Helper method to implement two public variants of deep copy.
     */
    private TaskImpl deepCopy(final Uuid jobID,
                              final long newTaskID,
                              final String originalUser,
                              final boolean deepCopy) throws StorageException {
        // The in-memory limit comes from the job manager, so the source task must already have
        // fWorkUnitJobManager set.
        final TaskImpl copy = new TaskImpl(jobID, newTaskID, originalUser, fCaptureCommandWindowOutput, fMaximumNumberOfRetries, fNumOutArgs, fMLFunctionName, fInputDataItem, fMLFunctionItem, deepCopy, fWorkUnitJobManager.getInMemoryLargeDataLimitBytes());
        // Failed-attempt entries are shared by reference, so the copy's current attempt number
        // equals the source's, e.g. a source with two failed attempts yields a copy whose next
        // attempt is number 2.
        copy.fFailedAttemptInformation.addAll(fFailedAttemptInformation);
        // Lock is not copied from original as it must be per object
        copy.resetLock();
        // Storage is attached before setAuthorisedUsers, whose wrapper asks for a storage update.
        // setLargeDataStorage also re-attaches storage to any items shared with the source and to
        // the shared failed-attempt entries.
        copy.setTaskStorage(fStorage);
        copy.setLargeDataStorage(fLargeDataStorage);
        copy.setActivityListener(getActivityListener());
        copy.setAuthorisedUsers(getAuthorisedUsers());
        return copy;
    }
    
    /**
     * Creates a task based on a serialized storage representation.
     */
    public static TaskImpl create(final ObjectInputStream ois,
                                  final long num,
                                  final int state) throws IOException, ClassNotFoundException {
        // readObject restores only non-transient fields, so storage, attempt store, job and
        // current attempt stay null until set again. fNum and fState are overwritten from the
        // arguments rather than trusted from the stream.
        final TaskImpl newTask = (TaskImpl) ois.readObject();
        newTask.fNum = num;
        newTask.fState = state;
        return newTask;
    }
    
    /**
     * Sets the TaskStorage used to store this task and its data.
     * @param taskStorage an implementation of TaskStorage, or null
     */
    void setTaskStorage(final TaskStorage taskStorage) {
        // The same storage is given to the superclass and kept locally for reading the job,
        // removing the task and building TaskSupplier instances.
        setWorkUnitStorage(taskStorage);
        fStorage = taskStorage;
    }
    
    /**
     * Every large item, including the ones held by archived FailedTaskInfo entries, gets the same
     * storage, so archived command-window output and warnings remain readable.
     */
    void setLargeDataStorage(final DataStorage largeDataStorage) {
        fLargeDataStorage = largeDataStorage;
        fInputDataItem.setStorage(largeDataStorage);
        fMLFunctionItem.setStorage(largeDataStorage);
        fOutputDataItem.setStorage(largeDataStorage);
        fCommandWindowOutputItem.setStorage(largeDataStorage);
        fWarnings.setStorage(largeDataStorage);
        for (final FailedTaskInfo info : fFailedAttemptInformation) {
            info.setStorage(largeDataStorage);
        }
    }

    /**
     * Reads the owning job from the task storage by fJobID and casts it; setTaskStorage must have
     * run first. createTaskAttempt needs fJob for the job number.
     */
    void readJob() throws StorageException {
        fJob = (JobImpl)fStorage.readWorkUnit(getJobID());
    }

    /**
     * Sets the task attempt store which stores attempts for this task.
     */
    public void setTaskAttemptStore(final TaskAttemptStore taskAttemptStore) {
        // No storage update is requested because only transient fields change here.
        try (final StateChangingLock lock = getLockNoStorageUpdate()) {
            fTaskAttemptStore = taskAttemptStore;
            // The attempt number is the count of failed attempts, e.g. after two failures the
            // identifier is (task ID, 2).
            final TaskAttemptIdentifier taskAttemptIdentifier = new TaskAttemptIdentifier(getID(), fFailedAttemptInformation.size());
            // A stored attempt with that identifier is reused, so reloading the task reconnects to
            // the attempt already in progress.
            fCurrentAttempt = fTaskAttemptStore.get(taskAttemptIdentifier);
            if (fCurrentAttempt == null) {
                // No stored attempt yet, so create and store one
                fCurrentAttempt = createTaskAttempt(taskAttemptIdentifier);
                fTaskAttemptStore.put(fCurrentAttempt);
            }
        }
    }

    /**
     * All getters run inside one read lock, so the values they collect come from one consistent
     * state of the task.
     */
    public void getTaskProperties(final List<PropertyGet<?, ? super Task>> propertyMethods)
    throws MJSException {
        invokeWithReadLockAndBusyState(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                for (PropertyGet<?, ? super Task> propertyMethod : propertyMethods) {
                    propertyMethod.apply(TaskImpl.this);
                }
                return null;
            }
        });
    }

    /**
     * All setters run inside one write lock with a single storage update; an MJSException from one
     * setter propagates and stops the remaining ones.
     */
    public void setTaskProperties(final List<PropertySet<?, ? super Task>> propertyMethods)
    throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                for (PropertySet<?, ? super Task> propertyMethod : propertyMethods) {
                    propertyMethod.apply(TaskImpl.this);
                }
                return null;
            }
        });
    }

    /**
     * Like the other simple getters below, reads one field under the read lock and busy state so
     * it never sees a write half done.
     */
    public boolean isCaptureCommandWindowOutput() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Boolean>() {
            public Boolean invoke() {
                return fCaptureCommandWindowOutput;
            }
        });
    }

    public int getNumOutArgs() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                return fNumOutArgs;
            }
        });
    }
    
    public String getMLFunctionName() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            public String invoke() {
                return fMLFunctionName;
            }
        });
    }

    /**
     * Runs under busy state only; the supplied reader decides how much of the item is returned.
     */
    public LargeData getInputData(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            public LargeData invoke() throws MJSException {
                return largeDataReader.read(fInputDataItem);
            }
        });
    }

    @Override
    public WorkUnitData getInputData2() {
        // Takes no lock; the byte count is taken now, and the lambda selects the input item from
        // whatever TaskImpl it is later given, casting it.
        return new WorkUnitData(fStorage, getID(), fInputDataItem.getNumBytes(),
                                task -> ((TaskImpl)task).fInputDataItem);
    }
    
    /**
     * Same pattern as getInputData, applied to the function item.
     */
    public LargeData getMLFunction(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            public LargeData invoke() throws MJSException {
                return largeDataReader.read(fMLFunctionItem);
            }
        });
    }

    @Override
    public WorkUnitData getMLFunction2() {
        return new WorkUnitData(fStorage, getID(), fMLFunctionItem.getNumBytes(),
                                task -> ((TaskImpl)task).fMLFunctionItem);
    }


    /**
     * Reads the output item, which holds data only after taskFinished has written a result.
     */
    public LargeData getOutputData(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            public LargeData invoke() throws MJSException {
                return largeDataReader.read(fOutputDataItem);
            }
        });
    }

    @Override
    public WorkUnitData getOutputData2() {
        // Same construction as getInputData2 with the output item selected.
        return new WorkUnitData(fStorage, getID(), fOutputDataItem.getNumBytes(),
                                task -> ((TaskImpl)task).fOutputDataItem);
    }

    /**
     * Reads whichever command-window item is current, so after a rerun it returns only the new
     * attempt's output.
     */
    public LargeData getCommandWindowOutput(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            public LargeData invoke() throws MJSException {
                return largeDataReader.read(fCommandWindowOutputItem);
            }
        });
    }

    @Override
    public WorkUnitData getCommandWindowOutput2() {
        // Unlike the other *2 variants, this passes an extra true flag to WorkUnitData.
        return new WorkUnitData(fStorage, getID(), fCommandWindowOutputItem.getNumBytes(),
                                task -> ((TaskImpl)task).fCommandWindowOutputItem, true);
    }

    /**
     * Reads the current attempt's warnings item; earlier attempts' warnings stay in the
     * FailedTaskInfo entries.
     */
    public LargeData getWarnings(final LargeDataReader largeDataReader) throws MJSException {
        return invokeWithBusyState(new Invocation<LargeData>() {
            public LargeData invoke() throws MJSException {
                return largeDataReader.read(fWarnings);
            }
        });
    }
    
    public WorkUnitData getWarnings2() {
        // Same construction as getInputData2 with the warnings item selected.
        return new WorkUnitData(fStorage, getID(), fWarnings.getNumBytes(),
                                task -> ((TaskImpl)task).fWarnings);
    }
    
    /**
     * Set by taskFinished and cleared to null when a rerun is prepared.
     */
    public byte[] getErrorStruct() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<byte[]>() {
            public byte[] invoke() {
                return fErrorStruct;
            }
        });
    }

    /**
     * Holds the cancellation message after cancel or an archived rerun until the next attempt
     * clears it, or the message from a submitted result.
     */
    public String getErrorMessage() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            public String invoke() {
                return fErrorMessage;
            }
        });
    }

    public String getErrorIdentifier() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>() {
            public String invoke() {
                return fErrorIdentifier;
            }
        });
    }
    
    /**
     * Null until taskStarted records a worker, and reset to null when a rerun is prepared.
     */
    public Worker getWorker() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Worker>() {
            public Worker invoke() {
                return fWorker;
            }
        });
    }
    
    /**
     * Returns null rather than failing when no worker has been recorded yet.
     */
    public WorkerProperties getWorkerProperties() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<WorkerProperties>() {
            public WorkerProperties invoke() {
                if (fWorker == null) {
                    return null;
                }
                return fWorker.getWorkerProperties();
            }
        });
    }

    /**
     * Needs no lock because fJobID is final.
     */
    public Uuid getJobID() {
        return fJobID;
    }

    /**
     * Snapshot of the small properties under one read lock; the worker may be null and the final
     * argument is always null here.
     */
    public TaskInfo getWorkUnitInfo() throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<TaskInfo>() {
            @Override
            public TaskInfo invoke() {
                return new TaskInfo(fName,
                                    fTimeout,
                                    fNum,
                                    fState,
                                    fCreateTime,
                                    fStartTime,
                                    fFinishTime,
                                    getRunningDuration(),
                                    fCaptureCommandWindowOutput,
                                    fMaximumNumberOfRetries,
                                    fNumOutArgs,
                                    fErrorStruct,
                                    fErrorMessage,
                                    fErrorIdentifier,
                                    fWorker,
                                    fMLFunctionName,
                                    fJobID,
                                    null);
            }
        });
    }
    
    /**
     * Upper bound on archived failed attempts; tryPrepareToRerun refuses to rerun once the count
     * reaches it.
     */
    public int getMaximumNumberOfRetries() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                return fMaximumNumberOfRetries;
            }
        });
    }
    
    /**
     * Counts archived attempts, e.g. 0 while the first attempt runs and 1 after one rerun.
     */
    public int getAttemptedNumberOfRetries() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                return fFailedAttemptInformation.size();
            }
        });
    }
    
    /**
     * @return the ParallelPortInfo for the current task attempt, or null if
     * the task is not parallel or has not yet started.
     */
    public ParallelPortInfo getParallelPortInfo() {
        // Cleared to null whenever a rerun is prepared, so it reflects the current attempt only.
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<ParallelPortInfo>() {
            public ParallelPortInfo invoke() {
                return fParallelPortInfo;
            }
        });
    }
    
    /**
     * @return {@link PoolConnectionInfo} for the current task attempt, or null
     * if the attempt is not a pool job or has not yet seen a worker.
     */
    public PoolConnectionInfo getPoolConnectionInfo() {
        // Same lifetime as the parallel port info.
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<PoolConnectionInfo>() {
            public PoolConnectionInfo invoke() {
                return fPoolConnectionInfo;
            }
        });
    }
    
    /**
     * Returns a new array each call, but the FailedTaskInfo elements are the objects held by this
     * task.
     */
    public FailedTaskInfo[] getFailedAttemptInformation() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<FailedTaskInfo[]>() {
            public FailedTaskInfo[] invoke() {
                return fFailedAttemptInformation.toArray(new FailedTaskInfo[fFailedAttemptInformation.size()]);
            }
        });
    }
    
    /**
     * Each archived attempt is converted using this task's storage and ID.
     */
    public FailedTaskAttemptInfo[] getFailedAttemptInformation2() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<FailedTaskAttemptInfo[]>() {
            public FailedTaskAttemptInfo[] invoke() {
                return fFailedAttemptInformation
                        .stream()
                        .map(x -> x.toFailedTaskAttemptInfo(fStorage, getID()))
                        .toArray(FailedTaskAttemptInfo[]::new);
            }
        });
    }
    
    /**
     * Set by setAutoAttachedFileList; null when never set.
     */
    public String[] getAutoAttachedFileList() {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String[]>() {
            public String[] invoke() {
                return fAutoAttachedFileList;
            }
        });
    }

    /**
     * Has no checkStateBeforeSet call, so authorised users can be changed in any state.
     */
    public void setAuthorisedUsers(final String[] usernames) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                setWorkUnitAuthorisedUsers(usernames);
                return null;
            }
        });
    }

    /**
     * Guarded by checkStateBeforeSet, like the other user-settable properties below.
     */
    public void setAutoAttachedFileList(final String[] autoAttachedFileList) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("AutoAttachedFileList");
                // Copies the array so later changes to the caller's array do not affect the task;
                // null is stored as null.
                fAutoAttachedFileList = autoAttachedFileList == null ? null : Arrays.copyOf(autoAttachedFileList, autoAttachedFileList.length);
                return null;
            }
        });
    }
    
    public void setCaptureCommandWindowOutput(final boolean captureCommandWindowOutput) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("CaptureCommandWindowOutput");
                fCaptureCommandWindowOutput = captureCommandWindowOutput;
                return null;
            }
        });
    }

    /**
     * Like setAuthorisedUsers, not restricted by task state.
     */
    public void setUserName(final String userName) {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            @Override
            public Void invoke() {
                setWorkUnitUserName(userName);
                return null;
            }
        });
    }

    public void setNumOutArgs(final int numOutArgs) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("NumberOfOutputArguments");
                fNumOutArgs = numOutArgs;
                return null;
            }
        });
    }

    public void setInputData(final TransferableData inputData) throws MJSException {
        // The state check runs with the full lock; the possibly large write then runs with the
        // lock downgraded, and the lock is released only when the try block closes, after both
        // steps.
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            checkStateBeforeSet("InputArguments");
            // Write the item under the downgraded lock
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                public Void invoke() throws MJSException {
                    fInputDataItem.write(inputData);
                    return null;
                }
            });
        }
    }

    public void setMLFunctionName(final String mlFunctionName) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("FunctionName");
                fMLFunctionName = mlFunctionName;
                return null;
            }
        });
    }

    /**
     * Same check-then-downgraded-write pattern as setInputData, for the function item.
     */
    public void setMLFunction(final TransferableData mlFunction) throws MJSException {
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            checkStateBeforeSet("Function");
            // Write the item under the downgraded lock
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                public Void invoke() throws MJSException {
                    fMLFunctionItem.write(mlFunction);
                    return null;
                }
            });
        }
    }
    
    /**
     * Not guarded by checkStateBeforeSet, so the message can be set in any state.
     */
    public void setErrorMessage(final String errorMessage) throws TaskStateException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                fErrorMessage = errorMessage;
                return null;
            }
        });
    }

    /**
     * Not guarded by checkStateBeforeSet either.
     */
    public void setErrorIdentifier(final String errorIdentifier) throws TaskStateException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                fErrorIdentifier = errorIdentifier;
                return null;
            }
        });
    }

    /**
     * Replaces the small properties from a TaskInfo and leaves the large items untouched.
     */
    public void setWorkUnitInfoSmallItems(final WorkUnitInfo workUnitInfoGeneric) throws MJSException {
        final TaskInfo taskInfo = (TaskInfo)workUnitInfoGeneric;
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("TaskInfoSmallItems");
                doSetName(taskInfo.getName());
                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                // A new empty list restarts the retry count, so the next attempt number computed
                // from its size is 0.
                fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
                fNumOutArgs = taskInfo.getNumOutArgs();
                fMLFunctionName = taskInfo.getMLFunctionName();
                addEventListeners(taskInfo.getListenerInfo());
                return null;
            }
        });
    }

    /**
     * Same small-property updates as setWorkUnitInfoSmallItems under the full lock, then both
     * large items written under the downgraded lock.
     */
    public void setWorkUnitInfo(final WorkUnitInfo workUnitInfoGeneric) throws MJSException {
        final TaskInfo taskInfo = (TaskInfo)workUnitInfoGeneric;
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            checkStateBeforeSet("TaskInfo");
            // Set all the small properties
            doSetName(taskInfo.getName());
            fTimeout = taskInfo.getTimeout();
            fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
            fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
            // Replacing the list resets the attempt count to zero, as in the small-items variant.
            fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
            fNumOutArgs = taskInfo.getNumOutArgs();
            fMLFunctionName = taskInfo.getMLFunctionName();
            addEventListeners(taskInfo.getListenerInfo());
            // Write the large items under the downgraded lock
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                public Void invoke() throws MJSException {
                    fInputDataItem.write((TransferableData)taskInfo.getInputData());
                    fMLFunctionItem.write((TransferableData)taskInfo.getMLFunction());
                    return null;
                }
            });
        }
    }

    @Override
    public void writeCommandWindowOutput(final byte[] commandWindowOutput) throws MJSException {
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            lock.invokeWithDowngradedLock(new Invocation<Void>() {
                @Override
                public Void invoke() throws MJSException {
                    fCommandWindowOutputItem.append(new ByteArrayItem(commandWindowOutput));
                    return null;
                }
            });
        }

    }

    /**
     * Guarded by checkStateBeforeSet; the new value bounds how many reruns tryPrepareToRerun
     * allows.
     */
    public void setMaximumNumberOfRetries(final int maximumNumberOfRetries) throws MJSException {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("MaximumNumberOfRetries");
                fMaximumNumberOfRetries = maximumNumberOfRetries;
                return null;
            }
        });
    }
    
    /**
     * Stores the current ParallelPortInfo information in the task.
     * @param parallelPortInfo a ParallelPortInfo object describing the
     * parallel job.
     */
    @Override
    public void setParallelPortInfo(final ParallelPortInfo parallelPortInfo) {
        // We need to check the attempt number we've been given to verify
        // it matches the current attempt before we can say it's okay.
        final int attemptNumber = parallelPortInfo.getAttempt();
        // Info from another attempt is dropped without error: after one failed attempt the list
        // size is 1, so only info carrying attempt 1 is kept and info from attempt 0 is ignored.
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            if (fFailedAttemptInformation.size() == attemptNumber) {
                fParallelPortInfo = parallelPortInfo;
            }
        }
    }
    
    /**
     * Stores {@link PoolConnectionInfo} on the Task object.
     * @param poolConnectionInfo a poolConnectionInfo object describing the
     * worker attempting to become a part of a pool job.
     */
    @Override
    public void setPoolConnectionInfo(final PoolConnectionInfo poolConnectionInfo) {
        // We need to check the attempt number we've been given to verify
        // it matches the current attempt before we can say it's okay.
        final int attemptNumber = poolConnectionInfo.getAttempt();
        // Same attempt filter as setParallelPortInfo.
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            if (fFailedAttemptInformation.size() == attemptNumber) {
                fPoolConnectionInfo = poolConnectionInfo;
            }
        }
    }

    /**
     * Takes the storage-update lock but has no state check.
     */
    public void setPreviousTask(final TaskIDAndNum previousTask) {
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            fPreviousTask = previousTask;
        }
    }

    @Override
    public String workUnitTypeForPrinting() {
        // Text used when this work unit is named in messages.
        return "task";
    }
    
    /**
     * Only the attempt check and the snapshot of previous task and worker are taken under the read
     * lock; the rest runs unlocked. The worker must already be recorded by taskStarted, and any
     * Throwable, including a null worker, is logged and rethrown as an IOException.
     */
    MatlabTaskExecutionData getExecutionInfo(final TaskAttemptIdentifier taskAttemptIdentifier) throws IOException {
        try {
            final TaskIDAndNum previousTask;
            final WorkerProxy worker;

            try (final StateViewingLock lock = getReadLock()) {
                if (!fCurrentAttempt.matches(taskAttemptIdentifier)) {
                    // A request for an attempt that has been replaced, e.g. by a rerun, is
                    // rejected here.
                    throw new IOException("Execution info for stale task attempt no longer exists");
                }
                previousTask = fPreviousTask;
                worker = fWorker;
            }

            final JobAndTaskIdentifier jobAndTaskIdentifier = new JobAndTaskIdentifier(fJobID,
                                                                                       taskAttemptIdentifier);
            // Create a new encryptor specific to the worker, and get a salt from it.
            // Use these to transfer necessary passwords to the worker.
            final CryptoModule.Encryptor encryptor = worker.getEncryptor();
            // The same 32-byte salt is used to build the credentials and is sent along in the
            // execution data.
            final byte[] saltData = encryptor.createSalt(32);
            final TransferableCredentials credentials = fJob.getTransferableCredentials(encryptor, saltData);
            final PortSelectionInformation portSelectionInfo = null;
            // One reader, bounded by the job manager's maximum task dispatch byte count, is shared
            // by the job data, simultaneous-tasks data and task data.
            final InMemoryOrNullLargeDataReader largeDataReader =
                new InMemoryOrNullLargeDataReader(fWorkUnitJobManager.getMaxTaskDispatchDataNumBytes());
            final MatlabTaskExecutionData.SimultaneousTasksJobData simultaneousTasksJobData = fJob.createSimultaneousTasksJobData(largeDataReader);
            final MatlabTaskExecutionData.JobData jobData = fJob.createJobData(largeDataReader);
            final MatlabTaskExecutionData.TaskData taskData = createTaskData(largeDataReader);
            return new MatlabTaskExecutionData(toString(),
                                               jobAndTaskIdentifier,
                                               previousTask,
                                               credentials,
                                               saltData,
                                               portSelectionInfo,
                                               jobData,
                                               simultaneousTasksJobData,
                                               taskData);
        } catch (final Throwable t) {
            // Any failure is logged and reported as an IOException
            Logger.log(DistcompLevel.ZERO, this, "Failed to create a task execution info", t);
            // Keeps the original failure as the cause.
            throw new IOException(t);
        }
    }
    
    /**
     * Reads the function and input items under the read lock so both come from the same state of
     * the task.
     */
    private MatlabTaskExecutionData.TaskData createTaskData(final InMemoryOrNullLargeDataReader largeDataReader)
    throws MJSException {
        return invokeWithReadLockAndBusyState(new LockedInvocation<MatlabTaskExecutionData.TaskData>() {
            public MatlabTaskExecutionData.TaskData invoke() throws MJSException {
                final ByteArrayItem mlFunction = largeDataReader.read(fMLFunctionItem);
                final ByteArrayItem inputData = largeDataReader.read(fInputDataItem);
                return new MatlabTaskExecutionData.TaskData(getID(),
                                    fNum,
                                    fCaptureCommandWindowOutput,
                                    mlFunction,
                                    fNumOutArgs,
                                    inputData);
            }
        });
    }

    @Override
    public void rerunOrCancel(final CancelMessage cancelMessage, final FinishedState terminalState) {
        // Uses the "any" attempt identifier, leaving the job to rerun or cancel whichever attempt
        // is current.
        fJob.rerunOrCancelTask(this, createTaskAttemptAny(), cancelMessage, terminalState);
    }

    /**
     * Terminal-state change and snapshot happen under the lock; cancelling the attempt, recording
     * history and telling the job run after it is released.
     */
    public void cancel(final CancelMessage cancelMessage, final FinishedState terminalState) {
        final TaskAttempt attempt;
        final Date startTime;
        final Date finishTime;
        final WorkerProxy proxy;
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // Set the error info
            if (fState == 3) {
                // Returns before touching error fields or state, so no history is recorded and the
                // job is not notified again.
                return; // Don't cancel tasks which are already finished!
            }
            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = cancelMessage.getLocalizedMessage();
            // Get the current attempt and the worker specific info around
            // moving to the terminal state.
            attempt = fCurrentAttempt;
            // The start and finish times below are read after this state change, while the same
            // lock is still held.
            setState(terminalState);
            
            // Record the times while we're still holding the lock
            startTime = getStartTimeNoLock();
            finishTime = getFinishTimeNoLock();
            proxy = fWorker;
        }
        // The attempt is cancelled outside the lock
        attempt.cancel();
        // We're finished, so save history, and inform our parent
        fWorkUnitJobManager.recordHistory(fJob, this, attempt, startTime, finishTime, terminalState, proxy);
        fJob.taskFinished(this);
    }

    @Override
    public void destroy(final FinishedState terminalState) throws StorageException {
        // Cancel runs first, so history and job notification happen before removal; for a finished
        // task cancel returns early and the task is still removed.
        cancel(new TaskDestroyedMessage(), terminalState);
        delete();
        Logger.log(DistcompLevel.FOUR, this, "Destroyed");
    }
    
    private void delete() throws StorageException {
        try (final StateChangingLock lock = getLockNoStorageUpdate()) { // NOTE no storage update, because we're deleting the file here
            // Removes this task's entry from the task storage by its ID.
            fStorage.removeTask(getID());
        }
    }

    /**
     * Unlocked read of the volatile job reference; null until readJob has run.
     */
    public JobImpl getJob() {
        return fJob;
    }
    
    @Override
    public TaskAttempt getCurrentAttempt() {
        // Read under the lock because rerun preparation replaces this reference.
        try (final StateViewingLock lock = getReadLock()) {
            return fCurrentAttempt;
        }
    }

    @Override
    public TaskAttempt tryPrepareToRerun(TaskAttemptIdentifier taskAttemptIdentifier,
                                         final CancelMessage cancelMessage,
                                         final boolean forceCancel,
                                         final FinishedState terminalState) {
        // A null identifier is replaced by the "any" identifier, which submitResult's comment says
        // always matches the current attempt.
        if (taskAttemptIdentifier == null) {
            taskAttemptIdentifier = createTaskAttemptAny();
        }
        // Records the current attempt as failed and moves the task back to pending
        // with a new attempt, unless the task is finished, out of retries, or the
        // given attempt is not the current one.
        final TaskAttempt formerAttempt;
        final TaskAttempt newAttempt;
        final Date startTime;
        final Date finishTime;
        final WorkerProxy existingWorker;
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            // Reruns stop once the archived count reaches the maximum, so the count is expected
            // never to exceed it.
            assert fFailedAttemptInformation.size() <= fMaximumNumberOfRetries;
            // Nothing to do if we're already finished (unless forced)
            if (fState == 3 && !forceCancel) {
                // forceCancel lets a finished task be rerun while retries remain.
                return null;
            }
            // Nothing to do if we have used up all our retries
            if (fFailedAttemptInformation.size() == fMaximumNumberOfRetries) {
                // e.g. with a maximum of 1 and one archived attempt, null is returned and the
                // caller gets no new attempt.
                return null;
            }
            // Nothing to do if this is not our current attempt
            if (!fCurrentAttempt.matches(taskAttemptIdentifier)) {
                return null;
            }

            startTime = getStartTimeNoLock();
            // The finish time is taken from the time provider now rather than from a stored finish
            // time.
            finishTime = new Date(fTimeProvider.currentTimeMillis());
            existingWorker = fWorker;
            // Error fields are set before building FailedTaskInfo so the archived entry carries
            // the cancellation message; they are cleared just after.
            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = cancelMessage.getLocalizedMessage();
            // Store the failed attempt
            final int currentAttemptNum = fFailedAttemptInformation.size();
            // The archived entry keeps the current command-window and warnings item objects, which
            // is why new items are created below instead of clearing the old ones.
            final FailedTaskInfo info = new FailedTaskInfo(currentAttemptNum,
                                                           fStartTime,
                                                           fCommandWindowOutputItem,
                                                           fErrorStruct,
                                                           fErrorMessage,
                                                           fErrorIdentifier,
                                                           fWarnings,
                                                           fWorker);
            fFailedAttemptInformation.add(info);
            // Create new values for the next attempt
            fErrorMessage = null;
            fErrorIdentifier = null;
            fErrorStruct = null;
            final int inMemoryLargeDataLimitBytes = fWorkUnitJobManager.getInMemoryLargeDataLimitBytes();
            // Fresh items start empty and must be given the large-data storage, as they are not
            // created through setLargeDataStorage.
            fCommandWindowOutputItem = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLargeDataLimitBytes);
            fCommandWindowOutputItem.setStorage(fLargeDataStorage);
            fWarnings = LargeStorageItem.createTaskItem(fJobID, getID(), inMemoryLargeDataLimitBytes);
            fWarnings.setStorage(fLargeDataStorage);
            // Attempt-specific worker, port and pool info is cleared so nothing from the failed
            // attempt is reported for the new one.
            fWorker = null;
            fParallelPortInfo = null;
            fPoolConnectionInfo = null;
            setState(0); // pending
            formerAttempt = fCurrentAttempt;
            // The new attempt number is the new list size, e.g. after the first failure the next
            // attempt is number 1; it is stored before the lock is released.
            fCurrentAttempt = createTaskAttempt(fFailedAttemptInformation.size());
            fTaskAttemptStore.put(fCurrentAttempt);
            newAttempt = fCurrentAttempt;
            Logger.log(DistcompLevel.FOUR, this, "Successfully prepared to rerun");
        }
        // The former attempt is cancelled and history recorded outside the lock, using values
        // captured while it was held.
        formerAttempt.cancel();
        fWorkUnitJobManager.recordHistory(fJob, this, formerAttempt, startTime, finishTime, terminalState, existingWorker);
        return newAttempt;
    }

    @Deprecated
    public void submitResult(final TransferableData outputData,
                             final byte[] errorStruct,
                             final String errorMessage,
                             final String errorIdentifier,
                             final TransferableData warnings,
                             final TransferableData commandWindowOutput) throws MJSException {
        // Old callers have no attempt, therefore we create a blank attempt that we will
        // always match
        submitResult(createTaskAttemptAny(),
                     outputData,
                     errorStruct,
                     errorMessage,
                     errorIdentifier,
                     warnings,
                     commandWindowOutput);
    }

    /**
     * A result is passed to the current attempt only when the identifier matches; a result for a
     * stale attempt is dropped after the entry log line.
     */
    public void submitResult(final TaskAttemptIdentifier taskAttemptIdentifier,
                             final TransferableData outputData,
                             final byte[] errorStruct,
                             final String errorMessage,
                             final String errorIdentifier,
                             final TransferableData warnings,
                             final TransferableData commandWindowOutput) throws MJSException {
        Logger.log(DistcompLevel.FOUR, this, "Submit result called: " + taskAttemptIdentifier);
        // Get the current attempt
        final TaskAttempt attempt = getCurrentAttempt();
        // Only pass the result on if it is for the current attempt
        if (attempt.matches(taskAttemptIdentifier)) {
            attempt.executionFinished(new MatlabTaskResult(outputData,
                                                           errorStruct,
                                                           errorMessage,
                                                           errorIdentifier,
                                                           warnings,
                                                           commandWindowOutput));
        }
    }

    /**
     * Carries only the task ID, with no attempt number.
     */
    private TaskAttemptIdentifier createTaskAttemptAny() {
        return new TaskAttemptIdentifier(getID());
    }

    /**
     * Builds the identifier from this task's ID and the given attempt number.
     */
    private TaskAttempt createTaskAttempt(final int attemptNum) {
        return createTaskAttempt(new TaskAttemptIdentifier(getID(), attemptNum));
    }

    private TaskAttempt createTaskAttempt(final TaskAttemptIdentifier identifier) {
        assert identifier != null : "Must supply a valid identifier";
        // The attempt receives a supplier holding storage and task ID rather than this object, so
        // it gets the task by reading storage when needed; fJob must be non-null here.
        return TaskAttempt.create(new TaskSupplier(fStorage, getID()), identifier, fNum, fJob.getNum());
    }

    /**
     * Supplies a task, looking it up by ID when get() is called
     */
    private static class TaskSupplier implements TaskAttempt.TaskSupplier {
        private final WorkUnitStorage fStorage;
        private final Uuid fTaskID;
        
        private TaskSupplier(final WorkUnitStorage storage,
                             final Uuid taskID) {
            fStorage = storage;
            fTaskID = taskID;
        }
        
        /**
         * Reads this task's ID from the work-unit storage on each call and casts the result.
         */
        @Override
        public TaskImpl get() throws StorageException {
            // We can quite happily cast here, we fiddled our stores to make this happen
            return (TaskImpl)fStorage.readWorkUnit(fTaskID);
        }
    }
    
    /**
     * The worker proxy is looked up before the lock is taken. Only a pending task whose current
     * attempt matches moves to running; a repeated start, or one for a stale attempt, changes
     * nothing.
     */
    void taskStarted(final TaskAttemptIdentifier identifier,
                     final com.mathworks.toolbox.distcomp.mjs.core.worker.Worker worker) {
        assert identifier != null;
        final WorkerProxy existingWorker = fWorkUnitJobManager.getWorkerProxy(worker);
        try (final StateChangingLock lock = getLockStorageUpdate()) {
            if (fState == 0 && fCurrentAttempt.matches(identifier)) {
                // Pending -> running
                setState(2);
                // Set the worker properties as soon as we start
                fWorker = existingWorker;
            }
        }
    }
    
    /**
     * Result fields are extracted before locking; the error test and the stores happen under the
     * lock, while history and job notification run after release.
     */
    void taskFinished(final TaskAttemptIdentifier identifier, final Result result) {
        assert result instanceof MatlabTaskResult : "Result must be a MatlabTaskResult!";
        final MatlabTaskResult matlabResult = (MatlabTaskResult)result;
        // Populate convenience values
        final TransferableData outputData = matlabResult.getOutputData();
        final byte[] errorStruct = matlabResult.getErrorStruct();
        final String errorMessage = matlabResult.getErrorMessage();
        final String errorIdentifier = matlabResult.getErrorIdentifier();
        // Decide how we are finished, the user function can have errored in a variety of ways
        final boolean didError = (errorStruct != null && errorStruct.length > 0) ||
                                 (errorMessage != null && !errorMessage.isEmpty()) ||
                                 (errorIdentifier != null && !errorIdentifier.isEmpty());
        // Any non-empty error field marks the task ERRORED: a null struct, an empty message and a
        // null identifier give NORMAL, while a one-byte struct alone gives ERRORED.
        final FinishedState finishedState = didError ? FinishedState.ERRORED : FinishedState.NORMAL;
        final TransferableData warnings = matlabResult.getWarnings();
        final TransferableData commandWindowOutput = matlabResult.getCommandWindowOutput();
        final TaskAttempt formerAttempt;
        final Date startTime;
        final Date finishTime;
        final WorkerProxy existingWorker;
        // An MJSException from the lock, the writes, history recording or the job notification
        // turns into a task failure through taskFailed.
        try {
            try (final StateChangingLock stateLock = getLockStorageUpdate()) { // Releases the lock on close
                // Ignore results for a finished task or for an attempt that is
                // no longer the current one.
                if (fState == 3 || !fCurrentAttempt.matches(identifier)) {
                    Logger.log(DistcompLevel.TWO, this, "Submit result called for incorrect state or attempt. Current state: " + fState +
                    		". Current attempt: " + fCurrentAttempt);
                    // The early return leaves state, history and the job untouched and does not
                    // call taskFailed.
                    return;
                }
                assert fState == 2 : "Task should have been running before submitting a result!";
                Logger.log(DistcompLevel.FOUR, this, "Submitting result");
                // Error fields are stored before the large items so all result data is in place
                // before the state changes.
                fErrorStruct = errorStruct;
                fErrorMessage = errorMessage;
                fErrorIdentifier = errorIdentifier;
                // Write the result items under the downgraded lock
                stateLock.invokeWithDowngradedLock(new Invocation<Void>() {
                    @Override
                    public Void invoke() throws MJSException {
                        // Output and warnings overwrite their items, while the final
                        // command-window output is appended after any chunks streamed during the
                        // attempt.
                        fOutputDataItem.write(outputData);
                        fCommandWindowOutputItem.append(commandWindowOutput);
                        fWarnings.write(warnings);
                        return null;
                    }
                });

                // Set only after every write succeeded; a failed write leaves the task running and
                // goes to taskFailed instead.
                setState(finishedState);
                // Collect the history data while holding the lock; it is
                // recorded after the lock is released
                formerAttempt = fCurrentAttempt;
                startTime = getStartTimeNoLock();
                finishTime = getFinishTimeNoLock();
                existingWorker = fWorker;
            }
            
            // Uses the attempt, times and worker captured under the lock, so later changes cannot
            // alter what is recorded.
            fWorkUnitJobManager.recordHistory(fJob, this, formerAttempt, startTime, finishTime, finishedState, existingWorker);
            fJob.taskFinished(this);
        } catch (final MJSException mjsException) {
            // Promote the exception to a task failure message
            Logger.log(DistcompLevel.ONE, this, "Failed to submit result", mjsException);
            // Passes the same identifier, so the job can tell whether the failure belongs to the
            // current attempt.
            taskFailed(identifier, mjsException.getLocalizedMessage());
        }
    }

    void taskFailed(final TaskAttemptIdentifier identifier, final String failureMessage) {
        Logger.log(DistcompLevel.FOUR, this, "Execution failed with error message: " + failureMessage);
        // The failure text is wrapped as a UserDefinedCancelMessage and the job decides what
        // happens to the attempt.
        fJob.taskAttemptFailed(this, identifier, new UserDefinedCancelMessage(failureMessage));
    }
    
    void taskCancelled(final TaskAttemptIdentifier identifier) {
    }

    /**
     * Uses the read lock without busy state; fNum is cast to int for the status record.
     */
    public TaskStatusInfo getTaskStatusInfo() {
        return invokeWithReadLock(new LockedInvocationNoException<TaskStatusInfo>() {
            @Override
            public TaskStatusInfo invoke() {
                // e.g. 1000 bytes of warnings gives false and 1001 bytes gives true.
                final boolean hasLargeWarnings = fWarnings.getNumBytes() > MAX_EMPTY_WARNING_BYTES;
                return new TaskStatusInfo((int)fNum,
                                          fState, 
                                          fErrorMessage,
                                          hasLargeWarnings,
                                          fMLFunctionName);
            }
        });
    }
    
    public String toString() {
        // Uses the job's string form; when readJob has not run, string concatenation prints "null"
        // for the job.
        return "Task " + fNum + " of " + fJob;
    }

    protected String getDefaultName() {
        // Depends on fNum, which the constructors set before calling this.
        return "Task" + fNum;
    }
    
    /**
     * Cancel message used when a task is destroyed.
     */
    private static class TaskDestroyedMessage extends SimpleCancelMessage {
        /**
         * Wraps the TaskDestroyed resource message; destroy passes it to cancel.
         */
        TaskDestroyedMessage() {
            super(new mjs.TaskDestroyed());
        }
    }

    /**
     * Returns the warnings produced by the task.
     */
    public byte[] getWarnings() throws MJSException {
        // Reads the whole warnings item as bytes under busy state only.
        return invokeWithBusyState(new Invocation<byte[]>() {
            @Override
            public byte[] invoke() throws MJSException {
                return fWarnings.readData();
            }
        });
    }

    TaskInfo getWorkUnitInfoWithWarningsBytesPopulated() throws MJSException {
        // Both the info snapshot and the warnings read run while this read lock is held, so they
        // describe the same state of the task.
        return invokeWithReadLockAndBusyState(new LockedInvocation<TaskInfo>() {
            public TaskInfo invoke() throws MJSException {
                final TaskInfo taskInfo = getWorkUnitInfo();
                taskInfo.setWarningsBytes(getWarnings());
                return taskInfo;
            }
        });
    }

}
