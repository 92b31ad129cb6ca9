package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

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
 * Pool of connections to an H2 database.
 */
public class H2DatabaseConnectionPool implements DatabaseConnectionPool {
    /** The class name of the JDBC driver */
    private static final String DRIVER_CLASS = "org.h2.Driver";
    /** The username to use when connecting to the database */
    private static final String USERNAME = "user";
    /** The passwrod to use when connecting to the datbase */
    private static final String PASSWORD = "pass";
    /** The name of the TASK table */
    private static final String TASK_TABLE_NAME = "task_table";
    /** The name of the JOB table */
    private static final String JOB_TABLE_NAME = "job_table";
    /** The name of the DATA table */
    private static final String DATA_TABLE_NAME = "data_table";
    /** The name of the CREDENTIALS table */
    private static final String CRED_TABLE_NAME ="cred_table";

    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";
    /** The name of the sequence used to generate a unique database ID */
    private static final String SEQUENCE_NAME = "seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";

    private String fDatabaseURL;
    // keep track of how many open database connections exist
    private int fOpenConnections = 0;
    /**
     * The limit applies per pool, and there is one pool per database URL. fOpenConnections is only
     * changed inside synchronized methods.
     */
    private static final int MAX_DATABASE_CONNECTIONS = 3;

    // allDatabaseCreators database URL --> pool
    private static final Map<String, DatabaseConnectionPool> allDatabaseCreators =
        new HashMap<String, DatabaseConnectionPool>();

    /**
     * Load the H2 JDBC driver and remember the database URL.
     *
     */
    private H2DatabaseConnectionPool(String dbURL) throws StorageInitException {
        // Initialize the driver
        try {
            // Loading the driver class registers H2 with DriverManager, which getConnection relies
            // on.
            Class.forName(DRIVER_CLASS).newInstance();
        } catch (InstantiationException ie) {
            throw new StorageInitException("Unable to create an instance of " + DRIVER_CLASS, ie);
        } catch (IllegalAccessException iae) {
            throw new StorageInitException("Unable to create an instance of " + DRIVER_CLASS, iae);
        } catch (ClassNotFoundException nfe) {
            throw new StorageInitException("Necessary JDBC driver not available on classpath",
                    nfe);
        }
        fDatabaseURL = dbURL;

    }

    /**
     * Retrieves and caches an H2 database connection pool by identifying it with the given URL.
     *
     * @param dbURL URL of the database
     * @return the cached database connection pool
     * @throws StorageInitException
     */
    public static synchronized DatabaseConnectionPool getH2DatabaseConnectionPool(String dbURL)
    throws StorageInitException {
        DatabaseConnectionPool factory = null;
        // URLs are compared as exact strings. Two different spellings of the same database get
        // separate pools, each with its own connection count.
        if (allDatabaseCreators.containsKey(dbURL)) {
            factory = allDatabaseCreators.get(dbURL);
        }else {
            factory = new H2DatabaseConnectionPool(dbURL);
            allDatabaseCreators.put(dbURL, factory);
        }
        return factory;
    }

    /**
     * Create and attach to a new (blank) database.
     * @return a connection to the database
     * @throws StorageInitException
     */
    private Connection openConnectionToNewDatabase() throws StorageInitException {
        // With ifExists false, H2 creates the database when it does not exist yet.
        boolean ifExists = false;
        Connection conn = null;
        try {
            // Tables, sequences and indices are created through this first connection to the blank
            // database.
            conn = getConnection(createConnectionCommand(ifExists));
            // now that the database is created initialize the tables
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
        } catch (SQLException sqle) {
            throw new StorageInitException("Unable to connect to database", sqle);
        }

        return conn;
    }


    /**
     * Opens a connection to the database, creating the database if it does not exist yet.
     * @return a connection to the database, or null if the maximum number of open
     *         connections has been reached
     * @throws StorageInitException
     */
    public synchronized Connection openConnectionToDatabase() throws StorageInitException {
        // Reaching the limit returns null rather than throwing, so callers must check the result.
        if(fOpenConnections >= MAX_DATABASE_CONNECTIONS) {
            return null;
        }
        Connection conn = null;

        // first, try and connect to an existing database, and if this fails
        // create a new database on disk
        boolean ifExists = true;
        try {
            conn = getConnection(createConnectionCommand(ifExists));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using existing database");
        } catch (SQLException sqle) {
            // Only this SQL state, which the code treats as a missing database, triggers creation.
            // Any other failure is rethrown.
            if (sqle.getSQLState().equals("90013")) {
                // if could not connect to database, create a new database
                conn = openConnectionToNewDatabase();
            } else {
                throw new StorageInitException("Unable to connect to database", sqle);
            }
        }
        // The count is only raised after a connection has actually been obtained. Both failure
        // paths throw before reaching here.
        fOpenConnections += 1;
        return conn;
    }

