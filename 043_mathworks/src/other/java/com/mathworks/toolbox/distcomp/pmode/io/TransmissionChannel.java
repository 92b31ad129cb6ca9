package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.Executor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class represents a channel of transmission, i.e. send-n-receive, between
 * this process and a given other process. The common denominator among variants
 * of this class is that they have a notion of receiving and sending. It is also
 * an indirect encapsulation of a SocketChannel which itself has a SelectionKey
 * which in turn contains a TransmissionChannel.
 */
final class TransmissionChannel implements Selectable {
    /**
     * Messages waiting to be sent.
     */
    private BlockingQueue<MessageHolder> fSendQueue;

    /**
     * Messages received before a dispatcher has been set.
     */
    private BlockingQueue<HeaderPayload> fReceiveQueue;

    /**
     * The message currently being received (and may be in transit).
     */
    private HeaderPayload fPartiallyReceivedMessage;

    /**
     * The socket channel on which messages are sent and received.
     */
    private SocketChannel fChannel;
    /**
     * The SelectionKey that governs this channel.
     */
    private SelectionKey fChannelSelKey;

    /**
     * The process on the other end of this transmission channel.
     */
    private ProcessInstance fRemoteProc;

    /**
     * The dispatcher for received messages.
     */
    private Dispatcher<Message> fDispatcher = null;

    /**
     * Keeps track of the executor under which this channel's dispatches are to
     * be performed.
     */
    private Executor fDispatchExec = null;

    private ErrorHandler fErrorHandler;

    /**
     * Creates this channel's internal queues and registers the channel for
     * reading with the given selector.
     *
     * @param channel the channel this class encapsulates
     * @param selector selector on which this channel should be placed
     * @param remoteProc process on the remote end of this channel
     * @param errorHandler handler of read errors
     * @throws IOException if channel could not be configured for non-blocking,
     * or registered against the given selector
     */
    public TransmissionChannel(final SocketChannel channel, final Selector selector,
            final ProcessInstance remoteProc, final ErrorHandler errorHandler) throws IOException {
        fErrorHandler = errorHandler;
        fChannel = channel;
        fChannel.configureBlocking(false);

        fSendQueue = new LinkedBlockingQueue<MessageHolder>();
        fReceiveQueue = new LinkedBlockingQueue<HeaderPayload>();

        // Register ourselves into the selector. OP_WRITE is established only in
        // enqueueMessageForSending(), and turned off in handleWrite() when the
        // queue clears out again
        fChannelSelKey = fChannel.register(selector, SelectionKey.OP_READ);
        // Couple the attachment of the SelectionKey and this TransmissionChannel
        // object
        fChannelSelKey.attach(this);
        // Start with the empty message, and nothing received so far.
        fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();
        fRemoteProc = remoteProc;
    }

    /**
     * Identifies the process on the other side of this channel and thus what
     * process transmissions will be sent to and receive transmissions from.
     * @return ProcessInstance of the other remote process
     */
    public ProcessInstance getRemoteProcess() {
        return fRemoteProc;
    }

    /**
     * Queues up a HeaderPayload for sending.
     * @param hp the message to send
     * @throws InterruptedException if this thread was interrupted whilst
     * waiting for throttling.
     */
    private void enqueueMessageForSending(final HeaderPayload hp) throws InterruptedException {
        // Acquiring the permits may block the calling thread, so never call
        // this from the dispatch of a received message.
        final MessageHolder holder = new MessageHolder(hp, MessageDirection.OUTGOING);
        holder.acquireNecessaryPermits();
        fSendQueue.put(holder);

        PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Enqueued message, queue size now: " +
                fSendQueue.size());

