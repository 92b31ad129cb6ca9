/*
 * Connects to the login web service and asks it for a login token for a user name and password. A
 * BindingThread worker builds, configures and pings the stub, and stores it only if the worker was
 * not cancelled; login then calls through that stub with the default locale, so it needs a
 * finished, successful binding first.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.loginws.LoginReturn;
import com.mathworks.mlwebservices.loginws.LoginServiceStub;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Default implementation of <code>LoginService</code>.
 */
public class DefaultLoginService extends DefaultService implements LoginService {

    private LoginServiceStub stub;

    public LoginReturn login(String username, String password, String clientInfo)
            throws RemoteException {
        final String locale = Locale.getDefault().toString();
        return stub.getLoginToken(username, password, locale, clientInfo);
    }

    public WSSwingWorker getBindingThread(String clientString,MWTransportClientProperties properties) {
        return new BindingThread(properties);
    }

    public boolean isConnected() {
        return (stub != null);
    }

    public void disconnect() {
        this.stub = null;
    }

    private final class BindingThread extends WSSwingWorker {

        private MWTransportClientProperties props;
        BindingThread(MWTransportClientProperties properties){
            props = properties;
        }

        /**
         * Any failure, from the endpoint lookup through the ping, leaves the stub null, so
         * isConnected reports false and no exception reaches the caller.
         */
        public void run() {
            LoginServiceStub loc_stub = null;
            try {
                final String endpoint = getEndpointURL();
                loc_stub = new LoginServiceStub(endpoint);
                configureOptions(loc_stub, props);
                loc_stub.ping();

            } catch (Throwable e) {
                loc_stub = null;
            }
            if (!isCancelled()) {
                stub = loc_stub;
            }
        }
    }

    @Override
    public String getDefaultEndpointKey() {
        return "loginws";
    }     
}
