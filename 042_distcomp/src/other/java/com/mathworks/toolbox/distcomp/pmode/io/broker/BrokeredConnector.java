/*
 * Obtains a connection to a peer through a broker: activelyConnectTo opens a session with the
 * broker, asks it for a port offset and step, sends the local acceptor's connect info, then polls
 * an active acceptor until a peer connects or time runs out. The port request is answered
 * asynchronously; requestPortFromBroker parks an EasyFuture in a map keyed by group UUID, and the
 * reply reaches completed, which this object receives as message observer and which fills that
 * future. The broker session and the acceptor are both closed in finally blocks. Failures surface
 * as BrokerException subclasses carrying host, peer, broker address and timeout.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerActiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 
 * Actively connects to a peer through the broker.
 * 
 * Sequence of messages is:
 * 
 * <ol>
 * <li>create a connection to the broker. (i.e. connect to the broker)
 * <li>send BrokeredConnectPortRequest to the broker
 * <li>receive a fPortOffset/fPortStepsize in a BrokeredConnectPortReply from the broker
 * <li>send a BrokeredConnectReadyToAcceptMessage with the local connect info to the broker
 * <li>actively accept until a connection is made (i.e. a peer is found)
 * <li>Shut down the session with the broker.
 * </ol>
 *
 */
public final class BrokeredConnector implements MessageObserver {
	/**
	 * Shared by every connector in the JVM, so each port request gets a distinct sequence number,
	 * starting at 0.
	 */
	private static final AtomicLong SEQUENCE_NUMBER_SOURCE = new AtomicLong(0);

	private final String fLogId;
	private final Instance fLocalPeer;
	private final int fNumContendingProcesses;
	/**
	 * Pending port replies keyed by group UUID; an entry exists only while requestPortFromBroker
	 * waits, and a second request for the same group would replace the first entry.
	 */
	private final Map<UUID, EasyFuture<BrokeredConnectPortReply>> fGroupUuidsToPortReplies = new ConcurrentHashMap<UUID, EasyFuture<BrokeredConnectPortReply>>();

	/**
	 * @param localPeer The Instance representing the local peer.
	 * @param numContendingProcesses The number of processes competing for one connection to a shared resource.
	 */
	@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
	public BrokeredConnector(
			final Instance localPeer,
			final int numContendingProcesses) {
		this.fLocalPeer = localPeer;
		fLogId = getClass().getSimpleName() + " for " + fLocalPeer;
		this.fNumContendingProcesses = numContendingProcesses;
	}

	/**
	 * Create connection to the peer. Exchange messages until a connection is made.
	 *
	 * @param brokeredSocketConnectInfo BrokeredSocketConnectInfo for the peer.
	 * @param localhost Name of local host.
	 * @return Connection to the peer.
	 * @throws InterruptedException Thread waiting to acquire a contended resource was interrupted while waiting.
	 * @throws PeerMessagingException Error messaging peer.
	 */
	@SuppressWarnings({"UseOfSystemOutOrSystemErr", "NestedTryStatement"})
	public Connection activelyConnectTo(
			final BrokeredSocketConnectInfo brokeredSocketConnectInfo, final String localhost) throws InterruptedException,
	                                                                                                  PeerMessagingException {
		Log.LOGGER.finest(fLogId + " started activelyConnectTo " + brokeredSocketConnectInfo + " from " + localhost + " " + fLocalPeer);
		final PeerInstance
				peerOfBroker = BrokerPeerSessionFactory.createPeerOfBroker(brokeredSocketConnectInfo.getBrokerClientInfo());
		Log.LOGGER.fine(fLogId + " is "+peerOfBroker);
		final Connection connectionToBroker =
				BrokerPeerSessionFactory.createConnectionToBroker(peerOfBroker, brokeredSocketConnectInfo.getBrokerClientInfo(), fLogId);
		final PeerSession peerSessionWithBroker =
				BrokerPeerSessionFactory.createPeerSessionWithBroker(peerOfBroker, connectionToBroker, fLogId);
		Log.LOGGER.finest(fLogId + " started PeerSession with broker on " + localhost + " for " + fLocalPeer);
		// One overall budget, thirty times the acceptor timeout: e.g. 2000 ms gives 60000 ms. It
		// bounds the wait for the port reply and, separately, the accept polling, so the total can
		// approach twice that.
		final long totalTimeoutMs =
				brokeredSocketConnectInfo.getBrokeredConnectAcceptorTimeout() * 30L;
		// The port reply must come first because its offset and step rewrite the broker-supplied
		// accept info that the acceptor then targets.
		try {
			final BrokeredConnectPortReply portReply =
					requestPortFromBroker(brokeredSocketConnectInfo, localhost, totalTimeoutMs, connectionToBroker, peerSessionWithBroker);
			return sendConnectinfoToBrokerAndConnect(brokeredSocketConnectInfo, localhost, totalTimeoutMs, connectionToBroker, peerSessionWithBroker,
			                                         brokeredSocketConnectInfo.getBrokeredConnectorAcceptInfo().
			                                                                                                  createWithNewPortOffsetAndStep(
					                                                                                                                                portReply.getPortOffset(),
					                                                                                                                                portReply.getPortStepsize()));
		} finally {
			// The broker session is ended whether the connect succeeds or throws, including on a
			// timeout or interruption.
			peerSessionWithBroker.normalShutdown();
			Log.LOGGER.finer(fLogId + " Shut down PeerSession "+peerSessionWithBroker +" from " + localhost + " for " + fLocalPeer);
		}
	}

