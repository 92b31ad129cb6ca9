/*
 * Declares a batched remote interface for reading and writing the persisted settings, task lists,
 * attached-file data and key-value store of jobs. Every method takes an array of job IDs, and its
 * other array arguments and results are shaped to hold one entry per job. Methods that change a
 * job, or that read its large data through a DataStore, also take a CredentialProviderLocal and
 * report failure as TransferableMJSException. Most plain getters, along with
 * setMATLABExecutionMode and setProductList, take no credentials and throw MJSException instead.
 * Any call may also fail with RemoteException when communication breaks.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Provides remote "getters" and "setters" to /some/ of the fields that make up a
 * job, plus extra methods to aid in job data persistence.
 */
public interface JobAccessRemote extends JobAccess, WorkUnitAccessRemote {

    /**
     * Creates a task by taking various details stored in the TaskInfo parameter
     * and returning a Uuid, unique to this task, which can then be used to allow
     * access to this task remotely.
     * @param jobIDs
     * @param taskCTs The CreateTask information for the new task
     * @return the task ID
     * @throws RemoteException if a communication problem was encountered.
     * @throws TransferableMJSException
     */
    public Uuid[] createTask(Uuid[] jobIDs, TaskInfo[] taskCTs, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Returns file-dependency data as LargeData, one element per job, read through the supplied
     * DataStore; setFileDepData is its writing counterpart.
     */
    public LargeData[] getFileDepData(DataStore dataStore, Uuid[] jobIDs, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Returns each job's job-scope data as LargeData read through the DataStore; setJobScopeData
     * is the writer.
     */
    public LargeData[] getJobScopeData(DataStore dataStore, Uuid[] jobIDs, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Get attached file paths and return it as a {@link LargeData} object.
     * @param dataStore
     * @param jobIDs
     * @param credentialsProvider
     * @return
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    public LargeData[] getAttachedFilePaths(DataStore dataStore, Uuid[] jobIDs, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Returns the MATLAB Drive path maps stored by setMATLABDrivePathMaps, wrapped as LargeData
     * and read through the DataStore.
     */
    public LargeData[] getMATLABDrivePathMaps(DataStore dataStore, Uuid[] jobIDs, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Each job gets its own row of user names in authorisedUsers, so the outer array is shaped to
     * match jobIDs.
     */
    public void setAuthorisedUsers(Uuid[] jobIDs, String[][] authorisedUsers, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Writes one flag per job ID; getAutoAddClientPath reads the same setting back without
     * credentials.
     */
    public void setAutoAddClientPath(Uuid[] jobIDs, boolean[] b, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setAutoAttachFiles(Uuid[] jobIDs, boolean[] b, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setFileDepData(Uuid[] jobIDs, TransferableData[] fileDepData, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Stores a list of paths for each job; getFileDepPathList returns the same shape.
     */
    public void setFileDepPathList(Uuid[] jobIDs, String[][] fileDepPathList, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setAutoAttachedFileList(Uuid[] jobIDs, String[][] autoAttachFiles, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setJobScopeData(Uuid[] jobIDs, TransferableData[] jobScopeData, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the files scheduled to be attached to tasks running on workers.
     * @param jobIDs
     * @param attachedFilePaths
     * @param credentialsProvider
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    public void setAttachedFilePaths(Uuid[] jobIDs, TransferableData[] attachedFilePaths, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Set the MATLAB Drive files scheduled to be attached to tasks running on workers.
     * @param jobIDs
     * @param pathMaps
     * @param credentialsProvider
     * @throws RemoteException
     * @throws TransferableMJSException
     */
    public void setMATLABDrivePathMaps(Uuid[] jobIDs, TransferableData[] pathMaps, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Writes one integer per job; setMinWorkers, setNumThreads and setNumPathsToAppend below take
     * the same shape.
     */
    public void setMaxWorkers(Uuid[] jobIDs, int[] i, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setMinWorkers(Uuid[] jobIDs, int[] i, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setNumThreads(Uuid[] jobIDs, int[] i, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Writes a string list per job; setNumPathsToAppend is a separate, related per-job count.
     */
    public void setPathList(Uuid[] jobIDs, String[][] pathList, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setNumPathsToAppend(Uuid[] jobIDs, int[] i, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setRestartWorker(Uuid[] jobIDs, boolean[] b, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setTag(Uuid[] jobIDs, String[] tag, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setApiTag(Uuid[] jobIDs, String[] apiTag, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    public void setUserName(Uuid[] jobIDs, String[] userName, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Stores only the variable names for each job, not their values.
     */
    public void setEnvironmentVariableNames(Uuid[] jobIDs, String[][] environmentVariableNames, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Unlike the other writers, this one takes two credential providers: the one the job currently
     * holds and the one to replace it.
     */
    public void updateJobCredentials(Uuid[] jobIDs, CredentialProviderLocal oldCredentialsProvider, CredentialProviderLocal newCredentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * Pairs each job ID with the row of task IDs to submit for it, so taskIDs has one row per job.
     */
    public void submit(Uuid[] jobIDs, Uuid[][] taskIDs, CredentialProviderLocal credentialsProvider) throws RemoteException, TransferableMJSException;

    /**
     * keys and values are indexed alongside jobIDs, so each job receives one key and its data per
     * call.
     */
    public void putKeyValueStoreEntry(Uuid[] jobIDs, String[] keys, TransferableData[] values, CredentialProviderLocal credentialsProvider) throws TransferableMJSException, RemoteException;

    /**
     * Reads key-value entries as LargeData through a DataStore, while readKeyValueStoreEntry below
     * writes the same kind of entry into caller-supplied streams.
     */
    public LargeData[] getKeyValueStoreEntryWithDataStore(DataStore dataStore, Uuid[] jobIDs, String[] keys, CredentialProviderLocal credentialsProvider) throws TransferableMJSException, RemoteException;

    /**
     * Each job's entry for the matching key is written into the output stream at the same index in
     * outs; the caller owns the streams.
     */
    public void readKeyValueStoreEntry(OutputStream[] outs, Uuid[] jobIDs, String[] keys, CredentialProviderLocal credentialsProvider) throws TransferableMJSException, RemoteException;

    /**
     * Returns every stored key for each job, one row of keys per job ID.
     */
    public String[][] getKeyValueStoreKeys(Uuid[] jobIDs, CredentialProviderLocal credentialsProvider) throws TransferableMJSException, RemoteException;

    /**
     * Removes the entry for each key from the job at the matching index.
     */
    public void removeKeyValueEntry(Uuid[] jobIDs, String[] keys, CredentialProviderLocal credentialsProvider) throws TransferableMJSException, RemoteException;

    /**
     * Getters from here on take no credential provider and report failure as MJSException rather
     * than TransferableMJSException.
     */
    public String[][] getAuthorisedUsers(Uuid[] jobIDs) throws RemoteException, MJSException;

    public boolean[] getAutoAddClientPath(Uuid[] jobIDs) throws RemoteException, MJSException;

    public boolean[] getAutoAttachFiles(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[][] getFileDepPathList(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[][] getAutoAttachedFileList(Uuid[] jobIDs) throws RemoteException, MJSException;

    public int[] getMATLABExecutionMode(Uuid[] jobIDs) throws RemoteException, MJSException;

    public int[] getMaxWorkers(Uuid[] jobIDs) throws RemoteException, MJSException;

    public int[] getMinWorkers(Uuid[] jobIDs) throws RemoteException, MJSException;

    public int[] getNumThreads(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[][] getPathList(Uuid[] jobIDs) throws RemoteException, MJSException;

    public int[] getNumPathsToAppend(Uuid[] jobIDs) throws RemoteException, MJSException;

    /**
     * Returns each job's product list as a raw byte array; setProductList writes the same form.
     */
    public byte[][] getProductList(Uuid[] jobIDs) throws RemoteException, MJSException;

    public Date[] getSubmitTime(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[] getTag(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[] getApiTag(Uuid[] jobIDs) throws RemoteException, MJSException;

    /**
     * Returns every task ID of each job, one row per job.
     */
    public Uuid[][] getTasks(Uuid[] jobIDs) throws RemoteException, MJSException;

    /**
     * Unlike the overload above, this selects tasks by index: the result adds a level, one row of
     * task-ID arrays per row of taskIndices for each job.
     */
    public Uuid[][][] getTasks(Uuid[] jobIDs, int[][] taskIndices) throws RemoteException, MJSException;

    public String[] getUserName(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[] getMATLABRelease(Uuid[] jobIDs) throws RemoteException, MJSException;

    public String[][] getEnvironmentVariableNames(Uuid[] jobIDs) throws RemoteException, MJSException;

    public boolean[] isRestartWorker(Uuid[] jobIDs) throws RemoteException, MJSException;

    /**
     * Takes no credential provider, like setProductList below, unlike the other setters.
     */
    public void setMATLABExecutionMode(Uuid[] jobIDs, int[] executionModes) throws RemoteException, MJSException;

    public void setProductList(Uuid[] jobIDs, byte[][] productList) throws RemoteException, MJSException;

    /**
     * Returns one JobStatusData per job for status display.
     */
    public JobStatusData[] getStatusData(Uuid[] jobIDs) throws RemoteException, MJSException;

}
