/*
 * Keeps one record per data id of a blob file's path and size in an H2 table, with an in-memory
 * cache in front of it. Each SQL operation is an inner CachedPreparedStatement subclass that takes
 * its statement for the single shared connection fConn and releases it afterwards. The public
 * methods wrap these, turning SQLException into DataStorageException. Lookups and the writes that
 * touch the cache hold the cache lock across both the cache step and the database step. Every
 * write statement also takes fDataTableWriteLock, so table writes run one at a time while reads do
 * not wait on it.
 */
package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.Cache;
import com.mathworks.toolbox.distcomp.storage.CachedPreparedStatement;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.DatabaseConnectionPool;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.storage.StorageInitException;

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

public class H2BlobFileStorage implements BlobFileStorage {
    
    /** In-memory copy of database */
    private transient Cache<Uuid, BlobFile> fBlobFileCache;
    
    /** Connection is left open all the time */
    private transient Connection fConn;
    
    /**
     * Supplies fConn in the constructor and takes it back in close().
     */
    private transient DatabaseConnectionPool fDatabaseConnectionPool;
    
    /**
     * The statement objects are inner classes, so each runs against this instance's fConn and
     * shares fDataTableWriteLock.
     */
    private final transient GetBlobFile fGetBlobFile = new GetBlobFile();
    
    private final transient GetAllDataForJob fGetAllDataForJob = new GetAllDataForJob();
    
    private final transient InsertData fInsertData = new InsertData();
    
    private final transient UpdateData fUpdateData = new UpdateData();
    
    private final transient DeleteData fDeleteData = new DeleteData();
    
    private final transient CopyData fCopyData = new CopyData();
    
    /**
     * Used by the insert, update, delete and copy statements; the two SELECT statements spell the
     * table name out directly, so renaming the table means changing both places.
     */
    private static final String BLOBFILE_TABLE_NAME = "blobfile_table";
    
    private static final String SEQUENCE_NAME = "seq_key";
    /**
     * The single quotes make NEXTVAL receive the sequence name as a string literal, giving
     * NEXTVAL('seq_key') in the SQL.
     */
    private static final String QUOTED_SEQUENCE_NAME = "'" + SEQUENCE_NAME + "'";
    
    /**
     * Phase exclusion locks
     */
    
    private Semaphore fDataTableWriteLock = new Semaphore(1,true);
    
    /**
     * Turns the stored path string and size from a row into a BlobFile inside GetBlobFile.
     */
    private BlobFileFactory fBlobFileFactory;

    /**
     * The constructor for the H2BlobFileStorage simply initialises a
     * connection to the database
     * 
     * @throws StorageInitException 
     */
    public H2BlobFileStorage(Cache<Uuid, BlobFile> blobFileCache, DatabaseConnectionPool databaseConnectionPool, BlobFileFactory blobFileFactory) throws StorageInitException {
        fBlobFileFactory = blobFileFactory;
        fBlobFileCache = blobFileCache;
        // The connection is opened once here and every statement uses it; a null result aborts
        // construction before the pool is kept.
        fConn = databaseConnectionPool.openConnectionToDatabase();
        if (fConn == null) {
            throw new StorageInitException("Database not found");
        }
        fDatabaseConnectionPool = databaseConnectionPool;
    }
    
    @Override
    public void close() throws StorageException {
        // Clearing under the cache lock keeps a concurrent put, update or remove from running
        // halfway through the clear.
        fBlobFileCache.lock();
        try {
            fBlobFileCache.clear();
        } finally {
            fBlobFileCache.unlock();
        }
        
        fDatabaseConnectionPool.closeConnection(fConn);
    }

    class GetBlobFile extends CachedPreparedStatement {
        
        /**
         * The column order matters: execute reads the path with getString(1) and the size with
         * getLong(2).
         */
        private static final String SQL_STRING = "SELECT filepath, dataSize FROM blobfile_table WHERE dataid = ?";
        
        public GetBlobFile() {
            super(SQL_STRING);
        }

