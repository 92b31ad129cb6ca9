package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;

import net.jini.id.Uuid;

/**
 * Adds job queries and the credential store to work-unit caching. DatabaseStorage implements this
 * together with the job, task and data interfaces.
 */
public interface JobManagerStorage extends StorageCache, CredentialStorage {

    /**
     * Add a job to storage.
     * @param job The job to save into storage.
     */
    Uuid putJob(JobImpl job);

    /**
     * Same signature as JobStorage.removeJob, so one implementation serves both interfaces.
     */
    void removeJob(Uuid jobId);

    JobIDAndMLType[] readJobsAndTypes();

    JobIDAndMLType[][] readJobsAndTypesByState(int[] state);

    Uuid readPreviousQueuedJob(long queueNum);

    Uuid readNextQueuedJob(long queueNum);

    /**
     * A counter separate from JobStorage.nextJobQueueNum.
     */
    long nextJobNum();

    Uuid[] readTasksByState(int state);

    /**
     * Method to read tasks, if any, from the system corresponding to the provided job, filtered by state.
     * @param jobID, not null
     * @param firstState, one of the TaskState enum values
     * @param lastState, has to be the next enum state greater than firstState or WILDCARD_STATE to indicate that
     * all states are to be included (including WILDCARD_STATE ) with the input job ID.
     * @return empty array or non-empty array.
     */
    Uuid[] readTasksByJobIDAndState(Uuid jobID, int firstState, int lastState);

    Uuid[] readJobsByState(int state);

    Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState);

    Uuid readFirstJobByState(int state);

    /**
     * Return a count of the number of tasks associated with the provided jobID.
     * @param jobID, not null
     * @return the number of tasks for that job.
     */
    int countTasksByJobID(Uuid jobID);

    /**
     * Return a count of the number of tasks in the given job that match the given state.
     *
     * @param jobID to query the DB with.
     * @param state, one of the TaskState enum values.
     * @return a count of the number of matching tasks.
     */
    int countTasksByJobIDAndState(Uuid jobID, int state);

    /**
     * Return a count of the number of tasks in the given job that match the given state or the ones before it.
     *
     * @param jobID to query the DB with.
     * @param state, one of the TaskState enum values.
     *
     * @return a count of the number of matching tasks.
     */
    int countTasksByJobIDAndBeforeState(Uuid jobID, int state);

    /**
     * Releases the storage; no other method here is expected to be called afterwards.
     */
    void close();
}
