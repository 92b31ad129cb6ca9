/*
 * Supplies an RMI client socket factory whose SSL context validates the server against the
 * certificate fixed at construction, with no system-property switch or fallback to a local
 * certificate store. Equality and hashing combine the parent's state with that certificate, so two
 * factories with equal certificates and equal parent state compare equal.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * A {@link RMIClientSocketFactory} which creates secure sockets 
 * and verifies the server against the given certificate.
 */
public final class TrustingTrustedSecureRMIClientSocketFactory extends
        AbstractSecureRMIClientSocketFactory {
    
    private static final long serialVersionUID = 5992167780669545120L;
    
    /**
     * Fixed at construction and used by createSSLContext, equals and hashCode; no null check is
     * made here.
     */
    private final Certificate fServerCertificate;
    
    /**
     * @param serverCertificate Certificate with which client will validate
     * 		  the identity of the server.
     */
    public TrustingTrustedSecureRMIClientSocketFactory(Certificate serverCertificate) {
        super();
        fServerCertificate = serverCertificate;
    }
    
    public TrustingTrustedSecureRMIClientSocketFactory(Certificate serverCertificate, int connectTimeout) {
        super(connectTimeout);
        fServerCertificate = serverCertificate;
    }
                               
    @Override
    protected SSLContext createSSLContext( ) {            		      
        // A fresh factory and context are built on each call.
        return (new SSLContextFactory()).createClientSSLContext(fServerCertificate);
    }

    @Override
    public boolean equals(Object obj) {
        if( this == obj ) {
            return true;
        }
        // Exact class match means no other factory type equals this one, even with the same
        // certificate.
        if( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        if( !super.equals(obj) ) {
            return false;
        }

        TrustingTrustedSecureRMIClientSocketFactory that = (TrustingTrustedSecureRMIClientSocketFactory) obj;
        // Null-safe comparison: two factories both holding null certificates count as equal here.
        if( fServerCertificate != null ? !fServerCertificate.equals(that.fServerCertificate) : that.fServerCertificate != null ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null certificate adds 0, keeping the hash consistent with the null handling in equals.
        return 31 * super.hashCode() + (fServerCertificate != null ? fServerCertificate.hashCode() : 0);
    }

}
