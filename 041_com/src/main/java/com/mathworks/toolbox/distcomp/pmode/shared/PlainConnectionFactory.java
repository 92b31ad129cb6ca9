/*
 * Builds PlainConnection objects in three ways, each in the same order. It runs the handshake on
 * the raw socket channel, constructs the connection with a reconnector suited to its role, then
 * registers it with ConnectionCloserHelper to be closed on shutdown. If the handshake throws, the
 * method leaves before any connection exists, so nothing is registered. Accepting sides get a
 * PeerAcceptingReconnector tied to the acceptor and connecting sides get a
 * PeerConnectingReconnector. The deprecated accept path gets a reconnector that only returns null.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerAcceptingReconnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectingReconnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.ReconnectionFailedException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.Reconnector;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Factory class for creating instances of the plain connection class.
 */
public final class PlainConnectionFactory implements ConnectionFactory {

    public PlainConnectionFactory() {
    }
    
    /**
     * The handshake gets false and a connection id of -1L. The anonymous reconnector returns null
     * on every call instead of building a new connection.
     */
    @Override
    @Deprecated
    public Connection acceptorCreateConnection(final SocketChannel socketChannel,
                                               final Instance instance,
                                               final JoinInfo joinInfo) throws HandShake.HandShakeException {
        final HandShakeResult handShakeResult = 
                HandShake.acceptHandShake(socketChannel, instance, false, joinInfo, -1L);

        final Connection connection = new PlainConnection(
                socketChannel,
                handShakeResult,
                joinInfo,
                new Reconnector() {
                    @Override
                    public Connection reconnect(long timeout) throws ReconnectionFailedException {
                        return null;
                    }
                });

        ConnectionCloserHelper.addConnectionToCloseOnShutdown(connection);
        return connection;
    }
    
    /**
     * Asks the acceptor for its next connection id before the handshake and passes true. The
     * reconnector is then built from the same acceptor and from the connection id that the
     * handshake result reports.
     */
    @Override
    public Connection acceptorCreateConnection(final SocketChannel socketChannel,
            final Instance instance,
            final JoinInfo joinInfo,
            final PeerPassiveAcceptor peerPassiveAcceptor,
            final boolean shouldBeReconnectable) throws HandShake.HandShakeException {

        final HandShakeResult handShakeResult =
        HandShake.acceptHandShake(socketChannel, instance, true, joinInfo, peerPassiveAcceptor.getNextConnectionId());

        final Connection connection = new PlainConnection(
            socketChannel,
            handShakeResult,
            joinInfo,
            new PeerAcceptingReconnector(peerPassiveAcceptor, handShakeResult.getConnectionId()));

        ConnectionCloserHelper.addConnectionToCloseOnShutdown(connection);
        return connection;
    }

    @Override
    public Connection connectorCreateConnection(final SocketChannel socketChannel,
            final Instance instance,
            final ServerSocketConnectInfo joinInfo,
            final boolean shouldBeReconnectable,
            final long connectionAcceptTimeout)
    throws HandShake.HandShakeException {

        // The timeout bounds only the handshake, and a HandShakeException from it propagates
        // before any connection is created. Afterwards the socket's remote address is cast to
        // InetSocketAddress for the join info copy, which holds for a TCP SocketChannel.
        final HandShakeResult handShakeResult = HandShake.connectHandShake(socketChannel, instance, joinInfo, connectionAcceptTimeout);

        // Update joinInfo to include the actualServerSocketAddress from which the accept was successful
        final ServerSocketConnectInfo actualJoinInfo =
            joinInfo.createCopyReplaceSocket((InetSocketAddress) socketChannel.socket().getRemoteSocketAddress());

        // The connection and the reconnector both receive the copy with the actual remote address.
        final Connection connection = new PlainConnection(
            socketChannel,
            handShakeResult,
            actualJoinInfo,
            new PeerConnectingReconnector(actualJoinInfo, instance, handShakeResult.getConnectionId()));

        // Registration comes only after construction succeeds, so a failed handshake or
        // constructor never leaves an entry on the shutdown list.
        ConnectionCloserHelper.addConnectionToCloseOnShutdown(connection);
        return connection;
    }
}
