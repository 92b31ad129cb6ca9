/*
 * Sets up a direct connection to a peer with a broker's help. activelyConnectTo opens a session
 * with the broker and starts a local passive acceptor. It then sends the broker a message saying
 * where to connect, and waits a bounded time for a connection to arrive at that acceptor. A
 * BrokeredConnectionHandler and its EasyFuture carry the arriving connection from the acceptor's
 * callback to the waiting thread. The broker session is always shut down before activelyConnectTo
 * returns or throws. The acceptor is kept in a field so that close() can close the one opened by
 * the most recent connect attempt. Waiting failures become PeerFailedToConnectException, and
 * timeouts become CouldNotConnectToWorkerException.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.peermessaging;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.PortSelectionInformation;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.AcceptorOrConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerSession;
import com.mathworks.toolbox.distcomp.pmode.shared.AbstractMessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Connects to a peer through a broker: opens a passive acceptor locally, tells
 * the broker where to connect and waits for the resulting connection.
 */
public final class BrokeredConnector extends AbstractMessageObserver implements AcceptorOrConnector {
	
	/**
	 * Sent unchanged to the broker in every ready-to-accept message.
	 */
	private final int fNumContendingProcesses;
	
	/**
	 * Prefix for every log line and message from this connector: the simple class name, " for ",
	 * and the local peer, built once in the constructor.
	 */
	private final String fLogId;
	
	// This instance should identify the ones who will be listening for
	// connects.
	private final Instance fLocalPeer;
	
	/**
	 * Merged into the broker-supplied accept info before the local acceptor is built, so the local
	 * listening port follows this selection.
	 */
	private final PortSelectionInformation fPortSelectionInformation;
	
	/**
	 * Not final: it is null until the first activelyConnectTo, and each call replaces it. close()
	 * acts on whatever value it holds at that time.
	 */
	private PeerPassiveAcceptor fPeerPassiveAcceptor;


	public BrokeredConnector(
			final Instance localPeer,
			final int numContendingProcesses,
			final PortSelectionInformation portSelectionInformation) {
		fLocalPeer = localPeer;
		fLogId = new StringBuilder().append(getClass().getSimpleName())
			.append(" for ").append(localPeer).toString();
		fNumContendingProcesses = numContendingProcesses;
		fPortSelectionInformation = portSelectionInformation;
	}

	public Connection activelyConnectTo(final BrokeredSocketConnectInfo brokeredSocketConnectInfo,
			final String localPFXIdentifier) throws PeerMessagingException {
		
		// All later steps and all thrown exceptions use this copy rather than the caller's object,
		// so the deadline they see is the adjusted one.
		final BrokeredSocketConnectInfo info = brokeredSocketConnectInfo.createCopyWithReasonableDeadline();

		if (Log.LOGGER.isLoggable(Level.FINER)) {
			Log.LOGGER.finer(new StringBuilder().append(fLogId).append(" started activelyConnectTo ")
					.append(info).append(" from ").append(localPFXIdentifier).append(" ")
					.append(fLocalPeer).toString());
		}
		
		final PeerInstance brokerInstance = BrokerPeerSessionFactory.createPeerOfBroker(
				info.getBrokerClientInfo());

		if (Log.LOGGER.isLoggable(Level.FINE)) {
			Log.LOGGER.fine(new StringBuilder().append(fLogId).append(" is ")
					.append(brokerInstance).toString());
		}
		
		// Both the connection and its acceptor-or-connector are needed to build the peer session
		// below. The connection's remote instance is later the address for the ready message.
		final BrokerPeerSessionFactory.ConnectionAndConnector createdConnection =
				BrokerPeerSessionFactory.createConnectionToBroker(
				brokerInstance, info.getBrokerClientInfo(), fLogId);

		final PeerSession peerSession = BrokerPeerSessionFactory.createPeerSessionWithBroker(
				brokerInstance, createdConnection.getConnection(), createdConnection.getAcceptorOrConnector(),
				fLogId);

		if (Log.LOGGER.isLoggable(Level.FINER)) {
			Log.LOGGER.finer(new StringBuilder().append(fLogId).append(" started PeerSession with broker on ")
					.append(localPFXIdentifier).append(" for ").append(fLocalPeer).toString());
		}
		// The try/finally shuts the broker session down on success, failure and timeout alike. The
		// connection that is returned comes from the local acceptor, not from this session.
		try {
			final ServerSocketAcceptInfo baseServerSocketAcceptInfo = info.getBrokeredConnectorAcceptInfo();

			if (Log.LOGGER.isLoggable(DistcompLevel.FOUR)) {
				Log.LOGGER.log(DistcompLevel.FOUR, new StringBuilder().append(fLogId)
						.append(" creating ServerSocketAcceptInfo with PortSelectionInformation: ")
						.append(fPortSelectionInformation).append(" for ").append(fLocalPeer).toString());
			}
			// The base accept info comes from the broker-supplied info, and only the port
			// selection is replaced by this connector's setting.
			final ServerSocketAcceptInfo serverSocketAcceptInfo =
					baseServerSocketAcceptInfo.createWithPortSelectionInformation(fPortSelectionInformation);
			return sendConnectinfoToBrokerAndConnect(info, localPFXIdentifier,
					createdConnection.getConnection(), peerSession, serverSocketAcceptInfo);
		} finally {
			peerSession.normalShutdown();
			if (Log.LOGGER.isLoggable(Level.FINER)) {
				Log.LOGGER.finer(new StringBuilder().append(fLogId).append(" Shut down PeerSession ")
						.append(peerSession).append(" from ").append(localPFXIdentifier).append(" for ")
						.append(fLocalPeer).toString());
			}
		}
	}

