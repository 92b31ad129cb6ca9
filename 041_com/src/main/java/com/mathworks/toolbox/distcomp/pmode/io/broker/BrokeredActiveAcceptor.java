package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Mediates the process of accepting one or more connections with an AcceptorOrConnector.
 * <p/>
 * Use the createBrokeredActiveAcceptor() method to return instances of this class; do
 * not call the constructor directly.
 */
public final class BrokeredActiveAcceptor extends AbstractMessageObserver implements AcceptorOrConnector {

    private final BrokeredSocketConnectInfo fConnectInfo;
    private final String fLogId;
    /** Our peer, used for sending our requests. */
    private final PeerSession fBrokerPeerSession;
    private final Instance fLocalPeer;
    private final BrokeredAcceptInfo fBrokeredAcceptInfo;
    /**
     * Until our request has been acknowledged, we will block on this synchronizer;
     * once it has been acknowledged, we will no longer block on this boolean. Note that
     * 'acknowledged' in this context has only the most basic meaning, not that
     * someone accepted.
     */
    private final SignalingAtomicBoolean fHasBrokerAcknowledgedRequest = new SignalingAtomicBoolean( false );
    private final ThreadPoolExecutor fConnectionExecutor;
    private final BlockingDeque<ExceptionOrConnection> fConnectionQueue = new LinkedBlockingDeque<ExceptionOrConnection>();

    /**
     * @param localPeer The local instance that this connection will talk to.
     * @return The created object.
     * @throws PeerMessagingException    If failed for non-interruption related reasons.
     * @throws InterruptedException      If this thread was interrupted while trying to
     *                                   contact the broker.
     * @throws BrokerDidNotAckException  If the broker did not ack before the specified
     *                                   amount of time.
     */
    public static BrokeredActiveAcceptor createBrokeredActiveAcceptor(
            final Instance localPeer,
            final BrokeredAcceptInfo brokeredAcceptInfo
    ) throws PeerMessagingException, InterruptedException {
        final String logId = BrokeredActiveAcceptor.class.getSimpleName() + " for " + localPeer;
        final BrokeredActiveAcceptor brokeredActiveAcceptor = new BrokeredActiveAcceptor( localPeer, brokeredAcceptInfo );
        try {
            // False means the broker-connect timeout passed without a
            // BrokerRegisteredAcceptorReply; this becomes BrokerDidNotAckException. An interrupt
            // is logged and rethrown unchanged.
            if ( brokeredActiveAcceptor.awaitBrokerAcknowledgeOfRequest() ) {
                Log.LOGGER.finest( logId + " in createBrokeredActiveAcceptor() broker has acknowledged " + brokeredAcceptInfo );
                return brokeredActiveAcceptor;
            } else {
                brokeredActiveAcceptor.close();
                throw new BrokerDidNotAckException( localPeer, brokeredAcceptInfo );
            }
        } catch ( final InterruptedException e ) {
            Log.LOGGER.log( Level.FINE, logId + "Interrupted while waiting for broker to acknowledge", e );
            brokeredActiveAcceptor.close();
            throw e;
        }
    }

