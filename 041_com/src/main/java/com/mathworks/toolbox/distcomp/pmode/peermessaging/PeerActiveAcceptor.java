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
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A ConnectionAcceptor which actively attempts to accept a Connection on a certain Instance.
 */
public final class PeerActiveAcceptor extends AbstractPeerAcceptor {

    public PeerActiveAcceptor(final String connectionFactoryName,
            final Instance localPeerInstance,
            final ServerSocketAcceptInfo acceptInfo) throws InitializeServerSocketChannelException {

        super(connectionFactoryName, localPeerInstance, acceptInfo);

        PackageInfo.LOGGER.log(DistcompLevel.THREE, "PeerActiveAcceptor (" + localPeerInstance + ") constructed.");
    }
    
    /**
     * If no connection can be made this method returns null (instead of throwing an exception).
     * 
     * @throws CouldNotConfigureSocketChannelException
     * @throws HandShake.HandShakeException
     */
    private Connection acceptAndConfigureConnection() throws CouldNotConfigureSocketChannelException,
            HandShake.HandShakeException, CouldNotAcceptException {

        SocketChannel socketChannel;
        try {
            // accept() returns null only when the channel is non-blocking and no connection is
            // pending. That case is a normal null result; an IOException becomes
            // CouldNotAcceptException.
            socketChannel = getServerSocketChannel().accept();
        } catch (IOException e) {
            // This catches attempts to accept on Channels that have been invalidated,
            // unbound, otherwise unable
            throw new CouldNotAcceptException(getServerSocketChannel(), e);
        }
        if (socketChannel != null) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Did accept() : " + socketChannel);
            try {
                return super.createConnection(socketChannel);
            } catch (CouldNotConfigureSocketChannelException | RuntimeException | HandShake.HandShakeException e) {
                // Problem safely creating a Connection from the accepted SocketChannel, so make sure
                // that the SocketChannel isn't left open, then rethrow.
                safeClose(socketChannel, e);
                // The multi-catch rethrow keeps the original exception type, so callers see the
                // handshake or configure failure itself.
                throw e;
            }
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "accept() returned null instead of a SocketChannel.");
            return null;
        }
    }

    @Override
    Connection createConnectionWithFactory(final ConnectionFactory connectionFactory,
            final SocketChannel socketChannel,
            final Instance acceptingPeerInstance,
            final ServerSocketAcceptInfo serverSocketAcceptInfo) throws HandShake.HandShakeException {

        return connectionFactory.acceptorCreateConnection(socketChannel,
                acceptingPeerInstance,
                serverSocketAcceptInfo);
    }

    /**
     * Only logs the exception it is given; the caller rethrows it. If closing the accepted channel
     * throws, the server channel close on the next line is not reached. Neither close failure
     * propagates.
     */
    private void safeClose(final SocketChannel socketChannel, final Exception e) {
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Closing socket " + socketChannel
                    + " because we caught an exception during bootstrap.", e);
            socketChannel.close();
            getServerSocketChannel().close();
        } catch (IOException e2) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Exception while closing socketChannel " + socketChannel.socket()
                    + " or serverSocketChannel " + getServerSocketChannel(), e2);
        }
    }
    
    private static final class CouldNotAcceptException extends PeerMessagingException {
        private final InetSocketAddress fLocalSocketAddress;
        private CouldNotAcceptException(final ServerSocketChannel serverSocketChannel, final IOException cause) {
            super(cause);
            // The local address is read when the exception is built, so the message reports the
            // address the server channel had at failure time.
            fLocalSocketAddress = (InetSocketAddress) serverSocketChannel.socket().getLocalSocketAddress();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.SocketChannelAcceptFailed(fLocalSocketAddress.toString(),
                    getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.SocketChannelAcceptFailed(fLocalSocketAddress.toString(),
                    getCause().getLocalizedMessage());
        }
    }

    /**
     * Attempts to call accept on the ServerSocketChannel once.
     * 
     * @return <code>null</code> if the call to accept is not successful for whatever reason.
     */
    public Connection activelyAcceptOnce() {
        // Catches every exception, including RuntimeException. A null result therefore means
        // either no pending connection or any failure.
        try {
            return acceptAndConfigureConnection();
        } catch (Exception e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Unexpected exception within activelyAcceptOnce()", e);
            return null;
        }
    }

    /**
     * Attempts to actively accept a connection until the number of polling attempts is used up.
     * 
     * @return the Connection, if successful
     * @throws a
     *             {@link ActivelyAcceptInterruptedException} if the thread is interrupted while
     *             waiting for more time to pass, and a selection of other exceptions should the call
     *             to accept() or the setup of a Connection fail.
     */
    public Connection activelyAccept() throws PeerMessagingException {
        // Each configured attempt becomes ten polls. For example, 3 attempts give 30 loop polls
        // plus the final call below, so 31 accept calls. With zero or fewer attempts the loop is
        // skipped and only the final call runs.
        final int numberOfAttempts = getAcceptInfo().getNumberOfAttempts() * 10;

        // Spin, attempting to connect.

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "activelyAccept() starting to poll " + numberOfAttempts
                + " times on accept for " + getAcceptInfo().getRemainingTime()
                + " ms");

        // The first failure is kept because later ones may only follow from safeClose having
        // closed the server channel.
        PeerMessagingException firstException = null;
        for (int remainingAttempts = numberOfAttempts; remainingAttempts > 0; remainingAttempts--) {
            // Watch out for nullable Connection    
            try {
                final Connection connection = acceptAndConfigureConnection();
                // A null here means nothing was pending yet. That is not an error, so polling
                // continues.
                if (connection != null) {
                    return connection;
                }
            } catch (PeerMessagingException e) {
                // Remember only the first exception.
                if (firstException == null) {
                    firstException = e;
                }
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "activelyAccept() caught exception", e);
            }
            // Sleep for the accept timeout or until the time to actively accept expires.
            try {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "activelyAccept().getRemainingTime() is "
                        + getAcceptInfo().getRemainingTime());
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "activelyAccept() is " + getAcceptInfo());
                // Sleep is capped by the remaining time so polling does not overrun the accept
                // window. For example, timeout 500 ms with 200 ms remaining waits 200 ms.
                final long timeToWait = Math.min(getAcceptInfo().getAcceptTimeout(),
                        getAcceptInfo().getRemainingTime());
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "activelyAccept() will poll again after " + timeToWait
                        + " ms");
                Thread.sleep(timeToWait);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before throwing so callers up the stack still see
                // the interrupt.
                Thread.currentThread().interrupt();
                throw new ActivelyAcceptInterruptedException(getServerSocketChannel(), e);
            }
        }
        // We get here when the polling attempts are used up without returning.
        // We will make one more attempt to accept and return its result.
        try {
            // A null from this last call is returned as is, even if earlier polls threw.
            // firstException is thrown only when this call itself throws.
            return acceptAndConfigureConnection();
        } catch (PeerMessagingException e) {
            if (firstException == null) {
                firstException = e;
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "activelyAccept() caught exception", e);
            // Only log here if it's a fatal error.
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to activelyAccept.");
            // The first failure is thrown instead of e, since later ones may be consequences of
            // it.
            throw firstException;
        }
    }
    
    private static final class ActivelyAcceptInterruptedException extends PeerMessagingException {

        private final InetSocketAddress fLocalSocketAddress;

        private ActivelyAcceptInterruptedException(final ServerSocketChannel serverSocketChannel,
                final InterruptedException cause) {
            super(cause);
            fLocalSocketAddress = (InetSocketAddress) serverSocketChannel.socket().getLocalSocketAddress();
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.SocketChannelAcceptWasInterrupted(fLocalSocketAddress.toString(),
                    getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.SocketChannelAcceptWasInterrupted(fLocalSocketAddress.toString(),
                    getCause().getLocalizedMessage());
        }
    }

    @Override
    public String toString() {

        return "[PeerActiveAcceptor for: " + getLocalPeerInstance()
                + " with ServerSocketChannel: " + getServerSocketChannel() + "]";
    }

}
