/*
 * Opens a temporary peer session with a broker, asks it for a port offset and step, and then
 * accepts one incoming connection from the remote peer on a local acceptor built from those
 * values. The port request and its reply meet through fGroupUuidsToPortReplies:
 * requestPortFromBroker puts a future under the group UUID and blocks on it, and completed fills
 * it when the broker's reply arrives. Only after the reply does the connector start accepting,
 * tell the broker it is ready, and wait on a BrokeredConnectionHandler future for the connection.
 * The acceptor and the broker session are closed in finally blocks on every path, so only the
 * accepted connection outlives a call.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * Connects the local peer to a remote peer through a broker. Requests a port offset
 * and step from the broker, starts accepting on the local peer with those values,
 * sends the resulting accept information to the broker and then waits for the
 * incoming connection.
 */
public final class BrokeredConnector extends AbstractMessageObserver {
    private final Instance fLocalPeer;
    /**
     * Sent to the broker in both the port request and the ready-to-accept message.
     */
    private final int fNumContendingProcesses;
    private final String fLogId;
    /**
     * Holds an entry only while requestPortFromBroker is waiting for that group's reply. The
     * requesting thread is blocked in get, so the reply must be delivered by completed on another
     * thread; a concurrent map lets both threads use it.
     */
    private final Map<UUID, EasyFuture<BrokeredConnectPortReply>> fGroupUuidsToPortReplies =
        new ConcurrentHashMap<UUID, EasyFuture<BrokeredConnectPortReply>>();

    public BrokeredConnector( final Instance localPeer, final int numContendingProcesses ) {
        fLocalPeer = localPeer;
        fLogId = getClass().getSimpleName() + " for " + localPeer;
        fNumContendingProcesses = numContendingProcesses;
    }

    /**
     * Actively connect to a peer.
     * @param info Information to accept a connection from 'remotePeer'
     * @param remotePeer our remote peer
     * @return a connection to the remote peer
     */
    public Connection activelyConnectTo( final BrokeredSocketConnectInfo info, final String remotePeer )
        throws InterruptedException, PeerMessagingException {
        // All later waiting for the port reply is bounded by this copy's remaining time, not by
        // the caller's info.
        final BrokeredSocketConnectInfo reasonableInfo = info.createCopyWithReasonableDeadline();
        Log.LOGGER.finer( fLogId + " started activelyConnectTo " + reasonableInfo + " from " + remotePeer + " " + fLocalPeer );

        // Call broker
        final PeerInstance brokerPeer = BrokerPeerSessionFactory.createPeerOfBroker( reasonableInfo.getBrokerClientInfo() );
        Log.LOGGER.fine( fLogId + " is " + brokerPeer );

        // The connection and session are created before the try block, so a failure while creating
        // them skips the shutdown below.
        final Connection connectionToBroker = BrokerPeerSessionFactory.createConnectionToBroker( brokerPeer, reasonableInfo.getBrokerClientInfo(), fLogId );
        final PeerSession peerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker( brokerPeer, connectionToBroker, fLogId );
        Log.LOGGER.finer( fLogId + " started PeerSession with broker on " + remotePeer + " for " + fLocalPeer ); 
        // The broker session is used only for the port request and the ready message, so it is
        // shut down whether connecting succeeds or fails.
        try {
            // The reply's offset and step replace those in the remote accept info, and the result
            // becomes the template for the local acceptor.
            final BrokeredConnectPortReply brokeredConnectPortReply = requestPortFromBroker( reasonableInfo, remotePeer, connectionToBroker, peerSession );

            // Time to connect:
            final Connection c = sendConnectinfoToBrokerAndConnect( reasonableInfo, remotePeer, connectionToBroker, peerSession, 
                reasonableInfo.getBrokeredConnectorAcceptInfo().createWithNewPortOffsetAndStep( 
                    brokeredConnectPortReply.getPortOffset(), brokeredConnectPortReply.getPortStepsize() ) );
            return c;
        } finally {
            peerSession.normalShutdown();
            Log.LOGGER.finer( fLogId + " Shut down PeerSession " + peerSession + " from " + remotePeer + " for " + fLocalPeer ); 
        }
    }

