/*
 * Contract for the job manager's store: adding and removing whole jobs, listing jobs and tasks by
 * state, stepping through the job queue, issuing job numbers and counting a job's tasks. It also
 * carries the StorageCache and Storage contracts.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;

import net.jini.id.Uuid;

public interface JobManagerStorage extends StorageCache, Storage {
    
    public Uuid putJob(JobImpl job) throws WorkUnitStorageException;
    
    public void removeJob(Uuid jobID) throws WorkUnitStorageException;
    
    public JobIDAndMLType[] readJobsAndTypes() throws WorkUnitStorageException;
    
    /**
     * Takes several states in one call and returns a two-dimensional array of job ID and type
     * pairs instead of one flat list.
     */
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] state) throws WorkUnitStorageException;
    
    /**
     * Both queue-walking methods take a connectionPoints value and return a single job ID.
     */
    public Uuid readPreviousQueuedJob(long connectionPoints) throws WorkUnitStorageException;
    
    public Uuid readNextQueuedJob(long connectionPoints) throws WorkUnitStorageException;
    
    public long nextJobNum() throws WorkUnitStorageException;
    
    public Uuid[] readTasksByState(int state) throws WorkUnitStorageException;
    
    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int statePriority, int state) throws WorkUnitStorageException;
    
    public Uuid[] readJobsByState(int state) throws WorkUnitStorageException;

    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int state) throws WorkUnitStorageException;
    
    public Uuid readFirstJobByState(int state) throws WorkUnitStorageException;
    
    public int countTasksByJobID(Uuid jobID) throws WorkUnitStorageException;
    
    public int countTasksByJobIDAndState(Uuid jobID, int state) throws WorkUnitStorageException;
    
    /**
     * Counts by job ID alone, by exact state, or by state ordering; the last two take the same int
     * state argument.
     */
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) throws WorkUnitStorageException;
}
