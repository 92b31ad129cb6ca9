package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;

/**
 * Client used to communicate with the MW Cloud Console web service.
 * 
 */

public interface MJSCloudConsoleClient {
    
    /**
     * Find a user's available clusters
     * @param token the unique access token for the cluster(s) to be looked up.
     * @throws WebServiceException
     */
    CloudConsoleClusterInfo[] discoverMyClusters(String token) throws WebServiceException;

    
    /**
     * Return basic information about a given cluster.
     * @param clusterID the unique id for the cluster.
     * @param token the unique access token for the cluster to be looked up.
     * @throws WebServiceException
     */
    CloudConsoleClusterDetails getClusterDetails(String clusterID, String token) throws WebServiceException;
}