    private BrokeredConnectPortReply requestPortFromBroker( final BrokeredSocketConnectInfo info,
                                                 final String remotePeer,
                                                 final Connection connectionToBroker,
                                                 final PeerSession peerSession )
        throws InterruptedException, NoPortFromBrokerException
    {
        // Ask our broker to get us a port from the acceptor:
        final BrokeredConnectPortRequest brokeredConnectPortRequest =
            new BrokeredConnectPortRequest( info.getGroupUUID(),
                                            remotePeer,
                                            fNumContendingProcesses,
                                            ObservableMessage.SequenceGenerator.nextID() );

        // Waiting for reply task
        final EasyFuture<BrokeredConnectPortReply> portReplyFuture =
            new EasyFuture<BrokeredConnectPortReply>();

        // Registered before the request is sent, so a reply that arrives immediately still finds
        // its future in completed.
        fGroupUuidsToPortReplies.put( info.getGroupUUID(), portReplyFuture );

        // Ask for the port.
        peerSession.getOutputGroup().sendTo( connectionToBroker.getRemoteInstance(), brokeredConnectPortRequest, this );

        Log.LOGGER.finer( fLogId + " sent " + brokeredConnectPortRequest + " to broker" );

        try {
            // Blocks until completed sets the future or the deadline-derived remaining time runs
            // out.
            final BrokeredConnectPortReply portReply = portReplyFuture.get( info.getRemainingTime(), TimeUnit.MILLISECONDS );
            Log.LOGGER.finer( fLogId + " got " + portReply + " from broker" );
            return portReply;
        } catch( ExecutionException e ) {
            // Nothing here sets an exception on this future, so this is not expected.
            Log.LOGGER.log( DistcompLevel.FOUR, fLogId + "got ExecutionException while waiting for reply from broker.", e );
            // Unchecked causes are rethrown unchanged; any checked cause is wrapped in a
            // PeerMessagingRuntimeException that names both peers and the broker.
            final Throwable cause = e.getCause();
            if( cause instanceof RuntimeException ) {
                throw (RuntimeException)cause;
            } else if( cause instanceof Error ) {
                throw (Error)cause;
            } else {
                throw new PeerMessagingRuntimeException( "Unexpected exception when " + fLocalPeer +
                                                         " on " + remotePeer + " requested a port from the broker at " + connectionToBroker.getLogString(), e );
            }
        } catch( TimeoutException e ) {
            Log.LOGGER.log( DistcompLevel.FOUR, fLogId + "got TimeoutException while waiting for reply from broker.", e );
            // A broker that never answers within the deadline is reported as a
            // NoPortFromBrokerException.
            throw new NoPortFromBrokerException( remotePeer, fLocalPeer, info, e );
        } finally {
            // Removing the entry on every exit means a reply that arrives after a timeout finds no
            // future and is only logged by completed.
            fGroupUuidsToPortReplies.remove( info.getGroupUUID() );
        }
    }

