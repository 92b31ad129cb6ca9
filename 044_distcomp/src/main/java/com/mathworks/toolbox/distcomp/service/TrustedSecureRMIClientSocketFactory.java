package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.KeystoreLoadException;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLContextFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/******************************************************************************
 * An RMISocketFactory used by the client to construct sockets intended for use
 * by a secure RMI server socket factory. In particular, this implementation 
 * assumes that the created sockets will be wrapped in an SSLSocket
 * once they are connected to the server. If the system property
 * "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer" is true (the default)
 * and a non-null Certificate is provided to the Constructor, that certificate
 * is trusted; otherwise the client certificate store is used.
 * 
 * <P>
 * Handling of hostnames uses the {@link AbstractHostnameRMIClientSocketFactory}
 * .
 *            </P>
 ******************************************************************************/
public final class TrustedSecureRMIClientSocketFactory 
    extends AbstractHostnameRMIClientSocketFactory {
    
    private final Certificate fServerCertificate;
    
    /**
     * Cached value of the system property
     * com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer. 
     * If true, the certificate provided by the server is trusted.
     */
    private static Boolean sIsAlwaysTrustingServer;

    /*************************************************************************
     * Creates a new TrustedSecureRMIClientSocketFactory.                     *
     * @param serverCertificate - certificate provided by the server to use *
     * @throws KeystoreLoadException - if the given key store cannot be loaded *
     * @throws GeneralSecurityException  - if SSL context creation fails      *
     ************************************************************************/
    public TrustedSecureRMIClientSocketFactory(
        final Certificate serverCertificate) 
            throws KeystoreLoadException, GeneralSecurityException {
        // The certificate may be null, in which case createSSLContext falls back to the client
        // certificate store.
        this.fServerCertificate = serverCertificate;
    }

    /*************************************************************************
     * Creates an unconnected {@link Socket} to the given host and port. The  *
     * protocol of the created Socket is derived from the SSLContext created  *
     * for each call.                                                         *  
     *                                                                        *
     * @throws IOException if creation of an unconnected socket fails         *
     ************************************************************************/
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Create an unconnected socket of the contained protocol type
        Socket socket = null;
        PackageInfo.LOGGER.finest("TrustedSecureRMIClientSocketFactory: "
                            + "createSocket(" + host + "," + port + ")");
        try {
            // A new SSLContext is built for every socket rather than cached.
            SSLContext cx = this.createSSLContext();
            socket = this.createSocket(cx.getSocketFactory(), host, port);
        } catch (GeneralSecurityException gse) {
            // Security failures are wrapped because createSocket may only throw IOException.
            throw new IOException(gse);
        }
        return socket;
    }

    /**
     * The server certificate is used only when alwaysTrustServer is true and a certificate was
     * given. Boolean.valueOf treats any value other than "true" (ignoring case) as false, so "yes"
     * selects the client store.
     */
    private SSLContext createSSLContext() throws GeneralSecurityException {
        // Trust the server provided certificate assuming that the system
        // property value is true
        if (isAlwaysTrustingServer() && fServerCertificate != null) {
            PackageInfo.LOGGER.fine("TrustedSecureRMIClientSocketFactory: " + 
                    "Trusting server provided certificate.");
            return new SSLContextFactory().createClientSSLContext(fServerCertificate);
        } else {  // only trust those with valid certificates
            PackageInfo.LOGGER.fine("TrustedSecureRMIClientSocketFactory: " +
                        "Using client certificate store.");
            return ClientCertificateStore.getInstance().createSSLContext();
        }
    }

    /*************************************************************************
     * Tests for equality between TrustedSecureRMIClientSocketFactory objects *
     *                                                                        *
     * @return whether both objects are of the same class and have the same   *
     *         server certificate                                             *
     ************************************************************************/
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class's equality must also hold before the certificates are compared.
        if (!super.equals(o)) return false;

        TrustedSecureRMIClientSocketFactory that = 
            (TrustedSecureRMIClientSocketFactory) o;
        // Certificate.equals compares encoded forms, and null equals only null.
        if (fServerCertificate != null ? 
            !fServerCertificate.equals(that.fServerCertificate)
            : that.fServerCertificate != null)
            return false;

        return true;
    }

    /*************************************************************************
     * Returns the hash code associated with this object                      *
     *                                                                        *
     * @return the hash code                                                  *
     ************************************************************************/
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This combines the same fields that equals uses, so equal factories have equal hash
        // codes.
        result = 31 * result + 
            (fServerCertificate != null ? fServerCertificate.hashCode() : 0);
        return result;
    }
    
    private static synchronized boolean isAlwaysTrustingServer() {
        // The property is read once per JVM and cached, so later changes to it have no effect. The
        // synchronized method makes the first read happen only once.
        if (sIsAlwaysTrustingServer == null) {
            sIsAlwaysTrustingServer = Boolean.valueOf(System.getProperty(
                    "com.mathworks.toolbox.distcomp.rmi.alwaysTrustServer", "true"));
        }
        return sIsAlwaysTrustingServer;
    }
    
}
