/*
 * String values for a lookup host policy.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

/**
 * String constants used to specify the preferred lookup host policy
 */
public final class LookupHostConstants {
    private LookupHostConstants() {
    }
    
    /**
     * LookupHelper treats a trimmed lookupHosts entry equal to this as naming no hosts, which
     * yields no locators and hence group-based discovery.
     */
    public static final String USE_MULTICAST = "USE_MULTICAST";
    public static final String WORKER_LOOKUP_NOT_SPECIFIED = "WORKER_LOOKUP_NOT_SPECIFIED";
    public static final String JOB_MANAGER_LOOKUP_NOT_SPECIFIED = "JOB_MANAGER_LOOKUP_NOT_SPECIFIED";
    public static final String MDCE_LOOKUP_NOT_SPECIFIED = "MDCE_LOOKUP_NOT_SPECIFIED";
}
