/*
 * Opens, counts and closes JDBC connections to one H2 database per URL string, creating the schema
 * the first time a database is reached. A static, synchronized factory hands back a single shared
 * pool instance for each URL, so every caller using that URL shares one connection count.
 * openConnectionToDatabase first tries to attach to an existing database; for the two SQL states
 * it checks, it instead creates the database and runs initializeTables to build the tables,
 * sequences and indices. Every connection it returns runs in auto-commit mode, and closeConnection
 * must be called for each opened connection to free a slot under the limit.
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

/**
 * DatabaseConnectionPool implementation for an H2 database identified by a URL.
 * Opens and closes connections to the database, creating the tables when the database is new.
 *
 */
public class H2DatabaseConnectionPool implements DatabaseConnectionPool {
    private static final String DRIVER_CLASS = "org.h2.Driver";
    private static final String USERNAME = "user";
    private static final String PASSWORD = "pass";

    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
    private static final String CRED_TABLE_NAME = "cred_table";
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";

    private static final String DATA_SEQUENCE_NAME = "data_seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    private static final String JOB_QUEUE_SEQUENCE_NAME = "job_queue_seq_key";

    private String fDatabaseURL;

    /**
     * Number of connections handed out and not yet closed. It is read and changed only inside this
     * instance's synchronized methods, so concurrent opens and closes cannot lose updates.
     */
    private int fOpenConnections = 0;
    private static final int MAX_DATABASE_CONNECTIONS = 3;

    /**
     * Keyed by the exact URL string, so two different strings that point at the same database get
     * separate pools with separate counts. It is touched only inside the static synchronized
     * factory method.
     */
    private static final Map<String, DatabaseConnectionPool> ALL_DATABASE_CREATORS =
    new HashMap<String, DatabaseConnectionPool>();

    private H2DatabaseConnectionPool(String databaseURL) throws StorageInitException {
        try {
            // Loading the H2 driver class makes it available to DriverManager.getConnection. A
            // missing class and a class that cannot be instantiated are reported as different
            // StorageInitException causes.
            Class.forName(DRIVER_CLASS).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new StorageInitException(new mjs.InstanceCreationFailed(DRIVER_CLASS), e);
        } catch (ClassNotFoundException e) {
            throw new StorageInitException(new mjs.MissingJDBCDriver(), e);
        }
        fDatabaseURL = databaseURL;
    }

    /**
     * Get a connection pool for the given URL
     * @param databaseURL The URL of the database
     * @return The connection pool for the database
     * @throws StorageInitException
     */
    public static synchronized DatabaseConnectionPool getH2DatabaseConnectionPool(String databaseURL)
            throws StorageInitException {
        DatabaseConnectionPool dbConnectionPool;
        // Repeated calls with an equal URL return the same instance, so the connection limit
        // applies across all storage objects built on that URL.
        if (ALL_DATABASE_CREATORS.containsKey(databaseURL)) {
            dbConnectionPool = ALL_DATABASE_CREATORS.get(databaseURL);
        } else {
            dbConnectionPool = new H2DatabaseConnectionPool(databaseURL);
            ALL_DATABASE_CREATORS.put(databaseURL, dbConnectionPool);
        }

        return dbConnectionPool;
    }

    /**
     * Connects without IFEXISTS, so the database can be created, then builds the schema. If schema
     * creation fails, the new connection is closed before the error is rethrown, and the
     * open-connection count is not touched.
     */
    private Connection openConnectionToNewDatabase() throws StorageInitException {
        try {
            Connection conn = getConnection(createConnectionCommand(false));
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
        } catch (SQLException e) {
            throw new StorageInitException(new mjs.DatabaseConnectionFailed(), e);
        }
    }

