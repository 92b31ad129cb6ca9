/*
 * Accepts incoming peer connections by polling the server socket channel inherited from
 * AbstractPeerAcceptor. Both public activelyAccept methods go through
 * acceptAndConfigureConnection. It accepts at most one socket, passes it to createConnection, and
 * closes it if that step fails. The no-argument form makes a single attempt and turns any failure
 * into null. The timed form retries every pollInterval until timeout has passed, makes one last
 * attempt, and then throws the first failure it recorded.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Actively accepts a connection so that it becomes used.
 */

public final class PeerActiveAcceptor extends AbstractPeerAcceptor {

    // ------------------------------------------------------------------
    // Construction and registration
    // ------------------------------------------------------------------

    public PeerActiveAcceptor(final String fileSeparator,
                              final Instance localPeerInstance,
                              final ServerSocketAcceptInfo serverSocketAcceptInfo) throws InitializeServerSocketChannelException {
        // The server socket channel and local instance are set up by the superclass, which may
        // throw InitializeServerSocketChannelException.
        super(fileSeparator, localPeerInstance, serverSocketAcceptInfo);
        PackageInfo.LOGGER.log(DistcompLevel.THREE,"PeerActiveAcceptor (" + localPeerInstance + ") constructed.");
    }

    /**
     * Returns null when no connection is waiting. Otherwise it returns a Connection or throws one
     * of the three declared exceptions. Once a socket has been accepted, any failure closes it
     * before rethrowing, so it is not left open.
     */
    private Connection acceptAndConfigureConnection() throws CouldNotConfigureSocketChannelException, HandShake.HandShakeException, CouldNotAcceptException {
        //
        // An active accept on a non-blocking socket channel returns
        // null if a connection is not immediately available.  The
        // accept call never blocks.
        //
        final SocketChannel socketChannel;
        try {
            socketChannel = getServerSocketChannel().accept();
        } catch (IOException e) {
            // Wraps the IOException together with the server socket's local address, which is read
            // while the exception is built.
            throw new CouldNotAcceptException(getServerSocketChannel(), e);
        }

        if(socketChannel == null) {
            // No connection currently available
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "accept() returned null instead of a SocketChannel.");
            return null;
        
        //
        // Actively accepted a connection
        //
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Did accept() : " + socketChannel);
            
            // Each catch rethrows the same exception object, so callers see its original type,
            // after the socket has been closed.
            try {
                return createConnection(socketChannel);
            } catch (CouldNotConfigureSocketChannelException exception) {
                safeClose(socketChannel, exception);
                throw exception;
            } catch (HandShake.HandShakeException exception) {
                safeClose(socketChannel, exception);
                throw exception;
            } catch (RuntimeException exception) {
                safeClose(socketChannel, exception);
                throw exception;
            }
        }
    }

    /**
     * A failure to close is logged and swallowed, so the exception that triggered the close is the
     * one that propagates.
     */
    private void safeClose(SocketChannel socketChannel, Exception exception) {
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,"Closing socket " + socketChannel + " because we caught an exception during bootstrap.", exception);
            socketChannel.close();
        } catch (IOException ignore) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Exception while closing socketChannel " + socketChannel.socket(), ignore);
        }
    }

    private static final class CouldNotAcceptException extends PeerMessagingException {
    
        private final InetSocketAddress fLocalSocketAddress;
        private CouldNotAcceptException(final ServerSocketChannel serverSocketChannel, final IOException cause) {
            super(AbstractPeerAcceptorErrorCode.CouldNotAcceptException, cause);
            // The local address is captured now and reported as the first message argument,
            // followed by the cause's message.
            fLocalSocketAddress = (InetSocketAddress) serverSocketChannel.socket().getLocalSocketAddress();
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[]{fLocalSocketAddress, getCause().getLocalizedMessage()};
        }
    }

    // ------------------------------------------------------------------
    // Non-blocking style verb.
    // ------------------------------------------------------------------

    /**
     * Actively accepts a pending connection, if any, set Up to the underlying
     * ServerSocketChannel.
     *
     * @return Connection the connection associated with this PEER. Null if no
     *         connection were established for some reason.
     */
    public Connection activelyAccept() {
        try {
            // Catches every Exception, including runtime ones. Callers therefore cannot tell
            // "nothing pending" from "accept or setup failed"; both give null.
            return acceptAndConfigureConnection();
        } catch (Exception ignore) {
            // Caller is going to continue as if a connection had not yet
            // been achieved
            PackageInfo.LOGGER.log(DistcompLevel.TWO,"Unexpected exception within activelyAccept()", ignore);
            return null;
        }
    }

    // ------------------------------------------------------------------
    // Blocking style verb.
    // ------------------------------------------------------------------
    /**
     * Blocks up to the specified timeout waiting for a connection to be accepted.
     * @param pollInterval time in ms causing thread to sleep between accept()s - must be > 0
     * @param timeout time in ms to keep it up. > 0.
     * @return a connection or null if none were accepted after timeout ms
     * @throws PeerMessagingException
     */
    public Connection activelyAccept(final long pollInterval, final long timeout) throws PeerMessagingException {
        assert pollInterval > 0 : "poll interval must be greater than 0 but is " + pollInterval;
        assert timeout > 0 : "timeout must be greater than 0 but is " + timeout;
        // These checks run only with assertions enabled. Example: pollInterval 500 and timeout 100
        // give one attempt, a 500 ms sleep, a failed loop check, then the final attempt, so two
        // tries in all.
        assert pollInterval <= timeout : "poll interval " + pollInterval + " is greater than timeout " + timeout +". It'll still try twice.";

        PackageInfo.LOGGER.log(DistcompLevel.SIX,"Starting to poll on accept every " + pollInterval + " ms for " + timeout + " ms");
        final long acceptStart = System.currentTimeMillis();
        // Keeps the earliest failure. Later failures are only logged.
        PeerMessagingException firstExceptionToEscape = null;
        // Example: pollInterval 100 and timeout 250 give attempts at about 0, 100 and 200 ms. The
        // check after the sleep to 300 ms fails, and the final attempt follows, so four tries in
        // all.
        do {
            try {
                final Connection result = acceptAndConfigureConnection();
                if (result != null) {
                    return result;
                }
            } catch (final PeerMessagingException e) {
                if (firstExceptionToEscape == null) {
                    firstExceptionToEscape = e;
                }
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,"activelyAccept() caught exception", e);
            }
            try {
                // The thread sleeps after a failed attempt as well as after an empty one.
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it, then aborts without the
                // final attempt.
                Thread.currentThread().interrupt();
                throw new ActivelyAcceptInterruptedException(getServerSocketChannel(), e);
            }
        } while (timeout > System.currentTimeMillis() - acceptStart);

        try {
            // A null result from this last attempt is returned as null. The throw below is reached
            // only when this attempt itself threw, so firstExceptionToEscape is non-null there.
            return acceptAndConfigureConnection();
        } catch (final PeerMessagingException e) {
            if (firstExceptionToEscape == null) {
                firstExceptionToEscape = e;
            }
            PackageInfo.LOGGER.log(DistcompLevel.FOUR,"activelyAccept() caught exception", e);
        }

        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to accept after " + timeout + " ms");
        // The exception thrown may come from an early attempt rather than the last one.
        throw firstExceptionToEscape;
    }

    private static final class ActivelyAcceptInterruptedException extends PeerMessagingException {

        private final InetSocketAddress fLocalSocketAddress;

        private ActivelyAcceptInterruptedException(ServerSocketChannel serverSocketChannel, final InterruptedException cause) {
            super(AbstractPeerAcceptorErrorCode.ActivelyAcceptInterruptedException, cause);
            fLocalSocketAddress = (InetSocketAddress) serverSocketChannel.socket().getLocalSocketAddress();
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[]{fLocalSocketAddress, getCause().getLocalizedMessage()};
        }
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " for: " + getLocalPeerInstance() + " with ServerSocketChannel: " + getServerSocketChannel() + "]";
    }
}
