package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.util.DatabaseInitException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

public class H2DatabaseStorage extends DatabaseStorage {
    // Driver for the H2 database
    private static final String DRIVER_CLASS = "org.h2.Driver";

    // Protocol for the H2 database
    private static final String PROTOCOL = "jdbc:h2:";

    // User name for the database (arbitrary, name of choice)
    private static final String USERNAME = "user";

    // Password for the database (arbitrary, name of choice)
    private static final String PASSWORD = "pass";
    
    // Directory for the database (arbitrary, name of choice)
    private static final String DB_SUBDIRECTORY = "database";

    // Name of the directory to hold the database files
    private String fDirName;

    // Name of the general database table
    private String fTableName;

    // Task table in the database
    private String fTaskTableName;

    // Job table in the database
    private String fJobTableName;

    // Data table in the database
    private String fDataTableName;

    // Allow only one thread to write data at a time
    private Semaphore fDataTableWriteLock = new Semaphore(1, true);

    // Name of database sequence generator for getting sequence number (to preserve order)
    private String fSequenceNameInQuotes;

    // Name of database sequence generator for getting the next job number
    private String fJobSequenceNameInQuotes;

    // Transient SQL snippets - low-level interface to database
    private transient SelectTaskById fSelectTaskById;
    private transient SelectTasksByState fSelectTasksByState;
    private transient SelectTasksByJobId fSelectTasksByJobId;
    private transient CountTasksByJobId fCountTasksByJobId;
    private transient CountTasksByJobIdAndState fCountTasksByJobIdAndState;
    private transient CountTasksByJobIdAndBeforeState fCountTasksByJobIdAndBeforeState;
    private transient SelectTasksByJobIdAndState fSelectTasksByJobIdAndState;
    private transient SelectTasksByJobIdAndArrayOfStates fSelectTasksByJobIdAndArrayOfStates;
    private transient SelectNumberOfTasksByJobIdAndState
    fSelectNumberOfTasksByJobIdAndState;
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
    private transient InsertDataForJob fInsertDataForJob;
    private transient InsertDataForTask fInsertDataForTask;
    private transient InsertData fInsertData;
    private transient InsertDataFromStream fInsertDataFromStream;
    private transient CopyData fCopyData;
    private transient UpdateData fUpdateData;
    private transient AppendToData fAppendToData;
    private transient AssignDataToJob fAssignDataToJob;
    private transient AssignDataToTask fAssignDataToTask;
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

    // A connection to the database
    private transient Connection fConn;

    // The work unit read/write cache
    private final transient Map<Uuid, WorkUnitImpl> fWorkUnitCache;

    /**
     * Constructs an instance of H2DatabaseStorage
     *
     * @param dirName A folder to hold database files or null to use the current working directory
     * @param tableName The name of the table to store databases in
     * @param cacheSize The maximum number of work units to be cached in memory
     * @throws DatabaseInitException For errors during initialization of the database
     */
    public H2DatabaseStorage(final String dirName, final String tableName, final int cacheSize)
    throws DatabaseInitException {
        // Fall back to the current working directory
        fDirName = (dirName == null) ? System.getProperty("user.dir") : dirName;
        // The database always lives in a "database" subfolder. For example, /srv/mjs becomes
        // /srv/mjs/database.
        fDirName = fDirName + File.separator + DB_SUBDIRECTORY;

        // Name of the table to hold the database
        fTableName = tableName;
        // The map is wrapped because an access-ordered LinkedHashMap relinks entries even on get,
        // so unsynchronized reads could corrupt it. Get-then-put sequences additionally lock on
        // this map explicitly.
        fWorkUnitCache = Collections.synchronizedMap(new WorkUnitCache(cacheSize));

        // openConnection reads fDirName and the statement SQL reads fTableName, so both must be
        // assigned before this call.
        initializeDatabase(cacheSize);
    }

    /**
     * Creates the database tables, sequences and indices if needed, and prepares the
     * statement objects used to access them
     *
     * @param cacheSize The maximum number of work units to be cached in memory
     * @throws DatabaseInitException For errors during initialization of the database
     */
    @SuppressWarnings("boxing")
    private void initializeDatabase(final int cacheSize) throws DatabaseInitException {
        // Work out the names of the database tables to hold the various information
        fTaskTableName = (fTableName + "_task");
        fJobTableName = (fTableName + "_job");
        fDataTableName = (fTableName + "_data");

        // Work out the names of the database sequences
        final String seqName = "seq_key";
        final String jobSeqName = "job_seq_key";
        // The names are quoted because NEXTVAL is given the sequence name as a string literal, as
        // in NEXTVAL('seq_key'). Sequence and index names are fixed and not derived from
        // tableName, so storages using different table names in the same database share them.
        fSequenceNameInQuotes = ("'" + seqName + "'");
        fJobSequenceNameInQuotes = ("'" + jobSeqName + "'");
        // seq_key numbers the rows of every table, so ORDER BY seqnum follows insertion order
        // across data, task and job rows.
        final String createSeq = ("CREATE SEQUENCE " +
                                  seqName +
                                  " INCREMENT BY 1 START WITH 1 CACHE 30");
        final String createJobSeq = ("CREATE SEQUENCE " +
                                     jobSeqName +
                                     " INCREMENT BY 1 START WITH 1 CACHE 30");

        // Create the Database tables
        final String createDataTable = "CREATE TABLE " + fDataTableName + " (" +
                                       "seqnum       BIGINT NOT NULL," + // sequence num
                // GUID of job ID - null if none, corresponds to jobTableName.jobid
                "jobid        UUID," +
                // GUID of task ID - null if none, corresponds to taskTableName.taskid
                "taskid       UUID," +
                // GUID of data ID
                "dataid       UUID NOT NULL," +
                // The data
                "data         BLOB NOT NULL," +
                // Ensure that no two entries in table share the same dataid
                "UNIQUE(dataid) " +
                "); ";
        // The task insert binds positionally as seqnum, jobid, state, taskid, task, so this column
        // order must stay as it is.
        final String createTaskTable = "CREATE TABLE " + fTaskTableName + " (" +
                                       "seqnum       BIGINT NOT NULL," + // sequence num
                "jobid        UUID NOT NULL," + // GUID of job ID - corresponds to jobTableName.jobid
                "state        INT NOT NULL," + // WorkUnit.State
                "taskid       UUID NOT NULL," + // GUID of task ID
                "task         JAVA_OBJECT NOT NULL," + // Serialized task
                // Ensure that no two entries in table share the same taskid
                "UNIQUE(taskid)" +
                "); ";
        // The job insert binds positionally as seqnum, queuenum, jobid, state, type, job, so this
        // column order must stay as it is.
        final String createJobTable = "CREATE TABLE " + fJobTableName + " (" +
                                      "seqnum       BIGINT NOT NULL," + // sequence num
                "queuenum     BIGINT NOT NULL," + // queue position
                "jobid        UUID NOT NULL," + // GUID of job ID
                "state        INT NOT NULL," + // WorkUnit.State
                "type         INT NOT NULL," + // Job type
                "job          JAVA_OBJECT NOT NULL," + // Serialized job
                // Ensure that no two entries in table share the same jobid
                "UNIQUE(jobid)" +
                "); ";

        // Create indices
        final Vector indices = new Vector();
        indices.add("CREATE INDEX IDS ON " + fDataTableName + " (seqnum)"); // sequence num
        indices.add("CREATE INDEX IDJ ON " + fDataTableName + " (jobid)"); // job ID GUID
        indices.add("CREATE INDEX IDT ON " + fDataTableName + " (taskid)"); // task ID GUID
        indices.add("CREATE INDEX IDD ON " + fDataTableName + " (dataid)"); // data ID GUID
        indices.add("CREATE INDEX ITS ON " + fTaskTableName + " (seqnum)"); // sequence num
        indices.add("CREATE INDEX ITJ ON " + fTaskTableName + " (jobid)"); // job ID GUID
        indices.add("CREATE INDEX ITT ON " + fTaskTableName + " (taskid)"); // task ID GUID
        indices.add("CREATE INDEX IJS ON " + fJobTableName + " (seqnum)"); // sequence num
        indices.add("CREATE INDEX IJQ ON " + fJobTableName + " (queuenum)"); // queue num
        indices.add("CREATE INDEX IJJ ON " + fJobTableName + " (jobid)"); // job ID GUID
        indices.add("CREATE INDEX IJT ON " + fJobTableName + " (type)"); // job Type

        // Create access objects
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

        // Ensure the JDBC driver is loaded
        try {
            // Loading the class registers the driver with DriverManager. Only a missing class
            // aborts initialization. The other two failures are printed, and the connection is
            // still attempted.
            Class.forName(DRIVER_CLASS).newInstance();
        } catch (final InstantiationException e) {
            new ErrorPrinterImpl().printError("Unable to create an instance of " + DRIVER_CLASS, e);
        } catch (final IllegalAccessException e) {
            new ErrorPrinterImpl().printError("Unable to create an instance of " + DRIVER_CLASS, e);
        } catch (final ClassNotFoundException e) {
            throw new DatabaseInitException("Necessary JDBC driver not available on classpath", e);
        }

        // Initialize the database
        Statement stmt;
        try {
            // Open (perhaps create) and connect to the database
            fConn = openConnection();
            // With auto-commit, each statement commits on its own, so multi-step operations such
            // as removeJob commit step by step.
            fConn.setAutoCommit(true);
            stmt = fConn.createStatement();
            try {
                // The CREATEs run in sequence, and the first failure skips all the rest, including
                // every index. The task table is created first, so when it already exists nothing
                // else is attempted. The other tables, sequences and indices are then assumed to
                // exist already.
                stmt.executeUpdate(createTaskTable);
                stmt.executeUpdate(createDataTable);
                stmt.executeUpdate(createJobTable);
                stmt.executeUpdate(createSeq);
                stmt.executeUpdate(createJobSeq);
                final Iterator iter = indices.iterator();
                while (iter.hasNext()) {
                    stmt.executeUpdate((String)iter.next());
                }
            } catch (final SQLException e) {
                // Creation fails if the tables already exist, in which case the existing
                // ones are used
                System.out.println("Using existing database for task storage");
                System.out.println(e + "\n" + e.getCause());
            }
            stmt.close();
        } catch (final Exception e) {
            new ErrorPrinterImpl().printError("Unable to connect to database", e);
        }
    }