    /**
     * Do not call directly; instead, use createBrokeredActiveAcceptor().
     * @param localPeer
     * @param brokeredAcceptInfo
     * @throws PeerMessagingException
     */
    private BrokeredActiveAcceptor(
            final Instance localPeer,
            final BrokeredAcceptInfo brokeredAcceptInfo
    ) throws PeerMessagingException {
        // Modify the info with a reasonable deadline for a connection.
        final BrokeredAcceptInfo modifiedInfo = brokeredAcceptInfo.createCopyWithReasonableDeadline();

        fLogId = getClass().getSimpleName() + " for " + localPeer;
        fLocalPeer = localPeer;
        // The copy with the adjusted deadline is used everywhere below (pool timeout,
        // acknowledgement wait, RunsConnect), not the caller's original.
        fBrokeredAcceptInfo = modifiedInfo;

        Log.LOGGER.finest( fLogId + " starting " +
                BrokeredActiveAcceptor.class.getSimpleName() + " with " + fBrokeredAcceptInfo +
                " for " + localPeer );

        // Create a new thread pool of daemon threads for our connections; core threads
        // time out after the accept timeout.
        fConnectionExecutor = new ThreadPoolExecutor(
                32,
                32,
                modifiedInfo.getBrokeredConnectAcceptorTimeout(), TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>(),
                NamedThreadFactory.createDaemonThreadFactory(
                        "BrokeredActiveAcceptor connect pool", Log.LOGGER ) );
        // Core and maximum sizes are both 32 and the queue is unbounded, so the pool never runs
        // more than 32 connect attempts at once; extra replies wait in the queue. Without this
        // call the 32 core threads would never exit; with it, a thread idle for the
        // connect-acceptor timeout (milliseconds) ends.
        fConnectionExecutor.allowCoreThreadTimeOut( true );

        Log.LOGGER.finer( fLogId + " started ConnectionExecutor thread pool" );

        // Keep a reference-copy of information for connecting.
        fConnectInfo = new BrokeredSocketConnectInfo( modifiedInfo );

        // Then, stand up the connection with the broker plus an AcceptorOrConnector so
        // that the broker can contact us.
        final PeerInstance peerOfBroker =
                BrokerPeerSessionFactory.createPeerOfBroker( modifiedInfo.getBrokerClientInfo() );
        // The connector lets the broker open contact back to us over the same session.
        final BrokerPeerSessionFactory.ConnectionAndConnector connectionWithBroker =
                BrokerPeerSessionFactory.createConnectionToBroker( peerOfBroker, modifiedInfo.getBrokerClientInfo(), fLogId );

        // And pull everything together in a peer session.
        fBrokerPeerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker(
                peerOfBroker,
                connectionWithBroker.getConnection(),
                connectionWithBroker.getAcceptorOrConnector(),
                fLogId );
        Log.LOGGER.finest( fLogId + " created session " + fBrokerPeerSession + " with " +
                modifiedInfo.getBrokerClientInfo() + " for " + modifiedInfo.getGroupUUID() + " " + localPeer );

        // Now that we've got a session, we can send our request for connect info.
        final BrokeredConnectInfoRequest request = new BrokeredConnectInfoRequest(
                modifiedInfo.getGroupUUID(), ObservableMessage.SequenceGenerator.nextID() );
        // Passing this as the observer routes every broker reply to completed(), so the
        // acknowledgement can arrive before or during the wait in createBrokeredActiveAcceptor().
        fBrokerPeerSession.getOutputGroup().sendTo(
                connectionWithBroker.getConnection().getRemoteInstance(), // other end of the broker's connection
                request,
                this );
        Log.LOGGER.finest( fLogId + " sent " + request + " to " +
                modifiedInfo.getBrokerClientInfo() + " for " + modifiedInfo.getGroupUUID() + " " + localPeer );
    }

    /**
     * Built from the adjusted copy of the accept info, not the caller's original.
     */
    public BrokeredSocketConnectInfo getInfoToConnect() {
        return fConnectInfo;
    }

    /**
     * Blocks until we've got confirmation that the broker has <i> acknowledged</i>
     * our request to receive connections. Note that this is different from a
     * connection having been accepted; it's just the required acknowledgement.
     *
     * @return true if the broker had acknowledged our request, false otherwise.
     * @throws InterruptedException If we were forced to terminate early because we were interrupted.
     */
    private boolean awaitBrokerAcknowledgeOfRequest() throws InterruptedException {
        // Bounded by the broker client info's connect timeout in milliseconds, not by the
        // connect-acceptor timeout used for the pool.
        final boolean didAck = fHasBrokerAcknowledgedRequest.awaitTrue(
                fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout(),
                TimeUnit.MILLISECONDS );
        if ( !didAck ) {
            Log.LOGGER.log( Level.WARNING,
                    fLogId + "The broker failed to acknowledge before the timeout of " +
                            fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout() );
        }
        return didAck;
    }

    /**
     * Sets the internal flag that the broker has acknowledged.
     */
    private void brokerAcknowledgedRequest() {
        // Releases any thread blocked in awaitBrokerAcknowledgeOfRequest(); it is never set back
        // to false.
        fHasBrokerAcknowledgedRequest.set( true );
    }

    public Connection activelyAcceptOnce() throws PeerMessagingException {
        // Never blocks. Null means no connect attempt has finished yet, not that accepting has
        // ended, so callers poll again. A stored failure is rethrown by getConnection() rather
        // than returned.
        final ExceptionOrConnection next = fConnectionQueue.poll();
        if ( next == null ) {
            Log.LOGGER.finest( fLogId + " activelyAcceptOnce for " + fConnectInfo +
                    " polled " + next );
            return null;
        } else {
            final Connection result = next.getConnection();
            Log.LOGGER.fine( fLogId + " activelyAcceptOnce for " + fConnectInfo +
                    " connected to " + result );
            return result;
        }
    }

