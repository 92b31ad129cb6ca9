package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * H2 database implementation of the CredentialStorage.
 *
 */
public class H2CredentialStorage implements CredentialStorage {
    /**
     * Must match the table name that H2DatabaseConnectionPool uses when it creates the credentials
     * table. The other statements in this class spell the name out in their SQL.
     */
    private static final String CRED_TABLE_NAME = "cred_table";

    private transient GetAllUsers fGetAllUsers;
    private transient InsertCreds fInsertCreds;
    private transient UpdateCreds fUpdateCreds;
    private transient SelectCredsByUser fSelectCredsByUser;
    private transient SelectCredsByUserAndRole fSelectCredsByUserAndRole;
    private transient DeleteCreds fDeleteCreds;

    private transient DatabaseConnectionPool fDatabaseConnectionPool;
    /**
     * Every statement in this instance shares this one connection, so all access goes through
     * fRWLock. The multi-credential writes also switch this connection out of auto-commit while
     * they run.
     */
    private transient Connection fConn;
    private transient ReadWriteLock fRWLock = new ReentrantReadWriteLock();
    private transient Lock fReadLock = fRWLock.readLock();
    private transient Lock fWriteLock = fRWLock.writeLock();

    /**
     * Opens a connection to the database through the given DatabaseConnectionPool and
     * initializes the prepared statements.
     * @param databaseConnectionPool to use
     * @throws StorageInitException
     */
    public H2CredentialStorage(DatabaseConnectionPool databaseConnectionPool) throws StorageInitException {
        fDatabaseConnectionPool = databaseConnectionPool;
        fConn = fDatabaseConnectionPool.openConnectionToDatabase();
        // openConnectionToDatabase returns null rather than throwing once the pool has reached its
        // connection limit.
        assert fConn != null : "Exceeded maximum number of connections to the database";

        initializeStatements();
    }

    private void initializeStatements() {
        fGetAllUsers = new GetAllUsers();
        fInsertCreds = new InsertCreds();
        fUpdateCreds = new UpdateCreds();
        fSelectCredsByUser = new SelectCredsByUser();
        fSelectCredsByUserAndRole = new SelectCredsByUserAndRole();
        fDeleteCreds = new DeleteCreds();
    }

    /**
     * Hands the connection back to the pool, which lowers its open-connection count. Any statement
     * run after this would use a closed connection.
     */
    public void close() throws StorageException {
        fDatabaseConnectionPool.closeConnection(fConn);
    }

