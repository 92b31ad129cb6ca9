package com.webrenderer;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * the proxy a browser reads its pages through. */
public class ProxySetting {
    private final int fProtocols;
    private final String fHost;
    private final int fPort;

    public ProxySetting(int protocols, String host, int port) {
        fProtocols = protocols;
        fHost = host;
        fPort = port;
    }

    public int getProtocols() {
        return fProtocols;
    }

    public String getHost() {
        return fHost;
    }

    public int getPort() {
        return fPort;
    }
}
