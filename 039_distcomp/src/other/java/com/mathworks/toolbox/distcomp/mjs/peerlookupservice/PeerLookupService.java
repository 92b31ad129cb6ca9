/*
 * Server side of the peer lookup: it listens on a port, accepts peer connections in the shared
 * lookup group and gives its session one dispatcher, a LookupServiceDispatcher built around a
 * delegate Accessor. The constructor builds the session before starting the acceptor, because the
 * acceptor's connection handler adds every accepted connection to fPeerSession. Session errors are
 * only logged, while an uncaught error on the acceptor thread shuts the whole service down.
 * shutDown closes the acceptor and then the session; the no-argument constructor yields a
 * placeholder that holds neither.
 */
package com.mathworks.toolbox.distcomp.mjs.peerlookupservice;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AbstractPeerAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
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
 * A simple service for looking up other services available on the network.
 *
 * Each lookup service is registered with an instance of a clientside accessor.
 * When a lookup request is received it will be serviced using this accessor.
 */
public final class PeerLookupService {


    private static final String PREFIX = "PeerLookupService: ";

    /**
     * Group UUID shared by both sides: the acceptor here and each PeerLookupAccessor's local
     * instance and connect info use it.
     */
    static final UUID LOOKUP_SERVICE_GROUP_UUID = UUID.fromString("4689e3f7-1c95-4d37-98ec-6ec6696fdf56");
    private static final String URI_SCHEME = "peerlookup";

    private final PeerSession fPeerSession;
    private final PeerPassiveAcceptor fAcceptor;
    /**
     * Fixed text for toString, computed once at construction.
     */
    private final String fStringDescription;


    /**
     * The host is used only for the description and the acceptor's hostname; the accept info
     * receives just the port, backlog and security description.
     */
    public PeerLookupService(final String host,
                             final int port,
                             final int backlog,
                             final AcceptorSecurityDescription securityDescription,
                             final Accessor delegate) throws AbstractPeerAcceptor.InitializeServerSocketChannelException,
                                                              DistcompException {

        final PeerInstance instance = new PeerInstance(ProtocolId.MJS,
                                                       LOOKUP_SERVICE_GROUP_UUID,
                                                       UUID.randomUUID());

        // Create an acceptor server socket
        final ServerSocketAcceptInfo peerAcceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(DirectCommunicationGroup.class,
                                                                                                          LOOKUP_SERVICE_GROUP_UUID,
                                                                                                          port,
                                                                                                          backlog,
                                                                                                          securityDescription);
        fStringDescription = createLookupServiceURI(host, port) + " --> " + delegate.toString();
        // The session must be assigned before the acceptor starts, since initializeAcceptor begins
        // accepting at once and the connection handler reads fPeerSession.
        fPeerSession = initializeSession(instance, peerAcceptInfo, delegate);
        try {
            fAcceptor = initializeAcceptor(instance, host, peerAcceptInfo);
        } catch(AbstractPeerAcceptor.InitializeServerSocketChannelException | RuntimeException e) {
            fPeerSession.normalShutdown();
            throw e;
        } // catch
    } // PeerLookupService()


    static URI createLookupServiceURI(final String host, final int port) {
        try {
            return new URI(URI_SCHEME, null, host, port, null, null, null);
        } catch(URISyntaxException e) {
            throw new IllegalArgumentException(e);
        } // try-catch
    } // createLookupServiceURI()


    /**
     * Exact, case-sensitive scheme match; a URI with no scheme has a null scheme and returns
     * false.
     */
    static boolean isPeerLookupScheme(final URI uri) {
        return URI_SCHEME.equals(uri.getScheme());
    } // isPeerLookupScheme()


    /**
     * Placeholder for a disabled service: no socket or session is created, and toString reports
     * PeerLookupService: Not Enabled.
     */
    public PeerLookupService() {
        // null versions of all private final fields
        fPeerSession = null;
        fAcceptor = null;
        fStringDescription = "Not Enabled";
    } // PeerLookupService()


    /**
     * Closes the acceptor before shutting the session down; it is also called from the acceptor
     * thread's uncaught-exception handler.
     */
    public void shutDown() {
        fAcceptor.close();
        fPeerSession.normalShutdown();
    } // shutDown()


    @Override
    public String toString() {
        return PREFIX + fStringDescription;
    } // toString()


    //
    // Private methods
    //

