package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Peer messaging job: two peers handshake on loopback and a message crosses the connection. */
class PeerConnectionLoopbackTest {

    @Test
    void connectorAndAcceptorHandshakeAndCarryAMessage() throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final UUID group = UUID.randomUUID();
        final PeerInstance acceptorPeer = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final PeerInstance connectorPeer = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            CommunicationGroup.class, group, port, port, 10, new AcceptorPlainSecurityDescription(),
            30000L, 1000L, 5, Long.MAX_VALUE, false);
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor("localhost", acceptorPeer, acceptInfo);
        final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
        acceptor.startAccepting(accepted::add);
        final PeerConnector connector = new PeerConnector();
        try {
            final Connection toAcceptor = connector.activelyConnectTo(acceptor.getInfoToConnect(), connectorPeer);
            assertEquals(acceptorPeer, toAcceptor.getRemoteInstance());
            final Connection fromConnector = accepted.poll(20, TimeUnit.SECONDS);
            assertNotNull(fromConnector, "the acceptor handed on no connection");
            assertEquals(connectorPeer, fromConnector.getRemoteInstance());

            final byte[] sent = "lab 1 to lab 2".getBytes(StandardCharsets.UTF_8);
            final ByteBuffer out = ByteBuffer.wrap(sent);
            while (out.hasRemaining()) {
                toAcceptor.write(out);
            }
            final ByteBuffer in = ByteBuffer.allocate(sent.length);
            final long end = System.currentTimeMillis() + 20000L;
            while (in.hasRemaining() && System.currentTimeMillis() < end) {
                if (fromConnector.read(in) == 0) {
                    Thread.sleep(10L);
                }
            }
            assertEquals("lab 1 to lab 2", new String(in.array(), StandardCharsets.UTF_8));
            toAcceptor.close();
            fromConnector.close();
        } finally {
            connector.close();
            acceptor.close();
        }
    }

    @Test
    void acceptorClosedBeforeAcceptingReleasesItsPort() throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final UUID group = UUID.randomUUID();
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            CommunicationGroup.class, group, port, port, 10, new AcceptorPlainSecurityDescription(),
            30000L, 1000L, 5, Long.MAX_VALUE, false);
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor("localhost",
            new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID()), acceptInfo);
        acceptor.close();
        // The port is free again once the acceptor is closed.
        try (ServerSocket again = new ServerSocket(port)) {
            assertEquals(port, again.getLocalPort());
        }
    }
}
