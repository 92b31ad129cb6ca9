/*
 * Stores the job manager's jobs and tasks as rows of two tables in an H2 database, reached through
 * one connection taken from a DatabaseConnectionPool in the constructor and handed back by close.
 * Each public storage method delegates to one inner statement object. That object binds parameters
 * on the shared fConn, runs its SQL and turns rows into Uuids, counts or deserialized
 * JobImpl/TaskImpl objects, then releases the statement. Every SQLException is logged and rethrown
 * as a WorkUnitStorageException subclass carrying a StorageErrorCode. Inserting or updating a work
 * unit serializes it and records the serialized length on the object. Jobs also carry a queue
 * position: addToQueue draws it from a database sequence, removeFromQueue resets it, and
 * promoteJob and demoteJob swap it with the neighbouring queued job.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * This class implements DatabaseStorage to use an H2 database
 */
public class H2DatabaseStorage implements DatabaseStorage {

	/**
	 * Names of the two database sequences read through NEXTVAL: the first numbers every inserted
	 * job, the second hands out increasing queue positions in AddToJobQueue.
	 */
	private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    private static final String JOB_QUEUE_SEQUENCE_NAME = "job_queue_seq_key";
    /**
     * NEXTVAL receives the sequence name as an SQL string literal, so these quoted forms are the
     * ones spliced into the SQL text of InsertJob and AddToJobQueue.
     */
    private static final String QUOTED_JOB_SEQUENCE_NAME = "'" + JOB_SEQUENCE_NAME + "'";
    private static final String QUOTED_JOB_QUEUE_SEQUENCE_NAME = "'" + JOB_QUEUE_SEQUENCE_NAME + "'";

    /**
     * Table names are concatenated into most SQL strings, but the join in
     * SelectJobsByJobStateWithTasksInState spells task_table and job_table out literally, so
     * changing a name here does not change that query.
     */
    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
	
    /**
     * Each field holds one inner statement wrapper; all of them run on fConn, are built once by
     * initializeStatements and are reused on every call, so calls on one instance share one
     * connection.
     */
    private transient SelectTaskById fSelectTaskById;
    private transient SelectTasksByState fSelectTasksByState;
    private transient SelectTasksByJobId fSelectTasksByJobId;
	private transient CountTasksByJobId fCountTasksByJobId;
    private transient CountTasksByJobIdAndState fCountTasksByJobIdAndState;
    private transient CountTasksByJobIdAndBeforeState fCountTasksByJobIdAndBeforeState;
    private transient SelectTasksByJobIdAndState fSelectTasksByJobIdAndState;
    private transient SelectTasksByJobIdAndArrayOfStates fSelectTasksByJobIdAndArrayOfStates;
    private transient SelectNumberOfTasksByJobIdAndState fSelectNumberOfTasksByJobIdAndState;
    private transient SelectTasksByJobIdAndBeforeState fSelectTasksByJobIdAndBeforeState;
    private transient SelectTaskAndNumsByJobId fSelectTaskAndNumsByJobId;

    private transient SelectJobById fSelectJobById;
    private transient SelectJobsByState fSelectJobsByState;
    private transient SelectJobsByJobStateWithTasksInState fSelectJobsByJobStateWithTasksInState;
    private transient SelectJobsAndTypesByState fSelectJobsAndTypesByState;
    private transient SelectJobsAndTypesByArrayOfStates fSelectJobsAndTypesByArrayOfStates;

    private transient SelectPreviousQueuedJob fSelectPreviousQueuedJob;
    private transient SelectNextQueuedJob fSelectNextQueuedJob;
    private transient SwapQueuedJobs fSwapQueuedJobs;
    private transient ReadJobState fReadJobState;

    private transient SelectFirstJobByState fSelectFirstJobByState;
    private transient SelectJobsAndTypes fSelectJobsAndTypes;
    private transient AddToJobQueue fAddToJobQueue;
    private transient RemoveFromJobQueue fRemoveFromJobQueue;
    
    private transient InsertTask fInsertTask;
    private transient UpdateTask fUpdateTask;
    private transient DeleteTask fDeleteTask;
    private transient InsertJob fInsertJob;
    private transient UpdateJob fUpdateJob;
    private transient DeleteJob fDeleteJob;
    private transient GetFileSize fGetFileSize;
    
    /**
     * The single connection used by every statement wrapper; it comes from fDatabaseConnectionPool
     * in the constructor and goes back to that pool in close.
     */
    private transient Connection fConn;
    private transient DatabaseConnectionPool  fDatabaseConnectionPool;
	
    /**
     * The connection must be opened before initializeStatements, because the wrappers it builds
     * read fConn each time execute runs.
     */
    public H2DatabaseStorage(DatabaseConnectionPool dbConnectionPool)
            throws StorageInitException {
        fDatabaseConnectionPool = dbConnectionPool;

        fConn = dbConnectionPool.openConnectionToDatabase();
        // The assertion is evaluated only when assertions are enabled; with them disabled a null
        // connection is stored unchanged.
        assert fConn != null : "Exceeded maximum number of connections to the database";
        initializeStatements();
    }

    /**
     * Builds every statement wrapper used by the public methods; each wrapper is given only its
     * SQL here and gets a PreparedStatement from fConn through getStatement when execute runs.
     */
    private void initializeStatements() {
        fSelectTaskById = new SelectTaskById();
        fSelectTasksByState = new SelectTasksByState();
        fSelectTasksByJobId = new SelectTasksByJobId();
        fSelectTasksByJobIdAndState = new SelectTasksByJobIdAndState();
        fSelectTasksByJobIdAndArrayOfStates = new SelectTasksByJobIdAndArrayOfStates();
        fSelectNumberOfTasksByJobIdAndState = new SelectNumberOfTasksByJobIdAndState();
        fSelectTasksByJobIdAndBeforeState = new SelectTasksByJobIdAndBeforeState();
        fSelectTaskAndNumsByJobId = new SelectTaskAndNumsByJobId();

        fSelectJobById = new SelectJobById();
        fSelectJobsByState = new SelectJobsByState();
        fSelectJobsByJobStateWithTasksInState = new SelectJobsByJobStateWithTasksInState();
        fSelectJobsAndTypesByState = new SelectJobsAndTypesByState();
        fSelectJobsAndTypesByArrayOfStates = new SelectJobsAndTypesByArrayOfStates();

        fSelectPreviousQueuedJob = new SelectPreviousQueuedJob();
        fSelectNextQueuedJob = new SelectNextQueuedJob();
        fSwapQueuedJobs = new SwapQueuedJobs();
        fReadJobState = new ReadJobState();

        fSelectJobsAndTypes = new SelectJobsAndTypes();
        fSelectFirstJobByState = new SelectFirstJobByState();
        
        fCountTasksByJobId = new CountTasksByJobId();
        fCountTasksByJobIdAndState = new CountTasksByJobIdAndState();
        fCountTasksByJobIdAndBeforeState = new CountTasksByJobIdAndBeforeState();

        fAddToJobQueue = new AddToJobQueue();
        fRemoveFromJobQueue = new RemoveFromJobQueue();
        fInsertTask = new InsertTask();
        fInsertJob = new InsertJob();
        fUpdateTask = new UpdateTask();
        fUpdateJob = new UpdateJob();
        fDeleteTask = new DeleteTask();
        fDeleteJob = new DeleteJob();
        fGetFileSize = new GetFileSize();
    }
	    	
