/*
 * Hosts a peer-messaging endpoint that answers service lookup requests with data from a supplied
 * Accessor. It also defines the URI form (peerlookup scheme, host and port) that
 * PeerLookupAccessor parses. The constructor builds a local instance in the shared lookup group,
 * then a session whose dispatcher wraps the accessor, then a passive acceptor that hands each
 * accepted connection to that session. If the acceptor fails to start, the session is shut down
 * before the exception propagates. Connection errors are only logged, but an uncaught exception in
 * the acceptor shuts the whole service down.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.ReconnectabilitySettings;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.Accessor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.EOFException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Responds to {@link ServiceLookupRequest}s with data from the given {@link Accessor}.
 * The URLs it serves can be passed to the {@link PeerLookupAccessor}.
 */
public final class PeerLookupService
{
    private static final String PREFIX = "PeerLookupService: ";

    // Fixed group UUID shared by the lookup service and its accessors.
    static final UUID LOOKUP_SERVICE_GROUP_UUID = UUID.fromString("4689e3f7-1c95-4d37-98ec-6ec6696fdf56");

    /**
     * Compared case-sensitively by isPeerLookupScheme and written into every URI by
     * createLookupServiceURI.
     */
    private static final String URI_SCHEME = "peerlookup";

    /**
     * Null only in the placeholder instance. Otherwise this session receives every accepted
     * connection.
     */
    private final PeerSession fPeerSession;
    /**
     * Fixed at construction; toString puts PREFIX in front of it.
     */
    private final String fStringDescription;

    /**
     * Create a PeerLookupService.
     * @param host the host to which the lookupService should bind.
     * @param port the port to which the lookupService should bind.
     * @param backLog the number of pending TCP connections to queue up before refusing connections.
     * @param securityDescription configuration concerning secure communication, e.g. to require client certificates
     * @param serviceAccessor the accessor used to answer lookup requests.
     */
    public PeerLookupService(final String host,
                             final int port,
                             final int backLog,
                             final AcceptorSecurityDescription securityDescription,
                             final Accessor serviceAccessor)
    throws AbstractPeerAcceptor.InitializeServerSocketChannelException, DistcompException
    {
        // Fresh random instance UUID per service, within the same group UUID that accessors use.
        final PeerInstance localInstance = new PeerInstance(ProtocolId.MJS, LOOKUP_SERVICE_GROUP_UUID,
                UUID.randomUUID());
        // The accept info carries the port and backlog. The host is given to the acceptor
        // separately in initializeAcceptor.
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
                DirectCommunicationGroup.class,
                LOOKUP_SERVICE_GROUP_UUID,
                port,
                backLog,
                securityDescription,
                ReconnectabilitySettings.getRequestsReconnectabilityFromSystemOrDefault());

