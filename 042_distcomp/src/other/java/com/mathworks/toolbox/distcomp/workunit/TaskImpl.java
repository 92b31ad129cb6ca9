/*
 * Holds one task of a job: its settings, its large data (input, function, output, command-window
 * output and log) and its life from pending (state 0) through running (2) to finished (3). Every
 * getter and setter runs its body through the superclass's read or write lock helpers, and
 * configuration setters first call checkStateBeforeSet, which here also refuses changes while a
 * dispatch is in progress. Large data is reached through a LargeDataAccessor backed by two
 * transient DataStorage objects, so the storage setters must be called before any data is read or
 * written. Dispatch runs dispatchBegun, then dispatchSucceeded or dispatchFailed. submitResult,
 * the cancel and destroy methods and rerunOrCancel end or restart a run, and most ending paths
 * call notifyJobOfCompletion after the lock is released. Failed attempts are kept as
 * FailedTaskInfo entries, and their count drives the retry limit and the attempt identifier.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.TaskStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Implementation of Task interface
 */
public class TaskImpl extends WorkUnitImpl implements Task {
    
    /**
     * Identifier of the owning job; used to look the job up in task storage when notifying it or
     * rerunning, and to key the large-data accessor.
     */
    private Uuid fJobID;
    private int fNumOutArgs;
    private boolean fCaptureCommandWindowOutput;
    /**
     * Error struct bytes recorded by submitResult, which stores a copy of the caller's array;
     * cleared to null when the task is reset for a rerun.
     */
    private byte[] fErrorStruct;
    private String fErrorMessage;
    private String fErrorIdentifier;
    /**
     * Worker assigned in dispatchBegun; null before the first dispatch and again after a rerun
     * reset, and used to address cancellation requests to the worker.
     */
    private Worker fWorker;
    private String[] fAutoAttachedFileList;
    /**
     * Each large-data field starts as an empty item created with size zero and is replaced, not
     * changed in place, by the item returned from writeLargeData or appendToLargeData.
     */
    private LargeStorageItem fInputDataItem = new LargeStorageItem(0);
    private String fMLFunctionName;
    private LargeStorageItem fMLFunctionItem = new LargeStorageItem(0);
    private LargeStorageItem fOutputDataItem = new LargeStorageItem(0);
    private LargeStorageItem fCommandWindowOutputItem = new LargeStorageItem(0);
    private LargeStorageItem fLogOutputItem = new LargeStorageItem(0);
    /**
     * Log level defaults to 0 until setLogLevel or a TaskInfo sets it.
     */
    private int fLogLevel = 0;
    /**
     * Set when a result carries a non-empty error message or identifier, or when the task is
     * cancelled or destroyed; isFinishedAbnormally reports it only once the state is finished.
     */
    private boolean fFinishedAbnormally = false;
    /**
     * Upper bound on reruns, compared with the number of recorded failed attempts; the default of
     * 1 allows one rerun.
     */
    private int fMaximumNumberOfRetries = 1;
    /**
     * One entry per failed attempt, appended by storeAndResetTaskInfo; its size is the attempted
     * retry count and the attempt number inside getWorkerTaskInfo.
     */
    private List<FailedTaskInfo> fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
    /**
     * Final, and built in every constructor from the job identifier and this task's identifier, so
     * each task reads and writes only its own large-data entries.
     */
    private final LargeDataAccessor fLargeDataAccessor;

    // Non-persistent fields
    private transient boolean fDispatchInProgress = false;
    /**
     * Set by cancelWithoutNotifyingJob when a cancel arrives while a dispatch is still in
     * progress, so that dispatchSucceeded cancels the task on the worker instead of starting it.
     */
    private transient boolean fShouldCancelWorkerOnDispatchEnd = false;
    /**
     * Transient, so it must be supplied through setTaskStorage; needed for reading the job and for
     * removing this task on destroy.
     */
    private transient TaskStorage fStorage;
    /** Required by the LargeDataAccessor. For storing log data and command-window output */
    private transient DataStorage fAppendableDataStorage;
    /** Required by the LargeDataAccessor. For storing task input data and output data */
    private transient DataStorage fLargeDataStorage;

