/*
 * Wraps an SSL acceptor description, passing connection-factory creation to it, and chooses the
 * connector description that peers get based on whether a certificate was supplied. The
 * client-mode flag and certificate are kept beside the delegate so that
 * createConnectorSecurityDescription and toString can read them. Equality and hashing depend only
 * on the delegate.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

/**
 * A security description on the worker (acceptor) side,
 * for starting a PAS using SSL.
 */
public class JobManagerAcceptorSSLSecurityDescription implements AcceptorSecurityDescription {

    /**
     * Built from all three constructor arguments. It creates acceptor connections and, when a
     * certificate exists, the connector description.
     */
    private final AcceptorSecurityDescription fAcceptorSecurityDescription;
    private final boolean fAcceptorUseClientMode;
    private final Certificate fCertificate;

    public JobManagerAcceptorSSLSecurityDescription(
                    final SSLContext context,
                    final boolean acceptorUseClientMode,
                    final Certificate certificate) {
        fAcceptorSecurityDescription = new AcceptorSSLSecurityDescription(context, acceptorUseClientMode, certificate);
        fAcceptorUseClientMode = acceptorUseClientMode;
        fCertificate = certificate;
    }

    @Override
    public ConnectionFactory createConnectionFactoryForAcceptor() {
        return fAcceptorSecurityDescription.createConnectionFactoryForAcceptor();
    }

    /**
     * If the certificate is {@code null}, a connector description that
     * requires a client certificate and uses the opposite client mode is
     * returned instead.
     *
     * @return the correct security description for the worker depending on SSL
     * certificate existence.
     */
    @Override
    public ConnectorSecurityDescription createConnectorSecurityDescription() {
        if (fCertificate == null) {
            // With no certificate, the connector uses the inverted client mode (acceptor true
            // gives connector false) and is built to require a client certificate. Its
            // createConnectionFactoryForConnector then throws MissingCertificateException when the
            // client certificate store has no entries.
            return new JobManagerConnectorSSLSecurityDescription(!fAcceptorUseClientMode, true);
        }
        return fAcceptorSecurityDescription.createConnectorSecurityDescription();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final JobManagerAcceptorSSLSecurityDescription that = (JobManagerAcceptorSSLSecurityDescription) o;

        // Only the delegate is compared; fAcceptorUseClientMode and fCertificate are not checked
        // directly. hashCode hashes the same single field so that the two stay consistent.
        if (fAcceptorSecurityDescription != null ? !fAcceptorSecurityDescription.equals(that.fAcceptorSecurityDescription) : that.fAcceptorSecurityDescription != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return fAcceptorSecurityDescription != null ? fAcceptorSecurityDescription.hashCode() : 0;
    }

    @Override
    public String toString() {
        final String certInfo;
        if (fCertificate == null) {
            certInfo = "not set";
        } else {
            // A non-null certificate is cast to X509Certificate. Only its subject principal is
            // printed, not the whole certificate.
            final X509Certificate cert = (X509Certificate) fCertificate;
            certInfo = cert.getSubjectX500Principal().toString();
        }
        return "JobManagerAcceptorSSLSecurityDescription{"
                        + "fAcceptorUseClientMode=" + fAcceptorUseClientMode
                        + ", fCertificate=" + certInfo
                        + '}';
    }

}
