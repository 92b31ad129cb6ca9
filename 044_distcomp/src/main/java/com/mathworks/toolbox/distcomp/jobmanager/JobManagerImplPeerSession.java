/*
 * Serves peer connections for the job manager. start builds one PeerSession, whose only dispatcher
 * is a BrokerConnectInfoDispatcher, and publishes that session's output group. It then opens a
 * passive acceptor whose handler adds each accepted connection to that session; the acceptor uses
 * plain sockets when no SSLContext was given and SSL otherwise. getConnectInfo reads the acceptor,
 * so it only works after start has returned normally. stop closes the acceptor before shutting the
 * session down.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoDispatcher;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.PlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SecurityDescription;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

final class JobManagerImplPeerSession {

    /**
     * Null selects plain sockets in start; otherwise it builds the SSL connection factory for
     * accepted connections.
     */
    private final SSLContext fSSLContext;
    /**
     * Used only when fSSLContext is non-null, wrapped in the SSLSecurityDescription given to the
     * acceptor.
     */
    private final Certificate fCertificate;
    private final PeerInstance fPeerInstance;
    /**
     * Null until start builds a session, and null again after a failed start; stop does not reset
     * it, so calling start after stop still throws.
     */
    private PeerSession fPeerSession;
    /**
     * Set only by a start that gets as far as creating the acceptor; getConnectInfo dereferences
     * it, so it must follow a successful start.
     */
    private PeerConnectionSource.PeerPassiveAcceptor fPeerSessionAcceptor;

    JobManagerImplPeerSession(final PeerInstance instance,
                              final SSLContext sslContext,
                              final Certificate certificate) {
        fPeerInstance = instance;
        fSSLContext = sslContext;
        fCertificate = certificate;
    }

    void start(final String hostname,
               final int anyPort, final int maxPortIterations) throws CouldNotStartException, IOException {
        // A start that failed clears this field again, so only a started session makes a retry
        // throw.
        if(fPeerSession != null) {
            throw new IllegalStateException("PeerSession has already been started.");
        }
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initializing peer session: " + fPeerInstance);
        // The error handler below is built on this same dispatcher instance, so session errors
        // reach the object that dispatches broker connect info.
        final Set dispatchers = new HashSet(1);
        final BrokerConnectInfoDispatcher brokerConnectInfoDispatcher = new BrokerConnectInfoDispatcher();
        dispatchers.add(brokerConnectInfoDispatcher);
        BrokerConnectInfoErrorHandler errorHandler = new BrokerConnectInfoErrorHandler(brokerConnectInfoDispatcher);
        fPeerSession = new PeerSession(fPeerInstance, errorHandler, dispatchers);

        //Pass output-group to other layers
        JobManagerClientOutputGroupFactory.setOutputGroup(fPeerSession.getOutputGroup());

        final ConnectionFactory connectionFactory;
        final SecurityDescription securityDescription;
        if(fSSLContext == null) {
            connectionFactory = new PlainConnectionFactory();
            securityDescription = new PlainSecurityDescription();
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Configuring PeerSession to use SSL");
            // The client-side proxy session passes true for this flag when it builds its factory.
            connectionFactory = new SSLConnectionFactory(fSSLContext, false);
            securityDescription = new SSLSecurityDescription(fCertificate);
        }

        // started becomes true only after startAccepting returns, so any exception or error thrown
        // while creating or starting the acceptor runs the rollback below.
        boolean started = false;
        try {
            fPeerSessionAcceptor = new PeerConnectionSource.PeerPassiveAcceptor(hostname, fPeerInstance, fPeerInstance.getGroupUuid(),
                                                           anyPort, anyPort, maxPortIterations, securityDescription, connectionFactory);
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Accepting peer session connections on " + anyPort);
            fPeerSessionAcceptor.startAccepting(createConnectionHandler());
            started = true;
        } finally {
            if (!started) {
                if (fPeerSessionAcceptor != null) {
                    fPeerSessionAcceptor.close();
                    fPeerSessionAcceptor = null;
                }
                // Shutting down and nulling the session lets a later start on this object try
                // again instead of hitting the already-started check.
                fPeerSession.normalShutdown();
                fPeerSession = null;
            }
        }
    }

    ConnectInfo.ServerSocketConnectInfo getConnectInfo() {
        return fPeerSessionAcceptor.getInfoToConnect();
    }

    private PeerConnectionSource.PeerPassiveAcceptor.ConnectionHandler createConnectionHandler() {
        return new PeerConnectionSource.PeerPassiveAcceptor.ConnectionHandler() {
            @Override
            public void newConnection(final Connection connection) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Accepted " + connection);
                try {
                    // Each accepted connection joins the one session built in start; if adding
                    // fails, the connection is closed here so it is not left open outside the
                    // session, and the exception is logged rather than thrown back to the
                    // acceptor.
                    fPeerSession.addConnection(connection);
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to add " + connection + " to session.", e);
                    safeCloseConnection(connection);
                }
            }

            private void safeCloseConnection(final Connection connection) {
                try {
                    // A failure to close is only logged at a detailed level, so handling one bad
                    // connection never throws out of newConnection.
                    connection.close();
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to close " + connection, e);
                }
            }
        };
    }

    void stop() {
        // The acceptor is closed first so no new connection reaches a session that is shutting
        // down. A session that did not start has nothing to close.
        if (fPeerSessionAcceptor != null) {
            fPeerSessionAcceptor.close();
        }
        if (fPeerSession != null) {
            fPeerSession.normalShutdown();
        }
    }
}
