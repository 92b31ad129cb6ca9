package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * A simple interface which makes it more convenient for
 * the pmode framework to instantiate a Connector depending on the security mode.
 */
public interface ConnectorSecurityDescription {

    /**
     * Create the connection factory to be used by the connector.
     * 
     * @return the connection factory for the connector
     */
    ConnectionFactory createConnectionFactoryForConnector();
}
