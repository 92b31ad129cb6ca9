package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * An enumeration of service types, each with the persistence directory name
 * to use for it.
 */
public enum ServiceCompatibilityType {
    /**
     * Persistence directory name to use for JRMP services.
     */
    JRMPSERVICENAME("jrmp"),

    /**
     * Persistence directory name to use for Peer RMI services.
     */
    PEERRMISERVICENAME("peer_rmi");

    /**
     * This directory name is fixed per constant and never changes.
     */
    private final String fPersistenceDir;
    
    private ServiceCompatibilityType(String value) {
        fPersistenceDir = value;
    }

    /**
     * Return the persistence directory name for this type.
     * @return the persistence directory name to use in the form of a string.
     */
    public String getPersistenceDir() {
        return fPersistenceDir;
    }
}
