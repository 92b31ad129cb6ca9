package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;

import net.jini.id.Uuid;

/**
 * ReadOnly version of {@link TaskStorage}.
 */
public interface ReadOnlyJobStorage extends ReadOnlyWorkUnitStorage {

    /**
     * Task IDs of a single job; the overload below accepts many job IDs in one call.
     */
    Uuid[] readTasksByJobID(final Uuid jobID) throws StorageException;

    /**
     * Batch form of readTasksByJobID(Uuid), returning one Uuid array per job.
     */
    Uuid[][] readTasksByJobID(final Uuid[] jobIDs) throws StorageException;

    /**
     * Batch version of {@link #readTasksByJobIDAndState(Uuid, int[])}
     */
    Uuid[][][] readTasksByJobIDAndState(
        final Uuid[] jobIDs,
        final int[][] states) throws StorageException;

    /**
     * Accepts several states in one call; the batch overload above takes one such int array per
     * job ID.
     */
    Uuid[][] readTasksByJobIDAndState(
        final Uuid jobID,
        final int[] states) throws StorageException;

    /**
     * Read tasks whose state falls before the given state.
     *
     * @param jobID
     * @param state
     * @return
     * @throws MJSException
     */
    Uuid[] readTasksByJobIDAndBeforeState(
        final Uuid jobID,
        final int state) throws MJSException;

    /**
     * Read the task IDs and corresponding task numbers of a job.
     *
     * @param jobID
     * @return
     * @throws StorageException
     */
    TaskIDAndNum[] readTasksAndNumsByJobID(final Uuid jobID) throws StorageException;

    /**
     * Get the count of the number of tasks in a job.
     * @param jobID
     * @return Number of tasks in the job if job exists, or 0 if job does not exist.
     * @throws StorageException
     */
    int countTasksByJobID(final Uuid jobID) throws StorageException;

    /**
     * Get the count of the number of tasks in a job that match given state.
     * @param jobID
     * @param state
     * @return Number of matching tasks in the job if job exists, or 0 if job does not exist.
     * @throws StorageException
     */
    int countTasksByJobIDAndState(final Uuid jobID, final int state) throws StorageException;

    /**
     * Get the count of the number of tasks in a job that match given state or lower
     * @param jobID
     * @param state
     * @return Number of matching tasks in the job if job exists, or 0 if job does not exist.
     * @throws StorageException
     */
    int countTasksByJobIDAndBeforeState(final Uuid jobID, final int state) throws StorageException;
}
