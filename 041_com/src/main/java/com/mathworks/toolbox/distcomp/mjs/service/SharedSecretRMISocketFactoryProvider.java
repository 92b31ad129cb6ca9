package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.cert.Certificate;

/**
 * An SharedSecretRMISocketFactoryProvider returns client and server socket
 * instances for use by an RMI-based distcomp service on a secure channel.
 * 
 * <p>
 * An Accessor (or Proxy) can decide whether to use a socket that provides
 * clients with a certificate.
 */
public final class SharedSecretRMISocketFactoryProvider implements RMISocketFactoryProvider {
    /**
     * Chooses the client socket factory. The server socket factory is the same either way.
     */
    private final boolean fRequireClientCertificate;
    /**
     * Used only for the client socket factory; the server side ignores it.
     */
    private final int fClientConnectTimeout;

    /**
     * Creates a new RMI socket factory provider.
     * 
     * @param aRequireClientCertificate
     *            Whether the resulting sockets should negotiate a certificate
     *            from the client. If aRequireClientCertificate is true an
     *            UntrustedSecureRMIClientSocketFactory will be used, otherwise
     *            a TrustedSecureRMIClientSocketFactory will be used.
     * @param clientConnectTimeout 
     *            The timeout for the connection between the client and the server.
     */

    public SharedSecretRMISocketFactoryProvider(final boolean aRequireClientCertificate, int clientConnectTimeout) {
        this.fRequireClientCertificate = aRequireClientCertificate;
        this.fClientConnectTimeout = clientConnectTimeout;
    }

    @Override
    public RMIClientSocketFactory getClientSocketFactory() {
        // A new factory is built on every call. In the certificate-less branch, the shared
        // secret's certificate is read at call time.
        if (fRequireClientCertificate) {
            PackageInfo.LOGGER.finest("Using UntrustedSecureRMIClientSocketFactory");
            return new UntrustedSecureRMIClientSocketFactory(fClientConnectTimeout);
            
        } else {
            PackageInfo.LOGGER.finest("Using TrustedSecureRMIClientSocketFactory");
            // use the shared secret certificate
	        final SharedSecret secret = SharedSecret.getInstance();
	        final Certificate certificate = secret.getSharedSecretCertificate();
            return new TrustedSecureRMIClientSocketFactory(certificate, fClientConnectTimeout);
        }
    }

    @Override
    public RMIServerSocketFactory getServerSocketFactory() {
        return new SharedSecretRMIServerSocketFactory();
    }

    /**
     * Always true: both branches produce secure sockets.
     */
    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if ((o != null) && this.getClass().equals(o.getClass())) {
            return this.fRequireClientCertificate == ((SharedSecretRMISocketFactoryProvider) o).fRequireClientCertificate;
        }
        return false;
    }

    /**
     * Derived from the same flag equals compares, so equal providers hash alike.
     */
    @Override
    public int hashCode() {
        return Boolean.valueOf(this.fRequireClientCertificate).hashCode();
    }
}