    /**
     * Constructor.
     *
     * @param id Identifer of the task.
     * @param jobID Identifier of the task's job.
     * @param name Name of the owner of the work unit implementation.
     */
    public TaskImpl(long id, Uuid jobID, String name) {
        // The second argument goes to the superclass; the task's own name is then set from
        // getDefaultName, so it does not come from that argument.
        super(id, name);
        fName = getDefaultName();
        fJobID = jobID;
        // getID is only called after the superclass constructor has stored the identifier, so the
        // accessor is keyed correctly.
        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /**
     * Constructor.
     *
     * @param id Identifer of the task.
     * @param jobID Identifier of the task's job.
     */
    public TaskImpl(long id, Uuid jobID) {
        // The owner name is the user.name system property of the running JVM.
        super(id, System.getProperty("user.name"));
        fName = getDefaultName();
        fJobID = jobID;
        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /**
     * Constructor.
     *
     * @param id Identifer of the task.
     * @param jobID Identifier of the task's job.
     * @param timeProvider <code>TimeProvider</code> to use to obtain timing
     *            information
     */
    public TaskImpl(long id, Uuid jobID, TimeProvider timeProvider) {
        // Same as the constructor above, but the superclass also receives the TimeProvider used
        // for timing values.
        super(id, System.getProperty("user.name"), timeProvider);
        fName = getDefaultName();
        fJobID = jobID;
        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /**
     * Private constructor - only called from copy method
     */
    private TaskImpl(long id, Uuid jobID, String name,
                     boolean captureCommandWindowOutput, int maximumNumberOfRetries, 
                     int numOutArgs, String mlFunction, int logLevel,
                     LargeStorageItem inputDataItem, LargeStorageItem mlFunctionItem) {
        // Only the settings passed in are set; output, command-window and log items keep their
        // empty defaults, the error fields stay null and the failed-attempt list starts empty.
        super(id, name);
        fName = getDefaultName();
        fJobID = jobID;
        fCaptureCommandWindowOutput = captureCommandWindowOutput;
        fMaximumNumberOfRetries = maximumNumberOfRetries;
        fNumOutArgs = numOutArgs;
        fMLFunctionName = mlFunction;
        fLogLevel = logLevel;
        // These items already point at the storage copies made in deepCopy, so the copy never
        // shares input or function data with the source task.
        fInputDataItem = inputDataItem;
        fMLFunctionItem = mlFunctionItem;

        fLargeDataAccessor = new TaskLargeDataAccessor(fJobID, getID());
    }

    /**
     * Copy this task to a new task with the specified identifier and jobID. The input
     * data and mlfunction are copied in storage; the output and command-window
     * output data and the task's state are not copied.
     */
    public TaskImpl deepCopy(long taskID, Uuid jobID, String name) throws DataStorageException {
        // Copy input data in storage
        Uuid newInputDataID = fLargeDataStorage.copyData(fInputDataItem.getDataID());
        // Requires setLargeDataStorage to have been called on this task; each copyData call
        // returns the identifier of a new, separate data object.
        Uuid newMLFunctionDataID = fLargeDataStorage.copyData(fMLFunctionItem.getDataID());
        
        // Create new large storage items pointing to these data objects
        LargeStorageItem newInputItem = new LargeStorageItem(newInputDataID,
                fInputDataItem.getNumBytes());
        // The copy has the same content as the source, so the source item's byte count is reused
        // unchanged.
        LargeStorageItem newMLFunctionItem = new LargeStorageItem(newMLFunctionDataID,
                fMLFunctionItem.getNumBytes());
        
        // Create the new task
        TaskImpl copy = new TaskImpl(taskID, jobID, name, fCaptureCommandWindowOutput,
                fMaximumNumberOfRetries, fNumOutArgs, fMLFunctionName, fLogLevel,
                newInputItem, newMLFunctionItem);
        
        // Copy failedTaskInfo objects
        copy.fFailedAttemptInformation.addAll(fFailedAttemptInformation);

        // The failed-attempt entries added just above are the same FailedTaskInfo objects as this
        // task's, not copies.
        copy.resetLock();
        // The storage references are transient and not passed through the private constructor, so
        // they are taken from this task; without them the copy could neither read its data nor
        // find its job.
        copy.setTaskStorage(fStorage);
        copy.setLargeDataStorage(fLargeDataStorage);
        // Besides storing the reference, this hands the appendable storage to every failed-attempt
        // entry just copied over.
        copy.setAppendableDataStorage(fAppendableDataStorage);
        
        // Runs under the copy's write lock and copies the authorised users of this task.
        copy.setAuthorisedUsers(getAuthorisedUsers());

        return copy;
    }

    /*
     * Set the task storage in super class and in this class
     */
    void setTaskStorage(TaskStorage storage) {
        // The superclass gets the storage for its own use, and the typed TaskStorage reference is
        // kept here for readWorkUnit and removeTask.
        setWorkUnitStorage(storage);
        fStorage = storage;
    }

    /**
     * The storage is transient, so after it is supplied again each failed-attempt entry must also
     * be given it before its command-window output can be read.
     */
    void setAppendableDataStorage(DataStorage appendableDataStorage) {
        fAppendableDataStorage = appendableDataStorage;

        // Need to set this storage in any failed-attempt information.
        for (FailedTaskInfo info : fFailedAttemptInformation) {
            info.setCommandWindowOutputStorage(appendableDataStorage);
        }
    }
    
    /**
     * Plain assignment; unlike the appendable storage, nothing else holds this reference.
     */
    void setLargeDataStorage(DataStorage largeDataStorage) {
        fLargeDataStorage = largeDataStorage;
    }

    @Override
    public boolean isCaptureCommandWindowOutput() {
        // invokeWithReadLock returns Object, so primitive fields are boxed inside invoke and
        // unboxed by the cast here.
        return (Boolean) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fCaptureCommandWindowOutput;
            }
        });
    }

