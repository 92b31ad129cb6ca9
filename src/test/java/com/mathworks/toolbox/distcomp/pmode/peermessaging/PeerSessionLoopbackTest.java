package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.IndirectCommunicationGroup;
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

/**
 * Peer session job: two sessions joined on loopback initialise the connection and carry a message;
 * in a group that routes, a message from one lab reaches another lab through the client.
 */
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

    @Test
    void aMessageFromOneLabReachesAnotherThroughTheClient() throws Exception {
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final UUID group = UUID.randomUUID();
        final PeerInstance client = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final PeerInstance lab1 = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final PeerInstance lab2 = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        // The join information names the routing group: the labs connect only to the client.
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            IndirectCommunicationGroup.class, group, port, port, 10, new AcceptorPlainSecurityDescription(),
            30000L, 1000L, 5, Long.MAX_VALUE, false);
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor("localhost", client, acceptInfo);
        final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
        acceptor.startAccepting(accepted::add);
        final PeerSession clientSession = new PeerSession(acceptInfo, client,
            new PeerSessionFatalErrorHandler(), Collections.<PeerDispatcher<? extends Message>>singleton(new NoteDispatcher()));
        final NoteDispatcher atLab2 = new NoteDispatcher();
        final PeerSession lab1Session = new PeerSession(acceptor.getInfoToConnect(), lab1,
            new PeerSessionFatalErrorHandler(), Set.<PeerDispatcher<? extends Message>>of(new NoteDispatcher()));
        final PeerSession lab2Session = new PeerSession(acceptor.getInfoToConnect(), lab2,
            new PeerSessionFatalErrorHandler(), Set.<PeerDispatcher<? extends Message>>of(atLab2));
        try {
            for (final PeerSession lab : new PeerSession[] {lab1Session, lab2Session}) {
                final PeerConnector connector = new PeerConnector();
                final Connection toClient = connector.activelyConnectTo(acceptor.getInfoToConnect(),
                    lab == lab1Session ? lab1 : lab2);
                final Connection fromLab = accepted.poll(20, TimeUnit.SECONDS);
                assertNotNull(fromLab, "the client accepted no connection");
                final CompletableFuture<Void> clientSide = CompletableFuture.runAsync(() -> {
                    try {
                        clientSession.addConnection(fromLab, acceptor);
                    } catch (PeerSession.RemoteConnectionInitException e) {
                        throw new IllegalStateException(e);
                    }
                });
                lab.addConnection(toClient, connector);
                clientSide.get(30, TimeUnit.SECONDS);
            }
            // Lab 1 learns of lab 2 from the client's topology message, then sends to it.
            final long deadline = System.currentTimeMillis() + 20000;
            while (!lab1Session.getOutputGroup().getConnectedInstances().contains(lab2)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            lab1Session.getOutputGroup().sendTo(lab2, new Note("lab 1 to lab 2"));
            assertEquals("lab 1 to lab 2 from " + lab1, atLab2.fReceived.poll(20, TimeUnit.SECONDS));
        } finally {
            lab1Session.normalShutdown();
            lab2Session.normalShutdown();
            clientSession.normalShutdown();
        }
    }
}
