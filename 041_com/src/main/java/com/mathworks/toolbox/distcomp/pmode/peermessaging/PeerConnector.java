/*
 * Opens TCP connections to remote peers and wraps each one in a handshaken Connection, retrying
 * failed attempts. Each attempt configures and connects a blocking SocketChannel, retrying once
 * against a locally re-resolved address on socket, host or timeout errors.
 * connectAndConfigureConnection maps IO failures to the nested CouldNotConnect exceptions and
 * hands the channel to the ConnectionFactory from the connect info's security description. Both
 * activelyConnectTo overloads loop over that step, sleeping between failures and rethrowing the
 * first failure once they give up. Every channel is either owned by the returned Connection or
 * closed before an exception leaves.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import static com.mathworks.toolbox.distcomp.pmode.peermessaging.PackageInfo.LOGGER;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.MissingCertificateException;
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
 * Actively connects to remote peers.
 */
public final class PeerConnector implements AcceptorOrConnector {

    public PeerConnector() {
        LOGGER.log(DistcompLevel.FIVE, "PeerConnector constructed.");
    }

    /**
     * Opens a new channel and applies socket options before it is connected; the address is used
     * only in log text. If any option fails, the channel is closed before the exception is
     * rethrown, so the caller never receives a half-configured open channel.
     */
    private SocketChannel configureSocketChannel(final InetSocketAddress ia)
        throws IOException {
        final SocketChannel result = SocketChannel.open();
        try {
            // The array is read at indexes 0 to 2, so it must hold at least three entries; a
            // shorter array raises a RuntimeException that the catch below handles by closing the
            // channel and rethrowing.
            final int[] sPerfPrefs = IoConstants.sSOCKET_PERFORMANCE_PREFS;
            LOGGER.log(DistcompLevel.SIX, result + "for" + ia + " about to be configured.");
            // Set performance preferences: connection time 0, latency 1, bandwidth 2
            result.socket().setPerformancePreferences(sPerfPrefs[0], sPerfPrefs[1], sPerfPrefs[2]);
            // TCP_NODELAY off so Nagle's algorithm is active for coalescing short packets
            result.socket().setTcpNoDelay(false);
            // Peer messaging uses blocking I/O
            result.configureBlocking(true);
            LOGGER.log(DistcompLevel.SIX, result + "for" + ia + " configured.");
        } catch (final IOException | RuntimeException problemConfiguring) {
            LOGGER.log(DistcompLevel.TWO, "Failed to configure SocketChannel " + result + " for " + ia, problemConfiguring);
            safeCloseSocketChannel(result);
            // The multi-catch rethrow keeps the precise type, so callers still see, for example, a
            // SocketException rather than a plain IOException.
            throw problemConfiguring;
        }

        return result;
    }

    /**
     * Produces a connected channel for one address. The connect timeout is 60000 ms, so an
     * unreachable host fails with SocketTimeoutException after one minute. Because
     * createSocketChannel may call this twice, one attempt can block for about two minutes.
     */
    private SocketChannel configureAndConnectSocketChannel(final InetSocketAddress ia)
        throws IOException {
        final SocketChannel sc = configureSocketChannel(ia);
        try {
            LOGGER.log(DistcompLevel.FOUR, "Trying to connect() : " + ia);
            sc.socket().connect(ia, 60000);
            LOGGER.log(DistcompLevel.FOUR, "Did connect() : " + ia + " : " + sc);
        } catch (final IOException | RuntimeException problemConnecting) {
            LOGGER.log(DistcompLevel.TWO, "Failed to connect() : " + ia, problemConnecting);
            // configureSocketChannel already returned an open channel, so a failed connect would
            // otherwise leave it open.
            safeCloseSocketChannel(sc);
            throw problemConnecting;
        }
        return sc;
    }

    /**
     * Builds a fresh InetSocketAddress from the host name and port, which makes this JVM resolve
     * the name itself instead of using the address that came with the connect info. If the
     * original was built from a raw IP address, getHostName may do a reverse lookup first.
     */
    private InetSocketAddress resolveLocally(final InetSocketAddress ia) {
        return new InetSocketAddress(ia.getHostName(), ia.getPort());
    }

