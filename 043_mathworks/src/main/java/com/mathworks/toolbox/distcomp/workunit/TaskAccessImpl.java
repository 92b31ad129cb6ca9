/*
 * Serves batched remote reads and writes of task properties on the job manager node, where a call
 * names tasks by Uuid and gets or sets one value per task at matching array positions. Each
 * batched method wraps its per-task work in an anonymous invocation object whose invoke(task, i)
 * handles the task at position i, then hands it to an accessInvocation variant inherited from
 * WorkUnitAccessImpl. Small values use plain accessInvocation, while function, input, output,
 * command window and log payloads use the large-input or large-return variants together with a
 * DataStoreProxy. Concurrent result submissions share one fair semaphore that caps how many run at
 * once.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;

/**
 * <code>TaskAccessImpl</code> provides an entry point to all the task objects of
 * a job. <code>TaskAccessImpl</code> is available only on the job manager node.
 */
public class TaskAccessImpl extends WorkUnitAccessImpl implements TaskAccessRemote {
    // control the number of concurrent invocations to submitResult()
    private Semaphore fMaxConcurrentSubmissions;

    /**
     * Constructor for a manager node.
     * 
     * @param maxAccessDelay
     * @param dataItemCache
     * @param localDataStorage
     * @param localHost
     * @param jobManagerProxy
     * @param authorisationModule
     * @param maxConcurrentSubmissions Maximum number of concurrent submissions.
     * 
     * @throws ExportException
     * @throws DistcompProxy.SerializeProxyException
     */
    public TaskAccessImpl(long maxAccessDelay,
                          StorageCache dataItemCache,
                          DataStorage localDataStorage,
                          String localHost,
                          JobManagerProxy jobManagerProxy,
                          AuthorisationModule authorisationModule,
                          int maxConcurrentSubmissions) throws ExportException, DistcompProxy.SerializeProxyException {
        // The superclass receives every argument except the submission limit, which only this
        // class uses.
        super (maxAccessDelay,
               dataItemCache,
               localDataStorage,
               localHost,
               jobManagerProxy,
               authorisationModule);
        // Fairness set to true hands out permits to waiting submitResult callers in arrival order.
        // The permit count is the concurrency cap, so a value of 3 lets three submissions proceed
        // and makes a fourth wait; a count of 0 leaves no permits, so every submission would wait.
        fMaxConcurrentSubmissions = new Semaphore(maxConcurrentSubmissions, true);
    }

    /*
     * Override method to create a proxy object that can give access to this
     * object's exposed remote interface. See WorkUnitAccessImpl for more detail.
     */
    protected DistcompAccessProxy createProxy(DistcompAccess remoteObj, JobManagerProxy jobManagerProxy) throws DistcompProxy.SerializeProxyException {
        // The proxy is built from the remote object plus this instance's fUuid and
        // fMinTransferUsingDataStore. The cast requires remoteObj to implement TaskAccessRemote,
        // which this class does.
        return new TaskAccessProxy((TaskAccessRemote) remoteObj, this.fUuid, this.fMinTransferUsingDataStore,
                jobManagerProxy);
    }
    
    public boolean[] getCaptureCommandWindowOutput(Uuid[] tasks) throws RemoteException {
        // Each getter in this group follows one pattern: an anonymous AccessInvocationSmallReturn
        // holds a result array sized to tasks.length, invoke fills slot i from the i-th task, and
        // getReturnValue hands back the array. Because of this, the result lines up with the tasks
        // argument by position.
        return (boolean[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            boolean[] iCaptureCommandWindowOutputs = new boolean[tasks.length];            
            protected Object getReturnValue() { return iCaptureCommandWindowOutputs; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                // The WorkUnit is cast to Task to reach the task-specific getter; a work unit that
                // is not a Task would raise ClassCastException here.
                iCaptureCommandWindowOutputs[i] = ((Task) task).isCaptureCommandWindowOutput();
            }
        });
    }

    public int[] getNumOutArgs(Uuid[] tasks) throws RemoteException {
        return (int[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            int[] iGetNumOutArgs = new int[tasks.length];
            protected Object getReturnValue() { return iGetNumOutArgs; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetNumOutArgs[i] = ((Task) task).getNumOutArgs();
            }
        });
    }

