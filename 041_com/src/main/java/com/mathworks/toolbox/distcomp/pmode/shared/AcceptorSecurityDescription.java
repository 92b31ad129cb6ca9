package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * The security of an acceptor: the factory that makes its connections, and the description that a
 * connector to it must use.
 */
public interface AcceptorSecurityDescription {

    ConnectionFactory createConnectionFactoryForAcceptor();

    ConnectorSecurityDescription createConnectorSecurityDescription();
}
