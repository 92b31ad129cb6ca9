/*
 * Keeps one connection pool per JDBC URL in a static map and hands out H2 connections from it,
 * with at most three open at a time per pool. Opening first tries the URL with IFEXISTS=TRUE. When
 * that fails with either of two specific SQL states, it reconnects without the flag and creates
 * the schema: five tables, three sequences and seven indices. Opening and closing change a counter
 * under the pool's monitor, so each successful openConnectionToDatabase has to be matched by
 * closeConnection. The table layouts built here must match the SQL that other classes run against
 * them, such as the credential table used by H2CredentialStorage.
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
 * A singleton data structure which holds all instances of DatabaseCreator and
 * ensures there is only one DatabaseCreator per database. Once it has been decided
 * that we need to create or open a connection to a database, a DatabaseCreator will
 * be called to create that connection and initialize the database's table in the requested
 * location. Possible database locations include classic url, in memory url, or a persisted url.
 */
public class H2DatabaseConnectionPool implements DatabaseConnectionPool {
    // The h2 driver class
    private static final String DRIVER_CLASS = "org.h2.Driver";
    // Constants for setting a user and password in H2
    private static final String USERNAME = "user";
    private static final String PASSWORD = "pass";

    /** The H2 table names of our storage location. */
    private static final String TASK_TABLE_NAME = "task_table";
    private static final String JOB_TABLE_NAME = "job_table";
    private static final String DATA_TABLE_NAME = "data_table";
    private static final String CRED_TABLE_NAME = "cred_table";
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";
    private static final String DATA_SEQUENCE_NAME = "data_seq_key";
    private static final String JOB_SEQUENCE_NAME = "job_seq_key";
    private static final String JOB_QUEUE_SEQUENCE_NAME = "job_queue_seq_key";

    // The url describing where the database is located. Persisted, in memory, etc...
    private String fDatabaseURL;
    // The current number of established connections
    private int fOpenConnections = 0;
    // The max number of connections we are allowing at this time
    private static final int MAX_DATABASE_CONNECTIONS = 3;

    /**
     * Keyed by the exact URL string, so two spellings of one location get separate pools and
     * separate counters. Access is guarded by the class monitor through
     * getH2DatabaseConnectionPool.
     */
    private static final Map<String, DatabaseConnectionPool> ALL_DATABASE_CREATORS = new HashMap<String, DatabaseConnectionPool>();

    private H2DatabaseConnectionPool(final String databaseURL) throws StorageInitException {
        try {
            // Loading the driver class registers it with DriverManager, which getConnection relies
            // on later. An absent H2 driver is reported here as MissingJDBCDriver.
            Class.forName(DRIVER_CLASS).newInstance();
        } catch (final InstantiationException | IllegalAccessException ex) {
            throw new StorageInitException(new mjs.InstanceCreationFailed(DRIVER_CLASS), ex);
        } catch (final ClassNotFoundException ex) {
            throw new StorageInitException(new mjs.MissingJDBCDriver(), ex);
        }

        fDatabaseURL = databaseURL;
    }

    /**
     * If a database already exists with the URL for the same protocol, this database
     * will be returned. If one does not exist, one is constructed and returned.
     * 
     * @param databaseURL The connection url we are referring to. For example, jdbc:h2:c:/a/b/c
     * @return The correct DatabaseCreator.
     * @throws StorageInitException This is only thrown from the constructor when we fail to created a driver instance
     */
    public static synchronized DatabaseConnectionPool getH2DatabaseConnectionPool(final String databaseURL) throws StorageInitException {
        final DatabaseConnectionPool databaseCreator;
        // The method is static synchronized, so two threads asking for a new URL at once cannot
        // both build a pool. If the constructor throws, nothing is stored and a later call tries
        // again.
        if (ALL_DATABASE_CREATORS.containsKey(databaseURL)) {
            databaseCreator = ALL_DATABASE_CREATORS.get(databaseURL);
        } else {
            databaseCreator = new H2DatabaseConnectionPool(databaseURL);
            ALL_DATABASE_CREATORS.put(databaseURL, databaseCreator);
        }
        return databaseCreator;
    }


