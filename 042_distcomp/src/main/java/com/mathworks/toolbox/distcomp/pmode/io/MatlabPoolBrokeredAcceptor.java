/*
 * Listens for a connection through a broker on behalf of the client peer and adapts the result to
 * the pool's interface. The constructor creates the underlying brokered acceptor immediately, and
 * any failure propagates out of buildClientConnManager. activelyAccept reads the remote peer's
 * number of labs and switches the connection to the pool process instance before handing it back.
 * A failed accept is logged and reported as null.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokeredActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;

final class MatlabPoolBrokeredAcceptor extends MatlabPoolAcceptor
{
    private final BrokeredActiveAcceptor fBrokeredActiveAcceptor;
    /**
     * Kept for logging and toString once it has been passed to the brokered acceptor.
     */
    private MatlabPoolPeerInstance fLocalPeer;

    MatlabPoolBrokeredAcceptor( final MatlabPoolPeerInstance aLocalPeer, final BrokeredAcceptInfo aAcceptInfo )
        throws PeerMessagingException, InterruptedException
    {
        fLocalPeer = aLocalPeer;
        // Any PeerMessagingException or InterruptedException thrown here leaves the constructor,
        // and buildClientConnManager traps and rethrows it.
        fBrokeredActiveAcceptor = BrokeredActiveAcceptor.createBrokeredActiveAcceptor(
            fLocalPeer,
            aAcceptInfo );
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "ConnectionManager (" + fLocalPeer + ") constructed." );
    }

    @Override
    ConnectInfo getInfoToConnect()
    {        
        return fBrokeredActiveAcceptor.getInfoToConnect();
    }

    @Override
    ConnectionManager.ConnectionAndNumberOfLabs activelyAccept()
    {
        try {
            final Connection connection = fBrokeredActiveAcceptor.activelyAccept();
            if ( connection == null ) {
                return null;
            } else {
                // The cast assumes the broker handshake decoded the remote side as a
                // MatlabPoolPeerInstance. The number of labs is read before the connection is
                // switched to the pool process instance.
                final MatlabPoolPeerInstance remoteInstance =
                    (MatlabPoolPeerInstance) connection.getRemoteInstance();
                final int numberOfLabs = remoteInstance.getNumberOfLabs();
                connection.switchToMatlabPoolProcessInstance();
                return new ConnectionManager.ConnectionAndNumberOfLabs( connection, numberOfLabs );
            }
        } catch ( PeerMessagingException e ) {
            // The failure is only logged. It is neither rethrown nor stored in ConnectionManager's
            // trapped slot, so callers see the same null they get when no connection is made.
            PackageInfo.LOGGER.log( DistcompLevel.THREE, "activelyAccept() caught " + e.getMessage(), e );
            return null;
        }
    }

    @Override
    void close()
    {
        fBrokeredActiveAcceptor.close();
    }

    @Override
    public String toString()
    {
        return "MatlabPoolBrokeredAcceptor{"
            + ", fLocalPeer=" + fLocalPeer
            + ", fBrokeredActiveAcceptor=" + fBrokeredActiveAcceptor
            + '}';
    }
}
