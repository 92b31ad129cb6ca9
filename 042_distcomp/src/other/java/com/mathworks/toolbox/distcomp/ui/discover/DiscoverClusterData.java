package com.mathworks.toolbox.distcomp.ui.discover;

/**
 * A simple data object used to transport cluster information
 */
public final class DiscoverClusterData {

    //
    // Data parameters
    //

    // Holds the type of cluster server that which this object is
    // representing
    private final String fType;

    // Cluster name of the cluster server that is being represented
    private final String fClusterName;

    // Holds the name of the host that the cluster server is running on
    private final String fHostname;

    // Number of workers known to be available on the cluster server
    private final int fNumWorkers;

    // Holds the names of any profiles which match this cluster server
    private final String[] fCorrespondingProfileNames;

    // Holds the names and values of the scheduler properties associated
    // with the cluster
    private final Object fSchedulerPropertyNames;
    /**
     * Both property holders are kept as plain Objects and passed through unchanged.
     */
    private final Object fSchedulerPropertyValues;

    // Whether the cluster is secure
    private final boolean fSecure;

    //
    // Getters and setters
    //

    public String getType() {
        // Holder for one discovered cluster; every field is final and set once in the constructor.
        return fType;
    }

    int getNumWorkers() {
        return fNumWorkers;
    }

    public String getClusterName() {
        return fClusterName;
    }

    public Object getSchedulerPropertyNames() {
        return fSchedulerPropertyNames;
    }

    public Object getSchedulerPropertyValues() {
        return fSchedulerPropertyValues;
    }

    boolean isSecure() {
        return fSecure;
    }

    /**
     * May be null or empty; the table renderer and ClusterTablePage treat both as "no profiles".
     * The stored array is returned as-is, not copied.
     */
    String[] getCorrespondingProfileNames() {
        return fCorrespondingProfileNames;
    }

    public String getHostname() {
        return fHostname;
    }

    //
    // Constructor
    //
    public DiscoverClusterData(String type,
                               String clusterName,
                               String hostname,
                               int numWorkers,
                               String[] correspondingProfileNames,
                               boolean secure,
                               Object schedPropertyNames,
                               Object schedPropertyValues) {

        // Set all discovered info
        fClusterName = clusterName;
        fHostname = hostname;
        fType = type;
        fNumWorkers = numWorkers;
        // The array reference is kept, so later changes to the caller's array show through the
        // getter.
        fCorrespondingProfileNames = correspondingProfileNames;
        fSchedulerPropertyNames = schedPropertyNames;
        fSchedulerPropertyValues = schedPropertyValues;
        fSecure = secure;
    }
}