    private static PeerSession initializeSession(final PeerInstance localInstance,
                                                 final ServerSocketAcceptInfo connectInfo,
                                                 final Accessor delegate) throws DistcompException {

        // The single LookupServiceDispatcher wrapping the delegate is the only dispatcher this
        // session receives.
        final Set dispatchers = new HashSet<>(1);
        dispatchers.add(new LookupServiceDispatcher(delegate));

        // Create peer session
        return new PeerSession(connectInfo,
                               localInstance,
                               new DoNothingErrorHandler(),
                               dispatchers);
    } // initializeSession()


    private PeerPassiveAcceptor initializeAcceptor(final PeerInstance instance,
                                                   final String hostname,
                                                   final ServerSocketAcceptInfo acceptInfo) throws AbstractPeerAcceptor.InitializeServerSocketChannelException {
        // The handler passed here covers the acceptor's thread: an uncaught error is logged at
        // SEVERE and shuts down the whole service, not only the acceptor.
        final PeerPassiveAcceptor acceptor = new PeerPassiveAcceptor(hostname,
                                                                     instance,
                                                                     acceptInfo,
                                                                     new Thread.UncaughtExceptionHandler() {
                                                                         @Override
                                                                         public void uncaughtException(final Thread t,
                                                                                                       final Throwable e) {
                                                                             Log.LOGGER.log(Level.SEVERE,
                                                                                            "Uncaught exception in PeerPassiveAcceptor."
                                                                                             + " Shutting down the peer lookup service.",
                                                                                            e);
                                                                             shutDown();
                                                                         }
                                                                     });

        // Accepting starts before the acceptor is returned and stored in fAcceptor, so connections
        // can arrive while the constructor is still running.
        acceptor.startAccepting(createConnectionHandler());
        return acceptor;
    } // initializeAcceptor()


    private PeerPassiveAcceptor.ConnectionHandler createConnectionHandler() {
        return new PeerPassiveAcceptor.ConnectionHandler() {
            @Override
            public void newConnection(final Connection newConnection) {
                // Each accepted connection joins the shared session; if that fails the error is
                // logged and the connection closed, and nothing is rethrown to the acceptor.
                Log.LOGGER.log(DistcompLevel.FOUR, PREFIX + "Accepted " + newConnection);
                try {
                    fPeerSession.addConnection(newConnection);
                } catch(RuntimeException | PeerSession.RemoteConnectionInitException e) {
                    // Be defensive regarding exceptions to ensure the connection
                    // is closed.
                    Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "Failed to add " + newConnection + " to session.", e);
                    safeCloseConnection(newConnection);
                } // catch
            } // newConnection


            // Logs close failures at level FOUR and ignores them, since the failure to add the
            // connection was already logged.
            private void safeCloseConnection(final Connection connection) {
                // Log and ignore any exceptions.
                try {
                    connection.close();
                } catch(IOException e) {
                    Log.LOGGER.log(DistcompLevel.FOUR, PREFIX + "Failed to close " + connection, e);
                } // catch
            } // safeCloseConnection()

        };
    } // createConnectionHandler()


    //
    // Private class
    //

    private static class DoNothingErrorHandler implements ErrorHandler {
        /**
         * Every callback only logs and none stops the session or service; read, write, executor
         * and communication errors are logged at level ONE, lost communication at level SIX.
         */
        @Override
        public void readError(final Instance source, final Throwable t) {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "readError from " + source, t);
        } // readError()


        @Override
        public void writeError(final Instance destination, final Throwable t) {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "writeError from " + destination, t);
        } // writeError()


        @Override
        public void lostCommunication(final Instance destination, final Throwable t) {
            // An EOF is logged without the throwable and any other cause with it, both at level
            // SIX.
            if(t instanceof EOFException) {
                Log.LOGGER.log(DistcompLevel.SIX,  PREFIX + "lostCommunication due to EOF from " + destination);
            } else {
                Log.LOGGER.log(DistcompLevel.SIX,  PREFIX + "lostCommunication to " + destination, t);
            } // else
        } // lostCommunication()


        @Override
        public void executorError(final Throwable e) {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "executorError", e);
        } // executorError()


        @Override
        public void communicationError(final Error e) {
            Log.LOGGER.log(DistcompLevel.ONE, PREFIX + "communicationError", e);
        } // communicationError()


        /**
         * Neither activate nor deactivate does any work, so the shutdown handler passed in is
         * ignored.
         */
        @Override
        public void activate(final ShutdownHandler shutdownHandler) {
            // No action required.
        } // activate()


        @Override
        public void deactivate() {
            // No action required.
        } // deactivate()
    }
}
