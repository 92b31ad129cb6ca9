/*
 * Supplies plain, non-TLS RMI socket factories. The client factory carries this provider's connect
 * timeout and uses the superclass hostname rules with the default SocketFactory. The server
 * factory opens default server sockets. Two providers compare equal when their timeouts match.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public final class BasicRMISocketFactoryProvider implements RMISocketFactoryProvider {
    
    /** Connection timeout in milliseconds (default: 0 i.e. wait indefinitely). */
    private int fClientConnectTimeout = 0;

    /**
     * Creates a basic RMI socket factory with no connect timeout.
     */
    public BasicRMISocketFactoryProvider() { }
    
    /**
     * The timeout is in milliseconds and is passed unchanged to every client factory this provider
     * creates.
     */
    public BasicRMISocketFactoryProvider(int clientConnectTimeout) {
        fClientConnectTimeout = clientConnectTimeout;
    }

    /**
     * Creates a client factory that uses the client connect timeout of this provider.
     */
    public RMIClientSocketFactory getClientSocketFactory() {
        // A new factory is built on each call. Its inherited equals compares class, timeout,
        // hostname and JVM identity, so factories from one provider in the same JVM compare equal.
        return new BasicRMIClientSocketFactory( fClientConnectTimeout );
    }

    public RMIServerSocketFactory getServerSocketFactory() {
        return new BasicRMIServerSocketFactory();
    }
    
    /**
     * This provider never uses TLS.
     */
    public boolean isSecure() { return false; }

    
    /**
     * Client socket factory that creates plain sockets using the default socket factory.
     */
    private static final class BasicRMIClientSocketFactory extends AbstractHostnameRMIClientSocketFactory {
        
        private BasicRMIClientSocketFactory( int clientConnectTimeout ) {
            super( clientConnectTimeout );
        }
        
        /**
         * The hostname passed here may be replaced by the configured one when the server-specified
         * hostname property is "true".
         */
        public Socket createSocket(String hostname, int port) throws IOException {
            SocketFactory socketFactory = SocketFactory.getDefault();
            return super.createSocket(socketFactory, hostname, port);
        }
        
    }

    private static final class BasicRMIServerSocketFactory implements RMIServerSocketFactory {

        public ServerSocket createServerSocket(int port) throws IOException {
            // With port 0, ServerSocket binds to any free port.
            return ServerSocketFactory.getDefault().createServerSocket(port);
        }

        @Override
        public boolean equals(Object obj) {
            // Any two instances compare equal, so every server factory from this class can be used
            // in place of any other.
            return obj != null && getClass().equals(obj.getClass());
        }

        @Override
        public int hashCode() {
            return getClass().hashCode();
        }
        
    }

    
    
    @Override
    public boolean equals(Object obj) {
        
        if ( this == obj ) {
            return true;
        }
        else if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        
        BasicRMISocketFactoryProvider other = ((BasicRMISocketFactoryProvider)obj);
        if ( fClientConnectTimeout != other.fClientConnectTimeout ) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the timeout itself, which matches equals because equals compares only that
        // field.
        return fClientConnectTimeout;
    }
    
}
