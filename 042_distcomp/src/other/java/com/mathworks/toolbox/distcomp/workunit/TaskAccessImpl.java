/*
 * Serves batched remote reads and writes of task properties and payloads, where each call takes an
 * array of task UUIDs and returns or consumes arrays that line up with it by index. Small values
 * go through the inherited accessInvocation with an anonymous invocation whose invoke(task, i)
 * fills slot i of a result array, which getReturnValue then hands back. Writes use the no-return
 * variant, and most of them call checkCredentials on each task first. Bulk payloads are read from
 * fStorage by readTasks and passed to a DataStoreBackedDataSender, together with a DataAccessor
 * that exposes a size, a direct byte read and an offset-based stream read, and the inherited
 * fMinTransferUsingDataStore threshold. Command window output streams are delegated to a
 * TaskInputStreamHandler that must be set before those methods run, and result submissions are
 * throttled by a fair semaphore.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedDataSender;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;

/**
 * Implementation of a TaskAccessRemote
 * 
 * Gives remote access to the properties and data of the tasks held in storage,
 * addressed by their UUIDs.
 *
 */
public class TaskAccessImpl extends WorkUnitAccessImpl implements TaskAccessRemote {
    
    // ---------------------- FIELDS ----------------------
    private Semaphore fMaxConcurrentSubmissions;
    /**
     * Shared by the three stream methods below; it stays null until setCWOInputStreamHandler runs,
     * and every use goes through getCWOInputStreamHandler, which asserts that it has been set.
     */
    private TaskInputStreamHandler fCWOInputStreamHandler = null;

    // ---------------------- CONSTRUCTORS ----------------------
    public TaskAccessImpl(long            smallDataLimitBytes,
                          StorageCache    storage,
                          String          account,
                          JobManagerProxy proxy,
                          AuthorisationModule authModule,
                          int maxConcurrentSubmissions,
                          ExporterFactory exporters) throws ExportException, DistcompProxy.SerializeProxyException {
        // The superclass receives everything except the submission limit; fStorage and
        // fMinTransferUsingDataStore, used throughout this class, are inherited from it.
        super(smallDataLimitBytes, storage, account, proxy, authModule, exporters);
        // The fair semaphore lets at most maxConcurrentSubmissions submitResult calls run at once
        // and hands freed permits to waiting threads in arrival order. For example, with 4 permits
        // a fifth concurrent caller blocks until one of the four releases. With zero or fewer
        // permits, every submitResult waits indefinitely.
        fMaxConcurrentSubmissions = new Semaphore(maxConcurrentSubmissions, true);
    }

    /**
     * Set the stream handler which will be used to manage Task's CWOs
     * @param cwoInputStreamHandler An instance of a TaskInputStreamHandler.
     */
    public void setCWOInputStreamHandler(final TaskInputStreamHandler cwoInputStreamHandler) {
        // Assertions run only with -ea; without it a null handler is stored silently, and the
        // stream methods later fail with a NullPointerException instead.
        assert cwoInputStreamHandler != null : "The input stream handler must not be null";
        this.fCWOInputStreamHandler = cwoInputStreamHandler;
    }

    /** Gets the CWO InputStreamHandler
     *
     * @return A valid TaskInputStreamHandler
     */
    private TaskInputStreamHandler getCWOInputStreamHandler() {
        // Guards addCommandWindowOutputStreamToTask, removeCommandWindowOutputStreamFromTask and
        // notifyBytesAvailable against being called before setCWOInputStreamHandler. With
        // assertions off, a missing handler shows up as a NullPointerException in the caller.
        assert fCWOInputStreamHandler != null : "The task access has not been correctly initialized, its CWOInputStreamHandler is null";
        return fCWOInputStreamHandler;
    }
    
    /**
     * Supplies the client-side proxy for this access object. The remote reference must be a
     * TaskAccessRemote or the cast throws, and the inherited fMinTransferUsingDataStore is passed
     * along with it.
     */
    @Override
    protected DistcompAccessProxy createProxy(DistcompAccess remoteAccess,
                                              JobManagerProxy proxy)
        throws DistcompProxy.SerializeProxyException {
        return new TaskAccessProxy((TaskAccessRemote) remoteAccess, fMinTransferUsingDataStore, proxy);
    }
    
