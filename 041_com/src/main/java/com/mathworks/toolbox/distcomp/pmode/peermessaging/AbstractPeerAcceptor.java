/*
 * Opens a listening server socket channel on the first port it can bind from a configured list,
 * then turns accepted socket channels into connections for the local peer. The constructor first
 * copies the accept info with a reasonable deadline. It then rejects an empty hostname, builds one
 * connection factory from the acceptor security description, and binds. Once bound,
 * getInfoToConnect gives peers the hostname and the actual bound port. createConnection switches
 * an accepted channel to blocking mode and passes it to the subclass's
 * createConnectionWithFactory. The bound channel stays open until close, and each binding failure
 * is reported through the nested exception types.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public abstract class AbstractPeerAcceptor implements AcceptorOrConnector {
    
    /**
     * Reassigned to a fresh channel for each port tried in bindToPort; after construction succeeds
     * it holds the single bound, open, non-blocking channel, and each channel that failed has
     * already been closed.
     */
    private ServerSocketChannel fServerSocketChannel;

    private final Instance fLocalPeerInstance;
    private final ServerSocketAcceptInfo fAcceptInfo;
    /**
     * Set only when a bind succeeds, and a failed bind makes the constructor throw, so every
     * constructed acceptor has this value with the real bound port.
     */
    private ServerSocketConnectInfo fInfoToConnect;
    /**
     * Built once in the constructor and reused for every connection accepted on this channel.
     */
    private final ConnectionFactory fConnectionFactory;
    
    //---------------------------------------------------------------------------------
    // CONSTRUCTION OF THIS BASE CLASS - start
    //---------------------------------------------------------------------------------
    AbstractPeerAcceptor(final String hostname, final Instance localPeerInstance, final ServerSocketAcceptInfo info) throws InitializeServerSocketChannelException {
        
        // copy the info, ensuring it has a reasonable deadline
        ServerSocketAcceptInfo copiedInfo = info.createCopyWithReasonableDeadline();
        
        // A null or empty hostname is logged at level TWO and rejected with
        // IllegalArgumentException before any socket is opened; the info has already been copied
        // at this point, so a null info fails earlier with a NullPointerException.
        if (null == hostname || hostname.isEmpty()) {
            String message = getClass().getSimpleName() + ": hostname must be defined, but hostname is '" + hostname + "'";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, message);
            throw new IllegalArgumentException(message);
        }
        
        fLocalPeerInstance = localPeerInstance;
        fAcceptInfo = copiedInfo;
        // Derived from the copied info rather than the caller's, so the factory and fAcceptInfo
        // describe the same settings.
        fConnectionFactory = copiedInfo.getAcceptorSecurityDescription().createConnectionFactoryForAcceptor();
        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.FOUR)) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AbstractPeerAcceptor for " + hostname + " " + fAcceptInfo);
        }
        // Binding runs last because bindToPort reads fAcceptInfo and fLocalPeerInstance and sets
        // fServerSocketChannel and fInfoToConnect.
        bindToPort(hostname);
        
    }

    /**
     * Tries each port from getPortsToTry in order, opening a fresh channel per attempt and keeping
     * the first that binds; a BindException just moves on, other IOExceptions are remembered.
     * Example: ports 5000 and 5001, where 5000 throws BindException, so its channel is closed and
     * 5001 binds and breaks out with the channel left open. If none bind, the first general
     * failure wins over the plain "no free port" exception.
     */
    private void bindToPort(final String hostname) throws CouldNotOpenServerSocketChannelException,
            CouldNotConfigureNonblockingServerSocketChannelException,
            CouldNotBindServerSocketChannelGeneralException,
            CouldNotBindServerSocketChannelToPortsException {
    
        boolean wasBound = false;
        IOException bindGeneralException = null;
        // Placeholder that is only read when bindGeneralException is non-null, and both are
        // assigned together.
        int generalErrorPort = Integer.MIN_VALUE;

        for (final int port : fAcceptInfo.getPortsToTry()) {
            
            // a fresh server socket channel is opened for each port we try to bind to
            try {
                // A failure to open aborts the whole loop at once rather than trying later ports;
                // channels from earlier attempts are already closed.
                fServerSocketChannel = ServerSocketChannel.open();
            } catch (IOException e) {
                throw new CouldNotOpenServerSocketChannelException(hostname, fLocalPeerInstance, e);
            }
            
            try {
                // Reads indexes 0, 1 and 2, so the constant must hold at least three values;
                // performance preferences only take effect if set before bind.
                final int[] sSOCKET_PERFORMANCE_PREFS = IoConstants.sSOCKET_PERFORMANCE_PREFS;
                fServerSocketChannel.socket().setPerformancePreferences(sSOCKET_PERFORMANCE_PREFS[0], sSOCKET_PERFORMANCE_PREFS[1], sSOCKET_PERFORMANCE_PREFS[2]);

                try {
                    // Non-blocking, so an accept on this channel returns null instead of waiting
                    // when no connection is pending.
                    fServerSocketChannel.configureBlocking(false);
                } catch (IOException e) {
                    throw new CouldNotConfigureNonblockingServerSocketChannelException(hostname, fLocalPeerInstance, e);
                }

                // Binds to the wildcard address with only the port; the hostname is used just for
                // the connect info and messages. Port 0 lets the system choose a free port.
                final InetSocketAddress socketAddress = new InetSocketAddress(port);
                
                if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "AbstractPeerAcceptor for " + fLocalPeerInstance + " to be bound to " + socketAddress + " with backlog " + fAcceptInfo.getBacklog());
                }
                
                try {
                    // Set before bind so a port whose earlier connections are still in TIME_WAIT
                    // can be bound again.
                    fServerSocketChannel.socket().setReuseAddress(true);
                    fServerSocketChannel.socket().bind(socketAddress, fAcceptInfo.getBacklog());
                    wasBound = true;
                    
                } catch (BindException e) {
                    // BindException is a subclass of IOException, so it must be caught before the
                    // general IOException clause below.
                    if (PackageInfo.LOGGER.isLoggable(DistcompLevel.FOUR)) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AbstractPeerAcceptor for " + fLocalPeerInstance + " failed to bind to " + socketAddress);
                    }
                    // this is normal - no need to report this scenario within this class
                }  catch (IOException e) {
                    if (PackageInfo.LOGGER.isLoggable(DistcompLevel.FOUR)) {
                        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "AbstractPeerAcceptor for " + fLocalPeerInstance + " failed to bind to " + socketAddress, e);
                    }
                    // Only the first general failure and its port are kept, so the later exception
                    // reports the earliest problem.
                    if (null == bindGeneralException) {
                        // keep the first general exception, do not overwrite it with later ones
                        bindGeneralException = e;
                        generalErrorPort = port;
                    }
                }
                
                if (wasBound) {
                    // -------------------------------------------------------------------------------------
                    // IMPORTANT - if we bound without failure, fServerSocketChannel must be left open
                    // so that connections can be accepted on it
                    // -------------------------------------------------------------------------------------
                    
                    // the actual bound port might be different from our requested port (if we requested port 0)
                    final int actualBoundPort = fServerSocketChannel.socket().getLocalPort();
                    // Example: requested port 0, and the system assigns 51234, so the connect info
                    // carries 51234 rather than 0.
                    fInfoToConnect = ServerSocketConnectInfo.createServerSocketConnectInfo(fAcceptInfo, hostname, actualBoundPort);
                    
                    if (PackageInfo.LOGGER.isLoggable(DistcompLevel.THREE)) {
                        PackageInfo.LOGGER.log(DistcompLevel.THREE, "AbstractPeerAcceptor for " + fLocalPeerInstance + " constructed using " + fInfoToConnect.getSocketAddress());
                    }
                    
                    // Leaving the loop here skips the close at the end of the loop body, which
                    // keeps the bound channel open.
                    break;
                }
                
            } catch (final InitializeServerSocketChannelException|RuntimeException e) {
                // any problem means this server socket needs to be closed before the exception propagates
                safeCloseServerSocketChannel(fServerSocketChannel);
                throw e;
            }

            // the channel for this port could not be bound, close it before trying the next port
            safeCloseServerSocketChannel(fServerSocketChannel);
        }

        // A general IO failure on any port takes precedence over reporting that every port was in
        // use.
        if (!wasBound) {
            if (null != bindGeneralException) {
                throw new CouldNotBindServerSocketChannelGeneralException(hostname, fLocalPeerInstance, generalErrorPort, bindGeneralException);
            } else {
                throw new CouldNotBindServerSocketChannelToPortsException(hostname, fLocalPeerInstance, fAcceptInfo);
            }
        }
                
    }

        
    
    //---------------------------------------------------------------------------------
    // CONSTRUCTION OF THIS BASE CLASS - end
    //---------------------------------------------------------------------------------
    
    public ServerSocketConnectInfo getInfoToConnect() {
        // Logs at level TWO on every call, without an isLoggable check.
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "getInfoToConnect() will return " + fInfoToConnect);
        return fInfoToConnect;
    }

    ServerSocketAcceptInfo getAcceptInfo() {
        return fAcceptInfo;
    }
    
    Instance getLocalPeerInstance() {
        return fLocalPeerInstance;
    }
    
    /**
     * Returns the bound non-blocking channel, which subclasses accept on; after close it is a
     * closed channel.
     */
    ServerSocketChannel getServerSocketChannel() {
        return fServerSocketChannel;
    }

    
    //---------------------------------------------------------------------------------
    // CONNECTIONS - establishes connections
    //---------------------------------------------------------------------------------
    Connection createConnection(final SocketChannel socketChannel) throws HandShake.HandShakeException, CouldNotConfigureSocketChannelException {
        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, fLocalPeerInstance.toString() + " " + socketChannel + " about to be configured.");
        }
        try {
            // Nagle's algorithm is left enabled and the accepted channel is made blocking, unlike
            // the non-blocking server channel; a configuration failure is wrapped together with
            // the channel's addresses.
            socketChannel.socket().setTcpNoDelay(false);
            socketChannel.configureBlocking(true);
        } catch (IOException e) {
            throw new CouldNotConfigureSocketChannelException(socketChannel, e);
        }
        if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, fLocalPeerInstance.toString() + " " + socketChannel + " configured.");
        }
        
        // The shared factory, the local instance and the copied accept info go to the subclass,
        // which performs the hand shake and may throw HandShakeException.
        return  createConnectionWithFactory(fConnectionFactory, socketChannel, fLocalPeerInstance, fAcceptInfo);
    }

    /** Creates the connection for a configured socket channel using the given factory.
     * @param conectionFactory the factory used to create the connection
     * @throws HandShake.HandShakeException if the hand shake fails */
    abstract Connection createConnectionWithFactory(final ConnectionFactory conectionFactory, final SocketChannel socketChannel, final Instance localPeerInstance, final ServerSocketAcceptInfo acceptInfo) throws HandShake.HandShakeException;
    
    @Override
    public void close() {
        // Delegates to safeCloseServerSocketChannel, so an IOException on close is logged rather
        // than thrown.
        safeCloseServerSocketChannel(fServerSocketChannel);
    }
    
    /**
     * Shared by close and by bindToPort's cleanup paths; it swallows an IOException after logging
     * it at level FOUR.
     */
    private static void safeCloseServerSocketChannel(final ServerSocketChannel serverSocketChannel) {
        try {
            if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Closing " + serverSocketChannel);
            }
            serverSocketChannel.close();
        } catch (IOException e) {
            if (PackageInfo.LOGGER.isLoggable(DistcompLevel.FOUR)) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "IOException closing server socket channel", e);
            }
        }
    }
        
    //---------------------------------------------------------------------------------
    // EXCEPTIONS - connections
    //---------------------------------------------------------------------------------
    
    public static final class CouldNotConfigureSocketChannelException extends PeerMessagingException {
        
        private static final long serialVersionUID = 7144351293892806023L;
        
        private final InetSocketAddress fRemoteSocketAddress;
        private final InetSocketAddress fLocalSocketAddress;

        private CouldNotConfigureSocketChannelException(final SocketChannel socketChannel, final IOException ioException) {
            super(ioException);
            // Addresses are captured while the channel is at hand so the messages can be built
            // later from the stored values.
            fLocalSocketAddress = (InetSocketAddress) socketChannel.socket().getLocalSocketAddress();
            fRemoteSocketAddress = (InetSocketAddress) socketChannel.socket().getRemoteSocketAddress();
        }

        
        @Override
        protected BaseMsgID getFilledMessage() {
            // The message is built on demand from the cause's message; the localized variant uses
            // the cause's localized message instead.
            return new peermessaging.SocketChannelConfigurationFailed(getCause().getMessage(), fRemoteSocketAddress.toString(), fLocalSocketAddress.toString());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.SocketChannelConfigurationFailed(getCause().getLocalizedMessage(), fRemoteSocketAddress.toString(), fLocalSocketAddress.toString());
        }
    }
    
    /**
     * Common supertype of every checked exception thrown while binding, which lets the multi-catch
     * in bindToPort close the channel before rethrowing any of them.
     */
    public static abstract class InitializeServerSocketChannelException extends PeerMessagingException {
        
        private static final long serialVersionUID = 8463456465691632224L;

        InitializeServerSocketChannelException(final IOException ioException) {
            super(ioException);
        }


        /**
         * No-cause constructor, used by the exception for "no port could be bound", which has no
         * IOException to wrap.
         */
        private InitializeServerSocketChannelException() {
        }
    }
    
    public static final class CouldNotOpenServerSocketChannelException extends InitializeServerSocketChannelException {
        
        private static final long serialVersionUID = 8360454308405902446L;
        
        private final BaseMsgID fMessageID;

        private CouldNotOpenServerSocketChannelException(final String hostname, final Instance localPeerInstance, final IOException ioException) {
            super(ioException);
            // The message ID is built once here and returned for both the plain and the localized
            // message.
            fMessageID = new peermessaging.SocketChannelOpeningFailed(localPeerInstance.toString(), hostname);
        }

        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    public static final class CouldNotConfigureNonblockingServerSocketChannelException extends InitializeServerSocketChannelException {
        
        private static final long serialVersionUID = -5001989238871195896L;
        
        private final BaseMsgID fMessageID;

        private CouldNotConfigureNonblockingServerSocketChannelException(final String hostname, final Instance localPeerInstance, final IOException ioException) {
            super(ioException);
            // Same pattern as the open failure: one message ID fixed at construction and returned
            // by both accessors.
            fMessageID = new peermessaging.NonblockingServerSocketChannelNotConfigured(localPeerInstance.toString(), hostname);
        }

        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    public static final class CouldNotBindServerSocketChannelToPortsException extends InitializeServerSocketChannelException {
        
        private static final long serialVersionUID = -7377612863586743851L;
        
        private final BaseMsgID fMessageID;

        private CouldNotBindServerSocketChannelToPortsException(final String hostname, final Instance localPeerInstance, final ServerSocketAcceptInfo acceptInfo) {
            super();
            // Reports the min and max port of the accept info as the tried range, rather than
            // listing each port.
            fMessageID = new peermessaging.CouldNotBindServerSocketChannelToPorts(localPeerInstance.toString(), hostname, Integer.toString(acceptInfo.getMinPort()), Integer.toString(acceptInfo.getMaxPort()));
        }

        
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    public static final class CouldNotBindServerSocketChannelGeneralException extends InitializeServerSocketChannelException {
        
        private static final long serialVersionUID = 3352946511730379965L;
        
        private final String fLocalHostname;
        private final Instance fLocalPeerInstance;
        private final int fProblemPort;

        private CouldNotBindServerSocketChannelGeneralException(final String localHostname, final Instance localPeerInstance, final int problemPort, final IOException ioException) {
            super(ioException);
            fLocalHostname = localHostname;
            fLocalPeerInstance = localPeerInstance;
            // Fields are stored so the message can be rebuilt later together with the cause's
            // current message.
            fProblemPort = problemPort;
        }

        
        @Override
        protected BaseMsgID getFilledMessage() {
            // Built on demand so the plain and localized variants can each take the matching text
            // from the cause.
            return new peermessaging.SocketChannelBindingGeneralFailure(fLocalPeerInstance.toString(), fLocalHostname, Integer.toString(fProblemPort), getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.SocketChannelBindingGeneralFailure(fLocalPeerInstance.toString(), fLocalHostname, Integer.toString(fProblemPort), getCause().getLocalizedMessage());
        }
    }

}
