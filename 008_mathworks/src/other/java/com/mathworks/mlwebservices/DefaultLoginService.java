/*
 * Signs users in through the authentication REST client, including the second step that checks a
 * security code. A binding worker fills the client field from AuthenticationServiceClientFactory
 * and disconnect clears it; login and loginVerify use it directly, so they need a completed bind.
 * Each request carries the default locale at call time, and login also carries the release given
 * at construction.
 */
package com.mathworks.mlwebservices;

import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webservices.authenticationws.client.rest.AuthenticationWSClient;
import com.mathworks.webservices.authenticationws.client.rest.request.LoginRequest;
import com.mathworks.webservices.authenticationws.client.rest.request.LoginVerifyRequest;
import com.mathworks.webservices.authenticationws.client.rest.response.LoginResponse;
import com.mathworks.webservices.authenticationws.client.rest.response.Token;
import com.mathworks.webservices.client.core.MathWorksWebServiceClient;

import java.util.Locale;

public class DefaultLoginService extends DefaultService implements LoginService {
    /**
     * Null until BindingThread succeeds; isConnected reports exactly this.
     */
    private AuthenticationWSClient stub;
    private String release;

    public DefaultLoginService(final ProxyConfiguration proxyConfiguration,
                               final String release) {
        super(proxyConfiguration);
        this.release = release;
    }

    @Override
    public LoginResponse login(String userId, String password, String clientString)
            throws Exception {
        LoginRequest request = new LoginRequest();
        request.setClientString(clientString);
        request.setLocale(Locale.getDefault().toString());
        request.setIdentifier(userId);
        request.setCredentials(password);
        request.setRelease(release);
        // Only login sends the release; the verification request does not set one.
        return stub.login(request);
    }

    @Override
    public Token loginVerify(String securityCode, String securityToken, String clientString) {

        LoginVerifyRequest request = new LoginVerifyRequest();

        request.setClientString(clientString);
        request.setLocale(Locale.getDefault().toString());
        request.setSecurityCode(securityCode);
        request.setSecurityToken(securityToken);

        return stub.loginVerify(request);
    }

    private final class BindingThread extends WSSwingWorker 
    {
        @Override
        public void run() {
            AuthenticationWSClient myConnection;
            try {
                // Created on the factory endpoint; configureOptions then applies DefaultService's
                // endpoint, which is that value after any track or protocol rewrite unless an
                // override is set.
                myConnection = AuthenticationServiceClientFactory.createClient();
                // If the client is not a MathWorksWebServiceClient the cast throws, and the catch
                // leaves the service unbound.
                configureOptions((MathWorksWebServiceClient) myConnection);
            }
            catch (final Throwable t) {
                // a failed bind leaves the service disconnected
                myConnection = null;
            }

            if (!isCancelled())
                stub = myConnection;
        }
    }

    @Override
    public WSSwingWorker getBindingThread(String clientString)
    {
        // No ping is made here, so the client string is not passed to the worker.
        return new BindingThread();
    }

    @Override
    public boolean isConnected() 
    {
        return stub != null;
    }

    @Override
    public void disconnect() 
    {
        stub = null;
    }

    @Override
    public String getDefaultEndpointURL() {
        return AuthenticationServiceClientFactory.getEndpoint();
    }
}
