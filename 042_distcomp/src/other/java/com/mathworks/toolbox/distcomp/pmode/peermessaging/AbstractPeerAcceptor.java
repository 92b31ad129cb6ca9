/*
 * Opens a nonblocking server socket for one local peer and binds it to the first usable port in a
 * configured range. It then publishes the host and the real bound port as connect information for
 * remote peers. Subclasses accept sockets through getServerSocketChannel and pass each one to
 * createConnection. createConnection switches the socket to blocking mode and hands it to a
 * connection factory built from the accept information's security description. Every construction
 * failure after the channel is opened closes the channel before the exception leaves, and close()
 * releases it later. The nested enum and exception classes map each failure to a MATLAB error ID,
 * a resource bundle key and message arguments.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Abstract base class for components responsible for passively accepting connections for a peer.
 * 
 */
public abstract class AbstractPeerAcceptor {

    // ----------------------------------------------------------------------------------------------
    // Member Data
    // ----------------------------------------------------------------------------------------------

    // The channel that is passively listening for connections
    private final ServerSocketChannel fServerSocketChannel;

    // Which local peer is the channel listening on behalf of?
    private final Instance fLocalPeerInstance;

    // Information to use for accepting connections
    private final ServerSocketAcceptInfo fAcceptInfo;

    // Information to accompany accept to enable it to be connected to
    private final ServerSocketConnectInfo fInfoToConnect;

    // The factory for creating new connections on this side.
    private final ConnectionFactory fConnectionFactory;

    /**
     * Construct a new AbstractPeerAcceptor for the specified local peer.
     * 
     * @throws CouldNotOpenServerSocketChannelException
     * @throws CouldNotConfigureNonblockingServerSocketChannelException
     * @throws CouldNotBindServerSocketChannelToPortsException
     * @throws CouldNotBindServerSocketChannelToOnePortException
     * @throws CouldNotBindServerSocketChannelGeneralException
     */
    AbstractPeerAcceptor(final String localHostName,
            final Instance localPeerInstance, final ServerSocketAcceptInfo acceptInfo)
            throws InitializeServerSocketChannelException {

        // Validate inputs
        if ((null == localHostName) || ("".equals(localHostName))) {
            // Checked before any channel is opened, so a null or empty hostname leaves nothing to
            // clean up; the hostname later becomes part of the connect info given to other peers.
            final String msg = getClass().getSimpleName()
                    + ": hostname must be defined, but hostname is '" + localHostName + "'";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, msg);
            throw new IllegalArgumentException(msg);
        }

        // The connection factory below is built before the channel exists, so an exception from
        // the security description leaves no socket to close.
        fLocalPeerInstance = localPeerInstance;
        fAcceptInfo = acceptInfo;

        // Make connection factory
        fConnectionFactory = fAcceptInfo.getAcceptorSecurityDescription()
                .createConnectionFactoryForAcceptor();

        // Create a new, unconfigured server socket channel.
        try {
            // Opened outside the try below: if opening fails there is no channel to close, and the
            // final field must be definitely assigned before the catch clauses can refer to it.
            fServerSocketChannel = ServerSocketChannel.open();
        } catch (final IOException ioe) {
            // Something is wrong and we can't open a server socket channel, so bail.
            throw new CouldNotOpenServerSocketChannelException(localHostName,
                    localPeerInstance, ioe);
        }

