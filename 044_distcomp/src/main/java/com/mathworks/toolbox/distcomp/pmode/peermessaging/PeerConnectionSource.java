package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.FOUR;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.ONE;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.SIX;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.THREE;
import static com.mathworks.toolbox.distcomp.logging.DistcompLevel.TWO;

import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.SecurityDescription;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.UUID;

/**
 * A source of {@link Connection Connections}.
 */
public final class PeerConnectionSource {

    /**
     * The base implementation for server socket network connections to MATLABs.
     */
    private static abstract class AbstractPeerAcceptor {

        /**
         * The SocketChannel we accept new connections on.
         */
        private final ServerSocketChannel fServerSocketChannel;

        /**
         * Information on how to connect to the SocketChannel that we've created.
         */
        private final ConnectInfo.ServerSocketConnectInfo fInfoToConnect;

        /**
         * Local MATLAB peer instance object.
         */
        private final Instance fLocalPeerInstance;

        /**
         * Our id for the group.
         */
        private final UUID fGroupUuid;

        /**
         * A factory for creating connections.
         */
        private final ConnectionFactory fConnectionFactory;

        /**
         * The base implementation for a server socket channel, waiting for MATLAB peers to connect to this worker.
         *
         * @param hostName          the non-null, non-empty host name we should use when calculating the {@link ConnectInfo} that should be
         *                          used to find this socket.
         * @param localPeerInstance this objects local instance ID
         * @param groupUuid         the UUID of the group of peers which this objects local peer should connect to
         * @param minPortNumber     the minimum port number that this acceptor should try and bind to. A value of zero will make this use
         *                          an available port.
         * @param maxPortNumber     the maximum port number that this acceptor should try and bind to.
         * @param backlog           the maximum number of networks connection that are allowed to queue up before the OS should start
         *                          refusing connections.
         * @param securityDescription
         *                       the {@link SecurityDescription security} properties to use for authenticating and authorizing
         *                       connections.
         * @param connectionFactory a factory for producing connections which are an implementation of message passing interfaces
         */
        private AbstractPeerAcceptor(final String hostName, final Instance localPeerInstance, final UUID groupUuid,
                                     final int minPortNumber, final int maxPortNumber, final int backlog,
                                     final SecurityDescription securityDescription, final ConnectionFactory connectionFactory) throws
                                                                                                                            IOException {
            // The host name is checked before the server socket is opened, so a rejected name
            // leaves no channel behind. The name is published in the ConnectInfo that peers use to
            // reach this socket.
            if (hostName == null || "".equals(hostName)) {
                final String str = getClass().getSimpleName() + ": hostname must be defined, but hostname is '" + hostName + "'";
                PackageInfo.LOGGER.log(TWO, str);
                throw new IllegalArgumentException(str);
            }

            fLocalPeerInstance = localPeerInstance;
            fGroupUuid = groupUuid;
            fConnectionFactory = connectionFactory;
            fServerSocketChannel = ServerSocketChannel.open();

            // Preferences are applied before bind, because preferences set on an already bound
            // socket have no effect.
            final int[] sSOCKET_PERFORMANCE_PREFS = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            fServerSocketChannel.socket()
                                .setPerformancePreferences(sSOCKET_PERFORMANCE_PREFS[0],
                                                           sSOCKET_PERFORMANCE_PREFS[1],
                                                           sSOCKET_PERFORMANCE_PREFS[2]);
            // Non-blocking mode is required to register the channel with a selector in
            // PeerPassiveAcceptor. It also makes accept() return null at once when nothing is
            // pending, which the polling in PeerActiveAcceptor relies on.
            fServerSocketChannel.configureBlocking(false);

            // A null address makes InetSocketAddress use the wildcard address.
            InetAddress all_nics_inet_address = null; // Binds to all available networks

            // Ports are tried from min to max, and the first one that binds is kept. For example,
            // with min 2000 and max 2002 and the first two in use, the socket binds 2002. Only a
            // BindException moves on to the next port; any other IOException aborts construction.
            // If min is greater than max, the loop never runs and the BindException below is
            // thrown.
            int portNumber = minPortNumber;
            boolean bound = false;
            while (!bound && portNumber <= maxPortNumber) {
                try {
                    fServerSocketChannel.socket().bind(new InetSocketAddress(all_nics_inet_address, portNumber), backlog);
                    bound = true;
                } catch (BindException e) {
                    // Ignore and try next
                    portNumber++;
                } catch (IOException e) {
                    fServerSocketChannel.close();
                    throw e;
                }
            }

            if (!bound) {
                fServerSocketChannel.close();
                throw new BindException(((minPortNumber == maxPortNumber)
                                         ? String.format("Failed to bind to port %d", minPortNumber)
                                         : String.format("Failed to bind to any port from %d to %d", minPortNumber, maxPortNumber)));
            }

            // The port is read back from the socket rather than taken from portNumber, because
            // binding port 0 lets the OS choose the port.
            final int actualPort = fServerSocketChannel.socket().getLocalPort();

            // Peers are told the supplied hostName, not the wildcard address the socket is bound
            // to.
            fInfoToConnect = new ConnectInfo.ServerSocketConnectInfo(hostName, actualPort, groupUuid, securityDescription);

            PackageInfo.LOGGER.log(THREE, "AbstractPeerAcceptor (" + fLocalPeerInstance + ") constructed.");
        }

