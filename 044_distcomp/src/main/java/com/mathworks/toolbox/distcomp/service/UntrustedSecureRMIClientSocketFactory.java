package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/******************************************************************************
 * <p>
 * An RMISocketFactory used by the client to construct sockets intended
 * for use by a SharedSecretRMIServerSocketFactory. In particular,
 * this implementation assumes that the created sockets will be wrapped
 * in an SSLSocket once they are connected to the server.
 * </p>
 * <p>
 * Handling of hostnames uses the {@link AbstractHostnameRMIClientSocketFactory}.
 * </p>
 * @see SharedSecretRMIServerSocketFactory
 ******************************************************************************/
public final class UntrustedSecureRMIClientSocketFactory 
    extends AbstractHostnameRMIClientSocketFactory {

    /**
     * Creates a socket to the given host and port using an SSLContext from
     * the client certificate store.
     * @param host the host to connect to
     * @param port the port to connect to
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        PackageInfo.LOGGER.finest("UntrustedSecureRMIClientSocketFactory: "
                        + "createSocket(" + host + "," + port + ")");
        // A server-supplied certificate is never used here. Each socket gets a fresh SSLContext
        // from the client certificate store.
        SSLContext cx = ClientCertificateStore.getInstance().createSSLContext();
        return this.createSocket(cx.getSocketFactory(), host, port);
    }

}
