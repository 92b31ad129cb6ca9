package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Interface for remotely accessing core methods of a job.
 */
public interface JobAccess extends WorkUnitAccess {

    /**
     * Retrieves an array of string arrays specifying authorised users for multiple jobs.
     * @param jobs The jobs.
     * @return The array of authorised users.
     * @throws MJSException wrapping any lower-level error.
     */
    String[][] getAuthorisedUsers(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns the flag indicating whether MATLAB on worker should add path to MATLAB's
     * search path.
     * @param jobs The jobs.
     * @return The array of flags.
     */
    boolean[] getAutoAddClientPath(Uuid[] jobs) throws RemoteException, MJSException;
    
    /**
     * Returns the flag indicating whether automatic detection of attached files is enabled.
     * @param jobs The jobs.
     * @return The array of flags.
     */
    boolean[] getAutoAttachFiles(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns array of cell array of names of files and directories that would normally
     * have been hidden inside the ctf file.
     * @param jobs
     * @return array of cell array of names of files and directories that would normally
     * have been hidden inside the ctf file.
     */
    String[][] getFileDepPathList(Uuid[] jobs) throws RemoteException, MJSException;
    
    /**
     * Returns a list of cell arrays of filenames automatically attached to jobs
     * @param jobs
     * @return a list of cell arrays of filenames automatically attached to jobs
     */
    String[][] getAutoAttachedFileList(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Gets the flag specifying the preference of MATLAB type both for client and worker
     *
     * @param jobs
     * @return Flag specifying MATLAB type for tasks in these jobs
     */
    int[] getMATLABExecutionMode(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns the maximum number of workers required to run this job.
     *
     * @param jobs
     * @return Maximum number of workers running this job
     */
    int[] getMaxWorkers(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns the minimum number of workers required to run this job.
     *
     * @param jobs
     * @return Minimum number of workers running this job
     */
    int[] getMinWorkers(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Gets the number of threads to initialise for tasks in this job.
     *
     * @param jobs
     * @return Thread count
     */
    int[] getNumThreads(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns an array of the arrays of paths to add to MATLAB
     * @param jobs
     * @return arrays of paths
     */
    String[][] getPathList(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns the number of directories requested to be appended to MATLAB's search path by clients.
     *
     * @param jobs
     * @return number of directories requested to be appended in clients.
     */
    int[] getNumPathsToAppend(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns an array of the product lists
     * 
     * @param jobs
     * @return product list
     */
    byte[][] getProductList(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns an array of job submit times.
     * @param jobs
     * @return Submit time.
     */
    Date[] getSubmitTime(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Gets an array of tags, one for each job
     *
     * @param jobs
     * @return The tags
     */
    String[] getTag(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Retrieves an array of string objects specifying api tags for multiple jobs
     * @param jobs the jobs
     * @return String[] array of tags associated with the jobs
     * @throws MJSException
     */
    String[] getApiTag(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns an array of IDs of tasks belonging to each of the jobs.
     * This method can be called only by the workflow scheduler.
     *
     * @param jobs The jobs
     * @return Array of task IDs for each job in jobs
     * @throws MJSException wrapping any lower-level error
     */
    Uuid[][] getTasks(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Returns an array of IDs of requested tasks belonging to each of the jobs.
     * This method can be called only by the workflow scheduler.
     * NOTE: The return Uuid[][] does *NOT* maintain the same order as the
     * taskNums passed in, it is possible for the Uuid[] elements to be null.
     *
     * @param jobs The jobs
     * @param taskNum Index of tasks to get
     * @return Array of task IDs for each job in jobs
     * @throws MJSException wrapping any lower-level error
     */
    Uuid[][][] getTasks(Uuid[] jobs, int[][] taskNum) throws RemoteException, MJSException;

    /**
     * Get the names of the users under which these jobs are run on the cluster
     * @param jobs
     */
    String[] getUserName(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Gets the version of MATLAB required by these jobs, or null if this is unspecified.
     *
     * @param jobs The jobs.
     * @return The versions required
     */
    String[] getMATLABRelease(Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Gets the names of the environment variables to set on the worker machine.
     *
     * @param jobs the ID of the job
     * @return the list of environment variable names 
     */
    String[][] getEnvironmentVariableNames(Uuid[] jobs) throws RemoteException, MJSException;
    
    /**
     * Gets the flag specifying if worker is restarted on failure
     * @param jobs
     * @return whether worker is restarted on failure
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException
     */
    boolean[] isRestartWorker(Uuid[] jobs) throws RemoteException, MJSException;


    /**
     * Sets the flag that specifies preferred type of MATLAB for the job's tasks
     * @param executionModes flag specifying type of MATLAB supported by job
     */
    void setMATLABExecutionMode(Uuid[] jobs, int[] executionModes) throws RemoteException, MJSException;

    /**
     * Sets the product list
     * 
     * @param productLists The product lists
     * 
     */
    void setProductList(Uuid[] jobs, byte[][] productLists) throws RemoteException, MJSException;

    /**
     * Returns an array of JobStatusData
     * objects representing the status of each of the given jobs
     * @param jobs
     * @return JobStatus array
     */
    JobStatusData[] getStatusData(Uuid[] jobs) throws RemoteException, MJSException;
}