        public BlobFile execute(Uuid dataId) throws SQLException, BlobFileException {
            
            PreparedStatement statement = getStatement(fConn);
            try {
                statement.setString(1, dataId.toString());
                
                /* Execute Query */
                ResultSet results = statement.executeQuery();
                BlobFile result = null;
                
                try {
                    // Only the first matching row is turned into a BlobFile; with no row the
                    // method returns null, which getBlobFile reports as DataNotFoundException.
                    if (results.next()) {
                        result = H2BlobFileStorage.this.fBlobFileFactory.createBlobFile(new File(results.getString(1)), results.getLong(2));
                    }
                } finally {
                    results.close();
                }
                
                return result;
            } finally {
                // Released in finally so the cached statement is returned even when binding or the
                // query throws.
                releaseStatement(statement);
            }
        }
    }
    
    class GetAllDataForJob extends CachedPreparedStatement {
        
        /**
         * Filters on jobid only, and task rows also store their jobid, so the result covers
         * job-level and task-level data alike; no rows gives an empty list.
         */
        private static final String SQL_STRING = "SELECT dataid FROM blobfile_table WHERE jobid = ?"; 
        
        public GetAllDataForJob() {
            super(SQL_STRING);
        }
        
        public List<Uuid> execute(Uuid jobId) throws SQLException {
            
            List<Uuid> resultList = new ArrayList<Uuid>();
            
            PreparedStatement statement = getStatement(fConn);
            try {
                statement.setString(1, jobId.toString());
                
                /* Do poll */
                ResultSet results = statement.executeQuery();
                
                try {
                    while (results.next()) {
                        resultList.add(UuidFactory.create(results.getString(1)));
                    }
                } finally {
                    results.close();
                }
            } finally {
                releaseStatement(statement);
            }
            
            return resultList;
        }
    }

    class InsertData extends CachedPreparedStatement {
        
        /**
         * The first column gets a fresh sequence value and the five placeholders fill jobid,
         * taskid, dataid, filepath and dataSize, the column order named in CopyData; this
         * positional INSERT depends on the table having exactly that column order.
         */
        private static final String SQL_STRING = "INSERT INTO " + BLOBFILE_TABLE_NAME + " VALUES(" + "NEXTVAL(" + QUOTED_SEQUENCE_NAME + ")" + ",?,?,?,?,?)"; 
        
        public InsertData() {
            super(SQL_STRING);
        }

        public int execute(Uuid jobId, Uuid dataId, BlobFile dataInfo) throws SQLException {
            
            PreparedStatement statement = getStatement(fConn);
            try {
                statement.setString(1, jobId.toString());
                // Job-level data has no task, so taskid is stored as SQL NULL; the task overload
                // below binds a real task id here instead.
                statement.setNull(2, Types.NULL);
                statement.setString(3, dataId.toString());
                // The path is bound explicitly as VARCHAR, and GetBlobFile later reads it back
                // with getString.
                statement.setObject(4, dataInfo.getPath(), Types.VARCHAR);
                statement.setLong(5, dataInfo.getDataSize());
    
                /* Do update */
                return execute(statement);
            } finally {
                releaseStatement(statement);
            }
        }
        
        public int execute(Uuid jobId, Uuid taskId, Uuid dataId, BlobFile dataInfo) throws SQLException {
            
            PreparedStatement statement = getStatement(fConn);
            
            try {
                statement.setString(1, jobId.toString());
                statement.setString(2, taskId.toString());
                statement.setString(3, dataId.toString());
                statement.setObject(4, dataInfo.getPath(), Types.VARCHAR);
                statement.setLong(5, dataInfo.getDataSize());
    
                /* Do update */
                return execute(statement);
            } finally {
                releaseStatement(statement);
            }
        }
        
        /**
         * Shared by both public overloads: parameters are bound outside the lock and only
         * executeUpdate runs while holding the write semaphore; the returned value is the inserted
         * row count.
         */
        private int execute(PreparedStatement statement) throws SQLException {
            /* Acquire lock */
            fDataTableWriteLock.acquireUninterruptibly();
            
            try {
                /* Do update */
                return statement.executeUpdate();
            } 
            finally {
                /* Release lock */
                fDataTableWriteLock.release();     
            }
        }
    }
    