    private Connection sendConnectinfoToBrokerAndConnect( final BrokeredSocketConnectInfo info, final String remotePeer,
                                                         final Connection connectionToBroker, final PeerSession peerSession,
                                                         final ServerSocketAcceptInfo serverSocketAcceptInfo )
        throws PeerMessagingException
    {
        // The acceptor uses the broker-assigned offset and step, with the group implementation
        // taken from the connect info.
        final PeerPassiveAcceptor peerPassiveAcceptor = new PeerPassiveAcceptor( remotePeer, fLocalPeer,
                                                                                 serverSocketAcceptInfo
                                                                                     .createCopyReplaceGroupImplementation(
                                                                                         info.getGroupImplementation() ) );

        Log.LOGGER.finest( fLogId + " created peerPassiveAcceptor on " + remotePeer + " for " + fLocalPeer ); 

        //Listens for a connection
        final BrokeredConnectionHandler brokeredConnectionHandler = new BrokeredConnectionHandler();
        // Accepting starts before the broker is told we are ready, so the acceptor is already
        // listening when the remote peer is directed to it.
        peerPassiveAcceptor.startAccepting( brokeredConnectionHandler );
        try {
            // The ready message carries the acceptor's own connect info, telling the broker where
            // the remote peer should connect.
            sendConnectInfoToBroker( remotePeer, fLocalPeer, fNumContendingProcesses, fLogId, peerPassiveAcceptor, connectionToBroker, peerSession );

            // Try to get the connection
            final Connection connection = brokeredConnectionHandler.get( info.getBrokeredConnectAcceptorTimeout(), TimeUnit.MILLISECONDS );
            // The wait above is bounded by the acceptor timeout from the info, separate from the
            // deadline used for the port reply.
            Log.LOGGER.fine( fLogId + " Connected to " + connection + " from " + remotePeer + " for " + fLocalPeer ); 
            return connection;
        } catch( InterruptedException | ExecutionException e ) {
            Log.LOGGER.log( Level.FINE, fLogId +   "Failed to connect using " + info + " from " + peerPassiveAcceptor.getInfoToConnect().getSocketAddress() + "due to " + e, e );
            throw new PeerFailedToConnectException( peerPassiveAcceptor.getInfoToConnect().getSocketAddress(), fLocalPeer, info, e );
        } catch( TimeoutException e ) {
            Log.LOGGER.log( Level.FINE, fLogId + "Failed to connect using " + info + " from " + peerPassiveAcceptor.getInfoToConnect().getSocketAddress() + " after waiting for " + info.getBrokeredConnectAcceptorTimeout() + " ms", e );
            throw new PeerFailedToConnectException( peerPassiveAcceptor.getInfoToConnect().getSocketAddress(), fLocalPeer, info, e );
        }
        finally {
            // The acceptor is closed whether or not a connection arrived.
            peerPassiveAcceptor.close();
        }
    }

    /**
     * Unlike the port request, this message is sent with no observer, so nothing here waits for or
     * routes a reply to it.
     */
    private void sendConnectInfoToBroker( final String remotePeer, final Instance localPeer, final int numContendingProcesses,
                                                 final String logId, final PeerPassiveAcceptor peerPassiveAcceptor,
                                                 final Connection connectionToBroker, final PeerSession peerSession ) {
        final BrokeredConnectReadyToAcceptMessage brokeredConnectReadyToAcceptMessage =
            new BrokeredConnectReadyToAcceptMessage( peerPassiveAcceptor.getInfoToConnect(), numContendingProcesses
            );
        peerSession.getOutputGroup().sendTo(
        connectionToBroker.getRemoteInstance(), brokeredConnectReadyToAcceptMessage );

        Log.LOGGER.finer( logId + " Sent " + brokeredConnectReadyToAcceptMessage + " to broker from " + remotePeer + " for " + localPeer );
    }

