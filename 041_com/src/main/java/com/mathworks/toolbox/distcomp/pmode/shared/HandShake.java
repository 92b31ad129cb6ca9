/*
 * Runs the fixed byte exchange that two peers perform over a newly opened ByteChannel, and turns
 * its outcome into a HandShakeResult or a HandShakeException. connectHandShake and acceptHandShake
 * mirror each other: every write on one side lines up with a read on the other, so both must keep
 * the same order of steps or one side waits until the deadline. Each single transfer goes through
 * readUntilBufferFull or writeUntilBufferEmpty, which arm a close on the shared scheduled executor
 * for the JoinInfo deadline and disarm it afterwards. When a failure is not a broken connection,
 * the peer is sent a rejecting acknowledge where possible before the exception is rethrown. The
 * nested exception classes turn each failure into a message that names both socket addresses.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import static com.mathworks.toolbox.distcomp.pmode.shared.PackageInfo.LOGGER;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Static methods for performing handshakes between two peers.
 * <p>
 * A handshake consists of the following steps:
 * <ol>
 * <li>connector sends bootstrap info to acceptor
 * <li>acceptor sends bootstrap info to connector
 * <li>connector sends accept status to acceptor
 * <li>acceptor sends accept status to connector
 * <li>if both accept statuses are accepted, the peers go on to agree on
 *     reconnectability. Otherwise, an exception is thrown
 * </ol>
 * <p>
 * Blocking channel reads and writes have no timeout of their own. To bound
 * them by the handshake deadline, a single-thread scheduled executor closes
 * the channel if a transfer has not completed when the deadline passes.
 */
public final class HandShake {

    /**
     * Four bytes, the size of an int on the wire. It sizes the protocol ID, length, version and
     * acknowledge fields.
     */
    private static final int BYTE_LENGTH_OF_INT  = Integer.SIZE / Byte.SIZE;
    /**
     * Eight bytes. It sizes the long values exchanged after the acknowledges, and also stands for
     * the two leading ints (protocol ID plus length) of a bootstrap frame.
     */
    private static final int BYTE_LENGTH_OF_LONG = Long.SIZE / Byte.SIZE;

    // Keep-alive time for the closer's thread pool.
    private static final long CLOSER_TIMER_KEEP_ALIVE = 10 * 60 * 1000;

    /**
     * Shared by every handshake in the process to run the channel closers. With one core thread,
     * closers run one after another in deadline order.
     */
    private static final ScheduledThreadPoolExecutor SCHEDULED_EXECUTOR_SERVICE = new ScheduledThreadPoolExecutor(
        1, NamedThreadFactory.createDaemonThreadFactory(
            HandShake.class.getSimpleName() + "SCHEDULED_EXECUTOR_SERVICE",
            PackageInfo.LOGGER ));

    static {
        // Setting the keep-alive before enabling core thread timeout ensures it is positive, which
        // allowCoreThreadTimeOut(true) requires. Together they let the single thread end after
        // 600000 ms with no closer to run; the next schedule call starts a new one.
        SCHEDULED_EXECUTOR_SERVICE.setKeepAliveTime( CLOSER_TIMER_KEEP_ALIVE,
            TimeUnit.MILLISECONDS );
        SCHEDULED_EXECUTOR_SERVICE.allowCoreThreadTimeOut( true );
    }


    /**
     * Not instantiable; all handshake work is static.
     */
    private HandShake() {
    }

    /**
     * Connector side. It runs, in order: bootstrap out, bootstrap in, acknowledge out, acknowledge
     * in, then the optional reconnectability exchange. Every step uses the same absolute deadline,
     * so a slow early step leaves less time for later ones instead of each step getting a fresh
     * budget.
     */
    static HandShakeResult connectHandShake( ByteChannel byteChannel, Instance localInstance,
        JoinInfo joinInfo, long localConnectionID ) throws HandShakeException {
        // An absolute wall-clock time in milliseconds, compared against System.currentTimeMillis
        // in scheduleChannelClose before each transfer.
        final long handShakeDeadline = joinInfo.getHandShakeDeadline();
        // Used only for the log line. A negative value means the deadline has already passed, so
        // the first transfer will close the channel and throw.
        final long millisUntillTimeout = handShakeDeadline - System.currentTimeMillis();

        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER.log( DistcompLevel.FIVE, "Connect handshake to " + byteChannel
                    + " within " + millisUntillTimeout + " milliseconds" );
        }

        // The connector speaks first, and acceptHandShake starts with the matching receive. A
        // failure here is thrown as is, with no acknowledge, because the acceptor is still waiting
        // for a bootstrap.
        sendBootstrap( byteChannel, localInstance, handShakeDeadline );

