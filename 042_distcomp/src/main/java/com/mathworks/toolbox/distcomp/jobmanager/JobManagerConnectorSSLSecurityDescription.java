package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;

import java.io.Serializable;

import javax.net.ssl.SSLContext;

/**
 * Instances of this class configure how the JobManagerImplPeerSession connector will
 * authenticate with its peers. In case of the SSL security configuration the
 * description will contain all required parameters that influence the requested
 * connection settings.
 * The class is immutable and {@link Serializable}.
 */
public final class JobManagerConnectorSSLSecurityDescription implements ConnectorSecurityDescription, Serializable {
    /**
     * The only state, so it alone decides equals, hashCode and toString.
     */
    private final boolean fConnectorUseClientMode;

    /**
     * Create an instance of this class that will offer SSL based authentication with its peer.
     *
     * @param connectorUseClientMode If true, the connector (this side) will never act as
     * the SSL server during the SSL handshake with its peer. If
     * false the connector may assume the role of the SSL server.
     */
    public JobManagerConnectorSSLSecurityDescription(final boolean connectorUseClientMode) {
        this.fConnectorUseClientMode = connectorUseClientMode;
    }

    @Override
    public ConnectionFactory createConnectionFactoryForConnector() {
        // A fresh context picks up the current certificates and keys
        final SSLContext context = ClientCertificateStore.getInstance().createSSLContext();
        return new SSLConnectionFactory(context, fConnectorUseClientMode);
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        // Matching classes exactly keeps equality symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        final JobManagerConnectorSSLSecurityDescription other = (JobManagerConnectorSSLSecurityDescription) o;

        if (fConnectorUseClientMode != other.fConnectorUseClientMode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the two possible flag values give 0 and 1.
        return (fConnectorUseClientMode ? 1 : 0);
    }

    @Override
    public String toString() {
        return "JobManagerConnectorSSLSecurityDescription{" +
                "fConnectorUseClientMode=" + fConnectorUseClientMode +
                '}';
    }
}
