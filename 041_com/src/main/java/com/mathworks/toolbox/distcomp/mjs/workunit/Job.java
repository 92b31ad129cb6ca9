package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Reference to a MATLAB job in the JobManager Service.
 *
 */
public interface Job extends WorkUnit {

    // Properties

    /**
     * Retrieves multiple objects from this object's properties map.
     *
     * @param propertyGets A list of get requests
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException if any errors occur
     */
    void getJobProperties(List<PropertyGet<?, ? super Job>> propertyGets) throws MJSException;

    /**
     * Sets multiple objects in this object's properties map.
     *
     * @param propertySets A list of set requests
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException if any errors occur
     */
    void setJobProperties(List<PropertySet<?, ? super Job>> propertySets) throws MJSException;

    /**
     * Gets the tag property of the job.
     *
     * @return The tag
     */
    String getTag();

    /**
     * Returns the IDs of the tasks belonging to this job.
     *
     * @return The IDs of the tasks
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException if any error occurs
     */
    Uuid[] getTasks() throws MJSException;

    /**
     * Counterpart of getTasks() that returns TaskIDAndNum records instead of bare IDs. Like the
     * other remote lookups, any failure arrives as MJSException.
     */
    TaskIDAndNum[] getTaskIDAndNums() throws MJSException;

    /**
     * The result has one more dimension than taskNum, the same shape as one job's entry in
     * JobAccess.getTasks(Uuid[], int[][]). That batch form documents that results need not follow
     * the order of taskNum and that inner arrays may be null, so check each entry for null and do
     * not match results to task numbers by position.
     */
    Uuid[][] getTasks(int[] taskNum) throws MJSException;

    /**
     * Get if worker is restarted on task finish or failure
     */
    boolean isRestartWorker();

    /**
     * Returns the maximum number of workers required to run this job.
     *
     * @return Maximum number of workers running this job
     */
    int getMaxWorkers();

    /**
     * Returns the minimum number of workers required to run this job.
     *
     * @return Minimum number of workers running this job
     */
    int getMinWorkers();

    /**
     * Returns the number of threads required to run this job.
     *
     * @return Thread count
     */
    int getNumThreads();

    /**
     * Gets the product license list
     *
     * @return A byte array containing the product list.
     */
    byte[] getProductList();

    /**
     * Gets a boolean specifying if the client path should be added to the job
     * @return add client path flag
     */
    boolean getAutoAddClientPath();

    /**
     * Gets a boolean specifying if automatic detection of attached files is enabled.
     *
     * @return true if enabled
     */
    boolean getAutoAttachFiles();

    /**
     * Returns the names of the files and directories that would normally have been
     * hidden inside a ctf file. These names are used to refer to task file dependencies
     * on the worker.
     *
     * @return The file and directory names
     */
    String[] getFileDepPathList();

    /**
     * Returns a list of the cell array of filenames automatically attached to this job
     *
     * @return a list of the cell array of filenames automatically attached to this job
     */
    String[] getAutoAttachedFileList();

    /**
     * Gets the path list
     *
     * @return a cell array of strings containing the path elements
     */
    String[] getPathList();

    /**
     * Gets the number of paths to add to MATLAB before prepending the client path when a MATLAB is started to execute a task.
     *
     * @return The number of paths.
     */
    int getNumPathsToAppend();

    /**
     * Gets the job's submit time
     * 
     * @return The submit time.
     */
    Date getSubmitTime();
    
    /**
     * Returns the submit time as a formatted string suitable for display
     * @return Submit time as formatted string
     */
    String getSubmitTimeString();
    
    /**
     * Returns the type of MATLAB in which worker instances should be started.
     *
     * @return The type of worker MATLAB.
     */
    int getMATLABExecutionMode();

    /**
     * Returns the version of MATLAB required by this job, or {@code null} if this is unspecified.
     *
     * @return the MATLAB version, or {@code null} if unspecified.
     */
    String getMATLABRelease();

    /**
     * Returns job priority
     */
    long getPriority();

    /**
      * Gets the names of the environment variables to set on the worker machine.
     *
      * @return The list of environment variable names.
      */
     String[] getEnvironmentVariableNames();
    
    /**
     * Returns a JobStatusData object representing the current status of this job
     * 
     * @return JobStatusData representing the current status of this job
     */
    JobStatusData getStatusData();
    
