/*
 * Base for factories that build H2-backed data and credential storage. Subclasses supply only the
 * database URL, and every storage made from one URL draws on the same shared connection pool.
 */
package com.mathworks.toolbox.distcomp.storage;

import net.jini.id.Uuid;

/**
 * Common superclass for factories that produce storage instances using a H2 database.
 */
abstract class H2StorageFactory implements StorageFactory {
    
    private final String fProtocol;

    H2StorageFactory(final String protocol) {
        fProtocol = protocol;
    }
    
    /**
     * H2DatabaseConnectionPool returns the existing pool when one is already registered for this
     * URL.
     */
    protected DatabaseConnectionPool getConnectionPool() throws StorageInitException  {
        return H2DatabaseConnectionPool.getH2DatabaseConnectionPool(getDatabaseURL());
    }
    
    protected String getProtocol() {
        return fProtocol;
    }

    protected abstract String getDatabaseURL();
    
    @Override
    public DatabaseStorage createDatabaseStorage(int memoryLimitPerStorage) throws StorageInitException {
        // Each database storage gets its own new LRUCache, sized by memoryLimitPerStorage.
        final LRUCache<Uuid, Object> cache =
            new LRUCache<Uuid, Object>(memoryLimitPerStorage);
        return new H2DatabaseStorage(cache, getConnectionPool());
    }

    @Override
    public CredentialStorage createCredentialStorage() throws StorageInitException {
        return new H2CredentialStorage(getConnectionPool());
    }
    
}