    /**
     * Exceptions from this second try are not caught anywhere in createSocketChannel, so they
     * reach connectAndConfigureConnection unchanged.
     */
    private SocketChannel resolveLocallyAndAttemptToCreateSocketChannel(final InetSocketAddress ia) throws IOException {
        final InetSocketAddress localIa = resolveLocally(ia);
        LOGGER.log(DistcompLevel.FOUR, "Resolved " + localIa + " locally. Attempting to connect.");
        return configureAndConnectSocketChannel(localIa);
    }

    /**
     * Makes at most two connect attempts. ConnectException is a subclass of SocketException, so a
     * refused connection is also retried with the locally resolved address. If the retry is
     * refused too, that ConnectException propagates and becomes ConnectRefusedRemotelyException.
     * Other IOException types fail without a retry.
     */
    private SocketChannel createSocketChannel(final ServerSocketConnectInfo connectInfo) throws IOException {
        final InetSocketAddress ia = connectInfo.getSocketAddress();
        try {
            return configureAndConnectSocketChannel(ia);
        } catch (final IOException problemConnectingRemotely) {
            // On a SocketException, UnknownHostException or SocketTimeoutException,
            // retry with the address resolved locally; rethrow anything else
            if (problemConnectingRemotely instanceof SocketException ||
                problemConnectingRemotely instanceof UnknownHostException ||
                problemConnectingRemotely instanceof SocketTimeoutException) {
                return resolveLocallyAndAttemptToCreateSocketChannel(ia);
            } else {
                throw problemConnectingRemotely;
            }
        } catch (final UnresolvedAddressException problemResolvingRemotely) {
            // UnresolvedAddressException is unchecked and not an IOException, so it needs its own
            // catch; it also leads to the local re-resolution.
            return resolveLocallyAndAttemptToCreateSocketChannel(ia);
        }
    }