	@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
	private BrokeredConnectPortReply requestPortFromBroker(
			final BrokeredSocketConnectInfo brokeredSocketConnectInfo,
			final String localhost,
			final long totalTimeoutMs,
			final Connection connection,
			final PeerSession peerSession) throws InterruptedException, NoPortFromBrokerException {
		final BrokeredConnectPortRequest brokeredConnectPortRequest =
				new BrokeredConnectPortRequest(brokeredSocketConnectInfo.getGroupUUID(), localhost, fNumContendingProcesses,
				                               SEQUENCE_NUMBER_SOURCE.getAndIncrement());
		final EasyFuture<BrokeredConnectPortReply> reply = new EasyFuture<BrokeredConnectPortReply>();
		// Registered before sending, so a reply that arrives at once still finds its future in the
		// map.
		fGroupUuidsToPortReplies.put(
				brokeredSocketConnectInfo.getGroupUUID(),
				reply);
		// Passing this as the observer routes the broker's reply to completed.
		peerSession.getOutputGroup().sendTo(connection.getRemoteInstance(), brokeredConnectPortRequest, this);
		Log.LOGGER.finest(fLogId + " sent " + brokeredConnectPortRequest +" to broker. Will wait up to "+totalTimeoutMs+" milliseconds for a port.");
		try {
			// Blocks until completed sets the future or the budget expires; InterruptedException
			// passes straight out.
			final BrokeredConnectPortReply portReply = reply.get(totalTimeoutMs, TimeUnit.MILLISECONDS);
			Log.LOGGER.finest(fLogId + " got "+portReply+" from broker");
			return portReply;
		} catch (ExecutionException e) {
			// Unchecked causes are rethrown as they are; any checked cause is wrapped in
			// PeerMessagingRuntimeException.
			final Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else if (cause instanceof Error) {
				throw ((Error) cause);
			}
			throw new PeerMessagingRuntimeException("Unexpected exception when " + fLocalPeer + " on " + localhost + " requested a port from the broker at " +
			                                        connection.getLogString(), e);
		} catch (TimeoutException e) {
			// A missing reply becomes the checked NoPortFromBrokerException, which records the
			// budget that was used.
			throw new NoPortFromBrokerException(localhost, fLocalPeer, brokeredSocketConnectInfo, totalTimeoutMs, e);
		} finally {
			// Removing the entry on every exit means a late reply finds no future and is only
			// logged by completed.
			fGroupUuidsToPortReplies.remove(brokeredSocketConnectInfo.getGroupUUID());
		}
	}

