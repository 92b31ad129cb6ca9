/*
 * Supplies the pair of RMI socket factories, one for the client side and one for the server side.
 */
package com.mathworks.toolbox.distcomp.service;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.GeneralSecurityException;

/**
 * Provides RMI socket factories.
 */
public interface RMISocketFactoryProvider {
    /**
     * Only the client factory may fail with a checked security exception; the server factory
     * declares none.
     */
    RMIClientSocketFactory getClientSocketFactory() throws GeneralSecurityException;
    RMIServerSocketFactory getServerSocketFactory();
}
