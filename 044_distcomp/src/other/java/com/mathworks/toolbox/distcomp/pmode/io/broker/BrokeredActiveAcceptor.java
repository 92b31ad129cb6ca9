/*
 * Registers a pool group with the broker, then turns the lab addresses the broker forwards into
 * outgoing connections. The constructor opens a PeerSession to the broker and sends a
 * BrokeredConnectInfoRequest with this object as the observer. completed then handles the broker's
 * replies: the acknowledgement sets a flag under fLock and wakes waiters, each lab's
 * ready-to-accept reply is queued in fQueue, and the completion reply shuts the broker session
 * down. activelyAccept waits for the acknowledgement, takes one queued address and connects to it,
 * so each call uses at most one lab reply.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.io.MatlabPoolPeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.CouldNotStartException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnectionSource;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.SecurityDescription;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Feeds off broker replies to connect to labs which are ready to accept.
 */
public final class BrokeredActiveAcceptor implements MessageObserver {
    /**
     * Shared by every acceptor in the JVM, so request sequence numbers are distinct across
     * instances: the first request gets 0, the next 1, and so on. The broker puts the request's
     * number into each reply it sends back.
     */
    private static final AtomicLong SEQUENCE_NUMBER_SOURCE = new AtomicLong(0L);
    private final PeerSession fBrokerPeerSession;
    private final ConnectInfo.BrokeredSocketConnectInfo fConnectInfo;
    /**
     * Filled by completed and drained by activelyAccept. It is unbounded, so add never blocks or
     * fails for lack of capacity.
     */
    private final BlockingQueue<BrokeredConnectReadyToAcceptReply> fQueue = new LinkedBlockingQueue<BrokeredConnectReadyToAcceptReply>();
    private final MatlabPoolPeerInstance fLocalPeer;
    private final UUID fGroupUuid;
    private final String fLogId;
    private final long fBrokerConnectTimeout;
    
    /**
     * Guards only fHasBrokerAcknowledgedRequest and its condition; the queue is thread-safe on its
     * own.
     */
    private final Lock fLock = new ReentrantLock();
    private final Condition fBrokerAcknowledgedRequest = fLock.newCondition();
    private boolean fHasBrokerAcknowledgedRequest = false;

    public BrokeredActiveAcceptor(final MatlabPoolPeerInstance localPeer,
                                  final UUID groupUuid,
                                  final ConnectInfo.ServerSocketConnectInfo brokerConnectInfo,
                                  final long connectTimeout,
                                  final long brokerConnectTimeout,
                                  final SecurityDescription securityDescription,
                                  AcceptInfo.ServerSocketAcceptInfo acceptChannel) throws IOException, CouldNotStartException {

        fLogId = this.getClass().getSimpleName() + " for " + groupUuid;

        Log.LOGGER.finest(fLogId + " starting " + this.getClass().getSimpleName() +
                " with " + brokerConnectInfo + " for " + groupUuid + " " + localPeer);
        fLocalPeer = localPeer;
        fGroupUuid = groupUuid;
        fBrokerConnectTimeout = brokerConnectTimeout;
        // Built from the arguments alone, before any network work, and handed out by
        // getInfoToConnect.
        fConnectInfo = new ConnectInfo.BrokeredSocketConnectInfo(brokerConnectInfo, fGroupUuid, securityDescription, acceptChannel);
        // The order matters: the peer identity is needed to connect, and the connection is needed
        // to build the session.
        final PeerInstance localPeerWithBroker =
                BrokerPeerSessionFactory.createPeerOfBroker(brokerConnectInfo);
        final Connection connectionToBroker = BrokerPeerSessionFactory.createConnectionToBroker(
                localPeerWithBroker, brokerConnectInfo, connectTimeout, brokerConnectTimeout, fLogId);
        fBrokerPeerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker(localPeerWithBroker, connectionToBroker, fLogId);
        Log.LOGGER.finest(fLogId + " created session " + fBrokerPeerSession + " with " + brokerConnectInfo
                + " for " + groupUuid + " " + localPeer);

        // Register with the broker so that it forwards the labs' ready-to-accept replies to us.
        final BrokeredConnectInfoRequest brokeredConnectInfoRequest =
                new BrokeredConnectInfoRequest(groupUuid, SEQUENCE_NUMBER_SOURCE.getAndIncrement());
        // Sent to the broker's remote instance with this object as the MessageObserver, so the
        // broker's acknowledgement, forwarded lab replies and completion reply are handled in
        // completed.
        fBrokerPeerSession.getOutputGroup().sendTo(connectionToBroker.getRemoteInstance(),
                brokeredConnectInfoRequest, this);
        Log.LOGGER.finest(fLogId + " sent " + brokeredConnectInfoRequest + " to " + brokerConnectInfo
                + " for " + groupUuid + " " + localPeer);
    }

