package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class tracks the connections to MATLAB peers that <em>could</em> all
 * be dead, as part of a session that might be in the process of being torn
 * down. If one of these peers reconnects, a PeerSession wants to know about
 * this so that it can decide if this connection is new or part of an existing
 * reconnection attempt from a previously seen peer.
 */
public final class PeerPassiveAcceptor extends AbstractPeerAcceptor {

    /** Asynchronous channel selector. */
    private final AsyncSelector fAsyncSelector;

    /** Flag signalling whether this PeerPassiveAcceptor is open or has been closed. */
    private final AtomicBoolean fIsClosed = new AtomicBoolean(false);

    /**
     * Connections accepted with a previously seen connection ID, keyed by that ID.
     * Each seen ID gets its own deque, created once, in which reconnecting connections wait
     * until they are picked up by {@link #getReconnectingConnection(long, long)}.
     */
    private final Map<Long, BlockingDeque<Connection>> fReconnectingConnections;

    /** Next connectionID to hand out. */
    private AtomicLong fConnectionIdGenerator;

    /**
     * An AtomicLong is used here so no updates of the connectionId are lost.
     * @return long the next connectionId to assign.
     */
    public long getNextConnectionId() {
        // getAndIncrement returns the value before incrementing, so IDs go 1, 2, 3 and each is
        // handed out once, even under concurrent calls.
        return fConnectionIdGenerator.getAndIncrement();
    }

