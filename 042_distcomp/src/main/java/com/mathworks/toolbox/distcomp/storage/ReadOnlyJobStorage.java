package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import net.jini.id.Uuid;

/**
 * Interface for JobImpl storage to be used by the JobManager.
 */
public interface ReadOnlyJobStorage extends ReadOnlyWorkUnitStorage {
    /**
     * Read an array of the IDs of the tasks belonging to a specified job. The 
     * tasks are returned in the same order as they were returned by 
     * {@code putJob}.
     * 
     * @param jobID ID of the job from which to read the tasks.
     * @return An array of the IDs of the tasks belonging to the job, in the 
     * same order as they were returned from {@code putJob}. 
     * An empty array is returned if there are no tasks for the job.
     * @throws StorageException If there is an error accessing the database.
     */
    Uuid[] readTasksByJobID(Uuid jobID) throws StorageException;
    
    /**
     * Read a set of arrays of IDs of tasks belonging to a specified job whose 
     * states are within a specified set of states.
     * 
     * Elements in the arrays read are in the same order as they were returned by
     * {@code putJob}. Arrays read from this method have the same content and 
     * order as corresponding calls to the overloaded {@code readTasksByJobIDAndState()}
     * method.
     * 
     * @param jobID ID of the job from which to read the task IDs.
     * @param states array of states (IDs) against which to query the tasks for the job. 
     * @return A two-dimensional array of tasks, where the i'th element of the 
     * 1st dimension of the 2-D array read contains an array of the IDs of all 
     * tasks belonging to the job whose state is equal to the i'th state within 
     * the array of states supplied to this method.  An empty array is returned 
     * for a given state if there are no matching tasks for the specified job in 
     * that corresponding state.
     * @throws StorageException If there is an error accessing the database.
     */
    Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] states) throws StorageException;
    
    /**
     * Read the IDs of the tasks for the specified job which are before
     * the specified state. For example, this method can return the tasks that
     * are non-finished for the specified job.
     * @param jobID ID of Job with which the desired Tasks are associated.
     * @param state State to check tasks against.
     * @return Array of Task IDs with the same order returned from {@code putJob()}.
     * @throws MJSException If there is an error accessing database.
     */
    Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state) throws MJSException;
    
    /**
     * Get the number of tasks associated with a job.
     * 
     * @param jobID ID of Job with which the desired Tasks are associated.
     * @return The number of Tasks associated with {@code jobID}
     * @throws StorageException If there is an error accessing the database.
     */
    public int countTasksByJobID(Uuid jobID) throws StorageException;
    
    /**
     * Get the number of tasks associated with a job in the specified state.
     * 
     * @param jobID ID of Job with which the desired Tasks are associated.
     * @param state Only tasks with this state are counted.
     * @return The number of Tasks associated with {@code jobID} which are 
     *         in the state {@code state}
     * @throws StorageException If there is an error accessing the database.
     */
    public int countTasksByJobIDAndState(Uuid jobID, int state) throws StorageException;
    
    /**
     * Get the number of tasks associated with a job in a state before 
     * the specified state. For example, this method can return the number of  
     * non-finished tasks for a job.
     * 
     * @param jobID ID of Job with which the desired Tasks are associated.
     * @param state Only tasks before this state are counted.
     * @return The number of Tasks associated with {@code jobID} which are 
     *         in a state before {@code state}
     * @throws StorageException If there is an error accessing the database.
     */
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) throws StorageException;
    
}