        // if we have data to write, mark interest in writing to socket channel
        fChannelSelKey.interestOps(fChannelSelKey.interestOps() | SelectionKey.OP_WRITE);
        // Wake up any select()ing thread so that it picks up the new
        // interest in OP_WRITE.
        fChannelSelKey.selector().wakeup();
    }

    /**
     * Dispatches the incoming message on the given dispatch executor.
     * @param hpld the message to dispatch
     */
    private synchronized void dispatchOnExec(final HeaderPayload hpld) {
        assert (fDispatcher != null) : "No dispatcher!";
        assert (fDispatchExec != null) : "No executor!";
        final Dispatcher d = fDispatcher;
        final MessageHolder holder = new MessageHolder(hpld, MessageDirection.INCOMING);
        holder.acquireNecessaryPermits();
        try {
            fDispatchExec.execute(new Runnable() {
                public void run() {
                    try {
                        final PmodeSerializable msg = Messages.interpretCompletedMessage(hpld);
                        if (msg instanceof Message) {
                            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "actual dispatch of " + msg +
                                    " from: " + fRemoteProc);
                            d.dispatch((Message) msg, fRemoteProc);
                        } else {
                            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                    "Received a message that was NOT and instanceof Message. This was of class " +
                                    msg.getClass().getName());
                        }
                    } catch (final Throwable e) {
                        PackageInfo.LOGGER.log(DistcompLevel.FIVE,
                                "Error occurred during interpretation/dispatch", e);
                        fErrorHandler.readError(fRemoteProc, e);
                    } finally {
                        holder.releaseAcquiredPermits();
                    }
                }
            });
        } catch (final Executor.ExecutorDestroyedException ee) {
            holder.releaseAcquiredPermits();
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "No executor for dispatch", ee);
        }
    }

    /**
     * Sets the dispatcher and dispatch executor, and dispatches any messages
     * that were received before they were set.
     * @param dispatcher the dispatcher for received messages
     * @param dispatchExec the executor to use to dispatch received messages
     * @throws IOException if flushing the receive queue of received messages
     */
    public synchronized void setDispatcher(final Dispatcher<Message> dispatcher,
            final Executor dispatchExec) throws IOException {
        fDispatcher = dispatcher;
        fDispatchExec = dispatchExec;
        while (!fReceiveQueue.isEmpty()) {
            dispatchOnExec(fReceiveQueue.remove());
        }
    }

    /**
     * Handles reads and writes as per the selector's results.
     * @param commGp the communication group responsible for this selectable
     * @throws IOException if read/write fails
     */
    public void handleSelect(final CommunicationGroup commGp) throws IOException {
        if (fChannel.isOpen() && fChannelSelKey.isValid() && fChannelSelKey.isReadable()) {
            while (true) {
                if (!handleRead(commGp)) {
                    break;
                }
                if (!fChannelSelKey.isReadable()) {
                    break;
                }
            }

        }
        if (fChannel.isOpen() && fChannelSelKey.isValid() && fChannelSelKey.isWritable()) {
            while (true) {
                if (!handleWrite()) {
                    break;
                }
                if (!fChannelSelKey.isWritable()) {
                    break;
                }
            }
        }
    }

    /**
     * Closes the channel, the socket, and removes this from the communication
     * group.
     * @param comm the communication group to remove this channel from
     * @throws IOException if failed closing the channel
     */
    public void close(final CommunicationGroup comm) throws IOException {
        try {
            fChannel.close();
            fChannelSelKey.cancel();
        } finally {
            // Messages that can no longer be sent give back their buffers and permits.
            MessageHolder queued;
            while ((queued = fSendQueue.poll()) != null) {
                for (final ByteBufferHandle b : queued.getHeaderPayload().getPayloadMessages()) {
                    b.free();
                }
                queued.releaseAcquiredPermits();
            }
            if (comm != null) {
                comm.handleClosedChannel(this, false);
            }
        }
    }

    /**
     * Closes this channel if the read result indicates that the connection has
     * been severed.
     * @param rst return result of channel read
     * @param commGp the communication group from which to close this channel if
     * necessary.
     * @throws IOException if closing the channel fails
     */
    private void closeChannelIfNecessary(final long rst, final CommunicationGroup commGp)
            throws IOException {
        if (rst == -1) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE, "Read -1: EOF for process " + fRemoteProc);
            close(commGp);
        }
    }

    /**
     * Read once (i.e. without .while() looping) from the SocketChannel. May
     * read in only partial results.
     * @param bbuf the ByteBuffer in which to place the read header bytes
     * @param commGp the communication group from which to close this channel if
     * necessary.
     * @return number of bytes read
     * @throws IOException if remote process has severed connection
     */
    private long readFromChannel(final ByteBuffer bbuf, final CommunicationGroup commGp)
            throws IOException {
        final long read = fChannel.read(bbuf);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Read: " + read + " into " + bbuf);
        closeChannelIfNecessary(read, commGp);
        return read;
    }

    /**
     * Read once (i.e. without .while() looping) from the SocketChannel. May
     * read in only partial results.
     * @param bbufs the ByteBuffers in which to read
     * @param commGp the communication group from which to close this channel if
     * necessary.
     * @return number of bytes read
     * @throws IOException if remote process has severed connection
     */
    private long readFromChannel(final ByteBuffer[] bbufs, final CommunicationGroup commGp)
            throws IOException {
        final long read = fChannel.read(bbufs);
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Read: " + read +
                " into buffer array of length: " + bbufs.length);
        closeChannelIfNecessary(read, commGp);
        return read;
    }

    /**
     * Unwraps an array of ByteBufferHandles.
     * @param handles array of ByteBufferHandles to unwrap
     * @return array of ByteBuffers
     */
    private static ByteBuffer[] handleArr2BufArr(final ByteBufferHandle[] handles) {
        final ByteBuffer[] retVal = new ByteBuffer[handles.length];
        for (int ii = 0; ii < handles.length; ++ii) {
            retVal[ii] = handles[ii].get();
        }
        return retVal;
    }

    /**
     * Reads in what's available from the SocketChannel and decodes the Message,
     * dispatching it when completely received. Messages completed before a
     * dispatcher has been set are queued until setDispatcher() is called.
     * @param commGp the communication group from which to close this channel if
     * necessary.
     * @return true if a complete message has been received, otherwise false.
     * @throws IOException if remote process has severed connection
     */
    private synchronized boolean handleRead(final CommunicationGroup commGp) throws IOException {
        boolean isHeaderComplete = fPartiallyReceivedMessage
            .isHeaderCompletelyTransmitted();
        final boolean wasHeaderAlreadyComplete = isHeaderComplete;

        // If the header was completely received in previous read()'s
        // the payload buffers have already been created. Otherwise, read
        // in more of the header and configure the payload buffers once it
        // is complete, so that the payload can be read in the same call.
        if (!isHeaderComplete) {
            final long headerInfo = readFromChannel(
                    fPartiallyReceivedMessage.getHeaderMessage().get(), commGp);
            if (headerInfo == -1) {
                return false; // end of stream
            }

            if (fPartiallyReceivedMessage.isHeaderCompletelyTransmitted()) {
                Messages.configurePayload(fPartiallyReceivedMessage);
                isHeaderComplete = true;
            }
        }
        if (isHeaderComplete) {
            long payloadInfo = readFromChannel(
                    handleArr2BufArr(fPartiallyReceivedMessage.getPayloadMessages()), commGp);
            if (payloadInfo == -1) {
                return false; // end of stream
            }
            // The header has only just completed: give the payload a few
            // milliseconds to start arriving.
            if ((payloadInfo == 0) && !wasHeaderAlreadyComplete) {
                final long morecommingInTime = System.currentTimeMillis() + 5;
                while ((payloadInfo == 0) && (System.currentTimeMillis() < morecommingInTime)) {
                    try {
                        Thread.sleep(1);
                    } catch (final InterruptedException ignore) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    payloadInfo += readFromChannel(
                            handleArr2BufArr(fPartiallyReceivedMessage.getPayloadMessages()),
                            commGp);
                }
            }

            if (fPartiallyReceivedMessage.isPayloadCompletelyTransmitted()) {
                if (fDispatcher != null) {
                    assert (fReceiveQueue.isEmpty()) : "Receive queue was non-empty after dispatcher had been set";
                    // Once a dispatcher has been set, dispatch directly on
                    // the appropriate executor.
                    dispatchOnExec(fPartiallyReceivedMessage);
                } else {
                    if (fReceiveQueue.offer(fPartiallyReceivedMessage) == false) {
                        PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                "Failed to enqueue a received message");
                        assert (false) : "Failed to enqueue a received message";
                    }
                }

                // Start receiving the next message.
                fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();
                return true;
            }
        }
        // No complete message yet.
        return false;
    }

    /**
     * Limits the buffers so that at most 3 MiB in total is written by a single
     * write, since writing several mebibytes at once can cost a lot of memory.
     * @param bufs buffers to limit
     * @return original limits
     */
    private int[] iLimitBuffers(final ByteBuffer[] bufs) {
        final int len = bufs.length;
        final int[] ogLims = new int[len];
        int maxAllowance = 3145728;
        for (int ii = 0; ii < len; ++ii) {
            if (bufs[ii].hasRemaining()) {
                final int c = bufs[ii].position();
                final int newl = Math.min(c + maxAllowance, bufs[ii].limit());
                maxAllowance -= newl - c;
                ogLims[ii] = bufs[ii].limit();
                bufs[ii].limit(newl);
            } else {
                ogLims[ii] = -1;
            }
        }

        return ogLims;
    }

    /**
     * Used in conjunction with iLimitBuffers.
     * @param bufs buffers to restore limits of
     * @param ogLims limits that had been previously useds
     */
    private void iRestoreBufferLimits(final ByteBuffer[] bufs, final int[] ogLims) {
        final int len = bufs.length;
        for (int ii = 0; ii < len; ++ii) {
            if (ogLims[ii] != -1) {
                bufs[ii].limit(ogLims[ii]);
            }
        }
    }

    /**
     * Writes the first outgoing message in the queue. Once the message is
     * completely written, it is removed from the queue.
     * @return true if a message has been completely written
     * @throws IOException if write fails
     */
    private boolean handleWrite() throws IOException {
        final MessageHolder holder = fSendQueue.peek();
        if (holder == null) {
            return false;
        }

        final HeaderPayload outgoingMessage = holder.getHeaderPayload();
        final ByteBuffer[] rawBuffers = handleArr2BufArr(outgoingMessage.getAllMessages());
        final int[] limits = iLimitBuffers(rawBuffers);
        try {
            fChannel.write(rawBuffers);
        } finally {
            iRestoreBufferLimits(rawBuffers, limits);
        }

        if (outgoingMessage.isPayloadCompletelyTransmitted()) {
            // Buffers should be freed only when all transmission has been carried
            // out.
            final ByteBufferHandle[] freables = outgoingMessage.getPayloadMessages();
            for (final ByteBufferHandle b : freables) {
                b.free();
            }

            if (fSendQueue.remove(holder)) {
                holder.releaseAcquiredPermits();
            }
            if (fSendQueue.size() == 0) {
                // Nothing left to send: stop watching for writability
                fChannelSelKey.interestOps(fChannelSelKey.interestOps() & ~SelectionKey.OP_WRITE);
                if (!fSendQueue.isEmpty()) {
                    fChannelSelKey.interestOps(fChannelSelKey.interestOps() | SelectionKey.OP_WRITE);
                }
            }

            return true;
        }
        return false;
    }

    public void enqueueMessageForSending(final PmodeSerializable msg)
            throws InterruptedException, IOException {
        enqueueMessageForSending(Messages.createHeaderPayloadForSend(msg));
    }
}
