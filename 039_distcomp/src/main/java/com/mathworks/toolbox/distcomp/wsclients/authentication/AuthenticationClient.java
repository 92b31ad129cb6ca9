package com.mathworks.toolbox.distcomp.wsclients.authentication;

import com.mathworks.instutil.InstutilResourceKeys;
import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.toolbox.distcomp.util.i18n.ResourceCatalogMessage;
import com.mathworks.toolbox.distcomp.wsclients.Log;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceException;
import com.mathworks.toolbox.distcomp.wsclients.WebServiceInvoker;
import com.mathworks.webservices.authenticationws.client.rest.AuthenticationWSClient;
import com.mathworks.webservices.authenticationws.client.rest.AuthenticationWSClientFactory;
import com.mathworks.webservices.authenticationws.client.rest.request.ExpandTokenRequest;
import com.mathworks.webservices.authenticationws.client.rest.response.Token;
import com.mathworks.webservices.urlmanager.UrlManager;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Thin proxy class around the Authentication WebService client.
 * <p>
 * This class supplies the client string (which identifies the product) and the locale
 * with each request, and invokes the web service through a WebServiceInvoker.
 * </p>
 */
public final class AuthenticationClient {
    // Authentication Client String defaults
    private static final String END_POINT = WSEndPoints.getEndPointByKey(UrlManager.AUTH);
    private static final String PCT_CLIENT_PREFIX = "MDPCT";
    /**
     * Built once at class load from the fixed prefix and the release string, giving "MDPCT-"
     * followed by that release. It identifies the product in every request.
     */
    private static final String PCT_CLIENT_STRING = PCT_CLIENT_PREFIX + "-" + InstutilResourceKeys.RELEASE.getString();
    /**
     * The default locale is read only once, at class load, so later changes to the default locale
     * do not reach requests.
     */
    private static final String LOCALE = Locale.getDefault().toString();

    // Auth client
    private final AuthenticationWSClient fClient = AuthenticationWSClientFactory.createClient(END_POINT);

    // Token policy name used when expanding login tokens
    private static final String LOGIN_TOKEN_POLICY_NAME = "L1";

    /**
     * Expand the token through the authentication web service
     * @param tokenString the token String
     * @return the Token associated with the tokenString
     */
    public Token expandToken(final String tokenString) throws WebServiceException {
        Log.LOGGER.log(Level.FINE, "Expanding token");

        // A new request is built on each call, and every call uses the same client string, locale
        // and login token policy.
        final ExpandTokenRequest expandTokenRequest = new ExpandTokenRequest()
                .withClientString(PCT_CLIENT_STRING)
                .withLocale(LOCALE)
                .withTokenString(tokenString)
                .withTokenPolicyName(LOGIN_TOKEN_POLICY_NAME);

        WebServiceInvoker<Token> invoker = new WebServiceInvoker<Token>();
        // The call goes inside a Callable so the invoker runs it and handles its exceptions. The
        // message passed with it names the authentication service.
        return invoker.invokeAndHandleException(new Callable<Token>() {
            @Override
            public Token call() throws Exception {
                // fClient is created once per instance, when the instance is constructed, against
                // the endpoint resolved at class load.
                return fClient.expandToken(expandTokenRequest);
            }
        }, new ResourceCatalogMessage(new webservices.AuthenticationServiceName()));
    }
}
