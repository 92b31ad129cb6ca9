package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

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

/**
 * Class that handles sending and receiving messages over a single connection
 * and handles dispatching complete messages
 */
final class TransmissionChannel implements Selectable {
    
    /** Queue for outgoing messages/partially delivered messages */
    private final BlockingQueue<MessageHolder> fSendQueue;
    
    /** Queue for incoming messages to be dispatched */
    private final BlockingQueue<HeaderPayload> fReceiveQueue;
    
    /** Current partially received message */
    private HeaderPayload fPartiallyReceivedMessage;
    
    /** Connection we operate over */
    private final Connection fConnection;
    
    /** Dispatcher - this is null until one has been set */
    private ChannelDispatcher<Message> fDispatcher = null;
    
    /** Executor to use for all dispatch - this can be null!! */
    private ExecutorService fDispatchExec = null;
    
    /** Error handler to deal with read and write errors */
    private ErrorHandler fErrorHandler;

    /** Selection key for this */
    private SelectionKey fSelectionKey;
    
    /** Is a read pending due to it not having been completed on the last read */
    private boolean fReadPending;
    
    /** Whether to resume incomplete reads on subsequent select events */
    private boolean fResumeIncompleteReads;
    
    /** Rate limiter for incoming messages */
    private final RateLimiter fIncomingRateLimiter;
    
    /** Rate limiter for outgoing messages */
    private final RateLimiter fOutgoingRateLimiter;
    
    /** Total number of read bytes over this channel */
    private long fTotalReadBytes = 0;
    
    /** Total number of write bytes over this channel */
    private long fTotalWriteBytes = 0;
    
    /** 
     * Number of reads/writes to attempt on each select.
     * We don't want to starve anything else.
     */
    private static final int MAX_NUM_READS_OR_WRITES_PER_SELECT = 20;
    
    /** 
     * Create using the necessary parts of a TCP channel.
     */
    TransmissionChannel(final Connection connection, final ErrorHandler errorHandler,
                 RateLimiter incomingRateLimiter, RateLimiter outgoingRateLimiter) throws PeerMessagingRuntimeException {
        Log.LOGGER.log(DistcompLevel.FIVE, "In TransmissionChannel constructor for " + connection);
        fErrorHandler = errorHandler;
        fConnection = connection;
        try {
            // Non-blocking mode is required for selector registration and lets reads and writes
            // return partial counts instead of waiting.
            fConnection.getSelectableChannel().configureBlocking(false);
        } catch (IOException e) {
            throw new PeerMessagingRuntimeException("IOException caught while configuring " + 
                                                    fConnection + " to not block.", e);
        }
        fSendQueue = new LinkedBlockingQueue<>();
        fReceiveQueue = new LinkedBlockingQueue<>();
        fReadPending = false;
        fResumeIncompleteReads = connection.mustResumeIncompleteReads();
        fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();
        fIncomingRateLimiter = incomingRateLimiter;
        fOutgoingRateLimiter = outgoingRateLimiter;
        Log.LOGGER.log(DistcompLevel.FIVE, "Exiting TransmissionChannel constructor for " + connection);
    }

    @Override
    public Instance getRemoteProcess() {
        return fConnection.getRemoteInstance();
    }

    /**
     * Enqueues the given message for sending, waiting for the necessary permits first
     */
    private void enqueueMessageForSending(final HeaderPayload payload) {
        // Write bytes are counted at enqueue time, before anything is written.
        fTotalWriteBytes += payload.totalBytes();
        // Bind message and the permits together for holding and releasing
        final MessageHolder holder = new MessageHolder(payload, fOutgoingRateLimiter);
        // Blocks the calling thread until the outgoing limiter grants permits, so a message is
        // queued only after its permits are held.
        holder.acquireNecessaryPermits();
        
        // Attempt to enqueue the message
        boolean success = fSendQueue.offer(holder);
        // The queue is an unbounded LinkedBlockingQueue, so offer is expected to succeed.
        assert success : "Unexpectedly failed to offer message holder to fSendQueue";
        
        Log.LOGGER.log(DistcompLevel.FIVE, "Enqueued message, queue size now: " + fSendQueue.size());
    }

