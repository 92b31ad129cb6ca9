package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

/**
 * POJO class to hold the cluster details that can be recorded.
 */
public final class CloudConsoleRecordedClusterDetails {

    /**
     * Every instance reports this state, whatever state the cluster it was built from had.
     */
    private final static String CLUSTER_STATE = "STOPPED";

    /**
     * Only the name and termination settings are kept; everything else about the cluster is
     * dropped.
     */
    private final String fClusterName;
    private final String fTerminationPolicy;
    private final long fTerminationDuration;

    /**
     * Constructs a new CloudConsoleRecordedClusterDetails instance.
     * @param clusterName           Name of the MJS Cluster
     * @param terminationPolicy        Termination policy
     * @param terminationDuration   Termination duration
     */
    public CloudConsoleRecordedClusterDetails(final String clusterName,
                                              final String terminationPolicy,
                                              final long terminationDuration) {
        fClusterName = clusterName;
        fTerminationPolicy = terminationPolicy;
        fTerminationDuration = terminationDuration;
    }

    /**
     * Constructs a new CloudConsoleRecordedClusterDetails instance from a CloudConsoleRecordedClusterDetails object.
     * @param recordedClusterDetails        the details to be cloned
     */
    public CloudConsoleRecordedClusterDetails(final CloudConsoleRecordedClusterDetails recordedClusterDetails) {
        // All three fields are a String or a primitive, so copying the values gives an independent
        // instance. A null argument throws NullPointerException.
        fClusterName = recordedClusterDetails.getClusterName();
        fTerminationPolicy = recordedClusterDetails.getTerminationPolicy();
        fTerminationDuration = recordedClusterDetails.getTerminationDuration();
    }

    /**
     * Constructs a new CloudConsoleRecordedClusterDetails instance from a CloudConsoleClusterDetails object.
     * @param clusterDetails        the details to be cloned
     */
    public CloudConsoleRecordedClusterDetails(final CloudConsoleClusterDetails clusterDetails) {
        // Takes only the name, policy and duration from clusterDetails; its state is not kept, and
        // getClusterState reports STOPPED instead.
        fClusterName = clusterDetails.getClusterName();
        fTerminationPolicy = clusterDetails.getTerminationPolicy();
        fTerminationDuration = clusterDetails.getTerminationDuration();
    }

    /**
     * Returns the cluster name.
     * @return Cluster name.
     */
    public String getClusterName() {
        return fClusterName;
    }

    /**
     * Returns the current cluster state.
     * @return cluster state.
     */
    public String getClusterState() {
        // This is a constant, not stored per instance, so it never reflects a live cluster state.
        return CLUSTER_STATE;
    }

    /**
     * Return the termination policy of the cluster.
     * @return termination policy
     */
    public String getTerminationPolicy() {
        return fTerminationPolicy;
    }

    /**
     * Returns the termination duration set for the cluster.
     * @return termination duration
     */
    public long getTerminationDuration() {
        return fTerminationDuration;
    }

    /**
     * Provides a string summary of the object
     * @return String summary.
     */
    @Override
    public String toString() {
        return "CloudConsoleRecordedClusterDetails{" +
                "fClusterName='" + fClusterName + '\'' +
                ", CLUSTER_STATE='" + CLUSTER_STATE + '\'' +
                ", fTerminationPolicy='" + fTerminationPolicy + '\'' +
                ", fTerminationDuration=" + fTerminationDuration +
                '}';
    }
}
