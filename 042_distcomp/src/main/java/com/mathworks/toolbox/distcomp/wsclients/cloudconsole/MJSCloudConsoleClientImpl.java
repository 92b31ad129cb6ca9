/*
 * Talks to the cloud center web service. Each public call fills a request with the token, the
 * locale and a client string, and logs the request with the token masked. The service call runs
 * through WebServiceInvoker, so failures reach callers as WebServiceException subclasses. The
 * response is converted into this package's own cluster types. The constructor creates and
 * configures one CloudCenterClient that both calls share. The locale, endpoint and client string
 * are read once, when the class loads.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.wsclients.Log;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceInvoker;
import com.mathworks.webservices.clients.cloudcenter.CloudCenterClient;
import com.mathworks.webservices.clients.cloudcenter.ClusterDetailsRequest;
import com.mathworks.webservices.clients.cloudcenter.ClusterDetailsResponse;
import com.mathworks.webservices.clients.cloudcenter.ClusterInfo;
import com.mathworks.webservices.clients.cloudcenter.DiscoverClustersRequest;
import com.mathworks.webservices.clients.cloudcenter.DiscoverClustersResponse;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Client used to communicate with the MATLAB Compiler cloud console web service.
 * 
 */

public class MJSCloudConsoleClientImpl implements MJSCloudConsoleClient {
    
    private final CloudCenterClient fCloudCenterClient;

    /**
     * Captured when the class loads, so a later change to the default locale is not reflected in
     * requests.
     */
    private static final String LOCALE = Locale.getDefault().toString();
    
    /**
     * The endpoint is resolved once and used both to build the client and to configure it.
     */
    private static final String SERVICE_ENDPOINT = WSEndPoints.getCloudConsoleEndPoint();
          
    private static final String PCT_CLIENT_PREFIX = "MDPCT";
    /**
     * The client string is "MDPCT-" followed by the release string from InstutilResourceKeys.
     */
    private static final String PCT_CLIENT_STRING = PCT_CLIENT_PREFIX + "-" + InstutilResourceKeys.RELEASE.getString();
  
    // An empty array of cluster info objects
    private static final CloudConsoleClusterInfo[] EMPTY_INFO = new CloudConsoleClusterInfo[0];
    
    public MJSCloudConsoleClientImpl() {
        // The configurator targets the same endpoint as the client. It must be applied to the
        // client before any request is sent through it.
        MathWorksWebServiceClientConfigurator configurator = new DefaultMathWorksWebServiceClientConfigurator(SERVICE_ENDPOINT);
        
        // Create the cloud center client
        fCloudCenterClient  = new CloudCenterClient(SERVICE_ENDPOINT);
        
        // Configure the client
        configurator.configureClient(fCloudCenterClient);
    }
    
    /**
     * Returns one CloudConsoleClusterInfo for each entry in the response's cluster list, in list
     * order. A null response yields the shared empty array. Failures of the service call propagate
     * as WebServiceException from the invoker.
     */
    @Override
    public CloudConsoleClusterInfo[] discoverMyClusters(final String token) throws WebServiceException {
        
        final DiscoverClustersRequest discoverClustersRequest = new DiscoverClustersRequest();
        discoverClustersRequest.setToken(token);
        discoverClustersRequest.setClientString(PCT_CLIENT_STRING);
        discoverClustersRequest.setLocale(LOCALE);
        
        // The request is logged before the call, so it is recorded even when the call fails.
        logDiscoverClustersRequest(discoverClustersRequest);
        
        final DiscoverClustersResponse response = makeDiscoverClustersCallToCloudConsole(discoverClustersRequest);
        
        // This line is reached only if the invoker returned without throwing.
        Log.LOGGER.log(DistcompLevel.FOUR, "discoverClusters request succeeded.");
                
        if (response != null) {
            int curClusIndex = 0;
            // The array is sized from the list, and the index advances once per element. For
            // example, a three-cluster list fills slots 0, 1 and 2 exactly.
            CloudConsoleClusterInfo[] clusterInfoList = new CloudConsoleClusterInfo[response.getClusterList().size()];

            // The element type is asserted by an unchecked cast on the list the response returns.
            for (ClusterInfo cur : (List<ClusterInfo>) response.getClusterList()) {
                CloudConsoleClusterInfo curClusInfo = new CloudConsoleClusterInfo(cur.getId(), cur.getSSLCertificate(), cur.getName(), cur.getHeadNodeDNSName(),
                                                                                  cur.getPeerLookupUri(), cur.getState(), cur.getRelease(), cur.getWorkerCount());
                clusterInfoList[curClusIndex++] = curClusInfo;
            }
            return clusterInfoList;
        } else {
            return EMPTY_INFO;
        }
       
    }
    
     
    /**
     * Sends the cluster id and token, then builds the details from the response fields. The
     * cluster id is part of the request but is not stored in the returned details.
     */
    @Override
    public CloudConsoleClusterDetails getClusterDetails(String clusterID, final String token) throws WebServiceException {

        final ClusterDetailsRequest clusterDetailsRequest = new ClusterDetailsRequest();
        clusterDetailsRequest.setClusterId(clusterID);
        clusterDetailsRequest.setToken(token);
        clusterDetailsRequest.setLocale(LOCALE);
        clusterDetailsRequest.setClientString(PCT_CLIENT_STRING);

        logClusterDetailsRequest(clusterDetailsRequest);

        final ClusterDetailsResponse response = makeGetClusterDetailsCallToCloudConsole(clusterDetailsRequest);
        Log.LOGGER.log(DistcompLevel.FOUR, "clusterDetails request succeeded.");
        
        return new CloudConsoleClusterDetails(response.getName(), response.getHeadNodeDNSName(),response.getPeerLookupUri(), 
                                              response.getState(), response.getRelease(), response.getWorkerCount());
    }
    
