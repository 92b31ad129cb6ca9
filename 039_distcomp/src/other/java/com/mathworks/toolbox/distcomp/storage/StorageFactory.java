package com.mathworks.toolbox.distcomp.storage;

/**
 * Factory for all required storage implementations.
 * <p>
 */
public interface StorageFactory {
    
    /**
     * @param dbNum
     * @return connection to the database that maintains the given database
     *         number
     * @throws StorageInitException
     */
    public DatabaseStorage createDatabaseStorage(final int dbNum)
        throws StorageInitException;

    /**
     * @return CredentialStorage
     * @throws StorageInitException
     */
    public CredentialStorage createCredentialStorage()
        throws StorageInitException;
    
    /**
     * @return DataStorage
     * @throws StorageInitException
     */
    public DataStorage createAppendableLargeDataStorage()
        throws StorageInitException;
}