    public byte[][] getErrorStruct(Uuid[] tasks) throws RemoteException {
        return (byte[][]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            // Only the outer array is allocated, and each inner byte array is the task's own error
            // structure. Per the Task contract, that structure is null for a task that ran without
            // error.
            byte[][] iGetErrorStruct = new byte[tasks.length][];
            protected Object getReturnValue() { return iGetErrorStruct; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetErrorStruct[i] = ((Task) task).getErrorStruct();
            }
        });
    }

    /**
     * Error message and identifier slots hold null for tasks that succeeded, following the Task
     * contract.
     */
    public String[] getErrorMessage(Uuid[] tasks) throws RemoteException {
        return (String[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            String[] iGetErrorMessage = new String[tasks.length];
            protected Object getReturnValue() { return iGetErrorMessage; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetErrorMessage[i] = ((Task) task).getErrorMessage();
            }
        });
    }

    public String[] getErrorIdentifier(Uuid[] tasks) throws RemoteException {
        return (String[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            String[] iGetErrorIdentifier = new String[tasks.length];
            protected Object getReturnValue() { return iGetErrorIdentifier; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetErrorIdentifier[i] = ((Task) task).getErrorIdentifier();
            }
        });
    }

    /**
     * Returns the Worker reference recorded on each task, which submitResult stores.
     */
    public Worker[] getWorker(Uuid[] tasks) throws RemoteException {
        return (Worker[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            Worker[] iWorker = new Worker[tasks.length];
            protected Object getReturnValue() { return iWorker; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iWorker[i] = ((Task) task).getWorker();
            }
        });
    }

    public Uuid[] getJob(Uuid[] tasks) throws RemoteException {
        return (Uuid[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            Uuid[] iJob = new Uuid[tasks.length];
            protected Object getReturnValue() { return iJob; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iJob[i] = ((Task) task).getJob();
            }
        });
    }

    public int[] getLogLevel(Uuid[] tasks) throws RemoteException {
        return (int[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            int[] iLogLevels = new int[tasks.length];
            protected Object getReturnValue() { return iLogLevels; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iLogLevels[i] = ((Task) task).getLogLevel();
            }
        });
    }

    public int[] getMaximumNumberOfRetries(Uuid[] tasks) throws RemoteException {
        return (int[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            int[] iGetMaximumNumberOfRetries = new int[tasks.length];
            protected Object getReturnValue() { return iGetMaximumNumberOfRetries; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetMaximumNumberOfRetries[i] = ((Task) task).getMaximumNumberOfRetries();
            }
        });
    }

    public int[] getAttemptedNumberOfRetries(Uuid[] tasks) throws RemoteException {
        return (int[]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            int[] iGetAttemptedNumberOfRetries = new int[tasks.length];
            protected Object getReturnValue() { return iGetAttemptedNumberOfRetries; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetAttemptedNumberOfRetries[i] = ((Task) task).getAttemptedNumberOfRetries();
            }
        });
    }

    public TaskInfo[][] getFailedAttemptInformation(Uuid[] tasks) throws RemoteException {
        return (TaskInfo[][]) this.accessInvocation(new AccessInvocationSmallReturn(tasks) {
            // The result is a jagged array: row i is the failed-attempt list of task i, so its
            // length can differ from task to task.
            TaskInfo[][] iGetFailedAttemptInformation = new TaskInfo[tasks.length][];
            protected Object getReturnValue() { return iGetFailedAttemptInformation; }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iGetFailedAttemptInformation[i] = ((Task) task).getFailedAttemptInformation();
            }
        });
    }

    public void setCaptureCommandWindowOutput(Uuid[] tasks, final boolean[] captureOutput) throws RemoteException {
        // Each setter reads captureOutput[i] for the task at position i, so the value array must
        // be at least as long as tasks or an ArrayIndexOutOfBoundsException follows.
        this.accessInvocation(new AccessInvocationWithoutReturn(tasks) { /*** @throws DistcompException ***/
        public void invoke(WorkUnit task, int i) throws DistcompException {
                try {
                    ((Task) task).setCaptureCommandWindowOutput(captureOutput[i]);
                } catch (WorkUnitStateException e) {
                    // invoke may only throw DistcompException, so a WorkUnitStateException from a
                    // task in the wrong state is wrapped and passed back through accessInvocation.
                    throw new DistcompException(e);
                }
            } });
    }

    /**
     * Same positional pattern as the other setters: numOutArgs[i] is applied to the i-th task,
     * with state errors wrapped.
     */
    public void setNumOutArgs(Uuid[] tasks, final int[] numOutArgs) throws RemoteException {
        this.accessInvocation(new AccessInvocationWithoutReturn(tasks) { /*** @throws DistcompException ***/
        public void invoke(WorkUnit task, int i) throws DistcompException {
                try {
                    ((Task) task).setNumOutArgs(numOutArgs[i]);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }

    public void setLogLevel(Uuid[] tasks, final int[] logLevel) throws RemoteException {
        this.accessInvocation(new AccessInvocationWithoutReturn(tasks) { /*** @throws DistcompException ***/
        public void invoke(WorkUnit task, int i) throws DistcompException {
                try {
                    ((Task) task).setLogLevel(logLevel[i]);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }

    /**
     * No try block is needed because Task.addToLogOutput declares no checked exception. Message i
     * is appended to task i's log rather than replacing it.
     */
    public void addToLogOutput(Uuid[] tasks, final String[] logMessage) throws RemoteException {
        this.accessInvocation(new AccessInvocationWithoutReturn(tasks) { /*** @throws DistcompException ***/
        public void invoke(WorkUnit task, int i) throws DistcompException {
                ((Task) task).addToLogOutput(logMessage[i]);
            }
        });
    }

    public void setMaximumNumberOfRetries(Uuid[] tasks, final int[] numOfRetries) throws RemoteException {
        this.accessInvocation(new AccessInvocationWithoutReturn(tasks) { /*** @throws DistcompException ***/
        public void invoke(WorkUnit task, int i) throws DistcompException {
                try {
                    ((Task) task).setMaximumNumberOfRetries(numOfRetries[i]);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }

    public void setMLFunction(DataStoreProxy dataStore, Uuid[] tasks, final LargeDataItem[] MLFunctions) throws RemoteException {
        // The LargeDataItem array is passed to accessInvocationWithLargeInput alongside the
        // invocation, so the superclass handles the data store transfer before invoke stores item
        // i on task i.
        this.accessInvocationWithLargeInput(dataStore, MLFunctions, new AccessInvocationWithoutReturn(tasks) {
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                // The cast is to TaskImpl rather than Task because setMLFunctionItem is not part
                // of the Task interface, so this path only works on TaskImpl instances.
                try {                    
                    ((TaskImpl)task).setMLFunctionItem(MLFunctions[i]);                    
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }

    public void setInputData(DataStoreProxy dataStore, Uuid[] tasks, final LargeDataItem[] inputData) throws RemoteException {
        // Input data follows the same large-input path as setMLFunction, storing inputData[i] on
        // the i-th task.
        this.accessInvocationWithLargeInput(dataStore, inputData, new AccessInvocationWithoutReturn(tasks) {
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                try {
                    ((TaskImpl)task).setInputDataItem(inputData[i]);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }

    /**
     * All seven arrays are read at index i for the i-th task, so each must have at least
     * tasks.length entries. errorStruct, errorMessage, errorIdentifier and worker travel directly,
     * while outputData and commandWindowOutput go through the large-input path.
     */
    public void submitResult(DataStoreProxy dataStore,
            Uuid[] tasks,
            final LargeDataItem[] outputData,
            final byte[][] errorStruct,
            final String[] errorMessage,
            final String[] errorIdentifier,
            final LargeDataItem[] commandWindowOutput,
            final Worker[] worker) throws RemoteException {
             
        // common array required for the implementation of accessInvocationWithLargeInputs()
        LargeDataItem[][] largeDataInpus = new LargeDataItem[2][];
        // get the respective large data inputs
        largeDataInpus[0] = outputData;
        // Row 0 holds the output data and row 1 the command window output. Both rows are handed
        // together to accessInvocationWithLargeInputs, which takes a two-dimensional array.
        largeDataInpus[1] = commandWindowOutput;
        
        // limit the number of submissions running at the same time
        fMaxConcurrentSubmissions.acquireUninterruptibly();
        // The permit is taken with acquireUninterruptibly, so an interrupt does not abort the
        // wait. The try begins only after the permit is held, so the finally block releases
        // exactly the permit that was taken.
        try {
            // TaskImpl.submitResult declares no checked exception here, so invoke has no try
            // block, unlike the setters above.
            this.accessInvocationWithLargeInputs(dataStore, largeDataInpus, new AccessInvocationWithoutReturn(tasks) {
                /*** @throws DistcompException ***/
                public void invoke(WorkUnit task, int i) throws DistcompException {
                    ((TaskImpl)task).submitResult(outputData[i], errorStruct[i], errorMessage[i], errorIdentifier[i], commandWindowOutput[i], worker[i]);
                }
            });
        } finally {
            // Releasing in finally returns the permit even when the invocation throws a
            // RemoteException. Without it, each failed submission would permanently shrink the
            // concurrency cap.
            fMaxConcurrentSubmissions.release();
        }        
    }

    public LargeDataItem[] getMLFunction(DataStoreProxy dataStore, Uuid[] tasks) throws RemoteException {
        // The large-return getters each supply three pieces: invoke collects item i,
        // getReturnValue returns the filled array, and getLargeReturnValueSize reports each task's
        // payload size to accessInvocationWithLargeReturn.
        return (LargeDataItem[]) this.accessInvocationWithLargeReturn(dataStore, new AccessInvocationLargeReturn(tasks) {
            private LargeDataItem[] iMLFunctions = new LargeDataItem[tasks.length];
            protected Object getReturnValue() throws DistcompException {
                return iMLFunctions;
            }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iMLFunctions[i] = ((TaskImpl)task).getMLFunctionItem();
            }
            protected int getLargeReturnValueSize(WorkUnit task) {
                // The size comes from TaskImpl, not from the LargeDataItem itself, so it can be
                // read per task without fetching the item first.
                return ((TaskImpl)task).getMLFunctionSize();
            }
        });
    }

    public LargeDataItem[] getInputData(DataStoreProxy dataStore, Uuid[] tasks) throws RemoteException {
        // Same large-return pattern as getMLFunction, reading each task's input data item and its
        // size.
        return (LargeDataItem[]) this.accessInvocationWithLargeReturn(dataStore, new AccessInvocationLargeReturn(tasks) {
            private LargeDataItem[] iInputData = new LargeDataItem[tasks.length];            
            protected Object getReturnValue() throws DistcompException {
                return iInputData;
            }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iInputData[i] = ((TaskImpl)task).getInputDataItem();
            }
            protected int getLargeReturnValueSize(WorkUnit task) {
                return ((TaskImpl)task).getInputDataSize();
            }
        });
    }

    public LargeDataItem[] getOutputData(DataStoreProxy dataStore, Uuid[] tasks) throws RemoteException {
        // Reads each task's output data item, which submitResult stored, together with its size.
        return (LargeDataItem[]) this.accessInvocationWithLargeReturn(dataStore, new AccessInvocationLargeReturn(tasks) {
            private LargeDataItem[] iOutputData = new LargeDataItem[tasks.length];            
            protected Object getReturnValue() throws DistcompException {
                return iOutputData;
            }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iOutputData[i] = ((TaskImpl)task).getOutputDataItem();
            }
            protected int getLargeReturnValueSize(WorkUnit task) {
                return ((TaskImpl)task).getOutputDataSize();
            }
        });
    }

    public LargeDataItem[] getCommandWindowOutput(DataStoreProxy dataStore, Uuid[] tasks) throws RemoteException {
        // Reads each task's command window output item and size; the item is the one supplied
        // through submitResult.
        return (LargeDataItem[]) this.accessInvocationWithLargeReturn(dataStore, new AccessInvocationLargeReturn(tasks) {
            private LargeDataItem[] iCommandWindowOutput = new LargeDataItem[tasks.length];            
            protected Object getReturnValue() throws DistcompException {
                return iCommandWindowOutput;
            }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iCommandWindowOutput[i] = ((TaskImpl)task).getCommandWindowOutputItem();
            }
            protected int getLargeReturnValueSize(WorkUnit task) {
                return ((TaskImpl)task).getCommandWindowOutputSize();
            }
        });
    }

    public LargeDataItem[] getLogOutput(DataStoreProxy dataStore, Uuid[] tasks) throws RemoteException {
        // Reads each task's accumulated log output item, the content appended by addToLogOutput,
        // together with its size.
        return (LargeDataItem[]) this.accessInvocationWithLargeReturn(dataStore, new AccessInvocationLargeReturn(tasks) {
            private LargeDataItem[] iLogOutput = new LargeDataItem[tasks.length];            
            protected Object getReturnValue() throws DistcompException {
                return iLogOutput;
            }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                iLogOutput[i] = ((TaskImpl)task).getLogOutputItem();
            }
            protected int getLargeReturnValueSize(WorkUnit task) {
                return ((TaskImpl)task).getLogOutputSize();
            }
        });
    }
    
    public WorkUnitInfo[] getWorkUnitInfo(DataStoreProxy dataStore, Uuid[] tasks) throws RemoteException {
        // The info array lives outside the invocation object so that it can be refilled after the
        // call returns with the large data items that came back.
        final TaskInfo[] workUnitInfos = new TaskInfo[tasks.length];
        // For this call, invoke gathers each task's TaskInfo, getLargeReturnValueSize reports the
        // task's combined large-data size, and getReturnValue extracts the infos' large data
        // items. Only those extracted items travel through the large-return path.
        LargeDataItem[] largeData = (LargeDataItem[]) this.accessInvocationWithLargeReturn(dataStore, new AccessInvocationLargeReturn(tasks) {
            protected int getLargeReturnValueSize(WorkUnit task) {
                return ((TaskImpl)task).getLargeDataSize();
            }
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                // The cast to TaskInfo requires each task to return a TaskInfo from
                // getWorkUnitInfo.
                workUnitInfos[i] = (TaskInfo) ((Task)task).getWorkUnitInfo(); 
            }            
            protected Object getReturnValue() throws DistcompException {
                return WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfos);
            }
        });
        
        // The large data items that came back through the data store path are written back into
        // the same TaskInfo objects, so each info is complete before it is returned.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfos, largeData);
        return workUnitInfos;
    }
    
    /**
     * The incoming array must really be a TaskInfo array, so a plain WorkUnitInfo array fails the
     * cast with ClassCastException before any task is touched.
     */
    public void setWorkUnitInfo(DataStoreProxy dataStore, Uuid[] tasks, WorkUnitInfo[] workUnitInfos) throws RemoteException {
        // cast to the local type; the array must really be a TaskInfo array
        final TaskInfo[] taskInfos = (TaskInfo[]) workUnitInfos;
        // The flattened array stores all input-data items first and then all ML function items,
        // which is why the invocation reads position i and position i plus taskInfos.length.
        final LargeDataItem[] largeInputArgs = WorkUnitInfo.getWorkUnitInfoLargeDataItems(taskInfos);
        
        this.accessInvocationWithLargeInput(dataStore, largeInputArgs, new AccessInvocationWithoutReturn(tasks) {
            /*** @throws DistcompException ***/
            public void invoke(WorkUnit task, int i) throws DistcompException {
                try {
                    // get the relevant info for this task
                    final TaskInfo taskInfo = taskInfos[i];
                    
                    // assign the deserialized data arguments
                    taskInfo.setInputData(largeInputArgs[i]);
                    // With three tasks, task 1 takes its input data from index 1 and its ML
                    // function from index 4. Both are set on the TaskInfo before it is applied, so
                    // the info carries the transferred items.
                    taskInfo.setMLFunction(largeInputArgs[i + taskInfos.length]);
                    
                    // set the work unit info of this task
                    ((Task) task).setWorkUnitInfo(taskInfo);
                } catch (WorkUnitStateException e) {
                    throw new DistcompException(e);
                }
            }
        });
    }
}
