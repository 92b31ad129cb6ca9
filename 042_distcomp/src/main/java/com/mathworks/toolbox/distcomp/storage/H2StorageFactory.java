/*
 * Creates H2-backed storage objects for one database directory, and uses the process working
 * directory when the directory is null. The constructor obtains a single connection pool, and each
 * storage created afterwards shares it. Each create call builds its own LRU cache, sized by its
 * argument, so caches are never shared between storages.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.storage.fileblobs.BlobFileDataStorage;
import com.mathworks.toolbox.distcomp.storage.fileblobs.BlobFileFactory;
import com.mathworks.toolbox.distcomp.storage.fileblobs.H2BlobFileStorage;

/**
 * Creates and provides DatabaseStorage, DataStorage, and CredentialStorage
 * backed by an H2 database.
 */
public class H2StorageFactory implements StorageFactory{
    private DatabaseConnectionPool fDatabaseConnectionPool;
    private String fDirName;

    public H2StorageFactory(String dirName) throws StorageInitException{
      if(dirName == null){
        dirName = System.getProperty("user.dir");
      }
      // Kept for createBlobFileDataStorage, which passes this same directory to
      // BlobFileDataStorage.
      fDirName = dirName;
      fDatabaseConnectionPool = H2DatabaseConnectionPool.getH2DatabaseConnectionPool(dirName);
    }
    public DatabaseStorage createDatabaseStorage(final int maxNumWorkUnitsInCache)  throws StorageInitException{
        LRUCache taskCache = new LRUCache<>(maxNumWorkUnitsInCache);
        return new H2DatabaseStorage(taskCache, fDatabaseConnectionPool);
    }

    public CredentialStorage createCredentialStorage() throws StorageInitException {
       return new H2CredentialStorage(fDatabaseConnectionPool);
    }

    public DataStorage createBlobFileDataStorage(final int maxNumWorkUnitDataItemsInCache, final int sizeRatioLimitInKB) throws StorageInitException {
      LRUCache dataCache = new LRUCache<>(maxNumWorkUnitDataItemsInCache);
      // One factory instance goes to both H2BlobFileStorage and BlobFileDataStorage, so both
      // layers share one sizeRatioLimitInKB setting.
      BlobFileFactory workUnitDataFactory = new BlobFileFactory(sizeRatioLimitInKB); 
      H2BlobFileStorage s = new H2BlobFileStorage(dataCache, fDatabaseConnectionPool, workUnitDataFactory);
      return new BlobFileDataStorage(fDirName, s, workUnitDataFactory);
    }
}
