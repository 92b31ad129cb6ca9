/*
 * Represents one task of a job. Small settings are plain fields guarded by the inherited
 * read/write lock. Large payloads (input, function, output, command-window output and log output)
 * are size-and-ID records whose bytes sit in separate data storages and are reached through a
 * large-data accessor. Most accessors run their bodies through invokeWithReadLock or
 * invokeWithWriteLock, and definition setters first pass checkStateBeforeSet, which also refuses
 * while a dispatch is in progress. A run moves through dispatchBegun, then dispatchSucceeded or
 * dispatchFailed, then submitResult, a cancel or destroy; the finishing paths tell the parent job,
 * which they read from task storage. Reruns archive the failed attempt in a list, reset the
 * per-run fields and are arranged by the parent job's rerunTask; the storages are transient, so
 * they must be set through the package-private setters on new, copied or deserialized tasks.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.TaskStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.DelayedLocalizedCancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;

/** Implementation of a {@link Task}. */
public class TaskImpl extends WorkUnitImpl implements Task {
    private static final long serialVersionUID = 7931717541524176485L;

    /** Encoding of the log output. */
    public static final Charset LOG_ENCODING = Charset.forName("UTF-16LE");

    /** Set to true when the task finished with an error message or identifier, or was cancelled. */
    private boolean fFinishedAbnormally;

    /** All large data should be read and written through fLargeDataAccessor. */
    private final LargeDataAccessor fLargeDataAccessor; 

    // Lengths of all large data items are stored here. To access the real data,
    // use the fLargeDataAccessor object.
    private LargeStorageItem fInputDataItem = new LargeStorageItem(0);
    /**
     * Each record starts at zero bytes; dispatchBegun refuses a task whose function record still
     * has zero bytes, so a function must be written before dispatch.
     */
    private LargeStorageItem fMLFunctionItem = new LargeStorageItem(0);
    private LargeStorageItem fOutputDataItem = new LargeStorageItem(0);
    private LargeStorageItem fCommandWindowOutputItem = new LargeStorageItem(0);
    private LargeStorageItem fLogOutputItem = new LargeStorageItem(0);

    /** The ID of the job this task belongs to. */
    private Uuid fJobID;

    /** The log level for this task. */
    private int fLogLevel = 0;

    /**
     * Compared with the size of fFailedAttemptInformation in anyRerunsLeft. With the default 1, a
     * first failure is rerun (0 < 1) but a second is not (1 < 1 is false).
     */
    private int fMaximumNumberOfRetries = 1;
    /**
     * Gets one entry per archived attempt from storeAndResetTaskInfo. Its size is both the count
     * from getAttemptedNumberOfRetries and the attempt number in getWorkerTaskInfo, and both
     * setWorkUnitInfo variants replace it with an empty list.
     */
    private List<FailedTaskInfo> fFailedAttemptInformation;

    private boolean fCaptureCommandWindowOutput;
    private int fNumOutArgs;
    /**
     * Both byte arrays are filled by submitResult with copies of the submitted arrays, and both
     * are cleared or archived on rerun.
     */
    private byte[] fErrorStruct;
    private String fErrorMessage;
    private String fErrorIdentifier;
    private byte[] fWarnings;
    /**
     * Set by dispatchBegun and cleared by the rerun reset; isTaskRunningOnWorker needs it non-null
     * before any remote cancel is sent.
     */
    private Worker fWorker;
    private String fMLFunctionName;
    private String[] fAutoAttachedFileList;

    /**
     * Transient, so a deserialized task starts with false. dispatchBegun sets it, and
     * dispatchFailed and startTaskRunning clear it; while it is true, checkStateBeforeSet rejects
     * definition changes.
     */
    private transient boolean fDispatchInProgress = false;
    /**
     * Set by cancelWithoutNotifyingJob when a cancel arrives mid-dispatch before a running worker
     * is known. dispatchSucceeded then cancels on the worker instead of starting the task.
     */
    private transient boolean fShouldCancelWorkerOnDispatchEnd = false;
    /**
     * Used for reading the parent job, for removeTask on destroy and passed to the superclass as
     * work-unit storage.
     */
    private transient TaskStorage fStorage;
    /**
     * Holds the appended items, command-window output and log output. Input, function and output
     * go to fLargeDataStorage instead.
     */
    private transient DataStorage fAppendableDataStorage;
    private transient DataStorage fLargeDataStorage;