    class UpdateData extends CachedPreparedStatement {
        
        /**
         * Rewrites path and size for every row with this dataid; an id with no row gives an update
         * count of 0.
         */
        private static final String SQL_STRING = "UPDATE " + BLOBFILE_TABLE_NAME + " SET filepath = ?, dataSize = ? WHERE dataid = ?";

        public UpdateData() {
            super(SQL_STRING);
        }

        public int execute(Uuid dataId, BlobFile fileInfo) throws SQLException {
            
            PreparedStatement statement = getStatement(fConn);
            
            statement.setObject(1, fileInfo.getPath(), Types.VARCHAR);
            statement.setLong(2, fileInfo.getDataSize());
            statement.setString(3, dataId.toString());
            
            int updateCount = 0;
            
            /* Acquire lock */
            fDataTableWriteLock.acquireUninterruptibly();
            
            try { 
                /* Do update */
                updateCount = statement.executeUpdate(); 
            } finally {
                /* Release lock */
                fDataTableWriteLock.release();
            }
            releaseStatement(statement);
            return updateCount;
        }
    }
    
    class DeleteData extends CachedPreparedStatement {

        /**
         * Removes every row with this dataid and returns how many were removed.
         */
        private static final String SQL_STRING = "DELETE FROM " + BLOBFILE_TABLE_NAME + " WHERE dataid = ?";

        public DeleteData() {
            super(SQL_STRING);
        }

        public int execute(Uuid dataId) throws SQLException {

            PreparedStatement statement = getStatement(fConn);
            statement.setString(1, dataId.toString());
            
            int updateCount = 0;
            
            /* Acquire lock */
            fDataTableWriteLock.acquireUninterruptibly();

            try {
                /* Do update */
                updateCount = statement.executeUpdate();
            } finally {
                /* Release lock */
                fDataTableWriteLock.release();
            }
            releaseStatement(statement);
            return updateCount;
        }
    }

    class CopyData extends CachedPreparedStatement {

        /**
         * Duplicates each row of the source id with a new sequence number and the new dataid,
         * keeping jobid, taskid, filepath and dataSize, so both ids then refer to the same file
         * path; ORDER BY seqnum gives the copies new sequence numbers in the source rows' order.
         */
        private static final String SQL_STRING = "INSERT INTO " + BLOBFILE_TABLE_NAME + " (seqnum, jobid, taskid, dataid, filepath, dataSize) "
                                                + "SELECT NEXTVAL(" + QUOTED_SEQUENCE_NAME + "), jobid, taskid, ?, filepath, dataSize "
                                                + "FROM " + BLOBFILE_TABLE_NAME + " WHERE dataid = ? ORDER BY seqnum";

        public CopyData() {
            super(SQL_STRING);
        }

        public void execute(Uuid from, Uuid to) throws SQLException {
            PreparedStatement statement = getStatement(fConn);
            // Parameter 1 is in the SELECT list and takes the new id, while parameter 2 is in the
            // WHERE clause and takes the source id, the reverse of the method's argument order.
            statement.setString(1, to.toString());
            statement.setString(2, from.toString());
            
            /* Acquire lock */
            fDataTableWriteLock.acquireUninterruptibly();
            
            try {
                /* Do update */
                statement.executeUpdate();
            } finally {
                /* Release lock */
                fDataTableWriteLock.release();
            }
            releaseStatement(statement);
        }
    }
    
   
    @Override
    public BlobFile getBlobFile(Uuid dataId) throws DataStorageException {
        
        // Test to see if data is in cache
        BlobFile result = null;
        /* Default to cache */
        fBlobFileCache.lock();
        try {
            // A cache hit returns without touching the database.
            result = fBlobFileCache.get(dataId);
            
            // On a miss the row is read from the database, but the result is not added to the
            // cache; holding the cache lock during the query keeps puts and removes from
            // interleaving with the lookup.
            if (result == null) {
                
                /* If data is not in cache - get it from database */
                result = fGetBlobFile.execute(dataId);
            }
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read blob file information from H2 database", sqle);
            throw new DataStorageException("Unable to get blob file", sqle);
        } catch (BlobFileException e) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to retrieve blob file", e);
            throw new DataStorageException("Unable to get blob file", e);
        } finally {
            fBlobFileCache.unlock();
        }
        
