package com.mathworks.toolbox.distcomp.uddadaptor;

import net.jini.core.event.RemoteEvent;

/**
 * The method name must equal ProxyToUddAdaptor.EVENT_NAME, which is used to find it.
 */
public interface ProxyListener {
    /**
     * Respond to a matlab event that we've received
     * from the proxy
     * @param rEv - an instance of a subclass of RemoteEvent
     */
    public void proxyToUddAdaptorEvent(RemoteEvent rEv);
}
