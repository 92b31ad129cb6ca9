/*
 * Adds to the JoinInfo details an accessor for the acceptor's security description.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

public interface AcceptInfo extends JoinInfo {
    AcceptorSecurityDescription getAcceptorSecurityDescription();
}