        /**
         * Returns the information on how to reach this socket.
         */
        public ConnectInfo.ServerSocketConnectInfo getInfoToConnect() {
            PackageInfo.LOGGER.log(ONE, "getInfoToConnect() will return " + fInfoToConnect);
            return fInfoToConnect;
        }

        /**
         * Closes the server socket.
         */
        public void close() {
            try {
                PackageInfo.LOGGER.log(SIX, " will close " + fServerSocketChannel);
                fServerSocketChannel.close();
            } catch (IOException e) {
                PackageInfo.LOGGER.log(FOUR, "IOException closing server socket channel", e);
            }
        }

        protected Instance getLocalPeerInstance() {
            return fLocalPeerInstance;
        }

        protected ServerSocketChannel getServerSocketChannel() {
            return fServerSocketChannel;
        }

        /**
         * Turns a successful accept, of a partial connection, to a full connection with verified handshake etc.
         *
         * @param channel a partial successful accepted connection, that might not have completed a full synchronization handshake
         */
        protected Connection createConnection(final SocketChannel channel) throws IOException {
            channel.socket().setTcpNoDelay(false); // Turn on Nagle
            channel.configureBlocking(true); // Turn off non-blocking, this is a private channel per remote peer

            // The handshake yields the remote instance that the factory attaches to the new
            // connection.
            final Instance remotePeerInstance = new HandShake(fLocalPeerInstance, fGroupUuid).acceptHandShake(channel);

            return fConnectionFactory.createConnection(channel, remotePeerInstance);
        }
    }

    /**
     * A peer acceptor that will wait for an arbitrary connection, selecting for accepts indefinitely.
     */
    public static final class PeerPassiveAcceptor extends AbstractPeerAcceptor {

        /**
         * A handler for new connections.
         */
        public interface ConnectionHandler {

            /**
             * Called upon receiving a new connection.
             */
            void newConnection(Connection connection);
        }

        /**
         * The passive peer acceptor that will wait for an arbitrary connection, selecting for accepts indefinitely.
         */
        public PeerPassiveAcceptor(final String hostName, final Instance localPeerInstance, final UUID groupUuid,
                                   final int minPortNumber, final int maxPortNumber, final int backlog,
                                   final SecurityDescription securityDescription, final ConnectionFactory connectionFactory) throws
                                                                                                                             IOException {
            super(hostName, localPeerInstance, groupUuid, minPortNumber, maxPortNumber, backlog, securityDescription, connectionFactory);
            PackageInfo.LOGGER.log(THREE, "PeerPassiveAcceptor (" + localPeerInstance + ") constructed.");
        }