    /**
     * Returned as a bare int, like getMATLABExecutionMode. This interface defines no named
     * constants for the values.
     */
    int getJobMLType();
    
    /**
     * Reads back the data that setFileDepDataItem adds, as a single WorkUnitData. The multi-job
     * form is JobAccessLocal.getFileDepData, which returns one LargeData per job and takes an
     * AuthorisationContext.
     */
    WorkUnitData getFileDepData2();
    
    /**
     * Reads back the data that setJobScopeDataItem adds. The multi-job form is
     * JobAccessLocal.getJobScopeData.
     */
    WorkUnitData getJobScopeData2();
    
    /**
     * Reads back the data that setAttachedFilePathsItem adds. The multi-job form is
     * JobAccessLocal.getAttachedFilePaths.
     */
    WorkUnitData getAttachedFilePaths2();
    
    /**
     * Reads back the data that setMATLABDrivePathMapItem adds. The multi-job form is
     * JobAccessLocal.getMATLABDrivePathMaps.
     */
    WorkUnitData getMATLABDrivePathMap2();

    /**
     * Gets the number of bytes held by the job in storage.
     *
     * @return The number of bytes.
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException if any errors occur getting the size.
     */
    long getStorageBytes() throws MJSException;

    // records the names of users who are allowed to log in to this service
    void setAuthorisedUsers(String[] userNames) throws MJSException;
    
    // Sets the user name under which the job gets run on this service
    void setUserName(String userName) throws MJSException;

    /**
     * Updates the credentials for the job - the credentials will be encrypted using the key provided and then
     * stored in persistent storage.
     * @param credentialProvider
     */
    void updateJobCredentials(CredentialProviderLocal credentialProvider) throws MJSException;
    
    /**
     * Updates - in this case replaces - the credentials for the job. The new credentials will be encrypted with the
     * key provided and then stored in persistent storage.
     * @param credentialProvider
     * @param newIdentity
     */
    void updateJobCredentials(CredentialProviderLocal credentialProvider, UserIdentity newIdentity) throws MJSException;

    /**
     * Sets the tag for the job.
     * @param tag The tag
     */
    void setTag(String tag);

    /**
     * Controls if the worker is restarted on failure
     * @param restartWorker
     */
    void setRestartWorker(boolean restartWorker) throws MJSException;

    /**
     * Sets the maximum number of workers needed so scheduler
     * can determine if it can run this job.
     *
     * @param numWorkers The number of workers.
     */
    void setMaxWorkers(int numWorkers) throws MJSException;

    /**
     * Nothing here ties this value to setMaxWorkers. Any check that the minimum does not exceed
     * the maximum belongs to the implementation, not to this contract.
     */
    void setMinWorkers(int numWorkers) throws MJSException;

    /**
     * Sets the number of threads to be used in each worker instance. Multi-threading is supported by all tasks.
     *
     * @param numThreads Thread count.
     */
    void setNumThreads(int numThreads) throws MJSException;

    /**
     * Sets the product list
     * 
     * @param productList Product list
     *
     */
    void setProductList(byte[] productList) throws MJSException;

    /**
     * Sets the flag specifying if the client path should be added to the job.
     * @param addClientPath
     */
    void setAutoAddClientPath(boolean addClientPath) throws MJSException;

    /**
     * Sets the auto attach flag.
     * @param autoAttachFiles
     */
    void setAutoAttachFiles(boolean autoAttachFiles) throws MJSException;
    
    /**
     * Sets the file dependencies as text.
     *
     * @param fileDepPathList Dependency text.
     */
    void setFileDepPathList(String[] fileDepPathList) throws MJSException;

    /**
     * Sets the list of filenames automatically attached to this job.
     *
     * @param autoAttachedFileList The attached filenames.
     */
    void setAutoAttachedFileList(String[] autoAttachedFileList) throws MJSException;

    /**
     * Adds path list to be added to the worker's MATLAB
     *
     * @param pathList
     */
    void setPathList(String[] pathList) throws MJSException;
    
    /**
     * Sets the number of paths to add to MATLAB before prepending the client path when a MATLAB is started to execute a task.
     *
     * @param numPathsToAppend
     */
    void setNumPathsToAppend(int numPathsToAppend) throws MJSException;

    /**
     * Adds binary data to the file dependency data.
     *
     * @param data Data to be added.
     */
    void setFileDepDataItem(TransferableData data) throws MJSException;

