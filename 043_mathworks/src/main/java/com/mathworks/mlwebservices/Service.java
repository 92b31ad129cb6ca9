package com.mathworks.mlwebservices;

import com.mathworks.net.transport.MWTransportClientProperties;

/**
 * A web service the installer binds to before it uses it.
 */
public interface Service {

    /** The work that binds this service through the given transport settings. */
    WSSwingWorker getBindingThread(String clientString, MWTransportClientProperties properties);

    /** How long, in milliseconds, binding may take. */
    int getBindTimeout();

    /** Longer bind timeouts than the default are taken. */
    void setBindTimeout(int timeout);

    String getEndpointURL();

    void setEndpointURL(String url);

    /** The service track (the host name's first label) of the default endpoint. */
    void setTrack(String track);

    /** The protocol of the default endpoint. */
    void setProtocol(String protocol);

    boolean isConnected();

    void disconnect();
}
