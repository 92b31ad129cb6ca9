package com.mathworks.toolbox.distcomp.pmode.io;

import static com.mathworks.toolbox.distcomp.pmode.io.PackageInfo.LOGGER;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

/**
 * Moves messages over one non-blocking connection. Outgoing messages wait in a queue until
 * handleWrite sends them. Received messages are held until a dispatcher is set, then run on its
 * executor. Static semaphores cap the kilobytes queued across all channels.
 */
final class TransmissionChannel implements Selectable {
	// Queue of messages for sending.
	private final BlockingQueue<MessageHolder> fSendQueue;

	// Queue of Messages awaiting processing.
	private final BlockingQueue<HeaderPayload> fReceiveQueue;

	// The message currently being received.
	private HeaderPayload fPartiallyReceivedMessage;

	private final Connection fConnection;

	// Set after construction via setDispatcher. Will be
	// null until then.
	private Dispatcher<Message> fDispatcher = null;

	// Set together with the dispatcher.
	private ExecutorService fDispatchExec = null;

	private ErrorHandler fErrorHandler;

	/** Set when the connection is registered with a selector */
	private SelectionKey fSelectionKey;

	TransmissionChannel(Connection connection, ErrorHandler errorHandler)
			throws PeerMessagingRuntimeException {
		LOGGER.log(DistcompLevel.FIVE, "In TransmissionChannel constructor for "
				+ connection);
		fErrorHandler = errorHandler;

		fConnection = connection;

		try {
			// Non-blocking mode is required before the channel can be registered with a selector.
			// It also makes reads return 0 instead of waiting.
			fConnection.getSelectableChannel().configureBlocking(false);
		} catch (IOException ioe) {
			throw new PeerMessagingRuntimeException(
					"IOException caught while configuring " + fConnection
							+ " to not block.", ioe);
		}

		fSendQueue = new LinkedBlockingQueue<MessageHolder>();
		fReceiveQueue = new LinkedBlockingQueue<HeaderPayload>();

		// One receive buffer per message in progress. It is replaced once the message is complete.
		fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();

		LOGGER.log(DistcompLevel.FIVE,
				"Exiting TransmissionChannel constructor for " + fConnection);
	}

	public Instance getRemoteProcess() {
		return fConnection.getRemoteInstance();
	}

	/**
	 * Enqueues a message for sending. At this point, the message is
	 * expected to have contents ready for sending.
	 */
	private void enqueueMessageForSending(final HeaderPayload messageToEnqueue)
			throws InterruptedException {

		MessageHolder holder = new MessageHolder(messageToEnqueue,
				MessageDirection.OUTGOING);
		// Blocks, uninterruptibly, until enough outgoing permits are free. handleWrite releases
		// them after the message is fully sent. Nothing here adds OP_WRITE interest, so the caller
		// must do that or the message is never written.
		holder.acquireNecessaryPermits();
		fSendQueue.put(holder);
		LOGGER.log(DistcompLevel.FIVE, "Enqueued message, queue size now: "
				+ fSendQueue.size());
	}