    private synchronized void dispatchOnExec(final HeaderPayload hp) {
        assert fDispatcher != null : "No dispatcher!";
        assert fDispatchExec != null : "No executor!";
        
        // Capture the dispatcher under the lock so the task uses the one current at submission.
        final ChannelDispatcher theDispatcher = fDispatcher;
        final MessageHolder holder = new MessageHolder(hp, fIncomingRateLimiter);
        // This runs on the reading thread while the monitor is held, so it takes permits
        // without waiting and may push the limiter past its limit. handleSelect then stops
        // reading until the dispatch finishes and the finally block releases them.
        holder.consumePermitsWithoutBlocking();
        try {
            fDispatchExec.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        final long totalBytes = hp.totalBytes();
                        // Bytes are counted when the dispatch task runs, not when they are read,
                        // so a task the executor rejects is never counted.
                        fTotalReadBytes += totalBytes;

                        final PmodeSerializable msg = Messages.interpretCompletedMessage(hp);
                        if (msg instanceof Message) {
                            Log.LOGGER.log(DistcompLevel.FIVE, "actual dispatch of " + msg + " from: " + fConnection.getRemoteInstance());
                            theDispatcher.dispatch((Message)msg, fConnection.getRemoteInstance(), new MessageInfo(totalBytes));
                        } else {
                            Log.LOGGER.log(DistcompLevel.ONE, "Received a message that was NOT and instanceof Message. This was of class " + msg.getClass().getName());
                        }
                    } catch(Throwable t) {
                        Log.LOGGER.log(DistcompLevel.ZERO, "Error occurred during interpretation/dispatch", t);
                        // Decoding and dispatch failures are reported as read errors for the
                        // remote instance.
                        fErrorHandler.readError(fConnection.getRemoteInstance(), t);
                    } finally {
                        holder.releaseAcquiredPermits();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // A rejected task means this message is never dispatched; its permits are returned.
            holder.releaseAcquiredPermits();
            Log.LOGGER.log(DistcompLevel.TWO, "No executor for dispatch", e);
        }
    }

    /**
     * Sets a dispatcher and executor that will be used to asynchronously dispatch messages.
     */
    synchronized void setDispatcher(final ChannelDispatcher<Message> dispatcher, final ExecutorService dispatchExec) {
        fDispatcher = dispatcher;
        fDispatchExec = dispatchExec;
        
        // Dispatch any messages that arrived early
        while (!fReceiveQueue.isEmpty()) {
            // Drains early messages in arrival order. It holds the same monitor as handleRead, so
            // no new message can be queued or dispatched in between.
            dispatchOnExec(fReceiveQueue.remove());
        }
    }

    /**
     * Called when this channel has been selected for either reading or writing
     * @return <code>true</code> if there is still work to do without an OP_READ or OP_WRITE select event
     */
    @Override
    public boolean handleSelect() throws IOException {
        // Determine if this was created for a write event
        boolean writePending = fSelectionKey.isValid() && fSelectionKey.isWritable();

        // Determine if we should resume a partial read from a previous select
        if (fResumeIncompleteReads) {
            // With resumable reads, a read left incomplete by the previous select stays pending
            // even when the key is not readable now; the bytes may already sit in a buffer that
            // raises no new readable event.
            fReadPending |= (fSelectionKey.isValid() && fSelectionKey.isReadable());
        } else {
            // Otherwise only the current readiness counts, and any earlier pending state is
            // discarded.
            fReadPending = fSelectionKey.isValid() && fSelectionKey.isReadable();
        }
        
        // Track the permit status to see if any change in the state of
        // the fIncomingRateLimiter has occurred
        int numWrites = 0;
        boolean permitStatus = true;
        boolean hasCompletedWorkWithoutBlocking = true;
        while (hasCompletedWorkWithoutBlocking) {
            final boolean currentPermitStatus = !fIncomingRateLimiter.isLimitExceeded();
            if (currentPermitStatus != permitStatus) {
                Log.LOGGER.log(DistcompLevel.THREE, "TransmissionChannel to " + fConnection + " allowed to read? " + currentPermitStatus);
            }
            permitStatus = currentPermitStatus;
            if (fConnection.isOpen() && fSelectionKey.isValid() && fReadPending) {
                if (currentPermitStatus) {
                    fReadPending = handleRead();
                } 
                // The counter also ticks when the read is skipped because the incoming limit is
                // exceeded. A throttled read therefore still ends the loop after 20 passes instead
                // of spinning.
                numWrites++;
            }
            if (fConnection.isOpen() && fSelectionKey.isValid() && writePending) {
                writePending = handleWrite();
                numWrites++;
            }
            // Keep looping only while some read or write is left and the channel is still usable.
            hasCompletedWorkWithoutBlocking = (fReadPending || writePending) && fConnection.isOpen() && fSelectionKey.isValid();
            // Cap each select at 20 attempts (reads plus writes) so other channels on the same
            // selector get a turn.
            if (hasCompletedWorkWithoutBlocking && numWrites >= MAX_NUM_READS_OR_WRITES_PER_SELECT) {
                // We have reached the maximum number of reads/writes that we want to attempt.
                // Report whether an incomplete read should be resumed without a new select event.
                return fResumeIncompleteReads && fReadPending;
            }
        }
        // Reaching here means no work is left, so there is nothing to resume without a new select.
        return false;
    }

