/*
 * Holds a snapshot of one cloud cluster: its ID and name, head node DNS name, peer lookup URI,
 * state, MATLAB version, worker count, termination settings, expiry and GPU flag. Every field is
 * set once in the constructor and read through getters. The expiry Date is copied on the way in
 * and again on the way out, so no caller can change the stored instant through a Date it passed in
 * or received. The job manager name is not a separate argument; it mirrors the cluster name.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import java.util.Date;

/**
 * Transfers details about a cluster in MJS.
 */
public class CloudConsoleClusterDetails {
    private final String fClusterID;
    private final String fClusterName;
    private final String fHeadNodeDNSName;
    private final String fPeerLookupUri;
    private final String fClusterState;
    private final MatlabVersionInformation fMatlabReleaseVersion;
    private final int fNumberOfWorkers;
    private final String fJobManagerName;
    private final String fTerminationPolicy;
    private final long fTerminationDuration;
    private final Date fExpiresOn;
    private final boolean fHasGPU;

    public CloudConsoleClusterDetails(final String clusterID,
                                      final String clusterName,
                                      final String headNodeDNSName,
                                      final String peerLookupUri,
                                      final String clusterState,
                                      final String version,
                                      final String terminationPolicy,
                                      final long terminationDuration,
                                      final int numberOfWorkers,
                                      final Date expiresOn,
                                      final boolean hasGPU) {
        this.fClusterID = clusterID;
        this.fClusterName = clusterName;
        this.fHeadNodeDNSName = headNodeDNSName;
        this.fPeerLookupUri = peerLookupUri;
        this.fClusterState = clusterState;
        // Copy the caller's Date so that later changes to it don't reach this object; a null
        // expiry stays null.
        this.fExpiresOn = (null == expiresOn) ? null : new Date(expiresOn.getTime());
        // Wrap the raw version string in a new object on each construction, so
        // getMatlabReleaseVersion never returns null even when the version string is null.
        this.fMatlabReleaseVersion = new MatlabVersionInformation(version);
        this.fNumberOfWorkers = numberOfWorkers;
        // The job manager name is taken from clusterName, so getJobManagerName and getClusterName
        // always return the same string.
        this.fJobManagerName = clusterName;
        this.fTerminationPolicy = terminationPolicy;
        this.fTerminationDuration = terminationDuration;
        this.fHasGPU = hasGPU;
    }
    
    public String getClusterID() {
        return fClusterID;
    }

    public String getClusterName() {
        return fClusterName;
    }

    public String getClusterHeadNodeDNSName() {
        return fHeadNodeDNSName;
    }

    public String getPeerLookupUri() {
        return fPeerLookupUri;
    }

    public String getClusterState() {
        return fClusterState;
    }

    public MatlabVersionInformation getMatlabReleaseVersion() {
        return fMatlabReleaseVersion;
    }

    public int getNumberOfWorkers() {
        return fNumberOfWorkers;
    }

    public String getJobManagerName() {
        return fJobManagerName;
    }

    public String getTerminationPolicy() {
        return this.fTerminationPolicy;
    }

    /**
     * Return a fresh copy on each call; changing the returned Date leaves the stored expiry
     * unchanged.
     */
    public Date getExpiresOn() {
        return (null == fExpiresOn) ? null : new Date(fExpiresOn.getTime());
    }

    public long getTerminationDuration() {
        return this.fTerminationDuration;
    }
    
    public boolean hasGPU() {
        return this.fHasGPU;
    }

    @Override
    public String toString() {
        // Lists every field except the cluster ID.
        return "CloudConsoleClusterDetails{" +
                "fClusterName='" + fClusterName + '\'' +
                ", fHeadNodeDNSName='" + fHeadNodeDNSName + '\'' +
                ", fPeerLookupUri='" + fPeerLookupUri + '\'' +
                ", fClusterState='" + fClusterState + '\'' +
                ", fMatlabReleaseVersion=" + fMatlabReleaseVersion +
                ", fNumberOfWorkers=" + fNumberOfWorkers +
                ", fJobManagerName='" + fJobManagerName + '\'' +
                ", fTerminationPolicy='" + fTerminationPolicy + '\'' +
                ", fTerminationDuration=" + fTerminationDuration +
                ", fExpiresOn=" + fExpiresOn +
                ", fHasGPU=" + fHasGPU +
                '}';
    }
}