	/**
	 * Sets up a dispatch for the given message contained in {@code hp}.
	 */
	private synchronized void dispatchOnExec(HeaderPayload hp) {
		assert fDispatcher != null : "No dispatcher!";
		assert fDispatchExec != null : "No executor!";
		// Copied to a local so the task uses the dispatcher present at submission, even if
		// setDispatcher replaces it later.
		final Dispatcher<Message> theDispatcher = fDispatcher;

		final MessageHolder holder = new MessageHolder(hp,
				MessageDirection.INCOMING);
		// Acquired on the reading thread, so reading stalls while too much received data
		// awaits dispatch. Released in the task's finally, or below if the task is rejected.
		holder.acquireNecessaryPermits();

		try {
			fDispatchExec.execute(new Runnable() {
				public void run() {
					try {
						PmodeSerializable msg = Messages
								.interpretCompletedMessage(hp);
						if (msg instanceof Message) {
							LOGGER.log(DistcompLevel.FIVE, "actual dispatch of "
									+ msg + " from: " + fConnection.getRemoteInstance());
							theDispatcher.dispatch((Message) msg, fConnection
									.getRemoteInstance());
						} else {
							LOGGER.log(
									DistcompLevel.ONE,
									"Received a message that was NOT and instanceof Message. This was of class "
											+ msg.getClass().getName());
						}

					} catch (Throwable t) {
						LOGGER.log(DistcompLevel.FIVE,
								"Error occurred during interpretation/dispatch",
								t);
						fErrorHandler
								.readError(fConnection.getRemoteInstance(), t);
					} finally {
						holder.releaseAcquiredPermits();
					}
				}
			});
		} catch (RejectedExecutionException rejection) {
			holder.releaseAcquiredPermits();
			LOGGER.log(DistcompLevel.TWO,
					"No executor for dispatch", rejection);
		}
	}

	/**
	 * Used by client to set the Dispatcher which will get access to messages
	 * after they've been transferred.
	 * 
	 * @param dispatcher
	 *            Sets the {@link Dispatcher} to be used.
	 */
	synchronized void setDispatcher(Dispatcher<Message> dispatcher,
			ExecutorService execService) {
		fDispatcher = dispatcher;
		fDispatchExec = execService;

		// Now that we've initialized the dispatcher we drain
		// what is extant in the receive queue now.
		while (!fReceiveQueue.isEmpty()) {
			// Runs under the same lock as handleRead. Messages queued before the dispatcher
			// existed are therefore submitted before any newly read one, in arrival order.
			dispatchOnExec(fReceiveQueue.remove());
		}
	}

	/**
	 * Handles the actual "work" work of the Instance.
	 */
	public void handleSelect() throws IOException {
		// We check the key for validity in all the conditions in
		// which we do an I/O operation.
		if (fConnection.isOpen() && fSelectionKey.isValid()
				&& fSelectionKey.isReadable()) {
			// The ready set does not change between selects, so this loop keeps reading until
			// handleRead finds no complete message. Several buffered messages can be consumed in
			// one call.
			while (handleRead() && fSelectionKey.isReadable())
				;
		}
		if (fConnection.isOpen() && fSelectionKey.isValid()
				&& fSelectionKey.isWritable()) {
			while (handleWrite() && fSelectionKey.isWritable())
				;
		}
	}

	public void close() throws IOException {
		// The key is cancelled first so the selector stops reporting this channel. Calling this
		// before registerWithSelector fails, because the key is still null.
		fSelectionKey.cancel();
		try {
			fConnection.close();
		} finally {
			// Messages that can no longer be sent give back their buffers and permits.
			MessageHolder queued;
			while ((queued = fSendQueue.poll()) != null) {
				for (ByteBufferHandle h : queued.getHeaderPayload().getPayloadMessages()) {
					h.free();
				}
				queued.releaseAcquiredPermits();
			}
		}
	}

	/**
	 * Checks read value as being -1, meaning EOF reached.
	 */
	private void detectEndOfFile(long readBytes) throws IOException {
		// A read returns -1 at end of stream. The connection is closed before throwing, so callers
		// catch EOFException on an already closed channel.
		if (readBytes == -1) {
			LOGGER.log(DistcompLevel.FIVE,
					"Read -1: EOF for connection " + fConnection);
			close();
			throw new EOFException("EOF while reading from " + fConnection);
		}
	}
	

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Reading functions
	// ////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Reads into a buffer and triggers pertinent messaging on success.
	 */
	private long readFromChannel(ByteBuffer buffer) throws IOException {
		long readBytes = fConnection.read(buffer);
		LOGGER.log(DistcompLevel.SIX, "Read: " + readBytes + " into " + buffer
				+ " from: " + fConnection);
		detectEndOfFile(readBytes);
		return readBytes;
	}

