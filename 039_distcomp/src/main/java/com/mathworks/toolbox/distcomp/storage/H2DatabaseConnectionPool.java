package com.mathworks.toolbox.distcomp.storage;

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

/**
 * Creates the database tables and hands out a limited number of
 * connections to the database. There is a single pool per database URL,
 * so that one object gives out the connections to that database.
 */
public class H2DatabaseConnectionPool implements DatabaseConnectionPool {

    /// The DatabaseURL
    private String fDatabaseURL;

    /// The driver
    private static final String DRIVER_CLASS = "org.h2.Driver";

    // Database connection info
    private static final String USERNAME = "user";
    private static final String PASSWORD = "pass";

    // Table and sequence names
    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
    private static final String DATA_TABLE_NAME = "data_table";
    private static final String CRED_TABLE_NAME = "cred_table";
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";

    /**
     * Both sequences are created only with the tables, when a new database is first made.
     */
    private static final String SEQUENCE_NAME = "seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";

    // Open database connections
    private int fOpenConnections = 0;

    // The maximum number of database connections that can be open
    private static final int MAX_DATABASE_CONNECTIONS = 3;

    //
    // Static section
    //
    // map of all dbURLs to their associated database connection pools
    private static final Map<String, DatabaseConnectionPool> ALL_DATABASE_CREATORS =
        new HashMap<String, DatabaseConnectionPool>();

    //
    // Can't be created externally; use getH2DatabaseConnectionPool.
    //
    private H2DatabaseConnectionPool(String databaseURL)
        throws StorageInitException {
        super();
        try {
            // Loading and instantiating the driver registers it with DriverManager before any
            // connection is made. A missing class is reported separately from a failed
            // instantiation.
            Class.forName(DRIVER_CLASS).newInstance();
        } catch (final InstantiationException ex) {
            throw new StorageInitException(new mjs.InstanceCreationFailed(DRIVER_CLASS), ex);
        } catch (final IllegalAccessException ex) {
            throw new StorageInitException(new mjs.InstanceCreationFailed(DRIVER_CLASS), ex);
        } catch (final ClassNotFoundException ex) {
            throw new StorageInitException(new mjs.MissingJDBCDriver(), ex);
        }
        fDatabaseURL = databaseURL;
    }

    //
    // Retrieves the connection pool for the given URL. If one has been
    // associated with the given URL, it is returned, else, one is generated
    // and returned
    //
    public static synchronized DatabaseConnectionPool getH2DatabaseConnectionPool(
                            final String databaseURL) throws StorageInitException {
        // Get the existing creator
        DatabaseConnectionPool creator;
        // The method is synchronized on the class so two callers with the same URL cannot create
        // two pools. The connection limit is kept per pool, so a second pool would double it.
        if (ALL_DATABASE_CREATORS.containsKey(databaseURL)) {
            creator = ALL_DATABASE_CREATORS.get(databaseURL);

            // Else, generate a new creator
        } else {
            // If the constructor throws, nothing is stored and the next call for this URL tries
            // again.
            creator = new H2DatabaseConnectionPool(databaseURL);
            ALL_DATABASE_CREATORS.put(databaseURL, creator);
        }
        return creator;
    }

