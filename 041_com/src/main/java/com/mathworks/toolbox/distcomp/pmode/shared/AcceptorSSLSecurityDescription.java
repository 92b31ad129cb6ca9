package com.mathworks.toolbox.distcomp.pmode.shared;

import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * An acceptor that takes SSL connections made with the given context. A connector to it trusts the
 * acceptor's certificate and takes the other end of the handshake (the opposite client mode).
 */
public final class AcceptorSSLSecurityDescription implements AcceptorSecurityDescription {

    private final SSLContext fContext;
    private final boolean fAcceptorUseClientMode;
    private final Certificate fCertificate;

    public AcceptorSSLSecurityDescription(final SSLContext context,
                                          final boolean acceptorUseClientMode,
                                          final Certificate certificate) {
        fContext = context;
        fAcceptorUseClientMode = acceptorUseClientMode;
        fCertificate = certificate;
    }

    @Override
    public ConnectionFactory createConnectionFactoryForAcceptor() {
        return new SSLConnectionFactory(fContext, fAcceptorUseClientMode);
    }

    @Override
    public ConnectorSecurityDescription createConnectorSecurityDescription() {
        return new ConnectorSSLSecurityDescription(fCertificate, !fAcceptorUseClientMode);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AcceptorSSLSecurityDescription that = (AcceptorSSLSecurityDescription) o;
        return fAcceptorUseClientMode == that.fAcceptorUseClientMode
            && fContext.equals(that.fContext)
            && (fCertificate == null ? that.fCertificate == null : fCertificate.equals(that.fCertificate));
    }

    @Override
    public int hashCode() {
        int result = fContext.hashCode();
        result = 31 * result + (fAcceptorUseClientMode ? 1 : 0);
        result = 31 * result + (fCertificate == null ? 0 : fCertificate.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AcceptorSSLSecurityDescription(clientMode=" + fAcceptorUseClientMode + ")";
    }
}
