/*
 * Persists jobs, tasks and their binary data in three H2 tables over a single pooled JDBC
 * connection, and keeps a queue order for jobs through a queue-number column. Most public methods
 * check their arguments for null, delegate to one or two inner statement classes, and turn any
 * SQLException into a storage-specific exception with a fixed error code, usually logging it
 * first. Each inner class holds one fixed SQL string, binds parameters on a statement obtained
 * through getStatement(fConn), reads or writes rows, and hands the statement back through
 * releaseStatement. Every write to the data table passes through one fair semaphore, so such
 * writes run one at a time on this instance, while job and task writes and all reads do not take
 * it. Jobs and tasks are stored as objects and rebuilt by deserialization together with their
 * seqnum and state columns.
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
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

/**
 * Holds one connection from the pool for its whole life: the constructor opens it and close()
 * hands it back, so every statement object below executes on that same connection, fConn.
 */
public class H2DatabaseStorage implements DatabaseStorage {

    /**
     * Names of the database sequences drawn by NEXTVAL: data rows and job rows each take a fresh
     * seqnum from their own sequence, and AddToJobQueue takes each new queuenum from the queue
     * sequence.
     */
    private static final String DATA_SEQUENCE_NAME = "data_seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    private static final String JOB_QUEUE_SEQUENCE_NAME = "job_queue_seq_key";

    /**
     * Single-quoted forms of the sequence names, usable as SQL string literals; the statements
     * below instead write the quotes inline inside NEXTVAL('...').
     */
    private static final String QUOTED_DATA_SEQUENCE_NAME = "'" + DATA_SEQUENCE_NAME + "'";
    private static final String QUOTED_JOB_SEQUENCE_NAME = "'" + JOB_SEQUENCE_NAME + "'";
    private static final String QUOTED_JOB_QUEUE_SEQUENCE_NAME = "'" + JOB_QUEUE_SEQUENCE_NAME + "'";

    /**
     * Table names spliced into each SQL string when the class loads; changing one renames it in
     * every statement that uses it, including the join in SelectJobsByJobStateWithTasksInState.
     */
    private static final String TASK_TABLE_NAME =  "task_table";
    private static final String JOB_TABLE_NAME =  "job_table";
    private static final String DATA_TABLE_NAME =  "data_table";

    /**
     * One-permit fair semaphore that every data-table write acquires around executeUpdate, so at
     * most one INSERT, UPDATE or DELETE on the data table runs at a time through this instance.
     * Fairness hands the permit to waiting threads in arrival order. Reads and job or task writes
     * never take it, and acquireUninterruptibly keeps a thread waiting even if it is interrupted.
     */
    private Semaphore fDataTableWriteLock = new Semaphore(1, true);

    // Prepared Statement objects
    private transient SelectTaskById                             fSelectTaskById;
    /**
     * Statement holders are built once in initializeStatements and reused on every call; each
     * reads fConn when it executes rather than when it is constructed. Being transient, they are
     * skipped by default Java serialization.
     */
    private transient SelectTasksByState                         fSelectTasksByState;
    private transient SelectTasksByJobId                         fSelectTasksByJobId;
    private transient CountTasksByJobId                          fCountTasksByJobId;
    private transient CountTasksByJobIdAndState                  fCountTasksByJobIdAndState;    
    private transient CountTasksByJobIdAndBeforeState            fCountTasksByJobIdAndBeforeState;
    private transient SelectTasksByJobIdAndState                 fSelectTasksByJobIdAndState;
    private transient SelectTasksByJobIdAndArrayOfStates         fSelectTasksByJobIdAndArrayOfStates;
    private transient SelectNumberOfTasksByJobIdAndState         fSelectNumberOfTasksByJobIdAndState;
    private transient SelectTasksByJobIdAndBeforeState           fSelectTasksByJobIdAndBeforeState;
    private transient SelectTaskAndNumsByJobId                   fSelectTaskAndNumsByJobId;
       
    private transient SelectDataById                             fSelectDataById;
    private transient SelectDataIDByJobIDAndKey                  fSelectDataIDByJobIDAndKey;
    private transient SelectAllKeysForJob                        fSelectAllKeysForJob;
    private transient AssociateDataWithKey                       fAssociateDataWithKey;
    private transient DisassociateDataWithKey                    fDisassociateDataWithKey;
        
    private transient SelectJobById                              fSelectJobById;
    private transient SelectJobsByState                          fSelectJobsByState;
    private transient SelectJobsByJobStateWithTasksInState       fSelectJobsByJobStateWithTasksInState;
    private transient SelectJobsAndTypesByState                  fSelectJobsAndTypesByState;
    private transient SelectJobsAndTypesByArrayOfStates          fSelectJobsAndTypesByArrayOfStates;
    private transient SelectPreviousQueuedJob                    fSelectPreviousQueuedJob;
    private transient SelectNextQueuedJob                        fSelectNextQueuedJob;
    private transient SwapQueuedJobs                             fSwapQueuedJobs;
    private transient ReadJobState                               fReadJobState;
    private transient SelectFirstJobByState                      fSelectFirstJobByState;    
    private transient SelectJobsAndTypes                         fSelectJobsAndTypes;
    private transient AddToJobQueue                              fAddToJobQueue;
    private transient RemoveFromJobQueue                         fRemoveFromJobQueue;
    
    private transient InsertData                                 fInsertData;
    private transient CopyData                                   fCopyData;
    private transient UpdateData                                 fUpdateData;
    private transient AppendToData                               fAppendToData;
    private transient DeleteDataForJobAndTasks                   fDeleteDataForJobAndTasks;
    private transient DeleteDataForTask                          fDeleteDataForTask;
    private transient DeleteData                                 fDeleteData;    
    private transient InsertTask                                 fInsertTask;
    private transient UpdateTask                                 fUpdateTask;
    private transient DeleteTask                                 fDeleteTask;
    private transient DeleteTasksByJobId                         fDeleteTasksByJobId;
    private transient InsertJob                                  fInsertJob;
    private transient UpdateJob                                  fUpdateJob;
    private transient DeleteJob                                  fDeleteJob;

    /**
     * The one connection every statement holder uses; it is assigned in the constructor and not
     * replaced afterwards.
     */
    private transient Connection fConn;
    /**
     * Pool that supplied fConn; close() returns the connection to this same pool.
     */
    private transient DatabaseConnectionPool fDatabaseConnectionPool;

    /**
     * Opens the connection before any statement holder exists. The assertion is evaluated only
     * when the JVM runs with assertions enabled.
     */
    public H2DatabaseStorage(final DatabaseConnectionPool connectionPool) throws StorageInitException {
        fDatabaseConnectionPool = connectionPool;
        fConn = fDatabaseConnectionPool.openConnectionToDatabase();
        assert fConn != null : "Exceeded maximum number of connections to the database";
        // The holders' constructors take only their SQL string, so building them after fConn is
        // set and in any order among themselves gives the same result.
        initializeStatements();
    }

    /**
     * Creates one holder per SQL statement. Any field that a public method uses must be assigned
     * here, otherwise that method throws NullPointerException on its first call.
     */
    private void initializeStatements() {
        fSelectTaskById                              = new SelectTaskById();
        fSelectTasksByState                          = new SelectTasksByState();
        fSelectTasksByJobId                          = new SelectTasksByJobId();
        fSelectTasksByJobIdAndState                  = new SelectTasksByJobIdAndState();
        fSelectTasksByJobIdAndArrayOfStates          = new SelectTasksByJobIdAndArrayOfStates();        
        fSelectNumberOfTasksByJobIdAndState          = new SelectNumberOfTasksByJobIdAndState();        
        fSelectTasksByJobIdAndBeforeState            = new SelectTasksByJobIdAndBeforeState();
        fSelectTaskAndNumsByJobId                    = new SelectTaskAndNumsByJobId();
        fSelectJobById                               = new SelectJobById();
        fSelectJobsByState                           = new SelectJobsByState();
        fSelectJobsByJobStateWithTasksInState        = new SelectJobsByJobStateWithTasksInState();
        fSelectJobsAndTypesByState                   = new SelectJobsAndTypesByState();
        fSelectJobsAndTypesByArrayOfStates           = new SelectJobsAndTypesByArrayOfStates();
        fSelectPreviousQueuedJob                     = new SelectPreviousQueuedJob();
        fSelectNextQueuedJob                         = new SelectNextQueuedJob();
        fSwapQueuedJobs                              = new SwapQueuedJobs();
        fReadJobState                                = new ReadJobState();
        fSelectJobsAndTypes                          = new SelectJobsAndTypes();
        fSelectFirstJobByState                       = new SelectFirstJobByState();
        fSelectDataById                              = new SelectDataById();
        fSelectDataIDByJobIDAndKey                   = new SelectDataIDByJobIDAndKey();
        fSelectAllKeysForJob                         = new SelectAllKeysForJob();
        fAssociateDataWithKey                        = new AssociateDataWithKey();
        fDisassociateDataWithKey                     = new DisassociateDataWithKey();
        fCountTasksByJobId                           = new CountTasksByJobId();
        fCountTasksByJobIdAndState                   = new CountTasksByJobIdAndState();
        fCountTasksByJobIdAndBeforeState             = new CountTasksByJobIdAndBeforeState();
        fAddToJobQueue                               = new AddToJobQueue();
        fRemoveFromJobQueue                          = new RemoveFromJobQueue();                
        fInsertData                                  = new InsertData();
        fInsertTask                                  = new InsertTask();
        fInsertJob                                   = new InsertJob();
        fCopyData                                    = new CopyData();
        fUpdateData                                  = new UpdateData();
        fUpdateTask                                  = new UpdateTask();
        fUpdateJob                                   = new UpdateJob();
        fAppendToData                                = new AppendToData();
        fDeleteData                                  = new DeleteData();
        fDeleteDataForJobAndTasks                    = new DeleteDataForJobAndTasks();
        fDeleteDataForTask                           = new DeleteDataForTask();
        fDeleteTask                                  = new DeleteTask();
        fDeleteTasksByJobId                          = new DeleteTasksByJobId();        
        fDeleteJob                                   = new DeleteJob();
    }

