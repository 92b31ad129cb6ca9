package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/**
 * A connector that makes plain (unencrypted) connections.
 */
public final class ConnectorPlainSecurityDescription implements ConnectorSecurityDescription, Serializable {

    private static final long serialVersionUID = 1L;

    public ConnectorPlainSecurityDescription() {
    }

    @Override
    public ConnectionFactory createConnectionFactoryForConnector() {
        return new PlainConnectionFactory();
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public boolean equals(final Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        return "ConnectorPlainSecurityDescription";
    }
}
