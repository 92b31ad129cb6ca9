/*
 * Supplies the SSL context for secure RMI client sockets, either trusting one given server
 * certificate or falling back to the shared client certificate store. The choice depends on the
 * system property com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer, read once and cached for
 * the life of the class. Equality and hash code add the server certificate to the superclass's
 * state.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

public final class TrustedSecureRMIClientSocketFactory extends AbstractSecureRMIClientSocketFactory {

    private final Certificate fServerCertificate;
    /**
     * Null until the first call to isAlwaysTrustingServer, and guarded by the class lock.
     */
    private static Boolean sIsAlwaysTrustingServer;

    public TrustedSecureRMIClientSocketFactory(final Certificate serverCertificate) {
        fServerCertificate = serverCertificate;
    }

    public TrustedSecureRMIClientSocketFactory(final Certificate serverCertificate, final int timeoutMillis) {
        super(timeoutMillis);
        fServerCertificate = serverCertificate;
    }

    @Override
    protected SSLContext createSSLContext() {
        // A null certificate falls back to the certificate store even when the property allows
        // trusting the server.
        if (isAlwaysTrustingServer() && fServerCertificate != null) {
            return new SSLContextFactory().createClientSSLContext(fServerCertificate);
        } else {
            return ClientCertificateStore.getInstance().createSSLContext();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        TrustedSecureRMIClientSocketFactory that = (TrustedSecureRMIClientSocketFactory) o;

        // Two factories match only when both certificates are null or the certificates are equal.
        if (fServerCertificate != null ? !fServerCertificate.equals(that.fServerCertificate)
                : that.fServerCertificate != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result
                + (fServerCertificate != null ? fServerCertificate.hashCode() : 0);
        return result;
    }

    private static synchronized boolean isAlwaysTrustingServer() {
        if (sIsAlwaysTrustingServer == null) {
            // Boolean.valueOf gives true only for "true" in any letter case, so an unset property
            // means true and any other value means false; changes to the property after this first
            // read are not seen.
            sIsAlwaysTrustingServer = Boolean.valueOf(
                    System.getProperty("com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer", "true"));
        }
        return sIsAlwaysTrustingServer.booleanValue();
    }
}