	@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
	private Connection sendConnectinfoToBrokerAndConnect(
			final BrokeredSocketConnectInfo brokeredSocketConnectInfo,
			final String localhost,
			final long totalTimeoutMs,
			final Connection connection,
			final PeerSession peerSession,
			final ServerSocketAcceptInfo remoteAcceptor) throws PeerMessagingException {
		final PeerActiveAcceptor peerActiveAcceptor = new PeerActiveAcceptor(localhost, fLocalPeer, remoteAcceptor);
		Log.LOGGER.finest(fLogId + " created peerActiveAcceptor on " + localhost + " for " + fLocalPeer);
		try {
			// Sent before polling begins; the message carries the acceptor's connect info and the
			// number of contending processes.
			sendConnectInfoToBroker(localhost, fLocalPeer, fNumContendingProcesses, fLogId, peerActiveAcceptor, connection, peerSession);
			// Polls at the broker-supplied interval for at most the total budget; a null result
			// means no peer connected in that time.
			final Connection peerConnection = peerActiveAcceptor.activelyAccept(brokeredSocketConnectInfo.getBrokeredConnectAcceptorInterval(), totalTimeoutMs);
			if (null == peerConnection) {
				Log.LOGGER.fine(fLogId + "Failed to connect using "+brokeredSocketConnectInfo +" from "+peerActiveAcceptor.getInfoToConnect().getSocketAddress()+" after polling accept for "+totalTimeoutMs+" ms");
				throw new PeerFailedToConnectException(localhost, fLocalPeer, brokeredSocketConnectInfo, totalTimeoutMs);
			}
			Log.LOGGER.fine(fLogId + " Connected to "+peerConnection+" from " + localhost + " for " + fLocalPeer);
			return peerConnection;
		} finally {
			// Closed on both success and failure; only the accepted Connection is handed back.
			peerActiveAcceptor.close();
		}
	}

	@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
	private void sendConnectInfoToBroker(
			final String localhost,
			final Instance localPeer,
			final int numContendingLabs,
			final String loggingId,
			final PeerActiveAcceptor peerActiveAcceptor,
			final Connection connection,
			final PeerSession peerSession) {
		final BrokeredConnectReadyToAcceptMessage readyToAcceptMessage = new BrokeredConnectReadyToAcceptMessage(peerActiveAcceptor.getInfoToConnect(),
		                                                                                                         numContendingLabs);
		// No observer is passed, unlike the port request, so this method does not wait for any
		// reply.
		peerSession.getOutputGroup().sendTo(connection.getRemoteInstance(), readyToAcceptMessage);
		Log.LOGGER.finer(loggingId + " Sent " + readyToAcceptMessage + " to broker from " + localhost + " for " + localPeer);
	}

	@SuppressWarnings({"UseOfSystemOutOrSystemErr"})
	@Override
	public void completed(final ReturnMessage message, final Instance originatingInstance) {
		Log.LOGGER.finer(fLogId + " received "+message+" from " + originatingInstance);
		if (message instanceof BrokerMessage) {
			final BrokerMessage brokerMessage = (BrokerMessage) message;
			// The group is checked against the local peer's group, while the lookup below uses the
			// reply's own group UUID.
			if (!brokerMessage.getGroupUuid().equals(fLocalPeer.getGroupUuid())) {
				final String errorMessage = fLogId + ": Got reply for the wrong group. Expected " + fLocalPeer.getGroupUuid() + " got " +
				                            brokerMessage.getGroupUuid();
				assert brokerMessage.getGroupUuid().equals(fLocalPeer.getGroupUuid()) : errorMessage;
				Log.LOGGER.warning(errorMessage);
			}
		} else {
			final String errorMessage = fLogId + " Expected " + message + " to be a " + BrokerMessage.class.getSimpleName() + " but it is a " + message.getClass();
			assert false : errorMessage;
			Log.LOGGER.warning(errorMessage);
		}
		if (message instanceof BrokeredConnectPortReply) {
			final BrokeredConnectPortReply brokeredConnectPortReply = (BrokeredConnectPortReply) message;
			final EasyFuture<BrokeredConnectPortReply> reply = fGroupUuidsToPortReplies.get(brokeredConnectPortReply.getGroupUuid());
			// No future means no request is pending for that group, for instance because the wait
			// already timed out and removed it.
			if (reply == null) {
				final String errorMessage = fLogId + ": Reply is from an unexpected group. Expected " + fLocalPeer.getGroupUuid() +
				                            " got " + brokeredConnectPortReply.getGroupUuid();
				assert brokeredConnectPortReply.getGroupUuid().equals(fLocalPeer.getGroupUuid()) : errorMessage;
				Log.LOGGER.warning(errorMessage);
			} else {
				// Wakes the thread blocked in requestPortFromBroker.
				reply.set(brokeredConnectPortReply);
				Log.LOGGER.finest(fLogId + " completed for ");
			}
		} else {
			Log.LOGGER.severe(fLogId + " Unknown message type: " + message.getClass());
			throw new UnsupportedOperationException(fLogId + " Unknown message type: " + message.getClass());
		}
	}

