package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;

import java.io.Serializable;

import javax.net.ssl.SSLContext;

/**
 * A security description on the client (connector) side of the pipe.
 */
public final class JobManagerConnectorSSLSecurityDescription implements ConnectorSecurityDescription, Serializable {

    /**
     * Fixed so that already-serialized descriptions still deserialize; changing it breaks that.
     */
    private static final long serialVersionUID = -641743715495833283L;

    /**
     * A value of {@code true} indicates that any {@code SSLSocket}s created by this should be in SSL client mode, which means that they
     * will not request or require client authentication.
     */
    private final boolean fConnectorUseClientMode;

    /**
     * @param fConnectorUseClientMode A value of {@code true} indicates that any {@code SSLSocket}s created by this should be in SSL client mode, which means
     * that they will not request or require client authentication.
     */
    public JobManagerConnectorSSLSecurityDescription(final boolean fConnectorUseClientMode, final boolean requireClientCertificate) {
        this.fConnectorUseClientMode = fConnectorUseClientMode;
        fRequireClientCertificate = requireClientCertificate;
    }

    /**
     * Final, and assigned only in the constructor.
     */
    private final boolean fRequireClientCertificate;

    @Override
    public ConnectionFactory createConnectionFactoryForConnector() throws MissingCertificateException {
        // Fails before any SSL setup when a client certificate is required but the shared store
        // holds no entries.
        if (fRequireClientCertificate && ClientCertificateStore.getInstance().entryList().length == 0) {
            throw new MissingCertificateException();
        }
        // The store is consulted on every call, not cached here, so certificates added later are
        // used by later factories.
        final SSLContext context = ClientCertificateStore.getInstance().createSSLContext();
        return new SSLConnectionFactory(context, fConnectorUseClientMode);
    }

    @Override
    public boolean isSecure() {
        // Every factory this class produces is SSL-based.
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

        final JobManagerConnectorSSLSecurityDescription that = (JobManagerConnectorSSLSecurityDescription) o;

        if (fConnectorUseClientMode != that.fConnectorUseClientMode) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the client-mode flag.
        return fConnectorUseClientMode ? 1 : 0;
    }

    @Override
    public String toString() {
        return "JobManagerConnectorSSLSecurityDescription{"
                        + "fConnectorUseClientMode=" + fConnectorUseClientMode
                        + '}';
    }

}
