package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.webservices.clients.cloudcenter.TerminationPolicy;

import java.util.Set;

/**
 * Interface to define all the operations that the client can do with the
 * Cloud Center MJS web services interface.
 */

public interface MJSCloudConsoleClient {
    /**
     * Discover existing clusters provisioned by the user
     * 
     * @param location of cluster
     * @return a response containing the cluster info
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo[]> discoverMyClusters(String location)
        throws WebServiceException;

    /**
     * Get details of the requested cluster.  The location is an optional parameter
     *
     * @param clusterName the name of the cluster
     * @param location optional location
     * @return a response containing the cluster details
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterDetails> getClusterDetails(String clusterName, String location) 
        throws WebServiceException;
        
    /**
     * Get details of a hosted cluster.
     *
     * @param clusterName the name of the cluster
     * @param sslCertificate the sslCertificate (as BASE64 string)
     * @param clientApp the client app certificate (as BASE64 string)
     * @return a response containing the cluster details
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> getHostedDetails(String clusterName, 
                                                                              String sslCertificate,
                                                                              String clientApp) 
        throws WebServiceException;

    /**
     * Get the allowed configuration for the hosted cluster.
     * @return a response containing the cluster defaults
     */
    CloudCenterResponseWithMessages<HostedClusterDefaults> getHostedDefaults(final String location) throws WebServiceException;

    /**
     * Ask cloud center for the set of supported features of the client.
     * @return Set list of supported string name
     */
    CloudCenterResponseWithMessages<Set<String>> getSupportedFeatureList() throws WebServiceException;

    /**
     * Provisions a hosted cluster
     * @param clusterName - the mjs cluster to be provisioned
     * @param instanceSize - the size of the instances
     * @param terminationPolicy - the termination policy of the cluster
     * @param terminationDuration - the termination duration of the cluster
     * @param workerCount - the number of workers
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> provisionHostedCluster(final String clusterName,
                                                                                    final String instanceSize,
                                                                                    final String terminationPolicy,
                                                                                    final String terminationDuration,
                                                                                    final int workerCount)
            throws WebServiceException;

    /**
     * Defines a new 'hosted' cluster request.
     * @param matlabtoolboxes - the toolboxes to request
     * @param publicLicense - whether a public license is used
     * @param size    - the number of workers to request in this cluster
     * @param terminationPolicy - the policy before the cluster is automatically stopped
     * @param terminationDuration - the duration before the cluster is stopped
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> defineMWHostedCluster(final String matlabtoolboxes,
                                                                                   final boolean publicLicense,
                                                                                   final int size,
                                                                                   final TerminationPolicy terminationPolicy,
                                                                                   final long terminationDuration) throws WebServiceException;

    /**
     * Updates the given MWHostedCluster
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateMWHostedCluster(final String clusterID,
                                                                                   final String matlabtoolboxes,
                                                                                   final boolean publicLicense,
                                                                                   final int size,
                                                                                   final TerminationPolicy terminationPolicy,
                                                                                   final long terminationDuration)
            throws WebServiceException;
    /**
     * Will modify termination policy, termination duration and size fields.
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateMWHostedCluster(final String clusterID,
                                                                                   final String joblabel,
                                                                                   final int size,
                                                                                   final TerminationPolicy terminationPolicy,
                                                                                   final long terminationDuration)
            throws WebServiceException;

    /**
     * Will modify the size field.
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateMWHostedCluster(final String clusterID,
                                                                                   final String joblabel,
                                                                                   final int size) throws WebServiceException;
    /**
     * Starts the given cluster
     * 
     * @param jobLabel           - label for this cluster that you can identify it by
     * @param clusterPersonality - the personality of the cluster
     * @param optionalLocation - optional location
     */
    CloudCenterResponseWithMessages<Void> startCluster(final String jobLabel,
                               final String clusterPersonality,
                               final String optionalLocation) throws WebServiceException;
    
    /**
     * Immediately stop the given cluster.
     * 
     * @param clusterName the name of the cluster
     */
    CloudCenterResponseWithMessages<Void> stopCluster(String clusterName, String optionalLocation)
        throws WebServiceException;
    
    /**
     * Shutdown the cluster on a particular event
     * 
     * @param clusterName - the name of the cluster
     * @param event - the event on which to shut down
     * @param terminationPolicy - the termination policy
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> shutdownOnEvent(String clusterName, 
                                                                             String event,
                                                                             TerminationPolicy terminationPolicy) 
        throws WebServiceException;
    
    /**
     * Shutdown the cluster after a given time.
     * 
     * @param clusterName - the name of the cluster
     * @param terminationPolicy - the termination policy
     * @param terminationDuration - the duration before the cluster will be terminated
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> shutdownAfter(String clusterName, 
                                                                           String terminationPolicy,
                                                                           long terminationDuration)
        throws WebServiceException;

    /**
     * Deletes the requested cluster
     * 
     * @param clusterName the name of the cluster
     * @param location the region of the cluster
     */
    CloudCenterResponseWithMessages<Void> deleteCluster(String clusterName, String location) 
        throws WebServiceException;

    /**
     * Register the JobManager in cloud center.
     *
     * @param sslCertificate the SSL certificate
     * @param cloudConsoleClusterInfo the cluster to register with
     */
    CloudCenterResponseWithMessages<CloudConsoleClusterInfo> registerWithCluster(String sslCertificate, CloudConsoleClusterInfo cloudConsoleClusterInfo)
            throws WebServiceException;


}
