package com.mathworks.toolbox.distcomp.util;

/*
 * This exception is thrown when a network configuration error occurs.
 */
public class NetworkConfigException extends ServiceStarterException {
    /**
     * Constructors only pass their arguments through to ServiceStarterException.
     */
    public NetworkConfigException(String msg) {
        super(msg);
    }

    public NetworkConfigException(String msg, Throwable t) {
        super(msg, t);
    }

    public NetworkConfigException(Throwable t) {
        super(t);
    }
}
