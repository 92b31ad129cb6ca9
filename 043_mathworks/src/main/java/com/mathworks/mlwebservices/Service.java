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

    boolean isConnected();

    void disconnect();
}
