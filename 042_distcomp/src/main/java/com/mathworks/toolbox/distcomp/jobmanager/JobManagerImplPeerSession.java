/*
 * Runs the peer-messaging session this job manager shares with its peers. start builds a
 * PeerSession with a broker connect-info dispatcher, then opens a passive acceptor on an address
 * and port range and feeds each accepted connection into that session. The SSL context given at
 * construction chooses a plain or SSL acceptor description. The calls follow a fixed order: start
 * succeeds at most once, getConnectInfo is valid only after that, and stop comes last; a failed
 * start undoes itself, so start can be called again.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoDispatcher;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * This class encapsulates the peer session between this JobManager and all other JobManagers.
 * 
 * This class is not thread safe. It is up to the client to correctly synchronize access to
 * instances of this class.
 */
final class JobManagerImplPeerSession {

    private final PeerInstance fPeerInstance;

    private final SSLContext fSSLContext;

    private final Certificate fCertificate;

    /**
     * Null until start succeeds, and set back to null if start fails. The acceptor's handler reads
     * this field for each new connection.
     */
    private PeerSession fPeerSession;

    private PeerPassiveAcceptor fPeerSessionAcceptor;

    /**
     * If {@code sslContext} is null, the peer session will be set up to use plain
     * TCP sockets.
     */
    JobManagerImplPeerSession(final PeerInstance peerInstance,
                         final SSLContext sslContext,
                         final Certificate certificate) {
        this.fPeerInstance = peerInstance;
        this.fSSLContext = sslContext;
        this.fCertificate = certificate;
    }

    void start(final String acceptorAddress,
               final int acceptorMinPort,
               final int acceptorMaxPort) throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // A second start after a successful one is rejected. stop does not clear this field, so a
        // stopped session cannot be restarted.
        if (fPeerSession != null) {
            throw new IllegalStateException("PeerSession has already been started.");
        }

        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initializing peer session: " + fPeerInstance);

        // The error handler is built around the same dispatcher instance that is the session's
        // only message dispatcher.
        final Set messageDispatchers = new HashSet<>(1);
        final BrokerConnectInfoDispatcher brokerConnectInfoDispatcher = new BrokerConnectInfoDispatcher();
        messageDispatchers.add(brokerConnectInfoDispatcher);
        final BrokerConnectInfoErrorHandler connectionErrorHandler =
                new BrokerConnectInfoErrorHandler(brokerConnectInfoDispatcher);

        fPeerSession = new PeerSession(fPeerInstance, connectionErrorHandler, messageDispatchers);
        // The output group is published as soon as the session exists, before any connection can
        // be accepted.
        JobManagerClientOutputGroupFactory.setOutputGroup(fPeerSession.getOutputGroup());

        final AcceptorSecurityDescription acceptorSecurityDescription;

        if (fSSLContext == null) {
            acceptorSecurityDescription = new AcceptorPlainSecurityDescription();
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Configuring PeerSession to use SSL");
            acceptorSecurityDescription = new JobManagerAcceptorSSLSecurityDescription(fSSLContext, false, fCertificate);
        }

        // The accept address is not part of the accept info; it is passed to the acceptor separately.
        final ServerSocketAcceptInfo serverSocketAcceptInfo =
                new ServerSocketAcceptInfo(fPeerInstance.getGroupUuid(),
                                           acceptorMinPort, acceptorMaxPort, acceptorSecurityDescription,
                                           10000L, 5);

        // The started flag lets the finally block tell success from any thrown exception, checked
        // or runtime. For example, if startAccepting throws, started stays false: the acceptor is
        // closed, the session is shut down, both fields return to null, and the exception still
        // reaches the caller.
        boolean started = false;
        try {
            fPeerSessionAcceptor =
                    new PeerPassiveAcceptor(acceptorAddress, fPeerInstance, serverSocketAcceptInfo);

            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Accepting peer session connections on " + acceptorMinPort);
            fPeerSessionAcceptor.startAccepting(createConnectionHandler());
            started = true;
        } finally {
            if (!started) {
                if (fPeerSessionAcceptor != null) {
                    fPeerSessionAcceptor.close();
                    fPeerSessionAcceptor = null;
                }
                fPeerSession.normalShutdown();
                fPeerSession = null;
            }
        }
    }

    /**
     * Valid only after a successful start. Before that, or after a failed start, the acceptor is
     * null and this throws NullPointerException.
     */
    ServerSocketConnectInfo getConnectInfo() {
        return fPeerSessionAcceptor.getInfoToConnect();
    }

    /**
     * A RuntimeException from addConnection is logged and the connection is closed, so it is not
     * left open outside the session. The exception does not propagate into the acceptor.
     */
    private PeerPassiveAcceptor.ConnectionHandler createConnectionHandler() {
        return new PeerPassiveAcceptor.ConnectionHandler() {
            @Override
            public void newConnection(final Connection connection) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Accepted " + connection);
                try {
                    fPeerSession.addConnection(connection);
                } catch (RuntimeException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to add " + connection + " to session.", e);
                    safeCloseConnection(connection);
                }
            }

            private void safeCloseConnection(final Connection connection) {
                try {
                    connection.close();
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to close " + connection, e);
                }
            }
        };
    }

    /**
     * Does nothing for a session that did not start. Closing the acceptor first means no new
     * connection can reach the session while it shuts down.
     */
    void stop() {
        // The fields are not cleared, so a second stop closes and shuts down again, and a later
        // start still throws.
        if (fPeerSessionAcceptor != null) {
            fPeerSessionAcceptor.close();
        }
        if (fPeerSession != null) {
            fPeerSession.normalShutdown();
        }
    }
}
