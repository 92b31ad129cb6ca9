/*
 * Wraps a CloudCenter web-service client behind the MJSCloudConsoleClient interface, so callers
 * deal in plain CloudConsole value objects and service message lists instead of the service's
 * request and response classes. Each public method builds a request object, wraps the real service
 * call in a Callable and hands both to makeCallToCloudCenter. That helper stamps the fixed client
 * string and the default locale onto the request, then lets WebServiceInvoker run the call and
 * surface failures as WebServiceException. Cluster replies go through
 * convertToCloudConsoleClusterInfo, which swaps null numbers, flags and policies for fixed
 * defaults. Hosted-cluster defaults, cached per token, and the supported feature list are kept in
 * static fields, so once fetched they are shared by every instance in the JVM.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.toolbox.distcomp.wsclients.Log;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceInvoker;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.webservices.client.core.MathWorksServiceRequest;
import com.mathworks.webservices.clients.cloudcenter.CloudCenter;
import com.mathworks.webservices.clients.cloudcenter.CloudCenterClient;
import com.mathworks.webservices.clients.cloudcenter.CloudCenterMessage;
import com.mathworks.webservices.clients.cloudcenter.ClusterDetailsRequest;
import com.mathworks.webservices.clients.cloudcenter.ClusterDetailsResponse;
import com.mathworks.webservices.clients.cloudcenter.ClusterInfo;
import com.mathworks.webservices.clients.cloudcenter.ClusterInfoResponse;
import com.mathworks.webservices.clients.cloudcenter.DeleteClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.DeleteClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.DiscoverClustersRequest;
import com.mathworks.webservices.clients.cloudcenter.DiscoverClustersResponse;
import com.mathworks.webservices.clients.cloudcenter.GetHostedClusterConfigRequest;
import com.mathworks.webservices.clients.cloudcenter.GetHostedClusterConfigResponse;
import com.mathworks.webservices.clients.cloudcenter.GetHostedClusterInfoRequest;
import com.mathworks.webservices.clients.cloudcenter.GetSupportedFeatureListRequest;
import com.mathworks.webservices.clients.cloudcenter.GetSupportedFeatureListResponse;
import com.mathworks.webservices.clients.cloudcenter.ProvisionHostedClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.RegisterWithClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.RegisterWithClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.StartClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.StartClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.StopClusterRequest;
import com.mathworks.webservices.clients.cloudcenter.StopClusterResponse;
import com.mathworks.webservices.clients.cloudcenter.TerminationPolicy;
import com.mathworks.webservices.clients.cloudcenter.UpdateClusterRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * A wrapper for CloudCenterClient to provide a simpler interface to clients and
 * remove many JAXB generated classes from the execution path.
 */
public class MJSCloudConsoleClientImpl implements MJSCloudConsoleClient {
    /**
     * The CloudCenter WebService client.
     */
    private final CloudCenter fCloudCenterClient;

    /**
     * Captured once when the class loads, so a later Locale.setDefault call does not change the
     * locale stamped on requests.
     */
    private static final String LOCALE = Locale.getDefault().toString();
    /**
     * Resolved once at class load; every instance built with the one-argument constructor talks to
     * this same endpoint.
     */
    private static final String SERVICE_ENDPOINT = WSEndPoints.getCloudConsoleEndPoint();
    private static final String PCT_CLIENT_PREFIX = "MDPCT";
    /**
     * Built from the installer release at class load, so it stays the same even when an instance
     * is constructed with a different release string; setMathWorksServiceInfo attaches it to every
     * outgoing request.
     */
    private static final String PCT_CLIENT_STRING = PCT_CLIENT_PREFIX + "-" + InstutilResourceKeys.RELEASE.getString();

    /**
     * Release sent with the hosted-cluster info, hosted config, supported-feature and provision
     * requests, and written to the update log line; the discover, details, register, start, stop
     * and delete requests do not carry it.
     */
    private final String fRelease;
    /**
     * Shared zero-length array returned by discoverMyClusters when the service gives back a null
     * response, so callers get an empty array rather than null.
     */
    private static final CloudConsoleClusterInfo [] EMPTY_INFO = {};
    /**
     * One list instance handed out by every cached or empty result in this class, so all such
     * results share it.
     */
    private static final List<CloudCenterMessage> EMPTY_MESSAGES = new ArrayList<>();
    /**
     * Static cache of hosted-cluster defaults keyed by the exact session token string; this class
     * only adds entries and never removes them, so entries live as long as the class is loaded.
     */
    private static Map<String, HostedClusterDefaults> sCachedDefaultsMap = new HashMap<String, HostedClusterDefaults>();
    /**
     * Null means the list has not been fetched yet; after the first successful fetch it holds an
     * unmodifiable set that every instance reuses.
     */
    private static Set<String> sCachedSupportedFeatureList = null;

    /**
     * Sets the current PCT release to that reported by installer utils.
     */
    public MJSCloudConsoleClientImpl() {
        // Delegates so that endpoint and configurator setup live in a single constructor.
        this(InstutilResourceKeys.RELEASE.getString());
    }

