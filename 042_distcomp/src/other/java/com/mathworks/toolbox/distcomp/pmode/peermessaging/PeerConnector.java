package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake.HandShakeException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

/**
 * Responsible for setting up an actively connected socket to a listening peer and
 * creating a {@link Connection}. 
 * 
 * It has two methods for creating a connection:<br/> 
 * {@link #activelyConnectTo(com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo, com.mathworks.toolbox.distcomp.pmode.shared.Instance)}
 *  attempts to connect up to the number of attempts given by the {@link ServerSocketConnectInfo}.<br/> 
 * {@link #activelyConnectTo(com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo, long, long, PeerInstance)}
 *  attempts to connect repeatedly to the specified {@link java.net.InetAddress} and port 
 * until the timeout is exceeded.
 */
public final class PeerConnector
{
    /**
     * Create a PeerConnector. 
     */
    public PeerConnector()
    {
        // Nothing is configured or opened here; every call to activelyConnectTo opens its own
        // channel.
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "PeerConnector constructed.");
    }


    /**
     * Open and configure a {@link java.nio.channels.SocketChannel} for the given address.
     * The channel is not connected.
     * @param socketAddress The address the channel is going to be connected to.
     * @return a configured SocketChannel
     */
    private SocketChannel configureSocketChannel( final InetSocketAddress socketAddress ) throws IOException {
        // The channel is returned open and becomes the caller's to close; on any failure in this
        // method it is closed before the exception leaves.
        @SuppressWarnings("resource")
        final SocketChannel socketChannel = SocketChannel.open();
        try {
            // The preferences array must hold at least three entries, in the order
            // setPerformancePreferences takes them: connection time, latency, bandwidth.
            final int[] sSOCKET_PERFORMANCE_PREFS = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            PackageInfo.LOGGER.
                log(DistcompLevel.SIX, socketChannel + "for" + socketAddress + " about to be configured.");
            // Performance preferences have no effect once a socket is connected, so they must be
            // set here, before connect() is called.
            socketChannel.socket().setPerformancePreferences(sSOCKET_PERFORMANCE_PREFS[0],
                                                             sSOCKET_PERFORMANCE_PREFS[1],
                                                             sSOCKET_PERFORMANCE_PREFS[2]);
            // Keep Nagle's algorithm enabled.
            socketChannel.socket().setTcpNoDelay(false);
            
            // Reads and writes on this channel are blocking.
            socketChannel.configureBlocking(true);
            // Blocking mode is required by the socket adaptor's connect(address, timeout), which
            // throws IllegalBlockingModeException on a non-blocking channel.
            PackageInfo.LOGGER.
                log(DistcompLevel.SIX, socketChannel + "for" + socketAddress + " configured.");
    
            return socketChannel;
        } catch (final IOException e) {
            // Checked and unchecked failures both close the channel and rethrow the same
            // exception, so no open channel escapes this method.
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to configure SocketChannel " + socketChannel + " for " + socketAddress, e);
            safeCloseSocketChannel(socketChannel);
            throw e;
        } catch (final RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to configure SocketChannel " + socketChannel + " for " + socketAddress, e);
            safeCloseSocketChannel(socketChannel);
            throw e;
        }
    }


    /**
     * Create a {@link java.nio.channels.SocketChannel}, configure it and
     * connect to a server at the given address.
     * @param socketAddress The address to connect() to when creating the socket.
     * @return a connected SocketChannel
     */
    private SocketChannel configureAndConnectSocketChannel( final InetSocketAddress socketAddress ) throws IOException {
        // The channel comes back open but unconnected; this method owns it until it returns it
        // connected.
        final SocketChannel socketChannel = configureSocketChannel( socketAddress );
        try {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Trying to connect() : " + socketAddress );

            // connect() gives up after 10000 ms with SocketTimeoutException. createSocketChannel
            // may retry once after resolving locally, so one attempt can block for about 20 s.
            socketChannel.socket().connect( socketAddress, 10000 );
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Did connect() : " + socketAddress + " : " + socketChannel );

            return socketChannel;
        }
        catch ( final IOException e ) {
            // Every failed connect closes the channel, so a refused or timed-out attempt leaves
            // nothing open; the original exception is rethrown unchanged.
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Failed to connect() : " + socketAddress, e );
            safeCloseSocketChannel(socketChannel);
            throw e;
        }
        catch ( final RuntimeException e ) {
            PackageInfo.LOGGER.log( DistcompLevel.TWO, "Failed to connect() : " + socketAddress, e );
            safeCloseSocketChannel(socketChannel);
            throw e;
        }
    }

    /**
     * Resolve the host name of the given address locally.
     * 
     * @see InetSocketAddress#InetSocketAddress(String, int)
     * @param socketAddress A non-null {@link InetSocketAddress}.
     * @return a non-null {@link InetSocketAddress}.
     */
    private InetSocketAddress resolveLocally( final InetSocketAddress socketAddress )
    {
        // getHostName may do a reverse lookup if the address was built from an IP literal. The new
        // InetSocketAddress resolves the name on this host and yields an unresolved address
        // instead of throwing if that fails.
        final String hostname = socketAddress.getHostName();
        final int port = socketAddress.getPort();

        return new InetSocketAddress(hostname, port);
    }

    /**
     * Second connect, made against the locally resolved address. Its failures propagate as they
     * are; there is no further retry.
     */
    private SocketChannel resolveLocallyAndAttemptToCreateSocketChannel( final InetSocketAddress socketAddress )
        throws IOException
    {
        final InetSocketAddress locallyResolved = resolveLocally( socketAddress );
        PackageInfo.LOGGER.log( DistcompLevel.FOUR, "Resolved " + locallyResolved + " locally. Attempting to connect." );

        return configureAndConnectSocketChannel(locallyResolved);
    }

    /**
     * Create a {@link java.nio.channels.SocketChannel}, connect to a server at the given {@link ServerSocketConnectInfo}, 
     * configure it and return it.
     * 
     * Attempts to connect to the given address via a <code>SocketChannel</code>. If that fails with an
     * <code>UnresolvedAddressException</code>, <code>SocketException</code>, <code>UnknownHostException</code> or
     * <code>SocketTimeoutException</code> it resolves the host locally and connects to that address.
     * @param socketConnectInfo Describes the address to connect to.
     * @return A configured <code>SocketChannel</code> connected to the provided address.
     * @throws IOException If a connection cannot be created.
     */
    private SocketChannel createSocketChannel( final ServerSocketConnectInfo socketConnectInfo )
        throws IOException
    {
        final InetSocketAddress socketAddress = socketConnectInfo.getSocketAddress();
        try {
            return configureAndConnectSocketChannel( socketAddress );
        } catch (final IOException e) {
            // ConnectException is a SocketException, so a refused connection also gets the locally
            // resolved retry. Any other IOException is rethrown without a retry.
            if (!(e instanceof SocketException || e instanceof UnknownHostException || e instanceof SocketTimeoutException)) {
                throw e;
            }
            return resolveLocallyAndAttemptToCreateSocketChannel( socketAddress );
        } catch (final UnresolvedAddressException e) {
            // The address could not be used as given; retry after resolving the host name locally.
            return resolveLocallyAndAttemptToCreateSocketChannel( socketAddress );
        }
    }

    /**
     * This method
     * <ul>
     * <li> creates a socket channel</li>
     * <li> configures the channel appropriately</li>
     * <li> connects the channel</li>
     * <li> creates a new {@link Connection} (and does a handshake with the peer at the other end in the process)</li>
     * </ul>
     *
     * @param instance Describes the locally known {@link Instance} of this JVM.
     * @throws HandShakeException if an exception occurs during the handshake necessary to create a new {@link Connection}
     * @throws ConnectRefusedRemotelyException if the particular {@link ServerSocketConnectInfo} provided failed to connect.
     * @throws CouldNotConnectIOException currently returned if an IOException occurs whilst creating the SocketChannel other than
     * {@link ConnectRefusedRemotelyException} or {@link CouldNotConnectUnknownHostException}.
     * @throws CouldNotConnectUnknownHostException if the host of this address is unknown.
     * @return a {@link Connection} to the socket described by {@link ServerSocketConnectInfo}.
     */
    private Connection connectAndConfigureConnection(
        final ServerSocketConnectInfo socketConnectInfo,
        final Instance instance )
        throws HandShakeException,
               ConnectRefusedRemotelyException,
               CouldNotConnectIOException,
               CouldNotConnectUnknownHostException
    {
        final SocketChannel socketChannel;
        try {
            // ConnectException and UnknownHostException are IOExceptions and must be caught before
            // the general case. Unchecked exceptions such as UnresolvedAddressException pass
            // through unmapped.
            socketChannel = createSocketChannel( socketConnectInfo );
        } catch ( final ConnectException e ) {
            // Indicates the remote connection refused the connection.
            throw new ConnectRefusedRemotelyException(socketConnectInfo, instance, e);
        } catch ( final UnknownHostException e ) {
            throw new CouldNotConnectUnknownHostException(socketConnectInfo, instance, e);
        } catch ( final IOException e ) {
            throw new CouldNotConnectIOException(socketConnectInfo, instance, e);
        }
        
        final ConnectionFactory socketChannelConnectionFactory;
        try {
            // Only a HandShakeException closes the channel here. On success the channel is handed
            // to the returned Connection and is not closed.
            socketChannelConnectionFactory = socketConnectInfo.getConnectorSecurityDescription().createConnectionFactoryForConnector();
            PackageInfo.LOGGER.log( DistcompLevel.SIX, "activelyConnectTo(" + socketConnectInfo + ") connectionFactory is  " + socketChannelConnectionFactory);
            return socketChannelConnectionFactory.createConnection( socketChannel, instance, socketConnectInfo, true );
        } catch ( final HandShakeException e ) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed hand shake with " + socketChannel, e);
            safeCloseSocketChannel(socketChannel);
            throw e;
        }
    }

    /**
     * Used on failure paths. A close error is only logged, so it never replaces the exception
     * being rethrown.
     */
    private void safeCloseSocketChannel(SocketChannel channel) {
        try {
            channel.close();
        } catch (final IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to close " + channel, e);
        }
    }


    /**
     * Attempts to connect and configure a Connection to a {@link ServerSocketConnectInfo}. This method attempts to connect
     * {@link ServerSocketConnectInfo#getConnectAttempts()} times before giving up and raising an exception.
     * @param socketConnectInfo described the specific {@link ServerSocketConnectInfo} being used.
     * @return a {@link Connection} to the specified {@link ServerSocketConnectInfo}.
     * @throws HandShakeException if an exception occurs during the handshake necessary to create a new {@link Connection}
     * @throws CouldNotConnectException if all attempts to connect fail. The exception thrown is the first exception to occur.
     * For example if the first exception to be thrown is a {@link HandShakeException} and all subsequent attempts fail
     * with different exceptions, these exceptions will be ignored and the first exceptions details will be returned.
     * @param localPeerInstance Describes the local instance of this JVM.
     */
    public Connection activelyConnectTo(
        final ServerSocketConnectInfo socketConnectInfo,
        final Instance localPeerInstance )
        throws CouldNotConnectException, HandShakeException
    {
        // firstException stays null only if no attempt runs, that is when getConnectAttempts() is
        // zero or negative. That case ends in the IllegalStateException below.
        PeerMessagingException firstException = null;
        int attempt = 0;
        // Post-increment: with getConnectAttempts() of 3, the body runs for attempts 1, 2 and 3.
        while ( attempt++ < socketConnectInfo.getConnectAttempts() )
        {
            PackageInfo.LOGGER.log( DistcompLevel.SIX, "activelyConnectTo(" + socketConnectInfo + ") attempt " + attempt );
            try
            {
                // Only handshake failures and remote refusals are retried.
                // CouldNotConnectUnknownHostException and CouldNotConnectIOException propagate
                // from the first attempt that raises them.
                return connectAndConfigureConnection( socketConnectInfo, localPeerInstance );
            }
            catch ( final HandShakeException e ) {
                if ( firstException == null ) {
                    firstException = e;
                }
                
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "activelyConnectTo(" + socketConnectInfo + ") caught exception during attempt " + attempt, e );
            }
            catch ( final ConnectRefusedRemotelyException e )
            {
                if ( firstException == null ) {
                    firstException = e;
                }
                
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "activelyConnectTo(" + socketConnectInfo + ") caught exception during attempt " + attempt, e );
            }
        }
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "Failed to connect to " + socketConnectInfo + " after " + attempt + " attempts." );

        // Only the first exception is reported
        if ( firstException instanceof HandShakeException ) {
            throw (HandShakeException) firstException;
        }

        if (firstException instanceof ConnectRefusedRemotelyException) {
            throw (ConnectRefusedRemotelyException) firstException;
        }

        throw new IllegalStateException("firstException is " + firstException + " but code should never reach this point without setting firstException to a valid value.");
    }


    /**
     * Attempts to connect and configure a Connection to a {@link ServerSocketConnectInfo}. This method attempts to connect
     * repeatedly to the specified {@link java.net.InetAddress} and port 
     * until the timeout has been reached. Additionally the total time elapsed would be 
     * timeout plus the time to create a socket and the timeout for the actual connect. 
     * @param socketConnectInfo described the specific {@link ServerSocketConnectInfo} being used.
     * @param pollInterval Delay between consecutive connection attempts.
     * @param timeout How long in total we should attempt to connect.
     * @param localPeerInstance Describes the locally known {@link Instance} of this JVM.
     * @return a Connection to the specified socket.
     * @throws HandShakeException if an exception occurs during the handshake necessary to create a new {@link Connection}.
     * @throws ConnectRefusedRemotelyException if the particular {@link ServerSocketConnectInfo} provided failed to connect.
     * @throws CouldNotConnectUnknownHostException if the host of this address is unknown.
     * @throws CouldNotConnectIOException any kind of problem connecting besides the previous exceptions.
     * @throws ConnectAttemptsInterruptedException The attempts to connect were interrupted.
     */
    public Connection activelyConnectTo(
        final ServerSocketConnectInfo socketConnectInfo,
        final long pollInterval,
        final long timeout,
        final PeerInstance localPeerInstance ) throws HandShakeException,
        ConnectRefusedRemotelyException, ConnectAttemptsInterruptedException, CouldNotConnectIOException, CouldNotConnectUnknownHostException
    {
        // Assertions are checked only when enabled. Without them, a negative pollInterval makes
        // Thread.sleep throw IllegalArgumentException, and zero polls with no pause.
        assert ( pollInterval > 0 ) : "poll interval must be greater than 0 but is " + pollInterval;
        assert ( timeout > 0 ) : "timeout must be greater than 0 but is " + timeout;
        assert ( pollInterval <= timeout ) : "poll interval "+pollInterval+ " is greater than timeout "+timeout+". It'll still try twice.";
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Starting to poll on accept every " + pollInterval + " ms for " + timeout + " ms" );
        // This is wall-clock time, so changing the system clock moves the deadline.
        final long startTime = System.currentTimeMillis();
        PeerMessagingException firstException = null;
        // Example with instant failures, pollInterval 1000 and timeout 2500: attempts run at 0,
        // 1000 and 2000 ms, the loop exits at 3000 ms, and the final attempt makes four. If
        // pollInterval exceeds timeout, there are still two attempts.
        do {
            try {
                // As in the counted variant, unknown-host and other I/O failures are not retried
                // and leave at once.
                return connectAndConfigureConnection(socketConnectInfo, localPeerInstance);
            }catch ( final HandShakeException e ) {
                if ( firstException == null )
                {
                    firstException = e;
                }

                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "activelyConnectTo(" + socketConnectInfo + ") caught exception", e );
            } 
            catch ( final ConnectRefusedRemotelyException e ) {
                if ( firstException == null )
                {
                    firstException = e;
                }
                
                PackageInfo.LOGGER.log( DistcompLevel.FOUR, "activelyConnectTo(" + socketConnectInfo + ") caught exception", e );
            }

            try {
                // Block the thread for pollInterval milliseconds.
                Thread.sleep(pollInterval);
            } catch (final InterruptedException e) {
                // Restore the interrupt flag before converting, so callers further up can still
                // see the interrupt.
                Thread.currentThread().interrupt();
                throw new ConnectAttemptsInterruptedException(socketConnectInfo, localPeerInstance, e);
            }
        } while ((timeout > (System.currentTimeMillis() - startTime)));
        // One last attempt after the timeout has elapsed.
        try
        {
            return connectAndConfigureConnection( socketConnectInfo, localPeerInstance );
        }
        catch ( final HandShakeException e ) {
            if ( firstException == null )
            {
                firstException = e;
            }
            
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "activelyConnectTo(" + socketConnectInfo + ") caught exception during last attempt", e );
        }
        catch ( final ConnectRefusedRemotelyException e )
        {
            if ( firstException == null )
            {
                firstException = e;
            }
            
            PackageInfo.LOGGER.log( DistcompLevel.FOUR, "activelyConnectTo(" + socketConnectInfo + ") caught exception during last attempt", e );
        }
        
        PackageInfo.LOGGER.log( DistcompLevel.TWO, "Failed to connect to " + socketConnectInfo + " after " + timeout + " ms" );

        // Only the first exception is reported
        if ( firstException instanceof HandShakeException )
        {
            throw (HandShakeException) firstException;
        }

        if (firstException instanceof ConnectRefusedRemotelyException) {
            throw (ConnectRefusedRemotelyException) firstException;
        }

        // Not reached: the do-while always runs one attempt, and each attempt that does not return
        // either sets firstException or throws.
        throw new IllegalStateException("firstException is " + firstException + " but code should never reach this point without setting firstException to a valid value.");
   }
    
    /**
     * Base class for exceptions that occur when a {@link Connection} could not be connected and configured.
     */
    public static abstract class CouldNotConnectException extends PeerMessagingException {
        private final ServerSocketConnectInfo fConnectInfo;
        private final Instance fLocalPeerInstance;

        CouldNotConnectException( final PeerConnectorErrorCode peerConnectionErrorCode, final ServerSocketConnectInfo connectInfo, final Instance localPeerInstance, final Exception cause)
        {
            super(peerConnectionErrorCode, cause);
            fConnectInfo = connectInfo;
            fLocalPeerInstance = localPeerInstance;
        }

        public ServerSocketConnectInfo getConnectInfo() {
            return fConnectInfo;
        }

        public Instance getLocalPeerInstance() {
            return fLocalPeerInstance;
        }
    }
    
    /**
     * The remote host refused the connection.
     */
    public static final class ConnectRefusedRemotelyException extends CouldNotConnectException {
        /**
         * Private, and built only from a caught ConnectException, so getCause() is non-null in
         * getMessageArguments.
         */
        private ConnectRefusedRemotelyException( final ServerSocketConnectInfo socketConnectInfo, final Instance localPeerInstance, final ConnectException cause ) {
            super(PeerConnectorErrorCode.ConnectRefusedRemotelyException, socketConnectInfo, localPeerInstance, cause);
        }

        @Override
        protected Object[] getMessageArguments()
        {
            // Argument order (address, local instance, cause message) must match the placeholders
            // of this code's resource entry.
            return new Object[]{ getConnectInfo().getSocketAddress(), getLocalPeerInstance(), getCause().getLocalizedMessage() };
        }
    }
    
    /**
     * Thrown only by the polling activelyConnectTo when its sleep between attempts is interrupted.
     */
    public static final class ConnectAttemptsInterruptedException extends CouldNotConnectException {
        private ConnectAttemptsInterruptedException( final ServerSocketConnectInfo socketConnectInfo, final Instance localPeerInstance, final InterruptedException cause ) {
            super( PeerConnectorErrorCode.ConnectAttemptsInterruptedException, socketConnectInfo, localPeerInstance, cause );
        }

        @Override
        protected Object[] getMessageArguments()
        {
            return new Object[]{ getConnectInfo().getSocketAddress(), getLocalPeerInstance(), getCause().getLocalizedMessage() };
        }
    }

    /**
     * Raised when creating the channel fails with UnknownHostException, including during the
     * locally resolved retry.
     */
    public static final class CouldNotConnectUnknownHostException extends CouldNotConnectException {
        private CouldNotConnectUnknownHostException( final ServerSocketConnectInfo socketConnectInfo, final Instance localPeerInstance, final IOException cause ) {
            super( PeerConnectorErrorCode.CouldNotConnectUnknownHostException, socketConnectInfo, localPeerInstance, cause );
        }

        @Override
        protected Object[] getMessageArguments()
        {
            return new Object[]{ getConnectInfo().getSocketAddress(), getLocalPeerInstance(), getCause().getLocalizedMessage() };
        }
    }
    
    /**
     * Covers any other IOException from opening, configuring or connecting the channel.
     */
    public static final class CouldNotConnectIOException extends CouldNotConnectException {
        
        private CouldNotConnectIOException( final ServerSocketConnectInfo socketConnectInfo, final Instance localPeerInstance, final IOException cause ) {
            super( PeerConnectorErrorCode.CouldNotConnectIOException, socketConnectInfo, localPeerInstance, cause );
        }

        @Override
        protected Object[] getMessageArguments()
        {
            return new Object[]{ getConnectInfo().getSocketAddress(), getLocalPeerInstance(), getCause().getLocalizedMessage() };
        }
    }
    
    /**
     * Constant names form the IDs. For example, CouldNotConnectIOException gives message ID
     * "parallel:peermessaging:CouldNotConnectIOException" and bundle key
     * "parallel.peermessaging.CouldNotConnectIOException", so renaming a constant changes both.
     */
    public static enum PeerConnectorErrorCode implements I18nMatlabIdentifiedMessageCreator
    {
        ConnectRefusedRemotelyException,
        ConnectAttemptsInterruptedException,
        CouldNotConnectUnknownHostException,
        CouldNotConnectIOException;

        private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.peermessaging.resources.RES_peermessaging";
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.peermessaging."; 
        private static final String MATLAB_ERROR_ID_PREFIX = "parallel:peermessaging:";
        
        
        public String getMessageID()
        {
            return MATLAB_ERROR_ID_PREFIX + toString();
        }
        
        public String getResourceBundleName()
        {
            return RESOURCE_BASE_NAME;
        }
        
        public String getBundleKey()
        {
            return RESOURCE_BUNDLE_KEY_PREFIX + toString();
        }

        public String createMessage( final Object ... messageArgs )
        {
            return MessageGenerator.createMessage( this, false, messageArgs );
        }

        public String createLocalizedMessage( final Object ... messageArgs )
        {
            return MessageGenerator.createLocalizedMessage( this, false, messageArgs );
        }
    }
}
