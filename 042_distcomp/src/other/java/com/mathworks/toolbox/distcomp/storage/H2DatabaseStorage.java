package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.BufferedStreamCopier;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Stores jobs, tasks and their data in an H2 database, keeping work units in
 * a cache.
 */
@SuppressWarnings("unchecked")
public class H2DatabaseStorage extends DatabaseStorage {
    
    private static final String SEQUENCE_NAME = "seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    
    /**
     * NEXTVAL takes the sequence name as a string literal, which is why the names are wrapped in
     * single quotes.
     */
    private static final String QUOTED_SEQUENCE_NAME = "'" + SEQUENCE_NAME + "'";
    private static final String QUOTED_JOB_SEQUENCE_NAME = "'" + JOB_SEQUENCE_NAME + "'";
    
    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
    private static final String DATA_TABLE_NAME = "data_table";
    
    // Serializes writes to the data table.
    private Semaphore fDataTableWriteLock = new Semaphore(1, true); 
    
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
    private transient SelectDataById fSelectDataById;
    private transient SelectJobById fSelectJobById;
    private transient SelectJobsByState fSelectJobsByState;
    private transient SelectJobsByJobStateWithTasksInState fSelectJobsByJobStateWithTasksInState;
    private transient SelectJobsAndTypesByState fSelectJobsAndTypesByState;
    private transient SelectJobsAndTypesByArrayOfStates fSelectJobsAndTypesByArrayOfStates;
    private transient SelectFirstJobByState fSelectFirstJobByState;
    private transient SelectJobsAndTypes fSelectJobsAndTypes;
    private transient SelectPreviousQueuedJob fSelectPreviousQueuedJob;
    private transient SelectNextQueuedJob fSelectNextQueuedJob;
    private transient NextSeqNum fNextSeqNum;
    private transient NextJobSeqNum fNextJobSeqNum;
    
    private transient InsertData fInsertData;
    private transient CopyData fCopyData;
    
    private transient UpdateData fUpdateData;
    private transient AppendToData fAppendToData;

    private transient DeleteDataForJobAndTasks fDeleteDataForJobAndTasks;
    private transient DeleteDataForTask fDeleteDataForTask;
    private transient DeleteData fDeleteData;
    
    private transient InsertTask fInsertTask;
    private transient UpdateTask fUpdateTask;
    private transient DeleteTask fDeleteTask;
    private transient DeleteTasksByJobId fDeleteTasksByJobId;
    
    private transient InsertJob fInsertJob;
    private transient UpdateJob fUpdateJob;
    private transient DeleteJob fDeleteJob;

    private transient Connection fConn;
    private transient DatabaseConnectionPool fDatabaseConnectionPool;

    /**
     * The cache that the database should use
     */
    private final transient Cache<Uuid, WorkUnitImpl> fWorkUnitCache;
 
    /**
     * Initializes work units when they are stored or read from the database.
     */
    private transient WorkUnitInitializer fWorkUnitInitializer;
    
    /**
     * Constructs the storage on a connection taken from the specified pool.
     * 
     * @param cache
     * @param databaseConnectionPool
     * @throws StorageInitException
     */
    public H2DatabaseStorage(final Cache<Uuid, WorkUnitImpl> cache,
                             final DatabaseConnectionPool databaseConnectionPool)                              
                              throws StorageInitException{
        
        fWorkUnitCache = cache;
        fDatabaseConnectionPool = databaseConnectionPool;
        
        // open a connection to the database
        fConn = fDatabaseConnectionPool.openConnectionToDatabase();
        // This check runs only when assertions are enabled.
        assert (fConn != null) : "Exceeded maximum number of connections to the database";
        
        // The statement objects read fConn each time they execute, so fConn is already assigned
        // when they are built.
        initializeStatements();
    }
    
    /**
     * This must be set before any put or read. Those methods call the initializer without a null
     * check.
     */
    @Override
    public void setWorkUnitInitializer(final WorkUnitInitializer wuf) {
        fWorkUnitInitializer = wuf;
    }

    /**
     * Initializes the prepared statements for the database storage.
     */
    private void initializeStatements() {
        fSelectTaskById                = new SelectTaskById();
        fSelectTasksByState            = new SelectTasksByState();
        fSelectTasksByJobId            = new SelectTasksByJobId();
        fSelectTasksByJobIdAndState    = new SelectTasksByJobIdAndState();
        fSelectTasksByJobIdAndArrayOfStates = new SelectTasksByJobIdAndArrayOfStates();
        fSelectNumberOfTasksByJobIdAndState = new SelectNumberOfTasksByJobIdAndState();
        fSelectTasksByJobIdAndBeforeState = new SelectTasksByJobIdAndBeforeState();
        fSelectJobById                 = new SelectJobById();
        fSelectJobsByState             = new SelectJobsByState();
        fSelectJobsByJobStateWithTasksInState = new SelectJobsByJobStateWithTasksInState();
        fSelectJobsAndTypesByState = new SelectJobsAndTypesByState();
        fSelectJobsAndTypesByArrayOfStates = new SelectJobsAndTypesByArrayOfStates();
        fSelectJobsAndTypes = new SelectJobsAndTypes();
        fSelectFirstJobByState = new SelectFirstJobByState();
        fSelectDataById = new SelectDataById();
        fSelectPreviousQueuedJob = new SelectPreviousQueuedJob();
        fSelectNextQueuedJob = new SelectNextQueuedJob();

        fCountTasksByJobId = new CountTasksByJobId();
        fCountTasksByJobIdAndState = new CountTasksByJobIdAndState();
        fCountTasksByJobIdAndBeforeState = new CountTasksByJobIdAndBeforeState();
        
        fNextSeqNum = new NextSeqNum();
        fNextJobSeqNum = new NextJobSeqNum();
        fInsertData = new InsertData();
        fInsertTask = new InsertTask();
        fInsertJob = new InsertJob();
        
        fCopyData = new CopyData();
        
        fUpdateData = new UpdateData();
        fUpdateTask = new UpdateTask();
        fUpdateJob = new UpdateJob();
        fAppendToData = new AppendToData();
        
        fDeleteData = new DeleteData();
        fDeleteDataForJobAndTasks = new DeleteDataForJobAndTasks();
        fDeleteDataForTask = new DeleteDataForTask();
        fDeleteTask = new DeleteTask();
        fDeleteTasksByJobId = new DeleteTasksByJobId();
        fDeleteJob = new DeleteJob();
    }
    
    /**
     * Closes the current database.
     * 
     * @throws StorageException
     *             if there was a problem closing the database
     */
    @Override
    public void close() throws StorageException {
        // Clear the database cache and close the database
        fWorkUnitCache.lock();
        
        // The cache is cleared under its lock before the connection goes back to the pool. After
        // close, every statement in this class still refers to fConn, so the storage must not be
        // used again.
        try {
            fWorkUnitCache.clear();
        } finally {
            fWorkUnitCache.unlock();
        }
        
        fDatabaseConnectionPool.closeConnection(fConn);
    }
    
    /**
     * Gets the number of items in the database cache.
     */
    @Override
    public int getCacheSize() {
        fWorkUnitCache.lock();
        
        try {
            return fWorkUnitCache.size();
        } finally {
            fWorkUnitCache.unlock();
        }        
    }

    /**
     * Places the specified job in the database.
     */
    @Override
    public Uuid putJob(final JobImpl job) throws WorkUnitStorageException {
        // A null job writes nothing, returns null and does not take the cache lock.
        if (job == null) {
            return null;
        }
        
        Uuid jobID = job.getID();

        fWorkUnitCache.lock();
        
        try {

            // CREATE THE JOB
            try {
                // The initializer runs before the insert, so it has already been applied even if
                // the insert then throws. The job is put in the cache only after the insert
                // succeeds. Holding the cache lock across both steps keeps readWorkUnit from
                // loading the new row from the database and caching a second instance.
                fWorkUnitInitializer.initializeJob(job);
                fInsertJob.execute(job);

                WorkUnitImpl value = fWorkUnitCache.put(jobID, job);
                assert (value == null) : "Reuse of a jobID Uuid in putJob.";
            } catch(SQLException sqlExcept) {
                
                PackageInfo.LOGGER.log(Level.SEVERE, 
                "Failed to write job, " + job + ", to the job manager database.",
                sqlExcept);
                
                throw new WorkUnitStorageException(
                "Unable to write a Job object to the job manager database", 
                sqlExcept);
            }
            
            return jobID;
        } finally {
            fWorkUnitCache.unlock();
        }
    }

