/*
 * Serves batched reads and writes of task work units, where each public method takes an array of
 * task UUIDs. Small values are gathered through the inherited accessInvocation, with an anonymous
 * callback whose invoke receives a task and its index and fills a result array sized to
 * uuids.length. Large payloads are read straight from storage with readTasks and handed to a
 * DataStoreBackedDataSender, together with DataAccessor callbacks for the credential check, the
 * size, a direct read and a streamed read. Result submission is limited by a fair semaphore. The
 * command window output stream methods need setCWOInputStreamHandler to have been called first.
 * Every Throwable is rethrown as a TransferableMJSException.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedDataSender;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;

/**
 * Casts each WorkUnit it receives to Task or TaskImpl, so any UUID that resolves to another kind
 * of work unit ends in a ClassCastException, which the method's catch block converts.
 */
public class TaskAccessImpl extends WorkUnitAccessImpl implements TaskAccessRemote {

    /**
     * Created with maxConcurrentSubmissions permits, and taken only by the two submitResult
     * overloads, so at most that many submission batches run at once. With zero or fewer permits
     * there is nothing to take, and submitters wait until some release adds one.
     */
    private Semaphore fMaxConcurrentSubmissions;

    /**
     * Stays null until setCWOInputStreamHandler is called, and is read only through
     * getCWOInputStreamHandler by the three stream methods.
     */
    private TaskInputStreamHandler fCWOInputStreamHandler = null;

    /**
     * The semaphore is made fair, so blocked submitters receive permits in the order they began
     * waiting, and a late caller cannot overtake one that is already queued.
     */
    public TaskAccessImpl(final long id,
                          final WorkUnitStorage storage,
                          final AuthorisationModule authorisationModule,
                          final int maxConcurrentSubmissions) {
        super(id, storage, authorisationModule );
        fMaxConcurrentSubmissions = new Semaphore(maxConcurrentSubmissions, true);
    }

    /**
     * The assert runs only when assertions are enabled; without them a null argument is stored as
     * given.
     */
    public void setCWOInputStreamHandler(final TaskInputStreamHandler inputStreamHandler) {
        // Rejects null here, when assertions are enabled, so the failure shows up at wiring time
        // rather than when the first stream call arrives.
        assert (inputStreamHandler != null) : "The input stream handler must not be null";
        fCWOInputStreamHandler = inputStreamHandler;
    }

    /**
     * With assertions disabled an unset handler comes back as null. The caller's next call then
     * throws NullPointerException, which its catch block turns into a TransferableMJSException.
     */
    private TaskInputStreamHandler getCWOInputStreamHandler() {
        assert (fCWOInputStreamHandler != null) : "The task access has not been correctly initialized, its CWOInputStreamHandler is null";
        return fCWOInputStreamHandler;
    }
    
