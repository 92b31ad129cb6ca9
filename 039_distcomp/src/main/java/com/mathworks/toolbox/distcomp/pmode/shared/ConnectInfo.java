/*
 * Adds to the JoinInfo details an accessor for the connector's security description.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public interface ConnectInfo extends JoinInfo {
    ConnectorSecurityDescription getConnectorSecurityDescription();
}