    /**
     * Calls MJS discoverClusters service
     */
    private DiscoverClustersResponse makeDiscoverClustersCallToCloudConsole(
            final DiscoverClustersRequest discoverClustersRequest) throws WebServiceException {

        // A fresh invoker wraps the call. Whatever the client throws is logged and rethrown as a
        // WebServiceException subclass.
        return new WebServiceInvoker<DiscoverClustersResponse>().invokeAndHandleException(
                    new Callable<DiscoverClustersResponse>() {
                        @Override
                        public DiscoverClustersResponse call() throws Exception {
                            return fCloudCenterClient.discoverMyCloudClusters(discoverClustersRequest);
                        }
                    });
    }
    
    /**
     * Calls MJS cloud service
     */
    private ClusterDetailsResponse makeGetClusterDetailsCallToCloudConsole(
            final ClusterDetailsRequest clusterDetailsRequest) throws WebServiceException {

        // This uses the same wrapping as discovery, so both calls report failures through the same
        // exception types.
        return new WebServiceInvoker<ClusterDetailsResponse>().invokeAndHandleException(
                    new Callable<ClusterDetailsResponse>() {
                        @Override
                        public ClusterDetailsResponse call() throws Exception {
                            return fCloudCenterClient.getClusterDetails(clusterDetailsRequest);
                        }
                    });
    }

    /**
     * Logs the request details for get clusterDetails
     *
     * @param clusterDetailsRequest the request to be logged.
     */    
    private static void logClusterDetailsRequest(final ClusterDetailsRequest clusterDetailsRequest) {
        
        // The values are read back from the request object, so the log shows exactly what was set
        // on it.
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Making a clusterDetails call to the CloudConsoleClient with: \n");
        logMessage.append("clusterID = ").append(clusterDetailsRequest.getClusterId()).append(", ");
        // The access token is not written to the log.
        logMessage.append("token = ").append("<hidden>").append(", ");
        logMessage.append("locale = ").append(clusterDetailsRequest.getLocale()).append(", ");
        logMessage.append("clientString = ").append(clusterDetailsRequest.getClientString()).append(".");
        // Logged at level FOUR, the same level as the success message that follows a completed
        // call.
        Log.LOGGER.log(DistcompLevel.FOUR, logMessage.toString());
    }
    
    /**
     * Logs the request details for discoverClusters
     *
     * @param discoverClustersRequest the request to be logged.
     */    
    private static void logDiscoverClustersRequest(final DiscoverClustersRequest discoverClustersRequest) {
        
        // Unlike the details log, this one has no cluster id because discovery does not send one.
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Making a discoverClusters call to the CloudConsoleClient with: \n");
        // The access token is not written to the log.
        logMessage.append("token = ").append("<hidden>").append(", ");
        logMessage.append("locale = ").append(discoverClustersRequest.getLocale()).append(", ");
        logMessage.append("clientString = ").append(discoverClustersRequest.getClientString()).append(".");
        Log.LOGGER.log(DistcompLevel.FOUR, logMessage.toString());
    }
}
