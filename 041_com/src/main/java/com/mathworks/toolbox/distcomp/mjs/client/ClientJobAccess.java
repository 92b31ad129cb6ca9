/*
 * Declares the batched operations a client uses to read and change job properties, create and
 * submit tasks, and work with a key-value store. Every method takes an array of item Uuids first,
 * so one call covers several items. Getters return an array of results, and setters take a value
 * array after the IDs. Bulky payloads such as file dependency data, job-scope data and key-value
 * store values travel as LargeData. Every method declares CallableExecutionException, and the two
 * file-based key-value store calls can also throw FileNotFoundException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Interface that provides access to JobAccess.
 */
public interface ClientJobAccess {

     /**
      * Returns LargeData rather than plain strings or bytes, and setFileDepData takes the same
      * type back.
      */
     LargeData[] getFileDepData(Uuid[] imuuidItems)
     throws CallableExecutionException;

     LargeData[] getJobScopeData(Uuid[] imuuidItems)
     throws CallableExecutionException;

     LargeData[] getAttachedFilePaths(Uuid[] imuuidItems)
     throws CallableExecutionException;

     LargeData[] getMATLABDrivePathMaps(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * Returns a two-dimensional array, so each result slot can hold a list of user names rather
      * than one name; setAuthorisedUsers takes the same shape.
      */
     String[][] getAuthorisedUsers(Uuid[] imuuidItems)
     throws CallableExecutionException;

     boolean[] getAutoAddClientPath(Uuid[] imuuidItems)
     throws CallableExecutionException;

     boolean[] getAutoAttachFiles(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[][] getFileDepPathList(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[][] getAutoAttachedFileList(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * The execution mode comes back as a plain int code, and this interface defines no constants
      * for it; setMATLABExecutionMode takes the same codes.
      */
     int[] getMATLABExecutionMode(Uuid[] imuuidItems)
     throws CallableExecutionException;

     int[] getMaxWorkers(Uuid[] imuuidItems)
     throws CallableExecutionException;

     int[] getMinWorkers(Uuid[] imuuidItems)
     throws CallableExecutionException;

     int[] getNumThreads(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[][] getPathList(Uuid[] imuuidItems)
     throws CallableExecutionException;

     int[] getNumPathsToAppend(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * Product lists are exchanged as byte arrays that this interface does not interpret, and
      * setProductList accepts the same byte[][] shape.
      */
     byte[][] getProductList(Uuid[] imuuidItems)
     throws CallableExecutionException;

     Date[] getSubmitTime(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[] getTag(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[] getApiTag(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * Returns a jagged Uuid array, one inner array per result slot, which is the same shape
      * submit takes as its second argument.
      */
     Uuid[][] getTasks(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[] getUserName(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[] getMATLABRelease(Uuid[] imuuidItems)
     throws CallableExecutionException;
 
     String[][] getEnvironmentVariableNames(Uuid[] imuuidItems)
    		 throws CallableExecutionException;
     
     boolean[] isRestartWorker(Uuid[] imuuidItems)
     throws CallableExecutionException;

     JobStatusData[] getStatusData(Uuid[] imuuidItems)
    		 throws CallableExecutionException;
     
     /**
      * Unlike the setters, this call returns a value: a Uuid array, built from the TaskInfo
      * descriptions passed next to the item IDs.
      */
     Uuid[] createTask(Uuid[] imuuidItems, TaskInfo[] taskInfos)
     throws CallableExecutionException;

     void setAuthorisedUsers(Uuid[] imuuidItems, String[][] authorisedUsers)
     throws CallableExecutionException;

     void setAutoAddClientPath(Uuid[] imuuidItems, boolean[] autoAddClientPaths)
     throws CallableExecutionException;

     void setAutoAttachFiles(Uuid[] imuuidItems, boolean[] autoAttachFileses)
     throws CallableExecutionException;

     void setFileDepData(Uuid[] imuuidItems, LargeData[] fileDepData)
     throws CallableExecutionException;

     void setFileDepPathList(Uuid[] imuuidItems, String[][] fileDepPathLists)
     throws CallableExecutionException;

     void setAutoAttachedFileList(Uuid[] imuuidItems, String[][] autoAttachedFileLists)
     throws CallableExecutionException;

     void setJobScopeData(Uuid[] imuuidItems, LargeData[] jobScopeData)
     throws CallableExecutionException;

     void setAttachedFilePaths(Uuid[] imuuidItems, LargeData[] attachedFilePathses)
     throws CallableExecutionException;

     void setMATLABDrivePathMaps(Uuid[] imuuidItems, LargeData[] MATLABDrivePathMaps)
     throws CallableExecutionException;

     void setMaxWorkers(Uuid[] imuuidItems, int[] maxWorkers)
     throws CallableExecutionException;

     void setMinWorkers(Uuid[] imuuidItems, int[] minWorkers)
     throws CallableExecutionException;

     void setNumThreads(Uuid[] imuuidItems, int[] numThreads)
     throws CallableExecutionException;

     void setPathList(Uuid[] imuuidItems, String[][] pathLists)
     throws CallableExecutionException;

     void setNumPathsToAppend(Uuid[] imuuidItems, int[] numPathsToAppend)
     throws CallableExecutionException;
 
     void setRestartWorker(Uuid[] imuuidItems, boolean[] restartWorker)
     throws CallableExecutionException;

     void setTag(Uuid[] imuuidItems, String[] tags)
     throws CallableExecutionException;

     void setApiTag(Uuid[] imuuidItems, String[] tags)
     throws CallableExecutionException;

     void setUserName(Uuid[] imuuidItems, String[] userNames)
     throws CallableExecutionException;

     /**
      * Takes a second, jagged Uuid argument alongside the item IDs, matching the shape getTasks
      * returns.
      */
     void submit(Uuid[] imuuidItems, Uuid[][] tasks)
     throws CallableExecutionException;

    void setMATLABExecutionMode(Uuid[] imuuidItems, int[] matlabExecutionMode)
    throws CallableExecutionException;

    void setProductList(Uuid[] imuuidItems, byte[][] productinfo)
    throws CallableExecutionException;

    void setEnvironmentVariableNames(Uuid[] imuuidItems, String[][] evs)
            throws CallableExecutionException;
    
    /**
     * Values are passed as Serializable objects, separately from the names given to
     * setEnvironmentVariableNames; this interface declares no getter for the values.
     */
    void setEnvironmentVariableValues(Uuid[] imuuidItems, Serializable[] evValues)
            throws CallableExecutionException;
    
    String[][] getKeyValueStoreKeys(Uuid[] imuuidItems)
    throws CallableExecutionException;

    /**
     * Keys and values are parallel arrays next to the item IDs, and values are LargeData, the same
     * type getKeyValueStoreEntry returns.
     */
    void putKeyValueStoreEntry(Uuid[] imuuidItems, String[] keys, LargeData[] values)
      throws CallableExecutionException;
        
    LargeData[] getKeyValueStoreEntry(Uuid[] imuuidItems, String[] keys)
      throws CallableExecutionException;  
    
    /**
     * This call and readKeyValueStoreEntryToFile move entries through named local files instead of
     * LargeData, which is why only these two also declare FileNotFoundException.
     */
    void putKeyValueStoreEntryFromFile(Uuid[] imuuidItems, String[] keys, String[] fileNames) 
      throws CallableExecutionException, FileNotFoundException;
    
    void readKeyValueStoreEntryToFile(Uuid[] imuuidItems, String[] keys, String[] fileNames)
      throws CallableExecutionException, FileNotFoundException;
    
    void removeKeyValueEntry(Uuid[] imuuidItems, String[] keys)
      throws CallableExecutionException;

}
