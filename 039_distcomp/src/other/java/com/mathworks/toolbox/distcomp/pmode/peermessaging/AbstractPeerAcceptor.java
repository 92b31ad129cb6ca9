/*
 * Opens a non-blocking server socket channel for a local peer, tries to bind it to each port in a
 * configured range in turn, and publishes the host name and bound port as connect info. The
 * constructor works from a copy of the accept info and picks a connection factory from its
 * security description. It then loops over ports from min plus offset up to max in steps, opening
 * a fresh channel per attempt and throwing a distinct exception type for each way setup can fail.
 * Subclasses use the bound channel and turn each accepted socket into a blocking Connection
 * through createConnection(), always as the passive side.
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public abstract class AbstractPeerAcceptor
{
    /**
     * Replaced by a newly opened channel on each bind attempt; after a successful construction it
     * holds the bound channel.
     */
    private ServerSocketChannel fServerSocketChannel;

    private final Instance fLocalPeerInstance;
    private final ServerSocketAcceptInfo fAcceptInfo;
    /**
     * Set only when a bind succeeds; otherwise the constructor throws, so a constructed acceptor
     * always has it.
     */
    private ServerSocketConnectInfo fInfoToConnect;
    private final ConnectionFactory fConnectionFactory;

    AbstractPeerAcceptor(final String localHostname, final Instance localPeerInstance, final ServerSocketAcceptInfo acceptInfo) throws InitializeServerSocketChannelException
    {
        // The stored accept info and the published connect info both come from this copy, never
        // from acceptInfo itself.
        final ServerSocketAcceptInfo safeReasonableAcceptInfoCopy = acceptInfo.createCopyWithReasonableDeadline();
        
        // Both a null and an empty host name are rejected with IllegalArgumentException before any
        // socket is opened.
        if (null == localHostname || localHostname.isEmpty())
        {
            final String errorMsg = getClass().getSimpleName() + ": hostname must be defined, but hostname is '" + localHostname + "'";
            PackageInfo.LOGGER.log(DistcompLevel.TWO, errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
        
        fLocalPeerInstance = localPeerInstance;
        fAcceptInfo = safeReasonableAcceptInfoCopy;
        // Depending on the security for the establishment of peer connections, we need to choose
        // a way to build Connection objects.
        fConnectionFactory = safeReasonableAcceptInfoCopy.getAcceptorSecurityDescription().createConnectionFactoryForAcceptor();
        
        boolean tryMoreToBind = true;
        // Example: min 100, offset 2, step 3 and max 110 give attempts on 102, 105 and 108; the
        // next value, 111, ends the loop.
        int portCurrentlyTryingToBind = safeReasonableAcceptInfoCopy.getMinPort() + safeReasonableAcceptInfoCopy.getPortOffset();
        final InetAddress bindGeneralAddress = null;      // Allow the socket to be bound to all local interfaces.
        
        // Initialize error info in case we don't end up binding anything
        IOException mostRecentIoException = null;
        // A sentinel that is replaced only together with the remembered general IOException.
        int mostRecentAttemptedPort = Integer.MIN_VALUE;
        // If min plus offset already exceeds max, no attempt is made and the code below throws the
        // range exception.
        while (tryMoreToBind && portCurrentlyTryingToBind <= safeReasonableAcceptInfoCopy.getMaxPort())
        {
            try
            {                
                // A new channel is needed per attempt because a failed one has been closed. A
                // failure to open aborts the constructor at once, without trying further ports.
                fServerSocketChannel = ServerSocketChannel.open();
            }
            catch (final IOException e)
            {
                throw new CouldNotOpenServerSocketChannelException(localHostname, localPeerInstance, e);
            }
            try
            {
                // Set the socket preferences for better performance
                final int[] preferences = IoConstants.sSOCKET_PERFORMANCE_PREFS;
                // Performance preferences from IoConstants are applied to each attempt's socket
                // before binding.
                fServerSocketChannel.socket().setPerformancePreferences(preferences[0], preferences[1], preferences[2]);
                // Use non-blocking mode before binding.
                try
                {
                    // A failure here is rethrown as its own exception, which the
                    // InitializeServerSocketChannelException handler below catches to close the
                    // channel.
                    fServerSocketChannel.configureBlocking(false);
                }
                catch (IOException e)
                {
                    throw new CouldNotConfigureNonblockingServerSocketChannelException(localHostname, localPeerInstance, e);
                }
                // Create an address specifier containing the potential port
                final InetSocketAddress bindSpecificAddress = new InetSocketAddress(bindGeneralAddress, portCurrentlyTryingToBind);
                
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "AbstractPeerAcceptor for " + fLocalPeerInstance + " to be bound to " + bindSpecificAddress + " with backlog " + fAcceptInfo.getBacklog());
                
                // Attempt to bind onto this port.
                try
                {
                    // A BindException, for example a port already in use, moves on to the next
                    // port and is only logged. Any other IOException also moves on, but is kept
                    // for the final error.
                    fServerSocketChannel.socket().bind(bindSpecificAddress, fAcceptInfo.getBacklog());
                    // Success! We have bound to this port.
                    tryMoreToBind = false;
                }
                catch (BindException bindEx)
                {
                    // Could not bind to the specific port - try the next one
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "AbstractPeerAcceptor for " + fLocalPeerInstance + " failed to bind to " + bindSpecificAddress, bindEx);
                    safeCloseServerSocketChannel(fServerSocketChannel);
                    portCurrentlyTryingToBind += safeReasonableAcceptInfoCopy.getPortStep();
                }
                catch (final IOException e)
                {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, "AbstractPeerAcceptor for " + fLocalPeerInstance + " failed to bind to " + bindSpecificAddress, e);
                    safeCloseServerSocketChannel(fServerSocketChannel);
                    portCurrentlyTryingToBind += safeReasonableAcceptInfoCopy.getPortStep();
                    
                    // Only the first general failure and its port are kept, even though the names
                    // say most recent.
                    if (null == mostRecentIoException)
                    {
                        // Remember this exception in case we end up not binding, but we only remember it if it's the first one we've seen.
                        mostRecentIoException = e;
                        mostRecentAttemptedPort = bindSpecificAddress.getPort();
                    }
                }
                
                // On success the loop ends, and the connect info records the port the socket
                // actually reports as bound.
                if (!tryMoreToBind)
                {
                    // Construct the InfoToConnect
                    fInfoToConnect = ServerSocketConnectInfo.createServerSocketConnectInfo(safeReasonableAcceptInfoCopy, localHostname, fServerSocketChannel.socket().getLocalPort());
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, "AbstractPeerAcceptor for " + fLocalPeerInstance + " constructed using " + fInfoToConnect.getSocketAddress());
                }
            }
            catch (final InitializeServerSocketChannelException e)
            {
                // This covers setup failures thrown inside this block, such as the non-blocking
                // configuration error, so the channel is closed before the exception propagates.
                safeCloseServerSocketChannel(fServerSocketChannel);
                throw e;
            }
            catch (final RuntimeException e)
            {
                // Catches runtime failures such as IllegalArgumentException, which
                // InetSocketAddress throws for a port outside 0 to 65535, and closes the channel
                // before rethrowing.
                safeCloseServerSocketChannel(fServerSocketChannel);
                throw e;
            }
        }
        
        // If we've got here and are still trying to bind, then we've run out of attempts
        if (tryMoreToBind)
        {
            // A general IOException takes precedence. If every attempt failed with BindException,
            // the message depends on whether one port or a range was configured.
            if (null != mostRecentIoException)
            {
                // We had a general error which has prevented us from binding
                throw new CouldNotBindServerSocketChannelGeneralException(localHostname, localPeerInstance, mostRecentAttemptedPort, mostRecentIoException);
            }
            else
            {                
                // Example: min 100, offset 0 and max 100 make a single-port range and give the
                // one-port message.
                if ((safeReasonableAcceptInfoCopy.getMinPort() + safeReasonableAcceptInfoCopy.getPortOffset()) == safeReasonableAcceptInfoCopy.getMaxPort())
                {
                    // Fail because we were just attempting one port in the first place.
                    throw new CouldNotBindServerSocketChannelToOnePortException(localHostname, localPeerInstance, safeReasonableAcceptInfoCopy);
                }
                else
                {
                    // Fail because we tried a range of ports.
                    throw new CouldNotBindServerSocketChannelToPortsException(localHostname, localPeerInstance, safeReasonableAcceptInfoCopy);
                }
            }
        }
    }
    
    public ServerSocketConnectInfo getInfoToConnect()
    {
        // Every call is logged, including the connect info it returns.
        PackageInfo.LOGGER.log(DistcompLevel.ONE, "getInfoToConnect() will return " + fInfoToConnect);
        return fInfoToConnect;
    }
    
    ServerSocketAcceptInfo getAcceptInfo()
    {
        return fAcceptInfo;
    }
    
    public void close()
    {
        // Closes whichever channel the field currently holds; an IOException is logged rather than
        // thrown.
        safeCloseServerSocketChannel(fServerSocketChannel);
    }
    
    /**
     * Swallows IOException from close() and logs it, so cleanup never replaces the exception being
     * propagated.
     */
    private static void safeCloseServerSocketChannel(final ServerSocketChannel serverSocketChannel)
    {
        try
        {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Closing " + serverSocketChannel);
            serverSocketChannel.close();
        }
        catch (final IOException e)
        {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "IOException closing server socket channel", e);
        }
    }
    
    protected ServerSocketChannel getServerSocketChannel()
    {
        return fServerSocketChannel;
    }
    
    protected Instance getLocalPeerInstance()
    {
        return fLocalPeerInstance;
    }
    
    /**
     * Build an appropriate Connection object whose type depends on the security settings.
     */
    protected Connection createConnection(final SocketChannel socketChannel) throws HandShake.HandShakeException, CouldNotConfigureSocketChannelException
    {
        PackageInfo.LOGGER.log(DistcompLevel.SIX, fLocalPeerInstance.toString() + " " + socketChannel + " about to be configured.");
        try
        {
            // Nagle's algorithm stays enabled on accepted sockets.
            socketChannel.socket().setTcpNoDelay(false);
            
            // Set blocking
            socketChannel.configureBlocking(true);
        }
        catch (IOException e)
        {
            // A failure in either configuration step becomes an exception that records the
            // socket's local and remote addresses.
            throw new CouldNotConfigureSocketChannelException(socketChannel, e);
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.SIX, fLocalPeerInstance.toString() + " " + socketChannel + " configured.");
        
        // The accepting side always creates the connection as the non-active side.
        return fConnectionFactory.createConnection(socketChannel, fLocalPeerInstance, fAcceptInfo, false);
    }
    
    /**
     * A common base lets the constructor catch every channel-setup failure in one clause; the
     * no-argument constructor serves failures that have no IOException cause.
     */
    public static abstract class InitializeServerSocketChannelException extends PeerMessagingException
    {
        InitializeServerSocketChannelException(IOException e)
        {
            super(e);
        }
        private InitializeServerSocketChannelException()
        {
        }
    }

    public static final class CouldNotOpenServerSocketChannelException extends InitializeServerSocketChannelException
    {
        private final BaseMsgID fMessageID;

        private CouldNotOpenServerSocketChannelException(final String localHostname, final Instance localPeerInstance, final IOException e)
        {
            super(e);
            // The message id is built once from the peer and host name and serves as both the
            // plain and the localized message.
            fMessageID = new peermessaging.SocketChannelOpeningFailed(localPeerInstance.toString(), localHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
    }
    
    public static final class CouldNotConfigureNonblockingServerSocketChannelException extends InitializeServerSocketChannelException
    {
        private final BaseMsgID fMessageID;

        private CouldNotConfigureNonblockingServerSocketChannelException(final String localHostname, final Instance localPeerInstance, final IOException e)
        {
            super(e);
            // Reports a failed switch of the server channel to non-blocking mode, using the peer
            // and host name.
            fMessageID = new peermessaging.NonblockingServerSocketChannelNotConfigured(localPeerInstance.toString(), localHostname);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
    }
    
    public static final class CouldNotBindServerSocketChannelToPortsException extends InitializeServerSocketChannelException
    {
        private final BaseMsgID fMessageID;

        private CouldNotBindServerSocketChannelToPortsException(final String localHostname, final Instance localPeerInstance, final ServerSocketAcceptInfo safeReasonableAcceptInfoCopy)
        {
            super();
            // The message reports the range as its start (min plus offset), the max and the step,
            // matching the attempts made in the constructor.
            fMessageID =  new peermessaging.CouldNotBindServerSocketChannelToPorts(
                        localPeerInstance.toString(), 
                        localHostname, 
                        Integer.toString(safeReasonableAcceptInfoCopy.getMinPort() + safeReasonableAcceptInfoCopy.getPortOffset()),
                        Integer.toString(safeReasonableAcceptInfoCopy.getMaxPort()),
                        Integer.toString(safeReasonableAcceptInfoCopy.getPortStep()));
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
    }
    
    public static final class CouldNotBindServerSocketChannelToOnePortException extends InitializeServerSocketChannelException
    {
        private final BaseMsgID fMessageID;

        private CouldNotBindServerSocketChannelToOnePortException(final String localHostname, final Instance localPeerInstance, final ServerSocketAcceptInfo safeReasonablePortRange)
        {
            super();
            // Only the single attempted port, min plus offset, is reported.
            fMessageID =  new peermessaging.CouldNotBindServerSocketChannelToOnePort(
                        localPeerInstance.toString(), 
                        localHostname, 
                        Integer.toString(safeReasonablePortRange.getMinPort() + safeReasonablePortRange.getPortOffset()));
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
    }
    
    public static final class CouldNotBindServerSocketChannelGeneralException extends InitializeServerSocketChannelException
    {
        private final String fLocalHostname;
        private final Instance fLocalPeerInstance;
        private final int fProblemPort;

        private CouldNotBindServerSocketChannelGeneralException(final String localHostname, final Instance localPeerInstance, final int port, final IOException cause)
        {
            super(cause);
            fLocalHostname = localHostname;
            fLocalPeerInstance = localPeerInstance;
            fProblemPort = port;
        }

        /**
         * Unlike the other setup exceptions, this one builds its message on each call, using the
         * cause's plain or localized text.
         */
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new peermessaging.SocketChannelBindingGeneralFailure(
                    fLocalPeerInstance.toString(), 
                    fLocalHostname, 
                    Integer.toString(fProblemPort), 
                    getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new peermessaging.SocketChannelBindingGeneralFailure(
                    fLocalPeerInstance.toString(), 
                    fLocalHostname, 
                    Integer.toString(fProblemPort), 
                    getCause().getLocalizedMessage());
        }
    }
    
    public static final class CouldNotConfigureSocketChannelException extends PeerMessagingException
    {
        private final InetSocketAddress fRemoteSocketAddress;
        private final InetSocketAddress fLocalSocketAddress;
        
        private CouldNotConfigureSocketChannelException(final SocketChannel socketChannel, final IOException e)
        {
            super(e);
            // Both addresses are captured when the exception is built, so the message still has
            // them after the socket closes.
            fLocalSocketAddress = (InetSocketAddress) socketChannel.socket().getLocalSocketAddress();
            fRemoteSocketAddress = (InetSocketAddress) socketChannel.socket().getRemoteSocketAddress();
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new peermessaging.SocketChannelConfigurationFailed(getCause().getMessage(), fRemoteSocketAddress.toString(), fLocalSocketAddress.toString());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new peermessaging.SocketChannelConfigurationFailed(getCause().getLocalizedMessage(), fRemoteSocketAddress.toString(), fLocalSocketAddress.toString());
        }
    }
}