    /**
     * fNum is set before getDefaultName so the default name includes it, and fJobID is set before
     * the accessor, which is keyed on it and on getID().
     */
    public TaskImpl(Uuid jobID, long num, String username) {
        super(username);
        fNum = num;
        fName = getDefaultName();
        fJobID = jobID;
        fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /**
     * Takes the owner from the JVM's user.name system property.
     */
    public TaskImpl(Uuid jobID, long num) {
        this(jobID, num, System.getProperty("user.name"));
    }

    /**
     * Same setup as the username constructor, but it hands a TimeProvider to the superclass and
     * still takes the owner from user.name.
     */
    public TaskImpl(Uuid jobID, long num, TimeProvider timeProvider) {
        super(System.getProperty("user.name"), timeProvider);
        fNum = num;
        fName = getDefaultName();
        fJobID = jobID;
        fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /**
     * Called only by deepCopy. It carries over the definition settings and uses the given input
     * and function records instead of empty ones; output, error, worker, log and failed-attempt
     * history start at their defaults.
     */
    private TaskImpl(
            Uuid jobID, 
            long num, 
            String username,
            boolean captureCommandWindowOutput,
            int maximumNumberOfRetries,
            int numOutArgs,
            String mlFunctionName,
            int logLevel,
            LargeStorageItem inputData,
            LargeStorageItem mlFunction)
    {
        super(username);
        fNum = num;
        fName = getDefaultName();
        fJobID = jobID;
        fCaptureCommandWindowOutput = captureCommandWindowOutput;
        fMaximumNumberOfRetries = maximumNumberOfRetries;
        fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
        fNumOutArgs = numOutArgs;
        fMLFunctionName = mlFunctionName;
        fLogLevel = logLevel;
        fInputDataItem = inputData;
        fMLFunctionItem = mlFunction;
        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /** Create a deep copy of this task, including copying the actual data items in the data store. */
    public TaskImpl deepCopyLargeItems(Uuid jobID, long num, String username) throws StorageException {
        // The copy is built around the IDs returned by copyData rather than this task's own IDs,
        // so the two tasks do not share stored entries through these records.
        Uuid inputDataID = fLargeDataStorage.copyData(fInputDataItem.getDataID());
        Uuid mlFunctionDataID = fLargeDataStorage.copyData(fMLFunctionItem.getDataID());
        return deepCopy(inputDataID, mlFunctionDataID, jobID, num, username);
    }

    /** Create a deep copy of this task, but do NOT copy the actual data items in the data store. */
    public TaskImpl deepCopySmallItems(Uuid jobID, long num, String username) throws StorageException {
        // The copy reuses this task's IDs, so both tasks refer to the same stored input and
        // function entries.
        Uuid inputDataID = fInputDataItem.getDataID();
        Uuid mlFunctionDataID = fMLFunctionItem.getDataID();
        return deepCopy(inputDataID, mlFunctionDataID, jobID, num, username);
    }

    private TaskImpl deepCopy(
            Uuid inputDataID,
            Uuid mlFunctionDataID,
            Uuid jobID,
            long num,
            String username) throws StorageException
    {
        // Sizes always come from this task's records; only the IDs differ between the two copy
        // modes.
        LargeStorageItem inputData = new LargeStorageItem(inputDataID, fInputDataItem.getNumBytes());
        LargeStorageItem mlFunction = new LargeStorageItem(mlFunctionDataID, fMLFunctionItem.getNumBytes());
        TaskImpl newTask = new TaskImpl(
                jobID,
                num,
                username,
                fCaptureCommandWindowOutput,
                fMaximumNumberOfRetries,
                fNumOutArgs,
                fMLFunctionName,
                fLogLevel,
                inputData,
                mlFunction);
        // The FailedTaskInfo objects are added by reference into the copy's own list, so the
        // entries are shared.
        newTask.fFailedAttemptInformation.addAll(fFailedAttemptInformation);
        newTask.resetLock();
        // The constructor sets no storages, and they are transient, so they are passed on here or
        // the copy could not reach its data.
        newTask.setTaskStorage(fStorage);
        newTask.setLargeDataStorage(fLargeDataStorage);
        // Called after addAll so the copied failed attempts are also pointed at this storage for
        // their command-window output.
        newTask.setAppendableDataStorage(fAppendableDataStorage);
        newTask.setPendingModificationListener(getPendingModificationListener());
        newTask.setAuthorisedUsers(getAuthorisedUsers());
        return newTask;
    }

    /** After getting a task from the database, we need to set the database attributes. */
    public static TaskImpl create(
            ObjectInputStream objectInputStream, long num, int state)
            throws IOException, ClassNotFoundException
    {
        // The serialized object lacks its number and state, which the caller supplies. They are
        // written straight into the fields without the lock, and the transient storages still have
        // to be set afterwards.
        TaskImpl task = (TaskImpl)objectInputStream.readObject();
        task.fNum = num;
        task.fState = state;
        return task;
    }

    void setTaskStorage(TaskStorage storage) {
        // The same storage object serves the superclass as work-unit storage and is kept here for
        // job lookups and removal.
        setWorkUnitStorage(storage);
        fStorage = storage;
    }    

    void setAppendableDataStorage(DataStorage dataStorage) {
        fAppendableDataStorage = dataStorage;
        // Each archived attempt reads its own command-window output record, so each needs the
        // storage too.
        for (FailedTaskInfo info : fFailedAttemptInformation) {
            info.setCommandWindowOutputStorage(dataStorage);
        }
    }

    void setLargeDataStorage(DataStorage dataStorage) {
        fLargeDataStorage = dataStorage;
    }

    public boolean isCaptureCommandWindowOutput() {
        // Like the other getters, it reads the field inside invokeWithReadLock so the value is
        // consistent with writers holding the write lock.
        return invokeWithReadLock(new LockedInvocationNoException<Boolean>() {
            public Boolean invoke() {
                return fCaptureCommandWindowOutput;
            }
        });
    }

    public int getNumOutArgs() {
        return invokeWithReadLock(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                return fNumOutArgs;
            }
        });
    }

    public long getInputDataSize() {
        return invokeWithReadLock(new LockedInvocationNoException<Long>() {
            public Long invoke() {
                return fInputDataItem.getNumBytes();
            }
        });
    }

    public long getMLFunctionSize() {
        return invokeWithReadLock(new LockedInvocationNoException<Long>() {
            public Long invoke() {
                return fMLFunctionItem.getNumBytes();
            }
        });
    }

    public long getOutputDataSize() {
        return invokeWithReadLock(new LockedInvocationNoException<Long>() {
            public Long invoke() {
                return fOutputDataItem.getNumBytes();
            }
        });
    }

    public long getCommandWindowOutputSize() {
        return invokeWithReadLock(new LockedInvocationNoException<Long>() {
            public Long invoke() {
                return fCommandWindowOutputItem.getNumBytes();
            }
        });
    }

    public long getLogOutputSize() {
        return invokeWithReadLock(new LockedInvocationNoException<Long>() {
            public Long invoke() {
                return fLogOutputItem.getNumBytes();
            }
        });
    }

    public byte[] getInputData() throws MJSException {
        return invokeWithReadLock(new LockedInvocation<byte[]>() {
            public byte[] invoke() throws MJSException {
                // Reads the whole input payload from the large-data storage into one array, using
                // the ID and size held in fInputDataItem.
                return fLargeDataAccessor.readLargeData(fInputDataItem, fLargeDataStorage);
            }
        });
    }

    public void getInputData(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                // Streaming form: the accessor writes to the caller's stream, bounded by
                // numBytesToRead, instead of building one array.
                fLargeDataAccessor.readLargeData(fInputDataItem, outputStream, fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public String getMLFunctionName() {
        return invokeWithReadLock(new LockedInvocationNoException<String>() {
            public String invoke() {
                return fMLFunctionName;
            }
        });
    }

    public byte[] getMLFunction() throws MJSException {
        return invokeWithReadLock(new LockedInvocation<byte[]>() {
            public byte[] invoke() throws MJSException {
                return fLargeDataAccessor.readLargeData(fMLFunctionItem, fLargeDataStorage);
            }
        });
    }

    public void getMLFunction(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fMLFunctionItem, outputStream, fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public byte[] getOutputData() throws MJSException {
        return invokeWithReadLock(new LockedInvocation<byte[]>() {
            public byte[] invoke() throws MJSException {
                return fLargeDataAccessor.readLargeData(fOutputDataItem, fLargeDataStorage);
            }
        });
    }

    public void getOutputData(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fOutputDataItem, outputStream, fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public byte[] getCommandWindowOutput() throws MJSException {
        return invokeWithReadLock(new LockedInvocation<byte[]>() {
            public byte[] invoke() throws MJSException {
                // Command-window output lives in the appendable storage, not in the large-data
                // storage used for input, function and output.
                return fLargeDataAccessor.readLargeData(fCommandWindowOutputItem, fAppendableDataStorage);
            }
        });
    }

    public void getCommandWindowOutput(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fCommandWindowOutputItem, outputStream, fAppendableDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public byte[] getLogOutput() throws MJSException {
        return invokeWithReadLock(new LockedInvocation<byte[]>() {
            public byte[] invoke() throws MJSException {
                // Log bytes are UTF-16LE as written by addToLogOutput, so callers decode them with
                // LOG_ENCODING.
                return fLargeDataAccessor.readLargeData(fLogOutputItem, fAppendableDataStorage);
            }
        });
    }

    public void getLogOutput(final OutputStream outputStream, final long numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fLogOutputItem, outputStream, fAppendableDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    public byte[] getErrorStruct() {
        return invokeWithReadLock(new LockedInvocationNoException<byte[]>() {
            public byte[] invoke() {
                // Returns the array held by the task, which submitResult copied from the
                // submitter's array.
                return fErrorStruct;
            }
        });
    }

    public String getErrorMessage() {
        return invokeWithReadLock(new LockedInvocationNoException<String>() {
            public String invoke() {
                return fErrorMessage;
            }
        });
    }

    public String getErrorIdentifier() {
        return invokeWithReadLock(new LockedInvocationNoException<String>() {
            public String invoke() {
                return fErrorIdentifier;
            }
        });
    }

    public byte[] getWarnings() {
        return invokeWithReadLock(new LockedInvocationNoException<byte[]>() {
            public byte[] invoke() {
                return fWarnings;
            }
        });
    }

    public Worker getWorker() {
        return invokeWithReadLock(new LockedInvocationNoException<Worker>() {
            public Worker invoke() {
                return fWorker;
            }
        });
    }

    public Uuid getJob() {
        return invokeWithReadLock(new LockedInvocationNoException<Uuid>() {
            public Uuid invoke() {
                return fJobID;
            }
        });
    }

    public TaskInfo getWorkUnitInfo() throws MJSException {
        return invokeWithReadLock(new LockedInvocationNoException<TaskInfo>() {
            public TaskInfo invoke() {
                // Built under one read lock so every field comes from the same moment. Large
                // payloads are not passed, only the small fields, the running duration and the
                // listener registrations.
                return new TaskInfo(
                        fName,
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
                        fWarnings,
                        fWorker,
                        fMLFunctionName,
                        fJobID,
                        fLogLevel,
                        DistcompListenableImpl.getListenerInfosFromMap(fListenerInfoToNumEvents));
            }
        });
    }

    public int getLogLevel() {
        return invokeWithReadLock(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                return fLogLevel;
            }
        });
    }

    public int getMaximumNumberOfRetries() {
        return invokeWithReadLock(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                return fMaximumNumberOfRetries;
            }
        });
    }

    public int getAttemptedNumberOfRetries() {
        return invokeWithReadLock(new LockedInvocationNoException<Integer>() {
            public Integer invoke() {
                // This counts archived failed attempts, not the current run; a task that has never
                // been rerun reports 0.
                return fFailedAttemptInformation.size();
            }
        });
    }

    public FailedTaskInfo[] getFailedAttemptInformation() {
        return invokeWithReadLock(new LockedInvocationNoException<FailedTaskInfo[]>() {
            public FailedTaskInfo[] invoke() {
                // A new array is created, so callers cannot change the task's list, although the
                // FailedTaskInfo entries themselves are shared.
                return fFailedAttemptInformation.toArray(new FailedTaskInfo[fFailedAttemptInformation.size()]);
            }
        });
    }

    public String[] getAutoAttachedFileList() {
        return invokeWithReadLock(new LockedInvocationNoException<String[]>() {
            public String[] invoke() {
                return fAutoAttachedFileList;
            }
        });
    }

    public void setAuthorisedUsers(final String[] users) {
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                // No checkStateBeforeSet here, so authorised users can change in any state, even
                // during dispatch.
                setWorkUnitAuthorisedUsers(users);
                return null;
            }
        });
    }

