package com.mathworks.toolbox.distcomp.pmode.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSessionFatalErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Direct communication group job: a connection added to the group is reported lost when it fails. */
class DirectCommunicationGroupTest {

    @Test
    void aConnectionWhoseChannelCannotBeRegisteredIsReportedLost() throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final UUID group = UUID.randomUUID();
        final PeerInstance acceptorPeer = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final PeerInstance connectorPeer = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            DirectCommunicationGroup.class, group, port, port, 10, new AcceptorPlainSecurityDescription(),
            30000L, 1000L, 5, Long.MAX_VALUE, false);
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor("localhost", acceptorPeer, acceptInfo);
        final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
        acceptor.startAccepting(accepted::add);
        final PeerConnector connector = new PeerConnector();
        final DirectCommunicationGroup commGroup =
            DirectCommunicationGroup.build(new PeerSessionFatalErrorHandler(), null, acceptorPeer);
        final BlockingQueue<Instance> lost = new LinkedBlockingQueue<>();
        try {
            final Connection toAcceptor = connector.activelyConnectTo(acceptor.getInfoToConnect(), connectorPeer);
            final Connection fromConnector = accepted.poll(20, TimeUnit.SECONDS);
            assertNotNull(fromConnector, "the acceptor handed on no connection");
            commGroup.addCommunicationObserver(new CommunicationObserver() {
                public void communicationEstablished(final Instance remoteInstance) {
                    // Observers hear of the connection before the select thread registers its
                    // channel; a channel closed now cannot be registered.
                    try {
                        fromConnector.close();
                    } catch (final IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }

                public void communicationLost(final Instance remoteInstance, final Throwable cause) {
                    lost.add(remoteInstance);
                }
            });
            commGroup.addConnection(fromConnector);
            assertEquals(connectorPeer, lost.poll(20, TimeUnit.SECONDS), "the failed connection was not reported lost");
            toAcceptor.close();
        } finally {
            commGroup.closeStreams();
            connector.close();
            acceptor.close();
        }
    }
}