        /**
         * Starts accepting new connections.
         *
         * @param connectionHandler the {@link ConnectionHandler handlers} for new connections.
         */
        public void startAccepting(final ConnectionHandler connectionHandler) throws IOException {
            // An IOException while setting up one accepted channel closes only that channel and is
            // not rethrown out of handleAccept.
            final AsyncSelector.SelectHandler selectHandler = new AsyncSelector.SelectHandler() {
                public void handleAccept(final SocketChannel channel) {
                    try {
                        final Connection connection = createConnection(channel);
                        connectionHandler.newConnection(connection);
                    } catch (IOException e) {
                        PackageInfo.LOGGER.log(ONE, "IOException during handshake - closing socket channel " + channel, e);
                        try {
                            channel.close();
                        } catch (IOException e1) {
                            PackageInfo.LOGGER.log(ONE, "IOException while closing socket channel " + channel, e1);
                        }
                    }
                }
            };

            // Each call creates a new AsyncSelector and registers the same server channel with it.
            final AsyncSelector asyncSelector = new AsyncSelector(5000, 5000);
            asyncSelector.register(getServerSocketChannel(), SelectionKey.OP_ACCEPT, selectHandler);
        }

        @Override
        public String toString() {
            return "[PassivePeerAcceptor for: " + getLocalPeerInstance() + " with ServerSocketChannel: " + getServerSocketChannel() + "]";
        }
    }

    /**
     * An active acceptor that will wait for connections by polling.
     */
    public static final class PeerActiveAcceptor extends AbstractPeerAcceptor {

        /**
         * The active peer acceptor that will wait for connections actively by polling.
         */
        public PeerActiveAcceptor(final String hostName, final Instance localPeerInstance, final UUID groupUuid,
                                  final int minPortNumber, final int maxPortNumber, final int backlog,
                                  final SecurityDescription securityDescription, final ConnectionFactory connectionFactory) throws
                                                                                                                            IOException {
            super(hostName, localPeerInstance, groupUuid, minPortNumber, maxPortNumber, backlog, securityDescription, connectionFactory);
            PackageInfo.LOGGER.log(THREE, "PeerActiveAcceptor (" + localPeerInstance + ") constructed.");
        }

        /**
         * Accepts a new connection and constructs a full connection.
         *
         * @return null upon no accepted connection.
         */
        private Connection acceptAndConfigureConnection() throws IOException {
            // Because the server channel is non-blocking, this returns null when no connection is
            // pending, and no exception is thrown.
            final SocketChannel channel = getServerSocketChannel().accept();
            if (channel != null) {
                PackageInfo.LOGGER.log(FOUR, "Did accept() : " + channel);
                try {
                    final Connection connection = createConnection(channel);
                    return connection;
                } catch (IOException | RuntimeException e) {
                    // Setting up the accepted connection failed, so close the channel and give up.
                    PackageInfo.LOGGER.log(FOUR, "Closing socket " + channel + " because we caught an exception during bootstrap.", e);
                    // The accepted socket is closed before the original exception is rethrown to
                    // the caller.
                    channel.close();
                    throw e;
                }

            } else {
                return null;
            }
        }

        /**
         * Tries to accept one connection.
         *
         * @return the accepted connection, or null if none was accepted or an exception occurred.
         */
        public Connection activelyAccept() {
            // Exception is caught, not just IOException, so any failure also comes back as null. A
            // caller cannot tell "nothing pending" apart from "setup failed".
            try {
                return acceptAndConfigureConnection();
            } catch (Exception e) {
                // Exceptions, including IOExceptions thrown by acceptAndConfigureConnection(), are logged and turned into null
                PackageInfo.LOGGER.log(TWO, "Unexpected exception within activelyAccept()", e);
            }
            return null;
        }

