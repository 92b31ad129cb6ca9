/*
 * Declares the job-manager queries over stored jobs and tasks, on top of the caching and basic
 * storage contracts it extends. Jobs are added and removed by Uuid. Callers walk the job queue by
 * passing a queue number to the previous and next lookups. Most reads filter by integer state
 * codes and return Uuids, counts, or pairs of job Uuid and type.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;

import net.jini.id.Uuid;

/**
 * Contains methods specific to job storage not applicable to the worker storage.
 */

public interface JobManagerStorage extends StorageCache, Storage{

    public Uuid putJob(final JobImpl job);

    public void removeJob(final Uuid jobID);

    public JobIDAndMLType[] readJobsAndTypes();

    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states);

    public Uuid readPreviousQueuedJob(long currentQueueNum);

    public Uuid readNextQueuedJob(long currentQueueNum);

    public long nextJobNum();

    public Uuid[] readTasksByState(int theState);

    public Uuid[] readTasksByJobIDAndState(Uuid jobID, int aState, int limit);

    public Uuid[] readJobsByState(int aState);

    public Uuid[] readJobsByJobStateWithTasksInState(int aJobState, int aTaskState);

    public Uuid readFirstJobByState(int aState);

    public int countTasksByJobID(Uuid jobID);

    public int countTasksByJobIDAndState(Uuid jobID, int aState);

    public int countTasksByJobIDAndBeforeState(Uuid jobID, int aState);
}