    @Override
    public synchronized Connection openConnectionToDatabase() throws StorageInitException {
        // At the limit this logs and returns null rather than throwing, so callers must check for
        // null. For example, with the limit of 3, a fourth open before any close gets null and the
        // count stays at 3.
        if (fOpenConnections >= MAX_DATABASE_CONNECTIONS) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Number of open connections to database is too high. Num connections: " + 
                    this.fOpenConnections + ", Limit: " + MAX_DATABASE_CONNECTIONS);
            return null;
        }
        Connection connection;
        try {
            // The first attempt opens only an existing database, so a missing one is reported as
            // an error instead of being created silently without tables.
            connection = getConnection(createConnectionCommand(true));
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Using existing database");
        } catch (final SQLException ex) {
            // Only these two SQL states lead to creating the database and its schema. Any other
            // failure is wrapped as DatabaseConnectionFailed.
            if (ex.getSQLState().equals("90013") || ex.getSQLState().equals("90146")) {
                connection = openConnectionToNewDatabase();
            } else {
                throw new StorageInitException(new mjs.DatabaseConnectionFailed(), ex);
            }
        }
        // Counted only once a connection was actually obtained; every failure path above leaves
        // the count unchanged.
        fOpenConnections++;
        return connection;
    }
    
    @Override
    public synchronized void closeConnection(Connection connection) throws StorageException {
        try {
            connection.close();
        } catch (final SQLException sqlE) {
            throw new CloseConnectionException(sqlE);
        }
        // Decremented only after close succeeds; a failed close leaves the connection counted.
        fOpenConnections--;
    }
    
    /**
     * Indicates that a connection was not successfully closed.
     */
    private static final class CloseConnectionException extends StorageException {        
        CloseConnectionException(final SQLException sqlE) {
            super(StorageErrorCode.CloseConnectionError, sqlE);
        }
    }
    
    /**
     * Connects without IFEXISTS, which lets H2 create the database, and then builds the schema. If
     * schema creation fails, the connection is closed so it does not stay open, and since it was
     * never counted the counter stays correct.
     */
    private Connection openConnectionToNewDatabase() throws StorageInitException {
        try {
            Connection connection;
            connection = getConnection(createConnectionCommand(false));
            try {
                initializeTables(connection);
            } catch (StorageInitException sie) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to close database connection", e);
                }
                // A failure to close is only logged, so the schema error is still what the caller
                // sees.
                throw sie;
            }
            return connection;
        } catch (final SQLException ex) {
            throw new StorageInitException(new mjs.DatabaseConnectionFailed(), ex);
        }
    }

    private static String createTaskTableString() {
        final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(TASK_TABLE_NAME);
        str.append(" (");
        str.append("seqnum       BIGINT NOT NULL,");
        str.append("jobid        UUID NOT NULL,");
        str.append("state        INT NOT NULL,");
        str.append("taskid       UUID NOT NULL,");
        str.append("task         JAVA_OBJECT NOT NULL,");
        str.append("UNIQUE(taskid)");
        str.append("); ");
        return str.toString();
    }

    private static String createJobTableString() {
        final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(JOB_TABLE_NAME);
        str.append(" (");
        str.append("seqnum       BIGINT NOT NULL,");
        str.append("queuenum     BIGINT NOT NULL,");
        str.append("jobid        UUID NOT NULL,");
        str.append("state        INT NOT NULL,");
        str.append("type         INT NOT NULL,");
        str.append("job          JAVA_OBJECT NOT NULL,");
        str.append("UNIQUE(jobid)");
        str.append("); ");
        return str.toString();
    }

    private static String createDataTableString() {
        final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(DATA_TABLE_NAME);
        str.append(" (");
        str.append("seqnum       BIGINT NOT NULL,");
        str.append("jobid        UUID,");
        str.append("taskid       UUID,");
        str.append("dataid       UUID NOT NULL,");
        str.append("data         BLOB NOT NULL,");
        str.append("workUnitKey  VARCHAR(255),");
        str.append("UNIQUE(dataid) ");
        str.append("); ");
        return str.toString();
    }

    private static String createBlobFileTableString() {
        final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(BLOBFILE_TABLE_NAME);
        str.append(" (");
        str.append("seqnum       BIGINT NOT NULL,");
        str.append("jobid        UUID,");
        str.append("taskid       UUID,");
        str.append("dataid       UUID NOT NULL,");
        str.append("filepath     VARCHAR NOT NULL,");
        str.append("dataSize     BIGINT NOT NULL,");
        str.append("workUnitKey  VARCHAR(255),");
        str.append("UNIQUE(dataid)");
        str.append("); ");
        return str.toString();
    }

    /**
     * The column order creds, userid, role is what H2CredentialStorage's positional INSERT relies
     * on. UNIQUE(userid, role) makes a second insert for the same pair fail.
     */
    private static String createCredTableString() {
        final StringBuilder str = new StringBuilder();
        str.append("CREATE TABLE ");
        str.append(CRED_TABLE_NAME);
        str.append(" (");
        str.append("creds        JAVA_OBJECT NOT NULL,");
        str.append("userid       JAVA_OBJECT NOT NULL,");
        str.append("role         VARCHAR NOT NULL,");
        str.append("UNIQUE(userid, role)");
        str.append("); ");
        return str.toString();
    }

    /**
     * Each index names a table, so initializeTables runs these only after all tables exist.
     */
    private static List<String> createIndicesStrings() {
        final List<String> results = new ArrayList<String>();
        final StringBuilder indexStr = new StringBuilder();
        indexStr.append("CREATE INDEX IDATA ON ");
        indexStr.append(DATA_TABLE_NAME);
        indexStr.append("(jobid,dataid);");
        results.add(indexStr.toString());

        final StringBuilder indexStr2 = new StringBuilder();
        indexStr2.append("CREATE INDEX IDATA2 ON ");
        indexStr2.append(DATA_TABLE_NAME);
        indexStr2.append("(workUnitKey, jobid);");
        results.add(indexStr2.toString());

        final StringBuilder blobIndexStr = new StringBuilder();
        blobIndexStr.append("CREATE INDEX IBLOB ON ");
        blobIndexStr.append(BLOBFILE_TABLE_NAME);
        blobIndexStr.append("(jobid,taskid,dataid);");
        results.add(blobIndexStr.toString());

        final StringBuilder indexStr3 = new StringBuilder();
        indexStr3.append("CREATE INDEX IBLOB2 ON ");
        indexStr3.append(BLOBFILE_TABLE_NAME);
        indexStr3.append("(workUnitKey, jobid);");
        results.add(indexStr3.toString());

        final StringBuilder taskIndexStr = new StringBuilder();
        taskIndexStr.append("CREATE INDEX ITASK ON ");
        taskIndexStr.append(TASK_TABLE_NAME);
        taskIndexStr.append("(jobid,taskid,state,seqnum);");
        results.add(taskIndexStr.toString());

        final StringBuilder jobIndexStr = new StringBuilder();
        jobIndexStr.append("CREATE INDEX IJOB ON ");
        jobIndexStr.append(JOB_TABLE_NAME);
        jobIndexStr.append("(jobid,type,state,queuenum,seqnum);");
        results.add(jobIndexStr.toString());

        final StringBuilder credIndexStr = new StringBuilder();
        credIndexStr.append("CREATE INDEX ICREDS ON ");
        credIndexStr.append(CRED_TABLE_NAME);
        credIndexStr.append("(userid,role);");
        results.add(credIndexStr.toString());

        return results;
    }

    private static String createDataSequence() {
        // NO CACHE makes H2 hand out each value straight from the sequence rather than from a
        // block reserved in advance.
        return "CREATE SEQUENCE " + DATA_SEQUENCE_NAME +" INCREMENT BY 1 START WITH 1 NO CACHE";
    }

    private static String createJobSequence() {
        return "CREATE SEQUENCE " + JOB_SEQUENCE_NAME +" INCREMENT BY 1 START WITH 1 NO CACHE";
    }

    private static String createJobQueueSequence() {
        return "CREATE SEQUENCE " + JOB_QUEUE_SEQUENCE_NAME +" INCREMENT BY 1 START WITH 1 NO CACHE";
    }

    /**
     * A failure partway leaves the objects created so far in place, and the statement is closed in
     * finally. Because a close error is only logged, it never hides the original SQLException,
     * which is wrapped as DatabaseTableCreationFailed.
     */
    private void initializeTables(final Connection connection) throws StorageInitException {
        try {
            final Statement stmt = connection.createStatement();
            try {
                stmt.executeUpdate(createTaskTableString());
                stmt.executeUpdate(createDataTableString());
                stmt.executeUpdate(createBlobFileTableString());
                stmt.executeUpdate(createJobTableString());
                stmt.executeUpdate(createCredTableString());
                stmt.executeUpdate(createDataSequence());
                stmt.executeUpdate(createJobSequence());
                stmt.executeUpdate(createJobQueueSequence());

                final List<String> indexStmtStrings = createIndicesStrings();
                for (final String indexStmtString : indexStmtStrings) {
                    stmt.executeUpdate(indexStmtString);
                }
            } finally {
                try {
                    stmt.close();
                } catch (final SQLException sqlE) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "Unable to close database initialization statement", sqlE);
                }
            }
        } catch (final SQLException ex) {
            throw new StorageInitException(new mjs.DatabaseTableCreationFailed(), ex);
        }
    }

    private Connection getConnection(final String connectionCommand) throws SQLException {
        final Properties connProps = new Properties();
        connProps.setProperty("user", USERNAME);
        connProps.setProperty("password", PASSWORD);

        final Connection connection = DriverManager.getConnection(connectionCommand, connProps);
        // Every new connection starts in auto-commit mode, so each statement commits on its own
        // unless a caller such as H2CredentialStorage turns auto-commit off for a batch.
        connection.setAutoCommit(true);
        return connection;
    }

    /**
     * For example, jdbc:h2:c:/a/b/c with doesExist true becomes
     * jdbc:h2:c:/a/b/c;TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0;IFEXISTS=TRUE, and with false
     * the same string without the last setting.
     */
    private String createConnectionCommand(final boolean doesExist) {
        final StringBuilder connectionCommandBuilder = new StringBuilder();
        connectionCommandBuilder.append(fDatabaseURL);
        // Disable H2 trace output to file and console
        connectionCommandBuilder.append(";TRACE_LEVEL_FILE=0;TRACE_LEVEL_SYSTEM_OUT=0");
        if (doesExist) {
            connectionCommandBuilder.append(";IFEXISTS=TRUE");
        }
        return connectionCommandBuilder.toString();
    }
}