	/**
	 * All thread-safe.
	 *
	 * @param <Value> The type of the returned value.
	 */
	private static final class EasyFuture<Value> implements Future<Value> {
		/**
		 * Signaled by set, setException and cancel; it is the only thing get waits on, while the
		 * other fields record which of those happened.
		 */
		private final SignalingAtomicBoolean fIsDoneOrCancelled = new SignalingAtomicBoolean(false);
		private final AtomicBoolean fIsDone = new AtomicBoolean(false);
		private final AtomicBoolean fIsCancelled = new AtomicBoolean(false);
		private final AtomicReference<Value> fResult = new AtomicReference<Value>();
		private final AtomicReference<Throwable> fThrowable = new AtomicReference<Throwable>();

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// Marks cancellation and wakes waiters; a later get then returns the stored result,
			// which is null unless set ran first. Returns true when no value or exception has been
			// set.
			fIsCancelled.set(true);
			fIsDoneOrCancelled.set(true);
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
		 * A stored throwable takes precedence over any stored value and is wrapped in
		 * ExecutionException.
		 */
		private Value throwOrGet() throws ExecutionException {
			final Throwable throwable = fThrowable.get();
			if (throwable != null) {
				throw new ExecutionException(throwable);
			}
			return fResult.get();
		}

		@Override
		public Value get() throws InterruptedException, ExecutionException {
			fIsDoneOrCancelled.awaitTrue();
			return throwOrGet();
		}

		@Override
		public Value get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			// A false return from the timed wait means neither done nor cancel was signaled within
			// the timeout.
			if (!fIsDoneOrCancelled.awaitTrue(timeout, unit)) {
				throw new TimeoutException("Timed out after " + timeout + " " + unit);
			}
			return throwOrGet();
		}

		public void done() {
			fIsDone.set(true);
			fIsDoneOrCancelled.set(true);
		}

		public void set(final Value value) {
			// The value is stored before done signals, so a woken waiter always reads it.
			fResult.set(value);
			done();
		}

		public void setException(Throwable throwable) {
			// Same ordering as set: store first, then signal.
			fThrowable.set(throwable);
			done();
		}


	}

	/**
	 * Common base so both failures here carry a BrokerErrorCode, with or without a cause.
	 */
	private static abstract class BrokeredConnectorException extends BrokerException {
		protected BrokeredConnectorException(BrokerErrorCode errorCode) {
			super(errorCode);
		}

		protected BrokeredConnectorException(BrokerErrorCode errorCode, Exception e) {
			super(errorCode, e);
		}
	}

	/**
	 * Thrown when active accept polling returns no connection within the total budget.
	 */
	public static final class PeerFailedToConnectException extends BrokeredConnectorException {
		private final String fLocalhost;
		private final Instance fLocalPeer;
		private final BrokeredSocketConnectInfo fBrokeredSocketConnectInfo;
		private final long fTimeout;

		private PeerFailedToConnectException(String localhost, Instance localPeer, BrokeredSocketConnectInfo brokeredSocketConnectInfo, long timeout) {
			super(BrokerErrorCode.BrokeredPeerFailedToConnect);
			fLocalhost = localhost;
			fLocalPeer = localPeer;
			fBrokeredSocketConnectInfo = brokeredSocketConnectInfo;
			fTimeout = timeout;
		}

		@Override
		protected Object[] getMessageArguments() {
			// Four arguments in fixed order: host name, local peer, broker socket address and
			// timeout in milliseconds.
			return new Object[]{fLocalhost,
			                    fLocalPeer,
			                    fBrokeredSocketConnectInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress(),
			                    fTimeout};
		}
	}

	/**
	 * Thrown when the broker's port reply does not arrive within the budget; the TimeoutException
	 * is kept as the cause.
	 */
	public static final class NoPortFromBrokerException extends BrokeredConnectorException {
		private final String fLocalhost;
		private final Instance fLocalPeer;
		private final BrokeredSocketConnectInfo fBrokeredSocketConnectInfo;
		private final long fTimeout;

		private NoPortFromBrokerException(String localhost, Instance localPeer, BrokeredSocketConnectInfo brokeredSocketConnectInfo, long timeout, TimeoutException e) {
			super(BrokerErrorCode.NoPortFromBroker, e);
			fLocalhost = localhost;
			fLocalPeer = localPeer;
			fBrokeredSocketConnectInfo = brokeredSocketConnectInfo;
			fTimeout = timeout;
		}

		@Override
		protected Object[] getMessageArguments() {
			// Same argument order as PeerFailedToConnectException.
			return new Object[]{fLocalhost,
			                    fLocalPeer,
			                    fBrokeredSocketConnectInfo.getBrokerClientInfo().getConnectToBrokerInfo().getSocketAddress(),
			                    fTimeout};
		}
	}
}
