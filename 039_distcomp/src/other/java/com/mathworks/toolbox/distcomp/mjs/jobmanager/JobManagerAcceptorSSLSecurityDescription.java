/*
 * Describes the SSL setup of a job manager acceptor by wrapping an AcceptorSSLSecurityDescription
 * built from the same context, client mode and certificate, and delegating connection-factory
 * creation to it. The client-mode flag and the certificate are also kept, to choose the connector
 * description and to build the text form. Equality and hashing depend only on the wrapped
 * description.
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
 * Specifies the security configuration of a job manager acceptor.
 */
public class JobManagerAcceptorSSLSecurityDescription implements AcceptorSecurityDescription {

    private final AcceptorSecurityDescription fAcceptorSecurityDescription;

    private final boolean fAcceptorUseClientMode;
    private final Certificate fCertificate;

    public JobManagerAcceptorSSLSecurityDescription(SSLContext sslContext,
                                                    boolean clientMode,
                                                    Certificate certificate) {
        this.fAcceptorSecurityDescription =
            new AcceptorSSLSecurityDescription(sslContext,
                                               clientMode,
                                               certificate);
        this.fAcceptorUseClientMode = clientMode;
        this.fCertificate = certificate;
    }

    @Override
    public ConnectionFactory createConnectionFactoryForAcceptor() {
        return fAcceptorSecurityDescription.createConnectionFactoryForAcceptor();
    }

    @Override
    public ConnectorSecurityDescription createConnectorSecurityDescription() {
        if (fCertificate == null) {
            // Without a certificate, the connector gets the opposite client mode: an acceptor
            // built with clientMode true yields a connector built with false, and the reverse.
            // With a certificate, the wrapped description builds the connector.
            return new JobManagerConnectorSSLSecurityDescription(!fAcceptorUseClientMode);
        } else {
            return fAcceptorSecurityDescription.createConnectorSecurityDescription();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        
        // fAcceptorUseClientMode and fCertificate are not compared directly; they count only
        // through the wrapped description's own equals, and hashCode below follows the same rule.
        JobManagerAcceptorSSLSecurityDescription that =
            (JobManagerAcceptorSSLSecurityDescription) o;
        
        if (fAcceptorSecurityDescription != null) {
            if (!fAcceptorSecurityDescription.equals(that.fAcceptorSecurityDescription)) {
                return false;
            }
        } else if (that.fAcceptorSecurityDescription != null) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        return fAcceptorSecurityDescription != null ?
            fAcceptorSecurityDescription.hashCode() : 0;
    }
    
    @Override
    public String toString() {
        String certSubjectString;
        
        if (fCertificate == null) {
            certSubjectString = "not set";
        } else {
            // The cast requires an X.509 certificate, so any other Certificate subtype makes
            // toString throw ClassCastException here; a null certificate is printed as not set
            // instead.
            X509Certificate x509Certificate = (X509Certificate) fCertificate;
            certSubjectString = x509Certificate.getSubjectX500Principal().toString();
        }
        
        return "JobManagerAcceptorSSLSecurityDescription{" +
            "fAcceptorUseClientMode=" + fAcceptorUseClientMode +
            ", fCertificate=" + certSubjectString + '}';
    }
}
