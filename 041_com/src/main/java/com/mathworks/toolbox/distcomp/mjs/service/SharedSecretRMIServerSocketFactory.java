package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Server sockets for the exported services that present the cluster's shared secret certificate
 * over TLS; the client factories trust that certificate. All instances are equal, so that RMI
 * exports the services of one process on shared ports.
 */
public final class SharedSecretRMIServerSocketFactory implements RMIServerSocketFactory {

    @Override
    public ServerSocket createServerSocket(final int port) throws IOException {
        return SharedSecret.getInstance().createServerSSLContext().getServerSocketFactory().createServerSocket(port);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