    public void setAutoAttachedFileList(final String[] fileList) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                // Throws TaskDispatchInProgressException during dispatch, otherwise applies the
                // superclass state rule; the field name is passed for the error message.
                checkStateBeforeSet("AutoAttachedFileList");
                // Stores a copy of the caller's array, and null stays null, so later edits by the
                // caller do not reach the task.
                fAutoAttachedFileList = fileList == null ? null : Arrays.copyOf(fileList, fileList.length);
                return null;
            }
        });
    }

    public void setCaptureCommandWindowOutput(final boolean captureCommandWindowOutput) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("CaptureCommandWindowOutput");
                fCaptureCommandWindowOutput = captureCommandWindowOutput;
                return null;
            }
        });
    }

    public void setUserName(final String username) {
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                // Like setAuthorisedUsers, it skips the state check.
                setWorkUnitUserName(username);
                return null;
            }
        });
    }

    public void setNumOutArgs(final int numOutArgs) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("NumberOfOutputArguments");
                fNumOutArgs = numOutArgs;
                return null;
            }
        });
    }

    public void setInputData(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("InputArguments");
                // writeLargeData is given the current record and returns the one that replaces it,
                // so the field is reassigned with the new ID and size.
                fInputDataItem = fLargeDataAccessor.writeLargeData(fInputDataItem, dataItem, fLargeDataStorage);
                return null;
            }
        });
    }

    public void setMLFunctionName(final String functionName) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("FunctionName");
                fMLFunctionName = functionName;
                return null;
            }
        });
    }

    public void setMLFunction(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("Function");
                // Same pattern as setInputData, writing into the large-data storage.
                fMLFunctionItem = fLargeDataAccessor.writeLargeData(fMLFunctionItem, dataItem, fLargeDataStorage);
                return null;
            }
        });
    }

    public void setErrorMessage(final String errorMessage) throws TaskStateException {
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                // Unlike the definition setters, the error setters skip checkStateBeforeSet and
                // work in any state.
                fErrorMessage = errorMessage;
                return null;
            }
        });
    }

    public void setErrorIdentifier(final String errorIdentifier) throws TaskStateException {
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                fErrorIdentifier = errorIdentifier;
                return null;
            }
        });
    }

    public void setWorkUnitInfoSmallItems(WorkUnitInfo workUnitInfo) throws MJSException {
        // The cast happens before the lock is taken, so a WorkUnitInfo that is not a TaskInfo
        // throws ClassCastException without changing anything.
        final TaskInfo taskInfo = (TaskInfo) workUnitInfo;
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("TaskInfoSmallItems");
                doSetName(taskInfo.getName());
                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                // The failed-attempt history is dropped, so retry counting restarts at zero.
                fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
                fNumOutArgs = taskInfo.getNumOutArgs();
                fLogLevel = taskInfo.getLogLevel();
                fMLFunctionName = taskInfo.getMLFunctionName();
                // Listener registrations are rebuilt from the info, replacing the existing map and
                // its event counts.
                fListenerInfoToNumEvents = DistcompListenableImpl.createListenerInfosMap(taskInfo.getListenerInfo());
                return null;
            }
        });
    }

    public void setWorkUnitInfo(WorkUnitInfo workUnitInfo) throws MJSException {
        final TaskInfo taskInfo = (TaskInfo) workUnitInfo;
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                // Same as setWorkUnitInfoSmallItems plus the input and function payloads, which
                // are written into the large-data storage.
                checkStateBeforeSet("TaskInfo");
                doSetName(taskInfo.getName());
                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
                fNumOutArgs = taskInfo.getNumOutArgs();
                fLogLevel = taskInfo.getLogLevel();
                // If this write throws, the fields assigned above keep their new values while the
                // input, function and name stay unchanged.
                fInputDataItem = fLargeDataAccessor.writeLargeData(
                        fInputDataItem,
                        (TransferableData)taskInfo.getInputData(),
                        fLargeDataStorage);
                fMLFunctionItem = fLargeDataAccessor.writeLargeData(
                        fMLFunctionItem,
                        (TransferableData)taskInfo.getMLFunction(),
                        fLargeDataStorage);
                fMLFunctionName = taskInfo.getMLFunctionName();
                fListenerInfoToNumEvents = DistcompListenableImpl.createListenerInfosMap(taskInfo.getListenerInfo());
                return null;
            }
        });
    }

    public void setLogLevel(final int logLevel) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("LogLevel");
                fLogLevel = logLevel;
                return null;
            }
        });
    }

    public void addToLogOutput(final String logOutput) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                // The string is encoded as UTF-16LE, two bytes per char for ordinary text, so "ok"
                // appends 4 bytes. A null string throws NullPointerException from getBytes before
                // anything is appended.
                fLogOutputItem = fLargeDataAccessor.appendToLargeData(
                        fLogOutputItem,
                        new ByteArrayItem(logOutput.getBytes(LOG_ENCODING)),
                        fAppendableDataStorage);
                return null;
            }
        });
    }

    public void writeCommandWindowOutput(final byte[] commandWindowOutput) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                // Raw bytes are appended without re-encoding, and there is no state check, so
                // output can arrive while the task runs.
                fCommandWindowOutputItem = fLargeDataAccessor.appendToLargeData(
                        fCommandWindowOutputItem,
                        new ByteArrayItem(commandWindowOutput),
                        fAppendableDataStorage);
                return null;
            }
        });
    }

    public void setMaximumNumberOfRetries(final int maximumNumberOfRetries) throws MJSException {
        invokeWithWriteLock(new LockedInvocation<Void>() {
            public Void invoke() throws MJSException {
                checkStateBeforeSet("MaximumNumberOfRetries");
                fMaximumNumberOfRetries = maximumNumberOfRetries;
                return null;
            }
        });
    }

    public void submitResult(
            TransferableData output,
            byte[] errorStruct,
            String errorMessage,
            String errorIdentifier,
            byte[] warnings,
            TransferableData commandWindowOutput) throws MJSException
    {
        // The result is recorded under the write lock, and the job is notified after
        // invokeWithWriteLock returns, outside the task's lock. The job is told even when the
        // state check inside dropped the result.
        invokeWithWriteLock(
                new SubmitResultInvocation(
                        output,
                        errorStruct,
                        errorMessage,
                        errorIdentifier,
                        warnings,
                        commandWindowOutput));
        notifyJobOfCompletion();
    }

    /** @deprecated */
    public void submitResult(
            TransferableData output,
            byte[] errorStruct,
            String errorMessage,
            String errorIdentifier,
            TransferableData commandWindowOutput) throws MJSException {
        // Same flow without warnings; the five-argument invocation stores null warnings.
        invokeWithWriteLock(
                new SubmitResultInvocation(
                        output,
                        errorStruct,
                        errorMessage,
                        errorIdentifier,
                        commandWindowOutput));
        notifyJobOfCompletion();
    }

    /** Writes a submitted result into the task while the write lock is held. */
    private class SubmitResultInvocation implements LockedInvocation<Void> {
        /**
         * Byte arrays are copied at construction, before the lock is taken, while the data items
         * and strings are kept as given.
         */
        private final TransferableData iOutputData;
        private final byte[] iErrorStruct;
        private final String iErrorMessage;
        private final String iErrorIdentifier;
        private final byte[] iWarnings;
        private final TransferableData iCommandWindowOutput;

        /** @deprecated */
        private SubmitResultInvocation(
                TransferableData outputData,
                byte[] errorStruct,
                String errorMessage,
                String errorIdentifier,
                TransferableData commandWindowOutput) {
            this(outputData, errorStruct, errorMessage, errorIdentifier, null, commandWindowOutput);
        }

        private SubmitResultInvocation(
                TransferableData outputData,
                byte[] errorStruct,
                String errorMessage,
                String errorIdentifier,
                byte[] warnings,
                TransferableData commandWindowOutput) {
            this.iOutputData = outputData;
            this.iErrorStruct = errorStruct == null ? null : Arrays.copyOf(errorStruct, errorStruct.length);
            this.iErrorMessage = errorMessage;
            this.iErrorIdentifier = errorIdentifier;
            this.iCommandWindowOutput = commandWindowOutput;
            this.iWarnings = warnings == null ? null : Arrays.copyOf(warnings, warnings.length);
        }

        public Void invoke() throws MJSException {
            // A result arriving in state 0, for example before dispatchSucceeded ran, first starts
            // the task so the running state and timeout registration are in place before
            // finishing.
            if (fState == 0) {
                startTaskRunning();
            }

            // Results are stored only in state 2. In any other state, such as 3 after a cancel,
            // the submission is dropped without an error.
            if (fState == 2) {
                fOutputDataItem = fLargeDataAccessor.writeLargeData(
                        fOutputDataItem,
                        iOutputData,
                        fLargeDataStorage);
                fErrorStruct = iErrorStruct;
                fErrorMessage = iErrorMessage;
                fErrorIdentifier = iErrorIdentifier;
                // A non-empty message or identifier marks an abnormal finish. An error struct
                // alone, with null message and identifier, leaves the flag as it was.
                if (
                        (fErrorMessage != null && !fErrorMessage.isEmpty())
                        || (fErrorIdentifier != null && !fErrorIdentifier.isEmpty())
                ) {
                    fFinishedAbnormally = true;
                }
                fWarnings = iWarnings;
                // Appended rather than replaced, so output already sent through
                // writeCommandWindowOutput stays ahead of the final chunk.
                fCommandWindowOutputItem = fLargeDataAccessor.appendToLargeData(
                        fCommandWindowOutputItem,
                        iCommandWindowOutput,
                        fAppendableDataStorage);
                // Removes the timeout registration and switches the state to finished.
                finishTaskNormally();
            }
            return null;
        }
    }

    public boolean isFinishedAbnormally() {
        return invokeWithReadLock(new LockedInvocationNoException<Boolean>() {
            public Boolean invoke() {
                // Needs both conditions, so the flag has no effect until the state is 3.
                return fState == 3 && fFinishedAbnormally;
            }
        });
    }

    private boolean isFinished() {
        return invokeWithReadLock(new LockedInvocationNoException<Boolean>() {
            public Boolean invoke() {
                // Private check used by rerunOrCancel to leave finished tasks alone.
                return fState == 3;
            }
        });
    }

    public void dispatchBegun(final Worker worker) throws MJSException {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate<Void>() {
            public Void invoke() throws MJSException {
                // Only state 0 can be dispatched, and only once the function record holds at least
                // one byte. Otherwise a TaskStateException subtype is thrown and neither the flag
                // nor the worker changes.
                if (fState != 0) {
                    throw new InvalidStateForDispatchException();
                } else if (fMLFunctionItem.getNumBytes() <= 0) {
                    throw new DispatchWithoutTaskInfoException();
                }
                // From here until dispatchFailed or startTaskRunning, definition setters are
                // rejected.
                fDispatchInProgress = true;
                fWorker = worker;
                return null;
            }
        });
    }

    private static class InvalidStateForDispatchException extends TaskStateException {
        /**
         * Both methods return the same message ID, so the plain and localized texts share one
         * source.
         */
        protected BaseMsgID getFilledMessage() {
            return new mjs.IncorrectTaskStateForDispatch();
        }
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.IncorrectTaskStateForDispatch();
        }
    }

    private static class DispatchWithoutTaskInfoException extends TaskStateException {
        protected BaseMsgID getFilledMessage() {
            return new mjs.CannotDispatchWithoutTaskInfo();
        }
        protected BaseMsgID getFilledLocalizedMessage() {
            return new mjs.CannotDispatchWithoutTaskInfo();
        }
    }

    public void dispatchFailed() {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdateNoException<Void>() {
            public Void invoke() {
                // Only the dispatch flag is cleared; the state is unchanged and the worker
                // recorded by dispatchBegun stays in fWorker.
                fDispatchInProgress = false;
                return null;
            }
        });
    }

    public void dispatchSucceeded() {
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                // A cancel that arrived mid-dispatch is carried out on the worker now, and the
                // task is not started.
                if (fShouldCancelWorkerOnDispatchEnd) {
                    getWorkerPool().cancelTaskOnWorker(
                            new WorkerTaskInfo(fWorker, new JobAndTaskIdentifier(getJob(), getID())));
                } else if (fState == 0) {
                    startTaskRunning();
                }
                return null;
            }
        });
    }

    public String workUnitTypeForPrinting() {
        return "task";
    }

    public void cancel(CancelMessage cancelMessage) throws MJSException {
        // Cancels on the worker too, then tells the parent job.
        cancelAndNotifyJob(cancelMessage, true);
    }

    public void cancelAndNotifyJob(CancelMessage cancelMessage, boolean cancelTaskOnWorker) throws MJSException {
        cancelWithoutNotifyingJob(cancelMessage, cancelTaskOnWorker);
        notifyJobOfCompletion();
    }

    public void cancelWithoutNotifyingJob(final CancelMessage cancelMessage, final boolean cancelTaskOnWorker) {
        // The decision is made under the write lock, but the remote cancel on the worker pool is
        // sent after the lock is released.
        boolean shouldCancelWorker = invokeWithWriteLock(new LockedInvocationNoException<Boolean>() {
            public Boolean invoke() {
                // Read before finishTaskAbnormally changes the state, since the check depends on
                // state 2 and a recorded worker.
                boolean workerShouldBeCancelled = isTaskRunningOnWorker();
                // During dispatch, with no running worker yet, the caller's cancel-on-worker
                // choice is deferred to dispatchSucceeded.
                if (fDispatchInProgress && !workerShouldBeCancelled) {
                    fShouldCancelWorkerOnDispatchEnd = cancelTaskOnWorker;
                }
                finishTaskAbnormally(cancelMessage);
                return workerShouldBeCancelled;
            }
        });
        // With cancelTaskOnWorker false the task is still finished here, but the worker is left
        // alone.
        if (cancelTaskOnWorker && shouldCancelWorker) {
            getWorkerPool().cancelTaskOnWorker(
                    new WorkerTaskInfo(fWorker, new JobAndTaskIdentifier(getJob(), getID())));
        }
    }

    public void destroy() throws MJSException {
        destroyAndNotifyJob(true);
    }

    public void destroyAndNotifyJob(boolean cancelTaskOnWorker) throws MJSException {
        destroyWithoutNotifyingJob(cancelTaskOnWorker);
        notifyJobOfCompletion();    
    }

    public void destroyWithoutNotifyingJob(final boolean cancelTaskOnWorker) throws MJSException {
        boolean shouldCancelWorker = invokeWithWriteLock(new LockedInvocationNoStorageUpdate<Boolean>() {
            public Boolean invoke() throws MJSException {
                // Same order as cancelling: capture the worker decision, finish with a destroyed
                // message, then remove the task from storage, all under the lock.
                boolean workerShouldBeCancelled = isTaskRunningOnWorker();
                finishTaskAbnormally(new TaskDestroyedMessage());
                fStorage.removeTask(getID());
                return workerShouldBeCancelled;
            }
        });
        if (cancelTaskOnWorker && shouldCancelWorker) {
            getWorkerPool().cancelTaskOnWorker(
                    new WorkerTaskInfo(fWorker, new JobAndTaskIdentifier(getJob(), getID())));
        }
    }

    private static class TaskDestroyedMessage extends SimpleCancelMessage {
        TaskDestroyedMessage() {
            // A cancel message with a fixed destroyed-task message ID, passed to
            // finishTaskAbnormally.
            super(new mjs.TaskDestroyed());
        }
    }

    public WorkerTaskInfo getWorkerTaskInfo() {
        return invokeWithReadLock(new LockedInvocationNoException<WorkerTaskInfo>() {
            public WorkerTaskInfo invoke() {
                // The attempt number is the count of failed attempts, so the first run is attempt
                // 0 and the first rerun is attempt 1.
                return new WorkerTaskInfo(
                        fWorker,
                        new JobAndTaskIdentifier(
                                getJob(),
                                new TaskAttemptIdentifier(getID(), fFailedAttemptInformation.size())));
            }
        });
    }

    public void rerunOrCancel(CancelMessage cancelMessage) throws MJSException {
        rerunOrCancel(cancelMessage, true);
    }

    public void rerunOrCancel(CancelMessage cancelMessage, boolean cancelTaskOnWorker) throws MJSException {
        // Finished tasks are neither rerun nor cancelled. This check takes its own read lock,
        // separate from the later steps.
        if (isFinished()) {
            return;
        }
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + workUnitTypeForPrinting() + " "
                + fNum + " is being rerun or cancelled");
        // Only checked when assertions are enabled. The message warns that a deferred cancel on
        // dispatch end combined with a rerun loops forever.
        assert (!fShouldCancelWorkerOnDispatchEnd) :
            "Rerunning a task with cancel on dispatch end will result in an infinite loop";
        Uuid jobID = getJob();
        JobImpl job;
        try {
            // If the parent job cannot be read, there is nothing to rerun into, so the task is
            // cancelled without notifying the job.
            job = (JobImpl) fStorage.readWorkUnit(jobID);
        } catch (WorkUnitNotFoundException ex) {
            cancelWithoutNotifyingJob(new NoJobFoundMessage(ex, cancelMessage), cancelTaskOnWorker);
            return;
        }
        try {
            // The job returns the worker assignments to drop, and each is removed from the worker
            // pool.
            List<WorkerTaskInfo> workerTaskInfos = job.rerunTask(this, cancelMessage);
            for (WorkerTaskInfo workerTaskInfo : workerTaskInfos) {
                getWorkerPool().removeTaskFromWorker(workerTaskInfo);
            }
        } catch (AlreadyRerunningException ex) {
            // Do nothing - the task is already on its way to being rerun.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + workUnitTypeForPrinting() + " "
                    + fNum + " is already being rerun");
        } catch (NoRerunsLeftException ex) {
            // Cancel the task, because there are no re-runs left
            cancelAndNotifyJob(new TaskNoRerunsLeftMessage(ex, cancelMessage), cancelTaskOnWorker);
        } catch (WorkUnitStateException ex) {
            // Each failure kind turns into a cancel that notifies the job, with a message wrapping
            // both the failure and the original cancel message.
            cancelAndNotifyJob(new TaskIncorrectStateToRerunMessage(ex, cancelMessage), cancelTaskOnWorker);
        } catch (MJSException ex) {
            // Any other job failure also ends in a cancel, with a generic rerun-failed message.
            cancelAndNotifyJob(new TaskRerunFailedMessage(ex, cancelMessage), cancelTaskOnWorker);
        }
    }

    private static class NoJobFoundMessage extends DelayedLocalizedCancelMessage {
        /**
         * Each of these message classes pairs a plain text and a localized text, built from the
         * matching text of the cause and of the original cancel message.
         */
        NoJobFoundMessage(WorkUnitNotFoundException ex, CancelMessage cancelMessage) {
            super(
                    new mjs.NoJobFound(ex.getMessage(), cancelMessage.getMessage()),
                    new mjs.NoJobFound(ex.getLocalizedMessage(), cancelMessage.getLocalizedMessage()));
        }
    }
    
    private static class TaskNoRerunsLeftMessage extends DelayedLocalizedCancelMessage {
        TaskNoRerunsLeftMessage(NoRerunsLeftException ex, CancelMessage cancelMessage) {
            super(
                    new mjs.TaskNoRerunsLeft(ex.getMessage(), cancelMessage.getMessage()),
                    new mjs.TaskNoRerunsLeft(ex.getLocalizedMessage(), cancelMessage.getLocalizedMessage()));
        }
    }
    
    private static class TaskIncorrectStateToRerunMessage extends DelayedLocalizedCancelMessage {
        TaskIncorrectStateToRerunMessage(WorkUnitStateException ex, CancelMessage cancelMessage) {
            super(
                    new mjs.TaskIncorrectStateToRerun(ex.getMessage(), cancelMessage.getMessage()),
                    new mjs.TaskIncorrectStateToRerun(ex.getLocalizedMessage(), cancelMessage.getLocalizedMessage()));
        }
    }
    
    private static class TaskRerunFailedMessage extends DelayedLocalizedCancelMessage {
        TaskRerunFailedMessage(MJSException ex, CancelMessage cancelMessage) {
            super(
                    new mjs.TaskRerunFailed(ex.getMessage(), cancelMessage.getMessage()),
                    new mjs.TaskRerunFailed(ex.getLocalizedMessage(), cancelMessage.getLocalizedMessage()));
        }
    }

    /* Throws an exception if the task is currently in the pending state, or there are no re-runs left */
    public void checkTaskCanRerun() throws AlreadyRerunningException, NoRerunsLeftException {
        // Reads the state through getState, outside this class's read lock, and treats state 0 as
        // a rerun already under way.
        if (getState() == 0) {
            throw new AlreadyRerunningException(new mjs.TaskAlreadyRerunning());
        }
        // Checked second, so a task in state 0 reports AlreadyRerunning even when no reruns are
        // left.
        if (!anyRerunsLeft()) {
            throw new NoRerunsLeftException(new mjs.NoRerunAttemptsLeft());
        }
    }

    public boolean isRerunnable() throws StorageException {
        // Get the parent job, requiring an extra read
        Uuid jobID = getJob();
        // Each call reads the parent job from storage again; a missing job surfaces as the storage
        // exception.
        JobImpl parentJob = (JobImpl) fStorage.readWorkUnit(jobID);
        return parentJob.isRerunnable();
    }

    public boolean isInteractive() throws StorageException {
        // Get the parent job, requiring an extra read
        Uuid jobID = getJob();
        JobImpl parentJob = (JobImpl) fStorage.readWorkUnit(jobID);
        // Compares the job's execution mode with 1, using a fresh read of the job.
        return parentJob.getMATLABExecutionMode() == 1;
    }

    private boolean anyRerunsLeft() {
        return invokeWithReadLock(new LockedInvocationNoException<Boolean>() {
            public Boolean invoke() {
                // For example, a maximum of 2 with one archived attempt gives 1 < 2, so one more
                // rerun is allowed; with two archived attempts none is.
                return fFailedAttemptInformation.size() < fMaximumNumberOfRetries;
            }
        });
    }

    public void prepareToRerun() {
        invokeWithWriteLock(new LockedInvocationNoException<Void>() {
            public Void invoke() {
                // Removes the timeout registration before the attempt is archived and reset.
                stopTaskRunning();
                storeAndResetTaskInfo();
                return null;
            }
        });
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + workUnitTypeForPrinting() + " "
                + fNum + " has been successfully prepared to rerun");
    }

    private void storeAndResetTaskInfo() {
        // State and finish time are updated first; the attempt record below then captures the
        // start time, output, errors and worker before the reset clears them.
        switchToFinishedStateForRerun();
        FailedTaskInfo failedAttempt = new FailedTaskInfo(
                fStartTime,
                fCommandWindowOutputItem,
                fErrorStruct,
                fErrorMessage,
                fErrorIdentifier,
                fWarnings,
                fWorker,
                fLargeDataAccessor);
        // The archived attempt needs the appendable storage to read its command-window output
        // later.
        failedAttempt.setCommandWindowOutputStorage(fAppendableDataStorage);
        fFailedAttemptInformation.add(failedAttempt);
        // Clearing comes last, after every per-run value has been captured in the attempt.
        resetWorkUnitInfoForRerun();
    }

    private void switchToFinishedStateForRerun() {
        fState = 3;
        fFinishTime = System.currentTimeMillis();
    }

    protected void resetWorkUnitInfoForRerun() {
        super.resetWorkUnitInfoForRerun();
        fErrorIdentifier = null;
        fErrorMessage = null;
        fErrorStruct = null;
        fFinishedAbnormally = false;
        // Fresh zero-length records are created, while the previous command-window record remains
        // reachable through the archived attempt.
        fOutputDataItem = new LargeStorageItem(0);
        fCommandWindowOutputItem = new LargeStorageItem(0);
        fWorker = null;
    }
    
    protected void checkStateBeforeSet(String fieldName) throws WorkUnitStateException {
        // Checked before the superclass rule, so during dispatch the dispatch error is the one
        // reported.
        if (fDispatchInProgress) {
            throw new TaskDispatchInProgressException(fieldName);
        }
        super.checkStateBeforeSet(fieldName);
    }

    protected String getDefaultName() {
        // For example, number 7 gives "Task7"; the constructors set fNum first so the number is
        // included.
        return "Task" + fNum;
    }

    private void notifyJobOfCompletion() throws MJSException {
        try {
            // The job is read fresh from storage and told that this task completed. A missing job
            // is ignored, and other failures propagate to the caller.
            JobImpl parentJob = (JobImpl)fStorage.readWorkUnit(fJobID);
            parentJob.taskCompleted(this);
        } catch (WorkUnitNotFoundException ex) {
            // If parent job is not found we want to return normally.
        }
    }

    private boolean isTaskRunningOnWorker() {
        // Reads fields without locking, so callers must already hold the lock, as the cancel and
        // destroy paths do.
        return fState == 2 && fWorker != null;
    }

    private void finishTaskAbnormally(CancelMessage cancelMessage) {
        // Cancels of a task already in state 3 do nothing, so the first cancel's message and
        // identifier are kept.
        if (fState != 3) {
            finishTask();
            // A fixed non-empty identifier marks the cancel, matching the abnormal-finish flag set
            // below.
            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = cancelMessage.getLocalizedMessage();
            fFinishedAbnormally = true;
            PackageInfo.LOGGER.log(
                    DistcompLevel.TWO,
                    workUnitTypeForPrinting() + " " + fNum
                            + " has been cancelled, because: " + cancelMessage.getMessage());
        }
    }

    private void finishTaskNormally() {
        finishTask();
        PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum
                + " has finished");
    }

    private void finishTask() {
        // Removes the timeout registration before the state changes to finished.
        stopTaskRunning();
        switchToFinishedState();
    }

    private void startTaskRunning() {
        // Clears the dispatch flag, so the dispatch guard in checkStateBeforeSet no longer applies
        // once running.
        fDispatchInProgress = false;
        switchToRunningState();
        // Registers this task's ID with fTimeout in the shared timeout checker; stopTaskRunning
        // removes it by the same ID.
        WorkUnitTimeoutChecker.instance().addWorkUnit(getID(), fTimeout);
        PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum
                + " has started running");
    }

    private void stopTaskRunning() {
        WorkUnitTimeoutChecker.instance().removeWorkUnit(getID());
    }

    public String toString() {
        // Shows both the current name and the default name, so a renamed task still shows its
        // number.
        return fName + " (" + getDefaultName() + "): " + getID() + ", of job with id: " + fJobID;
    }
}
