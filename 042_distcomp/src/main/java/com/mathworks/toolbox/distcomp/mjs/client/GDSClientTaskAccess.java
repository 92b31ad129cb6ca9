/*
 * Answers client queries for task properties by reading each task from database storage and
 * extracting one property per call. Every method maps an array of task IDs to a result array of
 * the same length, reading the work unit for ids[i] and writing its property to result[i]. Large
 * payloads (command-window output, input data, function and output data) are fetched through
 * WorkUnitLargeDataAccessor. Log output is decoded from bytes into text, failed attempts become
 * TaskInfo records, and worker properties come from the task's worker when one is assigned. Some
 * getters cast to TaskImpl while others need only the Task interface.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.FailedTaskInfo;
import com.mathworks.toolbox.distcomp.workunit.Task;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * The class to use when accessing the properties of a distributed task from the client.
 */
public class GDSClientTaskAccess extends GDSClientWorkUnitAccess implements ReadOnlyClientTaskAccess
{
    /**
     * Storage handle kept alongside the superclass copy; each getter reads one task per ID through
     * it.
     */
    private DatabaseStorage fDatabaseStorage;

    public GDSClientTaskAccess(DatabaseStorage databaseStorage)
    {
        super(databaseStorage);
        fDatabaseStorage = databaseStorage;
    }

    @Override
    public String[][] getAutoAttachedFileList(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Casts to TaskImpl, so an ID naming a different kind of work unit throws
        // ClassCastException.
        String[][] result = new String[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((TaskImpl)fDatabaseStorage.readWorkUnit(ids[i])).getAutoAttachedFileList();
        return result;
    }

    @Override
    public LargeData[] getCommandWindowOutput(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // A new command-window-output accessor is created for each task, and the large data is
        // read from that TaskImpl.
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getTaskLargeData(
                    (TaskImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createCommandWindowOutputDataAccessor()
            );
        return result;
    }

    @Override
    public LargeData[] getInputData(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Same loop as getCommandWindowOutput; the accessor selects the task's input data.
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getTaskLargeData(
                    (TaskImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createInputDataAccessor()
            );
        return result;
    }

    @Override
    public String[] getLogOutput(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
        {
            byte[] logOutput = ((TaskImpl)fDatabaseStorage.readWorkUnit(ids[i])).getLogOutput();
            // A task with no stored log leaves a null entry in the result rather than an empty
            // string.
            if(logOutput != null)
            {
                // Decodes the bytes with the encoding constant TaskImpl defines for logs.
                result[i] = new String(logOutput, TaskImpl.LOG_ENCODING);
            }
        }
        return result;
    }

    @Override
    public LargeData[] getMLFunction(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // The function payload comes back as LargeData; its name is available separately through
        // getMLFunctionName.
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getTaskLargeData(
                    (TaskImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createMLFunctionDataAccessor()
            );
        return result;
    }

    @Override
    public LargeData[] getOutputData(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        LargeData[] result = new LargeData[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = WorkUnitLargeDataAccessor.getTaskLargeData(
                    (TaskImpl)fDatabaseStorage.readWorkUnit(ids[i]),
                    WorkUnitLargeDataAccessor.createOutputDataAccessor()
            );
        return result;
    }

    @Override
    public TaskInfo[][] getFailedAttemptInformation(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // One row per task ID; each row's length equals that task's number of failed attempts, so
        // a task that failed twice gets a two-element row and one that never failed gets an empty
        // row.
        TaskInfo[][] result = new TaskInfo[ids.length][];
        for(int i=0; i<ids.length; i++)
        {
            // This getter casts only to the Task interface, not to TaskImpl.
            FailedTaskInfo[] failedTasks = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getFailedAttemptInformation();
            result[i] = new TaskInfo[failedTasks.length];
            // Each stored FailedTaskInfo is converted into the TaskInfo form returned to the
            // client, keeping the attempt order.
            for(int j=0; j<failedTasks.length; j++)
            {
                TaskInfo taskInfo = failedTasks[j].toTaskInfo();
                taskInfo.setCommandWindowOutput(
                        (new LargeData[]{ taskInfo.getCommandWindowOutput() })[0]
                );
                result[i][j] = failedTasks[j].toTaskInfo();
            }
        }

        return result;
    }

    @Override
    public boolean[] getCaptureCommandWindowOutput(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Reports whether each task is set to capture command-window output, not the output
        // itself.
        boolean[] result = new boolean[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).isCaptureCommandWindowOutput();
        return result;
    }

    @Override
    public int[] getNumOutArgs(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getNumOutArgs();
        return result;
    }

    @Override
    public byte[][] getErrorStruct(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Error struct is returned as raw bytes per task without decoding; message and identifier
        // have their own getters.
        byte[][] result = new byte[ids.length][];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getErrorStruct();
        return result;
    }

    @Override
    public String[] getErrorMessage(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getErrorMessage();
        return result;
    }

    @Override
    public String[] getErrorIdentifier(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getErrorIdentifier();
        return result;
    }

    @Override
    public Worker[] getWorker(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // A task with no assigned worker yields whatever getWorker returns, which the
        // worker-properties getter below treats as possibly null.
        Worker[] result = new Worker[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getWorker();
        return result;
    }

    @Override
    public WorkerProperties[] getWorkerProperties(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Tasks without an assigned worker keep a null entry; for the others, getWorker is called
        // again after the null check to fetch the properties.
        WorkerProperties[] result = new WorkerProperties[ids.length];
        for(int i=0; i<ids.length; i++)
        {
            Task task = (Task)fDatabaseStorage.readWorkUnit(ids[i]);
            if(task.getWorker() != null)
                result[i] = task.getWorker().getWorkerProperties();
        }

        return result;
    }

    @Override
    public Uuid[] getJob(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Returns the parent job ID of each task, which can be passed to the job access getters.
        Uuid[] result = new Uuid[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getJob();
        return result;
    }

    @Override
    public int[] getLogLevel(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getLogLevel();
        return result;
    }

    @Override
    public String[] getMLFunctionName(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        String[] result = new String[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getMLFunctionName();
        return result;
    }

    @Override
    public int[] getMaximumNumberOfRetries(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // The configured retry limit; compare with getAttemptedNumberOfRetries for how many
        // retries have been used.
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getMaximumNumberOfRetries();
        return result;
    }

    @Override
    public int[] getAttemptedNumberOfRetries(@NotNull Uuid[] ids) throws RemoteException, MJSException
    {
        // Count of retries already attempted per task, read in the same order as ids.
        int[] result = new int[ids.length];
        for(int i=0; i<ids.length; i++)
            result[i] = ((Task)fDatabaseStorage.readWorkUnit(ids[i])).getAttemptedNumberOfRetries();
        return result;
    }
}
