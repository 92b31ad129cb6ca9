/*
 * Adds reliable, in-order delivery on top of an UnreliableTransmissionChannel. Each outgoing
 * message gets a sequence number and stays in a sent-but-unacknowledged buffer until the peer
 * acknowledges it, and an incoming message is acknowledged and dispatched only if its number is
 * the next one expected. startReliabilityServices starts a single-thread scheduled executor that
 * runs three tasks: maintain decides whether to reconnect, sendHeartbeat keeps traffic flowing,
 * and resendOld re-enqueues unacknowledged messages after a reconnection. handleSelect does the
 * selector work and schedules an immediate maintain on an IOException; after a reconnect it does
 * no work until registerWithSelector clears the re-register flag. fReconnectingLock serialises
 * reconnection, selection, re-registration and the resendOld flag check, while RateLimiterMessages
 * carry pause requests in both directions.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.ReconnectionFailedException;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.Reconnector;
import com.mathworks.toolbox.distcomp.pmode.shared.BufferTransferrable;
import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.concurrent.SequentialExecutor;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * startReliabilityServices must run before close, before reconnect's or shouldReconnect's failure
 * paths, and before handleSelect's IOException path, because each of these uses the executor it
 * creates.
 */
class ReliableTransmissionChannel implements TransmissionChannel {
	private final long fHeartbeatIntervalMillis;
	private final long fReconnectionCheckIntervalMillis;
	/**
	 * resendOld uses this both as its period and to compute the startTime it passes to
	 * hasOldMessages.
	 */
	private final long fResendCheckIntervalMillis;

	//Protected by fEnqueueLock
	private long fSequenceNumberForSending = 0;
	/**
	 * Holds the next incoming sequence number that will be accepted. Writes happen under
	 * fExpectedSequenceNumberLock, and volatile lets reconnect read it for logging without that
	 * lock.
	 */
	private volatile long fExpectedSequenceNumber = 0;
	private final Object fExpectedSequenceNumberLock = new Object();

	/**
	 * Makes numbering, buffering and enqueueing one atomic step, so messages reach the unreliable
	 * channel in sequence-number order.
	 */
	private final Object fEnqueueLock = new Object();

	private final SessionProfilingListener fSessionProfilingListener;

	private volatile ScheduledExecutorService fReliabilityMaintenanceScheduledExecutorService;

	private final SentButUnacknowledgedBuffer fSentButUnacknowledged;
	private final ReliableFlowController fFlowController;
	private final RateLimiterListener fRateLimiterListener = new ControlSenderRateLimiterListener();
	private final Reconnector fReconnector;
	private final UnreliableTransmissionChannel fUnreliableTransmissionChannel;
	/**
	 * Starts at construction time, so hasReconnectedRecently stays true for the first 3 or 6 check
	 * intervals and no reconnect happens right after start.
	 */
	private final AtomicLong fLastReconnectionTime = new AtomicLong(System.currentTimeMillis());
	/**
	 * Set by handleSelect on an IOException and cleared only by a successful reconnect; while it
	 * is true, handleSelect returns false without selecting.
	 */
	private boolean fCaughtExceptionDuringSelect = false;
	/**
	 * Set once an EOFException is seen during select. Once it is set, shouldReconnect never
	 * reports that a reconnect is needed.
	 */
	private boolean fCaughtEOFException = false;

	/**
	 * Set by reconnect and cleared by registerWithSelector. It is volatile because
	 * shouldReregister reads it without fReconnectingLock.
	 */
	private volatile boolean fShouldReRegisterFlag = false;
	/**
	 * Sticky: after one failed or abandoned reconnection, shouldReconnect always returns false.
	 */
	private boolean fReconnectionHasFailed = false;

	/**
	 * Starts true so the first lack of traffic leads to a reconnect rather than to the give-up
	 * path in shouldReconnect.
	 */
	private boolean fHasReceivedRecentlySinceLastReconnection = true;
	/**
	 * Set by resend and consumed by shouldAddWriteInterestOp, so that call reports write interest
	 * once per resend.
	 */
	private final AtomicBoolean fShouldAddWriteInterestOp = new AtomicBoolean(false);

	private final String fLogPrefix;
	private final Lock fReconnectingLock = new ReentrantLock();

	/**
	 * Guarded by fReconnectingLock. It is true from a successful reconnection until resendOld
	 * finds the buffer empty.
	 */
	private boolean fShouldResendOld = false;

