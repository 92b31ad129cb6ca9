/*
 * Immutable value for one cluster as reported by discovery, including its id and SSL certificate.
 * The constructor wraps the release string in a MatlabVersionInformation. getClusterDetails
 * rebuilds a CloudConsoleClusterDetails from the same descriptive fields, leaving out the id and
 * certificate.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

/**
 * Basic information about a Cloud Console cluster.
 * 
 */
public class CloudConsoleClusterInfo {
    
    private final String fId;
    private final String fSSLCertificate;
    private final String fClusterName;
    private final String fHeadNodeDNSName;
    private final String fPeerLookupUri;
    private final String fClusterState;
    private final MatlabVersionInformation fMatlabReleaseVersion;
    private final int fNumberOfWorkers;
    private final String fJobManagerName;
    
    public CloudConsoleClusterInfo(String clusterID, String sslCerficate, String clusterName, String clusterHeadnodeDNS, String clusterPeerLookupUri, 
                                   String clusterState, String matlabVersion, int numberOfWorkers) {
        fId = clusterID;
        fSSLCertificate = sslCerficate;
        fClusterName = clusterName;
        fHeadNodeDNSName = clusterHeadnodeDNS;
        fPeerLookupUri = clusterPeerLookupUri;
        fClusterState = clusterState;
        // The raw release string is not kept. getClusterDetails reads it back through
        // getMatlabVersion on this object.
        fMatlabReleaseVersion = new MatlabVersionInformation(matlabVersion);
        fNumberOfWorkers = numberOfWorkers;
        // No job manager name is passed in, so the job manager name is always the same as the
        // cluster name.
        fJobManagerName = clusterName;
    }
    
    public String getClusterID() {
        return fId;
    }
    
    public String getSSLCertificate() {
        return fSSLCertificate;
    }
    
    public String getClusterName() {
        return fClusterName;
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

    public CloudConsoleClusterDetails getClusterDetails() {
        // The details are built from the version string rather than the version object, so the
        // details create their own MatlabVersionInformation. The cluster id and SSL certificate
        // are not carried over.
        return new CloudConsoleClusterDetails(fClusterName, fHeadNodeDNSName, fPeerLookupUri, fClusterState, fMatlabReleaseVersion.getMatlabVersion(), fNumberOfWorkers);
    }

}
