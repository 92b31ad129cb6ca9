package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;

import java.nio.channels.SocketChannel;

/**
 * Builds a Connection over a SocketChannel that is already open, either on the accepting side or
 * on the connecting side. A failed handshake is reported as HandShake.HandShakeException rather
 * than returning null. connectorCreateConnection takes reconnectability and the keep-alive period
 * directly from its arguments.
 */
public interface ConnectionFactory {
    /**
     *
     * @param localhostSocketChannel
     * @param aJoinInstance
     * @param aJoinInfo
     * @return a @{see BasicConnection} if not secure, or an @{see SSLBasicConnection} if secure
     */
    Connection acceptorCreateConnection(SocketChannel localhostSocketChannel, Instance aJoinInstance, JoinInfo aJoinInfo) throws HandShake.HandShakeException;

    /**
     * @param localhostSocketChannel
     * @param localInstance
     * @param aJoinInfo
     * @param peerPassiveAcceptor
     * @param createforPassiveAcceptor
     * @return a @{see BasicConnection} if not secure, or an @{see SSLBasicConnection} if secure
     */
    Connection acceptorCreateConnection(SocketChannel localhostSocketChannel, Instance localInstance, JoinInfo aJoinInfo, PeerPassiveAcceptor peerPassiveAcceptor, boolean createforPassiveAcceptor) throws HandShake.HandShakeException;

    /**
     *
     * @param defaultSocketChannel
     * @param localInstance
     * @param connectInfo
     * @param shouldBeReconnectable
     * @param keepAlivePeroidMillis
     * @return a @{see BasicConnection} if not secure, or an @{see SSLBasicConnection} if secure
     */
    Connection connectorCreateConnection(SocketChannel defaultSocketChannel, Instance localInstance,
                            ServerSocketConnectInfo connectInfo, boolean shouldBeReconnectable,
                            long keepAlivePeroidMillis
    ) throws HandShake.HandShakeException;
}