    /**
     * Constructor. The {@link AsyncSelector} of this PeerPassiveAcceptor logs any uncaught
     * exceptions. To accept connections, pass a {@link ConnectionHandler} to the
     * {@link PeerPassiveAcceptor#startAccepting(ConnectionHandler)} method.
     *
     * @param localHostname Local machine's hostname.
     * @param localPeerInstance {@link Instance} of the local peer that will be used for accepting
     * connections.
     * @param serverSocketAcceptInfo Information about the config for the server socket channel.
     * @throws InitializeServerSocketChannelException if the server socket channel could not be
     * created.
     */
    public PeerPassiveAcceptor(final String localHostname, final Instance localPeerInstance,
            final ServerSocketAcceptInfo serverSocketAcceptInfo)
            throws InitializeServerSocketChannelException {

        // Default handler: uncaught exceptions from the selector's threads are logged at level
        // ZERO along with the thread.
        this(localHostname, localPeerInstance, serverSocketAcceptInfo, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                                       "Uncaught exception thrown in " + PeerPassiveAcceptor.class.getSimpleName() + " thread " + t.toString(), e);
            }
        });
    }

    /**
     * This constructor is provided so that it can be used to pass to {@link AsyncSelector}
     * an uncaught exception handler.
     *
     * @param localHostname Local machine's hostname.
     * @param localPeerInstance {@link Instance} of the local peer that will be used for accepting
     * connections.
     * @param serverSocketAcceptInfo Information about the config for the server socket channel.
     * @param handler The handler that AsyncSelector will use if it encounters an uncaught exception.
     * @throws InitializeServerSocketChannelException if the server socket channel could not be
     * created.
     */
    public PeerPassiveAcceptor(final String localHostname, final Instance localPeerInstance,
            final ServerSocketAcceptInfo serverSocketAcceptInfo, final Thread.UncaughtExceptionHandler handler)
            throws InitializeServerSocketChannelException {

        super(localHostname, localPeerInstance, serverSocketAcceptInfo);

        // The map is written from the accept callback and read by getReconnectingConnection and
        // close, hence a concurrent map.
        fReconnectingConnections = new ConcurrentHashMap<Long, BlockingDeque<Connection>>();
        fConnectionIdGenerator = new AtomicLong(1L);

        // This class is only used during the reconnection phase of a session where, from the perspective of a
        // PeerSession in the process of being torn down, there may not be any responsive peers.
        // Thus, there is no point having a deadline on this acceptor.
        assert (serverSocketAcceptInfo.getDeadline() == Long.MAX_VALUE) :
            (PeerPassiveAcceptor.class.getSimpleName() + "s should have no deadline, not "
                + serverSocketAcceptInfo.getRemainingTime() + " ms from now.");

        // The assert above is checked only when assertions are enabled; nothing else here rejects
        // a deadline.
        try {
            // Create the selector with a 5 seconds latency as we don't really need to be responsive but
            // don't want to actually sleep for too long (to allow threads to exit).
            fAsyncSelector = new AsyncSelector(5000L, 0, handler);
        } catch (final IOException e) {
            // This exception is an InitializeServerSocketChannelException, so it fits the declared
            // throws clause.
            throw new CouldNotCreateAsyncSelectorException(localHostname, localPeerInstance, e);
        }

        PackageInfo.LOGGER.log(DistcompLevel.THREE, PeerPassiveAcceptor.class.getSimpleName() + " (" + localPeerInstance + ") constructed.");
    }

    /**
     * Start accepting incoming connection requests for this PeerPassiveAcceptor.</br>
     * Connections that are not reconnectable, or that carry a connection ID not seen before, are
     * passed to the handler. A reconnectable connection with a previously seen connection ID is
     * stashed in the reconnection map keyed by that ID, from where it can be picked up by
     * {@link #getReconnectingConnection(long, long)}.
     * @param handler Handler of new connections.
     */
    public void startAccepting(final ConnectionHandler handler) {
        // The flag starts as open; clearing it here marks this acceptor as open for accepting.
        fIsClosed.set(false);

        fAsyncSelector.register(getServerSocketChannel(), SelectionKey.OP_ACCEPT, new AsyncSelector.SelectHandler() {
            @Override
            public void handleAccept(final SocketChannel channel) {
                try {
                    final Connection connection = createConnection(channel);

                    // Connections that do not ask for reconnectability skip the map, so their IDs
                    // are never recorded and can never be picked up by getReconnectingConnection.
                    if (connection.getShouldBeReconnectable()) {
                        if (seenConnectionBefore(connection)) {
                            // This connection ID has been seen before, so stash the connection in its reconnect queue.
                            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Accepted connection with previously seen ID: " + connection.getConnectionId() + ". Stashing it for reconnection. " + connection);

                            addToReconnectingConnections(connection);
                        } else {
                            // New connection, just add it to the connections that have been seen
                            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Accepted connection with not previously seen ID: " + connection.getConnectionId());

                            // The empty deque is created before the handler sees the connection,
                            // so a later connection with this ID is stashed for reconnection
                            // rather than handed to the handler as new.
                            addToSeenConnections(connection);

                            // Hand the connection to the registered ConnectionHandler
                            handler.newConnection(connection);
                        }


                    } else {
                        // Seen an unreliable connection, just pass it straight to the handler.
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Accepted unreliable connection, ignoring connection ID");

                        // Hand the connection to the registered ConnectionHandler
                        handler.newConnection(connection);
                    }


                } catch (final PeerMessagingException e) {
                    // Couldn't create this connection, log the issue and close the channel.
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "PeerMessagingException while creating the connection - closing socket channel " + channel, e);

                    // No Connection was built to own the channel, so it is closed here; a failed
                    // close is only logged.
                    try {
                        channel.close();
                    } catch (final IOException ioException) {
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "IOException while closing socket channel " + channel, ioException);
                    }
                }
            }
        });
    }

    @Override Connection createConnectionWithFactory(final ConnectionFactory factory, final SocketChannel channel,
            final Instance localPeer, final ServerSocketAcceptInfo serverSocketAcceptInfo)
            throws HandShake.HandShakeException {
        // The new connection is given this acceptor and whether the accept info requested
        // reconnectability.
        return factory.acceptorCreateConnection(channel, localPeer, serverSocketAcceptInfo, this,
                serverSocketAcceptInfo.getRequestsReconnectability());
    }

    /**
     * Add a connection that has already been seen before to the reconnections queue.
     * @param connection Reconnected {@link Connection}.
     */
    private void addToReconnectingConnections(final Connection connection) {
        // The deque exists here because this is reached only after seenConnectionBefore found the
        // ID, and no shown code removes map entries. offerFirst puts the newest connection at the
        // head, so if attempts A then B arrive, getReconnectingConnection returns B and closes A
        // as a leftover.
        fReconnectingConnections.get(connection.getConnectionId()).offerFirst(connection);
    }

    /**
     * Add a connection that has not been seen before to the map of seen connections.
     * @param connection New {@link Connection} to be added to local collection of seen.
     */
    private void addToSeenConnections(final Connection connection) {
        // put replaces any existing deque for the ID; the only caller reaches it after
        // seenConnectionBefore returned false.
        fReconnectingConnections.put(connection.getConnectionId(), new LinkedBlockingDeque<Connection>());
    }

    /**
     * Has a connection using the given connectionID been seen before?
     * @param connection Connection that needs to be checked for if it has been seen before.
     * @return boolean indicating if the connectionID of this connection has already been added to the
     * collection of previously seen connections.
     */
    private boolean seenConnectionBefore(final Connection connection) {
        return fReconnectingConnections.containsKey(connection.getConnectionId());
    }

    /**
     * Get a Connection used to reconnect to a previously connected peer.
     * @param connectionId {@link Long} connection ID of the previously seen connection.</br>
     * @param millisecondTimeout {@link Long} timeout (in milliseconds) to wait for a Connection to a remote peer with
     * a previously seen connectionID.
     * @return {@link Connection} that has been used to reconnect to a remote peer or null if there was an
     * error or the timeout elapsed.
     */
    Connection getReconnectingConnection(final long connectionId, final long millisecondTimeout) {
        // Block by using BlockingQueue's waiting utils to get a connection with the specified connectionID
        // from the collection.
        try {
            // This only logs and asserts; with assertions disabled the wait below still runs on a
            // closed acceptor.
            if (fIsClosed.get()) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "The " + PeerPassiveAcceptor.class.getSimpleName() + " to be used during reconnection has been closed. This may cause the reconnection to fail.");
                assert false : PeerPassiveAcceptor.class.getSimpleName() + " closed too early";
            }

            // The key exists only if this acceptor earlier accepted a reconnectable connection
            // with this ID, so an ID it never accepted always ends here with null.
            if (!fReconnectingConnections.containsKey(connectionId)) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Trying to reconnect with a different " + PeerPassiveAcceptor.class.getSimpleName()
                                + " than the one used for the first connections. This will fail.");
                assert false : "Wrong " + PeerPassiveAcceptor.class.getSimpleName();
                return null;
            }

            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Reconnecting: " + PeerPassiveAcceptor.class.getSimpleName() + " waiting for connection...");
            final BlockingQueue<Connection> blockingConnectionDeque = fReconnectingConnections.get(connectionId);

            // Returns null once the timeout elapses with nothing queued; a timeout of zero or less
            // does not wait at all.
            final Connection connection = blockingConnectionDeque.poll(millisecondTimeout, TimeUnit.MILLISECONDS);

            // Log whether the returned connection was null or not before we attempt to close all connections
            // left on it, to make the log easier to understand
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, PeerPassiveAcceptor.class.getSimpleName() + " Got connection " + connection);

            // The deque is kept for later reconnections, so close any connections still left on it,
            // for example from earlier reconnection attempts.
            final int queueSize = blockingConnectionDeque.size();
            // The deque itself stays in the map, so later reconnections with the same ID are still
            // stashed after this call.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Found " + queueSize + " more connections, probably from previous reconnections, closing these");

            // Another thread may drain the deque between isEmpty and poll, hence the null check
            // below.
            while (!blockingConnectionDeque.isEmpty()) {
                final Connection remainingConnection = blockingConnectionDeque.poll();

                if (null != remainingConnection) {
                    try {
                        remainingConnection.close();
                    } catch (final IOException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "IOException closing Connection", e);
                    }
                }
            }

            return connection;

        } catch (final InterruptedException e) {
            // An interrupted wait returns null, the same result as a timeout.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Interrupted during reconnection");
            return null;
        }
    }

    @Override
    public void close() {
        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing " + PeerPassiveAcceptor.class.getSimpleName() + " " + this);

        // Guard against being closed more than once.
        if (fIsClosed.get()) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, PeerPassiveAcceptor.class.getSimpleName() + " has already been closed.");
            return;
        }

        // Marked closed before any resource is released, so a second call returns at the guard
        // above.
        fIsClosed.set(true);

        // Close all known resources.
        super.close();

        try {
            fAsyncSelector.close();
        } catch (final IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "IOException closing AsyncSelector", e);
        }

        // Close any connections still waiting in the reconnection queues.
        for (final BlockingQueue<Connection> blockingQueue : fReconnectingConnections.values()) {
            // Connections stashed under any ID, including ones never picked up, are closed here;
            // the deques themselves stay in the map.
            Connection connection = null;

            while (!blockingQueue.isEmpty()) {
                if ((connection = blockingQueue.poll()) != null) {
                    try {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Closing waiting connection: " + connection);
                        connection.close();
                    } catch (final IOException e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "IOException closing Connection", e);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "[PassivePeerAcceptor for: " + getLocalPeerInstance() + " with " + ServerSocketChannel.class.getSimpleName() + ": " + getServerSocketChannel() + "]";
    }

    /**
     * Interface for accepted Connection handling.
     */
    public interface ConnectionHandler {
        /**
         * Handle a new connection from a remote peer.
         * @param connection the returned {@link Connection} from the remote peer.
         */
        public void newConnection(final Connection connection);
    }

    public static final class CouldNotCreateAsyncSelectorException extends AbstractPeerAcceptor.InitializeServerSocketChannelException {

        @Override
        protected BaseMsgID getFilledMessage() {
            // getCause() is the IOException passed to the constructor, so it is never null here.
            return new peermessaging.CouldNotCreateAsyncSelectorException(fLocalPeerInstance.toString(), fLocalHostname, getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.CouldNotCreateAsyncSelectorException(fLocalPeerInstance.toString(), fLocalHostname, getCause().getLocalizedMessage());
        }

        private static final long serialVersionUID = 7624955724842901749L;

        private final String fLocalHostname;
        private final Instance fLocalPeerInstance;

        /**
         * Only the PeerPassiveAcceptor constructor creates this exception, when building the
         * AsyncSelector fails.
         */
        private CouldNotCreateAsyncSelectorException(final String localHostname, final Instance localPeerInstance, final IOException e) {
            super(e);
            fLocalHostname = localHostname;
            fLocalPeerInstance = localPeerInstance;
        }
    }
}
