/*
 * Points the H2 storages at a named in-memory H2 database, while appendable large data is kept by
 * an InMemoryDataStorage instead.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * Use an in-memory database to store data using the H2 database engine.
 */
public final class InMemoryH2StorageFactory extends H2StorageFactory {
    private String fDatabaseName;

    private static final String PROTOCOL = "jdbc:h2:mem:";

    public InMemoryH2StorageFactory(final String databaseName) throws StorageInitException {
        super(PROTOCOL);
        fDatabaseName = databaseName;
    }

    @Override
    protected String getDatabaseURL() {
        // E.g. the name jobs gives jdbc:h2:mem:jobs; equal names share one pool.
        return PROTOCOL + fDatabaseName;
    }

    @Override
    public DataStorage createAppendableLargeDataStorage() throws StorageInitException {
        // A new, empty instance on each call, not shared with earlier calls.
        return new InMemoryDataStorage();
    }
}
