/*
 * Builds MCR web service clients: each call creates a fresh client with a new default
 * ClientConfiguration, then has a configurator apply endpoint, proxy and SSL settings to it, in
 * that order, using an endpoint looked up once.
 */
package com.mathworks.mlwebservices.mcr_dws;

import com.mathworks.mlwebservices.WSEndPoints;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.mlwebservices.ws_client_core.MathWorksWebServiceClientConfigurator;
import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.mcrdws.MCRDWSclient;
import com.mathworks.webservices.mcrdws.MCRDWSclientImpl;
import com.mathworks.webservices.urlmanager.UrlManager;

/**
 * Class for creating objects of MCRDWSClientImpl.
 *
 */
public class MCRDWSClientFactory {
    /**
     * Resolved once during class initialization, so every client this factory creates shares this
     * endpoint.
     */
    private final static String MCRDWS_ENDPOINT = WSEndPoints.getEndPointByKey(UrlManager.MCR_SERVICE);

    private MCRDWSClientFactory() {
    }

    /**
     * Factory method for creating MCRDWSClient
     *
     * @return MCRDWSClient
     */
    public static MCRDWSclient createClient() {
        ClientConfiguration config = new ClientConfiguration();
        final MCRDWSclientImpl client = new MCRDWSclientImpl(config);
        MathWorksWebServiceClientConfigurator clientConfigurator = new DefaultMathWorksWebServiceClientConfigurator(MCRDWS_ENDPOINT);
        // Without this call the client keeps only the default configuration.
        clientConfigurator.configureClient(client);
        return client;
    }
}
