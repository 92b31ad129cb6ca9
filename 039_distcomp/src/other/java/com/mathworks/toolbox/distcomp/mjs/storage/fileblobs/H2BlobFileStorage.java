/*
 * Keeps blob file records (path and size, keyed by blob id, with a job id and an optional task id)
 * in one H2 table, with a cache in front of it. Each public method takes the cache token for the
 * blob id, runs one of the inner prepared-statement objects, and then fills or clears the cache
 * entry. Every statement uses the single connection opened in the constructor. Every insert,
 * update, delete and copy also waits on one shared semaphore, so these writes run one at a time,
 * while reads do not wait on it. close() clears the cache and hands the connection back to the
 * pool.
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
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Implementation to store blob files in the H2 database
 */
public class H2BlobFileStorage implements BlobFileStorage {
    
    // Our BlobFileCache
    private transient Cache<Uuid, BlobFile> fBlobFileCache;
    
    /** The connection to the H2 database */
    private transient Connection fConn;

    /** The connection pool underlying fConn */
    private transient DatabaseConnectionPool fDatabaseConnectionPool; 
    
    /** Factory for creating BlobFile objects */
    private BlobFileFactory fBlobFileFactory;
    
    /** An object to cache the PreparedStatement used for the execution of gettting a BlobFile */
    private final transient GetBlobFile fGetBlobFile = new GetBlobFile();
    
    /** An object to cache the PreparedStatement used for the execution of getting all data for a job */
    private final transient GetAllDataForJob fGetAllDataForJob = new GetAllDataForJob();
    
    /** An object to cache the PreparedStatement used for the execution of inserting data */
    private final transient InsertData fInsertData = new InsertData();
    
    /** An object to cache the PreparedStatement used for the execution of updating data */
    private final transient UpdateData fUpdateData = new UpdateData();

    /** An object to cache the PreparedStatement used for the execution of deleting data */
    private final transient DeleteData fDeleteData = new DeleteData();
    
    /** An object to cache the PreparedStatement used for the execution of copying a blobfile */
    private final transient CopyData fCopyData = new CopyData();
    
    /**
     * Table and sequence names are built into the SQL strings of the inner classes, so renaming
     * either changes every statement at once.
     */
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";
    private static final String DATA_SEQUENCE_NAME = "data_seq_key";
    /**
     * The sequence name is wrapped in single quotes so that NEXTVAL receives it as a string
     * literal, giving NEXTVAL('data_seq_key').
     */
    private static final String QUOTED_DATA_SEQUENCE_NAME = "'" + DATA_SEQUENCE_NAME + "'";
    
    /**
     * One permit, so only one write statement runs at a time. The true flag makes it fair: waiting
     * writers get the permit in the order they asked for it.
     */
    private Semaphore fDataTableWriteLock = new Semaphore(1, true);
    

    /** 
     * Construct an H2BlobFileStorage object using a connection from the given connection pool
     * @param blobFileCache - the cache of blob files
     * @param dbConnectionPool - the connection pool
     * @param blobfileFactory - the factory for creating blob files
     */
    public H2BlobFileStorage(Cache<Uuid,BlobFile> blobFileCache, DatabaseConnectionPool dbConnectionPool, BlobFileFactory blobfileFactory) throws StorageInitException {
        fBlobFileFactory = blobfileFactory;
        fBlobFileCache = blobFileCache;
        // This one connection is shared by every cached statement for the life of the object.
        fConn = dbConnectionPool.openConnectionToDatabase();
        // A null connection means the pool could not reach the database. Construction fails here,
        // so no object exists without a connection.
        if (null == fConn) {
            throw new StorageInitException(new mjs.DatabaseNotFound());  
        }
        // The pool is stored only after a connection was obtained; close() needs it to return
        // fConn.
        fDatabaseConnectionPool = dbConnectionPool;
    }
 
