/*
 * Stores user credentials in an H2 table, one row per user identity and credential role, through
 * one JDBC connection taken from a DatabaseConnectionPool at construction. Each SQL operation is
 * an inner CachedPreparedStatement subclass that binds parameters on fConn, runs, and hands the
 * statement back through releaseStatement. Public methods guard these with one read-write lock:
 * changes take the exclusive write lock, lookups the shared read lock. SQLExceptions are logged
 * and rethrown as CredentialStorageException subclasses with distinct error codes, and the batch
 * methods apply all rows in one transaction. close returns the connection to the pool.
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
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class H2CredentialStorage implements CredentialStorage {
    
    /**
     * One instance of each statement object is built per storage object and reused for every call;
     * all of them bind against the shared fConn.
     */
    private transient InsertCreds fInsertCreds;
    private transient UpdateCreds fUpdateCreds;
    private transient SelectCredsByUser fSelectCredsByUser;
    private transient SelectCredsByUserAndRole fSelectCredsByUserAndRole;
    private transient DeleteCreds fDeleteCreds;
    
    private transient DatabaseConnectionPool fDatabaseConnectionPool;
    /**
     * The only connection this object uses; every statement and the batch transaction run on it,
     * so autocommit changes in the batch path affect every statement object.
     */
    private transient Connection fConn;   
    
    /**
     * Both locks come from one ReentrantReadWriteLock, so any number of lookups may run together,
     * but a write waits for all of them and excludes everything else while it runs.
     */
    private transient ReadWriteLock fRWLock = new ReentrantReadWriteLock();
    private transient Lock fReadLock = fRWLock.readLock();
    private transient Lock fWriteLock = fRWLock.writeLock();
    
    /**
     * Table name shared by all SQL strings below; the column names creds, user and role used in
     * them must match the table's definition.
     */
    private static final String CRED_TABLE_NAME = "cred_table";

    public H2CredentialStorage(final DatabaseConnectionPool pDatabaseConnectionPool) throws StorageInitException {
        fDatabaseConnectionPool = pDatabaseConnectionPool; 
        // The connection is opened before initializeStatements, since the statement objects read
        // fConn whenever they run.
        fConn = fDatabaseConnectionPool.openConnectionToDatabase();
        assert(fConn != null) : "Exceeded maximum number of connections to the database";
        initializeStatements();
    }

    /**
     * The statement objects hold only their SQL text here; they bind to fConn at execution time,
     * not at construction.
     */
    private void initializeStatements() {
        fInsertCreds = new InsertCreds();
        fUpdateCreds = new UpdateCreds();
        fSelectCredsByUser = new SelectCredsByUser();
        fSelectCredsByUserAndRole = new SelectCredsByUserAndRole();
        fDeleteCreds = new DeleteCreds();        
    }    
    
    //
    // CredentialStorage Methods
    //
    @Override
    public void close() throws StorageException {
        // Hands the connection back to the pool; the cached statement objects are not closed by
        // this method.
        fDatabaseConnectionPool.closeConnection(fConn);
    }
    
    @Override
    public void putCredentials(final TransferableCredentials pCredentials, final CredentialRole role) throws CredentialStorageException {
        // A null argument is ignored without error, so the caller gets no sign that nothing was
        // stored.
        if (pCredentials == null) {
            return; // do not store null credentials
        }
        final UserIdentity useridentity = pCredentials.getUserIdentity();
        // The write lock excludes all readers and writers during the insert and is released in
        // finally even when the insert throws.
        fWriteLock.lock();
        try {
            fInsertCreds.execute(useridentity, pCredentials, role);
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to write credentials to the H2 database", ex);
            throw new H2WriteCredentialsException(ex);
        } finally {
            fWriteLock.unlock();
        }
    }
            
    
    /**
     * Each private exception subclass wraps the SQLException as its cause under its own
     * CredentialStorageErrorCode, so callers can tell which operation failed.
     */
    private static final class H2WriteCredentialsException extends CredentialStorageException {

        H2WriteCredentialsException(final SQLException ex) {
            super(CredentialStorageErrorCode.H2WriteCredentialsError, ex);
        }

    }


    @Override
    public void putMultipleCredentials(final Map<CredentialRole, TransferableCredentials> pCredentials) throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // All entries go in one transaction using fInsertCreds; an empty map commits nothing
            // and returns normally.
            atomicallyWriteMultipleCredentials(pCredentials, fInsertCreds);
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to put multiple credentials in H2 database Stored" +
                    " credentials potentially in an inconsistent state", ex);
            throw new H2WriteMultipleCredentialsException(ex);
        } finally {
            fWriteLock.unlock();
        }       
    }
    
    private static final class H2WriteMultipleCredentialsException extends CredentialStorageException {
        H2WriteMultipleCredentialsException(final SQLException ex) {
            super(CredentialStorageErrorCode.H2WriteMultipleCredentialsError, ex);
        }
    }

    @Override
    public void updateCredentials(final TransferableCredentials pCredentials, final CredentialRole role) throws CredentialStorageException{
        if (pCredentials == null) {
            return; // do not store null credentials
        }
        final UserIdentity useridentity = pCredentials.getUserIdentity();
        fWriteLock.lock();
        try {
            // The affected-row count is discarded, so updating a user and role with no existing
            // row changes nothing and reports no error.
            fUpdateCreds.execute(useridentity, pCredentials, role);
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update credentials in the H2 database", ex);
            throw new H2UpdateCredentialsException(ex);
        } finally {
            fWriteLock.unlock();
        }
    }

    
    private static final class H2UpdateCredentialsException extends CredentialStorageException {
        H2UpdateCredentialsException(final SQLException ex) {
            super(CredentialStorageErrorCode.H2UpdateCredentialsError, ex);
        }
    }

    @Override
    public void updateMultipleCredentials(final Map<CredentialRole, TransferableCredentials> pCredentials) throws CredentialStorageException{
        fWriteLock.lock();
        try {
            // Same transactional path as putMultipleCredentials but with UPDATE, so map entries
            // without a matching row change nothing and raise no error.
            atomicallyWriteMultipleCredentials(pCredentials, fUpdateCreds);
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to update multiple credentials in H2 database Stored" +
                    " credentials potentially in an" +
                    " inconsistent state", ex);
            throw new H2UpdateMultipleCredentialsException(ex);
        } finally {
            fWriteLock.unlock();
        }
    }
    
    private static final class H2UpdateMultipleCredentialsException extends CredentialStorageException {
        H2UpdateMultipleCredentialsException(final SQLException ex) {
            super(CredentialStorageErrorCode.H2UpdateMultipleCredentialsError, ex);
        }
    }
    
    
    private void atomicallyWriteMultipleCredentials(final Map<CredentialRole, TransferableCredentials> pCredentials,
            final InsertOrUpdateCredentials insertOrUpdate) throws SQLException {
        try {
            // Turning autocommit off makes each execute join one transaction until commit or
            // rollback; both callers hold the write lock, so no other statement runs on fConn
            // meanwhile.
            fConn.setAutoCommit(false);
            for (Map.Entry<CredentialRole, TransferableCredentials> credential : pCredentials.entrySet()) {
                final TransferableCredentials cred = credential.getValue();
                // The map key supplies the role and the value's own identity supplies the user, so
                // entries in one map can target different users; a null value throws
                // NullPointerException here and rolls back everything.
                final UserIdentity userIdentity = cred.getUserIdentity();
                insertOrUpdate.execute(userIdentity, cred, credential.getKey());
            }
            fConn.commit();
        } catch (SQLException | RuntimeException s) {
            // Rollback also covers runtime failures such as a null map, and the original exception
            // is rethrown unchanged; if rollback itself throws, that SQLException propagates
            // instead.
            fConn.rollback();
            throw s;
        } finally {
            // Autocommit is restored on every exit so later single-row calls on the shared
            // connection commit immediately again.
            fConn.setAutoCommit(true);
        }

    }


    @Override
    public TransferableCredentials getCredentials(final UserIdentity pUserIdentity, final CredentialRole role) throws CredentialStorageException, CredentialsNotFoundException {
        fReadLock.lock();
        try {
            // The lookup yields null when no row matches user and role; that case is turned into
            // CredentialsNotFoundException rather than returned.
            final TransferableCredentials credentials = fSelectCredsByUserAndRole.execute(pUserIdentity, role);
            if (credentials == null) {
                throw new CredentialsNotFoundException(pUserIdentity);
            }
            return credentials;
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve credentials from the H2 database", ex);
            throw new H2GetCredentialsException(ex);
        } finally {
            fReadLock.unlock();
        }
    }
   
    
    private static final class H2GetCredentialsException extends CredentialStorageException {

        H2GetCredentialsException(final SQLException ex) {
            super(CredentialStorageErrorCode.H2GetCredentialsError, ex);
        }

    }
    
    @Override
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(final UserIdentity pUserIdentity) throws CredentialStorageException, CredentialsNotFoundException {
        fReadLock.lock();
        try {
            final Map<CredentialRole, TransferableCredentials> credentials = fSelectCredsByUser.execute(pUserIdentity);
            // An empty map means no rows for this user and is reported as
            // CredentialsNotFoundException; otherwise each role found appears once as a key.
            if (credentials.isEmpty()) {
                throw new CredentialsNotFoundException(pUserIdentity);
            }
            return credentials;
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve credentials from the H2 database", ex);
            throw new H2GetCredentialsException(ex);
        } finally {
            fReadLock.unlock();
        }
    }
        
    @Override
    public void deleteCredentials(final UserIdentity pUserIdentity) throws CredentialStorageException {
        fWriteLock.lock();
        try {
            // Removes every row for the user across all roles; zero matching rows is not treated
            // as an error.
            fDeleteCreds.execute(pUserIdentity);
        } catch (SQLException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Credentials not removed from the job manager database", ex);
            throw new H2RemoveCredentialsException(ex);
        } finally {
            fWriteLock.unlock();
        }
    }
    
    private static final class H2RemoveCredentialsException extends CredentialStorageException {

        H2RemoveCredentialsException(final SQLException ex) {
            super(CredentialStorageErrorCode.H2RemoveCredentialsError, ex);
        }

    }
    
    //
    // Insert Credentials
    //
    private class InsertCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        /**
         * Positional VALUES means the three parameters must follow the table's column order, which
         * the setObject calls take to be creds, user, role.
         */
        private static final String SQL_STRING =
            "INSERT INTO " + CRED_TABLE_NAME + 
            " VALUES(?,?,?)";
        
        InsertCreds() {
            super(SQL_STRING);
        }

        @Override
        public int execute(final UserIdentity userIdentity, final TransferableCredentials pCredentials, final CredentialRole role) throws SQLException {
            PreparedStatement pstmt = getStatement(fConn);
            try {
                pstmt.setObject(1, pCredentials);
                pstmt.setObject(2, userIdentity);
                // The role is stored by its enum name as VARCHAR so SelectCredsByUser can map it
                // back with CredentialRole.valueOf.
                pstmt.setObject(3, role.name(), Types.VARCHAR);
                return pstmt.executeUpdate();
            } finally {
                releaseStatement(pstmt);
            }
        }
        

    }
    
    //
    // Update Credentials
    //
    private class UpdateCreds extends CachedPreparedStatement implements InsertOrUpdateCredentials {
        private static final String SQL_STRING =
            "UPDATE " + CRED_TABLE_NAME +
            " SET creds = ? WHERE user = ? AND role = ?"; 

        UpdateCreds() {
            super(SQL_STRING);
        }

        @Override
        public int execute(final UserIdentity userIdentity, final TransferableCredentials pCredentials, final CredentialRole role) throws SQLException {
            PreparedStatement pstmt  = getStatement(fConn);
            pstmt.setObject(1, pCredentials);
            pstmt.setObject(2, userIdentity);
            pstmt.setObject(3, role.name(), Types.VARCHAR);
            // Returns the number of rows matched, 0 when no row has this user and role.
            final int rows = pstmt.executeUpdate();
            releaseStatement(pstmt);
            return rows;
        }
        
    }
    
    /**
     * Lets atomicallyWriteMultipleCredentials run either the insert or the update through the same
     * loop.
     */
    private static interface InsertOrUpdateCredentials {
        int execute(UserIdentity identity, TransferableCredentials credentials, CredentialRole role) throws SQLException ;
    }
           
    //
    // Select Credentials by User ID
    //

    private class SelectCredsByUser extends CachedPreparedStatement {
        private static final String SQL_STRING =
            "SELECT creds, role FROM " + CRED_TABLE_NAME + 
            " WHERE user = ?";
        
        SelectCredsByUser() {
            super(SQL_STRING);
        }

        public Map<CredentialRole, TransferableCredentials> execute(final UserIdentity pUserIdentity)
        throws SQLException {
            PreparedStatement pstmt = getStatement(fConn);
            try {
                pstmt.setObject(1, pUserIdentity);
                final Map<CredentialRole, TransferableCredentials> credentials = new HashMap<CredentialRole, TransferableCredentials>();
                // try-with-resources closes the result set before the statement is released, even
                // when reading a row fails.
                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        TransferableCredentials cred = (TransferableCredentials) rs.getObject(1);
                        // A role string with no matching CredentialRole constant throws
                        // IllegalArgumentException; if two rows share a role, the later row
                        // overwrites the earlier one in the map.
                        CredentialRole role = CredentialRole.valueOf(rs.getString(2));
                        credentials.put(role, cred);
                    }
                }
                return credentials;
            } finally {
                releaseStatement(pstmt);
            }
        }             
    }    
    
    //
    // Select Credentials by User ID And Role
    //
    private class SelectCredsByUserAndRole extends CachedPreparedStatement {
        private static final String SQL_STRING =
            "SELECT creds FROM " + CRED_TABLE_NAME + 
            " WHERE user = ? AND role = ?";
        
        SelectCredsByUserAndRole() {
            super(SQL_STRING);
        }

        public TransferableCredentials execute(final UserIdentity pUserIdentity, final CredentialRole role)
        throws SQLException {
            PreparedStatement pstmt = getStatement(fConn);
            pstmt.setObject(1, pUserIdentity);
            pstmt.setObject(2, role.name(), Types.VARCHAR);
            final ResultSet rs = pstmt.executeQuery();
          
            TransferableCredentials credentials = null;
            // Only the first matching row is read; any further rows with the same user and role
            // are ignored.
            if (rs.next()) {
                credentials = (TransferableCredentials) rs.getObject(1);
            }
            rs.close();
            releaseStatement(pstmt);
            return credentials;
        }

             
    }   
    
    //
    // Delete credentials
    //
    private class DeleteCreds extends CachedPreparedStatement {
        private static final String SQL_STRING =
            "DELETE FROM " + CRED_TABLE_NAME + 
            " WHERE user = ?";
        
        DeleteCreds() {
            super(SQL_STRING);
        }
        
        public int execute(final UserIdentity pUserIdentity) throws SQLException {
            PreparedStatement pstmt = getStatement(fConn);
            pstmt.setObject(1, pUserIdentity);
            final int rows = pstmt.executeUpdate();
            releaseStatement(pstmt);
            return rows;
        }

    }


}