	ReliableTransmissionChannel(UnreliableTransmissionChannel unreliableTransmissionChannel,
								Reconnector reconnector,
								long resendCheckIntervalMillis,
								long heartbeatIntervalMillis,
								long iReconnectionCheckIntervalMillis,
								SessionProfilingListener sessionProfilingListener,
								int rateLimitBufferSize) {

		// The same prefix is returned by toString, so channels with different buffer sizes can be
		// told apart in logs.
		fLogPrefix = this.getClass().getSimpleName() + "-" + rateLimitBufferSize + " ";
		if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
			Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Constructing for: " + unreliableTransmissionChannel);
		}

		fUnreliableTransmissionChannel = unreliableTransmissionChannel;

		fSentButUnacknowledged = new SentButUnacknowledgedBuffer();
		fFlowController = new ReliableFlowController(rateLimitBufferSize);

		fReconnector = reconnector;

		fResendCheckIntervalMillis = resendCheckIntervalMillis;
		fHeartbeatIntervalMillis = heartbeatIntervalMillis;
		fReconnectionCheckIntervalMillis = iReconnectionCheckIntervalMillis;
		fSessionProfilingListener = sessionProfilingListener;
	}

	void startReliabilityServices() {
		Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Connection tells us to be reliable, starting reliability services");
		// All periodic tasks and any maintenance scheduled by handleSelect share this one daemon
		// thread, so a slow reconnect delays heartbeats and resends.
		fReliabilityMaintenanceScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.createDaemonThreadFactory("TransmissionChannelReliability-", PackageInfo.LOGGER));
		// Fixed delay starts the next check one interval after the previous one ends, so a long
		// reconnect is not followed by a burst of queued checks.
		fReliabilityMaintenanceScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {

			public void run() {
				maintain();
			}
		}, fReconnectionCheckIntervalMillis, fReconnectionCheckIntervalMillis , TimeUnit.MILLISECONDS);

		// The IOException is caught here because ScheduledExecutorService suppresses all later
		// runs of a periodic task that throws.
		fReliabilityMaintenanceScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				try {
					sendHeartbeat();
				} catch (IOException e) {
					Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Exception while sending heartbeat", e);
				}
			}
		}, fHeartbeatIntervalMillis, fHeartbeatIntervalMillis , TimeUnit.MILLISECONDS);

		// resendOld does nothing unless a reconnection has set fShouldResendOld.
		fReliabilityMaintenanceScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				resendOld();
			}
		}, fResendCheckIntervalMillis, fResendCheckIntervalMillis, TimeUnit.MILLISECONDS);
	}
	
	private void maintain() {
		// Only one thread may check for and perform a reconnection at a time. This is called both periodically
		// and when an IOException is caught during handleSelect.
		if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
			Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Checking if need to reconnect to " + fUnreliableTransmissionChannel.getRemoteProcess());
		}
		
		// reconnect takes the same lock again, which works because ReentrantLock lets the owning
		// thread lock it more than once.
		fReconnectingLock.lock();
		try {
			// shouldReconnect can itself throw ReconnectionFailedException on its give-up path,
			// and that exception lands in the same catch as a failed reconnect.
			if (shouldReconnect()) {
				//Do this first so it is recorded before possible reconnection related events.
				logReliabilityEvent(SessionProfilingListener.ReliabilityEventType.RECONNECTION_STARTED, -1L);
				
				reconnect();
				logReliabilityEvent(SessionProfilingListener.ReliabilityEventType.RECONNECTION_COMPLETED, -1L);
				// Set before resendAll, so that if the flow controller makes resendAll return
				// early, the periodic resendOld still retries later.
				fShouldResendOld = true;
				resendAll();
			}
		} catch (ReconnectionFailedException e) {
			// Together with the closed channel, this stops all further reconnection attempts.
			fReconnectionHasFailed = true;
			logReliabilityEvent(SessionProfilingListener.ReliabilityEventType.RECONNECTION_FAILED, -1L);
		} catch (Throwable t) {
			Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Throwable while checking for reconnection or during reconnection. "+
					"This may cause the reconnection to fail and/or prevent future reconnections from happening: ", t);
			// Rethrowing from the periodic task ends that schedule, since the executor suppresses
			// later runs of a task that throws.
			throw t;
		} finally {
			fReconnectingLock.unlock();
		}
	}

	/**
	 * The heartbeat goes through enqueueHeartbeat in its own holder rather than the numbered path,
	 * so it takes no sequence number and is never buffered for resend.
	 */
	private void sendHeartbeat() throws IOException {
		HeaderPayload payload = Messages.createControlHeaderPayloadForSend(new HeartbeatMessage());
		final UnreliableTransmissionChannel.RateLimiterBypassingMessageHolder messageHolder = new UnreliableTransmissionChannel.RateLimiterBypassingMessageHolder(payload);
		fUnreliableTransmissionChannel.enqueueHeartbeat(messageHolder);
	}

	private boolean shouldReconnect() throws ReconnectionFailedException {
		// Once a reconnection has failed, this returns false before looking at any traffic flags.
		if (fReconnectionHasFailed) {
			Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Should not reconnect, because earlier attempt failed");
			return false;
		}
		
		final boolean hasReceivedRecently = fUnreliableTransmissionChannel.getAndResetHasReceived();
		// This flag is cleared only by reconnect, so it records whether anything has arrived since
		// the last reconnection.
		fHasReceivedRecentlySinceLastReconnection = fHasReceivedRecentlySinceLastReconnection || hasReceivedRecently;

		// Before anything has ever been received, the quiet period allowed after a reconnect is
		// doubled.
		final long multiplier = fUnreliableTransmissionChannel.getHasEverReceived() ? 3 : 6;
		// Example: with a 10000 ms check interval and traffic seen before, the last reconnection
		// counts as recent for 30000 ms; if it was 40000 ms ago, nothing was received and no
		// exception or EOF occurred, toReconnect is true.
		final boolean hasReconnectedRecently = System.currentTimeMillis() - fLastReconnectionTime.get() < multiplier * fReconnectionCheckIntervalMillis;
		final boolean hasCaughtException = fCaughtExceptionDuringSelect;
		final boolean hasCaughtEOFException = fCaughtEOFException;
		
		// Reconnect if nothing has been received and there was no recent reconnection, or if select caught an
		// exception. Never reconnect after an EOF.
		final boolean toReconnect = (!(hasReceivedRecently || hasReconnectedRecently) || hasCaughtException) && !hasCaughtEOFException;

		// If nothing has been received since the last reconnection, that reconnection did not fix the connection
		// (the remote host probably did not detect it), so give up and close instead of reconnecting again.
		if (toReconnect && !hasCaughtException && !fHasReceivedRecentlySinceLastReconnection) {
			if (Log.LOGGER.isLoggable(DistcompLevel.ONE)) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Should not reconnect, and will close connection because we" +
						" have not received anything singe last reconnection, probably because the previous reconnection was not detected on the remote host : " +
						getLogString(false, false, false, false));
			}
			
			//Prevent any further reads/writes before the parent group has closed this.
			fUnreliableTransmissionChannel.cancelSelectionKey();
			// shutdown accepts no new tasks but does not interrupt the running task, which may be
			// this maintain call itself.
			fReliabilityMaintenanceScheduledExecutorService.shutdown();
			
			// maintain catches this exception and sets fReconnectionHasFailed.
			throw new ReconnectionFailedException();
		} else if (toReconnect) {
			if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
				final String logString = getLogString(hasReceivedRecently, hasReconnectedRecently, hasCaughtException, false);
				Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Should reconnect because " + logString + " the broken connection is: " + fUnreliableTransmissionChannel.getConnectionString());
			}
		} else {
			if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
				Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Should not reconnect because " + getLogString(hasReceivedRecently, hasReconnectedRecently, hasCaughtException, hasCaughtEOFException));
			}
		}
		
		return toReconnect;
	}

	private String getLogString(boolean hasReceivedRecently, boolean hasReconnectedRecently,
								boolean hasCaughtException, boolean hasCaughtEOFException) {
		// The last value always comes from the field rather than a parameter.
		return "hasReceivedRecently: " + hasReceivedRecently +
				" hasReconnectedRecently: " + hasReconnectedRecently +
				" hasCaughtException: " + hasCaughtException +
				" hasCaughtEOFException: " + hasCaughtEOFException +
				" hasReceivedRecentlySinceLastReconnection: " + fHasReceivedRecentlySinceLastReconnection;
	}
	
	/**
	 * Messages whose sequence numbers the underlying channel reports as already on its send queue
	 * are skipped; each of the others is rebuilt and enqueued with the resend flag true. Example:
	 * with the buffer holding 5, 6 and 7 and 6 already queued, 7 is enqueued, then 5.
	 */
	private void resend(List<AckableMessage> oldMessages) {
		final Set<Long> onSendQueueSeqNums = fUnreliableTransmissionChannel.getMessagesOnSendQueue();

		//Messages are ordered oldest first; go through them newest first.
		for (int i = oldMessages.size() - 1; i >= 0; i--) {
			AckableMessage messageToResend = oldMessages.get(i);
			if (onSendQueueSeqNums.contains(messageToResend.getSequenceNumber())) {
				if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
					Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Ignoring resend of message with sequence number: " + messageToResend.getSequenceNumber() +
							" since it is already on the queue or recently sent");
				}
				continue;
			}
			
			HeaderPayload headerPayload = null;
			try {
				headerPayload = Messages.createHeaderPayloadForSend(messageToResend);
			} catch (IOException e) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Exception while enqueueing messages for resend. Notifying error handler.", e);
				// A message that cannot be serialised is reported to the error handler, and the
				// loop continues with the remaining messages.
				fUnreliableTransmissionChannel.writeErrorWithErrorHandler(e);
				continue;
			}

			if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
				Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Enqueueing message with sequence number " + messageToResend.getSequenceNumber() + " for resending.");
			}

			logReliabilityEvent(SessionProfilingListener.ReliabilityEventType.ENQUEUE_FOR_RESEND, messageToResend.getSequenceNumber());
			fUnreliableTransmissionChannel.enqueueMessageForSending(headerPayload, messageToResend.getSequenceNumber(), true);
		}
		// This is set even when every message was skipped.
		fShouldAddWriteInterestOp.set(true);
	}

	private void resendAll() {
		// When blocked, nothing is resent here; the fShouldResendOld flag set by maintain lets
		// resendOld try again later.
		if (fFlowController.isBlocked()) {
			Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Rate limiter preventing resend in resendAll");
			return;
		}
		List<AckableMessage> allUnacknowldeged = fSentButUnacknowledged.getAllForResend();
		if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
			Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Resending all " + allUnacknowldeged.size() + " unacknowledged messages");
		}
		resend(allUnacknowldeged);

	}

	private void resendOld() {
		// Old messages are only resent after a reconnection, until everything has been acknowledged.
		// A reconnection may happen after this check; the check in "resend" prevents duplicates on the queue.
		fReconnectingLock.lock();
		try {
			// The lock is held only for the flag check and the empty check. The flow-controller
			// check and the buffer scan below run without it.
			if (!fShouldResendOld) {
				if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
					Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix+ "Will not check for old messages or resend");
				}
				return;
			} else if (fSentButUnacknowledged.isEmpty()) {
				//Don't repeatedly check isEmpty() if we know everything has been resent
				if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
					Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix+ "Recovered after reconnection. Disabling resending of old messages.");
				}
				// When the buffer empties after a reconnection, later periodic runs stop at the
				// first check until the next reconnection.
				fShouldResendOld = false;
				return;
			}
		} finally {
			fReconnectingLock.unlock();
		}

		if (fFlowController.isBlocked()) {
			Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Rate limiter preventing resend in resendOld");
			return;
		}
		final long endTime = System.currentTimeMillis();
		// Example: with a 2000 ms interval and a current time of 100000, startTime is 98000.
		final long startTime = endTime - fResendCheckIntervalMillis;

		if (fSentButUnacknowledged.hasOldMessages(startTime)) {
			// If any old message is found, the whole buffer is resent, not only the old ones;
			// resend drops numbers that are already queued.
			final List<AckableMessage> oldMessages = fSentButUnacknowledged.getAllForResend();
			if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
				Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Found old messages. Resending all " + oldMessages.size() + " messages. ");
			}
			resend(oldMessages);
		} else if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
			Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Found 0 old messages, will not resend.");
		}
	}

	//Throws ReconnectionFailedException if unable to reconnect or if the remote instance has changed
	private void reconnect() throws ReconnectionFailedException {
		// Called from maintain with this lock already held; taking it again keeps the connection
		// swap and the flag updates below atomic with respect to handleSelect and
		// registerWithSelector.
		fReconnectingLock.lock();
		try {
			final Connection newConnection;
			try {
				if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
					Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Starting to reconnect, last received message: " + (fExpectedSequenceNumber - 1));
				}

				// Blocks the maintenance thread for up to the channel's reconnection time limit.
				newConnection = fReconnector.reconnect(fUnreliableTransmissionChannel.getReconnectionTimeLimitMillis());
				if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
					Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Reconnection succeeded, got new connection: " + newConnection);
				}

			} catch (ReconnectionFailedException t) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Unable to reconnect. Cancelling selection key. DirectCommunicationGroup should close us.");
				//Prevent any reads/writes that may have queued before or after the parent group has closed this.
				fUnreliableTransmissionChannel.cancelSelectionKey();
				//Once we fail to reconnect we should not be maintaining the connection, so no further tasks are scheduled
				fReliabilityMaintenanceScheduledExecutorService.shutdown();
				throw t;
			}

			final Instance oldInstance = fUnreliableTransmissionChannel.getRemoteProcess();
			final Instance newInstance = newConnection.getRemoteInstance();
			// A different UUID means the new connection reached a different remote process, so the
			// numbered stream cannot continue and the channel is abandoned.
			if (!oldInstance.getUuid().equals(newInstance.getUuid())) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Error during reconnection, new remote instance: " + newInstance +
						" is different from old: " + oldInstance + " Cancelling selection key. DirectCommunicationGroup should close us");
				//Prevent any reads/writes that may have queued before or after the parent group has closed this.
				fUnreliableTransmissionChannel.cancelSelectionKey();
				//We connected to a different instance, so stop maintaining the connection and cancel pending tasks
				fReliabilityMaintenanceScheduledExecutorService.shutdownNow();
				throw new ReconnectionFailedException();
			}

			// State is reset only after the connection has been replaced. The exception flag is
			// cleared, but handleSelect still refuses work until registerWithSelector clears the
			// re-register flag.
			fUnreliableTransmissionChannel.replaceConnection(newConnection);

			fCaughtExceptionDuringSelect = false;

			fShouldReRegisterFlag = true;
			fLastReconnectionTime.set(System.currentTimeMillis());
			// After this reset, new traffic must arrive before the next check, or shouldReconnect
			// takes its give-up path.
			fHasReceivedRecentlySinceLastReconnection = false;
			// Any pause state learned on the old connection is discarded.
			fFlowController.resetOnReconnection();
		} finally {
			fReconnectingLock.unlock();
		}
	}

	/**
	 * Acknowledges and dispatches the message if it is the expected one. Otherwise acknowledges the last
	 * in-order message received.
	 */
	private void sendAcknowledgementAndDispatch(AckableMessage ackableMessage, ChannelDispatcher<Message> channelDispatcher, long timeStamp) {
		final long ackableMessageSequenceNumber;
		final boolean isInOrder;
		//Only the sequence number check is done under the lock; acknowledging and dispatching happen outside it.
		synchronized(fExpectedSequenceNumberLock) {
			// The expected number is captured before any increment so both branches can log and
			// acknowledge with it. Example: expected is 7 and message 7 arrives, so expected
			// becomes 8, ack 7 is sent and the message is dispatched; message 9 or a duplicate 5
			// instead gets ack 6 and is not dispatched.
			ackableMessageSequenceNumber = fExpectedSequenceNumber;
			isInOrder = (ackableMessage.getSequenceNumber() == fExpectedSequenceNumber);
			if (isInOrder) {
				//Increment the sequence number before unlocking to make sure this is changed before handleSelect is called again.
				fExpectedSequenceNumber++;
			}
		}

		if (isInOrder) {
			if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
				Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Received in-order message with seq number " + ackableMessageSequenceNumber);
			}
			try {
				enqueueAckMessageForSending(new AckMessage(ackableMessage.getSequenceNumber()));
			} catch (IOException e) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Exception when trying to send acknowledgement for " + ackableMessage.getSequenceNumber() +
						". Will not dispatch message, expecting it to be resent",e);
				synchronized(fExpectedSequenceNumberLock) {
					// The rollback happens only if no other message has advanced the number in the
					// meantime. Example: the ack for 7 fails while expected is 8, so it returns to
					// 7 and a resent 7 will be accepted.
					if (fExpectedSequenceNumber == ackableMessageSequenceNumber + 1) {
						fExpectedSequenceNumber = ackableMessageSequenceNumber;
					}
				}
				return;
			}
			final Message payloadMessage = ackableMessage.getPayloadMessage();
			final Instance remote = fUnreliableTransmissionChannel.getRemoteProcess();

			if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
				Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "actual dispatch of " + payloadMessage + " from: " + remote + " with sequence number: " + ackableMessageSequenceNumber);
			}
			// Dispatch happens only after the ack was enqueued, so a dispatched message has always
			// been acknowledged.
			channelDispatcher.dispatch(payloadMessage, remote, new MessageInfo(timeStamp));
		} else {
			if (Log.LOGGER.isLoggable(DistcompLevel.ONE)) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Received out-of-order message. Expecting sequence number " + ackableMessageSequenceNumber + " but got " + ackableMessage.getSequenceNumber());
			}
			logReliabilityEvent(SessionProfilingListener.ReliabilityEventType.RECEIVED_OUT_OF_ORDER, ackableMessage.getSequenceNumber());
			try {
				// When nothing has been received yet, the expected number is 0 and this
				// acknowledges -1.
				enqueueAckMessageForSending(new AckMessage(ackableMessageSequenceNumber - 1));
			} catch (IOException ex) {
				Log.LOGGER.log(DistcompLevel.TWO, "Exception when trying to send ack for out-of-order message " + ackableMessage.getSequenceNumber() + ex);
			}
		}
	}

	/**
	 * tryLock keeps the selector thread from ever blocking behind a reconnection; when the lock is
	 * busy it returns false and does no work.
	 */
	public boolean handleSelect() throws IOException, InvalidHeaderDataException {
		if (fReconnectingLock.tryLock()) {
			try {
				// After a reconnection, wait until the channel has been registered again with the selector.
				if (fShouldReRegisterFlag) {
					return false;
				}
				// Maintenance has been scheduled after an exception; wait for it to reconnect.
				if (fCaughtExceptionDuringSelect) {
					return false;
				}
				return fUnreliableTransmissionChannel.handleSelect();
			} catch (EOFException e) {
				// The EOF is rethrown to the caller, and the flag stops every future reconnect.
				fCaughtEOFException = true;
				throw e;
			} catch (InvalidHeaderDataException e) {
				//Do not enter maintain, we don't want to attempt a reconnect if we receive invalid data.
				throw e;
			} catch (IOException e) {
				if (!fCaughtExceptionDuringSelect) {
					Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Caught IOException during handleSelect, scheduling maintenance ", e);

					fCaughtExceptionDuringSelect = true;

					// A zero delay runs maintain on the single maintenance thread as soon as that
					// thread finishes its current task.
					fReliabilityMaintenanceScheduledExecutorService.schedule(new Runnable() {

						public void run() {
							maintain();
						}
					}, 0, TimeUnit.SECONDS);
				} else {
					Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Caught IOException during handleSelect. Maintenance has already been scheduled");
				}
				return false;
			} finally {
				fReconnectingLock.unlock();
			}
		}
		return false;
	}

	public Instance getRemoteProcess() {
		return fUnreliableTransmissionChannel.getRemoteProcess();
	}

	public void close() throws IOException {
		// shutdownNow cancels the periodic tasks and returns those still waiting, which are only
		// counted for the log.
		final List<Runnable> currentTasks = fReliabilityMaintenanceScheduledExecutorService.shutdownNow();
		Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Closing: stopped fReliabilityMaintenanceScheduledExecutorService, cancelled " + currentTasks.size() + " tasks");
		fUnreliableTransmissionChannel.removeRateLimiterListener(fRateLimiterListener);
		fUnreliableTransmissionChannel.close();
		// Buffered messages are discarded only after the underlying channel is closed, so none are
		// resent.
		fSentButUnacknowledged.dropAllMessages();
	}

	public boolean shouldReregister() {
		return fShouldReRegisterFlag;
	}

	public boolean shouldAddWriteInterestOp() {
		// Because of short-circuit evaluation, when the underlying channel reports true the local
		// flag is not consumed and stays set for a later call.
		return fUnreliableTransmissionChannel.shouldAddWriteInterestOp() || fShouldAddWriteInterestOp.getAndSet(false);
	}

	public void setDispatcher(ChannelDispatcher<Message> dispatcher,
			SequentialExecutor sequentialExecutor) {
		fUnreliableTransmissionChannel.setDispatcher(dispatcher,sequentialExecutor);
	}

	public void enqueueMessageForSending(Message message) throws IOException {
		final AckableMessage msg;
		final long seqNum;
		final HeaderPayload headerPayload;

		//fEnqueueLock keeps sequence numbers and the order of enqueued messages consistent.
		synchronized (fEnqueueLock) {
			assert !(message instanceof AckMessage) : "AckMessages should not be enqueued with this method!";

			// Numbers start at 0 and increase by one per call, so the first three messages get 0,
			// 1 and 2.
			seqNum = fSequenceNumberForSending;
			fSequenceNumberForSending++;

			if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
				Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Enqueueing message " + message + " with seq num " + seqNum + " ");
			}

			// Messages that implement BufferTransferrable get their own AckableMessage subclass.
			if (message instanceof BufferTransferrable) {
				msg = new AckableBufferTransferrableMessage(seqNum,message);
			} else {
				msg = new AckableMessage(seqNum,message);
			}
			// The message is buffered before it is enqueued, so an ack or a resend can find it as
			// soon as it may be sent.
			fSentButUnacknowledged.add(msg);

			headerPayload = Messages.createHeaderPayloadForSend(msg);
			fUnreliableTransmissionChannel.enqueueMessageForSending(headerPayload, seqNum, false);
		}
	}

	/**
	 * Acks take no sequence number and are never buffered, so a lost ack is recovered only when
	 * the peer resends and this side acknowledges again.
	 */
	private void enqueueAckMessageForSending(AckMessage message) throws IOException {
		if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
			Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Enqueueing: " + message);
		}
		final HeaderPayload headerPayload = Messages.createControlHeaderPayloadForSend(message);
		final UnreliableTransmissionChannel.RateLimiterBypassingMessageHolder messageHolder = new UnreliableTransmissionChannel.RateLimiterBypassingMessageHolder(headerPayload);
		fUnreliableTransmissionChannel.enqueueAck(messageHolder);
	}

	public long getTotalReadBytes() {
		return fUnreliableTransmissionChannel.getTotalReadBytes();
	}

	public long getTotalWriteBytes() {
		return fUnreliableTransmissionChannel.getTotalWriteBytes();
	}

	public void registerWithSelector(Selector selector,
			int ops, Object attachment) throws ClosedChannelException {
		// Holding the lock keeps handleSelect from running while the channel is being registered
		// with the selector.
		fReconnectingLock.lock();
		try {
			fUnreliableTransmissionChannel.registerWithSelector(selector, ops, attachment);

			//Send a heartbeat right after registering.
			sendHeartbeat();

			addInterestOps(SelectionKey.OP_WRITE);
			// The flag is cleared only after the heartbeat has been enqueued.
			// ClosedChannelException is an IOException, so a failed registration is also caught
			// below and leaves the flag set.
			fShouldReRegisterFlag = false;
		} catch (IOException t) {
			Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Unable to enqueue heartbeat after reconnect");
		} finally {
			fReconnectingLock.unlock();
		}
	}

	public void addInterestOps(int opsToAdd) {
		fUnreliableTransmissionChannel.addInterestOps(opsToAdd);
	}

	/**
	 * Returns a reliable message handler that can handle both control messages and regular messages.
	 */
	MessageHandler getNewReliableMessageHandler() {
		return new ReliableMessageHandler();
	}

	private void logReliabilityEvent(SessionProfilingListener.ReliabilityEventType eventType, long sequenceNumber) {
		// A null listener means reliability events are not reported.
		if (fSessionProfilingListener != null) {
			fSessionProfilingListener.reliabilityEvent(eventType, sequenceNumber, fUnreliableTransmissionChannel.getRemoteProcess());
		}
	}

	public String toString() {
		return fLogPrefix;
	}

	/**
	 * Handles both control messages and acknowledgeable messages received by the underlying unreliable channel.
	 */
	private class ReliableMessageHandler implements MessageHandler {

		public void handleControlMessage(PmodeSerializable message) {
			//AckMessage: the sentButUnacknowledged buffer is notified, so that the message can be removed.
			//RateLimiterMessage: the flow controller is told whether to pause sending.
			//HeartbeatMessage: no-op, just log the received message
			if (message instanceof AckMessage) {
				final AckMessage ackMessage = (AckMessage) message;
				// Gets both kinds of ack sent by sendAcknowledgementAndDispatch: the in-order
				// number or, after a gap, the last in-order number.
				fSentButUnacknowledged.dropAcknowledged(ackMessage.getSequenceNumber());
			} else if (message instanceof RateLimiterMessage) {
				final RateLimiterMessage rateLimiterMessage = (RateLimiterMessage) message;
				// This is how a pause request from the remote side reaches the same flow
				// controller that resendAll and resendOld consult.
				fFlowController.update(rateLimiterMessage.shouldPauseSending());
			}

			if (Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
				Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Got:" + message + " from: " + fUnreliableTransmissionChannel.getRemoteProcess());
			}
		}

		public void handleMessage(PmodeSerializable message,
				ChannelDispatcher<Message> channelDispatcher, long timeStamp) {
			// Only AckableMessages are dispatched. Every other type is logged and dropped, and the
			// asserts fire only when assertions are enabled.
			if (message instanceof AckableMessage) {
				sendAcknowledgementAndDispatch((AckableMessage)message, channelDispatcher, timeStamp );
			} else if (message instanceof HeartbeatMessage || message instanceof AckMessage || message instanceof RateLimiterMessage) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Got control message in handleMessage. This should never happen" + message.getClass().getName());
				assert false;
			} else if (message instanceof Message) {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Got plain message in reliable mode. This should never happen");
				assert false;
			} else {
				Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Received a message that was NOT and instanceof Message. This was of class " + message.getClass().getName());
			}
		}
	}


	/**
	 * Returns the same controller instance that resendAll and resendOld check through isBlocked.
	 */
	NetworkFlowController getReliableFlowController() {
		return fFlowController;
	}

	/**
	 * Blocks sending while the remote host has asked this host to pause sending.
	 */
	private static class ReliableFlowController implements NetworkFlowController {
		private final RateLimiterSenderBlocker iRateLimiterSenderBlocker;

		private ReliableFlowController(int rateLimiterBufferLength) {
			iRateLimiterSenderBlocker = new RateLimiterSenderBlocker(
					new RateLimiterSenderBlocker.RandomBackoffTimeoutGenerator(500L),
					rateLimiterBufferLength);
		}

		public void blockUntilIsAllowedToSend(UnreliableTransmissionChannel.MessageHolder messageHolder)
				throws InterruptedException {
			// The message holder is ignored; every sender waits on the same blocker.
			iRateLimiterSenderBlocker.waitForCanSend();
		}

		public boolean isAllowedToReceive() {
			//Receiving is always allowed; only sending is throttled.
			return true;
		}

		private void update(boolean remotePauseSending) {
			iRateLimiterSenderBlocker.update(remotePauseSending);
		}

		private boolean isBlocked() {
			return iRateLimiterSenderBlocker.isBlocked();
		}

		private void resetOnReconnection() {
			 // Called by reconnect, so a pause requested on the old connection does not block
			 // sending on the new one.
			 iRateLimiterSenderBlocker.resetOnReconnection();
		}
	}

	RateLimiterListener getRateLimiterListener() {
		return fRateLimiterListener;
	}

	/**
	 * Turns local rate-limit threshold crossings into RateLimiterMessages sent to the remote side
	 * as control messages, outside the numbered stream.
	 */
	private class ControlSenderRateLimiterListener implements RateLimiterListener {
		public void onGoingOverLimit() {
			sendRateLimiterMessage(true);
		}

		public void onGoingBackUnderLimit() {
			sendRateLimiterMessage(false);
		}

		private void sendRateLimiterMessage(boolean iShouldPauseSending) {
			try {
				final RateLimiterMessage message = new RateLimiterMessage(iShouldPauseSending);
				final HeaderPayload headerPayload = Messages.createControlHeaderPayloadForSend(message);
				final UnreliableTransmissionChannel.RateLimiterBypassingMessageHolder messageHolder = new UnreliableTransmissionChannel.RateLimiterBypassingMessageHolder(headerPayload);

				if (Log.LOGGER.isLoggable(DistcompLevel.TWO)) {
					Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Enqueueing: " + message);
				}
				// An IOException from building or enqueueing is logged and the message is dropped,
				// with no retry.
				fUnreliableTransmissionChannel.enqueueRateLimiterMessage(messageHolder);

			} catch (IOException ex) {
				//Log and ignore.
				Log.LOGGER.log(DistcompLevel.ONE, "Caught exception while trying to send rate limiter message: " + ex);
			}
		}
	}
}
