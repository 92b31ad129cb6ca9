package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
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
 * A class to open a connection which will accept on from the broker. The broker
 * will pass it a {@link BrokeredSocketConnectInfo} which will be able to
 * connect. Creation is synchronous and will return when we know that the
 * broker has our accept request.
 * 
 * This implementation assumes certain security properties that we exchange
 * via UUIDs, and that the code creating it will use these.
 * 
 * The security concern is that this active acceptor registers with the broker,
 * and the broker responds with the connection details of a new connection. The
 * code requires knowledge of the group implementation and security details,
 * and the code using this must use these properties that it has been created
 * with.
 */
public final class BrokeredActiveAcceptor extends AbstractMessageObserver {
    private final BrokeredAcceptInfo fBrokeredAcceptInfo;
    private final BrokeredSocketConnectInfo fConnectInfo;
    private final PeerSession fBrokerPeerSession;
    private final String fLogId;
    private final Instance fLocalPeer;
    /**
     * Starts false and is only ever set to true, by a registered-acceptor reply. It is never
     * reset.
     */
    private final SignalingAtomicBoolean fHasBrokerAcknowledgedRequest = new SignalingAtomicBoolean(
        false );
    private final ThreadPoolExecutor fConnectionExecutor;
    /**
     * Unbounded. Written by connect-pool threads and drained by activelyAcceptOnce().
     */
    private final BlockingDeque<ExceptionOrConnection> fConnectionQueue = new LinkedBlockingDeque<ExceptionOrConnection>();

    /**
     * Create a brokered acceptor that can be used for connecting in.
     * 
     * @param localPeer
     * @param brokeredAcceptInfo the information from the serialized object from
     * the parallel io worker
     * @return a configured brokered acceptor once we know that the broker has
     * also configured things
     * @throws PeerMessagingException
     * @throws InterruptedException
     */
    public static BrokeredActiveAcceptor createBrokeredActiveAcceptor(
        Instance localPeer,
        BrokeredAcceptInfo brokeredAcceptInfo )
        throws PeerMessagingException, InterruptedException {
        final String aString = BrokeredActiveAcceptor.class.getSimpleName()
            + " for " + localPeer;
        final BrokeredActiveAcceptor brokeredActiveAcceptor = new BrokeredActiveAcceptor(
            localPeer, brokeredAcceptInfo );
        try {
            // The request was already sent during construction, so this only waits for the reply
            // recorded by completed().
            final boolean brokerHasAcknowledgedRequest = brokeredActiveAcceptor.awaitBrokerAcknowledgeOfRequest();
            if ( !brokerHasAcknowledgedRequest ) {
                brokeredActiveAcceptor.close();
                throw new BrokerDidNotAckException( localPeer,
                    brokeredAcceptInfo );
            }
            Log.LOGGER.finest( aString
                + " in createBrokeredActiveAcceptor() broker has acknowledged "
                + brokeredAcceptInfo );
        } catch ( InterruptedException e ) {
            Log.LOGGER.log(
                Level.FINE,
                aString
                    + "Interrupted while waiting for broker to acknowledge", e );
            // Rethrown unchanged after logging, so the caller still sees the interrupt.
            brokeredActiveAcceptor.close();
            throw e;
        }

        // Reached only after the broker has acknowledged within the timeout.
        return brokeredActiveAcceptor;
    }