    @Override
    public void close() throws StorageException {
        // Returns the connection to the pool; the statement holders stay assigned.
        fDatabaseConnectionPool.closeConnection(fConn);
    }

    @Override
    public int getCacheSize() {
        // No cache is kept by this storage, so a caller asking for its size gets
        // UnsupportedOperationException instead of a number.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uuid putJob(final JobImpl job) throws WorkUnitStorageException {
        // A null job is ignored and yields null instead of an ID; nothing is written.
        if (job == null) {
            return null;
        }
        // The returned ID is the job's own, read before the insert; the insert count from
        // InsertJob is not inspected.
        final Uuid id = job.getID();
        try {
            fInsertJob.execute(job);
        } catch (SQLException e) {
            // Insert failures are logged at SEVERE with the job's string form and rethrown as
            // WriteJobException carrying the SQLException as cause.
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write job, " + job + ", to the job manager database.", e);
            throw new WriteJobException(e);
        }
        return id;
    }
    
    /**
     * Carries the WriteJobError code for a failed job insert.
     */
    private static final class WriteJobException extends WorkUnitStorageException {
        WriteJobException(final SQLException cause) {
            super(StorageErrorCode.WriteJobError, cause);
        }
    }

    @Override
    public Uuid putTask(final TaskImpl task) throws WorkUnitStorageException {
        // Same contract as putJob: a null task yields null, otherwise the task's own ID is
        // returned after the insert.
        if (task == null) {
            return null;
        }
        final Uuid id = task.getID();
        try {
            fInsertTask.execute(task);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write task, " + task + ", to the job manager database.", e);
            throw new WriteTaskException(e);
        }
        return id;
    }

    /**
     * Carries the WriteTaskError code for a failed task insert.
     */
    private static final class WriteTaskException extends WorkUnitStorageException {
        WriteTaskException(final SQLException cause) {
            super(StorageErrorCode.WriteTaskError, cause);
        }
    }

    @Override
    public long putJobData(final Uuid jobID, final Uuid dataID, final InputStream data) throws DataStorageException {
        // If either ID is null nothing is written, the stream is left unread and 0 is returned.
        if (jobID != null && dataID != null) {
            try {
                // Wrapping the stream lets the method report how many bytes the driver actually
                // read during the insert; a 4096-byte stream fully consumed returns 4096.
                CountingInputStream countingData = new CountingInputStream(data);
                fInsertData.execute(jobID, dataID, countingData);
                // The count is read only after execute returns, by which point the insert has
                // consumed the stream.
                return countingData.getByteCount();
            } catch (SQLException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write job data to the H2 database", e);
                throw new PutDataException(e);
            }
        } else {
            return 0;
        }
    }

    @Override
    public long putTaskData(final Uuid jobID, final Uuid taskID, final Uuid dataID, final InputStream data)
            throws DataStorageException {
        // Same as putJobData, but the row also records the task ID, so DeleteDataForTask can
        // remove it by task while DeleteDataForJobAndTasks still removes it by job.
        if (jobID != null && taskID!= null && dataID != null) {
            try {
                CountingInputStream countingData = new CountingInputStream(data);
                fInsertData.execute(jobID, taskID, dataID, countingData);
                return countingData.getByteCount();
            } catch (SQLException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write task data to the H2 database", e);
                throw new PutDataException(e);
            }
        } else {
            return 0;
        }
    }

    /**
     * Shared by both put methods and by the key association and disassociation methods, which all
     * report under the PutDataError code.
     */
    private static final class PutDataException extends DataStorageException {
        PutDataException(final SQLException cause) {
            super(DataStorageErrorCode.PutDataError, cause);
        }
    }

    @Override
    public WorkUnitImpl readWorkUnit(final Uuid id) throws WorkUnitNotFoundException {
        // A null ID is rejected up front, before any statement would call toString() on it.
        if (id == null) {
            throw new NullWorkUnitIDException();
        }
        return readWorkUnitFromDatabase(id);
    }

