/*
 * Builds a PlainConnection from an already open SocketChannel after running a HandShake over it.
 * The handshake runs directly on the raw channel and returns the remote instance, which the
 * connection then stores.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.nio.channels.SocketChannel;

/**
 * Factory for connections using a {@link SocketChannel} and no protocol for locking down the communication.
 */

public final class PlainConnectionFactory implements ConnectionFactory {

    @Override
    public Connection createConnection(final SocketChannel socketChannel,
                                       final Instance localInstance,
                                       final JoinInfo joinInfo,
                                       final boolean connecting) throws HandShake.HandShakeException {

        final HandShake handShake = new HandShake();

        final Instance remoteInstance;
        // True runs connectHandShake and false runs acceptHandShake, both bounded by the join
        // info's handshake timeout; a HandShakeException propagates and no connection is built.
        if (connecting) {
            remoteInstance = handShake.connectHandShake(socketChannel, localInstance, joinInfo.getHandShakeTimeout());
        } else {
            remoteInstance = handShake.acceptHandShake(socketChannel, localInstance, joinInfo.getHandShakeTimeout());
        }

        return new PlainConnection(socketChannel, remoteInstance, joinInfo);
    }
}
