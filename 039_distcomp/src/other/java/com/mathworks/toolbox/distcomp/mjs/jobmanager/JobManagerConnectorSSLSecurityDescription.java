/*
 * Describes an SSL-secured job manager connector. Each call to createConnectionFactoryForConnector
 * gets an SSL context from the client certificate store and wraps it in an SSL connection factory
 * that carries the client-mode flag. isSecure is always true. Equality, the hash and toString
 * depend only on that flag, so any two descriptions with the same flag are interchangeable.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;

import java.io.Serializable;

import javax.net.ssl.SSLContext;

/**
 * Describes SSL security for a JobManager connector.
 */
public final class JobManagerConnectorSSLSecurityDescription implements ConnectorSecurityDescription, Serializable  {

    static final private long serialVersionUID = -641743715495833283L;

    private final boolean fConnectorUseClientMode;
    
    public JobManagerConnectorSSLSecurityDescription( boolean connectorUseClientMode) {
        fConnectorUseClientMode = connectorUseClientMode;
    }
    
    
    @Override
    public ConnectionFactory createConnectionFactoryForConnector() {
        // A context is requested on every call rather than kept in a field, so none is stored in
        // the serialized description.
        SSLContext sslContext = ClientCertificateStore.getInstance().createSSLContext();
        return new SSLConnectionFactory( sslContext, fConnectorUseClientMode );
    }
    
    @Override
    public boolean isSecure() {
        return true;
    }


    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // The exact class is compared, so only another instance of this final class can be equal.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        JobManagerConnectorSSLSecurityDescription that = (JobManagerConnectorSSLSecurityDescription) o;

        if ( fConnectorUseClientMode != that.fConnectorUseClientMode ) {
            return false;
        }

        return true;
    }


    @Override
    public int hashCode() {
        // Matches equals: true hashes to 1 and false to 0.
        return ( fConnectorUseClientMode ? 1 : 0 );
    }

    @Override
    public String toString() {
        return "JobManagerConnectorSSLSecurityDescription{" +
                "fConnectorUseClientMode=" + fConnectorUseClientMode +
                '}';
    }

}
