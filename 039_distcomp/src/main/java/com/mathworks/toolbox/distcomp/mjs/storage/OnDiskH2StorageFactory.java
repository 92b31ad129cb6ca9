package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.BlobFileDataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.BlobFileFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.H2BlobFileStorage;

import java.io.File;

/**
 * A StorageFactory that stores data on disk.
 */
public final class OnDiskH2StorageFactory extends H2StorageFactory
{
    /** Directory where the database and data files are saved */
    private final String fDatabaseDirectory;
    /**
     * The number of BlobFiles to maintain in the LRU cache.
     */
    private final int fBlobFileCacheSize;
    /**
     * The maximum number of file handles that can be persistently open
     */
    private final int fMaxOpenFileHandles;
    /** JDBC protocol used to access the database */
    private static final String PROTOCOL = "jdbc:h2:";
    /** Name of the database file */
    private static final String DATABASE_NAME = "database";
    
    /**
     * Construct a new OnDiskH2StorageFactory
     * 
     * @param databaseLocation The directory that should be used for storing both the database and data files.
     * @param blobFileCacheSize The number of BlobFiles to maintain in the LRU cache.
     * @param maxHandles The maximum number of file handles that can be persistently open
     */
    public OnDiskH2StorageFactory(String databaseLocation, int blobFileCacheSize, int maxHandles)
    {
        // getDatabaseURL prefixes this protocol to the database path.
        super(PROTOCOL);
        
        // A null location falls back to the JVM working directory as it stands at construction.
        if (databaseLocation == null)
        {
            databaseLocation = System.getProperty("user.dir");
        }
        
        // For example, "/var/mjs" becomes "/var/mjs/database" on Unix. The same path is both the
        // H2 database name and the blob data directory.
        this.fDatabaseDirectory = databaseLocation + File.separator + DATABASE_NAME;
        this.fBlobFileCacheSize = blobFileCacheSize;
        this.fMaxOpenFileHandles = maxHandles;
    }

    @Override
    protected String getDatabaseURL()
    {
        // For example, "jdbc:h2:/var/mjs/database".
        return super.getProtocol() + fDatabaseDirectory;
    }

    @Override
    public DataStorage createAppendableLargeDataStorage() throws StorageInitException
    {
        // Each call builds a new cache and a new factory from the sizes given to the constructor.
        // Those sizes are not validated here.
        final LRUCache blobFileCache = new LRUCache<>(fBlobFileCacheSize);
        final BlobFileFactory blobFileFactory = new BlobFileFactory(fMaxOpenFileHandles);
        final H2BlobFileStorage h2BlobFileStorage = new H2BlobFileStorage(blobFileCache, getConnectionPool(), blobFileFactory);
        // The same BlobFileFactory instance goes to both the H2 blob storage and the data storage.
        return new BlobFileDataStorage(fDatabaseDirectory, h2BlobFileStorage, blobFileFactory);
    }
}