    public ConnectInfo.BrokeredSocketConnectInfo getInfoToConnect() {
        return fConnectInfo;
    }

    /**
     * Waits, if necessary, for the broker to acknowledge our request for a connection.
     * @return true if a connection was acknowledged, false otherwise.
     */
    private final boolean awaitBrokerAcknowledgeOfRequest() throws InterruptedException {
        fLock.lock();
        try {
            // Makes a single timed wait. If the acknowledgement has already arrived, there is no
            // wait at all. Otherwise the result is the flag as it stands when the wait ends, which
            // is false on timeout or on a wakeup that comes before the acknowledgement.
            if (!fHasBrokerAcknowledgedRequest) {
                fBrokerAcknowledgedRequest.await(fBrokerConnectTimeout, TimeUnit.MILLISECONDS);
            }
            return fHasBrokerAcknowledgedRequest;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Remember that the broker has acknowledged our connection request, and wakes up anyone waiting for this promise.
     */
    private final void brokerAcknowledgedRequest() {
        fLock.lock();
        try {
            // The flag is set before signalAll, so a waiter that wakes, or a caller that checks
            // later, sees true. It is never reset.
            fHasBrokerAcknowledgedRequest = true;
            fBrokerAcknowledgedRequest.signalAll();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wait for a connection to come from the broker. 
     */
    public Connection activelyAccept() throws IOException {
        Log.LOGGER.finest(fLogId + " activelyAccept started for " + fConnectInfo);

        // Returns null rather than throwing when there is no acknowledgement within
        // fBrokerConnectTimeout milliseconds or when the wait is interrupted.
        try {
            // Wait up to the broker connect timeout for the acknowledgement.
            if (!awaitBrokerAcknowledgeOfRequest()) {
                Log.LOGGER.finest(fLogId + " activelyAccept broker did not acknowledge " + fConnectInfo);
                return null;
            }
        } catch (InterruptedException e) {
            Log.LOGGER.log(Level.FINE, "Interrupted while waiting for broker to acknowledge", e);
            return null;
        }

        Log.LOGGER.finest(fLogId + " activelyAccept broker has acknowledged " + fConnectInfo);

        // poll does not wait, so an acknowledged request whose lab replies have not arrived yet
        // gets null here. Each call consumes one reply: with 4 labs forwarded, four calls can give
        // four connections and a fifth returns null.
        final BrokeredConnectReadyToAcceptReply firstReply = fQueue.poll();
        Log.LOGGER.finest(fLogId + " activelyAccept for " + fConnectInfo + " polled " + firstReply);
        if (firstReply == null) {
            Log.LOGGER.finest(fLogId + " activelyAccept for " + fConnectInfo + " had no replies queued when polled.");
            return null;
        }
        // The security description comes from the lab's own connect info, not from fConnectInfo. A
        // lab that offers SSL makes createConnectionFactoryForConnector throw.
        final SecurityDescription securityDescription = firstReply.getConnectInfo().getSecurityDescription();
        final ConnectionFactory connectionFactory =
                BrokerPeerSessionFactory.createConnectionFactoryForConnector(fLogId, securityDescription);
        // Lab connections use the pool identity fLocalPeer, not the random identity used with the
        // broker.
        final PeerConnectionSource.PeerConnector peerConnector =
                new PeerConnectionSource.PeerConnector(fLocalPeer, fGroupUuid, connectionFactory);
        Log.LOGGER.finest(fLogId + " activelyAccept for " + fConnectInfo + " created " + peerConnector);
        Log.LOGGER.finer(fLogId + " activelyAccept for " + fConnectInfo
                + " will attempt to connect to " + firstReply.getConnectInfo().getSocketAddress());
        final Connection result = peerConnector.activelyConnectTo(firstReply.getConnectInfo().getSocketAddress());
        Log.LOGGER.fine(fLogId + " activelyAccept for " + fConnectInfo + " connected to " + result);
        return result;
    }

    public void close() {
        // Close this BrokeredActiveAcceptor by shutting down the session with the broker.
        Log.LOGGER.finest(fLogId + " will shut down " + fBrokerPeerSession);
        // Also called from completed once the broker reports that every lab has been forwarded.
        // Replies already in fQueue stay available to activelyAccept after the shutdown.
        fBrokerPeerSession.normalShutdown();
        Log.LOGGER.fine(fLogId + " shut down " + fBrokerPeerSession);
    }

    /**
     * Interpret the broker's replies to our BrokeredConnectInfoRequest.
     *
     * @param returnMessage A message from the broker.
     * @param sender        A PeerInstance representing the broker.
     */
    @Override
    public void completed(final ReturnMessage returnMessage, final Instance sender) {
        Log.LOGGER.finer(fLogId + " received " + returnMessage + " from " + sender);

        if (returnMessage instanceof BrokerMessage) {
            final BrokerMessage brokerMessage = (BrokerMessage) returnMessage;
            // A reply for another group is dropped. With assertions enabled the assert throws
            // AssertionError; otherwise a warning is logged and the method returns.
            if (!brokerMessage.getGroupUuid().equals(fGroupUuid)) {
                // The reply is for another group; it is reported and otherwise ignored.
                final String errorMessage = fLogId + ": Got reply for the wrong group. Expected " + fGroupUuid +
                        " got " + brokerMessage.getGroupUuid();
                assert (brokerMessage.getGroupUuid().equals(fGroupUuid)) : errorMessage;
                Log.LOGGER.warning(errorMessage);
                return;
            }
        } else {
            // A message that is not a BrokerMessage is only logged here and does not return; it
            // still goes through the type checks below.
            Log.LOGGER.warning(fLogId + " Expected " + returnMessage + " to be a " +
                    BrokerMessage.class.getSimpleName() + " but it is a " + returnMessage.getClass());
        }

        // BrokerConnectInfoDispatcher sends one acknowledgement, one ready-to-accept reply per
        // lab, and a completion reply after the last lab's reply has been forwarded.
        if (returnMessage instanceof BrokerRegisteredAcceptorReply) {
            // The broker is acknowledging that ConnectInfos are coming
            brokerAcknowledgedRequest();
        } else if (returnMessage instanceof BrokeredConnectReadyToAcceptReply) {
            // Queued even if the acknowledgement has not been seen yet; activelyAccept reads the
            // queue only after the acknowledgement.
            fQueue.add((BrokeredConnectReadyToAcceptReply) returnMessage);
            Log.LOGGER.finest(fLogId + " Enqueued " + returnMessage);
        } else if (returnMessage instanceof BrokerCompletedRequestReply) {
            // The broker has forwarded the replies of all labs; we are finished with it.
            close();
            Log.LOGGER.finest(fLogId + " completed for " + fConnectInfo + " shut down " + fBrokerPeerSession);
        } else {
            throw new UnsupportedOperationException(fLogId + " Unknown message type: " + returnMessage.getClass());
        }
    }
}