    /**
     * Receives replies to messages that were sent with this connector as observer. A reply from
     * the wrong group, or one that is not a BrokerMessage, only triggers an assertion and a
     * warning and is still processed. Only BrokeredConnectPortReply is handled; any other type
     * throws UnsupportedOperationException.
     */
    @Override
    public void completed(final ReturnMessage rm, final Instance remoteInstance ) {
        Log.LOGGER.finer( fLogId + " received " + rm + " from " + remoteInstance );

        if (rm instanceof BrokerMessage){
            final BrokerMessage brokerMessage = (BrokerMessage) rm;
            // Compares against the local peer's group UUID, while the future lookup below uses the
            // UUID carried in the reply.
            if( !(brokerMessage.getGroupUuid().equals( fLocalPeer.getGroupUuid() )) ) {
                final String msg = fLogId + ": Got reply for the wrong group. Expected " + fLocalPeer.getGroupUuid() + " got " + brokerMessage.getGroupUuid();
                assert brokerMessage.getGroupUuid().equals( fLocalPeer.getGroupUuid() ) : msg;
                Log.LOGGER.warning( msg );
            }
        } else {
            final String msg = fLogId + " Expected " + rm + " to be a " + BrokerMessage.class.getSimpleName() + " but it is a " + rm.getClass();
            assert false : msg;
            Log.LOGGER.warning( msg );
        }

        // Every type other than a port reply reaches the else branch and throws, including other
        // BrokerMessage types.
        if ( rm instanceof BrokeredConnectPortReply) {
            final BrokeredConnectPortReply brokeredConnectPortReply = (BrokeredConnectPortReply) rm;

            // Is this for our UUID?
            final EasyFuture<BrokeredConnectPortReply> easyFuture = fGroupUuidsToPortReplies.get( brokeredConnectPortReply.getGroupUuid() );

            // No future is found when no request for that group is waiting, for example when the
            // reply came after requestPortFromBroker timed out and removed its entry.
            if( easyFuture == null ) {
                final String msg = fLogId + ": Reply is from an unexpected group. Expected " + fLocalPeer.getGroupUuid() + " got " + brokeredConnectPortReply.getGroupUuid();
                assert brokeredConnectPortReply.getGroupUuid().equals( fLocalPeer.getGroupUuid() ) : msg;
                Log.LOGGER.warning( msg );
            } else {
                // Setting the future wakes the thread blocked in requestPortFromBroker.
                easyFuture.set( brokeredConnectPortReply );
                Log.LOGGER.finest( fLogId + " completed for ");
            }
        } else {
            Log.LOGGER.severe( fLogId + " Unknown message type: " + rm.getClass() );
            throw new UnsupportedOperationException( fLogId + " Unknown message type: " + rm.getClass() );
        }
    }

    /**
     * Bridges the acceptor's callback to the waiting thread. Each newConnection call overwrites
     * the stored connection, and get returns whatever is stored when the wait ends.
     */
    private static final class BrokeredConnectionHandler implements PeerPassiveAcceptor.ConnectionHandler {
        private final EasyFuture<Connection> fEasyFuture = new EasyFuture<Connection>();
        BrokeredConnectionHandler() {
        }

        @Override
        public void newConnection(final Connection connection) {
            fEasyFuture.set( connection );
        }

        public Connection get( final long timeout, final TimeUnit unit ) throws InterruptedException, ExecutionException,
            TimeoutException {
            return fEasyFuture.get( timeout, unit );
        }
    }

    /**
     * Basic object that can be waited for.
     */
    private static final class EasyFuture<V> implements Future<V> {
        /**
         * Latch shared by set, setException and cancel. All three release every waiting get, and
         * only set and setException mark the future as done.
         */
        private final SignalingAtomicBoolean fIsDoneOrCancelled = new SignalingAtomicBoolean( false );
        private final AtomicBoolean fIsDone = new AtomicBoolean( false );
        private final AtomicBoolean fIsCancelled = new AtomicBoolean( false );
        private final AtomicReference<V> fResult = new AtomicReference<V>();
        private final AtomicReference<Throwable> fThrowable = new AtomicReference<Throwable>();

        @Override
        public boolean cancel( final boolean mayInterruptIfRunning ) {
            fIsCancelled.set( true );
            fIsDoneOrCancelled.set( true );
            // Returns true unless a result or exception was already set. A cancelled future that
            // has no result makes get return null rather than throw.
            return !fIsDone.get();
        }

        @Override
        public boolean isCancelled() {
            return fIsCancelled.get();
        }

        @Override
        public boolean isDone() {
            return fIsDone.get();
        }

        /**
         * A stored exception takes precedence over any stored result.
         */
        private V throwOrGet() throws ExecutionException {
            final Throwable throwable = fThrowable.get();
            if (throwable != null) {
                throw new ExecutionException(throwable);
            }
            return fResult.get();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            fIsDoneOrCancelled.awaitTrue();
            return throwOrGet();
        }