    public List<String> getAllUsers() throws CredentialStorageException {
        fWriteLock.lock();
        try {
            List<String> userList = fGetAllUsers.execute();
            return userList;
        } catch (SQLException se) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to get all users with credentials", se);
            throw new H2GetCredentialsException(se);
        } finally {
            fWriteLock.unlock();
        }
    }

    public void putCredentials(TransferableCredentials creds, CredentialRole role) throws CredentialStorageException {
        // A null credentials object is ignored rather than stored, and the caller gets no error.
        if (creds == null) {
            return;
        }
        final UserIdentity userID = creds.getUserIdentity();

        fWriteLock.lock();
        try {
            // Fails with SQLException if this user already has credentials for this role, because
            // the table is unique on (userid, role). Use updateCredentials to replace existing
            // credentials.
            fInsertCreds.execute(userID, creds, role);
        } catch (SQLException se) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write credentials to the H2 database", se);
            throw new H2WriteCredentialsException(se);
        } finally {
            fWriteLock.unlock();
        }
    }

    private static final class H2WriteCredentialsException extends CredentialStorageException {
        H2WriteCredentialsException(SQLException cause) {
            super(CredentialStorageErrorCode.H2WriteCredentialsError, cause);
        }
    }

    /**
     * Store multiple non-null credentials, stored directly as Java objects. Multiple credentials
     * are stored within a transaction, so it is guaranteed that either all are stored, or none
     * are stored.
     * @param credentialsMap
     * @throws CredentialStorageException
     */
    public void putMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialsMap)
        throws CredentialStorageException {

        fWriteLock.lock();
        try {
            // The write lock is held for the whole transaction, so no other method runs a
            // statement on fConn while auto-commit is off.
            atomicallyWriteMultipleCredentials(credentialsMap, fInsertCreds);
        } catch (SQLException se) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to put multiple credentials in H2 database " +
                                   "Stored credentials potentially in an inconsistent state", se);
            throw new H2WriteMultipleCredentialsException(se);
        } finally {
            fWriteLock.unlock();
        }
    }

    private static final class H2WriteMultipleCredentialsException extends CredentialStorageException {
        H2WriteMultipleCredentialsException(SQLException cause) {
            super(CredentialStorageErrorCode.H2WriteMultipleCredentialsError, cause);
        }
    }

    /**
     * Update the credentials for the given role.
     * @param creds The credentials to update
     * @param role
     * @throws CredentialStorageException
     */
    public void updateCredentials(TransferableCredentials creds, CredentialRole role) throws CredentialStorageException {
        if (creds == null) {
            return;
        }
        final UserIdentity userID = creds.getUserIdentity();

        fWriteLock.lock();
        try {
            // If no row exists for this user and role, nothing changes and no error is raised,
            // because the row count is not checked.
            fUpdateCreds.execute(userID, creds, role);
        } catch (SQLException se) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update credentials in the H2 database", se);
            throw new H2UpdateCredentialsException(se);
        } finally {
            fWriteLock.unlock();
        }
    }

    private static final class H2UpdateCredentialsException extends CredentialStorageException {
        H2UpdateCredentialsException(SQLException cause) {
            super(CredentialStorageErrorCode.H2UpdateCredentialsError, cause);
        }
    }

    /**
     * Update multiple non-null credentials, stored directly as Java objects. Multiple credentials
     * are updated within a transaction, so it is guaranteed that either all are updated, or none
     * are updated.
     * @param credentialsMap
     * @throws CredentialStorageException
     */
    public void updateMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialsMap)
        throws CredentialStorageException {

        fWriteLock.lock();
        try {
            atomicallyWriteMultipleCredentials(credentialsMap, fUpdateCreds);
        } catch (SQLException se) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update multiple credentials in H2 database " +
                                   "Stored credentials potentially in an inconsistent state", se);
            throw new H2UpdateMultipleCredentialsException(se);
        } finally {
            fWriteLock.unlock();
        }
    }

    private static final class H2UpdateMultipleCredentialsException extends CredentialStorageException {
        H2UpdateMultipleCredentialsException(SQLException cause) {
            super(CredentialStorageErrorCode.H2UpdateMultipleCredentialsError, cause);
        }
    }

    /**
     * Writes every entry in one transaction on fConn, and the caller must hold the write lock.
     * Each value must be non-null because its user identity is read from it. An empty map commits
     * nothing.
     */
    private void atomicallyWriteMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialsMap,
                                                    InsertOrUpdateCredentials credentialsWriter)
        throws SQLException {
        UserIdentity userID;
        TransferableCredentials transferableCredentials;

        //Need to set the auto commit to false so that the operations are done within a transaction
        try {
            // With auto-commit off, rows written before a failure stay uncommitted, so the
            // rollback can undo them.
            fConn.setAutoCommit(false);
            for (Map.Entry<CredentialRole, TransferableCredentials> credPair : credentialsMap.entrySet()) {
                transferableCredentials = credPair.getValue();
                userID = transferableCredentials.getUserIdentity();
                credentialsWriter.execute(userID, transferableCredentials, credPair.getKey());
            }
            fConn.commit();
        } catch (SQLException | RuntimeException se) {
            fConn.rollback();
            throw se;
        } finally {
            // Restored even after a failure, because the single-statement writes on this shared
            // connection rely on auto-commit to persist.
            fConn.setAutoCommit(true);
        }
    }

    /**
     * Retrieve a specified role from the database. The role must be a valid role that the owner has
     * @param owner Owner whose credentials are to be retrieved
     * @param role role that is needed
     * @return TransferableCredentials for the role that is requested
     */
    public TransferableCredentials getCredentials(final UserIdentity owner, CredentialRole role)
        throws CredentialStorageException, CredentialsNotFoundException {

        fReadLock.lock();
        try {
            // The (userid, role) unique constraint means at most one row can match, and null means
            // none did.
            final TransferableCredentials creds = fSelectCredsByUserAndRole.execute(owner, role);
            // A missing row is reported as CredentialsNotFoundException, which keeps it distinct
            // from an SQL failure.
            if (creds == null) {
                throw new CredentialsNotFoundException(owner);
            } else {
                return creds;
            }
        } catch (SQLException se) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve credentials from the H2 database", se);
            throw new H2GetCredentialsException(se);
        } finally {
            fReadLock.unlock();
        }
    }

    private static final class H2GetCredentialsException extends CredentialStorageException {
        H2GetCredentialsException(SQLException cause) {
            super(CredentialStorageErrorCode.H2GetCredentialsError, cause);
        }
    }

    /**
     * Retrieve all credentials associated with a user
     * @param owner Owner whose credentials are to be retrieved
     * @return A map of role to TransferableCredentials
     */
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(final UserIdentity owner)
        throws CredentialStorageException, CredentialsNotFoundException {

        fReadLock.lock();
        try {
            final Map<CredentialRole, TransferableCredentials> creds = fSelectCredsByUser.execute(owner);
            // An owner with no rows counts as not found rather than returning an empty map.
            if (creds.isEmpty()) {
                throw new CredentialsNotFoundException(owner);
            } else {
                return creds;
            }
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve credentials from the H2 database", e);
            throw new H2GetCredentialsException(e);
        } finally {
            fReadLock.unlock();
        }
    }

    /**
     * Remove the credentials for the given owner.
     * @param owner Owner whose credentials are to be removed
     */
    public void deleteCredentials(final UserIdentity owner) throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Removes every role for the owner. Deleting an owner that has no rows is not an
            // error.
            fDeleteCreds.execute(owner);
        } catch (SQLException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Credentials not removed from the job manager database", e);
            throw new H2RemoveCredentialsException(e);
        } finally {
            fWriteLock.unlock();
        }
    }

    private static final class H2RemoveCredentialsException extends CredentialStorageException {
        H2RemoveCredentialsException(SQLException cause) {
            super(CredentialStorageErrorCode.H2RemoveCredentialsError, cause);
        }
    }

    /**
     * Insert and update share this interface so that atomicallyWriteMultipleCredentials can run
     * either one inside a single transaction.
     */
    private interface InsertOrUpdateCredentials {
        int execute(final UserIdentity userID, TransferableCredentials creds, CredentialRole role) throws SQLException;
    }

    /**
     * Insert transferable credentials into the database. The credentials are stored as Java objects.
     */
    private class InsertCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        /**
         * The INSERT has no column list, so the placeholders follow the table's column order:
         * creds, userid, role.
         */
        private static final String SQL_STRING = "INSERT INTO cred_table VALUES(?,?,?)";

        InsertCreds() {
            super(SQL_STRING);
        }

        /**
         * Insert TransferableCredentials with the given role for the given userID.
         * @param userID The user for whom the credentials should be inserted
         * @param creds The credentials to be associated with the given UserIdentity and role
         * @param role the role for which the credentials should be inserted
         * @throws SQLException If userID is already associated with the role.
         */
        public int execute(final UserIdentity userID, TransferableCredentials creds, CredentialRole role)
                    throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setObject(1, creds);
                stmt.setObject(2, userID);
                // Roles are stored by enum name, so renaming a CredentialRole constant leaves existing
                // rows with a name that CredentialRole.valueOf no longer accepts.
                stmt.setObject(3, role.name(), Types.VARCHAR);
                return stmt.executeUpdate();
            } finally {
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Update the credentials for the given user for the given role.
     */
    private class UpdateCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        private static final String SQL_STRING = "UPDATE cred_table SET creds = ? WHERE userid = ? AND role = ?";

        UpdateCreds() {
            super(SQL_STRING);
        }

        /**
         * Updates TransferableCredentials with the given role for the given userID.
         * @param userID The user for whom the credentials should be updated
         * @param creds The credentials to be associated with the given UserIdentity and role
         * @param role the role for which the credentials should be updated
         * @throws SQLException
         */
        public int execute(final UserIdentity userID, TransferableCredentials creds, CredentialRole role)
                    throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, creds);
            stmt.setObject(2, userID);
            stmt.setObject(3, role.name(), Types.VARCHAR);
            final int rows = stmt.executeUpdate();
            releaseStatement(stmt);
            return rows;
        }
    }

    /**
     * Select all the credentials associated with the given userID
     */
    private class SelectCredsByUser extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT creds, role FROM cred_table WHERE userid = ?";

        SelectCredsByUser() {
            super(SQL_STRING);
        }

        /**
         * Get all of the transferable credentials for the given userIdentity
         * @param userID The user for whom the credentials should be associated
         * @throws SQLException
         */
        public Map<CredentialRole, TransferableCredentials> execute(final UserIdentity userID) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setObject(1, userID);
                TransferableCredentials creds;
                final Map<CredentialRole, TransferableCredentials> credsList = new HashMap<CredentialRole, TransferableCredentials>();
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        creds = (TransferableCredentials)rs.getObject(1);
                        // valueOf throws IllegalArgumentException for a stored name that is not a current
                        // CredentialRole constant. The unique constraint means no role appears twice, so
                        // no map entry is overwritten.
                        credsList.put(CredentialRole.valueOf(rs.getString(2)), creds);
                    }
                }

                // Note there is no ORDER BY clause in this statement so the order of the results
                // is not specified. This is ok since we return the full set of credentials
                // as a map.

                return credsList;
            } finally {
                releaseStatement(stmt);
            }
        }
    }

    /**
     * Select the credentials associated with the given userID and role
     */
    private class SelectCredsByUserAndRole extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT creds FROM cred_table WHERE userid = ? AND role = ?";

        SelectCredsByUserAndRole() {
            super(SQL_STRING);
        }

        /**
         * Get the transferable credentials for the given role and userIdentity
         * @param userID The user for whom the credentials should be associated
         * @param role The role for which the credentials should be retrieved
         * @throws SQLException
         */
        public TransferableCredentials execute(final UserIdentity userID, CredentialRole role) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, userID);
            stmt.setObject(2, role.name(), Types.VARCHAR);
            final ResultSet rs = stmt.executeQuery();
            TransferableCredentials creds = null;

            // Only the first row is read, and the unique constraint on (userid, role) allows no
            // more than one.
            if (rs.next()) {
                creds = (TransferableCredentials)rs.getObject(1);
            }
            rs.close();

            releaseStatement(stmt);
            return creds;
        }
    }

    /**
     * Deletes the credentials associated with the given userID
     */
    private class DeleteCreds extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM cred_table WHERE userid = ?";

        DeleteCreds() {
            super(SQL_STRING);
        }

        /**
         * Delete the transferable credentials associated with the given userIdentity
         * @param userID The user whose credentials are to be deleted
         * @throws SQLException
         */
        public int execute(final UserIdentity userID) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, userID);
            final int rows = stmt.executeUpdate();
            releaseStatement(stmt);

            return rows;
        }
    }

    /**
     * Get all users with credentials
     */
    private class GetAllUsers extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT userid FROM " + CRED_TABLE_NAME;

        GetAllUsers() {
            super(SQL_STRING);
        }

        /**
         * Get the list of all users who have credentials in the credentials table.
         * @return List of Strings describing users
         * @throws SQLException
         */
        public List<String> execute() throws SQLException {
            String user;
            PreparedStatement stmt = getStatement(fConn);
            try {
                // try-with-resources closes the result set before the finally block releases the
                // statement.
                try (ResultSet rs = stmt.executeQuery()) {
                    List<String> userList = new ArrayList<String>();

                    while (rs.next()) {
                        // The userid column holds the UserIdentity object, so its name is read
                        // from the object rather than converted as a string.
                        final UserIdentity userID = (UserIdentity)rs.getObject(1);
                        user = userID == null ? null : userID.getSimpleUsername();
                        // NULL values are skipped, so the list can be shorter than the number of
                        // rows.
                        if (user != null) {
                            userList.add(user);
                        }
                    }

                    return userList;
                }
            } finally {
                releaseStatement(stmt);
            }
        }
    }
}
