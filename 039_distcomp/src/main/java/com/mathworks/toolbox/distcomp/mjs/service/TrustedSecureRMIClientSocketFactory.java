package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * A {@link RMIClientSocketFactory} which creates secure sockets 
 * and verifies that the server is sporting a trusted certificate.
 * 
 */
public final class TrustedSecureRMIClientSocketFactory extends
        AbstractSecureRMIClientSocketFactory {

    private static final long serialVersionUID = -7165865281949742142L;
    
    private final Certificate fServerCertificate;
    /**
     * Cached after the first read, so changing the system property later has no effect within this
     * JVM.
     */
    private static Boolean sIsAlwaysTrustingServer;

    /**
     * @param serverCertificate Certificate with which client will validate
     * 		  the identity of the server. If null (or the alwaysTrustServer
     *        system property is false), the client's local certificate
     *        store is used instead.
     */
    public TrustedSecureRMIClientSocketFactory(Certificate serverCertificate) {
        super();
        fServerCertificate = serverCertificate;
    }
    
    public TrustedSecureRMIClientSocketFactory(Certificate serverCertificate, int connectTimeout) {
        super(connectTimeout);
        fServerCertificate = serverCertificate;
    }
    
    @Override
    protected SSLContext createSSLContext( ) {            		    	            
        // The local certificate store is used unless the property parses as true
        // (case-insensitive, per Boolean.valueOf) and a certificate was given. When the property
        // is unset it counts as true.
        if (!isAlwaysTrustingServer() || (fServerCertificate == null)) {
            return ClientCertificateStore.getInstance().createSSLContext();
        } else { 
            // the created context validates the server against the given certificate
            return (new SSLContextFactory()).createClientSSLContext(fServerCertificate);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if( this == obj ) {
            return true;
        }
        if( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        if( !super.equals(obj) ) {
            return false;
        }

        TrustedSecureRMIClientSocketFactory that = (TrustedSecureRMIClientSocketFactory) obj;
        // Two null certificates count as equal.
        if( fServerCertificate != null ? !fServerCertificate.equals(that.fServerCertificate) : that.fServerCertificate != null ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null certificate contributes 0, and the superclass state is included.
        return 31 * super.hashCode() + (fServerCertificate != null ? fServerCertificate.hashCode() : 0);
    }

    /**
     * Synchronized so the lazy read and the cache assignment happen once across threads.
     */
    private static synchronized boolean isAlwaysTrustingServer() {
        if (sIsAlwaysTrustingServer == null) {
            sIsAlwaysTrustingServer = Boolean.valueOf(
                    System.getProperty("com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer",
            "true")); // default is true
        }
        return sIsAlwaysTrustingServer;
    }
}