    /**
     * Open a connection to the database
     *
     * @return The connection that can be used to interact with the database
     * @throws SQLException
     */
    private Connection openConnection() throws SQLException {
        final Properties properties = new Properties();
        properties.put("user", USERNAME);
        properties.put("password", PASSWORD);
        // Example: a dirName of /srv/mjs gives jdbc:h2:/srv/mjs/database. Trace level 0 turns off
        // H2's trace file and console trace.
        return DriverManager.getConnection(PROTOCOL + fDirName +
                                           ";TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0", properties);
    }

    /**
     * Clean up the cache and database when stopping
     */
    public void close() {
        fWorkUnitCache.clear();
        try {
            fConn.close();
        } catch (final Exception e) {
            new ErrorPrinterImpl().printError("Unable to shutdown database", e);
        }
    }

    /**
     * Store a job in database
     *
     * @param job The job to be stored
     * @return The unique id of the job being stored or null if job is null
     */
    public Uuid putJob(final JobImpl job) {
        if (job == null) {
            return null;
        }

        final Uuid id = job.getID();
        synchronized (fWorkUnitCache) {
            try {
                // Set the storage reference
                job.initTransientFields(this);
                fInsertJob.execute(job);
                // The job is cached only after a successful insert. The ID is returned in either
                // case.
                fWorkUnitCache.put(id, job);
            } catch (final SQLException e) {
                new ErrorPrinterImpl().printError(
                    "Unable to write a Job object to the job manager database", e);
            }
        }
        return id;
    }

    /**
     * Store a task in database
     *
     * @param task The task to be stored
     * @return The unique id of the task being stored or null if task is null
     */
    public Uuid putTask(final TaskImpl task) {
        if (task == null) {
            return null;
        }

        final Uuid id = task.getID();
        synchronized (fWorkUnitCache) {
            try {
                // Set the storage reference
                task.initTransientFields(this);
                fInsertTask.execute(task);
                // The task is cached only after a successful insert. The ID is returned in either
                // case.
                fWorkUnitCache.put(id, task);
            } catch (final SQLException e) {
                new ErrorPrinterImpl().printError("Unable to write a Task object to the job manager database", e);
            }
        }
        return id;
    }