        // Checks protocol ID, length, version and group UUID. On any failure that is not a broken
        // connection, it has already sent a rejecting acknowledge before throwing.
        final ConnectionBootstrap remoteBootstrap = receiveBootstrapFromAcceptor( byteChannel,
            localInstance, handShakeDeadline );

        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX, "Connect handshake sending acknowledge" );
        }
        // Always sends 'accepted' here. Any reason to reject was found inside
        // receiveBootstrapFromAcceptor, which would have thrown instead of returning.
        sendAcknowledge( byteChannel, true, localInstance, handShakeDeadline );
        // Throws RemoteFailedToAcknowledgeException when the acceptor answers with anything but 0,
        // for example when it rejected this side's version or group UUID.
        receiveAcknowledge( byteChannel, localInstance, handShakeDeadline );
        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX, "Connect handshake received acknowledge" );
        }

        final HandShakeResult handShakeResult;

        // Both peers must reach this point with the same answer, because the true branch writes
        // two longs and reads two longs that the other side must match one for one.
        if( connectShouldUseReconnectability( byteChannel, localInstance, joinInfo,
            handShakeDeadline, remoteBootstrap ) ) {
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE,
                    "Connect handshake will use reconnectability. Exchanging connectionID" );
            }
            // Offers this side's connection ID. The acceptor echoes back the ID both sides will
            // use, which this side then adopts. Example: local 42 is sent and the acceptor replies
            // 42. If the local value were -1, the acceptor would reply with its own ID instead.
            sendLong( byteChannel, localInstance, handShakeDeadline, localConnectionID );
            long remoteConnectionID = receiveLong( byteChannel, localInstance,
                handShakeDeadline );
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER
                    .log( DistcompLevel.FIVE, "Connect handshake, connectionIDs exchanged "
                        + "local: " + localConnectionID + " remote: " + remoteConnectionID
                        + " will use: " + remoteConnectionID );
            }
            // The heartbeat values cross in the opposite order from the acceptor, which reads
            // first and writes second, so neither side waits on a read the other has not written.
            final long localHeartbeatInterval = joinInfo.getReconnectabilityHeatbeatIntervalMillis();
            sendLong( byteChannel, localInstance, handShakeDeadline, localHeartbeatInterval );
            long remoteHeartbeatInterval = receiveLong( byteChannel, localInstance,
                handShakeDeadline );
            if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
                LOGGER
                .log( DistcompLevel.SIX, "Accept handshake, heartbeatIntervals exchanged, "
                    + "local: " + localHeartbeatInterval + " remote: "
                    + remoteHeartbeatInterval );
            }
            // The check interval is never shorter than four remote heartbeats. Example: a
            // configured check of 10000 ms with a remote heartbeat of 3000 ms gives max(10000,
            // 12000) = 12000 ms. With a remote heartbeat of 2000 ms, the configured 10000 ms wins.
            final long computedCheckInterval = Math.max( joinInfo
                .getReconnectabilityCheckIntervalMillis(),
                4L * remoteHeartbeatInterval );
            if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
                LOGGER.log( DistcompLevel.SIX, "Accept handshake, computed: "
                    + computedCheckInterval + " as checkIntervalToUse" );
            }

            // Combines the remote bootstrap with the agreed connection ID, this side's own
            // heartbeat interval, the derived check interval, and two JoinInfo settings passed
            // through unchanged.
            handShakeResult = HandShakeResult.createHandShakeResultForReconnectability(
                remoteBootstrap.getRemoteInstance(), remoteBootstrap.getLocalInstance(),
                remoteBootstrap.getRemoteVersion(), remoteConnectionID, localHeartbeatInterval,
                computedCheckInterval, joinInfo.getReconnectabilityTimeLimitMillis(),
                joinInfo.getReconnectabilityResendCheckIntervalMillis() );
        } else {
            // Without reconnectability, only the two instances and the remote version number are
            // carried.
            handShakeResult = HandShakeResult.createHandShakeResultForNoReconnectability(
                remoteBootstrap.getRemoteInstance(), remoteBootstrap.getLocalInstance(),
                remoteBootstrap.getRemoteVersion() );
        }

        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER.log( DistcompLevel.FIVE, "Connect handshake completed" );
        }
        return handShakeResult;
    }

    /**
     * Connector half of the reconnectability agreement. The connector only states a request; the
     * long it reads back is the acceptor's final decision, which it adopts as is. When the remote
     * version is below 28, nothing is exchanged and the result is false.
     */
    private static boolean connectShouldUseReconnectability( ByteChannel byteChannel,
        Instance localInstance, JoinInfo joinInfo, long handShakeDeadline,
        final ConnectionBootstrap remoteBootstrap ) throws HandShakeException {
        final boolean shouldUseReconnectability;

        if( remoteInstanceSupportsReconnectability( remoteBootstrap ) ) {
            // Starts from the JoinInfo setting and may be overridden below before it is sent.
            boolean localInstanceRequestsReconnectability = joinInfo
                .getRequestsReconnectability();

            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER
                    .log( DistcompLevel.FIVE,
                        "Connect handshake detected that remote instance supports reconectability. "
                            + "Exchanging reconnectability request" );
            }

            // For a remote version of exactly 28, the request is forced to false before sending.
            // The acceptor applies the same override to its answer.
            if( remoteInstanceVersionIsR2018b( remoteBootstrap ) ) {
                localInstanceRequestsReconnectability = false;
                if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                    LOGGER
                        .log( DistcompLevel.FIVE,
                            "Connect handshake, detected that remote version is R2018b, "
                                + "will not use reconnectability" );
                }
            }

            // Encoded as a long, 1 for a request and 0 otherwise, to match the receiveLong call in
            // acceptShouldUseReconnectability.
            sendLong( byteChannel, localInstance, handShakeDeadline,
                localInstanceRequestsReconnectability ? 1 : 0 );
            // Only the value 1 counts as true; any other long, such as 0 or 2, reads as false.
            boolean remoteInstanceRequestsReconnectability = receiveLong( byteChannel,
                localInstance, handShakeDeadline ) == 1;

            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE,
                    "Connect handshake, reconnectability requests exchanged, " + "local: "
                        + localInstanceRequestsReconnectability + ", remote: "
                        + remoteInstanceRequestsReconnectability
                        + " will use reconnectability: "
                        + remoteInstanceRequestsReconnectability );
            }

            // The local request does not enter this result. If this side sent 0 but the acceptor
            // requests and supports reconnectability, the acceptor replies 1 and both sides use
            // it.
            final boolean willUseReconnectability = remoteInstanceRequestsReconnectability;
            shouldUseReconnectability = willUseReconnectability;
        } else {
            // remote instance is an old one, will not use reconnectability
            shouldUseReconnectability = false;
        }

        return shouldUseReconnectability;
    }

    /**
     * Acceptor side, the mirror of connectHandShake, with each read placed where the connector
     * writes. localInstanceSupportsReconnectability lets this side refuse reconnectability even
     * when either side requests it.
     */
    static HandShakeResult acceptHandShake( ByteChannel byteChannel, Instance localInstance,
        boolean localInstanceSupportsReconnectability, JoinInfo joinInfo,
        long localConnectionID ) throws HandShakeException {

        // One absolute deadline covers every step, as on the connector.
        final long handShakeDeadline = joinInfo.getHandShakeDeadline();

        // Computed inside the guard because this side needs the remaining time only for logging.
        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            final long millisUntillTimeout = handShakeDeadline - System.currentTimeMillis();
            LOGGER.log( DistcompLevel.FIVE, "Accept handshake to " + byteChannel + " within "
                    + millisUntillTimeout + " milliseconds" );
        }

        // Receives before sending so the byte order matches the connector, which writes its
        // bootstrap first.
        final ConnectionBootstrap remoteBootstrap = receiveBootstrapFromConnector( byteChannel,
            localInstance, handShakeDeadline );

        // Reached only after the connector's bootstrap passed every check. The failure paths
        // inside receiveBootstrapFromConnector send this bootstrap themselves, just before a
        // rejecting acknowledge.
        sendBootstrapToConnector( byteChannel, localInstance, handShakeDeadline );

        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX, "Accept handshake waiting for acknowledge" );
        }
        // The connector's acknowledge comes before this side's. A nonzero value ends the handshake
        // here with RemoteFailedToAcknowledgeException, after a rejection is sent back.
        receiveAckFromConnector( byteChannel, localInstance, handShakeDeadline );
        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX, "Accept handshake sending acknowledge" );
        }
        // Reached only when both bootstraps were valid, so 'accepted' is sent unconditionally. The
        // connector reads it in receiveAcknowledge.
        sendAcknowledge( byteChannel, true, localInstance, handShakeDeadline );

        final HandShakeResult handShakeResult;

        // Must come after the acknowledges on both sides, because the connector enters
        // connectShouldUseReconnectability at the same point in its sequence.
        if( acceptShouldUseReconnectability( byteChannel, localInstance,
            localInstanceSupportsReconnectability, joinInfo, handShakeDeadline,
            remoteBootstrap ) ) {
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE,
                    "Accept handshake will use reconnectability. Exchanging connectionID" );
            }
            // Reads the connector's offered ID first, because the connector writes it first.
            final long receivedRemoteConnectionID = receiveLong( byteChannel, localInstance,
                handShakeDeadline );
            // -1 from the remote side means the local connection ID is to be used
            final long connectionIDToUse = receivedRemoteConnectionID != -1
                ? receivedRemoteConnectionID : localConnectionID;
            // Echoes the chosen ID so the connector adopts exactly the same value. Example: a
            // received -1 with a local ID of 7 sends 7; a received 42 sends 42.
            sendLong( byteChannel, localInstance, handShakeDeadline, connectionIDToUse );
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE, "Accept handshake, connectionIDs exchanged "
                    + "local: " + localConnectionID + " remote: "
                    + receivedRemoteConnectionID + " will use: " + connectionIDToUse );
            }
            // Reads before writing, the reverse of the connector, so each read has a matching
            // write already on its way.
            final long remoteHeartbeatInterval = receiveLong( byteChannel, localInstance,
                handShakeDeadline );
            final long localHeartbeatInterval = joinInfo.getReconnectabilityHeatbeatIntervalMillis();
            sendLong( byteChannel, localInstance, handShakeDeadline, localHeartbeatInterval );
            if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
                LOGGER.log( DistcompLevel.SIX, "Accept handshake, heartbeatIntervals exchanged, "
                        + "local: " + localHeartbeatInterval + " remote: "
                        + remoteHeartbeatInterval );
            }
            // Same rule as on the connector: max(configured check interval, 4 × remote heartbeat).
            // Each peer computes it from the other's heartbeat, so the two results can differ.
            final long computedCheckInterval = Math.max( joinInfo
                .getReconnectabilityCheckIntervalMillis(),
                4L * remoteHeartbeatInterval );
            if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
                LOGGER.log( DistcompLevel.SIX, "Accept handshake, computed: "
                        + computedCheckInterval + " as checkIntervalToUse" );
            }
            // Uses connectionIDToUse, the same value just sent to the connector, so both results
            // carry one ID.
            handShakeResult = HandShakeResult.createHandShakeResultForReconnectability(
                remoteBootstrap.getRemoteInstance(), remoteBootstrap.getLocalInstance(),
                remoteBootstrap.getRemoteVersion(), connectionIDToUse, localHeartbeatInterval,
                computedCheckInterval, joinInfo.getReconnectabilityTimeLimitMillis(),
                joinInfo.getReconnectabilityResendCheckIntervalMillis() );
        } else {
            handShakeResult = HandShakeResult.createHandShakeResultForNoReconnectability(
                remoteBootstrap.getRemoteInstance(), remoteBootstrap.getLocalInstance(),
                remoteBootstrap.getRemoteVersion() );
        }

        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER.log( DistcompLevel.FIVE, "Accept handshake, handshake completed " );
        }
        return handShakeResult;
    }

    /**
     * Acceptor half of the agreement, and the side that decides. It reads the connector's request,
     * combines it with its own, and writes back the decision that the connector adopts unchanged.
     */
    private static boolean acceptShouldUseReconnectability( ByteChannel byteChannel,
        Instance localInstance, boolean localInstanceSupportsReconnectability,
        JoinInfo joinInfo, long handShakeDeadline,
        final ConnectionBootstrap remoteBootstrap ) throws HandShakeException {
        final boolean shouldUseReconnectability;

        if( remoteInstanceSupportsReconnectability( remoteBootstrap ) ) {
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER
                .log( DistcompLevel.FIVE,
                    "Accept handshake detected that remote instance supports reconectability. "
                        + "Exchanging reconnectability request" );
            }

            // Read before anything is written, matching the connector, which sends its request
            // first. Only 1 counts as a request.
            final boolean remoteInstanceRequestsReconnectability = receiveLong( byteChannel,
                localInstance, handShakeDeadline ) == 1;
            // Needs no I/O, so reading it after the remote request does not affect the stream.
            final boolean localInstanceRequestsReconnectability = joinInfo
                .getRequestsReconnectability();
            // Either side's request is enough, but only if this side supports reconnectability.
            // Example: remote 0, local true, supports false gives false. Remote 1, local false,
            // supports true gives true.
            final boolean willUseReconnectability = ( remoteInstanceRequestsReconnectability
                || localInstanceRequestsReconnectability ) && localInstanceSupportsReconnectability;

            // Kept apart from willUseReconnectability so the log below reports the final value
            // after the version override.
            boolean finalDecisionToUseReconnectability = willUseReconnectability;
            // The version-28 override applies after the combination, so such a peer always
            // receives 0, whatever either side requested.
            if( remoteInstanceVersionIsR2018b( remoteBootstrap ) ) {
                finalDecisionToUseReconnectability = false;
                if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                    LOGGER
                    .log( DistcompLevel.FIVE,
                        "Accept handshake, detected that remote version is R2018b, "
                            + "will not use reconnectability" );
                }
            }

            // This long is the final answer; the connector uses it verbatim as its own decision.
            sendLong( byteChannel, localInstance, handShakeDeadline,
                finalDecisionToUseReconnectability ? 1 : 0 );

            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE,
                    "Accept handshake, reconnectability requests exchanged, " + "local requests: "
                        + localInstanceRequestsReconnectability + " local supporsts "
                        + localInstanceSupportsReconnectability + ", remote: "
                        + remoteInstanceRequestsReconnectability
                        + " will use reconnectability: "
                        + finalDecisionToUseReconnectability );
            }

            shouldUseReconnectability = finalDecisionToUseReconnectability;
        } else {
            //remote instance is an old one, will not use reconnectability
            shouldUseReconnectability = false;
        }

        return shouldUseReconnectability;
    }

    /**
     * A peer reporting a version below 28 skips the whole exchange, so no extra bytes are sent or
     * read in that case.
     */
    private static boolean remoteInstanceSupportsReconnectability(
        final ConnectionBootstrap remoteBootstrap ) {
        return remoteBootstrap.getRemoteVersion() >= 28;
    }

    /**
     * Used by both decision methods to switch reconnectability off for this single version while
     * still running the request exchange.
     */
    private static boolean remoteInstanceVersionIsR2018b( ConnectionBootstrap remoteBootstrap ) {
        return remoteBootstrap.getRemoteVersion() == 28;
    }

    /**
     * Receive and check the bootstrap info sent by the accepting side. On
     * failure a 'bad' status is sent to the acceptor where possible.
     *
     * @throws HandShakeException on an IO or "bad person" problem.
     */
    private static ConnectionBootstrap receiveBootstrapFromAcceptor( ByteChannel byteChannel,
        Instance localInstance, long deadline_ms ) throws HandShakeException {

        // Declared outside the try so that the version check and receiveInstance below can use
        // them once the reads succeed.
        final ByteBuffer buf;
        final int remoteBootstrapVersion;
        try {
            // The returned length is not needed. This call throws unless the remote length equals
            // the local one, which lets readRemainingBootstrap size its buffer from the local
            // instance.
            receiveProtocolIdAndBootstrapLength( byteChannel, localInstance, deadline_ms );

            // Read the rest of the bootstrap info; the protocol ID and the
            // length have already been read.
            buf = readRemainingBootstrap( byteChannel, localInstance, deadline_ms );

            // The bootstrap buffer must contain the instance version number.
            remoteBootstrapVersion = buf.getInt();
        } catch( BrokenConnectionDuringHandShakeException brokenConnectionException ) {
            // A broken connection is rethrown without an acknowledge, since the channel has
            // already failed, ended or been closed by the deadline closer.
            throw brokenConnectionException;
        } catch( HandShakeException|RuntimeException e ) {
            // If something went wrong, send a 'bad' status
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            // e keeps its real type here: either a HandShakeException, or a RuntimeException such
            // as BufferUnderflowException from getInt.
            throw e;
        }

        // On the connector, this checks the acceptor's version with the server rule. The acceptor
        // applies isCompatibleClientVersion to the connector instead.
        if( !Version.isCompatibleServerVersion( remoteBootstrapVersion ) ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = "Bootstrap info contained version " + remoteBootstrapVersion
                    + " on " + byteChannel + " but expected any version greater than "
                    + Version.VERSION_NUM;
                LOGGER.log( DistcompLevel.TWO, message );
            }
            // The acceptor is waiting in receiveAckFromConnector at this point. The rejection
            // makes it fail with RemoteFailedToAcknowledgeException rather than wait for its
            // deadline.
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            // Not a broken-connection type. The rejection was already sent, and connectHandShake
            // sends nothing more.
            throw new VersionMismatchException( byteChannel, remoteBootstrapVersion,
                Version.VERSION_NUM );
        }

        // Examine the bootstrap contents to learn more about the acceptor.
        final Instance remoteInstance;
        try {
            // Decodes the part of buf after the version int and requires both instances to share
            // one group UUID.
            remoteInstance = receiveInstance( byteChannel, localInstance, buf );
        } catch( HandShakeException|RuntimeException e ) {
            // If something went wrong, send a 'bad' status
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            // rethrow
            throw e;
        }

        // At this point we have decided to accept the connection.
        return new ConnectionBootstrap( remoteInstance, localInstance,
            remoteBootstrapVersion );

    }

    /**
     * Acceptor counterpart of receiveBootstrapFromAcceptor. Its failure paths after the bootstrap
     * has been read also send this side's bootstrap first, because the connector reads a whole
     * bootstrap before it reads any acknowledge.
     */
    private static ConnectionBootstrap receiveBootstrapFromConnector( ByteChannel byteChannel,
        Instance localInstance, long deadline_ms ) throws HandShakeException {
        final ByteBuffer buf;
        final int remoteVersion;
        try {
            // Same framing checks as on the connector side: protocol ID and length must match this
            // instance.
            receiveProtocolIdAndBootstrapLength( byteChannel, localInstance, deadline_ms );

            // Read the rest of the bootstrap info; the protocol ID and the
            // length have already been read.
            buf = readRemainingBootstrap( byteChannel, localInstance, deadline_ms );

            // The bootstrap buffer must contain the instance version number.
            remoteVersion = buf.getInt();
        } catch( BrokenConnectionDuringHandShakeException brokenConnectionException ) {
            // Broken connections pass through unchanged, with no acknowledge, as on the connector
            // side.
            throw brokenConnectionException;
        } catch( HandShakeException|RuntimeException e ) {
            // If something went wrong, send a 'bad' status
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            throw e;
        }

        // Uses the client rule, the counterpart of isCompatibleServerVersion on the connector.
        if( !Version.isCompatibleClientVersion( remoteVersion ) ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = "Bootstrap info contained version " + remoteVersion
                    + " on " + byteChannel + " but expected any version between 23 and "
                    + Version.VERSION_NUM + ", inclusive.";
                LOGGER.log( DistcompLevel.TWO, message );
            }
            // The connector is blocked reading a full bootstrap. Sending this one first lets it
            // complete that read, send its own acknowledge, and then read the rejection sent next.
            safeSendBootstrapToConnector( byteChannel, localInstance, deadline_ms );
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            throw new VersionMismatchException( byteChannel, remoteVersion, Version.VERSION_NUM );
        }

        // Examine the bootstrap contents to learn more about the connector.
        final Instance remoteInstance;
        try {
            // Rejects a connector from another group through PeerGroupIdMismatchException.
            remoteInstance = receiveInstance( byteChannel, localInstance, buf );
        } catch( HandShakeException|RuntimeException e ) {
            // If something went wrong, send a 'bad' status if possible
            safeSendBootstrapToConnector( byteChannel, localInstance, deadline_ms );
            // The bootstrap goes out first and the rejecting acknowledge second, the order in
            // which the connector reads them.
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            // rethrow
            throw e;
        }

        // At this point we have decided to accept the connector.
        return new ConnectionBootstrap( remoteInstance, localInstance,
            remoteVersion );
    }

    /**
     * Best-effort send, used only on paths that are already failing. Errors are logged and dropped
     * so that the caller rethrows its original exception.
     */
    private static void safeSendBootstrapToConnector( ByteChannel byteChannel,
        Instance localInstance, long deadline_ms ) {
        try {
            sendBootstrap( byteChannel, localInstance, deadline_ms );
        } catch( HandShakeException|RuntimeException e ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                LOGGER.log( DistcompLevel.TWO, "Unable to send peer info to " + byteChannel
                        + ", but was already reporting problems.", e );
            }
        }
    }

    /**
     * The acceptor's normal bootstrap send. A failure that is not a broken connection, such as a
     * runtime error while encoding, still tries to tell the connector by sending a rejecting
     * acknowledge.
     */
    private static void sendBootstrapToConnector( ByteChannel byteChannel, Instance localInstance,
        long deadline_ms ) throws HandShakeException {
        try {
            sendBootstrap( byteChannel, localInstance, deadline_ms );
        } catch( BrokenConnectionDuringHandShakeException brokenConnectionException ) {
            throw brokenConnectionException;
        } catch( HandShakeException|RuntimeException e ) {
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            throw e;
        }
    }

    /**
     * Reads the connector's acknowledge. A rejection or short read raises
     * RemoteFailedToAcknowledgeException, and this side then sends its own rejection before
     * rethrowing.
     */
    private static void receiveAckFromConnector( ByteChannel byteChannel, Instance localInstance,
        long deadline_ms ) throws HandShakeException {
        try {
            receiveAcknowledge( byteChannel, localInstance, deadline_ms );
        } catch( BrokenConnectionDuringHandShakeException brokenConnectionException ) {
            throw brokenConnectionException;
        } catch( HandShakeException|RuntimeException e ) {
            // If something went wrong, send a 'bad' status
            safeSendAcknowledge( byteChannel, false, localInstance, deadline_ms );
            throw e;
        }
    }

    /**
     * Writes the full bootstrap frame: protocol ID, total length, Version.VERSION_NUM, then the
     * instance's own encoding. Example: an instance bootstrap of 100 bytes gives a 112-byte frame
     * whose length field holds 112.
     */
    private static void sendBootstrap( ByteChannel byteChannel, Instance localInstance,
        long deadline_ms ) throws HandShakeException {
        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX, "About to send peer info ("
                 + getByteLengthOfBootstrap( localInstance ) + " bytes) to " + byteChannel );
        }
        // Sized exactly. If encodeInstanceBootstrap writes more than
        // getByteLengthOfInstanceBootstrap bytes, the put throws BufferOverflowException, a
        // RuntimeException.
        final ByteBuffer buf = ByteBuffer.allocate(
            getByteLengthOfBootstrap( localInstance ) );
        // The receiver compares this first field with its own protocol ID before reading anything
        // else.
        buf.putInt( localInstance.getProtocolId().getIdNumber() );
        // The total frame length, header included. The receiver checks it against its own computed
        // length.
        buf.putInt( getByteLengthOfBootstrap( localInstance ) );
        // version number
        buf.putInt( Version.VERSION_NUM );
        // Fills the instance-specific part starting at byte 12, the buffer's position after the
        // three ints.
        localInstance.encodeInstanceBootstrap( buf );
        // Sets the limit to the bytes written and the position to 0, so the channel writes from
        // the start.
        buf.flip();
        // Bound by the same deadline as every other step.
        writeUntilBufferEmpty( byteChannel, buf, localInstance, deadline_ms );
        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER.log( DistcompLevel.FIVE, "Sent local peer info :" + localInstance + " to "
                    + byteChannel );
        }
    }

    // Using the instance and buf as context construct a remote instance
    private static Instance receiveInstance( ByteChannel byteChannel, Instance instance,
        ByteBuffer buf ) throws PeerGroupIdMismatchException {
        // Decoding starts at buf's current position, just past the version int.
        final Instance remoteInstance = instance.decodeRemoteInstanceBootstrap( buf );

        // An instance from another group is refused even when protocol and version match.
        if( !instance.getGroupUuid().equals( remoteInstance.getGroupUuid() ) ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = "Bootstrap info from " + byteChannel
                    + " did not contain the correct group UUID number. The value was "
                    + remoteInstance.getGroupUuid() + " not the expected "
                    + instance.getGroupUuid();
                LOGGER.log( DistcompLevel.TWO, message );
            }
            // Not a broken connection, so both bootstrap receivers answer it with a rejecting
            // acknowledge.
            throw new PeerGroupIdMismatchException( byteChannel );
        }
        return remoteInstance;
    }

    /**
     * Reads the version int plus the instance bootstrap. The size comes from the local instance
     * because receiveProtocolIdAndBootstrapLength has already shown the remote length to be equal.
     * Example: a 112-byte frame minus the 8 bytes already read leaves 104.
     */
    private static ByteBuffer readRemainingBootstrap( ByteChannel byteChannel,
        Instance localInstance, long deadline_ms )
        throws BrokenConnectionDuringHandShakeException, RemoteIsNotPeerMessagingException {
        // Read the remaining bootstrap info
        // NOTE: the 8 bytes of protocol ID and length have already been read
        // from the bytechannel.
        final int remainingByteLength = getByteLengthOfBootstrap( localInstance )
            - ( BYTE_LENGTH_OF_LONG );
        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER.log( DistcompLevel.FIVE, "About to receive peer info bootstrap ("
                     + remainingByteLength + " bytes) from " + byteChannel );
        }
        final ByteBuffer buf = ByteBuffer.allocate( remainingByteLength );
        // Returns only once all remainingByteLength bytes arrived. End of stream, an IO error or
        // the deadline closer makes it throw instead.
        final int numRead = readUntilBufferFull( byteChannel, buf, localInstance,
            deadline_ms );
        // A count other than the expected length is reported as a peer that does not speak this
        // protocol.
        if( numRead != remainingByteLength ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = "Didn't read bootstrap info correctly from " + byteChannel
                    + " only read " + numRead + " of " + remainingByteLength + " bytes";
                LOGGER.log( DistcompLevel.TWO, message );
            }
            throw new RemoteIsNotPeerMessagingException( byteChannel );
        }
        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER.log( DistcompLevel.FIVE, "received " + numRead
                    + " of bootstrap information from " + byteChannel );
        }
        // Flipped so the caller's first getInt returns the version.
        buf.flip();
        return buf;
    }

    /**
     * Reads and checks the first 8 bytes of a bootstrap frame. It returns only when the protocol
     * ID and the length both equal this instance's values. Every other case throws, and the
     * exception chosen depends on how far the remote data still looks like this protocol.
     */
    private static int receiveProtocolIdAndBootstrapLength( ByteChannel byteChannel,
        Instance localInstance, long deadline_ms ) throws HandShakeException {
        // Read the protocol ID and the byte length of bootstrap info
        final ByteBuffer buf = ByteBuffer.allocate( BYTE_LENGTH_OF_LONG );
        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX,
                "About to receive protocol id and bootstrap length (" + BYTE_LENGTH_OF_LONG
                         + " bytes) from " + byteChannel );
        }
        final int numRead = readUntilBufferFull( byteChannel, buf, localInstance,
            deadline_ms );
        // Short header counts as a non-protocol peer.
        if( BYTE_LENGTH_OF_LONG != numRead ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = "Didn't read bootstrap length correctly - " + "only read "
                    + numRead + " of " + BYTE_LENGTH_OF_LONG + " bytes from " + byteChannel
                    + ". Suspect a version mismatch.";
                LOGGER.log( DistcompLevel.TWO, message );
            }
            throw new RemoteIsNotPeerMessagingException( byteChannel );
        }
        if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
            LOGGER
                .log( DistcompLevel.FIVE, "received " + numRead
                    + " bytes of bootstrap information from " + byteChannel );
        }
        buf.flip();

        // The protocol ID is the first int and the length the second, the order in which
        // sendBootstrap writes them.
        final int remoteProtocolId = buf.getInt();
        if( remoteProtocolId != localInstance.getProtocolId().getIdNumber() ) {
            // A known but different protocol is reported by name as a mismatch. An unknown number
            // means the remote is treated as not speaking this protocol at all.
            if( ProtocolId.isKnownProtocol( remoteProtocolId ) ) {
                final ProtocolId receivedProtocolId = ProtocolId
                    .getProtocolIdForNumber( remoteProtocolId );
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    final String message = "Bootstrap info on " + byteChannel + " contained protocol "
                         + receivedProtocolId + " not the expected protocol of " + localInstance.getProtocolId()
                             + ". Suspect a configuration problem or a version mismatch.";
                    LOGGER.log( DistcompLevel.TWO, message );
                }
                throw new ProtocolMismatchException( byteChannel, receivedProtocolId,
                    localInstance.getProtocolId() );
            } else {
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    final String message = "Bootstrap info on " + byteChannel
                        + " contained the unknown protocol number " + remoteProtocolId
                        + " not the expected protocol of " + localInstance.getProtocolId()
                        + ". Suspect a configuration problem or version mismatch.";
                    LOGGER.log( DistcompLevel.TWO, message );
                }
                // Both this case and a bad length throw RemoteIsNotPeerMessagingException.
                throw new RemoteIsNotPeerMessagingException( byteChannel );
            }
        }

        // Read only once the protocol ID has matched.
        final int remoteBootstrapLength = buf.getInt();
        // Same protocol but a different length. The checks below pick the most telling exception;
        // they never read a bootstrap of the remote length.
        if( getByteLengthOfBootstrap( localInstance ) != remoteBootstrapLength ) {
            // outside of weird low-probability bit errors, the best way to have
            // the remote configured not to send us a bootstrap with that length
            // is for remote to have an incompatible version.
            if( remoteBootstrapLength > 32767
                || remoteBootstrapLength <= 0 ) {
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    final String message = "The bootstrap length, " + remoteBootstrapLength
                        + " bytes, on " + byteChannel + " has a very suspicious value. "
                        + "Suspect a configuration problem." ;
                    LOGGER.log( DistcompLevel.TWO, message );
                }
                // Example: a length of 0, -5 or 40000 ends here.
                throw new RemoteIsNotPeerMessagingException( byteChannel );
            }

            // The version number follows the protocol ID and the length.
            final int oneInt = 4;
            // The version int would sit at bytes 8 to 11, so a length below 12 cannot hold one.
            // Example: a length of 10 is below 8 + 4 and throws here; a length of 12 or more goes
            // on to read the version.
            if( remoteBootstrapLength < BYTE_LENGTH_OF_LONG + oneInt ) {
                // the bootstrap length value is too short to even contain the
                // version number
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    final String message = "The bootstrap length, " + remoteBootstrapLength
                        + " bytes, on " + byteChannel + " is too short to determine the version "
                            + "number. Suspect a configuration problem.";
                    LOGGER.log( DistcompLevel.TWO, message );
                }
                throw new RemoteIsNotPeerMessagingException( byteChannel );
            }

            // Reads only the 4-byte version that follows, to put it into the exception. The rest
            // of the remote frame stays unread.
            final ByteBuffer buf2 = ByteBuffer.allocate( BYTE_LENGTH_OF_INT );
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE,
                    "About to receive version while building an error message ("
                             + BYTE_LENGTH_OF_INT + " bytes)." );
            }
            // Uses the same deadline. A timeout or end of stream here surfaces as a
            // broken-connection exception rather than the version exception.
            final int numRead_2 = readUntilBufferFull( byteChannel, buf2, localInstance,
                deadline_ms );
            buf2.flip();
            if( numRead_2 != BYTE_LENGTH_OF_INT ) {
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    final String message = "The bootstrap's length promised to be "
                        + remoteBootstrapLength + " bytes on " + byteChannel
                        + " but it could only provide " + ( numRead + numRead_2 ) + " bytes.";
                    LOGGER.log( DistcompLevel.TWO, message );
                }
                throw new RemoteIsNotPeerMessagingException( byteChannel );
            }
            if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                LOGGER.log( DistcompLevel.FIVE,
                    "Received version while building an error message ("
                             + BYTE_LENGTH_OF_INT + " bytes)." );
            }
            // Both the remote version and Version.VERSION_NUM go into the exception, so its
            // message can show them as version names.
            final int remoteBootstrapVersionInteger = buf2.getInt();
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = "The bootstrap length, " + remoteBootstrapLength
                    + " bytes, and/or version number, " + remoteBootstrapVersionInteger + " on "
                    + byteChannel + " are incorrect even though the protocol id "
                    + "number is correct. Suspect a configuration problem and/or version incompatibility.";
                LOGGER.log( DistcompLevel.TWO, message );
            }
            throw new RemoteIsNotPeerMessagingOrVersionIsIncompatibleException(
                byteChannel, remoteBootstrapVersionInteger, Version.VERSION_NUM );
        }

        // Whenever this is reached, the value equals getByteLengthOfBootstrap(localInstance).
        return remoteBootstrapLength;
    }


    /**
     * Send a status code indicating whether the handshake is accepted. If the
     * network operation fails, the error is logged and ignored.
     *
     * @param byteChannel the channel to which status is sent.
     *
     * @param acceptedValue {@code true} to accept the handshake, {@code false}
     *        to reject it.
     *
     * @param localInstance the local instance
     */
    private static void safeSendAcknowledge( ByteChannel byteChannel, boolean acceptedValue,
        Instance localInstance, long deadline_ms ) {
        // Any error while sending is caught, so the caller's original exception is the one that
        // propagates.
        try {
            sendAcknowledge( byteChannel, acceptedValue, localInstance, deadline_ms );
        } catch( HandShakeException|RuntimeException exception ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                LOGGER.log( DistcompLevel.TWO, "Unable to send acknowledge code to "
                        + byteChannel + ", but was already reporting problems.", exception );
            }
        }
    }

    /**
     * Writes one 4-byte int. Example, in the ByteBuffer default big-endian order: true writes 00
     * 00 00 00 and false writes 00 00 00 01.
     */
    private static void sendAcknowledge( ByteChannel byteChannel, boolean acceptedValue,
        Instance instance, long deadline_ms ) throws HandShakeException {
        final ByteBuffer buf = ByteBuffer.allocate( BYTE_LENGTH_OF_INT );
        // 0 means accepted, 1 means rejected
        buf.putInt( acceptedValue ? 0 : 1 );
        // Without the flip, position would equal limit and nothing would be written.
        buf.flip();
        writeUntilBufferEmpty( byteChannel, buf, instance, deadline_ms );
    }

    /**
     * Writes one 8-byte big-endian long. The peer must be in a matching receiveLong call at this
     * step.
     */
    private static void sendLong( ByteChannel byteChannel, Instance localInstance,
        long deadline_ms, long valueToSend ) throws HandShakeException {
        final ByteBuffer buf = ByteBuffer.allocate( BYTE_LENGTH_OF_LONG );
        buf.putLong( valueToSend );
        buf.flip();
        writeUntilBufferEmpty( byteChannel, buf, localInstance, deadline_ms );
    }

    /**
     * Reads the peer's 4-byte status and returns normally only on 0. Any other value, including 1
     * from sendAcknowledge(false), throws RemoteFailedToAcknowledgeException.
     */
    private static void receiveAcknowledge( ByteChannel byteChannel, Instance instance,
        long deadline_ms ) throws HandShakeException {
        final ByteBuffer buf = ByteBuffer.allocate( BYTE_LENGTH_OF_INT );
        final int numRead = readUntilBufferFull( byteChannel, buf, instance, deadline_ms );
        // A count other than 4 is treated as a failed acknowledge rather than a broken connection.
        if( numRead != BYTE_LENGTH_OF_INT ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = byteChannel.toString() + " sent " + numRead + " bytes "
                    + "instead of the expected " + BYTE_LENGTH_OF_INT;
                LOGGER.log( DistcompLevel.TWO, message );
            }
            throw new RemoteFailedToAcknowledgeException( byteChannel );
        }

        buf.flip();
        // Big-endian int, matching sendAcknowledge.
        final int acceptedValue = buf.getInt();

        if( acceptedValue != 0 ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = byteChannel.toString()
                    + " did not accept this end's bootstrap.";
                LOGGER.log( DistcompLevel.TWO, message );
            }
            throw new RemoteFailedToAcknowledgeException( byteChannel );
        }
    }

    /**
     * Reads one 8-byte long without checking its value. Callers interpret it: 1 as a request, -1
     * on the acceptor as 'use the local ID', or a millisecond interval.
     */
    private static long receiveLong( ByteChannel byteChannel, Instance instance,
        long deadline_ms ) throws HandShakeException {
        final ByteBuffer buf = ByteBuffer.allocate( BYTE_LENGTH_OF_LONG );
        final int numRead = readUntilBufferFull( byteChannel, buf, instance, deadline_ms );
        if( numRead != BYTE_LENGTH_OF_LONG ) {
            if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                final String message = byteChannel.toString() + " sent " + numRead + " bytes "
                    + "instead of the expected " + BYTE_LENGTH_OF_LONG;
                LOGGER.log( DistcompLevel.TWO, message );
            }
            throw new RemoteFailedToAcknowledgeException( byteChannel );
        }

        buf.flip();
        // Big-endian, matching sendLong.
        final long valueReceived = buf.getLong();
        return valueReceived;
    }
    /**
     * Return the number of bytes required to transmit the standard bootstrap
     * information.
     * <p>
     * This length includes the protocol identifier, the length field itself
     * and the version number, followed by the instance bootstrap.
     *
     * @return the length.
     */
    private static int getByteLengthOfBootstrap( Instance localInstance ) {
        // BYTE_LENGTH_OF_INT // protocol id
        // + BYTE_LENGTH_OF_INT // bootstrap length
        // + BYTE_LENGTH_OF_INT // version number
        return  3 * BYTE_LENGTH_OF_INT + localInstance.getByteLengthOfInstanceBootstrap();
    }

    /**
     * Read from the specified channel into the specified target until the target
     * is full. Throws an exception if the channel ends.
     *
     * @param byteChannel the channel from which to read.
     *
     * @param byteBuffer the buffer to read into.
     *
     * @param instance the local instance.
     *
     * @throws BrokenConnectionDuringHandShakeException on an IO problem or
     *         when the deadline passes.
     */
    private static int readUntilBufferFull( ByteChannel byteChannel, ByteBuffer byteBuffer,
        Instance instance, long deadline_ms )
        throws BrokenConnectionDuringHandShakeException {
        // Armed before the first read and disarmed in finally, so one closer covers every partial
        // read of this buffer.
        final ScheduledFuture<?> timerFuture = scheduleChannelClose( byteChannel, deadline_ms,
            instance );
        try {
            // Counts bytes, not read calls. A read that returns 0 adds nothing, and the loop tries
            // again.
            int numRead = 0;
            // The target is fixed at entry, so a buffer passed in with its position already
            // advanced is filled only in its remaining space.
            final int originalRemaining = byteBuffer.remaining();
            int readCount = 0;
            // read never puts more than the remaining space into the buffer, so numRead ends
            // exactly equal to originalRemaining.
            while( numRead < originalRemaining ) {
                if( readCount > 0 && LOGGER.isLoggable( DistcompLevel.FOUR ) ) {
                    LOGGER.log( DistcompLevel.FOUR, "Attempt " + ( readCount + 1 ) + " to read "
                            + originalRemaining + " (currently got: " + numRead + ")" );
                }
                try {
                    // On a blocking channel this waits until at least one byte arrives, the stream
                    // ends with -1, or the channel is closed from another thread.
                    final int additionalRead = byteChannel.read( byteBuffer );
                    readCount += 1;

                    // End of stream before the buffer is full is a broken connection, not a short
                    // result, so callers never get a partial count from here.
                    if( additionalRead == -1 ) {
                        if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                            final String message = "End of stream reached on " + byteChannel;
                            LOGGER.log( DistcompLevel.TWO, message );
                        }
                        throw new EndOfStreamDuringHandShakeException( byteChannel );
                    }
                    numRead += additionalRead;
                } catch( BrokenConnectionDuringHandShakeException brokenConnectionException ) {
                    // Passes the end-of-stream exception thrown just above through unchanged,
                    // ahead of the IOException handler.
                    throw brokenConnectionException;
                } catch( AsynchronousCloseException ex ) {
                    if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                        final String message = byteChannel + " closed during read";
                        LOGGER.log( DistcompLevel.TWO, message, ex );
                    }
                    // Another thread closing the channel during a blocking read raises
                    // AsynchronousCloseException. That close is taken to be the deadline closer,
                    // so it is reported as a timeout carrying the deadline.
                    throw new TimeoutDuringHandShakeException( byteChannel, deadline_ms, ex );
                } catch( IOException ex ) {
                    if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                        final String message = "Can not read from " + byteChannel;
                        LOGGER.log( DistcompLevel.TWO, message, ex );
                    }
                    // Any other IO failure becomes a transfer failure. It and the timeout are both
                    // BrokenConnection types, so callers skip the rejecting acknowledge.
                    throw new TransferFailedDuringHandShakeException( byteChannel, ex );
                }
            }

            // Equals the buffer's remaining space at entry.
            return numRead;
        } finally {
            // cancel(false) returns false when the closer has already run or is running, so
            // taskAlreadyStarted being true means the deadline close has fired. Passing false
            // leaves a running closer uninterrupted.
            final boolean taskAlreadyStarted = !timerFuture.cancel( false );
            // Removes the cancelled closer from the executor's queue now. Otherwise every transfer
            // would leave a cancelled task queued until its delay ran out.
            SCHEDULED_EXECUTOR_SERVICE.purge();
            // Only logs. The exception from the try, or the returned count, is left as it is.
            if( taskAlreadyStarted ) {
                if( LOGGER.isLoggable( DistcompLevel.FOUR ) ) {
                    LOGGER.log( DistcompLevel.FOUR, "Timed out trying to read from " + byteChannel );
                }
            }
        }
    }

    /**
     * Write bytes from the specified buffer to the channel until there are none
     * left in the buffer. All other cases are error cases.
     *
     * @param byteChannel the channel to which data is sent.
     *
     * @param byteBuffer the data to be sent.
     *
     * @param instance the local instance.
     *
     * @throws BrokenConnectionDuringHandShakeException on an IO problem or
     *         when the deadline passes.
     */
    private static int writeUntilBufferEmpty( ByteChannel byteChannel, ByteBuffer byteBuffer,
        Instance instance, long deadline_ms ) throws BrokenConnectionDuringHandShakeException {
        // This is almost symmetrical to readUntilBufferFull except the output
        // to a channel never ends
        final ScheduledFuture<?> timerFuture = scheduleChannelClose( byteChannel, deadline_ms,
            instance );
        try {
            int numWritten = 0;
            final int originalRemaining = byteBuffer.remaining();
            int writeCount = 0;
            // Loops because one write call may send only part of the buffer. Unlike reading, there
            // is no end-of-stream value to check.
            while( numWritten < originalRemaining ) {
                if( writeCount > 0 && LOGGER.isLoggable( DistcompLevel.FOUR ) ) {
                    LOGGER.log( DistcompLevel.FOUR, "Attempt " + ( writeCount + 1 ) + " to write "
                            + originalRemaining + " (currently sent: " + numWritten + ")" );
                }
                try {
                    // write advances the buffer's position by the count it returns, so the next
                    // call resumes where this one stopped.
                    final int additionalWritten = byteChannel.write( byteBuffer );
                    writeCount += 1;
                    numWritten += additionalWritten;
                } catch( AsynchronousCloseException ex ) {
                    if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                        final String message = byteChannel + " closed during write";
                        LOGGER.log( DistcompLevel.TWO, message, ex );
                    }
                    // Same mapping as in readUntilBufferFull: a close from another thread during
                    // the write is reported as a timeout.
                    throw new TimeoutDuringHandShakeException( byteChannel, deadline_ms, ex );
                } catch( IOException ex ) {
                    if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                        final String message = "Can not write to" + byteChannel;
                        LOGGER.log( DistcompLevel.TWO, message, ex );
                    }
                    // Wrapped as a broken connection, so the wrappers that send rejections leave
                    // it alone.
                    throw new TransferFailedDuringHandShakeException( byteChannel, ex );
                }
            }
            return numWritten;
        } finally {
            // Same disarm sequence as in readUntilBufferFull: cancel without interrupting, then
            // purge the queue.
            final boolean taskAlreadyStarted = !timerFuture.cancel( false );
            SCHEDULED_EXECUTOR_SERVICE.purge();
            if( taskAlreadyStarted ) {
                if( LOGGER.isLoggable( DistcompLevel.FOUR ) ) {
                    LOGGER.log( DistcompLevel.FOUR, "Timed out trying to write to " + byteChannel );
                }
            }
        }
    }

    /**
     * Create a runnable object which will close the specified channel.
     *
     * @param byteChannel the channel.
     *
     * @param localInstance the local instance, used for logging.
     *
     * @param timeout the timeout.
     *
     * @return the closer.
     */
    private static Runnable createChannelCloser( final ByteChannel byteChannel,
        final Instance localInstance, final long timeout ) {
        // Runs on the executor thread. Every failure is caught and logged inside run, so the
        // scheduled task itself always completes normally.
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if( LOGGER.isLoggable( DistcompLevel.FIVE ) ) {
                        LOGGER.log( DistcompLevel.FIVE, getClass().getSimpleName() + '(' + localInstance + ')'
                            + " will close " + byteChannel + " due to timeout of " + timeout + " ms." );
                    }
                    // If this closes the channel while the handshake thread is still in a read or
                    // write, that call fails with AsynchronousCloseException, which the transfer
                    // loops map to a timeout.
                    ByteChannelHelper.forceClose( byteChannel );
                    if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                        LOGGER.log( DistcompLevel.TWO, getClass().getSimpleName() + '(' + localInstance + ')'
                            + " closed " + byteChannel + " due to timeout of " + timeout + " ms." );
                    }
                } catch( IOException ioException ) {
                    if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                        LOGGER.log( DistcompLevel.TWO, "Interrupted while attempting to close",
                            ioException );
                    }
                } catch( Throwable uncaughtException ) {
                    // Catches Throwable so that a failure is logged, not just held in the task's
                    // future, which the handshake thread only cancels and never reads.
                    if( LOGGER.isLoggable( DistcompLevel.ONE ) ) {
                        LOGGER.log( DistcompLevel.ONE, "Throwable caught while attempting to close",
                            uncaughtException );
                    }
                }
            }
        };
    }

    /**
     * Arms the deadline for one transfer. Example: a deadline 5000 ms ahead schedules the closer
     * to run in 5000 ms. A deadline 20 ms in the past clamps to 0, which closes the channel at
     * once and throws before any byte moves.
     */
    private static ScheduledFuture<?> scheduleChannelClose( ByteChannel byteChannel,
        long deadline_ms, Instance localInstance ) throws DeadlineMissedDuringHandShakeException {
        // Schedule the closure of the channel - if the deadline has already
        // passed, close the channel now and throw
        final long timeout_ms = Math.max( 0, deadline_ms - System.currentTimeMillis() );

        // A deadline equal to the current time also counts as missed, since the clamp maps zero
        // and negative values to the same 0.
        if( timeout_ms == 0 ) {
            final DeadlineMissedDuringHandShakeException deadlineMissedException = new DeadlineMissedDuringHandShakeException(
                byteChannel, deadline_ms );
            try {
                if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
                    LOGGER.log( DistcompLevel.SIX,
                        "HandShake (" + localInstance + ")" + " 's deadline of "
                                + new Date( deadline_ms )
                                + " passed before this operation was attempted."
                                + byteChannel + " will be closed." );
                }
                // Closed directly on the calling thread rather than through the executor, since no
                // time is left. A close failure is only logged, and the deadline exception is
                // still thrown.
                byteChannel.close();
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    LOGGER.log( DistcompLevel.TWO,
                        "HandShake (" + localInstance + ")" + " 's deadline of "
                                + new Date( deadline_ms )
                                + " passed before this operation was attempted."
                                + byteChannel + " was closed." );
                }
            } catch( IOException ioException ) {
                if( LOGGER.isLoggable( DistcompLevel.TWO ) ) {
                    LOGGER.log( DistcompLevel.TWO, "Interrupted while attempting to close",
                        ioException );
                }
            }
            // A broken-connection type, so callers rethrow it without trying to send a rejection
            // on the closed channel.
            throw deadlineMissedException;
        }

        if( LOGGER.isLoggable( DistcompLevel.SIX ) ) {
            LOGGER.log( DistcompLevel.SIX, "HandShake (" + localInstance + ") scheduling closure in "
                    + timeout_ms + " millis" );
        }
        // The returned future is what the caller cancels in its finally block.
        final ScheduledFuture<?> newTimerFuture = SCHEDULED_EXECUTOR_SERVICE.schedule(
            createChannelCloser( byteChannel, localInstance, timeout_ms ), timeout_ms,
            TimeUnit.MILLISECONDS );
        return newTimerFuture;
    }

    /**
     * Immutable outcome of a bootstrap receive. It holds the decoded remote instance, this side's
     * instance, and the remote version number that drives the reconnectability checks.
     */
    private static class ConnectionBootstrap {
        private final Instance fRemoteInstance;
        /**
         * This side's instance, passed in rather than decoded from the channel.
         */
        private final Instance fLocalInstance;
        private final int fRemoteVersion;


        ConnectionBootstrap( Instance remotePeerInfo, Instance localPeerInfo,
            int remoteVersion ) {
            fRemoteInstance = remotePeerInfo;
            fLocalInstance = localPeerInfo;
            fRemoteVersion = remoteVersion;
        }

        Instance getRemoteInstance() {
            return fRemoteInstance;
        }

        Instance getLocalInstance() {
            return fLocalInstance;
        }

        int getRemoteVersion() {
            return fRemoteVersion;
        }
    }

    /**
     * Base of every failure thrown by the handshake. It captures both socket addresses when it is
     * constructed, so the subclasses' messages can name them later.
     */
    public static abstract class HandShakeException extends PeerMessagingException {
        /**
         * Either address may be null; each subclass prints the text "null" in that case.
         */
        private final InetSocketAddress fRemoteAddress;
        private final InetSocketAddress fLocalAddress;


        private HandShakeException( ByteChannel byteChannel ) {
            fRemoteAddress = ByteChannelHelper.extractRemoteAddress( byteChannel );
            fLocalAddress = ByteChannelHelper.extractLocalAddress( byteChannel );
        }

        /**
         * Keeps the underlying exception as the cause.
         */
        private HandShakeException( ByteChannel byteChannel, Exception e ) {
            super( e );
            fRemoteAddress = ByteChannelHelper.extractRemoteAddress( byteChannel );
            fLocalAddress = ByteChannelHelper.extractLocalAddress( byteChannel );
        }

        InetSocketAddress getRemoteAddress() {
            return fRemoteAddress;
        }

        InetSocketAddress getLocalAddress() {
            return fLocalAddress;
        }
    }

    /**
     * Groups failures that carry no underlying cause and are not broken connections, so the
     * rejection-sending handlers treat them as ordinary refusals.
     */
    private static abstract class SimpleHandShakeException extends HandShakeException {
        private SimpleHandShakeException( ByteChannel byteChannel ) {
            super( byteChannel );
        }
    }

    /**
     * Thrown when the protocol ID matched but the bootstrap length did not. It carries the version
     * read from just past the header.
     */
    private static final class RemoteIsNotPeerMessagingOrVersionIsIncompatibleException
        extends SimpleHandShakeException {
        private final BaseMsgID fMessageID;
        private final int fRemoteVersion;
        private final int fLocalVersion;


        private RemoteIsNotPeerMessagingOrVersionIsIncompatibleException(
            ByteChannel byteChannel, int remoteVersion, int localVersion ) {
            super( byteChannel );
            fRemoteVersion = remoteVersion;
            fLocalVersion = localVersion;
            // The address texts are computed once, with "null" for an absent address, and fixed
            // into the message at construction.
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            // Calls the version-string getters, which read fields already assigned above.
            fMessageID = new peermessaging.RemoteIsNotPeerMessagingOrVersionIsIncompatible(
                getRemoteVersionString(), getLocalVersionString(), remoteAddressText, localAddressText );
        }

        /**
         * A number that Version can name shows as that name. When the name comes back empty, the
         * raw digits are shown instead.
         */
        public String getRemoteVersionString() {
            // Fall back to the raw number when it has no known version name.
            String remoteVersionAsVersionName = Version.getVersionStringFromNumber( fRemoteVersion );

            if ( remoteVersionAsVersionName.isEmpty() ) {
                remoteVersionAsVersionName = String.valueOf( fRemoteVersion );
            }

            return remoteVersionAsVersionName;
        }

        /**
         * Returns Version's name for the local number as is, without the digit fallback used for
         * the remote version.
         */
        public String getLocalVersionString() {
            final String localVersionAsVersionName = Version.getVersionStringFromNumber( fLocalVersion );

            return localVersionAsVersionName;
        }

        /**
         * One message object serves both the plain and the localized variant.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }

    /**
     * Thrown when the peer's bytes do not look like this protocol: an unknown protocol ID, an
     * implausible or too-short length, or a short bootstrap read.
     */
    private static final class RemoteIsNotPeerMessagingException extends
            SimpleHandShakeException {
        private final BaseMsgID fMessageID;


        private RemoteIsNotPeerMessagingException( ByteChannel byteChannel ) {
            super( byteChannel );
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            fMessageID = new peermessaging.RemoteIsNotPeerMessaging( remoteAddressText, localAddressText );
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

    /**
     * Thrown by receiveInstance when the decoded group UUID differs from this instance's.
     */
    private static final class PeerGroupIdMismatchException extends SimpleHandShakeException {
        private final BaseMsgID fMessageID;


        private PeerGroupIdMismatchException( ByteChannel byteChannel ) {
            super( byteChannel );
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            fMessageID = new peermessaging.PeerGroupIdMismatch( remoteAddressText, localAddressText );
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

    /**
     * Thrown when the remote side does not acknowledge this end's bootstrap
     * or sends fewer bytes than expected.
     */
    private static final class RemoteFailedToAcknowledgeException extends
            SimpleHandShakeException {
        /**
         * Built once at construction from the two address texts.
         */
        private final BaseMsgID fMessageID;


        private RemoteFailedToAcknowledgeException( ByteChannel byteChannel ) {
            super( byteChannel );
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            fMessageID = new peermessaging.RemoteFailedToAcknowledge( remoteAddressText, localAddressText );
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

    /**
     * This exception represents a failure during data transfer during a connect
     * or accept handshake, such as an IO error, end of stream or a missed
     * deadline.
     */
    private static abstract class BrokenConnectionDuringHandShakeException extends
            HandShakeException {
        /**
         * Subtypes of this branch are rethrown by the receive and send wrappers without sending a
         * rejecting acknowledge.
         */
        private BrokenConnectionDuringHandShakeException( ByteChannel byteChannel ) {
            super( byteChannel );
        }

        private BrokenConnectionDuringHandShakeException( ByteChannel byteChannel, Exception e ) {
            super( byteChannel, e );
        }
    }

    /**
     * Wraps an IOException from a read or write.
     */
    private static final class TransferFailedDuringHandShakeException extends
            BrokenConnectionDuringHandShakeException {
        private final Exception fCause;

        private TransferFailedDuringHandShakeException( ByteChannel byteChannel, Exception e ) {
            super( byteChannel, e );
            fCause = e;
        }

        /**
         * Builds a new message on each call from the cause's text, so the localized variant below
         * can use getLocalizedMessage instead.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            return new peermessaging.TransferFailed( fCause.getMessage(), remoteAddressText, localAddressText );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            return new peermessaging.TransferFailed( fCause.getLocalizedMessage(), remoteAddressText, localAddressText );
        }
    }

    /**
     * Thrown when read returns -1 before the buffer is full.
     */
    private static final class EndOfStreamDuringHandShakeException extends
            BrokenConnectionDuringHandShakeException {
        private final BaseMsgID fMessageID;


        private EndOfStreamDuringHandShakeException( ByteChannel byteChannel ) {
            super( byteChannel );
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            fMessageID = new peermessaging.EndOfStreamDuringHandshake( remoteAddressText, localAddressText );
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

    /**
     * Thrown when the channel was closed during a blocking read or write. The message shows the
     * deadline and the cause's text.
     */
    private static final class TimeoutDuringHandShakeException extends
            BrokenConnectionDuringHandShakeException {
        /**
         * Kept separately so that both message methods can read the cause's text.
         */
        private final Exception fCause;
        private final Date fDate;
        private final SimpleDateFormat fDateFormat;
        private final String fRemoteAddress;
        private final String fLocalAddress;


        private TimeoutDuringHandShakeException( ByteChannel byteChannel, long deadline_ms,
            Exception e ) {
            super( byteChannel, e );
            // Formats year, month, day, time to milliseconds and zone. The zone is set to UTC, so
            // the text does not depend on the host's default zone.
            fDateFormat = new SimpleDateFormat( "yyyy MM dd HH:mm:ss.SSS z" );
            fDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            fDate = new Date( deadline_ms );
            fCause = e;
            fRemoteAddress = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            fLocalAddress  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            // A null cause is shown as the text "null".
            final String causeMessage = ( fCause == null ) ? "null" : fCause.getMessage();
            return new peermessaging.LocalClosedPossibleTimeout( fDateFormat.format( fDate ),
                causeMessage, fRemoteAddress, fLocalAddress );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            final String causeMessage = ( fCause == null ) ? "null" : fCause.getLocalizedMessage();
            return new peermessaging.LocalClosedPossibleTimeout( fDateFormat.format( fDate ),
                causeMessage, fRemoteAddress, fLocalAddress );
        }
        /**
         * Only the simple class name, leaving out the message that Throwable's toString would
         * append.
         */
        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /**
     * Thrown by scheduleChannelClose when the deadline passed before a transfer started. The
     * message is built once, with the deadline formatted in UTC.
     */
    private static final class DeadlineMissedDuringHandShakeException extends
            BrokenConnectionDuringHandShakeException {
        private final BaseMsgID fMessageID;


        private DeadlineMissedDuringHandShakeException( ByteChannel byteChannel, long deadline_ms ) {
            super( byteChannel );
            final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy MM dd HH:mm:ss.SSS z" );
            dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
            final Date date = new Date( deadline_ms );
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            fMessageID = new peermessaging.HandshakeDeadlineMissed(
                dateFormat.format( date ), remoteAddressText, localAddressText );
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    /**
     * Thrown when Version rejects the peer's version, on either side. It keeps both numbers for
     * the message.
     */
    public static final class VersionMismatchException extends HandShakeException {
        private final BaseMsgID fMessageID;
        private final int fReceivedValue;
        private final int fExpectedValue;


        private VersionMismatchException( ByteChannel byteChannel, int receivedValue,
            int expectedValue ) {
            super( byteChannel );
            fReceivedValue = receivedValue;
            fExpectedValue = expectedValue;
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            // getRemoteVersion and getLocalVersion read the fields assigned just above, so those
            // assignments must come before this line.
            fMessageID = new peermessaging.VersionMismatch( getRemoteVersion(), getLocalVersion(), 
                remoteAddressText, localAddressText );
        }

        /**
         * Same fallback as in the other version exception: when Version gives no name, the raw
         * number is shown.
         */
        public String getRemoteVersion() {
            // Fall back to the raw number when it has no known version name.
            String remoteVersionAsVersionName = Version.getVersionStringFromNumber( fReceivedValue );

            if ( remoteVersionAsVersionName.isEmpty() ) {
                remoteVersionAsVersionName = String.valueOf( fReceivedValue );
            }

            return remoteVersionAsVersionName;
        }

        public String getLocalVersion() {
            final String localVersionAsVersionName = Version.getVersionStringFromNumber( fExpectedValue );

            return localVersionAsVersionName;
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

    /**
     * Thrown when the peer's protocol ID is a known protocol other than this instance's. The
     * message names both protocols.
     */
    private static final class ProtocolMismatchException extends HandShakeException {
        private final BaseMsgID fMessageID;


        private ProtocolMismatchException( ByteChannel byteChannel, ProtocolId receivedValue,
            ProtocolId expectedValue ) {
            super( byteChannel );
            final String remoteAddressText = ( getRemoteAddress() != null ) ? getRemoteAddress().toString() : "null";
            final String localAddressText  = ( getLocalAddress() != null )  ? getLocalAddress().toString()  : "null";
            fMessageID = new peermessaging.ProtocolMismatch( receivedValue.getName(),
                expectedValue.getName(), remoteAddressText, localAddressText );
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

}
