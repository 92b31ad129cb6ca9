/*
 * Serves remote clients' batch requests against tasks. Each public method takes an array of task
 * Uuids and hands an anonymous invocation object to the inherited accessInvocation family: invoke
 * reads or writes one task per index, and getReturnValue hands back the array it filled. Small
 * values travel in plain arrays. Log output, command window output, input data, function and
 * output data go through the DataStore-aware variants, which first ask each task for the size of
 * its item. Every set method calls checkCredentials and rewraps WorkUnitStateException as
 * DistcompException. Result submissions share one fair semaphore that caps how many run at once.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationWrapperException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;

/**
 * A class that provides access to the methods of a Task object on behalf of a
 * remote client.
 */
public class TaskAccessImpl extends WorkUnitAccessImpl
    implements TaskAccessRemote {
    // This is used to acquire the maximum number of concurrent submission of
    // results
    private Semaphore fMaxConcurrentSubmissions;
    
    /**
     * Everything except maxConcurrentSubmissions is forwarded to the base class; that count
     * becomes the permit total for submitResult. With 4, four submissions proceed together and a
     * fifth waits for one to finish. Only submitResult releases permits, so with 0 every
     * submission would wait indefinitely.
     */
    public TaskAccessImpl(final long modifiedCacheID,
                          final StorageCache storageCache,
                          final DataStorage dataStorage,
                          final String serviceKey,
                          final JobManagerProxy jobManagerProxy,
                          final AuthorisationModule authorisationModule,
                          final int maxConcurrentSubmissions,
                          final ExporterFactory serviceFactory)
            throws ExportException, DistcompProxy.SerializeProxyException {
        super(modifiedCacheID,
              storageCache,
              dataStorage,
              serviceKey,
              jobManagerProxy,
              authorisationModule,
              serviceFactory);
        
        // The fairness flag grants permits to waiting submitters in arrival order, so a steady
        // stream of new callers cannot overtake one that is already queued.
        this.fMaxConcurrentSubmissions =
            new Semaphore(maxConcurrentSubmissions, true);
    }

    /**
     * Builds the task-specific client proxy from the inherited fUuid and
     * fMinTransferUsingDataStore fields and the given job manager proxy. If thisAccess does not
     * implement TaskAccessRemote, the cast throws ClassCastException.
     */
    @Override
    protected DistcompAccessProxy createProxy(final DistcompAccess thisAccess,
                                              final JobManagerProxy jobProxy)
            throws DistcompProxy.SerializeProxyException {
        return new TaskAccessProxy((TaskAccessRemote) thisAccess,
                                   fUuid,
                                   fMinTransferUsingDataStore,
                                   jobProxy);
    }
    
    /**
     * Returns one capture flag per Uuid, in the order of uuids. Like the other small-value getters
     * here, it makes no credential check.
     */
    public boolean[] getCaptureCommandWindowOutput(final Uuid[] uuids)
            throws RemoteException {
        // The anonymous class owns a result array sized to uuids.length. invoke writes the slot
        // named by index, and getReturnValue hands back the whole array, which this method casts
        // back to boolean[]. Every small-return getter below repeats this shape, and any slot
        // invoke does not reach keeps the Java default (false, 0 or null).
        return (boolean[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            boolean[] iCaptureCommandWindowOutputs = new boolean[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iCaptureCommandWindowOutputs[index] = 
                    ((Task) workUnit).isCaptureCommandWindowOutput();
            }
            
            protected Object getReturnValue() {
                return iCaptureCommandWindowOutputs;
            }
        });
    }
    
    /**
     * Collects each task's output argument count into an int array that is parallel to uuids.
     */
    public int[] getNumOutArgs(final Uuid[] uuids)
            throws RemoteException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            int[] iGetNumOutArgs = new int[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetNumOutArgs[index] = 
                    ((Task) workUnit).getNumOutArgs();
            }
            
            protected Object getReturnValue() {
                return iGetNumOutArgs;
            }
        });
    }

    /**
     * Collects each task's error struct bytes. Only the outer dimension is allocated, because each
     * row is replaced by the array the task returns.
     */
    public byte[][] getErrorStruct(final Uuid[] uuids) throws RemoteException {
        return (byte[][]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            byte[][] iGetErrorStruct = new byte[uuids.length][];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetErrorStruct[index] = 
                    ((Task) workUnit).getErrorStruct();
            }
            
            protected Object getReturnValue() {
                return iGetErrorStruct;
            }
        });
    }

    /**
     * Collects each task's error message string, indexed like uuids.
     */
    public String[] getErrorMessage(final Uuid[] uuids) throws RemoteException {
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            String[] iGetErrorMessage = new String[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetErrorMessage[index] = 
                    ((Task) workUnit).getErrorMessage();
            }
            
            protected Object getReturnValue() {
                return iGetErrorMessage;
            }
        });
    }

    /**
     * Collects each task's error identifier string, indexed like uuids.
     */
    public String[] getErrorIdentifier(final Uuid[] uuids)
            throws RemoteException {
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            String[] iGetErrorIdentifier = new String[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetErrorIdentifier[index] = 
                    ((Task) workUnit).getErrorIdentifier();
            }
            
            protected Object getReturnValue() {
                return iGetErrorIdentifier;
            }
        });
    }

    /**
     * Collects the Worker recorded on each task, one per Uuid.
     */
    public Worker[] getWorker(final Uuid[] uuids) throws RemoteException {
        return (Worker[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            Worker[] iWorker = new Worker[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iWorker[index] = ((Task) workUnit).getWorker();
            }
            
            protected Object getReturnValue() {
                return iWorker;
            }
        });
    }

    /**
     * Collects, for each task, the Uuid that Task.getJob returns, so the result holds job
     * identifiers rather than the task Uuids passed in.
     */
    public Uuid[] getJob(final Uuid[] uuids) throws RemoteException {
        return (Uuid[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            Uuid[] iJob = new Uuid[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iJob[index] = ((Task) workUnit).getJob();
            }
            
            protected Object getReturnValue() {
                return iJob;
            }
        });
    }

    /**
     * Collects each task's log level as an int, indexed like uuids.
     */
    public int[] getLogLevel(final Uuid[] uuids) throws RemoteException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            int[] iLogLevels = new int[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iLogLevels[index] = 
                    ((Task) workUnit).getLogLevel();
            }
            
            protected Object getReturnValue() {
                return iLogLevels;
            }
        });
    }

    /**
     * Collects each task's configured retry limit; getAttemptedNumberOfRetries below reports how
     * many have been used.
     */
    public int[] getMaximumNumberOfRetries(final Uuid[] uuids)
            throws RemoteException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            int[] iGetMaximumNumberOfRetries = new int[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetMaximumNumberOfRetries[index] = 
                    ((Task) workUnit).getMaximumNumberOfRetries();
            }
            
            protected Object getReturnValue() {
                return iGetMaximumNumberOfRetries;
            }
        });
    }

    public int[] getAttemptedNumberOfRetries(final Uuid[] uuids)
            throws RemoteException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            int[] iGetAttemptedNumberOfRetries = new int[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetAttemptedNumberOfRetries[index] = 
                    ((Task) workUnit).getAttemptedNumberOfRetries();
            }
            
            protected Object getReturnValue() {
                return iGetAttemptedNumberOfRetries;
            }
        });
    }

    /**
     * Collects each task's failed-attempt records. As in getErrorStruct, the inner arrays come
     * straight from the tasks, so only the outer dimension is allocated here.
     */
    public TaskInfo[][] getFailedAttemptInformation(final Uuid[] uuids)
            throws RemoteException {
        return (TaskInfo[][]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            TaskInfo[][] iGetFailedAttemptInformation = new TaskInfo[uuids.length][];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetFailedAttemptInformation[index] = 
                    ((Task) workUnit).getFailedAttemptInformation();
            }
            
            protected Object getReturnValue() {
                return iGetFailedAttemptInformation;
            }
        });
    }
    
    /**
     * Large-return path. accessInvocationWithLargeReturn gets the DataStore and this invocation;
     * getLargeReturnValueSize reports the size of each task's log output, and invoke then collects
     * the item itself. The casts are to TaskImpl because the size and item accessors are called on
     * that class, so a work unit of another Task type would throw ClassCastException.
     */
    public LargeDataItem[] getLogOutput(final DataStore dataStore,
                                        final Uuid[] uuids)
            throws RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                dataStore,
                new AccessInvocationLargeReturn(uuids) {
                    private LargeDataItem[] iLogOutput =
                        new LargeDataItem[uuids.length];
            
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((TaskImpl) workUnit).getLogOutputSize();
                    }
            
                    public void invoke(WorkUnit workUnit, int index) {
                        iLogOutput[index] = 
                            ((TaskImpl) workUnit).getLogOutputItem();
                    }
            
                    protected Object getReturnValue() {
                        return iLogOutput;
                    }
                });
    }

    /**
     * logMessage is parallel to uuids: the task at position i receives logMessage[i], so a shorter
     * array throws ArrayIndexOutOfBoundsException. Unlike the set methods, this write makes no
     * credential check and wraps no exception.
     */
    public void addToLogOutput(final Uuid[] uuids, final String[] logMessage)
            throws RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(
                uuids) {
                    public void invoke(WorkUnit workUnit, int index) {
                        ((Task) workUnit).addToLogOutput(logMessage[index]);
                    }
                });
    }

    public String[] getMLFunctionName(final Uuid[] uuids)
            throws RemoteException {
        return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            String[] iGetFunctionName = new String[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetFunctionName[index] = 
                    ((Task) workUnit).getMLFunctionName();
            }
            
            protected Object getReturnValue() {
                return iGetFunctionName;
            }
        });
    }

    /**
     * checkCredentials runs inside invoke before the item is read, so a rejected credential throws
     * AuthorisationWrapperException before that task's slot is filled. The size query in
     * getLargeReturnValueSize runs without a check.
     */
    public LargeDataItem[] getCommandWindowOutput(
            final DataStore dataStore,
            final Uuid[] uuids,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                dataStore,
                new AccessInvocationLargeReturn(uuids) {
                    
                    private LargeDataItem[] iCommandWindowOutput =
                        new LargeDataItem[uuids.length];
                    
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((TaskImpl) workUnit).getCommandWindowOutputSize();
                    }
                    
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException {
                        checkCredentials(workUnit, credentialsProvider);
                        iCommandWindowOutput[index] = 
                            ((TaskImpl) workUnit).getCommandWindowOutputItem();
                    }
            
                    protected Object getReturnValue() {
                        return iCommandWindowOutput;
                    }
                });
    }

    /**
     * Same large-return shape as getCommandWindowOutput, reading each TaskImpl's input data size
     * and item after its credential check.
     */
    public LargeDataItem[] getInputData(
            final DataStore dataStore,
            final Uuid[] uuids,
            final CredentialProviderLocal credentialsProvider) 
            throws AuthorisationWrapperException, RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                dataStore,
                new AccessInvocationLargeReturn(uuids) {
                    private LargeDataItem[] iInputData =
                        new LargeDataItem[uuids.length];
                    
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((TaskImpl) workUnit).getInputDataSize();
                    }
            
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException {
                        checkCredentials(workUnit, credentialsProvider);
                        iInputData[index] = 
                            ((TaskImpl) workUnit).getInputDataItem();
                    }
            
                    protected Object getReturnValue() {
                        return iInputData;
                    }
                });
    }

    /**
     * Same large-return shape, returning each task's function item after its credential check.
     */
    public LargeDataItem[] getMLFunction(
            final DataStore dataStore,
            final Uuid[] uuids,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                dataStore,
                new AccessInvocationLargeReturn(uuids) {

                    private LargeDataItem[] iMLFunctions =
                        new LargeDataItem[uuids.length];
                    
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((TaskImpl) workUnit).getMLFunctionSize();
                    }
            
                    public void invoke(WorkUnit workUnit, int index) 
                            throws AuthorisationWrapperException{
                        checkCredentials(workUnit, credentialsProvider);
                        iMLFunctions[index] = 
                            ((TaskImpl) workUnit).getMLFunctionItem();
                    }
            
                    protected Object getReturnValue() {
                        return iMLFunctions;
                    }
                });
    }

    /**
     * Same large-return shape for output data. invoke also declares DistcompException in addition
     * to the authorisation failure.
     */
    public LargeDataItem[] getOutputData(
            final DataStore dataStore,
            final Uuid[] uuids,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        return (LargeDataItem[]) accessInvocationWithLargeReturn(
                dataStore,
                new AccessInvocationLargeReturn(uuids) {
            
                    private LargeDataItem[] iOutputData =
                        new LargeDataItem[uuids.length];
                    
        
                    protected int getLargeReturnValueSize(WorkUnit workUnit) {
                        return ((TaskImpl) workUnit).getOutputDataSize();
                    }
            
                    // The credential check comes first, so an unauthorised caller never reaches
                    // getOutputDataItem for that task.
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        iOutputData[index] = 
                            ((TaskImpl) workUnit).getOutputDataItem();
                    }
            
                    protected Object getReturnValue() {
                        return iOutputData;
                    }
                });
    }

    /**
     * captureOutput is parallel to uuids. The task may refuse the change with
     * WorkUnitStateException, which is rewrapped because invoke only declares
     * AuthorisationWrapperException and DistcompException.
     */
    public void setCaptureCommandWindowOutput(
            final Uuid[] uuids,
            final boolean[] captureOutput,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        try {
                            ((Task) workUnit).setCaptureCommandWindowOutput(
                                    captureOutput[index]);
                        } catch (WorkUnitStateException e) {
                            // Wrapping keeps the original exception as the cause, so the state
                            // failure reaches the caller inside a type the invocation contract
                            // allows.
                            throw new DistcompException(e);
                        }
                    }
                });
    }

    /**
     * Large-input path. The inputData array goes to accessInvocationWithLargeInput together with
     * the DataStore, and invoke then stores inputData[index] on each TaskImpl, reading from that
     * same array reference.
     */
    public void setInputData(
            final DataStore dataStore,
            final Uuid[] uuids,
            final LargeDataItem[] inputData,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocationWithLargeInput(
                dataStore,
                inputData,
                new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        try {
                            ((TaskImpl) workUnit).setInputDataItem(
                                    inputData[index]);
                        } catch (WorkUnitStateException e) {
                            throw new DistcompException(e);
                        }
                    }
                });
    }

    /**
     * Sets each task's log level from logLevel[index] after the credential check, rewrapping any
     * state refusal.
     */
    public void setLogLevel(
            final Uuid[] uuids,
            final int[] logLevel,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        try {
                            ((Task) workUnit).setLogLevel(logLevel[index]);
                        } catch (WorkUnitStateException e) {
                            throw new DistcompException(e);
                        }
                    }
                });
    }

    /**
     * Sets each task's function name from the parallel MLFunctionNames array, with the same
     * credential check and exception rewrapping as the other setters.
     */
    public void setMLFunctionName(
            final Uuid[] uuids,
            final String[] MLFunctionNames,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit workUnit, int index) 
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        try {
                            ((Task) workUnit).setMLFunctionName(
                                    MLFunctionNames[index]);
                        } catch (WorkUnitStateException e) {
                            throw new DistcompException(e);
                        }
                    }
                });
    }

    /**
     * Large-input counterpart of setMLFunctionName: MLFunctions passes through
     * accessInvocationWithLargeInput before each TaskImpl receives its own element.
     */
    public void setMLFunction(
            final DataStore dataStore,
            final Uuid[] uuids,
            final LargeDataItem[] MLFunctions,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocationWithLargeInput(
                dataStore,
                MLFunctions,
                new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        try {
                            ((TaskImpl) workUnit).setMLFunctionItem(
                                    MLFunctions[index]);
                        } catch (WorkUnitStateException e) {
                            throw new DistcompException(e);
                        }
                    }
                });
    }

    /**
     * Sets each task's retry limit from retries[index]. The attempted count is not touched here.
     */
    public void setMaximumNumberOfRetries(
            final Uuid[] uuids,
            final int[] retries,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                    public void invoke(WorkUnit workUnit, int index)
                            throws AuthorisationWrapperException,
                                   DistcompException {
                        checkCredentials(workUnit, credentialsProvider);
                        try {
                            ((Task) workUnit).setMaximumNumberOfRetries(
                                    retries[index]);
                        } catch (WorkUnitStateException e) {
                            throw new DistcompException(e);
                        }
                    }
                });
    }
    
    /**
     * Sets each task's output argument count from numOutArgs[index], after checking credentials.
     */
    public void setNumOutArgs(
            final Uuid[] uuids,
            final int[] numOutArgs,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
            public void invoke(WorkUnit workUnit, int index)
                    throws AuthorisationWrapperException,
                           DistcompException {
                checkCredentials(workUnit, credentialsProvider);
                try {
                    ((Task) workUnit).setNumOutArgs(numOutArgs[index]);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }

    /**
     * The seven per-task arrays are all parallel to uuids. The permit is taken before any other
     * work and given back in the finally block, so failed credentials or a throwing task still
     * free it. acquireUninterruptibly keeps waiting through interrupts rather than aborting.
     * TaskImpl.submitResult is called without a WorkUnitStateException handler, unlike the set
     * methods.
     */
    public void submitResult(
            final DataStore dataStore,
            final Uuid[] uuids,
            final LargeDataItem[] outputData,
            final byte[][] errorStruct,
            final String[] errorMessage,
            final String[] errorIdentifier,
            final LargeDataItem[] commandWindowOutput,
            final Worker[] worker,
            final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        // Groups the two large arrays, output data first and command window output second, so that
        // accessInvocationWithLargeInputs can handle both through the DataStore in one call.
        final LargeDataItem[][] items = new LargeDataItem[][] {
                outputData,
                commandWindowOutput};
        
        // Acquire a permit to limit the number of concurrent submissions.
        fMaxConcurrentSubmissions.acquireUninterruptibly();
        try {
            accessInvocationWithLargeInputs(
                    dataStore,
                    items,
                    new AccessInvocationWithoutReturn(uuids) {
                        // Each task gets the index-matched element of every array. Error struct,
                        // message, identifier and worker are passed through as plain values, while
                        // the two large items come from the arrays that were handed to the
                        // large-input call.
                        public void invoke(WorkUnit workUnit, int index)
                                throws AuthorisationWrapperException {
                            checkCredentials(workUnit, credentialsProvider);
                            ((TaskImpl) workUnit).submitResult(
                                    outputData[index],
                                    errorStruct[index],
                                    errorMessage[index],
                                    errorIdentifier[index],
                                    commandWindowOutput[index],
                                    worker[index]);
                        }
                    });
        } finally {
            // Release the permit. 
            fMaxConcurrentSubmissions.release();
        }
    }
    
    /**
     * The array's runtime type is TaskInfoSmallItems[] even though it is declared as
     * WorkUnitInfo[]. Callers can therefore cast the result back, and it matches the cast that
     * setWorkUnitInfoSmallItems performs on its input.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] uuids)
            throws RemoteException {
        return (WorkUnitInfo[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
            WorkUnitInfo[] iGetWorkUnitInfo = new TaskInfoSmallItems[uuids.length];
            
            public void invoke(WorkUnit workUnit, int index) {
                iGetWorkUnitInfo[index] = 
                    ((Task) workUnit).getWorkUnitInfoSmallItems();
            }
            
            protected Object getReturnValue() {
                return iGetWorkUnitInfo;
            }
        });
    }
    
    /**
     * Returns complete task info. invoke fills taskInfos with each task's info, getReturnValue
     * extracts their large items so they travel through the DataStore-aware return path, and the
     * items that come back are written into the same TaskInfo objects before the array is
     * returned.
     */
    public WorkUnitInfo[] getWorkUnitInfo(final DataStore dataStore,
                                          final Uuid[] uuids)
            throws RemoteException {
        final TaskInfo[] taskInfos = new TaskInfo[uuids.length];
        
        // Java evaluates the second argument first. The whole large-return invocation therefore
        // finishes, filling taskInfos, before setWorkUnitInfoLargeDataItems places the returned
        // items back into those objects.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(
                taskInfos,
                (LargeDataItem[]) accessInvocationWithLargeReturn(
                        dataStore,
                        new AccessInvocationLargeReturn(uuids) {
                            
                            // Reports the combined large-data size of each task, since one info
                            // object carries several large items.
                            protected int getLargeReturnValueSize(WorkUnit workUnit) {
                                return ((TaskImpl) workUnit).getLargeDataSize();
                            }
                            
                            public void invoke(WorkUnit workUnit, int index) {
                                taskInfos[index] =
                                    (TaskInfo) ((Task) workUnit).getWorkUnitInfo();
                            }
        
                            protected Object getReturnValue() {
                                return WorkUnitInfo.getWorkUnitInfoLargeDataItems(taskInfos);
                            }
                        }));
        // The array was created as TaskInfo[], so callers may cast the WorkUnitInfo[] result to
        // TaskInfo[].
        return taskInfos;
    }
    
    public void setWorkUnitInfoSmallItems(
                                final Uuid[] uuids,
                                final WorkUnitInfo[] infos,
                                final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        // infos must have runtime type TaskInfoSmallItems[]. Any other array type throws
        // ClassCastException here, before any task is touched or any credential is checked.
        final TaskInfoSmallItems[] taskInfos = (TaskInfoSmallItems[]) infos;
        
        accessInvocation(new AccessInvocationWithoutReturn(uuids) {
            public void invoke(WorkUnit workUnit, int index)
                throws AuthorisationWrapperException, DistcompException {
                checkCredentials(workUnit, credentialsProvider);
                try {
                    ((Task) workUnit).setWorkUnitInfoSmallItems(taskInfos[index]);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }
    
    public void setWorkUnitInfo(
                                final DataStore dataStore,
                                final Uuid[] uuids,
                                final WorkUnitInfo[] infos,
                                final CredentialProviderLocal credentialsProvider)
            throws AuthorisationWrapperException, RemoteException {
        // The same cast rule applies: infos must really be a TaskInfo[] array.
        final TaskInfo[] taskInfos = (TaskInfo[]) infos;
        // The extracted array is read with two entries per task, input data at index i and the
        // function at index i plus the task count. For three tasks, slots 0 to 2 hold input data
        // and slots 3 to 5 hold functions.
        final LargeDataItem[] largeInputArgs =
            WorkUnitInfo.getWorkUnitInfoLargeDataItems(taskInfos);
        
        // Note: We must pass in an array of the largeInputArgs.
        accessInvocationWithLargeInput(dataStore,
            largeInputArgs,
            new AccessInvocationWithoutReturn(uuids) {
                
                public void invoke(WorkUnit workUnit, int index)
                    throws AuthorisationWrapperException, RemoteException {
                    checkCredentials(workUnit, credentialsProvider);
                    try {
                        final TaskInfo info = taskInfos[index];
                        // The task at index 1 of three receives largeInputArgs[1] as input data
                        // and largeInputArgs[4] as its function. Both are set on the caller's
                        // TaskInfo before the whole info is applied to the task.
                        info.setInputData(largeInputArgs[index]);
                        info.setMLFunction(largeInputArgs[index + taskInfos.length]);
                        ((Task) workUnit).setWorkUnitInfo(info);
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
        });
    }



}
