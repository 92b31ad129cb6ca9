package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.TaskImpl;

import net.jini.id.Uuid;

/**
 * Shares removeJob, countTasksByJobID, countTasksByJobIDAndState and
 * countTasksByJobIDAndBeforeState with JobManagerStorage. One implementing class supplies a single
 * method for each.
 */
public interface JobStorage extends WorkUnitStorage {

    /**
     * Remove the Job indicated by jobId from storage.
     *
     * @param jobId The id of the job to remove from storage.
     */
    void removeJob(Uuid jobId);

    /**
     * Get a new queue number for a job.
     *
     * @return the next queue number.
     */
    long nextJobQueueNum();

    /**
     * Fetch the tasks associated with a job
     *
     * @param jobId the job who's tasks we want
     *
     * @return the IDs associated with the tasks. will be empty if there are
     * none but never a null array.
     */
    Uuid[] readTasksByJobID(Uuid jobId);

    /**
     * Fetch the tasks associated with a job
     *
     * @param jobId the job who's tasks we want
     * @param states the states of the tasks wanted
     *
     * @return the IDs associated with the tasks, separated by state. Will be empty
     * arrays if the job has no tasks in those states but never null.
     */
    Uuid[][] readTasksByJobIDAndState(Uuid jobId, int[] states);

    /**
     * Fetch the tasks associated with a given job that are in a given state or
     * ones earlier in the process.
     *
     * @param jobId the job who's tasks we want
     * @param state the state of the tasks we want
     *
     * @return the IDs associated with the tasks. This will be an empty array if
     * the job has no tasks in the given state or an earlier one but never null.
     */
    Uuid[] readTasksByJobIDAndBeforeState(Uuid jobId, int state);

    /**
     * Returns the count of the number of tasks that the job indicated by jobId has.
     *
     * @param jobId, the jobID for which to fetch tasks.
     *
     * @return the number of tasks for that jobId.
     */
    int countTasksByJobID(Uuid jobId);

    /**
     * Return a count of the number of tasks in the given job that match the given state.
     *
     * @param jobId to query the DB with.
     * @param state, one of the TaskState enum values.
     * @return a count of the number of matching tasks.
     */
    int countTasksByJobIDAndState(Uuid jobId, int state);

    /**
     * Return a count of the number of tasks in the given job that match the given state or
     * ones that precede it in the cycle.
     *
     * @param jobId to query the DB with.
     * @param state, one of the TaskState enum values.
     * @return a count of the number of matching tasks.
     */
    int countTasksByJobIDAndBeforeState(Uuid jobId, int state);

    /**
     * Save an entire task into storage
     * @param task The task to save into storage.
     */
    Uuid putTask(TaskImpl task);

    /**
     * Put data into storage for the given job.
     *
     * @param jobId The id of the job in the database.
     * @param id The id of the data in the database
     * @param data The actual data in byte form.
     */
    void putDataForJob(Uuid jobId, Uuid id, byte[] data);

    /**
     * Takes only a data ID and no bytes, so the data must already be stored under that ID.
     */
    void assignDataToJob(Uuid jobId, Uuid dataId);
}
