/*
 * Contract for persisting the work units of a single job: removing it, issuing queue numbers,
 * adding tasks, and reading or counting the job's tasks by parent ID and state.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;

import net.jini.id.Uuid;

/**
 * Interface representing persistent storage of single job.
 */
public interface JobStorage extends WorkUnitStorage {
    
    public void removeJob(Uuid uuid) throws WorkUnitStorageException;

    public long nextJobQueueNum() throws WorkUnitStorageException;
    
    public Uuid[] readTasksByJobID(Uuid jobParentID) throws WorkUnitStorageException;
    
    /**
     * Takes several states at once and returns a two-dimensional array of task IDs.
     */
    public Uuid[][] readTasksByJobIDAndState(Uuid jobParentID, int[] states) throws WorkUnitStorageException;
    
    /**
     * The only method here that can also throw MJSException as well as WorkUnitStorageException.
     */
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobParentID, int state) throws WorkUnitStorageException, MJSException;
    
    public int countTasksByJobID(Uuid jobParentID) throws WorkUnitStorageException;
    
    public int countTasksByJobIDAndState(Uuid jobParentID, int state) throws WorkUnitStorageException;
    
    public int countTasksByJobIDAndBeforeState(Uuid jobParentID, int state) throws WorkUnitStorageException;
    
    /**
     * Returns a Uuid for the stored task.
     */
    public Uuid putTask(TaskImpl task) throws WorkUnitStorageException;
}