    /**
     * Places the specified task in the database.
     */
    @Override
    public Uuid putTask(final TaskImpl task) throws WorkUnitStorageException {
        if (task == null) {
            return null;
        }
        
        Uuid taskID = task.getID();
        
        fWorkUnitCache.lock();
        
        try {            
            // CREATE THE TASK
            try {
                // Same ordering as putJob. The task is initialized, then inserted, and only then
                // cached, all under the cache lock.
                fWorkUnitInitializer.initializeTask(task);
                fInsertTask.execute(task);

                WorkUnitImpl value = fWorkUnitCache.put(taskID, task);
                assert (value == null) : "Reuse of a taskID Uuid in putTask.";
            } catch(SQLException sqlExcept) {
                
                PackageInfo.LOGGER.log(Level.SEVERE, 
                "Failed to write task, " + task + ", to the job manager database.",
                sqlExcept);
                
                throw new WorkUnitStorageException(
                "Unable to write a Task object to the job manager database",
                sqlExcept);
            }
            
            return taskID;
        } finally {
            fWorkUnitCache.unlock();
        }
    }

    /**
     * Places the specified data in the database.
     */
    @Override
    public void putJobData(final Uuid jobID, final Uuid dataID,
                        final InputStream source, final int bytes) 
                        throws DataStorageException {
        
        // A null ID returns without reading the source stream or writing a row. Data is never
        // cached, so the cache lock is not taken.
        if ((jobID == null) || (dataID == null)) {
            return;
        }

        // CREATE THE DATA
        try {
            // bytes tells the driver how much to read from source for the data column.
            fInsertData.execute(jobID, dataID, source, bytes);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to write job data to the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Unable to write data to the job manager database",
                sqlExcept);
        }
    }

    /**
     * Places the specified data in the database.
     */
    @Override
    public void putTaskData(final Uuid jobID, final Uuid taskID, final Uuid dataID,
                        final InputStream source, final int bytes) 
                        throws DataStorageException {
        
        // Any of the three IDs being null skips the write. The job ID is stored as well, so
        // deleting data by jobid also removes this task data.
        if ((jobID == null) || (taskID == null) || (dataID == null)) {
            return;
        }

        // CREATE THE DATA
        try {
            fInsertData.execute(jobID, taskID, dataID, source, bytes);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to write task data to the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Unable to write data to the job manager database",
                sqlExcept);
        }
    }

    /**
     * Reads the Job or Task with the specified ID from the database.
     */
    @Override
    public WorkUnitImpl readWorkUnit(final Uuid id) throws WorkUnitNotFoundException {
        WorkUnitImpl result = null;

        // Null is rejected with an exception here, whereas the put, update-data and remove methods
        // silently return on a null ID.
        if (id == null) {
            throw new WorkUnitNotFoundException("WorkUnit ID was null");
        }
        
        fWorkUnitCache.lock();
        
        try {
            // Check the cache for the item
            result = fWorkUnitCache.get(id);

            if (result != null) {
                // If found in the cache,
                // return that work unit
                return result;
            } 

            // The cache lock is still held here, so the miss above and the put inside
            // readWorkUnitFromDatabase happen atomically. A second reader cannot load and cache
            // another copy of the same ID in between.
            return readWorkUnitFromDatabase(id);

        } finally {
            fWorkUnitCache.unlock();
        }
    }

    /**
     * Reads in a WorkUnit from the database. Throws a WorkUnitNotFoundException
     * if it is neither a task nor a job in the database.
     */
    private WorkUnitImpl readWorkUnitFromDatabase(final Uuid id) throws WorkUnitNotFoundException {
        // Check to see if the WorkUnit
        // exists in the database

        WorkUnitImpl result = null;

        // Read in a task from the database; if the ID is not a task ID
        // then a TaskNotFoundException is thrown and a job is tried instead
        try {
            // The task table is always tried first, so a job ID costs two queries and an unknown
            // ID costs two before WorkUnitNotFoundException is thrown. readTask and readJob turn
            // SQL errors into not-found, so a database failure also ends up here as not-found.
            result = readTask(id);
        } catch(TaskNotFoundException taskNotFound) {
            try {
                result = readJob(id);
            } catch(JobNotFoundException jobNotFound) {
                PackageInfo.LOGGER.log(Level.FINE, 
                "Work unit not found in database, id: " + id);
                throw new WorkUnitNotFoundException(
                "WorkUnit not retrieved successfully from the job manager database");
            }
        }

        // Add the work unit to the cache because it has just been read from
        // the database
        WorkUnitImpl value = fWorkUnitCache.put(id, result);
        assert (value == null) : "Had to read work unit from database, so it should not have been present already in the cache.";
        return result;
    }

    /**
     * Reads in a Job from the database. Throws a JobNotFoundException if the
     * Job was not found in the database, or it could not be read for some
     * reason.
     */
    private JobImpl readJob(final Uuid id) throws JobNotFoundException {
        JobImpl result = null;

        // Both a missing row and an SQL error surface as JobNotFoundException. The caller cannot
        // tell them apart except through the INFO log.
        try {
            // Read in the job from the database
            result = fSelectJobById.execute(id);
            
            if (result == null) {
                throw new JobNotFoundException();
            }
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.INFO, "Could not read job: " + 
            id + " from the job manager database.", sqlExcept);
            
            throw new JobNotFoundException();
        }
        
        // Runs on every load from the database. readWorkUnit caches the result, so for a given ID
        // it runs once per cache miss.
        fWorkUnitInitializer.initializeJob(result);
        
        return result;
    }

    /**
     * Reads in a Task with the specified ID from the database. Throws a
     * TaskNotFoundException is the task was not found in the database, or it
     * could not be read for some reason.
     */
    private TaskImpl readTask(final Uuid id) throws TaskNotFoundException {
        TaskImpl result = null;

        // Try to read in the work unit
        try {
            // Read in the task from the database
            result = fSelectTaskById.execute(id);

            if (result == null) {
                throw new TaskNotFoundException();
            }
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.INFO, "Could not read task: " + 
            id + " from the job manager database.", sqlExcept);
            
            throw new TaskNotFoundException();
        }
        
        fWorkUnitInitializer.initializeTask(result);
        
        return result;
    }

    /**
     * Reads data from the database.
     */

    @Override
    public byte[] readData(final Uuid id) throws DataStorageException {

        // The check happens only when assertions are enabled. Otherwise a null id fails when the
        // statement parameter is built.
        assert (id != null) : "cannot read null data";

        try {
            return fSelectDataById.execute(id); 
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to read data from H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Unable to read data from the job manager database", 
                sqlExcept);
        }
    }

    /**
     * Reads in the data with the specified ID from the database. Copies the
     * contents of the requested data into the OutputStream as it is read from
     * the database.
     */
    @Override
    public int readData(final Uuid id, final OutputStream destination, final int bytes) 
    throws DataStorageException {
        assert (id != null) : "cannot read null data";
        
        try {
            return fSelectDataById.execute(id, destination, bytes);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to read data from H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Error reading data from database", 
                sqlExcept);
        }
        catch(IOException ioExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to read data from H2 database", ioExcept);
            
            throw new DataStorageException(
                "Error reading data from database", 
                ioExcept);
        }
    }

    /**
     * Updates the specified WorkUnit in the database.
     */
    @Override
    public void updateWorkUnit(final WorkUnitImpl workUnit) throws WorkUnitStorageException {

        fWorkUnitCache.lock();
        
        try {
            int rowsAffected = 0;
            
            if (workUnit instanceof JobImpl) {
                rowsAffected = updateJob((JobImpl) workUnit);
            } else if (workUnit instanceof TaskImpl) {
                rowsAffected = updateTask((TaskImpl) workUnit);
            }
            
            // Only put the object in the cache if it has really been updated
            if (rowsAffected > 0) {
                // A work unit whose row has already been deleted gives zero affected rows, so it
                // is not put back in the cache. A WorkUnitImpl that is neither a job nor a task
                // also leaves rowsAffected at 0 and is ignored.
                fWorkUnitCache.put(workUnit.getID(), workUnit);
            }            
        } finally {
            fWorkUnitCache.unlock();
        }
    }

    private int updateJob(final JobImpl job) throws WorkUnitStorageException {
        try {
            return fUpdateJob.execute(job);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Failed to update job in the job manager database.", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Failed to update job in the job manager database.", 
                sqlExcept);
        }
    }

    private int updateTask(final TaskImpl task) throws WorkUnitStorageException {
        try {
            return fUpdateTask.execute(task);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Failed to update task in the job manager database.", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Failed to update task in the job manager database.", 
                sqlExcept);
        }
    }

    /**
     * Updates the data in the database that is associated with the specified
     * data ID. Assumes that the data has already been added to the database.
     */
    @Override
    public void updateData(final Uuid id, final InputStream source, final int bytes)
                        throws DataStorageException {
        
        // A null ID skips the update. An ID with no row updates nothing and returns normally,
        // because the affected count is ignored.
        if (id == null) {
            return;
        }

        try {
            fUpdateData.execute(id, source, bytes);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to update data in the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Unable to update data in the job manager database",
                sqlExcept);
        }
    }

    /**
     * Appends data to the database that is associated with the specified data
     * ID. Assumes that the data has already been added to the database.
     */
    @Override
    public void appendToData(final Uuid id, final InputStream source, final int bytes) 
                        throws DataStorageException {
        
        if (id == null) {
            return;
        }

        try {
            fAppendToData.execute(id, source, bytes);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to append to data in the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Unable to append to data in the job manager database",
                sqlExcept);
        }        
    }

    /**
     * Removes a job from the database.
     */
    @Override
    public void removeJob(final Uuid id) throws WorkUnitStorageException {

        if (id == null) {
            return;
        }
        
        fWorkUnitCache.lock();
        
        // Task IDs must be collected before DeleteTasksByJobId runs, because afterwards they can
        // no longer be found, and without them the loop below could not evict the tasks from the
        // cache. Data rows for the job are not touched here; removeDataForJobAndTasks does that
        // separately.
        try {
            // Also remove tasks associated with this job's jobID
            final Uuid[] tasks = fSelectTasksByJobId.execute(id);
            fDeleteTasksByJobId.execute(id);

            // The cache is only evicted after both deletes succeed. If either delete throws, the
            // cached job and tasks stay in place while the exception propagates.
            fDeleteJob.execute(id);

            // Remove job or tasks from the cache
            for (final Uuid task : tasks) {
                fWorkUnitCache.remove(task);
            }
        
            fWorkUnitCache.remove(id);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Failed to remove job from the job manager database.", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Failed to remove job from the job manager database.",
                sqlExcept);
        } finally {
            fWorkUnitCache.unlock();
        }
            
    }

    /**
     * Removes the data associated with the specified ID from the database.
     */
    @Override
    public void removeDataForJobAndTasks(final Uuid id) throws DataStorageException {
        
        if (id == null) {
            return;
        }
        
        try {
            fDeleteDataForJobAndTasks.execute(id);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to delete data for job in the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Failed to delete data for job", sqlExcept);
        }
    }

    /**
     * Removes a task from the database.
     */
    @Override
    public void removeTask(final Uuid id) throws WorkUnitStorageException {

        if (id == null) {
            return;
        }
        
        fWorkUnitCache.lock();
        
        try {
            // The order is task row, then cache entry, then the task's data rows. If deleting the
            // data throws, the task is already gone from both the table and the cache when
            // WorkUnitStorageException is raised.
            fDeleteTask.execute(id);

            // Remove the task from the cache
            fWorkUnitCache.remove(id);

            fDeleteDataForTask.execute(id);

        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Task not removed from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Failed to remove task", sqlExcept);
        } finally {
            fWorkUnitCache.unlock();
        }

    }

    /**
     * Removes the data associated with a specific work unit from the database.
     */
    @Override
    public void removeData(final Uuid id) throws DataStorageException {

        // The check happens only when assertions are enabled. Otherwise a null id fails with a
        // NullPointerException inside DeleteData.
        assert (id != null) : "cannot remove null data";

        try {
            fDeleteData.execute(id);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to remove data from the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Failed to remove data for work unit from the job manager database",
                sqlExcept);
        }
    }

    /** Copy a row of data, returning new id. */
    @Override
    public Uuid copyData(final Uuid id) throws DataStorageException {
        assert (id != null) : "cannot copy null data";

        try {
            // The new ID is generated before the insert and returned whether or not the source ID
            // matched any row. A caller cannot tell from the return value that nothing was copied.
            final Uuid newid = UuidFactory.generate();
            fCopyData.execute(id, newid);
            return newid;
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
            "Failed to copy data in the H2 database", sqlExcept);
            
            throw new DataStorageException(
                "Unable to copy data", sqlExcept);
        }
    }

    /**
     * Reads task IDs by their state from the database.
     */
    @Override
    public Uuid[] readTasksByState(final int state) throws WorkUnitStorageException {
        try {
            return fSelectTasksByState.execute(state);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to a read Task IDs from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to a read Task IDs from the job manager database", 
                sqlExcept);
        }
    }

    /**
     * Reads Task IDs from a specific job in the database.
     */
    @Override
    public Uuid[] readTasksByJobID(final Uuid jobID) throws WorkUnitStorageException {

        final Uuid[] result = new Uuid[0];

        // A null jobID yields an empty array without querying the database.
        if (jobID == null) {
            return result;
        }

        try {
            return fSelectTasksByJobId.execute(jobID);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read Task IDs from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read Task IDs from the job manager database.", 
                sqlExcept);
        }
    }

    /**
     * Reads Task IDs from a specific job in the database with a specific state.
     */
    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid jobID, final int[] states)
                                                throws WorkUnitStorageException {

        // The result is pre-sized so that a null jobID still yields one empty row per requested
        // state. A null states array fails here with a NullPointerException before any query runs.
        Uuid[][] result = new Uuid[states.length][0];

        if (jobID == null) {
            return result;
        }

        try {
            // The single-state query filters on state in SQL. The multi-state path reads every
            // task of the job and filters in Java. An empty states array also takes that path,
            // runs the query and returns a zero-length array.
            if (states.length == 1) {
                // optimize the case of length 1
                result[0] = fSelectTasksByJobIdAndState.execute(jobID, states[0]);
            } else {
                result = fSelectTasksByJobIdAndArrayOfStates.execute(jobID, states);
            }
            return result;
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to a read Task IDs from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read Task IDs from the job manager database.",
                sqlExcept);
        }

    }

    /**
     * Reads Task IDs from a specific job in the database with a specific state.
     */
    @Override
    public Uuid[] readTasksByJobIDAndState(final Uuid jobID, final int state, final int count)
                                                throws WorkUnitStorageException {

        final Uuid[] result = new Uuid[0];

        // A count below 1 returns an empty array without querying the database.
        if ((jobID == null) || (count < 1)) {
            return result;
        }

        try {
            return fSelectNumberOfTasksByJobIdAndState.execute(jobID, state, count);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to a read a Task ID from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read a Task ID from the job manager database",
                sqlExcept);
        }

    }

    /**
     * Reads Task IDs before a specific state.
     */
    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobID, final int state)
                                                throws WorkUnitStorageException, MJSException {

        final Uuid[] result = new Uuid[0];

        if (jobID == null) {
            return result;
        }

        try {            
            return fSelectTasksByJobIdAndBeforeState.execute(jobID, state);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to a read Task IDs from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read Task IDS from the job manager database",
                sqlExcept);
        }

    }

    /**
     * Counts the number of tasks for a given Job ID.
     */
    @Override
    public int countTasksByJobID(final Uuid jobID) throws WorkUnitStorageException {
        // Unlike readTasksByJobID, this has no null check. jobID must not be null, because the
        // statement calls toString on it.
        try {
            return fCountTasksByJobId.execute(jobID);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to count the tasks in the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to count the tasks in the job manager database.",
                sqlExcept);
        }
    }

    /**
     * Counts the number of tasks for a given Job ID and state.
     */
    @Override
    public int countTasksByJobIDAndState(final Uuid jobID, final int state)
                                    throws WorkUnitStorageException {
        
        try {
            return fCountTasksByJobIdAndState.execute(jobID, state);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to count the tasks in the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to count the tasks in the job manager database.", 
                sqlExcept);
        }
    }

    /**
     * Counts the number of tasks for a given Job ID and before a state.
     */
    @Override
    public int countTasksByJobIDAndBeforeState(final Uuid jobID, final int state)
                                    throws WorkUnitStorageException {
        
        try {
            return fCountTasksByJobIdAndBeforeState.execute(jobID, state);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to count the tasks in the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to count the tasks in the job manager database.", 
                sqlExcept);
        }
    }
    
    /**
     * Reads Job IDs by their state from the database.
     */
    @Override
    public Uuid[] readJobsByState(final int state) throws WorkUnitStorageException {
        try {
            return fSelectJobsByState.execute(state);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read Job IDs from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read Job IDs from the job manager database.",
                sqlExcept);
        }
    }

    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(final int jobState, final int taskState)
                                        throws WorkUnitStorageException {
        try {
            return fSelectJobsByJobStateWithTasksInState
                .execute(jobState, taskState);
        } catch(SQLException sqlExcept) {
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read Job IDs from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                    "Unable to read Job IDs from the job manager database.",
                    sqlExcept);
        }
    }

    /**
     * Reads all job IDs and ML job types from the job manager.
     */
    @Override
    public JobIDAndMLType[] readJobsAndTypes() throws WorkUnitStorageException {
        try {
            return fSelectJobsAndTypes.execute();
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read Job IDs and Types from the job manager database",
            sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read Job IDs and Types from the job manager database.",
                sqlExcept);
        }
    }
    
    /**
     * Reads Job IDs and ML job types from the database by their state.
     */
    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(final int[] states) 
                                                throws WorkUnitStorageException {
        // Pre-sized like the task variant. An empty states array still runs the full-table query
        // and then returns a zero-length outer array.
        JobIDAndMLType[][] result = new JobIDAndMLType[states.length][0];
        try {
            // The single-state path orders each state by seqnum alone. The multi-state path orders
            // each state by queuenum and then seqnum, so the two paths can list the same jobs in a
            // different order.
            if (states.length == 1) {
                // optimize case of single element
                result[0] = fSelectJobsAndTypesByState.execute(states[0]);
            } else {
                result = fSelectJobsAndTypesByArrayOfStates.execute(states);
            }
            return result;
            
        } catch(SQLException sqlExcept) {
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read Job IDs and Types from the job manager database",
            sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read Job IDs and Types from the job manager database.",
                sqlExcept);
        }
    }

    /**
     * Reads a Job ID from the database for which the job is in supplied state.
     */
    @Override
    public Uuid readFirstJobByState(final int state) throws WorkUnitStorageException {
        try {
            return fSelectFirstJobByState.execute(state);
        } catch(SQLException sqlExcept) {
            
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read a Job ID from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read a Job ID from the job manager database.", 
                sqlExcept);
        }
    }

    @Override
    public Uuid readPreviousQueuedJob(final long queueNum) throws WorkUnitStorageException {
        try {
            return fSelectPreviousQueuedJob.execute(queueNum);
        } catch(SQLException sqlExcept) {
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read a Job ID from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read a Job ID from the job manager database", 
                sqlExcept);
        }
    }

    @Override
    public Uuid readNextQueuedJob(final long queueNum) throws WorkUnitStorageException {
        try {
            return fSelectNextQueuedJob.execute(queueNum);
        } catch(SQLException sqlExcept) {
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to read a Job ID from the job manager database", sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to read a Job ID from the job manager database.", 
                sqlExcept);
        }
    }

    @Override
    public long nextJobQueueNum() throws WorkUnitStorageException {
        try {
            // This draws from seq_key, the same sequence that numbers every inserted row. Queue
            // numbers and row seqnums therefore never repeat among themselves, but consecutive
            // queue numbers are not adjacent integers.
            return fNextSeqNum.execute();
        } catch(SQLException sqlExcept) {
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to obtain a new sequence number from the database",
            sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to obtain a new sequence number from the database.", 
                sqlExcept);
        }
    }

    @Override
    public long nextJobNum() throws WorkUnitStorageException {
        try {
            // This draws from the separate job sequence. In this class only nextJobNum reads it,
            // so row inserts do not consume its values.
            return fNextJobSeqNum.execute();
        } catch(SQLException sqlExcept) {
            PackageInfo.LOGGER.log(Level.SEVERE, 
            "Unable to obtain a unique job number from the database",
            sqlExcept);
            
            throw new WorkUnitStorageException(
                "Unable to obtain a unique job number from the database.", 
                sqlExcept);
        }
    }
    
    /**
     * Executes the SQL statement which reads a Task by its ID
     */
    class SelectTaskById extends CachedPreparedStatement {
        /**
         * Only the first row is read. If several rows share a taskid, the one inserted earliest
         * (lowest seqnum) is returned.
         */
        private static final String SQL_STRING =
            "SELECT task FROM " + TASK_TABLE_NAME + " WHERE taskid = ? " +
               "ORDER BY seqnum";

        public SelectTaskById() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the task id
         * @return TaskImpl a Task.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public TaskImpl execute(final Uuid id) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());

            final ResultSet rs = stmt.executeQuery();
            TaskImpl result = null;

            if (rs.next()) {
                // read task from table
                result = (TaskImpl) rs.getObject(1);
            }

            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Task IDs
     */
    class SelectTasksByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? " +
               "ORDER BY seqnum";

        public SelectTasksByJobId() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @return a Uuid array of Task ids.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final Uuid id) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());

            final ResultSet rs = stmt.executeQuery();
            final Vector<Uuid> foundTasks = new Vector<Uuid>();

            while (rs.next()) {
                final Uuid taskId = UuidFactory.create(rs.getString(1));
                foundTasks.add(taskId);
            }

            rs.close();
            releaseStatement(stmt);

            return foundTasks.toArray(new Uuid[foundTasks.size()]);
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Task IDs
     */
    class SelectTasksByState extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE state = ? " +
               "ORDER BY seqnum";

        public SelectTasksByState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param state the task state, as an int
         * @return a Uuid array of Task ids.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, state);

            final ResultSet rs = stmt.executeQuery();
            final Vector<Uuid> foundTasks = new Vector<Uuid>();

            while (rs.next()) {
                final Uuid taskId = UuidFactory.create(rs.getString(1));
                foundTasks.add(taskId);
            }

            rs.close();
            releaseStatement(stmt);

            return foundTasks.toArray(new Uuid[foundTasks.size()]);
        }
    }
    
    /**
     * Executes the SQL statement which reads a row from the table to find the Task IDs
     */
    class SelectTasksByJobIdAndState extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND " +
               "state = ? ORDER BY seqnum";

        public SelectTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @param state the task state
         * @return a Uuid array of Task ids.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final Uuid id, final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());
            stmt.setInt(2, state);

            final ResultSet rs = stmt.executeQuery();
            final Vector<Uuid> foundTasks = new Vector<Uuid>();

            while (rs.next()) {
                final Uuid taskId = UuidFactory.create(rs.getString(1));
                foundTasks.add(taskId);
            }

            rs.close();
            releaseStatement(stmt);
            return foundTasks.toArray(new Uuid[foundTasks.size()]);
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Task IDs
     */
    class SelectTasksByJobIdAndArrayOfStates extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT taskid, state FROM " + TASK_TABLE_NAME + " WHERE " +
                "jobid = ? ORDER BY seqnum";

        public SelectTasksByJobIdAndArrayOfStates() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @param states the task states
         * @return an array of Uuid arrays of Task ids, one per state.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[][] execute(final Uuid id, final int[] states) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());

            final ResultSet rs = stmt.executeQuery();

            // A sorted copy is searched, because binarySearch below needs sorted input; the
            // caller's array and the row order stay as given.
            final int[] sortedStates = states.clone();
            Arrays.sort(sortedStates);
            
            // Create a hashtable of key: int, val: Vector of Uuid.
            final HashMap<Integer, Vector<Uuid>> results = 
                                 new HashMap<Integer, Vector<Uuid>>();

            // Populate the hash table with sate, and empty vector of Uuid
            for (final int state : states) {
                // initiliase result vector
                results.put(state, new Vector<Uuid>());
            }

            // Rows in states that were not requested are skipped. Every requested state has a
            // vector in the map, so get never returns null here. A state listed twice shares one
            // vector and so appears twice with the same IDs.
            while (rs.next()) {
                
                final int state = rs.getInt(2);
                
                // Check to see if we want this state
                if (Arrays.binarySearch(sortedStates, state) >= 0) {
                    // The vector was created for this state in the loop above, so the cast and add
                    // always find a list.
                    Vector foundTasks = (Vector) results.get(state);

                    // Get the taskid
                    Uuid taskId = UuidFactory.create(rs.getString(1));
                    foundTasks.add(taskId);
                }
            }

            rs.close();
            releaseStatement(stmt);

            return createArrayOfUuids(states, results);
        }

        private Uuid[][] createArrayOfUuids(final int[] states, 
                final HashMap<Integer, Vector<Uuid>> results) {

            final Uuid[][] returnArray = new Uuid[states.length][];

            // Create a result array from the results; this must keep the order
            // of the states array, but the hash table might be in another order
            for (int i = 0; i < states.length; i++) {
                final int state = states[i];
                // Lookup is by state value, so duplicate states in the array each get a row
                // holding the same IDs.
                final Vector results_i = results.get(state);
                
                // If there are no tasks for this state
                if (results_i != null) {
                    results_i.toArray(returnArray[i] = 
                            new Uuid[results_i.size()]); 
                } else {
                    returnArray[i] = new Uuid[0];
                }
            }
                
            return returnArray;
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Task IDs
     */
    class SelectNumberOfTasksByJobIdAndState extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND " +
               "state = ? ORDER BY seqnum";

        public SelectNumberOfTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @param state the task state
         * @param count the maximum number of Task ids to return
         * @return a Uuid array of Task ids.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final Uuid id, final int state,
                final int count) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());
            stmt.setInt(2, state);

            final ResultSet rs = stmt.executeQuery();
            final Vector foundTasks = new Vector();

            // rs.next() is evaluated before the size test, so once count IDs are collected the
            // cursor has already moved to one more row, which is never read. The query itself has
            // no limit. Every matching row is fetched, and the count is applied here. Example:
            // count 2 with five matching tasks returns the two lowest seqnums.
            while (rs.next() && (foundTasks.size() < count) ) {
                final Uuid taskId = UuidFactory.create(rs.getString(1));
                foundTasks.add(taskId);
            }

            rs.close();
            releaseStatement(stmt);

            return (Uuid[]) foundTasks.toArray(new Uuid[0]);
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Task IDs
     */
    class SelectTasksByJobIdAndBeforeState extends CachedPreparedStatement {
        /**
         * The comparison is strict, so tasks already in the given state are excluded. Example:
         * state 3 matches tasks in states 0, 1 and 2.
         */
        private static final String SQL_STRING = 
            "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND " +
               "state < ? ORDER BY seqnum";

        public SelectTasksByJobIdAndBeforeState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @param state the state the tasks must be before
         * @return a Uuid array of Task ids.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final Uuid id, final int state) 
        throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());
            stmt.setInt(2, state);

            final ResultSet rs = stmt.executeQuery();
            final Vector foundTasks = new Vector();

            while (rs.next()) {

                final Uuid taskId = UuidFactory.create(rs.getString(1));
                foundTasks.add(taskId);
            }

            rs.close();
            releaseStatement(stmt);
            return (Uuid[]) foundTasks.toArray(new Uuid[0]);
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find a Job ID
     */
    class SelectFirstJobByState extends CachedPreparedStatement {
        /**
         * The lowest queue number wins, and ties are broken by insertion order. Returns null when
         * no job is in the state.
         */
        private static final String SQL_STRING = 
            "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER " +
            "BY queuenum, seqnum";

        public SelectFirstJobByState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job Table
         *
         * @param state the job state
         * @return Uuid a job id.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid execute(final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, state);

            final ResultSet rs = stmt.executeQuery();
            Uuid jobId = null;

            if (rs.next()) {
                jobId = UuidFactory.create(rs.getString(1));
            }

            rs.close();
            releaseStatement(stmt);
            return jobId;
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Job
     */
    class SelectJobById extends CachedPreparedStatement {
        /**
         * Only the first row is read, which is the earliest seqnum for this jobid.
         */
        private static final String SQL_STRING = 
            "SELECT job FROM " + JOB_TABLE_NAME + " WHERE jobid = ? ORDER " +
            "BY seqnum";

        public SelectJobById() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job Table
         *
         * @param id the Job id
         * @return JobImpl a Job.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public JobImpl execute(final Uuid id) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());

            final ResultSet rs = stmt.executeQuery();
            JobImpl result = null;

            if (rs.next()) {
                result = (JobImpl) rs.getObject(1); //read job from table
            }

            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Job ID
     */
    class SelectJobsByState extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER " +
            "BY seqnum";

        public SelectJobsByState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job Table
         *
         * @param state the job state
         * @return Uuid array.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, state);

            final ResultSet rs = stmt.executeQuery();
            final Vector<Uuid> foundJobIDs = new Vector<Uuid>();

            while (rs.next()) {
                final Uuid jobId = UuidFactory.create(rs.getString(1));
                foundJobIDs.add(jobId);
            }

            rs.close();
            releaseStatement(stmt);

            return foundJobIDs.toArray(new Uuid[foundJobIDs.size()]);
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find the Job ID
     */
    class SelectJobsByJobStateWithTasksInState extends CachedPreparedStatement {
        /**
         * The join yields one row per matching task, so a job appears once for each of its tasks
         * in taskState. Example: a job with three such tasks appears three times. Rows are ordered
         * by task seqnum.
         */
        private static final String SQL_STRING = 
            "SELECT " + TASK_TABLE_NAME + ".jobid " +
            " FROM " + TASK_TABLE_NAME + 
            " INNER JOIN " + JOB_TABLE_NAME +
            " ON " + TASK_TABLE_NAME + ".jobid = " + JOB_TABLE_NAME + ".jobid" +
            " WHERE " + JOB_TABLE_NAME +
            ".state = ? AND " + TASK_TABLE_NAME + ".state = ? ORDER " +
            "BY " + TASK_TABLE_NAME + ".seqnum";

        public SelectJobsByJobStateWithTasksInState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job and Task Tables
         *
         * @return a Uuid array with the job id of each task in the task state
         *         whose job is in the job state
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public Uuid[] execute(final int jobState, final int taskState)
            throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, jobState);
            stmt.setInt(2, taskState);

            final ResultSet rs = stmt.executeQuery();
            final Vector<Uuid> foundJobIDs = new Vector<Uuid>();

            while (rs.next()) {
                final Uuid jobId = UuidFactory.create(rs.getString(1));
                foundJobIDs.add(jobId);
            }

            rs.close();
            releaseStatement(stmt);

            return foundJobIDs.toArray(new Uuid[foundJobIDs.size()]);
        }
    }


    /**
     * Executes the SQL statement which reads a row from the table to find a Job ID's and Type's
     */
    class SelectJobsAndTypesByState extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT jobid, type FROM " + JOB_TABLE_NAME + " WHERE state = ? " +
            "ORDER BY seqnum";

        public SelectJobsAndTypesByState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job Table
         *
         * @param state the job state
         * @return JobIDAndMLType array.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public JobIDAndMLType[] execute(final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, state);

            final ResultSet rs = stmt.executeQuery();
            final Vector<JobIDAndMLType> foundJobIDs = new
                Vector<JobIDAndMLType>();

            while (rs.next()) {
                final JobIDAndMLType jobIDAndType = new JobIDAndMLType(UuidFactory.create(rs.getString(1)),
                        rs.getInt(2));

                foundJobIDs.add(jobIDAndType);
            }

            rs.close();
            releaseStatement(stmt);

            return foundJobIDs.toArray(new JobIDAndMLType[foundJobIDs.size()]);
        }
    }

    /**
     * Executes the SQL statement which reads a row from the table to find a Job ID's and Type's
     */
    class SelectJobsAndTypesByArrayOfStates extends CachedPreparedStatement {
        /**
         * Scans the whole job table, and the wanted states are filtered in Java. Ordering by state
         * first groups the rows, and queuenum then seqnum orders the jobs within each state.
         */
        private static final String SQL_STRING = 
            "SELECT jobid, type, state FROM " + JOB_TABLE_NAME + " ORDER BY " +
            "state, queuenum, seqnum";

        public SelectJobsAndTypesByArrayOfStates() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job Table
         *
         * @param states the job states
         * @return JobIDAndMLType[][] array.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public JobIDAndMLType[][] execute(final int[] states)
        throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            final ResultSet rs = stmt.executeQuery();

            
            // Create a hashtable of key: int, val: Vector of JobIDAndMLType.
            final HashMap<Integer, Vector<JobIDAndMLType>> results =
                                    new HashMap<Integer, Vector<JobIDAndMLType>>();

            // Populate the hash table with sate, and empty vector of JobIDAndMLType
            for (int i = 0; i < states.length; i++) {
                final int state = states[i];
                // initiliase result vector
                results.put(state, new Vector<JobIDAndMLType>());
            }

            // Unlike the task variant, this works on a sorted copy so that the caller's states
            // array keeps its order. createJobAndTypesArray then builds rows in the caller's
            // order. Example: {3, 1} stays {3, 1}, and row 0 holds the jobs in state 3.
            final int[] sortedStates = new int[states.length];
            System.arraycopy(states, 0, sortedStates, 0, states.length);
            Arrays.sort(sortedStates);
            while (rs.next()) {
                final int state = rs.getInt(3);
                
                // Check to see if we want this state
                if (Arrays.binarySearch(sortedStates, state) >= 0) {
                    final Vector foundTasks = (Vector) results.get(state);

                    // Get the job id and type
                    final JobIDAndMLType jobIDAndType =
                                new JobIDAndMLType(UuidFactory.create(rs.getString(1)),
                                rs.getInt(2));
                    foundTasks.add(jobIDAndType);
                }

            }

            rs.close();
            releaseStatement(stmt);

            return createJobAndTypesArray(states, results);
        }

        private JobIDAndMLType[][] createJobAndTypesArray(final int[] states, 
            final HashMap<Integer, Vector<JobIDAndMLType>> results) {

            final JobIDAndMLType[][] returnArray = new JobIDAndMLType[states.length][];

            // Create a result array from the results; this must keep the order
            // of the states array, but the hash table might be in another order
            for (int i = 0; i < states.length; i++) {
                final int state = states[i];
                final Vector state_results = results.get(state);
                
                // If there are no jobs for this state
                if (state_results != null) {
                    returnArray[i] = new 
                        JobIDAndMLType[state_results.size()];
                        state_results.toArray(returnArray[i]); 
                } else {
                    returnArray[i] = new JobIDAndMLType[0];
                }
            }

            return returnArray;
        }
    }

    /**
     * Looks only at jobs in state 1 (see the constant below), not at a state passed by the caller.
     */
    class SelectPreviousQueuedJob extends CachedPreparedStatement {

        private static final String SQL_STRING =
            "SELECT jobid " +
              "FROM " + JOB_TABLE_NAME + " " +
             "WHERE state = ? AND queuenum < ? " +
             "ORDER BY queuenum, seqnum";

        public SelectPreviousQueuedJob() {
            super(SQL_STRING);
        }

        // Returns the last queued job with a lower queue number
        public Uuid execute(final long queueNum) throws SQLException {

            // the queued job state
            final int state = 1;

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, state);
            stmt.setLong(2, queueNum);
            final ResultSet rs = stmt.executeQuery();

            Uuid jobId = null;
            // Rows come back in ascending queuenum order, so the loop keeps overwriting jobId and
            // ends with the last row. That last row is the queued job with the highest queue
            // number below queueNum, i.e. the immediate predecessor. Example: queued jobs at 3, 5
            // and 8 with queueNum 8 give rows 3 and 5, and the job at 5 is returned. With no
            // earlier queued job the result is null.
            while (rs.next()) {
                jobId = UuidFactory.create(rs.getString(1));
            }

            rs.close();
            releaseStatement(stmt);

            return jobId;
        }

    }

    /**
     * Like SelectPreviousQueuedJob, this is fixed to state 1 and searches in the other direction.
     */
    class SelectNextQueuedJob extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? AND " +
            "queuenum > ? ORDER BY queuenum, seqnum";

        public SelectNextQueuedJob() {
            super(SQL_STRING);
        }

        public Uuid execute(final long queueNum) throws SQLException {

            // the queued job state
            final int state = 1;

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setInt(1, state);
            stmt.setLong(2, queueNum);

            final ResultSet rs = stmt.executeQuery();

            Uuid jobId = null;
            // Only the first row is used. With ascending queuenum order it is the queued job with
            // the lowest queue number above queueNum. Example: queued jobs at 3, 5 and 8 with
            // queueNum 5 return the job at 8. With no later queued job the result is null.
            if (rs.next()) {
                jobId = UuidFactory.create(rs.getString(1));
            }

            rs.close();
            releaseStatement(stmt);

            return jobId;
        }

    }


    /**
     * Executes the SQL statement which reads a row from the table to find the Job ID
     */
    class SelectJobsAndTypes extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT jobid, type FROM " + JOB_TABLE_NAME + " ORDER BY seqnum";

        public SelectJobsAndTypes() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Job Table
         *
         * @return JobIDAndMLType array.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public JobIDAndMLType[] execute() throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            final ResultSet rs = stmt.executeQuery();
            final Vector<JobIDAndMLType> foundJobIDs = new Vector<JobIDAndMLType>();

            while (rs.next()) {
                final JobIDAndMLType jobIDAndType = new JobIDAndMLType(UuidFactory.create(rs.getString(1)),
                                                         rs.getInt(2));
                foundJobIDs.add(jobIDAndType);
            }

            rs.close();
            releaseStatement(stmt);
            return foundJobIDs.toArray(new JobIDAndMLType[foundJobIDs.size()]);
        }
    }
 
    /**
     * Executes the SQL statement which reads a row from the table to find the data
     */
    class SelectDataById extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT data FROM " + DATA_TABLE_NAME + " WHERE dataid = ? ORDER " +
            "BY seqnum";

        public SelectDataById() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Data Table.
         *
         * @param id the data id
         * @return byte[] containing the data
         * @throws SQLException if the query times out, or another DB error occurs
         * @throws DataNotFoundException when the input data id is not found in the database
         */
        public byte[] execute(final Uuid id) throws SQLException, DataNotFoundException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());

            final ResultSet rs = stmt.executeQuery();
            final boolean moreToGet = rs.next();

            if (moreToGet) {
                // getBytes positions start at 1 in JDBC. The blob length is cast to int, so the
                // whole value must fit into a single Java array.
                final Blob blob = rs.getBlob(1);

                // get the data
                final byte[] result = blob.getBytes((long) 1, (int) blob.length());

                rs.close();
                releaseStatement(stmt);

                return result;
            } 
            rs.close();
            releaseStatement(stmt);
            // A missing dataid raises DataNotFoundException instead of returning null. readData
            // does not catch it, so it reaches the caller unwrapped.
            throw new DataNotFoundException("Data not found in database");
        }

        /**
         * Execute the SELECT Statement to query the Data Table.
         *
         * @param id the data id
         * @param destination the OutputStream to read the data into
         * @param bytes the buffer size used for copying
         *
         * @return the number of bytes read.
         *
         * @throws SQLException if the query times out, or another DB error occurs
         * @throws IOException in an IO error occurs
         * @throws DataNotFoundException when the input data id is not found in the database
         */
        public int execute(final Uuid id, final OutputStream destination, final int bytes)
                                 throws SQLException, IOException, DataNotFoundException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());

            final ResultSet rs = stmt.executeQuery();
            try {
                final boolean moreToGet = rs.next();

                if (moreToGet) {

                    // bytes is the copy buffer size, not a limit; the whole stored value is copied.
                    // The long total is narrowed to int for the return value.
                    final long bytesRead = BufferedStreamCopier.copyStreams(rs.getBinaryStream(1), destination, bytes);

                    return (int) bytesRead;
                } 
                throw new DataNotFoundException("Data not found in database");
            } finally {
                rs.close();
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Executes the SQL statement which counts the tasks of a job
     */
    class CountTasksByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";
        
        public CountTasksByJobId() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @return int the number of Tasks for the given job ID.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public int execute(final Uuid id) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());
            
            ResultSet rs = null;
            // The try/finally closes the result set and releases the statement even if the query
            // or getInt throws.
            try {
                rs = stmt.executeQuery();
                int result = 0;

                // COUNT(*) always returns exactly one row, giving 0 when no task matches.
                if (rs.next()) {
                    // get the count
                    result = rs.getInt(1);
                }
                
                return result;
            } finally {
                if (rs != null) {
                    rs.close();
                }
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Executes the SQL statement which counts the tasks of a job in a state
     */
    class CountTasksByJobIdAndState extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND" +
            " state = ?";
        
        public CountTasksByJobIdAndState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @return int the number of Tasks for the given job ID and state.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public int execute(final Uuid id, final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());
            stmt.setInt(2, state);
            
            ResultSet rs = stmt.executeQuery();

            int result = 0;

            if (rs.next()) {
                // get the count
                result = rs.getInt(1);
            }
            
            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }
    
    /**
     * Executes the SQL statement which counts the tasks of a job before a state
     */
    class CountTasksByJobIdAndBeforeState extends CachedPreparedStatement {
        /**
         * The same strict less-than as SelectTasksByJobIdAndBeforeState, so the count agrees with
         * that list's length.
         */
        private static final String SQL_STRING = 
            "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND" +
            " state < ?";
        
        public CountTasksByJobIdAndBeforeState() {
            super(SQL_STRING);
        }

        /**
         * Execute the SELECT Statement to query the Task Table.
         *
         * @param id the job id
         * @return int the number of Tasks for the given job ID before the state.
         * @throws SQLException if the query times out, or another DB error occurs
         */
        public int execute(final Uuid id, final int state) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, id.toString());
            stmt.setInt(2, state);
            
            ResultSet rs = stmt.executeQuery();

            int result = 0;

            if (rs.next()) {
                // get the count
                result = rs.getInt(1);
            }
            
            rs.close();
            releaseStatement(stmt);
            return result;
        }
    }

    
    
    
    /**
     * Executes the SQL statement which inserts a single task into the task
     * table. An executeUpdate will return the number of rows affected.
     */
    class InsertTask extends CachedPreparedStatement {
        
        /**
         * NEXTVAL on the shared seq_key sequence fills the first column, seqnum, which every ORDER
         * BY seqnum here treats as insertion order. No column list is given, so the parameter
         * positions must follow the table's column order: jobid, state, taskid, task.
         */
        private static final String SQL_STRING =
            "INSERT INTO " + TASK_TABLE_NAME + " VALUES"
                + "(NEXTVAL(" + QUOTED_SEQUENCE_NAME + "),?,?,?,?)";

        public InsertTask() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate adds a single Task into Task Table.
         * @param task the task instance to store
         * @return int the number of rows affected.
         * @throws SQLException is there is an error adding to the table
         */
        public int execute(final TaskImpl task) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);

            // set the jobID
            stmt.setString(1, task.getJob().toString());

            // set the state
            stmt.setInt(2, task.getState());

            // set the taskID
            stmt.setString(3, task.getID().toString());

            // store the task object itself
            stmt.setObject(4, (Object) task);

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }

    /**
     * Executes the SQL statement which inserts a single job into the job
     * table. An executeUpdate will return the number of rows affected.
     */
    class InsertJob extends CachedPreparedStatement {
        
        /**
         * Same shared sequence as the task and data inserts. With no column list, the parameters
         * must follow the column order: queuenum, jobid, state, type, job. The type set here is
         * never rewritten, because UpdateJob does not touch it.
         */
        private static final String SQL_STRING = 
            "INSERT INTO " + JOB_TABLE_NAME + " VALUES" +
               "(NEXTVAL(" + QUOTED_SEQUENCE_NAME + "),?,?,?,?,?)";

        public InsertJob() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate adds a single Job into Job Table.
         * @param job the job instance to store
         * @return int the number of rows affected.
         * @throws SQLException is there is an error adding to the table
         */
        public int execute(final JobImpl job) throws SQLException {

            final int jobType = job.getJobMLType();

            final PreparedStatement stmt = getStatement(fConn);

            // set the job queue sequence number
            stmt.setLong(1, job.getQueueNum());

            // set the jobID
            stmt.setString(2, job.getID().toString());

            // set the state
            stmt.setInt(3, job.getState());

            // set the type
            stmt.setInt(4, jobType);

            // store the job object itself
            stmt.setObject(5, (Object) job);

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }

    /**
     * Generates a prepared statement which inserts a single data-set into the
     * data table. An executeUpdate will return the number of rows affected.
     */
    class InsertData extends CachedPreparedStatement {
        
        /**
         * Column order after seqnum: jobid, taskid, dataid, data. This matches the explicit column
         * list in CopyData.
         */
        private static final String SQL_STRING = 
            "INSERT INTO " + DATA_TABLE_NAME + " VALUES" +
              "(NEXTVAL(" + QUOTED_SEQUENCE_NAME + "),?,?,?,?)";

        public InsertData() {
            super(SQL_STRING);
        }
        
        /**
         * executeUpdate adds a single Job data-set into Data Table.
         * @param jobID the jobID identifer
         * @param dataID the job's data identifer
         * @param inStream the stream containing the data
         * @param bytes the number of bytes in the data
         * @return int the number of rows affected.
         * @throws SQLException is there is an error adding to the table
         */
        public int execute(final Uuid jobID, final Uuid dataID, final InputStream inStream, 
                                              final int bytes)
                    throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // Job-level data is stored with a NULL taskid. DeleteDataForTask, which matches on
            // taskid, never removes it; only delete by jobid or dataid does.
            try {
                // set the jobID
                stmt.setString(1, jobID.toString());

                // set the taskID to null
                stmt.setNull(2, Types.NULL);

                // set the dataID
                stmt.setString(3, dataID.toString());

                // Read the data from the InputStream
                stmt.setBinaryStream(4, inStream, bytes);

                // execute the statement
                return execute(stmt);
            }
            finally {
                releaseStatement(stmt);
            }
        }
        
        /**
         * executeUpdate adds a single Task data-set into Data Table.
         * @param jobID the job's identifer
         * @param taskID the task's identifer
         * @param dataID the task's data identifer
         * @param inStream the stream containing the data
         * @param bytes the number of bytes in the data
         * @return int the number of rows affected.
         * @throws SQLException is there is an error adding to the table
         */
        public int execute(final Uuid jobID, final Uuid taskID,
                final Uuid dataID, final InputStream inStream, final int bytes)
                    throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            try {
                // set the jobID
                stmt.setString(1, jobID.toString());

                // set the taskID
                stmt.setString(2, taskID.toString());

                // set the dataID
                stmt.setString(3, dataID.toString());

                // Read the data from the InputStream
                stmt.setBinaryStream(4, inStream, bytes);

                // execute the statement
                return execute(stmt);
            }
            finally {
                releaseStatement(stmt);
            }
        }

        /**
         * Execute an update. Holds the data table write lock while doing so.
         */
        private int execute(final PreparedStatement stmt)
                                                throws SQLException {
            // A single fair permit means that every data-table write in this class (insert, copy,
            // update, append and delete) runs one at a time, in arrival order. Reads of the data
            // table do not take it. acquireUninterruptibly means an interrupted thread still waits
            // its turn, and the finally block releases the permit even when the update throws.
            fDataTableWriteLock.acquireUninterruptibly(); // Used to control
                                                          // contention
            try {
                return stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
        }
    }

    class CopyData extends CachedPreparedStatement {
        /**
         * Copies every row with the source dataid under the new dataid, with fresh seqnums,
         * keeping jobid and taskid. The copy is therefore removed along with its job's or task's
         * data by the delete-by-jobid and delete-by-taskid statements. A source ID with no rows
         * inserts nothing and raises no error.
         */
        private static final String SQL_STRING =
            "INSERT INTO " + DATA_TABLE_NAME +
               " (seqnum, jobid, taskid, dataid, data)" +
               " SELECT" +
                   " NEXTVAL(" + QUOTED_SEQUENCE_NAME + ")" +
                    ", jobid, taskid" +
                    ", ?" +
                    ", data" +
                " FROM " + DATA_TABLE_NAME +
                " WHERE dataid = ?" +
                " ORDER BY seqnum";

        public CopyData() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate copies a single row.
         * @throws SQLException is there is an error adding to the table
        */
        public void execute(final Uuid id, final Uuid newid)
                                                throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            // Parameter 1 is the new dataid in the SELECT list and parameter 2 is the source
            // dataid in the WHERE clause; swapping them would copy the wrong row.
            stmt.setString(1, newid.toString()); // new data id
            stmt.setString(2, id.toString()); // original data id
            
            // Only the execution runs under the data-table permit; binding the parameters happens
            // before it is taken.
            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention
            try {
                stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);

        }
    }

    
    /**
     * Executes a SQL statement to update the task to the new values of the task instance
     */
    class UpdateTask extends CachedPreparedStatement {
        /**
         * Only the serialized task and its state column are rewritten. jobid and taskid keep their
         * insert-time values, so a task cannot move to another job through this statement.
         */
        private static final String SQL_STRING = 
            "UPDATE " + TASK_TABLE_NAME + " SET task = ?, state = ? WHERE" +
            " taskid = ?";

        public UpdateTask() {
            super(SQL_STRING);
        }

        /**
         * Update the instance of a task in the database
         * @param task the task instance to be updated
         * @return int the number of rows affected.
         * @throws SQLException is there is an error adding to the table
         */
        public int execute(final TaskImpl task) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // re-write the object to parameter 1
            stmt.setObject(1, (Object) task);

            // re-write the state to parameter 2
            stmt.setInt(2, task.getState());

            // rewrite the id to parameter 3
            stmt.setString(3, task.getID().toString());

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }

    /**
     * Executes a SQL statement to update the job to the new values of the job instance
     */
    class UpdateJob extends CachedPreparedStatement {
        /**
         * Rewrites the serialized job, its state and its queue number. The type column keeps its
         * insert-time value.
         */
        private static final String SQL_STRING = 
            "UPDATE " + JOB_TABLE_NAME + " SET job = ?, state = ?, queuenum =" +
            " ? WHERE jobid = ?";

        public UpdateJob() {
            super(SQL_STRING);
        }

        /**
         * Update the instance of a job in the database
         * @param job the job instance to be updated
         * @return int the number of rows affected.
         * @throws SQLException is there is an error adding to the table
         */
        public int execute(final JobImpl job) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // re-write the object to parameter 1
            stmt.setObject(1, (Object) job);

            // re-write the state to parameter 2
            stmt.setInt(2, job.getState());

            // re-write the queue number
            stmt.setLong(3, job.getQueueNum());

            // rewrite the id to parameter 4
            stmt.setString(4, job.getID().toString());

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }

    
    /**
     * Update the instance of a data-set in the database
     */
    class UpdateData extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "UPDATE " + DATA_TABLE_NAME + " SET data = ? WHERE dataid = ?";

        public UpdateData() {
            super(SQL_STRING);
        }

        /**
         * @param id the data identifier
         * @param data the new instance of the data-set to be updated
         * @return int the number of rows affected.
         * @throws SQLException is there is an error updating the data
         */
        public int execute(final Uuid id, final byte[] data) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // re-write the data to parameter 1
            stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);

            // rewrite the id to parameter 2
            stmt.setString(2, id.toString());


            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention
           
            final int returnVal;
            try {
                // execute the statement
                returnVal = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);
            return returnVal;
        }

        /**
         * @param id the data identifier
         * @param inStream the stream containing the new data
         * @param bytes the number of bytes in the data
         * @return int the number of rows affected.
         * @throws SQLException is there is an error updating the data
         */
        public int execute(final Uuid id, final InputStream inStream, final int bytes)
                           throws SQLException {
 
            final PreparedStatement stmt = getStatement(fConn);

            // re-write the data to parameter 1
            stmt.setBinaryStream(1, inStream, bytes);  

            // rewrite the id to parameter 2
            stmt.setString(2, id.toString());

            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention

            final int returnVal;
            try {
                // execute the statement
                returnVal = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);
            return returnVal;
        }
    }

    class AppendToData extends CachedPreparedStatement {
        /**
         * `||` concatenates the stored bytes with the streamed bytes, which are appended at the
         * end. If no row has the dataid, nothing is updated and appendToData still returns
         * normally.
         */
        private static final String SQL_STRING =
            "UPDATE " + DATA_TABLE_NAME + " SET data = data || ? WHERE" +
               " dataid = ?";

        public AppendToData() {
            super(SQL_STRING);
        }

        public int execute(final Uuid id, final InputStream inStream,
                                            final int bytes)
                                              throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // Send the data to the database.
            stmt.setBinaryStream(1, inStream, bytes);
           
            // Send the identifier for the data
            stmt.setString(2, id.toString());

            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention

            final int returnVal;
            try {
                // execute the statement
                returnVal = stmt.executeUpdate();
                
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);
            return returnVal;
        }
    }

    
    /**
     * Task data rows are inserted with their job's jobid as well as their taskid. Deleting by
     * jobid therefore removes the job's own data and the data of all its tasks.
     */
    class DeleteDataForJobAndTasks extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "DELETE FROM " + DATA_TABLE_NAME + " WHERE jobid = ?";

        public DeleteDataForJobAndTasks() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate removes all data-sets of a job and its tasks from Data Table.
         * @param jobID the job's identifier
         * @return int the number of rows affected.
         * @throws SQLException is there is an error removing from the table
         */
        public int execute(final Uuid jobID) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn); 
            
            // put the jobID address in the statement
            stmt.setString(1, jobID.toString());

            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention

           
            final int returnVal;
            try {
                // execute the statement
                returnVal = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);
            return returnVal;
        }
    }
    
    
    /**
     * Matches on taskid only. Job-level rows with a NULL taskid are never affected.
     */
    class DeleteDataForTask extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "DELETE FROM " + DATA_TABLE_NAME + " WHERE taskid = ?";

        public DeleteDataForTask() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate removes the data-sets of a task from Data Table.
         * @param taskID the task's identifier
         * @return int the number of rows affected.
         * @throws SQLException is there is an error removing from the table
         */
        public int execute(final Uuid taskID) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            // put the taskID address in the statement
            stmt.setString(1, taskID.toString());

            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention

            // execute the statement
            final int returnVal;
            try {
                returnVal = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);
            return returnVal;
        }
    }
    
    
    /**
     * Removes every row with this dataid, including copies that share it, and succeeds with zero
     * rows when none match.
     */
    class DeleteData extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "DELETE FROM " + DATA_TABLE_NAME + " WHERE dataid = ?";

        public DeleteData() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate removes a single data-set from Data Table.
         * 
         * @param dataID the data identifier
         * @return int the number of rows affected.
         * @throws SQLException is there is an error removing from the table
         */
        public int execute(final Uuid dataID) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // put the dataID address in the statement
            stmt.setString(1, dataID.toString());

            fDataTableWriteLock.acquireUninterruptibly(); // Used to control contention

            // execute the statement
            final int returnVal;
            try {
                returnVal = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }

            releaseStatement(stmt);
            return returnVal;
        }
    }

    class DeleteJob extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "DELETE FROM " + JOB_TABLE_NAME + " WHERE jobid = ?";

        public DeleteJob() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate removes a single job from Job Table.
         * 
         * @param id the job identifier
         * @return int the number of rows affected.
         * @throws SQLException is there is an error removing from the table
         */
        public int execute(final Uuid id) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // put the jobID address in the statement
            stmt.setString(1, id.toString());

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }

    class DeleteTask extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "DELETE FROM " + TASK_TABLE_NAME + " WHERE taskid = ?";

        public DeleteTask() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate removed a single task from Task Table.
         * 
         * @param id the task identifier
         * @return int the number of rows affected.
         * @throws SQLException is there is an error removing from the table
         */
        public int execute(final Uuid id) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // put the taskID address in the statement
            stmt.setString(1, id.toString());

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }

    /**
     * Removes only task rows. Their data rows stay until they are deleted by jobid or by taskid.
     */
    class DeleteTasksByJobId extends CachedPreparedStatement {
        private static final String SQL_STRING = 
            "DELETE FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";

        public DeleteTasksByJobId() {
            super(SQL_STRING);
        }

        /**
         * executeUpdate removes all tasks of a job from Task Table.
         * 
         * @param id the job identifier
         * @return int the number of rows affected.
         * @throws SQLException is there is an error removing from the table
         */
        public int execute(final Uuid id) throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);

            // put the jobID address in the statement
            stmt.setString(1, id.toString());

            // execute the statement
            final int returnVal = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnVal;
        }
    }
    
    class NextSeqNum extends CachedPreparedStatement {

        private static final String SQL_STRING =
            "SELECT NEXTVAL(" + QUOTED_SEQUENCE_NAME + ")";

        public NextSeqNum() {
            super(SQL_STRING);
        }

        public long execute() throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            final ResultSet rs = stmt.executeQuery();
            // NEXTVAL always yields exactly one row, so the result of next() is not checked.
            rs.next();
            final long seqNum = rs.getLong(1);
            rs.close();
            releaseStatement(stmt);
            return seqNum;
        }
    }
        
    class NextJobSeqNum extends CachedPreparedStatement {
        private static final String SQL_STRING =
            "SELECT NEXTVAL(" + QUOTED_JOB_SEQUENCE_NAME + ")";

        public NextJobSeqNum() {
            super(SQL_STRING);
        }

        public long execute() throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            final ResultSet rs = stmt.executeQuery();
            rs.next();
            final long seqNum = rs.getLong(1);
            rs.close();
            releaseStatement(stmt);
            return seqNum;
        }
    }    
    
}
