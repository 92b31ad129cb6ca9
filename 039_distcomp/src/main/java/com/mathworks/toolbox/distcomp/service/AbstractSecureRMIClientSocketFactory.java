/*
 * Creates TLS client sockets for RMI. Each socket comes from the socket factory of a fresh
 * SSLContext from the subclass, while the superclass chooses the hostname and applies the connect
 * timeout.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

public abstract class AbstractSecureRMIClientSocketFactory extends AbstractHostnameRMIClientSocketFactory {

    protected AbstractSecureRMIClientSocketFactory() {
        super();
    }

    protected AbstractSecureRMIClientSocketFactory(int clientConnectTimeout) {
        super(clientConnectTimeout);
        
    }

    /**
     * Creates a socket using the socket factory of the {@link SSLContext}
     * returned by {@link #createSSLContext()}.
     */
    public final Socket createSocket(String host, int port) throws IOException {
        // createSSLContext is called again for every socket, so each connection uses the context
        // the subclass returns at that moment.
        final SSLContext sslContext = createSSLContext();
        final SocketFactory socketFactory = sslContext.getSocketFactory();
        return super.createSocket(socketFactory, host, port);
    }

    protected abstract SSLContext createSSLContext();
    
}
