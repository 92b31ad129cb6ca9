/*
 * Declares per-job task reads: task IDs for one job or a batch of jobs, filtered by several state
 * codes or by states before a bound, plus task counts. Each batched argument adds one array level
 * to the result, such as Uuid[][][] for several jobs each with several states. Only the
 * before-state read declares the broader MJSException.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import net.jini.id.Uuid;

public interface ReadOnlyJobStorage extends ReadOnlyWorkUnitStorage
{   
    public Uuid[] readTasksByJobID(Uuid jobID) throws StorageException;
    
    public Uuid[][] readTasksByJobID(Uuid[] jobIDs) throws StorageException;
    
    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) 
            throws StorageException;
    
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobIDs, int[][] states)
            throws StorageException;
    
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int before)
            throws MJSException;  
    
    public int countTasksByJobID(Uuid jobID) throws StorageException;
    
    public int countTasksByJobIDAndState(Uuid jobID, int state)
        throws StorageException;
    
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int before)
        throws StorageException;    
}
