/*
 * Keeps the file path and size of each stored blob in one H2 table, keyed by data id, and puts a
 * per-id cache in front of the reads and writes. Each public method that touches the cache first
 * locks the data id to get a token, then calls one of the inner prepared-statement classes. Those
 * classes bind parameters on the single connection opened in the constructor, run the SQL and
 * release the statement. Every statement that changes the table holds one shared semaphore, so
 * writes run one at a time while queries do not wait. Each SQLException is logged and rethrown as
 * a DataStorageException subclass carrying a BlobFileErrorCode.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.storage.Cache;
import com.mathworks.toolbox.distcomp.mjs.storage.CachedPreparedStatement;
import com.mathworks.toolbox.distcomp.mjs.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseConnectionPool;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * H2 database storage of blob file information.
 * <p>
 * Note: The database must already be initialized by the caller of this class.
 */
public class H2BlobFileStorage implements BlobFileStorage {

    /** Cache of blob files indexed by their data id. */
    private transient Cache<Uuid, BlobFile> fBlobFileCache;

    /** Connection to the database via JDBC. */
    private transient Connection fConn;

    /** Pool to obtain connections to the database. */
    private transient DatabaseConnectionPool fDatabaseConnectionPool;

    /**
     * One statement object per SQL operation, created once per storage instance; all of them run
     * on fConn and take their write lock from fDataTableWriteLock.
     */
    private transient final GetBlobFile fGetBlobFile = new GetBlobFile();
    private transient final GetAllDataForJob fGetAllDataForJob = new GetAllDataForJob();
    private transient final InsertData fInsertData = new InsertData();
    private transient final UpdateData fUpdateData = new UpdateData();
    private transient final DeleteData fDeleteData = new DeleteData();
    private transient final CopyData fCopyData = new CopyData();
    private transient final SelectDataIDByJobIDAndKey fSelectDataIDByJobIDAndKey = new SelectDataIDByJobIDAndKey();
    private transient final SelectAllKeysForJob fSelectAllKeysForJob = new SelectAllKeysForJob();
    private transient final AssociateDataWithKey fAssociateDataWithKey = new AssociateDataWithKey();
    private transient final DisassociateDataWithKey fDisassociateDataWithKey = new DisassociateDataWithKey();

    /** Name of the database table used to store data information for all jobs and tasks. */
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";
    
    /**
     * Name of the database sequence to automatically generate sequence numbers in the blob file
     * information database table.
     */
    private static final String DATA_SEQUENCE_NAME = "data_seq_key";
    /**
     * Quoted version of the sequence name for insertion into SQL strings.
     */
    private static final String QUOTED_DATA_SEQUENCE_NAME = "'" + DATA_SEQUENCE_NAME + "'";
    
    /** Ensures that all writes to the table are sequential. */
    private Semaphore fDataTableWriteLock = new Semaphore(1, true);
    /**
     * Used only by GetBlobFile to turn a stored path and size back into a BlobFile.
     */
    private BlobFileFactory fBlobFileFactory;

    /**
     * Constructs an instance of the H2BlobFileStorage class.
     *
     * @param databaseConnectionPool
     *            Pool to obtain connections to the database
     * @throws StorageInitException
     *             If no connection to the database can be opened
     */
    public H2BlobFileStorage(final Cache<Uuid, BlobFile> blobFileCache, final DatabaseConnectionPool databaseConnectionPool, final BlobFileFactory blobFileFactory)
        throws StorageInitException {
        // The factory and cache are assigned before the connection is opened, so they are already
        // set if opening the connection fails.
        fBlobFileFactory = blobFileFactory;
        fBlobFileCache = blobFileCache;
        // Connect to the database
        fConn = databaseConnectionPool.openConnectionToDatabase();
        // A pool that cannot open a connection returns null rather than throwing, so the
        // constructor turns that into a StorageInitException. This means the object never exists
        // without a connection.
        if (fConn == null) {
            throw new StorageInitException(new mjs.DatabaseNotFound());
        }
        // The pool is kept so that close can hand the same connection back to it.
        fDatabaseConnectionPool = databaseConnectionPool;
    }
    