        @Override
        public V get( final long timeout, final TimeUnit unit ) throws InterruptedException, ExecutionException, TimeoutException {
            // For example, get(5000, MILLISECONDS) with nothing set throws a TimeoutException with
            // the message "Timed out after 5000 MILLISECONDS".
            if( !fIsDoneOrCancelled.awaitTrue( timeout, unit ) ) {
                throw new TimeoutException( "Timed out after " + timeout + " " + unit );
            }
            return throwOrGet();
        }

        public void done() {
            // fIsDone is set before the latch is released, so a thread woken from get already sees
            // isDone as true.
            fIsDone.set( true );
            fIsDoneOrCancelled.set( true );
        }

        public void set( final V result ) {
            // The result is stored before done releases the latch, so a woken getter reads the
            // value and not null.
            fResult.set( result );
            done();
        }

        public void setException(final Throwable throwable) {
            fThrowable.set(throwable);
            done();
        }
    }

    /**
     * Common base for this connector's failures. It passes the underlying exception to
     * BrokerException as the cause.
     */
    private static abstract class BrokeredConnectorException extends BrokerException {

        protected BrokeredConnectorException(final Exception e)
        {
            super(e);
        }
    }


    /**
     * Exceptional condition when the remote peer did not connect to the local acceptor
     * for a brokered connection.
     */
    public static final class PeerFailedToConnectException extends BrokeredConnectorException {
        /**
         * Kept so the message can be built on demand from the acceptor address, the local peer,
         * the timeout and the broker address.
         */
        private final InetSocketAddress fSocketAddress;
        private final Instance fLocalPeer;
        private final BrokeredSocketConnectInfo fBrokeredSocketConnectInfo;
        private final Exception fCause;

        private PeerFailedToConnectException( final InetSocketAddress socketAddress, final Instance localPeer, final BrokeredSocketConnectInfo brokeredSocketConnectInfo, final Exception cause ) {
            super( cause );
            fSocketAddress = socketAddress;
            fLocalPeer = localPeer;
            fBrokeredSocketConnectInfo = brokeredSocketConnectInfo;
            fCause = cause;
        }

        /**
         * The message is built on every call. It differs from the localized variant only in using
         * the cause's getMessage instead of getLocalizedMessage.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return new peermessaging.BrokeredPeerFailedToConnect( fLocalPeer.toString(), fSocketAddress.toString(),
                                                                  Long.toString( fBrokeredSocketConnectInfo.getBrokeredConnectAcceptorTimeout() ),
                                                                  fBrokeredSocketConnectInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress().toString(),
                                                                  fCause.getMessage() );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new peermessaging.BrokeredPeerFailedToConnect( fLocalPeer.toString(), fSocketAddress.toString(),
                                                                  Long.toString( fBrokeredSocketConnectInfo.getBrokeredConnectAcceptorTimeout() ),
                                                                  fBrokeredSocketConnectInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress().toString(),
                                                                  fCause.getLocalizedMessage() );
        }
    }

    /**
     * Exceptional condition when no port could be obtained from the broker for a brokered
     * connection. This is a timeout exception.
     */
    public static final class NoPortFromBrokerException extends BrokeredConnectorException {
        private final BaseMsgID fMessageID;

        /**
         * Unlike PeerFailedToConnectException, this builds its message once here, and both message
         * getters return that same object.
         */
        private NoPortFromBrokerException( final String remotePeer, final Instance instance, final BrokeredSocketConnectInfo info, final TimeoutException e ) {
            super( e );
            // Falls back to "0" so that a failure in getRemainingTime cannot stop the exception
            // from being built.
            String remainingTime = "0";
            try {
                remainingTime = Long.toString( info.getRemainingTime() );
            } catch( RuntimeException ex ) {
                Log.LOGGER.log( DistcompLevel.ONE, "Got exception trying to getRemainingTime", ex );
            }
            fMessageID = new peermessaging.NoPortFromBroker( instance.toString(), remotePeer,
                                                             info.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress().toString(), remainingTime );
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
