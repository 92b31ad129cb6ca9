/*
 * Immutable value for the descriptive fields of one cluster, without an id or certificate. It is
 * built either from a details response or from a discovered cluster info. The constructor wraps
 * the release string in a MatlabVersionInformation.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

/**
 * Basic information about a Cloud Console cluster.
 * 
 */
public class CloudConsoleClusterDetails { 
    
    private final String fClusterName;
    private final String fHeadNodeDNSName;
    private final String fPeerLookupUri;
    private final String fClusterState;
    private final MatlabVersionInformation fMatlabReleaseVersion;
    private final int fNumberOfWorkers;
    private final String fJobManagerName;
    
    public CloudConsoleClusterDetails(String clusterName, String clusterHeadnodeDNS, String clusterPeerLookupUri, 
                                      String clusterState, String matlabVersion, int numberOfWorkers) {
        fClusterName = clusterName;
        fHeadNodeDNSName = clusterHeadnodeDNS;
        fPeerLookupUri = clusterPeerLookupUri;
        fClusterState = clusterState;
        // Every instance creates its own version object from the string, even when the instance is
        // derived from an existing cluster info.
        fMatlabReleaseVersion = new MatlabVersionInformation(matlabVersion);
        fNumberOfWorkers = numberOfWorkers;
        // No separate argument is taken for the job manager name, so it is always the cluster name
        // passed in.
        fJobManagerName = clusterName;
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
}