    /**
     * Clears the cache first and then hands the connection back to the pool. Every statement
     * object uses fConn, so all of them depend on this connection.
     */
    public void close() throws StorageException {
        fBlobFileCache.clear();
        fDatabaseConnectionPool.closeConnection(fConn);
    }
    
    /**
     * Locks the data id's cache entry, then tries the cache before the database. If neither has an
     * entry, this throws BlobFileNotFoundException. A result read from the database is returned
     * without being stored in the cache.
     */
    public BlobFile getBlobFile(final Uuid dataId) throws DataStorageException {
        // Try-with-resources releases the cache lock for this id on every exit, including when an
        // exception is thrown.
        try (Cache.CacheToken token = fBlobFileCache.lock(dataId)) {
            BlobFile blobFile = fBlobFileCache.get(token);
            // A cache miss falls through to a query of the filepath and dataSize columns for this
            // id.
            if (blobFile == null) {
                blobFile = fGetBlobFile.execute(dataId);
            }
            if (blobFile == null) {
                throw new BlobFileNotFoundException();
            }
            return blobFile;
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to read blob file information from H2 database", sqle);
            throw new GetBlobFileException(sqle);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to retrieve blob file", e);
            throw new GetBlobFileException(e);
        }
    }
    
    private static final class BlobFileNotFoundException extends DataNotFoundException {
        BlobFileNotFoundException() {
            super(BlobFileErrorCode.BlobFileNotFoundError);
        }
    }

    private static final class GetBlobFileException extends DataStorageException {

        GetBlobFileException(final Exception cause) {
            super(BlobFileErrorCode.GetBlobFileError, cause);
        }
    }

    /**
     * Returns the data id of every row whose jobid matches, whether or not the row also has a task
     * id. The cache is not consulted. A job with no rows gives an empty list, not null.
     */
    public List<Uuid> getDataForJobAndTasks(final Uuid jobId) throws DataStorageException {
        try {
            return fGetAllDataForJob.execute(jobId);
        } catch(SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to read blob file information from H2 database", sqle);
            throw new GetAllBlobFilesException(sqle);
        }
    }

    private static final class GetAllBlobFilesException extends DataStorageException {

        GetAllBlobFilesException(SQLException cause) {
            super(BlobFileErrorCode.GetAllBlobFilesError, cause);
        }

    }

