package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoDispatcher;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.ReconnectabilitySettings;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Server-specific subclass that creates the scheduling-related peers with the JobManagerService
 */
abstract class JobManagerServicePeerSession {
    private final PeerInstance fPeerInstance;
    private final SSLContext fSSLContext;
    private final Certificate fCertificate;
    /**
     * Both are null until start runs; getConnectInfo, stop and the session's connection handler
     * all need start to have completed first.
     */
    private PeerSession fPeerSession;
    private PeerPassiveAcceptor fPeerSessionAcceptor;
    JobManagerServicePeerSession(PeerInstance instance, SSLContext sslContext, Certificate certificate) {
        fPeerInstance = instance;
        fSSLContext = sslContext;
        fCertificate = certificate;
    }

    /**
     * Create an exporter factory that should be used to create
     * the backing exporters for peer RMI output groups.
     * @return the exporter factory
     */
    abstract PeerRmiExporterFactory createExporterFactory();

    /**
     * Standard start that doesn't allow client dispatchers to be specified. To
     * specify extra client-side dispatchers,
     * use {@link #start(String, int, int, long, int, Thread.UncaughtExceptionHandler, Set)}.
     */
    void start(String localHost, int minPort, int maxPort, long timeoutMillis, int socketTimeoutMillis, Thread.UncaughtExceptionHandler errorHandler) throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // Passing null means only the standard client-side dispatchers are installed.
        start(localHost, minPort, maxPort, timeoutMillis, socketTimeoutMillis, errorHandler, null);
    }

    /**
     * Create and start the <code>PeerSession</code>
     * @param localHost the host name/IP address defining the network interface
     *   over which the peer session should be invoked.
     * @param minPort the first potential port number on which the peer session may be opened.
     * @param maxPort the last potential port number on which the peer session may be opened
     * @param timeoutMillis the connection timeout. A value of 0
     *   indicates that no timeout should be used.
     * @param socketTimeoutMillis the socket timeout. A value of 0
     *   indicates that no timeout should be used.
     * @param errorHandler the handler for uncaught exceptions of the acceptor
     * @param extraClientSideDispatchers dispatchers to be added to the client-side connection
     * This will be added to the copy of the client-side dispatchers, in addition
     * to the standard client-side dispatchers:
     * <ul>
     *     <li>{@link com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoDispatcher}</li>
     * </ul>
     * @throws AbstractPeerAcceptor.InitializeServerSocketChannelException if it was not possible to create the server-side
     *   peer session into which clients connect
     */
    protected void start(String localHost, int minPort, int maxPort, long timeoutMillis, int socketTimeoutMillis, Thread.UncaughtExceptionHandler errorHandler, final Set<PeerDispatcher<? extends Message>> extraClientSideDispatchers) throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // A session may be started only once; a second call throws IllegalStateException instead
        // of replacing the running session and acceptor.
        if (fPeerSession != null) {
            throw new IllegalStateException("PeerSession has already been started.");
        }
        
        final AcceptorSecurityDescription acceptorSecurity;
        // A null SSL context selects plain sockets; otherwise the acceptor uses SSL with the
        // stored certificate.
        if (fSSLContext == null) {
            acceptorSecurity = new AcceptorPlainSecurityDescription();
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Configuring PeerSession to use SSL");
            final JobManagerAcceptorSSLSecurityDescription securityDescription = new JobManagerAcceptorSSLSecurityDescription(fSSLContext, false, fCertificate);
            acceptorSecurity = securityDescription;
        }
        // The same accept info is given to both the session and the acceptor, so they share the
        // group UUID, port range, timeouts and security settings.
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(DirectCommunicationGroup.class, fPeerInstance.getGroupUuid(), minPort, maxPort, socketTimeoutMillis, acceptorSecurity, timeoutMillis, 1000L, 5, Long.MAX_VALUE, ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault());
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Initializing peer session: " + fPeerInstance);

        // This is a fresh set, so the caller's set is never modified. It always holds the broker
        // dispatcher, and HashSet drops duplicates, including extras equal to ones already
        // present.
        final Set<PeerDispatcher<? extends Message>> dispatchers = new HashSet<PeerDispatcher<? extends Message>>(1);
        final BrokerConnectInfoDispatcher brokerConnectInfoDispatcher = new BrokerConnectInfoDispatcher();
        dispatchers.add(brokerConnectInfoDispatcher);
        // The error handler wraps the same dispatcher instance that is registered in the set.
        final BrokerConnectInfoErrorHandler brokerErrorHandler = new BrokerConnectInfoErrorHandler(brokerConnectInfoDispatcher);

        if (extraClientSideDispatchers != null) {
            dispatchers.addAll(extraClientSideDispatchers);
        }

        // The session must exist before accepting starts, because the connection handler passes
        // every new connection to fPeerSession.
        fPeerSession = new PeerSession(acceptInfo, fPeerInstance, brokerErrorHandler, dispatchers);
        
        // Store the output group of the peer session.
        JobManagerClientOutputGroupFactory.setOutputGroup(fPeerSession.getOutputGroup());

        fPeerSessionAcceptor = new PeerPassiveAcceptor(localHost, fPeerInstance, acceptInfo, errorHandler);
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Accepting peer session connections on a port range " + minPort + " - " + maxPort);
        // Accepting starts last, once the session and the output group are in place.
        fPeerSessionAcceptor.startAccepting(createConnectionHandler(fPeerSessionAcceptor));
    }

    /**
     * Get the {@link ServerSocketConnectInfo} for this peer session
     * @return the server socket connect info
     */
    ServerSocketConnectInfo getConnectInfo() {
        return fPeerSessionAcceptor.getInfoToConnect();
    }

    /**
     * Connections the session rejects are logged and closed, so none is left open without an
     * owner. A failure to close is only logged.
     */
    private PeerPassiveAcceptor.ConnectionHandler createConnectionHandler(final AcceptorOrConnector acceptorOrConnector) {
        return new PeerPassiveAcceptor.ConnectionHandler() {

            @Override
            public void newConnection(final Connection newConnection) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Accepted " + newConnection.getLogString());
                try {
                    fPeerSession.addConnection(newConnection, acceptorOrConnector);
                } catch (RuntimeException | PeerSession.RemoteConnectionInitException re) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Failed to add " + newConnection + " to session.", re);
                    safeCloseConnection(newConnection);
                }
                
            }

            private void safeCloseConnection(Connection newConnection) {
                try {
                    newConnection.close();
                } catch (IOException e) {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Failed to close " + newConnection.getLogString(), e);
                }
            }
        };
    }

    /**
     * Requires a prior start; fPeerSession is null before that.
     */
    void stop() {
        // Request normal shutdown of the session
        fPeerSession.normalShutdown();
    }

    protected PeerInstance getPeerInstance() {
        return fPeerInstance;
    }

    protected PeerSession getPeerSession() {
        return fPeerSession;
    }

    protected PeerPassiveAcceptor getPeerSessionAcceptor() {
        return fPeerSessionAcceptor;
    }
}