    /**
     * Returns fConn to the pool that supplied it; the statement wrappers still read the same field
     * afterwards.
     */
    public void close() throws StorageException {
        fDatabaseConnectionPool.closeConnection(fConn);
    }

    /**
     * This storage keeps no cache of its own to report, so the call always throws.
     */
    public int getCacheSize() {
        throw new UnsupportedOperationException();
    }

    /**
     * A null job yields null with no database access. Otherwise the ID is read first, and
     * InsertJob both writes the row and sets the job's object storage size from its serialized
     * length.
     */
    public Uuid putJob(JobImpl job) throws WorkUnitStorageException {
        if (job == null) {
            return null;
        }
        final Uuid id = job.getID();
        try {
            // The returned row count is ignored; only an SQLException, including a wrapped
            // serialization IOException, counts as failure here.
            fInsertJob.execute(job);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write job, " + job +
                               ", to the job manager database.", e);
            throw new WriteJobException(e);
        }
        return id;
    }

    /**
     * Each private exception class fixes one StorageErrorCode, so callers can tell the failed
     * operation apart while the SQLException stays as the cause.
     */
    private static final class WriteJobException extends WorkUnitStorageException {
        WriteJobException(final SQLException e) {
            super(StorageErrorCode.WriteJobError, e);
        }
    }

    /**
     * Mirrors putJob for tasks: a null task returns null, and a failed insert or serialization
     * becomes WriteTaskException after a SEVERE log.
     */
    public Uuid putTask(TaskImpl task) throws WorkUnitStorageException {
        if (task == null) {
            return null;
        }
        final Uuid id = task.getID();
        try {
            fInsertTask.execute(task);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write task, " + task +
                               ", to the job manager database.", e);
            throw new WriteTaskException(e);
        }
        return id;
    }

    private static final class WriteTaskException extends WorkUnitStorageException {
        WriteTaskException(final SQLException e) {
            super(StorageErrorCode.WriteTaskError, e);
        }
    }

    /**
     * A null id fails at once with NullWorkUnitIDException. No matching row, SQL errors and
     * deserialization failures all end in JobNotFoundException, with the cause attached when there
     * is one, and are logged only at INFO.
     */
    public JobImpl readJob(Uuid id) throws WorkUnitNotFoundException {
        if (id == null) {
            throw new NullWorkUnitIDException();
        }
        JobImpl job;
        try {
            job = fSelectJobById.execute(id);
            if (job == null) {
                throw new JobNotFoundException();
            }
        } catch (SQLException | WorkUnitStorageException e) {
            PackageInfo.LOGGER.log(Level.INFO, "Could not read job: " + id + " from the job manager database.", e);
            throw new JobNotFoundException(e);
        }
        return job;
    }

    /**
     * Same contract as readJob but for the task table, ending in TaskNotFoundException.
     */
    public TaskImpl readTask(Uuid id) throws WorkUnitNotFoundException {
        if (id == null) {
            throw new NullWorkUnitIDException();
        }
        TaskImpl task;
        try {
            task = fSelectTaskById.execute(id);
            if (task == null) {
                throw new TaskNotFoundException();
            }
        } catch (SQLException | WorkUnitStorageException e) {
            PackageInfo.LOGGER.log(Level.INFO, "Could not read task: " + id + " from the job manager database.", e);
            throw new TaskNotFoundException(e);
        }
        return task;
    }

    private static final class NullWorkUnitIDException extends WorkUnitNotFoundException {
        NullWorkUnitIDException() {
            super(StorageErrorCode.NullWorkUnitID);
        }
    }

    /**
     * Moves a queued job one place forward. Example: queued jobs A at queuenum 3 and B at 5;
     * promoting B finds A, swaps, and leaves B at 3 and A at 5. When no earlier queued job exists,
     * a job in state 1 is already at the front and nothing happens, while any other state is an
     * error.
     */
    public void promoteJob(Uuid id) throws WorkUnitStorageException, WorkUnitStateException {
        assert id != null : "Called promoteJob with a null jobid";
        try {
            // If the job is not in state 1, the subquery yields no row, the comparison against
            // NULL matches nothing, and swapJobID is null, so control falls to the state check
            // below.
            Uuid swapJobID = fSelectPreviousQueuedJob.execute(id);
            if (swapJobID != null) {
                int numJobsWithChangedPositions = fSwapQueuedJobs.execute(id, swapJobID);
                // Both rows must change for a swap; the count is checked only when assertions are
                // enabled.
                assert (numJobsWithChangedPositions == 2);
            } else {
                // We couldn't find a job to swap queue positions with, check if the 
                // job is in a queued state (state 1) in order to determine the correct behaviour
                int state = fReadJobState.execute(id);
                if (state != 1) {
                    throw new IncorrectStateToPromoteJobException();
                }
            }
        } catch (SQLException e) {
            throw new PromoteJobException(e);
        }
    }

    private static final class PromoteJobException extends WorkUnitStorageException {
        PromoteJobException(final Exception e) {
            super(StorageErrorCode.PromoteJobError, e);
        }
    }

    /**
     * Moves a queued job one place back, using the next higher queuenum. Example: A at 3, B at 5;
     * demoting A swaps them to A at 5 and B at 3. Without a later queued job, a job in state 1 is
     * already last and is left as is.
     */
    public void demoteJob(Uuid id) throws WorkUnitStorageException, WorkUnitStateException {
        assert id != null : "Called demoteJob with a null jobid";
        try {
            Uuid swapJobID = fSelectNextQueuedJob.execute(id);
            if (swapJobID != null) {
                int numJobsWithChangedPositions = fSwapQueuedJobs.execute(id, swapJobID);
                assert (numJobsWithChangedPositions == 2);
            } else {
                // We couldn't find a job to swap queue positions with, check if the 
                // job is in a queued state (state 1) in order to determine the correct behaviour
                int state = fReadJobState.execute(id);
                if (state != 1) {
                    throw new IncorrectStateToDemoteJobException();
                }
            }
        } catch (SQLException e) {
            throw new DemoteJobException(e);
        }
    }

    /**
     * Only logs; this storage does nothing with the credentials.
     */
    public void updateCredentials(UserCredentials userCredentials) {
        // The log message is for diagnostic purposes, this method is not expected to be called
        PackageInfo.LOGGER.log(Level.INFO, "updateCredentials called on H2DatabaseStorage, this is not expected.");
    }

    private static final class DemoteJobException extends WorkUnitStorageException {
        DemoteJobException(final Exception e) {
            super(StorageErrorCode.DemoteJobError, e);
        }
    }

    /**
     * True when the UPDATE matched at least one row with the job's id. The job is serialized, and
     * its storage size is set, before the update runs, so this happens even when the result is
     * false.
     */
    public boolean updateJob(JobImpl job) throws WorkUnitStorageException {
        boolean wasUpdated;
        try {
            wasUpdated = fUpdateJob.execute(job) > 0;
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update job in the job manager database.", e);
            throw new UpdateJobException(e);
        }
        return wasUpdated;
    }

    private static final class UpdateJobException extends WorkUnitStorageException {
        UpdateJobException(final SQLException e) {
            super(StorageErrorCode.UpdateJobError, e);
        }
    }

    /**
     * Same as updateJob on the task table: true only if a row with the task's id was rewritten.
     */
    public boolean updateTask(TaskImpl task) throws WorkUnitStorageException {
        boolean wasUpdated;
        try {
            wasUpdated = fUpdateTask.execute(task) > 0;
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update task in the job manager database.", e);
            throw new UpdateTaskException(e);
        }
        return wasUpdated;
    }

    private static final class UpdateTaskException extends WorkUnitStorageException {
        UpdateTaskException(final SQLException e) {
            super(StorageErrorCode.UpdateTaskError, e);
        }
    }

    /**
     * A null job is ignored. The storage size is reset to 0 before the row count is checked, so a
     * job with no row still gets size 0 and then JobNotFoundException. That exception is thrown
     * inside the try but is not an SQLException, so it is not turned into RemoveJobException.
     */
    public void removeJob(JobImpl job) throws WorkUnitStorageException, WorkUnitNotFoundException {
        if (job == null) {
            return;
        }
        try {
            final int numJobsRemoved = fDeleteJob.execute(job.getID());
            job.setObjectStorageSize(0);
            if (numJobsRemoved <= 0) {
                throw new JobNotFoundException();
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to remove job from the job manager database.", e);
            throw new RemoveJobException(e);
        }
    }

    private static final class RemoveJobException extends WorkUnitStorageException {
        RemoveJobException(final SQLException e) {
            super(StorageErrorCode.RemoveJobError, e);
        }
    }

    /**
     * Unlike removeJob, the deleted-row count is not checked, so removing an absent task succeeds
     * silently. Failures are logged at DistcompLevel.ONE rather than SEVERE.
     */
    public void removeTask(TaskImpl task) throws WorkUnitStorageException {
        if (task == null) {
            return;
        }
        try {
            fDeleteTask.execute(task.getID());
            task.setObjectStorageSize(0);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task not removed from the job manager database", e);
            throw new RemoveTaskException(e);
        }
    }

    private static final class RemoveTaskException extends WorkUnitStorageException {
        RemoveTaskException(final SQLException e) {
            super(StorageErrorCode.RemoveTaskError, e);
        }
    }

    /**
     * Returns every task id in the given state in seqnum order, or an empty array when none match;
     * the initial null is replaced on every path that returns.
     */
    public Uuid[] readTasksByState(int state) throws WorkUnitStorageException {
        Uuid[] uuids = null;
        try {
            uuids = fSelectTasksByState.execute(state);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return uuids;
    }

    /**
     * A null job id yields an empty array without a query.
     */
    public Uuid[] readTasksByJobID(Uuid id) throws WorkUnitStorageException {
        Uuid[] uuids = new Uuid[0];
        if (id == null) {
            return uuids;
        }
        try {
            uuids = fSelectTasksByJobId.execute(id);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return uuids;
    }

    /**
     * uuids[i] always corresponds to jobIds[i]; a null entry gives an empty inner array through
     * the single-id overload, and an empty jobIds gives an empty result.
     */
    public Uuid[][] readTasksByJobID(Uuid[] jobIds) throws StorageException {
        // For each Uuid in the jobIds array there is one corresponding array of task IDs
        // i.e. the two arrays are parallel
        Uuid[][] uuids = new Uuid[jobIds.length][];
        for (int i = 0; i < jobIds.length; ++i) {
            uuids[i] = readTasksByJobID(jobIds[i]);
        }
        return uuids;
     }
    
    /**
     * readTasks has one slot per requested state. A null id returns states.length empty arrays. A
     * single state uses the filtered query and fills readTasks[0]. Any other length, including
     * zero, goes through one scan of all the job's tasks that is grouped by state in Java.
     */
    public Uuid[][] readTasksByJobIDAndState(Uuid id, int[] states) throws WorkUnitStorageException {
        Uuid[][] readTasks = new Uuid[states.length][0];
        if (id == null) {
            return readTasks;
        }
        try {
            if (states.length == 1) {
                readTasks[0] = fSelectTasksByJobIdAndState.execute(id, states[0]);
            }
            else {
                readTasks = fSelectTasksByJobIdAndArrayOfStates.execute(id, states);
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return readTasks;
    }

    /**
     * id[i] is paired with states[i]. A null id array returns states.length entries, each an empty
     * two-dimensional array built by the allocation above.
     */
    public Uuid[][][] readTasksByJobIDAndState(Uuid[] id, int[][] states) throws WorkUnitStorageException {
        Uuid[][][] readTasks = new Uuid[states.length][0][0];
        if (id == null) {
            return readTasks;
        }
        for (int i = 0; i < id.length; ++i) {
            readTasks[i] = readTasksByJobIDAndState(id[i], states[i]);
        }
        return readTasks;
    }

    /**
     * A null id or a count below 1 returns an empty array. Otherwise at most count ids of tasks in
     * the state are returned, in seqnum order. Example: count 2 with five matching tasks returns
     * the two with the lowest seqnum.
     */
    public Uuid[] readTasksByJobIDAndState(Uuid id, int state, int count) throws WorkUnitStorageException {
        Uuid[] uuids = new Uuid[0];
        if (id == null || count < 1) {
            return uuids;
        }
        try {
            uuids = fSelectNumberOfTasksByJobIdAndState.execute(id, state, count);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read a Task ID from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return uuids;
    }

    /**
     * Before here means a state value strictly lower than the argument, so this depends on task
     * states being ordered numerically.
     */
    public Uuid[] readTasksByJobIDAndBeforeState(Uuid id, int state) throws WorkUnitStorageException, MJSException {
        Uuid[] uuids = new Uuid[0];
        if (id == null) {
            return uuids;
        }
        try {
            uuids = fSelectTasksByJobIdAndBeforeState.execute(id, state);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return uuids;
    }

    /**
     * There is no null guard here, unlike readTasksByJobID; the statement calls toString on jobID,
     * so a null id raises NullPointerException rather than returning an empty array.
     */
    public TaskIDAndNum[] readTasksAndNumsByJobID(Uuid jobID) throws StorageException {
        try {
            return fSelectTaskAndNumsByJobId.execute(jobID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read task IDs and nums from the job manager database", e);
            throw new ReadTasksException(e);
        }
    }
    
    /**
     * The count comes straight from SQL COUNT(*); as in readTasksAndNumsByJobID, jobID must not be
     * null.
     */
    public int countTasksByJobID(Uuid jobID) throws WorkUnitStorageException {
        int numTasks = 0;
        try {
            numTasks = fCountTasksByJobId.execute(jobID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
        }
        return numTasks;
    }
    

    /**
     * Counts the job's tasks whose state equals the argument exactly.
     */
    public int countTasksByJobIDAndState(Uuid jobID, int state) throws WorkUnitStorageException {
        int numTasks = 0;
        try {
            numTasks = fCountTasksByJobIdAndState.execute(jobID, state);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
        }
        return numTasks;
    }
    
    /**
     * Counts the job's tasks whose state is numerically lower than the argument, matching
     * readTasksByJobIDAndBeforeState.
     */
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int state) throws WorkUnitStorageException {
        int numTasks = 0;
        try {
            numTasks = fCountTasksByJobIdAndBeforeState.execute(jobID, state);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
        }
        return numTasks;
    }

    private static final class CountTasksException extends WorkUnitStorageException {
        CountTasksException(final SQLException e) {
            super(StorageErrorCode.CountTasksError, e);
        }
    }

    /**
     * Ids come back ordered by queuenum and then seqnum, so jobs in the queued state are listed in
     * queue order.
     */
    public Uuid[] readJobsByState(int state) throws WorkUnitStorageException {
        Uuid[] uuids = null;
        try {
            uuids = fSelectJobsByState.execute(state);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return uuids;
    }
    // find the Job IDs of the Jobs in the given job state
    // that have tasks in the given task state
    public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int numTaskState) throws WorkUnitStorageException {
        Uuid[] uuids = null;
        try {
            uuids = fSelectJobsByJobStateWithTasksInState.execute(jobState, numTaskState);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return uuids;
    }
    
    /**
     * Lists every job with its type and seqnum, ordered by seqnum, whatever its state.
     */
    public JobIDAndMLType[] readJobsAndTypes() throws WorkUnitStorageException {
        JobIDAndMLType[] idAndTypes = null;
        try {
            idAndTypes = fSelectJobsAndTypes.execute();
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs and Types from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return idAndTypes;
    }

    /**
     * As with the task overload, a single state uses a filtered query into slot 0, while any other
     * length reads the whole job table once and sorts rows into per-state groups in Java.
     */
    public JobIDAndMLType[][] readJobsAndTypesByState(int[] states) throws WorkUnitStorageException {
        JobIDAndMLType[][] idAndTypes = new JobIDAndMLType[states.length][0];
        try {
            if (states.length == 1) {
                idAndTypes[0] = fSelectJobsAndTypesByState.execute(states[0]);
            }
            else {
                idAndTypes = fSelectJobsAndTypesByArrayOfStates.execute(states);
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs and Types from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return idAndTypes;
    }


    /**
     * Returns the job that comes first by queuenum and then seqnum among jobs in the state, or
     * null when there are none.
     */
    public Uuid readFirstJobByState(int state) throws WorkUnitStorageException {
        Uuid id = null;
        try {
            id = fSelectFirstJobByState.execute(state);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read a Job ID from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return id;
    }

    /**
     * Gives the job a fresh value from the queue sequence, which puts it after every job added
     * earlier. The single-row check runs only when assertions are enabled.
     */
    public void addToQueue(Uuid jobID) throws WorkUnitStorageException {
        try {
            int numJobsAdded = fAddToJobQueue.execute(jobID);
            assert (numJobsAdded == 1);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to add job to the job manager queue.", e);
            throw new AddToQueueException(e);
        }
    }

    private static final class AddToQueueException extends WorkUnitStorageException {
        AddToQueueException(final Exception e) {
            super(StorageErrorCode.AddToQueueError, e);
        }
    }
    
    /**
     * Writes the NOT_ON_JOB_QUEUE marker back into queuenum; the job row itself stays in place.
     */
    public void removeFromQueue(Uuid jobID) throws WorkUnitStorageException {
        try {
            int numRemoved = fRemoveFromJobQueue.execute(jobID);
            assert(numRemoved == 1);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to remove job from the job manager queue.", e);
            throw new RemoveFromQueueException(e);
        }
    }

    private static final class RemoveFromQueueException extends WorkUnitStorageException {
        RemoveFromQueueException(final Exception e) {
            super(StorageErrorCode.RemoveFromQueueError, e);
        }
    }

    /**
     * Serializes the work unit and records the byte count as its storage size. IOException is
     * wrapped as SQLException so that the callers' single SQLException handler covers it too; in
     * putJob, for example, it becomes WriteJobException.
     */
    private static byte[] getSerializedBytesAndSetStorageSize(WorkUnitImpl workUnit) throws SQLException {
        try {
            byte[] bytes = workUnit.serialize();
            workUnit.setObjectStorageSize(bytes.length);
            return bytes;
        } catch (IOException e) {
            throw new SQLException(e);
        }
    }

    /**
     * Returns the value H2 reports for its info.FILE_SIZE setting, or 0 when that row is missing.
     */
    public long getSizeOnDisk() throws StorageException {
        try {
            return fGetFileSize.execute();
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Failed to get size of the H2 database on disk", e);
            throw new GetFileSizeException(e);
        }
    }

    private static final class GetFileSizeException extends WorkUnitStorageException {
        GetFileSizeException(final Exception e) {
            super(StorageErrorCode.GetFileSizeError, e);
        }
    }

    /**
     * Every wrapper below follows one pattern: getStatement on fConn, bind parameters, execute,
     * read rows, close the ResultSet, releaseStatement. Multi-row readers collect into a Vector
     * and convert it to an array, which is empty when no rows match.
     */
    class SelectTasksByState extends CachedPreparedStatement {

        /**
         * ORDER BY seqnum makes the ids come out in task-number order.
         */
        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE state = ? ORDER BY seqnum";

        public SelectTasksByState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(int state) throws SQLException {
        	PreparedStatement pstmt = this.getStatement(fConn);
            pstmt.setInt(1, state);
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            while (rs.next()) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }

    class SelectTasksByJobId extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

        public SelectTasksByJobId() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobId) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            while (rs.next()) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }

    /**
     * Reads the seqnum and state columns next to the serialized bytes and passes all three to
     * TaskImpl.create. A missing row leaves task null, and readTask turns that into
     * TaskNotFoundException.
     */
    class SelectTaskById extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT seqnum, state, task FROM " + TASK_TABLE_NAME + " WHERE taskid = ? ORDER BY " +
            "seqnum";

        public SelectTaskById() {
            super(SQL_STRING);
        }

        public TaskImpl execute(Uuid taskID) throws SQLException, WorkUnitStorageException {
        	PreparedStatement pstmt = this.getStatement(fConn);
            pstmt.setString(1, taskID.toString());
            ResultSet rs = pstmt.executeQuery();
            TaskImpl task = null;
            if (rs.next()) {
                long seqnum = rs.getLong(1);
                int state = rs.getInt(2);
                byte[] taskBytes = rs.getBytes(3);
                try {
                    task = TaskImpl.create(taskBytes, seqnum, state);
                } catch (IOException | ClassNotFoundException e) {
                    rs.close();
                    releaseStatement(pstmt);
                    throw new WorkUnitStorageException(StorageErrorCode.DeserializeTaskError, e);
                }
            }
            rs.close();
            releaseStatement(pstmt);
            return task;
        }
    }

    class SelectTasksByJobIdAndState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state = ? ORDER BY seqnum";

        public SelectTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobId, int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            pstmt.setInt(2, state);
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            while (rs.next()) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }
    
    /**
     * The SQL selects all of the job's tasks in every state, with the state column, and filtering
     * to the requested states happens in Java. This trades one full scan per job for one query per
     * state.
     */
    class SelectTasksByJobIdAndArrayOfStates extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT taskid, state FROM " + TASK_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

        public SelectTasksByJobIdAndArrayOfStates() {
            super(SQL_STRING);
        }

        public Uuid[][] execute(Uuid jobId, int[] states) throws SQLException {
             
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());     
                        
            ResultSet rs = pstmt.executeQuery();
            
            // sort a copy of the states array so it can be binary searched
            int[] statesCopy = states.clone();
            Arrays.sort(statesCopy);
            
            // a HashMap from int -> Vector of Uuid
            HashMap<Integer, Vector<Uuid>> idsByState = new HashMap<Integer,Vector<Uuid>>();
            
            // populate the hashMaps data structure with new Vectors for each state
            for(int state:states)
            {
                idsByState.put(state, new Vector<Uuid>()); 
            }
                   
            // while we have results
            while (rs.next()) {
                
                // get state of result
                int state = rs.getInt(2);
                
                // if its one we're interested in
                if (Arrays.binarySearch(statesCopy,state) >= 0)
                {
                    // get the corresponding uuids vector
                    Vector<Uuid> uuids = idsByState.get(state);
                    
                    // add the uuid to the vector
                    uuids.add(UuidFactory.create(rs.getString(1)));
                }
            }

            rs.close();
            releaseStatement(pstmt);
            
            // convert the map into the correct array structure 
            return StorageHelpers.createArrayOfUuids(states, idsByState);
            
        }
    }

    /**
     * Same SQL as SelectTasksByJobIdAndState; the count limit is applied only while reading the
     * rows.
     */
    class SelectNumberOfTasksByJobIdAndState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state = ? ORDER BY seqnum";

        public SelectNumberOfTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobId, int state, int numTasks) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            pstmt.setInt(2, state);
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            // rs.next() is evaluated before the size check, so the loop stops as soon as numTasks
            // ids are collected or the rows run out.
            while (rs.next() && uuids.size() < numTasks) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }

    class SelectTasksByJobIdAndBeforeState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state < ? ORDER BY seqnum";

        public SelectTasksByJobIdAndBeforeState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobId, int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            pstmt.setInt(2, state);
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            while (rs.next()) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }

    /**
     * Pairs each task id with its seqnum, in seqnum order, as TaskIDAndNum values.
     */
    class SelectTaskAndNumsByJobId extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT taskid, seqnum FROM " + TASK_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

        public SelectTaskAndNumsByJobId() {
            super(SQL_STRING);
        }

        public TaskIDAndNum[] execute(Uuid jobId) throws SQLException {
        	PreparedStatement pstmt = this.getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            ResultSet rs = pstmt.executeQuery();
            Vector<TaskIDAndNum> taskIDAndNums = new Vector<TaskIDAndNum>();
            while (rs.next()) {
                taskIDAndNums.add(new TaskIDAndNum(UuidFactory.create(rs.getString(1)), rs.getLong(2)));
            }
            rs.close();
            releaseStatement(pstmt);
            return taskIDAndNums.toArray(new TaskIDAndNum[taskIDAndNums.size()]);
        }
    }

    /**
     * A COUNT(*) query always returns one row; the zero fallback covers a result set that is
     * somehow empty.
     */
    class CountTasksByJobId extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";

        public CountTasksByJobId() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
        	pstmt.setString(1, jobId.toString());
        	ResultSet rs = null;
        	// The finally block closes the result set and releases the statement whether or not
        	// executeQuery or getInt throws.
        	try {
	            rs = pstmt.executeQuery();
	            return rs.next() ? rs.getInt(1) : 0;
        	} finally {
        		if(rs != null)
        			rs.close();
                releaseStatement(pstmt);
        	}
        }
    }

    /**
     * The same count restricted to one exact task state.
     */
    class CountTasksByJobIdAndState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state = ?";

        public CountTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId, int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            pstmt.setInt(2, state);
            ResultSet rs = pstmt.executeQuery();
            int numTasksInState = 0;
            if (rs.next()) {
                numTasksInState = rs.getInt(1);
            }
            rs.close();
            releaseStatement(pstmt);
            return numTasksInState;
        }
    }
    
    /**
     * The same count for task states numerically below the argument.
     */
    class CountTasksByJobIdAndBeforeState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state < ?";

        public CountTasksByJobIdAndBeforeState() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId, int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
            pstmt.setInt(2, state);
            ResultSet rs = pstmt.executeQuery();
            int numTasksInState = 0;
            if (rs.next()) {
                numTasksInState = rs.getInt(1);
            }
            rs.close();
            releaseStatement(pstmt);
            return numTasksInState;
        }
    }

    /**
     * Ordering by queuenum first puts queued jobs in queue order, and seqnum breaks ties between
     * jobs that share a queuenum value.
     */
    class SelectJobsByState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER BY queuenum, seqnum";

        public SelectJobsByState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setInt(1, state);
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            while (rs.next()) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }

    // finds the Job IDs of the Jobs in the given job state
    // that have tasks in the given task state
    class SelectJobsByJobStateWithTasksInState extends CachedPreparedStatement {     

        /**
         * The inner join keeps only tasks whose job row exists and is in jobState; the task's
         * jobid is returned, ordered by the task's seqnum.
         */
        private static final String SQL_STRING = "SELECT task_table.jobid "  
                                               + " FROM task_table INNER JOIN job_table"
                                               + " ON task_table.jobid = job_table.jobid"
                                               + " WHERE job_table.state = ?"
                                               + " AND task_table.state = ?"
                                               + " ORDER BY task_table.seqnum";

        public SelectJobsByJobStateWithTasksInState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(int jobState, int taskstate) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setInt(1, jobState);
            pstmt.setInt(2, taskstate);
            
            ResultSet rs = pstmt.executeQuery();
            Vector<Uuid> uuids = new Vector<Uuid>();
            
            while (rs.next()) {
                uuids.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuids.toArray(new Uuid[uuids.size()]);
        }
    }
    
    class SelectJobById extends CachedPreparedStatement {

        /**
         * The seqnum, state and type columns are passed to JobImpl.create together with the
         * serialized job bytes; a missing row returns null, which readJob turns into
         * JobNotFoundException.
         */
        private static final String SQL_STRING = "SELECT seqnum, state, type, job FROM " + JOB_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

        public SelectJobById() {
            super(SQL_STRING);
        }

        public JobImpl execute(Uuid jobID) throws SQLException, WorkUnitStorageException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobID.toString());
            ResultSet rs = pstmt.executeQuery();
            JobImpl job = null;
            if (rs.next()) {
                long seqnum = rs.getLong(1);
                int state = rs.getInt(2);
                int type = rs.getInt(3);
                byte[] jobBytes = rs.getBytes(4);
                try {
                    job = JobImpl.create(jobBytes, seqnum, state, type);
                } catch (IOException | ClassNotFoundException e) {
                    rs.close();
                    releaseStatement(pstmt);
                    throw new WorkUnitStorageException(StorageErrorCode.DeserializeJobError, e);
                }
            }
            rs.close();
            releaseStatement(pstmt);
            return job;
        }
    }

    class SelectJobsAndTypesByState extends CachedPreparedStatement {

        /**
         * seqnum is selected so each JobIDAndMLType carries the job's sequence number along with
         * its type.
         */
        private static final String SQL_STRING = "SELECT jobid, type, seqnum FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER BY queuenum, seqnum";
        
        public SelectJobsAndTypesByState() {
            super(SQL_STRING);
        }

        public JobIDAndMLType[] execute(int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setInt(1, state);
            ResultSet rs = pstmt.executeQuery();
            Vector<JobIDAndMLType> idAndTypes = new Vector<JobIDAndMLType>();
            while (rs.next()) {
                idAndTypes.add(new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2), rs.getLong(3)));
            }
            rs.close();
            releaseStatement(pstmt);
            return idAndTypes.toArray(new JobIDAndMLType[idAndTypes.size()]);
        }
    }

    class SelectFirstJobByState extends CachedPreparedStatement {

        /**
         * The same query as SelectJobsByState, but only the first row is read, giving the head of
         * the queue order.
         */
        private static final String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER BY queuenum, seqnum";

        public SelectFirstJobByState() {
            super(SQL_STRING);
        }

        public Uuid execute(int state) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setInt(1, state);
            ResultSet rs = pstmt.executeQuery();
            Uuid uuid = null;
            if (rs.next()) {
                uuid = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuid;
        }
    }

    class SelectJobsAndTypes extends CachedPreparedStatement {

        /**
         * Reads every job, unfiltered, for readJobsAndTypes.
         */
        private static final String SQL_STRING = "SELECT jobid, type, seqnum FROM " + JOB_TABLE_NAME + " ORDER BY seqnum";

        public SelectJobsAndTypes() {
            super(SQL_STRING);
        }

        public JobIDAndMLType[] execute() throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            ResultSet rs = pstmt.executeQuery();
            Vector<JobIDAndMLType> idAndTypes = new Vector<JobIDAndMLType>();
            while (rs.next()) {
                idAndTypes.add(new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2), rs.getLong(3)));
            }
            rs.close();
            releaseStatement(pstmt);
            return idAndTypes.toArray(new JobIDAndMLType[idAndTypes.size()]);
        }
    }

    class SelectJobsAndTypesByArrayOfStates extends CachedPreparedStatement {

        /**
         * Reads the whole job table; ordering by state, then queuenum, then seqnum keeps each
         * state's jobs in queue order as they are added to their bucket.
         */
        private static final String SQL_STRING = "SELECT jobid, type, state, seqnum FROM " + JOB_TABLE_NAME + " ORDER BY state, queuenum, seqnum";
        
        public SelectJobsAndTypesByArrayOfStates() {
            super(SQL_STRING);
        }

        public JobIDAndMLType[][] execute(int[] states) throws SQLException {
            
        	PreparedStatement pstmt = getStatement(fConn);

            ResultSet rs = pstmt.executeQuery();   
            // a HashMap from int -> Vector of JobIDAndMLType
            HashMap<Integer, Vector<JobIDAndMLType>> idAndTypeByState = new HashMap<Integer, Vector<JobIDAndMLType>>();
            
            // populate the hashMaps data structure with new Vectors for each state
            for(int state:states)
            {
                idAndTypeByState.put(state, new Vector<JobIDAndMLType>()); 
            }
           
            // copy array as we sort it
            int[] statesCopy = new int[states.length];
            System.arraycopy(states, 0, statesCopy, 0, states.length);
            Arrays.sort(statesCopy);
            
            // while we have results
            while (rs.next()) {
                
                // get state of result
                int state = rs.getInt(3);
                
                // if its one we're interested in
                if (Arrays.binarySearch(statesCopy,state) >= 0)
                {
                    // get the corresponding uuids vector
                    Vector<JobIDAndMLType> uuids = idAndTypeByState.get(state);
                    
                    // add the uuid to the vector
                    uuids.add( new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2), rs.getLong(4)) );
                }
            }

            rs.close();
            releaseStatement(pstmt);
            
            // JobIDAndMLType.convertToJobAndTypesArray builds the returned array from the original
            // states order and the filled buckets.
            return JobIDAndMLType.convertToJobAndTypesArray(states, idAndTypeByState);
            
        }
    }

    // Finds the queued job directly ahead of the given job in the queue,
    // using a subquery for the given job's queue position
    class SelectPreviousQueuedJob extends CachedPreparedStatement {
        
        /**
         * ?1 and ?2 are numbered parameters, each bound once and reused. The subquery finds the
         * given job's queuenum only while that job is in the queued state, and the outer query
         * picks the highest queuenum below it. Example: queued jobs at 2, 5 and 9; for the job at
         * 9 this returns the job at 5.
         */
        private static final String SQL_STRING  = "SELECT jobid FROM " + JOB_TABLE_NAME + 
                                                  " WHERE state = ?1" +
                                                  " AND queuenum < ( SELECT queuenum " + 
                                                                      "FROM " + JOB_TABLE_NAME + 
                                                                      " WHERE jobid = ?2" + 
                                                                      " AND state = ?1" +
                                                                      " LIMIT 1 )" +
                                                  " ORDER BY queuenum DESC LIMIT 1";
        
        public SelectPreviousQueuedJob() {
            super(SQL_STRING);
        }
        
        
        public Uuid execute( Uuid jobID) throws SQLException {
            // 1 is the queued state, the same value promoteJob and demoteJob compare against.
            final int QUEUED_STATE = 1;
            
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setInt(1, QUEUED_STATE);
            pstmt.setString(2, jobID.toString() );
            ResultSet rs = pstmt.executeQuery();
            
            Uuid uuid = null;
            // With LIMIT 1 there is at most one row, so the loop leaves uuid either null or that
            // row's id.
            while (rs.next()) {
                    uuid = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuid;
        }

    }
    
    // Finds the queued job directly behind the given job in the queue,
    // using a subquery for the given job's queue position
    class SelectNextQueuedJob extends CachedPreparedStatement {
        
        /**
         * The mirror of SelectPreviousQueuedJob: it picks the lowest queuenum above the given
         * job's. Example: queued jobs at 2, 5 and 9; for the job at 2 this returns the job at 5.
         */
        private static final String SQL_STRING  = "SELECT jobid FROM " + JOB_TABLE_NAME + 
                                                  " WHERE state = ?1" +
                                                  " AND queuenum > ( SELECT queuenum " + 
                                                                      "FROM " + JOB_TABLE_NAME + 
                                                                      " WHERE jobid = ?2" + 
                                                                      " AND state = ?1" +
                                                                      " LIMIT 1 )" +
                                                  " ORDER BY queuenum LIMIT 1";
        
        public SelectNextQueuedJob() {
            super(SQL_STRING);
        }
        
        
        public Uuid execute( Uuid jobID) throws SQLException {
            final int QUEUED_STATE = 1;
            
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setInt(1, QUEUED_STATE);
            pstmt.setString(2, jobID.toString() );
            ResultSet rs = pstmt.executeQuery();
            
            Uuid uuid = null;
            if (rs.next()) {
                    uuid = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(pstmt);
            return uuid;
        }
    }
    
    class SwapQueuedJobs extends CachedPreparedStatement {
        /**
         * A single UPDATE swaps the two positions. The row for ?1 takes ?2's queuenum and the row
         * for ?2 takes ?1's. Example: A at 3 and B at 5 become A at 5 and B at 3.
         */
        private static final String SQL_STRING  = " UPDATE " + JOB_TABLE_NAME + 
                                                  " SET queuenum =  (CASE WHEN jobid = ?1 THEN " +
                                                                        " (SELECT queuenum" +
                                                                        " FROM " + JOB_TABLE_NAME +
                                                                        " WHERE jobid = ?2)" +
                                                                    " ELSE " +
                                                                        " (SELECT queuenum" +
                                                                        " FROM " + JOB_TABLE_NAME +
                                                                        " WHERE jobid = ?1)" +
                                                                    " END)" +
                                                  " WHERE jobid IN (?1, ?2)";
        
        public SwapQueuedJobs() {
            super(SQL_STRING);
        }
       
        // Returns the number of jobs updated, which should be 2
        public int execute (Uuid firstjobID, Uuid secondJobID ) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString( 1, firstjobID.toString() );
            pstmt.setString( 2, secondJobID.toString() );
            final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);  
            return  executeType;
        }
    }
    
    /**
     * Reads a job's state column; promoteJob and demoteJob use it only when no neighbouring queued
     * job is found.
     */
    class ReadJobState extends CachedPreparedStatement {

        private static final String SQL_STRING = "SELECT state FROM " + JOB_TABLE_NAME + 
                                                                " WHERE jobid = ?";
        public ReadJobState ()
        {
            super( SQL_STRING );            
        }
        
        public int execute( Uuid jobID ) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobID.toString() );
            // try-with-resources closes the result set and the finally releases the statement on
            // both the return and the throw path; an unknown job id ends in IllegalStateException.
            try (ResultSet rs = pstmt.executeQuery()) {
                if( rs.next() ) {
                    return rs.getInt(1);
                }
                assert false : "Failed to retrieve state of job from job manager database";
                throw new IllegalStateException("Failed to retrieve state of job from job manager database");
            } finally {
                releaseStatement(pstmt);               
            } 
        }              
    }
    
    class AddToJobQueue extends CachedPreparedStatement {

        /**
         * NEXTVAL advances the queue sequence on every call, so each job added to the queue gets a
         * larger queuenum than any job added before it.
         */
        private static final String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET queuenum = NEXTVAL(" + QUOTED_JOB_QUEUE_SEQUENCE_NAME + ") " +
                                                     " WHERE jobid = ?";

        public AddToJobQueue() {
            super(SQL_STRING);
        }

        public int execute( Uuid jobID ) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobID.toString());
            final int numJobsAdded = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return numJobsAdded;
        }
    }

    class RemoveFromJobQueue extends CachedPreparedStatement {

        /**
         * The position is a bound parameter so the NOT_ON_JOB_QUEUE marker is written as a long
         * from StorageHelpers.
         */
        private static final String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET queuenum = ?" + 
                                                     " WHERE jobid = ?";

        public RemoveFromJobQueue() {
            super(SQL_STRING);
        }

        public int execute( Uuid jobID ) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setLong(1, StorageHelpers.NOT_ON_JOB_QUEUE );
            pstmt.setString(2, jobID.toString());
            final int numJobsRemoved = pstmt.executeUpdate();
            releaseStatement(pstmt);        
            return numJobsRemoved;
        }
    }

    class InsertJob extends CachedPreparedStatement {

        /**
         * The INSERT has no column list, so values follow the table's column order: the next job
         * sequence value, then the queue position, id, state, type and serialized bytes.
         */
        private static final String SQL_STRING = "INSERT INTO " + JOB_TABLE_NAME + " VALUES(NEXTVAL(" + QUOTED_JOB_SEQUENCE_NAME + "),?,?,?,?,?)";
        
        public InsertJob() {
            super(SQL_STRING);
        }

        public int execute(JobImpl job) throws SQLException {
        	final int numJobsAdded;
            final int jobMLType = job.getJobMLType();
            PreparedStatement pstmt = getStatement(fConn);
            // New jobs start off the queue; addToQueue later gives them a real position.
            pstmt.setLong(1, StorageHelpers.NOT_ON_JOB_QUEUE);
            pstmt.setString(2, job.getID().toString());
            pstmt.setInt(3, job.getState());
            pstmt.setInt(4, jobMLType);
            // Serializing sets the job's storage size before executeUpdate runs, so the size is
            // updated even if the insert then fails.
            pstmt.setBytes(5, getSerializedBytesAndSetStorageSize(job));
            numJobsAdded = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return numJobsAdded;
        }
    }

    class InsertTask extends CachedPreparedStatement {

        /**
         * The INSERT has no column list; values are the task's own number, its job id, state, task
         * id and serialized bytes, so a task's seqnum comes from getNum and not from a database
         * sequence.
         */
        private static final String SQL_STRING = "INSERT INTO " + TASK_TABLE_NAME + " VALUES(?,?,?,?,?)";
        
        public InsertTask() {
            super(SQL_STRING);
        }

        public int execute(TaskImpl task) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setLong(1, task.getNum());
            pstmt.setString(2, task.getJobID().toString());
            pstmt.setInt(3, task.getState());
            pstmt.setString(4, task.getID().toString());
            pstmt.setBytes(5, getSerializedBytesAndSetStorageSize(task));
        	final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return executeType;
        }
    }

    class UpdateTask extends CachedPreparedStatement {

        /**
         * Only the serialized bytes and the state column change, so seqnum and jobid set at insert
         * are kept.
         */
        private static final String SQL_STRING = "UPDATE " + TASK_TABLE_NAME + " SET task = ?, state = ? WHERE taskid = ?";

        public UpdateTask() {
            super(SQL_STRING);
        }

        public int execute(TaskImpl task) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setBytes(1, getSerializedBytesAndSetStorageSize(task));
            pstmt.setInt(2, task.getState());
            pstmt.setString(3, task.getID().toString());
        	final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);      	
            return executeType;
        }

    }

    class UpdateJob extends CachedPreparedStatement {

        /**
         * Only the job bytes and state column are rewritten; the sequence number, queue position
         * and type stay as they were.
         */
        private static final String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET job = ?, state = ? WHERE jobid = ?";

        public UpdateJob() {
            super(SQL_STRING);
        }

        public int execute(JobImpl job) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setBytes(1, getSerializedBytesAndSetStorageSize(job));
            pstmt.setInt(2, job.getState());
            pstmt.setString(3, job.getID().toString());
        	final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return executeType;
        }
    }

    class DeleteJob extends CachedPreparedStatement {

        /**
         * Removes only the job row; rows in the task table are not touched by this statement.
         */
        private static final String SQL_STRING = "DELETE FROM " + JOB_TABLE_NAME + " WHERE jobid = ?";
        
        public DeleteJob() {
            super(SQL_STRING);
        }
        
        public int execute(Uuid jobId) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobId.toString());
        	final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return executeType;
        }
    }

    class DeleteTask extends CachedPreparedStatement {

        private static final String SQL_STRING = "DELETE FROM " + TASK_TABLE_NAME + " WHERE taskid = ?";

        public DeleteTask() {
            super(SQL_STRING);
        }

        public int execute(Uuid taskID) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, taskID.toString());
        	final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return executeType;
        }
    }

    /**
     * Deletes every task row that belongs to one job and returns the number of rows deleted.
     */
    class DeleteTasksByJobId extends CachedPreparedStatement {

        private static final String SQL_STRING = "DELETE FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";

        public DeleteTasksByJobId() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID) throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            pstmt.setString(1, jobID.toString());
        	final int executeType = pstmt.executeUpdate();
            releaseStatement(pstmt);        	
            return executeType;
        }
    }
    
    class GetFileSize extends CachedPreparedStatement{
        
        /**
         * Reads the H2 settings row named info.FILE_SIZE from INFORMATION_SCHEMA.SETTINGS; getLong
         * converts its SETTING_VALUE.
         */
        private static final String SQL_STRING = "SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS " +
                                                 "WHERE SETTING_NAME = 'info.FILE_SIZE'";
                
        
        public GetFileSize() {
            super(SQL_STRING);
        }
        
        public long execute() throws SQLException {
        	PreparedStatement pstmt = getStatement(fConn);
            ResultSet rs = pstmt.executeQuery();
            // Stays 0 when the settings row is absent, and that 0 is what getSizeOnDisk returns.
            long uuid = 0;
            if (rs.next()) {
                uuid = rs.getLong(1);
            }
            rs.close();
            releaseStatement(pstmt);            
            return uuid;
        }

    }
}