        // Null here means neither the cache nor the table had the id; the exception is thrown
        // after the lock is released.
        if (result == null) { 
            throw new DataNotFoundException("Could not find blob file");
        } else {
            return result;
        }
    }

    @Override
    public List<Uuid> getDataForJobAndTasks(Uuid jobId) throws DataStorageException {
        
        // Just hit the database - no in-memory caches of this
        try {
            // No cache lock is taken because this query never consults or changes the cache.
            return fGetAllDataForJob.execute(jobId);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to read blob file information from H2 database", sqle);
            throw new DataStorageException("Unable to get all blob files for job", sqle);
        }
    }
    
    @Override
    public void putBlobFileForJob(Uuid jobId, Uuid dataId, BlobFile blobFile) throws DataStorageException {
        // Add blobFile information to the database and to the cache
        fBlobFileCache.lock();
        try {

            // The database insert comes first, so if it throws the cache is left untouched and
            // never holds an entry the insert failed to write.
            fInsertData.execute(jobId, dataId, blobFile);
            fBlobFileCache.put(dataId, blobFile);

        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to update H2 database with blob file information", sqle);
            throw new DataStorageException("Unable to update database with blob file information", sqle);
        } finally {
            fBlobFileCache.unlock();
        }
    }

    @Override
    public void putBlobFileForTask(Uuid jobId, Uuid taskId, Uuid dataId, BlobFile blobFile) throws DataStorageException {
        // Add blobFile information to the database and to the cache
        fBlobFileCache.lock();
        try {

            // Same order as putBlobFileForJob: the row is inserted with its task id first, then
            // the entry is cached.
            fInsertData.execute(jobId, taskId, dataId, blobFile);
            fBlobFileCache.put(dataId, blobFile);

        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to update H2 database with blob file information", sqle);
            throw new DataStorageException("Unable to update database with blob file information", sqle);
        } finally {
            fBlobFileCache.unlock();
        }

    }
    
    @Override
    public Uuid copyBlobFile(Uuid dataId) throws DataStorageException {
        assert dataId != null: "cannot copy null data";
        try {
            // The copy never enters the cache, so the new id is first served from the database. If
            // the source id has no rows nothing is inserted, yet this id is still returned and a
            // later getBlobFile on it throws DataNotFoundException.
            Uuid newDataId = UuidFactory.generate();

            // Copy the blobFile information without copying the blobFile data
            fCopyData.execute(dataId, newDataId);

            return newDataId;
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to copy blob file information in H2 database", sqle);
            throw new DataStorageException("Unable to copy data", sqle);
        }
    }

    @Override
    public void updateBlobFile(Uuid dataId, BlobFile blobFile) throws DataStorageException {
        
        // Update entry in cache and in database
        fBlobFileCache.lock();
        try {
            // The update count is not checked: when dataId has no row, the cache still receives
            // blobFile, and getBlobFile then returns it from memory.
            fUpdateData.execute(dataId, blobFile);
            fBlobFileCache.put(dataId, blobFile);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to write blob file information to H2 database", sqle);
            throw new DataStorageException("Unable to write blob file information to database", sqle);
        } finally {
            fBlobFileCache.unlock();
        }
    }
    
    @Override
    public void removeBlobFile(Uuid dataId) throws DataStorageException {
        
        // Remove entry from cache and database
        fBlobFileCache.lock();
        try {
            // The cache entry goes first; if the delete then throws, the row survives and the next
            // getBlobFile reloads it from the database.
            fBlobFileCache.remove(dataId);
            fDeleteData.execute(dataId);
        } catch (SQLException sqle) {
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to delete blob file information from H2 database", sqle);
            throw new DataStorageException("Unable to delete blob file information from database", sqle);
        } finally {
            fBlobFileCache.unlock();
        }
    }
}
