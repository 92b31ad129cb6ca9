/*
 * Builds storages on an H2 database whose URL each subclass supplies through getDatabaseURL.
 * Database and credential storages created here get the connection pool registered for that URL,
 * so storages made for the same URL share one pool and its connection cap.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * Base {@link StorageFactory} for storages backed by an H2 database.
 */
abstract class H2StorageFactory implements StorageFactory {
    /**
     * Protocol prefix given by the subclass; it is only stored and exposed through getProtocol.
     */
    private final String fProtocol;

    H2StorageFactory(final String protocol) {
        fProtocol = protocol;
    }

    /**
     * Looked up on each call, but the pool class hands back the same instance for an unchanged
     * URL.
     */
    protected DatabaseConnectionPool getConnectionPool() throws StorageInitException {
        return H2DatabaseConnectionPool.getH2DatabaseConnectionPool(getDatabaseURL());
    }

    protected String getProtocol() {
        return fProtocol;
    }

    /**
     * Specify the URL of the database.
     *
     * @return database URL.
     */
    protected abstract String getDatabaseURL();

    @Override
    public DatabaseStorage createDatabaseStorage() throws StorageInitException {
        // Each call builds a new storage object, but over the shared pool for this factory's URL.
        return new H2DatabaseStorage(getConnectionPool());
    }

    @Override
    public CredentialStorage createCredentialStorage() throws StorageInitException {
        return new H2CredentialStorage(getConnectionPool());
    }

    @Override
    public boolean isEncryptionSupported() {
        return true;
    }
}