    // Local Accessors
    public String[][] getAutoAttachedFileList(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        // The pattern every small getter follows: the anonymous AccessInvocationSmallReturn owns
        // an array sized to uuids.length, invoke writes the task's value at the given index, and
        // getReturnValue hands the array back, which is then cast to the declared return type.
        try {
            return (String [][]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                // Only the outer dimension is allocated; each row stays null until invoke stores
                // that task's list.
                private String[][] iGetAutoAttachedFileList = new String[uuids.length][];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetAutoAttachedFileList[index] = ((Task) task).getAutoAttachedFileList();
                }
                protected Object getReturnValue() {
                    return iGetAutoAttachedFileList;
                }
            });
        }
        catch (Throwable t) {
            // Catches Throwable rather than MJSException, so runtime failures such as a bad cast
            // also reach the caller in transferable form.
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Unlike getAutoAttachedFileList, this method declares no RemoteException.
     */
    public boolean[] getCaptureCommandWindowOutput(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (boolean[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                // Boolean slots start as false, so any index that invoke does not reach reads as
                // false rather than as missing.
                boolean[] iCaptureCommandWindowOutputs = new boolean[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iCaptureCommandWindowOutputs[index] = ((Task) task).isCaptureCommandWindowOutput();
                }
                protected Object getReturnValue() { return iCaptureCommandWindowOutputs; }
                
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Reports each task's output argument count, with unfilled slots left at 0.
     */
    public int[] getNumOutArgs(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                // Sized from uuids in the outer scope, so it has the same length as the UUID
                // array.
                int[] iGetNumOutArgs = new int[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetNumOutArgs[index] = ((Task) task).getNumOutArgs();
                }
                protected Object getReturnValue() { return iGetNumOutArgs; }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Returns each task's error struct as raw bytes; the bytes are passed through here without
     * being interpreted.
     */
    public byte[][] getErrorStruct(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (byte[][]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                byte[][] iGetErrorStruct = new byte[uuids.length][];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetErrorStruct[index] = ((Task) task).getErrorStruct();
                }
                protected Object getReturnValue() {
                    return iGetErrorStruct;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Same shape as getErrorIdentifier: one string per task, with null where invoke stores none.
     */
    public String[] getErrorMessage(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                String[] iGetErrorMessage = new String[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetErrorMessage[index] = ((Task) task).getErrorMessage();
                }
                protected Object getReturnValue() {
                    return iGetErrorMessage;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Gathers the error identifier of each task by position.
     */
    public String[] getErrorIdentifier(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                String[] iGetErrorIdentifier = new String[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetErrorIdentifier[index] = ((Task) task).getErrorIdentifier();
                }
                protected Object getReturnValue() {
                    return iGetErrorIdentifier;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Returns each task's warnings as raw bytes, with an unallocated inner row until invoke fills
     * it.
     */
    public byte[][] getWarnings(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (byte[][]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private byte[][] iGetWarnings = new byte[uuids.length][];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetWarnings[index] = ((Task) task).getWarnings();
                }
                protected Object getReturnValue() {
                    return iGetWarnings;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Returns the Worker each task reports; entries can be null when getWorker returns null.
     */
    public Worker[] getWorker(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (Worker[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                Worker[] iWorker = new Worker[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iWorker[index] = ((Task) task).getWorker();
                }
                protected Object getReturnValue() {
                    return iWorker;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Asks each task's worker for its properties. Tasks whose getWorker returns null keep a null
     * entry instead of failing the batch.
     */
    public WorkerProperties[] getWorkerProperties(Uuid[] uuids)
        throws RemoteException, TransferableMJSException {
        try {
            return (WorkerProperties[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                WorkerProperties[] iWorkerProperties = new WorkerProperties[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    Worker worker = ((Task) task).getWorker();
                    if (worker != null) {
                        // invoke may throw only MJSException, so the checked RemoteException from
                        // the worker cannot pass through unchanged.
                        try {
                            iWorkerProperties[index] = worker.getWorkerProperties();
                        }
                        catch (RemoteException e) {
                            // Rewraps the RemoteException in an unchecked exception so it can
                            // leave invoke; the outer catch then turns it into a
                            // TransferableMJSException.
                            throw new LocalCallThrewRemoteException(e);
                        }
                    }
                }
                protected Object getReturnValue() {
                    return iWorkerProperties;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Unchecked wrapper used only by getWorkerProperties. The RemoteException is kept as its
     * cause.
     */
    private static class LocalCallThrewRemoteException extends RuntimeException {
        LocalCallThrewRemoteException(RemoteException cause) {
            super("Unexpected RemoteException from call to getWorkerProperties.", cause);
        }
    }

    
    /**
     * Returns the job UUID of each task, by position.
     */
    public Uuid[] getJob(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (Uuid[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                Uuid[] iJob = new Uuid[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iJob[index] = ((Task) task).getJob();
                }
                protected Object getReturnValue() {
                    return iJob;
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Reads each task's log level, with 0 in any slot that invoke does not fill.
     */
    public int[] getLogLevel(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                int[] iLogLevels = new  int[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iLogLevels[index] = ((Task) task).getLogLevel();
                }
                protected Object getReturnValue() { return iLogLevels; }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Returns the configured retry limit per task.
     */
    public int[] getMaximumNumberOfRetries(Uuid[] uuids)
        throws TransferableMJSException {
        try {
            return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                int[] iGetMaximumNumberOfRetries = new int[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetMaximumNumberOfRetries[index] = ((Task) task).getMaximumNumberOfRetries();
                }
                protected Object getReturnValue() { return iGetMaximumNumberOfRetries; }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Returns how many retries each task has attempted so far, paired by position with
     * getMaximumNumberOfRetries.
     */
    public int[] getAttemptedNumberOfRetries(Uuid[] uuids)
        throws TransferableMJSException {
        try {
            return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                int[] iGetAttemptedNumberOfRetries = new int[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetAttemptedNumberOfRetries[index] = ((Task) task).getAttemptedNumberOfRetries();
                }
                protected Object getReturnValue() { return iGetAttemptedNumberOfRetries; }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Works in two passes. The first collects each task's FailedTaskInfo array. The second sends
     * the command window output of every failed attempt through the data store and converts the
     * attempts to TaskInfo. For example, with uuids [a, b], where a has two failed attempts and b
     * has none, the result is [[info0, info1], null].
     */
    public TaskInfo[][] getFailedAttemptInformation(DataStore dataStore,
                                                    Uuid[] uuids,
                                                    final CredentialProviderLocal credentialProvider)
        throws TransferableMJSException {
        try {
            // Every task adds an entry, null when it has no failed attempt information.
            final List<FailedTaskInfo[]> list =
                (List<FailedTaskInfo[]>)accessInvocation(new AccessInvocationSmallReturn(uuids) {
                // Filled with add rather than by index, so list position i matches uuids[i] only
                // if invoke runs in UUID order; the pairing in the loop below depends on that.
                private List<FailedTaskInfo[]> iGetFailedAttemptInformation =
                    new ArrayList<FailedTaskInfo[]>(uuids.length);
                public void invoke(WorkUnit task, int index) throws MJSException {
                    FailedTaskInfo[] taskInfos = ((Task) task).getFailedAttemptInformation();
                    iGetFailedAttemptInformation.add(taskInfos);
                }
                protected List<FailedTaskInfo[]> getReturnValue() {
                    return iGetFailedAttemptInformation;
                }});

            // One sender serves all tasks in the loop, each call with its own accessor.
            DataStoreBackedDataSender<FailedTaskInfo> sender = 
                new DataStoreBackedDataSender<FailedTaskInfo>(dataStore, fMinTransferUsingDataStore);
            // Rows for tasks that reported null are skipped by the loop and stay null in the
            // result.
            TaskInfo[][] taskInfoReturnValue = new TaskInfo[uuids.length][];
            // Iterates the collected list, not uuids. An entry is added for each invoke call, so
            // the two have the same length when every UUID is invoked.
            for (int index=0; index<list.size(); index++) {
                FailedTaskInfo[] fti = list.get(index);
                // A null array means the task has no failed attempt information; there is nothing
                // to send or convert.
                if (fti == null) {
                    continue;
                }
                // The accessor is built per task, so its credential check is made against that
                // task's UUID even though the data owners are FailedTaskInfo objects.
                TransferableData[] transferableData =
                    sender.transferData(Arrays.asList(fti),
                                        createFailedAttemptInformationAccessor(credentialProvider, uuids[index]));
                // Relies on transferData returning one item per attempt, in the same order as fti.
                taskInfoReturnValue[index] = convertToTaskInfoWithLargeData(fti, transferableData);
            }
            return taskInfoReturnValue;
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Converts each failed attempt to a TaskInfo, then sets its command window output to the
     * transferred item at the same position. transferableData must have at least fti.length
     * entries, or this throws ArrayIndexOutOfBoundsException.
     */
    private TaskInfo[] convertToTaskInfoWithLargeData(FailedTaskInfo[] fti, TransferableData[] transferableData) {
        TaskInfo[] iSimpleTaskInfos = new TaskInfo[fti.length];
        for (int index = 0; index < fti.length; ++index) {
            iSimpleTaskInfos[index] = fti[index].toTaskInfo();
            iSimpleTaskInfos[index].setCommandWindowOutput(transferableData[index]);
        }
        return iSimpleTaskInfos;
    }

    /**
     * doCredentialCheck ignores the attempt it is given and checks the owning task through taskId,
     * because a FailedTaskInfo is not itself a work unit that checkCredentials could take.
     */
    private DataAccessor<FailedTaskInfo> createFailedAttemptInformationAccessor(
                final CredentialProviderLocal credentialProvider,
                final Uuid taskId) {

        return new DataAccessor<FailedTaskInfo>() {
            public void doCredentialCheck(FailedTaskInfo dataOwner) throws MJSException {
                checkCredentials(taskId, credentialProvider);
            }
            // The sender gets the size from here; the direct and streamed reads below both supply
            // the same command window output bytes.
            public long getDataSize(FailedTaskInfo dataOwner) {
                return dataOwner.getCommandWindowOutputSize();
            }
            public byte[] getDataDirect(FailedTaskInfo dataOwner) throws MJSException {
                return dataOwner.getCommandWindowOutput();
            }
            public void getDataViaStream(FailedTaskInfo dataOwner, OutputStream os, long size) throws MJSException {
                dataOwner.getCommandWindowOutput(os, size);
            }
        };
    }

    /**
     * Reads the tasks straight from storage and returns one LargeData per task for its log output.
     */
    public LargeData[] getLogOutput(DataStore dataStore, Uuid[] uuids)
            throws RemoteException, TransferableMJSException {
        try {
            DataStoreBackedDataSender<TaskImpl> sender = 
                new DataStoreBackedDataSender<TaskImpl>(dataStore, fMinTransferUsingDataStore);
            // readTasks returns tasks in UUID order, so result position i belongs to uuids[i].
            return sender.transferData(readTasks(uuids), createLogOutputAccessor());
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Unlike the other large-data accessors, doCredentialCheck is empty here, so log output is
     * returned without checking the caller's credentials.
     */
    private DataAccessor<TaskImpl> createLogOutputAccessor() {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl dataOwner) throws AuthorisationFailedException {
            }
            public long getDataSize(TaskImpl dataOwner) {
                return dataOwner.getLogOutputSize();
            }
            public byte[] getDataDirect(TaskImpl dataOwner) throws MJSException {
                return dataOwner.getLogOutput();
            }
            public void getDataViaStream(TaskImpl dataOwner, OutputStream os, long size) throws MJSException {
                dataOwner.getLogOutput(os, size);
            }
        };
    }

    /**
     * logMessages is indexed by the same index as uuids, so it must be at least as long as uuids,
     * or invoke throws ArrayIndexOutOfBoundsException.
     */
    public void addToLogOutput(Uuid[] uuids, final String[] logMessages) throws TransferableMJSException {
        try {
            // No credential check is made before a message is appended, unlike the set methods
            // below.
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    ((Task) task).addToLogOutput(logMessages[index]);
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Pairs streams with identifiers by position; the loop runs over taskCWOIS, so
     * taskStreamIdentifiers must be at least that long. If registration throws part way, streams
     * registered earlier in the loop stay registered.
     */
    public void addCommandWindowOutputStreamToTask(final TaskCWOStreamIdentifier[] taskStreamIdentifiers,
                                                   final InputStream[] taskCWOIS) throws TransferableMJSException {
        try {
            for (int i = 0; i < taskCWOIS.length; ++i) {
                // Fetches the handler on every pass, so with no handler set the first iteration
                // fails, before anything is registered.
                getCWOInputStreamHandler().registerStreamForTask(taskStreamIdentifiers[i], taskCWOIS[i]);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Unregisters each identifier in order. A throw stops the loop, and identifiers already
     * handled stay removed.
     */
    public void removeCommandWindowOutputStreamFromTask(final TaskCWOStreamIdentifier[] taskStreamIdentifiers) throws TransferableMJSException, RemoteException {
        try {
            for (int i = 0; i < taskStreamIdentifiers.length; ++i) {
                getCWOInputStreamHandler().unregisterStreamForTask(taskStreamIdentifiers[i]);
            }
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }            
    }
    
    /**
     * Passes the notification for a single stream to the handler; this method does not read the
     * data itself.
     */
    public void notifyBytesAvailable(TaskCWOStreamIdentifier taskStreamIdentifier) throws TransferableMJSException, RemoteException {
        try {
            getCWOInputStreamHandler().notifyBytesAvailable(taskStreamIdentifier);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    
    /**
     * Appends or writes the bytes at commandWindowOutputs[index] to the task at the same position,
     * with no credential check.
     */
    public void writeCommandWindowOutput(Uuid[] uuids, final byte[][] commandWindowOutputs)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    ((Task) task).writeCommandWindowOutput(commandWindowOutputs[index]);
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Returns the function name per task, with null where invoke stores none.
     */
    public String[] getMLFunctionName(Uuid[] uuids)
            throws TransferableMJSException {
        try {
            return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                String[] iGetFunctionName = new String[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetFunctionName[index] = ((Task) task).getMLFunctionName();
                }
                protected Object getReturnValue() { return iGetFunctionName; }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    // Large accessors
    public LargeData[] getCommandWindowOutput(DataStore dataStore, Uuid[] uuids, final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        // The pattern for every large getter: read the TaskImpl objects from storage, then let a
        // sender built from the data store and fMinTransferUsingDataStore use the accessor's size
        // and its two read paths to produce one LargeData per task.
        try {
            DataStoreBackedDataSender<TaskImpl> sender = 
                new DataStoreBackedDataSender<TaskImpl>(dataStore, fMinTransferUsingDataStore);
            return sender.transferData(readTasks(uuids), createCommandWindowOutputAccessor(credentialProvider));
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Checks credentials against the TaskImpl itself before its command window output is read.
     */
    private DataAccessor<TaskImpl> createCommandWindowOutputAccessor(
        final CredentialProviderLocal credentialProvider) {

        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl dataOwner)
                throws AuthorisationFailedException, CredentialStorageException {
                // Throws AuthorisationFailedException or CredentialStorageException, as the
                // signature declares, when the caller may not read this task's data.
                checkCredentials(dataOwner, credentialProvider);
            }
            public long getDataSize(TaskImpl dataOwner) {
                return dataOwner.getCommandWindowOutputSize();
            }
            public byte[] getDataDirect(TaskImpl dataOwner) throws MJSException {
                return dataOwner.getCommandWindowOutput();
            }
            public void getDataViaStream(TaskImpl dataOwner, OutputStream os, long length)
                throws MJSException {
                dataOwner.getCommandWindowOutput(os, length);
            }
        };
    }

    /**
     * Returns each task's input data through the data store sender, checking credentials per task.
     */
    public LargeData[] getInputData(DataStore dataStore, Uuid[] uuids,
        final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            DataStoreBackedDataSender<TaskImpl> sender = 
                new DataStoreBackedDataSender<TaskImpl>(dataStore, fMinTransferUsingDataStore);
            return sender.transferData(readTasks(uuids), createInputDataAccessor(credentialProvider));
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * The three callbacks all read the task's input data, so the size and the two read paths
     * agree.
     */
    private DataAccessor<TaskImpl> createInputDataAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl dataOwner)
                throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(dataOwner, credentialProvider);
            }
            public long getDataSize(TaskImpl dataOwner) {
                return dataOwner.getInputDataSize();
            }
            public byte[] getDataDirect(TaskImpl dataOwner) throws MJSException {
                return dataOwner.getInputData();
            }
            public void getDataViaStream(TaskImpl dataOwner, OutputStream os, long length)
                throws MJSException {
                dataOwner.getInputData(os, length);
            }
        };
    }
    
    /**
     * Returns each task's function payload as LargeData.
     */
    public LargeData[] getMLFunction(DataStore dataStore, Uuid[] uuids, final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            DataStoreBackedDataSender<TaskImpl> sender = 
                new DataStoreBackedDataSender<TaskImpl>(dataStore, fMinTransferUsingDataStore);
            return sender.transferData(readTasks(uuids), createMLFunctionAccessor(credentialProvider));
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Reads the function payload through getMLFunctionSize, getMLFunction, or the streaming
     * overload, after the per-task credential check.
     */
    private DataAccessor<TaskImpl> createMLFunctionAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl dataOwner)
                throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(dataOwner, credentialProvider);
            }
            public long getDataSize(TaskImpl dataOwner) {
                return dataOwner.getMLFunctionSize();
            }
            public byte[] getDataDirect(TaskImpl dataOwner) throws MJSException {
                return dataOwner.getMLFunction();
            }
            public void getDataViaStream(TaskImpl dataOwner, OutputStream os, long length)
                throws MJSException {
                dataOwner.getMLFunction(os, length);
            }
        };
    }

    /**
     * Returns each task's output data as LargeData, with credentials checked per task.
     */
    public LargeData[] getOutputData(DataStore dataStore, Uuid[] uuids, final CredentialProviderLocal credentialProvider)
            throws RemoteException, TransferableMJSException {
        try {
            DataStoreBackedDataSender<TaskImpl> sender = 
                new DataStoreBackedDataSender<TaskImpl>(dataStore, fMinTransferUsingDataStore);
            return sender.transferData(readTasks(uuids), createOutputDataAccessor(credentialProvider));
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Also used by getWorkUnitInfo, where its result fills column 0 of the transferred table.
     */
    private DataAccessor<TaskImpl> createOutputDataAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl dataOwner)
                throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(dataOwner, credentialProvider);
            }
            public long getDataSize(TaskImpl dataOwner) {
                return dataOwner.getOutputDataSize();
            }
            public byte[] getDataDirect(TaskImpl dataOwner) throws MJSException {
                return dataOwner.getOutputData();
            }
            public void getDataViaStream(TaskImpl dataOwner, OutputStream os, long length)
                throws MJSException {
                dataOwner.getOutputData(os, length);
            }
        };
    }
    
    // Modifiers
    public void setAutoAttachedFileList(final Uuid[] uuids, final String[][] autoAttachedFileList, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        // Every setter checks credentials for each task inside invoke, before the change, so a
        // failed check throws before that task is modified. autoAttachedFileList is indexed in
        // step with uuids.
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    // Runs before the cast and the write, so an unauthorised caller never reaches
                    // setAutoAttachedFileList.
                    checkCredentials(task, credentialProvider);
                    ((Task) task).setAutoAttachedFileList(autoAttachedFileList[index]);

                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * captureCommandWindows[index] pairs with uuids[index]; a shorter array throws once invoke
     * reaches an index past its end.
     */
    public void setCaptureCommandWindowOutput(Uuid[] uuids, final boolean[] captureCommandWindows, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task) task).setCaptureCommandWindowOutput(captureCommandWindows[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Casts to TaskImpl rather than Task, because setInputData taking TransferableData is called
     * on the implementation.
     */
    public void setInputData(Uuid[] uuids, final TransferableData[] inputData, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((TaskImpl) task).setInputData(inputData[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Sets each task's log level after the credential check; this is the counterpart of
     * getLogLevel.
     */
    public void setLogLevel(Uuid[] uuids, final int[] logLevel, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task) task).setLogLevel(logLevel[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Sets the function name per task; setMLFunction below carries the function payload itself.
     */
    public void setMLFunctionName(Uuid[] uuids, final String[] functionName, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task) task).setMLFunctionName(functionName[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Like setInputData, casts to TaskImpl to store the TransferableData payload.
     */
    public void setMLFunction(Uuid[] uuids, final TransferableData[] mlFunction, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((TaskImpl) task).setMLFunction(mlFunction[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Sets the retry limit per task after the credential check; read back by
     * getMaximumNumberOfRetries.
     */
    public void setMaximumNumberOfRetries(Uuid[] uuids, final int[] retries, final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task) task).setMaximumNumberOfRetries(retries[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Sets the output argument count per task; nlhs is indexed in step with uuids.
     */
    public void setNumOutArgs(Uuid[] uuids, final int [] nlhs , CredentialProviderLocal credentialProvider)
        throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task) task).setNumOutArgs(nlhs[index]);
                }

            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
        
    }
    
    /**
     * @deprecated Use the overload that takes a warnings parameter.
     */
    @Deprecated
    public void submitResult(Uuid[] uuids, final TransferableData[] outputData,
                             final byte[][] errorStruct, final String[] errorMessage,
                             final String[] errorIdentifier,
                             final TransferableData[] commandWindowOutput,
                             final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        // Takes one permit for the whole batch, not one per task. The permit is held for the full
        // invocation and returned in finally, so a throwing invocation still frees it.
        try {
            // Uninterruptible: an interrupt while waiting does not end the wait; the thread keeps
            // waiting until a permit is free.
            fMaxConcurrentSubmissions.acquireUninterruptibly();
            try {
                accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit task, int index) throws MJSException {
                        checkCredentials(task, credentialProvider);
                        ((Task) task).submitResult(outputData[index],
                                                   errorStruct[index], errorMessage[index], errorIdentifier[index],
                                                   commandWindowOutput[index]);
                    }

                });
            } finally {
                // Runs whether accessInvocation returns or throws, so a failed submission cannot
                // use up a permit.
                fMaxConcurrentSubmissions.release();
            }
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }
    
    /**
     * Same semaphore discipline as the deprecated overload, but also passes warnings[index] to
     * each task. All six arrays must be at least as long as uuids.
     */
    public void submitResult(Uuid[] uuids, final TransferableData[] outputData,
                             final byte[][] errorStruct, final String[] errorMessage,
                             final String[] errorIdentifier,
                             final byte[][] warnings,
                             final TransferableData[] commandWindowOutput,
                             final CredentialProviderLocal credentialProvider)
            throws TransferableMJSException {
        try {
            // Shares the permit pool with the deprecated overload, so both kinds of submission
            // together stay within the limit.
            fMaxConcurrentSubmissions.acquireUninterruptibly();
            try {
                accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit task, int index) throws MJSException {
                        checkCredentials(task, credentialProvider);
                        ((Task) task).submitResult(outputData[index],
                                                   errorStruct[index], errorMessage[index], errorIdentifier[index],
                                                   warnings[index], commandWindowOutput[index]);
                    }
                });
            } finally {
                // Released inside the outer try, so the permit is returned before any exception is
                // converted.
                fMaxConcurrentSubmissions.release();
            }
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Returns only the small fields, with no credential check and no data store transfer.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] uuids) throws TransferableMJSException {
        try {
            return (WorkUnitInfo[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                // Declared as WorkUnitInfo[] but created as TaskInfo[], so the returned array
                // really is a TaskInfo[]. Storing any other WorkUnitInfo in it would throw
                // ArrayStoreException.
                WorkUnitInfo[] iGetWorkUnitInfo = new TaskInfo[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    iGetWorkUnitInfo[index] = task.getWorkUnitInfo();
                }
                protected Object getReturnValue() { return iGetWorkUnitInfo; }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Gathers the small fields first, then fills in the five large payloads for every task with
     * one multi-accessor transfer. Only the log output accessor skips the credential check.
     */
    public WorkUnitInfo[] getWorkUnitInfo(DataStore dataStore, Uuid[] uuids, final CredentialProviderLocal credentialProvider) 
        throws RemoteException, TransferableMJSException {
        try {
            // The cast to TaskInfo[] works because the array is created as TaskInfo[] at runtime,
            // even though the field is typed WorkUnitInfo[].
            final TaskInfo[] taskInfos = (TaskInfo[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                WorkUnitInfo[] itaskInfos = new TaskInfo[uuids.length];
                public void invoke(WorkUnit task, int index) throws MJSException {
                    itaskInfos[index] = task.getWorkUnitInfo();
                }
                protected Object getReturnValue() { return itaskInfos; }
            });

            // The order of this list sets the column indices read below: output 0, input 1,
            // command window output 2, function 3, log 4. Reordering the adds without changing the
            // loop would put payloads in the wrong fields.
            List<DataAccessor<TaskImpl>> accessors = new ArrayList<DataAccessor<TaskImpl>>();
            accessors.add(createOutputDataAccessor(credentialProvider));
            accessors.add(createInputDataAccessor(credentialProvider));
            accessors.add(createCommandWindowOutputAccessor(credentialProvider));
            accessors.add(createMLFunctionAccessor(credentialProvider));
            accessors.add(createLogOutputAccessor());

            DataStoreBackedDataSender<TaskImpl> sender = 
                new DataStoreBackedDataSender<TaskImpl>(dataStore, fMinTransferUsingDataStore);
            // Gives a table with one row per task, in readTasks order, and one column per
            // accessor. For example, transferableData[2][3] is the function payload of the third
            // UUID.
            TransferableData[][] transferableData = sender.transferData(readTasks(uuids), accessors);

            // Assumes every taskInfos slot was filled; a slot that invoke did not reach would be
            // null here and throw NullPointerException.
            for (int index = 0; index < uuids.length; ++index) {
                taskInfos[index].setOutputData(transferableData[index][0]);
                taskInfos[index].setInputData(transferableData[index][1]);
                taskInfos[index].setCommandWindowOutput(transferableData[index][2]);
                taskInfos[index].setMLFunction(transferableData[index][3]);
                taskInfos[index].setLogOutput(transferableData[index][4]);
            }
            return taskInfos;
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Checks credentials per task, then applies only the small fields from the matching TaskInfo.
     */
    public void setWorkUnitInfoSmallItems(Uuid[] uuids, WorkUnitInfo[] workUnitInfo, 
                                          final CredentialProviderLocal credentialProvider) 
        throws TransferableMJSException {
        try {
            // If the runtime type of workUnitInfo is not TaskInfo[], this throws
            // ClassCastException, which the catch turns into a TransferableMJSException.
            final TaskInfo[] taskInfo = (TaskInfo[]) workUnitInfo;
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    task.setWorkUnitInfoSmallItems(taskInfo[index]);
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Same as setWorkUnitInfoSmallItems, but calls setWorkUnitInfo, so the task applies the whole
     * info object rather than only the small fields.
     */
    public void setWorkUnitInfo(Uuid[] uuids, WorkUnitInfo[] workUnitInfo, final CredentialProviderLocal credentialProvider)
        throws TransferableMJSException {
        try {
            // Requires the runtime type TaskInfo[], as in setWorkUnitInfoSmallItems.
            final TaskInfo[] taskInfo = (TaskInfo[]) workUnitInfo;
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit task, int index) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    task.setWorkUnitInfo(taskInfo[index]);
                }
            });
        }
        catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Bypasses accessInvocation and reads each work unit directly from fStorage, keeping UUID
     * order so list position i matches uuids[i]. A stored unit that is not a TaskImpl throws
     * ClassCastException.
     */
    private List<TaskImpl> readTasks(Uuid[] uuids) throws MJSException {
        // Read tasks from storage
        List<TaskImpl> tasks = new ArrayList<TaskImpl>(uuids.length);
        for (Uuid id : uuids) {
            // Any MJSException from the storage read stops the loop and propagates to the caller,
            // which converts it.
            tasks.add((TaskImpl)fStorage.readWorkUnit(id));
        }
        return tasks;
    }

}
