/*
 * Holds the connection settings shared by the web service classes: bind timeout, track, protocol,
 * an optional endpoint override and the proxy configuration. Subclasses supply a default endpoint;
 * getEndpointURL either returns the override unchanged or rewrites that default with track and
 * protocol. configureOptions applies the resolved endpoint, timeout and proxy to an Axis2 stub, or
 * the endpoint alone to a REST client.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.webproxy.ProxyOptionsConfigurator;
import com.mathworks.mlwebservices.ws_client_core.DefaultMathWorksWebServiceClientConfigurator;
import com.mathworks.webproxy.ProxyConfiguration;
import com.mathworks.webproxy.WebproxyFactory;
import com.mathworks.webservices.client.core.MathWorksWebServiceClient;

import org.apache.axis2.client.Options;
import org.apache.axis2.client.Stub;

public abstract class DefaultService implements Service {
    /**
     * Starts at 20000, and setBindTimeout can only raise it.
     */
    private int timeOut = 20000;
    private String track;
    private String protocol;
    private String endpointURL;

    private final ProxyConfiguration proxyConfiguration;

    public DefaultService() {
        this(WebproxyFactory.createDefaultProxyConfiguration(WebproxyFactory.createSystemProxySettings()));
    }

    public DefaultService(final ProxyConfiguration proxyConfiguration) {
        this.proxyConfiguration = proxyConfiguration;
    }

    static {
        // Runs once when the class loads, before any subclass instance exists, so the logging
        // setup precedes the first stub.
        setAxisLoggingProperties();
    }

    public static void setAxisLoggingProperties() {
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.axis2.transport.http", "off");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "off");
    }

    protected long getBindTimeout() {
        return timeOut;
    }

    @Override
    public void setBindTimeout(final int interval) {
        // Values of 20000 or less are ignored; for example 15000 keeps the current value and 30000
        // replaces it.
        if (interval > 20000) {
            timeOut = interval;
        }
    }

    @Override
    public void setTrack(final String track) {
        this.track = track;
    }

    @Override
    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String getEndpointURL() {
        String endPoint;
        if (endpointURL == null) {
            endPoint = setTrackAndProtocolOnURL(getDefaultEndpointURL());
        } else {
            endPoint = endpointURL;
        }
        return endPoint;
    }

    public abstract String getDefaultEndpointURL();

    @Override
    public void setEndpointURL(final String endpointURL) {
        this.endpointURL = endpointURL;
    }

    private String setTrackAndProtocolOnURL(String xmlEndPoints) {
        String xml = xmlEndPoints;

        if (track != null) {
            // Swaps the first host label before the mathworks.com domain for the track, keeping
            // scheme and path; a URL that does not match the pattern is returned unchanged.
            xml = xml.replaceAll("^(\\w+://)[^.]+(.mathworks.com/.*)$", "$1" + track + "$2");
        }
        if (protocol != null) {
            // Runs after the track rewrite and replaces only the scheme, so both can be applied to
            // one URL.
            xml = xml.replaceAll("^\\w+(://[^.]+.mathworks.com/.*)$", protocol + "$1");
        }
        return xml;
    }

    protected void configureOptions(final Stub p) {
        Options opts = p._getServiceClient().getOptions();
        String endpoint = getEndpointURL();

        // Both configurators write into the same Options object, and the proxy one runs second.
        new BaseOptionsConfigurator(endpoint, timeOut).configureOptions(opts);
        new ProxyOptionsConfigurator(proxyConfiguration, endpoint).configureOptions(opts);
    }

    protected void configureOptions(final MathWorksWebServiceClient p) {
        String endpoint = getEndpointURL();

        new DefaultMathWorksWebServiceClientConfigurator(endpoint).configureClient(p);
    }
}
