package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Interface for locally accessing core methods of a job.
 */
public interface JobAccessLocal extends JobAccess, WorkUnitAccessLocal {

    /**
     * Called to initialize the InputStreamExporterFactory.
     * @param iseFactory
     */
    void initRemoteInputStreamExporterFactory(ExporterFactory iseFactory);

    /**
     * Called to initialize the OutputStreamExporterFactory.
     * @param oseFactory
     */
    void initRemoteOutputStreamExporterFactory(ExporterFactory oseFactory);
    
    /**
     * Creates multiple tasks to add to multiple jobs.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs to create the tasks in.
     * @param taskInfos Information used to initialise the returned tasks.
     * @return The task IDs.
     * @throws MJSException wrapping any lower-level error.
     */
    Uuid[] createTask(AuthorisationContext authContext, Uuid[] jobs, TaskInfo[] taskInfos) throws RemoteException, MJSException;

    /**
     * Retrieves an array of data objects containing file dependency data from multiple jobs.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs to query.
     * @return The data objects.
     * @throws MJSException wrapping any lower-level error.
     */
    LargeData[] getFileDepData(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Retrieves an array of data objects containing job scope data from multiple jobs.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs to query.
     * @return The data objects.
     * @throws MJSException wrapping any lower-level error.
     */
    LargeData[] getJobScopeData(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Multi-job read behind Job.getAttachedFilePaths2. It is authorised against authContext, like
     * getFileDepData and getJobScopeData. It pairs with setAttachedFilePaths, which takes one
     * LargeData per job.
     */
    LargeData[] getAttachedFilePaths(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException;
    
    /**
     * Multi-job read of the data stored by setMATLABDrivePathMaps. The method name is plural,
     * while Job.getMATLABDrivePathMap2 reads one job's map.
     */
    LargeData[] getMATLABDrivePathMaps(AuthorisationContext authContext, Uuid[] jobs) throws RemoteException, MJSException;

    /**
     * Sets multiple arrays of string arrays specifying authorised users in multiple jobs.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param userNames The arrays of user names.
     * @throws MJSException wrapping any lower-level error.
     */
    void setAuthorisedUsers(AuthorisationContext authContext, Uuid[] jobs, String[][] userNames) throws RemoteException, MJSException;

    /**
     * Sets the flag specifying whether to add the Client's path for the workers.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param autoAddClientPaths The array of flags.
     * @throws MJSException wrapping any lower-level error.
     */
    void setAutoAddClientPath(AuthorisationContext authContext, Uuid[] jobs, boolean[] autoAddClientPaths) throws RemoteException, MJSException;
    
    /**
     * Sets the flag specifying whether to automatically detect and attach directly referenced files.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param autoAttachFiles The array of flags.
     * @throws MJSException wrapping any lower-level error.
     */
    void setAutoAttachFiles(AuthorisationContext authContext, Uuid[] jobs, boolean[] autoAttachFiles) throws RemoteException, MJSException;
    
    /**
     * Sets the file dependency data for multiple jobs.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param fileDepData The file dependency data.
     * @throws MJSException wrapping any lower-level error.
     */
    void setFileDepData(AuthorisationContext authContext, Uuid[] jobs, LargeData[] fileDepData) throws RemoteException, MJSException;

    /**
     * Sets the file dependencies as an array of array of text.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param dependencies The array of file dependencies.
     * @throws MJSException wrapping any lower-level error.
     */
    void setFileDepPathList(AuthorisationContext authContext, Uuid[] jobs, String[][] dependencies) throws RemoteException, MJSException;
    
    /**
     * Sets a cell array of filenames automatically attached to each job.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param autoAttachedFileList One or more cell array of string.
     * @throws MJSException wrapping any lower-level error.
     */
    void setAutoAttachedFileList(AuthorisationContext authContext, Uuid[] jobs, String[][] autoAttachedFileList) throws RemoteException, MJSException;

    /**
     * Store the JobScopeData for multiple jobs.
     * @param authContext
     * @param jobs
     * @param jobScopeData
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException
     */
    void setJobScopeData(AuthorisationContext authContext, Uuid[] jobs, LargeData[] jobScopeData) throws RemoteException, MJSException;
    
    /**
     * Store the attached file paths as Object exporter
     * @param authContext
     * @param jobs
     * @param attachedFilePaths
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException
     */
    void setAttachedFilePaths(AuthorisationContext authContext, Uuid[] jobs, LargeData[] attachedFilePaths) throws RemoteException, MJSException;

    /**
     * Stores the MATLAB drive path map as an Object exporter
     * @param authContext
     * @param jobs
     * @param matlabDrivePathMap
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException
     */
    void setMATLABDrivePathMaps(AuthorisationContext authContext, Uuid[] jobs, LargeData[] matlabDrivePathMap) throws RemoteException, MJSException;

    /**
     * Sets the maximum number of workers which can run the job.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param maxNumWorkers The number of workers.
     * @throws MJSException wrapping any lower-level error.
     */
    void setMaxWorkers(AuthorisationContext authContext, Uuid[] jobs, int[] maxNumWorkers) throws RemoteException, MJSException;

    /**
     * Sets the minimum number of workers needed to run the job.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param minNumWorkers The number of workers.
     * @throws MJSException wrapping any lower-level error.
     */
    void setMinWorkers(AuthorisationContext authContext, Uuid[] jobs, int[] minNumWorkers) throws RemoteException, MJSException;

    /**
     * Sets the number of threads to be used in each worker instance. Multi-threading is supported by all tasks.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param numThreads Thread count.
     * @throws MJSException wrapping any lower-level error.
     */
    void setNumThreads(AuthorisationContext authContext, Uuid[] jobs, int[] numThreads) throws RemoteException, MJSException;

    /**
     * Sets the path list specifying what to add to worker's MATLAB's search path
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param pathLists
     * @throws MJSException wrapping any lower-level error.
     */
    void setPathList(AuthorisationContext authContext, Uuid[] jobs, String[][] pathLists) throws RemoteException, MJSException;

    /**
     * Specify the number of directories appended to MATLAB's search path sent to worker
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param numPathsToAppend
     * @throws MJSException wrapping any lower-level error.
     */
    void setNumPathsToAppend(AuthorisationContext authContext, Uuid[] jobs, int[] numPathsToAppend) throws RemoteException, MJSException;

    /**
     * Sets the flag specifying if worker is restarted on failure
     * @param authContext
     * @param jobs
     * @param restartWorkers
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException
     */
    void setRestartWorker(AuthorisationContext authContext, Uuid[] jobs, boolean[] restartWorkers) throws RemoteException, MJSException;

    /**
     * Sets the tag for multiple jobs.
     *
     * @param authContext The context in which the operation should be authorised.
     * @param jobs The jobs.
     * @param tags The array of tags
     * @throws MJSException wrapping any lower-level error.
     */
    void setTag(AuthorisationContext authContext, Uuid[] jobs, String[] tags) throws RemoteException, MJSException;

    // Set the tag associated with the job
    void setApiTag(AuthorisationContext authContext, Uuid[] jobs, String[] tags) throws RemoteException, MJSException;

    /**
     * Sets the user name under which the jobs get run on the cluster
     * @param authContext
     * @param jobs
     * @param userNames
     */
    void setUserName(AuthorisationContext authContext, Uuid[] jobs, String[] userNames) throws RemoteException, MJSException;

    /**
     * Sets the list of environment variables to be set in the worker's process.
     *
     * @param authContext The authorization context.
     * @param jobs Job IDs.
     * @param environmentVariableNames The list of environment variables for each of the jobs specified.
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException if any error occurs.
     */
    void setEnvironmentVariableNames(AuthorisationContext authContext, Uuid[] jobs, String[][] environmentVariableNames) throws RemoteException, MJSException;

    /**
     * Sets the values of the environment variables to be set in the worker's process.
     * Note: If any of the values isn't a string, then an error will be thrown
     *
     * @param authContext The authorization context.
     * @param jobs Job IDs.
     * @param environmentVariableValues The values of the environment variables for each of the jobs specified.
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException if any error occurs.
     */
    void setEnvironmentVariableValues(AuthorisationContext authContext, Uuid[] jobs, Serializable[] environmentVariableValues) throws RemoteException, MJSException;

    /**
     * Called to submit a job for execution.
     * @param authContext
     * @param jobs
     * @param taskIDs
     * @throws java.rmi.RemoteException
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException
     */
    void submit(AuthorisationContext authContext, Uuid[] jobs, Uuid[][] taskIDs) throws RemoteException, MJSException;
    
    
    /**
     * Stores the key-value pair under the given job.
     * @param authContext
     * @param jobs
     * @param keys
     * @param values
     * @throws MJSException
     * @throws java.rmi.RemoteException
     */
    void putKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys, LargeData[] values) throws MJSException, RemoteException;

    
    /**
     * Gets the value associated with the given key.
     * @param authContext
     * @param jobs
     * @param keys
     * @throws MJSException
     * @throws java.rmi.RemoteException
     */
    LargeData[] getKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys) throws MJSException, RemoteException;
    
    
    /**
     * Streaming overload of putKeyValueStoreEntry. Each value comes from an InputStream rather
     * than a LargeData. jobs, keys and iss are separate arrays, as with the per-job arrays of the
     * other multi-job calls, so callers take them as aligned by index. This overload and the next
     * declare MJSException before RemoteException, the reverse of most methods here.
     */
    void putKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys, InputStream[] iss) throws MJSException, RemoteException;

    
    /**
     * Streaming read of key-value entries into caller-supplied OutputStreams, one per key. It is
     * named "read" rather than "get", and it returns nothing; the value arrives only through the
     * streams. The LargeData form is getKeyValueStoreEntry above.
     */
    void readKeyValueStoreEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys, OutputStream[] oss) throws MJSException, RemoteException;
    
   /**
     * Gets the set of keys stored under the given job.
     * @param authContext
     * @param jobs
     * @throws MJSException
     * @throws java.rmi.RemoteException
     */
    String[][] getKeyValueStoreKeys(AuthorisationContext authContext, Uuid[] jobs) throws MJSException, RemoteException;
     

    /**
     * Multi-job removal from the key-value store. As with the put and read calls, keys lines up
     * with jobs, so one call can remove a different key from each job. Like
     * Job.removeKeyValueEntry, the name has no "Store".
     */
    void removeKeyValueEntry(AuthorisationContext authContext, Uuid[] jobs, String[] keys) throws MJSException, RemoteException;
}
