/*
 * Persists jobs, tasks and their binary data in three H2 tables (job, task and data) over one JDBC
 * connection, which is taken from a DatabaseConnectionPool when the object is built and handed
 * back by close. Each public storage method checks its IDs and forwards to one of the inner
 * statement classes. When that throws an SQLException, the method logs it and rethrows it as a
 * typed storage exception carrying an error code. Each statement class holds a fixed SQL string;
 * it binds parameters onto the statement returned by getStatement(fConn), runs it, and calls
 * releaseStatement. Jobs and tasks are stored as serialized objects next to their ID and state
 * columns, so queries filter on the plain columns and only the two by-ID reads deserialize; every
 * statement that writes the data table runs under one fair semaphore.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.util.BufferedStreamCopier;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/** 
 * H2DatabaseStorage is storage for H2 databases.
 */

// Writes to the data table are serialized through fDataTableWriteLock.

public class H2DatabaseStorage implements DatabaseStorage 
{
   // Sequence names.
   private static final String DATA_SEQUENCE_NAME = "data_seq_key";
   private static final String JOB_SEQUENCE_NAME = "job_seq_key";
   private static final String JOB_QUEUE_SEQUENCE_NAME = "job_queue_seq_key";
   /**
    * The quoted forms wrap each sequence name in single quotes so it can be dropped into
    * NEXTVAL(...) as an SQL string literal. InsertJob, InsertData, CopyData and AddToJobQueue
    * build their SQL this way, so renaming a sequence here must match the sequence that exists in
    * the database.
    */
   private static final String QUOTED_DATA_SEQUENCE_NAME = '\''+DATA_SEQUENCE_NAME+'\'';
   private static final String QUOTED_JOB_SEQUENCE_NAME = '\''+JOB_SEQUENCE_NAME+'\'';
   private static final String QUOTED_JOB_QUEUE_SEQUENCE_NAME = '\''+JOB_QUEUE_SEQUENCE_NAME+'\'';
   /**
    * Table names are concatenated straight into every SQL string below, so a change here changes
    * every statement that touches the table at once.
    */
   private final static String TASK_TABLE_NAME = "task_table";
   private final static String JOB_TABLE_NAME = "job_table";
   private final static String DATA_TABLE_NAME = "data_table";

   /**
    * One permit and fair ordering: writers that block are let through in arrival order. Every
    * statement that writes the data table (insert, copy, update, append and the three deletes)
    * acquires it uninterruptibly and releases it in a finally block. As a result, at most one
    * data-table write from this instance runs at a time. Writes to the job and task tables do not
    * take it.
    */
   private Semaphore fDataTableWriteLock = new Semaphore(1, /* fair */ true);

   /*****************************************************************************/
   /************                    STATEMENTS                      *************/
   /*****************************************************************************/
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
   private transient SelectPreviousQueuedJob fSelectPreviousQueuedJob;
   private transient SelectNextQueuedJob fSelectNextQueuedJob;
   private transient SwapQueuedJobs fSwapQueuedJobs;
   private transient ReadJobState fReadJobState;
   private transient SelectFirstJobByState fSelectFirstJobByState;
   private transient SelectJobsAndTypes fSelectJobsAndTypes;
   private transient AddToJobQueue fAddToJobQueue;
   private transient RemoveFromJobQueue fRemoveFromJobQueue;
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
   
   /*****************************************************************************/
   /************                     CONNECTIONS                    *************/
   /*****************************************************************************/
   private transient Connection fConn;
   private transient DatabaseConnectionPool fDatabaseConnectionPool;


   /**
    * The connection is opened before the statements are built, although the statement constructors
    * only take SQL strings. Each statement binds to fConn later, at execute time, through
    * getStatement(fConn).
    */
   public H2DatabaseStorage(final DatabaseConnectionPool connectionPool) 
      throws StorageInitException
   {
      fDatabaseConnectionPool = connectionPool;
      fConn = fDatabaseConnectionPool.openConnectionToDatabase();
      // This assert is checked only when assertions are enabled. Without them, a null connection
      // from the pool is not caught here and first shows up when a statement runs.
      assert fConn != null : "Exceeded maximum number of connections to the database";

      initializeStatements();
   }

