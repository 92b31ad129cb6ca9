/*
 * Stores jobs, tasks, binary data blobs and user credentials in an embedded H2 database reached
 * through one JDBC connection in auto-commit mode. Recently used jobs and tasks are also kept in
 * an in-memory cache. The constructor opens the database if it exists; otherwise it creates one
 * with four tables, their indices and two sequences. Each public method hands its work to one
 * inner PreparedStatementWrapper subclass that owns a single SQL string and reuses one prepared
 * statement, and most methods print an SQLException and return an empty, zero, -1 or null result
 * instead of throwing. Writes to the data table are serialized by a fair one-permit semaphore,
 * every cache access happens under the cache's own lock, and setWorkUnitInitializer must be called
 * before jobs or tasks are stored or read.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.DatabaseInitException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Shared state is the single connection, the wrapper fields, the data-table semaphore and the work
 * unit cache. Each wrapper synchronizes how its own statement is handed out, the semaphore orders
 * data-table writes, and the cache lock covers every compound step that touches cached jobs or
 * tasks.
 */
public class H2DatabaseStorage extends DatabaseStorage
{
    /**
     * Loaded by name in initializeDatabase, so a missing driver jar surfaces as a
     * DatabaseInitException rather than a failure at first use of the connection.
     */
    private static final String DRIVER_CLASS = "org.h2.Driver";
    private static final String PROTOCOL = "jdbc:h2:";
    /**
     * These two values are put into the connection properties in initConnection; a new database is
     * created with them and an existing one is opened with them, so both paths must keep using the
     * same pair.
     */
    private static final String USERNAME = "user";
    private static final String PASSWORD = "pass";
    /**
     * Appended to the directory given to the constructor, so the database files live one level
     * below that directory.
     */
    private static final String DB_SUBDIRECTORY = "database";

    /**
     * seq_key supplies the seqnum of every row inserted into the task, job and data tables, and
     * also the job queue numbers from nextJobQueueNum; job_seq_key is read only by nextJobNum.
     */
    private static final String SEQUENCE_NAME = "seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    /**
     * The quoted forms exist because NEXTVAL is given the sequence name as a string literal,
     * producing for example NEXTVAL('seq_key') inside the insert statements.
     */
    private static final String QUOTED_SEQUENCE_NAME = "'" + SEQUENCE_NAME + "'";
    private static final String QUOTED_JOB_SEQUENCE_NAME = "'" + JOB_SEQUENCE_NAME + "'";
    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
    private static final String DATA_TABLE_NAME = "data_table";
    private static final String CRED_TABLE_NAME = "cred_table";

    /**
     * Holds the full path prefix handed to H2 after the protocol, for example a directory /srv
     * becomes /srv/database once the constructor appends the subdirectory.
     */
    private String fDirName;
    /**
     * One permit with fairness on, so data-table writers take turns in arrival order. Every
     * wrapper that inserts, deletes or rewrites the data column acquires it only around
     * executeUpdate; parameters are bound before acquiring, and read queries never take it.
     */
    private Semaphore fDataTableWriteLock = new Semaphore(1, true);

    // Statements
    private transient SelectTaskById fSelectTaskById;
    /**
     * One wrapper per SQL statement, all created in initializeDatabase before the connection is
     * opened; they prepare their statement lazily on first use, so creating them while fConn is
     * still null is harmless.
     */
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

    /**
     * Both read a sequence directly: fNextSeqNum draws from the same counter used for row seqnums,
     * while fNextJobSeqNum draws from its own counter.
     */
    private transient NextSeqNum fNextSeqNum;
    private transient NextJobSeqNum fNextJobSeqNum;

    /**
     * Every wrapper in this group writes the data table and therefore takes fDataTableWriteLock
     * around its update.
     */
    private transient InsertDataForJob fInsertDataForJob;
    private transient InsertDataForTask fInsertDataForTask;
    private transient InsertData fInsertData;
    private transient InsertDataFromStream fInsertDataFromStream;
    private transient CopyData fCopyData;

    /**
     * These rewrite the data column of an existing row by dataid; a dataid with no row updates
     * nothing and raises no error.
     */
    private transient UpdateData fUpdateData;
    private transient AppendToData fAppendToData;

    /**
     * These only set the owner columns of a data row, so a blob stored first with null owners can
     * later be tied to a job or task and removed with it.
     */
    private transient AssignDataToJob fAssignDataToJob;
    private transient AssignDataToTask fAssignDataToTask;

    private transient InsertTask fInsertTask;
    private transient UpdateTask fUpdateTask;
    private transient DeleteTask fDeleteTask;
    private transient DeleteTasksByJobId fDeleteTasksByJobId;

    private transient DeleteDataForJobAndTasks fDeleteDataForJobAndTasks;
    private transient DeleteDataForTask fDeleteDataForTask;
    private transient DeleteData fDeleteData;

    private transient InsertJob fInsertJob;
    private transient UpdateJob fUpdateJob;
    private transient DeleteJob fDeleteJob;

    /**
     * Credentials rows are keyed by the user object; UNIQUE(user) means a second insert for the
     * same user fails and must go through fUpdateCreds instead.
     */
    private transient InsertCreds fInsertCreds;
    private transient UpdateCreds fUpdateCreds;
    private transient SelectCredsByUser fSelectCredsByUser;
    private transient SelectTokenByUser fSelectTokenByUser;
    private transient DeleteCreds fDeleteCreds;

    // Note: a single connection is used for all statements.
    private transient Connection fConn;

    // Cache to quickly retrieve recently used jobs or tasks
    private final transient Cache<Uuid, WorkUnitImpl> fWorkUnitCache;

    /**
     * Must be set through setWorkUnitInitializer before putJob, putTask, readWorkUnit or
     * updateWorkUnit on a cache miss; the constructor leaves it null, and those methods
     * dereference it without a check.
     */
    private transient WorkUnitInitializer fWorkUnitInitializer;

    
    /**
     * Builds the path, creates the cache and then opens or creates the database, so the object is
     * fully connected when the constructor returns; any driver, connection or table creation
     * problem escapes as DatabaseInitException.
     */
    public H2DatabaseStorage(final String dirName,
                             final int cacheSize) throws DatabaseInitException
    {
        super();
        // A null directory falls back to the JVM working directory, so a null argument with a
        // working directory of /opt/run yields /opt/run/database.
        fDirName = (dirName == null) ? System.getProperty("user.dir") : dirName;
        fDirName = fDirName + File.separator + DB_SUBDIRECTORY;
        fWorkUnitCache = new Cache<>(cacheSize);
        // Runs last because it depends on fDirName, and the cache must already exist before any
        // later method locks it.
        initializeDatabase();
    }
    

    @Override
    public void setWorkUnitInitializer(final WorkUnitInitializer initializer)
    {
        // Stored without a null check; the initializer is invoked on every job or task that is
        // stored, and on every one read from the database, before the object is used further.
        fWorkUnitInitializer = initializer;
    }

    
    /**
     * Order matters: wrappers first, then the driver, then the connection. Tables, indices and
     * sequences are created only when the existing-database attempt reports that no database is
     * present, so reopening keeps all stored rows.
     */
    private void initializeDatabase() throws DatabaseInitException
    {
        // First make sure all of the wrapped database statements are created.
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

        fInsertDataForJob = new InsertDataForJob();
        fInsertDataForTask = new InsertDataForTask();
        fInsertData = new InsertData();
        fInsertDataFromStream = new InsertDataFromStream();
        fInsertTask = new InsertTask();
        fInsertJob = new InsertJob();
        fCopyData = new CopyData();

        fUpdateData = new UpdateData();
        fUpdateTask = new UpdateTask();
        fUpdateJob = new UpdateJob();
        fAppendToData = new AppendToData();

        fAssignDataToJob = new AssignDataToJob();
        fAssignDataToTask = new AssignDataToTask();
        
        fDeleteData = new DeleteData();
        fDeleteDataForJobAndTasks = new DeleteDataForJobAndTasks();
        fDeleteDataForTask = new DeleteDataForTask();
        fDeleteTask = new DeleteTask();
        fDeleteTasksByJobId = new DeleteTasksByJobId();
        fDeleteJob = new DeleteJob();

        fInsertCreds = new InsertCreds();
        fUpdateCreds = new UpdateCreds();
        fSelectCredsByUser = new SelectCredsByUser();
        fSelectTokenByUser = new SelectTokenByUser();
        fDeleteCreds = new DeleteCreds();
        
        // Load the database driver
        try
        {
            // Class.forName registers the driver with DriverManager; the newInstance result is
            // discarded, and each reflection failure is turned into a DatabaseInitException
            // carrying the cause.
            Class.forName(DRIVER_CLASS).newInstance();
        }
        catch (InstantiationException e)
        {
            throw new DatabaseInitException("Unable to create an instance of " + DRIVER_CLASS, e);
        }
        catch (IllegalAccessException e)
        {
            throw new DatabaseInitException("Unable to create an instance of " + DRIVER_CLASS, e);
        }
        catch (ClassNotFoundException e)
        {
            throw new DatabaseInitException("Necessary JDBC driver not available on classpath", e);
        }
        
        // openConnectionToExistingDatabase returns false only for the not-found state; any other
        // connection error has already been thrown as DatabaseInitException, so this branch is
        // reached only for a fresh database.
        if (!openConnectionToExistingDatabase())
        {
            openConnectionToNewDatabase();
            initializeTables();
        }        
    }

