/*
 * Builds SSLConnection objects by the same three paths and in the same order as
 * PlainConnectionFactory. The difference is that each raw SocketChannel is first wrapped in a
 * freshly configured SSLSocketChannel, and the handshake runs over that wrapper instead of the raw
 * channel. One SSLContext and one client-mode flag, fixed at construction, are shared by every
 * connection the factory makes, while each connection gets its own SSLEngine. Each connection is
 * registered with ConnectionCloserHelper only after its handshake succeeds.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerAcceptingReconnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectingReconnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.Reconnector;
import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;
import com.mathworks.toolbox.distcomp.util.security.TLSContext;

import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Factory class for creating instances of the SSL connection class.
 */
public final class SSLConnectionFactory implements ConnectionFactory {
    /**
     * Checked non-null in the constructor, so a missing context fails at once with
     * IllegalArgumentException rather than on the first connection.
     */
    private final SSLContext fSSLContext;
    /**
     * Passed to SSLEngine.setUseClientMode, which picks the TLS handshaking role. The same flag
     * serves both the accept and connect paths, so the factory's creator sets the role for every
     * connection it builds.
     */
    private final boolean fUseClientMode;

    public SSLConnectionFactory(final SSLContext sslContext, final boolean useClientMode) {
        if (sslContext == null) {
            throw new IllegalArgumentException("sslContext cannot be null.");
        }
        fSSLContext = sslContext;
        fUseClientMode = useClientMode;
    }

    /**
     * Creates an SSLEngine and configures it, then wraps the SSLEngine in an SSLSocketChannel.
     */
    private SSLSocketChannel createSSLSocketChannel(final SocketChannel socketChannel) {
        // A new engine for each channel, since an SSLEngine carries the state of a single TLS
        // session.
        final SSLEngine sslEngine = fSSLContext.createSSLEngine();
        // Client mode is set before configureSSLEngine runs. The engine that configureSSLEngine
        // returns is the one wrapped, so whatever it hands back is what the channel uses.
        sslEngine.setUseClientMode(fUseClientMode);
        final SSLEngine configuredSSLEngine = TLSContext.configureSSLEngine(sslEngine);
        return new SSLSocketChannel(socketChannel, configuredSSLEngine);
    }
    
    @Override
    public Connection acceptorCreateConnection(final SocketChannel socketChannel,
                                               final Instance instance,
                                               final JoinInfo joinInfo) throws HandShake.HandShakeException {
        // Wrapping comes before the handshake, so the handshake's own messages pass through the
        // SSLSocketChannel.
        final SSLSocketChannel sslSocketChannel = createSSLSocketChannel(socketChannel);
        final HandShakeResult handShakeResult =
            HandShake.acceptHandShake(sslSocketChannel, instance, false, joinInfo, -1L);
        
        // As in the plain factory, this path passes false and -1L to the handshake and attaches a
        // reconnector whose reconnect returns null on every call.
        final Connection connection = new SSLConnection(
            sslSocketChannel,
            handShakeResult,
            joinInfo,
            new Reconnector() {
                @Override
                public Connection reconnect(long timeout) {
                    return null;
                }
            });

        ConnectionCloserHelper.addConnectionToCloseOnShutdown(connection);
        return connection;
    }

    @Override
    public Connection acceptorCreateConnection(final SocketChannel socketChannel,
                                               final Instance instance,
                                               final JoinInfo joinInfo,
                                               final PeerPassiveAcceptor peerPassiveAcceptor,
                                               final boolean shouldBeReconnectable) throws HandShake.HandShakeException {
        // The acceptor's next connection id is requested before the handshake. The reconnector is
        // then keyed by the id that the handshake result reports.
        final SSLSocketChannel sslSocketChannel = createSSLSocketChannel(socketChannel);
        final HandShakeResult handShakeResult =
        HandShake.acceptHandShake(sslSocketChannel, instance, true, joinInfo, peerPassiveAcceptor.getNextConnectionId());

        final SSLConnection connection = new SSLConnection(
            sslSocketChannel,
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

        final SSLSocketChannel sslSocketChannel = createSSLSocketChannel(socketChannel);
        // The timeout bounds only the handshake, and a HandShakeException propagates before any
        // connection is created or registered.
        final HandShakeResult handShakeResult = HandShake.connectHandShake(sslSocketChannel, instance, joinInfo, connectionAcceptTimeout);

        // Update joinInfo to include the actualServerSocketAddress from which the accept was successful
        final ServerSocketConnectInfo actualJoinInfo =
            joinInfo.createCopyReplaceSocket(sslSocketChannel.getRemoteSocketAddress());

        // The join info copy takes its address from the wrapper's getRemoteSocketAddress, which
        // needs no cast here, unlike in the plain factory. Both the connection and its reconnector
        // receive that copy rather than the joinInfo passed in.
        final SSLConnection connection = new SSLConnection(
            sslSocketChannel,
            handShakeResult,
            actualJoinInfo,
            new PeerConnectingReconnector(actualJoinInfo, instance, handShakeResult.getConnectionId()));

        ConnectionCloserHelper.addConnectionToCloseOnShutdown(connection);
        return connection;
    }
}
