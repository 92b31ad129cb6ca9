package com.mathworks.toolbox.distcomp.mjs.service;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Provides SocketFactory objects sutable for creating secure or non-secure connections.
 * 
 */
public interface RMISocketFactoryProvider {

    /**
     * @return <code>true</code> if this provider can provide suitable {@link SocketFactory SocketFactories} 
     * for secure connections.
     */
    public boolean isSecure();
    
    /**
     * @return A server socket factory suitable for creating the appropriate level 
     * of security (secure/non-secure) server-end connections.
     */
    RMIServerSocketFactory getServerSocketFactory();

    /**
     * @return A client socket factory suitable for creating the appropriate level 
     * of security (secure/non-secure) client-end connections.
     */
    RMIClientSocketFactory getClientSocketFactory();
}