    /** Clear the cache and close the connection. */
    @Override
    public void close() throws StorageException {
        // The cache is emptied before the connection is closed, so no cached record outlives this
        // storage object.
        fBlobFileCache.clear();
        fDatabaseConnectionPool.closeConnection(fConn);
    }
    

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Blob file store implementation
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public BlobFile getBlobFile(Uuid blobId) throws DataStorageException {
        // The token locks the cache entry for blobId. Try-with-resources releases it on every exit
        // path, including the throws below.
        try (Cache.CacheToken token = fBlobFileCache.lock(blobId)) {
            BlobFile blobFile = fBlobFileCache.get(token);
            
            // On a cache miss the table is read. A row found here is returned, but this method
            // does not store it in the cache; only the put and update methods fill the cache.
            if (null == blobFile ) {
                blobFile = fGetBlobFile.execute(blobId);
            }
            
            // A null result means neither the cache nor the table has the id, and the caller gets
            // a not-found error.
            if ( null == blobFile) {
                throw new BlobFileNotFoundException();
            } else {
                return blobFile;
            }
            
        } catch (SQLException e) {
            // SQL failures and blob file factory failures both surface to callers as
            // GetBlobFileException, with the cause kept.
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read blob file information from H2 database", e);
            throw new GetBlobFileException(e);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve blob file",e);
            throw new GetBlobFileException(e);
        }
    }

    /**
     * Each nested exception class binds one BlobFileErrorCode to a DataStorageException subtype,
     * so callers can tell which operation failed.
     */
    private static final class BlobFileNotFoundException extends DataNotFoundException {
        BlobFileNotFoundException() {
            super(BlobFileErrorCode.BlobFileNotFoundError);
        }
    }
    
    private static final class GetBlobFileException extends DataStorageException {
        GetBlobFileException(Exception e) {
            super(BlobFileErrorCode.GetBlobFileError, e);
        }
    }
    
    @Override
    public List<Uuid> getDataForJobAndTasks(Uuid jobid) throws DataStorageException {
        try {
            // Task rows also store the job id, so the list holds ids for both job-level and
            // task-level data. It is empty when the job has no rows.
            return fGetAllDataForJob.execute(jobid);
        } catch (SQLException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read blob file information from H2 database", e);
            throw new GetAllBlobFilesException(e);
        }
    }
    
    private static final class GetAllBlobFilesException extends DataStorageException {
        GetAllBlobFilesException(SQLException e) {
            super(BlobFileErrorCode.GetAllBlobFilesError, e);
        }
    }

