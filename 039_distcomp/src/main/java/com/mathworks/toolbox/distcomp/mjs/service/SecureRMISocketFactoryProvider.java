package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;

/**
 * SocketFactory creator that provides client/server SSL sockets 
 * which trust all trusted clients and servers.
 * <p>
 * Clients are trusted if their RMI-provided certificate is present in
 * the key store.
 * <p>
 * Servers are always trusted because the clients set them up with a 
 * trustmanager which trusts anything.
 */
public class SecureRMISocketFactoryProvider implements RMISocketFactoryProvider {

    private KeyStore fKeyStore;
    private char[] fPassword;
    private String fAlias;

    /**
     * Constructs a provider of {@link SocketFactory SocketFactories} that 
     * create secure (SSL) connections.
     */
    public SecureRMISocketFactoryProvider(final KeyStore keyStore,
                                          final char[] password,
                                          final String alias) {

        fKeyStore = keyStore;
        fPassword = password;
        fAlias = alias;
    }
    
    public RMIClientSocketFactory getClientSocketFactory() {
        try {
            return new TrustingTrustedSecureRMIClientSocketFactory(fKeyStore.getCertificate(fAlias));
        } catch (KeyStoreException e) {
            throw new FailedToGetCertificateException(e);
        }
    }

    private static class FailedToGetCertificateException extends RuntimeException {
        FailedToGetCertificateException(final Throwable e) {
            super("Failed to get certificate from key store.", e);
        }
    }
        
    public RMIServerSocketFactory getServerSocketFactory() {
        final SSLContextFactory sslContextFactory = new SSLContextFactory();
        final SSLContext sslContext = sslContextFactory.createServerSSLContext(fKeyStore, fPassword);
        
        return new SecureServerSocketFactory(sslContext);
    }

    public boolean isSecure() {
        return true;
    }
    
    private static class SecureServerSocketFactory implements RMIServerSocketFactory {
        private ServerSocketFactory fServerSocketFactory;
        
        SecureServerSocketFactory(final SSLContext sslContext) {
            fServerSocketFactory = sslContext.getServerSocketFactory();
        }

        public ServerSocket createServerSocket(final int port) throws IOException {
            return fServerSocketFactory.createServerSocket(port);
        }
        
        /**
         * {@inheritDoc}
         * <p>
         * We implement this method so that the framework recognizes equality and
         * knows to use the same factory for outbound and inbound.  This is
         * necessary because the factory-matching logic in java.rmi.server.LiveRef
         * uses the equals method.
         */
        public boolean equals(final Object other) {
            return (other != null) && this.getClass().equals(other.getClass());
        }
        
        /**
         * {@inheritDoc}
         * <p>
         * We implement this method for parallelism w/ the equals method.
         */
        public int hashCode() {
            return this.getClass().hashCode();
        }
    }
}