    /**
     * Creates a configured socket channel and a Connection over it.
     *
     * <p>If Connection creation is successful, the SocketChannel will be contained
     * within the Connection and thus closed when the Connection is closed.</p>
     *
     * <p>If Connection creation is unsuccessful, the SocketChannel will be closed.</p>
     *
     * @return an open Connection to a remote PeerInstance
     *
     * @throws HandShake.HandShakeException
     */
    private Connection connectAndConfigureConnection(final ServerSocketConnectInfo connectionDescription,
                                                     final Instance localPeerInstance)
        throws HandShake.HandShakeException, ConnectRefusedRemotelyException,
               CouldNotConnectIOException, CouldNotConnectMissingCertificateException, CouldNotConnectUnknownHostException {
        // Create and configure SocketChannel, make connection
        final SocketChannel socketChannel;
        // Stays true until the factory returns. The finally block reads it, so every failure path
        // closes the channel, including unchecked exceptions from the factory, while success
        // leaves the channel to the Connection.
        boolean failedToCreateConnection = true;
        // The catch order matters: ConnectException and UnknownHostException are IOException
        // subclasses and must be matched before the catch-all. Failures here happen before the
        // flag and finally block apply, which is fine because createSocketChannel has already
        // closed its channel.
        try {
            socketChannel = createSocketChannel(connectionDescription);
        } catch (final ConnectException connectionRefused) {
            throw new ConnectRefusedRemotelyException(connectionDescription, localPeerInstance, connectionRefused);
        } catch(final UnknownHostException unknownHost) {
            throw new CouldNotConnectUnknownHostException(connectionDescription, localPeerInstance, unknownHost);
        } catch (final IOException anyOtherIOProblem) {
            throw new CouldNotConnectIOException(connectionDescription, localPeerInstance, anyOtherIOProblem);
        }

        try {
            // Create Connection, negotiating handshake
            final ConnectionFactory connectionFactory = connectionDescription.getConnectorSecurityDescription()
                .createConnectionFactoryForConnector();
            LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + connectionDescription + ") connectionFactory is  " + connectionFactory);
            final Connection result = connectionFactory.connectorCreateConnection(
                socketChannel,
                localPeerInstance,
                connectionDescription,
                connectionDescription.getRequestsReconnectability(),
                connectionDescription.getConnectionId());
            // Connection successfully created, so don't close socketChannel here
            // - let Connection close it
            failedToCreateConnection = false;
            return result;
        } catch (final HandShake.HandShakeException failHandshake) {
            // HandShakeException is rethrown unwrapped so callers can tell a failed handshake from
            // a failed connect. The first activelyConnectTo overload lets it escape at once, while
            // the polling overload retries it.
            LOGGER.log(DistcompLevel.TWO, "Failed hand shake with " + socketChannel, failHandshake);
            throw failHandshake;
        } catch(final MissingCertificateException missingCert) {
            throw new CouldNotConnectMissingCertificateException(connectionDescription, localPeerInstance, missingCert);
        } finally {
            // If Connection not successfully created, then we need to close the SocketChannel
            if (failedToCreateConnection) {
                LOGGER.log(DistcompLevel.TWO, "Failed to create a Connection, so closing socketChannel: " + socketChannel);
                safeCloseSocketChannel(socketChannel);
            }
        }
    }
    
	/**
	 * Never throws: a close failure is only logged, so the exception that caused the close is the
	 * one the caller sees.
	 */
	private void safeCloseSocketChannel(final SocketChannel socketChannel)
	{
	    try {
            socketChannel.close();
        } catch (final IOException problemClosingSocketChannel) {
            LOGGER.log(DistcompLevel.TWO, "Failed to close " + socketChannel, problemClosingSocketChannel);
        }
	}

	/**
     * Returns a {@link Connection}, or throws an exception.  The returned
     * {@link Connection} will already be connected to the specified
     * {@link ServerSocketConnectInfo}, authorised, and ready to use.
     * 
     * <p>Please note that for the code to work as it is, the number of attempts used
     * must be at least one.</p>
     * 
     * @param connectionDescription description of how to connect.
     * @param localPeerInstance this {@link Instance}'s identity.
     * @throws CouldNotConnectException if it is not possible to setup a {@link Connection}
     *  to the remote {@link Instance}.
     * @throws HandShake.HandShakeException if the hand shake with the remote side fails.
     * @return Connection to the remote listener.
     */
	public Connection activelyConnectTo(final ServerSocketConnectInfo connectionDescription,
			final Instance localPeerInstance) throws CouldNotConnectException, HandShake.HandShakeException {
		// getRemainingTime is read once, so the deadline is fixed when the method starts and is
		// not extended by slow attempts.
		final long fixedDeadline = connectionDescription.getRemainingTime();
		final long startTime = System.currentTimeMillis();
		final long latestTime = startTime + fixedDeadline;
		final String description = connectionDescription.getLogString();
		LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + description + ") will try for up to " + connectionDescription.getNumberOfAttempts() + " attempts or up to " + fixedDeadline + "ms, whichever is greater.");
		// Holds the first retryable failure; later failures are only logged.
		CouldNotConnectException firstException = null;
		int attempts = 0;
		// The loop continues while attempts remain or the deadline is still ahead, so whichever
		// allows more tries wins. Example: 3 attempts and 10000 ms, with quick failures and the 1
		// s sleep, give about ten attempts. 5 attempts and 0 ms give five.
		while ( (attempts++ < connectionDescription.getNumberOfAttempts()) || (System.currentTimeMillis() < latestTime) ) {
			LOGGER.log(DistcompLevel.SIX, "activelyConnectTo(" + description + ") attempt " + attempts);
			try {
				// Only ConnectRefusedRemotelyException and CouldNotConnectIOException are retried.
				// HandShakeException, CouldNotConnectUnknownHostException and
				// CouldNotConnectMissingCertificateException leave the method on whichever attempt
				// raises them.
				final Connection connection = connectAndConfigureConnection(connectionDescription, localPeerInstance);
				LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + description + ") got " + connection);
				return connection;
			} catch (ConnectRefusedRemotelyException | CouldNotConnectIOException couldNotConnect) {
				if (firstException == null) {
					// Just use the first exception
					firstException = couldNotConnect;
				}
				LOGGER.log(DistcompLevel.THREE, "activelyConnectTo(" + description + ") caught exception during attempt " + attempts, couldNotConnect);
				try {
					// Fixed 1 s pause between attempts. It also runs after the last failed
					// attempt, before the loop condition is checked again.
					Thread.sleep(1 * 1000);
				} catch (final InterruptedException interrupted) {
					LOGGER.log(DistcompLevel.TWO, "activelyConnectTo(" + description + ") was interrupted.");
					// Restores the interrupt flag that Thread.sleep cleared, so callers further up
					// can still see the interruption, then gives up without further attempts.
					Thread.currentThread().interrupt();
					throw new ConnectAttemptsInterruptedException(connectionDescription, localPeerInstance, interrupted);
				}
			}
		}
		LOGGER.log(DistcompLevel.TWO, "Failed to connect to " + description + " after " + attempts + " attempts.");
		// NB for these hard failures, we return the FIRST exception
		// Not the last!
		if (firstException instanceof ConnectRefusedRemotelyException) {
		    // Only the two retried types are ever stored, so the else branch is taken only when
		    // the loop body never ran. For example, zero attempts with a remaining time that has
		    // already elapsed.
		    throw (ConnectRefusedRemotelyException) firstException;
		} else if (firstException instanceof CouldNotConnectIOException) {
		    throw (CouldNotConnectIOException) firstException;
		} else {
		    throw new IllegalStateException("firstException is " + firstException + " but code should never reach this point without setting firstException to a valid value.");
		}
	}

    /**
     * Polling variant. It retries on HandShakeException and ConnectRefusedRemotelyException every
     * pollingIntervalMillis until totalDurationMillis has elapsed, then makes one final attempt.
     * CouldNotConnectIOException and the unknown-host and missing-certificate failures are not
     * caught, so they end the method on the attempt where they occur.
     */
    public Connection activelyConnectTo(final ServerSocketConnectInfo connectInfo,
                                        final long pollingIntervalMillis,
                                        final long totalDurationMillis,
                                        final PeerInstance localPeerInstance)
        throws HandShake.HandShakeException, ConnectRefusedRemotelyException,
               ConnectAttemptsInterruptedException, CouldNotConnectIOException,
               CouldNotConnectMissingCertificateException,
        CouldNotConnectUnknownHostException {

        // Guarantee that we give up connecting at some point
        final ServerSocketConnectInfo boundedConnectInfo = connectInfo.createCopyWithReasonableDeadline();

        // These asserts run only with assertions enabled. Otherwise bad values are not rejected
        // here; a negative interval would make Thread.sleep throw IllegalArgumentException.
        assert(pollingIntervalMillis > 0): "poll interval must be greater than 0 but is " + pollingIntervalMillis;
        assert(totalDurationMillis > 0): "timeout must be greater than 0 but is " + totalDurationMillis;
        assert(pollingIntervalMillis <= totalDurationMillis): "poll interval " + pollingIntervalMillis +
            " is greater than timeout " + totalDurationMillis + ". It'll still try twice.";

        LOGGER.log(DistcompLevel.SIX, "Starting to poll on accept every " + pollingIntervalMillis + " ms for " + totalDurationMillis + " ms");

        PeerMessagingException firstException = null;

        // The do-while makes at least one attempt and one sleep, and checks the elapsed time only
        // after the sleep. Example: interval 1000 and duration 3000 with quick refusals give
        // attempts near 0, 1000 and 2000 ms; the check at about 3000 ms ends the loop, and the
        // final attempt makes four. Interval 5000 and duration 2000 give two attempts.
        final long startTimeMillis = System.currentTimeMillis();
        do {
            try {
                return connectAndConfigureConnection(boundedConnectInfo, localPeerInstance);
            } catch (final HandShake.HandShakeException expectedExceptionOnFailedAttempt) {
                if (firstException == null) {
                    firstException = expectedExceptionOnFailedAttempt;
                }

                LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo(" + boundedConnectInfo + ") caught exception", expectedExceptionOnFailedAttempt);
            } catch (final ConnectRefusedRemotelyException expectedExceptionOnFailedAttempt) {
                if (firstException == null) {
                    firstException = expectedExceptionOnFailedAttempt;
                }

                LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo(" + boundedConnectInfo + ") caught exception", expectedExceptionOnFailedAttempt);
            }
            try {
                Thread.sleep(pollingIntervalMillis);
            } catch (final InterruptedException e) {
                // Interrupted, give up
                Thread.currentThread().interrupt();
                // Wrap InterruptedException in our own exception type before throwing!
                throw new ConnectAttemptsInterruptedException(boundedConnectInfo,
                                                              localPeerInstance,
                                                              e);
            }
        } while (totalDurationMillis > (System.currentTimeMillis() - startTimeMillis));
        // Failed to connect within the total duration. Make one last attempt.
        try {
            // A success here returns normally; only a failure falls through to rethrowing the
            // stored exception.
            return connectAndConfigureConnection(boundedConnectInfo, localPeerInstance);
        } catch (final HandShake.HandShakeException expectedExceptionOnFailedAttempt) {
            // Failed. Use the first exception seen for this port
            if (firstException == null) {
                firstException = expectedExceptionOnFailedAttempt;
            }

            LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo(" + boundedConnectInfo + ") caught exception during last attempt", expectedExceptionOnFailedAttempt);
        } catch (final ConnectRefusedRemotelyException expectedExceptionOnFailedAttempt) {
            // Failed. Use the first exception seen for this port
            if (firstException == null) {
                firstException = expectedExceptionOnFailedAttempt;
            }

            LOGGER.log(DistcompLevel.FOUR, "activelyConnectTo(" + boundedConnectInfo + ") caught exception during last attempt", expectedExceptionOnFailedAttempt);
        }
        // Failed. Return the failure for this port.
        LOGGER.log(DistcompLevel.TWO, "Failed to connect to " + boundedConnectInfo + " after " + totalDurationMillis + " ms");

        // NB for these communication failures, we return the FIRST exception
        // Not the last!
        if (firstException instanceof HandShake.HandShakeException) {
            // To get here, the loop has caught at least one failure, and it can only be one of
            // these two types. firstException is therefore always set, and the
            // IllegalStateException branch is not reached.
            throw (HandShake.HandShakeException) firstException;
        } else if (firstException instanceof ConnectRefusedRemotelyException) {
            throw (ConnectRefusedRemotelyException) firstException;
        } else {
            throw new IllegalStateException("firstException is " + firstException + " but code should never reach this point without setting firstException to a valid value.");
        }

    }
    
    /**
     * Nothing to release: the connector keeps no channels, since each one is owned by a returned
     * Connection or already closed on failure.
     */
    @Override
    public void close() {
    }

    /**
     * Common base for the connect failures. It keeps the connect info and local instance so
     * subclasses can fill their message IDs from them. Its constructor is package-private and
     * every subclass constructor is private, so all subclass instances are created inside
     * PeerConnector.
     */
    public abstract static class CouldNotConnectException extends PeerMessagingException {
        private static final long serialVersionUID = -6680501826815234131L;
        /**
         * All the information used by the PeerConnector to attempt to connect to the remote {@link Instance}.
         */
        private final ServerSocketConnectInfo fConnectInfo;
        /**
         * The local {@link Instance} attempting the connection.
         */
        private final Instance fLocalPeerInstance;

        CouldNotConnectException(final ServerSocketConnectInfo connectInfo,
                          final Instance localPeerInstance,
                          final Exception underlyingReason) {
            // The cause is recorded through initCause in PeerMessagingException. Subclasses call
            // getCause().getMessage() when building messages, so the cause passed in must not be
            // null.
            super(underlyingReason);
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
     * Thrown when the connect is refused with a ConnectException, even after the local
     * re-resolution retry; both activelyConnectTo overloads retry it.
     */
    public final static class ConnectRefusedRemotelyException extends CouldNotConnectException {
        private static final long serialVersionUID = 4574352634069463305L;

        private ConnectRefusedRemotelyException(final ServerSocketConnectInfo connectInfo,
                                        final Instance localPeerInstance,
                                        final ConnectException connectException) {
            super(connectInfo, localPeerInstance, connectException);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // The message uses the local instance's toString, the remote socket address and the
            // cause's message. The localized variant below differs only in using the cause's
            // localized message.
            return new peermessaging.ConnectRefusedRemotely(getLocalPeerInstance().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.ConnectRefusedRemotely(getLocalPeerInstance().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getCause().getLocalizedMessage());
        }
    }

    /**
     * Thrown only when the sleep between attempts is interrupted; by then the thread's interrupt
     * flag has already been restored.
     */
    public final static class ConnectAttemptsInterruptedException extends CouldNotConnectException {
        private static final long serialVersionUID = 7960515525877492046L;

        private ConnectAttemptsInterruptedException(final ServerSocketConnectInfo connectInfo,
                                            final Instance localPeerInstance,
                                            final InterruptedException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.ConnectAttemptsInterrupted(getLocalPeerInstance().toString(),
                                                   getConnectInfo().getSocketAddress().toString(),
                                                   getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.ConnectAttemptsInterrupted(getLocalPeerInstance().toString(),
                                                   getConnectInfo().getSocketAddress().toString(),
                                                   getCause().getLocalizedMessage());
        }
    }
    
    /**
     * Raised when the connect still fails with UnknownHostException after local re-resolution;
     * neither activelyConnectTo overload retries it.
     */
    public final static class CouldNotConnectUnknownHostException extends CouldNotConnectException {
        
        private static final long serialVersionUID = 7769446247133951918L;
        
        private CouldNotConnectUnknownHostException(final ServerSocketConnectInfo connectInfo,
                final Instance localPeerInstance, final IOException cause) {
            super(connectInfo, localPeerInstance, cause);
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.CouldNotConnectUnknownHost(getLocalPeerInstance().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.CouldNotConnectUnknownHost(getLocalPeerInstance().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getCause().getLocalizedMessage());
        }
    }

    /**
     * Wraps any other IOException from channel setup or connect. This includes
     * SocketTimeoutException from the 60 s connect timeout, which is not a SocketException
     * subtype. The first overload retries it; the polling overload does not.
     */
    public final static class CouldNotConnectIOException extends CouldNotConnectException {
        private static final long serialVersionUID = 4186084784037679855L;

        private CouldNotConnectIOException(final ServerSocketConnectInfo connectInfo,
                                            final Instance localPeerInstance,
                                            final IOException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.CouldNotConnectIOFailure(getLocalPeerInstance().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.CouldNotConnectIOFailure(getLocalPeerInstance().toString(),
                                               getConnectInfo().getSocketAddress().toString(),
                                               getCause().getLocalizedMessage());
        }
    }

    /**
     * Wraps a MissingCertificateException raised while the factory builds the Connection. Its
     * message names only the remote address, not the local instance.
     */
    public final static class CouldNotConnectMissingCertificateException extends CouldNotConnectException {
        private static final long serialVersionUID = 48733331795954144L;

        private CouldNotConnectMissingCertificateException(final ServerSocketConnectInfo connectInfo,
                                            final Instance localPeerInstance,
                                            final MissingCertificateException cause) {
            super(connectInfo, localPeerInstance, cause);
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.CouldNotConnectMissingCertificate(getConnectInfo().getSocketAddress().toString(),
                    getCause().getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.CouldNotConnectMissingCertificate(getConnectInfo().getSocketAddress().toString(),
                    getCause().getLocalizedMessage());
        }
    }
}
