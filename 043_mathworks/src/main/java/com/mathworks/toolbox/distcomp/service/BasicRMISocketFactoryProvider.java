package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * A provider of 'basic' RMI socket factories.
 * 
 */
public final class BasicRMISocketFactoryProvider implements RMISocketFactoryProvider {
    /**
     * Gets a client socket factory for the RMI layer.
     * 
     * @return a new client socket factory per call.
     */
    public RMIClientSocketFactory getClientSocketFactory() {
        // A new factory is made on each call. Two factories from separate calls still compare
        // equal when their hostnames match.
        return new BasicRMIClientSocketFactory();
    }

    /**
     * Gets a server socket factory for the RMI layer.
     * 
     * @return a new server socket factory per call.
     */
    public RMIServerSocketFactory getServerSocketFactory() {
        return new BasicRMIServerSocketFactory();
    }

    private static class BasicRMIClientSocketFactory extends
        AbstractHostnameRMIClientSocketFactory {
        public Socket createSocket(String host, int port) throws IOException {
            // The base class chooses the host to connect to. This class only supplies a plain
            // socket for it.
            return super.createSocket(new BasicSocketFactory(), host, port);
        }
    }

    private static class BasicRMIServerSocketFactory extends AbstractRMIServerSocketFactory {
        public ServerSocket createServerSocket(int port) throws IOException {
            // No hostname rule applies on the server side. A port of 0 lets the system pick any
            // free port.
            return new BasicServerSocketFactory().createServerSocket(port);
        }
    }

    private static class BasicSocketFactory implements RMIClientSocketFactory {
        public Socket createSocket(String host, int port) throws IOException {
            // This is a plain, unencrypted TCP connection.
            return new Socket(host, port);
        }
    }

    private static class BasicServerSocketFactory implements RMIServerSocketFactory {
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port);
        }
    }
}
