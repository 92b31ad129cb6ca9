package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.securesocket.SSLSocketChannel;

import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Factory for  connections using a {@link SSLSocketChannel}.
 *
 * All connections that are created using this factory will use the given
 * {@link javax.net.ssl.SSLContext} and will be put in the same mode (client or server)
 * that was given at creation time.
 *
 * On creation, a HandShake takes place between the peers over the SSL channel.
 */
public final class SSLConnectionFactory implements ConnectionFactory {

    private final SSLContext fSSLContext;

    private final boolean fUseClientMode;

    /**
     * Constructs an SSLConnectionFactory which always uses the given SSLContext.
     * New connections will be set up to use the given mode.
     */
    public SSLConnectionFactory(final SSLContext sslContext,
                                final boolean useClientMode) {
        // Checked here so a missing context fails at construction rather than on the first
        // connection.
        if (sslContext == null) {
            throw new IllegalArgumentException("sslContext cannot be null.");
        }
        fSSLContext = sslContext;
        fUseClientMode = useClientMode;
    }

    /**
     * This factory will use the SSLContext and <code>useClientMode</code> value given at creation time,
     * ignoring the <code>connecting</code> parameter.
     */
    @Override
    public Connection createConnection(final SocketChannel socketChannel,
                                       final Instance localInstance,
                                       final JoinInfo joinInfo,
                                       final boolean connecting) throws HandShake.HandShakeException {
        // A new engine for each connection, since an SSLEngine holds the state of a single
        // session.
        final SSLEngine sslEngine = fSSLContext.createSSLEngine();
        sslEngine.setUseClientMode(fUseClientMode);

        final SSLSocketChannel sslSocketChannel = new SSLSocketChannel(socketChannel, sslEngine);
        final HandShake handShake = new HandShake();

        final Instance remoteInstance;
        // fUseClientMode, not connecting, chooses both the SSL role and the HandShake side. Two
        // peers therefore need factories built with opposite modes.
        if (fUseClientMode) {
            // The HandShake messages pass through the SSL channel, not the plain socket.
            remoteInstance = handShake.connectHandShake(sslSocketChannel, localInstance, joinInfo.getHandShakeTimeout());
        } else {
            remoteInstance = handShake.acceptHandShake(sslSocketChannel, localInstance, joinInfo.getHandShakeTimeout());
        }

        return new SSLConnection(sslSocketChannel, remoteInstance, joinInfo);
    }
}