    // Do not call this except by openConnectionToDatabase. Creates the database,
    // initializes its tables and returns the connection to it.
    private Connection openConnectionToNewDatabase() throws StorageInitException {
        try {
            // Opened without IFEXISTS so H2 creates the database.
            Connection conn = getConnection(createConnectionCommand(false));
            // Tables are created on the same connection before it is returned to the caller.
            try {
                initializeTables(conn);
            } catch (StorageInitException sie) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close database connection", e);
                }
                throw sie;
            }
            return conn;
        } catch (final SQLException ex) {
            throw new StorageInitException(new mjs.DatabaseConnectionFailed(), ex);
        }
    }

    //
    // Returns a Connection to the database if the fOpenConnections does
    // not exceed the maxConnections
    //
    public synchronized Connection openConnectionToDatabase()
        throws StorageInitException {
        // Returns null rather than waiting when the limit is reached. Callers must check for null
        // and hand every connection back through closeConnection.
        Connection conn = null;

        // If no free connections left, return null.
        if (fOpenConnections >= MAX_DATABASE_CONNECTIONS) {
            return null;
        }

        try {
            // The first attempt uses IFEXISTS=TRUE so an existing database is opened and its
            // tables are not created again.
            conn = getConnection(createConnectionCommand(true));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using existing database");
        } catch (final SQLException ex) {
            // Only this SQL state leads to creating the database. Any other failure is rethrown.
            if (ex.getSQLState().equals("90013")) {
                // Database does not exist.
                conn = openConnectionToNewDatabase();
            } else {
                // Some other database error occurred.  Throw an exception and exit.
                throw new StorageInitException(new mjs.DatabaseConnectionFailed(), ex);
            }
        }
        // Counted only once a connection is in hand, from either path. Any exception above leaves
        // the count unchanged.
        ++fOpenConnections;
        return conn;
    }

    //
    // Closes a connection
    //
    public synchronized void closeConnection(Connection conn)
        throws StorageException {
        try {
            // If close throws, the decrement below is skipped and the connection stays counted.
            conn.close();
        } catch (final SQLException ex) {
            throw new CloseConnectionException(ex);
        }
        // Each call must match one connection from openConnectionToDatabase, or the count no
        // longer matches the open connections.
        --fOpenConnections;
    }

    /** Storage exception relating to closing a connection */
    private static final class CloseConnectionException extends StorageException {
        CloseConnectionException(final SQLException ex) {
            super(StorageErrorCode.CloseConnectionError, ex);
        }
    }

    /**
     * Creates the task table used to store the actual task information
     */
    private static String createTaskTableString() {
        // UNIQUE(taskid) makes a second insert of the same task fail rather than add a duplicate
        // row.
        return "CREATE TABLE " + TASK_TABLE_NAME + " ("
            + "seqnum       BIGINT NOT NULL,"
            + "jobid        UUID NOT NULL,"
            + "state        INT NOT NULL,"
            + "taskid       UUID NOT NULL,"
            + "task         JAVA_OBJECT NOT NULL,"
            + "UNIQUE(taskid)"
            + "); ";
    }

    /**
     * Creates the job table used to store information about the created jobs
     */
    private static String createJobTableString() {
        return "CREATE TABLE " + JOB_TABLE_NAME + " ("
            + "seqnum       BIGINT NOT NULL,"
            + "queuenum     BIGINT NOT NULL,"
            + "jobid        UUID NOT NULL,"
            + "state        INT NOT NULL,"
            + "type         INT NOT NULL,"
            + "job          JAVA_OBJECT NOT NULL,"
            + "UNIQUE(jobid)"
            + "); ";
    }

    /**
     * Creates the data table used to store the data packs as blobs.
     */
    private static String createDataTableString() {
        // jobid and taskid may be null here, so a data row need not belong to a job or task.
        return "CREATE TABLE " + DATA_TABLE_NAME + " ("
            + "seqnum       BIGINT NOT NULL,"
            + "jobid        UUID,"
            + "taskid       UUID,"
            + "dataid       UUID NOT NULL,"
            + "data         BLOB NOT NULL,"
            + "UNIQUE(dataid)"
            + " ); ";
    }

    /**
     * Creates a table to store blob summary information: the file path and size of each data item.
     */
    private static String createBlobFileTableString() {
        return "CREATE TABLE " + BLOBFILE_TABLE_NAME + " ("
            + "seqnum       BIGINT NOT NULL,"
            + "jobid        UUID,"
            + "taskid       UUID,"
            + "dataid       UUID NOT NULL,"
            + "filepath     VARCHAR NOT NULL,"
            + "dataSize     BIGINT NOT NULL,"
            + "UNIQUE(dataid)"
            + "); ";
    }

    /**
     * Creates the credentials table used to store credentials per user and role.
     */
    private static String createCredTableString() {
        // UNIQUE(user, role) allows one credentials row per user and role pair.
        return "CREATE TABLE " + CRED_TABLE_NAME + " ("
            + "creds        JAVA_OBJECT NOT NULL,"
            + "user         JAVA_OBJECT NOT NULL,"
            + "role         VARCHAR NOT NULL,"
            + "UNIQUE(user, role)"
            + "); ";
    }

    //
    // Generates the strings for creating the table indices
    //
    private static List<String> createIndicesStrings() {
        // Must run after the tables exist, since each index names one of them. Index names must
        // differ within the database.
        List<String> indices = new ArrayList<String>();

        // Data index string
        indices.add("CREATE INDEX IDS ON " + DATA_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX IDJ ON " + DATA_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX IDT ON " + DATA_TABLE_NAME + " (taskid)");
        indices.add("CREATE INDEX IDD ON " + DATA_TABLE_NAME + " (dataid)");

        // Blobfile index string
        indices.add("CREATE INDEX IBS ON " + BLOBFILE_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX IBJ ON " + BLOBFILE_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX IBT ON " + BLOBFILE_TABLE_NAME + " (taskid)");
        indices.add("CREATE INDEX IBD ON " + BLOBFILE_TABLE_NAME + " (dataid)");

        // Task index string
        indices.add("CREATE INDEX ITS ON " + TASK_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX ITJ ON " + TASK_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX ITT ON " + TASK_TABLE_NAME + " (taskid)");

        // Job index string
        indices.add("CREATE INDEX IJS ON " + JOB_TABLE_NAME + " (seqnum)");
        indices.add("CREATE INDEX IJQ ON " + JOB_TABLE_NAME + " (queuenum)");
        indices.add("CREATE INDEX IJJ ON " + JOB_TABLE_NAME + " (jobid)");
        indices.add("CREATE INDEX IJT ON " + JOB_TABLE_NAME + " (type)");

        // Credentials index string
        indices.add("CREATE INDEX ICT ON " + CRED_TABLE_NAME + " (user)");

        return indices;
    }

    //
    // Creates the general sequence, caching 30 values at a time
    //
    private static String createSequence() {
        // CACHE 30 lets H2 hand out 30 values before it updates the stored sequence state.
        return "CREATE SEQUENCE " + SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE " + 30;
    }

    //
    // Creates the job sequence, caching 30 values at a time
    //
    private static String createJobSequence() {
        return "CREATE SEQUENCE " + JOB_SEQUENCE_NAME + " INCREMENT BY 1 START WITH 1 CACHE " + 30;
    }

    //
    // Creates all tables, sequences and indices on the given connection
    //
    private void initializeTables(final Connection conn) throws StorageInitException {
        try {
            // Connections use autocommit, so a failure partway leaves the earlier tables in place.
            final Statement sttmt = conn.createStatement();
            try {
                // Tables and sequences are created first, then the indices that refer to the
                // tables.
                sttmt.executeUpdate(createTaskTableString());
                sttmt.executeUpdate(createDataTableString());
                sttmt.executeUpdate(createBlobFileTableString());
                sttmt.executeUpdate(createJobTableString());
                sttmt.executeUpdate(createCredTableString());
                sttmt.executeUpdate(createSequence());
                sttmt.executeUpdate(createJobSequence());
                for (String index : createIndicesStrings()) {
                    sttmt.executeUpdate(index);
                }
            } finally {
                // A close failure is only logged, so it cannot replace an SQLException thrown by
                // the statements above.
                try {
                    sttmt.close();
                } catch (final SQLException ex) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close database initialization statement", ex);
                }
            }

        } catch (SQLException ex) {
            throw new StorageInitException(new mjs.DatabaseTableCreationFailed(), ex);
        }
    }

    // ------- Begin helper methods --------
    //
    // Gets the connection based upon the connection string
    //
    private Connection getConnection(String connectString) throws SQLException {
        // Generate the connection properties
        final Properties prptys = new Properties();
        prptys.setProperty("user", USERNAME);
        prptys.setProperty("password", PASSWORD);

        final Connection conn =
            DriverManager.getConnection(connectString, prptys);
        // Each update commits on its own, so no caller has to commit.
        conn.setAutoCommit(true);
        return conn;
    }

    //
    // Creates the connection command for connecting to the database
    //
    private String createConnectionCommand(boolean mustExist) {
        // For example, jdbc:h2:db with mustExist becomes
        // jdbc:h2:db;TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0;IFEXISTS=TRUE.
        String toReturn = fDatabaseURL;

        // Tell h2 that trace is off, this will automatically create files if
        // this is on
        toReturn = toReturn + ";TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0";

        // If the database should exist to connect, specify that this exists
        // only
        if (mustExist) {
            // Without this flag H2 would create an empty database here, and
            // openConnectionToDatabase would never reach the table setup.
            toReturn = toReturn + ";IFEXISTS=TRUE";
        }

        return toReturn;
    }
}
