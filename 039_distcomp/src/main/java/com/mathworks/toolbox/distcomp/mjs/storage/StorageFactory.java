package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * Interface for a StorageFactory which is responsible for
 * creating various types of storage depending on configuration.
 */
public interface StorageFactory {

    /**
     * Create a new storage for the cluster database.
     * @return a new storage for the cluster database.
     * @throws StorageInitException on an error creating a new storage.
     */
    public DatabaseStorage createDatabaseStorage() throws StorageInitException;

    /**
     * Create a new storage for credentials.
     * @return a new storage for credentials.
     * @throws StorageInitException on an error creating a new storage.
     */
    public CredentialStorage createCredentialStorage() throws StorageInitException;

    /**
     * Create a new storage for storing large blobs of data,
     * specifically the inputs and outputs of work units. The returned
     * storage shall support appending to blobs via the
     * <code>appendToData(Uuid, InputStream, long)</code> method.
     * 
     * @return a new AppendableLargeDataStorage.
     * @throws StorageInitException on an error creating a new storage.
     */
    public DataStorage createAppendableLargeDataStorage() throws StorageInitException;

    /**
     * @return true if encryption support is enabled.
     */
    public boolean isEncryptionSupported();
}