    /**
     * Store a byte array in database
     *
     * @param jobID The ID of the job to which the data belongs
     * @param dataID The unique id of an array of MATLAB data for the Work Unit
     * @param data The byte array to be stored
     */
    public void putDataForJob(final Uuid jobID, final Uuid dataID, final byte[] data) {
        if ((jobID == null) || (dataID == null)) {
            return;
        }

        try {
            fInsertDataForJob.execute(jobID, dataID, data);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to write a byte array of MATLAB data to the " +
                                              "job manager database", e);
        }
    }

    /**
     * Store a byte array in database
     *
     * @param taskID The ID of the task to which the data belongs
     * @param jobID The ID of the job to which the task belongs
     * @param dataID The unique id of an array of MATLAB data for the Work Unit
     * @param data The byte array to be stored
     */
    public void putDataForTask(final Uuid taskID, final Uuid jobID,
                               final Uuid dataID, final byte[] data) {
        if ((jobID == null) || (taskID == null) || (dataID == null)) {
            return;
        }

        try {
            fInsertDataForTask.execute(taskID, jobID, dataID, data);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to write a byte array of MATLAB data to the " +
                                              "job manager database", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    public void putData(final Uuid dataID, final byte[] data) {
        assert ((dataID != null) && (data != null)) : "cannot put null data";

        try {
            fInsertData.execute(dataID, data);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to write a byte array of MATLAB data to the " +
                                              "job manager database", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void putData(final Uuid dataID, final InputStream data, final int size)
    throws IOException {
        assert ((dataID != null) && (data != null)) : "stream or data cannot be null";
        // Nothing stored?
        if (size == 0) {
            return;
        }

        try {
            fInsertDataFromStream.execute(dataID, data, size);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to stream a byte array of MATLAB data into the " +
                                              "job manager database", e);
            // Only an I/O failure of the source stream is rethrown. Other SQL failures are just
            // printed.
            if (e.getCause() instanceof IOException) {
                throw (IOException)e.getCause();
            }
        }
    }

    /**
     * Assign data to an existing job
     *
     * @param jobID The ID of the job which owns the data
     * @param dataID The ID of the array of MATLAB data which is to be owned by the job
     */
    public void assignDataToJob(final Uuid jobID, final Uuid dataID) {
        assert ((jobID != null) && (dataID != null)) : "cannot put null job or data";

        try {
            fAssignDataToJob.execute(jobID, dataID);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to write a byte array of MATLAB data to the " +
                                              "job manager database", e);
        }
    }

    /**
     * Assign data to an existing task
     *
     * @param jobID The ID of the job which owns the data & task
     * @param taskID The ID of the task which owns the data
     * @param dataID The ID of the array of MATLAB data which is to be owned by the task
     */
    public void assignDataToTask(final Uuid jobID, final Uuid taskID, final Uuid dataID) {
        assert ((jobID != null) && (taskID != null) && (dataID != null)) :
            "cannot put null job, task or data";

        try {
            fAssignDataToTask.execute(jobID, taskID, dataID);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to write a byte array of MATLAB data to the " +
                                              "job manager database", e);
        }
    }

    /**
     * Reads a Work Unit from the job manager database
     *
     * @param id The unique id of the Work Unit to be retrieved
     * @return The retrieved workunit from the cache or database
     * @throws WorkUnitNotFoundException
     */
    public WorkUnitImpl readWorkUnit(final Uuid id) throws WorkUnitNotFoundException {
        if (id == null) {
            throw new WorkUnitNotFoundException("WorkUnit ID was null");
        }

        // The lock is held across the database read, so two threads missing on the same ID cannot
        // each cache their own deserialized copy; all callers share one instance. All other cache
        // users wait meanwhile.
        synchronized (fWorkUnitCache) {
            final WorkUnitImpl workUnit = fWorkUnitCache.get(id);
            if (workUnit != null) {
                return workUnit;
            }

            WorkUnitImpl workUnitImpl;
            try {
                // Tasks are tried first, so looking up a job ID costs a failed task query first.
                // SQL errors in either read are reported as not found.
                workUnitImpl = readTask(id);
            } catch (final TaskNotFoundException notTask) {
                try {
                    workUnitImpl = readJob(id);
                } catch (final JobNotFoundException ignored) {
                    throw new WorkUnitNotFoundException("WorkUnit not retrieved successfully from the job " +
                                                        "manager database");
                }
            }
            fWorkUnitCache.put(id, workUnitImpl);
            return workUnitImpl;
        }
    }

    /**
     * Reads a Job from the job manager database
     *
     * @param jobId The unique id of the Job to be retrieved
     * @return The retrieved job from database
     * @throws JobNotFoundException A job with requested id is unablie to be found in the database
     */
    private JobImpl readJob(final Uuid jobId) throws JobNotFoundException {
        JobImpl job;
        try {
            job = fSelectJobById.execute(jobId);
            if (job == null) {
                throw new JobNotFoundException();
            }
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Job not retrieved successfully from the job " +
                                              "manager database", e);
            throw new JobNotFoundException();
        }

        // Set the transient field needed to store updates to the database
        job.initTransientFields(this);

        // Return the job found
        return job;
    }

    /**
     * Reads a Task from the job manager database
     *
     * @param taskId The unique id of a task to be retrieved
     * @return The retrieved task from database
     * @throws TaskNotFoundException A task with requested id is unablie to be found in the database
     */
    private TaskImpl readTask(final Uuid taskId) throws TaskNotFoundException {
        TaskImpl task;
        try {
            task = fSelectTaskById.execute(taskId);
            if (task == null) {
                throw new TaskNotFoundException();
            }
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Task not retrieved successfully from the job " +
                                              "manager database", e);
            throw new TaskNotFoundException();
        }

        // Set the transient field needed to store updates to the database
        task.initTransientFields(this);

        // Return the task found
        return task;
    }

    /**
     * Reads an array of MATLAB data of a Work Unit from the MJS database
     *
     * @return The retrieved array of MATLAB data from database, null if no data exists or
     * an empty byte array if the read failed
     */
    public byte[] readData(final Uuid dataID) {
        assert (dataID != null) : "cannot read null data";

        // The empty array is returned only when the query fails. A missing row yields null.
        byte[] taskData = new byte[0];
        try {
            taskData = fSelectDataById.execute(dataID);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Byte array of MATLAB data not retrieved " +
                                              "successfully from the job manager database", e);
        }
        // Return the array of data found
        return taskData;
    }

    /**
     * {@inheritDoc}
     */
    public int readData(final Uuid dataID, final OutputStream os)
    throws DataNotFoundException, IOException {
        assert (dataID != null) : "cannot read null data";

        int countOfBytes = 0;
        try {
            // SQL failures become DataNotFoundException. A missing row returns 0 and writes
            // nothing.
            countOfBytes = fSelectDataById.execute(dataID, os);
        } catch (final SQLException e) {
            throw new DataNotFoundException(e);
        }

        // Return the number of bytes read
        return countOfBytes;
    }

    /**
     * {@inheritDoc}
     */
    public void updateWorkUnit(final WorkUnitImpl workUnit) {
        synchronized (fWorkUnitCache) {
            if (workUnit instanceof JobImpl) {
                updateJob((JobImpl)workUnit);
            } else if (workUnit instanceof TaskImpl) {
                updateTask((TaskImpl)workUnit);
            }

            // Update or add the new version to the cache
            fWorkUnitCache.put(workUnit.getID(), workUnit);
        }
    }

    /**
     * Writes the job to the database
     *
     * @param job The job to be updated in database
     */
    private void updateJob(final JobImpl job) {
        try {
            fUpdateJob.execute(job);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Job could not be updated in the job manager database", e);
        }
    }

    /**
     * Writes the task to the database
     *
     * @param task The task to be updated in database
     */
    private void updateTask(final TaskImpl task) {
        try {
            fUpdateTask.execute(task);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Task could not be updated in the job manager database", e);
        }
    }

    /**
     * Updates an array of MATLAB data for existing entry in the database
     *
     * @param id The unique id of the array to be changed
     * @param data The array to be updated
     */
    public void updateData(final Uuid id, final byte[] data) {
        if (id == null) {
            return;
        }

        try {
            fUpdateData.execute(id, data);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to update a byte array of MATLAB data in the job manager " +
                                              "database", e);
        }
    }

    /**
     * Appends an array of MATLAB data for existing entry in the database
     *
     * @param id The unique id of the array to be changed
     * @param data The array to be appended to the existing entry
     */
    public void appendToData(final Uuid id, final byte[] data) {
        if (id == null) {
            return;
        }

        try {
            fAppendToData.execute(id, data);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to append a byte array to an existing entry in the " +
                                              "job manager database", e);
        }
    }

    /**
     * Removes a Job from the job manager database
     *
     * @param id The unique id of the Job to be removed
     */
    public void removeJob(final Uuid id) {
        if (id == null) {
            return;
        }

        try {
            // The task IDs are read before anything is deleted, because after the tasks are
            // removed they can no longer be found for eviction from the cache.
            final Uuid[] taskIDs = fSelectTasksByJobId.execute(id);
            // First delete the data belonging to the job or the tasks
            fDeleteDataForJobAndTasks.execute(id);
            // Then delete the tasks and the job itself
            fDeleteTasksByJobId.execute(id);
            fDeleteJob.execute(id);

            // Make sure not to use the outdated version from the cache
            for (int i = 0; i < taskIDs.length; i++) {
                // Eviction happens only when all three deletes succeeded. If one throws, the
                // cached entries stay.
                fWorkUnitCache.remove(taskIDs[i]);
            }
            // Now remove the job from the cache
            fWorkUnitCache.remove(id);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Job not removed from the job manager database", e);
        }
    }

    /**
     * Removes a Task from the job manager database
     *
     * @param id The unique id of the Task to be removed
     */
    public void removeTask(final Uuid id) {
        if (id == null) {
            return;
        }

        try {
            fDeleteDataForTask.execute(id);
            fDeleteTask.execute(id);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Task not removed from the job manager database", e);
        }

        // Make sure not to use the outdated version from the cache
        fWorkUnitCache.remove(id);
    }

    /**
     * Removes task data from the job manager database
     *
     * @param id The unique id of the task data to be removed
     */
    public void removeData(final Uuid id) {
        assert (id != null) : "cannot remove null data";
        // The assert only fires with assertions enabled. Otherwise a null ID returns quietly.
        if (id == null) {
            return;
        }

        try {
            fDeleteData.execute(id);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Work Unit MATLAB data not removed from the job manager " +
                                              "database", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Uuid copyData(final Uuid id) {
        assert (id != null) : "cannot copy null data";

        try {
            final Uuid newID = UuidFactory.generate();
            fCopyData.execute(id, newID);
            return newID;
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to copy data", e);
            return null;
        }
    }

    /**
     * Reads all Workunit TaskIDs in the database which have the given state
     *
     * @param state The state of the tasks to read
     * @return An array of the IDs of the task or an empty array if none exist
     */
    @SuppressWarnings("boxing")
    public Uuid[] readTasksByState(final int state) {
        Uuid[] taskIDs = new Uuid[0];
        try {
            taskIDs = fSelectTasksByState.execute(state);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to a read Task IDs from the job manager database", e);
        }
        return taskIDs;
    }

    /**
     * Reads all TaskIDs for a given JobID in the database
     *
     * @param jobID The ID of the job to read
     * @return An array of the IDs of the task or an empty array if none exist
     */
    public Uuid[] readTasksByJobID(final Uuid jobID) {
        Uuid[] taskIDs = new Uuid[0];
        if (jobID == null) {
            return taskIDs;
        }

        try {
            taskIDs = fSelectTasksByJobId.execute(jobID);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to a read Task IDs from the job manager database", e);
        }
        return taskIDs;
    }

    /**
     * Reads the TaskIDs for the given JobID and given States in the database
     *
     * @param jobID The ID of the job to read
     * @param states The states of the tasks to read
     * @return An array whose rows correspond to the corresponding states in the input parameter.
     * Each row is an array of the IDs of the task belonging to that state or an empty array if none exist.
     */
    public Uuid[][] readTasksByJobIDAndState(final Uuid jobID, final int[] states) {
        // Create an empty 2D array
        Uuid[][] taskIDs = new Uuid[states.length][0];
        if (jobID == null) {
            return taskIDs;
        }

        try {
            // A single state uses the filtered query. Otherwise all of the job's tasks are read
            // once and grouped in Java. An empty states array takes the grouping path and yields
            // an empty outer array.
            if (states.length == 1) {
                taskIDs[0] = fSelectTasksByJobIdAndState.execute(jobID, states[0]);
            } else {
                // Array of states specified
                taskIDs = fSelectTasksByJobIdAndArrayOfStates.execute(jobID, states);
            }
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to a read Task IDs from the job manager database", e);
        }
        return taskIDs;
    }


    /**
     * Reads the TaskIDs for a given JobID and given State in the database
     *
     * @param jobID The ID of the job to read
     * @param state The state of the task to read
     * @param number The number of tasks to read
     * @return Up to the requested number of task IDs or an empty array if none exist
     */
    public Uuid[] readTasksByJobIDAndState(final Uuid jobID, final int state, final int number) {
        // Create an empty array
        Uuid[] taskIDs = new Uuid[0];
        // A number below 1 returns an empty array without querying.
        if ((jobID == null) || (number < 1)) {
            return taskIDs;
        }

        try {
            taskIDs = fSelectNumberOfTasksByJobIdAndState.execute(jobID, state, number);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to a read a Task ID from the job manager database", e);
        }
        return taskIDs;
    }

    /**
     * Reads the TaskIDs for a given JobID for all tasks in states before the given state from the database
     *
     * @param jobID The ID of the job to read
     * @param state The state of the tasks to read
     * @return An array of the IDs for all tasks with a state less than the given state or an empty array if none exist
     */
    public Uuid[] readTasksByJobIDAndBeforeState(final Uuid jobID, final int state) {
        Uuid[] taskIDs = new Uuid[0];
        if (jobID == null) {
            return taskIDs;
        }

        try {
            taskIDs = fSelectTasksByJobIdAndBeforeState.execute(jobID, state);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to a read Task IDs from the job manager database", e);
        }
        return taskIDs;
    }

    /**
     * Counts the number of TaskIDs for a given JobID
     *
     * @param jobID The ID of the job to read
     * @return The number of tasks in that job or 0 if it does not exist or on error
     */
    public int countTasksByJobID(final Uuid jobID) {
        int count = 0;
        try {
            count = fCountTasksByJobId.execute(jobID);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to count the Tasks in the job manager database", e);
        }
        return count;
    }

    /**
     * Counts the number of TaskIDs for a given JobID and the given State in the database
     *
     * @param jobID The ID of the job with the tasks to read
     * @param state The state of the task to read
     * @return The number of tasks in that job or 0 if it does not exist or on error
     */
    public int countTasksByJobIDAndState(final Uuid jobID, final int state) {
        int count = 0;
        try {
            count = fCountTasksByJobIdAndState.execute(jobID, state);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to count the Tasks in the job manager database", e);
        }
        return count;
    }

    /**
     * Counts the number of TaskIDs for a given JobID for all tasks in states before the
     * given state from the database
     *
     * @param jobID The ID of the job to read
     * @param state The state of the tasks to read
     * @return The number of tasks in that job or 0 if it does not exist or on error
     */
    public int countTasksByJobIDAndBeforeState(final Uuid jobID, final int state) {
        int count = 0;
        try {
            count = fCountTasksByJobIdAndBeforeState.execute(jobID, state);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to count the Tasks in the job manager database", e);
        }
        return count;
    }

    /**
     * Reads (in order) all JobIDs in the database which have the given state
     *
     * @param state The state of the jobs to read
     * @return An array of the IDs of the jobs or an empty array if none exist
     */
    @SuppressWarnings("boxing")
    public Uuid[] readJobsByState(final int state) {
        Uuid[] jobIDs = new Uuid[0];
        try {
            jobIDs = fSelectJobsByState.execute(state);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read Job IDs from the job manager database", e);
        }
        return jobIDs;
    }

    /**
     * Reads (in order) all JobIDs in a given state where the job has a task which is in a
     * given task state
     *
     * @param jobState The state of the jobs to read
     * @param taskState The state of the tasks in that job
     * @return An array of the IDs of the jobs or an empty array if none exist
     */
    @SuppressWarnings("boxing")
    public Uuid[] readJobsByJobStateWithTasksInState(final int jobState, final int taskState) {
        Uuid[] jobIDs = new Uuid[0];
        try {
            jobIDs = fSelectJobsByJobStateWithTasksInState.execute(jobState, taskState);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read Job IDs from the job manager database", e);
        }
        return jobIDs;
    }

    /**
     * Reads all JobIDs (of all types) and types in the database
     *
     * @return An array of the IDs of the jobs or an empty array if none exist
     */
    public JobIDAndMLType[] readJobsAndTypes() {
        JobIDAndMLType[] jobAndIDs = new JobIDAndMLType[0];
        try {
            jobAndIDs = fSelectJobsAndTypes.execute();
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read Job IDs and Types from the job manager " +
                                              "database", e);
        }
        return jobAndIDs;
    }

    /**
     * Reads the JobIDs and types in the database for each of the given states
     *
     * @param states An array of states corresponding to the rows required
     * @return One row per state of the IDs and types of the jobs, each empty if none exist
     */
    public JobIDAndMLType[][] readJobsAndTypesByState(final int[] states) {
        JobIDAndMLType[][] jobAndIDs = new JobIDAndMLType[states.length][0];
        try {
            // One state uses a filtered query ordered by seqnum only. Several states use the query
            // ordered by queuenum then seqnum, so the order within a row can differ between the
            // two paths. An empty states array takes the second path and returns an empty outer
            // array after reading the whole job table.
            if (states.length == 1) {
                jobAndIDs[0] = fSelectJobsAndTypesByState.execute(states[0]);
            } else {
                // Array of states specified
                jobAndIDs = fSelectJobsAndTypesByArrayOfStates.execute(states);
            }
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read Job IDs and Types from the job manager " +
                                              "database", e);
        }
        return jobAndIDs;
    }

    /**
     * Reads the first JobID for a given state in the database
     *
     * @param state The state of the jobs to read
     * @return The ID of the requested job or null if it does not exist
     */
    public Uuid readFirstJobByState(final int state) {
        Uuid jobID = null;
        try {
            jobID = fSelectFirstJobByState.execute(state);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read a Job ID from the job manager database", e);
        }
        return jobID;
    }

    /**
     * Reads the previous JobID whose queue number is less than a given queue number in the database
     *
     * @param queueNum The queue number of the job that the result is before
     * @return The ID of the requested job or null if it does not exist
     */
    public Uuid readPreviousQueuedJob(final long queueNum) {
        Uuid jobID = null;
        try {
            jobID = fSelectPreviousQueuedJob.execute(queueNum);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read a Job ID from the job manager database", e);
        }
        return jobID;
    }

    /**
     * Reads the next JobID whose queue number is bigger than a given queue number in the database
     *
     * @param queueNum The queue number of the job that the result is after
     * @return The ID of the requested job or null if it does not exist
     */
    public Uuid readNextQueuedJob(final long queueNum) {
        Uuid jobID = null;
        try {
            jobID = fSelectNextQueuedJob.execute(queueNum);
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to read a Job ID from the job manager database", e);
        }
        return jobID;
    }

    /**
     * Obtains the next number from the database sequence, used as a job queue number
     *
     * @return The new sequence number or -1 on error
     */
    public long nextJobQueueNum() {
        long num = -1;
        try {
            // Queue numbers come from the same sequence that numbers rows in all three tables.
            // They are therefore unique and increasing but not contiguous. For example, inserting
            // one data row between two calls makes the two queue numbers differ by 2.
            num = fNextSeqNum.execute();
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to obtain a new sequence number from the database", e);
        }
        return num;
    }

    /**
     * Obtains a new job number from the job sequence of the database
     *
     * @return A newly issued unique job number or -1 on error
     */
    public long nextJobNum() {
        long num = -1;
        try {
            // Job numbers come from their own sequence, so they run 1, 2, 3 and so on, independent
            // of row seqnums and queue numbers.
            num = fNextJobSeqNum.execute();
        } catch (final SQLException e) {
            new ErrorPrinterImpl().printError("Unable to obtain a unique job number from the database", e);
        }
        return num;
    }

    /**
     * Not implemented by this storage
     *
     * @param credentials The user credentials
     * @param id The authentication token
     */
    public void putCredentials(final TransferableCredentials credentials, final AuthenticationToken id) {
        // This only fires with assertions enabled. Otherwise the call does nothing.
        assert false : "not implemented";
    }

    /**
     * Not implemented by this storage
     *
     * @param credentials The user credentials
     * @param id The authentication token
     */
    public void updateCredentials(final TransferableCredentials credentials, final AuthenticationToken id) {
        assert false : "not implemented";
    }

    /**
     * Not implemented by this storage
     *
     * @param id The user identity
     * @return Always null
     * @throws CredentialsNotFoundException
     */
    public TransferableCredentials getTransferableCredentials(final UserIdentity id)
    throws CredentialsNotFoundException {
        // With assertions disabled, this returns null and never throws.
        assert false : "not implemented";
        return null;
    }

    /**
     * Not implemented by this storage
     *
     * @param id The user identity
     * @return Always null
     * @throws CredentialsNotFoundException
     */
    public AuthenticationToken getAuthenticationToken(final UserIdentity id)
    throws CredentialsNotFoundException {
        // With assertions disabled, this returns null and never throws.
        assert false : "not implemented";
        return null;
    }

    /**
     * Not implemented by this storage
     *
     * @param id The user identity
     */
    public void deleteCredentials(final UserIdentity id) {
        assert false : "not implemented";
    }

    // Lower level wrapper class for preparation, caching and execution of statements.
    abstract class PreparedStatementWrapper {
        // The SQL string to be compiled into a statement
        protected String fSqlString;

        // The statement to be re-used (with parameter updates)
        private PreparedStatement fStatement;

        // Is the current statement in use?
        private boolean fStatementAvailable = true;

        /**
         * Gets a statement to use; it must be handed back with releaseStatement(stmt).
         *
         * @return The next statement (or null) to use.
         */
        protected synchronized PreparedStatement getStatement() {
            // Lazily create the cached statement
            if (fStatement == null) {
                // The statement is created on first use because fConn is opened after the wrappers
                // are constructed. It stays null while there is no connection or SQL.
                fStatement = createStatement();
            }
            // Hand out the cached statement if it is free, otherwise create a new one
            if (fStatementAvailable && (fStatement != null)) {
                fStatementAvailable = false;
                return fStatement;
            }
            return createStatement();
        }

        /**
         * Release a previously reserved statement
         *
         * @param stmt The statement reference which you are retuning.
         */
        protected synchronized void releaseStatement(final PreparedStatement stmt) {
            // Comparing identity tells the cached statement from an extra one. The cached one
            // stays open with its parameters cleared, so it does not keep bound values such as
            // byte arrays. Extra statements are closed.
            if (fStatement == stmt) {
                try {
                    fStatement.clearParameters();
                } catch (final SQLException e) {
                    new ErrorPrinterImpl().printError("Unable to clear the parameters of a PreparedStatement", e);
                }
                fStatementAvailable = true;
            } else {
                try {
                    stmt.close();
                } catch (final SQLException e) {
                    new ErrorPrinterImpl().printError("Unable to close a PreparedStatement", e);
                }
            }
        }

        /**
         * Creates a new statement from the SQL string
         */
        private PreparedStatement createStatement() {
            PreparedStatement stmt = null;
            if ((fConn != null) && (fSqlString != null)) {
                try {
                    stmt = fConn.prepareStatement(fSqlString);
                } catch (final SQLException e) {
                    new ErrorPrinterImpl().printError("Unable to create a PreparedStatement", e);
                }
            }
            return stmt;
        }
    }

    // Statement for obtaining a task
    class SelectTaskById extends PreparedStatementWrapper {
        public SelectTaskById() {
            // taskid is unique, so at most one row comes back, and only the first is used.
            fSqlString = ("SELECT task FROM " +
                          fTaskTableName +
                          " WHERE taskid = ? ORDER BY seqnum");
        }

        /**
         * Obtain the task with the given ID
         *
         * @param id The Task ID of the task
         * @return The Task or null if it cannot be found
         * @throws SQLException
         */
        public TaskImpl execute(final Uuid id) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, id.toString());
            final ResultSet rs = stmt.executeQuery();
            TaskImpl wu = null;
            if (rs.next()) {
                wu = (TaskImpl)rs.getObject(1);
            }
            rs.close();
            releaseStatement(stmt);
            return wu;
        }
    }

    // Statement for obtaining all tasks belonging to a job
    class SelectTasksByJobId extends PreparedStatementWrapper {
        public SelectTasksByJobId() {
            fSqlString = ("SELECT taskid FROM " +
                          fTaskTableName +
                          " WHERE jobid = ? ORDER BY seqnum");
        }

        /**
         * Obtain tasks with the given job ID
         *
         * @param jobID The job ID of the parent job
         * @return All the Task ID belonging to the given job or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final Uuid jobID) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining all tasks with a given state
    class SelectTasksByState extends PreparedStatementWrapper {
        public SelectTasksByState() {
            fSqlString = ("SELECT taskid FROM " +
                          fTaskTableName +
                          " WHERE state = ? ORDER BY seqnum");
        }

        /**
         * Obtain all Tasks with the given WorkUnit.State
         *
         * @param state The state of the tasks required
         * @return All the Task ID for the given state or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, state);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining all tasks belonging to a job in a given state
    class SelectTasksByJobIdAndState extends PreparedStatementWrapper {
        public SelectTasksByJobIdAndState() {
            fSqlString = ("SELECT taskid FROM " +
                          fTaskTableName +
                          " WHERE jobid = ? AND state = ? ORDER BY seqnum");
        }

        /**
         * Obtain all Tasks in the given state with the given job ID
         *
         * @param jobID The id of the job which owns the tasks
         * @param state The state of the tasks
         * @return The matching Task ID or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final Uuid jobID, final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, state);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining all tasks belonging to a job with one of a number of given states
    class SelectTasksByJobIdAndArrayOfStates extends PreparedStatementWrapper {
        public SelectTasksByJobIdAndArrayOfStates() {
            fSqlString = ("SELECT taskid, state FROM " +
                          fTaskTableName +
                          " WHERE jobid = ? ORDER BY seqnum");
        }

        /**
         * Obtain all Tasks in the given set of states with the given job ID
         *
         * @param jobID The id of the job which owns the tasks
         * @param states The state of the tasks
         * @return All matching Task ID grouped into arrays for each state
         * @throws SQLException
         */
        @SuppressWarnings("boxing")
        public Uuid[][] execute(final Uuid jobID, final int[] states) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            final ResultSet rs = stmt.executeQuery();
            // A sorted copy is searched, so the caller's array and the row order stay as given.
            // Duplicate states share one vector, so their rows hold the same IDs.
            final int[] sortedStates = states.clone();
            Arrays.sort(sortedStates);

            // Add an empty vector for every required state
            final HashMap rowMap = new HashMap();
            final int nStates = sortedStates.length;
            for (int i = 0; i < nStates; i++) {
                rowMap.put(Integer.valueOf(sortedStates[i]), new Vector());
            }

            // Now read the information from the database and put the task into the correct
            // vector of states based on the task state
            while (rs.next()) {
                final int state = rs.getInt(2);
                if (Arrays.binarySearch(sortedStates, state) >= 0) {
                    final Vector batch = (Vector)rowMap.get(Integer.valueOf(state));
                    batch.add(UuidFactory.create(rs.getString(1)));
                }
            }
            rs.close();
            releaseStatement(stmt);

            // For mapping arrays to results which are stored in a map
            return createArrayOfUuids(states, rowMap);
        }

        /**
         * Sort the results stored in the cache into rows and an empty batch if to return if there
         * were no results
         *
         * @param map The map which maps state to a vector of batch results
         */
        private Uuid[][] createArrayOfUuids(final int[] states, final HashMap map) {
            final Uuid[][] rowArray = new Uuid[states.length][];
            for (int i = 0; i < states.length; i++) {
                final Object entry = map.get(Integer.valueOf(states[i]));
                if (entry != null) {
                    final Vector batch = (Vector)entry;
                    rowArray[i] = (Uuid[])batch.toArray(new Uuid[batch.size()]);
                } else {
                    rowArray[i] = new Uuid[0];
                }
            }
            return rowArray;
        }
    }

    // Statement for obtaining the first N tasks belonging to a job in a given state
    class SelectNumberOfTasksByJobIdAndState extends PreparedStatementWrapper {
        public SelectNumberOfTasksByJobIdAndState() {
            fSqlString = ("SELECT taskid FROM " +
                          fTaskTableName +
                          " WHERE jobid = ? AND state = ? ORDER BY seqnum");
        }

        /**
         * Obtain up to the N tasks in the given state with the given job ID
         *
         * @param jobID The job ID of the parent job
         * @param state The state of the tasks
         * @param number The number of task IDs required
         * @return All the Task ID for the given input parameters or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final Uuid jobID, final int state, final int number) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, state);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            // Loop for at most the number required
            while (rs.next() && (batch.size() < number)) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining all tasks belonging to a job before a certain state
    class SelectTasksByJobIdAndBeforeState extends PreparedStatementWrapper {
        public SelectTasksByJobIdAndBeforeState() {
            fSqlString = ("SELECT taskid FROM " +
                          fTaskTableName +
                          " WHERE jobid = ? AND state < ? ORDER BY seqnum");
        }

        /**
         * Obtain all Tasks in an earlier state than the input parameter state whose parent is the jobID
         *
         * @param jobID The id of the parent job
         * @param state All tasks in an earlier state are returned
         * @return All the Task IDs for a given input parameters or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final Uuid jobID, final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, state);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining the first job in a given state
    class SelectFirstJobByState extends PreparedStatementWrapper {
        public SelectFirstJobByState() {
            fSqlString = ("SELECT jobid FROM " +
                          fJobTableName +
                          " WHERE state = ? ORDER BY queuenum, seqnum");
        }

        /**
         * Obtain first job for input state
         *
         * @param state The WorkUnit.State
         * @return The jobID in the head (FIFO) of the queue of jobs in the given state or null if there is none
         * @throws SQLException
         */
        public Uuid execute(final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, state);
            final ResultSet rs = stmt.executeQuery();
            Uuid jobID = null;
            if (rs.next()) {
                jobID = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(stmt);
            return jobID;
        }
    }

    // Statement for obtaining a particular job
    class SelectJobById extends PreparedStatementWrapper {
        public SelectJobById() {
            // jobid is unique, so at most one row comes back, and only the first is used.
            fSqlString = ("SELECT job FROM " +
                          fJobTableName +
                          " WHERE jobid = ? ORDER BY seqnum");
        }

        /**
         * Obtain the job with the given ID
         *
         * @param id The Job ID of the job
         * @return The Job or null if it cannot be found
         * @throws SQLException
         */
        public JobImpl execute(final Uuid id) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, id.toString());
            final ResultSet rs = stmt.executeQuery();
            JobImpl wu = null;
            if (rs.next()) {
                wu = (JobImpl)rs.getObject(1);
            }
            rs.close();
            releaseStatement(stmt);
            return wu;
        }
    }

    // Statement for obtaining the IDs and types of all jobs in one of a number of given states
    class SelectJobsAndTypesByArrayOfStates extends PreparedStatementWrapper {
        public SelectJobsAndTypesByArrayOfStates() {
            // There is no WHERE clause, so every job is read and filtered in Java, and the cost
            // grows with the whole job table. Ordering by state first keeps each state's row in
            // queue order (queuenum, then seqnum).
            fSqlString = ("SELECT jobid, type, state FROM " + fJobTableName +
                          " ORDER BY state, queuenum, seqnum");
        }

        /**
         * Obtain all Job IDs and Types for a given set of states
         *
         * @param states An array of states of the jobs to return
         * @return All matching Job IDs and Types grouped into arrays for each state
         * @throws SQLException
         */
        public JobIDAndMLType[][] execute(final int[] states) throws SQLException {
            final PreparedStatement stmt = getStatement();
            final ResultSet rs = stmt.executeQuery();

            // Add an empty vector for every required state
            final HashMap rowMap = new HashMap();
            for (int i = 0; i < states.length; i++) {
                rowMap.put(Integer.valueOf(states[i]), new Vector());
            }

            // Compute a sorted version of the states (for faster look-up)
            final int[] sortedStates = new int[states.length];
            System.arraycopy(states, 0, sortedStates, 0, states.length);
            Arrays.sort(sortedStates);

            // Now read the information from the database and put the job into the correct
            // vector of states based on the job state
            while (rs.next()) {
                final int state = rs.getInt(3);
                if (Arrays.binarySearch(sortedStates, state) >= 0) {
                    final Vector batch = (Vector)rowMap.get(Integer.valueOf(state));
                    batch.add(new JobIDAndMLType(UuidFactory.create(rs.getString(1)),
                                                 rs.getInt(2)));
                }
            }
            rs.close();
            releaseStatement(stmt);

            // For mapping arrays to results which are stored in a map
            return createJobAndTypesArray(states, rowMap);
        }

        /**
         * Sort the results stored in the cache into rows and an empty batch if to return if there
         * were no results
         *
         * @param map The map which maps state to a vector of batch results
         */
        private JobIDAndMLType[][] createJobAndTypesArray(final int[] states, final HashMap map) {
            final JobIDAndMLType[][] jobAndTypesArray = new JobIDAndMLType[states.length][];
            for (int i = 0; i < states.length; i++) {
                final Object entry = map.get(Integer.valueOf(states[i]));
                if (entry != null) {
                    final Vector batch = (Vector)entry;
                    jobAndTypesArray[i] = (JobIDAndMLType[])batch.toArray(new JobIDAndMLType[batch.size()]);
                } else {
                    jobAndTypesArray[i] = new JobIDAndMLType[0];
                }
            }
            return jobAndTypesArray;
        }
    }

    // Statement for obtaining all jobs in the given state (ordered by sequence number)
    class SelectJobsByState extends PreparedStatementWrapper {
        public SelectJobsByState() {
            fSqlString = ("SELECT jobid FROM " +
                          fJobTableName + " WHERE state = ? ORDER BY seqnum");
        }

        /**
         * Obtain all jobs with the given state
         *
         * @param state The state of the jobs required
         * @return The array of ordered Job IDs associated with the given state or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, state);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining all jobs where a job is in a given state (ordered by sequence number)
    // AND there is a task in that job which is in another given state
    class SelectJobsByJobStateWithTasksInState extends PreparedStatementWrapper {
        public SelectJobsByJobStateWithTasksInState() {
            // The join yields one row per matching task, so a job appears once for each of its
            // tasks in taskState. For example, a job with three such tasks is listed three times.
            // Order follows the task seqnum, not the job order.
            fSqlString = ("SELECT " + fTaskTableName + ".jobid " +
                          " FROM " + fTaskTableName +
                          " INNER JOIN " + fJobTableName +
                          " ON " + fTaskTableName + ".jobid = " + fJobTableName + ".jobid" +
                          " WHERE " + fJobTableName + ".state = ?" +
                          " AND " + fTaskTableName + ".state = ?" +
                          " ORDER BY " + fTaskTableName + ".seqnum");
        }

        /**
         * Obtain all jobs where a job is in a given state AND there is a task in that job which is
         * in another given state
         *
         * @param jobState The state of the jobs required
         * @param taskState The state of the tasks required
         * @return The array of all Job IDs associated with the given state or empty array if none exist
         * @throws SQLException
         */
        public Uuid[] execute(final int jobState, final int taskState) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, jobState);
            stmt.setInt(2, taskState);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(UuidFactory.create(rs.getString(1)));
            }
            rs.close();
            releaseStatement(stmt);
            return (Uuid[])batch.toArray(new Uuid[batch.size()]);
        }
    }

    // Statement for obtaining all jobs in the given state (ordered by sequence number)
    class SelectJobsAndTypesByState extends PreparedStatementWrapper {
        public SelectJobsAndTypesByState() {
            fSqlString = ("SELECT jobid, type FROM " +
                          fJobTableName + " WHERE state = ? ORDER BY seqnum");
        }

        /**
         * Obtain all Job IDs and Types for a given state (ordered by sequence number)
         *
         * @param state The state of the jobs to return
         * @return The array of ordered JobIDAndMLTypes for jobs in the given state or empty array if none exist
         * @throws SQLException
         */
        public JobIDAndMLType[] execute(final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, state);
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2)));
            }
            rs.close();
            releaseStatement(stmt);
            return (JobIDAndMLType[])batch.toArray(new JobIDAndMLType[batch.size()]);
        }
    }

    // Statement for obtaining the queued job just before a given queue number
    class SelectPreviousQueuedJob extends PreparedStatementWrapper {
        public SelectPreviousQueuedJob() {
            fSqlString = ("SELECT jobid FROM " + fJobTableName +
                          " WHERE state = ? AND queuenum < ?" +
                          " ORDER BY queuenum, seqnum");
        }

        /**
         * Obtain the previous Job ID whose queue number is less than a given queue number
         *
         * @param queueNum The queue number of the target job
         * @return The JobID with previous queue number or null if it is not found
         * @throws SQLException
         */
        public Uuid execute(final long queueNum) throws SQLException {
            // Only jobs whose state column equals 1 are considered. The value is fixed here and
            // not taken from the caller.
            final int state = 1;
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, state);
            stmt.setLong(2, queueNum);
            final ResultSet rs = stmt.executeQuery();
            Uuid jobID = null;
            // Rows ascend by queuenum, so the last row read has the largest queue number below
            // queueNum. Example: with queue numbers 3, 5 and 8 and a queueNum of 7, rows 3 then 5
            // are read and 5's job is returned. Every preceding row is fetched to get there.
            while (rs.next()) {
                // Keep the last one, which is the closest preceding job
                jobID = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(stmt);
            return jobID;
        }
    }

    // Statement for obtaining the queued job just after a given queue number (the
    // sequence number orders jobs with the same queue number)
    class SelectNextQueuedJob extends PreparedStatementWrapper {
        public SelectNextQueuedJob() {
            fSqlString = ("SELECT jobid FROM " + fJobTableName +
                          " WHERE state = ? AND queuenum > ?" +
                          " ORDER BY queuenum, seqnum");
        }

        /**
         * Obtain the next Job ID whose queue number is bigger than a given queue number
         *
         * @param queueNum The queue number of the target job
         * @return The JobID with next queue number or null if it is not found
         * @throws SQLException
         */
        public Uuid execute(final long queueNum) throws SQLException {
            final int state = 1;
            final PreparedStatement stmt = getStatement();
            stmt.setInt(1, state);
            stmt.setLong(2, queueNum);
            final ResultSet rs = stmt.executeQuery();
            Uuid jobID = null;
            // Rows ascend by queuenum, so the first row has the smallest queue number above
            // queueNum. Example: with queue numbers 3, 5 and 8 and a queueNum of 4, this returns
            // 5's job. Equal queue numbers fall back to insertion order through seqnum.
            if (rs.next()) {
                // Keep the first one, you want the smallest valid target
                jobID = UuidFactory.create(rs.getString(1));
            }
            rs.close();
            releaseStatement(stmt);
            return jobID;
        }
    }

    // Statement for obtaining all job IDs in the database, first job created first
    class SelectJobsAndTypes extends PreparedStatementWrapper {
        public SelectJobsAndTypes() {
            fSqlString = ("SELECT jobid, type FROM " +
                          fJobTableName + " ORDER BY seqnum");
        }

        /**
         * Obtain all Job IDs and Types (ordered by sequence number)
         *
         * @return An array of ordered JobIDAndMLTypes (of all types) or empty array if none exist
         * @throws SQLException
         */
        public JobIDAndMLType[] execute() throws SQLException {
            final PreparedStatement stmt = getStatement();
            final ResultSet rs = stmt.executeQuery();
            final Vector batch = new Vector();
            while (rs.next()) {
                batch.add(new JobIDAndMLType(UuidFactory.create(rs.getString(1)), rs.getInt(2)));
            }
            rs.close();
            releaseStatement(stmt);
            return (JobIDAndMLType[])batch.toArray(new JobIDAndMLType[batch.size()]);
        }
    }

    // Statement for obtaining task data
    class SelectDataById extends PreparedStatementWrapper {
        public SelectDataById() {
            fSqlString = ("SELECT data FROM " + fDataTableName + " WHERE dataid = ?" +
                          " ORDER BY seqnum");
        }

        /**
         * Obtain the data for an task with the given ID
         *
         * @param id The dataid of the required data
         * @return The data or null if it cannot be found
         * @throws SQLException
         */
        public byte[] execute(final Uuid id) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, id.toString());
            final ResultSet rs = stmt.executeQuery();
            byte[] data = null;
            if (rs.next()) {
                final Blob blob = rs.getBlob(1);
                // JDBC BLOB positions start at 1, so this reads the whole value into one array.
                data = blob.getBytes(1, (int)blob.length());
            }
            rs.close();
            releaseStatement(stmt);
            return data;
        }

        /**
         * Streams data for an task with the given ID into a stream
         *
         * @param id The dataid of the required data
         * @return The number of bytes written or 0 if the data cannot be found
         * @throws IOException
         * @throws SQLException
         */
        public int execute(final Uuid id, final OutputStream os) throws IOException, SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, id.toString());
            final ResultSet rs = stmt.executeQuery();
            int countOfBytes = 0;
            try {
                if (rs.next()) {
                    final InputStream is = rs.getBinaryStream(1);
                    countOfBytes = copyStreams(is, os);
                }
            } finally {
                rs.close();
                releaseStatement(stmt);
            }
            return countOfBytes;
        }

        /**
         * Stream data between buffers
         *
         * @param is An input stream to be read from
         * @param os The output stream to write to
         * @return The number of bytes transferred
         */
        private int copyStreams(final InputStream is, final OutputStream os) throws IOException {
            // Data is copied in 16384-byte chunks. Neither stream is closed here.
            final byte[] buffer = new byte[16 * 1024];
            int countOfBytes = 0, length;
            while (-1 != (length = is.read(buffer))) {
                os.write(buffer, 0, length);
                countOfBytes += length;
            }
            return countOfBytes;
        }
    }

    // Statement for counting of Tasks in a Job
    class CountTasksByJobId extends PreparedStatementWrapper {
        public CountTasksByJobId() {
            fSqlString = ("SELECT COUNT(*) FROM " + fTaskTableName + " WHERE jobid = ?");
        }

        /**
         * Count the number of Tasks in a Job with the given ID
         *
         * @param id The Job ID of the task
         * @return The number of tasks in the job or 0 if there are none
         * @throws SQLException
         */
        public int execute(final Uuid id) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, id.toString());
            ResultSet rs = null;
            // The finally block releases the statement even when the query throws.
            try {
                rs = stmt.executeQuery();
                if (rs.next()) {
                    return rs.getInt(1);
                } else {
                    // This would simply mean the query above returned no rows
                    return 0;
                }
            } finally {
                // If something goes wrong close whatever objects were successfully created.
                if (rs != null) {
                    rs.close();
                }
                releaseStatement(stmt);
            }
        }
    }

    // Statement for counting of Tasks in a job with the given states
    class CountTasksByJobIdAndState extends PreparedStatementWrapper {
        public CountTasksByJobIdAndState() {
            fSqlString = ("SELECT COUNT(*) FROM " + fTaskTableName +
                          " WHERE jobid = ? AND state = ?");
        }

        /**
         * Count the number of Tasks in the given state with the given job ID
         *
         * @param jobID The job ID of the parent job
         * @param state The state or required tasks
         * @return The number of tasks in the job with the given state or 0 if there are none
         * @throws SQLException
         */
        public int execute(final Uuid jobID, final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, state);
            final ResultSet rs = stmt.executeQuery();
            int count = 0;
            if (rs.next()) {
                count = rs.getInt(1);
            }
            rs.close();
            releaseStatement(stmt);
            return count;
        }
    }

    // Statement for counting of Tasks in a job with states before the given state
    class CountTasksByJobIdAndBeforeState extends PreparedStatementWrapper {
        public CountTasksByJobIdAndBeforeState() {
            fSqlString = ("SELECT COUNT(*) FROM " + fTaskTableName +
                          " WHERE jobid = ? AND state < ?");
        }

        /**
         * Count the number of Tasks in a job with states before the given state
         *
         * @param jobID The job ID of the parent job
         * @param state Count tasks in all states before this
         * @return The number of tasks in the job with a state before the given state or
         * 0 if there are none
         * @throws SQLException
         */
        public int execute(final Uuid jobID, final int state) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            stmt.setInt(2, state);
            final ResultSet rs = stmt.executeQuery();
            int count = 0;
            if (rs.next()) {
                count = rs.getInt(1);
            }
            rs.close();
            releaseStatement(stmt);
            return count;
        }
    }

    // Task insert statement for SQL database
    class InsertTask extends PreparedStatementWrapper {
        public InsertTask() {
            // The arguments which will be set before call
            // 1. jobID - jobid
            // 2. state - state
            // 3. taskID - taskid
            // 4. taskValue - task

            // Return the number of rows updated (hopefully 1, or 0 if insert fails)
            fSqlString = ("INSERT INTO " + fTaskTableName + " VALUES(" +
                          "NEXTVAL(" + fSequenceNameInQuotes + "),?,?,?,?)");
        }

        public int execute(final TaskImpl taskValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            // The owning job ID comes from getJob(). A duplicate taskid fails on the UNIQUE
            // constraint and throws.
            stmt.setString(1, taskValue.getJob().toString());
            stmt.setInt(2, taskValue.getState());
            stmt.setString(3, taskValue.getID().toString());
            // Serialize the task - depends on the specific database implementation what
            // this does (i.e. exactly what gets called and how).
            stmt.setObject(4, taskValue);
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Job insert statement for SQL database
    class InsertJob extends PreparedStatementWrapper {
        public InsertJob() {
            // The arguments which will be set before call
            // 1. queue number - queuenum
            // 2. job ID - jobid
            // 3. The initial state - state
            // 4. The job type - type
            // 5. The job itself - job

            // Return the number of rows updated (hopefully 1, or 0 if insert fails)
            fSqlString = ("INSERT INTO " + fJobTableName + " VALUES(" +
                          "NEXTVAL(" + fSequenceNameInQuotes + "),?,?,?,?,?)");
        }

        public int execute(final JobImpl jobValue) throws SQLException {
            final int type = jobValue.getJobMLType();

            final PreparedStatement stmt = getStatement();

            // Queue number
            stmt.setLong(1, jobValue.getQueueNum());
            // Job ID
            stmt.setString(2, jobValue.getID().toString());
            // Job initial state
            stmt.setInt(3, jobValue.getState());
            // Job type
            stmt.setInt(4, type);
            // Serialize the job - depends on the specific database implementation what
            // this does (i.e. exactly what gets called and how).
            stmt.setObject(5, jobValue);
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Insert an array of MATLAB bytes (may be called from different thread so must synchronize) for requested id
    class InsertData extends PreparedStatementWrapper {
        public InsertData() {
            // The arguments which will be set before call
            // 1. jobid - null
            // 2. taskid - null
            // 3. dataID - dataid
            // 4. data - data

            // Return the number of rows updated (hopefully 1, or 0 if insert fails)
            fSqlString = ("INSERT INTO " + fDataTableName + " VALUES(" +
                          "NEXTVAL(" + fSequenceNameInQuotes + "),?,?,?,?)");
        }

        public int execute(final Uuid dataValue, final byte[] data) throws SQLException {
            final PreparedStatement stmt = getStatement();
            // Both owner columns are left null, so the row is unowned until assignDataToJob or
            // assignDataToTask fills them. Until then, removeJob and removeTask do not delete it.
            stmt.setNull(1, Types.NULL);
            stmt.setNull(2, Types.NULL);
            stmt.setString(3, dataValue.toString());
            stmt.setBytes(4, data);
            int returnValue;
            // Parameters are bound before the lock is taken, so only the update itself is
            // serialized with other data-table writes. The lock is fair, and an interrupt does not
            // abandon the wait.
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Insert data (may be called from different thread so must synchronize, uses streams)
    class InsertDataFromStream extends PreparedStatementWrapper {
        public InsertDataFromStream() {
            // The arguments which will be set before call
            // 1. jobid - null
            // 2. taskid - null
            // 3. dataID - dataid
            // 4. data - data

            // Return the number of rows updated (hopefully 1, or 0 if insert fails)
            fSqlString = ("INSERT INTO " + fDataTableName + " VALUES(" +
                          "NEXTVAL(" + fSequenceNameInQuotes + "),?,?,?,?)");
        }

        public int execute(final Uuid dataValue, final InputStream is, final int size) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setNull(1, Types.NULL);
            stmt.setNull(2, Types.NULL);
            stmt.setString(3, dataValue.toString());
            // Exactly size bytes are taken from the stream. An IOException while reading surfaces
            // as the cause of the SQLException.
            stmt.setBinaryStream(4, is, size);
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Insert an array of MATLAB bytes (may be called from different thread so must synchronize) for requested id
    class InsertDataForJob extends PreparedStatementWrapper {
        public InsertDataForJob() {
            // The arguments which will be set before call
            // 1. jobID - jobid
            // 2. taskid - null
            // 3. dataID - dataid
            // 4. data - data

            // Return the number of rows updated (hopefully 1, or 0 if insert fails)
            fSqlString = ("INSERT INTO " + fDataTableName + " VALUES(" +
                          "NEXTVAL(" + fSequenceNameInQuotes + "),?,?,?,?)");
        }

        public int execute(final Uuid jobIdValue, final Uuid dataValue, final byte[] data) throws SQLException {
            final PreparedStatement stmt = getStatement();
            // jobid is filled so that removeJob, which deletes data by jobid, also removes this
            // row.
            stmt.setString(1, jobIdValue.toString());
            stmt.setNull(2, Types.NULL);
            stmt.setString(3, dataValue.toString());
            stmt.setBytes(4, data);
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Insert an array of MATLAB bytes (may be called from different thread so must synchronize) for requested id
    class InsertDataForTask extends PreparedStatementWrapper {
        public InsertDataForTask() {
            // The arguments which will be set before call
            // 1. jobID - jobid
            // 2. taskID - taskid
            // 3. dataID - dataid
            // 4. data - data

            // Return the number of rows updated (hopefully 1, or 0 if insert fails)
            fSqlString = ("INSERT INTO " + fDataTableName + " VALUES(" +
                          "NEXTVAL(" + fSequenceNameInQuotes + "),?,?,?,?)");
        }

        public int execute(final Uuid taskIdValue, final Uuid jobIdValue, final Uuid dataValue,
                           final byte[] data) throws SQLException {
            final PreparedStatement stmt = getStatement();
            // Both IDs are stored so the row is deleted either by removeTask, through taskid, or
            // by removeJob, through jobid.
            stmt.setString(1, jobIdValue.toString());
            stmt.setString(2, taskIdValue.toString());
            stmt.setString(3, dataValue.toString());
            stmt.setBytes(4, data);
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Copy the data of an existing row into a new row with a new dataid
    class CopyData extends PreparedStatementWrapper {
        public CopyData() {
            // The arguments which will be set before call
            // 1. newID - dataid
            // 2. oldID - dataid
            fSqlString = ("INSERT INTO " + fDataTableName + " (seqnum, dataid, data)" +
                          " SELECT NEXTVAL(" + fSequenceNameInQuotes + "), ?, data" +
                          " FROM " + fDataTableName + " WHERE dataid = ?" +
                          " ORDER BY seqnum");
        }

        public void execute(final Uuid oldID, final Uuid newID) throws SQLException {
            final PreparedStatement stmt = getStatement();
            // The binding order is the reverse of the argument order: the new ID is set first,
            // matching the SQL.
            stmt.setString(1, newID.toString());
            stmt.setString(2, oldID.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
        }
    }

    // A statement which allows you to update the column values of the task (just the state and task column).
    class UpdateTask extends PreparedStatementWrapper {
        public UpdateTask() {
            // The arguments which will be set before call
            // 1. task reference
            // 2. task state
            // 3. task GUID
            // Return the number of rows updated (hopefully 1, or 0 if errors occurs)
            fSqlString = "UPDATE " + fTaskTableName + " SET task = ?, state = ?" +
                         " WHERE taskid = ?";
        }

        /**
         * Writes the serialized task and its state to the database
         *
         * @param task The task to be updated in the database
         * @return The number of rows updated
         * @throws SQLException
         */
        public int execute(final TaskImpl task) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setObject(1, task);
            stmt.setInt(2, task.getState());
            stmt.setString(3, task.getID().toString());
            int returnValue;
            returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // A statement which allows you to update the column values of the job (the job, state and queuenum columns)
    class UpdateJob extends PreparedStatementWrapper {
        public UpdateJob() {
            // The arguments which will be set before call
            // 1. job reference
            // 2. job state
            // 3. updated job queueNum
            // 4. job ID
            fSqlString = "UPDATE " + fJobTableName + " SET job = ?, state = ?, queuenum = ?" +
                         " WHERE jobid = ?";
        }

        /**
         * Writes the serialized job, its state and its queue number to the database
         *
         * @param job The job to be updated in the database
         * @return The number of rows updated
         * @throws SQLException
         */
        public int execute(final JobImpl job) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setObject(1, job);
            stmt.setInt(2, job.getState());
            stmt.setLong(3, job.getQueueNum());
            stmt.setString(4, job.getID().toString());
            int returnValue;
            returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    /**
     * UpdateData replaces the whole stored byte array for one dataid.
     */
    class UpdateData extends PreparedStatementWrapper {
        public UpdateData() {
            // The arguments which will be set before call
            // 1. MATLAB bytes (byte array)
            // 2. data ID
            fSqlString = "UPDATE " + fDataTableName + " SET data = ?" +
                         " WHERE dataid = ?";
        }

        public int execute(final Uuid dataValue, final byte[] data) throws SQLException {
            final PreparedStatement stmt = getStatement();
            // The bytes are bound as a stream of data.length bytes that replaces the whole stored
            // value.
            stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            stmt.setString(2, dataValue.toString());
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    /**
     * AppendToData adds bytes to the end of the stored array for one dataid.
     */
    class AppendToData extends PreparedStatementWrapper {
        public AppendToData() {
            // The arguments which will be set before call
            // 1. MATLAB bytes (byte array)
            // 2. data ID
            fSqlString = "UPDATE " + fDataTableName + " SET data = data || ?" +
                         " WHERE dataid = ?";
        }

        public int execute(final Uuid dataValue, final byte[] data) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            stmt.setString(2, dataValue.toString());
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // A statement which allows you to update the column values of the data (just the jobid column)
    class AssignDataToJob extends PreparedStatementWrapper {
        public AssignDataToJob() {
            // The arguments which will be set before call
            // 1. jobID
            // 2. dataID
            // All captured by dataid
            fSqlString = "UPDATE " + fDataTableName + " SET jobid = ? WHERE dataid = ?";
        }

        public int execute(final Uuid jobValue, final Uuid dataValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobValue.toString());
            stmt.setString(2, dataValue.toString());
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // A statement which allows you to update the column values of the data (both jobid and taskid columns)
    class AssignDataToTask extends PreparedStatementWrapper {
        public AssignDataToTask() {
            // The arguments which will be set before call
            // 1. jobID
            // 2. taskID
            // 3. dataID
            // All captured by dataid
            fSqlString = "UPDATE " + fDataTableName + " SET jobid = ?, taskid = ?" +
                         " WHERE dataid = ?";
        }

        public int execute(final Uuid jobValue, final Uuid taskValue, final Uuid dataValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobValue.toString());
            stmt.setString(2, taskValue.toString());
            stmt.setString(3, dataValue.toString());
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Delete all the data owned by a task and job (both task and job will be deleted later)
    class DeleteDataForJobAndTasks extends PreparedStatementWrapper {
        public DeleteDataForJobAndTasks() {
            // The only argument will be the jobid
            // All captured by jobid
            fSqlString = "DELETE FROM " + fDataTableName + " WHERE jobid = ?";
        }

        /**
         * Task data rows are matched here as well, since they carry the job ID.
         */
        public int execute(final Uuid jobValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobValue.toString());
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Delete all the data owned by a task (just the task will be deleted later)
    class DeleteDataForTask extends PreparedStatementWrapper {
        public DeleteDataForTask() {
            // The only argument will be the taskid
            fSqlString = "DELETE FROM " + fDataTableName + " WHERE taskid = ?";
        }

        public int execute(final Uuid taskValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, taskValue.toString());
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // Delete a single entry of MATLAB bytes by its dataid
    class DeleteData extends PreparedStatementWrapper {
        public DeleteData() {
            // The only argument will be the dataid
            fSqlString = "DELETE FROM " + fDataTableName + " WHERE dataid = ?";
        }

        public int execute(final Uuid dataValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, dataValue.toString());
            int returnValue;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                returnValue = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // A statement which deletes the row of a job
    class DeleteJob extends PreparedStatementWrapper {
        public DeleteJob() {
            // The only argument will be the jobid
            fSqlString = "DELETE FROM " + fJobTableName + " WHERE jobid = ?";
        }

        public int execute(final Uuid jobValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobValue.toString());
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // A statement which deletes the row of a task
    class DeleteTask extends PreparedStatementWrapper {
        public DeleteTask() {
            // The only argument will be the taskid
            fSqlString = "DELETE FROM " + fTaskTableName + " WHERE taskid = ?";
        }

        public int execute(final Uuid taskValue) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, taskValue.toString());
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    // A delete statement for all tasks belonging to a job
    class DeleteTasksByJobId extends PreparedStatementWrapper {
        public DeleteTasksByJobId() {
            // The only argument will be the jobid
            fSqlString = "DELETE FROM " + fTaskTableName + " WHERE jobid = ?";
        }

        public int execute(final Uuid jobID) throws SQLException {
            final PreparedStatement stmt = getStatement();
            stmt.setString(1, jobID.toString());
            final int returnValue = stmt.executeUpdate();
            releaseStatement(stmt);
            return returnValue;
        }
    }

    /*
     * Statements for the SQL sequences.
     */

    // Query database for next sequence number.
    // Number starts at 1 and increases by 1 for each subsequent call.
    class NextSeqNum extends PreparedStatementWrapper {
        public NextSeqNum() {
            // No arguments
            fSqlString = ("SELECT NEXTVAL(" + fSequenceNameInQuotes + ")");
        }

        public long execute() throws SQLException {
            final PreparedStatement stmt = getStatement();
            ResultSet rs;
            rs = stmt.executeQuery();
            // NEXTVAL always yields one row. Each call consumes a value that row seqnums also draw
            // from.
            rs.next();
            final long num = rs.getLong(1);
            rs.close();
            releaseStatement(stmt);
            return num;
        }
    }

    // Query database for next job number and NOT sequence number.
    // Number starts at 1 and increases by 1 for each subsequent call.
    class NextJobSeqNum extends PreparedStatementWrapper {
        public NextJobSeqNum() {
            // No arguments
            fSqlString = ("SELECT NEXTVAL(" + fJobSequenceNameInQuotes + ")");
        }

        public long execute() throws SQLException {
            final PreparedStatement stmt = getStatement();
            ResultSet rs;
            rs = stmt.executeQuery();
            rs.next();
            final long num = rs.getLong(1);
            rs.close();
            releaseStatement(stmt);
            return num;
        }
    }

    /**
     * A LinkedHashMap subclass that implements a least recently used cache.
     */
    private static class WorkUnitCache extends LinkedHashMap<Uuid, WorkUnitImpl> {
        private final int MAX_ENTRIES;

        /**
         * Constructs a new LinkedHashMap based on WorkUnit.  Sorts the entries based on when they
         * are most recently used.
         *
         * @param maxEntries The maximum number of elements allowed in the cache
         */
        public WorkUnitCache(final int maxEntries) {
            // The third argument, true, orders entries by access instead of insertion, which makes
            // the eldest entry the least recently used. A negative size throws here.
            super(maxEntries, 1.0f, true);
            MAX_ENTRIES = maxEntries;
        }

        /**
         * Returns true if the cache size is greater than the maximum number of entries.
         */
        @Override
        protected boolean removeEldestEntry(final Map.Entry eldest) {
            // This is checked after each put. With maxEntries 2, putting A and B, reading A, then
            // putting C evicts B. With maxEntries 0, each new entry is removed as soon as it is
            // added, so nothing stays cached.
            return size() > MAX_ENTRIES;
        }
    }
}
