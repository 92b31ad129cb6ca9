/*
 * Supplies RMI socket factory pairs built on the platform's default plain socket factories, and
 * reports itself as not secure. Each call to getClientSocketFactory builds a new client factory
 * carrying the stored connect timeout. That factory then applies its base classes' hostname
 * override, timeout and retry limit before opening a socket. Providers compare equal by timeout
 * and server factories by class, so separately created instances compare as the same.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Provides a non-secure socket factory.
 * 
 */
public final class BasicRMISocketFactoryProvider implements RMISocketFactoryProvider {

    /**
     * Connect timeout in milliseconds handed to each client factory; zero is the infinite-timeout
     * case.
     */
    private int fClientConnectTimeout;
    
    public BasicRMISocketFactoryProvider(int connectTimeout) {
        fClientConnectTimeout = connectTimeout;
    }
    
    public BasicRMISocketFactoryProvider() {
        fClientConnectTimeout = 0;
    }
    
    
    @Override
    public RMIClientSocketFactory getClientSocketFactory() {
        // A new factory each call; with unchanged hostname properties, two calls in one JVM give
        // equal factories, since they compare by timeout, JVM id and hostname.
        return new BasicRMIClientSocketFactory(fClientConnectTimeout);
    }

    @Override
    public RMIServerSocketFactory getServerSocketFactory() {
        return new BasicRMIServerSocketFactory();
    }
    
    @Override
    public boolean isSecure() {
        return false;
    }

    /**
     * Only the timeout distinguishes providers, which is why hashCode can return it directly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        
        final BasicRMISocketFactoryProvider that = (BasicRMISocketFactoryProvider) o;
        
        if (fClientConnectTimeout != that.fClientConnectTimeout) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        return fClientConnectTimeout;
    }

    private static final class BasicRMIClientSocketFactory extends AbstractHostnameRMIClientSocketFactory {
        
        private static final long serialVersionUID = -7996146009702060969L;
       
        
        private BasicRMIClientSocketFactory(int connectTimeoutMillis) {
            super(connectTimeoutMillis);
        }
        
        
        /**
         * Hands the default plain SocketFactory down the chain, where the hostname may be replaced
         * before the connect.
         */
        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return super.createSocket(SocketFactory.getDefault(), host, port);
        }
    }

    /**
     * Stateless, so any two instances of this class are equal and share the class-based hash code.
     */
    private static final class BasicRMIServerSocketFactory implements RMIServerSocketFactory {
        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            return ServerSocketFactory.getDefault().createServerSocket(port);
        }
        
        @Override
        public boolean equals(Object o) {
            return o != null && getClass().equals(o.getClass());
        }
        
        @Override
        public int hashCode() {
            return getClass().hashCode();
        } 
    }
}
