/*
 * Fetches the entitlements the license server reports for a token, for the current release and the
 * single core product "DW". The license-server client is either built and configured against a
 * statically read endpoint, or supplied by the caller, and is held for the object's life.
 * getEntitlements builds a DescribeEntitlementsRequest, logs it with the token masked, runs the
 * describeEntitlements call through WebServiceInvoker, and turns the returned list into an array.
 */
package com.mathworks.toolbox.distcomp.wsclients.entitlements;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.wsclients.Log;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceInvoker;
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
     * Read from WSEndPoints once, when the class is initialised, and shared by every instance
     * built with the no-argument constructor.
     */
    private static String sEndPoint = WSEndPoints.getMWLicServerEndPoint();

    public MDCSEntitlementRetriever() {
        MathWorksWebServiceClientConfigurator configurator =
                new DefaultMathWorksWebServiceClientConfigurator(sEndPoint);
        MathWorksLicenseServerClientImpl c = new MathWorksLicenseServerClientImpl();
        configurator.configureClient(c);
        fClient = c;
    }

    /**
     * Uses the given client as it is; no endpoint configuration is applied to it.
     */
    public MDCSEntitlementRetriever(MathWorksLicenseServerClient client) {
        fClient = client;
    }

    public Entitlement[] getEntitlements(final String token) throws WebServiceException {
    	// One release string feeds both the request's release field and the client string, so the
    	// two stay in step.
    	String release = InstutilResourceKeys.RELEASE.getString();
        List<String> coreProducts = new ArrayList<String>(1);
        // Core product whose entitlements are requested.
        coreProducts.add("DW");

        final DescribeEntitlementsRequest request = new DescribeEntitlementsRequest();
        request.setToken(token);
        request.setRelease(release);
        request.setCoreProducts(coreProducts);
        request.setLocale(Locale.getDefault().toString());
        // The prefix and release are joined by a hyphen, so a release value R gives MDPCT-R.
        request.setClientString(CLIENT_STRING_PREFIX + "-" + release);

        logRequest(request);

        // The request is final so the anonymous Callable can capture it; the service call happens
        // only inside call(), which WebServiceInvoker runs.
        DescribeEntitlementsResponse response =
                new WebServiceInvoker<DescribeEntitlementsResponse>().invokeAndHandleException(new Callable<DescribeEntitlementsResponse>() {
                    public DescribeEntitlementsResponse call() throws Exception {
                        return fClient.describeEntitlements(request);
                    }
                });

        Log.LOGGER.log(DistcompLevel.FOUR, "describeEntitlements call succeeded.");

        // The array is sized to the response list, so an empty list gives a zero-length array.
        return response.getEntitlements().toArray(new Entitlement[response.getEntitlements().size()]);
    }

    /**
     * Writes every request field into one log message at level FOUR; a null token still shows as
     * null, so a missing token stays visible.
     */
    private static void logRequest(DescribeEntitlementsRequest request) {
        StringBuilder messageBuilder = new StringBuilder();

        messageBuilder.append("Making a describeEntitlements call to the MathWorksLicenseServerClient with: \n");
        // The token is a credential and is not written to the log.
        messageBuilder.append("token = ").append(request.getToken() == null ? "null" : "<hidden>").append(", ");
        messageBuilder.append("release = ").append(request.getRelease()).append(", ");
        messageBuilder.append("coreProducts = ").append(request.getCoreProducts()).append(", ");
        messageBuilder.append("locale = ").append(request.getLocale()).append(", ");
        messageBuilder.append("clientString = ").append(request.getClientString()).append(".");

        Log.LOGGER.log(DistcompLevel.FOUR, messageBuilder.toString());
    }
}
