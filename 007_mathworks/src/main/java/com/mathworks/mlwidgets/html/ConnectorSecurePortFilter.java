package com.mathworks.mlwidgets.html;

import com.mathworks.html.Url;
import com.mathworks.html.UrlFilter;
import com.mathworks.html.WebUrl;
import com.mathworks.matlabserver.connector.api.Connector;

import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Accepts only URLs which use "localhost" or "127.0.0.1" with the Connector Secure Port
 */
public class ConnectorSecurePortFilter implements UrlFilter {
    private static final Set<String> LOCALHOST_VALUES = new HashSet<String>(Arrays.asList(
        "localhost", "127.0.0.1"));
    
    static {
        // Starts the connector once when the class loads. Any exception is swallowed, so loading
        // the filter never fails on it.
        try {
            // Failures to start the service are ignored.
            Connector.ensureServiceOn(); 
        } catch(Exception e) {  }
    }

    /**
     * Accepts WebUrl objects whose host
     * is localhost AND whose port equals the {@link Connector#getSecurePort()}.
     *
     * @return true if the url is accepted.
     */
    public boolean acceptUrl(Url url) {
        if( url instanceof WebUrl ) {
            WebUrl webUrl = (WebUrl) url;
            URL javaUrl = webUrl.toURL();
            String host = javaUrl.getHost();
            // The host must be exactly one of the two strings. The url must also name its port
            // explicitly, because getPort returns -1 when none is given.
            if (LOCALHOST_VALUES.contains(host)) {
                int port = javaUrl.getPort();
                return (port == getSecurePort());
            }
        }
        return false;
    }
    
    private int getSecurePort() {
        return com.mathworks.matlabserver.connector.api.Connector.getSecurePort();
    }
}