    /**
     * Constructor.
     *
     * @param release The PCT release
     */
    public MJSCloudConsoleClientImpl(final String release) {
        // The configurator and the client are both built against the same class-level endpoint.
        final MathWorksWebServiceClientConfigurator configurator = new DefaultMathWorksWebServiceClientConfigurator(SERVICE_ENDPOINT);
        final CloudCenterClient client = new CloudCenterClient(SERVICE_ENDPOINT);

        // The client is configured before it is stored in the field, so no method can ever reach
        // an unconfigured client through fCloudCenterClient.
        configurator.configureClient(client);
        fCloudCenterClient = client;
        fRelease = release;
    }

    /**
     * Takes an already built CloudCenter and applies no configurator to it, letting a caller
     * supply a pre-configured or substitute implementation.
     */
    public MJSCloudConsoleClientImpl(final String release, final CloudCenter cloudCenter) {
        fCloudCenterClient = cloudCenter;
        fRelease = release;
    }

    /*
     * Discovers the clusters visible to the given session token.
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo []>
    discoverMyClusters(final String token) throws WebServiceException {
        // The token is the only field set here; the locale and client string are added later,
        // inside makeCallToCloudCenter.
        final DiscoverClustersRequest discoverClustersRequest = new DiscoverClustersRequest();
        discoverClustersRequest.setToken(token);
        logDiscoverClustersRequest(discoverClustersRequest);

        // The anonymous Callable defers the actual service call so that WebServiceInvoker decides
        // when it runs and how its exceptions are reported.
        final DiscoverClustersResponse response =
            makeCallToCloudCenter(discoverClustersRequest, new Callable<DiscoverClustersResponse>() {
                public DiscoverClustersResponse call() throws Exception {
                    return fCloudCenterClient.discoverMyCloudClusters(discoverClustersRequest);
                }
            });

        Log.LOGGER.log(DistcompLevel.FOUR, "discoverClusters request succeeded.");

        // A null response produces an empty array paired with the shared empty message list, not a
        // null result.
        if (response != null) {
            // The array is sized from the cluster list up front, so the loop below fills every
            // slot.
            final CloudConsoleClusterInfo [] clusterInfos =
                new CloudConsoleClusterInfo[response.getClusterList().size()];

            List <CloudCenterMessage> messages = new ArrayList<CloudCenterMessage>();
            int clusterIndex = 0;
            // Keeps the service's order; for a list of three clusters the slots 0, 1 and 2 are
            // filled in turn.
            for (final ClusterInfo clusterInfo : response.getClusterList()) {
                clusterInfos[clusterIndex++] =
                    convertToCloudConsoleClusterInfo(clusterInfo);
            }
            // Messages are copied into a new list, so the result does not keep a reference to the
            // response's own message list.
            messages.addAll(response.getServiceMessageList());

            return new CloudCenterResponseWithMessages<CloudConsoleClusterInfo[]>(clusterInfos, messages);
        }
        return new CloudCenterResponseWithMessages<>(EMPTY_INFO, EMPTY_MESSAGES);
    }

    /**
     * Obtains details of the cluster specified.
     *
     * @param clusterID
     *            The ID of the cluster for which details have been requested
     * @param token
     *            The session token obtained from the user's login
     * @return The details of the specified cluster
     * @throws WebServiceException
     *             WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterDetails>
    getClusterDetails(final String clusterID, final String token)
        throws WebServiceException {
        final ClusterDetailsRequest clusterDetailsRequest = new ClusterDetailsRequest();
        clusterDetailsRequest.setClusterId(clusterID);
        clusterDetailsRequest.setToken(token);
        logClusterDetailsRequest(clusterDetailsRequest);

        final ClusterDetailsResponse response =
            makeCallToCloudCenter(clusterDetailsRequest,
                new Callable<ClusterDetailsResponse>() {
                    @Override
                    public ClusterDetailsResponse call() throws Exception {
                        return fCloudCenterClient.getClusterDetails(clusterDetailsRequest);
                    }
                });

        // Missing values from the service get fixed defaults: a null duration becomes -1, a null
        // worker count 0, a null GPU flag false and a null termination policy an empty name; for
        // example, a reply with only a name and state yields duration -1 and 0 workers.
        final CloudConsoleClusterDetails clusterDetails =
            new CloudConsoleClusterDetails(
                clusterID,
                response.getName(),
                response.getHeadNodeDNSName(),
                response.getPeerLookupUri(),
                response.getState(),
                response.getRelease(),
                getTerminationPolicyName(response.getTerminationPolicy()),
                unboxLongWithNull(response.getDurationInSeconds(), -1L),
                unboxIntegerWithNull(response.getWorkerCount(), 0),
                response.getExpiresOn(),
                unboxBooleanWithNull(response.isUseGPU(), false));

        Log.LOGGER.log(DistcompLevel.FOUR,
            "clusterDetails request succeeded received following info: " + clusterDetails);
        // Unlike discoverMyClusters, the response's message list is passed straight through rather
        // than copied.
        return new CloudCenterResponseWithMessages<CloudConsoleClusterDetails>(clusterDetails, response.getServiceMessageList());
    }

    /**
     * Registers the provided session with the cluster specified by the cluster
     * info.
     *
     * @param token
     *            A session token
     * @param clusterinfo
     *            Details of the cluster with which registration is required
     * @throws WebServiceException
     *             WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> registerWithCluster(String token, CloudConsoleClusterInfo clusterinfo)
        throws WebServiceException {
        // The request draws the cluster ID, app certificate and CloudCenter host from the supplied
        // info, so that info must already carry them, as info from discoverMyClusters or
        // getHostedDetails does.
        final RegisterWithClusterRequest registerWithClusterRequest = new RegisterWithClusterRequest();
        registerWithClusterRequest.setClusterId(clusterinfo.getClusterID());
        registerWithClusterRequest.setToken(token);
        registerWithClusterRequest.setAppCert(clusterinfo.getAppCertificate());
        registerWithClusterRequest.setCloudCenterHost(clusterinfo.getCloudCenterHost());
        logRegisterWithClusterRequest(registerWithClusterRequest);

        // Only the service messages are kept from the registration reply; the returned cluster
        // info is rebuilt from the caller's input.
        final List <CloudCenterMessage> messages =
            makeCallToCloudCenter(registerWithClusterRequest, new Callable<RegisterWithClusterResponse>() {
                public RegisterWithClusterResponse call() throws Exception {
                    return fCloudCenterClient.registerWithCluster(registerWithClusterRequest);
                }
            }).getServiceMessageList();

        // A fresh info object built from the input's getters, with the release taken from
        // getMatlabReleaseVersion().getMatlabVersion(), so the caller receives a new object
        // holding the same values it passed in.
        final CloudConsoleClusterInfo newClusterInfo = new CloudConsoleClusterInfo(
                clusterinfo.getClusterID(),
                clusterinfo.getSSLCertificate(),
                clusterinfo.getAppCertificate(),
                clusterinfo.getClusterName(),
                clusterinfo.getCloudCenterHost(),
                clusterinfo.getHostingProvider(),
                clusterinfo.getClusterHeadNodeDNSName(),
                clusterinfo.getPeerLookupUri(),
                clusterinfo.getClusterState(),
                clusterinfo.getMatlabReleaseVersion().getMatlabVersion(),
                clusterinfo.getTerminationPolicy(),
                clusterinfo.getTerminationDuration(),
                clusterinfo.getNumberOfWorkers(),
                clusterinfo.getExpiresOn(),
                clusterinfo.hasGPU());
        return new CloudCenterResponseWithMessages<>(newClusterInfo, messages);
    }

    /**
     * Gets information on a hosted cluster (account entitlement required)
     *
     * @param token The token obtained from logging in for the specified user.
     * @param clusterName The cluster name of the desired hosted cluster.
     * @param entitlementID The entitlement ID of the user's account (may be
     *                      null if user uses a product entitlement).
     * @return The cluster information for the specified cluster
     * @throws WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> getHostedDetails(final String token,
                                                                                     final String clusterName,
                                                                                     final String entitlementID)
        throws WebServiceException {
        // The session token is left out of this log line; only the cluster name and entitlement
        // are logged.
        Log.LOGGER.log(Level.FINE, "Getting details of MATLAB Parallel Cloud. clusterName = " + clusterName + ", entitlement = " + entitlementID);
        // The release comes from this instance's fRelease; the entitlement may be null when a
        // product entitlement is used.
        final GetHostedClusterInfoRequest getHostedClusterInfoRequest =
            new GetHostedClusterInfoRequest()
                .withName(clusterName)
                .withRelease(fRelease)
                .withToken(token)
                .withEntitlementId(entitlementID);

        final ClusterInfoResponse response = makeCallToCloudCenter(getHostedClusterInfoRequest, new Callable<ClusterInfoResponse>() {
            public ClusterInfoResponse call() throws Exception {
                return fCloudCenterClient.getHostedClusterInfo(getHostedClusterInfoRequest);
            }
        });

        final ClusterInfo clusterInfo = response.getInfo();
        CloudConsoleClusterInfo result;
        // A missing info block and an info block without a name are both treated as "no such
        // hosted cluster": the result value is null, but the service messages are still returned.
        if (clusterInfo != null && clusterInfo.getName() != null) {
            result = convertToCloudConsoleClusterInfo(clusterInfo);
            Log.LOGGER.log(Level.FINER, "MATLAB Parallel Cloud info: " + result);
            return new CloudCenterResponseWithMessages<CloudConsoleClusterInfo>(result, response.getServiceMessageList());
        }

        result = null;
        return new CloudCenterResponseWithMessages<CloudConsoleClusterInfo>(result, response.getServiceMessageList());
    }


    /**
     * Gets default configuration values for a MathWorks hosted cluster
     * <br><br>
     * Note: These results are cached for the life of this JVM to minimize service calls.
     *
     * @param token The token obtained from logging in for the specified user.
     * @return A HostedClusterDefaults object containing the default values
     * @throws WebServiceException if the service returns an error
     */
    @Override
    public CloudCenterResponseWithMessages<HostedClusterDefaults> getHostedDefaults(final String token) throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Getting defaults of MATLAB Parallel Cloud.");
        HostedClusterDefaults result;
        // Only an exact token match hits the cache, so a new login token always causes a fresh
        // service call; a cached answer comes back with the shared empty message list, and the
        // messages from the original call are not repeated.
        if (sCachedDefaultsMap.containsKey(token)) {
            Log.LOGGER.log(Level.FINE, "Defaults cached for this user, returning cached values.");
            result = sCachedDefaultsMap.get(token);
            return new CloudCenterResponseWithMessages<>(result, EMPTY_MESSAGES);
        }