    @Override
    public void close() throws IOException {
        // The key is cancelled first so the selector stops dispatching events for this channel.
        fSelectionKey.cancel();
        try {
            fConnection.close();
        } finally {
            // Messages that can no longer be sent give back their buffers and permits.
            MessageHolder queued;
            while ((queued = fSendQueue.poll()) != null) {
                for (ByteBufferHandle n : queued.getHeaderPayload().getPayloadMessages()) {
                    n.free();
                }
                queued.releaseAcquiredPermits();
            }
        }
    }

    public long getTotalReadBytes() {
        return fTotalReadBytes;
    }

    public long getTotalWriteBytes() {
        return fTotalWriteBytes;
    }
    
    private void detectEndOfFile(long numBytesRead) throws IOException {
        // A count of -1 means the peer closed the stream. The connection is closed and an
        // EOFException goes to the caller.
        if (numBytesRead == -1) {
            Log.LOGGER.log(DistcompLevel.FIVE, "Read -1: EOF for connection " + fConnection);
            close();
            throw new EOFException("EOF while reading from " + fConnection);
        }

    }

    private long readFromChannel(ByteBuffer buffer) throws IOException {
        final long numBytesRead = fConnection.read(buffer);
        Log.LOGGER.log(DistcompLevel.SIX, "Read: " + numBytesRead + " into " + buffer + " from: " + fConnection);
        detectEndOfFile(numBytesRead);
        return numBytesRead;
    }

    private long readFromChannel(ByteBuffer[] buffers) throws IOException {
        // A budget of Integer.MAX_VALUE leaves the limits unchanged in practice, but the original
        // limits are still recorded and then restored in finally.
        final int[] limits = iLimitBuffers(buffers, Integer.MAX_VALUE);
        try {
            final long numBytesRead = fConnection.read(buffers);
            Log.LOGGER.log(DistcompLevel.SIX, "Read: " + numBytesRead + " into buffer array of length: " + buffers.length + " from: " + fConnection);
            detectEndOfFile(numBytesRead);
            return numBytesRead;
        } finally {
            iRestoreBufferLimits(buffers, limits);
        }
    }

    private static ByteBuffer[] handleArr2BufArr(ByteBufferHandle[] array) {
        final ByteBuffer[] outBuffs = new ByteBuffer[array.length];
        for (int i = 0; i < array.length; i++) {
            outBuffs[i] = array[i].get();
        }
        return outBuffs;
    }

