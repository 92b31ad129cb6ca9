package com.mathworks.toolbox.distcomp.pmode.shared;

import java.io.Serializable;

/**
 * An acceptor that takes plain (unencrypted) connections.
 */
public final class AcceptorPlainSecurityDescription implements AcceptorSecurityDescription, Serializable {

    private static final long serialVersionUID = 1L;

    public AcceptorPlainSecurityDescription() {
    }

    @Override
    public ConnectionFactory createConnectionFactoryForAcceptor() {
        return new PlainConnectionFactory();
    }

    @Override
    public ConnectorSecurityDescription createConnectorSecurityDescription() {
        return new ConnectorPlainSecurityDescription();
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
        return "AcceptorPlainSecurityDescription";
    }
}