        /**
         * A __blocking__ activelyAccept() based on polling.
         *
         * @param pollingIntervalMillis the scaling interval between polling attempts.
         * @param timeoutMillis         the maximum amount of time we should poll waiting for a connection.
         * @return the accepted connection.
         * @throws IOException a connection could not be acquired.
         */
        public Connection activelyAccept(final long pollingIntervalMillis, final long timeoutMillis) throws IOException {
            // These checks run only with assertions enabled. Without them, a non-positive timeout
            // still gives one attempt, one sleep and the final attempt, and a negative interval
            // makes Thread.sleep throw IllegalArgumentException.
            assert pollingIntervalMillis > 0L : "poll interval must be greater than 0 but is " + pollingIntervalMillis;
            assert timeoutMillis > 0L : "timeout must be greater than 0 but is " + timeoutMillis;
            assert pollingIntervalMillis <= timeoutMillis : "poll interval " + pollingIntervalMillis + " is greater than timeout " +
                                                            timeoutMillis + ". It'll still try twice.";

            PackageInfo.LOGGER.log(SIX, "Starting to poll on accept every " + pollingIntervalMillis + " ms for " + timeoutMillis + " ms");

            // For example, an interval of 100 ms and a timeout of 1000 ms gives about ten attempts
            // with a sleep after each, plus the final attempt after the deadline.
            final long beginAcceptTime = System.currentTimeMillis();
            Connection connection = null;
            do {
                // A failed handshake throws and ends polling at once. Only a null result, meaning
                // nothing pending, leads to another sleep.
                connection = acceptAndConfigureConnection();
                if (connection != null) {
                    return connection;
                }
                try {
                    Thread.sleep(pollingIntervalMillis);
                } catch (InterruptedException e) {
                    // if this interrupted cause is caught (as opposed to being interrupted elsewhere) it should appear as an IOException
                    final InterruptedIOException interruptedIOException = new InterruptedIOException(
                                                                                                    "Polling sleep interrupted on " +
                                                                                                    toString());
                    // InterruptedIOException has no constructor that takes a cause, so the cause
                    // is attached here.
                    interruptedIOException.initCause(e);
                    throw interruptedIOException;
                }

            } while (timeoutMillis > (System.currentTimeMillis() - beginAcceptTime));

            // One last try
            connection = acceptAndConfigureConnection();
            // The deadline has passed by this point. A connection that arrived during the last
            // sleep is still taken by the attempt above.
            if (connection != null) {
                return connection;
            } else {
                PackageInfo.LOGGER.log(TWO, "Failed to accept after " + timeoutMillis + " ms");

                // Timing out is reported as ConnectException, unlike an interrupt, which is
                // reported as InterruptedIOException.
                throw new ConnectException("Failed to accept after " + timeoutMillis + " ms");
            }
        }

        @Override
        public String toString() {
            return "[PeerActiveAcceptor for: " + getLocalPeerInstance() + " with ServerSocketChannel: " + getServerSocketChannel() + "]";
        }
    }

    /**
     * An active connector that will wait for connections by polling.
     */
    public static final class PeerConnector {

        /**
         * Local MATLAB peer instance object.
         */
        private final Instance fLocalPeerInstance;

        /**
         * Our id for the group.
         */
        private final UUID fGroupUuid;

        /**
         * A factory for creating connections.
         */
        private final ConnectionFactory fConnectionFactory;

        /**
         * Creates a connector that connects the local peer to remote peers of the group.
         *
         * @param localPeerInstance the instance reference of our local peer
         * @param groupUuid         the UUID of the group of peers which this objects local peer should connect to
         * @param connectionFactory a factory for producing connections which are an implementation of message passing interfaces
         */
        public PeerConnector(final Instance localPeerInstance, final UUID groupUuid,
                             final ConnectionFactory connectionFactory) throws IOException {
            fLocalPeerInstance = localPeerInstance;
            fGroupUuid = groupUuid;
            fConnectionFactory = connectionFactory;
            PackageInfo.LOGGER.log(THREE, "PeerConnector for " + fLocalPeerInstance + " constructed.");
        }

