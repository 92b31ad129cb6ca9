/*
 * Describes an SSL-secured connector setup that holds a certificate and a client-mode flag. On
 * request it builds a client SSL context from that certificate and wraps it, with the flag, in an
 * SSL connection factory. Equality and hashing use both fields, so two descriptions with equal
 * certificates and the same mode count as equal.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

public final class ConnectorSSLSecurityDescription implements ConnectorSecurityDescription, Serializable {
    // Defines whether the connector should use client mode when connecting
    private final boolean fConnectorUseClientMode;

    private final Certificate fCertificate;

    public ConnectorSSLSecurityDescription(final Certificate certificate, final boolean useClientMode) {
        fCertificate = certificate;
        fConnectorUseClientMode = useClientMode;
    }

    @Override
    public SSLConnectionFactory createConnectionFactoryForConnector() {
        // A fresh SSL context is built on every call rather than cached, so each factory gets its
        // own context.
        final SSLContext context = new SSLContextFactory().createClientSSLContext(fCertificate);
        return new SSLConnectionFactory(context, fConnectorUseClientMode);
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ConnectorSSLSecurityDescription that = (ConnectorSSLSecurityDescription) o;

        if (fConnectorUseClientMode != that.fConnectorUseClientMode) {
            return false;
        }
        // Here and in hashCode the certificate is assumed non-null; only toString handles null.
        if (!fCertificate.equals(that.fCertificate)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Example: client mode true with a certificate hash of 5 gives 31*1+5 = 36.
        int result = (fConnectorUseClientMode ? 1 : 0);
        result = 31 * result + fCertificate.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The cast expects any non-null certificate to be X.509 so its subject name can be
        // printed.
        final String cert = fCertificate == null ? "null" : ((X509Certificate) fCertificate).getSubjectX500Principal().toString();
        return "ConnectorSSLSecurityDescription{" +
            "fConnectorUseClientMode=" + fConnectorUseClientMode +
            ", fCertificate=" + cert +
            '}';
    }
}