    /**
     * Open a connection to the database. If the database already exists, then connect to it using the
     * IFEXISTS option. If the database does not exist, create it and initialize the tables
     * @return the connection, or null if too many connections are open
     * @throws StorageInitException
     */
    public synchronized Connection openConnectionToDatabase() throws StorageInitException {
        Connection conn;

        // With a limit of 3, a fourth open while three are still outstanding returns null rather
        // than throwing. H2CredentialStorage only asserts on that null, so callers must expect it.
        if (fOpenConnections >= MAX_DATABASE_CONNECTIONS) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                                   ("Number of open connections to database is too high. Num connections: " +
                                    fOpenConnections + ", Limit: " + MAX_DATABASE_CONNECTIONS));
            return null;
        }

        try {
            conn = getConnection(createConnectionCommand(true));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using existing database");
        } catch (SQLException e) {
            // Only these two SQL states lead to creating a new database and its tables; any other
            // connection failure is wrapped as DatabaseConnectionFailed.
            if (e.getSQLState().equals("90013") || e.getSQLState().equals("90146")) {
                conn = openConnectionToNewDatabase();
            } else {
                throw new StorageInitException(new mjs.DatabaseConnectionFailed(), e);
            }
        }
        // Reached only after a connection was actually obtained, by either path, so failed
        // attempts never take up a slot.
        fOpenConnections++;

        return conn;
    }

    public synchronized void closeConnection(Connection conn) throws StorageException {
        try {
            conn.close();
        } catch (SQLException e) {
            throw new CloseConnectionException(e);
        }
        // The count drops only after close succeeds. For example, three opens then one successful
        // close leaves 2, and the next open is allowed; if close throws, the count stays at 3.
        fOpenConnections--;
    }

    private static final class CloseConnectionException extends StorageException {
        CloseConnectionException(SQLException cause) {
            super(StorageErrorCode.CloseConnectionError, cause);
        }
    }

    /**
     * The seqnum, jobid, state and taskid columns here are the ones the ITASK index covers.
     */
    private static String createTaskTableString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(TASK_TABLE_NAME);
        sb.append(" (");
        sb.append("seqnum       BIGINT NOT NULL,");
        sb.append("jobid        UUID NOT NULL,");
        sb.append("state        INT NOT NULL,");
        sb.append("taskid       UUID NOT NULL,");
        sb.append("task         BINARY VARYING,");
        sb.append("UNIQUE(taskid)"); //Need to force a unique index to be created on the taskid
        sb.append("); ");

        return sb.toString();
    }

    private static String createJobTableString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(JOB_TABLE_NAME);
        sb.append(" (");
        sb.append("seqnum       BIGINT NOT NULL,");
        sb.append("queuenum     BIGINT NOT NULL,");
        sb.append("jobid        UUID NOT NULL,");
        sb.append("state        INT NOT NULL,");
        sb.append("type         INT NOT NULL,");
        sb.append("job          BINARY VARYING,");
        sb.append("UNIQUE(jobid)"); //Need to force a unique index to be created on the jobid
        sb.append("); ");

        return sb.toString();
    }

    private static String createBlobFileTableString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(BLOBFILE_TABLE_NAME);
        sb.append(" (");
        sb.append("seqnum       BIGINT NOT NULL,");
        sb.append("jobid        UUID,");
        sb.append("taskid       UUID,");
        sb.append("dataid       UUID NOT NULL,");
        sb.append("filepath     VARCHAR NOT NULL,");
        sb.append("dataSize     BIGINT NOT NULL,");
        sb.append("workUnitKey  VARCHAR(255),");
        sb.append("UNIQUE(dataid)"); //Need to force a unique index to be created on the dataid
        sb.append("); ");

        return sb.toString();
    }

    /**
     * Both creds and userid hold serialized Java objects. H2CredentialStorage reads them back by
     * casting getObject results to TransferableCredentials and UserIdentity.
     */
    private static String createCredTableString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(CRED_TABLE_NAME);
        sb.append(" (");
        sb.append("creds        JAVA_OBJECT NOT NULL,");
        sb.append("userid       JAVA_OBJECT NOT NULL,");
        sb.append("role         VARCHAR NOT NULL,");
        sb.append("UNIQUE(userid, role)"); //Need to force a unique index
        sb.append("); ");
        return sb.toString();
    }

    /**
     * These must run after the tables exist, since each index names one of the tables created in
     * initializeTables.
     */
    private static List<String> createIndicesStrings() {
        final List<String> list = new ArrayList<String>();
        list.add("CREATE INDEX IBLOB ON " + BLOBFILE_TABLE_NAME + "(jobid,taskid,dataid);");
        list.add("CREATE INDEX IBLOB2 ON " + BLOBFILE_TABLE_NAME + "(workUnitKey, jobid);");
        list.add("CREATE INDEX ITASK ON " + TASK_TABLE_NAME + "(jobid,taskid,state,seqnum);");
        list.add("CREATE INDEX IJOB ON " + JOB_TABLE_NAME + "(jobid,type,state,queuenum,seqnum);");
        list.add("CREATE INDEX ICREDS ON " + CRED_TABLE_NAME + "(userid,role);");
        return list;
    }

    /**
     * Each sequence yields 1, then 2, 3 and so on, and NO CACHE stops values being reserved in
     * advance.
     */
    private static String createDataSequence() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE SEQUENCE ");
        sb.append(DATA_SEQUENCE_NAME);
        sb.append(" INCREMENT BY 1 START WITH 1 NO CACHE");
        return sb.toString();
    }

    private static String createJobSequence() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE SEQUENCE ");
        sb.append(JOB_SEQUENCE_NAME);
        sb.append(" INCREMENT BY 1 START WITH 1 NO CACHE");
        return sb.toString();
    }

    private static String createJobQueueSequence() {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE SEQUENCE ");
        sb.append(JOB_QUEUE_SEQUENCE_NAME);
        sb.append(" INCREMENT BY 1 START WITH 1 NO CACHE");
        return sb.toString();
    }

    /**
     * Order matters: tables first, then sequences, then indices that refer to those tables. Any
     * SQLException from a step stops the remaining steps and is reported as
     * DatabaseTableCreationFailed.
     */
    private void initializeTables(Connection conn) throws StorageInitException {
        try {
            Statement stmt = conn.createStatement();
            try {
                stmt.executeUpdate(createTaskTableString());
                stmt.executeUpdate(createBlobFileTableString());
                stmt.executeUpdate(createJobTableString());
                stmt.executeUpdate(createCredTableString());

                stmt.executeUpdate(createDataSequence());
                stmt.executeUpdate(createJobSequence());
                stmt.executeUpdate(createJobQueueSequence());

                for (String indexString : createIndicesStrings()) {
                    stmt.executeUpdate(indexString);
                }
            } finally {
                try {
                    stmt.close(); //Don't need to release statement as close will be called after no longer needed
                } catch (SQLException se) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close database initialization statement", se);
                }
            }
        } catch (SQLException se) {
            throw new StorageInitException(new mjs.DatabaseTableCreationFailed(), se);
        }
    }

    private Connection getConnection(final String connectionCommand) throws SQLException {
        final Properties prop = new Properties();
        prop.setProperty("user", USERNAME);
        prop.setProperty("password", PASSWORD);

        final Connection conn = DriverManager.getConnection(connectionCommand, prop);
        // Auto-commit is the normal mode for every connection. H2CredentialStorage turns it off
        // only around multi-row writes and turns it back on afterwards.
        conn.setAutoCommit(true);
        return conn;
    }

    private String createConnectionCommand(boolean useExisting) {
        // Tracing to file and to standard output is switched off. A URL u becomes
        // u;TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0, and IFEXISTS=TRUE is appended only when
        // attaching to a database that already exists, so that a missing database fails instead of
        // being created empty.
        String connectPrefix = fDatabaseURL + ";TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0";
        if (useExisting) {
            connectPrefix += ";IFEXISTS=TRUE";
        }
        return connectPrefix;
    }
}
