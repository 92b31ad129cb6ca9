package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import static com.mathworks.toolbox.distcomp.mjs.jobmanager.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.PeerRmiExporterFactory;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoDispatcher;
import com.mathworks.toolbox.distcomp.pmode.io.broker.BrokerConnectInfoErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor.InitializeServerSocketChannelException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.security.cert.Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * This class manages the PeerSession (Complete with its PeerPassiveAcceptor) that the JobManager
 * has with its clients.
 * <p>
 * Subclasses need to implement {@link #createExporterFactory()}
 */
abstract class JobManagerImplPeerSession
{
    /**
     * The instance, SSL context and certificate are fixed at construction. The session and
     * acceptor are created by start and stay null until then.
     */
    private final PeerInstance      fPeerInstance;
    private final SSLContext        fSSLContext;
    private final Certificate       fCertificate;
    private       PeerSession       fPeerSession;
    private       PeerPassiveAcceptor fPeerSessionAcceptor;
    
    /**
     * sslContext may be null, in which case connections are accepted without SSL and the
     * certificate is not used.
     */
    JobManagerImplPeerSession(PeerInstance peerInstance, SSLContext sslContext, Certificate certificate)
    {
        fPeerInstance = peerInstance;
        fSSLContext   = sslContext;
        fCertificate  = certificate;
    }
    
    /**
     * This is used to create the appropriate exporter factory for the type of JobManager that we
     * have
     * 
     * @return the appropriate type of PeerRmiExporterFactory
     */
    abstract PeerRmiExporterFactory createExporterFactory();
    
    /**
     * Starts the peer session and begins to accept connections on a designated port range
     *
     * @param localAddress Hostname of the local NIC to use.
     * @param portRangeStart The lower bound (inclusive) of the port range to use when creating a new
     * {@link java.nio.channels.ServerSocketChannel}
     * @param portRangeEnd The upper bound (inclusive) of the port range to use when creating a new
     * {@link java.nio.channels.ServerSocketChannel}
     * @param connectionBacklog the maximum size of the queue of incoming connections
     * @param uncaughtExceptionHandler The handler to which uncaught exceptions should be delegated
     * @throws InitializeServerSocketChannelException if there was a failure to initialize a new
     * {@link java.nio.channels.ServerSocketChannel}
     */
    void start(String localAddress, int portRangeStart, int portRangeEnd, int connectionBacklog, UncaughtExceptionHandler uncaughtExceptionHandler) throws InitializeServerSocketChannelException
    {
        // Passing null for the extra dispatchers leaves the broker connect info dispatcher as the
        // only one in the session.
        start(localAddress, portRangeStart, portRangeEnd, connectionBacklog, uncaughtExceptionHandler,
              null);
    }

    /**
     * Starts the peer session and begins to accept connections on a designated port range,
     * including additional dispatchers in the session.
     *
     * @param localAddress Hostname of the local NIC to use.
     * @param portRangeStart The lower bound (inclusive) of the port range to use when creating a new
     * {@link java.nio.channels.ServerSocketChannel}
     * @param portRangeEnd The upper bound (inclusive) of the port range to use when creating a new
     * {@link java.nio.channels.ServerSocketChannel}
     * @param connectionBacklog the maximum size of the queue of incoming connections
     * @param uncaughtExceptionHandler The handler to which uncaught exceptions should be delegated
     * @param additionalDispatchers additional dispatchers to include in the PeerSession
     * @throws InitializeServerSocketChannelException if there was a failure to initialize a new
     * {@link java.nio.channels.ServerSocketChannel}
     * @throws IllegalStateException if the peer session has already been started
     */
    protected void start(final String localAddress,
                         final int portRangeStart, 
                         final int portRangeEnd,
                         final int connectionBacklog,
                         final UncaughtExceptionHandler uncaughtExceptionHandler,
                         final Set<PeerDispatcher<? extends Message>> additionalDispatchers)
            throws InitializeServerSocketChannelException
    {
        // fPeerSession doubles as the started flag. A start that fails clears it again, so only a
        // started session refuses a second call.
        if (fPeerSession != null) {
            // This is just a sanity check: We should not start more than once
            throw new IllegalStateException("PeerSession has already been started.");
        }

        // Determine which of the security description type to use
        final AcceptorSecurityDescription ssd;
        // With no SSL context the plain description is used and fCertificate is ignored.
        if (fSSLContext == null) {
            ssd = new AcceptorPlainSecurityDescription();
        } else {
            LOGGER.log(DistcompLevel.TWO, "Configuring PeerSession to use SSL");
            ssd = new JobManagerAcceptorSSLSecurityDescription(fSSLContext, false, fCertificate);
        }

        // Create the information that will be published to clients about how to connect to us 
        final ServerSocketAcceptInfo sssInfo =
                ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                        DirectCommunicationGroup.class,
                        fPeerInstance.getGroupUuid(),
                        portRangeStart, portRangeEnd, connectionBacklog, ssd);
        LOGGER.log(DistcompLevel.ONE, "Initializing peer session: " + fPeerInstance);
        
        // Create our set of dispatchers which will handle different types of Messages from clients.
        final Set<PeerDispatcher<? extends Message>> dispatchers = new HashSet<PeerDispatcher<? extends Message>>(1);
        // The error handler created below is given this same dispatcher instance, so both must
        // refer to the one object added here.
        final BrokerConnectInfoDispatcher disp = new BrokerConnectInfoDispatcher() ;
        dispatchers.add(disp);
        // The dispatchers are held in a set, so an extra dispatcher equal to one already present
        // is not added twice.
        if (additionalDispatchers != null) {
            dispatchers.addAll(additionalDispatchers);
        }

        // Create a handler for errors from the peer session.
        final BrokerConnectInfoErrorHandler errorHandler = new BrokerConnectInfoErrorHandler(disp);
        
        // Create the PeerSession that will be used to manage connections from the clients
        fPeerSession = new PeerSession(sssInfo, fPeerInstance, errorHandler, dispatchers);

        // Publish the session's output group to the client output group factory.
        JobManagerClientOutputGroupFactory.setOutputGroup(fPeerSession.getOutputGroup());

        boolean started = false;
        try {
            // Create a accepter for real connections created to the PeerSession
            fPeerSessionAcceptor = new PeerPassiveAcceptor(localAddress, fPeerInstance, sssInfo, uncaughtExceptionHandler);

            // The session is created before accepting starts, so the connection handler never sees a
            // null fPeerSession.
            LOGGER.log(DistcompLevel.TWO, "Accepting peer session connections on a port range " +
                                        portRangeStart + " - " + portRangeEnd);
            // Start the listener and accept connections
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
     * Valid only after start; before that the acceptor is null.
     */
    ServerSocketConnectInfo getConnectInfo()
    {
        return fPeerSessionAcceptor.getInfoToConnect();
    }
   
    private PeerPassiveAcceptor.ConnectionHandler createConnectionHandler()
    {
        // Called for each accepted connection. Failures are caught here, so they are logged and
        // the connection closed instead of being thrown back into the acceptor.
        return new PeerPassiveAcceptor.ConnectionHandler()
        {
            @Override
            public void newConnection(final Connection newConnection)
            {
                LOGGER.log(DistcompLevel.FOUR, "Accepted " + newConnection.getLogString());
                // Both failure kinds are handled alike: a connection the session could not take is
                // closed so it does not stay open outside the session.
                try {
                    fPeerSession.addConnection(newConnection, fPeerSessionAcceptor);
                } catch (RuntimeException e) {
                    LOGGER.log(DistcompLevel.ONE,
                                     "Failed to add " + newConnection + " to session.", e);
                    safeCloseConnection(newConnection);
                } catch (PeerSession.RemoteConnectionInitException e) {
                    LOGGER.log(DistcompLevel.ONE,
                                     "Failed to add " + newConnection + " to session.", e);
                    safeCloseConnection(newConnection);
                }
            }
            
            // A failed close is only logged at a low level, since the connection is being dropped
            // either way.
            private void safeCloseConnection(final Connection newConnection)
            {
                try {
                    newConnection.close();
                } catch (IOException e) {
                    LOGGER.log(DistcompLevel.FOUR,
                                     "Failed to close " + newConnection.getLogString(), e);
                }
            }
        } ;
    }
    
    /**
     * The acceptor is closed first so no new connection is added to the session while it shuts
     * down. Does nothing for a session that did not start, as both fields are null then.
     */
    void stop()
    {
        if (fPeerSessionAcceptor != null) {
            fPeerSessionAcceptor.close();
        }
        if (fPeerSession != null) {
            fPeerSession.normalShutdown();
        }
    }
    
    protected PeerInstance getPeerInstance()
    {
        return fPeerInstance;
    }
    
    protected PeerSession getPeerSession()
    {
        return fPeerSession;
    }
    
    protected PeerPassiveAcceptor getPeerSessionAcceptor()
    {
        return fPeerSessionAcceptor;
    }
}
