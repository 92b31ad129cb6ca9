/*
 * Supplies the RMI socket factories used when secure communication is on. Servers always get a
 * shared-secret server socket factory. Clients get a trusted or untrusted secure factory, chosen
 * by the trust flag, and either one receives the connect timeout.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.mjs.security.SharedSecret;

import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.cert.Certificate;

public final class SecureRMISocketFactoryProvider 
    implements RMISocketFactoryProvider
{
    private final boolean fClientTrusted;
    private final int fClientConnectTimeout;
    
    public SecureRMISocketFactoryProvider(boolean clientTrusted, int clientConnectTimeout)
    {
        fClientTrusted = clientTrusted;
        fClientConnectTimeout = clientConnectTimeout;
    }

    @Override
    public RMIClientSocketFactory getClientSocketFactory()
    {
        if (fClientTrusted)
        {
            PackageInfo.LOGGER.finest("Using TrustedSecureRMIClientSocketFactory");
            // The shared-secret certificate is fetched again on every call and passed to the
            // trusted factory.
            Certificate cert = SharedSecret.getInstance().getSharedSecretCertificate();
            return new TrustedSecureRMIClientSocketFactory(cert, fClientConnectTimeout);
        }
        else
        {
            PackageInfo.LOGGER.finest("Using UntrustedSecureRMIClientSocketFactory");
            return new UntrustedSecureRMIClientSocketFactory(fClientConnectTimeout);
        }
    }

    @Override
    public RMIServerSocketFactory getServerSocketFactory()
    {
        return new SharedSecretRMIServerSocketFactory();
    }

    @Override
    public boolean isSecure()
    {
        return true;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Comparing getClass rather than using instanceof means only providers of exactly this
        // class can be equal.
        if (obj == null || !getClass().equals(obj.getClass()))
        {
            return false;
        }
        
        SecureRMISocketFactoryProvider other = 
            (SecureRMISocketFactoryProvider)obj;
        
        // Only the trust flag takes part, so two providers with different connect timeouts compare
        // equal.
        return (fClientTrusted == other.fClientTrusted);
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same single field that equals compares, which keeps equal providers at equal
        // hash codes.
        return Boolean.valueOf(fClientTrusted).hashCode();
    }
}
