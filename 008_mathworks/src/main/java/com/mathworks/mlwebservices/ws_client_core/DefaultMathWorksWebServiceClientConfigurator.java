package com.mathworks.mlwebservices.ws_client_core;

import com.mathworks.mlwebservices.ws_client_core.webproxy.MathWorksWebServiceClientProxyConfigurator;
import com.mathworks.webservices.client.core.MathWorksWebServiceClient;

/**
 * A default implementation of {@link MathWorksWebServiceClientConfigurator}.
 * <p/>
 * This default configurator configures proxies, endpoints, and sslConfigurator for a given WebServiceClient.
 * <p/>
 * Configuration looks like this:
 * endpoint -> proxy -> ssl
 */

public final class DefaultMathWorksWebServiceClientConfigurator implements MathWorksWebServiceClientConfigurator {
    private final MathWorksWebServiceClientConfigurator[] configurators;

    public DefaultMathWorksWebServiceClientConfigurator(final String endPoint) {
        this(new MathWorksWebServiceClientEndpointConfigurator(endPoint),
                new MathWorksWebServiceClientProxyConfigurator(endPoint), new MathWorksWebServiceClientSSLConfigurator());
    }

    DefaultMathWorksWebServiceClientConfigurator(final MathWorksWebServiceClientConfigurator... configurators) {
        // Copies the array so a caller that later changes its own array cannot alter the
        // configurators or their order.
        this.configurators = configurators.clone();
    }

    /**
     * Configures a dws client.
     * <p/>
     * Configures based on the objects that are in configurators.
     *
     * @param client client to be configured.
     */
    @Override
    public void configureClient(final MathWorksWebServiceClient client) {
        // Applies configurators in array order, so later ones see earlier changes; an exception
        // stops the rest. An empty array leaves the client untouched.
        for (final MathWorksWebServiceClientConfigurator configurator : configurators) {
            configurator.configureClient(client);
        }
    }
}