	// Set it up like this so that we know that we have a known
	// way to handle all consumption of ByteBuffer[]s.
	private long readFromChannel(ByteBuffer[] buffer) throws IOException {
		// Bound the total size of a single read.
		int[] storedBufferLimits = limitBuffers(buffer,
				IoConstants.sMAX_RECEIVE_LIMIT_BYTES);

		try {
			final long readBytes = fConnection.read(buffer);
			LOGGER.log(DistcompLevel.SIX,
					"Read: " + readBytes + " into buffer array of length: "
							+ buffer.length + " from: " + fConnection);
			detectEndOfFile(readBytes);
			return readBytes;
		} finally {
			// Limits are restored even if the read throws, because completeness checks on the
			// message depend on them.
			restoreBufferLimits(buffer, storedBufferLimits);
		}
	}

	private static ByteBuffer[] toByteBufferArray(ByteBufferHandle[] handles) {
		// Unwrap each handle into its underlying buffer.
		ByteBuffer[] bb = new ByteBuffer[handles.length];
		for (int cc = 0; cc < handles.length; cc++) {

			bb[cc] = handles[cc].get();
		}
		return bb;
	}

	/**
	 * Do whatever work needs to be done now for reading. Returns true if was
	 * able to read completely 1 message worth of data. <b>Note</b> that EOF
	 * means -1, thus we check for that everywhere.
	 */
	private synchronized boolean handleRead() throws IOException {
		// Cache this out.
		boolean alreadyHadHeader = fPartiallyReceivedMessage
				.isHeaderCompletelyTransmitted();

		// alreadyHadHeader stays false when the header completes during this call. Only that case
		// gets the short retry below.
		boolean hasHeader = alreadyHadHeader;

		if (!hasHeader) {
			LOGGER.log(DistcompLevel.SIX, "Attempting to read a header");
			readFromChannel(fPartiallyReceivedMessage.getHeaderMessage().get());
			LOGGER.log(DistcompLevel.SIX, "Completed reading a header");
			// Now that we've read, let's see if we have fully complete.
			// If so, we figure out all that we need to do so that the
			// payloads can be read, thus completing the message.
			if (fPartiallyReceivedMessage.isHeaderCompletelyTransmitted()) {
				hasHeader = true;
				// Sizes the payload buffers from the header, so it must run before any payload
				// read.
				Messages.configurePayload(fPartiallyReceivedMessage);
			}
		}

		// If we have the header we try to read the payload. If nothing
		// arrives and we did not have the header before,
		// then we retry for a short time.
		if (hasHeader) {
			LOGGER.log(DistcompLevel.SIX, "Attempting to read the payload");
			ByteBufferHandle[] payloadBuffers = fPartiallyReceivedMessage
					.getPayloadMessages();
			ByteBuffer[] payloadNioBuffers = toByteBufferArray(payloadBuffers);
			long readBytes = readFromChannel(payloadNioBuffers);

			// Now, we have to check to see whether or not our read failed
			// to read any of the paylod. This just means that we are
			// doing something weird or the TCP stack on the other end
			// didn't send stuff till later. It may have been
			// sent in separate packets. We have commited to this read
			// and we can't unhook our messagequeue from the socket,
			// so we set a timeout to comeback and restart for a
			// very short time, and therefore not retrigger us.
			if (readBytes == 0 && !alreadyHadHeader) {
				// Retries for at most sREAD_PAYLOAD_RETRY_MILLIS (5 ms), sleeping 1 ms between
				// reads, so roughly five extra reads. This lock and the selector thread are held
				// meanwhile. An interrupt ends the wait and stays set.
				long timeToExpire = System.currentTimeMillis()
						+ IoConstants.sREAD_PAYLOAD_RETRY_MILLIS;
				while (readBytes == 0
						&& System.currentTimeMillis() < timeToExpire) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						break;
					}
					ByteBufferHandle[] payloadBuffersSecond = fPartiallyReceivedMessage
							.getPayloadMessages();
					ByteBuffer[] payloadNioBuffersSecond = toByteBufferArray(payloadBuffersSecond);
					// Accumulated so the loop stops as soon as any byte arrives. End of stream
					// throws from readFromChannel.
					readBytes += readFromChannel(payloadNioBuffersSecond);
				}
			}