    /**
     * Column order here must match the positional VALUES list in InsertTask: seqnum from the
     * sequence, then jobid, state, taskid and the serialized task object. UNIQUE(taskid) makes a
     * second insert of the same task fail with an SQLException.
     */
    private static final String createTaskTableString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TASK_TABLE_NAME + " ")
          .append("(seqnum       BIGINT NOT NULL,")
          .append("jobid        UUID NOT NULL,")
          .append("state        INT NOT NULL,")
          .append("taskid       UUID NOT NULL,")
          .append("task         JAVA_OBJECT NOT NULL,")
          .append("UNIQUE(taskid)); ");
        
        return sb.toString();
    }

    /**
     * Column order must match InsertJob: seqnum, queuenum, jobid, state, type and the serialized
     * job. queuenum is indexed and ordered on by the queued-job queries, and UNIQUE(jobid) rejects
     * a repeated job ID.
     */
    private static final String createJobTableString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + JOB_TABLE_NAME + " ")
          .append("(seqnum       BIGINT NOT NULL,")
          .append("queuenum     BIGINT NOT NULL,")
          .append("jobid        UUID NOT NULL,")
          .append("state        INT NOT NULL,")
          .append("type         INT NOT NULL,")
          .append("job          JAVA_OBJECT NOT NULL,")
          .append("UNIQUE(jobid)); ");
        
        return sb.toString();
    }
    
    /**
     * jobid and taskid are nullable so putData can store a blob with no owner and AssignDataToJob
     * or AssignDataToTask can attach it later; column order must match the four placeholders in
     * the insert wrappers.
     */
    private static final String createDataTableString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + DATA_TABLE_NAME + " ")
          .append("(seqnum       BIGINT NOT NULL,")
          .append("jobid        UUID,")
          .append("taskid       UUID,")
          .append("dataid       UUID NOT NULL,")
          .append("data         BLOB NOT NULL,")
          .append("UNIQUE(dataid) ); ");
        
        return sb.toString();
    }

    /**
     * User and credentials are stored as serialized Java objects, while the token is stored as the
     * string produced by serializeToString and rebuilt with deserializeFromString in
     * SelectTokenByUser.
     */
    private static final String createCredTableString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + CRED_TABLE_NAME + " ")
          .append("(user         JAVA_OBJECT NOT NULL,")
          .append("creds        JAVA_OBJECT NOT NULL,")
          .append("token        VARCHAR NOT NULL,")
          .append("UNIQUE(user)); ");
        
        return sb.toString();
    }

    /**
     * Covers the columns used in WHERE and ORDER BY clauses of the wrappers; index names must stay
     * distinct because they share one schema, and running this list on a database that already has
     * them would fail.
     */
    private static final List<String> createIndicesStrings()
    {
        final List<String> sqlStrings = new ArrayList<>();

        sqlStrings.add("CREATE INDEX IDS ON " + DATA_TABLE_NAME + " (seqnum)");
        sqlStrings.add("CREATE INDEX IDJ ON " + DATA_TABLE_NAME + " (jobid)");
        sqlStrings.add("CREATE INDEX IDT ON " + DATA_TABLE_NAME + " (taskid)");
        sqlStrings.add("CREATE INDEX IDD ON " + DATA_TABLE_NAME + " (dataid)");

        sqlStrings.add("CREATE INDEX ITS ON " + TASK_TABLE_NAME + " (seqnum)");
        sqlStrings.add("CREATE INDEX ITJ ON " + TASK_TABLE_NAME + " (jobid)");
        sqlStrings.add("CREATE INDEX ITT ON " + TASK_TABLE_NAME + " (taskid)");

        sqlStrings.add("CREATE INDEX IJS ON " + JOB_TABLE_NAME + " (seqnum)");
        sqlStrings.add("CREATE INDEX IJQ ON " + JOB_TABLE_NAME + " (queuenum)");
        sqlStrings.add("CREATE INDEX IJJ ON " + JOB_TABLE_NAME + " (jobid)");
        sqlStrings.add("CREATE INDEX IJT ON " + JOB_TABLE_NAME + " (type)");

        sqlStrings.add("CREATE INDEX ICT ON " + CRED_TABLE_NAME + " (user)");

        return sqlStrings;
    }
    // Create the sequence object that will be used to generate unique, increasing sequence numbers
    // for the database tables.
    private static final String createSequence()
    {
        // Starts at 1 and steps by 1, so the first inserted row gets seqnum 1; CACHE 30 lets H2
        // hand out values from a preallocated block of 30.
        return "CREATE SEQUENCE " + SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE 30";
    }

    private static final String createJobSequence()
    {
        return "CREATE SEQUENCE " + JOB_SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE 30";
    }
    
    /**
     * Uses one Statement for every DDL command in sequence; the first SQLException stops the rest
     * and becomes a DatabaseInitException, leaving later tables or indices uncreated.
     */
    private void initializeTables() throws DatabaseInitException
    {
        Statement state = null;

        try
        {
            state = fConn.createStatement();
            state.executeUpdate(createTaskTableString());
            state.executeUpdate(createDataTableString());
            state.executeUpdate(createJobTableString());
            state.executeUpdate(createCredTableString());
            state.executeUpdate(createSequence());
            state.executeUpdate(createJobSequence());
            
            // Create the indices for the tables
            List<String> sqlStrings = createIndicesStrings();
            for (String sql : sqlStrings)
            {
                state.executeUpdate(sql);
            }
        }
        catch (SQLException e)
        {
            // Because this exception escapes the constructor, a failed table creation leaves no
            // usable storage object.
            throw new DatabaseInitException("Unable to create database tables", e);
        }
        finally
        {
            try
            {
                if (state != null)
                {
                    // Closing happens in finally so the statement is released on both the success
                    // and failure paths; a failure to close is only logged so it cannot mask the
                    // original exception.
                    state.close();
                }
            }
            catch (SQLException e)
            {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                       "Unable to close database initialization statement",
                                       e);
            }            
        }        
    }

    /**
     * Replaces fConn with a new connection built from the URL and the fixed credentials; it is
     * called exactly once per construction path, so there is never more than one connection.
     */
    private void initConnection(final String url) throws SQLException
    {
        final Properties props = new Properties();
        props.put("user", USERNAME);
        props.put("password", PASSWORD);
        fConn = DriverManager.getConnection(url, props);        
        // With auto-commit every executeUpdate commits by itself, so multi-statement operations
        // such as removeJob commit each delete separately rather than as one transaction.
        fConn.setAutoCommit(true);               
    }

    /**
     * Builds the H2 URL from the protocol and directory with both trace outputs disabled. For
     * example fDirName /srv/database with ifExists true yields
     * jdbc:h2:/srv/database;TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0;IFEXISTS=TRUE.
     */
    private String createConnectionCommand(final boolean ifExists)
    {
        String url = PROTOCOL + fDirName;
        // Tracing to file and to standard output is turned off.
        url += ";TRACE_LEVEL_FILE=0" + ";TRACE_LEVEL_SYSTEM_OUT=0";
        if (ifExists)
        {
            url += ";IFEXISTS=TRUE";
        }            
        return url;
    }

    /**
     * Without IFEXISTS the driver creates the database files if they are absent; only called after
     * the existing-database attempt reported that none exists.
     */
    private void openConnectionToNewDatabase() throws DatabaseInitException
    {
        final boolean ifExists = false;
        try
        {
            initConnection(createConnectionCommand(ifExists));
        }
        catch (SQLException e)
        {
            throw new DatabaseInitException("Unable to connect to database", e);
        }        
    }


    /**
     * Returns true when an existing database was opened, false when the not-found state was
     * reported, and throws for every other connection failure, so the caller never retries on
     * unrelated errors.
     */
    private boolean openConnectionToExistingDatabase() throws DatabaseInitException
    {
        final boolean ifExists = true;
        boolean connectionSucceeded = true;
        
        try
        {
            initConnection(createConnectionCommand(ifExists));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                                   "Using existing database for task storage");
        }
        catch (SQLException e)
        {
            // SQL state 90013 means that the database does not exist yet, so the caller has to
            // create and initialize a new one.
            if (e.getSQLState().equals("90013"))
            {
                connectionSucceeded = false;
            }
            else
            {
                // Any SQL state other than the not-found one, such as wrong credentials or a
                // locked file, aborts construction instead of creating a second database.
                throw new DatabaseInitException("Unable to connect to database", e);
            }
        }
        return connectionSucceeded;
    }
    
    
    /**
     * Clears the cache under its lock first so no cached work unit outlives the connection, then
     * closes the connection; failures are printed, not thrown, and the wrappers keep statements
     * prepared on the closed connection.
     */
    @Override
    public void close()
    {
        fWorkUnitCache.lock();
        try
        {
            fWorkUnitCache.clear();
        }
        finally
        {
            fWorkUnitCache.unlock();
        }        
        try
        {
            // Statements prepared from fConn are not closed individually here; closing the
            // connection is what releases them.
            fConn.close();
        }
        catch (Exception e)
        {
            (new ErrorPrinterImpl()).printError("Unable to shutdown database", e);
        }
    }
    

    @Override
    public int getCacheSize()
    {
        // Use a lock to ensure that the value returned is correct.
        fWorkUnitCache.lock();
        try
        {
            return fWorkUnitCache.size();
        }
        finally
        {
            fWorkUnitCache.unlock();
        }
    }

    
    /**
     * Returns null only for a null job; otherwise it returns the job's ID even if the insert
     * fails, after printing the error. The whole sequence runs under the cache lock so no reader
     * can see the job in the cache before its row is written.
     */
    @Override
    public Uuid putJob(final JobImpl job)
    {
        if (job == null)
        {
            return null;
        }
                
        final Uuid jobID = job.getID();

        fWorkUnitCache.lock();
        try
        {
            // The work unit initializer must be invoked before handing the work unit off to the
            // generic persistence code in this class.
            fWorkUnitInitializer.initializeJob(job);
            
            // Runs before the cache put, so an SQLException from a duplicate jobid or other
            // failure leaves the job out of the cache.
            fInsertJob.execute(job);

            // The assertion relies on put handing back the entry previously stored under this key;
            // a non-null value means the ID was already cached.
            final WorkUnitImpl cachedWorkUnit = fWorkUnitCache.put(jobID, job);
            assert (cachedWorkUnit == null) : "Reuse of a jobID Uuid in putJob.";
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a Job object to the job manager database", e);
        }
        finally
        {
            fWorkUnitCache.unlock();
        }
        // Returned after the lock is released; callers cannot tell from this value alone whether
        // the insert succeeded.
        return jobID;        
    }
    

    /**
     * Mirrors putJob for tasks: null task returns null, the initializer runs first, the row is
     * inserted, then the task is cached, all under the cache lock, and the ID is returned even
     * when the insert failed.
     */
    @Override
    public Uuid putTask(final TaskImpl task)
    {
        if (task == null)
        {
            return null;
        }
        final Uuid taskID = task.getID();
        
        fWorkUnitCache.lock();
        try
        {
            // The work unit initializer must be invoked before handing the work unit off to the
            // generic persistence code in this class.
            fWorkUnitInitializer.initializeTask(task);

            fInsertTask.execute(task);

            final WorkUnitImpl cachedWorkUnit = fWorkUnitCache.put(taskID, task);
            assert (cachedWorkUnit == null) : "Reuse of a taskID Uuid in putTask.";
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a Task object to the job manager database", e);
        }
        finally
        {
            fWorkUnitCache.unlock();
        }
        return taskID;                
    }

    /**
     * A null job or data ID makes this a silent no-op. The blob is stored with the job set and the
     * task left null, so removeJob later deletes it together with the job's other data.
     */
    @Override
    public void putDataForJob(final Uuid jobID, final Uuid dataID, final byte[] data)
    {
        if ( (jobID == null) || (dataID == null) )
        {
            return;
        }                
        try
        {
            fInsertDataForJob.execute(jobID, dataID, data);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a byte array of MATLAB data to the job manager database", e);
        }        
    }

    /**
     * Any null ID makes this a silent no-op; the stored row carries both owners, so it is deleted
     * by removeTask for the task and by removeJob for the parent job.
     */
    @Override
    public void putDataForTask(final Uuid taskID, final Uuid jobID, final Uuid dataID, final byte[] data)
    {
        if ( (jobID == null) || (taskID == null) || (dataID == null) )
        {
            return;
        }        
        try
        {
            fInsertDataForTask.execute(taskID, jobID, dataID, data);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a byte array of MATLAB data to the job manager database", e);
        }        

    }

    /**
     * Stores a blob with no owner; only an assertion checks for null arguments, so with assertions
     * off a null ID fails inside the wrapper with a NullPointerException rather than an
     * SQLException.
     */
    @Override
    public void putData(final Uuid dataID, final byte[] data)
    {
        assert ( (dataID != null) && (data != null) ) : "cannot put null data";
        
        try
        {
            fInsertData.execute(dataID, data);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a byte array of MATLAB data to the job manager database", e);
        }
    }
    
    
    /**
     * Streams length bytes from the caller's stream into a new unowned data row without buffering
     * them in memory first.
     */
    @Override
    public void putData(final Uuid dataId, final InputStream stream, final int length) throws IOException
    {
        assert (dataId != null) && (stream != null) : "stream or data cannot be null";
        
        // A zero length returns before any insert, so no row exists for this ID afterwards and
        // readData will find nothing for it.
        if (length == 0)
        {
            return;
        }
        
        try
        {
            fInsertDataFromStream.execute(dataId, stream, length);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to stream a byte array of MATLAB data into the job manager database", e);
            // An I/O failure reading the caller's stream arrives wrapped in the SQLException; it
            // is unwrapped and rethrown, while every other database failure is only printed.
            if (e.getCause() instanceof IOException)
            {
                throw (IOException) e.getCause();
            }
        }
    }
    

    /**
     * Only sets the jobid column of an existing data row; an unknown dataID updates zero rows
     * without any error, and this path does not take fDataTableWriteLock.
     */
    @Override
    public void assignDataToJob(final Uuid jobID, final Uuid dataID)
    {
        assert ( (jobID != null) && (dataID != null) ) : "cannot put null job or data";
        try
        {
            fAssignDataToJob.execute(jobID, dataID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a byte array of MATLAB data to the job manager database", e);
        }        
    }

    /**
     * Sets both owners in one update, so a blob stored through putData becomes removable by
     * removeTask or removeJob; an unknown dataID changes nothing.
     */
    @Override
    public void assignDataToTask(final Uuid jobID, final Uuid taskID, final Uuid dataID)
    {
        assert ( (jobID != null) && (taskID != null) && (dataID != null) ) : "cannot put null job, task or data";
        try
        {
            fAssignDataToTask.execute(jobID, taskID, dataID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write a byte array of MATLAB data to the job manager database", e);
        }        
    }

    /**
     * Checks the cache first and on a miss reads the database, looking for a task before a job
     * because the two live in separate tables; the found unit is then cached. The cache lock is
     * held across the database reads, so concurrent cache users wait for them.
     */
    @Override
    public WorkUnitImpl readWorkUnit(final Uuid uuid) throws WorkUnitNotFoundException
    {
        WorkUnitImpl workUnit = null;
        if (uuid == null)
        {
            throw new WorkUnitNotFoundException("WorkUnit ID was null");
        }
        
        fWorkUnitCache.lock();
        try
        {
            // Start by checking the cache to see if the work unit is loaded
            workUnit = fWorkUnitCache.get(uuid);            

            // If the work unit is not in the cache then pull it out of the database.
            if (workUnit == null)
            {
                try
                {
                    // readTask turns both a missing row and an SQLException into
                    // TaskNotFoundException, so a database error on the task lookup still falls
                    // through to the job lookup.
                    workUnit = readTask(uuid);
                }
                catch (TaskNotFoundException e)
                {
                    try
                    {
                        // Only when neither table has the ID does the method throw; a job ID
                        // always costs one failed task query first.
                        workUnit = readJob(uuid);
                    }
                    catch (JobNotFoundException f)
                    {
                        throw new WorkUnitNotFoundException("WorkUnit not retrieved successfully from "
                                                            + "the job manager database");
                    }
                }
            
                // Cache the work unit for future usage.
                WorkUnitImpl cachedWorkUnit = fWorkUnitCache.put(uuid, workUnit);            
                assert (cachedWorkUnit == null) : "Unexpected not-null object found in cache in " +
                    "readWorkUnit.";
            }
        }
        finally
        {
            fWorkUnitCache.unlock();
        }
        return workUnit;
    }
    
    /**
     * Converts a missing row and a database error alike into JobNotFoundException, so callers
     * cannot distinguish the two; the initializer runs only on a job that was found.
     */
    private JobImpl readJob(final Uuid jobID) throws JobNotFoundException
    {
        JobImpl job;
        try
        {
            job = fSelectJobById.execute(jobID);
            if (job == null)
            {
                throw new JobNotFoundException();
            }
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Job not retrieved successfully from the job manager database", e);
            // The error is printed before converting, since the exception thrown here carries no
            // cause.
            throw new JobNotFoundException();
        }

        // The work unit initializer must be invoked before the work unit is handed off to the caller.
        fWorkUnitInitializer.initializeJob(job);
        return job;        
    }
    
        
    /**
     * Same contract as readJob for the task table: not found and SQL failure both become
     * TaskNotFoundException, and the initializer runs only on a found task.
     */
    private TaskImpl readTask(final Uuid taskID) throws TaskNotFoundException
    {
        TaskImpl task;
        try
        {
            task = fSelectTaskById.execute(taskID);
            if (task == null)
            {
                throw new TaskNotFoundException();
            }
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Task not retrieved successfully from the job manager database", e);
            throw new TaskNotFoundException();
        }
        
        // The work unit initializer must be invoked before the work unit is handed off to the caller.
        fWorkUnitInitializer.initializeTask(task);
        return task;        
    }
    

    /**
     * Returns the full blob as an array, null when no row has this ID, and an empty array only
     * when the query itself failed.
     */
    @Override
    public byte[] readData(final Uuid dataID)
    {
        assert (dataID != null) : "cannot read null data";

        byte[] data = new byte[0];
        try
        {
            // The wrapper returns null for a missing row, replacing the empty array set above.
            data = fSelectDataById.execute(dataID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Byte array of MATLAB data not retrieved successfully from the job manager database", e);
        }
        return data;        
    }

    /**
     * Writes the blob into the caller's stream and returns the number of bytes copied; a missing
     * row gives 0 rather than DataNotFoundException, which is raised only for an SQLException.
     */
    @Override
    public int readData(final Uuid dataId, final OutputStream stream) throws DataNotFoundException,
                                                                             IOException
    {
        assert dataId != null : "cannot read null data";

        try
        {
            // I/O errors from reading the blob or writing the caller's stream propagate as
            // IOException, after the wrapper has closed its result set and released its statement.
            return fSelectDataById.execute(dataId, stream);
        }
        catch (SQLException e)
        {
            throw new DataNotFoundException(e);
        }
    }

    /**
     * Writes a job or task row by type and refreshes the cache only when at least one row changed,
     * so updating a unit that was never inserted leaves the cache untouched. Any other
     * WorkUnitImpl subtype does nothing.
     */
    @Override
    public void updateWorkUnit(final WorkUnitImpl workUnit)
    {
        fWorkUnitCache.lock();
        try
        {
            int updated = 0;
            // The job check comes first; the update methods print failures and return 0, which
            // keeps the cache from being refreshed after a failed write.
            if (workUnit instanceof JobImpl)
            {
                updated = updateJob( (JobImpl) workUnit);
            }
            else if (workUnit instanceof TaskImpl)
            {
                updated = updateTask( (TaskImpl) workUnit);
            }
            
            // If the update was successful, then the cache should be updated as well.
            if (updated > 0)
            {
                fWorkUnitCache.put(workUnit.getID(), workUnit);
            }
        }
        finally
        {
            fWorkUnitCache.unlock();
        }
    }
    

    /**
     * Returns the number of rows updated, 1 for an existing job and 0 when the job row is absent
     * or the update failed.
     */
    private int updateJob(final JobImpl job)
    {
        int updated = 0;
        try
        {
            updated = fUpdateJob.execute(job);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Job could not be updated in the job manager database", e);
        }
        return updated;
    }
    

    /**
     * Returns 1 for an existing task and 0 when the row is missing or the statement failed,
     * mirroring updateJob.
     */
    private int updateTask(final TaskImpl task)
    {
        int updated = 0;
        try
        {
            updated = fUpdateTask.execute(task);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Task could not be updated in the job manager database", e);
        }
        return updated;
    }
    

    /**
     * Replaces the whole blob for this ID; a null ID is a no-op, while null data throws a
     * NullPointerException from the wrapper that the SQLException handler does not catch.
     */
    @Override
    public void updateData(final Uuid dataID, final byte[] data)
    {
        if (dataID == null)
        {
            return;
        }
        try
        {
            fUpdateData.execute(dataID, data);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to update a byte array of MATLAB data in the job manager database", e);
        }                    
    }

    /**
     * Appends bytes to the end of an existing blob, so a blob can be built from pieces: storing 10
     * bytes and appending 6 leaves a 16-byte blob. An unknown ID updates nothing.
     */
    @Override
    public void appendToData(final Uuid dataID, final byte[] partialData)
    {
        if (dataID == null)
        {
            return;
        }
        
        try
        {
            fAppendToData.execute(dataID, partialData); 
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to append a byte array to an existing entry in the job manager database", e);
        }
    }

    /**
     * Deletes the job's tasks, the job and its data, evicting cached entries for the tasks and the
     * job. The cache lock covers only the task and job steps; data deletion runs after the lock is
     * released because it touches no cached object.
     */
    @Override
    public void removeJob(final Uuid jobID)
    {
        if (jobID == null)
        {
            return;
        }
    
        try
        {
            fWorkUnitCache.lock();
            try
            {
                // The task IDs are read before the delete because once the rows are gone the IDs
                // needed for cache eviction can no longer be found.
                Uuid[] taskIDs = fSelectTasksByJobId.execute(jobID);                

                // Remove the tasks and jobs from the database, then remove them from the cache.
                fDeleteTasksByJobId.execute(jobID);
                fDeleteJob.execute(jobID);

                // Remove all the tasks and the job from the cache
                for (int i = 0; i < taskIDs.length; ++i)
                {
                    fWorkUnitCache.remove(taskIDs[i]);
                }
                fWorkUnitCache.remove(jobID);
            }
            finally
            {
                fWorkUnitCache.unlock();
            }
            // Runs only if the earlier steps succeeded; an SQLException before this point skips
            // the data delete, and auto-commit means the deletes already done stay committed.
            fDeleteDataForJobAndTasks.execute(jobID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Job not removed from the job manager database", e);            
        }
    }
    

    /**
     * Deletes the task row and its cache entry under the cache lock, then deletes every data row
     * whose taskid matches; a failure deleting the task skips the data delete.
     */
    @Override
    public void removeTask(final Uuid taskID)
    {
        if (taskID == null)
        {
            return;
        }
        
        try
        {
            fWorkUnitCache.lock();
            try
            {
                // Remove this task and then remove the task from the cache            
                fDeleteTask.execute(taskID);
                fWorkUnitCache.remove(taskID);
            }
            finally
            {
                fWorkUnitCache.unlock();
            }
            
            // Removes only rows tagged with this taskid; unowned blobs stored through putData are
            // not affected.
            fDeleteDataForTask.execute(taskID);        
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Task not removed from the job manager database", e);
        }        
    }
    

    /**
     * Deletes the single row with this dataid regardless of its owners; an unknown ID deletes
     * nothing and reports nothing.
     */
    @Override
    public void removeData(final Uuid dataID)
    {
        assert (dataID != null) : "cannot remove null data";
        
        try
        {
            // Remove all of the job data from the database.
            fDeleteData.execute(dataID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Work Unit MATLAB data not removed from the job manager database", e);
        }                    
    }
    

    /**
     * Generates a fresh ID and copies the blob inside the database; the copy has no job or task
     * owner. Returns null on an SQLException, but an unknown source ID copies zero rows and still
     * returns the new ID.
     */
    @Override
    public Uuid copyData(final Uuid dataID)
    {
        assert (dataID != null) : "cannot copy null data";
        Uuid newDataID = null;
        
        try
        {
            newDataID = UuidFactory.generate();
            // The new ID is generated before the insert, so on failure it is simply discarded and
            // null is returned.
            fCopyData.execute(dataID, newDataID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to copy data", e);
            return null;
        }
        return newDataID;                    
    }
    
    
    /**
     * Returns task IDs across all jobs in insertion order, or an empty array when the query fails.
     */
    @Override
    public Uuid[] readTasksByState(final int stateCode)
    {
        Uuid[] taskIDs = new Uuid[0];
        try
        {
            taskIDs = fSelectTasksByState.execute(stateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to a read Task IDs from the job manager database", e);
        }        
        return taskIDs;
    }
    

    @Override
    public Uuid[] readTasksByJobID(final Uuid jobID)
    {
        Uuid[] taskIDs = new Uuid[0];
        if (jobID == null)
        {
            return taskIDs;
        }
        
        try
        {
            taskIDs = fSelectTasksByJobId.execute(jobID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to a read Task IDs from the job manager database", e);
        }        
        return taskIDs;
    }
    

    /**
     * Returns one array per requested state code, in the caller's order. A null job ID returns the
     * empty arrays; a null stateCodes array throws a NullPointerException while sizing the result.
     */
    @Override
    public Uuid[][] readTasksByJobIDAndState(final Uuid jobID, final int[] stateCodes)
    {
        // Every slot starts as an empty array so a failed query still returns a fully populated
        // result of the requested length.
        Uuid[][] taskIDs = new Uuid[stateCodes.length][0];
        if (jobID == null)
        {
            return taskIDs;
        }
        
        try
        {
            // A single code uses the filtered query; any other length, including zero, scans all
            // of the job's tasks once and splits them by state in Java.
            if (stateCodes.length == 1)
            {
                taskIDs[0] = fSelectTasksByJobIdAndState.execute(jobID, stateCodes[0]);
            }
            else
            {
                taskIDs = fSelectTasksByJobIdAndArrayOfStates.execute(jobID, stateCodes);
            }
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to a read Task IDs from the job manager database", e);
        }        
        return taskIDs;
    }
    

    /**
     * Returns at most maxNumRead task IDs for the job in that state, in insertion order; a limit
     * below 1 or a null job returns an empty array without querying.
     */
    @Override
    public Uuid[] readTasksByJobIDAndState(final Uuid jobID, final int stateCode, final int maxNumRead)
    {
        Uuid[] taskIDs = new Uuid[0];
        
        if ( (jobID == null) || (maxNumRead < 1) )
        {
            return taskIDs;
        }
        
        try
        {
            taskIDs = fSelectNumberOfTasksByJobIdAndState.execute(jobID, stateCode, maxNumRead);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to a read a Task ID from the job manager database", e);
        }
        return taskIDs;
    }
    
    
    /**
     * Returns the job's tasks whose state code is numerically less than stateCode, so passing 3
     * returns tasks in states 0, 1 and 2.
     */
    @Override
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobID, final int stateCode)
    {
        Uuid[] taskIDs = new Uuid[0];
        if (jobID == null)
        {
            return taskIDs;
        }
        
        try
        {
            taskIDs = fSelectTasksByJobIdAndBeforeState.execute(jobID, stateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to a read Task IDs from the job manager database", e);
        }        
        return taskIDs;
    }

    /**
     * Returns 0 when the query fails; a null job ID is not checked and throws a
     * NullPointerException from the wrapper, which this handler does not catch.
     */
    @Override
    public int countTasksByJobID(final Uuid jobID)
    {
        int numTasks = 0;
        try
        {
            // The COUNT query always yields one row, so 0 here means either no tasks or a printed
            // failure.
            numTasks = fCountTasksByJobId.execute(jobID);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to count the Tasks in the job manager database", e);
        }        
        return numTasks;        
    }
    

    @Override
    public int countTasksByJobIDAndState(final Uuid jobID, final int stateCode)
    {
        int numTasks = 0;
        try
        {
            numTasks = fCountTasksByJobIdAndState.execute(jobID, stateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to count the Tasks in the job manager database", e);
        }        
        return numTasks;        
    }
    

    @Override
    public int countTasksByJobIDAndBeforeState(final Uuid jobID, final int stateCode)
    {
        int numTasks = 0;
        try
        {
            numTasks = fCountTasksByJobIdAndBeforeState.execute(jobID, stateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to count the Tasks in the job manager database", e);
        }        
        return numTasks;        
    }

    @Override
    public Uuid[] readJobsByState(final int stateCode)
    {
        Uuid[] jobIDs = new Uuid[0];
        try
        {
            jobIDs = fSelectJobsByState.execute(stateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read Job IDs from the job manager database", e);
        }        
        return jobIDs;
    }

    /**
     * The result has one entry per matching task, not per job: a job in the job state with three
     * tasks in the task state appears three times.
     */
    @Override
    public Uuid[] readJobsByJobStateWithTasksInState(final int jobStateCode, final int taskStateCode)
    {
        Uuid[] jobIDs = new Uuid[0];
        try
        {
            jobIDs = fSelectJobsByJobStateWithTasksInState.execute(jobStateCode, taskStateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read Job IDs from the job manager database", e);
        }        
        return jobIDs;
    }

    
    /**
     * Returns every job with its type in insertion order, or an empty array when the query fails.
     */
    @Override
    public JobIDAndMLType[] readJobsAndTypes()
    {
        JobIDAndMLType[] jobsAndTypes = new JobIDAndMLType[0];
        try
        {
            jobsAndTypes = fSelectJobsAndTypes.execute();
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read Job IDs and Types from the job manager database", e);
        }        
        return jobsAndTypes;        
    }
    

    /**
     * Returns one array per requested state code in the caller's order. The single-code path
     * orders jobs by seqnum, while the multi-code path orders them within each state by queuenum
     * and then seqnum.
     */
    @Override
    public JobIDAndMLType[][] readJobsAndTypesByState(final int[] stateCodes)
    {
        JobIDAndMLType[][] jobsAndTypes = new JobIDAndMLType[stateCodes.length][0];
        try
        {
            // A zero-length stateCodes array takes the multi-state path and returns an empty outer
            // array after scanning the job table.
            if (stateCodes.length == 1)
            {
                jobsAndTypes[0] = fSelectJobsAndTypesByState.execute(stateCodes[0]);
            }
            else
            {
                jobsAndTypes = fSelectJobsAndTypesByArrayOfStates.execute(stateCodes);
            }
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read Job IDs and Types from the job manager database", e);
        }
        
        return jobsAndTypes;        
    }

    /**
     * Picks the job with the lowest queue number in that state, breaking ties by insertion order;
     * null when none matches or the query fails.
     */
    @Override
    public Uuid readFirstJobByState(final int stateCode)
    {
        Uuid firstJobID = null;
        try
        {
            firstJobID = fSelectFirstJobByState.execute(stateCode);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read a Job ID from the job manager database", e);
        }
        return firstJobID;
    }

    /**
     * Walks the jobs in state 1 with a smaller queue number and returns the last one. With queued
     * jobs at 4, 7, 12 and 15, a queueNum of 10 returns the job at 7; null if none.
     */
    @Override
    public Uuid readPreviousQueuedJob(final long queueNum)
    {
        Uuid uuid = null;
        try
        {
            uuid = fSelectPreviousQueuedJob.execute(queueNum);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read a Job ID from the job manager database", e);
        }
        return uuid;        
    }
    
    
    /**
     * Returns the first job in state 1 with a larger queue number, so with queued jobs at 4, 7, 12
     * and 15 and queueNum 10 the job at 12 is returned.
     */
    @Override
    public Uuid readNextQueuedJob(final long queueNum)
    {
        Uuid uuid = null;
        try
        {
            uuid = fSelectNextQueuedJob.execute(queueNum);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to read a Job ID from the job manager database", e);
        }
        return uuid;
    }

    /**
     * Draws from the same sequence as the seqnum of every inserted row, so queue numbers and
     * seqnums interleave: after this returns 40 the next inserted row gets 41 or higher. Returns
     * -1 on failure.
     */
    @Override
    public long nextJobQueueNum()
    {
        long queueNum = -1;
        try
        {
            queueNum = fNextSeqNum.execute();
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to obtain a new sequence number from the "
                                                + "database", e);
        }
        return queueNum;
    }

    /**
     * Uses the separate job sequence, so job numbers run 1, 2, 3 independently of row inserts; -1
     * signals a printed failure.
     */
    @Override
    public long nextJobNum()
    {
        long jobNum = -1;
        try
        {
            jobNum = fNextJobSeqNum.execute();
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to obtain a unique job number from the "
                                                + "database", e);
        }
        return jobNum;
    }

    /**
     * A null creds object is a silent no-op; a null token throws a NullPointerException from the
     * wrapper when the token is serialized. A second call for the same user fails the UNIQUE(user)
     * constraint and is only printed.
     */
    @Override
    public void putCredentials(final TransferableCredentials creds,
                               final AuthenticationToken token)
    {
        if (creds == null)
        {
            return;
        }
        try
        {
            fInsertCreds.execute(creds, token);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write credentials to the job manager database", e);
        }                
    }
    
    
    /**
     * Rewrites the creds and token for an existing user row; if the user has no row nothing
     * changes and no error is reported.
     */
    @Override
    public void updateCredentials(final TransferableCredentials creds,
                                  final AuthenticationToken token)
    {
        if (creds == null)
        {
            return;
        }
        try
        {
            fUpdateCreds.execute(creds, token);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Unable to write credentials to the job manager database", e);
        }                
    }

    /**
     * A missing row and a database error both become CredentialsNotFoundException for this user,
     * so callers see one failure type.
     */
    @Override
    public TransferableCredentials getTransferableCredentials(final UserIdentity user) throws CredentialsNotFoundException
    {
        TransferableCredentials creds;
        try
        {
            creds = fSelectCredsByUser.execute(user);
            if (creds == null)
            {
                throw new CredentialsNotFoundException(user);
            }
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Credentials not retrieved successfully from the job manager database", e);
            throw new CredentialsNotFoundException(user);
        }        
        return creds;
    }

    /**
     * The token is rebuilt from its stored string; a missing row, a database error or a failed
     * rebuild all become CredentialsNotFoundException.
     */
    @Override 
    public AuthenticationToken getAuthenticationToken(final UserIdentity user) throws CredentialsNotFoundException
    {
        AuthenticationToken token;
        try
        {
            token = fSelectTokenByUser.execute(user);
            if (token == null)
            {
                throw new CredentialsNotFoundException(user);
            }
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Token not retrieved successfully from the job manager database", e);
            throw new CredentialsNotFoundException(user);
        }
        catch (CredentialCreationException e)
        {
            (new ErrorPrinterImpl()).printError("Token could not be recreated successfully from the database", e);
            throw new CredentialsNotFoundException(user);
        }        
        return token;
       
    }

    /**
     * Deletes the user's row; an unknown user deletes nothing and a database error is only
     * printed.
     */
    @Override
    public void deleteCredentials(final UserIdentity user)
    {
        try
        {
            fDeleteCreds.execute(user);
        }
        catch (SQLException e)
        {
            (new ErrorPrinterImpl()).printError("Credentials not removed from the job manager database", e);
        }        
    }
    
    /**
     * This inner class can be used to wrap a single prepared statement. This provides two basic
     * advantages: 1) some of the additional overhead of creating a prepared statement is avoided, 
     * and 2) database and JDBC closures are managed centrally.
     *
     */
    abstract class PreparedStatementWrapper
    {
        /**
         * Set by each subclass constructor after super(); createStatement runs lazily on first
         * use, so the string is always in place by then.
         */
        protected String fSqlString;
        
        /**
         * The one statement reused across calls; it stays open for the life of the connection.
         */
        private PreparedStatement fStatement;
        /**
         * True while fStatement is free to lend; it goes false when a caller takes it and back to
         * true when that caller releases it.
         */
        private boolean fStatementAvailable;
        
        public PreparedStatementWrapper()
        {
            fStatementAvailable = true;
        }

        /**
         * Lends the shared statement when free, otherwise prepares a fresh one, so concurrent
         * callers never share parameters. Each getStatement must be matched by one
         * releaseStatement; if it is skipped the shared statement stays marked busy and every
         * later call prepares and closes its own.
         */
        protected synchronized PreparedStatement getStatement() throws SQLException
        {
            if (fStatement == null)
            {
                fStatement = createStatement();
            }
            
            if (fStatementAvailable && fStatement != null)
            {
                fStatementAvailable = false;
                return fStatement;
            }
            else 
            {
                // A second concurrent caller lands here, for example thread A holding the shared
                // statement while thread B gets a newly prepared one that its release will close.
                return createStatement();
            }
        }

        /**
         * Tells the two cases apart by identity: the shared statement is cleared and marked free,
         * any other one is closed.
         */
        protected synchronized void releaseStatement(PreparedStatement statement) throws SQLException
        {
            if (fStatement == statement)
            {
                // Clearing the parameters keeps values from one call from silently leaking into
                // the next caller's execution.
                fStatement.clearParameters();
                fStatementAvailable = true;
            }
            else
            {
                // Temporary statements are closed here so each one prepared under contention lives
                // for a single call only.
                statement.close();
            }
        }
        
        /**
         * Returns null when the connection or SQL string is missing instead of throwing; both are
         * set before any execute method runs.
         */
        private PreparedStatement createStatement() throws SQLException
        {
            // Both the database connection and the SQL string must be available.
            PreparedStatement statement = null;
            if (fConn != null && fSqlString != null)
            {
                statement = fConn.prepareStatement(fSqlString);
            }            
            return statement;            
        }                
    }
    

    /**
     * Looks up one task by ID; because taskid is UNIQUE at most one row matches, and the ORDER BY
     * only fixes which row would come first.
     */
    class SelectTaskById extends PreparedStatementWrapper
    {
        public SelectTaskById()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT task FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE taskid = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public TaskImpl execute(final Uuid taskID) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, taskID.toString());
            ResultSet resultSet = state.executeQuery();
            TaskImpl retrievedTask = null;

            if (resultSet.next())
            {
                // The JAVA_OBJECT column returns the deserialized task stored by InsertTask or
                // UpdateTask; null is returned when no row matches.
                retrievedTask = (TaskImpl) resultSet.getObject(1);
            }

            resultSet.close();
            releaseStatement(state);
            
            return retrievedTask;            
        }
    }

    /**
     * Collects the IDs of all tasks of one job in insertion order; removeJob relies on it to know
     * which cache entries to evict.
     */
    class SelectTasksByJobId extends PreparedStatementWrapper
    {
        public SelectTasksByJobId()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT taskid FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid[] execute(final Uuid jobID) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<Uuid>();

            while (resultSet.next())
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            
            // The Vector is copied into an exactly sized array, so an empty result gives a
            // zero-length array rather than null.
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]); 
        }
    }
    

    /**
     * Filters the whole task table by state code across every job.
     */
    class SelectTasksByState extends PreparedStatementWrapper
    {
        public SelectTasksByState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT taskid FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE state = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        
        public Uuid[] execute(final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setInt(1, stateCode);
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<>();

            while (resultSet.next())
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);            
        }        
    }

    /**
     * Returns every task of one job in exactly one state, ordered by seqnum.
     */
    class SelectTasksByJobIdAndState extends PreparedStatementWrapper
    {
        public SelectTasksByJobIdAndState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT taskid FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? AND state = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid[] execute(final Uuid jobID, final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            state.setInt(2, stateCode);
            
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<>();

            while (resultSet.next())
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);
        }
    }
    

    /**
     * Reads all of the job's tasks with their states in one query and sorts them into per-state
     * lists in Java, avoiding one query per requested state.
     */
    class SelectTasksByJobIdAndArrayOfStates extends PreparedStatementWrapper
    {        
        public SelectTasksByJobIdAndArrayOfStates()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            // No state filter in SQL; rows whose state was not requested are dropped in execute.
            sb.append("SELECT taskid, state FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        

        public Uuid[][] execute(final Uuid jobID, final int[] stateCodes) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            ResultSet resultSet = state.executeQuery();

            // A sorted copy is searched, so the caller's array and the row order stay as given.
            // Duplicate codes share one vector, so each copy of a code gets the same row.
            int[] sortedStateCodes = stateCodes.clone();
            Arrays.sort(sortedStateCodes);
            HashMap<Integer,Vector<Uuid>> stateHashMap = new HashMap<Integer,Vector<Uuid>>();

            for (int s : stateCodes)
            {
                stateHashMap.put(s, new Vector<Uuid>());
            }
            
            while (resultSet.next())
            {
                int stateCode = resultSet.getInt(2);
                // binarySearch returns a non-negative index only for a requested code; with
                // requested codes {3, 1} and rows in states 1, 2 and 3, the state-2 row is
                // skipped.
                if (Arrays.binarySearch(sortedStateCodes, stateCode) >= 0)
                {
                    Vector<Uuid> uuidVector = stateHashMap.get(stateCode);
                    uuidVector.add(UuidFactory.create(resultSet.getString(1)));
                }
            }

            resultSet.close();
            releaseStatement(state);
            
            return createArrayOfUuids(stateCodes, stateHashMap);            
        }

        /**
         * Converts the results retrieved from the database into one array of task IDs per state
         * code.
         */
        private Uuid[][] createArrayOfUuids(final int[] stateCodes,  
                                            final HashMap<Integer,Vector<Uuid>> stateHashMap)
        {
            // Indexes by the caller's order, so with codes {3, 1} slot 0 holds state-3 tasks and
            // slot 1 holds state-1 tasks; execute puts a list for every code into the map, so the
            // empty-array branch applies only to a map lacking a key.
            Uuid[][] uuidArray = new Uuid[stateCodes.length][];
            
            for (int i = 0; i < stateCodes.length; ++i)
            {
                Vector<Uuid> uuidVector = stateHashMap.get(stateCodes[i]);
                
                if (uuidVector != null)
                {
                    uuidArray[i] = (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);
                }
                else
                {
                    uuidArray[i] = new Uuid[0];
                }
            }
            
            return uuidArray;            
        }
    }

    
    /**
     * Same query as SelectTasksByJobIdAndState, but the cap is applied while reading rows rather
     * than in SQL.
     */
    class SelectNumberOfTasksByJobIdAndState extends PreparedStatementWrapper
    {
        public SelectNumberOfTasksByJobIdAndState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT taskid FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? AND state = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid[] execute(final Uuid jobID, 
                              final int stateCode, 
                              final int maxNumTasks) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            state.setInt(2, stateCode);
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<Uuid>();
            
            // next() is called before the size check, so once the cap is reached one extra row is
            // advanced over and ignored; with a cap of 2 and five matching rows, two IDs are
            // returned.
            while (resultSet.next() && uuidVector.size() < maxNumTasks)
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);            
        }
    }

    
    /**
     * Uses a strict less-than on the integer state code, relying on state codes being ordered so
     * that smaller means earlier.
     */
    class SelectTasksByJobIdAndBeforeState extends PreparedStatementWrapper
    {
        public SelectTasksByJobIdAndBeforeState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT taskid FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? AND state < ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid[] execute(final Uuid jobID, final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            state.setInt(2, stateCode);
            
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<Uuid>();

            while (resultSet.next())
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);            
        }
    }
    

    /**
     * Orders by queue number first and insertion order second, then keeps only the first row.
     */
    class SelectFirstJobByState extends PreparedStatementWrapper
    {
        public SelectFirstJobByState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT jobid FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE state = ? ")
              .append("ORDER BY queuenum, seqnum");
            
            fSqlString = sb.toString();
        }

        public Uuid execute(final int stateCode) throws SQLException
        {
            Uuid uuid = null;
            PreparedStatement state = getStatement();
            state.setInt(1, stateCode);
            ResultSet resultSet = state.executeQuery();
            
            if (resultSet.next())
            {
                uuid = UuidFactory.create(resultSet.getString(1));
            }
            
            resultSet.close();
            releaseStatement(state);
            return uuid;            
        }
    }
    

    /**
     * jobid is UNIQUE, so at most one serialized job comes back.
     */
    class SelectJobById extends PreparedStatementWrapper
    {
        public SelectJobById()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT job FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public JobImpl execute(final Uuid jobID) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            ResultSet resultSet = state.executeQuery();

            JobImpl retrievedJob = null;

            if (resultSet.next())
            {
                // Returns the deserialized job object; null signals no row, which readJob turns
                // into JobNotFoundException.
                retrievedJob = (JobImpl) resultSet.getObject(1);
            }

            resultSet.close();
            releaseStatement(state);
            return retrievedJob;            
        }
    }

    
    class SelectJobsByState extends PreparedStatementWrapper
    {
        public SelectJobsByState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT jobid FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE state = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid[] execute(final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setInt(1, stateCode);
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<Uuid>();

            while (resultSet.next())
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);            
        }
    }

    
    /**
     * Joins each task to its job and keeps pairs where both states match; the selected column is
     * the task's jobid, so one job ID is emitted per matching task.
     */
    class SelectJobsByJobStateWithTasksInState extends PreparedStatementWrapper
    {
        public SelectJobsByJobStateWithTasksInState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            // The column names are qualified with the table name because both tables have jobid,
            // state and seqnum columns.
            sb.append("SELECT ").append(TASK_TABLE_NAME).append(".jobid ")
              .append(" FROM ").append(TASK_TABLE_NAME).append(" INNER JOIN ").append(JOB_TABLE_NAME)
              .append(" ON ").append(TASK_TABLE_NAME).append(".jobid = ").append(JOB_TABLE_NAME).append(".jobid")
              .append(" WHERE ").append(JOB_TABLE_NAME).append(".state = ? AND ").append(TASK_TABLE_NAME)
              .append(".state = ? ")
              .append("ORDER BY ").append(TASK_TABLE_NAME).append(".seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid[] execute(final int jobStateCode, final int taskStateCode) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setInt(1, jobStateCode);
            state.setInt(2, taskStateCode);
            ResultSet resultSet = state.executeQuery();

            Vector<Uuid> uuidVector = new Vector<Uuid>();

            while (resultSet.next())
            {
                uuidVector.add(UuidFactory.create(resultSet.getString(1)));
            }

            resultSet.close();
            releaseStatement(state);
            return (Uuid[]) uuidVector.toArray(new Uuid[uuidVector.size()]);            
        }
    }

    
    /**
     * Returns ID and type pairs for jobs in one state, ordered by insertion only, unlike the
     * multi-state variant that orders by queue number first.
     */
    class SelectJobsAndTypesByState extends PreparedStatementWrapper
    {        
        public SelectJobsAndTypesByState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT jobid, type FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE state = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        
        public JobIDAndMLType[] execute(final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();

            state.setInt(1, stateCode);
            ResultSet resultSet = state.executeQuery();

            Vector<JobIDAndMLType> jobsAndTypesVector = new Vector<JobIDAndMLType>();

            while (resultSet.next())
            {
                jobsAndTypesVector.add(new JobIDAndMLType(UuidFactory.create(resultSet.getString(1)), 
                                                          resultSet.getInt(2)));
            }

            resultSet.close();
            releaseStatement(state);
            return jobsAndTypesVector.toArray(new JobIDAndMLType[jobsAndTypesVector.size()]);                        
        }        
    }
   

    /**
     * Scans the entire job table once and distributes rows into per-state lists, so within each
     * returned list jobs stay in queue order and then insertion order.
     */
    class SelectJobsAndTypesByArrayOfStates extends PreparedStatementWrapper
    {
        public SelectJobsAndTypesByArrayOfStates()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            // Sorting by state first groups the rows by state; the filtering against the requested
            // codes happens in execute.
            sb.append("SELECT jobid, type, state FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("ORDER BY state, queuenum, seqnum");
            
            fSqlString = sb.toString();
        }
        
        public JobIDAndMLType[][] execute(final int[] stateCodes) throws SQLException
        {
            PreparedStatement state = getStatement();
            ResultSet resultSet = state.executeQuery();
            Vector<JobIDAndMLType> jobsAndTypesVector;

            // Set up the vector for each state 
            HashMap<Integer, Vector<JobIDAndMLType>> stateHashMap = new HashMap<>();            

            for (int i = 0; i < stateCodes.length; ++i)
            {
                stateHashMap.put(stateCodes[i], new Vector<JobIDAndMLType>());
            }
            
            // The binary search needs a sorted array, so a sorted copy is used to leave the
            // caller's order intact.
            int[] sortedStateCodes = new int[stateCodes.length];
            System.arraycopy(stateCodes, 0, sortedStateCodes, 0, stateCodes.length);
            Arrays.sort(sortedStateCodes);
            
            while (resultSet.next())
            {
                int stateCode = resultSet.getInt(3);
                if (Arrays.binarySearch(sortedStateCodes, stateCode) >= 0)
                {
                    jobsAndTypesVector = stateHashMap.get(stateCode);
                    jobsAndTypesVector.add(new JobIDAndMLType(UuidFactory.create(resultSet.getString(1)), 
                                                              resultSet.getInt(2)));
                }
            }
            
            resultSet.close();
            releaseStatement(state);
            
            return createJobAndTypesArray(stateCodes, stateHashMap);                        
        }
        
        
        /**
         * Builds the outer array in the caller's order: for codes {2, 0}, slot 0 receives state-2
         * jobs and slot 1 receives state-0 jobs.
         */
        private JobIDAndMLType[][] createJobAndTypesArray(final int[] stateCodes,
                final HashMap<Integer, Vector<JobIDAndMLType>> stateHashMap)
        {
            JobIDAndMLType[][] jobAndTypesArray = new JobIDAndMLType[stateCodes.length][];
            Vector<JobIDAndMLType> jobsAndTypesVector;
            
            for (int i = 0; i < stateCodes.length; ++i)
            {
                jobsAndTypesVector = stateHashMap.get(stateCodes[i]);
                
                // The state_hashmap is initialized with a non-null entry for each state code.
                if (jobsAndTypesVector != null)
                {
                    jobAndTypesArray[i] = (JobIDAndMLType[]) jobsAndTypesVector.toArray(new JobIDAndMLType[jobsAndTypesVector.size()]);
                }
                else
                {
                    jobAndTypesArray[i] = new JobIDAndMLType[0];
                }
            }
            return jobAndTypesArray;
        }
    }

    /**
     * Selects queued jobs below a given queue number in ascending order; the execute loop keeps
     * the last row, which is the nearest smaller queue number.
     */
    class SelectPreviousQueuedJob extends PreparedStatementWrapper
    {
        public SelectPreviousQueuedJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT jobid FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE state = ? AND queuenum < ? ")
              .append("ORDER BY queuenum, seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid execute(final long queueNum) throws SQLException
        {
            Uuid uuid = null;
            // The state code 1 is fixed here and in SelectNextQueuedJob, so both neighbour lookups
            // consider only jobs in that state.
            final int queuedState = 1;
            
            PreparedStatement state = getStatement();
            state.setInt(1, queuedState);
            state.setLong(2, queueNum);
            ResultSet resultSet = state.executeQuery();
            
            // Go through the whole result set so that the last job in the results is returned.
            while (resultSet.next())
            {
                // Each row overwrites the previous one, so after the loop uuid holds the highest
                // queue number below the limit, or null if no row matched.
                uuid = UuidFactory.create(resultSet.getString(1));
            }
            
            resultSet.close();
            releaseStatement(state);
            return uuid;
        }
    }
    

    /**
     * Counterpart of SelectPreviousQueuedJob: ascending order with a greater-than filter, so the
     * first row is the nearest larger queue number.
     */
    class SelectNextQueuedJob extends PreparedStatementWrapper
    {
        public SelectNextQueuedJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT jobid FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE state = ? AND queuenum > ? ")
              .append("ORDER BY queuenum, seqnum");
            
            fSqlString = sb.toString();
        }
        
        public Uuid execute(final long queueNum) throws SQLException
        {
            Uuid uuid = null;
            final int queuedState = 1;
            
            PreparedStatement state = getStatement();
            state.setInt(1, queuedState);
            state.setLong(2, queueNum);
            ResultSet resultSet = state.executeQuery();
            
            // Only the first row is read; the remaining rows are discarded when the result set is
            // closed.
            if (resultSet.next())
            {
                uuid = UuidFactory.create(resultSet.getString(1));
            }
            resultSet.close();
            releaseStatement(state);
            
            return uuid;            
        }
    }

    
    /**
     * Lists every job with its type in insertion order, with no filter.
     */
    class SelectJobsAndTypes extends PreparedStatementWrapper
    {
        public SelectJobsAndTypes()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT jobid, type FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public JobIDAndMLType[] execute() throws SQLException
        {
            PreparedStatement state = getStatement();
            ResultSet resultSet = state.executeQuery();

            Vector<JobIDAndMLType> jobsAndTypesVector = new Vector<JobIDAndMLType>();

            while (resultSet.next())
            {
                jobsAndTypesVector.add(new JobIDAndMLType(UuidFactory.create(resultSet.getString(1))
                                                          , 
                                                          resultSet.getInt(2)));
            }

            resultSet.close();
            releaseStatement(state);
            return jobsAndTypesVector.toArray(new JobIDAndMLType[jobsAndTypesVector.size()]);                        
        }
    }

    
    /**
     * Offers the blob either as a whole byte array or copied into a stream; both overloads share
     * one prepared query and its statement.
     */
    class SelectDataById extends PreparedStatementWrapper
    {
        public SelectDataById()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT data FROM ").append(DATA_TABLE_NAME).append(" ")
              .append("WHERE dataid = ? ")
              .append("ORDER BY seqnum");
            
            fSqlString = sb.toString();
        }
        
        public byte[] execute(final Uuid dataID) throws SQLException
        {
            PreparedStatement state = getStatement();
            state.setString(1, dataID.toString());
            ResultSet resultSet = state.executeQuery();
            
            byte[] retrievedData = null;
            if (resultSet.next())
            {
                // The data column is a BLOB.
                Blob b = resultSet.getBlob(1);
                // Blob positions are 1-based in JDBC, so this reads the whole value; the cast to
                // int means the blob length must fit in an int.
                retrievedData = b.getBytes(1, (int) b.length());
            }
            
            resultSet.close();
            releaseStatement(state);
            
            return retrievedData;            
        }
        
        /**
         * Returns the number of bytes copied, or 0 when no row matches; the finally block closes
         * the result set and releases the statement even if copying throws.
         */
        public int execute(final Uuid dataId, final OutputStream stream) throws IOException,
                                                                                SQLException
        {
            PreparedStatement state = getStatement();
            state.setString(1, dataId.toString());
            ResultSet resultSet = state.executeQuery();

            int streamLength = 0;
            try
            {
                if (resultSet.next())
                {
                    // The binary stream is read directly from the result set, so large blobs are
                    // not loaded into memory as a single array.
                    streamLength = copyStreams(resultSet.getBinaryStream(1), stream);
                }
            }
            finally
            {
                resultSet.close();
                releaseStatement(state);
            }

            return streamLength;
        }
        
        /**
         * Copies until read returns -1 and sums the chunk sizes; a 40,000-byte blob is copied as
         * chunks of 16,384, 16,384 and 7,232 bytes for a total of 40,000.
         */
        private int copyStreams(InputStream input, OutputStream output) throws IOException
        {
            // A 16 KB buffer bounds memory use per copy regardless of blob size.
            byte[] buffer = new byte[16 * 1024];
            int bytes;
            int totalBytesRead = 0;

            while (-1 != (bytes = input.read(buffer)))
            {
                output.write(buffer, 0, bytes);
                totalBytesRead += bytes;
            }
            
            return totalBytesRead;
        }        
    }

    
    /**
     * Counts the tasks of one job in the database, not in the cache.
     */
    class CountTasksByJobId extends PreparedStatementWrapper
    {
        public CountTasksByJobId()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ?");
            
            fSqlString = sb.toString();
        }

        public int execute(final Uuid jobID) throws SQLException
        {
            PreparedStatement state = getStatement();
            state.setString(1, jobID.toString());
            ResultSet resultSet = null;
            try
            {
                resultSet = state.executeQuery();
                // COUNT(*) returns one row even when no task matches, so the else branch is a
                // fallback that returns 0.
                if (resultSet.next())
                {
                    return resultSet.getInt(1);
                }
                else
                {
                    return 0;
                }
            }
            finally
            {
                if (resultSet != null)
                {
                    resultSet.close();
                }
                releaseStatement(state);
            }
        }
    }

    
    /**
     * Counts the job's tasks in exactly one state.
     */
    class CountTasksByJobIdAndState extends PreparedStatementWrapper
    {
        public CountTasksByJobIdAndState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? AND state = ?");
            
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID, final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();
            state.setString(1, jobID.toString());
            state.setInt(2, stateCode);
            ResultSet resultSet = state.executeQuery();
            
            int numTasks = 0;
            if (resultSet.next())
            {
                numTasks = resultSet.getInt(1);
            }
            
            resultSet.close();
            releaseStatement(state);
            
            return numTasks;            
        }
    }

    
    /**
     * Counts with the same strict less-than rule as SelectTasksByJobIdAndBeforeState, so both
     * agree on which tasks qualify.
     */
    class CountTasksByJobIdAndBeforeState extends PreparedStatementWrapper
    {
        public CountTasksByJobIdAndBeforeState()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT COUNT(*) FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ? AND state < ?");
            
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID, final int stateCode) throws SQLException
        {
            PreparedStatement state = getStatement();
            state.setString(1, jobID.toString());
            state.setInt(2, stateCode);
            ResultSet resultSet = state.executeQuery();
            
            int numTasks = 0;
            if (resultSet.next())
            {
                numTasks = resultSet.getInt(1);
            }
            
            resultSet.close();
            releaseStatement(state);
            
            return numTasks;            
        }
    }
    
    
    /**
     * Inserts with the seqnum drawn from seq_key inside the SQL, so the caller binds only the four
     * remaining columns in table order.
     */
    class InsertTask extends PreparedStatementWrapper
    {
        public InsertTask()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(TASK_TABLE_NAME).append(" ")
              .append("VALUES(NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append("),?,?,?,?)");              

            fSqlString = sb.toString();
        }
        
        public int execute(final TaskImpl task) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            // The task's job reference is bound through its string form as the jobid column, which
            // lets removeJob and the per-job queries find the task.
            state.setString(1, task.getJob().toString());
            state.setInt(2, task.getState());
            state.setString(3, task.getID().toString());
            state.setObject(4, task);
            
            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    }

    
    /**
     * The seqnum comes from seq_key, the same sequence that nextJobQueueNum draws on, and the
     * job's queue number is stored separately in queuenum.
     */
    class InsertJob extends PreparedStatementWrapper
    {
        public InsertJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(JOB_TABLE_NAME).append(" ")
              .append("VALUES(NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append("),?,?,?,?,?)");              

            fSqlString = sb.toString();
        }
        
        public int execute(final JobImpl job) throws SQLException
        {   
            final int jobType = job.getJobMLType();
            
            PreparedStatement state = getStatement();
            
            // Parameters follow the table order after seqnum: queuenum, jobid, state, type and the
            // serialized job.
            state.setLong(1, job.getQueueNum());
            state.setString(2, job.getID().toString());
            state.setInt(3, job.getState());
            state.setInt(4, jobType);
            state.setObject(5, job);

            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    
    }
    
    
    /**
     * Inserts an unowned blob: both owner columns are bound to SQL NULL, which the nullable jobid
     * and taskid columns allow.
     */
    class InsertData extends PreparedStatementWrapper
    {
        public InsertData()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(DATA_TABLE_NAME).append(" ")
              .append("VALUES(NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append("),?,?,?,?)");              

            fSqlString = sb.toString();
        }
        
        public int execute(Uuid dataID, byte[] data) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            // Owners are set to NULL so the row is not removed by removeJob or removeTask until
            // AssignDataToJob or AssignDataToTask tags it.
            state.setNull(1, Types.NULL);
            state.setNull(2, Types.NULL);
            state.setString(3, dataID.toString());
            state.setBytes(4, data);
            
            // The lock is taken only around the write, after binding, so threads preparing
            // parameters do not wait on each other.
            fDataTableWriteLock.acquireUninterruptibly();
            final int numUpdated;
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }

            // Released after the semaphore so the statement is not lent out again while still
            // holding this call's parameters.
            releaseStatement(state);
            return numUpdated;            
        }
    }
    
    
    /**
     * Same row layout as InsertData, but the blob comes from the caller's stream with a declared
     * length, so it is read during executeUpdate.
     */
    class InsertDataFromStream extends PreparedStatementWrapper
    {
        public InsertDataFromStream()
        {
            super();
            
            final StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(DATA_TABLE_NAME).append(" ")
              .append("VALUES(NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append("),?,?,?,?)");              
            
            fSqlString = sb.toString();            
        }
        
        public int execute(final Uuid dataId, final InputStream stream, final int streamLength) throws
                                                                                                SQLException
        {
            final PreparedStatement state = getStatement();
            
            state.setNull(1, Types.NULL);
            state.setNull(2, Types.NULL);
            state.setString(3, dataId.toString());
            // The declared length tells the driver how many bytes to read from the stream; a read
            // failure surfaces as an SQLException whose cause putData unwraps.
            state.setBinaryStream(4, stream, streamLength);

            // The data table write lock serializes writes of data to the table. The lock is
            // created with the "fair" flag set so that writers acquire it in order.
            fDataTableWriteLock.acquireUninterruptibly();
            int numUpdated;
            try
            {
                numUpdated = state.executeUpdate();
            }            
            finally
            {
                fDataTableWriteLock.release();
            }
            releaseStatement(state);
            return numUpdated;            
        }        
    }
    
    
    /**
     * Inserts a blob owned by a job only, leaving taskid NULL.
     */
    class InsertDataForJob extends PreparedStatementWrapper
    {
        public InsertDataForJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(DATA_TABLE_NAME).append(" ")
              .append("VALUES(NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append("),?,?,?,?)");              

            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID, final Uuid dataID, final byte[] data) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            state.setString(1, jobID.toString());
            // Leaving taskid NULL keeps this blob out of removeTask's delete while still matching
            // removeJob's delete by jobid.
            state.setNull(2, Types.NULL);
            state.setString(3, dataID.toString());
            state.setBytes(4, data);
            
            fDataTableWriteLock.acquireUninterruptibly();
            final int numUpdated;
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }
            
            releaseStatement(state);
            return numUpdated;
        }
    }

    
    /**
     * Inserts a blob owned by both a task and its job, so either removal path deletes it.
     */
    class InsertDataForTask extends PreparedStatementWrapper
    {
        public InsertDataForTask()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(DATA_TABLE_NAME).append(" ")
              .append("VALUES(NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append("),?,?,?,?)");              

            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid taskID, final Uuid jobID, final Uuid dataID, final byte[] data) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            state.setString(1, jobID.toString());
            state.setString(2, taskID.toString());
            state.setString(3, dataID.toString());
            state.setBytes(4, data);

            fDataTableWriteLock.acquireUninterruptibly();
            final int numUpdated;
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }
            releaseStatement(state);
            return numUpdated;            
        }
    }

    /**
     * Copies data directly inside the database to a new data ID, without reading it out first.
     */
    class CopyData extends PreparedStatementWrapper
    {
        public CopyData()
        {
            super();

            final StringBuilder sb = new StringBuilder();
            // Naming only seqnum, dataid and data leaves jobid and taskid NULL in the copy; the
            // first placeholder is the new ID and the second selects the source row.
            sb.append("INSERT INTO ").append(DATA_TABLE_NAME).append(" ")
                    .append("(seqnum, dataid, data) SELECT NEXTVAL(")
                    .append(QUOTED_SEQUENCE_NAME).append("), ?, data FROM ")
                    .append(DATA_TABLE_NAME).append(" WHERE dataid = ? ORDER BY seqnum");

            fSqlString = sb.toString();
        }

        public void execute(final Uuid sourceId, final Uuid destId) throws SQLException
        {
            final PreparedStatement state = getStatement();
            state.setString(1, destId.toString());
            state.setString(2, sourceId.toString());

            // The SELECT reads the data table within the same locked write, so no other data
            // writer can change the source row mid-copy.
            fDataTableWriteLock.acquireUninterruptibly();
            try
            {
                state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }

            releaseStatement(state);
        }

    }


    /**
     * Rewrites the serialized task and its state column together, so queries by state stay
     * consistent with the stored object.
     */
    class UpdateTask extends PreparedStatementWrapper
    {
        public UpdateTask()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(TASK_TABLE_NAME).append(" ")
              .append("SET task = ?, state = ? WHERE taskid = ?");
              
            fSqlString = sb.toString();
        }
        
        public int execute(final TaskImpl task) throws SQLException
        {
            PreparedStatement state = getStatement();
            state.setObject(1, task);
            state.setInt(2, task.getState());
            state.setString(3, task.getID().toString());

            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    }
    

    /**
     * Rewrites the serialized job with its state and queue number, so queue and state queries
     * reflect the latest values.
     */
    class UpdateJob extends PreparedStatementWrapper
    {
        public UpdateJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(JOB_TABLE_NAME).append(" ")
              .append("SET job = ?, state = ?, queuenum = ? WHERE jobid = ?");
              
            fSqlString = sb.toString();
        }
        
        public int execute(final JobImpl job) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            state.setObject(1, job);
            state.setInt(2, job.getState());
            state.setLong(3, job.getQueueNum());
            state.setString(4, job.getID().toString());

            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            
            return numUpdated;
        }
    }
    

    /**
     * Replaces the whole data value for one ID.
     */
    class UpdateData extends PreparedStatementWrapper
    {
        public UpdateData()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(DATA_TABLE_NAME).append(" ")
              .append("SET data = ? ")
              .append("WHERE dataid = ?");
              
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid dataID, final byte[] data) throws SQLException
        {
            final PreparedStatement state = getStatement();
            // The array is wrapped in a stream with its exact length; a null array throws a
            // NullPointerException here, before any database call.
            state.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            state.setString(2, dataID.toString());

            fDataTableWriteLock.acquireUninterruptibly();
            final int numUpdated;
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }
            releaseStatement(state);

            return numUpdated;
        }
    }

    
    /**
     * Concatenates new bytes onto the stored value with the SQL || operator, so the existing blob
     * is never read into Java.
     */
    class AppendToData extends PreparedStatementWrapper
    {
        public AppendToData()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            // data || ? yields the old bytes followed by the new ones; a row whose data is NULL
            // cannot occur because the column is NOT NULL.
            sb.append("UPDATE ").append(DATA_TABLE_NAME).append(" ")
              .append("SET data = data || ? ")
              .append("WHERE dataid = ?");

            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid dataID, final byte[] partialData) throws SQLException
        {
            final PreparedStatement state = getStatement();
            state.setBinaryStream(1, new ByteArrayInputStream(partialData), partialData.length);
            state.setString(2, dataID.toString());

            fDataTableWriteLock.acquireUninterruptibly();
            final int numUpdated;
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }
            releaseStatement(state);

            return numUpdated;
        }
    }
    

    /**
     * Retags one data row with a job; existing taskid values are left as they were.
     */
    class AssignDataToJob extends PreparedStatementWrapper
    {
        public AssignDataToJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(DATA_TABLE_NAME).append(" ")
              .append("SET jobid = ? ")
              .append("WHERE dataid = ?");
                    
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID, final Uuid dataID) throws SQLException
        {
            final PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            state.setString(2, dataID.toString());
            
            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    }
    

    /**
     * Retags one data row with both a job and a task in a single statement.
     */
    class AssignDataToTask extends PreparedStatementWrapper
    {
        public AssignDataToTask()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(DATA_TABLE_NAME).append(" ")
              .append("SET jobid = ?, taskid = ? ")
              .append("WHERE dataid = ?");
                    
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID, final Uuid taskID, final Uuid dataID) throws SQLException
        {
            final PreparedStatement state = getStatement();
            
            state.setString(1, jobID.toString());
            state.setString(2, taskID.toString());
            state.setString(3, dataID.toString());
            
            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    }
    
    
    /**
     * Deletes every data row tagged with the job, including rows that also carry a taskid, so
     * task-level data goes with the job.
     */
    class DeleteDataForJobAndTasks extends PreparedStatementWrapper
    {
        public DeleteDataForJobAndTasks()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(DATA_TABLE_NAME).append(" ")
              .append("WHERE jobid = ?");
            
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID) throws SQLException
        {
            final PreparedStatement state = getStatement();
            state.setString(1, jobID.toString());

            final int numUpdated;
            fDataTableWriteLock.acquireUninterruptibly();
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }
            releaseStatement(state);
            return numUpdated;              
        }
    }

    
    /**
     * Deletes only rows whose taskid matches; rows tagged with just the job survive.
     */
    class DeleteDataForTask extends PreparedStatementWrapper
    {
        public DeleteDataForTask()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(DATA_TABLE_NAME).append(" ")
              .append("WHERE taskid = ?");

            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid taskID) throws SQLException
        {
            final PreparedStatement state = getStatement();
            state.setString(1, taskID.toString());

            final int numUpdated;
            fDataTableWriteLock.acquireUninterruptibly();
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }

            releaseStatement(state);
            return numUpdated;
        }
    }
    

    /**
     * Deletes a single blob by its own ID, whatever its owners.
     */
    class DeleteData extends PreparedStatementWrapper
    {
        public DeleteData()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(DATA_TABLE_NAME).append(" ")
              .append("WHERE dataid = ?");

            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid dataID) throws SQLException
        {
            final PreparedStatement state = getStatement();
            state.setString(1, dataID.toString());

            final int numUpdated;
            fDataTableWriteLock.acquireUninterruptibly();
            try
            {
                numUpdated = state.executeUpdate();
            }
            finally
            {
                fDataTableWriteLock.release();
            }
            releaseStatement(state);

            return numUpdated;            
        }        
    }
    

    /**
     * Deletes the job row only; its tasks and data are removed by separate wrappers in removeJob.
     */
    class DeleteJob extends PreparedStatementWrapper
    {
        public DeleteJob()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(JOB_TABLE_NAME).append(" ")
              .append("WHERE jobid = ?");

            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid jobID) throws SQLException
        {
            final PreparedStatement state = getStatement();
            
            state.setString(1, jobID.toString());
            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    }
    
        
    /**
     * Deletes one task row; data rows tagged with the task are removed afterwards by
     * DeleteDataForTask.
     */
    class DeleteTask extends PreparedStatementWrapper
    {
        public DeleteTask()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE taskid = ?");
            
            fSqlString = sb.toString();
        }
        
        public int execute(final Uuid taskID) throws SQLException
        {
            final PreparedStatement state = getStatement();
            
            state.setString(1, taskID.toString());
            final int numUpdated = state.executeUpdate();

            releaseStatement(state);

            return numUpdated;
        }
    }

    
    /**
     * Removes all task rows of a job in one statement.
     */
    class DeleteTasksByJobId extends PreparedStatementWrapper
    {
        public DeleteTasksByJobId()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(TASK_TABLE_NAME).append(" ")
              .append("WHERE jobid = ?");
            
            fSqlString = sb.toString();
        }
        
        public int execute(Uuid jobID) throws SQLException
        {
            final PreparedStatement state = getStatement();

            state.setString(1, jobID.toString());
            final int numUpdated = state.executeUpdate();

            releaseStatement(state);
                    
            return numUpdated;
        }
    }

    
    /**
     * Draws the next value from seq_key outside any insert, consuming it so no row will get that
     * number as its seqnum.
     */
    class NextSeqNum extends PreparedStatementWrapper
    {
        public NextSeqNum()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT NEXTVAL(").append(QUOTED_SEQUENCE_NAME).append(")");
               
            fSqlString = sb.toString();
        }
        
        public long execute() throws SQLException
        {
            PreparedStatement state = getStatement();

            ResultSet resultSet = state.executeQuery();

            // A SELECT NEXTVAL always yields one row, so the boolean from next() is not checked.
            resultSet.next();
            long seqNum = resultSet.getLong(1);

            resultSet.close();
            releaseStatement(state);
                
            return seqNum;
        }
    }

    
    /**
     * Same pattern as NextSeqNum on the separate job sequence, so job numbers and row seqnums
     * never share values.
     */
    class NextJobSeqNum extends PreparedStatementWrapper
    {
        public NextJobSeqNum()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT NEXTVAL(").append(QUOTED_JOB_SEQUENCE_NAME).append(")");
               
            fSqlString = sb.toString();
        }
        
        public long execute() throws SQLException
        {
            PreparedStatement state = getStatement();

            ResultSet resultSet = state.executeQuery();

            resultSet.next();
            long seqNum = resultSet.getLong(1);

            resultSet.close();
            releaseStatement(state);
            return seqNum;
        }
    }

    
    /**
     * Inserts user, credentials and token positionally in table order; the release sits in finally
     * so the statement is returned even when serializing the token or the insert fails.
     */
    class InsertCreds extends PreparedStatementWrapper
    {
        public InsertCreds()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(CRED_TABLE_NAME).append(" ")
              .append("VALUES(?,?,?)");
            
            fSqlString = sb.toString();
        }
        
        public int execute(final TransferableCredentials creds, final AuthenticationToken token) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            final int numUpdated;
            try
            {
                state.setObject(1, creds.getUserIdentity());
                state.setObject(2, creds);
                // The token is stored as text through its own serializeToString, bound explicitly
                // as VARCHAR to match the column type.
                state.setObject(3, token.serializeToString(), Types.VARCHAR);

                numUpdated = state.executeUpdate();
            }
            finally
            {
                releaseStatement(state);
            }
            return numUpdated;
        }
    }
    

    /**
     * Updates the row matched by the serialized user identity taken from the credentials
     * themselves, so the WHERE value and the stored creds always agree.
     */
    class UpdateCreds extends PreparedStatementWrapper
    {
        public UpdateCreds()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(CRED_TABLE_NAME).append(" ")
              .append("SET creds = ?, token = ? WHERE user = ?");
              
            fSqlString = sb.toString();
        }
        
        public int execute(final TransferableCredentials creds, final AuthenticationToken token) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            state.setObject(1, creds);
            state.setObject(2, token.serializeToString(), Types.VARCHAR);
            state.setObject(3, creds.getUserIdentity());            

            int numUpdated = state.executeUpdate();

            releaseStatement(state);
            return numUpdated;
        }
    }

    /**
     * Returns the deserialized credentials for the user, or null when no row matches.
     */
    class SelectCredsByUser extends PreparedStatementWrapper
    {
        public SelectCredsByUser()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT creds FROM ").append(CRED_TABLE_NAME).append(" ")
              .append("WHERE user = ?");
                    
            fSqlString = sb.toString();
        }
        
        public TransferableCredentials execute(final UserIdentity user) throws SQLException
        {            
            PreparedStatement state = getStatement();
            
            state.setObject(1, user);
            ResultSet resultSet = state.executeQuery();
            
            TransferableCredentials creds = null;            
            if (resultSet.next())
            {
                creds = (TransferableCredentials) resultSet.getObject(1);
            }
            
            resultSet.close();
            releaseStatement(state);
            return creds;            
        }
    }
    
    /**
     * Returns the token rebuilt from its stored string, or null when no row matches.
     */
    class SelectTokenByUser extends PreparedStatementWrapper
    {
        public SelectTokenByUser()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT token FROM ").append(CRED_TABLE_NAME).append(" ")
              .append("WHERE user = ?");
            
            fSqlString = sb.toString();
        }
        
        public AuthenticationToken execute(final UserIdentity user) throws CredentialCreationException,
                                                                           SQLException
        {           
            PreparedStatement state = getStatement();
            
            state.setObject(1, user);
            ResultSet resultSet = state.executeQuery();
            
            AuthenticationToken token = null;            
            if (resultSet.next())
            {
                String serializedToken = resultSet.getString(1);
                // Reverses serializeToString from InsertCreds or UpdateCreds; a string that cannot
                // be rebuilt raises CredentialCreationException, which getAuthenticationToken
                // turns into CredentialsNotFoundException.
                token = AuthenticationToken.deserializeFromString(serializedToken);
            }
            
            resultSet.close();
            releaseStatement(state);
            return token;            
        }
    }
    
    /**
     * Removes the user's row and returns the number of rows deleted, 0 or 1 given UNIQUE(user).
     */
    class DeleteCreds extends PreparedStatementWrapper
    {
        public DeleteCreds()
        {
            super();
            
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ").append(CRED_TABLE_NAME).append(" ")
              .append("WHERE user = ?");
            
            fSqlString = sb.toString();
        }
        
        public int execute(final UserIdentity user) throws SQLException
        {
            PreparedStatement state = getStatement();
            
            state.setObject(1, user);
            int numUpdated = state.executeUpdate();
            
            releaseStatement(state);                            
            return numUpdated;
        }        
    }
    
}
