package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * JobManager type.
 * This is used to maintain data compatibility between different jobManager types.
 */
public enum ServiceCompatibilityType {
    /**
     * Each type keeps its data under its own directory name. Changing a string means existing data
     * is no longer found under it.
     */
    JRMPSERVICENAME("jrmp"), PEERRMISERVICENAME("peer_rmi"), SPFSERVICENAME("spf");

    private final String fPersistenceDir;

    private ServiceCompatibilityType(final String persistenceDir) {
        fPersistenceDir = persistenceDir;
    }

    public String getPersistenceDir() {
        return fPersistenceDir;
    }
}
