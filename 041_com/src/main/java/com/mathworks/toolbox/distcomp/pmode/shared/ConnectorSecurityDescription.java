package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.MissingCertificateException;

/**
 * Implementer describes the security that connectors should have
 */
public interface ConnectorSecurityDescription {

    /**
     * Creates a  @{see ConnectionFactory}
     *
     * @return a @{see com.mathworks.toolbox.distcomp.pmode.sslserializing.SSLConnectionFactory} is isSecure() is true, otherwise a @{see BasicConnectionFactory}
     * @throws com.mathworks.toolbox.distcomp.mjs.jobmanager.MissingCertificateException
     *          If connectors must connect securely but no certificate is available.
     */
    ConnectionFactory createConnectionFactoryForConnector() throws MissingCertificateException;

    /**
     * Should we attempt to exchange certificates?
     */
    boolean isSecure();
}