    @Override
    public int getNumOutArgs() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fNumOutArgs;
            }
        });
    }

    /**
     * @return Size of the task's input data in bytes
     */
    public int getInputDataSize() {
        // The size comes from the byte count recorded in the item, with no storage read; it is 0
        // until data has been written.
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fInputDataItem.getNumBytes();
            }
        });
    }

    /**
     * @return Size of the task's m function in bytes
     */
    public int getMLFunctionSize() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fMLFunctionItem.getNumBytes();
            }
        });
    }

    /**
     * @return Size of the task's output data in bytes
     */
    public int getOutputDataSize() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fOutputDataItem.getNumBytes();
            }
        });
    }

    /**
     * @return Size of the task's command-window output data in bytes
     */
    public int getCommandWindowOutputSize() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fCommandWindowOutputItem.getNumBytes();
            }
        });
    }

    /**
     * @return Size of the task's log output data in bytes
     */
    public int getLogOutputSize() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fLogOutputItem.getNumBytes();
            }
        });
    }

    /**
     * @return The task's input data
     * @throws MJSException
     */
    public byte[] getInputData() throws MJSException {
        // Reads the whole input item from the large-data storage into one byte array.
        return (byte[]) invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                return fLargeDataAccessor.readLargeData(fInputDataItem,
                        fLargeDataStorage);
            }
        });
    }

    /**
     * Write the input data item
     * @throws MJSException 
     */
    public void getInputData(final OutputStream outputStream,
            final int numBytesToRead) throws MJSException {
        // Streaming form: the accessor writes the item into the caller's stream, bounded by
        // numBytesToRead, and invoke returns null because there is no value to pass back.
        invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fInputDataItem, outputStream,
                        fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    @Override
    public String getMLFunctionName() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fMLFunctionName;
            }
        });
    }

    /**
     * @return The task's m function
     * @throws MJSException 
     */
    public byte[] getMLFunction() throws MJSException {
        return (byte[]) invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // The function bytes live in the same large-data storage as the input and output
                // data.
                return fLargeDataAccessor.readLargeData(fMLFunctionItem,
                        fLargeDataStorage);                
            }
        });
    }

    /**
     * Write the m function item
     * @throws MJSException 
     */
    public void getMLFunction(final OutputStream outputStream,
            final int numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fMLFunctionItem, outputStream,
                        fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    /**
     * @return The task's output data
     * @throws MJSException 
     */
    public byte[] getOutputData() throws MJSException {
        return (byte[]) invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // Returns an empty item's content until submitResult has written output, and again
                // after a rerun reset.
                return fLargeDataAccessor.readLargeData(fOutputDataItem,
                        fLargeDataStorage);
            }
        });
    }

    /**
     * Write the output data item
     * @throws MJSException 
     */
    public void getOutputData(final OutputStream outputStream,
            final int numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fOutputDataItem, outputStream,
                        fLargeDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    /**
     * @return The task's command-window output
     * @throws MJSException 
     */
    public byte[] getCommandWindowOutput() throws MJSException {
        return (byte[]) invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // Command-window output is read from the appendable storage, not from the
                // large-data storage used for input, function and output.
                return fLargeDataAccessor.readLargeData(fCommandWindowOutputItem,
                        fAppendableDataStorage);
            }
        });
    }

    /**
     * Write the command-window output item
     * @throws MJSException 
     */
    public void getCommandWindowOutput(final OutputStream outputStream,
            final int numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fCommandWindowOutputItem,
                        outputStream, fAppendableDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    /**
     * @return The task's log output
     * @throws MJSException 
     */
    public byte[] getLogOutput() throws MJSException {
        return (byte[]) invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // Log output also lives in the appendable storage, where addToLogOutput appends to
                // it.
                return fLargeDataAccessor.readLargeData(fLogOutputItem,
                        fAppendableDataStorage);
            }
        });
    }
    
    /**
     * Write the log output item
     * @throws MJSException 
     */
    public void getLogOutput(final OutputStream outputStream,
            final int numBytesToRead) throws MJSException {
        invokeWithReadLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                fLargeDataAccessor.readLargeData(fLogOutputItem,
                        outputStream, fAppendableDataStorage, numBytesToRead);
                return null;
            }
        });
    }

    @Override
    public byte[] getErrorStruct() {
        return (byte[]) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Returns the stored array itself; the copy is made when the result is submitted,
                // not when it is read.
                return fErrorStruct;
            }
        });
    }

    @Override
    public String getErrorMessage() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fErrorMessage;
            }
        });
    }

    @Override
    public String getErrorIdentifier() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fErrorIdentifier;
            }
        });
    }

    @Override
    public Worker getWorker() {
        return (Worker) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fWorker;
            }
        });
    }

    @Override
    public Uuid getJob() {
        return (Uuid) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fJobID;
            }
        });
    }

    @Override
    public TaskInfo getWorkUnitInfo() throws MJSException {
        // Builds a snapshot of the small settings, timing, state and listener information; none of
        // the large data items are included.
        return (TaskInfo) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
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
                        fWorker,
                        fMLFunctionName,
                        fJobID,
                        fLogLevel,
                        getListenerInfosFromMap(fListenerInfoToNumEvents));
            }
        });
    }

    @Override
    public int getLogLevel() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fLogLevel;
            }
        });
    }

    @Override
    public int getMaximumNumberOfRetries() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fMaximumNumberOfRetries;
            }
        });
    }

    @Override
    public int getAttemptedNumberOfRetries() {
        return (Integer) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // The number of retries attempted equals the number of failed attempts recorded so
                // far.
                return fFailedAttemptInformation.size();
            }
        });
    }

    @Override
    public FailedTaskInfo[] getFailedAttemptInformation() {
        return (FailedTaskInfo[]) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // The array is new on each call, but its elements are the same FailedTaskInfo
                // objects held by this task.
                return fFailedAttemptInformation.toArray(new FailedTaskInfo[fFailedAttemptInformation.size()]);
            }
        });
    }

    @Override
    public String[] getAutoAttachedFileList() {
        return (String[]) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                return fAutoAttachedFileList;
            }
        });
    }

    public void setAuthorisedUsers(final String[] usernames) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Takes the write lock but skips checkStateBeforeSet, so authorised users can be
                // changed in any state, including during dispatch.
                setWorkUnitAuthorisedUsers(usernames);
                return null;
            }
        });
    }

    @Override
    public void setAutoAttachedFileList(final String[] attachedFileList) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("AutoAttachedFileList");
                // The caller's array is copied so that later changes to it do not alter the task;
                // null is kept as null.
                fAutoAttachedFileList = attachedFileList == null ? null : Arrays.copyOf(attachedFileList, attachedFileList.length);
                return null;
            }
        });
    }

    @Override
    public void setCaptureCommandWindowOutput(final boolean captureOutput) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("CaptureCommandWindowOutput");
                fCaptureCommandWindowOutput = captureOutput;
                return null;
            }
        });
    }

    public void setUserName(final String userName) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Like setAuthorisedUsers, this has no state check.
                setWorkUnitUserName(userName);
                return null;
            }
        });
    }

    @Override
    public void setNumOutArgs(final int numOutArgs) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("NumberOfOutputArguments");
                fNumOutArgs = numOutArgs;
                return null;
            }
        });
    }

    /**
     * Checks the state of the task and sets input data accordingly
     * @throws MJSException 
     */
    public void setInputData(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("InputArguments");
                // writeLargeData receives the current item and returns the item to keep, which
                // replaces the field only if the write did not throw.
                fInputDataItem = fLargeDataAccessor.writeLargeData(
                        fInputDataItem, dataItem, fLargeDataStorage);
                return null;
            }
        });
    }

    /**
     * Checks the state of the task and sets the function name accordingly.
     *
     * @throws MJSException
     */
    @Override
    public void setMLFunctionName(final String functionName) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // The state is checked before the name is changed, so a rejected call leaves the
                // old name in place.
                checkStateBeforeSet("FunctionName");
                fMLFunctionName = functionName;
                return null;
            }
        });
    }

    /**
     * Checks the state of the task and sets mlFunction data accordingly
     * @throws MJSException 
     */
    public void setMLFunction(final TransferableData dataItem) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("Function");
                // A function with at least one byte is what dispatchBegun requires before the task
                // can be dispatched.
                fMLFunctionItem = fLargeDataAccessor.writeLargeData(
                        fMLFunctionItem, dataItem, fLargeDataStorage);
                return null;
            }
        });
    }

    /**
     * Sets the error message
     */
    public void setErrorMessage(final String errorMessage) throws TaskStateException {
        // No state check is made, so the error message can be replaced in any state, including
        // after the task has finished.
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                fErrorMessage = errorMessage;
                return null;
            }
        });
    }

    /**
     * Sets the error identifier
     */
    public void setErrorIdentifier(final String errorIdentifier) throws TaskStateException {
        // Like setErrorMessage, this bypasses checkStateBeforeSet.
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                fErrorIdentifier = errorIdentifier;
                return null;
            }
        });
    }

    @Override
    public void setWorkUnitInfoSmallItems(WorkUnitInfo workUnitInfo) throws MJSException {
        // The cast happens before the lock is taken, so an argument that is not a TaskInfo fails
        // with ClassCastException without touching the task.
        final TaskInfo taskInfo = (TaskInfo) workUnitInfo;
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // Only small fields are applied; the input and function data items are left as
                // they are.
                checkStateBeforeSet("TaskInfoSmallItems");     
                doSetName(taskInfo.getName());
                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                // Replacing the list discards every recorded failed attempt, which resets the
                // retry count to zero.
                fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
                fNumOutArgs = taskInfo.getNumOutArgs();
                fLogLevel = taskInfo.getLogLevel();
                fMLFunctionName = taskInfo.getMLFunctionName();
                fListenerInfoToNumEvents = createListenerInfosMap(taskInfo.getListenerInfo());
                return null;
            }
        });
    }

    @Override
    public void setWorkUnitInfo(WorkUnitInfo workUnitInfo) throws MJSException {
        final TaskInfo taskInfo = (TaskInfo) workUnitInfo;
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // Same as the small-items variant, plus writing the input and function data from
                // the TaskInfo into large-data storage.
                checkStateBeforeSet("TaskInfo");     
                doSetName(taskInfo.getName());
                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                fFailedAttemptInformation = new ArrayList<FailedTaskInfo>();
                fNumOutArgs = taskInfo.getNumOutArgs();
                fLogLevel = taskInfo.getLogLevel();
                // The input and function values from the TaskInfo are cast to TransferableData,
                // which is the type writeLargeData takes.
                fInputDataItem = fLargeDataAccessor.writeLargeData(fInputDataItem,
                        (TransferableData) taskInfo.getInputData(), fLargeDataStorage);
                fMLFunctionItem = fLargeDataAccessor.writeLargeData(fMLFunctionItem,
                        (TransferableData) taskInfo.getMLFunction(), fLargeDataStorage);
                fMLFunctionName = taskInfo.getMLFunctionName();
                fListenerInfoToNumEvents = createListenerInfosMap(taskInfo.getListenerInfo());
                return null;
            }
        });
    }

    /**
     * Checks the state of the task and sets the log level accordingly
     * @throws MJSException 
     */
    @Override
    public void setLogLevel(final int logLevel) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("LogLevel");
                fLogLevel = logLevel;
                return null;
            }
        });
    }

    /**
     * Adds a log message to the task's log output
     * @throws MJSException 
     */
    @Override
    public void addToLogOutput(final String logMessage) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // The message is converted with the platform default charset and appended, not
                // written over; there is no state check, so log lines can be added at any time.
                fLogOutputItem = fLargeDataAccessor.appendToLargeData(
                        fLogOutputItem, new ByteArrayItem(logMessage.getBytes()),
                        fAppendableDataStorage);
                return null;

            }
        });
    }

    /**
     * Appends to the task's command window output
     * @throws MJSException 
     */
    @Override
    public void writeCommandWindowOutput(final byte[] cwo) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // The bytes are appended after any output already stored, including output stored
                // before submitResult adds its own.
                fCommandWindowOutputItem = fLargeDataAccessor.appendToLargeData (
                        fCommandWindowOutputItem, new ByteArrayItem(cwo),
                        fAppendableDataStorage);
                return null;

            }
        });
    }

    /**
     * Checks the state of the task and sets the maximum number of retries accordingly
     * @throws MJSException 
     */
    @Override
    public void setMaximumNumberOfRetries(final int retries) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                checkStateBeforeSet("MaximumNumberOfRetries");
                fMaximumNumberOfRetries = retries;
                return null;
            }
        });
    }

    @Override
    public void submitResult(final TransferableData output, final byte[] errorStruct, final String
            errorMsg, final String errorId, final TransferableData commandWindowOut) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            @Override
            public Object invoke() throws MJSException {
                // 0: pending
                if (fState == 0) {
                    // A result that arrives while the task is still pending first moves it to
                    // running, so the running branch below can record it.
                    startTaskRunning();
                }
                // 2: running
                if (fState == 2) {
                    // Results are recorded only in the running state; if the task has already
                    // finished, for example through a cancel, everything passed in is ignored.
                    fOutputDataItem = fLargeDataAccessor.writeLargeData(
                            fOutputDataItem, output, fLargeDataStorage);
                    fErrorStruct = errorStruct == null ? null : Arrays.copyOf(errorStruct, errorStruct.length);
                    fErrorMessage = errorMsg;
                    fErrorIdentifier = errorId;
                    // For example, errorMsg "" with errorId null leaves the flag unchanged, while
                    // a non-empty message such as "boom" sets it; the flag is never cleared here.
                    if ((fErrorMessage != null && !fErrorMessage.equals("")) ||
                            (fErrorIdentifier != null && !fErrorIdentifier.equals(""))) {
                        fFinishedAbnormally = true;
                    }

                    // The command-window output from the result is appended to whatever
                    // writeCommandWindowOutput stored during the run.
                    fCommandWindowOutputItem = fLargeDataAccessor.appendToLargeData(
                            fCommandWindowOutputItem, commandWindowOut, fAppendableDataStorage);
                    // Taken even when the abnormal flag was just set; the task still ends through
                    // the normal finish path and log message.
                    finishTaskNormally();
                }
                return null;
            }
        });

        // Called after the write lock is released, and also when the result was ignored because
        // the task had already finished.
        notifyJobOfCompletion();
    }

    /**
     * Returns true if the task is in the finished state and finished abnormally
     * @return boolean true if the task is in the finished state and finished
     * abnormally. False otherwise.
     */
    public boolean isFinishedAbnormally() {
        // Both conditions are needed: the flag alone may be true while the task is not in the
        // finished state.
        return (Boolean) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // 3: finished
                return (fState == 3 && fFinishedAbnormally);
            }
        });
    }

    private boolean isFinished() {
        return (Boolean) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Used by rerunOrCancel to skip tasks that have already finished.
                return (fState == 3);
            }
        });
    }

    /**
     * Set the worker and flag that dispatch is in progress. Call this BEFORE
     * notifying the worker to run the task.
     */
    public void dispatchBegun(final Worker worker) throws MJSException {
        // Uses the no-storage-update form of the locked invocation; the dispatch flag set here is
        // transient.
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate() {
            @Override
            public Object invoke() throws MJSException {
                if (fState != 0) {
                    throw new TaskStateException("Only tasks that are in the pending state may be run");
                }
                // A function item with zero bytes means no function has been supplied yet, so the
                // task cannot be dispatched.
                if (fMLFunctionItem.getNumBytes() <= 0) {
                    throw new TaskStateException("The TaskInfo has not yet been set.");
                }
                // While this flag is true, checkStateBeforeSet rejects every property change with
                // TaskDispatchInProgressException.
                fDispatchInProgress = true;
                fWorker = worker;
                return null;
            }
        });
    }

    /**
     * Clear the flag showing that dispatch is in progress. Call this after receiving
     * a response back from the worker, if the dispatch failed.
     */
    public void dispatchFailed() {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdateNoException() {
            @Override
            public Object invoke() {
                // Only the flag is cleared; the state stays pending, and the worker set by
                // dispatchBegun stays stored.
                fDispatchInProgress = false;
                return null;
            }
        });
    }

    /**
     * Clear the flag showing that dispatch is in progress. Call this after receiving
     * a response back from the worker, if the dispatch was successful.
     */
    public void dispatchSucceeded() {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // A cancel that arrived during dispatch has already finished the task, so the
                // worker is told to cancel rather than the task being started.
                if (fShouldCancelWorkerOnDispatchEnd) {
                    // This identifier uses the plain task ID, while getWorkerTaskInfo wraps the ID
                    // in an attempt identifier.
                    WorkerPool.instance().cancelTaskOnWorker(new WorkerTaskInfo(
                            fWorker, new JobAndTaskIdentifier(getJob(), getID())));
                } else if (fState == 0) {
                    // Starts the task only if nothing has moved it out of pending meanwhile, such
                    // as a submitResult that already started it.
                    startTaskRunning();
                }
                return null;
            }
        });
    }

    @Override
    public String workUnitTypeForPrinting() {
        return "task";
    }

    @Override
    public void cancel(String cancelMessage) throws MJSException {
        // Cancels on the worker as well and notifies the job afterwards.
        cancelAndNotifyJob(cancelMessage, true);
    }

    public void cancelAndNotifyJob(String cancelMessage, boolean alsoCancelOnWorker) throws MJSException {
        // The task is finished first, so the job is notified about a task that is already in the
        // finished state.
        cancelWithoutNotifyingJob(cancelMessage, alsoCancelOnWorker);
        notifyJobOfCompletion();
    }

    public void cancelWithoutNotifyingJob(final String cancelMessage,
                                          final boolean alsoCancelOnWorker) {
        boolean wasRunning = (Boolean) invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Must be read before finishTaskAbnormally runs, because that call moves the task
                // out of the running state.
                boolean wasRunningOnWorker = isTaskRunningOnWorker();
                // If the task was in the pending state, and a dispatch was in
                // progress, there could still be a race condition which results in
                // the task running on the worker. We have to cancel the task again
                // straight away if this is the case, so set the flag:
                if (fDispatchInProgress && !wasRunningOnWorker) {
                    // For example, a pending task whose dispatch has begun but has not yet started
                    // has no running worker; the flag makes dispatchSucceeded cancel it on the
                    // worker later.
                    fShouldCancelWorkerOnDispatchEnd = alsoCancelOnWorker;
                }
                // Has no effect on a task that has already finished, so a second cancel keeps the
                // first error message.
                finishTaskAbnormally(cancelMessage);
                return wasRunningOnWorker;
            }
        });
        // The worker request is sent after the lock is released, and only when the task was
        // running on a worker.
        if (alsoCancelOnWorker && wasRunning) {
            WorkerPool.instance().cancelTaskOnWorker(new WorkerTaskInfo(fWorker, 
                    new JobAndTaskIdentifier(getJob(), getID())));
        }
    }

    @Override
    public void destroy() throws MJSException {
        destroyAndNotifyJob(true);
    }

    public void destroyAndNotifyJob(boolean alsoCancelOnWorker) throws MJSException {
        destroyWithoutNotifyingJob(alsoCancelOnWorker);
        notifyJobOfCompletion();
    }

    public void destroyWithoutNotifyingJob(final boolean alsoCancelOnWorker) throws MJSException {
        boolean wasRunning = (Boolean) invokeWithWriteLock(new LockedInvocationNoStorageUpdate() {
            @Override
            public Object invoke() throws MJSException {
                // Read before finishing, for the same reason as in cancelWithoutNotifyingJob.
                boolean wasRunningOnWorker = isTaskRunningOnWorker();
                // Marks the task as cancelled with a fixed message before its record is removed
                // from task storage.
                finishTaskAbnormally("Task Destroyed");
                fStorage.removeTask(getID());
    
                return wasRunningOnWorker;
            }
        });
        // As with cancelling, the worker is contacted outside the lock and only if the task had
        // been running there.
        if (alsoCancelOnWorker && wasRunning) {
            WorkerPool.instance().cancelTaskOnWorker(new WorkerTaskInfo(fWorker, 
                    new JobAndTaskIdentifier(getJob(), getID())));
        }
    }

    public WorkerTaskInfo getWorkerTaskInfo() {
        return (WorkerTaskInfo) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // The attempt number is the count of failed attempts, for example 0 on the first
                // run and 1 after one rerun, which lets each attempt be told apart.
                return new WorkerTaskInfo(fWorker,
                        new JobAndTaskIdentifier(getJob(),
                                new TaskAttemptIdentifier(getID(), fFailedAttemptInformation.size())));
            }
        });
    }

    @Override
    public void rerunOrCancel(String reason) throws MJSException {
        rerunOrCancel(reason, true);
    }

    public void rerunOrCancel(String reason, boolean cancelOnWorker) throws MJSException {
        // A finished task is neither rerun nor cancelled; the call simply returns.
        if (isFinished()) {
            return;
        }

        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "rerun: " + workUnitTypeForPrinting() + " " + fNum + " is being rerun or cancelled");
        // Checked only when assertions are enabled; otherwise a pending cancel-on-dispatch-end
        // flag passes through unnoticed.
        assert(!fShouldCancelWorkerOnDispatchEnd) : "Rerunning a task with cancel on "
            + "dispatch end will result in an infinite loop";

        Uuid job = getJob();
        JobImpl jobImpl;
        try {
            // The job is read from storage each time; if it no longer exists there is no job to
            // notify, so the task is cancelled without notification.
            jobImpl = (JobImpl) fStorage.readWorkUnit(job);
        } catch (WorkUnitNotFoundException e) {
            cancelWithoutNotifyingJob("Cannot rerun task because there is no job associated "
                                      + "with it, thus cancelling it.\n"
                                      + "Original cancel message:\n" + reason + "\n", cancelOnWorker);
            return;
        }
        try {
            // The job prepares the rerun and returns the worker assignments to drop; each one is
            // then removed from the worker pool.
            for (WorkerTaskInfo wti : jobImpl.rerunTask(this, reason)) {
                WorkerPool.instance().removeTaskFromWorker(wti);
            }
        } catch (AlreadyRerunningException e) {
            // A task that is already being rerun is left alone and the event is only logged.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "rerun: " + workUnitTypeForPrinting() + " " + fNum
                    + " is already being rerun");
        } catch (NoRerunsLeftException e) {
            // The cancel message records why the rerun failed, followed by the original reason.
            cancelAndNotifyJob("Cannot rerun task because there are no rerun attempts left"
                               + " (" + e.getMessage() + ")." + "\n"
                               + "Original cancel message:\n" + reason + "\n", cancelOnWorker);
        } catch (WorkUnitStateException e) {
            cancelAndNotifyJob("Cannot rerun task because it is in a wrong state"
                               + " (" + e.getMessage() + ")." + "\n"
                               + "Original cancel message:\n" + reason + "\n", cancelOnWorker);
        } catch (MJSException e) {
            // Catches any other MJSException from the rerun and cancels the task as well,
            // notifying the job.
            cancelAndNotifyJob("Cannot rerun task"
                               + " (" + e.getMessage() + ")." + "\n"
                               + "Original cancel message:\n" + reason + "\n", cancelOnWorker);
        }
    }

    public void checkTaskCanRerun() throws AlreadyRerunningException, NoRerunsLeftException {
        // A pending task is treated as already rerunning, so a second rerun is refused.
        if (getState() == 0) {
            throw new AlreadyRerunningException("task is already (or still) pending");
        }
        // Checked after the pending test, so a pending task reports AlreadyRerunningException even
        // when no reruns are left.
        if (!anyRerunsLeft()) {
            throw new NoRerunsLeftException("task has no rerun attempts left");
        }
    }

    /*
     * Return true if the maximum number of reties has not occured, false otherwise
     */
    private boolean anyRerunsLeft() {
        return (Boolean) invokeWithReadLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // For example, with a maximum of 1, no failures gives 0 < 1 and allows a rerun,
                // while one failure gives 1 < 1 and allows none.
                return (fFailedAttemptInformation.size() < fMaximumNumberOfRetries);
            }
        });
    }

    public void prepareToRerun() {
        invokeWithWriteLock(new LockedInvocationNoException() {
            @Override
            public Object invoke() {
                // Removes the task from timeout tracking before its attempt is recorded and its
                // fields are reset, all under one write lock.
                stopTaskRunning();
                storeAndResetTaskInfo();
                return null;
            }
        });
        PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                "rerun: " + workUnitTypeForPrinting() + " " + fNum + " has been successfully prepared to rerun");
    }

    /*
     * Create a FailedTaskInfo object, add to list, and reset the task
     */
    private void storeAndResetTaskInfo() {
        // The state and finish time are set before the snapshot is taken, so the failed attempt
        // carries a finish time.
        switchToFinishedStateForRerun();

        // Make new failed info object and set the state for this object
        FailedTaskInfo failedTaskInfo = new FailedTaskInfo(fStartTime,
                fCommandWindowOutputItem, fErrorStruct, fErrorMessage,
                fErrorIdentifier, fWorker, fLargeDataAccessor);
        // Ensure it has reference to storages
        failedTaskInfo.setCommandWindowOutputStorage(fAppendableDataStorage);

        // Add failedTaskInfo to workunit
        fFailedAttemptInformation.add(failedTaskInfo);

        // Runs only after the failed-attempt entry has taken the current start time,
        // command-window output, error details and worker.
        resetWorkUnitInfoForRerun();
    }

    private void switchToFinishedStateForRerun() {
        fState = 3;
        // Uses the system clock directly rather than the TimeProvider given to the constructor.
        fFinishTime = System.currentTimeMillis();
    }

    @Override
    protected void resetWorkUnitInfoForRerun() {
        // The superclass resets its own fields first; this override then clears the results of the
        // attempt that failed.
        super.resetWorkUnitInfoForRerun();

        fErrorIdentifier = null;
        fErrorMessage = null;
        fErrorStruct = null;
        fFinishedAbnormally = false;
        // New empty items are assigned; the old command-window output item stays reachable through
        // the FailedTaskInfo that took it.
        fOutputDataItem = new LargeStorageItem(0);
        fCommandWindowOutputItem = new LargeStorageItem(0);
        // With no worker, isTaskRunningOnWorker returns false until the next dispatch assigns one.
        fWorker = null;
    }

    @Override
    protected void checkStateBeforeSet(String propertyName) throws WorkUnitStateException {
        // The dispatch check comes before the superclass state check, so during dispatch this
        // exception is thrown even if the state check would also fail.
        if (fDispatchInProgress) {
            throw new TaskDispatchInProgressException(propertyName + " property of a task " +
                "cannot be set while the task is being dispatched.");
        }
        super.checkStateBeforeSet(propertyName);
    }

    @Override
    protected String getDefaultName() {
        // For example, an fNum of 7 gives the name "Task7".
        return "Task" + fNum;
    }

    private void notifyJobOfCompletion() throws MJSException {
        try {
            // A job that cannot be found is skipped without error; other failures reach the caller
            // as MJSException.
            JobImpl job = (JobImpl) fStorage.readWorkUnit(fJobID);
            job.taskCompleted(this);
        } catch (WorkUnitNotFoundException e) {
            // Don't notify the job
        }
    }

    /*
     * Returns true if the task is running on a worker, false otherwise
     */
    private boolean isTaskRunningOnWorker() {
        // Running alone is not enough; a worker must also be assigned for a worker-side cancel to
        // make sense.
        if (fState == 2 && fWorker != null) {
            return true;
        } else {
            return false;
        }
    }

    private void finishTaskAbnormally(String contents) {
        // The guard stops a second cancel or destroy from overwriting the finish data and error
        // details of a task that has already finished.
        if (fState != 3) {
            finishTask();
            // Every cancel and destroy uses this same identifier; only the message differs.
            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = contents;
            fFinishedAbnormally = true;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum + " has been cancelled");
        }
    }

    private void finishTaskNormally() {
        finishTask();
        PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum + " has finished");
    }

    /*
     * Finish the task
     */
    private void finishTask() {
        // The task leaves the timeout checker before its state is switched to finished.
        stopTaskRunning();
        switchToFinishedState();
    }

    private void startTaskRunning() {
        // Clearing the flag here lets setters pass the dispatch check again once the task is
        // running.
        fDispatchInProgress = false;
        switchToRunningState();
        // The task is registered under its own ID with its current timeout; stopTaskRunning
        // removes the same ID again.
        WorkUnitTimeoutChecker.instance().addWorkUnit(getID(), fTimeout);
        PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum + " has started running");
    }

    /**
     * Stop the task from running
     */
    private void stopTaskRunning() {
        // Called on both finish and rerun, so a task that finishes or is rerun stops being tracked
        // for timeouts.
        WorkUnitTimeoutChecker.instance().removeWorkUnit(getID());
    }

    @Override
    public String toString() {
        // For example, a task named "MyTask" with an fNum of 3 prints "MyTask (Task3): " followed
        // by its ID and the job ID.
        return fName + " (" + getDefaultName() + "): " +
            getID() + ", of job with id: " + fJobID;
    }

}