        // Configure the new socket for maximum connectivity and performance.
        try {
            // The three values are passed positionally as the relative importance of connection
            // time, latency and bandwidth, which is the argument order of
            // ServerSocket.setPerformancePreferences; they only take effect if set before bind.
            final int[] sSOCKET_PERFORMANCE_PREFS = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            fServerSocketChannel.socket().setPerformancePreferences(
                    sSOCKET_PERFORMANCE_PREFS[0], sSOCKET_PERFORMANCE_PREFS[1],
                    sSOCKET_PERFORMANCE_PREFS[2]);

            // Make the channel nonblocking
            try {
                // In nonblocking mode, accept on this channel returns null at once when no
                // connection is pending instead of waiting.
                fServerSocketChannel.configureBlocking(false);
            } catch (final IOException ioe) {
                // Something is wrong and we can't configure the server socket channel, so bail.
                throw new CouldNotConfigureNonblockingServerSocketChannelException(
                        localHostName, localPeerInstance, ioe);
            }

            // Now bind to the first useable port in the specified range.
            InetAddress inetAddressToBindTo = null; // null == "any local address"
            boolean successfullyBound = false;
            // Only the first failure that is not a BindException is kept, so the general exception
            // reports the earliest problem port; later ones are just logged.
            IOException ioException = null;
            int badPort = Integer.MIN_VALUE; // Only used if ioException != null
            // Candidate ports start at minPort+portOffset and step by portStep up to maxPort
            // inclusive. For example, min 1000, offset 2, step 3 and max 1010 try 1002, 1005 and
            // 1008, then stop when port reaches 1011. If the start already exceeds maxPort, the
            // loop never runs and the range exception below is thrown.
            int port = fAcceptInfo.getMinPort() + fAcceptInfo.getPortOffset();
            // Stops at the first successful bind, so the channel ends up bound to at most one
            // port.
            while (!successfullyBound && (port <= fAcceptInfo.getMaxPort())) {
                final InetSocketAddress inetSocketAddress = new InetSocketAddress(
                        inetAddressToBindTo, port);

                PackageInfo.LOGGER.log(DistcompLevel.SIX,
                        "AbstractPeerAcceptor for " + fLocalPeerInstance
                                + " to be bound to " + inetSocketAddress
                                + " with backlog " + fAcceptInfo.getBacklog());
                // BindException is a subclass of IOException, so its catch must come first. It
                // signals an address in use or not assignable, and the loop simply moves on, while
                // any other IOException is also remembered.
                try {
                    fServerSocketChannel.socket().bind(inetSocketAddress,
                            fAcceptInfo.getBacklog());

                    // Exit loop since found a good one
                    successfullyBound = true;
                } catch (final BindException be) {
                    // In this case, try the next port (so don't bother
                    // recording the cause of this exception)
                    PackageInfo.LOGGER.log(DistcompLevel.SIX,
                            "AbstractPeerAcceptor for " + fLocalPeerInstance
                                    + " failed to bind to "
                                    + inetSocketAddress, be);

                    port += fAcceptInfo.getPortStep();
                } catch (final IOException ioe) {
                    // Record the cause of this exception (and which port it was at),
                    // in case all bind attempts fail.
                    PackageInfo.LOGGER.log(DistcompLevel.THREE,
                            "AbstractPeerAcceptor for " + fLocalPeerInstance
                                    + " failed to bind to "
                                    + inetSocketAddress, ioe);

                    // See whether this is the first we've detected, and, if so, store it.
                    if (ioException == null) {
                        ioException = ioe;
                        badPort = port;
                    }
                    port += fAcceptInfo.getPortStep();
                }
            } // end while

            // And if no useable port, throw appropriate exception
            if (!successfullyBound) {
                // Any recorded IOException takes priority and reports its port. Otherwise every
                // attempt failed with BindException, or none was made, and the message depends
                // only on whether the start port equals maxPort, meaning a range of exactly one
                // port.
                if (ioException != null) {
                    // Some exception occurred during a bind
                    throw new CouldNotBindServerSocketChannelGeneralException(
                            localHostName, localPeerInstance, badPort,
                            ioException);
                } else if ((fAcceptInfo.getMinPort() + fAcceptInfo
                        .getPortOffset()) == fAcceptInfo.getMaxPort()) {
                    // Only had one port to try
                    throw new CouldNotBindServerSocketChannelToOnePortException(
                            localHostName, localPeerInstance, acceptInfo);
                } else {
                    // Had a range of ports to try
                    throw new CouldNotBindServerSocketChannelToPortsException(
                            localHostName, localPeerInstance, acceptInfo);
                }
            }

            // Obtain the real port and build our info for subsequent connectors
            final int boundPort = fServerSocketChannel.socket()
                    .getLocalPort();
            // The port comes from the bound socket, not from the loop variable. The connector
            // security description is derived from the acceptor's own description, and the
            // handshake timeout and connect attempts are copied from the accept info.
            fInfoToConnect = new ServerSocketConnectInfo(localHostName,
                    boundPort, fAcceptInfo.getGroupUUID(), fAcceptInfo
                            .getAcceptorSecurityDescription()
                            .createConnectorSecurityDescription(), fAcceptInfo
                            .getHandShakeTimeout(), fAcceptInfo
                            .getConnectAttempts());

            PackageInfo.LOGGER.log(DistcompLevel.THREE,
                    "AbstractPeerAcceptor for " + fLocalPeerInstance
                            + " constructed using "
                            + fInfoToConnect.getSocketAddress());
        } catch (final InitializeServerSocketChannelException i) {
            // Close the server socket channel before propagating.
            safeCloseServerSocketChannel(fServerSocketChannel);
            // The half-built object never reaches the caller, so this is the only place the open
            // channel can be closed; the same exception is then rethrown unchanged.
            throw i; // NB rethrow
        } catch (final RuntimeException e) {
            safeCloseServerSocketChannel(fServerSocketChannel);
            // Unchecked exceptions get the same cleanup. No other checked exception can reach this
            // point, because every IOException path above is caught and wrapped.
            throw e; // NB rethrow
        }
    }

    // ----------------------------------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------------------------------

    /**
     * Get the reference information for passively accepting connections.
     * 
     * @return Info for connecting to the server socket.
     */
    public ServerSocketConnectInfo getInfoToConnect() {
        // Returns the instance fixed during construction, the same one on every call.
        PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "getInfoToConnect() will return " + fInfoToConnect);
        return fInfoToConnect;
    }

    /**
     * Close this acceptor, freeing any and all related resources.
     */
    public void close() {
        // Safe to call more than once: closing an already closed channel has no effect, and an
        // IOException is logged rather than thrown.
        safeCloseServerSocketChannel(fServerSocketChannel);
    }

    // ----------------------------------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------------------------------

    /**
     * Safely close a ServerSocketChannel, swallowing any exceptions.
     */
    private static void safeCloseServerSocketChannel(
            final ServerSocketChannel channel) {
        // Never throws IOException, so the constructor's catch blocks can call it without
        // replacing the exception they are about to rethrow.
        try {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Closing " + channel);
            channel.close();
        } catch (final IOException i) {
            PackageInfo.LOGGER
                    .log(DistcompLevel.FOUR,
                            "IOException closing server socket channel", i);
        }
    }

    // ======================================================================
    // BEGIN: Shared, protected API
    // ======================================================================

    protected Instance getLocalPeerInstance() {
        return fLocalPeerInstance;
    }

    /**
     * Subclasses accept from this channel; because it was made nonblocking during construction,
     * accept returns null when nothing is pending.
     */
    protected ServerSocketChannel getServerSocketChannel() {
        return fServerSocketChannel;
    }

    /**
     * Turns an accepted socket into a Connection for the local peer. IOExceptions from configuring
     * the socket are wrapped in CouldNotConfigureSocketChannelException, while a
     * HandShakeException from the factory passes straight to the caller.
     */
    protected Connection createConnection(final SocketChannel socketChannel)
            throws HandShake.HandShakeException,
            CouldNotConfigureSocketChannelException {

        PackageInfo.LOGGER.log(DistcompLevel.SIX, fLocalPeerInstance
                .toString()
                + " " + socketChannel + " about to be configured.");

        // Configure the new connection.
        try {
            // false keeps Nagle's algorithm on, so small writes may be coalesced before sending.
            socketChannel.socket().setTcpNoDelay(false);

            // And ensure data transferred using blocking api
            socketChannel.configureBlocking(true);
        } catch (final IOException ioe) {
            throw new CouldNotConfigureSocketChannelException(socketChannel,
                    ioe);
        }

        PackageInfo.LOGGER.log(DistcompLevel.SIX, fLocalPeerInstance
                .toString()
                + " " + socketChannel + " configured.");
        // Created Connection as being accepted on our side (could throw HandShakeException)
        return fConnectionFactory.createConnection(socketChannel,
                fLocalPeerInstance, fAcceptInfo, false);
    }

    // ======================================================================
    // BEGIN: Error handling API
    // ======================================================================

    public static enum AbstractPeerAcceptorErrorCode implements
            I18nMatlabIdentifiedMessageCreator {

        // -------------------------------------------------------------------------
        // Error codes related to server-socket-intialization exceptions
        // (belonging to subclass InitializeServerSocketChannelException)
        // -------------------------------------------------------------------------

        CouldNotOpenServerSocketChannel,
        CouldNotConfigureNonblockingServerSocketChannel,
        CouldNotBindServerSocketChannelToPorts,
        CouldNotBindServerSocketChannelToOnePort,
        CouldNotBindServerSocketChannelGeneralException,

        // -------------------------------------------------------------------------
        // Error codes related to other exceptions
        // -------------------------------------------------------------------------
        CouldNotCreateAsyncSelectorException,
        CouldNotConfigureSocketChannelException,
        CouldNotAcceptException,
        ActivelyAcceptInterruptedException;

        /**
         * The prefixes are joined to the constant name. For CouldNotAcceptException, the MATLAB ID
         * is parallel:peermessaging:CouldNotAcceptException and the bundle key is
         * parallel.peermessaging.CouldNotAcceptException, looked up in the RES_peermessaging
         * bundle. Renaming a constant changes both strings.
         */
        private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.peermessaging.resources.RES_peermessaging";
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.peermessaging.";
        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:peermessaging:";

        @Override
        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + this.toString();
        }

        @Override
        public String getResourceBundleName() {
            return RESOURCE_BASE_NAME;
        }

        @Override
        public String getBundleKey() {
            return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
        }

        @Override
        public String createMessage(final Object... args) {
            return MessageGenerator.createMessage(this, false, args);
        }

        @Override
        public String createLocalizedMessage(final Object... args) {
            return MessageGenerator.createLocalizedMessage(this, false, args);
        }
    }

    /**
     * Common base for failures while opening, configuring or binding the server channel; it keeps
     * the hostname and peer for the subclasses' message arguments. The constructor taking an
     * IOException keeps it as the cause. The private one has no cause, is reachable by the nested
     * subclasses in this file, and serves the bind failures where the range was exhausted.
     */
    public static abstract class InitializeServerSocketChannelException extends
            PeerMessagingException {

        private final String fLocalHostname;
        private final Instance fLocalPeerInstance;

        InitializeServerSocketChannelException(
                final AbstractPeerAcceptorErrorCode code,
                final String localHostname, final Instance localPeerInstance,
                final IOException ioe) {
            super(code, ioe);
            fLocalHostname = localHostname;
            fLocalPeerInstance = localPeerInstance;
        }

        private InitializeServerSocketChannelException(
                final AbstractPeerAcceptorErrorCode code,
                final String localHostname, final Instance localPeerInstance) {
            super(code);
            fLocalHostname = localHostname;
            fLocalPeerInstance = localPeerInstance;
        }

        public String getLocalHostname() {
            return fLocalHostname;
        }

        public Instance getLocalPeerInstance() {
            return fLocalPeerInstance;
        }

    }

    /**
     * Message arguments are the hostname and the local peer instance; the IOException from open is
     * carried only as the cause.
     */
    public static final class CouldNotOpenServerSocketChannelException extends
            InitializeServerSocketChannelException {
        private CouldNotOpenServerSocketChannelException(
                final String localHostname, final Instance localPeerInstance,
                final IOException ioe) {
            super(
                    AbstractPeerAcceptorErrorCode.CouldNotOpenServerSocketChannel,
                    localHostname, localPeerInstance, ioe);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getLocalHostname(), getLocalPeerInstance() };
        }
    }

    /**
     * Same two message arguments as the open failure; raised when switching the new channel to
     * nonblocking mode throws.
     */
    public static final class CouldNotConfigureNonblockingServerSocketChannelException
            extends InitializeServerSocketChannelException {
        private CouldNotConfigureNonblockingServerSocketChannelException(
                final String localHostname, final Instance localPeerInstance,
                final IOException ioe) {
            super(
                    AbstractPeerAcceptorErrorCode.CouldNotConfigureNonblockingServerSocketChannel,
                    localHostname, localPeerInstance, ioe);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getLocalHostname(), getLocalPeerInstance() };
        }
    }

    /**
     * Raised when every candidate port failed with BindException. The arguments are hostname,
     * peer, first port tried, maxPort and portStep; with the earlier example the last three would
     * be 1002, 1010 and 3.
     */
    public static final class CouldNotBindServerSocketChannelToPortsException
            extends InitializeServerSocketChannelException {
        private final ServerSocketAcceptInfo fAcceptInfo;

        private CouldNotBindServerSocketChannelToPortsException(
                final String localHostname, final Instance localPeerInstance,
                final ServerSocketAcceptInfo acceptInfo) {
            super(
                    AbstractPeerAcceptorErrorCode.CouldNotBindServerSocketChannelToPorts,
                    localHostname, localPeerInstance);
            fAcceptInfo = acceptInfo;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] { getLocalHostname(), getLocalPeerInstance(),
                    (fAcceptInfo.getMinPort() + fAcceptInfo.getPortOffset()),
                    fAcceptInfo.getMaxPort(), fAcceptInfo.getPortStep(), };
        }
    }

    /**
     * Used when the range holds a single port, so only that port follows the hostname and peer in
     * the arguments.
     */
    public static final class CouldNotBindServerSocketChannelToOnePortException
            extends InitializeServerSocketChannelException {
        private final ServerSocketAcceptInfo fAcceptInfo;

        private CouldNotBindServerSocketChannelToOnePortException(
                final String localHostname, final Instance localPeerInstance,
                final ServerSocketAcceptInfo acceptIinfo) {
            super(
                    AbstractPeerAcceptorErrorCode.CouldNotBindServerSocketChannelToOnePort,
                    localHostname, localPeerInstance);
            fAcceptInfo = acceptIinfo;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {
                    getLocalHostname(),
                    getLocalPeerInstance(),
                    (fAcceptInfo.getMinPort() + fAcceptInfo.getPortOffset()), };
        }
    }

    /**
     * Raised when at least one bind failed with an IOException other than BindException; the port
     * is the one where the first such failure happened.
     */
    public static final class CouldNotBindServerSocketChannelGeneralException
            extends InitializeServerSocketChannelException {
        // Record details of one port that failed
        private final int fProblemPort;

        private CouldNotBindServerSocketChannelGeneralException(
                final String localHostname, final Instance localPeerInstance,
                final int problemPort, final IOException ioe) {
            super(
                    AbstractPeerAcceptorErrorCode.CouldNotBindServerSocketChannelGeneralException,
                    localHostname, localPeerInstance, ioe);

            fProblemPort = problemPort;

        }

        @Override
        protected Object[] getMessageArguments() {
            // getCause is non-null here because this class is only constructed with the first
            // recorded IOException; its localized text follows the port in the arguments.
            return new Object[] { getLocalHostname(), getLocalPeerInstance(),
                    fProblemPort, getCause().getLocalizedMessage(), };
        }
    }

    /**
     * Raised by createConnection when an accepted socket cannot be configured; the socket's local
     * and remote addresses are captured when the exception is created.
     */
    public final static class CouldNotConfigureSocketChannelException extends
            PeerMessagingException {

        // The remote socket address of the channel
        private final InetSocketAddress fRemoteSocketAddress;

        // The local socket address to which we were bound
        private final InetSocketAddress fLocalSocketAddress;

        // ------------------------------------------------------------------------------------------
        // Construction
        // ------------------------------------------------------------------------------------------

        private CouldNotConfigureSocketChannelException(
                final SocketChannel socketChannel, final IOException ioe) {
            super(
                    AbstractPeerAcceptorErrorCode.CouldNotConfigureSocketChannelException,
                    ioe);

            // We avoid storing the actual socketChannel, and keep only its
            // socket addresses.
            fLocalSocketAddress = (InetSocketAddress) socketChannel.socket()
                    .getLocalSocketAddress();

            // And this one's remote address
            fRemoteSocketAddress = (InetSocketAddress) socketChannel.socket()
                    .getRemoteSocketAddress();
        }

        // ------------------------------------------------------------------------------------------
        // Implemented PeerMessagingException.getMessageArguments()
        // ------------------------------------------------------------------------------------------
        @Override
        protected Object[] getMessageArguments() {
            // Argument order is remote address, local address, then the localized text of the
            // IOException passed to the constructor.
            return new Object[] { fRemoteSocketAddress, fLocalSocketAddress,
                    getCause().getLocalizedMessage(), };
        }

    }

} // End class AbstractPeerAcceptor