    /**
     * Attempts to process receive, returns true if a complete message
     * has now been received/dispatched
     */
    private synchronized boolean handleRead() throws IOException {
        // The payload cannot be read until the header is complete and configurePayload has sized
        // the payload buffers from it.
        boolean canDoPayload = fPartiallyReceivedMessage.isHeaderCompletelyTransmitted();
        final boolean initialHeaderComplete = canDoPayload;
        if (!canDoPayload) {
            Log.LOGGER.log(DistcompLevel.SIX, "Attempting to read a header");
            readFromChannel(fPartiallyReceivedMessage.getHeaderMessage().get());
            Log.LOGGER.log(DistcompLevel.SIX, "Completed reading a header");
            if (fPartiallyReceivedMessage.isHeaderCompletelyTransmitted()) {
                Messages.configurePayload(fPartiallyReceivedMessage);
                canDoPayload = true;
            }
        }
        if (canDoPayload) {
            Log.LOGGER.log(DistcompLevel.SIX, "Attempting to read the payload");
            long bytesRead = readFromChannel(handleArr2BufArr(fPartiallyReceivedMessage.getPayloadMessages()));
            // This applies only when the header finished during this call and no payload arrived.
            // The code polls for up to 5 ms, sleeping 1 ms between tries.
            if (bytesRead == 0 && !initialHeaderComplete) {
                // Loop for a short amount of time to try and complete the read
                long loopEnd = System.currentTimeMillis() + 5;
                while (bytesRead == 0 && System.currentTimeMillis() < loopEnd) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    bytesRead += readFromChannel(handleArr2BufArr(fPartiallyReceivedMessage.getPayloadMessages()));
                }
            }
            if (fPartiallyReceivedMessage.isPayloadCompletelyTransmitted()) {
                Log.LOGGER.log(DistcompLevel.SIX, "have read the payload");
                if (fDispatcher != null) {
                    // setDispatcher drains the queue under the same monitor that this method
                    // holds, so once a dispatcher is visible the queue must be empty.
                    assert fReceiveQueue.isEmpty() : "Receive queue was non-empty after dispatcher had been set";
                    dispatchOnExec(fPartiallyReceivedMessage);
                } else if (!fReceiveQueue.offer(fPartiallyReceivedMessage)) {
                    String errorMessage = "Failed to enqueue a received message";
                    Log.LOGGER.log(DistcompLevel.TWO, errorMessage);
                    assert false : errorMessage;
                }
                
                // The completed holder now belongs to the executor or the queue, so it must not be
                // reused for the next read.
                fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();
                // True keeps the read pending, so handleSelect tries again at once; more messages
                // may already be buffered.
                return true;
            } else {
                Log.LOGGER.log(DistcompLevel.SIX, "Have not read the payload");
            }
        }
        return false;
    }

    /**
     * Caps the total bytes across all buffers at the budget and returns the original limits.
     * Buffers with nothing remaining get -1 and are left alone. Example: with a budget of 3145728
     * and two buffers each holding 2 MB, the first keeps its limit and the second is capped
     * 1048576 bytes past its position. Any later buffers get limit equal to position.
     */
    private int[] iLimitBuffers(final ByteBuffer[] buffers, int numBytesUpperBound) {
        final int numBuffers = buffers.length;
        int numBytesBudget = numBytesUpperBound;
        final int[] limits = new int[numBuffers];

        // Iterate over each buffer and limit its length appropriately
        for (int ci = 0; ci < numBuffers; ci++) {
            if (buffers[ci].hasRemaining()) {
                // Find the new limit and account for the actual size of this limit
                final long startPos = buffers[ci].position();
                // The sum is done in long so position plus Integer.MAX_VALUE cannot overflow.
                final long newLim = Math.min(startPos + numBytesBudget, buffers[ci].limit());
                assert newLim <= Integer.MAX_VALUE : "newLim must fit into an 'int'";

                numBytesBudget -= (int) (newLim - startPos);
                limits[ci] = buffers[ci].limit();
                buffers[ci].limit((int)newLim);
            } else {
                limits[ci] = -1;
            }
        }
        return limits;
    }

    /**
     * The limits array must be the one iLimitBuffers returned for these same buffers.
     */
    private void iRestoreBufferLimits(final ByteBuffer[] buffers, int[] limits) {
        final int numBuffers = buffers.length;

        // Iterate over each buffer and restore its original limit
        for (int ci = 0; ci < numBuffers; ci++) {
            if (limits[ci] != -1) {
                buffers[ci].limit(limits[ci]);
            }
        }
    }

    /**
     * Attempts to process send, returns true if there are still messages to be sent
     */
    private boolean handleWrite() throws IOException {
        //The send queue is only emptied of a message if it has been completely sent.
        final MessageHolder holder = fSendQueue.peek();
        // An empty queue drops write interest so the selector stops reporting this channel as
        // writable.
        if (holder == null) {
            // Nothing to send. Disable write interest.
            Log.LOGGER.log(DistcompLevel.SIX, "removeInterestOps(SelectionKey.OP_WRITE) for " + fConnection);
            removeInterestOps(SelectionKey.OP_WRITE);
            return false;
        }
        final HeaderPayload headerPayload = holder.getHeaderPayload();

        final ByteBuffer[] outBuffs = handleArr2BufArr(headerPayload.getAllMessages());
        // Write at most 3 MB per call
        final int[] limits = iLimitBuffers(outBuffs, 3145728);
        try {
            long numBytesWritten = fConnection.write(outBuffs);
            Log.LOGGER.log(DistcompLevel.SIX, "Write: " + numBytesWritten + " to: " + fConnection);
        } finally {
            iRestoreBufferLimits(outBuffs, limits);
        }

        // A message leaves the queue head only when fully sent. A partial write resumes from the
        // buffer positions on the next call.
        if (headerPayload.isPayloadCompletelyTransmitted()) {
            // Free resources associated with each of the payload byte buffer messages
            for (ByteBufferHandle n: headerPayload.getPayloadMessages()) {
                n.free();
            }
            
            // Message is completely sent
            // Returns the outgoing permits taken in enqueueMessageForSending, which lets blocked
            // senders proceed.
            if (fSendQueue.remove(holder)) {
                holder.releaseAcquiredPermits();
            }
            // If there are still things to be sent, then return true
            return !fSendQueue.isEmpty();
        }
        // Message has not been completely sent. Retain interest and return true
        return true;
    }

    /**
     * Called to enqueue the given message for sending when this channel
     * next becomes available for write.
     */
    public void enqueueMessageForSending(final PmodeSerializable message) throws IOException {
        enqueueMessageForSending(Messages.createHeaderPayloadForSend(message));
    }

    /**
     * Multiplexed - registers with a selector to enable sending on the managed connection.
     */
    void registerWithSelector(final Selector selector, int interestOps, Object att) throws ClosedChannelException {
        fSelectionKey = fConnection.getSelectableChannel().register(selector, interestOps, att);
        if (!fSelectionKey.isValid()) {
            final String errorMessage = "Invalid selection key " + fSelectionKey + " returned from registering " + fConnection;
            Log.LOGGER.log(DistcompLevel.TWO, errorMessage);
            assert fSelectionKey.isValid() : errorMessage;
        }
    }

    /**
     * These are read-modify-write updates of the key's interest set, so other bits are preserved.
     */
    void addInterestOps(int interestBits) {
        fSelectionKey.interestOps(fSelectionKey.interestOps() | interestBits);
    }

    void removeInterestOps(int interestBits) {
        fSelectionKey.interestOps(fSelectionKey.interestOps() & ~interestBits);
    }

    private static class MessageHolder {
        private final HeaderPayload fHeaderPayload;
        private final int fHeapKb;
        private final int fDirectKb;
        private final RateLimiter fRateLimiter;
        private long fAcquisitionTime;
        
        /**
         * Sizes are fixed at construction so a release always returns exactly what was acquired.
         */
        MessageHolder(final HeaderPayload headerPayload, RateLimiter rateLimiter) {
            fHeaderPayload = headerPayload;
            fRateLimiter = rateLimiter;
            fHeapKb = fHeaderPayload.heapKBytes();
            fDirectKb = fHeaderPayload.directKBytes();
            // -1 marks that no permits have been taken yet.
            fAcquisitionTime = -1;
        }
        
        HeaderPayload getHeaderPayload() {
            return fHeaderPayload;
        }
        
        void acquireNecessaryPermits() {
            Log.LOGGER.log(DistcompLevel.FIVE, "Permit acquisition: heap: " + fHeapKb + "direct: " + fDirectKb);
            fRateLimiter.waitToConsume(fHeapKb, fDirectKb);
            fAcquisitionTime = System.currentTimeMillis();
        }
        
        void releaseAcquiredPermits() {
            Log.LOGGER.log(DistcompLevel.FIVE, "Permit release:  heap: " + fHeapKb + " direct: " + fDirectKb);
            final long elapsedTime = System.currentTimeMillis() - fAcquisitionTime;
            Log.LOGGER.log(DistcompLevel.SIX, "Message size: " + (fHeapKb + fDirectKb) + " Kb " +
                    "dealt with in " + elapsedTime + " ms");
            fRateLimiter.release(fHeapKb, fDirectKb);
        }
        
        void consumePermitsWithoutBlocking() {
            Log.LOGGER.log(DistcompLevel.FIVE, "Non-blocking permit acquisition: heap: " + fHeapKb + "direct: " + fDirectKb);
            fRateLimiter.consume(fHeapKb, fDirectKb);
            fAcquisitionTime = System.currentTimeMillis();
        }
    }

    @Override
    public String toString() {
        return "TransmissionChannel{" + "fConnection=" + fConnection + '}';
    }
}
