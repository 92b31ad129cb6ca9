/*
 * Stores, reads, replaces and deletes credentials keyed by user and role in the cred_table of an
 * H2 database, through one connection that the constructor takes from a DatabaseConnectionPool and
 * that close hands back. Each public method takes the read or write lock of one
 * ReentrantReadWriteLock and then runs one of the inner statement classes. Those classes bind
 * parameters to a prepared statement obtained on that shared connection. Lookups share the read
 * lock, while inserts, updates and deletes hold the write lock, so within this instance no write
 * overlaps another call. SQLExceptions are logged and rethrown as CredentialStorageException, and
 * lookups with no matching rows throw CredentialsNotFoundException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * H2 based implementation of CredentialStorage.
 */
public class H2CredentialStorage implements CredentialStorage {
    /**
     * Every SQL string below is built from this name; the statement classes bind its columns
     * creds, user and role by position.
     */
    private static final String CRED_TABLE_NAME ="cred_table";

    private transient InsertCreds              fInsertCreds;
    private transient UpdateCreds              fUpdateCreds;
    private transient SelectCredsByUser        fSelectCredsByUser;
    private transient SelectCredsByUserAndRole fSelectCredsByUserAndRole;
    private transient DeleteCreds              fDeleteCreds;
    private transient DatabaseConnectionPool   fDatabaseConnectionPool;
    /**
     * The single connection shared by all five statement objects; it belongs to this object until
     * close returns it to the pool.
     */
    private transient Connection               fConn;
    /**
     * One lock pair guards all access to fConn, so the auto-commit switching in
     * atomicallyWriteMultipleCredentials never happens while another call of this instance is
     * using the connection.
     */
    private transient ReadWriteLock            fRWLock;
    private transient Lock                     fReadLock;
    private transient Lock                     fWriteLock;

    /**
    * Constructs a new H2CredentialStorage.
    * @param creator a storage creator to open a database connection with
    * @throws StorageInitException
    */
    public H2CredentialStorage(DatabaseConnectionPool creator)
    throws StorageInitException {
        fRWLock = new ReentrantReadWriteLock();
        fReadLock = fRWLock.readLock();
        fWriteLock = fRWLock.writeLock();
        fDatabaseConnectionPool = creator;
        fConn = fDatabaseConnectionPool.openConnectionToDatabase();
        // Guards the case where the pool hands back no connection, which a pool can do when its
        // open-connection limit is reached.
        assert (fConn != null) : "Exceeded maximum number of connections " +
        "to the database";
        // The statement constructors only record their SQL text; the connection is supplied to
        // getStatement on every execute.
        initializeStatements();
    }

