package com.mathworks.toolbox.distcomp.storage;

/**
 * Provides DatabaseStorage, CredentialStorage, and DataStorage. Assumes
 * that no one except for this factory knows about the DatabaseStorage,
 * related DatabaseCreators, or tables used to hold persistent data.
 */
public interface StorageFactory{

    public DatabaseStorage createDatabaseStorage(final int maxNumWorkUnitsInCache)  throws StorageInitException;

    public CredentialStorage createCredentialStorage() throws StorageInitException;

    /**
     * The H2 implementation passes limitInKB to BlobFileFactory as its size ratio limit.
     */
    public DataStorage createBlobFileDataStorage(final int maxNumWorkUnitDataItemsInCache, final int limitInKB) throws StorageInitException;
}
