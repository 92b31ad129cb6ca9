package com.mathworks.mlwebservices.dws.v2;

import com.mathworks.mlwebservices.DefaultService;
import com.mathworks.mlwebservices.WSSwingWorker;
import com.mathworks.mlwebservices.dws.v2.gen.Server;
import com.mathworks.net.transport.MWTransportClientProperties;

import java.rmi.RemoteException;

/**
 * Stand-in for the vendor's download web service client (not in any part, served by no registry;
 * a sign-in and entitlement service): its binding never connects, and every request is refused.
 * Called members only.
 */
public class DownloadWebServiceV2 extends DefaultService {

    public DownloadWebServiceV2(String endpointURL) {
        setEndpointURL(endpointURL);
    }

    @Override
    public String getDefaultEndpointKey() {
        return "dws";
    }

    public WSSwingWorker getBindingThread(String clientString, MWTransportClientProperties properties) {
        return new WSSwingWorker() {
            public void run() {
            }
        };
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }

    /**
     * Refused: the service stand-in serves no product data.
     */
    public Server[] getServers(String clientString) throws RemoteException {
        throw new RemoteException("The download service refused the request.");
    }
}