    /**
     * Inserts a job-level row with a null task id while holding the id's cache lock. The blob is
     * cached only after the insert returns. If the insert throws, the cache is left as it was.
     */
    public void putBlobFileForJob(Uuid jobId, Uuid dataId, BlobFile blobFile) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(dataId)) {
            fInsertData.execute(jobId, dataId, blobFile);
            fBlobFileCache.put(token, blobFile);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to update H2 database with blob file information", sqle);
            throw new PutBlobFileInfoException(sqle);
        }
    }

    /**
     * Same as putBlobFileForJob, but the task id is stored in the row as well.
     */
    public void putBlobFileForTask(Uuid jobId, Uuid taskId, Uuid dataId, BlobFile blobFile) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(dataId)) {
            fInsertData.execute(jobId, taskId, dataId, blobFile);
            fBlobFileCache.put(token, blobFile);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to update H2 database with blob file information", sqle);
            throw new PutBlobFileInfoException(sqle);
        }
    }

    private static final class PutBlobFileInfoException extends DataStorageException {

        PutBlobFileInfoException(SQLException cause) {
            super(BlobFileErrorCode.PutBlobFileInfoError, cause);
        }
    }

    /**
     * Generates a fresh id and copies every row stored under dataId to that id. Each copy keeps
     * its job, task, path, size and key, and gets a new sequence number. The cache is not updated,
     * so the first getBlobFile for the copy reads the database. The new id is returned even when
     * no source row existed, because the copy statement's row count is not checked.
     */
    public Uuid copyBlobFile(Uuid dataId) throws DataStorageException {
        // Only enforced when assertions are enabled. Otherwise a null id fails later at
        // dataId.toString() inside CopyData.
        assert dataId != null : "cannot copy null data";
        try {
            Uuid copy = UuidFactory.generate();
            fCopyData.execute(dataId, copy);
            return copy;
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to copy blob file information in H2 database", sqle);
            throw new CopyBlobFileInfoException(sqle);
        }
    }

    private static final class CopyBlobFileInfoException extends DataStorageException {

        CopyBlobFileInfoException(SQLException cause) {
            super(BlobFileErrorCode.CopyBlobFileInfoError, cause);
        }
    }

    /**
     * Rewrites the path and size of the row with this id, then replaces the cached value, all
     * under the id's lock. If the update throws, the cache still holds the previous BlobFile.
     */
    public void updateBlobFile(Uuid dataId, BlobFile blobFile) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(dataId)) {
            fUpdateData.execute(dataId, blobFile);
            fBlobFileCache.put(token, blobFile);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to write blob file information to H2 database", sqle);
            throw new WriteBlobFileInfoException(sqle);
        }
    }
    
    private static final class WriteBlobFileInfoException extends DataStorageException {

        WriteBlobFileInfoException(SQLException cause) {
            super(BlobFileErrorCode.WriteBlobFileInfoError, cause);
        }
    }

    /**
     * Both steps run under the same id lock, so a concurrent getBlobFile for the id waits for them
     * to finish. The cache entry is dropped before the row is deleted. If the delete fails, the
     * next read comes from the database rather than from a stale cache entry.
     */
    public void removeBlobFile(Uuid dataId) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(dataId)) {
            fBlobFileCache.remove(token);
            fDeleteData.execute(dataId);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to delete blob file information from H2 database", sqle);
            throw new RemoveBlobFileInfoException(sqle);
        }
    }

    private static final class RemoveBlobFileInfoException extends DataStorageException {

        RemoveBlobFileInfoException(SQLException cause) {
            super(BlobFileErrorCode.RemoveBlobFileInfoError, cause);
        }
    }

    /**
     * Looks up a data id and its size by job and work-unit key. If no row matches, this returns
     * null rather than throwing. SelectDataIDByJobIDAndKey keeps at most one row.
     */
    public Pair<Uuid,Long> getDataIDForJobKey(Uuid jobId, String key) throws DataStorageException {
        try {
            return fSelectDataIDByJobIDAndKey.execute(jobId, key);
        } catch(SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to read blob file information from H2 database", sqle);
            throw new GetDataIDForJobKeyException(sqle);
        }
    }
    
    private static final class GetDataIDForJobKeyException extends DataStorageException {
        private static final long serialVersionUID = 1L;
        
        GetDataIDForJobKeyException(SQLException cause) {
            super(BlobFileErrorCode.ReadBlobFileInfoError, cause);
        }

    }

    /**
     * Returns the distinct, non-null work-unit keys for a job. Rows whose key was cleared with
     * clearJobKeyForDataID are left out. A job with no keyed rows gives an empty set.
     */
    public Set<String> getAllJobKeys(Uuid jobID) throws DataStorageException {
        try {
            return fSelectAllKeysForJob.execute(jobID);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to read blob file information from H2 database", sqle);
            throw new GetAllKeysForJobException(sqle);
        }
    }
    
    private static final class GetAllKeysForJobException extends DataStorageException {
        private static final long serialVersionUID = 1L;
        
        GetAllKeysForJobException(SQLException cause) {
            super(BlobFileErrorCode.ReadBlobFileInfoError, cause);
        }

    }

    /**
     * Writes the key onto every row stored under dataId. The update matches rows by data id alone,
     * so the jobId argument is not part of the SQL.
     */
    public void setJobKeyForDataID(Uuid jobId, String key, Uuid dataId) throws DataStorageException {
        try {
            fAssociateDataWithKey.execute(dataId, key);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to write blob file information to H2 database", sqle);
            throw new SetJobKeyForDataIDException(sqle);
        }
    }

    private static final class SetJobKeyForDataIDException extends DataStorageException {
        private static final long serialVersionUID = 1L;

        SetJobKeyForDataIDException(SQLException cause) {
            super(BlobFileErrorCode.WriteBlobFileInfoError, cause);
        }

    }

    /**
     * Sets the key column to SQL NULL for this data id. Afterwards getAllJobKeys skips the row,
     * and getDataIDForJobKey cannot match it, since "workUnitKey = ?" is never true for NULL.
     */
    public void clearJobKeyForDataID(Uuid dataId) throws DataStorageException {
        try {
            fDisassociateDataWithKey.execute(dataId);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ZERO, "Failed to write blob file information to H2 database", sqle);
            throw new ClearJobKeyForDataIDException(sqle);
        }
    }

    private static final class ClearJobKeyForDataIDException extends DataStorageException {
        private static final long serialVersionUID = 1L;

        ClearJobKeyForDataIDException(SQLException cause) {
            super(BlobFileErrorCode.WriteBlobFileInfoError, cause);
        }

    }

    /**
     * Internal implementation of a cached prepared statement
     */
    private final class GetBlobFile extends CachedPreparedStatement {
        /**
         * The query selects filepath as column 1 and dataSize as column 2. execute reads the
         * result by these positions, so the order here must stay the same.
         */
        private static final String SQL_STRING = "SELECT " + "filepath, " + "dataSize " + "FROM " + BLOBFILE_TABLE_NAME + " " + "WHERE dataid = ?";

        GetBlobFile() {
            super(SQL_STRING);
        }

        /**
         * Get the blob file corresponding to a particular data id.
         *
         * @param dataId
         *            the data id
         * @return the blob file, or null if there is no blob file associated with the supplied
         *         data id
         * @throws SQLException
         * @throws BlobFileException
         */
        public BlobFile execute(final Uuid dataId) throws SQLException, BlobFileException {
            // getStatement and releaseStatement come from CachedPreparedStatement and are always
            // paired. Release sits in the finally block so that an exception never leaves the
            // statement checked out.
            final PreparedStatement statement = getStatement(fConn);
            statement.setString(1, dataId.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                BlobFile result = null;
                // Only the first matching row is used; if there are none, the result is null. The
                // null case is what makes getBlobFile throw BlobFileNotFoundException.
                if (resultSet.next()) {
                    result = fBlobFileFactory.createBlobFile(new File(resultSet.getString(1)), resultSet.getLong(2));
                }
                return result;
            } finally {
                releaseStatement(statement);
            }
        }
    }

    private final class GetAllDataForJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT dataid " + "FROM " + BLOBFILE_TABLE_NAME + " " + "WHERE jobid = ?";

        GetAllDataForJob() {
            super(SQL_STRING);
        }

        public List<Uuid> execute(final Uuid jobId) throws SQLException {
            // Reads only, so it does not take fDataTableWriteLock.
            final PreparedStatement statement = getStatement(fConn);
            statement.setString(1, jobId.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                List<Uuid> result = new ArrayList<Uuid>();
                while (resultSet.next()) {
                    // Each stored dataid string is parsed back into a Uuid. This relies on put
                    // methods having written Uuid.toString() into the column.
                    result.add(UuidFactory.create(resultSet.getString(1)));
                }
                return result;
            } finally {
                releaseStatement(statement);
            }
        }
    }

    private final class InsertData extends CachedPreparedStatement {
        /*
         * Table columns (order is important):
         * SEQNUM JOBID TASKID DATAID FILEPATH DATASIZE WORKUNITKEY
         */
        private static final String SQL_STRING = "INSERT INTO " + BLOBFILE_TABLE_NAME + " VALUES(NEXTVAL(" + QUOTED_DATA_SEQUENCE_NAME + "),?,?,?,?,?,?)";

        InsertData() {
            super(SQL_STRING);
        }

        /**
         * Job-level insert: the task id and work-unit key are both bound as SQL NULL. A key can be
         * set later with AssociateDataWithKey.
         */
        public int execute (Uuid jobId, Uuid dataId, BlobFile blobFile) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            try {
                // Set values for variable data fields
                statement.setString(1, jobId.toString());
                statement.setNull(2, Types.NULL); // Taskid
                statement.setString(3, dataId.toString());
                // setObject with VARCHAR lets a null path be bound as SQL NULL instead of failing.
                statement.setObject(4, blobFile.getPath(), Types.VARCHAR);
                statement.setLong(5, blobFile.getDataSize());
                statement.setNull(6, Types.NULL); // workUnitKey
                return execute(statement);
            } finally {
                releaseStatement(statement);
            }
        }

        /**
         * Task-level insert: identical to the job-level form except that parameter 2 carries the
         * task id.
         */
        public int execute (Uuid jobId, Uuid taskId, Uuid dataId, BlobFile blobFile) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            try {
                // Set values for variable data fields
                statement.setString(1, jobId.toString());
                statement.setString(2, taskId.toString());
                statement.setString(3, dataId.toString());
                statement.setObject(4, blobFile.getPath(), Types.VARCHAR);
                statement.setLong(5, blobFile.getDataSize());
                statement.setNull(6, Types.NULL); // workUnitKey
                return execute(statement);
            } finally {
                releaseStatement(statement);
            }
        }

        /**
         * Shared by both insert forms, so the lock is taken only around the actual update, after
         * all parameters are bound.
         */
        private int execute(PreparedStatement statement) throws SQLException {
            // Ensure only one writer of File Storage database is active at any one time
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                return statement.executeUpdate();
            } finally {
                // The permit is released in finally, so a failed update does not block every later
                // writer.
                fDataTableWriteLock.release();
            }
        }
    }

    private final class UpdateData extends CachedPreparedStatement {
        /**
         * Parameter 1 is the path, 2 is the size and 3 is the data id in the WHERE clause. Every
         * row with that id is rewritten.
         */
        private static final String SQL_STRING = "UPDATE " + BLOBFILE_TABLE_NAME + " SET filepath = ?, dataSize = ? WHERE dataid = ?";
        UpdateData () {
            super(SQL_STRING);
        }
        
        public int execute (Uuid dataId, BlobFile blobFile) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            statement.setObject(1, blobFile.getPath(), Types.VARCHAR);
            statement.setLong(2, blobFile.getDataSize());
            statement.setString(3, dataId.toString());
            // Parameters are bound before the lock is taken, which keeps the time spent holding
            // the permit to the update itself.
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                return statement.executeUpdate();
            } finally {
                // The lock is released before the statement, so other writers can proceed while
                // this statement is returned.
                fDataTableWriteLock.release();
                releaseStatement(statement);
            }
        }
    }
    
    private final class DeleteData extends CachedPreparedStatement {
        /**
         * Deletes every row with the id. A missing id deletes nothing and does not throw.
         */
        private static final String SQL_STRING = "DELETE FROM " + BLOBFILE_TABLE_NAME  + " WHERE dataid = ?";
        DeleteData () {
            super(SQL_STRING);
        }
        
        public int execute (Uuid dataId) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            statement.setString(1, dataId.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                return statement.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(statement);
            }
        }
    }
    
    private final class CopyData extends CachedPreparedStatement {
        /**
         * INSERT ... SELECT copies the matching rows in one statement. The rows are read in seqnum
         * order, and each inserted row draws its own NEXTVAL. Only dataid is replaced, by the
         * first parameter.
         */
        private static final String SQL_STRING = "INSERT INTO " + BLOBFILE_TABLE_NAME + " (seqnum, jobid, taskid, dataid, filepath, dataSize, workUnitKey) " +
                "SELECT NEXTVAL(" + QUOTED_DATA_SEQUENCE_NAME + "), jobid, taskid, ?, filepath, dataSize, workUnitKey FROM " + BLOBFILE_TABLE_NAME
                + " WHERE dataid = ? ORDER BY seqnum";
        CopyData () {
            super(SQL_STRING);
        }
        
        public void execute(Uuid dataId, Uuid copy) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            // Parameter 1 is the new id, which appears in the SELECT list; parameter 2 is the
            // source id, which is used in the WHERE clause. Swapping them would copy from the new
            // id, which has no rows, and insert nothing.
            statement.setString(1, copy.toString());
            statement.setString(2, dataId.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                statement.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(statement);
            }
        }
    }
    
    private final class SelectDataIDByJobIDAndKey extends CachedPreparedStatement {
        /**
         * There is no ORDER BY, so when several rows share a job and key, LIMIT 1 does not fix
         * which of them is returned.
         */
        private static final String SQL_STRING = "SELECT dataid, dataSize FROM " + BLOBFILE_TABLE_NAME + " WHERE jobid = ?" + " AND "
                + "workUnitKey = ?" + " LIMIT 1";

        SelectDataIDByJobIDAndKey() {
            super(SQL_STRING);
        }

        public Pair<Uuid,Long> execute(Uuid jobId, String key) throws SQLException, DataNotFoundException {
            final PreparedStatement statement = getStatement(fConn);
            statement.setString(1, jobId.toString());
            // A null key binds SQL NULL, which no row can equal, so the lookup returns null.
            statement.setObject(2, key, Types.VARCHAR);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    // The pair holds the data id and the stored size. This lets a caller learn the
                    // size without creating a BlobFile.
                    return new Pair<>(UuidFactory.create(resultSet.getString(1)), resultSet.getLong(2));
                }
                return null;
            } finally {
                releaseStatement(statement);
            }
        }
    }
    
    private final class SelectAllKeysForJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT workUnitKey FROM " + BLOBFILE_TABLE_NAME + " WHERE jobid = ?";

        SelectAllKeysForJob() {
            super(SQL_STRING);
        }
        
        public Set<String> execute(Uuid jobID) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            statement.setString(1, jobID.toString());
            // A HashSet collapses keys that repeat across several rows of the same job into one
            // entry.
            final Set<String> result = new HashSet<>();
            try (final ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    final String key = resultSet.getString(1);
                    // getString returns null for rows that never had a key or had it cleared;
                    // these are not added to the set.
                    if (key != null) {
                        result.add(key);
                    }
                }
                return result;
            } finally {
                releaseStatement(statement);
            }
        }
    }
    
    private final class AssociateDataWithKey extends CachedPreparedStatement {
        /**
         * Matches by data id only. Every row of that id, including rows made by copyBlobFile for a
         * different id, is unaffected unless its dataid is the one bound here.
         */
        private static final String SQL_STRING = "UPDATE " + BLOBFILE_TABLE_NAME + " SET workUnitKey = ? WHERE dataid = ?";

        AssociateDataWithKey() {
            super(SQL_STRING);
        }

        public void execute(Uuid dataId, String key) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            // A null key is bound as SQL NULL, which has the same effect as
            // DisassociateDataWithKey.
            statement.setObject(1, key, Types.VARCHAR);
            statement.setString(2, dataId.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                statement.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(statement);
            }
        }

    }

    private final class DisassociateDataWithKey extends CachedPreparedStatement {
        /**
         * Same SQL as AssociateDataWithKey; the difference is that parameter 1 is always bound to
         * NULL in execute.
         */
        private static final String SQL_STRING = "UPDATE " + BLOBFILE_TABLE_NAME + " SET workUnitKey = ? WHERE dataid = ?";

        DisassociateDataWithKey() {
            super(SQL_STRING);
        }

        public void execute(Uuid dataId) throws SQLException {
            final PreparedStatement statement = getStatement(fConn);
            // Binding Types.NULL clears the key, so the row stops appearing in key lookups and in
            // key listings.
            statement.setNull(1, Types.NULL);
            statement.setString(2, dataId.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                statement.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
                releaseStatement(statement);
            }
        }

    }

}