    /**
     * Closes the connection to the database
     * @param connectionToClose the connection to close
     * @throws StorageException
     */
    public synchronized void closeConnection(Connection connectionToClose) throws StorageException {
        try {
            connectionToClose.close();
        } catch (SQLException sqle) {
            throw new StorageException("Unable to close connection to database", sqle);
        }
        // If close throws, this line is skipped and the connection keeps holding one of the three
        // slots.
        fOpenConnections -= 1;
    }

    /*
     * Generate create table statement for task_table
     *
     * BIGINT     - long    (64 bits)
     * SMALLINT   - short   (16 bits)
     * UUID       - 128 bit identifier
     * JAVA_OBJECT - a serializable java object
     * BLOB - a large object
     */
    private static String createTaskTableString() {
        String result = "CREATE TABLE " + TASK_TABLE_NAME +
        " (" +
        "seqnum       BIGINT NOT NULL," +
        "jobid        UUID NOT NULL," +
        "state        INT NOT NULL," +
        "taskid       UUID NOT NULL," +
        "task         JAVA_OBJECT NOT NULL," +
        "UNIQUE(taskid)" +
        "); ";
        return result;
    }

    /*
     * Generate create table statement for job_table
     * job_table contains state as well as the specific job information in a
     * serializable format. type is an enumeration that indicates what type of
     * job the resulting Job object contains.
     */
    private static String createJobTableString() {
        String result = "CREATE TABLE " + JOB_TABLE_NAME +
        " (" +
        "seqnum       BIGINT NOT NULL," +
        "queuenum     BIGINT NOT NULL," +
        "jobid        UUID NOT NULL," +
        "state        INT NOT NULL," +
        "type         INT NOT NULL," +
        "job          JAVA_OBJECT NOT NULL," +
        "UNIQUE(jobid)" +
        "); ";
        return result;
    }

    /*
     * Generate create table statement for data_table
     *
     * jobid and taskid may be NULL
     */
    private static String createDataTableString() {
        String result = "CREATE TABLE " + DATA_TABLE_NAME +
        " (" +
        "seqnum       BIGINT NOT NULL," +
        "jobid        UUID," +
        "taskid       UUID," +
        "dataid       UUID NOT NULL," +
        "data         BLOB NOT NULL," +
        "UNIQUE(dataid) " +
        "); ";
        return result;
    }

    private static String createBlobFileTableString() {
        String result = "CREATE TABLE " + BLOBFILE_TABLE_NAME +
        " (" +
                "seqnum       BIGINT NOT NULL," +
                "jobid        UUID," +
                "taskid       UUID," +
                "dataid       UUID NOT NULL," +
                "filepath     VARCHAR NOT NULL," +
                "dataSize     BIGINT NOT NULL," +
                "UNIQUE(dataid)" +

        "); ";

        return result;
    }

    /*
     * Generate create table statement for cred_table
     */
    private static String createCredTableString() {
        // UNIQUE(user, role) keeps one credential row per role per user. H2CredentialStorage
        // relies on this to tell insert from update and to return a single row per lookup.
        String result = "CREATE TABLE " + CRED_TABLE_NAME +
        " (" +
        "creds        JAVA_OBJECT NOT NULL," +
        "user         JAVA_OBJECT NOT NULL," +
        "role         VARCHAR NOT NULL," +
        "UNIQUE(user, role)" +
        "); ";
        return result;
    }