        /**
         * Creates and connects a socket channel.
         */
        private SocketChannel attemptToCreateSocketChannel(final SocketAddress socketAddress) throws IOException {
            final SocketChannel socketChannel = SocketChannel.open();
            final int[] sSOCKET_PERFORMANCE_PREFS = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            socketChannel.socket()
                         .setPerformancePreferences(sSOCKET_PERFORMANCE_PREFS[0],
                                                    sSOCKET_PERFORMANCE_PREFS[1],
                                                    sSOCKET_PERFORMANCE_PREFS[2]);
            // Nagle and blocking mode are set the same way as on accepted channels in
            // createConnection, so both ends of a peer channel behave alike.
            socketChannel.socket().setTcpNoDelay(false); // Turn on Nagle
            socketChannel.configureBlocking(true); // Turn off non-blocking, this is a private channel per remote peer
            try {
                PackageInfo.LOGGER.log(FOUR, "Trying to connect() : " + socketAddress);
                // The connect timeout is 10000 ms. If it expires, a SocketTimeoutException is
                // thrown, which createSocketChannel answers with one retry using a locally
                // resolved address.
                socketChannel.socket().connect(socketAddress, 10000);
                PackageInfo.LOGGER.log(FOUR, "Did connect() : " + socketAddress + " : " + socketChannel);
                return socketChannel;
            } catch (IOException e) {
                PackageInfo.LOGGER.log(TWO, "Failed to connect() : " + socketAddress, e);
                socketChannel.close();
                throw e;
            } catch (RuntimeException e) {
                PackageInfo.LOGGER.log(TWO, "Failed to connect() : " + socketAddress, e);
                socketChannel.close();
                throw e;
            }
        }

        /**
         * Resolves a possible host name of a remote peer locally before attempting to connect.
         *
         * @param socketAddress the possibly unresolved remote socket address
         */
        private InetSocketAddress resolveLocally(final SocketAddress socketAddress) throws ConnectException {
            // Only an InetSocketAddress carries a host name and port that can be resolved again.
            // Any other address fails as a ConnectException.
            if (!(socketAddress instanceof InetSocketAddress)) {
                throw new ConnectException("Unable to connect to remote peer at " + socketAddress + ". socketAddress is not an InetSocketAddress");
            }

            // Resolve locally before trying to connect
            final InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
            // A new address is built from the host name and port, so the name is looked up on this
            // host. If the lookup fails, the new address is unresolved and the following connect
            // fails again.
            return new InetSocketAddress(inetSocketAddress.getHostName(), inetSocketAddress.getPort());
        }

        /**
         * Resolves a possible host name of a remote peer locally before attempting to connect.
         *
         * @param socketAddress the possibly unresolved remote socket address to connect to
         * @return a connected socket channel
         * @throws IOException the connection could not be made, or the other end silently reset.
         */
        private SocketChannel resolveLocallyAndAttemptToCreateSocketChannel(final SocketAddress socketAddress) throws IOException {
            final InetSocketAddress inetSocketAddress = resolveLocally(socketAddress);
            PackageInfo.LOGGER.log(FOUR, "Resolved " + inetSocketAddress + " locally. Attempting to connect.");
            return attemptToCreateSocketChannel(inetSocketAddress);
        }

        /**
         * Creates and connects to a socket address, retrying with a locally resolved address on resolution or socket errors.
         *
         * @param socketAddress the possibly unresolved remote socket address to attempt and connect to
         * @return a connected socket channel
         * @throws IOException the connection could not be made, or the other end silently reset.
         */
        private SocketChannel createSocketChannel(final SocketAddress socketAddress) throws IOException {
            try {
                final SocketChannel channel = attemptToCreateSocketChannel(socketAddress);
                PackageInfo.LOGGER.log(FOUR, "Did connect() : " + socketAddress + " : " + channel);
                return channel;
            } catch (IOException e) {
                // Only socket, unknown-host and timeout errors get the single retry with a locally
                // resolved address. Other IOExceptions, and any failure of the retry itself,
                // propagate to the caller.
                if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                    return resolveLocallyAndAttemptToCreateSocketChannel(socketAddress);
                } else {
                    throw e;
                }
            } catch (UnresolvedAddressException e) {
                // An unresolved address is also retried once after resolving the name locally.
                return resolveLocallyAndAttemptToCreateSocketChannel(socketAddress);
            }

        }

