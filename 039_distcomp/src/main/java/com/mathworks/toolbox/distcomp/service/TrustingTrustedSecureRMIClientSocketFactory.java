/*
 * Supplies SSL contexts for client sockets that trust one given server certificate, built through
 * SSLContextFactory. Equality and hashing combine the superclass state with that certificate, so
 * two factories compare equal only when both match.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * A client socket factory that creates secure sockets trusting the
 * specified server certificate.
 */
public final class TrustingTrustedSecureRMIClientSocketFactory 
    extends AbstractSecureRMIClientSocketFactory {

    /**
     * May be null; equals and hashCode treat a null certificate as a valid value.
     */
    private final Certificate fServerCertificate;
    
    public TrustingTrustedSecureRMIClientSocketFactory(final Certificate serverCertificate) {
        super();
        fServerCertificate = serverCertificate;
    }

    public TrustingTrustedSecureRMIClientSocketFactory(final Certificate serverCertificate,
                                                       final int defaultConnectTimeoutMs) {
        super(defaultConnectTimeoutMs);
        fServerCertificate = serverCertificate;
    }

    @Override
    protected SSLContext createSSLContext() {
        // A new SSLContextFactory is built on every call.
        return new SSLContextFactory().createClientSSLContext(fServerCertificate);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        
        final TrustingTrustedSecureRMIClientSocketFactory other =
            (TrustingTrustedSecureRMIClientSocketFactory) obj;
        // Null-safe comparison: two null certificates count as equal, and null against non-null
        // does not.
        if (fServerCertificate != null
                ? !fServerCertificate.equals(other.fServerCertificate)
                : other.fServerCertificate != null) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        // If super.hashCode() is 7 and the certificate hash is 5, the result is 31 * 7 + 5 = 222;
        // a null certificate adds 0.
        return 31 * super.hashCode() + (fServerCertificate != null
                                        ? fServerCertificate.hashCode()
                                        : 0);
    }

}