        final GetHostedClusterConfigRequest getHostedClusterConfigRequest =
            new GetHostedClusterConfigRequest()
                    .withToken(token)
                    .withRelease(fRelease);

        final GetHostedClusterConfigResponse configResponse =
            makeCallToCloudCenter(getHostedClusterConfigRequest, new Callable<GetHostedClusterConfigResponse>() {
                public GetHostedClusterConfigResponse call() throws Exception {
                    return fCloudCenterClient.getHostedClusterConfig(getHostedClusterConfigRequest);
                }
            }
        );
        // The defaults consist of the allowed worker counts, the default worker count, whether a
        // running cluster can be resized, and the termination policy, all taken as they arrive
        // from the config reply.
        result =
            new HostedClusterDefaults(
                    configResponse.getValidWorkerCounts(),
                    configResponse.getWorkerCount(),
                    configResponse.getRunningClusterResizeable(),
                    configResponse.getTerminationPolicy()
                    );
        // Reached only after the service call returns; if makeCallToCloudCenter throws, nothing is
        // cached and the next call for this token asks the service again.
        sCachedDefaultsMap.put(token, result);

        return new CloudCenterResponseWithMessages<>(result, configResponse.getServiceMessageList());
    }

    /**
     * Get all supported entitlement features.
     * @return A collection of feature names
     * @throws WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<Set<String>> getSupportedFeatureList() throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Getting supported features for MATLAB Parallel Cloud.");
        // This cache is neither keyed by token nor by release, so an instance with a different
        // fRelease still gets the list fetched by whichever instance called first.
        if (sCachedSupportedFeatureList != null) {
            Log.LOGGER.log(Level.FINE, "Supported features cached for this session, returning cached values.");
            return new CloudCenterResponseWithMessages<>(sCachedSupportedFeatureList, EMPTY_MESSAGES);
        }

        final GetSupportedFeatureListRequest supportedFeatureListRequest =
            new GetSupportedFeatureListRequest()
                    .withRelease(fRelease);

        final GetSupportedFeatureListResponse supportedFeatureListResponse =
            makeCallToCloudCenter(supportedFeatureListRequest, new Callable<GetSupportedFeatureListResponse>() {
                public GetSupportedFeatureListResponse call() throws Exception {
                    return fCloudCenterClient.getSupportedFeatureList(supportedFeatureListRequest);
                }
            }
        );
        // The unmodifiable wrapper stops any caller from changing the set that all later callers
        // share.
        sCachedSupportedFeatureList =
            Collections.unmodifiableSet(supportedFeatureListResponse.getSupportedFeatures().getFeatures());

        return new CloudCenterResponseWithMessages<Set<String>>(
            sCachedSupportedFeatureList,
            supportedFeatureListResponse.getServiceMessageList()
        );
    }

    /**
     * Provisions a hosted MATLAB Parallel Cloud (account entitlement required)
     *
     * @param token The token obtained from logging in for the specified user.
     * @param clusterName A user-specified name for the desired hosted cluster.
     * @param qname The queue name of the hosted cluster to provision.
     * @param entitlementID The entitlement ID to use for the cluster. May be
     *                      null if a product entitlement is used.
     * @param totalNumWorkers The total number of workers for the new cluster.
     * @return The cluster information for the specified cluster
     * @throws WebServiceException
     * @see #getHostedDefaults(java.lang.String)
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> provisionHostedCluster(final String token,
                                                                                           final String clusterName,
                                                                                           final String qname,
                                                                                           final String entitlementID,
                                                                                           final int totalNumWorkers)
            throws WebServiceException {
        // Logs every request field except the token.
        Log.LOGGER.log(Level.FINER, "Making provisionHostedCluster call: queueName: " + qname + ", entitlementId: " + entitlementID +
            ", release: " + fRelease + ", clusterName: " + clusterName + ", totalNumWorkers: " + totalNumWorkers);
        // The entitlement may be null for product entitlements; the worker count goes straight
        // into the request, and the valid counts offered by getHostedDefaults are not checked
        // here.
        final ProvisionHostedClusterRequest provisionHostedClusterRequest =
            new ProvisionHostedClusterRequest()
                .withToken(token)
                .withQname(qname)
                .withEntitlementId(entitlementID)
                .withRelease(fRelease)
                .withName(clusterName)
                .withTotalNumWorkers(totalNumWorkers);

        final ClusterInfoResponse response = makeCallToCloudCenter(provisionHostedClusterRequest, new Callable<ClusterInfoResponse>() {
            public ClusterInfoResponse call() throws Exception {
                return fCloudCenterClient.provisionHostedCluster(provisionHostedClusterRequest);
            }
        });

        // The reply's info block is converted directly, without the name check that
        // getHostedDetails applies.
        CloudConsoleClusterInfo result = convertToCloudConsoleClusterInfo(response.getInfo());
        Log.LOGGER.log(Level.FINER, "MATLAB Parallel Cloud info: " + result);
        return new CloudCenterResponseWithMessages<CloudConsoleClusterInfo>(result, response.getServiceMessageList());
    }

    /**
     * Method to convert a SOAP based ClusterInfo object to a plain object
     *
     * @param clusterInfo The ClusterInfo object.
     * @return A new instance of CloudConsoleClusterInfo with the required
     *         fields copied across.
     */
    private static CloudConsoleClusterInfo convertToCloudConsoleClusterInfo (final ClusterInfo clusterInfo) {
        // The service's CloudCenter certificate goes into the third constructor slot, the same
        // slot registerWithCluster fills from getAppCertificate, so it is what later becomes the
        // app certificate sent at registration.
        return new CloudConsoleClusterInfo(
                clusterInfo.getId(),
                clusterInfo.getSslCertificate(),
                clusterInfo.getCloudCenterCert(),
                clusterInfo.getName(),
                clusterInfo.getCloudCenterHost(),
                clusterInfo.getHostingProvider(),
                clusterInfo.getHeadNodeDNSName(),
                clusterInfo.getPeerLookupUri(),
                clusterInfo.getState(),
                clusterInfo.getRelease(),
                getTerminationPolicyName(clusterInfo.getTerminationPolicy()),
                unboxLongWithNull(clusterInfo.getDurationInSeconds(), -1L),
                unboxIntegerWithNull(clusterInfo.getWorkerCount(), 0),
                clusterInfo.getExpiresOn(),
                unboxBooleanWithNull(clusterInfo.isUseGPU(), false)
            );
    }

    /**
     * Called for every request by makeCallToCloudCenter, so each call carries the same client
     * string and locale whatever the method.
     */
    private static <T extends MathWorksServiceRequest> void setMathWorksServiceInfo (T request) {
        request.setClientString(PCT_CLIENT_STRING);
        request.setLocale(LOCALE);
    }

    /**
     * @throws UnsupportedOperationException always
     * @deprecated This method is no longer supported.
     */
    @Override
    @Deprecated
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> defineMWHostedCluster(String name,
                                                                                          boolean useGPU,
                                                                                          int numWorkers,
                                                                                          TerminationPolicy terminationPolicy,
                                                                                          long terminationDuration)
            throws WebServiceException {
        // Always throws, whatever the arguments, and never contacts the service.
        throw new UnsupportedOperationException("defineMWHostedCluster is no longer supported.");
    }

    /**
     * @deprecated The GPU flag is ignored; this method is retained for
     * backwards compatibility only.
     */
    @Override
    @Deprecated
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateMWHostedCluster(String clusterID,
                                                                                          String token,
                                                                                          boolean isGPUEnabled,
                                                                                          int numOfWorkers,
                                                                                          TerminationPolicy terminationPolicy,
                                                                                          long duration)
            throws WebServiceException {
        // Drops the GPU flag and forwards the remaining arguments unchanged to the five-argument
        // overload.
        return updateMWHostedCluster(clusterID,
                                     token,
                                     numOfWorkers,
                                     terminationPolicy,
                                     duration);
    }

    /**
     * Sets the worker count and termination policy together; the duration argument is used only
     * for FIXED_DURATION and otherwise ignored, so with NEVER and a duration of 3600 the 3600
     * never reaches the request.
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateMWHostedCluster(String clusterID,
                                                                                          String token,
                                                                                          int numOfWorkers,
                                                                                          TerminationPolicy terminationPolicy,
                                                                                          long duration)

        throws WebServiceException {

        Log.LOGGER.log(Level.FINE,
                        "Updating MWHosted cluster: "
                        + "Release='"
                        + fRelease
                        + "; Identifier="
                        + clusterID
                        + "; NumWorkers="
                        + numOfWorkers
                        + "; client string:"
                        + PCT_CLIENT_STRING
                        + "; "
                        + "TerminationPolicy:"
                        + terminationPolicy
                        + "; "
                        + "Duration:"
                        + duration
                        + "; "
                        + "locale:"
                        + LOCALE
                        );

        final UpdateClusterRequest updateClusterRequest = new UpdateClusterRequest();
        updateClusterRequest.setClusterId(clusterID);
        updateClusterRequest.setToken(token);
        updateClusterRequest.setTerminationPolicy(terminationPolicy);
        updateClusterRequest.setTotalNumWorkers(numOfWorkers);

        // equals is called on the argument, so a null terminationPolicy raises
        // NullPointerException here, after the policy has already been set on the request.
        if(terminationPolicy.equals(TerminationPolicy.FIXED_DURATION)){
            updateClusterRequest.setDurationInSeconds(duration);
        }

        // This call, the one in the three-argument overload and the one in updateClusterShutdown
        // all go through fCloudCenterClient.updateCluster; they differ only in which request
        // fields are filled.
        final ClusterInfoResponse response = makeCallToCloudCenter(updateClusterRequest, new Callable<ClusterInfoResponse>() {
            public ClusterInfoResponse call() throws Exception {
                return fCloudCenterClient.updateCluster(updateClusterRequest);
            }
        });

        final CloudConsoleClusterInfo result = convertToCloudConsoleClusterInfo(response.getInfo());
        Log.LOGGER.log(Level.FINER, "Update cluster request succeeded, return the following cluster info: " + result);
        return new CloudCenterResponseWithMessages<CloudConsoleClusterInfo>(result, response.getServiceMessageList());
    }


    /**
     * Changes only the worker count: no termination policy or duration is set on the request, and
     * nothing is logged before the call.
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateMWHostedCluster(String clusterID,
                                                                                          String token,
                                                                                          int numOfWorkers)
            throws WebServiceException {
        final UpdateClusterRequest updateClusterRequest = new UpdateClusterRequest();
        updateClusterRequest.setClusterId(clusterID);
        updateClusterRequest.setToken(token);
        updateClusterRequest.setTotalNumWorkers(numOfWorkers);

        final ClusterInfoResponse response = makeCallToCloudCenter(updateClusterRequest, new Callable<ClusterInfoResponse>() {
            public ClusterInfoResponse call() throws Exception {
                return fCloudCenterClient.updateCluster(updateClusterRequest);
            }
        });

        final CloudConsoleClusterInfo result = convertToCloudConsoleClusterInfo(response.getInfo());
        return new CloudCenterResponseWithMessages<>(result, response.getServiceMessageList());
    }

    /**
     * Returns the given fallback for null, otherwise the unboxed value; the conversion code passes
     * -1 so that "no duration" stays distinct from a real duration of 0.
     */
    private static long unboxLongWithNull(final Long value, final long nullValue) {
       return null == value ? nullValue : value.longValue();
    }

    /**
     * Null becomes the fallback; the conversion code passes 0, so a missing worker count reads as
     * zero workers.
     */
    private static int unboxIntegerWithNull(final Integer value, final int nullValue) {
        return null == value ? nullValue : value.intValue();
     }

    /**
     * Null becomes the fallback; the conversion code passes false, so a missing GPU flag reads as
     * no GPU.
     */
    private static boolean unboxBooleanWithNull(final Boolean value, final boolean nullValue) {
        return null == value ? nullValue : value.booleanValue();
     }

    private static String getTerminationPolicyName(final TerminationPolicy policy) {
        // Null becomes an empty string, otherwise the enum constant's name, for example
        // FIXED_DURATION becomes "FIXED_DURATION".
        return null == policy ? "" : policy.name();
    }

    /**
     * @param clusterIDOfInterest  Contains clusterID or clusterName information
     * @param sessionToken A token granting access to CloudCenter.
     * @param entitlementId The entitlement ID to start the cluster with.
     * @return The service messages returned by CloudCenter
     * @throws WebServiceException
     *             WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<Void> startCluster(final String clusterIDOfInterest,
                                                              final String sessionToken,
                                                              final String entitlementId)
        throws WebServiceException {
        Log.LOGGER.log(Level.FINE,
                        "Starting cluster: "
                        + clusterIDOfInterest
                        + " with entitlement: " + entitlementId + "; "
                        + "Client string: "
                        + PCT_CLIENT_STRING
                        + "; "
                        + "Locale: "
                        + LOCALE
                        );

        // The constructor takes the session token first and the cluster identifier second; the
        // entitlement is set afterwards and may be null.
        final StartClusterRequest startClusterRequest = new StartClusterRequest(sessionToken, clusterIDOfInterest);
        startClusterRequest.setEntitlementId(entitlementId);

        final StartClusterResponse response = makeCallToCloudCenter(startClusterRequest, new Callable<StartClusterResponse>() {
            public StartClusterResponse call() throws Exception {
                return fCloudCenterClient.startCluster(startClusterRequest);
            }
        });

        Log.LOGGER.log(Level.FINER, "Start cluster request succeeded.");
        // The result value is always null for this Void response; only the service messages carry
        // information.
        return new CloudCenterResponseWithMessages<>(null, response.getServiceMessageList());
    }

    /**
     * @param clusterIDOfInterest
     *            Contains clusterID or clusterName information
     * @param sessionToken A token granting access to CloudCenter.
     * @return The service messages returned by CloudCenter
     * @throws WebServiceException
     *             WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<Void> stopCluster(final String clusterIDOfInterest, final String sessionToken)
        throws WebServiceException {
        Log.LOGGER.log(Level.FINE,
                        "Stopping cluster: "
                        + clusterIDOfInterest
                        + "; "
                        + "Client string: "
                        + PCT_CLIENT_STRING
                        + "; "
                        + "Locale: "
                        + LOCALE);

        // Same argument order as StartClusterRequest: token first, then the cluster identifier.
        final StopClusterRequest stopClusterRequest = new StopClusterRequest(sessionToken, clusterIDOfInterest);

        final StopClusterResponse response = makeCallToCloudCenter(stopClusterRequest, new Callable<StopClusterResponse>() {
            public StopClusterResponse call() throws Exception {
                return fCloudCenterClient.stopCluster(stopClusterRequest);
            }
        });

        Log.LOGGER.log(Level.FINER, "Stop cluster request succeeded.");
        // Like startCluster, returns a null value and only the service messages.
        return new CloudCenterResponseWithMessages<>(null, response.getServiceMessageList());
    }


    /**
     * Updates the current TerminationPolicy for the passed in cluster identifier.
     * <br><br>
     * Accepted terminationPolicies:
     * <ul>
     * <li> TerminationPolicy.MATLAB_SESSION_END
     * <li> TerminationPolicy.NEVER
     * <li> TerminationPolicy.ON_QUEUE_IDLE
     * </ul>
     * @param clusterID The cluster identifier supplied to the client when it was provisioned.
     * @param userSessionToken A token granting access to CloudCenter.
     * @param terminationPolicy The termination policy to set.
     * @return CloudConsoleClusterInfo what CloudCenter has recorded for the given cluster,
     * @throws WebServiceException
     *             WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> shutdownOnEvent(final String clusterID,
                                                                                    final String userSessionToken,
                                                                                    TerminationPolicy terminationPolicy)
        throws WebServiceException {
            // The policy check runs only when the JVM has assertions enabled; without them any
            // policy is accepted, and a FIXED_DURATION passed here would reach
            // updateClusterShutdown with a duration of -1.
            assert (terminationPolicy.equals(TerminationPolicy.MATLAB_SESSION_END) ||
                    terminationPolicy.equals(TerminationPolicy.NEVER) ||
                    terminationPolicy.equals(TerminationPolicy.ON_QUEUE_IDLE));

            Log.LOGGER.log(Level.FINE,
                        "Updating cluster: "
                        + clusterID
                        + "; "
                        + "TerminationPolicy: "
                        + terminationPolicy
                        + "; "
                        + "Client string: "
                        + PCT_CLIENT_STRING
                        + "; "
                        + "Locale: "
                        + LOCALE);

            // The -1 is a placeholder duration; updateClusterShutdown ignores it for every policy
            // other than FIXED_DURATION.
            return updateClusterShutdown(clusterID, userSessionToken, terminationPolicy, -1l);
    }


    @Override
    public CloudCenterResponseWithMessages<CloudConsoleClusterInfo> shutdownAfter(final String clusterID,
                                                                                  final String userSessionToken,
                                                                                  long terminationDuration)
        throws WebServiceException {
            // The policy is always FIXED_DURATION here, so the given duration is always sent, in
            // seconds, by updateClusterShutdown.
            TerminationPolicy terminationPolicy = TerminationPolicy.FIXED_DURATION;
            Log.LOGGER.log(Level.FINE,
                        "Updating cluster: "
                        + clusterID
                        + "; "
                        + "TerminationPolicy: "
                        + terminationPolicy
                        + "; "
                        + "TerminationDuration: "
                        + terminationDuration
                        + "; "
                        + "Client string: "
                        + PCT_CLIENT_STRING
                        + "; "
                        + "Locale: "
                        + LOCALE
                        );

            return updateClusterShutdown(clusterID, userSessionToken, terminationPolicy, terminationDuration);
    }


    /**
     * Shared by shutdownOnEvent and shutdownAfter; unlike updateMWHostedCluster it sets no worker
     * count, so only the termination settings are sent.
     */
    private CloudCenterResponseWithMessages<CloudConsoleClusterInfo> updateClusterShutdown(final String clusterID,
                                                                                           final String userSessionToken,
                                                                                           TerminationPolicy terminationPolicy,
                                                                                           long terminationDuration)

        throws WebServiceException {

        final UpdateClusterRequest updateClusterRequest = new UpdateClusterRequest();
        updateClusterRequest.setClusterId(clusterID);
        updateClusterRequest.setToken(userSessionToken);
        updateClusterRequest.setTerminationPolicy(terminationPolicy);

        // Compares with == rather than equals, so a null policy simply skips the duration instead
        // of throwing at this point.
        if(terminationPolicy == TerminationPolicy.FIXED_DURATION){
            updateClusterRequest.setDurationInSeconds(terminationDuration);
        }

        final ClusterInfoResponse response = makeCallToCloudCenter(updateClusterRequest, new Callable<ClusterInfoResponse>() {
            public ClusterInfoResponse call() throws Exception {
                return fCloudCenterClient.updateCluster(updateClusterRequest);
            }
        });

        // The returned info reflects what the service reports after the update, not the values
        // that were requested.
        final CloudConsoleClusterInfo result = convertToCloudConsoleClusterInfo(response.getInfo());
        Log.LOGGER.log(Level.FINER, "Update cluster request succeeded, with the following cluster info: " + result);
        return new CloudCenterResponseWithMessages<CloudConsoleClusterInfo>(result, response.getServiceMessageList());
    }


    /**
     * @param clusterIDOfInterest  Contains clusterID or clusterName information
     * @param sessionToken A token granting access to CloudCenter.
     * @return The service messages returned by CloudCenter
     * @throws WebServiceException
     *             WebServiceException
     */
    @Override
    public CloudCenterResponseWithMessages<Void> deleteCluster(final String clusterIDOfInterest, final String sessionToken)
        throws WebServiceException {
        Log.LOGGER.log(Level.FINE,
                        "Deleting cluster: "
                        + clusterIDOfInterest
                        + "; "
                        + "Client string: "
                        + PCT_CLIENT_STRING
                        + "; "
                        + "Locale: "
                        + LOCALE
                        );

        // Token first, then the cluster identifier, matching the start and stop requests.
        final DeleteClusterRequest deleteClusterRequest = new DeleteClusterRequest(sessionToken, clusterIDOfInterest);

        final DeleteClusterResponse response = makeCallToCloudCenter(deleteClusterRequest, new Callable<DeleteClusterResponse>() {
            public DeleteClusterResponse call() throws Exception {
                return fCloudCenterClient.deleteCluster(deleteClusterRequest);
            }
        });

        Log.LOGGER.log(Level.FINER, "Delete cluster request succeeded.");
        // Returns a null value and only the service messages, like startCluster and stopCluster.
        return new CloudCenterResponseWithMessages<>(null, response.getServiceMessageList());
    }


    /**
     * Every public service call runs through here: the request is first stamped with client string
     * and locale, then WebServiceInvoker runs the Callable; failures leave as WebServiceException,
     * so callers never see the raw exception from the service client.
     */
    private static <T> T makeCallToCloudCenter (MathWorksServiceRequest request, Callable<T> serviceCall) throws WebServiceException {
        MJSCloudConsoleClientImpl.<MathWorksServiceRequest>setMathWorksServiceInfo(request);

        // A new invoker is created per call; alongside the call it receives a resource-catalog
        // message built from CloudCenterServiceName.
        return new WebServiceInvoker<T>().invokeAndHandleException(
                                    serviceCall,
                                    new ResourceCatalogMessage(new webservices.CloudCenterServiceName()));
    }


    /**
     * Runs before makeCallToCloudCenter, so the locale and client string it prints are whatever
     * the request held before setMathWorksServiceInfo runs.
     */
    private static void logClusterDetailsRequest(ClusterDetailsRequest clusterDetailsRequest) {
        StringBuilder requestDetails = new StringBuilder();

        requestDetails.append("Making a clusterDetails call to the CloudConsoleClient with: \n");
        requestDetails.append("clusterID = ").append(clusterDetailsRequest.getClusterId()).append(", ");
        // The token goes through maskToken, so the real value is never written to the log.
        requestDetails.append("token = ").append(maskToken(clusterDetailsRequest.getToken())).append(", ");
        requestDetails.append("locale = ").append(clusterDetailsRequest.getLocale()).append(", ");
        requestDetails.append("clientString = ").append(clusterDetailsRequest.getClientString()).append(".");
        // Logged at DistcompLevel.FOUR, the same level as the other request dumps, so these
        // details only show up when that level is enabled.
        Log.LOGGER.log(DistcompLevel.FOUR, requestDetails.toString());
    }

    /**
     * Called before makeCallToCloudCenter, like logClusterDetailsRequest, and prints only the
     * token, locale and client string, since a discover request carries no cluster ID.
     */
    private static void logDiscoverClustersRequest(DiscoverClustersRequest discoverClustersRequest) {
        StringBuilder requestDetails = new StringBuilder();

        requestDetails.append("Making a discoverClusters call to the CloudConsoleClient with: \n");
        // Masked by maskToken in the same way as in the other request logs.
        requestDetails.append("token = ").append(maskToken(discoverClustersRequest.getToken())).append(", ");
        requestDetails.append("locale = ").append(discoverClustersRequest.getLocale()).append(", ");
        requestDetails.append("clientString = ").append(discoverClustersRequest.getClientString()).append(".");

        Log.LOGGER.log(DistcompLevel.FOUR, requestDetails.toString());
    }

    /**
     * Prints the cluster ID, the masked token, the app certificate and the CloudCenter host, the
     * same fields registerWithCluster just copied from the cluster info.
     */
    private static void logRegisterWithClusterRequest (RegisterWithClusterRequest registerWithClusterRequest) {
        StringBuilder requestDetails = new StringBuilder();

        requestDetails.append("Making a registerWithCluster call to the CloudConsoleClient with: \n");
        requestDetails.append("clusterID = ").append(registerWithClusterRequest.getClusterId()).append(", ");
        requestDetails.append("token = ").append(maskToken(registerWithClusterRequest.getToken())).append(", ");
        requestDetails.append("appCert = ").append(registerWithClusterRequest.getAppCert()).append(", ");
        requestDetails.append("cloudCenterHost = ").append(registerWithClusterRequest.getCloudCenterHost()).append(".");

        Log.LOGGER.log(DistcompLevel.FOUR, requestDetails.toString());
    }

    // Session tokens are credentials and are never written to the log.
    private static String maskToken(String token) {
        // Any non-null token, even an empty one, is shown as four asterisks, and a null token as
        // the text "null", so the log shows whether a token was present without revealing its
        // length or content.
        return token == null ? "null" : "****";
    }
}
