/*
 * Read-only queries on tasks, batched by task ID in the same style as the job interface: each
 * method takes an array of IDs and returns an array. Results cover task output, input, function,
 * error details, retry counts and the assigned worker. ProxiedJobManagerClient returns its full
 * ClientTaskAccess wrapper as this type.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Read-only methods related to Tasks.
 */

public interface ReadOnlyClientTaskAccess extends ReadOnlyClientWorkUnitAccess
{
    public String[][] getAutoAttachedFileList(Uuid[] theIDs) throws RemoteException, MJSException;
    public LargeData[] getCommandWindowOutput(Uuid[] theIDs) throws RemoteException, MJSException;
    public LargeData[] getInputData(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[] getLogOutput(Uuid[] theIDs) throws RemoteException, MJSException;
    public LargeData[] getMLFunction(Uuid[] theIDs) throws RemoteException, MJSException;
    public LargeData[] getOutputData(Uuid[] theIDs) throws RemoteException, MJSException;
    /**
     * Returns a two-dimensional result, with a TaskInfo array for each element of the outer array,
     * unlike the flat per-ID getters around it.
     */
    public TaskInfo[][] getFailedAttemptInformation(Uuid[] theIDs) throws RemoteException, MJSException;
    public boolean[] getCaptureCommandWindowOutput(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getNumOutArgs(Uuid[] theIDs) throws RemoteException, MJSException;
    public byte[][] getErrorStruct(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[] getErrorMessage(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[] getErrorIdentifier(Uuid[] theIDs) throws RemoteException, MJSException;
    /**
     * Workers can be read either as Worker objects or as WorkerProperties, like the job manager's
     * idle and busy worker queries.
     */
    public Worker[] getWorker(Uuid[] theIDs) throws RemoteException, MJSException;
    public WorkerProperties[] getWorkerProperties(Uuid[] theIDs) throws RemoteException, MJSException;
    /**
     * Returns job IDs from task IDs, linking back to the job interface's getTasks.
     */
    public Uuid[] getJob(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getLogLevel(Uuid[] theIDs) throws RemoteException, MJSException;
    public String[] getMLFunctionName(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getMaximumNumberOfRetries(Uuid[] theIDs) throws RemoteException, MJSException;
    public int[] getAttemptedNumberOfRetries(Uuid[] theIDs) throws RemoteException, MJSException;
}