    private void initializeStatements() {
        fInsertCreds = new InsertCreds();
        fUpdateCreds = new UpdateCreds();
        fSelectCredsByUser = new SelectCredsByUser();
        fSelectCredsByUserAndRole = new SelectCredsByUserAndRole();
        fDeleteCreds = new DeleteCreds();
    }


    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#close()
     */
    public void close() throws StorageException {
        // Finish all other calls before this, since every statement object executes on fConn.
        fDatabaseConnectionPool.closeConnection(fConn);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#putCredentials(
     * com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials, com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole)
     */
    public void putCredentials(TransferableCredentials credentials, CredentialRole role)
    throws CredentialStorageException {
        // Null credentials are ignored without error rather than reported.
        if (credentials == null)
            return;

        // Lock the storage table for write access
        final UserIdentity user = credentials.getUserIdentity();
        fWriteLock.lock();
        try {
            // The table has UNIQUE(user, role), so a second put for the same pair fails with an
            // SQLException that surfaces as CredentialStorageException; use updateCredentials to
            // replace a stored entry.
            fInsertCreds.execute(user, credentials, role);
        } catch (SQLException sqle) {
            // The SQLException is both logged and kept as the cause of the thrown exception.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write credentials to the H2 database", sqle);
            throw new CredentialStorageException("Unable to write credentials to " +
            "the job manager database", sqle);
        } finally {
            fWriteLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#putMultipleCredentials(
     * java.util.Map)
     */
    public void putMultipleCredentials(Map<CredentialRole, TransferableCredentials> credMap)
    throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Passing fInsertCreds makes the shared helper insert every entry of the map.
            atomicallyWriteMultipleCredentials(credMap, fInsertCreds);
        } catch (SQLException sqle) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to put multiple credentials in H2 database " +
                    "Stored credentials potentially in an inconsistent state", sqle);
            throw new CredentialStorageException("Failed to put multiple credentials. " +
                    "Stored credentials potentially in an inconsistent state", sqle);
        } finally {
            fWriteLock.unlock();
        }
    }


    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#updateCredentials(
     * com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials, com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole)
     */
    public void updateCredentials(TransferableCredentials credentials, CredentialRole role)
    throws CredentialStorageException {
        if (credentials == null)
            return;

        // Lock the storage table for write access
        final UserIdentity user = credentials.getUserIdentity();
        fWriteLock.lock();
        try {
            // The row count returned by execute is ignored, so updating a user and role pair that
            // has no row changes nothing and raises no exception.
            fUpdateCreds.execute(user, credentials, role);
        } catch (SQLException sqle) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write credentials to the H2 database", sqle);
            throw new CredentialStorageException("Unable to write credentials to " +
            "the job manager database", sqle);
        } finally {
            fWriteLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#updateMultipleCredentials(
     * java.util.Map)
     */
    public void updateMultipleCredentials(Map<CredentialRole, TransferableCredentials> credMap)
    throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Same transaction helper as putMultipleCredentials, but each entry is applied as an
            // UPDATE, so entries with no existing row are not added.
            atomicallyWriteMultipleCredentials(credMap, fUpdateCreds);
        } catch (SQLException sqle) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update multiple credentials in H2 database " +
                    "Stored credentials potentially in an inconsistent state", sqle);
            throw new CredentialStorageException("Failed to update multiple credentials. " +
                    "Stored credentials potentially in an inconsistent state", sqle);
        } finally {
            fWriteLock.unlock();
        }
    }


    /**
     * Writes every map entry in one transaction on fConn; callers must hold the write lock because
     * auto-commit is a setting of the whole shared connection. Example: for {A to c1, B to c2}, if
     * the write for B fails, the rollback also undoes A and the SQLException is rethrown once
     * auto-commit is back on. An empty map just commits nothing.
     */
    private void atomicallyWriteMultipleCredentials(
            Map<CredentialRole, TransferableCredentials> credMap, InsertOrUpdateCredentials insertOrUpdate)
            throws SQLException {
        // Holds a caught SQLException so it is rethrown only after the finally block has restored
        // auto-commit.
        SQLException toThrowAfterFinally = null;
        try {
            // With auto-commit off, each execute below joins one transaction instead of committing
            // on its own.
            fConn.setAutoCommit(false);
            for (Map.Entry<CredentialRole, TransferableCredentials> entry : credMap.entrySet()) {
                TransferableCredentials credentials = entry.getValue();
                // The role comes from the map key and the user from each credentials object, so
                // one map may hold entries for different users; each entry touches one row.
                insertOrUpdate.execute(credentials.getUserIdentity(), credentials, entry.getKey());
            }
            fConn.commit();
        } catch (SQLException sqle) {
            fConn.rollback();
            toThrowAfterFinally = sqle;
        } catch (RuntimeException re) {
            fConn.rollback();
            throw re;
        } finally {
            // Always set auto commit to be true no matter what happens in the try block
            fConn.setAutoCommit(true);
        }

        if (toThrowAfterFinally != null)
            throw toThrowAfterFinally;
    }




    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#getCredentials(
     * com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity, com.mathworks.toolbox.distcomp.auth.credentials.CredentialRole)
     */
    public TransferableCredentials getCredentials(UserIdentity user, CredentialRole role)
    throws CredentialStorageException, CredentialsNotFoundException {
        // The read lock lets lookups run together while excluding writes of this instance.
        fReadLock.lock();
        try {
            final TransferableCredentials credentials = fSelectCredsByUserAndRole.execute(user, role);

            // A missing row becomes CredentialsNotFoundException instead of a null return; it is
            // not an SQLException, so it passes the catch below unchanged.
            if (credentials == null)
                throw new CredentialsNotFoundException(user);

            return credentials;
        } catch (SQLException sqle) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve credentials from the H2 database", sqle);
            throw new CredentialStorageException("Unable to retrieve credentials from " +
            "the job manager database", sqle);
        } finally {
            fReadLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#getAllCredentials(
     * com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity)
     */
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(UserIdentity user)
    throws CredentialStorageException, CredentialsNotFoundException {
        fReadLock.lock();
        try {
            final Map<CredentialRole, TransferableCredentials> credMap = fSelectCredsByUser.execute(user);

            // An empty result is reported as not found, so callers never receive an empty map.
            if(credMap.size() == 0) {
                throw new CredentialsNotFoundException(user);
            }

            return credMap;
        } catch (SQLException sqle) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve credentials from the H2 database", sqle);
            throw new CredentialStorageException("Unable to retrieve credentials from " +
            "the job manager database", sqle);
        } finally {
            fReadLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.storage.CredentialStorage#deleteCredentials(
     * com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity)
     */
    public void deleteCredentials(UserIdentity user)
    throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Removes the rows for every role of this user; deleting zero rows raises nothing.
            fDeleteCreds.execute(user);
        } catch (SQLException sqle) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Credentials not removed from the job manager database", sqle);
            throw new CredentialStorageException("Unable to remove credentials from " +
            "the job manager database", sqle);
        } finally {
            fWriteLock.unlock();
        }
    }

    // An interface to ensure similar method signatures for insert and update, since
    // because they share the same 'execute' method these queries are wrapped in
    // transactions in putMultipleCredentials and updateMultipleCredentials
    private interface InsertOrUpdateCredentials {
        /**
         * Returns the row count from executeUpdate, which is what lets insert and update be
         * swapped in atomicallyWriteMultipleCredentials.
         */
        int execute(UserIdentity user, TransferableCredentials credentials, CredentialRole role)
        throws SQLException;
    }

    /**
     * Inserts one row, binding values in the table's column order creds, user, role.
     */
    class InsertCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        private static final String SQL_STRING = "INSERT INTO " + CRED_TABLE_NAME + " VALUES(?,?,?)";

        public InsertCreds() {
            super(SQL_STRING);
        }

        public int execute(UserIdentity user, TransferableCredentials crednetials, CredentialRole role)
        throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            try {
                // Credentials and user are bound as Java objects for the JAVA_OBJECT columns;
                // later WHERE user = ? lookups compare against this stored value.
                statement.setObject(1, crednetials);
                statement.setObject(2, user);
                // Roles are stored by enum constant name, so SelectCredsByUser can map them back
                // with valueOf; a renamed constant would make valueOf throw
                // IllegalArgumentException for rows written under the old name.
                statement.setObject(3, role.name(), Types.VARCHAR);

                return statement.executeUpdate();
            } finally {
                // The statement is released even when executeUpdate throws.
                releaseStatement(statement);
            }
        }
    }

    /**
     * Replaces only the creds column of the row matching user and role; given UNIQUE(user, role),
     * the count is 0 or 1.
     */
    class UpdateCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        private static final String SQL_STRING = "UPDATE " + CRED_TABLE_NAME +
        " SET creds = ? WHERE user = ? AND role = ?";;

        public UpdateCreds() {
            super(SQL_STRING);
        }

        public int execute(UserIdentity user, TransferableCredentials credentials, CredentialRole role)
        throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            statement.setObject(1, credentials);
            statement.setObject(2, user);
            statement.setObject(3, role.name(), Types.VARCHAR);

            int dbRows = statement.executeUpdate();
            releaseStatement(statement);

            return dbRows;
        }
    }

    /**
     * Builds a role to credentials map from all rows for one user; UNIQUE(user, role) leaves at
     * most one row per role, so no put overwrites another.
     */
    class SelectCredsByUser extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT creds, role FROM " + CRED_TABLE_NAME
        + " WHERE user = ?";

        public SelectCredsByUser() {
            super(SQL_STRING);
        }

        public Map<CredentialRole, TransferableCredentials> execute(UserIdentity user)
        throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            try {
                statement.setObject(1, user);

                Map<CredentialRole, TransferableCredentials> map =
                    new HashMap<CredentialRole, TransferableCredentials>();

                // Try-with-resources closes the result set before the statement is released in the
                // outer finally.
                try (ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        final TransferableCredentials credentials = (TransferableCredentials) rs.getObject(1);
                        map.put(CredentialRole.valueOf(rs.getString(2)), credentials);
                    }
                }
                return map;
            } finally {
                releaseStatement(statement);
            }
        }
    }

    /**
     * Returns the credentials of the matching row, or null when no row matches, which
     * getCredentials turns into CredentialsNotFoundException.
     */
    class SelectCredsByUserAndRole extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT creds FROM " + CRED_TABLE_NAME
        + " WHERE user = ? AND role = ?";

        public SelectCredsByUserAndRole() {
            super(SQL_STRING);
        }

        public TransferableCredentials execute(UserIdentity user, CredentialRole role)
        throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            statement.setObject(1, user);
            statement.setObject(2, role.name(), Types.VARCHAR);

            ResultSet rs = statement.executeQuery();
            TransferableCredentials credentials = null;

            // A single next() is enough because UNIQUE(user, role) allows at most one matching
            // row.
            if (rs.next()) {
                credentials = (TransferableCredentials) rs.getObject(1);
            }

            rs.close();
            releaseStatement(statement);
            return credentials;
        }
    }

    class DeleteCreds extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + CRED_TABLE_NAME +
        " WHERE user = ?";

        public DeleteCreds() {
            super(SQL_STRING);
        }

        /**
         * Returns the number of rows deleted, one per stored role of the user, possibly zero.
         */
        public int execute(UserIdentity user) throws SQLException {
            PreparedStatement statement = getStatement(fConn);
            statement.setObject(1, user);

            int dbRows = statement.executeUpdate();
            releaseStatement(statement);

            return dbRows;
        }
    }
}
