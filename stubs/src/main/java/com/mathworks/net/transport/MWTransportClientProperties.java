package com.mathworks.net.transport;

/**
 * Stand-in for the host library's transport settings (not in any part): the proxy through which
 * the web-service clients connect. Called members only.
 */
public interface MWTransportClientProperties {

    String getProxyHost();

    String getProxyPort();

    String getProxyUser();

    String getProxyPassword();

    void setProxyHost(String host);

    void setProxyPort(String port);

    void setProxyUser(String user);

    void setProxyPassword(String password);
}
