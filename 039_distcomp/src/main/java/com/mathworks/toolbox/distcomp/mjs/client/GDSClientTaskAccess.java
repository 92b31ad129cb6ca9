/*
 * Serves batched, read-only queries about tasks from DatabaseStorage. Each method reads all
 * requested work units in a single readWorkUnit call, walks the returned array and copies one
 * value per task into a result array sized to the ID array, so result index i answers uuids[i].
 * Plain properties come through the Task interface. Large payloads such as command window output,
 * input and output data and the function go through WorkUnitLargeDataAccessor, which needs the
 * concrete TaskImpl type and a payload-specific accessor. Name, state and timing queries are
 * inherited from GDSClientWorkUnitAccess. An ID that does not name a task makes the cast throw
 * ClassCastException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.FailedTaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

public class GDSClientTaskAccess extends GDSClientWorkUnitAccess implements ReadOnlyClientTaskAccess {

    /**
     * Refers to the same storage as the superclass's private field; it is kept again here so these
     * methods can call readWorkUnit.
     */
    private DatabaseStorage fDatabaseStorage;

    public GDSClientTaskAccess(DatabaseStorage storage) {
        super(storage);
        fDatabaseStorage = storage;
    }

    @Override
    public String[][] getAutoAttachedFileList(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        // Only the outer dimension is allocated. Each row is the array the task returns, taken as
        // it is.
        String[][] data = new String[uuids.length][];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
           data[i] = ((Task) taskImpls[i]).getAutoAttachedFileList();
        }
        return data;
    }

    @Override
    public LargeData[] getCommandWindowOutput(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        LargeData[] data = new LargeData[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // The accessor created by the factory selects which large-data item of the task is
            // fetched, here the command window output. A fresh accessor is made for every task.
            data[i] = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpls[i], WorkUnitLargeDataAccessor.createCommandWindowOutputDataAccessor());
        }
        return data;
    }

    @Override
    public LargeData[] getInputData(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
         LargeData[] data = new LargeData[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        // Same pattern as getCommandWindowOutput, but the input-data accessor picks the item.
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpls[i], WorkUnitLargeDataAccessor.createInputDataAccessor());
        }
        return data;
    }

    @Override
    public String[] getLogOutput(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        String[] data = new String[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // The log is stored as raw bytes and becomes text only here, decoded with the task's
            // log encoding.
            byte[] temp = ((TaskImpl) taskImpls[i]).getLogOutput(); 
            // A task with no log bytes keeps a null entry, not an empty string.
            if (temp != null) {
                data[i] = new String(temp, TaskImpl.LOG_ENCODING);
            }
        }
        return data;     
    }

    @Override
    public LargeData[] getMLFunction(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        LargeData[] data = new LargeData[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // Uses the function accessor, so the function comes back as LargeData, while
            // getMLFunctionName below returns only its name as a String.
            data[i] = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpls[i], WorkUnitLargeDataAccessor.createMLFunctionDataAccessor());
        }
        return data;
    }

    @Override
    public LargeData[] getOutputData(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        LargeData[] data = new LargeData[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = WorkUnitLargeDataAccessor.getTaskLargeData((TaskImpl) taskImpls[i], WorkUnitLargeDataAccessor.createOutputDataAccessor());
        }
        return data; 
    }

    @Override
    public TaskInfo[][] getFailedAttemptInformation(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        // The result is jagged: each row is sized to that task's own number of failed attempts, so
        // a task with no failures gets an empty row.
        TaskInfo[][] data = new TaskInfo[uuids.length][];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
           
            FailedTaskInfo[] temp = ((Task) taskImpls[i]).getFailedAttemptInformation();
            data[i] = new TaskInfo[temp.length];
             
            // The rows keep the order in which the task returns its failed attempts.
            for (int j = 0; j < temp.length; j++) {
                TaskInfo tInfo = temp[j].toTaskInfo();
                tInfo.setCommandWindowOutput(new LargeData[]{tInfo.getCommandWindowOutput()}[0]);
                data[i][j] = temp[j].toTaskInfo();
            }
        }
        return data;
    }

    @Override
    public boolean[] getCaptureCommandWindowOutput(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        boolean[] data = new boolean[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // Primitive result arrays are filled for every returned task, so no entry keeps its
            // default false unless storage returns fewer units.
            data[i] = ((Task) taskImpls[i]).isCaptureCommandWindowOutput(); 
        }
        return data;
    }

    @Override
    public int[] getNumOutArgs(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        int[] data = new int[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getNumOutArgs(); 
        }
        return data;
    }

    @Override
    public byte[][] getErrorStruct(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        // The error struct is passed through as opaque bytes with no decoding, unlike the log
        // output.
        byte[][] data = new byte[uuids.length][];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getErrorStruct(); 
        }
        return data;
    }

    @Override
    public String[] getErrorMessage(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        String[] data = new String[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getErrorMessage(); 
        }
        return data;
    }

    @Override
    public String[] getErrorIdentifier(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        String[] data = new String[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getErrorIdentifier(); 
        }
        return data;
    }

    @Override
    public byte[][] getWarnings(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        byte[][] data = new byte[uuids.length][];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // Warnings, like the error struct, are returned as raw byte arrays exactly as the task
            // holds them.
            data[i] = ((Task) taskImpls[i]).getWarnings(); 
        }
        return data;
    }

    @Override
    public Worker[] getWorker(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        Worker[] data = new Worker[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // Returns the stored Worker reference. An entry can be null, and getWorkerProperties
            // guards against that case.
            data[i] = ((Task) taskImpls[i]).getWorker(); 
        }
        return data;
    }

    @Override
    public WorkerProperties[] getWorkerProperties(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        WorkerProperties[] data = new WorkerProperties[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // A task with no worker leaves a null entry. The worker is looked up twice, once for
            // the check and once for the read.
            if (((Task) taskImpls[i]).getWorker() != null) {
                data[i] = ((Task) taskImpls[i]).getWorker().getWorkerProperties(); 
            }
        }
        return data;
    }

    @Override
    public Uuid[] getJob(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        Uuid[] data = new Uuid[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
           // Each entry is the ID of the job that owns the task, not the job object, so callers
           // can pass it on to the job-access queries.
           data[i] = ((Task) taskImpls[i]).getJob();
        }
        return data;
    }

    @Override
    public int[] getLogLevel(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        int[] data = new int[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getLogLevel();
        }
        return data;
    }

    @Override
    public String[] getMLFunctionName(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        String[] data = new String[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getMLFunctionName();
        }
        return data;
    }

    @Override
    public int[] getMaximumNumberOfRetries(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        int[] data = new int[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            // This returns the configured limit per task. Comparing it with
            // getAttemptedNumberOfRetries is left to the caller.
            data[i] = ((Task) taskImpls[i]).getMaximumNumberOfRetries();
        }
        return data;
    }

    @Override
    public int[] getAttemptedNumberOfRetries(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        int[] data = new int[uuids.length];
        WorkUnitImpl[] taskImpls = fDatabaseStorage.readWorkUnit(uuids);
        for (int i = 0; i < taskImpls.length; i++) {
            data[i] = ((Task) taskImpls[i]).getAttemptedNumberOfRetries();
        }
        return data;
    }

   
}
