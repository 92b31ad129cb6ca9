package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.cert.Certificate;

/**
 * Provide instances of socket factories which applies SSL with shared secret.
 * 
 */
public final class SharedSecretRMISocketFactoryProvider implements
        RMISocketFactoryProvider {

    /**
     * Only fClientTrusted takes part in equals and hashCode, so providers with different connect
     * timeouts compare equal.
     */
    private final boolean fClientTrusted;
    private final int fClientConnectTimeout;

    public SharedSecretRMISocketFactoryProvider(boolean clientTrusting, int clientConnectTimeout) {
        fClientTrusted = clientTrusting;
        fClientConnectTimeout = clientConnectTimeout;
    }

    @Override
    public RMIClientSocketFactory getClientSocketFactory() {
        // A trusting client checks the server against the shared-secret certificate; any other
        // client gets the untrusted factory. Both use the same connect timeout.
        if (fClientTrusted) {
            PackageInfo.LOGGER.finest("Using TrustedSecureRMIClientSocketFactory");
            
            // Shared secret scheme operates regardless of whether
            // runtime is configured to use real trusted certificates
            Certificate sharedSecretCertificate =
                SharedSecret.getInstance().getSharedSecretCertificate();
            
            return new TrustedSecureRMIClientSocketFactory(sharedSecretCertificate, 
                    fClientConnectTimeout);
        } else {
            PackageInfo.LOGGER.finest("Using UntrustedSecureRMIClientSocketFactory");
            return new UntrustedSecureRMIClientSocketFactory(fClientConnectTimeout);
        }
    }

    /**
     * The server side is the same in both client modes, and a new factory is created on each call.
     */
    @Override
    public RMIServerSocketFactory getServerSocketFactory() {
        // Shared secret scheme operates regardless of whether
        // runtime is configured to use real trusted certificates
        return new SharedSecretRMIServerSocketFactory();
    }

    // Always true because we apply shared secret authentication
    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses an exact class comparison rather than instanceof.
        if( obj == null || !this.getClass().equals(obj.getClass()) ) {
            return false;
        }
        return fClientTrusted == ((SharedSecretRMISocketFactoryProvider) obj).fClientTrusted;
    }

    @Override
    public int hashCode() {
        return Boolean.valueOf(fClientTrusted).hashCode();
    }
}