    /*
     * Generate a list of strings that create and define indices for each of
     * the tables and their columns
     * IDS indexed data table seqnum
     * IDJ indexed data table jbID
     * IDT indexed data table tskID
     * IDD indexed data table dataID
     * IBS indexed blob file table seqnum
     * IBJ indexed blob file table jbID
     * IBT indexed blob file table tskID
     * IBD indexed blob file table dataID
     * ITS indexed task table seqnum
     * ITJ indexed task table jbID
     * ITT indexed task table taskID
     * IJS indexed job table seqnum
     * IJQ indexed job table queuenum
     * IJJ indexed job table jbID
     * IJT indexed job table type
     * ICT indexed cred table user
     */
    private static List<String> createIndicesStrings() {
        // These must run after the tables exist. Index names share one namespace in the database,
        // so each must be unique.
        List<String> indexStrings = new ArrayList<String>();

        // data index
        indexStrings.add("CREATE INDEX IDS ON " + DATA_TABLE_NAME + " (seqnum)");
        indexStrings.add("CREATE INDEX IDJ ON " + DATA_TABLE_NAME + " (jobid)");
        indexStrings.add("CREATE INDEX IDT ON " + DATA_TABLE_NAME + " (taskid)");
        indexStrings.add("CREATE INDEX IDD ON " + DATA_TABLE_NAME + " (dataid)");

        // blobfile index
        indexStrings.add("CREATE INDEX IBS ON " + BLOBFILE_TABLE_NAME + " (seqnum)");
        indexStrings.add("CREATE INDEX IBJ ON " + BLOBFILE_TABLE_NAME + " (jobid)");
        indexStrings.add("CREATE INDEX IBT ON " + BLOBFILE_TABLE_NAME + " (taskid)");
        indexStrings.add("CREATE INDEX IBD ON " + BLOBFILE_TABLE_NAME + " (dataid)");

        // task index
        indexStrings.add("CREATE INDEX ITS ON " + TASK_TABLE_NAME + " (seqnum)");
        indexStrings.add("CREATE INDEX ITJ ON " + TASK_TABLE_NAME + " (jobid)");
        indexStrings.add("CREATE INDEX ITT ON " + TASK_TABLE_NAME + " (taskid)");

        // job index
        indexStrings.add("CREATE INDEX IJS ON " + JOB_TABLE_NAME + " (seqnum)");
        indexStrings.add("CREATE INDEX IJQ ON " + JOB_TABLE_NAME + " (queuenum)");
        indexStrings.add("CREATE INDEX IJJ ON " + JOB_TABLE_NAME + " (jobid)");
        indexStrings.add("CREATE INDEX IJT ON " + JOB_TABLE_NAME + " (type)");

        // cred index
        indexStrings.add("CREATE INDEX ICT ON " + CRED_TABLE_NAME + " (user)");

        return indexStrings;
    }

    /*
     * Creates a string to generate a sequence of unique numbers
     * starting at 1, incrementing by 1, caching 30 values
     */
    private static String createSequence() {
        return "CREATE SEQUENCE " + SEQUENCE_NAME + " INCREMENT BY 1 " + "START WITH 1 "
        + "CACHE 30";
    }

    private static String createJobSequence() {
        return "CREATE SEQUENCE " + JOB_SEQUENCE_NAME + " INCREMENT BY 1 "
        + "START WITH 1 " + "CACHE 30";
    }

    /*
     * Initialises database tables on the given connection
     */
    private void initializeTables(Connection conn) throws StorageInitException {
        // initialize the tables
        try {
            Statement statement = conn.createStatement();
            try {
                // Tables are created before the indices that refer to them. The statements run
                // under auto-commit, so each one takes effect as soon as it executes.
                statement.executeUpdate(createTaskTableString());
                statement.executeUpdate(createDataTableString());
                statement.executeUpdate(createBlobFileTableString());
                statement.executeUpdate(createJobTableString());
                statement.executeUpdate(createCredTableString());
                statement.executeUpdate(createSequence());
                statement.executeUpdate(createJobSequence());
                for (String index : createIndicesStrings()) {
                    statement.executeUpdate(index);
                }
            }finally {
                try {
                    // A failure to close is only logged, so it cannot hide an SQLException thrown
                    // from the creation statements.
                    statement.close();
                } catch (SQLException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close database initialization statement", e);
                }
            }
        } catch (SQLException sqle) {
            throw new StorageInitException("Unable to create database tables", sqle);
        }
    }


    /*
     * Creates a connection to a database and returns it
     * @param connectionString - identifies the database location and connection properties
     * @throws SQLException
     */
    private Connection getConnection(String connectionString) throws SQLException {
        Properties props = new Properties();
        props.put("user", USERNAME);
        props.put("password", PASSWORD);
        Connection conn = DriverManager.getConnection(connectionString, props);
        // Connections start in auto-commit mode. atomicallyWriteMultipleCredentials turns it off
        // only for the length of one transaction.
        conn.setAutoCommit(true);
        return conn;
    }

    /*
     * Adds trace and other options to the database URL
     *
     * @param ifExists - indicates whether the connection will fail if the
     *                   database does not exist yet
     */
    private String createConnectionCommand(boolean ifExists) {
        // Both trace levels set to 0 turn off H2's trace file and console output. For a URL u,
        // this yields u;TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0.
        String newConnectionCommand = fDatabaseURL + ";TRACE_LEVEL_FILE=0"
        + ";TRACE_LEVEL_SYSTEM_OUT=0";
        if(ifExists) {
            // IFEXISTS=TRUE makes the connection fail when the database is missing, instead of
            // silently creating an empty one.
            newConnectionCommand += ";IFEXISTS=TRUE";
        }
        return newConnectionCommand;
    }
}