   /**
    * Creates one instance of each inner statement class and stores it in its field. The order of
    * creation has no effect, because none of the constructors touches the connection or another
    * statement.
    */
   private void initializeStatements() {
      fSelectTaskById = new SelectTaskById();
      fSelectTasksByState = new SelectTasksByState();
      fSelectTasksByJobId = new SelectTasksByJobId();
      fSelectTasksByJobIdAndState = new SelectTasksByJobIdAndState();
      fSelectTasksByJobIdAndArrayOfStates = new SelectTasksByJobIdAndArrayOfStates();
      fSelectNumberOfTasksByJobIdAndState = new SelectNumberOfTasksByJobIdAndState();
      fSelectTasksByJobIdAndBeforeState = new SelectTasksByJobIdAndBeforeState();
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
      fSelectDataById = new SelectDataById();
      fCountTasksByJobId = new CountTasksByJobId();
      fCountTasksByJobIdAndState = new CountTasksByJobIdAndState();
      fCountTasksByJobIdAndBeforeState = new CountTasksByJobIdAndBeforeState();
      fAddToJobQueue = new AddToJobQueue();
      fRemoveFromJobQueue = new RemoveFromJobQueue();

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

   /**{@inheritDoc}*/
   @Override
   public void close() throws StorageException
   {
      // Hands the connection back to the pool that opened it. Nothing in this class opens another
      // one, so close ends this object's use of the database.
      fDatabaseConnectionPool.closeConnection(fConn);
   }

   /**{@inheritDoc}*/
   @Override
   public int getCacheSize() 
   {
      // This storage keeps no cache of its own, so callers of this method always get an
      // UnsupportedOperationException.
      throw new UnsupportedOperationException();
   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid putJob(final JobImpl job) throws WorkUnitStorageException
   {
      // A null job is not an error: nothing is written and null is returned in place of an ID.
      if (job == null) {
         return null;
      }
      // The returned ID is read from the job itself, not generated by the insert. Only the seqnum
      // column comes from the database sequence.
      final Uuid jobID = job.getID();
      try {
         fInsertJob.execute(job);
      }
      catch (final SQLException e) {
         // The failure is logged at SEVERE with the job's string form before being rethrown, so
         // the caller receives only the wrapped cause.
         PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write job, "+job+", to the job manager database.", e);
         throw new WriteJobException(e);
      }
      return jobID;
   }

   /**
    * Each private exception subclass here fixes one storage error code, so a catch site only
    * passes the cause. Callers can then tell write, update, read and remove failures apart by
    * code.
    */
   private static final class WriteJobException extends WorkUnitStorageException {
      WriteJobException(final SQLException cause) {
         super(StorageErrorCode.WriteJobError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public Uuid putTask(final TaskImpl task) throws WorkUnitStorageException
   {
      // As with putJob, a null task writes nothing and yields a null ID.
      if (task == null) { return null; }

      final Uuid taskID = task.getID();
      try {
         fInsertTask.execute(task);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Failed to write task, "+task+", to the job manager database.", e);
         throw new WriteTaskException(e);
      }
      return taskID;
   }

   private static final class WriteTaskException extends WorkUnitStorageException {
      WriteTaskException(final SQLException cause) {
         super(StorageErrorCode.WriteTaskError, cause);
      }
   }
   
   /**{@inheritDoc}*/
   @Override
   public void putJobData(final Uuid jobID, final Uuid dataID, final InputStream data, final long dataLength) throws DataStorageException
   {
      // A null job or data ID makes this a silent no-op. The stream and its length are passed on
      // unchecked and bound with setBinaryStream.
      if ((jobID == null)||(dataID == null)) { return; }
      try {
         // The four-argument InsertData overload writes NULL into the task ID column. Such a row
         // is matched only by dataid or jobid, never by the task-based delete.
         fInsertData.execute(jobID, dataID, data, dataLength);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write job data to the H2 database", e);
         throw new PutDataException(e);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void putTaskData(final Uuid jobID, final Uuid taskID, final Uuid dataID, final InputStream data, final long dataLength) throws DataStorageException
   {
      if ((jobID == null)||(taskID == null)||(dataID == null)) { return; }
      try {
         // This overload stores the task ID as well as the job ID on the row. As a result,
         // removeTask can delete it by taskid and removeDataForJobAndTasks can still delete it by
         // jobid.
         fInsertData.execute(jobID, taskID, dataID, data, dataLength);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write task data to the H2 database", e);
         throw new PutDataException(e);
      }
   }

   private static final class PutDataException extends DataStorageException {
      PutDataException(final SQLException cause) {
         super(DataStorageErrorCode.PutDataError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public WorkUnitImpl readWorkUnit(final Uuid uuid) throws WorkUnitNotFoundException
   {
      // A null ID is refused with NullWorkUnitIDException instead of being looked up, so callers
      // never get null back for it.
      if (uuid == null) {
         throw new NullWorkUnitIDException();
      }

      return readWorkUnitFromDatabase(uuid);
   }

   /**{@inheritDoc}*/
   @Override
   public WorkUnitImpl[] readWorkUnit(final Uuid[] uuids) throws WorkUnitNotFoundException
   {
      // Reads proceed in array order and stop at the first null or unknown ID with an exception,
      // so no partial array is returned. For example, with [a, null, b], a is read and then
      // NullWorkUnitIDException is thrown before b is tried.
      final WorkUnitImpl[] wus = new WorkUnitImpl[uuids.length];

      for (int i = 0; i < uuids.length; i++) {
         if (uuids[i] == null) {
            throw new NullWorkUnitIDException();
         }
         wus[i] = readWorkUnitFromDatabase(uuids[i]);
      }

      return wus;
   }

   private static final class NullWorkUnitIDException extends WorkUnitNotFoundException {
      NullWorkUnitIDException() {
         super(StorageErrorCode.NullWorkUnitID);
      }
   }

   // Try to read task first, if not found try reading job. 
   // Worst case, we do two database reads
   private WorkUnitImpl readWorkUnitFromDatabase(final Uuid uuid) throws WorkUnitNotFoundException 
   {
      WorkUnitImpl wu = null;
      
      // Any failure reading the task row, including an SQL error or a deserialization error,
      // arrives as TaskNotFoundException and falls through to the job lookup. A failing job read
      // then becomes a plain WorkUnitNotFoundException with no cause attached. Callers therefore
      // see the same exception for an absent ID and for a storage error.
      try {
         wu = readTask(uuid);
      }
      catch (final TaskNotFoundException e) {
         try {
            wu = readJob(uuid);
         }
         catch (final JobNotFoundException ex) {
            PackageInfo.LOGGER.log(Level.FINE, "Work unit not found in database, id: "+uuid);
            throw new WorkUnitNotFoundException();
         }
      }
      
      return wu;
   }

   /**
    * SelectJobById returns null when no row has the ID, and that case is turned into
    * JobNotFoundException. SQL errors and deserialization errors are logged at INFO and wrapped as
    * JobNotFoundException with the original exception as cause.
    */
   private JobImpl readJob(final Uuid jobID) throws JobNotFoundException 
   {
      try {
         final JobImpl job = fSelectJobById.execute(jobID);
         if (job == null) {
            throw new JobNotFoundException();
         }
         return job;
      }
      catch (final SQLException | WorkUnitStorageException e) {
         PackageInfo.LOGGER.log(Level.INFO, "Could not read job: "+jobID+" from the job manager database.", e);
         throw new JobNotFoundException(e);
      }
   }

   /**
    * Mirrors readJob for the task table. A missing row becomes a cause-less TaskNotFoundException,
    * and SQL or deserialization errors become a TaskNotFoundException with a cause.
    */
   private TaskImpl readTask(final Uuid taskID) throws TaskNotFoundException 
   {
      try {
         final TaskImpl task = fSelectTaskById.execute(taskID);
         if (task == null) {
            throw new TaskNotFoundException();
         }
         return task;
      }
      catch (final SQLException | WorkUnitStorageException e) {
         PackageInfo.LOGGER.log(Level.INFO, "Could not read task: "+taskID+" from the job manager database.", e);
         throw new TaskNotFoundException(e);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public byte[] readData(final Uuid dataID) throws DataStorageException
   {
      // The assert guards against null only when assertions are on. The whole blob is returned as
      // one byte array in memory. When no row has the ID, the statement's DataNotFoundException
      // propagates unchanged, because only SQLException is wrapped in ReadDataException here.
      assert dataID != null : "cannot read null data";
      
      try {
         return fSelectDataById.execute(dataID);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read data from H2 database", e);
         throw new ReadDataException(e);
      }      
   }
   
   /**{@inheritDoc}*/
   @Override
   public long readData(final Uuid dataID, final OutputStream dataOut, final long bufferSize) throws DataStorageException
   {
      // The streaming form copies the blob into dataOut through BufferedStreamCopier using
      // bufferSize, and returns the copier's byte count. I/O errors on either stream are wrapped
      // in ReadDataException just like SQL errors.
      assert dataID != null : "cannot read null data";
      
      try {
         return fSelectDataById.execute(dataID, dataOut, bufferSize);
      }
      catch (final SQLException | IOException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to read data from H2 database", e);
         throw new ReadDataException(e);
      }      
   }

   private static final class ReadDataException extends DataStorageException {
      ReadDataException(final Exception cause) {
         super(DataStorageErrorCode.ReadDataError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void promoteJob(final Uuid jobID) throws WorkUnitStorageException, WorkUnitStateException
   {
      // Moves a job one place toward the front of the queue by trading queuenum values with the
      // job just ahead of it, among rows whose state column is 1. Example: A, B and C have
      // queuenum 5, 7 and 9 and are all in state 1. Promoting C finds B and swaps them, giving C 7
      // and B 9. Promoting A finds no one ahead; A's state is 1, so nothing changes and no error
      // is raised.
      assert jobID != null : "Called promoteJob with a null jobid";

      try {
         final Uuid otherJobID = fSelectPreviousQueuedJob.execute(jobID);
         if (otherJobID != null) {
            final int results = fSwapQueuedJobs.execute(jobID, otherJobID);
            // The swap UPDATE touches exactly the two rows named, so anything other than two
            // updated rows trips this assert when assertions are enabled.
            assert results == 2;
         }
         else { 
            // With no earlier queued job, the state read tells the two cases apart. A job in state
            // 1 is already at the front, which is a no-op. Any other state is refused.
            // ReadJobState throws IllegalStateException for a job with no row, and that exception
            // is not caught here.
            final int jobState = fReadJobState.execute(jobID);
            if (jobState != 1) {
               throw new IncorrectStateToPromoteJobException();
            }
         }
      }
      catch (final SQLException sqle) {
         // Unlike most methods in this class, promoteJob and demoteJob wrap SQL failures without
         // logging them first.
         throw new PromoteJobException(sqle);
      }
   }
   
   private static final class PromoteJobException extends WorkUnitStorageException {
      PromoteJobException(final Exception cause) {
         super(StorageErrorCode.PromoteJobError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void demoteJob(final Uuid jobID) throws WorkUnitStorageException, WorkUnitStateException
   {
      // Symmetric to promoteJob: it trades queuenum with the next job behind in state 1. Example:
      // with A, B and C at 5, 7 and 9, demoting B swaps it with C, so B gets 9 and C gets 7.
      // Demoting C finds no later job and succeeds only if C's state is 1.
      assert jobID != null : "Called demoteJob with a null jobid";

      try {
         final Uuid otherJobID = fSelectNextQueuedJob.execute(jobID);
         if (otherJobID != null) {
            final int results = fSwapQueuedJobs.execute(jobID, otherJobID);
            assert results == 2;
         }
         else {
            final int jobState = fReadJobState.execute(jobID);
            if (jobState != 1) {
               throw new IncorrectStateToDemoteJobException();
            }
         }
      }
      catch (final SQLException sqle) {
         throw new DemoteJobException(sqle);
      }
   }
   
   @Override
   public void updateCredentials(final UserCredentials creds) 
   {
      // The credentials are ignored; the call only leaves an INFO log line.
      PackageInfo.LOGGER.log(Level.INFO, "updateCredentials called on H2DatabaseStorage, this is not expected.");
   }
   
   private static final class DemoteJobException extends WorkUnitStorageException {
      DemoteJobException(final Exception cause) {
         super(StorageErrorCode.DemoteJobError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public int updateWorkUnit(final WorkUnitImpl workUnit) throws WorkUnitStorageException 
   {
      // Dispatches on the runtime class. A null argument fails both instanceof tests and so ends
      // in IllegalArgumentException. The return value is the UPDATE row count, which is 0 when no
      // row has the unit's ID.
      if (workUnit instanceof JobImpl) {
         return updateJob((JobImpl)workUnit);
      }
      else if (workUnit instanceof TaskImpl) {
         return updateTask((TaskImpl)workUnit);
      }
      throw new IllegalArgumentException("The WorkUnit must be an instance of JobImpl or of TaskImpl.");
   }

   private int updateJob(final JobImpl job) throws WorkUnitStorageException
   {
      try {
         // Rewrites only the serialized job and the state column. The type, queuenum and seqnum
         // columns keep the values written by InsertJob and the queue statements.
         return fUpdateJob.execute(job);
      }
      catch (final SQLException e)
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update job in the job manager database.", e);
         throw new UpdateJobException(e);
      }
   }

   private static final class UpdateJobException extends WorkUnitStorageException {
      UpdateJobException(final SQLException cause) {
         super(StorageErrorCode.UpdateJobError, cause);
      }
   }

   private int updateTask(final TaskImpl task) throws WorkUnitStorageException
   {
      try {
         // As for jobs, only the serialized task and its state column change. The job ID and
         // seqnum columns stay as InsertTask wrote them.
         return fUpdateTask.execute(task);
      }
      catch (final SQLException e)
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Failed to update task in the job manager database.", e);
         throw new UpdateTaskException(e);
      }
   }

   private static final class UpdateTaskException extends WorkUnitStorageException {
      UpdateTaskException(final SQLException cause) {
         super(StorageErrorCode.UpdateTaskError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void updateData(final Uuid dataID, final InputStream data, final long dataLength) throws DataStorageException {
      // A null ID is a silent no-op. Otherwise the whole stored blob is replaced, and the row
      // count is discarded, so updating an unknown ID raises no error.
      if (dataID == null) { return; }
      try {
         fUpdateData.execute(dataID, data, dataLength);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update data in the H2 database", e);
         throw new UpdateDataException(e);
      }
   }

   private static final class UpdateDataException extends DataStorageException {
      UpdateDataException(final SQLException cause) {
         super(DataStorageErrorCode.UpdateDataError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void appendToData(final Uuid dataID, final InputStream data, final long dataLength) throws DataStorageException {
      // Appends the bytes to the end of the existing blob in a single UPDATE. As with updateData,
      // a null ID does nothing and an unknown ID updates no row without complaint.
      if (dataID == null) { return; }
      try {
         fAppendToData.execute(dataID, data, dataLength);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to append to data in the H2 database", e);
         throw new AppendDataException(e);
      }
   }

   private static final class AppendDataException extends DataStorageException {
      AppendDataException(final SQLException cause) {
         super(DataStorageErrorCode.AppendDataError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void removeJob(final Uuid jobID) throws WorkUnitStorageException, WorkUnitNotFoundException 
   {
      // Task rows carrying the job ID are deleted before the job row, and the job's existence is
      // checked only afterwards. A call for an unknown job therefore still removes task rows with
      // that job ID before failing. Data rows are left in place; removeDataForJobAndTasks deletes
      // them.
      if (jobID == null) { return; }
      
      try {
         fDeleteTasksByJobId.execute(jobID);
         final int deletedJobCount = fDeleteJob.execute(jobID);
         if (deletedJobCount <= 0) {
            // JobNotFoundException is raised inside the try block but is not an SQLException, so
            // it passes the catch below unwrapped.
            throw new JobNotFoundException();
         }
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Failed to remove job from the job manager database.", e);
         throw new RemoveJobException(e);
      }
   }

   private static final class RemoveJobException extends WorkUnitStorageException {
      RemoveJobException(final SQLException cause) {
         super(StorageErrorCode.RemoveJobError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void removeDataForJobAndTasks(final Uuid jobID) throws DataStorageException
   {
      // Deletes every data row whose jobid matches. That covers both job data and task data,
      // because putTaskData also stores the job ID on each row.
      if (jobID == null) { return; }
      
      try {
         fDeleteDataForJobAndTasks.execute(jobID);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to delete data for job in the H2 database", e);
         throw new JobDataRemoveException(e);
      }
   }

   private static final class JobDataRemoveException extends DataStorageException {
      JobDataRemoveException(final SQLException cause) {
         super(DataStorageErrorCode.JobDataRemoveError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void removeTask(final Uuid taskID) throws WorkUnitStorageException 
   {
      // Deletes the task row first, then every data row stored under the task ID. Data stored for
      // the whole job is untouched, and deleting zero rows in either step is not an error.
      if (taskID == null) { return; }
      
      try {
         fDeleteTask.execute(taskID);
         fDeleteDataForTask.execute(taskID);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Task not removed from the job manager database", e);
         throw new RemoveTaskException(e);
      }
   }

   private static final class RemoveTaskException extends WorkUnitStorageException {
      RemoveTaskException(final SQLException cause) {
         super(StorageErrorCode.RemoveTaskError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public void removeData(final Uuid dataID)  throws DataStorageException
   {
      // Removing an ID that has no row deletes nothing and raises nothing. The null check is only
      // an assert.
      assert dataID != null : "cannot remove null data";
            
      try {
         fDeleteData.execute(dataID);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to remove data from the H2 database", e);
         throw new WorkUnitDataRemoveException(e);
      }
   }

   private static final class WorkUnitDataRemoveException extends DataStorageException {
      WorkUnitDataRemoveException(final SQLException cause) {
         super(DataStorageErrorCode.WorkUnitDataRemoveError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public Uuid copyData(final Uuid dataID) throws DataStorageException {
      // The new ID is generated in Java before the copy runs. CopyData then inserts a duplicate of
      // each row carrying the old ID, with a fresh seqnum and the new dataid. If no row matches,
      // nothing is copied, but the new ID is still returned.
      assert dataID != null : "cannot copy null data";

      try {
         final Uuid newDataID = UuidFactory.generate();
         fCopyData.execute(dataID, newDataID);
         return newDataID;
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to copy data in the H2 database", e);
         throw new CopyDataException(e);
      }
   }

   private static final class CopyDataException extends DataStorageException {
      CopyDataException(final SQLException cause) {
         super(DataStorageErrorCode.CopyDataError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public Uuid[] readTasksByState(final int taskState) throws WorkUnitStorageException {
      // Task IDs come back in seqnum order. A state that no task has gives an empty array, not
      // null.
      try {
         return fSelectTasksByState.execute(taskState);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
         throw new ReadTasksException(e);
      }
   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid[] readTasksByJobID(final Uuid jobID) throws WorkUnitStorageException 
   {
      // A null job ID yields an empty array without querying.
      final Uuid[] noTasks = new Uuid[] {};
      if (jobID == null) { return noTasks; }
      
      try {
         return fSelectTasksByJobId.execute(jobID);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Task IDs from the job manager database", e);
         throw new ReadTasksException(e);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public Uuid[][] readTasksByJobID(final Uuid[] jobIDs)  throws StorageException
   {
      // Returns one entry per job ID, in input order; a null entry yields an empty inner array.
      // The first failing read aborts the whole call.
      final Uuid[][] tasksForAllJobs = new Uuid[jobIDs.length][];
      
      for (int i = 0; i < jobIDs.length; i++) {
         final Uuid jobID = jobIDs[i];
         tasksForAllJobs[i] = readTasksByJobID(jobID);
      }
      
      return tasksForAllJobs;
   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid[][] readTasksByJobIDAndState(final Uuid jobID, final int[] taskStates) throws WorkUnitStorageException
   {
      // The result is pre-sized with one empty row per requested state, so a null job ID still
      // returns taskStates.length empty arrays. With one state, the filter runs in SQL. With
      // several, the statement reads all of the job's tasks and sorts them into states in Java,
      // and StorageHelpers.createArrayOfUuids builds the rows.
      Uuid[][] tasks = new Uuid[taskStates.length][0];
      if (jobID == null) { return tasks; }
      
      try {
         if (taskStates.length == 1) {
            tasks[0] = fSelectTasksByJobIdAndState.execute(jobID, taskStates[0]);
         } 
         else {
            tasks = fSelectTasksByJobIdAndArrayOfStates.execute(jobID, taskStates);
         }
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
         throw new ReadTasksException(e);
      }
      
      return tasks;
   }

   /**{@inheritDoc}*/
   @Override
   public Uuid[][][] readTasksByJobIDAndState(final Uuid[] jobIDs, final int[][] taskStates) throws WorkUnitStorageException
   {
      // The outer array is sized by taskStates.length and jobIDs[i] is paired with taskStates[i],
      // so taskStates must have at least as many entries as jobIDs. A null jobIDs returns the
      // pre-sized array of empty entries.
      Uuid[][][] tasksForAllJobs = new Uuid[taskStates.length][0][0];
      
      if (jobIDs == null) { return tasksForAllJobs; }
      
      for (int i = 0; i < jobIDs.length; i++) {
         tasksForAllJobs[i] = readTasksByJobIDAndState(jobIDs[i], taskStates[i]);            
      }
      
      return tasksForAllJobs;
   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid[] readTasksByJobIDAndState(final Uuid jobID, final int taskState, final int maxToReturn) throws WorkUnitStorageException
   {
      final Uuid[] noTasks = new Uuid[] {};
      
      // A non-positive limit returns an empty array without touching the database, as does a null
      // job ID.
      if ((jobID == null) || (maxToReturn < 1)) {
         return noTasks;
      }
      try {
         // The limit is enforced by the loop in the statement class, not in the SQL. The database
         // still produces every matching row, but at most maxToReturn of them are read.
         return fSelectNumberOfTasksByJobIdAndState.execute(jobID, taskState, maxToReturn);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read a Task ID from the job manager database", e);
         throw new ReadTasksException(e);
      }
   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobID, final int taskState) throws WorkUnitStorageException, MJSException
   {
      // The state comparison is strictly less than. With taskState 3, tasks in states 0, 1 and 2
      // match and tasks in state 3 do not.
      final Uuid[] noTasks = new Uuid[] {};
      if (jobID == null) { return noTasks; }
      
      try {
         return fSelectTasksByJobIdAndBeforeState.execute(jobID, taskState);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to a read Task IDs from the job manager database", e);
         throw new ReadTasksException(e);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public int countTasksByJobID(final Uuid jobID)  throws WorkUnitStorageException
   {
      // Unlike the read methods, this method has no null guard; the job ID goes straight to the
      // statement, which calls toString on it.
      try {
         return fCountTasksByJobId.execute(jobID);
      }
      catch (final SQLException e) {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
         throw new CountTasksException(e);
      }
   }
   
   /**{@inheritDoc}*/
   @Override
   public int countTasksByJobIDAndState(final Uuid jobID, final int taskState) throws WorkUnitStorageException
   {
         try {
            return fCountTasksByJobIdAndState.execute(jobID, taskState);
         }
         catch (final SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
         }
   }
   
   /**{@inheritDoc}*/
   @Override
   public int countTasksByJobIDAndBeforeState(final Uuid jobID, final int taskState) throws WorkUnitStorageException
   {
         try {
            return fCountTasksByJobIdAndBeforeState.execute(jobID, taskState);
         }
         catch (final SQLException e) {
            PackageInfo.LOGGER.log(Level.SEVERE, "Unable to count the tasks in the job manager database", e);
            throw new CountTasksException(e);
         }
   }

   private static final class CountTasksException extends WorkUnitStorageException {
      CountTasksException(final SQLException cause) {
         super(StorageErrorCode.CountTasksError, cause);
      }
   }

   /**{@inheritDoc}*/
   @Override
   public Uuid[] readJobsByState(final int jobState) throws WorkUnitStorageException
   {
      // Job IDs are ordered by queuenum, then seqnum, so jobs that are on the queue come back in
      // queue order.
      try {
         return fSelectJobsByState.execute(jobState);
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs from the job manager database", e);
         throw new ReadJobsException(e);
      }

   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid[] readJobsByJobStateWithTasksInState(final int jobState, final int taskState) throws WorkUnitStorageException
   {
      // The join yields one row per matching task, not per job, and the query has no DISTINCT. A
      // job with three tasks in taskState therefore appears three times in the result, ordered by
      // task seqnum.
      try {
         return fSelectJobsByJobStateWithTasksInState.execute(jobState, taskState);
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs from the job manager database", e);
         throw new ReadJobsException(e);
      }

   }
   
   /**{@inheritDoc}*/
   @Override
   public JobIDAndMLType[] readJobsAndTypes() throws WorkUnitStorageException
   {
      // Returns every job regardless of state, in seqnum order, paired with the integer from its
      // type column.
      try {
         return fSelectJobsAndTypes.execute();
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs and Types from the job manager database", e);
         throw new ReadJobsException(e);
      }

   }
   
   /**{@inheritDoc}*/
   @Override
   public JobIDAndMLType[][] readJobsAndTypesByState(final int[] jobStates) throws WorkUnitStorageException
   {
      // Same split as readTasksByJobIDAndState: a single state is filtered in SQL. Several states
      // read the whole job table once and sort it into per-state arrays in Java.
      JobIDAndMLType[][] allJobIDsAndTypes = new JobIDAndMLType[jobStates.length][0];
      
      try {
         if (jobStates.length == 1) {
            allJobIDsAndTypes[0] = fSelectJobsAndTypesByState.execute(jobStates[0]);
         } 
         else {
            allJobIDsAndTypes = fSelectJobsAndTypesByArrayOfStates.execute(jobStates);
         }
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read Job IDs and Types from the job manager database", e);
         throw new ReadJobsException(e);
      }
      
      return allJobIDsAndTypes;
   }
   
   /**{@inheritDoc}*/
   @Override
   public Uuid readFirstJobByState(final int jobState) throws WorkUnitStorageException
   {
      // Returns the ID that sorts first by queuenum, then seqnum, among jobs in the given state,
      // or null when no job is in that state.
      try {
         return fSelectFirstJobByState.execute(jobState);
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to read a Job ID from the job manager database", e);
         throw new ReadJobsException(e);
      }
   }
   
   /*{@inheritDoc}*/
   @Override
   public void addToQueue(final Uuid jobID) throws WorkUnitStorageException
   {
      // Gives the job the next value of the queue sequence, so it sorts after every job queued
      // before it. Calling this again on a job already in the queue moves it to the back. The
      // assert expects exactly one row updated.
      try {
         final int result = fAddToJobQueue.execute(jobID);
         assert result == 1;
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to add job to the job manager queue.", e);
         throw new AddToQueueException(e);
      }
   }
   
   private static final class AddToQueueException extends WorkUnitStorageException {
      AddToQueueException(final Exception cause) {
         super(StorageErrorCode.AddToQueueError, cause);
      }
   }

   /*{@inheritDoc}*/
   @Override
   public void removeFromQueue(final Uuid jobID) throws WorkUnitStorageException
   {
      // Resets queuenum to NOT_ON_JOB_QUEUE, the same value InsertJob gives new jobs. The assert
      // expects exactly one row updated.
      try {
         final int result = fRemoveFromJobQueue.execute(jobID);
         assert result == 1;
      }
      catch (final SQLException e) 
      {
         PackageInfo.LOGGER.log(Level.SEVERE, "Unable to remove job from the job manager queue.", e);
         throw new RemoveFromQueueException(e);
      }
   }
   
   private static final class RemoveFromQueueException extends WorkUnitStorageException {
      RemoveFromQueueException(final Exception cause) {
         super(StorageErrorCode.RemoveFromQueueError, cause);
      }
   }
   
   
   /*****************************************************************************/
   /************                    STATEMENTS                      *************/
   /*****************************************************************************/


   class SelectTaskById extends CachedPreparedStatement
   {
      /**
       * Reads the seqnum and state columns together with the serialized task. Only the first row,
       * in seqnum order, is used.
       */
      private final static String SQL_STRING = "SELECT seqnum, state, task FROM " + TASK_TABLE_NAME + " WHERE taskid = ? ORDER BY seqnum" ;

      public SelectTaskById() {
         super(SQL_STRING);
      }      

      public TaskImpl execute(final Uuid taskID) throws SQLException, WorkUnitStorageException
      {
         final PreparedStatement stmt = getStatement(fConn);
         // IDs are stored and matched as their string form, so every statement binds toString() of
         // the Uuid.
         stmt.setString(1, taskID.toString());
         final ResultSet rs = stmt.executeQuery();

         TaskImpl task = null;
         if (rs.next())
         {
            final long seqNumber = rs.getLong(1);
            final int state = rs.getInt(2);

            // The blob column is deserialized through Java serialization. The seqnum and state are
            // passed in from their own columns, so TaskImpl.create receives them separately from
            // the object. The try-with-resources statement closes the object stream.
            try (final ObjectInputStream objin = new ObjectInputStream(rs.getBinaryStream(3))) {
               task = TaskImpl.create(objin, seqNumber, state);
            }
            catch (final IOException|ClassNotFoundException ie) {
               // On a deserialization failure, the result set and statement are released before
               // throwing, because the normal release below would be skipped.
               rs.close();
               releaseStatement(stmt);
               throw new WorkUnitStorageException(StorageErrorCode.DeserializeTaskError, ie);
            }
         }

         rs.close();
         releaseStatement(stmt);

         // Null means no row had the ID; readTask turns that into TaskNotFoundException.
         return task;
      }
   }
   
   class SelectTasksByJobId extends CachedPreparedStatement
   {
      /**
       * The rows come back in seqnum order, so callers see tasks in the order their seqnum values
       * were assigned.
       */
      private final static String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

      public SelectTasksByJobId() {
         super(SQL_STRING);
      }     
      
      public Uuid[] execute(final Uuid jobID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<Uuid> taskList = new Vector<Uuid>();
         while (rs.next())
         {
            final String idStr = rs.getString(1);
            // Each stored string is turned back into a Uuid by UuidFactory.create, the inverse of
            // the toString binding used on the way in.
            taskList.add(UuidFactory.create(idStr));
         }
         rs.close();
         releaseStatement(stmt);

         final Uuid[] taskArray = taskList.toArray(new Uuid[taskList.size()]);
         return taskArray;
      }     
   }
   
   class SelectTasksByState extends CachedPreparedStatement
   {
      /**
       * Matches tasks of any job by exact state, in seqnum order.
       */
      private final static String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE state = ? ORDER BY seqnum";

      public SelectTasksByState() {
         super(SQL_STRING);
      }     
      
      public Uuid[] execute(final int taskState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, taskState);
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<Uuid> taskList = new Vector<Uuid>();
         while (rs.next())
         {
            final String idStr = rs.getString(1);
            taskList.add(UuidFactory.create(idStr));
         }
         rs.close();
         releaseStatement(stmt);

         final Uuid[] taskArray = taskList.toArray(new Uuid[taskList.size()]);

         return taskArray;
      }     
   }
   
   class SelectTasksByJobIdAndState extends CachedPreparedStatement
   {
      /**
       * Filters by job and exact state in SQL. Used when readTasksByJobIDAndState is given a
       * single state.
       */
      private final static String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state = ? ORDER BY seqnum";

      public SelectTasksByJobIdAndState() {
         super(SQL_STRING);
      }

      public Uuid[] execute(final Uuid jobID, final int taskState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         stmt.setInt(2, taskState);

         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<Uuid> taskList = new Vector<Uuid>();
         while (rs.next())
         {
            final String idStr = rs.getString(1);
            taskList.add(UuidFactory.create(idStr));
         }
         rs.close();
         releaseStatement(stmt);

         return taskList.toArray(new Uuid[taskList.size()]);
      }     
   }
   
   class SelectTasksByJobIdAndArrayOfStates extends CachedPreparedStatement
   {
      /**
       * No state filter in SQL: every task of the job is read with its state, and the filtering
       * happens in Java.
       */
      private final static String SQL_STRING = "SELECT taskid, state FROM " + TASK_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

      public SelectTasksByJobIdAndArrayOfStates() {
         super(SQL_STRING);
      }
      
      public Uuid[][] execute(final Uuid jobID, final int[] taskStates) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());

         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         
         final int[] sortedTaskStates = taskStates.clone();
         Arrays.sort(sortedTaskStates);
         
         // One bucket per requested state. Duplicate states share a single bucket; for example,
         // {2, 2} creates just one vector for state 2.
         final Map<Integer, Vector<Uuid>> allTasks = new HashMap<>();
         
         for (final int state : taskStates) {
            allTasks.put(state, new Vector<Uuid>());
         }
         
         int state;
         while (rs.next()) 
         {
            state = rs.getInt(2);
            
            // A non-negative binarySearch result means the row's state was requested, so the map
            // is sure to have a bucket for it. Rows in other states are skipped.
            if (Arrays.binarySearch(sortedTaskStates, state) >= 0) {   
               final String idStr = rs.getString(1);
               allTasks.get(state).add(UuidFactory.create(idStr));
            }
         }
         rs.close();
         releaseStatement(stmt);
         
         return StorageHelpers.createArrayOfUuids(taskStates, allTasks);
      }     
   }
   
   class SelectNumberOfTasksByJobIdAndState extends CachedPreparedStatement 
   {
      /**
       * Same SQL as SelectTasksByJobIdAndState; the cap is applied by the loop.
       */
      private final static String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state = ? ORDER BY seqnum";

      public SelectNumberOfTasksByJobIdAndState() {
         super(SQL_STRING);
      }

      public Uuid[] execute(final Uuid jobID, final int taskState, final int maxToReturn) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         stmt.setInt(2, taskState);

         final ResultSet rs = stmt.executeQuery();

         // Limited scanning all the results in the result set.
         final Vector<Uuid> taskList = new Vector<Uuid>();
         // rs.next() is evaluated before the size test, so the cursor moves one row past the cap
         // before the loop stops. Example: with maxToReturn 2 and five rows, two IDs are added,
         // then the third next() succeeds and the size test ends the loop.
         while ((rs.next()) && (taskList.size() < maxToReturn))
         {
            final String idStr = rs.getString(1);
            taskList.add(UuidFactory.create(idStr));
         }
         rs.close();
         releaseStatement(stmt);

         return taskList.toArray(new Uuid[taskList.size()]);
      }     
   }
   
   class SelectTasksByJobIdAndBeforeState extends CachedPreparedStatement
   {
      /**
       * Strict less-than on the state column, matching countTasksByJobIDAndBeforeState.
       */
      private final static String SQL_STRING = "SELECT taskid FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state < ? ORDER BY seqnum";

      public SelectTasksByJobIdAndBeforeState() {
         super(SQL_STRING);
      }     
      
      public Uuid[] execute(final Uuid jobID, final int taskState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         stmt.setInt(2, taskState);

         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<Uuid> taskList = new Vector<Uuid>();
         while (rs.next())
         {
            final String idStr = rs.getString(1);
            taskList.add(UuidFactory.create(idStr));
         }
         rs.close();
         releaseStatement(stmt);

         return taskList.toArray(new Uuid[taskList.size()]);
      }     
   }
   
   class SelectFirstJobByState extends CachedPreparedStatement
   {
      /**
       * Same ordering as SelectJobsByState, but only the first row is read. Jobs not on the queue
       * carry NOT_ON_JOB_QUEUE in queuenum, so where they sort depends on that value.
       */
      private final static String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER BY queuenum, seqnum";
      
      public SelectFirstJobByState() {
         super(SQL_STRING);
      }
      
      public Uuid execute(final int jobState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, jobState);
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set for the first match
         Uuid id = null;
         if (rs.next()) {
            final String idStr = rs.getString(1);
            id = UuidFactory.create(idStr);
         }
         
         rs.close();
         releaseStatement(stmt);
         
         return id;
      }
   }
   
   class SelectJobById extends CachedPreparedStatement
   {
      /**
       * Reads the seqnum, state and type columns alongside the serialized job; only the first row
       * is used.
       */
      private final static String SQL_STRING = "SELECT seqnum, state, type, job FROM " + JOB_TABLE_NAME + " WHERE jobid = ? ORDER BY seqnum";

      public SelectJobById() {
         super(SQL_STRING);
      }
      
      public JobImpl execute(final Uuid jobID) throws SQLException, WorkUnitStorageException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         final ResultSet rs = stmt.executeQuery();

         JobImpl job = null;
         if (rs.next())
         {
            final long seqNumber = rs.getLong(1);
            // The state column is handed to JobImpl.create in the jobFlags position, so the number
            // stored by InsertJob and UpdateJob from getState() comes back through that argument.
            final int jobFlags = rs.getInt(2);
            final int mlType = rs.getInt(3);

            try (final ObjectInputStream objin = new ObjectInputStream(rs.getBinaryStream(4))) {
               job = JobImpl.create(objin, seqNumber, jobFlags, mlType);
            }
            catch (final IOException | ClassNotFoundException e) {
               // As in SelectTaskById, the result set and statement are released on the failure
               // path before the wrapped exception is thrown.
               rs.close();
               releaseStatement(stmt);
               throw new WorkUnitStorageException(StorageErrorCode.DeserializeJobError, e);
            }
         }

         rs.close();
         releaseStatement(stmt);

         return job;
      }
   }   
   
   class SelectJobsByState extends CachedPreparedStatement 
   {
      /**
       * The queuenum, seqnum ordering returns jobs on the queue in queue order;
       * readFirstJobByState takes the head of this same order.
       */
      private final static String SQL_STRING = "SELECT jobid FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER BY queuenum, seqnum";
      
      public SelectJobsByState() {
         super(SQL_STRING);
      }
      
      public Uuid[] execute(final int jobState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, jobState);
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<Uuid> jobList = new Vector<Uuid>();
         while (rs.next())
         {
            final String idStr = rs.getString(1);
            jobList.add(UuidFactory.create(idStr));
         }

         rs.close();
         releaseStatement(stmt);

         final Uuid[] jobArray = jobList.toArray(new Uuid[jobList.size()]);
         return jobArray;
      }
   }
   
   class SelectJobsByJobStateWithTasksInState extends CachedPreparedStatement 
   {
      /**
       * Inner join on jobid that keeps tasks in taskState whose job is in jobState. The SELECT
       * list has only the task table's jobid, so each matching task contributes one row.
       */
      private final static String SQL_STRING = "SELECT " + TASK_TABLE_NAME + ".jobid" + 
            "  FROM " + TASK_TABLE_NAME + 
            " INNER JOIN " + JOB_TABLE_NAME + " ON " + TASK_TABLE_NAME + ".jobid = " + JOB_TABLE_NAME + ".jobid" +
            " WHERE " + JOB_TABLE_NAME + ".state = ? AND " + TASK_TABLE_NAME + ".state = ? ORDER BY " + TASK_TABLE_NAME + ".seqnum";
      
      public SelectJobsByJobStateWithTasksInState() {
         super(SQL_STRING);
      }
      
      public Uuid[] execute(final int jobState, final int taskState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, jobState);
         stmt.setInt(2, taskState);
         final ResultSet rs = stmt.executeQuery();
         // Scan all the results in the result set.
         final Vector<Uuid> jobList = new Vector<Uuid>();
         while (rs.next())
         {
            final String idStr = rs.getString(1);
            jobList.add(UuidFactory.create(idStr));
         }

         rs.close();
         releaseStatement(stmt);

         final Uuid[] jobArray = jobList.toArray(new Uuid[jobList.size()]);
         return jobArray;
      }
   }
   
   class SelectJobsAndTypesByState extends CachedPreparedStatement 
   {
      /**
       * Filters by one job state and returns each job's ID with its type column, in queue order.
       */
      private final static String SQL_STRING = "SELECT jobid, type FROM " + JOB_TABLE_NAME + " WHERE state = ? ORDER BY queuenum, seqnum";

      public SelectJobsAndTypesByState() {
         super(SQL_STRING);
      }
      
      // This method returns the ID and type of every job in the job manager with the specified state.
      public JobIDAndMLType[] execute(final int jobState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, jobState);
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<JobIDAndMLType> jobList = new Vector<JobIDAndMLType>();
         while (rs.next())
         {
            final Uuid jobID = UuidFactory.create(rs.getString(1));
            jobList.add(new JobIDAndMLType(jobID, rs.getInt(2)));
         }

         rs.close();
         releaseStatement(stmt);

         final JobIDAndMLType[] jobArray = jobList.toArray(new JobIDAndMLType[jobList.size()]);
         return jobArray;
      }
   }
   
   class SelectJobsAndTypesByArrayOfStates extends CachedPreparedStatement 
   {
      /**
       * No WHERE clause: the whole job table is read, ordered by state, queuenum, seqnum.
       * Filtering is done in Java, so within each state's bucket jobs keep queue order.
       */
      private final static String SQL_STRING = "SELECT jobid, type, state FROM " + JOB_TABLE_NAME + " ORDER BY state, queuenum, seqnum";

      public SelectJobsAndTypesByArrayOfStates() {
         super(SQL_STRING);
      }
      
      // This method returns an array of arrays of job IDs and types.
      // Every job in the jth array returned has state jobStates[j]
      public JobIDAndMLType[][] execute(final int[] jobStates) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results with state in jobStates
         final Map<Integer, Vector<JobIDAndMLType>> allJobs = new HashMap<>();
         for (final int state : jobStates) {
            allJobs.put(state, new Vector<JobIDAndMLType>());
         }

         // A sorted copy is used for binarySearch, leaving jobStates in caller order for
         // convertToJobAndTypesArray.
         final int[] sortedJobStates = new int[jobStates.length];
         System.arraycopy(jobStates, 0, sortedJobStates, 0, jobStates.length);
         Arrays.sort(sortedJobStates);
         
         int currentState;
         while (rs.next()) {
            currentState = rs.getInt(3);

            if (Arrays.binarySearch(sortedJobStates, currentState) >= 0) {
               final Uuid jobID = UuidFactory.create(rs.getString(1));
               // The get cannot return null here, because every state that passes the binary
               // search was put into the map above.
               allJobs.get(currentState).add(new JobIDAndMLType(jobID, rs.getInt(2)));
            }
         }

         rs.close();
         releaseStatement(stmt);

         return JobIDAndMLType.convertToJobAndTypesArray(jobStates, allJobs);
      }
   }
   
   class SelectPreviousQueuedJob extends CachedPreparedStatement {
      /**
       * Uses indexed parameters: ?1 is the state, used both for the candidate rows and for the
       * target row, and ?2 is the job ID. If the target job is not in that state, the subquery
       * yields no value and no row matches, so the caller falls back to ReadJobState. Otherwise,
       * the result is the job with the largest smaller queuenum.
       */
      private final static String SQL_STRING = "SELECT jobid " + 
            "FROM " + JOB_TABLE_NAME + " " +
            "WHERE state = ?1 " +
            "AND queuenum < ( " +
               "SELECT queuenum " +
               "FROM " + JOB_TABLE_NAME + " " +
               "WHERE jobid = ?2 " +
               "AND state = ?1 " +
               "LIMIT 1 " +
               ") " +
            "ORDER BY queuenum DESC LIMIT 1";
      
      public SelectPreviousQueuedJob() {
         super(SQL_STRING);
      }
      
      public Uuid execute(Uuid jobID) throws SQLException {
         // The queue state is fixed at 1 here; both ?1 occurrences take this value.
         int state = 1;
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, state);
         stmt.setString(2, jobID.toString());
         
         final ResultSet rs = stmt.executeQuery();
         
         Uuid aUuid = null;
         // LIMIT 1 allows at most one row, so the loop sets the ID at most once; null means no
         // earlier job exists.
         while (rs.next()) {
            aUuid = UuidFactory.create(rs.getString(1));
         }
         
         rs.close();
         releaseStatement(stmt);
         return aUuid;
      }
   }
   
   class SelectNextQueuedJob extends CachedPreparedStatement {
      /**
       * Mirror of SelectPreviousQueuedJob: it returns the job with the smallest larger queuenum,
       * among rows in state ?1.
       */
      private final static String SQL_STRING = "SELECT jobid " + 
            "FROM " + JOB_TABLE_NAME + " " + 
            "WHERE state = ?1 " +
            "AND queuenum > ( " +
               "SELECT queuenum " + 
               "FROM " + JOB_TABLE_NAME + " " + 
               "WHERE jobid = ?2 " +
               "AND state = ?1 " +
               "LIMIT 1 " + 
               ") " +
            "ORDER BY queuenum LIMIT 1";
      
      public SelectNextQueuedJob() {
         super(SQL_STRING);
      }
      
      public Uuid execute(Uuid jobID) throws SQLException {
         // The same fixed state 1 as in SelectPreviousQueuedJob, so promote and demote look at the
         // same set of jobs.
         int state = 1;
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setInt(1, state);
         stmt.setString(2, jobID.toString());
         
         final ResultSet rs = stmt.executeQuery();
         
         Uuid aUuid = null;
         if (rs.next()) {
            aUuid = UuidFactory.create(rs.getString(1));
         }
         
         rs.close();
         releaseStatement(stmt);
         return aUuid;
      }
   }
   
   class SelectJobsAndTypes extends CachedPreparedStatement 
   {
      /**
       * All jobs with their type column, in seqnum order, regardless of state or queue position.
       */
      private final static String SQL_STRING = "SELECT jobid, type FROM " + JOB_TABLE_NAME + " ORDER BY seqnum";
      
      public SelectJobsAndTypes() {
         super(SQL_STRING);
      }
      
      // This method returns the ID and type of every job in the job manager.
      public JobIDAndMLType[] execute() throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         final ResultSet rs = stmt.executeQuery();

         // Scan all the results in the result set.
         final Vector<JobIDAndMLType> jobList = new Vector<JobIDAndMLType>();
         while (rs.next())
         {
            final Uuid jobID = UuidFactory.create(rs.getString(1));
            jobList.add(new JobIDAndMLType(jobID, rs.getInt(2)));
         }

         rs.close();
         releaseStatement(stmt);

         final JobIDAndMLType[] jobArray = jobList.toArray(new JobIDAndMLType[jobList.size()]);
         return jobArray;  
      }   
   }
   
   class SelectDataById extends CachedPreparedStatement
   {
      /**
       * Only the first row in seqnum order is read when several rows share a data ID.
       */
      private final static String SQL_STRING = "SELECT data FROM " + DATA_TABLE_NAME + " WHERE dataid = ? ORDER BY seqnum";

      public SelectDataById() {
         super(SQL_STRING);
      }

      /**
       * The argument is bound to the dataid column, whatever its name says.
       */
      public byte[] execute(final Uuid jobID) throws SQLException, DataNotFoundException
      {
         final PreparedStatement stmt = getStatement(fConn);

         stmt.setString(1, jobID.toString());
         final ResultSet rs = stmt.executeQuery();

         byte[] b = null;
         if (rs.next())
         {
            final Blob blob = rs.getBlob(1);
            // JDBC blob positions start at 1. The length is cast to int, so this in-memory path
            // expects data shorter than Integer.MAX_VALUE bytes. The streaming overload below has
            // no such cast.
            b = blob.getBytes(1, (int)blob.length());
            rs.close();
            releaseStatement(stmt);
         }
         else {
            rs.close();
            releaseStatement(stmt);
            // The result set and statement are released before throwing, so the not-found path
            // leaves nothing open.
            throw new H2DataNotFoundException();
         }

         return b;
      }
      
      /**
       * Streams the blob straight into dataOut instead of building a byte array. The -1 starting
       * value is never returned, because the no-row branch throws.
       */
      public long execute(final Uuid jobID, final OutputStream dataOut, final long bufferSize) throws SQLException, IOException, DataNotFoundException
      {
         final PreparedStatement stmt = getStatement(fConn);

         stmt.setString(1, jobID.toString());
         final ResultSet rs = stmt.executeQuery();

         long bytesWritten = -1;
         if (rs.next())
         {
            final InputStream dataIn = rs.getBinaryStream(1);
            bytesWritten = BufferedStreamCopier.copyStreams(dataIn, dataOut, bufferSize);
            rs.close();
            releaseStatement(stmt);
         }
         else {
            rs.close();
            releaseStatement(stmt);
            throw new H2DataNotFoundException();
         }

         return bytesWritten;
      }
   }   
   
   /**
    * Carries DataNotFoundError. readData lets it through unwrapped, so callers can tell a missing
    * data ID from an SQL failure.
    */
   private static final class H2DataNotFoundException extends DataNotFoundException {
      H2DataNotFoundException() {
         super(DataStorageErrorCode.DataNotFoundError);
      }
   }
   
   class CountTasksByJobId extends CachedPreparedStatement
   {
      /**
       * This count uses try/finally, so the result set and statement are released even if the
       * query or read throws. A result with no row counts as 0.
       */
      private final static String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";
      
      public CountTasksByJobId() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());

         ResultSet rs = null;
         try {
            rs = stmt.executeQuery();

            if (rs.next()) {
               return rs.getInt(1);
            }
            
            return 0;
         }
         finally {
            if (rs != null) {
               rs.close();
            }
            
            releaseStatement(stmt);
         }
      }
   }
   
   class CountTasksByJobIdAndState extends CachedPreparedStatement
   {
      /**
       * Exact-state count for one job. A null job ID fails at toString before any query runs.
       */
      private final static String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state = ?";

      public CountTasksByJobIdAndState() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID, final int taskState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         stmt.setInt(2, taskState);
         
         final ResultSet rs = stmt.executeQuery();
         
         int numResults = 0;
         if (rs.next()) {
            numResults = rs.getInt(1);
         }
         
         rs.close();
         releaseStatement(stmt);
         return numResults;
      }
   }
   
   class CountTasksByJobIdAndBeforeState extends CachedPreparedStatement
   {
      /**
       * Strict less-than count, consistent with SelectTasksByJobIdAndBeforeState.
       */
      private final static String SQL_STRING = "SELECT COUNT(*) FROM " + TASK_TABLE_NAME + " WHERE jobid = ? AND state < ?";
      
      public CountTasksByJobIdAndBeforeState() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID, final int taskState) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         stmt.setInt(2, taskState);
         
         final ResultSet rs = stmt.executeQuery();
         
         int numResults = 0;
         if (rs.next()) {
            numResults = rs.getInt(1);
         }
         
         rs.close();
         releaseStatement(stmt);
         return numResults;
      }
   }
   
   class InsertTask extends CachedPreparedStatement
   {
      /**
       * Positional VALUES with no column list, so the bind order below must match the task table's
       * column order. The seqnum comes from task.getNum(), not from a database sequence.
       */
      private final static String SQL_STRING = "INSERT INTO " + TASK_TABLE_NAME + " VALUES(?,?,?,?,?)" ;

      public InsertTask() {
         super(SQL_STRING);
      }     
      
      public int execute(final TaskImpl task) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setLong(1, task.getNum());
         stmt.setString(2, task.getJob().toString());
         stmt.setInt(3, task.getState());
         stmt.setString(4, task.getID().toString());
         // The task object goes into the last column via setObject. SelectTaskById reads that
         // column back through ObjectInputStream, so the stored bytes must be Java-serialized.
         stmt.setObject(5, task);

         final int nrecords = stmt.executeUpdate();
         releaseStatement(stmt);

         return nrecords;
      }     
   }
   
   class InsertJob extends CachedPreparedStatement
   {
      /**
       * The seqnum comes from the job sequence inside the SQL, so the five placeholders start at
       * the column after it. The first placeholder gets NOT_ON_JOB_QUEUE, the same value
       * RemoveFromJobQueue writes to queuenum, so a new job is off the queue until addToQueue.
       */
      private final static String SQL_STRING = "INSERT INTO " + JOB_TABLE_NAME + " VALUES(NEXTVAL(" + QUOTED_JOB_SEQUENCE_NAME+ "),?,?,?,?,?)" ;

      public InsertJob() {
         super(SQL_STRING);
      }     
      
      public int execute(final JobImpl job) throws SQLException
      {
         final int jobMLType = job.getJobMLType();
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setLong(1, StorageHelpers.NOT_ON_JOB_QUEUE);
         stmt.setString(2, job.getID().toString());
         stmt.setInt(3, job.getState());
         stmt.setInt(4, jobMLType);
         stmt.setObject(5, job);

         final int nrecords =  stmt.executeUpdate();
         releaseStatement(stmt);

         return nrecords;
      }     
   }
   
   class InsertData extends CachedPreparedStatement
   {
      /**
       * The column order is seqnum, jobid, taskid, dataid and data, the same list CopyData names
       * explicitly. Each row's seqnum is drawn from the data sequence.
       */
      private final static String SQL_STRING = "INSERT INTO " + DATA_TABLE_NAME + " VALUES(NEXTVAL(" + QUOTED_DATA_SEQUENCE_NAME + "),?,?,?,?)";

      public InsertData() {
         super(SQL_STRING);
      }     
      
      public int execute(final Uuid jobID, final Uuid dataID, final InputStream data, final long dataLength) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         try {
            stmt.setString(1, jobID.toString());
            // A job-level row gets SQL NULL in the task ID column, so DeleteDataForTask never
            // matches it.
            stmt.setNull(2, Types.NULL); // job data has no task ID
            stmt.setString(3, dataID.toString());        
            stmt.setBinaryStream(4, data, dataLength);
            return execute(stmt);
         }
         finally {
            releaseStatement(stmt);
         }
      }
      
      public int execute(final Uuid jobID, final Uuid taskID, final Uuid dataID, final InputStream data, final long dataLength) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         try {
            stmt.setString(1, jobID.toString());
            stmt.setString(2, taskID.toString());        
            stmt.setString(3, dataID.toString());        
            stmt.setBinaryStream(4, data, dataLength);
            return execute(stmt);
         }
         finally {
            releaseStatement(stmt);
         }
      }
      
      /**
       * Shared by both overloads. The permit is taken uninterruptibly, so a thread waiting here is
       * not released by an interrupt. The release is in finally, so a failing insert still frees
       * the permit. The statement itself is released by the caller's finally.
       */
      private int execute(final PreparedStatement stmt) throws SQLException {
         int nRecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nRecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
         }
         return nRecords;
      }
   }
   
   class CopyData extends CachedPreparedStatement
   {
     /**
      * INSERT ... SELECT duplicates each row with the source data ID. Each copy gets a new seqnum,
      * the new data ID, and the same jobid, taskid and data. The new ID is the first placeholder
      * because it appears first in the SELECT list.
      */
     private final static String SQL_STRING = "INSERT INTO " + DATA_TABLE_NAME + " (seqnum, jobid, taskid, dataid, data) " 
                                                +         "SELECT NEXTVAL(" + QUOTED_DATA_SEQUENCE_NAME + ")," 
                                                +                " jobid, taskid, ?, data FROM " + DATA_TABLE_NAME 
                                                + " WHERE dataid = ? ORDER BY seqnum";
     
     public CopyData() {
        super(SQL_STRING);
     }     

      public void execute(final Uuid dataId, final Uuid newDataId) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, newDataId.toString());
         stmt.setString(2, dataId.toString());
         // The copy writes the data table, so it runs under the same semaphore as the other data
         // writes. The statement is released in the same finally block.
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }
      }
   }
   
   class UpdateTask extends CachedPreparedStatement
   {
      /**
       * The task is matched by taskid, and only the serialized object and state change. A task
       * with no row updates 0 records, and that count is returned as is.
       */
      private final static String SQL_STRING = "UPDATE " + TASK_TABLE_NAME + " SET task = ?, state = ? WHERE taskid = ?";

      public UpdateTask() {
         super(SQL_STRING);
      }     
      
      public int execute(final TaskImpl task) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setObject(1, task);
         stmt.setInt(2, task.getState());
         stmt.setString(3, task.getID().toString());

         final int nrecords =  stmt.executeUpdate();
         releaseStatement(stmt);

         return nrecords;
     }

   }
   
   class UpdateJob extends CachedPreparedStatement
   {
      /**
       * Job counterpart of UpdateTask; the type and queuenum columns are not touched.
       */
      private final static String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET job = ?, state = ? WHERE jobid = ?";

      public UpdateJob() {
         super(SQL_STRING);
      }     
      
      public int execute(final JobImpl job) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setObject(1, job);
         stmt.setInt(2, job.getState());
         stmt.setString(3, job.getID().toString());

         final int nrecords = stmt.executeUpdate();
         releaseStatement(stmt);

         return nrecords;
      }

   }
   
   class UpdateData extends CachedPreparedStatement
   {
      /**
       * Replaces the entire blob for the data ID; both overloads hold the data-table semaphore
       * around the update.
       */
      private final static String SQL_STRING = "UPDATE " + DATA_TABLE_NAME + " SET data = ? WHERE dataid = ?";

      public UpdateData() {
         super(SQL_STRING);
      }     
      
      public int execute(final Uuid dataID, final byte[] data) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         // The byte-array overload wraps the array in a ByteArrayInputStream with its exact
         // length, and then follows the same path as the stream overload.
         stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
         stmt.setString(2, dataID.toString());

         int nrecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nrecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }

         return nrecords;
      }
      
      public int execute(final Uuid dataID, final InputStream data, final long dataLength) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setBinaryStream(1, data, dataLength);
         stmt.setString(2, dataID.toString());

         int nrecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nrecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }

         return nrecords;
      }
   }
   
   class AppendToData extends CachedPreparedStatement
   {
      /**
       * SQL || concatenates the stored bytes with the new ones, so appending happens in the
       * database without reading the old data back.
       */
      private final static String SQL_STRING = "UPDATE " + DATA_TABLE_NAME + " SET data = data || ? WHERE dataid = ?";
      
      public AppendToData() {
         super(SQL_STRING);
      }


      public int execute(final Uuid dataID, final InputStream data, final long dataLength) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setBinaryStream(1, data, dataLength);
         stmt.setString(2, dataID.toString());

         int nrecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nrecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }

         return nrecords;
      }


   }
   
   class DeleteDataForJobAndTasks extends CachedPreparedStatement
   {
      /**
       * Matches on jobid, which both job rows and task rows in the data table carry.
       */
      private final static String SQL_STRING ="DELETE FROM " + DATA_TABLE_NAME + " WHERE jobid = ?";


      public DeleteDataForJobAndTasks() {
         super(SQL_STRING);
      }

      public int execute(final Uuid jobID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         int nrecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nrecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }

         return nrecords;
      }
   }
   
   class DeleteDataForTask extends CachedPreparedStatement
   {
      /**
       * Only rows written with a task ID match; job-level data has NULL there and survives.
       */
      private final static String SQL_STRING = "DELETE FROM " + DATA_TABLE_NAME + " WHERE taskid = ?";

      public DeleteDataForTask() {
         super(SQL_STRING);
      }

      public int execute(final Uuid taskID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, taskID.toString());
         int nrecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nrecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }

         return nrecords;
      }
   }
   
   class DeleteData extends CachedPreparedStatement
   {
      /**
       * Deletes every row with the data ID, including any copies that kept the old ID.
       */
      private final static String SQL_STRING = "DELETE FROM " + DATA_TABLE_NAME + " WHERE dataid = ?";

      public DeleteData() {
         super(SQL_STRING);
      }

      public int execute(final Uuid dataID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, dataID.toString());
         int nrecords;
         fDataTableWriteLock.acquireUninterruptibly();
         try {
            nrecords = stmt.executeUpdate();
         }
         finally {
            fDataTableWriteLock.release();
            releaseStatement(stmt);
         }

         return nrecords;
      }
   }
   
   class DeleteJob extends CachedPreparedStatement
   {
      /**
       * A job-table write, so it runs without the data-table semaphore. removeJob uses its row
       * count to detect an unknown job.
       */
      private final static String SQL_STRING = "DELETE FROM " + JOB_TABLE_NAME + " WHERE jobid = ?";

      public DeleteJob() {
         super(SQL_STRING);
      }

      public int execute(final Uuid jobID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         final int nrecords = stmt.executeUpdate();
         releaseStatement(stmt);

         return  nrecords;
      }
   }
   
   class DeleteTask extends CachedPreparedStatement
   {
      private final static String SQL_STRING = "DELETE FROM " + TASK_TABLE_NAME + " WHERE taskid = ?";

      public DeleteTask() {
         super(SQL_STRING);
      }

      public int execute(final Uuid taskID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, taskID.toString());
         final int nrecords =  stmt.executeUpdate();
         releaseStatement(stmt);

         return nrecords;
      }
   }
   
   class DeleteTasksByJobId extends CachedPreparedStatement
   {
      /**
       * Deletes all task rows of the job in one statement, without touching their data rows.
       */
      private final static String SQL_STRING = "DELETE FROM " + TASK_TABLE_NAME + " WHERE jobid = ?";

      public DeleteTasksByJobId() {
         super(SQL_STRING);
      }

      public int execute(final Uuid jobID) throws SQLException
      {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         final int nrecords = stmt.executeUpdate();
         releaseStatement(stmt);

         return nrecords;
      }
   }
   
   class AddToJobQueue extends CachedPreparedStatement {
      /**
       * Each execution draws the next queue sequence value, so ordering by queuenum gives
       * first-in, first-out order. Example: A is added and gets 5, then B gets 6, so
       * readJobsByState lists A before B when both are in the same state.
       */
      private final static String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET queuenum = NEXTVAL(" + QUOTED_JOB_QUEUE_SEQUENCE_NAME + ") " +
            " WHERE jobid = ?";
      
      public AddToJobQueue() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID) throws SQLException {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         
         final int nRecordsUpdated = stmt.executeUpdate();
         
         releaseStatement(stmt);
         
         return nRecordsUpdated;
      }
   }
   
   class RemoveFromJobQueue extends CachedPreparedStatement {
      /**
       * Binds NOT_ON_JOB_QUEUE explicitly and does not use a sequence, so removing a job from the
       * queue leaves the sequence untouched.
       */
      private final static String SQL_STRING = "UPDATE " + JOB_TABLE_NAME + " SET queuenum = ? WHERE jobid = ?";
      
      public RemoveFromJobQueue() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID) throws SQLException {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setLong(1, StorageHelpers.NOT_ON_JOB_QUEUE);
         stmt.setString(2, jobID.toString());
         final int nRecordsUpdated = stmt.executeUpdate();
         releaseStatement(stmt);
         
         return nRecordsUpdated;
      }
   }
   
   
   class SwapQueuedJobs extends CachedPreparedStatement {
      /**
       * One UPDATE over the two named rows. The CASE gives the ?1 row the queuenum read for ?2,
       * and gives the ?2 row the queuenum read for ?1, so the two jobs trade positions. promoteJob
       * and demoteJob assert that two rows changed.
       */
      private final static String SQL_STRING = " UPDATE " + JOB_TABLE_NAME + " SET queuenum = " +
            " (CASE WHEN jobid = ?1 THEN " + 
            " (SELECT queuenum FROM " + JOB_TABLE_NAME + " WHERE jobid = ?2) ELSE " +
            " (SELECT queuenum FROM " + JOB_TABLE_NAME + " WHERE jobid = ?1) END) WHERE jobid IN (?1, ?2)";
      
      public SwapQueuedJobs() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID, final Uuid otherJobID) throws SQLException {
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         stmt.setString(2, otherJobID.toString());
         
         final int nRecordsUpdated = stmt.executeUpdate();
         
         releaseStatement(stmt);
         
         return nRecordsUpdated;
      }
   }
   
   class ReadJobState extends CachedPreparedStatement {
      /**
       * Returns the raw state column. promoteJob and demoteJob compare it with 1 after no
       * neighbour was found.
       */
      private final static String SQL_STRING = "SELECT state FROM " + JOB_TABLE_NAME + " WHERE jobid = ?";
      
      public ReadJobState() {
         super(SQL_STRING);
      }
      
      public int execute(final Uuid jobID) throws SQLException {
         int jobState;
         final PreparedStatement stmt = getStatement(fConn);
         stmt.setString(1, jobID.toString());
         final ResultSet rs = stmt.executeQuery();
         
         if (rs.next()) {
            jobState = rs.getInt(1);
            rs.close();
            releaseStatement(stmt);
            return jobState;
         }
         else {
            rs.close();
            releaseStatement(stmt);
            // Unrecoverable problem: the job has no state in the database.
            assert false : "Failed to retrieve state of job from job manager database";
            // An unchecked exception, so it passes through the SQLException-only catch in
            // promoteJob and demoteJob to their callers.
            throw new IllegalStateException("Failed to retrieve state of job from job manager database");
         }
      }
   }
}
