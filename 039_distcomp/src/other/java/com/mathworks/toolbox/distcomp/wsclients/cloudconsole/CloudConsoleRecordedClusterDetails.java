/*
 * Keeps the ID, name, termination policy, termination duration and worker count of a cluster. It
 * can be built from raw values, from another recorded instance, or from a live
 * CloudConsoleClusterDetails. The state comes from a class constant, so getClusterState reports
 * the STOPPED name whatever state the source had, and getExpiresOn always returns null. Nothing
 * can change once construction finishes.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import java.util.Date;

/**
 * Represents a few recorded details of an allocated cluster. The cluster state is always reported as stopped.
 */
public final class CloudConsoleRecordedClusterDetails {
    /**
     * Shared by all instances; getClusterState returns this enum constant's name, never a
     * per-instance value.
     */
    private static final CloudCenterState CLUSTER_STATE = CloudCenterState.STOPPED;

    private final String fClusterID;
    private final String fClusterName;
    private final String fTerminationPolicy;
    private final long fTerminationDuration;
    /**
     * Boxed, but never null, because every constructor assigns it from an int.
     */
    private final Integer fNumberOfWorkers;

    public CloudConsoleRecordedClusterDetails(final String clusterID,
                                              final String clusterName,
                                              final String terminationPolicy,
                                              final long   terminationDuration,
                                              final int    numberOfWorkers) {
        this.fClusterID = clusterID;
        this.fClusterName = clusterName;
        this.fTerminationPolicy = terminationPolicy;
        this.fTerminationDuration = terminationDuration;
        this.fNumberOfWorkers = numberOfWorkers;
    }

    /**
     * Reads through the getters, so other must be non-null; the worker count is unboxed and then
     * boxed again.
     */
    public CloudConsoleRecordedClusterDetails(CloudConsoleRecordedClusterDetails other) {
        this.fClusterID = other.getClusterID();
        this.fClusterName = other.getClusterName();
        this.fTerminationPolicy = other.getTerminationPolicy();
        this.fTerminationDuration = other.getTerminationDuration();
        this.fNumberOfWorkers = other.getNumberOfWorkers();
    }

    /**
     * Converts live details and drops the head node, peer URI, version, GPU flag, live state and
     * expiry; the state is reported as STOPPED afterwards.
     */
    public CloudConsoleRecordedClusterDetails(CloudConsoleClusterDetails other) {
        this.fClusterID = other.getClusterID();
        this.fClusterName = other.getClusterName();
        this.fTerminationPolicy = other.getTerminationPolicy();
        this.fTerminationDuration = other.getTerminationDuration();
        this.fNumberOfWorkers = other.getNumberOfWorkers();
    }

    public String getClusterID() {
        return fClusterID;
    }

    public String getClusterName() {
        return fClusterName;
    }

    public String getClusterState() {
        return CLUSTER_STATE.name();
    }

    public String getTerminationPolicy() {
        return fTerminationPolicy;
    }

    public long getTerminationDuration() {
        return fTerminationDuration;
    }

    /**
     * Unboxes the stored Integer; this can't throw, because the field is always assigned from an
     * int.
     */
    public int getNumberOfWorkers() {
        return this.fNumberOfWorkers.intValue();
    }

    public Date getExpiresOn() {
        // Recorded details carry no expiry date
        return null;
    }

    @Override
    public String toString() {
        return "CloudConsoleRecordedClusterDetails{" +
                "fClusterID='" + fClusterID + '\'' +
                ", fClusterName='" + fClusterName + '\'' +
                ", CLUSTER_STATE='" + CLUSTER_STATE + '\'' +
                ", fTerminationPolicy='" + fTerminationPolicy + '\'' +
                ", fTerminationDuration=" + fTerminationDuration +
                ", fNumberOfWorkers=" + fNumberOfWorkers +
                '}';
    }
}
