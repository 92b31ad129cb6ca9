/*
 * Reconnects by asking a PeerPassiveAcceptor for the connection that arrives under the stored
 * connection ID, waiting up to the caller's timeout. It opens nothing itself.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * This instance works with a {@link PeerPassiveAcceptor} to
 * attempt to reconnect in a peer-to-peer environment.
 */
public final class PeerAcceptingReconnector implements Reconnector {

    private final PeerPassiveAcceptor fAcceptor;
    private final long fConnectionId;

    public PeerAcceptingReconnector(PeerPassiveAcceptor acceptor, long connectionId) {
        fAcceptor = acceptor;
        fConnectionId = connectionId;
    }

    public Connection reconnect(long timeoutInMillis) throws ReconnectionFailedException {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "PeerAcceptingReconnector attempting to reconnect using " + fAcceptor); //$NON-NLS-1$
        // A null result means no matching connection arrived within the timeout. It is turned into
        // ReconnectionFailedException, so callers never receive null.
        Connection connection = fAcceptor.getReconnectingConnection(fConnectionId, timeoutInMillis);
        if (connection == null) {
            throw new ReconnectionFailedException();
        } else {
            return connection;
        }
    }
}
