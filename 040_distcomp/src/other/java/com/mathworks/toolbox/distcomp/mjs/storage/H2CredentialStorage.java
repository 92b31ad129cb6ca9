/*
 * Stores credentials per user and role in one H2 table, using a single connection taken from a
 * DatabaseConnectionPool at construction and handed back by close. The put, update, get and delete
 * methods each take the read or write half of a ReentrantReadWriteLock, then delegate to one of
 * five inner statement classes built on CachedPreparedStatement, which bind parameters on the
 * shared fConn. SQL failures are logged and rethrown as operation-specific
 * CredentialStorageException subclasses, while lookups that find nothing throw
 * CredentialsNotFoundException. Both multi-credential writes share one transaction helper that
 * switches off auto-commit on fConn, so they must run under the write lock.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressWarnings("serial")
public class H2CredentialStorage implements CredentialStorage {
    /** The H2 table names of our storage location. */
    private static final String CRED_TABLE_NAME = "cred_table";

    /** Cached statements. */
    private transient InsertCreds fInsertCreds;
    private transient UpdateCreds fUpdateCreds;
    private transient SelectCredsByUser fSelectCredsByUser;
    private transient SelectCredsByUserAndRole fSelectCredsByUserAndRole;
    private transient DeleteCreds fDeleteCreds;

    /**
     * Pool that supplied fConn; close returns fConn to it so the pool's open-connection count goes
     * back down.
     */
    private transient DatabaseConnectionPool fDatabaseConnectionPool;
    /**
     * One connection shared by every statement object. Its auto-commit mode is changed during
     * multi-credential writes, which is one reason all writes take the write lock.
     */
    private transient Connection fConn;

    /**
     * Lookups may run alongside each other, but any insert, update or delete excludes readers and
     * other writers on the shared connection.
     */
    private transient ReadWriteLock fRWLock = new ReentrantReadWriteLock();
    private transient Lock fReadLock = fRWLock.readLock();
    private transient Lock fWriteLock = fRWLock.writeLock();

    public H2CredentialStorage(DatabaseConnectionPool databaseConnectionPool) throws StorageInitException {
        fDatabaseConnectionPool = databaseConnectionPool;
        // H2DatabaseConnectionPool returns null instead of throwing once its connection limit is
        // reached, which is the case the assert below checks.
        fConn = fDatabaseConnectionPool.openConnectionToDatabase();
        assert fConn != null : "Exceeded maximum number of connections to the database";
        initializeStatements();
    }

    /**
     * Builds one wrapper per SQL statement. They are reused for the object's lifetime and read
     * fConn only when executed.
     */
    private void initializeStatements() {
        fInsertCreds = new InsertCreds();
        fUpdateCreds = new UpdateCreds();
        fSelectCredsByUser = new SelectCredsByUser();
        fSelectCredsByUserAndRole = new SelectCredsByUserAndRole();
        fDeleteCreds = new DeleteCreds();
    }

    @Override
    public void close() throws StorageException {
        // The pool closes the connection and lowers its count. fConn is never reopened, so this
        // object cannot be used after close.
        fDatabaseConnectionPool.closeConnection(fConn);
    }

    @Override
    public void putCredentials(TransferableCredentials creds, CredentialRole role) throws CredentialStorageException {
        // A null credential is ignored rather than rejected, and no row is written.
        if (creds == null) {
            return;
        }
        // The row's user key comes from the credentials themselves, so callers pass only the role.
        final UserIdentity userIdentity = creds.getUserIdentity();

        fWriteLock.lock();
        try {
            // This is a plain INSERT. Because of the table's UNIQUE(userid, role) constraint, a
            // second put for the same pair fails with an SQLException and is reported as
            // H2WriteCredentialsException; updateCredentials replaces an existing row.
            fInsertCreds.execute(userIdentity, creds, role);
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER
                       .log(DistcompLevel.ONE, "Failed to write credentials to the H2 database", sqlE);
            throw new H2WriteCredentialsException(sqlE);
        } finally {
            fWriteLock.unlock();
        }
    }

    /**
     * Indicates that credentials were not successfully written to the H2 database
     */
    private static final class H2WriteCredentialsException extends CredentialStorageException {
        H2WriteCredentialsException(final SQLException sqlE) {
            super(CredentialStorageErrorCode.H2WriteCredentialsError, sqlE);
        }
    }

    @Override
    public void putMultipleCredentials(final Map<CredentialRole, TransferableCredentials> rolesToCredentialsMap)
        throws CredentialStorageException {
        // We have to distinguish the Update from Put API when writing multiple credentials
        // because we need to guarantee that ALL pre-existing credentials are updated OR all are newly put
        fWriteLock.lock();
        try {
            // Passes the INSERT wrapper, so every role in the map is inserted in one transaction.
            // A duplicate for any one role rolls back the whole map.
            atomicallyWriteMultipleCredentials(rolesToCredentialsMap, fInsertCreds);
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to put multiple credentials in H2 database "
                                                       + "Stored credentials potentially in an inconsistent state",
                                                   sqlE);
            throw new H2WriteMultipleCredentialsException(sqlE);
        } finally {
            fWriteLock.unlock();
        }
    }

    /**
     * Indicates that credentials were not successfully written to the H2 database
     */
    private static final class H2WriteMultipleCredentialsException extends CredentialStorageException {
        H2WriteMultipleCredentialsException(final SQLException sqlE) {
            super(CredentialStorageErrorCode.H2WriteMultipleCredentialsError, sqlE);
        }
    }

    @Override
    public void updateCredentials(TransferableCredentials creds, CredentialRole role) throws CredentialStorageException {
        if (creds == null) {
            return;
        }
        final UserIdentity userIdentity = creds.getUserIdentity();

        fWriteLock.lock();
        try {
            // An UPDATE with no matching (userid, role) row affects zero rows. The count is
            // discarded, so updating credentials that were never stored succeeds silently.
            fUpdateCreds.execute(userIdentity, creds, role);
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update credentials in the H2 database",
                                   sqlE);
            throw new H2UpdateCredentialsException(sqlE);
        } finally {
            fWriteLock.unlock();
        }
    }

    /**
     * Indicates that credentials were not successfully updated in the H2 database
     */
    private static final class H2UpdateCredentialsException extends CredentialStorageException {
        H2UpdateCredentialsException(final SQLException sqlE) {
            super(CredentialStorageErrorCode.H2UpdateCredentialsError, sqlE);
        }
    }

    /**
     * A role with no existing row affects zero rows and does not fail the batch; only a thrown
     * exception rolls it back.
     */
    @Override
    public void updateMultipleCredentials(final Map<CredentialRole, TransferableCredentials> rolesToCredentialsMap)
        throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Same transaction helper as putMultipleCredentials, but run with the UPDATE wrapper.
            atomicallyWriteMultipleCredentials(rolesToCredentialsMap, fUpdateCreds);
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Failed to update multiple credentials in H2 database "
                    + "Stored credentials potentially in an inconsistent state", sqlE);
            throw new H2UpdateMultipleCredentialsException(sqlE);
        } finally {
            fWriteLock.unlock();
        }
    }

    /**
     * Indicates that multiple credentials were not successfully updated in the H2 database
     */
    private static final class H2UpdateMultipleCredentialsException extends CredentialStorageException {
        H2UpdateMultipleCredentialsException(final SQLException sqlE) {
            super(CredentialStorageErrorCode.H2UpdateMultipleCredentialsError, sqlE);
        }
    }

    /**
     * Runs the given statement once per map entry inside one transaction on fConn. Callers must
     * hold the write lock because auto-commit is a setting of the whole connection. For example,
     * with a map of two roles where the second insert hits the unique constraint, the rollback
     * also undoes the first row, so neither is stored. An empty map simply commits an empty
     * transaction.
     */
    private void atomicallyWriteMultipleCredentials(final Map<CredentialRole, TransferableCredentials> rolesToCredentialsMap,
                                                    final InsertOrUpdateCredentials insertOrUpdateStmt) throws SQLException {
        try {
            fConn.setAutoCommit(false);
            for (Map.Entry<CredentialRole, TransferableCredentials> entry : rolesToCredentialsMap
                .entrySet()) {
                TransferableCredentials cred = entry.getValue();
                // The user is taken from each credential, not from the map key. A null value here
                // throws NullPointerException, which the RuntimeException branch below also rolls
                // back.
                UserIdentity user = cred.getUserIdentity();
                insertOrUpdateStmt.execute(user, cred, entry.getKey());
            }
            fConn.commit();
        } catch (final SQLException | RuntimeException sqlE) {
            // If rollback itself throws, its SQLException propagates instead of the original
            // failure.
            fConn.rollback();
            throw sqlE;
        } finally {
            // Restored in finally so that later single-row writes commit immediately again,
            // whether or not the batch succeeded.
            fConn.setAutoCommit(true);
        }
    }

    @Override
    public TransferableCredentials getCredentials(UserIdentity userIdentity, CredentialRole role)
        throws CredentialStorageException, CredentialsNotFoundException {
        fReadLock.lock();
        try {
            final TransferableCredentials creds = fSelectCredsByUserAndRole.execute(userIdentity, role);
            // The select yields null when no row matches. CredentialsNotFoundException is not an
            // SQLException, so it passes through the catch below unchanged.
            if (creds == null) {
                throw new CredentialsNotFoundException(userIdentity);
            }
            return creds;
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Failed to retrieve credentials from the H2 database", sqlE);
            throw new H2GetCredentialsException(sqlE);
        } finally {
            fReadLock.unlock();
        }
    }

    /**
     * Indicates that credentials were not successfully read from the H2 database
     */
    private static final class H2GetCredentialsException extends CredentialStorageException {
        H2GetCredentialsException(final SQLException sqlE) {
            super(CredentialStorageErrorCode.H2GetCredentialsError, sqlE);
        }
    }

    @Override
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(UserIdentity userIdentity)
                    throws CredentialStorageException, CredentialsNotFoundException {
        fReadLock.lock();
        try {
            final Map<CredentialRole, TransferableCredentials> allCreds = fSelectCredsByUser
                            .execute(userIdentity);
            // The select returns an empty map, never null, for a user with no rows, so emptiness
            // is the not-found signal here.
            if (allCreds.isEmpty()) {
                throw new CredentialsNotFoundException(userIdentity);
            }
            return allCreds;
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "Failed to retrieve credentials from the H2 database", sqlE);
            throw new H2GetCredentialsException(sqlE);
        } finally {
            fReadLock.unlock();
        }
    }

    @Override
    public void deleteCredentials(UserIdentity userIdentity) throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Removes the user's row for every role. The affected-row count is ignored, so
            // deleting an unknown user is not an error.
            fDeleteCreds.execute(userIdentity);
        } catch (final SQLException sqlE) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Credentials not removed from the job manager database", sqlE);
            throw new H2RemoveCredentialsException(sqlE);
        } finally {
            fWriteLock.unlock();
        }
    }

    /**
     * Indicates that credentials were not successfully removed from the H2 database
     */
    private static final class H2RemoveCredentialsException extends CredentialStorageException {
        H2RemoveCredentialsException(final SQLException sqlE) {
            super(CredentialStorageErrorCode.H2RemoveCredentialsError, sqlE);
        }
    }

    /**
     * The positional VALUES(?,?,?) must follow the table's column order creds, userid, role, as
     * defined in H2DatabaseConnectionPool.createCredTableString.
     */
    private class InsertCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        private static final String SQL_STRING = "INSERT INTO " + CRED_TABLE_NAME + " VALUES(?,?,?)";

        InsertCreds() {
            super(SQL_STRING);
        }

        @Override
        public int execute(final UserIdentity userIdentity, final TransferableCredentials creds, final CredentialRole role)
            throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setObject(1, creds);
                stmt.setObject(2, userIdentity);
                // The role is stored by its enum name so that the selects can turn it back into a
                // role with CredentialRole.valueOf.
                stmt.setObject(3, role.name(), java.sql.Types.VARCHAR);

                return stmt.executeUpdate();
            } finally {
                // Releasing in finally returns the cached statement even when executeUpdate
                // throws.
                releaseStatement(stmt);
            }
        }
    }

    private class UpdateCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        /**
         * Only the creds column changes; userid and role pick the row to overwrite.
         */
        private static final String SQL_STRING = "UPDATE " + CRED_TABLE_NAME
            + " SET creds = ? WHERE userid = ? AND role = ?";

        UpdateCreds() {
            super(SQL_STRING);
        }

        @Override
        public int execute(final UserIdentity userIdentity, final TransferableCredentials creds, final CredentialRole role)
            throws SQLException {

            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, creds);
            stmt.setObject(2, userIdentity);
            stmt.setObject(3, role.name(), java.sql.Types.VARCHAR);

            final int rowsAffected = stmt.executeUpdate();

            releaseStatement(stmt);
            return rowsAffected;
        }
    }

    /**
     * Gathers all of a user's rows into a map keyed by role.
     */
    private class SelectCredsByUser extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT creds, role FROM " + CRED_TABLE_NAME
                        + " WHERE userid = ?";

        SelectCredsByUser() {
            super(SQL_STRING);
        }

        public Map<CredentialRole, TransferableCredentials> execute(final UserIdentity userIdentity)
                        throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setObject(1, userIdentity);

                final Map<CredentialRole, TransferableCredentials> allCreds = new HashMap<CredentialRole, TransferableCredentials>();
                // try-with-resources closes the ResultSet before the statement is released in the
                // outer finally.
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        TransferableCredentials tmp = (TransferableCredentials) rs.getObject(1);
                        // A stored role name that is not a CredentialRole constant makes valueOf
                        // throw IllegalArgumentException. Because of UNIQUE(userid, role), no key
                        // is ever overwritten in the map.
                        allCreds.put(CredentialRole.valueOf(rs.getString(2)), tmp);
                    }
                }
                return allCreds;
            } finally {
                releaseStatement(stmt);
            }
        }
    }

    private class SelectCredsByUserAndRole extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT creds FROM " + CRED_TABLE_NAME
            + " WHERE userid = ? AND role = ?";

        SelectCredsByUserAndRole() {
            super(SQL_STRING);
        }

        public TransferableCredentials execute(final UserIdentity userIdentity, final CredentialRole role) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, userIdentity);
            stmt.setObject(2, role.name(), java.sql.Types.VARCHAR);

            final ResultSet rs = stmt.executeQuery();

            TransferableCredentials tmp = null;
            // At most one row can match because of the unique constraint, so only the first row is
            // read; with no row, null is returned.
            if (rs.next()) {
                tmp = (TransferableCredentials) rs.getObject(1);
            }

            rs.close();

            releaseStatement(stmt);
            return tmp;
        }
    }

    private class DeleteCreds extends CachedPreparedStatement {
        private static final String SQL_STRING = "DELETE FROM " + CRED_TABLE_NAME
            + " WHERE userid = ?";

        DeleteCreds() {
            super(SQL_STRING);
        }

        /**
         * Returns the number of rows removed, one per stored role of the user.
         */
        public int execute(final UserIdentity userIdentity) throws SQLException {
            final PreparedStatement stmt = getStatement(fConn);
            stmt.setObject(1, userIdentity);

            final int rowsAffected = stmt.executeUpdate();

            releaseStatement(stmt);
            return rowsAffected;
        }
    }

    /**
     * Lets atomicallyWriteMultipleCredentials run either InsertCreds or UpdateCreds through the
     * same loop.
     */
    private interface InsertOrUpdateCredentials {
        /**
         * Writes to credential storage given the TransferableCredentials, user identity, and role.
         * 
         * @param userIdentity - The user identity associated with the credentials.
         * @param transferableCredentials - The credentials.
         * @param role - The user's role.
         * @return  The number of rows affected.
         * @throws SQLException thrown when there is an error writing to the database.
         */
        public int execute(final UserIdentity userIdentity, final TransferableCredentials transferableCredentials,
                           final CredentialRole role) throws SQLException;
    }
}
