/*
 * Fetches a user's entitlements from a license server web service. Each retriever holds one
 * license server client, either built and configured here against a shared endpoint or supplied by
 * the caller. A lookup builds a describe-entitlements request from the token, a context, the
 * release, the default locale and a client string. It logs the request with the token masked and
 * runs the remote call through WebServiceInvoker, then returns the response's entitlement list as
 * an array.
 */
package com.mathworks.toolbox.distcomp.wsclients.entitlements;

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
import com.mathworks.webservices.mls.MathWorksLicenseServerClient;
import com.mathworks.webservices.mls.MathWorksLicenseServerClientImpl;
import com.mathworks.webservices.mls.model.DescribeEntitlementsRequest;
import com.mathworks.webservices.mls.model.DescribeEntitlementsResponse;
import com.mathworks.webservices.mls.model.Entitlement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class MDCSEntitlementRetriever {
    
    private final MathWorksLicenseServerClient fClient;

    private static final String CLIENT_STRING_PREFIX = "MDPCT";
    /**
     * Read once when the class loads, so every retriever made with the no-argument constructor
     * targets this same endpoint.
     */
    private static String sEndPoint = WSEndPoints.getMWLicServerEndPoint();
    
    public MDCSEntitlementRetriever() {
        final MathWorksWebServiceClientConfigurator configurator = new DefaultMathWorksWebServiceClientConfigurator(sEndPoint);
        final MathWorksLicenseServerClientImpl client = new MathWorksLicenseServerClientImpl();
        // The client is configured with the endpoint before it is stored, so no retriever holds an
        // unconfigured default client.
        configurator.configureClient(client);
        this.fClient = client;
    }
    
    /**
     * Uses the given client as is and applies no endpoint configuration, so a caller can pass a
     * stub or a differently configured client.
     */
    public MDCSEntitlementRetriever(MathWorksLicenseServerClient client) {
        this.fClient = client;
    }

    public Entitlement[] getEntitlements(String token) throws WebServiceException {
        // Delegates with an empty context string, so callers that have no context still send a
        // non-null value.
        return getEntitlements(token, "");
    }
    
    public Entitlement[] getEntitlements(String token, final String context) throws WebServiceException {
        final String release = InstutilResourceKeys.RELEASE.getString();
        final List<String> coreProducts = new ArrayList<String>(1);
        // The request always asks about exactly this one core product.
        coreProducts.add("DW");
        // The client string is the prefix, a hyphen and the release; a release of "REL" gives
        // "MDPCT-REL".
        final StringBuilder tokenBuilder = new StringBuilder(CLIENT_STRING_PREFIX);
        tokenBuilder.append("-").append(release);
        tokenBuilder.trimToSize();
        final String clientString = tokenBuilder.toString();
        final DescribeEntitlementsRequest request = new DescribeEntitlementsRequest();
        request.setToken(token);
        request.setRelease(release);
        request.setCoreProducts(coreProducts);
        request.setContext(context);
        // Sends the JVM default locale in Locale.toString form, such as "en_US".
        request.setLocale(Locale.getDefault().toString());
        request.setClientString(clientString);

        logRequest(request);
        
        // The remote call runs only inside the callable, so the invoker handles any failure and
        // this method reports it as WebServiceException.
        final DescribeEntitlementsResponse response =  new WebServiceInvoker<DescribeEntitlementsResponse>().invokeAndHandleException(
                new Callable<DescribeEntitlementsResponse>() {
                    @Override
                    public DescribeEntitlementsResponse call() throws Exception {
                        return fClient.describeEntitlements(request);
                    }
                },
                new ResourceCatalogMessage(new webservices.MHLMServiceName()));

        // Reached only when the invoker returns normally, so this line never follows a failed
        // call.
        Log.LOGGER.log(DistcompLevel.FOUR, "describeEntitlements call succeeded.");

        final List<Entitlement> entitlements = response.getEntitlements();
        // The array is presized to the list's length, so toArray fills it in place and returns
        // that same array.
        return entitlements.toArray(new Entitlement[entitlements.size()]);
    }

    static private void logRequest(DescribeEntitlementsRequest request) {
        // The token is a credential and is masked in the log output
        String contents = new StringBuilder()
                .append("Making a describeEntitlements call to the MathWorksLicenseServerClient with: \n")
                .append("token = ").append(request.getToken() == null ? "null" : "***").append(", ")
                .append("release = ").append(request.getRelease()).append(", ")
                .append("coreProducts = ").append(request.getCoreProducts()).append(", ")
                .append("context = ").append(request.getContext()).append(", ")
                .append("locale = ").append(request.getLocale()).append(", ")
                .append("clientString = ").append(request.getClientString()).append(".").toString();
        // The request is logged at level FOUR, and the token shows only as "null" or "***".
        Log.LOGGER.log(DistcompLevel.FOUR, contents);
    }
}