    /**
     * Create the active acceptor, and start it listening for replies.
     * 
     * When the broker has acknowledged our request, we know that it's in the
     * broker table, and we can proceed
     * 
     * @param localPeer
     * @param brokeredAcceptInfo
     * @throws PeerMessagingException
     */
    private BrokeredActiveAcceptor( Instance localPeer,
        final BrokeredAcceptInfo brokeredAcceptInfo )
        throws PeerMessagingException {
        // Keep a copy of the localPeer information and the information about
        // the brokered acceptor that we'll need.
        final BrokeredAcceptInfo copyOfBrokeredAcceptInfo = brokeredAcceptInfo.createCopyWithReasonableDeadline();
        fLogId = this.getClass().getSimpleName() + " for " + localPeer;
        fLocalPeer = localPeer;
        // Every later timeout and identifier is read from this copy, not from the caller's object.
        fBrokeredAcceptInfo = copyOfBrokeredAcceptInfo;
        Log.LOGGER.finest( fLogId + " starting " + BrokeredActiveAcceptor.class.getSimpleName() + " with " + fBrokeredAcceptInfo + " for "
                           + fLocalPeer );
        // Set up a thread pool for making connections.
        fConnectionExecutor = new ThreadPoolExecutor(
            32,
            32,
            copyOfBrokeredAcceptInfo.getBrokeredConnectAcceptorTimeout(),
            TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
            NamedThreadFactory.createDaemonThreadFactory( getClass()
                .getSimpleName()
                + " connect pool", Log.LOGGER ) );
        // Core and maximum size are both 32 and the work queue is unbounded, so the pool never
        // grows past 32 threads and extra connect attempts wait in the queue. Without core timeout
        // those 32 threads would live until close(); with it, idle threads exit after the acceptor
        // timeout in milliseconds.
        fConnectionExecutor.allowCoreThreadTimeOut( true );
        Log.LOGGER.finer( fLogId + " started ConnectionExecutor thread pool" );

        // Store connection info that we will need to use if the broker will
        // allow us to connect.
        fConnectInfo = new BrokeredSocketConnectInfo( fBrokeredAcceptInfo );

        // The broker session is fully set up before the request is sent, because the send uses
        // both this session and this connection's remote instance.
        final PeerInstance peerWithBroker = BrokerPeerSessionFactory.createPeerOfBroker( fBrokeredAcceptInfo.getBrokerClientInfo() );
        final Connection connectionToBroker = BrokerPeerSessionFactory.createConnectionToBroker(
            peerWithBroker, fBrokeredAcceptInfo.getBrokerClientInfo(),
            fLogId );
        fBrokerPeerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker(
            peerWithBroker, connectionToBroker, fLogId );
        Log.LOGGER.finest( fLogId + " created session " + fBrokerPeerSession
            + " with " + fBrokeredAcceptInfo.getBrokerClientInfo() + " for "
            + fBrokeredAcceptInfo.getGroupUUID() + " " + fLocalPeer );

        // The request carries the group UUID, which the broker echoes back; completed() checks it
        // against this acceptor's group.
        final BrokeredConnectInfoRequest brokeredConnectInfoRequest = new BrokeredConnectInfoRequest(
            fBrokeredAcceptInfo.getGroupUUID(),
            ObservableMessage.SequenceGenerator.nextID() );
        // Passing this as the observer routes every broker reply to completed(), possibly on
        // another thread before the constructor returns. Every field completed() touches, the
        // executor and queue included, must therefore be assigned before this send.
        fBrokerPeerSession.getOutputGroup().sendTo(
            connectionToBroker.getRemoteInstance(),
            brokeredConnectInfoRequest, this );
        Log.LOGGER.finest( fLogId + " sent " + brokeredConnectInfoRequest
            + " to " + fBrokeredAcceptInfo.getBrokerClientInfo() + " for "
            + fBrokeredAcceptInfo.getGroupUUID() + " " + fLocalPeer );
    }

    /**
     * Built purely from the local accept info at construction. It does not change when broker
     * replies arrive.
     */
    public BrokeredSocketConnectInfo getInfoToConnect() {
        return fConnectInfo;
    }

