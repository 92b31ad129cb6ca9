/*
 * Opens a client-side TCP connection to a peer's server socket and wraps it in a Connection
 * produced by the connect info's connection factory, which may fail with a hand shake exception. A
 * single attempt configures a blocking channel, connects it with a ten-second timeout, retries
 * that connect once with the host name resolved locally on certain failures, and then hands the
 * channel to the factory. Whenever a step fails, the channel is closed before the exception is
 * rethrown. The two public activelyConnectTo overloads repeat that single attempt. One is bounded
 * by an attempt count or a deadline with one-second pauses, the other by a caller-given poll
 * interval and timeout plus a final attempt. When retries run out, each rethrows the first failure
 * it caught, while failure kinds it does not catch, and interrupts during a pause, end the retries
 * at once.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.io.IoConstants;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.HandShake;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

/**
 * Establishes {@link Connection}s.
 */
public final class PeerConnector {
    /**
     * The class has no fields, so construction only logs and one instance can be used for any
     * number of connection attempts.
     */
    public PeerConnector() {
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "PeerConnector constructed.");
    }

    /**
     * Creates a {@link SocketChannel} but does not actually connect() it.
     * It still needs to be connected before being used for input/output.
     */
    @SuppressWarnings("boxing")
    private SocketChannel configureSocketChannel(final InetSocketAddress socketAddress) throws IOException {
        // SocketChannel.open returns a channel in blocking mode; from here on, any failure closes
        // it before rethrowing, so a caller receives either a fully configured channel or an
        // exception.
        final SocketChannel channel = SocketChannel.open();
        try {
            // Indices 0, 1 and 2 are passed as the connection-time, latency and bandwidth weights;
            // an array shorter than three throws ArrayIndexOutOfBoundsException, which the
            // RuntimeException branch below logs and rethrows after closing the channel.
            final int[] preferences = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            PackageInfo.LOGGER.log(DistcompLevel.SIX, channel + "for" + socketAddress + " about to be configured.");
            // Performance preferences only take effect if set before the socket connects, which is
            // why this happens here rather than after connect().
            channel.socket().setPerformancePreferences(preferences[0], preferences[1], preferences[2]);
            // Keep Nagle's algorithm enabled.
            channel.socket().setTcpNoDelay(false);
            // Blocking mode is required because the caller connects through
            // channel.socket().connect with a timeout, which throws IllegalBlockingModeException
            // on a non-blocking channel.
            channel.configureBlocking(true);
        } catch (final IOException | RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to configure SocketChannel "
                    + channel + " for " + socketAddress, e);
            // Closing here means no open channel escapes when configuration fails; the original
            // exception is still what the caller sees.
            safeCloseSocketChannel(channel);
            throw e;
        }
        PackageInfo.LOGGER.log(DistcompLevel.SIX, channel + "for" + socketAddress + " configured.");
        return channel;
    }

    /**
     * Performs the connection.
     */
    private SocketChannel configureAndConnectSocketChannel(final InetSocketAddress socketAddress) throws IOException {
        final SocketChannel channel = configureSocketChannel(socketAddress);
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Trying to connect() : " + socketAddress);
            // Blocks for at most 10000 ms; expiry raises SocketTimeoutException, which
            // createSocketChannel treats as a reason for one retry with the host resolved locally.
            channel.socket().connect(socketAddress, 10000);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Did connect() : " + socketAddress + " : " + channel);
        } catch (final IOException | RuntimeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                    "Failed to connect() : " + socketAddress, e);
            // Every failed connect closes its channel, so the retry in createSocketChannel always
            // starts from a new channel.
            safeCloseSocketChannel(channel);
            throw e;
        }

        return channel;
    }

    /**
     * Creates a new address from the host name and port, which resolves the
     * host name again locally.
     */
    private InetSocketAddress resolveLocally(final InetSocketAddress socketAddress) {
        // Building the address from the host name and port makes InetSocketAddress perform a new
        // lookup on this machine instead of reusing the address held by connectInfo; getHostName
        // may itself do a reverse lookup when only an IP literal is held.
        return new InetSocketAddress(socketAddress.getHostName(), socketAddress.getPort());
    }

    /**
     * Attempts to locally resolve the host and then to create a channel with
     * the resolved address.
     */
    private SocketChannel resolveLocallyAndAttemptToCreateSocketChannel(
            final InetSocketAddress socketAddress) throws IOException {
        final InetSocketAddress resolved = resolveLocally(socketAddress);
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Resolved " + resolved + " locally. Attempting to connect.");

        // This second attempt is not guarded, so any failure here propagates to the caller of
        // createSocketChannel and no third attempt is made.
        return configureAndConnectSocketChannel(resolved);
    }

    /**
     * Opens a {@link SocketChannel} to the address of {@code connectInfo}. If
     * that fails with a {@link SocketException}, {@link UnknownHostException},
     * {@link SocketTimeoutException} or {@link UnresolvedAddressException},
     * this makes one more attempt with the host resolved locally.
     */
    private SocketChannel createSocketChannel(final ServerSocketConnectInfo connectInfo) throws IOException {

        // The address carried by connectInfo is tried first, exactly as given.
        final InetSocketAddress socketAddress = connectInfo.getSocketAddress();
        try {
            return configureAndConnectSocketChannel(socketAddress);
        } catch (IOException e) {
            // ConnectException is a subclass of SocketException, so a refused connection also gets
            // the locally resolved retry; only if that retry fails too does it reach
            // connectAndConfigureConnection as a ConnectException.
            if (e instanceof SocketException
                    || e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
            ) {
                // retry with the host resolved locally.
                return resolveLocallyAndAttemptToCreateSocketChannel(socketAddress);
            } else {
                // any other kind of exception is re-thrown.
                throw e;
            }
        } catch (final UnresolvedAddressException e) {
            // UnresolvedAddressException is unchecked and not an IOException, so it needs its own
            // catch; it gets the same single retry.
            return resolveLocallyAndAttemptToCreateSocketChannel(socketAddress);
        }
    }

    /**
     * Makes one attempt to connect to the given address.
     * 
     * @param connectInfo from which to get return address
     * @return a {@link Connection} created by the {@link ConnectionFactory} of
     *         {@code connectInfo} over a connected, configured
     *         {@link SocketChannel}.
     */
    private Connection connectAndConfigureConnection(
            final ServerSocketConnectInfo connectInfo,
            final Instance instance) throws
            HandShake.HandShakeException,
            ConnectRefusedRemotelyException,
            CouldNotConnectIOException,
            CouldNotConnectUnknownHostException {

        final SocketChannel socketChannel;
        // ConnectException and UnknownHostException are IOException subclasses, so they must be
        // caught before the general IOException to be mapped to their own exception types; every
        // other IOException becomes CouldNotConnectIOException.
        try {
            socketChannel = createSocketChannel(connectInfo);
        } catch (final ConnectException e) {
            throw new ConnectRefusedRemotelyException(connectInfo, instance, e);
        } catch (final UnknownHostException e) {
            throw new CouldNotConnectUnknownHostException(connectInfo, instance, e);
        } catch (final IOException e) {
            throw new CouldNotConnectIOException(connectInfo, instance, e);
        }

        try {

            // The factory is obtained on each attempt from the security description carried by
            // connectInfo.
            final ConnectionFactory connectionFactory = connectInfo.getConnectorSecurityDescription().createConnectionFactoryForConnector();
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + connectInfo
                    + ") connectionFactory is  " + connectionFactory);
            return connectionFactory.createConnection(socketChannel, instance, connectInfo, true);
        } catch (final HandShake.HandShakeException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed hand shake with "
                    + socketChannel, e);
            // Closing after a failed hand shake keeps a retry loop from leaving one open socket
            // behind per failed attempt.
            safeCloseSocketChannel(socketChannel);
            throw e;
        }
    }

    /**
     * Closes the channel, only logging an {@link IOException} thrown by
     * {@link SocketChannel#close()}.
     */
    private void safeCloseSocketChannel(final SocketChannel socketChannel) {
        // Used on every failure path, so a failing close() must not hide the exception that caused
        // it; it is only logged.
        try {
            socketChannel.close();
        } catch (final IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to close " + socketChannel, e);
        }
    }

    /**
     * Keeps trying to form a single {@link Connection} until either that has
     * succeeded or {@link ServerSocketConnectInfo#getRemainingTime()} and
     * {@link ServerSocketConnectInfo#getNumberOfAttempts()} have expired. Retries
     * in one second intervals.
     * 
     * @return the new connected {@link Connection}.
     * @throws HandShake.HandShakeException if the hand shake failed.
     * @throws ConnectRefusedRemotelyException if nothing was listening at the server.
     */
    public Connection activelyConnectTo(
            final ServerSocketConnectInfo connectInfo,
            final Instance instance) throws
            CouldNotConnectException,
            HandShake.HandShakeException,
            CouldNotConnectIOException {

        // The remaining time is read once, so the deadline is fixed at entry and time spent inside
        // attempts and pauses counts against it.
        final long remainingTime = connectInfo.getRemainingTime();
        final long deadlineMillis = System.currentTimeMillis() + remainingTime;
        final String logString = connectInfo.getLogString();
        PackageInfo.LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + logString
                + ") will try up to " + connectInfo.getNumberOfAttempts() + " or for up to "
                + remainingTime + "ms.");
        // After the loop this holds one more than the number of passes made, because the
        // post-increment in the condition also runs on the final failing check.
        int attempts = 0;
        // The first exception caught; it is rethrown if all attempts fail.
        PeerMessagingException preferrableException = null;
        // The loop continues while either limit allows it, and the short-circuit means the clock
        // is only consulted once the attempt count is used up. With 3 attempts and an expired
        // deadline, exactly 3 attempts run; with 0 attempts, attempts run until the deadline. If
        // neither allows a first pass, no attempt is made and the IllegalStateException below is
        // thrown.
        while (attempts++ < connectInfo.getNumberOfAttempts() || System.currentTimeMillis() < deadlineMillis) {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + logString
                    + ") attempt " + attempts);
            // CouldNotConnectUnknownHostException is not caught in this overload, so an
            // unresolvable host ends the retries immediately.
            try {
                final Connection connection = connectAndConfigureConnection(connectInfo, instance);
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "activelyConnectTo("
                        + logString + ") got " + connection);
                return connection;
            } catch (final HandShake.HandShakeException e) {
                // Only the first failure is kept; later failures of any kind are just logged, so
                // the exception finally thrown describes the earliest problem.
                if (null == preferrableException) preferrableException = e;
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + logString
                        + ") caught exception during attempt " + attempts, e);
            } catch (final ConnectRefusedRemotelyException e) {
                if (null == preferrableException) preferrableException = e;
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + logString
                        + ") caught exception during attempt " + attempts, e);
            } catch (final CouldNotConnectIOException e) {
                if (null == preferrableException) preferrableException = e;
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + logString
                        + ") caught exception during attempt " + attempts, e);
            }
            // Wait before the next attempt.
            try {
                // The pause also follows the last failed attempt before the loop condition is
                // checked again, so a caller can wait up to one extra second before the failure is
                // thrown.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                // An interrupt ends all retries, and the first failure kept so far is discarded in
                // favour of ConnectAttemptsInterruptedException.
                PackageInfo.LOGGER.log(DistcompLevel.TWO, "activelyConnectTo(" + logString
                        + ") was interrupted.");

                // Restore the interrupted status.
                Thread.currentThread().interrupt();

                // and don't try to reconnect. Fail immediately.
                throw new ConnectAttemptsInterruptedException(connectInfo, instance, e);
            }
        }
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to connect to " + logString
                + " after " + attempts + " attempts.");
        // Rethrows the kept failure with its own type so callers can tell hand shake, refusal and
        // I/O failures apart.
        if (preferrableException instanceof HandShake.HandShakeException) {
            throw (HandShake.HandShakeException) preferrableException;
        } else if (preferrableException instanceof ConnectRefusedRemotelyException) {
            throw (ConnectRefusedRemotelyException) preferrableException;
        } else if (preferrableException instanceof CouldNotConnectIOException) {
            throw (CouldNotConnectIOException) preferrableException;
        } else {
            // Reached only when the loop made no pass at all, because every failing pass sets
            // preferrableException.
            throw new IllegalStateException("firstException is "
                    + preferrableException
                    + " but code should never reach this point without setting"
                    + " firstException to a valid value.");
        }
    }

    /**
     * Alternative to {@link #activelyConnectTo(ServerSocketConnectInfo, Instance)}
     * that uses a copy of {@code connectInfo} with a reasonable deadline and
     * retries every {@code pollInterval} milliseconds until {@code timeout}
     * milliseconds have elapsed, followed by one last attempt.
     * 
     * @param connectInfo
     *            for the remote server.
     * @param pollInterval
     *            milliseconds between attempts
     * @param timeout
     *            milliseconds to keep retrying
     * 
     * @return the accepted {@link Connection}.
     * @throws HandShake.HandShakeException
     * @throws ConnectRefusedRemotelyException
     * @throws ConnectAttemptsInterruptedException 
     */
    public Connection activelyConnectTo(
            final ServerSocketConnectInfo connectInfo,
            final long pollInterval,
            final long timeout,
            final PeerInstance instance) throws
            HandShake.HandShakeException,
            ConnectRefusedRemotelyException,
            ConnectAttemptsInterruptedException,
            CouldNotConnectIOException,
            CouldNotConnectUnknownHostException {
        // Every attempt below uses the object returned here rather than connectInfo, so its
        // deadline, not the caller's, is what the factory sees.
        final ServerSocketConnectInfo reasonabledDeadlineConnectInfo = connectInfo.createCopyWithReasonableDeadline();

        // These checks run only with assertions enabled. Without them, a zero pollInterval makes
        // attempts follow each other without pausing, and a negative one makes Thread.sleep throw
        // IllegalArgumentException after the first failure.
        assert pollInterval > 0 : "poll interval must be greater than 0 but is " + pollInterval;
        assert timeout > 0 : "timeout must be greater than 0 but is " + timeout;
        assert pollInterval <= timeout : "poll interval " + pollInterval
                + " is greater than timeout " + timeout + ". It'll still try twice.";

        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Starting to poll on accept every " + pollInterval
                + " ms for " + timeout + " ms");

        // Elapsed time is measured from before the first attempt, so attempt durations count
        // toward the timeout.
        final long beginMillis = System.currentTimeMillis();

        // The first exception caught; it is rethrown if all attempts fail.
        PeerMessagingException preferrableException = null;

        // Unlike the other overload, CouldNotConnectIOException and
        // CouldNotConnectUnknownHostException are not caught, so either ends polling at once and
        // reaches the caller unchanged.
        while (true) {
            try {
                return connectAndConfigureConnection(reasonabledDeadlineConnectInfo, instance);
            } catch (final HandShake.HandShakeException e) {
                if (null == preferrableException) preferrableException = e;
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo("
                        + reasonabledDeadlineConnectInfo + ") caught exception", e);
            } catch (final ConnectRefusedRemotelyException e) {
                if (null == preferrableException) preferrableException = e;
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo("
                        + reasonabledDeadlineConnectInfo + ") caught exception", e);
            }
            try {
                Thread.sleep(pollInterval);
            } catch (final InterruptedException e) {
                // Restore the interrupted status.
                Thread.currentThread().interrupt();
                throw new ConnectAttemptsInterruptedException(reasonabledDeadlineConnectInfo, instance, e);
            }

            // Checked after the pause, so the loop always makes at least one attempt and one
            // pause. With pollInterval 500 and timeout 2000, loop attempts start at about 0, 500,
            // 1000 and 1500 ms. The check at about 2000 ms breaks, and the last attempt below
            // makes five attempts in all.
            if (timeout <= (System.currentTimeMillis() - beginMillis)) break;
        }
        // This last attempt follows the final pause, so an attempt is still made when the timeout
        // has just run out.
        try {
            return connectAndConfigureConnection(reasonabledDeadlineConnectInfo, instance);
        } catch (final HandShake.HandShakeException e) {
            if (null == preferrableException) preferrableException = e;
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo("
                    + reasonabledDeadlineConnectInfo + ") caught exception during last attempt", e);
        } catch (final ConnectRefusedRemotelyException e) {
            if (null == preferrableException) preferrableException = e;
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo("
                    + reasonabledDeadlineConnectInfo + ") caught exception during last attempt", e);
        }
        PackageInfo.LOGGER.log(DistcompLevel.TWO, "Failed to connect to " + reasonabledDeadlineConnectInfo + " after " + timeout
                + " ms");
        // Reaching this point requires at least one caught failure, so one of the first two
        // branches is always taken and the IllegalStateException cannot occur here.
        if (preferrableException instanceof HandShake.HandShakeException) {
            throw (HandShake.HandShakeException) preferrableException;
        } else if (preferrableException instanceof ConnectRefusedRemotelyException) {
            throw (ConnectRefusedRemotelyException) preferrableException;
        } else {
            throw new IllegalStateException("firstException is "
                    + preferrableException
                    + " but code should never reach this point without setting"
                    + " firstException to a valid value.");
        }
    }

    /**
     * Base for connection failures, keeping the connect info and local instance that subclasses
     * use to fill their message arguments; each subclass supplies getFilledMessage and
     * getFilledLocalizedMessage.
     */
    public static abstract class CouldNotConnectException extends PeerMessagingException {

        private final ServerSocketConnectInfo fConnectInfo;
        private final Instance fLocalPeerInstance;

        /**
         * The package-private constructor, together with the private subclass constructors, means
         * these exceptions are created only inside PeerConnector.
         */
        CouldNotConnectException(final ServerSocketConnectInfo connectInfo, final Instance instance, final Exception e) {
            super(e);
            this.fConnectInfo = connectInfo;
            this.fLocalPeerInstance = instance;
        }

        public ServerSocketConnectInfo getConnectInfo() {
            return fConnectInfo;
        }

        public Instance getLocalPeerInstance() {
            return fLocalPeerInstance;
        }
    }

    /**
     * The connection was refused by the remote host.
     */
    public static final class ConnectRefusedRemotelyException extends CouldNotConnectException {

        private ConnectRefusedRemotelyException(final ServerSocketConnectInfo connectInfo, final Instance localPeerInstance, final ConnectException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // getCause() is the ConnectException passed to the constructor; the socket address
            // text fills two arguments and the cause's message fills the last.
            return new peermessaging.ConnectRefusedRemotely(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            // Same arguments as getFilledMessage, except that the cause contributes its localized
            // message text.
            return new peermessaging.ConnectRefusedRemotely(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getLocalizedMessage());
        }
    }

    /**
     * The connection attempts were interrupted.
     */
    public static final class ConnectAttemptsInterruptedException extends CouldNotConnectException {

        /**
         * The cause is the InterruptedException caught around Thread.sleep in either
         * activelyConnectTo overload.
         */
        private ConnectAttemptsInterruptedException(final ServerSocketConnectInfo connectInfo, final Instance localPeerInstance, final InterruptedException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.ConnectAttemptsInterrupted(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.ConnectAttemptsInterrupted(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getLocalizedMessage());
        }
    }

    /**
     * The host could not be resolved.
     */
    public static final class CouldNotConnectUnknownHostException extends CouldNotConnectException {

        /**
         * Although the parameter type is IOException, connectAndConfigureConnection passes only an
         * UnknownHostException here.
         */
        private CouldNotConnectUnknownHostException(final ServerSocketConnectInfo connectInfo, final Instance localPeerInstance, final IOException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.CouldNotConnectUnknownHost(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.CouldNotConnectUnknownHost(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getLocalizedMessage());
        }
    }

    /**
     * An I/O problem occurred while connecting.
     */
    public static final class CouldNotConnectIOException extends CouldNotConnectException {

        /**
         * Wraps any IOException other than ConnectException and UnknownHostException, including a
         * SocketTimeoutException or SocketException that survived the locally resolved retry.
         */
        private CouldNotConnectIOException(final ServerSocketConnectInfo connectInfo, final Instance localPeerInstance, final IOException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.CouldNotConnectIOFailure(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.CouldNotConnectIOFailure(getLocalPeerInstance().toString(), getConnectInfo().getSocketAddress().toString(), getCause().getLocalizedMessage());
        }
    }
}