    /**
     * Row i holds the auto-attached file list of taskUUIDs[i]. The outer array is sized from the
     * UUID array up front, and invoke writes by index rather than appending, so the output order
     * follows the input order.
     */
    public String[][] getAutoAttachedFileList(Uuid[] taskUUIDs)
            throws RemoteException, MJSException {

        return (String[][]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            // taskUUIDs is captured by the anonymous class, which needs it to be effectively
            // final. Rows start as null and are replaced with whatever Task returns, including
            // null.
            private String[][] iGetAutoAttachedFileList = new String[taskUUIDs.length][];
                
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetAutoAttachedFileList[i] = ((Task)task).getAutoAttachedFileList();
            }
            
            protected java.lang.Object getReturnValue() {
                return iGetAutoAttachedFileList;
            }
            
        });
    }
    
    /**
     * A boolean array defaults to false, so a slot that invoke does not fill reads as false rather
     * than as a missing value.
     */
    public boolean[] getCaptureCommandWindowOutput(Uuid[] taskUUIDs)
            throws MJSException {
        return (boolean[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            boolean[] iCaptureCommandWindowOutputs = new boolean[taskUUIDs.length];

            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iCaptureCommandWindowOutputs [i] = ((Task)task).isCaptureCommandWindowOutput();
            }
            
            protected Object getReturnValue() {
                return iCaptureCommandWindowOutputs;
            }      
        });
    }

    /**
     * An int array defaults to 0, so an unfilled slot cannot be told apart from a task that really
     * asks for zero output arguments.
     */
    public int[] getNumOutArgs(Uuid[] taskUUIDs)
            throws MJSException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            int[] iGetNumOutArgs = new int[taskUUIDs.length];

            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetNumOutArgs[i] = ((Task) task).getNumOutArgs();
            }
            
            protected Object getReturnValue() {
                return iGetNumOutArgs;
            }         
        });
    }
    
    /**
     * Each entry is the task's error struct as raw bytes, copied into slot i without decoding.
     */
    public byte[][] getErrorStruct(Uuid[] taskUUIDs) 
            throws MJSException {
        return (byte[][]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            byte[][] iGetErrorStruct = new byte[taskUUIDs.length][];

            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetErrorStruct[i]= ((Task) task).getErrorStruct();
            }
            
            protected Object getReturnValue() {
                return iGetErrorStruct;
            }
        });
    }
    
    /**
     * Slot i holds the error message of taskUUIDs[i], or whatever null the task returns when it
     * has none.
     */
    public String[] getErrorMessage(Uuid[] taskUUIDs) 
            throws MJSException {
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            String[] iGetErrorMessage = new String[taskUUIDs.length];
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetErrorMessage[i] = ((Task) task).getErrorMessage();
            }
            
            protected Object getReturnValue() {
                return iGetErrorMessage;
            }
        });
    }
    
    /**
     * Same pattern as getErrorMessage, but for the error identifier.
     */
    public String[] getErrorIdentifier(Uuid[] taskUUIDs) 
            throws MJSException {
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            String[] iGetErrorIdentifier = new String[taskUUIDs.length];

            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetErrorIdentifier[i] = ((Task) task).getErrorIdentifier();
            }
            
            protected Object getReturnValue() {
                return iGetErrorIdentifier;
            }
        });
    }

    /**
     * Returns the Worker references held by each task. No call is made on the worker here, unlike
     * in getWorkerProperties.
     */
    public Worker[] getWorker(Uuid[] taskUUIDs)
            throws MJSException {
        return (Worker[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            Worker[] iWorker = new Worker[taskUUIDs.length];
            
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iWorker[i] = ((Task) task).getWorker();
            }
            
            protected Object getReturnValue() {
                return iWorker;
            }
        });
    }
    
    public WorkerProperties[] getWorkerProperties(Uuid[] taskUUIDs) 
            throws RemoteException, MJSException {
        return (WorkerProperties[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            WorkerProperties[] iWorkerProperties = new WorkerProperties[taskUUIDs.length];
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                // A task with no worker leaves a null slot instead of failing the whole batch.
                Worker worker = ((Task) task).getWorker();
                if (worker != null) {
                    try {
                        iWorkerProperties[i] = worker.getWorkerProperties();
                    }
                    catch (RemoteException re) {
                        // invoke may only throw MJSException, so the worker's RemoteException is
                        // wrapped, which aborts the invocation for this batch.
                        throw new MJSException("Unexpected RemoteException from call to getWorkerProperties", re);
                    }
                }
            }
            
            protected Object getReturnValue() {
                return iWorkerProperties;
            }
        });
    }

    /**
     * Slot i holds the UUID of the job that owns taskUUIDs[i].
     */
    public Uuid[] getJob(Uuid[] taskUUIDs)
            throws MJSException {
        return (Uuid[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            Uuid[] iJob = new Uuid[taskUUIDs.length];
            
            public void invoke(WorkUnit task, int i)
                    throws MJSException {
                iJob[i] = ((Task) task).getJob();
            }
            
            protected Object getReturnValue() {
                return iJob;
            }
        });
    }
    
    /**
     * Slot i holds the log level of taskUUIDs[i]; unfilled slots read as 0.
     */
    public int[] getLogLevel(Uuid[] taskUUIDs)
            throws MJSException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            int[] iLogLevels = new int[taskUUIDs.length];
            
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iLogLevels[i] = ((Task) task).getLogLevel();
            }
            
            protected Object getReturnValue() {
                return iLogLevels;
            }
        });
    }
    
    /**
     * Reads the configured retry limit of each task, as opposed to the attempts already made,
     * which getAttemptedNumberOfRetries returns.
     */
    public int[] getMaximumNumberOfRetries(Uuid[] taskUUIDs) 
            throws MJSException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            int[] iGetMaximumNumberOfRetries = new int[taskUUIDs.length];
            
            public void invoke(WorkUnit task, int i)
                    throws MJSException {
                iGetMaximumNumberOfRetries[i] = ((Task) task).getMaximumNumberOfRetries();
            }
            
            protected Object getReturnValue() {
                return iGetMaximumNumberOfRetries;
            }
        });
    }
    
    /**
     * Slot i holds the number of retries task i has already used, to compare against
     * getMaximumNumberOfRetries.
     */
    public int[] getAttemptedNumberOfRetries(Uuid[] taskUUIDs) 
            throws MJSException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            int[] iGetAttemptedNumberOfRetries = new int[taskUUIDs.length];
            
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetAttemptedNumberOfRetries[i] = ((Task) task).getAttemptedNumberOfRetries(); 
            }
            
            protected Object getReturnValue() {
                return iGetAttemptedNumberOfRetries;
            }
        });
    }
    
    /**
     * Works in two phases. A small invocation first collects each task's FailedTaskInfo array
     * without command window output. The sender then transfers each attempt's output, and the
     * result is converted to TaskInfo rows. The result has one row per UUID; tasks whose info is
     * null keep a null row.
     */
    @SuppressWarnings("unchecked")
    public TaskInfo[][] getFailedAttemptInformation(DataStore              datastore,
                                                    Uuid[]                 taskUUIDs,
                                                    CredentialProviderLocal credentialProvider) throws MJSException {
        // cheaply retrieve the task info's minus their command window output 
        List<FailedTaskInfo[]> taskInfos = 
            (List<FailedTaskInfo[]>) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            // Unlike the other results, entries here are appended rather than stored at index i.
            // List position therefore matches UUID position only when invoke is called in index
            // order, and the loop below pairs position count with taskUUIDs[count].
            private List<FailedTaskInfo[]> iGetFailedAttemptInformation = new ArrayList<FailedTaskInfo[]>(taskUUIDs.length);
                
            public void invoke(WorkUnit task, int i) throws MJSException {
                FailedTaskInfo[] taskInfo = ((Task) task).getFailedAttemptInformation();
                iGetFailedAttemptInformation.add(taskInfo);
            }
            
            protected List<FailedTaskInfo[]> getReturnValue() {
                return iGetFailedAttemptInformation;
            }
        });

        // retrieve the command window output referenced by the TaskInfos
        DataStoreBackedDataSender<FailedTaskInfo> dataSender = new DataStoreBackedDataSender<FailedTaskInfo>(datastore, fMinTransferUsingDataStore);
        // Sized from the UUID array rather than from the list, so rows the loop skips stay null.
        TaskInfo[][] retInfos = new TaskInfo[taskUUIDs.length][];

        for (int count = 0; count < taskInfos.size(); count++) {
            FailedTaskInfo[]  info           = taskInfos.get(count);
            // A null array means the task has no failed-attempt records, so it gets no transfer
            // and no credential check.
            if (info == null) {
                continue;
            }
            // All attempts of one task share an accessor bound to that task's UUID, so credentials
            // are checked against the task rather than against each attempt. commandOutput is used
            // below as one entry per attempt, in the same order as info.
            TransferableData[] commandOutput = dataSender.transferData(Arrays.asList(info),
                                                                       createFailedAttemptInformationAccessor(credentialProvider, taskUUIDs[count]));
            
            retInfos[count] = convertToTaskInfoWithLargeData(info, commandOutput);
        }

        return retInfos;
    }
    
    // provide a reverse conversion from FailedTaskInfo to TaskInfo, in the context of implicit CWO
    private TaskInfo[] convertToTaskInfoWithLargeData(FailedTaskInfo[]   failedInfo,
                                                          TransferableData[] commandOutput) {
        // Pairs attempt count with commandOutput[count], so commandOutput must be at least as long
        // as failedInfo; for example, three attempts give three TaskInfo objects, each carrying
        // its own output.
        TaskInfo[] newInfo = new TaskInfo[failedInfo.length];

        for (int count = 0; count < failedInfo.length; count++) {
            // The conversion produces a new TaskInfo, and the output is attached to that new
            // object, so the conversion must come first.
            newInfo[count] = failedInfo[count].toTaskInfo();
            newInfo[count].setCommandWindowOutput(commandOutput[count]);
        }
        
        return newInfo;
    }

    /**
     * Exposes one attempt's command window output to the sender as a size, a direct byte read or a
     * stream read from an offset. The credential check ignores the attempt and checks the captured
     * taskId instead.
     */
    private DataAccessor<FailedTaskInfo> createFailedAttemptInformationAccessor(final CredentialProviderLocal credentialProvider,
                                                                                final Uuid                    taskId) {
        return new DataAccessor<FailedTaskInfo>() {
            public void doCredentialCheck(FailedTaskInfo info) throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(taskId, credentialProvider);
            }
            
            public int getDataSize(FailedTaskInfo info) {
                // Reported as an int, so the size the sender sees is limited to the int range.
                return info.getCommandWindowOutputSize();
            }
            
            public byte[] getDataDirect(FailedTaskInfo info) throws MJSException {
                return info.getCommandWindowOutput();
            }
            
            // The offset is passed unchanged to FailedTaskInfo, which writes the output from that
            // position into the sender's stream.
            public void getDataViaStream(FailedTaskInfo info, OutputStream stream, int offset) throws MJSException {
                info.getCommandWindowOutput(stream, offset);
            }                
        };
    }

    /**
     * readTasks loads every task before any transfer starts, so one unknown UUID throws
     * WorkUnitNotFoundException and nothing is sent.
     */
    @SuppressWarnings("unchecked")
    public LargeData[] getLogOutput(DataStore              datastore,
                                    Uuid[]                 taskUUIDs) throws RemoteException, MJSException {
        DataStoreBackedDataSender<TaskImpl> dataSender = new DataStoreBackedDataSender<TaskImpl>(datastore, fMinTransferUsingDataStore);
        return dataSender.transferData(readTasks(taskUUIDs), createLogOutputAccessor());
    }

    private DataAccessor<TaskImpl> createLogOutputAccessor() {
        return new DataAccessor<TaskImpl>() {
            // This check is empty, and getLogOutput takes no credential provider, so log output is
            // returned without any per-task credential check.
            public void doCredentialCheck(TaskImpl task) throws AuthorisationFailedException { }
            
            public int getDataSize(TaskImpl task) {
                return task.getLogOutputSize();
            }

            public byte[] getDataDirect(TaskImpl task) throws MJSException {
                // Direct read of the whole log as bytes, the alternative to the offset-based
                // stream read below.
                return task.getLogOutput();
            }

            public void getDataViaStream(TaskImpl task, OutputStream stream, int offset) throws MJSException {
                task.getLogOutput(stream, offset);
            }            
        };
    }
    
    
    /**
     * Appends logMessage[i] to taskUUIDs[i] with no credential check. logMessage must be at least
     * as long as taskUUIDs, or indexing it throws ArrayIndexOutOfBoundsException.
     */
    public void addToLogOutput(Uuid[] taskUUIDs,
                               final String[] logMessage)
            throws MJSException {
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {          
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                ((Task) task).addToLogOutput(logMessage[i]);
            }
        });
    }
    

    /**
     * The loop is bounded by the stream array, and identifier count is paired with stream count.
     * Extra identifiers are ignored, while fewer identifiers than streams throw
     * ArrayIndexOutOfBoundsException after the earlier streams are already registered.
     */
    public void addCommandWindowOutputStreamToTask(TaskCWOStreamIdentifier[] streamIdentifier, InputStream[] cwoInputStream) {
         for (int count = 0; count < cwoInputStream.length; count++) {
             getCWOInputStreamHandler().registerStreamForTask(streamIdentifier[count], cwoInputStream[count]);
         }
    }
    

    /**
     * Unregisters identifiers one by one, so an exception part way through leaves the later ones
     * still registered.
     */
    public void removeCommandWindowOutputStreamFromTask(TaskCWOStreamIdentifier[] streamIdentifier) throws MJSException, RemoteException {
        for (int count = 0; count < streamIdentifier.length; count++) {
            getCWOInputStreamHandler().unregisterStreamForTask(streamIdentifier[count]);
        }
    }

    /**
     * Forwards a single notification for one stream to the handler, which owns all per-stream
     * state.
     */
    public void notifyBytesAvailable(TaskCWOStreamIdentifier streamIdentifier) throws MJSException, RemoteException {
        getCWOInputStreamHandler().notifyBytesAvailable(streamIdentifier);
    }

    /**
     * Writes cwo[i] to task i with no credential check; cwo must be at least as long as taskUUIDs.
     */
    public void writeCommandWindowOutput(Uuid[] taskUUIDs,
                                         final byte[][] cwo) throws MJSException {
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                ((Task) task).writeCommandWindowOutput(cwo[i]);
            }
        });
    }
     
    /**
     * Slot i holds the function name stored on task i.
     */
    public String[] getMLFunctionName(Uuid[] taskUUIDs) 
            throws MJSException {
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            String[] iGetFunctionName = new String[taskUUIDs.length];

            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                iGetFunctionName[i] = ((Task) task).getMLFunctionName();
            }
            
            protected Object getReturnValue() {
                return iGetFunctionName;
            }
        });
    }

    /**
     * Unlike getLogOutput, each task read here passes checkCredentials through the accessor before
     * its command window output is sent.
     */
    @SuppressWarnings("unchecked")
    public LargeData[] getCommandWindowOutput(DataStore datastore,
                                              Uuid[] taskUUIDs,
                                              CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        DataStoreBackedDataSender<TaskImpl> dataSender = new DataStoreBackedDataSender<TaskImpl>(datastore, fMinTransferUsingDataStore);
        return (dataSender.transferData(readTasks(taskUUIDs), createCommandWindowOutputAccessor(credentialProvider)));
    }

    /**
     * Binds credentialProvider into the accessor so that the sender can run the per-task check
     * without knowing about credentials.
     */
    private DataAccessor<TaskImpl> createCommandWindowOutputAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl task) throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(task, credentialProvider);
            }
            
            public int getDataSize(TaskImpl task) {
                return task.getCommandWindowOutputSize();
            }
            
            public byte[] getDataDirect(TaskImpl task) throws MJSException {
                return task.getCommandWindowOutput();
            }
            
            public void getDataViaStream(TaskImpl task, OutputStream stream, int offset) throws MJSException {
                task.getCommandWindowOutput(stream, offset);
            }                
        };
    }
    
    
    /**
     * Same two-step flow as getCommandWindowOutput: read all tasks, then transfer each task's
     * input data through the credential-checking accessor.
     */
    @SuppressWarnings("unchecked")
    public LargeData[] getInputData(DataStore datastore,
                                    Uuid[] taskUUIDs, 
                                    CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        DataStoreBackedDataSender<TaskImpl> dataSender = new DataStoreBackedDataSender<TaskImpl>(datastore, fMinTransferUsingDataStore);
        return (dataSender.transferData(readTasks(taskUUIDs), createInputDataAccessor(credentialProvider)));
    }

    /**
     * Each accessor method reads the same payload in a different way: as a size, as the whole byte
     * array, or streamed from an offset.
     */
    private DataAccessor<TaskImpl> createInputDataAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl task) throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(task, credentialProvider);
            }
            
            public int getDataSize(TaskImpl task) {
                return task.getInputDataSize();
            }
            
            public byte[] getDataDirect(TaskImpl task) throws MJSException {
                return task.getInputData();
            }
            
            public void getDataViaStream(TaskImpl task, OutputStream stream, int offset) throws MJSException {
                task.getInputData(stream, offset);
            }                
        };
    }

    /**
     * Transfers the stored function payload of each task; the function name comes separately from
     * getMLFunctionName.
     */
    @SuppressWarnings("unchecked")
    public LargeData[] getMLFunction(DataStore datastore,
                                     Uuid[] taskUUIDs , 
                                     CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        DataStoreBackedDataSender<TaskImpl> dataSender = new DataStoreBackedDataSender<TaskImpl>(datastore, fMinTransferUsingDataStore);
        return (dataSender.transferData(readTasks(taskUUIDs), createMLFunctionAccessor(credentialProvider)));
    }

    /**
     * Accessor for the function payload, with the same credential check as the input and output
     * accessors.
     */
    private DataAccessor<TaskImpl> createMLFunctionAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl task) throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(task, credentialProvider);
            }
            
            public int getDataSize(TaskImpl task) {
                return task.getMLFunctionSize();
            }
            
            public byte[] getDataDirect(TaskImpl task) throws MJSException {
                return task.getMLFunction();
            }
            
            public void getDataViaStream(TaskImpl task, OutputStream stream, int offset) throws MJSException {
                task.getMLFunction(stream, offset);
            }                
        };
    }

    /**
     * Transfers each task's output data, checked per task against credentialProvider.
     */
    @SuppressWarnings("unchecked")
    public LargeData[] getOutputData(DataStore datastore,
                                     Uuid[] taskUUIDs ,
                                     CredentialProviderLocal credentialProvider)  throws RemoteException, MJSException {
        DataStoreBackedDataSender<TaskImpl> dataSender = new DataStoreBackedDataSender<TaskImpl>(datastore, fMinTransferUsingDataStore);
        return (dataSender.transferData(readTasks(taskUUIDs), createOutputDataAccessor(credentialProvider)));
    }

    /**
     * Also used by getWorkUnitInfo as column 0 of the combined transfer.
     */
    private DataAccessor<TaskImpl> createOutputDataAccessor(final CredentialProviderLocal credentialProvider) {
        return new DataAccessor<TaskImpl>() {
            public void doCredentialCheck(TaskImpl task) throws AuthorisationFailedException, CredentialStorageException {
                checkCredentials(task, credentialProvider);
            }
            
            public int getDataSize(TaskImpl task) {
                return task.getOutputDataSize();
            }
            
            public byte[] getDataDirect(TaskImpl task) throws MJSException {
                return task.getOutputData();
            }
            
            public void getDataViaStream(TaskImpl task, OutputStream stream, int offset) throws MJSException {
                task.getOutputData(stream, offset);
            }                
        };
    }
    
    // ---------------------- SET METHODS ----------------------
    
    public void setAutoAttachedFileList(Uuid[] taskUUIDs, 
                                        final String[][] attachedFiles,
                                        final CredentialProviderLocal credentialProvider) throws MJSException {
        // Set methods follow one pattern: checkCredentials runs before the setter for the same
        // task, so a task whose check fails is not changed. The value array is indexed by i and
        // must be at least as long as taskUUIDs.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {  
            public void invoke(WorkUnit task, int i) throws MJSException {
                checkCredentials(task, credentialProvider);
                ((Task) task).setAutoAttachedFileList(attachedFiles[i]);
            }
        });
    }
    
    public void setCaptureCommandWindowOutput(Uuid[] taskUUIDs, 
                                              final boolean[] captureOutput,
                                              final CredentialProviderLocal credentialProvider) throws MJSException {
        // captureOutput[i] sets whether task i captures command window output, the flag that
        // getCaptureCommandWindowOutput reads back.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
                public void invoke(WorkUnit task, int i) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task)task).setCaptureCommandWindowOutput(captureOutput[i]);
                }
        });
    }

    public void setInputData(Uuid[] taskUUIDs, 
                             final TransferableData[] iInputData,
                             final CredentialProviderLocal credentialProvider) throws MJSException {
        // Casts to TaskImpl rather than Task for this TransferableData setter, so a stored work
        // unit of another class throws ClassCastException.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) throws MJSException {
                checkCredentials(task, credentialProvider);
                ((TaskImpl)task).setInputData(iInputData[i]);
            }
        });
    }
    
    public void setLogLevel(Uuid[] taskUUIDs, 
                            final int[] logLevel,
                            final CredentialProviderLocal credentialProvider) throws MJSException {
        // logLevel[i] goes to taskUUIDs[i] after that task's credential check passes.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) throws MJSException {
                checkCredentials(task, credentialProvider);
                ((Task) task).setLogLevel(logLevel[i]);
            }
        });
    }

    public void setMLFunctionName(Uuid[] taskUUIDs, 
                                  final String[] MLFunctionNames, 
                                  final CredentialProviderLocal credentialProvider) throws MJSException {
        // Sets only the name; the function payload itself is set by setMLFunction.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) throws MJSException {
                checkCredentials(task, credentialProvider);
            ((Task) task).setMLFunctionName(MLFunctionNames[i]);
            }
        });
    }

    public void setMLFunction(Uuid[] taskUUIDs, 
                              final TransferableData[] MLFunctions, 
                              final CredentialProviderLocal credentialProvider) throws MJSException {
        // Like setInputData, this needs the stored work unit to be a TaskImpl.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) throws MJSException {
                checkCredentials(task, credentialProvider);
                ((TaskImpl) task).setMLFunction(MLFunctions[i]);
            }
        });
    }

    public void setMaximumNumberOfRetries(Uuid[] taskUUIDs, 
                                          final int[] retries, 
                                          final CredentialProviderLocal credentialProvider) throws MJSException {
        // retries[i] becomes the limit that getMaximumNumberOfRetries later returns for task i.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) throws MJSException {
                checkCredentials(task, credentialProvider);
            ((Task) task).setMaximumNumberOfRetries(retries[i]);
            }
        });
    }
    
    public void setNumOutArgs(Uuid[] taskUUIDs,
                              final int[] numOutArgs, 
                              final CredentialProviderLocal credentialProvider) 
            throws MJSException {
        // numOutArgs[i] becomes the value that getNumOutArgs later returns for task i.
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                checkCredentials(task, credentialProvider);
                ((Task) task).setNumOutArgs(numOutArgs[i]);
            }
            
        });
    }

    /**
     * The permit is taken before any task is touched and released in the finally block, so a
     * credential or storage failure still returns it. acquireUninterruptibly keeps waiting through
     * interrupts and leaves the thread's interrupt status set.
     */
    public void submitResult(Uuid[]    taskUUIDs, 
                             final TransferableData[]  outputData, 
                             final byte[][]  errorStruct, 
                             final String[]  errorMessage, 
                             final String[]  errorIdentifier, 
                             final TransferableData[]  commandWindowOutput, 
                             final CredentialProviderLocal credentialProvider) throws MJSException {
        fMaxConcurrentSubmissions.acquireUninterruptibly();
        try {
            // All five result arrays are indexed by i, so each must be at least as long as
            // taskUUIDs; the credential check comes before the task records its result.
            accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
                public void invoke(WorkUnit task, int i) throws MJSException {
                    checkCredentials(task, credentialProvider);
                    ((Task) task).submitResult(outputData[i], 
                                               errorStruct[i], 
                                               errorMessage[i], 
                                               errorIdentifier[i], 
                                               commandWindowOutput[i]);
                } 
            });
        } finally {
            fMaxConcurrentSubmissions.release();
        }
    }
    
    // ---------------------- WORKUNITINFO METHODS ---------------------         
    
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] taskUUIDs)
            throws MJSException {
        // The array's runtime type is TaskInfo[], so a work unit whose getWorkUnitInfo returns
        // something other than a TaskInfo throws ArrayStoreException.
        return (WorkUnitInfo[]) accessInvocation(new AccessInvocationSmallReturn(taskUUIDs) {
            WorkUnitInfo[] iGetWorkUnitInfo = new TaskInfo[taskUUIDs.length];
        
            public void invoke(WorkUnit task, int i) throws MJSException {
                iGetWorkUnitInfo[i] = task.getWorkUnitInfo(); 
            }
            
            protected Object getReturnValue() {
                return iGetWorkUnitInfo;
            }
        });
    }
    
    /**
     * Combines the small-item read with one transferData call that fetches five payloads per task,
     * then attaches those payloads to the TaskInfo objects.
     */
    @SuppressWarnings("unchecked")
    public WorkUnitInfo[] getWorkUnitInfo(DataStore              datastore,
                                          Uuid[]                 taskUnits,
                                          CredentialProviderLocal credentialProvider) throws RemoteException, MJSException {
        // This cast succeeds because the array is created as TaskInfo[] even though its variable
        // is typed WorkUnitInfo[].
        TaskInfo[] taskInfo = (TaskInfo[]) accessInvocation(new AccessInvocationSmallReturn(taskUnits) {
                WorkUnitInfo[] itaskInfos = new TaskInfo[taskUnits.length];
                public void invoke(WorkUnit task, int i) throws MJSException {
                    itaskInfos[i] = task.getWorkUnitInfo(); 
                }
                protected Object getReturnValue() {
                    return itaskInfos;
                }
            });

        // retrieve the data referenced by the TaskInfos
        DataStoreBackedDataSender<TaskImpl> dataSender = new DataStoreBackedDataSender<TaskImpl>(datastore, fMinTransferUsingDataStore);
        // The order in which accessors are added fixes the column index in each dataSet row: 0
        // output, 1 input, 2 command window output, 3 function, 4 log. Reordering here requires
        // the same change in the loop below.
        List<DataAccessor<TaskImpl>> dataAccessors = new ArrayList<DataAccessor<TaskImpl>>();
        dataAccessors.add(createOutputDataAccessor(credentialProvider));
        dataAccessors.add(createInputDataAccessor(credentialProvider));
        dataAccessors.add(createCommandWindowOutputAccessor(credentialProvider));
        dataAccessors.add(createMLFunctionAccessor(credentialProvider));
        // The log accessor runs no credential check, unlike the other four columns.
        dataAccessors.add(createLogOutputAccessor());

        // readTasks reads the tasks again after the small-item invocation, so each task is loaded
        // twice per call.
        TransferableData[][] dataSet = dataSender.transferData(readTasks(taskUnits), dataAccessors);

        // The loop expects one dataSet row per UUID. For example, with two UUIDs, dataSet[1][3]
        // becomes the function payload of taskInfo[1].
        for (int count = 0; count < taskUnits.length; count++) {
            TransferableData[] data = dataSet[count];
            taskInfo[count].setOutputData(data[0]);
            taskInfo[count].setInputData(data[1]);
            taskInfo[count].setCommandWindowOutput(data[2]);
            taskInfo[count].setMLFunction(data[3]);
            taskInfo[count].setLogOutput(data[4]);
        }

        return taskInfo;
    }
    
    public void setWorkUnitInfoSmallItems(Uuid[] taskUUIDs,
                                          WorkUnitInfo[] infoToSet, 
                                          CredentialProviderLocal credentialProvider)
            throws MJSException {
        // The cast checks the array's runtime type, so a WorkUnitInfo[] that merely holds TaskInfo
        // elements still throws ClassCastException before any task is touched.
        final TaskInfo[] taskInfoToSet = (TaskInfo[]) infoToSet;
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                checkCredentials(task, credentialProvider);
                // Only the small items are applied; setWorkUnitInfo below passes the whole info to
                // the task instead.
                task.setWorkUnitInfoSmallItems(taskInfoToSet[i]);
            }
        });
    }
    
    public void setWorkUnitInfo(Uuid[] taskUUIDs,
                                WorkUnitInfo[] infoToSet,
                                CredentialProviderLocal credentialProvider)
            throws MJSException {
        // Same runtime array-type requirement as in setWorkUnitInfoSmallItems.
        final TaskInfo[] taskInfoToSet = (TaskInfo[]) infoToSet;
        accessInvocation(new AccessInvocationWithoutReturn(taskUUIDs) {
            public void invoke(WorkUnit task, int i) 
                    throws MJSException {
                checkCredentials(task, credentialProvider);
                // Runs only after that task's credential check passes, so a rejected task keeps
                // its stored info.
                task.setWorkUnitInfo(taskInfoToSet[i]);
            }
        });
    }
    
    /**
     * Reads tasks in UUID order, so a duplicate UUID is read and transferred twice. A missing UUID
     * throws WorkUnitNotFoundException, and a stored work unit that is not a TaskImpl throws
     * ClassCastException.
     */
    private List<TaskImpl> readTasks(Uuid[] taskUUIDs) throws WorkUnitNotFoundException {
        List<TaskImpl> tasks = new ArrayList<TaskImpl>(taskUUIDs.length);
        for (Uuid id: taskUUIDs) {
            tasks.add((TaskImpl) fStorage.readWorkUnit(id));
        }
        return tasks;
    }
}