    /**
     * Shuts down our connection with the broker and the connection thread pool.
     */
    @Override
    public void close() {
        try {
            shutdownPeerSessionWithBroker();
        } finally {
            // Runs even if shutting down the broker session throws. It interrupts running connect
            // attempts and discards queued ones; results already in fConnectionQueue stay
            // pollable.
            final List<Runnable> remainingRunnables = fConnectionExecutor.shutdownNow();
            Log.LOGGER.finer( fLogId + " shut down executor with " + remainingRunnables.size() + " remaining to do." );
        }
    }

    private void shutdownPeerSessionWithBroker() {
        Log.LOGGER.finest( fLogId + " will shut down " + fBrokerPeerSession );
        // Reached from close() and also from a BrokerCompletedRequestReply, so it may run twice on
        // the same session.
        fBrokerPeerSession.normalShutdown();
        Log.LOGGER.fine( fLogId + " shut down " + fBrokerPeerSession );
    }

    /**
     * Processes a single message by the broker, in response to a particular request by us.
     * <p/>
     * A {@link BrokerRegisteredAcceptorReply} marks our request as acknowledged; a
     * {@link BrokeredConnectReadyToAcceptReply} starts a connect attempt whose result is
     * later picked up by {@link #activelyAcceptOnce()}; a
     * {@link BrokerCompletedRequestReply} shuts down the session with the broker. Any
     * other message type is rejected.
     *
     * @param message The message to process.
     * @param instance The instance.
     */
    @Override
    public void completed(
            final ReturnMessage message,
            final Instance instance ) {

        Log.LOGGER.finer( fLogId + " received " + message + " from " + instance );

        // A group mismatch or a non-broker message is only logged, and the assert fires only when
        // assertions are enabled. Either way the message still goes through the dispatch below.
        if ( message instanceof BrokerMessage ) {
            final String assertString;

            final BrokerMessage messageFromBroker = (BrokerMessage) message;
            if ( ! messageFromBroker.getGroupUuid().equals( fBrokeredAcceptInfo.getGroupUUID() ) ) {
                assertString = fLogId + ": Got reply for the wrong group. Expected " +
                        fBrokeredAcceptInfo.getGroupUUID() + " got " +
                        messageFromBroker.getGroupUuid();
                assert messageFromBroker.getGroupUuid().equals( fBrokeredAcceptInfo.getGroupUUID() ) : assertString;
                Log.LOGGER.warning( assertString );
            }
        } else {
            Log.LOGGER.warning( fLogId + " Expected " + message + " to be a " +
                    BrokerMessage.class.getSimpleName() + " but it is a " + message.getClass() );
        }

        if ( message instanceof BrokerRegisteredAcceptorReply ) {
            brokerAcknowledgedRequest();
        } else if ( message instanceof BrokeredConnectReadyToAcceptReply ) {

            // The broker has told us where to connect; hand its response to our
            // pool of connecting threads.
            final RunsConnect connectRunnable = new RunsConnect(
                    fConnectionQueue,
                    (BrokeredConnectReadyToAcceptReply) message,
                    fBrokeredAcceptInfo,
                    fLocalPeer,
                    fLogId );
            // After close() has called shutdownNow(), the pool's default handler rejects this with
            // RejectedExecutionException, thrown to whoever delivered the message.
            fConnectionExecutor.execute( connectRunnable );
            Log.LOGGER.finest( fLogId + " submitted " + message );
        } else if ( message instanceof BrokerCompletedRequestReply ) {
            // The broker is informing us that it has finished our request,
            // so clean up after ourselves.
            shutdownPeerSessionWithBroker();
        } else {
            // Thrown on the thread that delivered the reply, not on the thread polling
            // activelyAcceptOnce().
            throw new UnsupportedOperationException(
                    fLogId + " Unknown message type: " + message.getClass() );
        }
    }

    /**
     * Conduit for passing-in the information needed to perform a Connect.
     */
    private static class RunsConnect implements Runnable {
        private final BlockingDeque<ExceptionOrConnection> fConnectionQueue;
        private final BrokeredConnectReadyToAcceptReply fReply;
        private final BrokeredAcceptInfo fBrokeredAcceptInfo;
        private final Instance fLocalPeer;
        private final String fLogId;

