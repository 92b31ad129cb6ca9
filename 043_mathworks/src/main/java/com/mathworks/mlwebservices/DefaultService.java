package com.mathworks.mlwebservices;

import com.mathworks.net.transport.MWTransportClientProperties;

import java.util.ResourceBundle;

import org.apache.axis2.client.Options;
import org.apache.axis2.client.Stub;
import org.apache.axis2.transport.http.HttpTransportProperties;

/**
 * Root class for web service implementations from which all service implementations must extend.
 * Provides the endpoint URL string used to contact the web server.
 * <p>
 * This is a convenience class to provide implementors with standard class support for
 * Axis2 interactions and handling of similarities in communication configurations.
 *
 * @see com.mathworks.mlwebservices.ActivationService
 * @see com.mathworks.mlwebservices.LoginService
 */
public abstract class DefaultService implements Service {
    private String track;
    private String protocol;

    static { setAxisLoggingProperties(); }
    /**
     * Set the logging properties to turn off excess error logging from the Axis2 libraries
     */
    public static void setAxisLoggingProperties() {
        // These are JVM-wide system properties. They are set when this class loads, before any
        // Axis2 client is created.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.axis2.transport.http", "off");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "off");
    }

    private String endpointURL;
    private int timeOut = 20 * 1000;

    public int getBindTimeout(){
        return timeOut;
    }
    public void setBindTimeout(int timeOut){
        //only allow values of greater than 20 seconds
        if( timeOut > 20 * 1000 ){
            this.timeOut = timeOut;
        }
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getTrack() {
        return track;
    }

    public String getProtocol() {
        return protocol;
    }

    public abstract String getDefaultEndpointKey();

    /**
     * This method provides the endpoint URL string that identifies the type of WebService message handling need to implement.
     *
     * @return a String for use in directing WebService calls
     */
    public String getEndpointURL() {

        String result;
        // An explicit endpoint is returned as is, with no track or protocol rewriting. The default
        // is re-read from the bundle on every call, so later track or protocol changes take
        // effect. A missing key throws MissingResourceException.
        if (endpointURL == null) {
            final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.mlwebservices.resources.RES_mlwebservices_notranslation");
            final String key = getDefaultEndpointKey();
            String defaultUrl = bundle.getString(key);
            result = setTrackAndProtocolOnURL(defaultUrl);
        } else {
            result = endpointURL;
        }

        return result;
    }

    /**
     * Sets the endpoint URL for this connection.
     * @param anEndpointURL the new URL to communicate with
     */
    public void setEndpointURL(String anEndpointURL) {
        endpointURL = anEndpointURL;
    }

    private String setTrackAndProtocolOnURL(final String anUrl) {
        String tmpUrl = anUrl;
        if (track != null) {
            tmpUrl = anUrl.replaceAll("^(\\w+://)[^.]+(.vendor.example/.*)$", "$1" + track + "$2");
        }
        if (protocol != null) {
            tmpUrl = tmpUrl.replaceAll("^\\w+(://[^.]+.vendor.example/.*)$", protocol + "$1");
        }
        return tmpUrl;
    }
    protected void configureOptions(final Stub stub, MWTransportClientProperties props) {
        Options options = stub._getServiceClient().getOptions();
        options.setProperty(org.apache.axis2.transport.http.HTTPConstants.CHUNKED, true);
        options.setProperty(org.apache.axis2.transport.http.HTTPConstants.MC_ACCEPT_GZIP, true);
        options.setProperty(org.apache.axis2.transport.http.HTTPConstants.HTTP_PROTOCOL_VERSION, org.apache.axis2.transport.http.HTTPConstants.HEADER_PROTOCOL_10);
        options.getTo().setAddress(getEndpointURL());
        // The stub timeout is fixed at 20 seconds here, independent of the bind timeout value.
        options.setTimeOutInMilliSeconds(20 * 1000);

        String proxyHost = props.getProxyHost();
        String proxyPort = props.getProxyPort();
        String proxyUser = props.getProxyUser();
        String proxyPass = props.getProxyPassword();
        String domain = null;
        // A proxy user given as DOMAIN\\user is split into domain and user name
        if( proxyUser != null ){
            // The regex "\\\\" matches one backslash, so "CORP\jdoe" gives domain "CORP" and user
            // "jdoe". A user with no backslash, or with more than one, is left whole.
            String[] proxyUserInfo = proxyUser.split("\\\\");
            if( proxyUserInfo.length == 2) {
                domain = proxyUserInfo[0];
                proxyUser = proxyUserInfo[1];
            }
        }

        // The proxy is configured only when both host and port are given. Credentials may still be
        // null.
        if (proxyHost != null && proxyPort != null) {
            HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
            proxyProperties.setProxyName(proxyHost);
            try {
                proxyProperties.setProxyPort(Integer.parseInt(proxyPort.trim()));
            } catch (NumberFormatException e) {
                // Report an invalid port to the caller; an empty one leaves the transport's default.
                if (proxyPort.trim().length() > 0) {
                    throw new IllegalArgumentException("Invalid proxy port: " + proxyPort, e);
                }
            }
            // An unparsable port stops configuration here, so no proxy is installed on a wrong port.
            proxyProperties.setUserName(proxyUser);
            proxyProperties.setPassWord(proxyPass);
            if (domain != null) {
                proxyProperties.setDomain(domain);
            }

            options.setProperty(org.apache.axis2.transport.http.HTTPConstants.PROXY, proxyProperties);
        }
    }
}