    /**
     * Reads the work units one by one. Reading stops at the first ID that is <code>null</code> or cannot be found,
     * and the resulting exception is propagated to the caller.
     */
    @Override
    public WorkUnitImpl[] readWorkUnit(final Uuid[] ids) throws WorkUnitNotFoundException {
        // Results are positioned like ids; when an exception stops the loop the partly filled
        // array is discarded and nothing is returned.
        WorkUnitImpl[] workunits = new WorkUnitImpl[ids.length];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == null) {
                throw new NullWorkUnitIDException();
            }
            workunits[i] = readWorkUnitFromDatabase(ids[i]);
        }
        return workunits;
    }

    /**
     * ID value <code>null</code> passed to method requiring non-<code>null</code> argument
     */
    private static final class NullWorkUnitIDException extends WorkUnitNotFoundException {
        NullWorkUnitIDException() {
            super(StorageErrorCode.NullWorkUnitID);
        }
    }

    @Override
    public Uuid[][] readTasksByJobID(final Uuid[] jobIDs) throws StorageException {
        // One query per job ID: entry i holds the task IDs of jobIDs[i] in seqnum order, and a
        // null entry yields an empty array because the single-ID overload returns early on null.
        final Uuid[][] jobIDAndArrayOfTasks = new Uuid[jobIDs.length][];
        for (int i = 0; i < jobIDs.length; i++) {
            jobIDAndArrayOfTasks[i] = readTasksByJobID(jobIDs[i]);
        }
        return jobIDAndArrayOfTasks;
    }

    @Override
    public Uuid[][][] readTasksByJobIDAndState(final Uuid[] jobIDs, final int[][] states) throws WorkUnitStorageException {
        // Slot i pairs jobIDs[i] with states[i], and each slot holds one task-ID array per state.
        // With a null jobIDs the result still has states.length slots, each an empty array.
        final Uuid[][][] jobIDTaskId = new Uuid[states.length][0][0];
        if (jobIDs == null) {
            return jobIDTaskId;
        }
        for (int i = 0; i < jobIDs.length; i++) {
            jobIDTaskId[i] = readTasksByJobIDAndState(jobIDs[i], states[i]);
        }
        return jobIDTaskId;
    }

    /**
     * Tries the task table first and falls back to the job table only when the task lookup throws
     * TaskNotFoundException, which readTask also raises for SQL and deserialization errors. So a
     * database failure on both tables reaches the caller as a plain not-found, with the cause
     * visible only in the logs.
     */
    private WorkUnitImpl readWorkUnitFromDatabase(final Uuid workUnitID) throws WorkUnitNotFoundException {
        // Attempt to read the work unit from the Task table
        final WorkUnitImpl task;
        try {
            task = readTask(workUnitID);
        } catch (TaskNotFoundException taskEx) {
            // If Task table read fails, attempt to read the work unit from the Job table
            try {
                return readJob(workUnitID);
            } catch (JobNotFoundException jobEx) {
                // If the Job table read fails, bounce the WorkUnitNotFoundException
                PackageInfo.LOGGER.log(Level.FINE,  "Work unit not found in database, id: " + workUnitID);
                throw new WorkUnitNotFoundException();
            }
        }
        return task;
    }

    /**
     * Converts both a missing row (null from SelectJobById) and any SQL or deserialization failure
     * into JobNotFoundException; failures are logged at INFO and attached as the cause.
     */
    private JobImpl readJob(final Uuid workUnitID) throws JobNotFoundException {
        final JobImpl job;
        try {
            job = fSelectJobById.execute(workUnitID);
            if (job == null) {
                throw new JobNotFoundException();
            }
        } catch (final SQLException | WorkUnitStorageException exception) {
            PackageInfo.LOGGER.log(Level.INFO, "Could not read job: " + workUnitID + " from the job manager database.", exception);
            throw new JobNotFoundException(exception);
        }
        return job;
    }

    /**
     * Task counterpart of readJob: a missing row and any SQL or deserialization failure both
     * become TaskNotFoundException.
     */
    private TaskImpl readTask(final Uuid workUnitID) throws TaskNotFoundException {
        final TaskImpl task;
        try {
            task = fSelectTaskById.execute(workUnitID);
            if (task == null) {
                throw new TaskNotFoundException();
            }
        } catch (final SQLException | WorkUnitStorageException exception) {
            PackageInfo.LOGGER.log(Level.INFO, "Could not read task: " + workUnitID + " from the job manager database.", exception);
            throw new TaskNotFoundException(exception);
        }
        return task;
    }

    @Override
    public byte[] readData(final Uuid dataID) throws DataStorageException {
        // The assertion is checked only with assertions enabled; the statement calls toString() on
        // dataID either way.
        assert dataID != null : "cannot read null data";
        try {
            // Loads the whole blob into one byte array; an unknown ID surfaces as
            // H2DataNotFoundException from the statement rather than as an empty array.
            return fSelectDataById.execute(dataID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read data from H2 database", e);
            throw new ReadDataException(e);
        }
    }

    @Override
    public long readData(final Uuid dataID, final OutputStream stream) throws DataStorageException {
        // Streams the blob into the caller's stream instead of buffering it whole, and returns the
        // number of bytes copied.
        assert dataID != null : "cannot read null data";
        try {
            return fSelectDataById.execute(dataID, stream);
        } catch (SQLException | IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read data from H2 database", e);
            throw new ReadDataException(e);
        }
    }

    /**
     * Shared by the read paths, including the key lookups, under the ReadDataError code.
     */
    private static final class ReadDataException extends DataStorageException {
        ReadDataException(final Exception cause) {
            super(DataStorageErrorCode.ReadDataError, cause);
        }
    }

    /**
     * @param jobId the ID of the job being promoted
     */
    @Override
    public void promoteJob(final Uuid jobId) throws WorkUnitStorageException, WorkUnitStateException {
        // Promotion swaps queue numbers with the nearest earlier job whose state value is 1.
        // Example: queuenums A=3, B=5, C=9; promoting C finds B, and the swap leaves C=5 and B=9.
        assert jobId != null : "Called promoteJob with a null jobid";

        // Find queued job before this one
        final Uuid otherJob;
        try {
            otherJob = fSelectPreviousQueuedJob.execute(jobId);

            if (otherJob != null) {
                // Swap queue number with other job
                int rowsChanged = fSwapQueuedJobs.execute(jobId, otherJob);
                assert rowsChanged == 2;
            } else if (fReadJobState.execute(jobId) != 1) {
                throw new IncorrectStateToPromoteJobException();
            }
        } catch (final SQLException exception) {
            // SQL failures are wrapped without logging, unlike most methods here.
            throw new PromoteJobException(exception);
        }

    }

    /**
     * Carries the PromoteJobError code for SQL failures during promotion.
     */
    private static final class PromoteJobException extends WorkUnitStorageException {
        PromoteJobException(final Exception cause) {
            super(StorageErrorCode.PromoteJobError, cause);
        }
    }

    /**
     * @param jobId the ID of the job being demoted
     */
    @Override
    public void demoteJob(final Uuid jobId) throws WorkUnitStorageException, WorkUnitStateException {
        // Mirror of promoteJob: swaps with the nearest later job in state 1. Example: queuenums
        // A=3, B=5; demoting A leaves A=5 and B=3, while demoting the last job in state 1 changes
        // nothing.
        assert jobId != null : "Called demoteJob with a null jobid";

        // Find queued job after this one
        final Uuid otherJob;
        try {
            otherJob = fSelectNextQueuedJob.execute(jobId);

            if (otherJob != null) {
                // Swap queue number with other job
                int rowsChanged = fSwapQueuedJobs.execute(jobId, otherJob);
                assert rowsChanged == 2;
            } else if (fReadJobState.execute(jobId) != 1) {
                throw new IncorrectStateToDemoteJobException();
            }
        } catch (final SQLException exception) {
            throw new DemoteJobException(exception);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void updateCredentials(final UserCredentials credentials) {
        // Credentials play no part in this storage, so the call is only logged at INFO and
        // otherwise has no effect.
        PackageInfo.LOGGER.log(Level.INFO,
                               "updateCredentials called on H2DatabaseStorage, this is not expected.");
    }
    
    /**
     * Carries the DemoteJobError code for SQL failures during demotion.
     */
    private static final class DemoteJobException extends WorkUnitStorageException {
        DemoteJobException(final Exception cause) {
            super(StorageErrorCode.DemoteJobError, cause);
        }
    }

    /**
     * Updates the specified {@code WorkUnit} in the database.
     * @param workUnit work unit to be updated
     * @return number of rows updated
     * @throws WorkUnitStorageException if update fails
     * @throws IllegalArgumentException if first argument is neither an instance of JobImpl nor TaskImpl
     */
    @Override
    public int updateWorkUnit(final WorkUnitImpl workUnit) throws WorkUnitStorageException {
        // Dispatches on the runtime class; a null workUnit matches neither instanceof test and so
        // gets IllegalArgumentException.
        if (workUnit instanceof JobImpl) {
            return updateJob((JobImpl) workUnit);
        } else if (workUnit instanceof TaskImpl) {
            return updateTask((TaskImpl) workUnit);
        } else {
            throw new IllegalArgumentException(
                    "The WorkUnit must be an instance of JobImpl or of TaskImpl.");

        }
    }

    /**
     * Rewrites the stored job object and its state column in place; the returned count is 0 when
     * no row has that job ID, and this method does not treat that as an error.
     */
    private int updateJob(final JobImpl jobImpl) throws WorkUnitStorageException {
        try {
            return fUpdateJob.execute(jobImpl);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update job in the job manager database.", e);
            throw new UpdateJobException(e);
        }
    }

    private static final class UpdateJobException extends WorkUnitStorageException {
        UpdateJobException(final SQLException cause) {
            super(StorageErrorCode.UpdateJobError, cause);
        }
    }

    /**
     * Task counterpart of updateJob: rewrites the task object and state, returning the number of
     * rows matched by task ID.
     */
    private int updateTask(final TaskImpl taskImpl) throws WorkUnitStorageException {
        try {
            return fUpdateTask.execute(taskImpl);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update task in the job manager database.", e);
            throw new UpdateTaskException(e);
        }
    }

    private static final class UpdateTaskException extends WorkUnitStorageException {
        UpdateTaskException(final SQLException cause) {
            super(StorageErrorCode.UpdateTaskError, cause);
        }
    }

    @Override
    public long updateData(final Uuid dataID, final InputStream newData) throws DataStorageException {
        // A null dataID returns 0 without reading newData.
        if (dataID == null) {
            return 0;
        }
        try {
            // Replaces the whole blob of the row with the stream's contents; the returned value is
            // how many bytes were read from newData.
            CountingInputStream countingNewData = new CountingInputStream(newData);
            fUpdateData.execute(dataID, countingNewData);
            return countingNewData.getByteCount();
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update data in the H2 database", e);
            throw new UpdateDataException(e);
        }
    }

    private static final class UpdateDataException extends DataStorageException {
        UpdateDataException(final SQLException cause) {
            super(DataStorageErrorCode.UpdateDataError, cause);
        }
    }

    @Override
    public long appendToData(final Uuid dataID, final InputStream moreData) throws DataStorageException {
        // Same null rule as updateData: nothing is read or written and 0 comes back.
        if (dataID == null) {
            return 0;
        }
        try {
            // Concatenates moreData onto the existing blob; a 10-byte blob plus a 4-byte stream
            // becomes 14 bytes and the method returns 4, the size of the appended part rather than
            // the new total.
            CountingInputStream countingNewData = new CountingInputStream(moreData);
            fAppendToData.execute(dataID, countingNewData);
            return countingNewData.getByteCount();
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to append to data in the H2 database", e);
            throw new AppendDataException(e);
        }
    }

    private static final class AppendDataException extends DataStorageException {
        AppendDataException(final SQLException cause) {
            super(DataStorageErrorCode.AppendDataError, cause);
        }
    }

    @Override
    public void removeJob(final Uuid jobID) throws WorkUnitStorageException, WorkUnitNotFoundException {
        // A null ID is a no-op.
        if (jobID == null) {
            return;
        }
        try {
            // Task rows go first, then the job row; data rows are left for
            // removeDataForJobAndTasks. If no job row matched, JobNotFoundException follows after
            // any task rows with that job ID have already been deleted.
            fDeleteTasksByJobId.execute(jobID);
            int rowsUpdated = fDeleteJob.execute(jobID);
            if (rowsUpdated <= 0) {
                throw new JobNotFoundException();
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Failed to remove job from the job manager database.", e);
            throw new RemoveJobException(e);
        }
    }

    private static final class RemoveJobException extends WorkUnitStorageException {
        RemoveJobException(final SQLException cause) {
            super(StorageErrorCode.RemoveJobError, cause);
        }
    }

    @Override
    public void removeDataForJobAndTasks(final Uuid jobID) throws DataStorageException {
        // A null ID is a no-op.
        if (jobID == null) {
            return;
        }
        try {
            // Removes every data row tagged with the job ID, which covers task data too because
            // putTaskData stores the job ID on each task's data row.
            fDeleteDataForJobAndTasks.execute(jobID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to delete data for job in the H2 database", e);
            throw new JobDataRemoveException(e);
        }
    }

    private static final class JobDataRemoveException extends DataStorageException {
        JobDataRemoveException(final SQLException cause) {
            super(DataStorageErrorCode.JobDataRemoveError, cause);
        }
    }

    @Override
    public void removeTask(final Uuid taskID) throws WorkUnitStorageException {
        // A null ID is a no-op.
        if (taskID == null) {
            return;
        }
        try {
            // The task row is deleted before its data rows; each runs as its own statement, the
            // second under the data-table lock.
            fDeleteTask.execute(taskID);
            fDeleteDataForTask.execute(taskID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task not removed from the job manager database", e);
            throw new RemoveTaskException(e);
        }
    }

    private static final class RemoveTaskException extends WorkUnitStorageException {
        RemoveTaskException(final SQLException cause) {
            super(StorageErrorCode.RemoveTaskError, cause);
        }
    }

    @Override
    public void removeData(final Uuid dataID) throws DataStorageException {
        // Deletes every row carrying this data ID; an unknown ID deletes nothing and is not
        // reported.
        assert dataID != null : "cannot remove null data";
        try {
            fDeleteData.execute(dataID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to remove data from the H2 database", e);
            throw new WorkUnitDataRemoveException(e);
        }
    }

    private static final class WorkUnitDataRemoveException extends DataStorageException {
        WorkUnitDataRemoveException(final SQLException cause) {
            super(DataStorageErrorCode.WorkUnitDataRemoveError, cause);
        }
    }

    @Override
    public Uuid copyData(final Uuid dataID) throws DataStorageException {
        assert dataID != null : "cannot copy null data";

        Uuid copyID;
        try {
            // The copy ID is generated before the insert and returned to the caller; CopyData then
            // duplicates every row of the source data under that new ID with fresh seqnums.
            copyID = UuidFactory.generate();
            fCopyData.execute(dataID, copyID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to copy data in the H2 database", e);
            throw new CopyDataException(e);
        }
        return copyID;
    }

    private static final class CopyDataException extends DataStorageException {
        CopyDataException(final SQLException cause) {
            super(DataStorageErrorCode.CopyDataError, cause);
        }
    }

    @Override
    public Uuid[] readTasksByState(final int stateNum) throws WorkUnitStorageException {
        Uuid[] tasks;
        try {
            // All tasks in the given state across every job, in seqnum order.
            tasks = fSelectTasksByState.execute(stateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return tasks;
    }

    @Override
    public Uuid[] readTasksByJobID(final Uuid jobID) throws WorkUnitStorageException {
        // A null job ID returns this empty array without querying.
        Uuid[] tasks = new Uuid[0];
        if (jobID == null) {
            return tasks;
        }
        try {
            tasks = fSelectTasksByJobId.execute(jobID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return tasks;
    }

    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid jobID, final int[] statesNum) throws WorkUnitStorageException {
        // A null job ID returns statesNum.length empty arrays without querying.
        Uuid[][] tasks = new Uuid[statesNum.length][0];
        if (jobID == null) {
            return tasks;
        }
        try {
            // One state is filtered in SQL; several states are fetched in one pass over all the
            // job's tasks and split in Java, giving one array per requested state instead of one
            // query per state.
            if (statesNum.length == 1) {
                tasks[0] = fSelectTasksByJobIdAndState.execute(jobID, statesNum[0]);
            } else {
                tasks = fSelectTasksByJobIdAndArrayOfStates.execute(jobID, statesNum);
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return tasks;
    }

    @Override
    public Uuid[] readTasksByJobIDAndState(final Uuid jobID, final int stateNum, final int howMany)
            throws WorkUnitStorageException {

        Uuid[] tasks = new Uuid[0];
        // howMany below 1 or a null job yields an empty array without a query; otherwise at most
        // howMany task IDs come back in seqnum order.
        if ((jobID == null) || (howMany < 1)) {
            return tasks;
        }
        try {
            tasks = fSelectNumberOfTasksByJobIdAndState.execute(jobID, stateNum, howMany);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read a Task ID from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return tasks;
    }

    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobID, final int stateNum) throws WorkUnitStorageException,
            MJSException {
        Uuid[] tasks = new Uuid[0];
        if (jobID == null) {
            return tasks;
        }
        try {
            // Tasks whose state number is strictly less than stateNum: with stateNum 4, tasks in
            // states 1, 2 and 3 match, but state 4 itself does not.
            tasks = fSelectTasksByJobIdAndBeforeState.execute(jobID, stateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return tasks;
    }

    @Override
    public TaskIDAndNum[] readTasksAndNumsByJobID(final Uuid jobID) throws StorageException {
        TaskIDAndNum[] tasksAndNums;
        try {
            // Pairs each task ID with its seqnum, in seqnum order. jobID must not be null, because
            // the statement binds jobID.toString().
            tasksAndNums = fSelectTaskAndNumsByJobId.execute(jobID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read task IDs and nums from the job manager database", e);
            throw new ReadTasksException(e);
        }
        return tasksAndNums;
    }

    @Override
    public int countTasksByJobID(final Uuid jobID) throws WorkUnitStorageException {
        int count;
        try {
            // jobID must be non-null, since the statement binds jobID.toString(); a job with no
            // tasks counts 0.
            count = fCountTasksByJobId.execute(jobID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
        }
        return count;
    }

    @Override
    public int countTasksByJobIDAndState(final Uuid jobID, final int stateNum) throws WorkUnitStorageException {
        int count;
        try {
            // Counts tasks of the job in exactly stateNum.
            count = fCountTasksByJobIdAndState.execute(jobID, stateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
        }
        return count;
    }

    @Override
    public int countTasksByJobIDAndBeforeState(Uuid jobID, int stateNum) throws WorkUnitStorageException {
        int count;
        try {
            // Counts tasks of the job with a state number strictly below stateNum, matching
            // readTasksByJobIDAndBeforeState.
            count = fCountTasksByJobIdAndBeforeState.execute(jobID, stateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
        }
        return count;
    }

    /**
     * Shared by the three count methods under the CountTasksError code.
     */
    private static final class CountTasksException extends WorkUnitStorageException {
        CountTasksException(final SQLException cause) {
            super(StorageErrorCode.CountTasksError, cause);
        }
    }

    @Override
    public Uuid[] readJobsByState(final int stateNum) throws WorkUnitStorageException {
        Uuid[] jobs;
        try {
            // Job IDs in the given state, sorted by queuenum first and seqnum second.
            jobs = fSelectJobsByState.execute(stateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return jobs;
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(int jobStateNum, int taskStateNum) throws WorkUnitStorageException {
        Uuid[] jobs;
        try {
            // Job IDs whose job is in jobStateNum and which have at least one task in
            // taskStateNum; a job repeats once per matching task, so a job with three such tasks
            // appears three times.
            jobs = fSelectJobsByJobStateWithTasksInState.execute(jobStateNum, taskStateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return jobs;        
    }

    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws WorkUnitStorageException {
        JobIDAndMLType[] jobs;
        try {
            // Every job with its type and seqnum, in seqnum order, regardless of state.
            jobs = fSelectJobsAndTypes.execute();
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs and Types from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return jobs;        
    }

    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(final int[] stateNums) throws WorkUnitStorageException {
        // Same single-versus-many split as readTasksByJobIDAndState: one state is filtered in SQL,
        // several scan the whole job table once and sort rows into per-state arrays.
        JobIDAndMLType[][] jobs = new JobIDAndMLType[stateNums.length][0];
        try {
            if (stateNums.length == 1) {
                jobs[0] = fSelectJobsAndTypesByState.execute(stateNums[0]);
            } else {
                jobs = fSelectJobsAndTypesByArrayOfStates.execute(stateNums);
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs and Types from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return jobs;
    }

    @Override
    public Uuid readFirstJobByState(final int stateNum) throws WorkUnitStorageException {
        Uuid job;
        try {
            // The job with the lowest queuenum, then lowest seqnum, among jobs in stateNum, or
            // null when no job is in that state.
            job = fSelectFirstJobByState.execute(stateNum);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read a Job ID from the job manager database", e);
            throw new ReadJobsException(e);
        }
        return job;
    }

    @Override
    public void addToQueue(Uuid jobID) throws WorkUnitStorageException {
        try {
            // Gives the job a new value from the queue sequence, which SelectFirstJobByState and
            // the promote and demote queries then order by. The assertion expects one matched row
            // and is checked only with assertions enabled.
            int rowsChanged = fAddToJobQueue.execute(jobID);
            assert rowsChanged == 1;
        } catch (SQLException exception) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to add job to the job manager queue.", exception);
            throw new AddToQueueException(exception);
        }
    }

    /**
     * Carries the AddToQueueError code.
     */
    private static final class AddToQueueException extends WorkUnitStorageException {
        AddToQueueException(final Exception cause) {
            super(StorageErrorCode.AddToQueueError, cause);
        }
    }

    @Override
    public void removeFromQueue(Uuid jobID) throws WorkUnitStorageException {
        try {
            // Resets queuenum to the StorageHelpers.NOT_ON_JOB_QUEUE value, the same value
            // InsertJob writes for every new job.
            int rowsChanged = fRemoveFromJobQueue.execute(jobID);
            assert rowsChanged == 1;
        } catch (SQLException exception) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to remove job from the job manager queue.", exception);
            throw new RemoveFromQueueException(exception);
        }
    }

    /**
     * Carries the RemoveFromQueueError code.
     */
    private static final class RemoveFromQueueException extends WorkUnitStorageException {
        RemoveFromQueueException(final Exception cause) {
            super(StorageErrorCode.RemoveFromQueueError, cause);
        }
    }

    @Override
    public Pair<Uuid, Long> getDataIDForJobKey(Uuid jobID, String key) throws DataStorageException {
        final Pair<Uuid, Long> result;
        // Null arguments give null without a query, as does a key with no matching row.
        if (jobID == null || key == null) {
            result = null;
        } else {
            try {
                // Returns the data ID together with its blob length in bytes; if several rows of
                // the job share the key, only one of them is returned because the SQL ends in
                // LIMIT 1.
                result = fSelectDataIDByJobIDAndKey.execute(jobID, key);
            } catch (SQLException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read data from H2 database", e);
                throw new ReadDataException(e);
            }
        }
        return result;
    }

    @Override
    public Set<String> getAllJobKeys(Uuid jobID) throws DataStorageException {
        final Set<String> result;
        if (jobID == null) {
            // A null job ID gives an immutable empty set rather than null.
            result = Collections.emptySet();
        } else {
            try {
                // Collects the distinct non-null keys used by the job's data rows.
                result = fSelectAllKeysForJob.execute(jobID);
            } catch (SQLException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read data from H2 database", e);
                throw new ReadDataException(e);
            }
        }
        return result;
    }

    @Override
    public void associateJobKeyForData(Uuid jobID, String key, Uuid dataID) throws DataStorageException {
        // jobID is required to be non-null, but the update matches on dataID alone, so the key
        // attaches to whichever row carries that data ID.
        if (jobID == null || key == null || dataID == null) {
            return;
        }

        try {
            // Overwrites any key the row already had.
            fAssociateDataWithKey.execute(dataID, key);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write job data to the H2 database", e);
            throw new PutDataException(e);
        }
    }

    @Override
    public void disassociateDataForJobKey(Uuid dataID) throws DataStorageException {
        if (dataID == null) {
            return;
        }
        try {
            // Writes SQL NULL into the key column, so the row no longer appears in
            // getDataIDForJobKey or getAllJobKeys.
            fDisassociateDataWithKey.execute(dataID);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write job data to the H2 database", e);
            throw new PutDataException(e);
        }
    }

    /**
     * Rebuilds a TaskImpl from the first row for the ID, in seqnum order: seqnum and state come
     * from their own columns and the object from the task column's bytes. Returns null when no row
     * matches, which readTask turns into TaskNotFoundException.
     */
    class SelectTaskById extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT seqnum, state, task FROM " + TASK_TABLE_NAME
        + " WHERE taskid = ? ORDER BY seqnum";

        public SelectTaskById() {
            super(SQL_STRING);
        }

        public TaskImpl execute(Uuid taskID) throws SQLException, WorkUnitStorageException {
            TaskImpl task = null;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, taskID.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                long seqnum = rs.getLong(1);
                int state = rs.getInt(2);
                // try-with-resources closes the object stream whether create succeeds or throws.
                try (final ObjectInputStream oIS = new ObjectInputStream(rs.getBinaryStream(3))) {
                    task = TaskImpl.create(oIS, seqnum, state);
                } catch (IOException | ClassNotFoundException e) {
                    // The result set is closed and the statement released before throwing, because
                    // the cleanup below would otherwise be skipped.
                    rs.close();
                    releaseStatement(stmt);
                    throw new WorkUnitStorageException(StorageErrorCode.DeserializeTaskError, e);
                }
            }
            rs.close();
            releaseStatement(stmt);
            return task;
        }
    }

    /**
     * Collects IDs into a Vector and then copies them into an array sized to the row count, so an
     * unknown job yields an empty array, never null. The read-ID statements below follow the same
     * pattern.
     */
    class SelectTasksByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? ORDER BY seqnum";

        public SelectTasksByJobId() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobID) throws SQLException {
            Uuid[] tasks;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            while (rs.next()) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            tasks = new Uuid[v.size()];
            v.toArray(tasks);
            return tasks;
        }
    }

    /**
     * Filters on state alone, across all jobs.
     */
    class SelectTasksByState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME
        + " WHERE state = ? ORDER BY seqnum";

        public SelectTasksByState() {
            super(SQL_STRING);
        }
        
        public Uuid[] execute(int stateNum) throws SQLException {
            Uuid[] tasks;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, stateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            while (rs.next()) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            tasks = new Uuid[v.size()];
            v.toArray(tasks);
            return tasks;
        }
    }

    /**
     * Filters on both job and state in SQL; used when exactly one state is requested.
     */
    class SelectTasksByJobIdAndState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? AND state = ? ORDER BY seqnum";

        public SelectTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobID, int stateNum) throws SQLException {
            Uuid[] tasks;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, stateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            while (rs.next()) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            tasks = new Uuid[v.size()];
            v.toArray(tasks);
            return tasks;
        }

    }

    /**
     * Reads every task of the job with its state and keeps only rows whose state was requested, so
     * one query serves any number of states.
     */
    class SelectTasksByJobIdAndArrayOfStates extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid, state FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? ORDER BY seqnum";

        public SelectTasksByJobIdAndArrayOfStates() {
            super(SQL_STRING);
        }

        public Uuid[][] execute(Uuid jobID, int[] statesNum) throws SQLException {
            Uuid[][] tasks;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            ResultSet rs = stmt.executeQuery();

            // Sort a copy of the statesNum array so that we
            // can use Arrays.binarySearch below.
            int[] sortedStatesNum = statesNum.clone();
            Arrays.sort(sortedStatesNum);
            // Every requested state gets an empty list up front, so a state with no tasks still
            // has an entry; a repeated state shares one list.
            HashMap<Integer, Vector<Uuid>> innerMap = new HashMap<Integer, Vector<Uuid>>();
            for (int stateNum : statesNum) {
                innerMap.put(stateNum, new Vector<Uuid>());
            }
            while (rs.next()) {
                int stateNum = rs.getInt(2);
                // Make sure that we care about this state
                if (Arrays.binarySearch(sortedStatesNum, stateNum) >= 0) {
                    // Example: requested {5, 2} sorts to {2, 5}; a row in state 3 has a negative
                    // search result and is skipped, and a row in state 5 joins the list for 5.
                    // Rows keep their seqnum order within each list.
                    Uuid uuid = UuidFactory.create(rs.getString(1));
                    innerMap.get(stateNum).add(uuid);
                }
            }
            rs.close();
            releaseStatement(stmt);
            // Now that we have an Map of stateNum to
            // Vector<Uuid>, we need to turn that into an
            // array of Vectors and ensure order.
            tasks = StorageHelpers.createArrayOfUuids(statesNum, innerMap);
            return tasks;
        }
    }

    /**
     * Same SQL as SelectTasksByJobIdAndState, but the loop stops once howMany IDs are collected.
     */
    class SelectNumberOfTasksByJobIdAndState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? AND state = ? ORDER BY seqnum";

        public SelectNumberOfTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobID, int stateNum, int howMany) throws SQLException {
            Uuid[] tasks;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, stateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            // rs.next() is tested before the size check, so the cursor moves one row past the last
            // kept one; with howMany 2 and five matches, the first two by seqnum are returned.
            while ((rs.next()) && (v.size() < howMany)) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            tasks = new Uuid[v.size()];
            v.toArray(tasks);
            return tasks;
        }

    }

    /**
     * Strict less-than on the state column, so stateNum itself is excluded.
     */
    class SelectTasksByJobIdAndBeforeState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? AND state < ? ORDER BY seqnum";

        public SelectTasksByJobIdAndBeforeState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(Uuid jobID, int stateNum) throws SQLException {
            Uuid[] tasks;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, stateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            while (rs.next()) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            tasks = new Uuid[v.size()];
            v.toArray(tasks);
            return tasks;
        }
    }

    /**
     * Returns ID and seqnum pairs for the job, the seqnum read as a long.
     */
    class SelectTaskAndNumsByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT taskid, seqnum FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? ORDER BY seqnum"; // TODO: remove the order by clause?

        public SelectTaskAndNumsByJobId() {
            super(SQL_STRING);
        }

        public TaskIDAndNum[] execute(Uuid jobID) throws SQLException {
            TaskIDAndNum[] temp;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            ResultSet rs = stmt.executeQuery();
            Vector<TaskIDAndNum> v = new Vector<TaskIDAndNum>();
            while (rs.next()) {
                TaskIDAndNum taskIDAndNum = new TaskIDAndNum(UuidFactory.create(rs.getString(1)), rs.getLong(2));
                v.add(taskIDAndNum);
            }
            rs.close();
            releaseStatement(stmt);
            temp = new TaskIDAndNum[v.size()];
            v.toArray(temp);
            return temp;

        }

    }

    /**
     * Only the first row is read; the ordering puts the smallest queuenum first and breaks ties by
     * seqnum.
     */
    class SelectFirstJobByState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME
            + " WHERE state = ? ORDER BY queuenum, seqnum";

        public SelectFirstJobByState() {
            super(SQL_STRING);
        }

        public Uuid execute(int stateNum) throws SQLException {
            Uuid job = null;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, stateNum);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                job = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(stmt);
            return job;
        }
    }

    /**
     * Job counterpart of SelectTaskById, with an extra type column; returns null when no row
     * matches.
     */
    class SelectJobById extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT seqnum, state, type, job FROM " + JOB_TABLE_NAME
        + " WHERE jobid = ? ORDER BY seqnum";

        public SelectJobById() {
            super(SQL_STRING);
        }

        public JobImpl execute(Uuid jobID) throws SQLException, WorkUnitStorageException {
            JobImpl theJob = null;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                long seqnum = rs.getLong(1);
                int state = rs.getInt(2);
                int type = rs.getInt(3);
                try (final ObjectInputStream oIS = new ObjectInputStream(rs.getBinaryStream(4))) {
                    // type is passed to create alongside seqnum and state, matching the type
                    // column InsertJob fills from getJobMLType.
                    theJob = JobImpl.create(oIS, seqnum, state, type);
                } catch (IOException | ClassNotFoundException e) {
                    // Cleanup happens here before throwing, as the normal close below would be
                    // skipped.
                    rs.close();
                    releaseStatement(stmt);
                    throw new WorkUnitStorageException(StorageErrorCode.DeserializeJobError, e);
                }
            }
            rs.close();
            releaseStatement(stmt);
            return theJob;
        }
    }

    /**
     * Same ordering as SelectFirstJobByState, but returns every matching job.
     */
    class SelectJobsByState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME
            + " WHERE state = ? ORDER BY queuenum, seqnum";

        public SelectJobsByState() {
            super(SQL_STRING);
        }

        public Uuid[] execute(int stateNum) throws SQLException {
            Uuid[] jobs;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, stateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            while (rs.next()) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            jobs = new Uuid[v.size()];
            v.toArray(jobs);
            return jobs;
        }
    }

    /**
     * The inner join yields one row per task that meets both state conditions, so a job ID repeats
     * once per such task; rows come out in task seqnum order.
     */
    class SelectJobsByJobStateWithTasksInState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT " + TASK_TABLE_NAME
            + ".jobid " + " FROM " + TASK_TABLE_NAME + " INNER JOIN " + JOB_TABLE_NAME + " ON " + TASK_TABLE_NAME + ".jobid = " + JOB_TABLE_NAME
            + ".jobid" + " WHERE " + JOB_TABLE_NAME + ".state = ? AND " + TASK_TABLE_NAME + ".state = ? ORDER BY "
            + TASK_TABLE_NAME + ".seqnum";

        public SelectJobsByJobStateWithTasksInState() {
             super(SQL_STRING);
        }

        public Uuid[] execute(int jobStateNum, int taskStateNum) throws SQLException {
            Uuid[] jobs;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, jobStateNum);
            stmt.setInt(2, taskStateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<Uuid> v = new Vector<Uuid>();
            while (rs.next()) {
                Uuid uuid = UuidFactory.create(rs.getString(1));
                v.add(uuid);
            }
            rs.close();
            releaseStatement(stmt);
            jobs = new Uuid[v.size()];
            v.toArray(jobs);
            return jobs;
        }
    }

    /**
     * Both the state filter and the queue order happen in SQL; each row becomes a JobIDAndMLType
     * of ID, type and seqnum.
     */
    class SelectJobsAndTypesByState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid, type, seqnum FROM " + JOB_TABLE_NAME
            + " WHERE state = ? ORDER BY queuenum, seqnum";

        public SelectJobsAndTypesByState() {
            super(SQL_STRING);
        }

        public JobIDAndMLType[] execute(int stateNum) throws SQLException {
            JobIDAndMLType[] temp;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, stateNum);
            ResultSet rs = stmt.executeQuery();
            Vector<JobIDAndMLType> v = new Vector<JobIDAndMLType>();
            while (rs.next()) {
                JobIDAndMLType jobIDAndType = new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2), rs.getLong(3));
                v.add(jobIDAndType);
            }
            rs.close();
            releaseStatement(stmt);
            temp = new JobIDAndMLType[v.size()];
            v.toArray(temp);
            return temp;
        }
    }

    /**
     * Has no WHERE clause and no parameters: it reads every job, ordered by state, then queue
     * position, then seqnum, and execute keeps only rows whose state was requested.
     */
    class SelectJobsAndTypesByArrayOfStates extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid, type, state, seqnum FROM " + JOB_TABLE_NAME
            + " ORDER BY state, queuenum, seqnum";

        public SelectJobsAndTypesByArrayOfStates() {
            super(SQL_STRING);
        }

        public JobIDAndMLType[][] execute(int[] statesNum) throws SQLException {
            JobIDAndMLType[][] temp;
            PreparedStatement stmt = getStatement(fConn);
            ResultSet rs = stmt.executeQuery();
            HashMap<Integer, Vector<JobIDAndMLType>> innerMap = new HashMap<Integer, Vector<JobIDAndMLType>>();
            for (int stateNum : statesNum) {
                innerMap.put(stateNum, new Vector<JobIDAndMLType>());
            }

            // Sort the statesNum array so that we
            // can use Arrays.binarySearch below.
            int[] sortedStatesNum = new int[statesNum.length];
            // A copy is sorted so that statesNum keeps the caller's order for the final
            // conversion.
            System.arraycopy(statesNum, 0, sortedStatesNum, 0, statesNum.length);
            Arrays.sort(sortedStatesNum);

            while (rs.next()) {
                int stateNum = rs.getInt(3);
                // Make sure that we care about this state
                if (Arrays.binarySearch(sortedStatesNum, stateNum) >= 0) {
                    // Column 4 is seqnum; column 3, the state, serves only for filtering and
                    // picking the list.
                    JobIDAndMLType jobIDAndJobMLType = new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2), rs.getLong(4));
                    innerMap.get(stateNum).add(jobIDAndJobMLType);
                }
            }
            rs.close();
            releaseStatement(stmt);
            // Now that we have an Map of stateNum to
            // Vector<JobID>, we need to turn that into an
            // array of Vectors and ensure order.
            temp = JobIDAndMLType.convertToJobAndTypesArray(statesNum, innerMap);
            return temp;
        }
    }

    /**
     * ?1 and ?2 are indexed parameters, so one bind fills each wherever it appears. The subquery
     * finds this job's queuenum if it is in state 1; the outer query picks the job in state 1 with
     * the largest smaller queuenum. Example: queued jobs at 3, 5 and 9; asking from 9 returns the
     * job at 5.
     */
    class SelectPreviousQueuedJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME
            + " WHERE state = ?1 AND queuenum < (" + " SELECT queuenum FROM "
            + JOB_TABLE_NAME + " WHERE jobid = ?2 AND state = ?1 LIMIT 1" + " )" + " ORDER BY queuenum DESC LIMIT 1";

        public SelectPreviousQueuedJob() {
            super(SQL_STRING);
        }

        public Uuid execute(Uuid jobId) throws SQLException {
            PreparedStatement stmt = getStatement(fConn);
            // Binds state 1 to both ?1 occurrences; only jobs in that state take part in queue
            // moves.
            stmt.setInt(1, 1);
            stmt.setString(2, jobId.toString());

            ResultSet rs = stmt.executeQuery();
            Uuid result = null;
            // LIMIT 1 allows at most one row, so the loop ends holding that row's ID, or null when
            // none exists.
            while (rs.next()) {
                result = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * The smallest queuenum above this job's among jobs in state 1; null when this job is last or
     * is not in that state.
     */
    class SelectNextQueuedJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME
            + " WHERE state = ?1 AND queuenum > (" + " SELECT queuenum FROM "
            + JOB_TABLE_NAME + " WHERE jobid = ?2 AND state = ?1 LIMIT 1" + " )" + " ORDER BY queuenum LIMIT 1";

        public SelectNextQueuedJob() {
            super(SQL_STRING);
        }

        public Uuid execute(Uuid jobId) throws SQLException {
            PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, 1);
            stmt.setString(2, jobId.toString());

            ResultSet rs = stmt.executeQuery();
            Uuid result = null;
            if (rs.next()) {
                result = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * Every job in seqnum order with no filter, used by readJobsAndTypes.
     */
    class SelectJobsAndTypes extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT jobid, type, seqnum FROM " + JOB_TABLE_NAME
            + " ORDER BY seqnum";

        public SelectJobsAndTypes() {
            super(SQL_STRING);
        }

        public JobIDAndMLType[] execute() throws SQLException {
            JobIDAndMLType[] temp;
            PreparedStatement stmt = getStatement(fConn);
            ResultSet rs = stmt.executeQuery();
            Vector<JobIDAndMLType> v = new Vector<JobIDAndMLType>();
            while (rs.next()) {
                JobIDAndMLType jobIDAndType = new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2), rs.getLong(3));
                v.add(jobIDAndType);
            }
            rs.close();
            releaseStatement(stmt);
            temp = new JobIDAndMLType[v.size()];
            v.toArray(temp);
            return temp;
        }
    }

    /**
     * Two reads of the same row: one returns the blob as a byte array, the other streams it to a
     * caller's stream. Both throw H2DataNotFoundException when the ID has no row.
     */
    class SelectDataById extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT data FROM " + DATA_TABLE_NAME
        + " WHERE dataid = ? ORDER BY seqnum"; // TODO: remove the order by clause?

        public SelectDataById() {
            super(SQL_STRING);
        }

        public byte[] execute(Uuid dataID) throws SQLException, DataNotFoundException {
            byte[] temp;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, dataID.toString());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                Blob blob = rs.getBlob(1);
                // getBytes is 1-based; reading from position 1 for the full length returns the
                // whole blob in one array.
                byte[] bytes = blob.getBytes(1, (int) blob.length());
                rs.close();
                releaseStatement(stmt);
                temp = bytes;
            } else {
                rs.close();
                releaseStatement(stmt);
                // Cleanup runs before throwing on this branch, just as on the success branch
                // above.
                throw new H2DataNotFoundException();
            }
            return temp;
        }

        public long execute(final Uuid dataID, final OutputStream stream) throws SQLException, IOException, DataNotFoundException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, dataID.toString());
            final ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                // copyLarge copies until the blob stream ends and returns the byte count as a
                // long, so the count is not limited to the int range.
                final long result = IOUtils.copyLarge(rs.getBinaryStream(1), stream);
                rs.close();
                releaseStatement(stmt);
                return result;
            } else {
                rs.close();
                releaseStatement(stmt);
                throw new H2DataNotFoundException();
            }
        }
    }

    /**
     * Raised by both SelectDataById reads for a data ID with no row.
     */
    private static final class H2DataNotFoundException extends DataNotFoundException {
        H2DataNotFoundException() {
            super(DataStorageErrorCode.DataNotFoundError);
        }
    }

    /**
     * Counts every task of the job; COUNT(*) returns one row even when no task matches, so the 0
     * default is only a fallback.
     */
    class CountTasksByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";

        public CountTasksByJobId() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID) throws SQLException {
            int result = 0;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery();
                if (rs.next()) {
                    result = rs.getInt(1);
                }
            } finally {
                // rs stays null if executeQuery throws, hence the check; the statement is released
                // on every path.
                if (rs != null) {
                    rs.close();
                }
                releaseStatement(stmt);
            }
            return result;
        }
    }

    /**
     * Counts tasks of the job in exactly stateNum.
     */
    class CountTasksByJobIdAndState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? AND state = ?";

        public CountTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID, int stateNum) throws SQLException {
            int result = 0;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, stateNum);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * Counts tasks of the job with a state strictly below stateNum.
     */
    class CountTasksByJobIdAndBeforeState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME
        + " WHERE jobid = ? AND state < ?";

        public CountTasksByJobIdAndBeforeState() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID, int stateNum) throws SQLException {
            int result = 0;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, stateNum);
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * Inserts with no column list, so the five values must follow the task table's column order.
     */
    class InsertTask extends CachedPreparedStatement {
        private static final String SQL_STRING = "INSERT INTO " + TASK_TABLE_NAME + " VALUES(?,?,?,?,?)";

        public InsertTask() {
            super(SQL_STRING);
        }

        // TODO: possibly consolidate this execute method with updateTask execute method
        public int execute(final TaskImpl task) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setLong(1, task.getNum());
            stmt.setString(2, task.getJobID().toString());
            stmt.setInt(3, task.getState());
            stmt.setString(4, task.getID().toString());
            // The TaskImpl itself is stored as an object; SelectTaskById later rebuilds it by
            // reading those bytes through an ObjectInputStream.
            stmt.setObject(5, task);
            // Task-table write, so the data-table lock is not taken.
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }

    }

    /**
     * The first value comes from the job sequence; the next is NOT_ON_JOB_QUEUE, the same value
     * RemoveFromJobQueue writes into queuenum, so a new job stays off the queue until addToQueue
     * runs.
     */
    class InsertJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "INSERT INTO " + JOB_TABLE_NAME + " VALUES(NEXTVAL('" + JOB_SEQUENCE_NAME + "'),?,?,?,?,?)";

        public InsertJob() {
            super(SQL_STRING);
        }

        public int execute(final JobImpl job) throws SQLException {
            int onceWorked;
            int mlType = job.getJobMLType();
            PreparedStatement stmt = getStatement(fConn);
            stmt.setLong(1, StorageHelpers.NOT_ON_JOB_QUEUE);
            stmt.setString(2, job.getID().toString());
            stmt.setInt(3, job.getState());
            stmt.setInt(4, mlType);
            stmt.setObject(5, job);
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }
    }

    /**
     * Each insert takes a fresh seqnum from the data sequence; the caller's stream is bound unread
     * and consumed by the driver during executeUpdate.
     */
    class InsertData extends CachedPreparedStatement {
        private static final String SQL_STRING = "INSERT INTO " + DATA_TABLE_NAME + " VALUES(NEXTVAL('" + DATA_SEQUENCE_NAME + "'),?,?,?,?,?)";

        public InsertData() {
            super(SQL_STRING);
        }

        public int execute(final Uuid jobID, final Uuid dataID, final InputStream data) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setString(1, jobID.toString());
                // Job-level data has no task, so the task column is SQL NULL.
                stmt.setNull(2, Types.NULL);
                stmt.setString(3, dataID.toString());
                stmt.setBinaryStream(4, data);
                // Matching CopyData's column list, the fifth parameter is the key column, which
                // starts NULL until associateJobKeyForData sets it.
                stmt.setNull(5, Types.NULL);
                return execute(stmt);
            } finally {
                // The statement is released even if binding or the update throws.
                releaseStatement(stmt);
            }
        }

        public int execute(final Uuid jobID, final Uuid taskID, final Uuid dataID, final InputStream data)
                throws SQLException {
            PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setString(1, jobID.toString());
                // Task data records the task ID as well as the job ID, so it can be deleted by
                // either.
                stmt.setString(2, taskID.toString());
                stmt.setString(3, dataID.toString());
                stmt.setBinaryStream(4, data);
                stmt.setNull(5, Types.NULL);
                return execute(stmt);
            } finally {
                releaseStatement(stmt);
            }
        }

        /**
         * Only the update itself runs under the data-table lock, so binding happens outside it;
         * releasing in finally means a failed insert does not leave other writers waiting.
         */
        private int execute(PreparedStatement preparedStatement) throws SQLException {
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                return preparedStatement.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
        }

    }

    /**
     * INSERT ... SELECT duplicates every row of the source data ID, giving each copy a new seqnum
     * and the target ID while keeping job, task, data and key. Parameter 1 is the target in the
     * select list and parameter 2 the source in the WHERE clause, hence the bind order below.
     */
    class CopyData extends CachedPreparedStatement {
        private static final String SQL_STRING = "INSERT INTO " + DATA_TABLE_NAME
        + " (seqnum, jobid, taskid, dataid, data, workUnitKey) "
        + "SELECT NEXTVAL('" + DATA_SEQUENCE_NAME + "'), jobid, taskid, ?, data, workUnitKey"
        + " FROM " + DATA_TABLE_NAME + " WHERE dataid = ? ORDER BY seqnum";

        public CopyData() {
            super(SQL_STRING);
        }

        public void execute(Uuid sourceDataID, Uuid targetDataID) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, targetDataID.toString());
            stmt.setString(2, sourceDataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                stmt.executeUpdate();
            } finally {
                // The lock is released before the statement is returned, on success and on
                // failure.
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Rewrites the stored object and the state column together, so state-based queries agree with
     * the serialized task.
     */
    class UpdateTask extends CachedPreparedStatement {
        private static final String SQL_STRING = "UPDATE " + TASK_TABLE_NAME + " SET task = ?, state = ? WHERE taskid = ?";

        public UpdateTask() {
            super(SQL_STRING);
        }

        public int execute(TaskImpl task) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, task);
            stmt.setInt(2, task.getState());
            stmt.setString(3, task.getID().toString());
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }
    }

    /**
     * Only the object and state change; queuenum, type and seqnum stay as they were, so updating a
     * queued job keeps its queue position.
     */
    class UpdateJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET job = ?, state = ? WHERE jobid = ?";

        public UpdateJob() {
            super(SQL_STRING);
        }

        public int execute(JobImpl job) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, job);
            stmt.setInt(2, job.getState());
            stmt.setString(3, job.getID().toString());
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }
    }

    /**
     * Two overloads: one wraps a byte array with its exact length, the other passes the caller's
     * stream with no length; updateData uses the stream form.
     */
    class UpdateData extends CachedPreparedStatement {
        private static final String SQL_STRING = "UPDATE " + DATA_TABLE_NAME + " SET data = ? WHERE dataid = ?";

        public UpdateData() {
            super(SQL_STRING);
        }

        public int execute(Uuid dataID, byte[] data) throws SQLException {
            int onceWorked;
            final PreparedStatement stmt = getStatement(fConn);
            // The length argument tells the driver exactly how many bytes to read, for example 512
            // for a 512-byte array.
            stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            stmt.setString(2, dataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                onceWorked = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
            return onceWorked;
        }

        public int execute(final Uuid dataID, final InputStream data) throws SQLException {
            int onceWorked;
            final PreparedStatement stmt = getStatement(fConn);
            // No length is given, so the driver reads the stream to its end.
            stmt.setBinaryStream(1, data);
            stmt.setString(2, dataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                onceWorked = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
            return onceWorked;
        }
    }

    /**
     * The CAST makes the bound stream a BLOB, so || concatenates binary data onto the existing
     * value.
     */
    class AppendToData extends CachedPreparedStatement {
        private static final String SQL_STRING = "UPDATE " + DATA_TABLE_NAME + " SET data = data || CAST(? AS BLOB) WHERE dataid = ?";

        public AppendToData() {
            super(SQL_STRING);
        }

        public int execute(Uuid dataID, InputStream moreData) throws SQLException {
            int onceWorked;
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setBinaryStream(1, moreData);
            stmt.setString(2, dataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                onceWorked = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
            return onceWorked;
        }
    }

    /**
     * Matches on jobid, so it removes job-level and task-level data rows of that job alike.
     */
    class DeleteDataForJobAndTasks extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + DATA_TABLE_NAME + " WHERE jobid = ?";

        public DeleteDataForJobAndTasks() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                onceWorked = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
            return onceWorked;
        }
    }

    /**
     * Removes only rows that recorded this task ID; job-level data rows have a null task column
     * and are untouched.
     */
    class DeleteDataForTask extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + DATA_TABLE_NAME + " WHERE taskid = ?";

        public DeleteDataForTask() {
            super(SQL_STRING);
        }

        public int execute(Uuid taskID) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, taskID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                onceWorked = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
            return onceWorked;
        }
    }

    /**
     * Removes every row carrying the data ID, including any copy that kept that ID; copies made by
     * CopyData have their own IDs and survive.
     */
    class DeleteData extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + DATA_TABLE_NAME + " WHERE dataid = ?";

        public DeleteData() {
            super(SQL_STRING);
        }

        public int execute(Uuid dataID) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, dataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                onceWorked = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
            return onceWorked;

        }
    }

    /**
     * Job-table write, so no data-table lock; returns 0 when the ID is absent, which removeJob
     * reports as JobNotFoundException.
     */
    class DeleteJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + JOB_TABLE_NAME + " WHERE jobid = ?";

        public DeleteJob() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }
    }

    /**
     * Deletes only the task row; removeTask removes its data separately.
     */
    class DeleteTask extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + TASK_TABLE_NAME + " WHERE taskid = ?";

        public DeleteTask() {
            super(SQL_STRING);
        }

        public int execute(Uuid taskID) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, taskID.toString());
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;

        }
    }

    /**
     * Returns how many task rows of the job were deleted; removeJob runs it before DeleteJob and
     * ignores the count.
     */
    class DeleteTasksByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";
        
        public DeleteTasksByJobId() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobID) throws SQLException {
            int numberOfTasksDeleted;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            numberOfTasksDeleted = stmt.executeUpdate();
            releaseStatement(stmt);
            return numberOfTasksDeleted;
        }
    }

    /**
     * NEXTVAL is evaluated for the updated row, giving the job a new value from the queue
     * sequence.
     */
    class AddToJobQueue extends CachedPreparedStatement {
        private static final String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET queuenum = NEXTVAL('"
            + JOB_QUEUE_SEQUENCE_NAME + "') " + " WHERE jobid = ?";

        public AddToJobQueue() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId) throws SQLException {
                int onceWorked;
                PreparedStatement stmt = getStatement(fConn);
                stmt.setString(1, jobId.toString());
                onceWorked = stmt.executeUpdate();
                releaseStatement(stmt);
                return onceWorked;
        }
    }

    /**
     * Binds StorageHelpers.NOT_ON_JOB_QUEUE, the same marker InsertJob uses for new jobs.
     */
    class RemoveFromJobQueue extends CachedPreparedStatement {
        private static final String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET queuenum = ? WHERE jobid = ?";

        public RemoveFromJobQueue() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            stmt.setLong(1, StorageHelpers.NOT_ON_JOB_QUEUE);
            stmt.setString(2, jobId.toString());
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }
    }

    /**
     * The CASE gives the first job the second's queuenum and the second job the first's; for
     * example A at 7 and B at 4 end as A at 4 and B at 7. The IN list limits the update to those
     * two rows.
     */
    class SwapQueuedJobs extends CachedPreparedStatement {
        private static final String SQL_STRING = " UPDATE " + JOB_TABLE_NAME + " SET queuenum = " + " (CASE WHEN jobid = ?1 THEN "
            + " (SELECT queuenum FROM " + JOB_TABLE_NAME + " WHERE jobid = ?2)" + " ELSE "
            + " (SELECT queuenum FROM " + JOB_TABLE_NAME + " WHERE jobid = ?1)" + " END)"
            + " WHERE jobid IN (?1, ?2)";

        public SwapQueuedJobs() {
            super(SQL_STRING);
        }

        public int execute(Uuid firstId, Uuid secondId) throws SQLException {
            int onceWorked;
            PreparedStatement stmt = getStatement(fConn);
            // ?1 and ?2 are indexed, so these two binds fill every occurrence in the CASE, the
            // subqueries and the IN list.
            stmt.setString(1, firstId.toString());
            stmt.setString(2, secondId.toString());
        
            onceWorked = stmt.executeUpdate();
            releaseStatement(stmt);
            return onceWorked;
        }
    }

    /**
     * Reads one job's state number for the promote and demote checks.
     */
    class ReadJobState extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT state FROM " + JOB_TABLE_NAME + " WHERE jobid = ?";

        public ReadJobState() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId) throws SQLException {
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobId.toString());
            ResultSet rs = stmt.executeQuery();
            // The result set and statement are released on every path.
            try {
                if (rs.next()) {
                     return rs.getInt(1);
                }
            } finally {
                rs.close();
                releaseStatement(stmt);
            }
            // Reached only when no row exists, after the finally block has run; with assertions
            // off, the IllegalStateException still stops the caller.
            assert false : "Failed to retrieve state of job from job manager database";
            throw new IllegalStateException("Failed to retrieve state of job from job manager database");
        }
    }
    
    /**
     * Instances of this inner class are responsible for retrieving associations between keys and data IDs.
     */
    private final class SelectDataIDByJobIDAndKey extends CachedPreparedStatement {
        /**
         * Selects the data column only to take its length.
         */
        private static final String SQL_STRING = "SELECT dataid, data FROM " + DATA_TABLE_NAME
                + " WHERE jobid = ? AND workUnitKey = ? LIMIT 1";

        SelectDataIDByJobIDAndKey() {
            super(SQL_STRING);
        }

        public Pair<Uuid, Long> execute(Uuid jobID, String key) throws SQLException, DataNotFoundException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            // setObject with VARCHAR binds the key as text.
            stmt.setObject(2, key, Types.VARCHAR);
            try {
                // The inner try-with-resources closes the result set and the outer finally
                // releases the statement, both before either return takes effect.
                try (final ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        final Uuid dataID = UuidFactory.create(rs.getString(1));
                        final Long length = rs.getBlob(2).length();
                        return new Pair<>(dataID, length);
                    }
                }
                return null;
            } finally {
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Instances of this inner class are responsible for creating associations between keys and data IDs.
     */
    private final class AssociateDataWithKey extends CachedPreparedStatement {
        /**
         * Matches on the data ID alone; several rows can end up with the same key, in which case
         * the key lookup returns only one of them.
         */
        private static final String SQL_STRING = "UPDATE " + DATA_TABLE_NAME + " SET workUnitKey = ? WHERE dataid = ?";

        AssociateDataWithKey() {
            super(SQL_STRING);
        }

        public void execute(Uuid dataID, String key) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, key, Types.VARCHAR);
            stmt.setString(2, dataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Instances of this inner class are responsible for disassociating keys and data IDs.
     */
    private final class DisassociateDataWithKey extends CachedPreparedStatement {
        /**
         * Same SQL as AssociateDataWithKey, but the key is bound as SQL NULL.
         */
        private static final String SQL_STRING = "UPDATE " + DATA_TABLE_NAME + " SET workUnitKey = ? WHERE dataid = ?";

        DisassociateDataWithKey() {
            super(SQL_STRING);
        }

        public void execute(Uuid dataID) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            // Types.NULL binds SQL NULL, which SelectAllKeysForJob then skips.
            stmt.setNull(1, Types.NULL);
            stmt.setString(2, dataID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Instances of this inner class are responsible for retrieving all keys of a particular job that exist in the database.
     */
    private final class SelectAllKeysForJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT workUnitKey FROM " + DATA_TABLE_NAME
                + " WHERE jobid = ? ORDER BY seqnum"; // NB: the order by is unnecessary

        SelectAllKeysForJob() {
            super(SQL_STRING);
        }

        public Set<String> execute(Uuid jobID) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, jobID.toString());
            try {
                try (final ResultSet rs = stmt.executeQuery()) {
                    // A HashSet removes duplicates, so seqnum order is not kept in the result.
                    final Set<String> result = new HashSet<>();
                    while (rs.next()) {
                        final String key = rs.getString(1);
                        // Rows without a key are skipped; a key present on several rows is added
                        // once.
                        if (key != null) {
                            result.add(key);
                        }
                    }
                    return result;
                }
            } finally {
                releaseStatement(stmt);
            }
        }
    }
}