    /**
     * An exception that can be thrown when we wait for the broker to pass the
     * connection information to acknowledge our accept. If it hasn't
     * acknowledged the accept, then we won't be in the accept table on the
     * broker, and we haven't anything to tell the worker to connect to.
     */
    private static final class BrokerDidNotAckException extends
        BrokerException {
        private final BaseMsgID fMessageID;

        /**
         * @param localPeer the local peer that was waiting for the broker.
         * @param brokeredAcceptInfo gives the broker address and timeout.
         */
        private BrokerDidNotAckException( Instance localPeer,
            BrokeredAcceptInfo brokeredAcceptInfo ) {
            // The message arguments are the local peer, the broker socket address, and the broker
            // connect timeout as a decimal string.
            fMessageID = new peermessaging.BrokerDidNotAck( localPeer.toString(),
                brokeredAcceptInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress().toString(),
                Long.toString( brokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout() ) );
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        /**
         * The same message object serves both the plain and the localized form.
         */
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }

    }

    /**
     * Wait for the broker to acknowledge an accept. This blocks until the
     * broker has acknowledged the accept, so we know it has our information to
     * pass out to the worker.
     * 
     * @return true if the broker has acknowledged the accept.
     * @throws InterruptedException
     */
    private boolean awaitBrokerAcknowledgeOfRequest()
        throws InterruptedException {
        final long waitUpToMs = fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout();
        // Returns false if the flag is not set within the broker connect timeout, read as
        // milliseconds.
        final boolean brokerHasAcknowledged = fHasBrokerAcknowledgedRequest.awaitTrue(
            waitUpToMs, TimeUnit.MILLISECONDS );
        if ( !brokerHasAcknowledged ) {
            Log.LOGGER.log( Level.WARNING, fLogId
                + "The broker failed to acknowledge before the timeout of "
                + fBrokeredAcceptInfo.getBrokerClientInfo().getBrokerConnectTimeout() );
        }
        return brokerHasAcknowledged;
    }

    private void brokerAcknowledgedRequest() {
        fHasBrokerAcknowledgedRequest.set( true );
    }

    /**
     * Attempt to accept a connection, with the passed in timeout information
     * that is given at construction time. This should be able to accept more
     * than once, in case the first accept to the worker failed.
     * 
     * The parallel, secure implementation of this requires that the caller has
     * already requested that the broker accept for them.
     * 
     * Polls the connection queue to get a connection that we've previously
     * created. Does not block. If no connections have yet been established,
     * this returns null.
     * 
     * @return a connection if there's one on the pool, null otherwise. Says
     * nothing about the validity of the connection, just that one has been
     * established
     * @throws PeerMessagingException
     */
    public Connection activelyAcceptOnce() throws PeerMessagingException {
        // poll() does not block and removes the head entry. A failed attempt is consumed here and
        // thrown once, so the next call sees the next attempt's result.
        final ExceptionOrConnection head = fConnectionQueue.poll();
        if ( head == null ) {
            // Nothing has connected yet. This is normal and not an error.
            Log.LOGGER.finest( fLogId + " activelyAcceptOnce for "
                + fConnectInfo + " polled " + head );
            return null;
        }
        // Throws the stored failure in place of returning a connection, so callers must handle
        // both outcomes.
        final Connection connection = head.getConnection();
        Log.LOGGER.fine( fLogId + " activelyAcceptOnce for " + fConnectInfo
            + " connected to " + connection );
        return connection;
    }

    public void close() {
        try {
            // We can't do much about an exception here (or interrupt)
            shutdownPeerSessionWithBroker();
        } finally {
            // shutdownNow() interrupts running connects and returns queued ones that never
            // started; those never add anything to the connection queue. Running it in finally
            // shuts the pool down even if the session shutdown throws.
            final List<Runnable> tasksRemaining = fConnectionExecutor.shutdownNow();
            Log.LOGGER.finer( fLogId + " shut down executor with "
                + tasksRemaining.size() + " remaining to do." );
        }
    }