        /**
         * Turns a raw connection in to a "full" connection, ready for use.
         */
        private Connection connectAndConfigureConnection(final SocketAddress targetSocketAddress) throws IOException {
            // The channel is already connected before the handshake starts. Connecting and
            // handshaking are separate steps, with separate failure paths.
            final SocketChannel channel = createSocketChannel(targetSocketAddress);
            try {
                final Instance remotePeerInstance = new HandShake(fLocalPeerInstance, fGroupUuid).connectHandShake(channel);

                return fConnectionFactory.createConnection(channel, remotePeerInstance);
            } catch (final HandShakeException hse) {
                PackageInfo.LOGGER.log(TWO, "Did not receive connection ACK correctly from " + channel, hse);
                channel.close();
                throw hse;
            } catch (IOException | RuntimeException e) {
                channel.close();
                throw e;
            }
        }

        public Connection activelyConnectTo(final SocketAddress targetSocketAddress) throws IOException {

            // Another attempt is made only when an attempt returns a null connection. Any
            // exception from an attempt leaves the loop at once.
            final int maxConnectAttempts = 5;
            int connectionAttemptCount = 0;
            while (connectionAttemptCount++ < maxConnectAttempts) {
                final Connection connection = connectAndConfigureConnection(targetSocketAddress);
                if (connection != null) {
                    return connection;
                }
            }

            PackageInfo.LOGGER.log(TWO, "Failed to connect to remote peer at " + targetSocketAddress);

            throw new ConnectException(
                                       "Unable to connect to remote peer at " + targetSocketAddress + " after " + maxConnectAttempts +
                                       " attempts.");
        }

        /**
         * Try to connect to this specific connection info.
         *
         * @param targetSocketAddress the target socket to connect to
         * @param pollingIntervalMillis the scaling interval between polling attempts.
         * @param timeoutMillis         the maximum amount of time we should poll waiting for a connection.
         * @return the established connection.
         * @throws IOException a connection could not be acquired.
         */
        public Connection activelyConnectTo(final SocketAddress targetSocketAddress, final long pollingIntervalMillis,
                                            final long timeoutMillis) throws IOException {
            // These checks run only with assertions enabled. Without them, a non-positive timeout
            // still gives one attempt, one sleep and the final attempt, and a negative interval
            // makes Thread.sleep throw IllegalArgumentException.
            assert pollingIntervalMillis > 0L : "poll interval must be greater than 0 but is " + pollingIntervalMillis;
            assert timeoutMillis > 0L : "timeout must be greater than 0 but is " + timeoutMillis;
            assert pollingIntervalMillis <= timeoutMillis : "poll interval " + pollingIntervalMillis + " is greater than timeout " +
                                                            timeoutMillis + ". It'll still try twice.";

            PackageInfo.LOGGER.log(SIX, "Starting to poll on accept every " + pollingIntervalMillis + " ms for " + timeoutMillis + " ms");
            final long beginAcceptTime = System.currentTimeMillis();
            // Here a ConnectException is logged and polling continues after a sleep. Other
            // IOExceptions, including handshake failures, end polling immediately.
            do {
                try {
                    final Connection connection = connectAndConfigureConnection(targetSocketAddress);
                    if (connection != null) {
                        return connection;
                    }
                } catch (ConnectException e) {
                    PackageInfo.LOGGER.log(TWO, "Could not connect to " + targetSocketAddress, e);
                }
                try {
                    Thread.sleep(pollingIntervalMillis);
                } catch (InterruptedException e) {
                    // if this interrupted cause is caught (as opposed to being interrupted elsewhere) it should appear as an IOException
                    final InterruptedIOException interruptedIOException = new InterruptedIOException("Polling sleep interrupted on " + toString());
                    interruptedIOException.initCause(e);
                    throw interruptedIOException;
                }

            } while (timeoutMillis > (System.currentTimeMillis() - beginAcceptTime));

            // One last try
            final Connection connection = connectAndConfigureConnection(targetSocketAddress);
            // The final attempt is outside the try, so a ConnectException from it reaches the
            // caller instead of the timeout message below.
            if (connection != null) {
                return connection;
            } else {
                PackageInfo.LOGGER.log(TWO, "Failed to connect to " + targetSocketAddress + " after " + timeoutMillis + " ms");
                throw new ConnectException("Failed to connect to " + targetSocketAddress + " after " + timeoutMillis + " ms");
            }
        }

        @Override
        public String toString() {
            return "[PeerConnector for " + fLocalPeerInstance + "]";
        }
    }
}