    /**
     * Adds binary data to the job scope data.
     *
     * @param data Data to be added.
     */
    void setJobScopeDataItem(TransferableData data) throws MJSException;

    /**
     * Adds binary data to the attached file paths.
     *
     * @param data Data to be added.
     */
    void setAttachedFilePathsItem(TransferableData data) throws MJSException;

    /**
     * Adds binary data to the MATLAB drive path map.
     *
     * @param data Data to be added.
     */
    void setMATLABDrivePathMapItem(TransferableData data) throws MJSException;

    /**
     * Creates a new task to add to the job.
     * This method should be called only when the job is to be created.
     *
     * @param taskInfo Information used to initialise the returned task.
     * @return ID of the new task.
     */
    Uuid createTask(TaskInfo taskInfo) throws MJSException;
    
    /**
     * Submits this job for execution.
     */
    void submit() throws MJSException;

    /**
     * Submit this job for execution.
     * @param options
     */
    void submit(JobExecutionOptions options) throws MJSException;
    
    /**
     * Sets preferred MATLAB kind for job's tasks. Cannot be called
     * when job is running/finished.
     * @param matlabExecutionMode
     */
    void setMATLABExecutionMode(int matlabExecutionMode) throws MJSException;

    /**
     * Unlike most setters in this interface, this one declares no MJSException. setTag and
     * setApiTag are the same. A failure cannot reach the caller as a checked exception.
     */
    void setPriority(long priority);

    /**
     * Sets the names of the environment variables to be set in the worker processes.
     *
     * @param environmentVariableNames The environment variable names.
     * @throws com.mathworks.toolbox.distcomp.mjs.MJSException wrapping any lower-level error.
     */
    public void setEnvironmentVariableNames(String[] environmentVariableNames) throws MJSException;

    // return the tag associated with this Job for use when making API calls
    String getApiTag();
        
    // store the tag associated with this Job when making remote calls to the job manager
    void setApiTag(String tag);
        
    /**
     * The scheduler calls this method when a task attempt has failed.
     * @param task Task that failed
     * @param attemptIdentifier Task attempt identifier for the failed attempt
     * @param cancelMessage A message describing the cancellation
     */
    void taskAttemptFailed(Task task, TaskAttemptIdentifier attemptIdentifier, 
                           CancelMessage cancelMessage);
    
    /**
     * The scheduler calls this method when it has finished with a task and it cannot
     * be rerun.
     * @param task Task to rerun or cancel
     * @param attemptIdentifier Task attempt identifier that failed resulting in finished state
     * @param errorString An error string describing the cancellation
     * @param finishedState Finished state
     */
    void rerunOrCancelTask(Task task, TaskAttemptIdentifier attemptIdentifier, CancelMessage errorString, FinishedState finishedState); 
    
    /**
     * The scheduler calls this method when a task has finished properly.
     * @param task Task that finished
     */
    void taskFinished(Task task);
    
    /**
     * Puts the job back into the queued state and notifies the scheduler.
     */
    void resubmit();    
    
    /**
     * Stores data under key in this job's key-value store. The get, keys and remove methods below
     * read and change the same store.
     */
    void putKeyValueStoreEntry(String key, TransferableData data) throws MJSException;
    
    /**
     * Writes the value for key into the caller's OutputStream instead of returning it. The stream
     * stays the caller's, and this declaration does not say whether it gets closed.
     */
    void getKeyValueStoreEntry(OutputStream os, String key) throws MJSException;
    
    /**
     * Same lookup as the other getKeyValueStoreEntry overloads. The caller's LargeDataReader
     * controls how the value is read, and the value comes back as LargeData.
     */
    LargeData getKeyValueStoreEntry(LargeDataReader policy, String key) throws MJSException;
    
    /**
     * Same lookup, returned as a StreamSerializable object rather than written to a stream.
     */
    StreamSerializable getKeyValueStoreEntry(String key) throws MJSException;
    
    /**
     * Lists the keys currently held in this job's key-value store.
     */
    String[] getKeyValueStoreKeys() throws MJSException;
    
    /**
     * The name has no "Store" here or in JobAccessLocal, unlike the put and get methods. Search
     * for both spellings when tracing key-value code.
     */
    void removeKeyValueEntry(String key) throws MJSException;
}
