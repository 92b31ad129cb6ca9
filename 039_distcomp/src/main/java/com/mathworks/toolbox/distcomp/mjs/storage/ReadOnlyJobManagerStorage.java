/*
 * Declares store-wide read queries: jobs with their types, job and task IDs selected by integer
 * state codes, and task counts for one job. It adds only these reads to Storage, so implementers
 * must still supply close. The three count methods also appear with identical signatures in
 * ReadOnlyJobStorage, so one implementation satisfies both.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;

import net.jini.id.Uuid;

public interface ReadOnlyJobManagerStorage extends Storage
{    
    public JobIDAndMLType[] readJobsAndTypes() throws StorageException;

    public JobIDAndMLType[][] readJobsAndTypesByState(int... states) throws StorageException;

    public Uuid[] readTasksByState(int state) throws StorageException;
    
    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int state, 
            int numTasksToRead) throws StorageException;

    public Uuid[] readJobsByState(int state) throws StorageException;
    
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState) throws StorageException;
    
    public Uuid readFirstJobByState(int state) throws StorageException;
    
    public int countTasksByJobID(Uuid jobID) throws StorageException;
    
    public int countTasksByJobIDAndState(Uuid jobID, int state)
        throws StorageException;
    
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int before)
        throws StorageException;
}
