/*
 * Holds everything known about one cloud cluster: its ID, the SSL and app certificate strings, the
 * cloud center host and hosting provider, and the same state, version, size and termination fields
 * that CloudConsoleClusterDetails carries. Fields are set once, either from individual values or
 * by copying another instance. getClusterDetails projects the subset that
 * CloudConsoleClusterDetails holds and drops the certificates, host and provider. The expiry Date
 * is copied at every boundary. Under both constructors the job manager name equals the cluster
 * name.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.webservices.clients.cloudcenter.HostingProvider;

import java.util.Date;

/**
 * An immutable cloud console MJS cluster info.
 */
public class CloudConsoleClusterInfo {
    private final String fId;
    private final String fSSLCertificate;
    private final String fAppCertificate;
    private final String fClusterName;
    private final String fCloudCenterHost;
    private final HostingProvider fHostingProvider;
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

    public CloudConsoleClusterInfo(final String id,
                                   final String sslCertificate,
                                   final String appCertificate,
                                   final String clusterName,
                                   final String cloudCenterHost,
                                   final HostingProvider hostingProvider,
                                   final String headNodeDNSName,
                                   final String peerLookupUri,
                                   final String clusterState,
                                   final String version,
                                   final String terminationPolicy,
                                   final long terminationDuration,
                                   final int noOfWorkers,
                                   final Date expiry,
                                   final boolean hasGPU) {
        this.fId = id;
        this.fSSLCertificate = sslCertificate;
        this.fAppCertificate = appCertificate;
        this.fClusterName = clusterName;
        this.fCloudCenterHost = cloudCenterHost;
        // The job manager name has no argument of its own; it is always the cluster name.
        this.fJobManagerName = clusterName;
        this.fHostingProvider = hostingProvider;
        this.fHeadNodeDNSName = headNodeDNSName;
        this.fPeerLookupUri = peerLookupUri;
        this.fClusterState = clusterState;
        // Always a non-null wrapper, even if version is null; the copy constructor and
        // getClusterDetails rely on this when they dereference it.
        this.fMatlabReleaseVersion = new MatlabVersionInformation(version);
        this.fTerminationPolicy = terminationPolicy;
        this.fTerminationDuration = terminationDuration;
        this.fNumberOfWorkers = noOfWorkers;
        // Copy the Date so the caller's instance and this one never share mutable state; null
        // stays null.
        this.fExpiresOn = (null == expiry) ? null : new Date(expiry.getTime());
        this.fHasGPU = hasGPU;
    }

    /**
     * Copies every field from other, which must be non-null. Strings and the hosting provider are
     * shared by reference. The version wrapper and the expiry Date are rebuilt, so the copy shares
     * neither object with other.
     */
    public CloudConsoleClusterInfo(CloudConsoleClusterInfo other) {
        this.fId = other.fId;
        this.fSSLCertificate = other.fSSLCertificate;
        this.fAppCertificate = other.fAppCertificate;
        this.fClusterName = other.fClusterName;
        this.fCloudCenterHost = other.fCloudCenterHost;
        this.fHostingProvider = other.getHostingProvider();
        this.fJobManagerName = other.fJobManagerName;
        this.fHeadNodeDNSName = other.fHeadNodeDNSName;
        this.fPeerLookupUri = other.fPeerLookupUri;
        this.fClusterState = other.fClusterState;
        // Rebuild the wrapper from other's version string rather than sharing other's wrapper
        // instance.
        this.fMatlabReleaseVersion = new MatlabVersionInformation(other.fMatlabReleaseVersion.getMatlabVersion());
        this.fTerminationPolicy = other.fTerminationPolicy;
        this.fTerminationDuration = other.fTerminationDuration;
        this.fNumberOfWorkers = other.fNumberOfWorkers;
        // Copy other's expiry when present; otherwise leave it null.
        this.fExpiresOn = (null != other.fExpiresOn) ? new Date(other.fExpiresOn.getTime()) : null;
        this.fHasGPU = other.fHasGPU;
    }

    public String getTerminationPolicy() {
        return fTerminationPolicy;
    }

    public String getClusterID() {
        return fId;
    }

    public String getSSLCertificate() {
        return fSSLCertificate;
    }

    public String getAppCertificate() {
        return fAppCertificate;
    }

    public String getClusterName() {
        return fClusterName;
    }

    public String getCloudCenterHost() {
        return fCloudCenterHost;
    }

    public HostingProvider getHostingProvider() {
        return fHostingProvider;
    }

    public String getPeerLookupUri() {
        return fPeerLookupUri;
    }

    public String getClusterHeadNodeDNSName() {
        return fHeadNodeDNSName;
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

    /**
     * Hand out a copy so that callers can't change the stored expiry.
     */
    public Date getExpiresOn() {
        return null == fExpiresOn ? null : new Date(fExpiresOn.getTime());
    }

    public long getTerminationDuration() {
        return fTerminationDuration;
    }

    public boolean hasGPU() {
        return fHasGPU;
    }

    /**
     * Passes fExpiresOn directly, because the CloudConsoleClusterDetails constructor makes its own
     * copy. The version is unwrapped to its string and wrapped again there. The details' job
     * manager name becomes fClusterName, which equals fJobManagerName here. Keep the argument
     * order exactly: the long duration comes before the int worker count. If the two were swapped,
     * the int would widen into the long slot and the long would fail to compile in the int slot,
     * which flags the mistake.
     */
    public CloudConsoleClusterDetails getClusterDetails() {
        // Use the immutable response here
        return new CloudConsoleClusterDetails(
                this.fId,
                this.fClusterName,
                this.fHeadNodeDNSName,
                this.fPeerLookupUri,
                this.fClusterState,
                this.fMatlabReleaseVersion.getMatlabVersion(),
                this.fTerminationPolicy,
                this.fTerminationDuration,
                this.fNumberOfWorkers,
                this.fExpiresOn,
                this.fHasGPU);
    }

    @Override
    public String toString() {
        return "CloudConsoleClusterInfo{" +
                "fId='" + fId + '\'' +
                ", fSSLCertificate='" + fSSLCertificate + '\'' +
                ", fAppCertificate=" + fAppCertificate +
                ", fClusterName='" + fClusterName + '\'' +
                ", fCloudCenterHost='" + fCloudCenterHost + '\'' +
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
