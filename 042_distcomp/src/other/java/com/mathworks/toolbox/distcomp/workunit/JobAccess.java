package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * An interface to a job.
 * 
 * This interface is used to access information relevant to jobs.
 * 
 */
public interface JobAccess extends WorkUnitAccess {
    /**
     * Get tags for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return tags of the jobs 
     * @throws MJSException 
     * @throws RemoteException 
     */
    String[] getTag(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get list of tasks for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return list of tasks of the jobs 
     * @throws MJSException 
     * @throws RemoteException 
     */
    Uuid[][] getTasks(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get the tasks at the given indices for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @param taskIndices Task list indices to retrieve for each job id
     * @return list of the specified tasks for each job
     * @throws MJSException 
     * @throws RemoteException 
     */
    Uuid[][][] getTasks(Uuid[] jobIds, int[][] taskIndices) throws RemoteException, MJSException;

    /**
     * Get user names for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return user names of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    String[] getUserName(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get whether worker needs to be restarted for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return Whether worker needs to be restarted or not for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    boolean[] isRestartWorker(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get maximum number of workers for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return Maximum number of workers for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    int[] getMaxWorkers(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get minimum number of workers for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return Minimum number of workers for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    int[] getMinWorkers(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get product lists for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return Product list for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    byte[][] getProductList(Uuid[] jobIds)throws RemoteException, MJSException;

    /**
     * Set product lists for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @param products Product list for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    void setProductList(Uuid[] jobIds, byte[][] products) throws RemoteException, MJSException;

    /**
     * Get list of file dependency paths for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return List of file dependency paths for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    String[][] getFileDepPathList(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get list of path for jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return List of paths for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    String[][] getPathList(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get submit time for the jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return Submit time for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    Date[] getSubmitTime(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get list of authorized users for jobs that are associated with the ids specified
     * @param jobIds IDs of the jobs
     * @return Authorized users for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    String[][] getAuthorisedUsers(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Get MATLAB execution mode for the jobs that are associated with the ids specified
     * @param jobIds Ids of the jobs
     * @return Execution mode for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    int[] getMATLABExecutionMode(Uuid[] jobIds) throws RemoteException, MJSException;

    /**
     * Set MATLAB execution mode for the jobs that are associated with the ids specified
     * @param jobIds Ids of the job
     * @param mode Execution mode for each of the jobs
     * @throws MJSException 
     * @throws RemoteException 
     */
    void setMATLABExecutionMode(Uuid[] jobIds, int[] mode) throws RemoteException, MJSException;
    
    /**
     * Get the API tag for the jobs
     * @param jobIds IDs of the jobs
     * @return The API tag for each of the jobs
     * @throws MJSException
     * @throws RemoteException
     */
    String[] getApiTag(Uuid[] jobIds) throws RemoteException, MJSException;
}