			// Have we now read the entire message?
			if (fPartiallyReceivedMessage.isPayloadCompletelyTransmitted()) {
				LOGGER.log(DistcompLevel.SIX, "have read the payload");
				if (fDispatcher != null) {
					// setDispatcher drains the queue under this same lock, so it is empty whenever
					// a dispatcher is set.
					assert fReceiveQueue.isEmpty() : "Receive queue was non-empty after dispatcher had been set";
					dispatchOnExec(fPartiallyReceivedMessage);
				} else {
					// NOTE: No synchronized block needed around
					// fReceiveQueue, because it is thread safe.
					if (!fReceiveQueue.offer(fPartiallyReceivedMessage)) {
						LOGGER.log(DistcompLevel.TWO,
								"Failed to enqueue a received message");
						assert false : "Failed to enqueue a received message";
					}
				}
				// and prepare to receive next one.
				fPartiallyReceivedMessage = Messages
						.createHeaderPayloadForReceive();
				// If there's another already queued up message it will be
				// read in here.
				return true;
			}
			LOGGER.log(DistcompLevel.SIX, "Have not read the payload");
		}

		return false;
	}

	/**
	 * Lowers limits so the bytes remaining across all buffers total at most totalLim. Returns the
	 * old limits, with -1 for buffers that had nothing remaining and were left alone. Example:
	 * totalLim 3 MiB, buffers with 80 and 5 MiB remaining. The first keeps 80 bytes, the second is
	 * cut to 3 MiB - 80, and any later buffer gets zero room.
	 */
	private int[] limitBuffers(ByteBuffer[] buffer, int totalLim) {
		int sz = buffer.length;
		int[] storedLimits = new int[sz];

		int remainingAllowed = totalLim;
		for (int cc = 0; cc < sz; cc++) {
			if (buffer[cc].hasRemaining()) {

				// The casts into 'long' prevent potential overflows.
				long posn = buffer[cc].position();
				long newLim = Math.min(posn + remainingAllowed,
						buffer[cc].limit());

				// newLim never exceeds the buffer's own int limit, so the cast below cannot
				// truncate.
				assert newLim <= Integer.MAX_VALUE : "newLim must fit into an 'int'";

				remainingAllowed -= (newLim - posn);
				storedLimits[cc] = buffer[cc].limit();
				buffer[cc].limit((int) newLim);
			} else {
				storedLimits[cc] = -1;
			}
		}

		return storedLimits;
	}

	private void restoreBufferLimits(ByteBuffer[] buffer, int[] oldLimits) {
		int sz = buffer.length;
		for (int cc = 0; cc < sz; cc++) {
			if (oldLimits[cc] != -1) {
				buffer[cc].limit(oldLimits[cc]);
			}
		}
	}

	/**
	 * Return true if a message was completely written, false otherwise.
	 */
	private boolean handleWrite() throws IOException {
		// Returning null here is likely even common. Remember, we are
		// checking often for writability.
		MessageHolder heldMessage = fSendQueue.peek();

		if (heldMessage == null) {
			LOGGER.log(DistcompLevel.SIX,
					"removeInterestOps(SelectionKey.OP_WRITE) for "
							+ fConnection);
			// With nothing to send, OP_WRITE is dropped so the selector does not keep waking on an
			// always-writable socket.
			removeInterestOps(SelectionKey.OP_WRITE);
			return false;
		} else {
			HeaderPayload messageToSend = heldMessage.getHeaderPayload();
			ByteBufferHandle[] handles = messageToSend.getAllMessages();
			ByteBuffer[] nioBuffers = toByteBufferArray(handles);

			// We limit the size of any one write to the channel so that
			// we can fairly service all requests.
			int[] storedBufferLimits = limitBuffers(nioBuffers,
					IoConstants.sMAX_SEND_LIMIT_BYTES);

			try {
				long bytesWritten = fConnection.write(nioBuffers);

				LOGGER.log(DistcompLevel.SIX, "Write: " + bytesWritten
						+ " to: " + fConnection);
			} finally {
				restoreBufferLimits(nioBuffers, storedBufferLimits);
			}

			// Here we free all of the payload bytes.
			if (messageToSend.isPayloadCompletelyTransmitted()) {
				ByteBufferHandle[] payload = messageToSend.getPayloadMessages();
				for (ByteBufferHandle h : payload) {
					h.free();
				}
				// Released after removal so blocked enqueuers can proceed.
				if (fSendQueue.remove(heldMessage)) {
					heldMessage.releaseAcquiredPermits();
				}
				return true;
			} else {
				return false;
			}
		}
	}

	public void enqueueMessageForSending(PmodeSerializable msg)
			throws InterruptedException, IOException {
		enqueueMessageForSending(Messages.createHeaderPayloadForSend(msg));
	}

	/** Register this connection with a selector----for the while loop */
	void registerWithSelector(Selector selector, int opsToRegisterWith,
			Object attachment) throws ClosedChannelException {
		fSelectionKey = fConnection.getSelectableChannel().register(selector,
				opsToRegisterWith, attachment);
		if (!fSelectionKey.isValid()) {
			String errorMess = "Invalid selection key " + fSelectionKey
					+ " returned from registering " + fConnection;
			LOGGER.log(DistcompLevel.TWO, errorMess);
			assert fSelectionKey.isValid() : errorMess;
		}
	}

	/** Adds an interest operation to the channel. */
	void addInterestOps(int opFlags) {
		fSelectionKey.interestOps(fSelectionKey.interestOps() | opFlags);
	}

	/** Remove an interest operation from the channel. */
	void removeInterestOps(int opFlags) {
		fSelectionKey.interestOps(fSelectionKey.interestOps() & ~opFlags);
	}

	/**
	 * This holds all the details needed for arriving at decisions about moving
	 * things in and out of the queue.
	 */
	private static class MessageHolder {
		/**
		 * Shared by every channel in the JVM. Separate kilobyte budgets apply to incoming and
		 * outgoing, heap and direct.
		 */
		private static final Semaphore sOUTGOING_QUEUED_KB_LIMIT = new Semaphore(
				IoConstants.sHEAP_KB_MAX);
		private static final Semaphore sOUTGOING_QUEUED_DIRECT_KB_LIMIT = new Semaphore(
				IoConstants.sDIRECT_KB_MAX);

		private static final Semaphore sINCOMING_QUEUED_KB_LIMIT = new Semaphore(
				IoConstants.sHEAP_KB_MAX);
		private static final Semaphore sINCOMING_QUEUED_DIRECT_KB_LIMIT = new Semaphore(
				IoConstants.sDIRECT_KB_MAX);

		private HeaderPayload fHeaderPayload;
		private int fHeapAcquired;
		private int fDirectAcquired;
		private MessageDirection fDirection;
		private long fAcquisitionTime;
		private int fTotalMessageKb;

		MessageHolder(HeaderPayload hp, MessageDirection direction) {
			fHeaderPayload = hp;
			fDirection = direction;
			fHeapAcquired = 0;
			fDirectAcquired = 0;
			// -1 means permits have not been acquired yet.
			fAcquisitionTime = -1;
		}

		HeaderPayload getHeaderPayload() {
			return fHeaderPayload;
		}

		void acquireNecessaryPermits() {
			int kbyteHeap = fHeaderPayload.heapKBytes();
			int kbyteDirect = fHeaderPayload.directKBytes();

			// Though we might want to allow bigger messages, we don't
			// allow our semaphores to request values greater than these
			// values, as otherwise we could pend forever.
			int grabForHeap = Math.min(IoConstants.sHEAP_KB_MAX, kbyteHeap);
			// Example: a message with 600,000 KB direct asks for only 512,000 permits. It waits
			// until every direct permit in its direction is free, but never forever.
			int grabForDirect = Math.min(IoConstants.sDIRECT_KB_MAX,
					kbyteDirect);
			// Unclamped sizes, used only for logging.
			fTotalMessageKb = kbyteHeap + kbyteDirect;
			LOGGER.log(DistcompLevel.FIVE, new StringBuilder()
					.append(fDirection).append(" Permit acquisition: ")
					.append(" heap: ").append(grabForHeap).append("(wanted: ")
					.append(kbyteHeap).append(")").append(" direct: ")
					.append(grabForDirect).append("(wanted: ")
					.append(kbyteDirect).append(")").toString());

			switch (fDirection) {
			case INCOMING:
				LOGGER.log(
						DistcompLevel.FIVE,
						"INCOMING permits available: heap: "
								+ sINCOMING_QUEUED_KB_LIMIT.availablePermits()
								+ ", direct: "
								+ sINCOMING_QUEUED_DIRECT_KB_LIMIT
										.availablePermits());

				// Heap permits are taken before direct ones. A size of zero returns at once.
				// Interrupts do not end the wait.
				sINCOMING_QUEUED_KB_LIMIT.acquireUninterruptibly(grabForHeap);
				sINCOMING_QUEUED_DIRECT_KB_LIMIT
						.acquireUninterruptibly(grabForDirect);
				fHeapAcquired = grabForHeap;
				fDirectAcquired = grabForDirect;
				break;
			case OUTGOING:
				LOGGER.log(
						DistcompLevel.FIVE,
						"OUTGOING permits available: heap: "
								+ sOUTGOING_QUEUED_KB_LIMIT.availablePermits()
								+ ", direct: "
								+ sOUTGOING_QUEUED_DIRECT_KB_LIMIT
										.availablePermits());

				sOUTGOING_QUEUED_KB_LIMIT.acquireUninterruptibly(grabForHeap);
				sOUTGOING_QUEUED_DIRECT_KB_LIMIT
						.acquireUninterruptibly(grabForDirect);
				fHeapAcquired = grabForHeap;
				fDirectAcquired = grabForDirect;
				break;
			}
			// Start of the send duration logged on release.
			fAcquisitionTime = System.currentTimeMillis();
		}

		/**
		 * Must run once per acquisition. It returns exactly the recorded amounts, which are zero
		 * if nothing was acquired.
		 */
		void releaseAcquiredPermits() {
			LOGGER.log(DistcompLevel.FIVE, new StringBuilder()
					.append(fDirection).append(" Permit release: ")
					.append(" heap: ").append(fHeapAcquired)
					.append(" direct: ").append(fDirectAcquired).toString());
			switch (fDirection) {

			case INCOMING:
				// Unwinding so that other thread potentially wakes in acquisitions
				// in same order.

				sINCOMING_QUEUED_DIRECT_KB_LIMIT.release(fDirectAcquired);
				sINCOMING_QUEUED_KB_LIMIT.release(fHeapAcquired);
					
				break;
			case OUTGOING:
				// Unwinding so that other thread potentially wakes in acquisitions
				// in same order.
				sOUTGOING_QUEUED_DIRECT_KB_LIMIT.release(fDirectAcquired);
				sOUTGOING_QUEUED_KB_LIMIT.release(fHeapAcquired);
					
				long endTime = System.currentTimeMillis();
				// Measured from enqueue, so it includes time spent waiting in the queue.
				long difference = endTime - fAcquisitionTime;
				LOGGER.log(DistcompLevel.SIX,
						new StringBuilder().append("Message size: ")
								.append(fTotalMessageKb).append(" Kb ")
								.append("sent in ").append(difference)
								.append(" ms").toString());
				break;
			}
		}
	}

	@Override
	public String toString() {
		return "TransmissionChannel{" + "fConnection=" + fConnection + '}';
	}
}
