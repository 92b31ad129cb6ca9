package com.mathworks.toolbox.distcomp.ui.discover;

import java.util.Arrays;

/**
 * Data bean class for the Discover Cluster table. 
 * 
 */
public final class DiscoverClusterData {
    /** The cluster name. */
    private final String fClusterName;
    
    /** The hostname where the session was discovered */
    private final String fHostname;
    
    /** The scheduler type. */
    private final String fType;
    
    /** The number of workers or <code>null</code> if this is unknown. */
    private final Integer fNumWorkers;

    /** The matching profile names. */
    private final String[] fCorrespondingProfileNames;
    
    /** The scheduler property names */
    private final Object fSchedulerPropertyNames;
    
    /** The scheduler property values */
    private final Object fSchedulerPropertyValues;

    /** Whether or not the cluster is secure. */
    private final boolean fSecure;
    
    /** MATLAB release of the cluster */
    private final String fMatlabRelease;
    
    /** When false row should be disabled in table. */
    private final boolean fIsCompatible;

    /**
     * Creates a new instance of this bean class with the specified parameters.
     *
     * @param type              the scheduler type
     * @param clusterName       the name of the session or <code>null</code> if 
     *                          this scheduler type will not return a cluster name
     * @param hostname          the name of the host where the scheduler is running
     * @param numWorkers        the number of discovered workers or 
     *                          <code>null</code> if this scheduler type will not return a 
     *                          number of workers.
     * @param matlabRelease     the release of MATLAB on the cluster
     * @param isCompatible      <code>false</code> if the row should be disabled
     * @param correspondingProfileNames the names of all matching profiles in a
     *                                  row selected in the Discover table.
     *                                  
     * @param secure            a boolean value indicating whether or not the 
     *                          cluster at hand is secure.
     *                          
     * @param schedulerPropertyNames Names of the cluster properties to set.
     * @param schedulerPropertyValues Values of the cluster properties to set.
     */
    public DiscoverClusterData(final String type,
                               final String clusterName,
                               final String hostname,
                               final Integer numWorkers,
                               final String matlabRelease,
                               final boolean isCompatible,
                               final String[] correspondingProfileNames,
                               final boolean secure,
                               final Object schedulerPropertyNames,
                               final Object schedulerPropertyValues) {
        // Fields are assigned as passed. clusterName and numWorkers may be null for scheduler
        // types that do not report them, and no argument is checked here.
        fClusterName     = clusterName;
        fHostname        = hostname;
        fType            = type;
        fNumWorkers      = numWorkers;
        fMatlabRelease   = matlabRelease;
        fIsCompatible    = isCompatible; 
        // The profile names are copied so later changes to the caller's array do not reach this
        // bean. A null array stays null rather than becoming empty, so
        // getCorrespondingProfileNames can return null.
        fCorrespondingProfileNames = correspondingProfileNames == null ? null : Arrays.copyOf(correspondingProfileNames, correspondingProfileNames.length);
        // The property names and values are kept as the same objects passed in, without a copy,
        // and their getters hand them back unchanged.
        fSchedulerPropertyNames = schedulerPropertyNames;
        fSchedulerPropertyValues = schedulerPropertyValues;
        fSecure          = secure;
    }
    
    /**
     * Returns the scheduler type.
     * 
     * @return the type
     */
    public String getType() {
        return fType;
    }
    
    /**
     * Returns the number of discovered workers or <code>null</code> if this scheduler
     * type does not have a maximum.
     * 
     * @return the number of workers
     */
    Integer getNumWorkers() {
        return fNumWorkers;
    }
    
    /**
     * Returns the name of the discovered session or <code>null</code> if this 
     * scheduler type does not return one.
     * 
     * @return the cluster name
     */
    public String getClusterName() {
        return fClusterName;
    }
    
    /**
     * @return the names of the scheduler properties
     */
    public Object getSchedulerPropertyNames() {
        return fSchedulerPropertyNames;
    }
    
    /**
     * @return the values of the scheduler properties
     */
    public Object getSchedulerPropertyValues() {
        return fSchedulerPropertyValues;
    }
    
    /**
     * Checks if the discovered session is secure.
     * 
     * @return true if secure; false otherwise
     */
    boolean isSecure() {
        return fSecure;
    }
    
    /**
     * @return all existing profiles that match this discovered cluster or null
     */
    String[] getCorrespondingProfileNames() {
        // Each call returns a new copy, so a caller editing the result cannot alter the stored
        // names. Null is returned when none were given.
        return fCorrespondingProfileNames == null ? null : Arrays.copyOf(fCorrespondingProfileNames, fCorrespondingProfileNames.length);
    }
    
    /**
     * @return the host name of the cluster that was discovered.
     */
    public String getHostname() {
        return fHostname;
    }
    
    /**
     * Returns the MATLAB release installed on the cluster.
     * 
     * @return string representing MATLAB release on cluster
     */
    public String getMatlabRelease() { 
        return fMatlabRelease;
    }
    
    /**
     * 
     * @return <code>false</code> if the row corresponding to an instance of this class should be disabled; <code>true</code>
     * otherwise
     */
    public boolean isCompatible() {
        // This flag is only recorded here. A false value marks the row to be shown disabled.
        return fIsCompatible;
    }
}