        // Built first, so an illegal host fails before any session or acceptor exists.
        fStringDescription = createLookupServiceURI(host, port) + " --> " + serviceAccessor.toString();
        // The session is created before the acceptor, so a connection accepted right away already
        // has a session to join.
        fPeerSession = initializeSession(localInstance, acceptInfo, serviceAccessor);
        try {
            initializeAcceptor(localInstance, host, acceptInfo);
        } catch (AbstractPeerAcceptor.InitializeServerSocketChannelException | RuntimeException e) {
            // Only failures while starting the acceptor reach here. The session is shut down so no
            // half-started service is left, and then the same exception is rethrown.
            fPeerSession.normalShutdown();
            throw e;
        }
    }

    static URI createLookupServiceURI(final String host, final int port) {
        try {
            return new URI(URI_SCHEME, null, host, port, null, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static boolean isPeerLookupScheme(final URI uri) {
        // getScheme is null for a relative URI, and equals then returns false.
        return URI_SCHEME.equals(uri.getScheme());
    }

    /**
     * Placeholder for a lookup service that is not enabled.
     */
    PeerLookupService()
    {
        fPeerSession = null;
        fStringDescription = "Not Enabled";
    }

    /**
     * Shut down the session so that nobody can connect.
     */
    public void shutDown()
    {
        // Also called from the acceptor's uncaught-exception handler.
        fPeerSession.normalShutdown();
    }

    @Override
    public String toString() {
        return PREFIX + fStringDescription;
    }

    private static PeerSession initializeSession(final PeerInstance localInstance,
                                                 final ServerSocketAcceptInfo acceptInfo,
                                                 final Accessor serviceAccessor)
                throws DistcompException {
        // The dispatcher set holds only a LookupServiceDispatcher built around serviceAccessor.
        final Set dispatchers = new HashSet<>(1);
        dispatchers.add(new LookupServiceDispatcher(serviceAccessor));
        return new PeerSession(acceptInfo, localInstance, new DoNothingErrorHandler(),
                dispatchers);
    }

    @SuppressWarnings("OverlyComplexAnonymousInnerClass")
    private void initializeAcceptor(final PeerInstance localInstance,
                                    final String host,
                                    final ServerSocketAcceptInfo acceptInfo)
            throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // The handler makes a crash of the acceptor thread stop the service, rather than leaving
        // the session running with nothing accepting.
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor(host, localInstance, acceptInfo,
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(final Thread t, final Throwable e) {
                        Log.LOGGER.log(Level.SEVERE, "Uncaught exception in PeerPassiveAcceptor. Shutting down the peer lookup service.", e);
                        shutDown();
                    }
                });
        // The acceptor is handed to the connection handler, which passes it with each connection
        // to addConnection.
        acceptor.startAccepting(createConnectionHandler(acceptor));
    }

    private PeerPassiveAcceptor.ConnectionHandler createConnectionHandler(final AcceptorOrConnector acceptorOrConnector)
    {
        return new PeerPassiveAcceptor.ConnectionHandler() {
            @Override
            public void newConnection(final Connection newConnection)
            {
                Log.LOGGER.log(DistcompLevel.FOUR, PREFIX + "Accepted " + newConnection);

                try {
                    // A connection the session refuses is logged and closed, and the acceptor
                    // keeps accepting later connections.
                    fPeerSession.addConnection(newConnection, acceptorOrConnector);
                } catch(RuntimeException | PeerSession.RemoteConnectionInitException e) {
                    Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "Failed to add " + newConnection + " to session.", e);
                    safeCloseConnection(newConnection);
                }
            }

            private void safeCloseConnection(final Connection connection)
            {
                try {
                    connection.close();
                } catch (IOException e) {
                    Log.LOGGER.log(DistcompLevel.FOUR, PREFIX + "Failed to close " + connection, e);
                }
            }
        };
    }

    /**
     * Logs errors and never shuts anything down. activate and deactivate do nothing, and
     * hasErrored always returns null, so it never reports a stored error.
     */
    private static class DoNothingErrorHandler implements ErrorHandler
    {
        @Override
        public void activate(final ShutdownHandler shutdownHandler)
        {
            // Nothing to do
        }

        @Override
        public void readError(final Instance instance, final Throwable error)
        {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "readError from " + instance, error);
        }

        @Override
        public void writeError(final Instance instance, final Throwable error)
        {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "writeError from " + instance, error);
        }

        @Override
        public void lostCommunication(final Instance instance, final Throwable error)
        {
            // EOF is logged without the throwable attached; any other cause is logged with its
            // stack trace. Both are logged at level SIX.
            if (error instanceof EOFException) {
                Log.LOGGER.log(DistcompLevel.SIX, PREFIX + "lostCommunication due to EOF from " + instance);
            } else {
                Log.LOGGER.log(DistcompLevel.SIX, PREFIX + "lostCommunication to " + instance, error);
            }
        }

        @Override
        public void executorError(Throwable error)
        {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "executorError", error);
        }

        @Override
        public void communicationError(Error error)
        {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "communicationError", error);
        }

        @Override
        public void deactivate()
        {
            // Nothing to do
        }

        @Override
        public Throwable hasErrored()
        {
            return null;
        }
    }
}
