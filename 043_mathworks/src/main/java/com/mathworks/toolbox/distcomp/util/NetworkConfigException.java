package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

/*
 * This exception is thrown when a network configuration error occurs.
 */
public class NetworkConfigException extends ServiceStarterException {
    /**
     * Constructors only pass their arguments through to ServiceStarterException.
     */
    public NetworkConfigException(BaseMsgID msg) {
        super(msg);
    }

    public NetworkConfigException(BaseMsgID msg, Throwable t) {
        super(msg, t);
    }

    public NetworkConfigException(Throwable t) {
        super(t);
    }
}