    @Override
    public void putBlobFileForJob(Uuid jobid, Uuid blobid, BlobFile blobFile) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(blobid)) {
            // The row is inserted before the cache is filled. If the insert throws, the cache is
            // left unchanged.
            fInsertData.execute(jobid, blobid, blobFile);
            fBlobFileCache.put(token, blobFile);
        } catch (SQLException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to update H2 database with blob file information", e);
            throw new PutBlobFileInfoException(e);
        }
    }

    @Override
    public void putBlobFileForTask(Uuid jobid, Uuid taskid, Uuid blobid, BlobFile blobFile) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(blobid)) {
            // Same as the job-level put, but the task id is stored in the second column instead of
            // null.
            fInsertData.execute(jobid, taskid, blobid, blobFile);
            fBlobFileCache.put(token, blobFile);
        } catch (SQLException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to update H2 database with blob file information", e);
            throw new PutBlobFileInfoException(e);
        }
    }
    
    private static final class PutBlobFileInfoException extends DataStorageException {
        PutBlobFileInfoException(SQLException e) {
            super(BlobFileErrorCode.PutBlobFileInfoError, e);
        }
    }

    @Override
    public Uuid copyBlobFile(Uuid blobid) throws DataStorageException {
        // Only checked when assertions are enabled; otherwise a null id fails inside toString() in
        // the statement.
        assert (null != blobid) : "cannot copy null data";
        try {
            // The copy gets a freshly generated id. The cache is not touched, so the copy is read
            // from the table on first access.
            Uuid blobidToSet = UuidFactory.generate(); 
            // INSERT ... SELECT copies whatever rows match. If the source id has no row, nothing
            // is inserted and the new id is still returned.
            fCopyData.execute(blobid, blobidToSet);
            return blobidToSet;

        } catch (SQLException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to copy blob file information in H2 database", e);
            throw new CopyBlobFileInfoException(e);
        }
    }
    
    private static final class CopyBlobFileInfoException extends DataStorageException {
        CopyBlobFileInfoException(SQLException e) {
            super(BlobFileErrorCode.CopyBlobFileInfoError, e);
        }
    }
        
    @Override
    public void updateBlobFile(Uuid blobid, BlobFile blobFile) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(blobid)) {
            // The database is updated first, then the cache, so a failed update leaves the old
            // cached record in place.
            fUpdateData.execute(blobid, blobFile);
            fBlobFileCache.put(token, blobFile);
        } catch (SQLException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write blob file information to H2 database", e);
            throw new WriteBlobFileInfoException(e);
        }
    }

    private static final class WriteBlobFileInfoException extends DataStorageException {
        WriteBlobFileInfoException(SQLException e) {
            super(BlobFileErrorCode.WriteBlobFileInfoError, e);
        }
    }
    
    @Override
    public void removeBlobFile(Uuid blobid) throws DataStorageException {
        try (Cache.CacheToken token = fBlobFileCache.lock(blobid)) {
            // The cache entry is dropped before the row is deleted. If the delete then fails, a
            // later get rereads the row from the table.
            fBlobFileCache.remove(token);
            fDeleteData.execute(blobid);
        } catch (SQLException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file information from H2 database", e);
            throw new RemoveBlobFileInfoException(e);
        }
    }
    
    private static final class RemoveBlobFileInfoException extends DataStorageException {
        RemoveBlobFileInfoException(SQLException e) {
            super(BlobFileErrorCode.RemoveBlobFileInfoError, e);
        }
    }

    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes for prepared statements
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * An object that retrieves the blob file for a passed blob id
     */
    private final class GetBlobFile extends CachedPreparedStatement {
        /**
         * Column 1 is the file path and column 2 the data size, in the order execute() reads them.
         */
        private static final String SQL_STRING = "SELECT filepath, dataSize FROM " + BLOBFILE_TABLE_NAME + " WHERE dataid = ?" ;
        GetBlobFile() {
            super(SQL_STRING);
        }
        
        /**
         * Returns null when no row matches, which getBlobFile turns into a not-found error.
         */
        public BlobFile execute(Uuid blobid) throws SQLException, BlobFileException {
            BlobFile result = null;
            // Each getStatement is paired with a releaseStatement in the finally block, so the
            // statement goes back even when the query throws.
            PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setString(1, blobid.toString());
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        // If several rows share the dataid, only the first one returned builds the
                        // BlobFile.
                        result = fBlobFileFactory.createBlobFile(new File(rs.getString(1)), rs.getLong(2));
                    }
                }
            } finally {
                releaseStatement(stmt);
            }
            return result;
        }
    } 

    /**
     * An object that retrieves all data ids for a passed job id
     */
    private final class GetAllDataForJob extends CachedPreparedStatement {
        private static final String SQL_STRING = "SELECT dataid FROM " + BLOBFILE_TABLE_NAME + " WHERE jobid = ?" ;
        GetAllDataForJob() {
            super(SQL_STRING);
        }
        
        public List<Uuid> execute(Uuid jobid) throws SQLException{
            List<Uuid> result = new ArrayList<Uuid>();
            PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setString(1, jobid.toString());
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // Each stored id string is parsed back into a Uuid.
                        result.add(UuidFactory.create(rs.getString(1)));
                    }
                }
            } finally {
                releaseStatement(stmt);
            }
            return result;
        }
    }
    
    /**
     * An object that inserts data into the database
     */
    private final class InsertData extends CachedPreparedStatement {
        /**
         * The values are positional: the sequence supplies seqnum, then jobid, taskid, dataid,
         * filepath and dataSize. This is the column order named explicitly in CopyData, so the
         * table's column order must match it.
         */
        private static final String SQL_STRING = 
                "INSERT INTO " + BLOBFILE_TABLE_NAME + " VALUES" +
                "(NEXTVAL(" + QUOTED_DATA_SEQUENCE_NAME + "),?,?,?,?,?)";
        
        InsertData() {
            super(SQL_STRING);
        }
        
        public int execute(Uuid jobid, Uuid blobid, BlobFile blobFile) throws SQLException{
            PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setString(1, jobid.toString());
                // Job-level data has no task, so the taskid column is stored as SQL NULL.
                stmt.setNull(2, Types.NULL);
                stmt.setString(3, blobid.toString());
                // The path goes through setObject with VARCHAR so that it is bound as a string
                // column value.
                stmt.setObject(4, blobFile.getPath(), Types.VARCHAR);
                stmt.setLong(5, blobFile.getDataSize());
                return execute(stmt);
            } finally {
                releaseStatement(stmt);
            }
        }
        
        public int execute(Uuid jobid, Uuid taskid, Uuid blobid, BlobFile blobFile) throws SQLException{
            PreparedStatement stmt = getStatement(fConn);
            try {
                stmt.setString(1, jobid.toString());
                stmt.setString(2, taskid.toString());
                stmt.setString(3, blobid.toString());
                stmt.setObject(4, blobFile.getPath(), Types.VARCHAR);
                stmt.setLong(5, blobFile.getDataSize());
                return execute(stmt);
            } finally {
                releaseStatement(stmt);
            }
        }
        
        // Use the once-compiled statement to execute the insert under the write lock
        private int execute(PreparedStatement stmt) throws SQLException {
            // The wait ignores thread interrupts, so an interrupted writer still completes its
            // statement and then releases the permit.
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                return stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
        }
    }
    
    /**
     * An object that updates data tuples in the database
     */
    private final class UpdateData extends CachedPreparedStatement {
        /**
         * Only the path and size change; the job, task and sequence columns of the row stay as
         * they were.
         */
        private static final String SQL_STRING = 
                "UPDATE " + BLOBFILE_TABLE_NAME + " SET filepath = ?, dataSize = ?" +
                " WHERE dataid = ?";

        UpdateData() {
            super(SQL_STRING);
        }
        
        public int execute(Uuid blobid, BlobFile blobFile) throws SQLException{
            PreparedStatement stmt = getStatement(fConn);
            
            // Parameter indexes follow the order in the SQL: new path (1), new size (2), then the
            // id in the WHERE clause (3).
            stmt.setObject(1, blobFile.getPath(), Types.VARCHAR);
            stmt.setLong(2, blobFile.getDataSize());
            stmt.setString(3, blobid.toString());
            
            int result;
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                // The result is the number of rows changed, which is 0 when no row has this
                // dataid.
                result = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * An object that deletes blob file information
     */
    private final class DeleteData extends CachedPreparedStatement {
        private static final String SQL_STRING = 
                "DELETE FROM " + BLOBFILE_TABLE_NAME + " WHERE dataid = ?";

        DeleteData() {
            super(SQL_STRING);
        }
        
        public int execute(Uuid blobid) throws SQLException{
            PreparedStatement stmt = getStatement(fConn);
            stmt.setString(1, blobid.toString());
            int result;
            
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                // Returns the number of deleted rows. A missing id gives 0 rather than an error.
                result = stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            
            releaseStatement(stmt);
            return result;
        }
    }

    /**
     * An object that copies blobfile information
     */
    private final class CopyData extends CachedPreparedStatement {
        /**
         * Each matching row gets its own new seqnum and keeps its jobid, taskid, filepath and
         * dataSize. Only dataid is replaced by the new id. ORDER BY seqnum makes copied rows take
         * sequence numbers in the same order as their sources.
         */
        private static final String SQL_STRING = 
                "INSERT INTO " + BLOBFILE_TABLE_NAME + " (seqnum, jobid, taskid, dataid, filepath, dataSize) " +
                        "SELECT NEXTVAL(" + QUOTED_DATA_SEQUENCE_NAME + "), jobid, taskid, ?, filepath, dataSize FROM " + BLOBFILE_TABLE_NAME +
                        " WHERE dataid = ? ORDER BY seqnum";
        
        CopyData() {
            super(SQL_STRING);
        }
        
        public void execute(Uuid blobIdToCopy, Uuid newBlobId) throws SQLException {
            PreparedStatement stmt = getStatement(fConn);
            // The new id is parameter 1 because its ? appears in the SELECT list, before the
            // source id's ? in the WHERE clause.
            stmt.setString(1, newBlobId.toString());
            stmt.setString(2, blobIdToCopy.toString());
            fDataTableWriteLock.acquireUninterruptibly();
            try {
                // The update count is discarded, so the caller cannot tell whether any row was
                // copied.
                stmt.executeUpdate();
            } finally {
                fDataTableWriteLock.release();
            }
            releaseStatement(stmt);
        }
    }
}