	private Connection sendConnectinfoToBrokerAndConnect(
			final BrokeredSocketConnectInfo info,
			final String localPFXIdentifier,
			final Connection connection,
			final PeerSession peerSession,
			final ServerSocketAcceptInfo serverSocketAcceptInfo) throws PeerMessagingException {
		// The group implementation named by the connect info replaces the one in the accept info,
		// so the local acceptor builds the group type the connect info asks for.
		fPeerPassiveAcceptor = new PeerPassiveAcceptor(localPFXIdentifier, fLocalPeer,
				serverSocketAcceptInfo.createCopyReplaceGroupImplementation(
						info.getGroupImplementation()));

		if (Log.LOGGER.isLoggable(Level.FINEST)) {
			Log.LOGGER.finest(new StringBuilder().append(fLogId).append(" created peerPassiveAcceptor on ")
					.append(localPFXIdentifier).append(" for ").append(fLocalPeer).toString());
		}
		final BrokeredConnectionHandler brokeredConnectionHandler = new BrokeredConnectionHandler();
		// Accepting starts before the broker is told where to connect. This way a connection made
		// as soon as the broker reads the message already has a handler to receive it.
		fPeerPassiveAcceptor.startAccepting(brokeredConnectionHandler);

		try {
			sendConnectInfoToBroker(localPFXIdentifier, fLocalPeer, fNumContendingProcesses, fLogId,
					fPeerPassiveAcceptor, connection, peerSession);
			// Blocks for at most the broker connect acceptor timeout, read as milliseconds. It
			// returns the first connection stored by the handler, throws ExecutionException if an
			// exception was stored instead, and throws TimeoutException if neither happens in
			// time.
			final Connection brokeredConnection = brokeredConnectionHandler.get(
					info.getBrokeredConnectAcceptorTimeout(),
					TimeUnit.MILLISECONDS);

			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.fine(new StringBuilder().append(fLogId).append(" Connected to ")
						.append(brokeredConnection).append(" from ").append(localPFXIdentifier).append(" for ")
						.append(fLocalPeer).toString());
			}
			return brokeredConnection;
		} catch (final ExecutionException e) {

			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.log(Level.FINE,
						new StringBuilder().append(fLogId).append("Failed to connect using ").append(info)
								.append(" from ").append(fPeerPassiveAcceptor.getInfoToConnect().getSocketAddress())
								.append("due to ").append(e).toString(),
						e);
			}
			// The exception carries the local acceptor's address, the local peer and the adjusted
			// info, which are the values its message is built from.
			throw new PeerFailedToConnectException(fPeerPassiveAcceptor.getInfoToConnect()
					.getSocketAddress(), fLocalPeer, info, e);

		} catch (final InterruptedException e) {

			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.log(Level.FINE,
						new StringBuilder().append(fLogId).append("Interrupted while connecting using ")
								.append(info).append(" from ")
								.append(fPeerPassiveAcceptor.getInfoToConnect().getSocketAddress())
								.append("due to ").append(e).toString(),
						e);
			}
			
			// Wrapping the InterruptedException swallows it, so the thread's interrupt flag is set
			// again for callers further up the stack.
			Thread.currentThread().interrupt();
			throw new PeerFailedToConnectException(fPeerPassiveAcceptor.getInfoToConnect()
					.getSocketAddress(), fLocalPeer, info, e);

		} catch (final TimeoutException e) {

			if (Log.LOGGER.isLoggable(Level.FINE)) {
				Log.LOGGER.log(Level.FINE,
						new StringBuilder().append(fLogId).append("Failed to connect using ").append(info)
								.append(" from ").append(fPeerPassiveAcceptor.getInfoToConnect().getSocketAddress())
								.append(" after waiting for ").append(info.getBrokeredConnectAcceptorTimeout())
								.append(" ms").toString(),
						e);
			}
			// Unlike the other two failures, a timeout is reported without the acceptor address or
			// the connect info.
			throw new CouldNotConnectToWorkerException(e);

		}
	}

	/**
	 * Send a connectinfo to the broker describing where he should attempt to connect to us
	 * @param localPFXIdentifier For logging
	 */
	private void sendConnectInfoToBroker(final String localPFXIdentifier,
			final Instance localPeer, final int numContendingProcesses,
			final String logId, final PeerPassiveAcceptor peerPassiveAcceptor,
			final Connection connection, final PeerSession peerSession) {
		// The message holds the local acceptor's connect info, which tells the broker where to
		// connect, together with the contending-process count.
		final BrokeredConnectReadyToAcceptMessage brokeredConnectReadyToAcceptMessage =
				new BrokeredConnectReadyToAcceptMessage(peerPassiveAcceptor.getInfoToConnect(),
						numContendingProcesses);

		// The broker is the remote end of the connection made in activelyConnectTo, so the message
		// goes through the broker session's output group to that instance.
		peerSession.getOutputGroup().sendTo(connection.getRemoteInstance(),
				brokeredConnectReadyToAcceptMessage);

		if (Log.LOGGER.isLoggable(Level.FINER)) {
			Log.LOGGER.finer(new StringBuilder().append(logId).append(" Sent ")
					.append(brokeredConnectReadyToAcceptMessage).append(" to broker from ")
					.append(localPFXIdentifier).append(" for ").append(localPeer).toString());
		}
	}

	/**
	 * Handles replies on the broker session. A BrokerMessage is accepted and ignored, and a reply
	 * for a different group only triggers a warning. Any other message type is logged as severe
	 * and makes this method throw UnsupportedOperationException.
	 */
	@Override
	public void completed(
			final ReturnMessage returnMessage,
			final Instance source) {

		if (Log.LOGGER.isLoggable(Level.FINER)) {
			Log.LOGGER.finer(new StringBuilder().append(fLogId).append(" received ").append(returnMessage)
					.append(" from ").append(source).toString());
		}
		if (returnMessage instanceof BrokerMessage) {
			final BrokerMessage brokerMessage = (BrokerMessage) returnMessage;
			if (!brokerMessage.getGroupUuid().equals(fLocalPeer.getGroupUuid())) {
				final String message = new StringBuilder().append(fLogId)
						.append(": Got reply for the wrong group. Expected ")
						.append(fLocalPeer.getGroupUuid()).append(" got ")
						.append(brokerMessage.getGroupUuid()).toString();
				// The assertion fails only when assertions are enabled. Otherwise the mismatch is
				// just logged as a warning and the reply is dropped.
				assert brokerMessage.getGroupUuid().equals(fLocalPeer.getGroupUuid()) : message;
				Log.LOGGER.warning(message);
			}
			return;
		} else {
			Log.LOGGER.severe(new StringBuilder().append(fLogId).append(" Unknown message type: ")
					.append(returnMessage.getClass()).toString());
			throw new UnsupportedOperationException(new StringBuilder().append(fLogId)
					.append(" Unknown message type: ").append(returnMessage.getClass()).toString());
		}
	}

	@Override
	public void close() {
		// Closes only the acceptor from the most recent activelyConnectTo. The broker session was
		// already shut down there.
		fPeerPassiveAcceptor.close();
	}

	/**
	 * Links the acceptor's callback thread to the thread waiting in
	 * sendConnectinfoToBrokerAndConnect, through one EasyFuture per connect attempt.
	 */
	private static final class BrokeredConnectionHandler implements PeerPassiveAcceptor.ConnectionHandler {

		private final EasyFuture<Connection> fEasyFuture = new EasyFuture<Connection>();

		BrokeredConnectionHandler() {
		}

		@Override
		public void newConnection(final Connection connection) {
			// Each call stores over the previous result. A get that has already returned keeps the
			// connection it saw.
			fEasyFuture.set(connection);
		}

		public Connection get(
				final long timeout,
				final TimeUnit timeUnit) throws InterruptedException, ExecutionException,
				TimeoutException {
			return fEasyFuture.get(timeout, timeUnit);
		}
	}

	/**
	 * Class that acts somewhat like a primitive version of the java
	 * {@link java.util.concurrent.FutureTask} class except that it can handle exceptions being
	 * 'thrown' from another thread.
	 */
	private static final class EasyFuture<V> implements Future<V> {

		/**
		 * Signals waiters once the future becomes either done or cancelled. The two AtomicBooleans
		 * below record which of these happened.
		 */
		private final SignalingAtomicBoolean fIsDoneOrCancelled = new SignalingAtomicBoolean(false);
		private final AtomicBoolean fIsDone = new AtomicBoolean(false);
		private final AtomicBoolean fIsCancelled = new AtomicBoolean(false);
		private final AtomicReference<V> fResult = new AtomicReference<V>();
		private final AtomicReference<Throwable> fThrowable = new AtomicReference<Throwable>();

		@Override
		public boolean cancel(final boolean mayInterruptIfRunning) {
			fIsCancelled.set(true);
			fIsDoneOrCancelled.set(true);
			// Returns true unless set or setException ran first. After a cancel with no result,
			// get wakes up and returns null, because fResult was never set and no exception is
			// stored.
			return !fIsDone.get();// We can't cancel something that is already done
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
		 * A stored exception takes priority over any stored result and is wrapped in
		 * ExecutionException.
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
		public V get(
				final long l,
				@NotNull final TimeUnit timeUnit) throws InterruptedException, ExecutionException,
				TimeoutException {
			// Returns false when the wait runs out. With 5000 and MILLISECONDS, the message reads
			// "Timed out after 5000 MILLISECONDS".
			if (!fIsDoneOrCancelled.awaitTrue(l, timeUnit)) {
				throw new TimeoutException(
						new StringBuilder().append("Timed out after ").append(l).append(" ")
								.append(timeUnit).toString());
			}
			return throwOrGet();
		}

		/**
		 * fIsDone is set before the signal, so a woken waiter that checks isDone sees true.
		 */
		public void done() {
			fIsDone.set(true);
			fIsDoneOrCancelled.set(true);
		}

		public void set(final V value) {
			// The value is stored before done() signals, so a waiter woken by the signal reads the
			// value rather than null.
			fResult.set(value);
			done();
		}

		public void setException(final Throwable throwable) {
			// The throwable is stored before done() signals, so the woken waiter's throwOrGet
			// finds it and throws ExecutionException.
			fThrowable.set(throwable);
			done();
		}
	}

	/**
	 * Shared base for the two failures raised by this connector. It only passes the cause on to
	 * BrokerException.
	 */
	private static abstract class BrokeredConnectorException extends BrokerException {

		private static final long serialVersionUID = -818897639033231653L;

		private BrokeredConnectorException(final Exception e) {
			super(e);
		}
	}

	public static final class PeerFailedToConnectException extends BrokeredConnectorException {
		
		private static final long serialVersionUID = -9124674679824897981L;

		private final InetSocketAddress fSocketAddress;
		
		private final Instance fLocalPeer;
		
		private final BrokeredSocketConnectInfo fBrokeredSocketConnectInfo;
		
		/**
		 * Kept alongside the superclass cause so that its plain and localized messages can fill
		 * the last argument of the message.
		 */
		private final Exception fCause;

		private PeerFailedToConnectException(
				final InetSocketAddress socketAddress,
				final Instance localPeer,
				final BrokeredSocketConnectInfo brokeredSocketConnectInfo,
				final Exception e) {
			super(e);
			fSocketAddress = socketAddress;
			fLocalPeer = localPeer;
			fBrokeredSocketConnectInfo = brokeredSocketConnectInfo;
			fCause = e;
		}

		@Override
		protected BaseMsgID getFilledMessage() {

			// Arguments in order: the local peer, the local acceptor's address, the acceptor
			// timeout as a decimal string, the broker's socket address, and the cause's message.
			return new peermessaging.BrokeredPeerFailedToConnect(
					fLocalPeer.toString(),
					fSocketAddress.toString(), 
					Long.toString(fBrokeredSocketConnectInfo.getBrokeredConnectAcceptorTimeout()),
					fBrokeredSocketConnectInfo.getBrokerClientInfo().getConnectToBrokerInfo()
							.getSocketAddress().toString(),
					fCause.getMessage());
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			// The same arguments as getFilledMessage, except that the cause's localized message is
			// used.
			return new peermessaging.BrokeredPeerFailedToConnect(
					fLocalPeer.toString(),
					fSocketAddress.toString(), 
					Long.toString(fBrokeredSocketConnectInfo.getBrokeredConnectAcceptorTimeout()),
					fBrokeredSocketConnectInfo.getBrokerClientInfo().getConnectToBrokerInfo()
							.getSocketAddress().toString(),
					fCause.getLocalizedMessage());
		}
	}

	public static final class CouldNotConnectToWorkerException extends BrokeredConnectorException {

		private static final long serialVersionUID = 1L;

		private CouldNotConnectToWorkerException(final Exception e) {
			super(e);
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			// The message has no arguments, so the timeout details appear only in the FINE log
			// line written before this exception is thrown.
			return new peermessaging.CouldNotConnectToWorker();
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new peermessaging.CouldNotConnectToWorker();
		}
	}

}
