/*
 * Registers with the broker as an acceptor for one group and makes connections by dialing out to
 * the peers the broker names. The static factory runs the constructor, which starts a pool of up
 * to 32 connect threads, opens a peer session with the broker and sends a connect-info request
 * with this object as its observer, then blocks until the broker acknowledges. Broker replies
 * arrive in completed: a registration reply sets the flag the factory waits on, each
 * ready-to-accept reply becomes a RunsConnect task on the pool, and a completed-request reply ends
 * the broker session. Each task puts a connection or its failure on a shared queue, which
 * activelyAccept drains one entry per call without blocking. close ends both the session and the
 * pool.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Registers with the broker as an acceptor and, whenever the broker reports a peer ready to be accepted,
 * actively connects to that peer. The resulting connections are handed out by {@link #activelyAccept()}.
 */
public final class BrokeredActiveAcceptor
implements MessageObserver
{
    /**
     * Static, so it is shared by every acceptor in the JVM and no two requests get the same
     * number: the first request gets 0, the next 1.
     */
    private static final AtomicLong SEQUENCE_NUMBER_SOURCE = new AtomicLong(0L);

    private final Instance fLocalPeer;
    private final BrokeredAcceptInfo fBrokeredAcceptInfo;
    private final BrokeredSocketConnectInfo fConnectInfo;
    /**
     * Maintain a session with the broker, so we can listen for accept requests.
     */
    private final PeerSession fBrokerPeerSession;
    private final String fLogId;
    /**
     * Set from completed when the broker's registration reply arrives and awaited by the factory's
     * thread; because it stays true, an acknowledgement that arrives before the wait starts is not
     * lost.
     */
    private final SignalingAtomicBoolean fHasBrokerAcknowledgedRequest = new SignalingAtomicBoolean(false);
    private final ThreadPoolExecutor fConnectionExecutor;

    /**
     * Each {@link RunsConnect} adds one connection or exception here; {@link #activelyAccept()} polls it.
     */
    private final BlockingDeque<ConnectionOrException> fConnectionQueue = new LinkedBlockingDeque<ConnectionOrException>();

    /**
     * Creates the acceptor and waits for the broker to acknowledge the registration.
     *
     * @throws PeerMessagingException if the broker does not acknowledge in time
     * @throws InterruptedException
     */
    public static BrokeredActiveAcceptor createBrokeredActiveAcceptor(
        final Instance localPeer,
        final BrokeredAcceptInfo brokeredAcceptInfo)
    throws PeerMessagingException, InterruptedException
    {
        final String logId = BrokeredActiveAcceptor.class.getSimpleName() + " for " + localPeer;
        final BrokeredActiveAcceptor brokeredActiveAcceptor = new BrokeredActiveAcceptor(localPeer, brokeredAcceptInfo);
        try {
            // False means the wait timed out; the acceptor is closed before throwing so its broker
            // session and thread pool are not left running.
            if (!brokeredActiveAcceptor.awaitBrokerAcknowledgeOfRequest()) {
                brokeredActiveAcceptor.close();
                throw new BrokerDidNotAckException(localPeer, brokeredAcceptInfo);
            }
            Log.LOGGER.finest(logId + " activelyAccept broker has acknowledged " + brokeredAcceptInfo);
            return brokeredActiveAcceptor;
        } catch (InterruptedException e) {
            // An interrupt also closes the acceptor, then the same InterruptedException is
            // rethrown to the caller.
            Log.LOGGER.log(Level.FINE, logId + "Interrupted while waiting for broker to acknowledge", e);
            brokeredActiveAcceptor.close();
            throw e;
        }
    }

    /**
     * Opens a session with the broker and sends it a request for connect info for our group.
     * @throws PeerMessagingException
     */
    private BrokeredActiveAcceptor(
        final Instance localPeer,
        final BrokeredAcceptInfo brokeredAcceptInfo
    ) throws PeerMessagingException
    {
        fLogId = this.getClass().getSimpleName() + " for " + localPeer;
        fLocalPeer = localPeer;
        fBrokeredAcceptInfo = brokeredAcceptInfo;
        Log.LOGGER.finest(fLogId + " starting " + BrokeredActiveAcceptor.class.getSimpleName() + " with " +
            fBrokeredAcceptInfo + " for " + localPeer);

        // Core and maximum sizes are equal and the work queue is unbounded, so at most 32 connects
        // run at once and later ones queue rather than being rejected.
        final int maximumPoolSize = 32;
        fConnectionExecutor = new ThreadPoolExecutor(
            maximumPoolSize, maximumPoolSize,
            brokeredAcceptInfo.getBrokeredConnectAcceptorTimeout(),
            TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<Runnable>(),
            NamedThreadFactory.createDaemonThreadFactory("BrokeredActiveAcceptor connect pool", Log.LOGGER)
        );
        // Lets even core threads exit once they have been idle for the acceptor timeout; with a
        // timeout of 30000 ms an idle thread ends after 30 seconds.
        fConnectionExecutor.allowCoreThreadTimeOut(true);
        Log.LOGGER.finer(fLogId + " started ConnectionExecutor thread pool");

        fConnectInfo = new BrokeredSocketConnectInfo(fBrokeredAcceptInfo);

        // The same peer instance is used to make both the broker connection and the session on top
        // of it.
        final PeerInstance requesterOfBroker =
            BrokerPeerSessionFactory.createPeerOfBroker(fBrokeredAcceptInfo.getBrokerClientInfo());
        final Connection brokerConnection =
            BrokerPeerSessionFactory.createConnectionToBroker(requesterOfBroker, fBrokeredAcceptInfo.getBrokerClientInfo(), fLogId);

        fBrokerPeerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker(requesterOfBroker, brokerConnection, fLogId);
        Log.LOGGER.finest(fLogId + " created session " + fBrokerPeerSession + " with " +
            fBrokeredAcceptInfo.getBrokerClientInfo() + " for " +
            fBrokeredAcceptInfo.getGroupUUID() + " " + localPeer);

        final BrokeredConnectInfoRequest assignConnectionRequest = new BrokeredConnectInfoRequest(
            fBrokeredAcceptInfo.getGroupUUID(),
            SEQUENCE_NUMBER_SOURCE.getAndIncrement());
        // Passing this as the observer routes every reply to this request into completed.
        fBrokerPeerSession.getOutputGroup().sendTo(brokerConnection.getRemoteInstance(), assignConnectionRequest, this);
        Log.LOGGER.finest(fLogId + " sent " + assignConnectionRequest + " to " +
            fBrokeredAcceptInfo.getBrokerClientInfo() + " for " + fBrokeredAcceptInfo.getGroupUUID() + " " + localPeer);
    }


    /**
     * @return the connect info built from this acceptor's {@link BrokeredAcceptInfo}
     */
    public BrokeredSocketConnectInfo getInfoToConnect() {
        return fConnectInfo;
    }

    /**
     * Await a positive indication from the broker that we have been registered.
     * Log a warning if a signal has not been received before the broker connect timeout expires.
     * @return true if the broker acknowledged that we asked it to help us.
     * @throws InterruptedException
     */
    private boolean awaitBrokerAcknowledgeOfRequest()
        throws InterruptedException
    {
        // Returns at once if the flag is already true, otherwise waits up to the broker connect
        // timeout in milliseconds.
        final boolean brokerAcknowledgedRequest =
            fHasBrokerAcknowledgedRequest.awaitTrue(
                fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout(),
                TimeUnit.MILLISECONDS);
        if (!brokerAcknowledgedRequest) {
            Log.LOGGER.log(Level.WARNING, fLogId + "The broker failed to acknowledge before the timeout of " +
                fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout());
        }
        return brokerAcknowledgedRequest;
    }

    /**
     * Set the flag so that future calls to
     * {@link #awaitBrokerAcknowledgeOfRequest()}
     * immediately return
     */
    private void brokerAcknowledgedRequest() {
        fHasBrokerAcknowledgedRequest.set(true);
    }

    /**
     * Returns the next connection made on behalf of the broker, or null if none is ready yet.
     * @throws PeerMessagingException if the connect attempt failed
     */
    public Connection activelyAccept()
        throws PeerMessagingException
    {
        // poll does not block, so an empty queue gives null and the caller has to call again
        // later.
        final ConnectionOrException connectionOrException = fConnectionQueue.poll();
        if (connectionOrException == null) {
            Log.LOGGER.finest(fLogId + " activelyAccept for " + fConnectInfo + " polled " + connectionOrException);
            return null;
        } else {
            // Rethrows the stored failure if the connect attempt failed instead of returning a
            // connection.
            final Connection connection = connectionOrException.getConnection();
            Log.LOGGER.fine(fLogId + " activelyAccept for " + fConnectInfo + " connected to " + connection);
            return connection;
        }
    }

    /**
     * Shuts down the session with the broker and stops any pending connect attempts.
     */
    public void close() {
        // The finally block shuts the pool down even if shutting down the broker session throws.
        try {
            shutdownPeerSessionWithBroker();
        } finally {
            // shutdownNow interrupts running connect tasks and returns the queued tasks that never
            // started; only their count is logged.
            final List<Runnable> neverCommenced = fConnectionExecutor.shutdownNow();
            Log.LOGGER.finer(fLogId + " shut down executor with " + neverCommenced.size() + " remaining to do.");
        }
    }

    private void shutdownPeerSessionWithBroker() {
        Log.LOGGER.finest(fLogId + " will shut down " + fBrokerPeerSession);
        fBrokerPeerSession.normalShutdown();
        Log.LOGGER.fine(fLogId + " shut down " + fBrokerPeerSession);
    }


    /**
     * Handles replies from the broker: an acknowledgement of registration, a peer ready to be
     * connected to, or the completion of the request.
     */
    @Override
    public void completed(ReturnMessage returnMessage, Instance returnMessageSource)
    {
        Log.LOGGER.finer(fLogId + " received " + returnMessage + " from " + returnMessageSource);
        if (returnMessage instanceof BrokerMessage) {
            BrokerMessage brokerMessage = (BrokerMessage) returnMessage;
            // A reply for another group fails the assertion only when assertions are enabled;
            // otherwise it is logged and processing continues below.
            if (!brokerMessage.getGroupUuid().equals(fBrokeredAcceptInfo.getGroupUUID())) {
                String err = fLogId + ": Got reply for the wrong group. Expected " + fBrokeredAcceptInfo.getGroupUUID() +
                    " got " + brokerMessage.getGroupUuid();
                assert brokerMessage.getGroupUuid().equals(fBrokeredAcceptInfo.getGroupUUID()) : err;
                Log.LOGGER.warning(err);
            }
        } else {
            // A reply that is not a BrokerMessage is only warned about here; the type checks below
            // still decide what happens to it.
            Log.LOGGER.warning(fLogId + " Expected " + returnMessage + " to be a " +
                BrokerMessage.class.getSimpleName() + " but it is a " + returnMessage.getClass());
        }
        if (returnMessage instanceof BrokerRegisteredAcceptorReply) {
            brokerAcknowledgedRequest();
        } else if (returnMessage instanceof BrokeredConnectReadyToAcceptReply) {
            // Each ready-to-accept reply gets its own task, so the connect runs on a pool thread
            // rather than the thread delivering the reply.
            final RunsConnect connect = new RunsConnect(
                fConnectionQueue,
                (BrokeredConnectReadyToAcceptReply) returnMessage,
                fBrokeredAcceptInfo,
                fLocalPeer,
                fLogId
            );
            fConnectionExecutor.execute(connect);
            Log.LOGGER.finest(fLogId + " submitted " + returnMessage);
        } else if (returnMessage instanceof BrokerCompletedRequestReply) {
            // Only the broker session ends here; the pool and the queue remain, so connections
            // already made or in progress can still be taken with activelyAccept.
            shutdownPeerSessionWithBroker();
        } else {
            // Any other reply type makes completed throw to whoever delivered the message.
            throw new UnsupportedOperationException(fLogId + " Unknown message type: " + returnMessage.getClass());
        }
    }

    /**
     * Actively connects to the connect info carried by a {@link BrokeredConnectReadyToAcceptReply}
     * and adds the resulting connection, or the failure, to the connection queue.
     */
    private static class RunsConnect implements Runnable {
        private final BlockingDeque<ConnectionOrException> fConnectionQueue;
        private final BrokeredConnectReadyToAcceptReply fReply;
        private final BrokeredAcceptInfo fBrokeredAcceptInfo;
        private final Instance fLocalPeer;
        private final String fLogId;

        private RunsConnect(
            final BlockingDeque<ConnectionOrException> blockingDeque,
            final BrokeredConnectReadyToAcceptReply reply,
            final BrokeredAcceptInfo brokeredAcceptInfo,
            final Instance localPeer,
            final String logId
        )
        {
            fConnectionQueue = blockingDeque;
            fReply = reply;
            fBrokeredAcceptInfo = brokeredAcceptInfo;
            fLocalPeer = localPeer;
            fLogId = logId;
        }

        @Override
        public void run() {
            try {
                final PeerConnector peerConnector = new PeerConnector();
                // The connector's security comes from this acceptor's own description; for a
                // BrokeredAcceptorSSLSecurityDescription that is its server SSL context with the
                // client-mode flag inverted.
                ConnectorSecurityDescription connectorSecurityDescription =
                    fBrokeredAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription();
                // Keeps the address the broker reported for the peer but swaps in the security
                // description derived above.
                final ServerSocketConnectInfo desiredConnectInfo =
                    fReply.getConnectInfo().createCopyReplaceSecurityDescription(connectorSecurityDescription);
                Log.LOGGER.finer(fLogId + " CallsConnect for " + fBrokeredAcceptInfo + " will attempt to connect to " +
                    desiredConnectInfo.getSocketAddress());

                final Connection connection = peerConnector.activelyConnectTo(
                    desiredConnectInfo,
                    fLocalPeer
                );
                Log.LOGGER.fine(fLogId + " CallsConnect for " + fBrokeredAcceptInfo + " connected to " + connection);
                // Every result goes on the queue, including failures, so activelyAccept reports a
                // failed attempt instead of losing it.
                fConnectionQueue.add(new ConnectionOrException(connection));
            } catch (RuntimeException re) {
                fConnectionQueue.add(new ConnectionOrException(re));
            } catch (PeerMessagingException pme) {
                fConnectionQueue.add(new ConnectionOrException(pme));
            }
        }
    }

    /**
     * Holds either a connection or the exception raised while trying to make it.
     */
    private static final class ConnectionOrException {
        /**
         * Each constructor sets one of these three fields and leaves the other two null.
         */
        private final Connection fConnection;
        private final PeerMessagingException fPeerMessagingException;
        private final RuntimeException fRuntimeException;

        private ConnectionOrException(final Connection connection) {
            fConnection = connection;
            fPeerMessagingException = null;
            fRuntimeException = null;
        }
        private ConnectionOrException(final PeerMessagingException peerMessagingException) {
            fConnection = null;
            fPeerMessagingException = peerMessagingException;
            fRuntimeException = null;
        }
        private ConnectionOrException(final RuntimeException runtimeException) {
            fConnection = null;
            fPeerMessagingException = null;
            fRuntimeException = runtimeException;
        }

        private Connection getConnection()
            throws PeerMessagingException
        {
            // A runtime failure is wrapped in PeerMessagingRuntimeException, while a checked
            // failure is rethrown unchanged.
            if (fRuntimeException != null) {
                throw new PeerMessagingRuntimeException("Could not accept using the broker.", fRuntimeException);
            } else if (fPeerMessagingException != null) {
                throw fPeerMessagingException;
            } else {
                return fConnection;
            }
        }

        @Override
        public String toString() {
            return "ConnectionOrException{" +
                "fConnection=" + fConnection +
                ", fPeerMessagingException=" + fPeerMessagingException +
                ", fRuntimeException=" + fRuntimeException +
                '}';
        }
    } // end static private class ConnectionOrException

    @SuppressWarnings({"ThrowableInstanceNeverThrown"})
    private static final class BrokerDidNotAckException extends BrokerException {
        private final Instance fLocalPeer;
        private final BrokeredAcceptInfo fBrokeredAcceptInfo;

        private BrokerDidNotAckException(final Instance localPeer, final BrokeredAcceptInfo brokeredAcceptInfo) {
            super(BrokerErrorCode.BrokerDidNotAck);
            fLocalPeer = localPeer;
            fBrokeredAcceptInfo = brokeredAcceptInfo;
        }

        @Override
        protected Object[] getMessageArguments() {
            // The order of the arguments is the local peer, then the broker's socket address, then
            // the broker connect timeout.
            return new Object[]{
                fLocalPeer,
                fBrokeredAcceptInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress(),
                fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout(),
            };
        }
    }

}