        private RunsConnect(
                final BlockingDeque<ExceptionOrConnection> connectionQueue,
                final BrokeredConnectReadyToAcceptReply reply,
                final BrokeredAcceptInfo brokeredAcceptInfo,
                final Instance localPeer,
                final String logId ) {
            fConnectionQueue = connectionQueue;
            fReply = reply;
            fBrokeredAcceptInfo = brokeredAcceptInfo;
            fLocalPeer = localPeer;
            fLogId = logId;
        }

        @Override
        public void run() {
            try {
                final PeerConnector connector = new PeerConnector();
                final ConnectorSecurityDescription connectorSecurityDescription =
                        fBrokeredAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription();

                // Use the security description, group implementation and reconnectability
                // requested for our acceptor instead of the ones in the broker's reply.
                final ServerSocketConnectInfo connectInfo = fReply.getConnectInfo()
                        .createCopyReplaceSecurityDescription( connectorSecurityDescription )
                        .createCopyReplaceGroupImplementation( fBrokeredAcceptInfo.getGroupImplementation() )
                        .createCopyReplaceRequestsReconnectability( fBrokeredAcceptInfo.getRequestsReconnectability() );
                Log.LOGGER.finer( fLogId + " CallsConnect for " +
                        fBrokeredAcceptInfo + " will attempt to connect to " + connectInfo.getSocketAddress() );
                // Blocking connect on a pool thread, so completed() returns without waiting for
                // the socket.
                final Connection connection = connector.activelyConnectTo( connectInfo, fLocalPeer );

                Log.LOGGER.fine( fLogId + " CallsConnect for " +
                        fBrokeredAcceptInfo + " connected to " + connection );
                // The deque is unbounded, so add never blocks or fails for capacity.
                fConnectionQueue.add( new ExceptionOrConnection( connection ) );
            } catch ( final RuntimeException e ) {
                fConnectionQueue.add( new ExceptionOrConnection( e ) );
            } catch ( final PeerMessagingException e ) {
                fConnectionQueue.add( new ExceptionOrConnection( e ) );
            }
        }
    }

    /**
     * When a thread of {@link RunsConnect} tries to connect, it can fail for many reasons.
     * The thread communicates the result of its action by putting one of these
     * variables onto fConnectionQueue. Later, in {@link BrokeredActiveAcceptor#activelyAcceptOnce()},
     * the next connection that we receive into the queue is interpreted and thrown onwards
     * if necessary.
     */
    private static final class ExceptionOrConnection {
        private final Connection fConnection;
        private final PeerMessagingException fPeerMessagingException;
        private final RuntimeException fRuntimeException;

        private ExceptionOrConnection( final Connection connection ) {
            fConnection = connection;
            fPeerMessagingException = null;
            fRuntimeException = null;
        }

        private ExceptionOrConnection( final PeerMessagingException peerMessagingException ) {
            fConnection = null;
            fPeerMessagingException = peerMessagingException;
            fRuntimeException = null;
        }

        private ExceptionOrConnection( final RuntimeException runtimeException ) {
            fConnection = null;
            fPeerMessagingException = null;
            fRuntimeException = runtimeException;
        }

        private Connection getConnection() throws PeerMessagingException {
            // The runtime failure is checked first and wrapped, so it reaches the caller as a
            // PeerMessagingRuntimeException rather than as its original type.
            if ( fRuntimeException != null ) {
                throw new PeerMessagingRuntimeException( "Could not accept using the broker.", fRuntimeException );
            }
            if ( fPeerMessagingException != null ) {
                throw fPeerMessagingException;
            } else {
                return fConnection;
            }
        }

        @Override
        public String toString() {
            return "ExceptionOrConnection{" +
                    "fConnection=" + fConnection +
                    ", fPeerMessagingException=" + fPeerMessagingException +
                    ", fRuntimeException=" + fRuntimeException +
                    '}';
        }
    }

    /** The broker did not acknowledge us before the specified timeout. */
    private static final class BrokerDidNotAckException extends BrokerException {
        private final BaseMsgID fMessageID;

        private BrokerDidNotAckException( final Instance localPeer, final BrokeredAcceptInfo brokeredAcceptInfo ) {
            // Built eagerly from the local peer, the broker's socket address and the connect
            // timeout; both filled-message methods return this same ID.
            fMessageID = new peermessaging.BrokerDidNotAck(
                    localPeer.toString(),
                    brokeredAcceptInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress().toString(),
                    Long.toString( brokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout() ) );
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
