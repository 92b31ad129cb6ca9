/*
 * Opens JDBC connections to an H2 database at one URL, with one instance per URL kept in a static
 * registry. Each connection attempt first requires the database to exist; if the driver fails with
 * SQL state 90013, it opens again without that requirement and creates the tables, sequences and
 * indexes. Open connections are counted, and once three are open, further requests get null.
 * Callers must return each connection through closeConnection so the count falls again.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class H2DatabaseConnectionPool implements DatabaseConnectionPool {
    /**
     * Loaded by name in the constructor so the driver is available to DriverManager before any
     * connection is requested.
     */
    private static final String DRIVER_CLASS = "org.h2.Driver";

    private static final String USERNAME = "user";
    private static final String PASSWORD = "pass";

    /**
     * Table names shared by the CREATE TABLE builders and the index list, which must agree.
     */
    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
    private static final String DATA_TABLE_NAME = "data_table";
    private static final String CRED_TABLE_NAME = "cred_table";
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";

    /**
     * Created once with the tables; the database itself issues the values.
     */
    private static final String DATA_SEQUENCE_NAME = "data_seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    private static final String JOB_QUEUE_SEQUENCE_NAME = "job_queue_seq_key";

    /**
     * Set once in the constructor; also the key this instance is registered under.
     */
    private String fDatabaseURL;
    /**
     * Connections handed out and not yet closed; changed only inside synchronized methods.
     */
    private int fOpenConnections = 0;
    private static final int MAX_DATABASE_CONNECTIONS = 3;

    /**
     * One pool per URL; the static synchronized getter is the only code here that reads or writes
     * it.
     */
    private static final Map<String, DatabaseConnectionPool> ALL_DATABASE_CREATORS = new HashMap<String, DatabaseConnectionPool>();

    /**
     * Private, so instances come only from the registry getter; if loading the driver fails,
     * nothing is registered for the URL.
     */
    private H2DatabaseConnectionPool(String databaseUrl) throws StorageInitException {
        try {
            Class.forName(DRIVER_CLASS).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new StorageInitException(new mjs.InstanceCreationFailed(DRIVER_CLASS), e);
        } catch (ClassNotFoundException e) {
            throw new StorageInitException(new mjs.MissingJDBCDriver(), e);
        }
        fDatabaseURL = databaseUrl;
    }

    /**
     * Retrieves an instance to the H2DatabaseConnectionPool. This is not the actual MJS
     * database connection pool, but rather a database creator for a given storage URL. If the url
     * is preexisting, an instance is returned from a list of already-created pools.
     * <code>DriverManager</code> is used to provide a connection to an H2 database with the provided
     * URL.
     *
     * @param databaseUrl URL that the H2 database will connect to
     */
    public static synchronized DatabaseConnectionPool getH2DatabaseConnectionPool(
        final String databaseUrl) throws StorageInitException {

        DatabaseConnectionPool connectionPool;
        // The same URL always yields the same instance, so every storage for that URL shares the
        // connection count and cap.
        if (ALL_DATABASE_CREATORS.containsKey(databaseUrl)) {
            connectionPool = ALL_DATABASE_CREATORS.get(databaseUrl);
        } else {
            connectionPool = new H2DatabaseConnectionPool(databaseUrl);
            ALL_DATABASE_CREATORS.put(databaseUrl, connectionPool);
        }
        return connectionPool;
    }

    /**
     * Opened without the existence requirement so H2 can create the database, then the schema is
     * built. If building it fails, the connection is closed before the error is rethrown, and a
     * failed close is only logged.
     */
    private Connection openConnectionToNewDatabase() throws StorageInitException {
        try {
            final Connection connection = getConnection(createConnectionCommand(false));
            try {
                initializeTables(connection);
            } catch (StorageInitException sie) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close database connection", e);
                }
                throw sie;
            }
            return connection;
        } catch (SQLException e) {
            throw new StorageInitException(new mjs.DatabaseConnectionFailed(), e);
        }
    }

    @Override
    public synchronized Connection openConnectionToDatabase() throws StorageInitException {
        // A full pool returns null rather than waiting or throwing; callers must check for null.
        if (fOpenConnections >= MAX_DATABASE_CONNECTIONS) {
            return null;
        }

        Connection connection;
        try {
            // Requiring an existing database means an existing schema is reused, so the CREATE
            // statements do not run against tables that are already there.
            connection = getConnection(createConnectionCommand(true));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using existing database");
        } catch (SQLException e) {
            // Only this SQL state leads to creating the schema; any other failure is wrapped as
            // DatabaseConnectionFailed.
            if (e.getSQLState().equals("90013")) {
                connection = openConnectionToNewDatabase();
            } else {
                throw new StorageInitException(new mjs.DatabaseConnectionFailed(), e);
            }
        }
        // Counted only after a connection was actually obtained, whichever branch produced it.
        fOpenConnections++;

        return connection;
    }

    @Override
    public synchronized void closeConnection(final Connection openConnection) throws StorageException {
        try {
            openConnection.close();
        } catch (SQLException e) {
            throw new CloseConnectionException(e);
        }
        // Lowered only after the close succeeds; a failed close throws CloseConnectionException
        // first.
        fOpenConnections--;
    }

    private static final class CloseConnectionException extends StorageException {
        CloseConnectionException(final SQLException cause) {
            super(StorageErrorCode.CloseConnectionError, cause);
        }
    }

    /**
     * Each task row records its job, state and a serialized task object; taskid is unique.
     */
    private static String createTaskTableString() {
        return "CREATE TABLE " + TASK_TABLE_NAME +
               " (" +
               "seqnum       BIGINT NOT NULL," +
               "jobid        UUID NOT NULL," +
               "state        INT NOT NULL," +
               "taskid       UUID NOT NULL," +
               "task         JAVA_OBJECT NOT NULL," +
               "UNIQUE(taskid)" +
               "); ";
    }

    /**
     * Besides seqnum, job rows carry queuenum for queue order and a type column, which is indexed;
     * jobid is unique.
     */
    private static String createJobTableString() {
        return "CREATE TABLE " + JOB_TABLE_NAME +
               " (" +
               "seqnum       BIGINT NOT NULL," +
               "queuenum     BIGINT NOT NULL," +
               "jobid        UUID NOT NULL," +
               "state        INT NOT NULL," +
               "type         INT NOT NULL," +
               "job          JAVA_OBJECT NOT NULL," +
               "UNIQUE(jobid)" +
               "); ";
    }

    /**
     * Data rows hold the bytes as a BLOB; jobid and taskid are nullable so data need not belong to
     * a job or task.
     */
    private static String createDataTableString() {
        return "CREATE TABLE " + DATA_TABLE_NAME +
               " (" +
               "seqnum       BIGINT NOT NULL," +
               "jobid        UUID," +  // To which job is the data associated (may be null)
               "taskid       UUID," +  // To which task is the data associated (may be null)
               "dataid       UUID NOT NULL," +
               "data         BLOB NOT NULL," +
               "UNIQUE(dataid) " +
               "); ";
    }

    /**
     * Like the data table, but each row records a file path and size instead of the bytes
     * themselves.
     */
    private static String createBlobFileTableString() {
        return "CREATE TABLE " + BLOBFILE_TABLE_NAME +
               " (" +
               "seqnum       BIGINT NOT NULL," +
               "jobid        UUID," +  // To which job is the data associated (may be null)
               "taskid       UUID," +  // To which task is the data associated (may be null)
               "dataid       UUID NOT NULL," +
               "filepath     VARCHAR NOT NULL," +
               "dataSize     BIGINT NOT NULL," +
               "UNIQUE(dataid)" +
               "); ";
    }

    /**
     * Credentials are unique per pair of user and role, so one user can hold one entry per role.
     */
    private static String createCredTableString() {
        return "CREATE TABLE " + CRED_TABLE_NAME +
               " (" +
               "creds        JAVA_OBJECT NOT NULL," +
               "user         JAVA_OBJECT NOT NULL," +
               "role         VARCHAR NOT NULL," +
               "UNIQUE(user, role)" +
               "); ";
    }

    /**
     * Index names are unique across all tables because H2 keeps them in one namespace per schema.
     */
    private static List<String> createIndicesStrings() {
        final List<String> indices = new ArrayList<String>();

        // BLOB Table indicies
        indices.add("CREATE INDEX IDS ON " + DATA_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX IDJ ON " + DATA_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX IDT ON " + DATA_TABLE_NAME + " (taskid)");
        indices.add("CREATE INDEX IDD ON " + DATA_TABLE_NAME + " (dataid)");

        // Blob FIle Table indicies
        indices.add("CREATE INDEX IBS ON " + BLOBFILE_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX IBJ ON " + BLOBFILE_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX IBT ON " + BLOBFILE_TABLE_NAME + " (taskid)");
        indices.add("CREATE INDEX IBD ON " + BLOBFILE_TABLE_NAME + " (dataid)");

        // Task Table indicies
        indices.add("CREATE INDEX ITS ON " + TASK_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX ITJ ON " + TASK_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX ITT ON " + TASK_TABLE_NAME + " (taskid)");

        // Job Table indicies
        indices.add("CREATE INDEX IJS ON " + JOB_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX IJQ ON " + JOB_TABLE_NAME + " (queuenum)");
        indices.add("CREATE INDEX IJJ ON " + JOB_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX IJT ON " + JOB_TABLE_NAME + " (type)");

        // Credential table indicies
        indices.add("CREATE INDEX ICT ON " + CRED_TABLE_NAME + " (user)");

        return indices;
    }

    /**
     * The three sequences share one definition: start at 1, step by 1, and preallocate 30 values
     * at a time.
     */
    private static String createDataSequence() {
        return "CREATE SEQUENCE " + DATA_SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE 30";
    }

    private static String createJobSequence() {
        return "CREATE SEQUENCE " + JOB_SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE 30";
    }

    private static String createJobQueueSequence() {
        return "CREATE SEQUENCE " + JOB_QUEUE_SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE 30";
    }

    /**
     * Tables come first, then sequences, then indexes, which need their tables to exist. One
     * statement runs everything and is closed in finally; a failed close is only logged, so the
     * original error still propagates. Any SQLException becomes DatabaseTableCreationFailed.
     */
    private void initializeTables(final Connection openConnection) throws StorageInitException {
        try {
            Statement statement = openConnection.createStatement();
            try {
                statement.executeUpdate(createTaskTableString());
                statement.executeUpdate(createDataTableString());
                statement.executeUpdate(createBlobFileTableString());
                statement.executeUpdate(createJobTableString());
                statement.executeUpdate(createCredTableString());

                statement.executeUpdate(createDataSequence());
                statement.executeUpdate(createJobSequence());
                statement.executeUpdate(createJobQueueSequence());

                for (String index : createIndicesStrings()) {
                    statement.executeUpdate(index);
                }
            } finally {
                try {
                    statement.close();
                } catch (SQLException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "Unable to close database initialization statement", e);
                }
            }
        } catch (SQLException e) {
            throw new StorageInitException(new mjs.DatabaseTableCreationFailed(), e);
        }
    }

    private Connection getConnection(final String connectionCommand) throws SQLException {
        // Connection credentials come from the class constants.
        Properties connectionProperties = new Properties();
        connectionProperties.setProperty(USERNAME, USERNAME);
        connectionProperties.setProperty("password", PASSWORD);

        Connection connection = DriverManager.getConnection(connectionCommand,
                                                            connectionProperties);
        // Auto-commit, so each statement commits on its own without explicit transactions.
        connection.setAutoCommit(true);
        return connection;
    }

    /**
     * Tracing is always turned off; e.g. jdbc:h2:mem:jobs with true becomes
     * jdbc:h2:mem:jobs;TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0;IFEXISTS=TRUE.
     */
    private String createConnectionCommand(final boolean fileMustExist) {
        String command = fDatabaseURL +
                         ";TRACE_LEVEL_FILE=0" +
                         ";TRACE_LEVEL_SYSTEM_OUT=0";
        if (fileMustExist) {
            command += ";IFEXISTS=TRUE";
        }
        return command;
    }
}
