/*
 * Extends work-unit storage with job-level operations: removing a job, drawing queue numbers,
 * storing tasks, and finding or counting a job's tasks by state. Task lookups return task Uuids,
 * with a two-dimensional result for the query that takes an array of states.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.TaskImpl;

import net.jini.id.Uuid;

/** 
 * Contains methods specific to job storage not applicable to the worker storage.
 */

public interface JobStorage extends WorkUnitStorage{

    public void removeJob(final Uuid jobID);

    public long nextJobQueueNum();

    public Uuid[] readTasksByJobID(Uuid jobID);

    public Uuid[][] readTasksByJobIDAndState(Uuid jobID, int[] state);

    public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobID, int state);

    public int countTasksByJobID(Uuid jobID);

    public int countTasksByJobIDAndState(Uuid jobID, int aState);

    public int countTasksByJobIDAndBeforeState(Uuid jobID, int aState);

    public Uuid putTask(final TaskImpl task);
}
