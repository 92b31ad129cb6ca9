package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Peer session job: two sessions joined on loopback initialise the connection and carry a message. */
class PeerSessionLoopbackTest {

    static final class Note implements Message {
        private static final long serialVersionUID = 1L;
        final String fText;

        Note(final String text) {
            fText = text;
        }
    }

    static final class NoteDispatcher implements PeerDispatcher<Note> {
        final BlockingQueue<String> fReceived = new LinkedBlockingQueue<>();

        @Override
        public void initReturnGroup(final ReturnGroup returnGroup) {
        }

        @Override
        public void dispatch(final Note message, final Instance source) {
            fReceived.add(message.fText + " from " + source);
        }

        @Override
        public Class<Note> getRootMessageClass() {
            return Note.class;
        }
    }

    @Test
    void sessionsInitialiseTheConnectionAndDispatchAMessage() throws Exception {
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

        final NoteDispatcher atAcceptor = new NoteDispatcher();
        final NoteDispatcher atConnector = new NoteDispatcher();
        final PeerSession acceptSession = new PeerSession(acceptInfo, acceptorPeer,
            new PeerSessionFatalErrorHandler(), Collections.<PeerDispatcher<? extends Message>>singleton(atAcceptor));
        final PeerSession connectSession = new PeerSession(acceptor.getInfoToConnect(), connectorPeer,
            new PeerSessionFatalErrorHandler(), Set.<PeerDispatcher<? extends Message>>of(atConnector));
        try {
            final Connection toAcceptor = connector.activelyConnectTo(acceptor.getInfoToConnect(), connectorPeer);
            final Connection fromConnector = accepted.poll(20, TimeUnit.SECONDS);
            assertNotNull(fromConnector, "the acceptor handed on no connection");
            // Each side waits for the other's answer to its connection-init message.
            final CompletableFuture<Void> acceptSide = CompletableFuture.runAsync(() -> {
                try {
                    acceptSession.addConnection(fromConnector, acceptor);
                } catch (PeerSession.RemoteConnectionInitException e) {
                    throw new IllegalStateException(e);
                }
            });
            connectSession.addConnection(toAcceptor, connector);
            acceptSide.get(30, TimeUnit.SECONDS);

            connectSession.getOutputGroup().sendTo(acceptorPeer, new Note("lab 2 to lab 1"));
            assertEquals("lab 2 to lab 1 from " + connectorPeer, atAcceptor.fReceived.poll(20, TimeUnit.SECONDS));
            acceptSession.getOutputGroup().sendTo(connectorPeer, new Note("lab 1 to lab 2"));
            assertEquals("lab 1 to lab 2 from " + acceptorPeer, atConnector.fReceived.poll(20, TimeUnit.SECONDS));
        } finally {
            connectSession.normalShutdown();
            acceptSession.normalShutdown();
        }
    }
}