    /**
     * Used both on close() and when the broker reports the request complete.
     */
    private void shutdownPeerSessionWithBroker() {
        Log.LOGGER.finest( fLogId + " will shut down " + fBrokerPeerSession );
        fBrokerPeerSession.normalShutdown();
        Log.LOGGER.fine( fLogId + " shut down " + fBrokerPeerSession );
    }

    /**
     * Runs for every reply to the request sent in the constructor. Any type other than the three
     * handled below throws UnsupportedOperationException.
     */
    @Override
    public void completed( ReturnMessage untypedReturnMessage,
        Instance source ) {
        Log.LOGGER.finer( fLogId + " received " + untypedReturnMessage
            + " from " + source );
        // Just do some error reporting - our returns should only ever be for
        // the same
        // group.
        if ( untypedReturnMessage instanceof BrokerMessage ) {
            final BrokerMessage brokerMessage = (BrokerMessage) untypedReturnMessage;
            if ( !brokerMessage.getGroupUuid().equals(
                fBrokeredAcceptInfo.getGroupUUID() ) ) {
                final String message = fLogId
                    + ": Got reply for the wrong group. Expected "
                    + fBrokeredAcceptInfo.getGroupUUID() + " got "
                    + brokerMessage.getGroupUuid();
                // The assert fires only when assertions are enabled. Otherwise this only logs, and
                // the message is still dispatched by type below.
                assert brokerMessage.getGroupUuid().equals(
                    fBrokeredAcceptInfo.getGroupUUID() ) : message;
                Log.LOGGER.warning( message );
            }
        } else {
            Log.LOGGER.warning( fLogId + " Expected " + untypedReturnMessage
                + " to be a " + BrokerMessage.class.getSimpleName()
                + " but it is a " + untypedReturnMessage.getClass() );
        }
        // Dispatch depends only on the message type, not on the group check above.
        if ( untypedReturnMessage instanceof BrokerRegisteredAcceptorReply ) {
            // In the success case here, we know the broker has signed up this
            // group to accept
            // on. We're OK to go ahead now.

            brokerAcknowledgedRequest();

        } else if ( untypedReturnMessage instanceof BrokeredConnectReadyToAcceptReply ) {
            // This means the broker has given us information to connect in.
            RunsConnect connectRunnable = new RunsConnect(
                fConnectionQueue,
                (BrokeredConnectReadyToAcceptReply) untypedReturnMessage,
                fBrokeredAcceptInfo, fLocalPeer, fLogId );
            // Each ready-to-accept reply starts exactly one connect attempt, and each attempt
            // queues exactly one entry. Several replies therefore give several entries, which is
            // what lets activelyAcceptOnce() be retried.
            fConnectionExecutor.execute( connectRunnable );
            Log.LOGGER.finest( fLogId + " submitted " + untypedReturnMessage );

        } else if ( untypedReturnMessage instanceof BrokerCompletedRequestReply ) {
            // The session may also be shut down again later by close(), so normalShutdown() can be
            // called twice.
            shutdownPeerSessionWithBroker();

        } else {
            // TODO: Add special case for an exception that is relevant to this
            // group (not other methods going on at the same time).
            throw new UnsupportedOperationException( fLogId
                + " Unknown message type: " + untypedReturnMessage.getClass() );
        }
    }

    /**
     * A runnable which actually tries to connect using the information given to
     * the accepted object.
     * 
     * This will happen when we get a message from the broker to say we can
     * connect to it. Runtime and peer messaging exceptions are caught and put
     * on the queue in place of a connection, so this can't fail to put
     * something on the queue.
     */
    private static class RunsConnect implements Runnable {
        private final BlockingDeque<ExceptionOrConnection> fConnectionQueue;
        private final BrokeredConnectReadyToAcceptReply fReply;
        private final BrokeredAcceptInfo fBrokeredAcceptInfo;
        private final Instance fLocalPeer;
        private final String fLogId;

