/*
 * Adds write operations on jobs to the read-only job queries it extends. Every method takes an
 * array of job IDs first, so one remote call can act on several jobs, and every value parameter is
 * an array passed alongside that ID array. Every method can throw RemoteException or MJSException.
 * Many setters pair with getters on the read side, such as the large-data items, file lists and
 * worker counts read by GDSClientJobAccess.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface ClientJobAccess extends ReadOnlyClientJobAccess {

    Uuid[] createTask(Uuid[] jobs, TaskInfo[] info)
        throws RemoteException, MJSException;

    void setAuthorisedUsers(Uuid[] jobs, String[][] authorisedUsers)
        throws RemoteException, MJSException;

    void setAutoAttachFiles(Uuid[] jobs, boolean[] autoAttachFiles)
        throws RemoteException, MJSException;

    /**
     * This takes LargeData values, the same type the read side returns for file dependency data,
     * job-scope data and attached file paths.
     */
    void setFileDepData(Uuid[] jobs, LargeData[] fileDepData)
        throws RemoteException, MJSException;

    void setFileDepPathList(Uuid[] jobs, String[][] fileDepPathList)
        throws RemoteException, MJSException;

    void setAutoAttachedFileList(Uuid[] jobs, String[][] autoAttachedFileList)
        throws RemoteException, MJSException;

    void setJobScopeData(Uuid[] jobs, LargeData[] jobScopeData)
        throws RemoteException, MJSException;

    void setAttachedFilePaths(Uuid[] jobs, LargeData[] attachedFilePaths)
        throws RemoteException, MJSException;

    void setMaxWorkers(Uuid[] jobs, int[] maxWorkers)
        throws RemoteException, MJSException;

    void setMinWorkers(Uuid[] jobs, int[] minWorkers)
        throws RemoteException, MJSException;

    void setNumThreads(Uuid[] jobs, int[] numThreads)
        throws RemoteException, MJSException;

    void setPathList(Uuid[] jobs, String[][] pathList)
        throws RemoteException, MJSException;

    void setRestartWorker(Uuid[] jobs, boolean[] restartWorker)
        throws RemoteException, MJSException;

    void setTag(Uuid[] jobs, String[] tag)
        throws RemoteException, MJSException;

    void setApiTag(Uuid[] jobs, String[] apiTag)
        throws RemoteException, MJSException;

    void setUserName(Uuid[] jobs, String[] userName)
        throws RemoteException, MJSException;

    /**
     * This takes a two-dimensional array of task IDs next to the job ID array.
     */
    void submit(Uuid[] jobs, Uuid[][] taskUuidLists)
        throws RemoteException, MJSException;

    /**
     * The ID parameter is named jobUUID here but has the same array type as jobs in the other
     * methods.
     */
    void setMATLABExecutionMode(Uuid[] jobUUID, int[] matlabExecutionMode)
        throws RemoteException, MJSException;

    /**
     * Product lists are given as one byte array per job, matching the byte[][] that getProductList
     * returns.
     */
    void setProductList(Uuid[] jobUUID, byte[][] productLists)
        throws RemoteException, MJSException;
}
