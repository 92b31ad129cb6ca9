/*
 * Single-job view of a job's settings and tasks: getters and setters for worker and thread counts,
 * paths, attached files, product list, tags and execution mode, plus createTask and submit for
 * adding and launching tasks. Each method has a batched counterpart in JobAccess, JobAccessLocal
 * or JobAccessRemote, where the value gains one array level and a Uuid[] of job IDs is added. For
 * example, getMaxWorkers here returns an int, while JobAccess.getMaxWorkers returns an int[].
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.util.Date;

import net.jini.id.Uuid;

/**
 * Represents a Job representing MLDISTCOMP worker execution
 */
public interface Job extends WorkUnit {
    
    String getTag();
    
    Uuid[] getTasks() throws MJSException;
    
    /**
     * The offsets form returns one array level more than getTasks(), and
     * JobAccess.getTasks(Uuid[], int[][]) adds a further level for the batch of jobs.
     */
    Uuid[][] getTasks( int[] offsets ) throws MJSException;
    
    boolean isRestartWorker();
    
    int getMaxWorkers();

    int getMinWorkers();

    int getNumThreads();

    byte[] getProductList();
    
    boolean getAutoAttachFiles();

    String[] getFileDepPathList();

    String[] getAutoAttachedFileList();
    
    String[] getPathList();
    
    Date getSubmitTime();

    int getMATLABExecutionMode();
    
    String getMATLABRelease();
    
    void setAuthorisedUsers(String[] authorisedUsers) throws MJSException;
    
    void setUserName( String userName ) throws MJSException;
    
    /**
     * setTag and setApiTag are the only setters here that declare no MJSException.
     */
    void setTag(String tag);
    
    void setRestartWorker(boolean restartWorker) throws MJSException;
    
    void setMaxWorkers(int maxWorkers) throws MJSException;

    void setMinWorkers(int minWorkers) throws MJSException;

    void setNumThreads(int numThreads) throws MJSException;

    void setProductList(byte[] productList) throws MJSException;

    void setAutoAttachFiles(boolean b) throws MJSException;
    
    void setFileDepPathList(String[] fileDepPathList) throws MJSException;
    
    void setAutoAttachedFileList(String[] autoAttachedFileList) throws MJSException;
    
    void setPathList(String[] pathList) throws MJSException;
    
    Uuid createTask( TaskInfo taskInfo ) throws MJSException;
    
    void submit( Uuid[] taskList ) throws MJSException;
    
    void setMATLABExecutionMode(int matlabExecutionMode) throws MJSException;

    String getApiTag();
    
    void setApiTag( String apiTag );
}