        private RunsConnect(
            BlockingDeque<ExceptionOrConnection> queueToPutConnectionsOn,
            BrokeredConnectReadyToAcceptReply reply,
            BrokeredAcceptInfo brokeredAcceptInfo, Instance localPeer,
            String logId ) {
            fConnectionQueue = queueToPutConnectionsOn;
            fReply = reply;
            fBrokeredAcceptInfo = brokeredAcceptInfo;
            fLocalPeer = localPeer;
            fLogId = logId;

        }

        @Override
        public void run() {
            try {
                final PeerConnector peerConnector = new PeerConnector();

                // Our particular security concern here is that the acceptor
                // knows what the correct group implementation and security
                // description are to connect to the worker, so both are taken
                // from the accept info rather than from the broker's reply.
                final ConnectorSecurityDescription connectorSecurityDescription = fBrokeredAcceptInfo.getAcceptorSecurityDescription().createConnectorSecurityDescription();
                // Only the socket address comes from the broker's reply. The security description
                // and group implementation are both replaced from the local accept info, in that
                // order.
                final ServerSocketConnectInfo securityExplicitServerSocketConnectInfo = fReply.getConnectInfo()
                    .createCopyReplaceSecurityDescription( connectorSecurityDescription )
                    .createCopyReplaceGroupImplementation( fBrokeredAcceptInfo.getGroupImplementation() );
                Log.LOGGER.finer( fLogId
                    + " CallsConnect for "
                    + fBrokeredAcceptInfo
                    + " will attempt to connect to "
                    + securityExplicitServerSocketConnectInfo.getSocketAddress() );
                final Connection connection = peerConnector.activelyConnectTo(
                    securityExplicitServerSocketConnectInfo, fLocalPeer );
                Log.LOGGER.fine( fLogId + " CallsConnect for "
                    + fBrokeredAcceptInfo + " connected to " + connection );
                // add() on the unbounded deque does not block or reject. A null connection would
                // still be queued and later returned as-is.
                fConnectionQueue.add( new ExceptionOrConnection( connection ) );
            } catch ( RuntimeException e ) {
                fConnectionQueue.add( new ExceptionOrConnection( e ) );
            } catch ( PeerMessagingException e ) {
                fConnectionQueue.add( new ExceptionOrConnection( e ) );
            }
        }

    }

    /**
     * A data object which can hold one of several kinds of objects, for
     * transmission of possible errors.
     * 
     * If the connection has been made, this should hold the connection.
     * Otherwise, it will hold the exception.
     */
    private static final class ExceptionOrConnection {
        private final Connection fConnection;
        private final PeerMessagingException fPeerMessagingException;
        private final RuntimeException fRuntimeException;

        private ExceptionOrConnection( Connection connection ) {
            fConnection = connection;
            fPeerMessagingException = null;
            fRuntimeException = null;
        }

        private ExceptionOrConnection(
            PeerMessagingException peerMessagingException ) {
            fConnection = null;
            fPeerMessagingException = peerMessagingException;
            fRuntimeException = null;
        }

        private ExceptionOrConnection( RuntimeException runtimeException ) {
            fConnection = null;
            fPeerMessagingException = null;
            fRuntimeException = runtimeException;
        }

        /**
         * Each constructor sets exactly one field, so at most one branch applies. The
         * runtime-exception check comes first.
         */
        private Connection getConnection() throws PeerMessagingException {
            // A saved exception is thrown in place of returning the
            // connection.
            if ( fRuntimeException != null ) {
                // A stored runtime failure is wrapped here. A stored PeerMessagingException is
                // rethrown unchanged.
                throw new PeerMessagingRuntimeException(
                    "Could not accept using the broker.", fRuntimeException );
            } else if ( fPeerMessagingException != null ) {
                throw fPeerMessagingException;
            } else {
                return fConnection;
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + "fConnection="
                + fConnection + ", fPeerMessagingException="
                + fPeerMessagingException + ", fRuntimeException="
                + fRuntimeException + '}';
        }
    }

}
