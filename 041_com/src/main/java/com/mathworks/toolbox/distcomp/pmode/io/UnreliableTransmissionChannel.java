package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.SessionProfilingListener;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerMessagingRuntimeException;
import com.mathworks.toolbox.distcomp.pmode.shared.ChannelDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.PmodeSerializable;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.concurrent.SequentialExecutor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

/**
 * TransmissionChannel implementation that provides no reliability mechanism on
 * top of the Connection.
 */
final class UnreliableTransmissionChannel implements TransmissionChannel {
    
    // Guards the dispatcher, the dispatch executor, the flow controller and
    // the message handler, as well as the hand-over of fReceiveQueue.
    private final Object fDispatchLock = new Object();
    
    // The outgoing queue. The messages are wrapped up with a sequence number.
    // If the number is -1, it should be ignored.
    private final BlockingDeque<MessageHolderAndSequenceNumber> fSendQueue;
    
    // The queue of messages that have been fully received before a dispatcher
    // has been set. They are dispatched once setDispatcher is called.
    private final BlockingQueue<HeaderPayload> fReceiveQueue;
    
    // The message currently being read. A message is partially received if we
    // read no header, part of the header, or a header and some, but not all,
    // of the payload. After each complete read of a message, this is replaced
    // by a fresh instance.
    private volatile HeaderPayload fPartiallyReceivedMessage;
    
    // The message currently being written, taken from the head of
    // fSendQueue. When the whole message has been written, it's nulled again.
    private MessageHolderAndSequenceNumber fNowSendingHolderAndSequence;
    
    /**
     * True while a read should be attempted on the next pass of performHandleSelect. handleRead
     * sets it again after each complete message, so back-to-back messages are read in one select.
     */
    private volatile boolean fReadPending;
        
    // Lock to govern changes to the Connection.
    private final ReentrantReadWriteLock fLock;
    
    // Initially null, this ChannelDispatcher instance handles dispatches of
    // messages with the dispatch method
    private ChannelDispatcher<Message> fDispatcher = null;
    private SequentialExecutor fDispatchExec = null;
    
    // Flow control and message handling strategies, set through
    // setFlowControllerAndMessageHandler.
    private MessageHandler fMessageHandler;
    /**
     * Dereferenced without a null check in enqueueMessageForSending and performHandleSelect, so
     * setFlowControllerAndMessageHandler must have run first.
     */
    private NetworkFlowController fRateLimiterHandler;
    
    // Error handler which will be invoked should messages not be
    // deliverable.
    private final ErrorHandler fErrorHandler;
    private final Instance fRemoteInstance;
    
    // if the connection represented by this object can resume reads
    private final boolean fResumeIncompleteReads;
    
    // Rate limiters for incoming and outgoing messages.
    private final RateLimiter fIncomingRateLimiter;
    private final RateLimiter fOutgoingRateLimiter;

    // guards fHasCloseBeenCalled
    private final Object fHasCloseBeenCalledLock = new Object();    
    
    private boolean fHasCloseBeenCalled = false;

    private final AtomicLong fTotalReadBytes = new AtomicLong(0L);
    private final AtomicLong fTotalWriteBytes = new AtomicLong(0L);
        
    /**
     * May be null, in which case profiling events are skipped.
     */
    private final SessionProfilingListener fProfilingListener;
    
    // The maximum number of reads or writes performed by a single call of
    // handleSelect before it returns.
    private static final int MAX_NUM_READS_OR_WRITES_PER_SELECT = 20;
    
    // Flag indicating if the TransmissionChannel has received data since
    // the flag has last been read and reset.
    private final AtomicBoolean fHasReceivedFlag = new AtomicBoolean(false);

    // Flag indicating if the TransmissionChannel has received data since
    // the construction of this object.  Does not reset.
    private final AtomicBoolean fHasEverReceived = new AtomicBoolean(false);
    
    // Prefix applied to all logging messages.
    private final String fLogPrefix;
    
    // Set when a message has been put on the send queue outside of the normal
    // send path, so that OP_WRITE gets added to the selection key.
    private final AtomicBoolean fShouldAddWriteInterestOp = new AtomicBoolean(false);

    /**
     * Constructor.
     *
     * @param aUnreliableConnection the Connection instance that this
     *        TransmissionChannel handles
     * @throws PeerMessagingRuntimeException if the peer is unable to
     *         configure the passed-in Connection object to be in non-blocking
     *         mode
     */
    UnreliableTransmissionChannel(final Connection       aUnreliableConnection,
                        final ErrorHandler     aErrorHandler,
                        final RateLimiter      sIncomingRateLimiter,
                        final RateLimiter      sOutgoingRateLimiter,
                        final SessionProfilingListener aProfilingListener,
                        final int              aConnectionID) throws
        PeerMessagingRuntimeException {
    	
    	fLogPrefix = this.getClass().getSimpleName() + "-" + aConnectionID + " ";
    	
    	if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
    		Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Constructing for " + aUnreliableConnection);
    	}
        
        fErrorHandler = aErrorHandler;

        // fLock needs to be created before its write lock is taken below
        fLock = new ReentrantReadWriteLock();

        try {
            fLock.writeLock().lock();

            // Assigned under the write lock so that later readers taking the read lock see the
            // connection.
            fConnection = aUnreliableConnection;

            // A SelectableChannel has to be non-blocking before it can be registered with a
            // Selector.
            fConnection.getSelectableChannel().configureBlocking(false);
        } catch (IOException anIOException) {
            throw new PeerMessagingRuntimeException(
                "IOException caught while configuring " + fConnection +
                " to not block.", anIOException);
        } finally {
            fLock.writeLock().unlock();
        }
        
        fRemoteInstance = aUnreliableConnection.getRemoteInstance();
        
        // Create the queue for outgoing messages
        fSendQueue = new LinkedBlockingDeque<MessageHolderAndSequenceNumber>();
        
        // Create the queue holding received messages until a dispatcher is set.
        fReceiveQueue = new LinkedBlockingQueue<HeaderPayload>();
        
        fResumeIncompleteReads = aUnreliableConnection.mustResumeIncompleteReads();
        fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();
        fReadPending = false;
        
        fIncomingRateLimiter = sIncomingRateLimiter;
        fOutgoingRateLimiter = sOutgoingRateLimiter;
        
        fProfilingListener = aProfilingListener;
    }
    
    /**
     * Sets the flow controller and message handler used by this channel.
     * 
     * Should be called before either setDispatcher or handleSelect.
     * 
     * @param aRateLimiterHandler
     * @param aMessageHandler
     */
    void setFlowControllerAndMessageHandler(NetworkFlowController aRateLimiterHandler,
                                            MessageHandler aMessageHandler) {
        synchronized (fDispatchLock) {
            fRateLimiterHandler = aRateLimiterHandler;
            fMessageHandler = aMessageHandler;
        }
    }
    
    /**
     * Returns the Instance of the remote process.
     *
     * @return the Instance for the remote process
     */
    @Override
    public Instance getRemoteProcess() {
        return fRemoteInstance;
    }
    
    long getReconnectionTimeLimitMillis() {
        fLock.readLock().lock();
        try {
            return fConnection.getReconnectionTimeLimitMillis();
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    String getConnectionString() {
        fLock.readLock().lock();
        try {
            return fConnection.toString();
        } finally {
            fLock.readLock().unlock();
        }
    }
     
    void enqueueMessageForSending(final HeaderPayload aHeaderPayload,
                                  final long          aSequenceNumber,
                                  final boolean       aByPassRateLimiter) {
    	long lBytes = aHeaderPayload.totalBytes();
    	fTotalWriteBytes.addAndGet(lBytes);
        
        // The write byte count and SEND_ENQUEUED are recorded before the wait, so they include
        // messages dropped afterwards because of an interrupt or a close.
        notifyProfilingMessageEvent(SessionProfilingListener.MessageEventType.SEND_ENQUEUED, 
            aHeaderPayload.getLogID(), lBytes);

        // acquire the necessary permits before allowing the message to be queued
        final MessageHolder lMessageHolder;
        if(aByPassRateLimiter) {
            lMessageHolder = new RateLimiterBypassingMessageHolder(aHeaderPayload);
        } else {
            lMessageHolder = new RateLimitedMessageHolder(aHeaderPayload,
                fOutgoingRateLimiter);
        }
        if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
        	Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Sending message with UID: " + aHeaderPayload.getLogID() +
        			       ", bytes: " + lBytes + " to: " + getRemoteProcess());
        }
        
        // Waiting for outgoing permits happens outside fHasCloseBeenCalledLock, so a blocked
        // sender never delays close().
        try {
            fRateLimiterHandler.blockUntilIsAllowedToSend(lMessageHolder);
        } catch(InterruptedException anInterruption) {
        	Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Interrupted while waiting for rate limiter");        
        	
            // Returns any permits acquired before the interrupt, so an interrupted send does not
            // hold rate limiter capacity.
            lMessageHolder.releaseAcquiredPermits();
            // Restore the interrupt flag and get out.
            Thread.currentThread().interrupt();
            return;
        }
        
        // If the channel has been closed while waiting for permits, the
        // message is not enqueued. Checking and enqueueing happen under
        // fHasCloseBeenCalledLock so that close() cannot slip in between.
        boolean lOfferSucceededOrRateLimiterMessage;
        synchronized(fHasCloseBeenCalledLock) {
		    if(fHasCloseBeenCalled) {
		        if(Log.LOGGER.isLoggable(DistcompLevel.ONE)) {
		        	Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Transmission channel closed while " +
						            "waiting for rate limiter permits. " +
						            "Releasing permits, not enqueueing message, returning.");
		        }
				
				lMessageHolder.releaseAcquiredPermits();
				return;
			}
		    
		    // Messages bypassing the rate limiter go at the front of the line.
		    if(aByPassRateLimiter) {
		        // Bypassing messages go ahead of messages still waiting, but never ahead of the
		        // one being written. handleWrite keeps fNowSendingHolderAndSequence until that
		        // message is fully written.
		        lOfferSucceededOrRateLimiterMessage =
		            fSendQueue.offerFirst(new MessageHolderAndSequenceNumber(
		                lMessageHolder, aSequenceNumber));
		    } else {
		        lOfferSucceededOrRateLimiterMessage =
		            fSendQueue.offer(new MessageHolderAndSequenceNumber(
		                lMessageHolder, aSequenceNumber));
            }
		    
		    if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
		    	String lSequenceNumberString = aSequenceNumber == -1 ? "" :
		    		" with sequence number: " + Long.toString(aSequenceNumber);
		    	
		    	Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix +
		    			       "Enqueued message " +  lSequenceNumberString +
		    			       ", queue size now: " +
		    			       fSendQueue.size());
		    }
		}
        
        // The actual write happens in handleWrite when the selection key
        // reports OP_WRITE.
        assert lOfferSucceededOrRateLimiterMessage : "Unexpectedly failed to offer " +
            "message holder to fSendQueue";
    }
    
    void enqueueHeartbeat(MessageHolder aRateLimiterMessageHolder) {
        // Only sent when nothing else is queued. Any other outgoing message already shows the peer
        // that the connection is alive.
        if(fSendQueue.isEmpty()) {
            if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Sending heartbeat");
            }
            // Put it at the tail of the queue.
            fSendQueue.offer(new MessageHolderAndSequenceNumber(
                aRateLimiterMessageHolder, -1));
            
            // Set a flag indicating that the outgoing queue is not empty so
            // that OP_WRITE gets registered again.
            fShouldAddWriteInterestOp.set(true);
        } else if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix +
                "Skipping sending heartbeat, since there is already stuff on the " +
                "send queue");
        }
    }
    
    /**
     * Sends AckMessages by simply placing them at the front of the queue.
     * 
     * @param aRateLimiterMessageHolder
     */
    void enqueueAck(MessageHolder aRateLimiterMessageHolder) {
        // The sequence number -1 keeps acks out of getMessagesOnSendQueue.
        fSendQueue.offerFirst(new MessageHolderAndSequenceNumber(
            aRateLimiterMessageHolder, -1));
        fShouldAddWriteInterestOp.set(true);
    }

    /*
     * This method is identical to enqueueHeartbeat method above except for the
     * fact that a message is always sent.
     */
    void enqueueRateLimiterMessage(RateLimiterBypassingMessageHolder aRateLimiterMessage) {
        fSendQueue.offer(new MessageHolderAndSequenceNumber(aRateLimiterMessage, -1));
        fShouldAddWriteInterestOp.set(true);
    }
    
    private void notifyProfilingMessageEvent(SessionProfilingListener.MessageEventType aType, long aLogID,
        long aBytes) {
        if (fProfilingListener != null) {
            fProfilingListener.messageEvent(aType, aLogID, fRemoteInstance, aBytes);
        }
    }    

    /**
     * Decodes the received message and dispatches it on the dispatch
     * executor. Control messages are handled directly.
     * @param aRawHeaderPayload the object to decode and dispatch
     */
    private void dispatchOnExec(final HeaderPayload aRawHeaderPayload) {
        // The incoming permits are consumed without blocking, because the bytes have already been
        // read into memory. That pushes fIncomingRateLimiter toward its limit, so
        // isAllowedToReceive turns false and reading pauses until the handler releases the
        // permits: directly for control messages, or in the Runnable's finally block.
        synchronized (fDispatchLock) {
            assert fDispatcher != null : "No dispatcher!";
            assert fDispatchExec != null : "No executor!";

            // Capture the current dispatcher so that the Runnable uses the
            // same one even if setDispatcher is called in the meantime.
            final ChannelDispatcher<Message> theDispatcher = fDispatcher;
            
            final MessageHolder lOutgoingSequentialQueueHandler = new RateLimitedMessageHolder(
                aRawHeaderPayload, fIncomingRateLimiter);
            try {
                // Account for the received message with the incoming rate limiter.
                lOutgoingSequentialQueueHandler.consumePermitsWithoutBlocking();
                
                if (Messages.isControlMessage(aRawHeaderPayload)) {
                    final PmodeSerializable lPmodeSerializable = 
                        Messages.interpretCompletedMessage(aRawHeaderPayload);
                    fMessageHandler.handleControlMessage(lPmodeSerializable);
                    
                    lOutgoingSequentialQueueHandler.releaseAcquiredPermits();
                } else {
                    
                    // The dispatch is done on a separate thread so select() can get back to
                    // monitoring other connections immediately without having to wait for
                    // dispatch.
                    fDispatchExec.execute(new Runnable() {
                        @Override
                        public void run() {
                            final long dispatchedMessageSize;
                            try {
                                dispatchedMessageSize = aRawHeaderPayload.totalBytes();
                                final PmodeSerializable lPmodeSerializable =
                                    Messages.interpretCompletedMessage(aRawHeaderPayload);
                                // Read bytes are counted only here, on the dispatch thread, so
                                // control messages and messages that fail to decode before this
                                // point are not included in getTotalReadBytes.
                                fTotalReadBytes.addAndGet(dispatchedMessageSize);
                                fMessageHandler.handleMessage(lPmodeSerializable, theDispatcher,
                                    dispatchedMessageSize);
                                
                            } catch(Throwable t) {
                                Log.LOGGER.log(DistcompLevel.ZERO, fLogPrefix +
                                    "Error occurred during interpretation/dispatch", t);
                                fErrorHandler.readError(fRemoteInstance, t);
                            
                            } finally {
                                lOutgoingSequentialQueueHandler.releaseAcquiredPermits();
                            }
                        }
                    }, this);
                }
            } catch (final RejectedExecutionException aRejectedExecutionException) {
                Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "No executor for dispatch", aRejectedExecutionException);
                lOutgoingSequentialQueueHandler.releaseAcquiredPermits();

            } catch (final InvalidHeaderDataException anInvalidMessageException) {
                Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Invalid header data", anInvalidMessageException);
                lOutgoingSequentialQueueHandler.releaseAcquiredPermits();

            } catch (final IOException | ClassNotFoundException anException) {
                Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Unable to interpret message: " + anException);
                lOutgoingSequentialQueueHandler.releaseAcquiredPermits();
            }
        }
    }
    
    /**
     * Only called with fPartiallyReceivedMessage once it is complete, so the argument and the
     * field refer to the same object here.
     */
    private void dispatchOrQueue(final HeaderPayload aRawHeaderPayload) {
        
        // Synchronized with setDispatcher so that no message is left on the
        // receive queue once a dispatcher has been set.
        synchronized (fDispatchLock) {
            // With setDispatcher draining the queue under the same lock, once fDispatcher is
            // non-null the receive queue stays empty. Messages therefore reach the dispatcher in
            // arrival order.
            if (fDispatcher != null) {
                assert fReceiveQueue.isEmpty() : "Receive queue was non-empty after " +
                                                  "dispatcher had been set";
                dispatchOnExec(aRawHeaderPayload);
            } else {
                final boolean lOfferSuccessful = fReceiveQueue.offer(fPartiallyReceivedMessage);
                if (!lOfferSuccessful) {
                    Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + "Failed to enqueue a received message");
                    assert false : "Failed to enqueue a received message";
                }
            }
        }
    }
    
    private void dispatch(Message aMessage, ChannelDispatcher<Message> theDispatcher,
                          long aDispatchedMsgSize) throws IOException {
        if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
            Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "actual dispatch of " +
                    aMessage + " from: " + fRemoteInstance);
        }
        theDispatcher.dispatch(aMessage, fRemoteInstance, new MessageInfo(aDispatchedMsgSize));
    }
        
    @Override
    public void setDispatcher(final ChannelDispatcher<Message> aDispatcher,
            final SequentialExecutor anExecutor) {
        // The lock needs to be around the whole method so that no received
        // message lands on the receive queue after it has been drained.
        synchronized (fDispatchLock) {
            fDispatcher = aDispatcher;
            fDispatchExec = anExecutor;
            // Messages received before a dispatcher existed are dispatched first, oldest first,
            // with the new dispatcher and executor.
            while (!fReceiveQueue.isEmpty()) {
                dispatchOnExec(fReceiveQueue.remove());
            }
        }
    }

    @Override
    public synchronized boolean handleSelect() throws IOException, InvalidHeaderDataException {
        fLock.readLock().lock();
        try {
            return performHandleSelect();
        } finally {
            fLock.readLock().unlock();
        }
    }

    private boolean performHandleSelect() throws IOException, InvalidHeaderDataException {
    	
    	// If this key has been cancelled, there is nothing to do
    	if(!fSelectionKey.isValid()) {
    		return false;
    	}
    	
        boolean keepWriting = fSelectionKey.isValid() && fSelectionKey.isWritable();
        if (fResumeIncompleteReads) {
            // For connections that resume incomplete reads, a pending read survives select rounds
            // in which the key is not readable. Otherwise it simply follows the key's readiness.
            fReadPending |= fSelectionKey.isValid() && fSelectionKey.isReadable();
        } else {
            fReadPending = fSelectionKey.isValid() && fSelectionKey.isReadable();
        }
        
        // Keep track of how many things we've done so as not to hog the
        // selecting thread.
        boolean keepRunning = true;
        int channelOpCount = 0;
        
        while (keepRunning) {
            // Check whether the network flow control allows new messages to
            // be received.
            boolean isAllowedToRead = fRateLimiterHandler.isAllowedToReceive();
            
            // The connection can be closed by other threads (both from a local and remote call).
            // Therefore, we should always guard against such cases.
            if (fConnection.isOpen() && fSelectionKey.isValid() && fReadPending) {
            	if (isAllowedToRead) {
            	    // We do not want to call handleRead if we're not allowed to. Doing so could result
            	    // in posting a read that isn't restricted by the network flow controller.
            	    try {
                        // handleRead returns true when a complete message has
                        // been read, so there may be more to read.
                        fReadPending = handleRead();
                    } catch (final InvalidHeaderDataException anInvalidHeaderDataException) {
                        // After invalid header data the byte stream can no longer be split into
                        // messages, so the channel is closed before the exception is rethrown.
                        Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix +
                            "Detected invalid message header data. Closing " +
                            "Connection and TransmissionChannel",
                            anInvalidHeaderDataException);
                        close();
                        throw anInvalidHeaderDataException;
                    }
            	}
                // Counted even when reading was refused. Without this, a pending read blocked by
                // flow control would keep keepRunning true and spin without limit; with it, the
                // loop ends after 20 passes.
                ++channelOpCount;
            }
            
            if (fConnection.isOpen() && fSelectionKey.isValid() && keepWriting) {
                keepWriting = handleWrite();
                ++channelOpCount;
            }
            // Stops once neither side has work, or as soon as another thread closes the connection
            // or cancels the key.
            keepRunning = (fReadPending || keepWriting) && fConnection.isOpen() && fSelectionKey.isValid();
            if (keepRunning && channelOpCount>=MAX_NUM_READS_OR_WRITES_PER_SELECT) {
                // return true if reads can be resumed and a read is still pending
                return fResumeIncompleteReads ? fReadPending : false;
            }
        }
        return false;
    }
    
    @Override
    public void close() throws IOException {
    	
    	// Setting the flag under this lock before the queue is walked means no message can be
    	// enqueued after this point. Every holder still on the queue therefore gets its permits
    	// released below.
    	synchronized (fHasCloseBeenCalledLock) {
    		final Level logDegree;
    		// close() may run more than once, for example from detectEndOfFile and from a caller.
    		// Repeated calls log at a finer level, and releasing permits again is ignored by the
    		// holders.
    		if (fHasCloseBeenCalled) {            
    			logDegree = DistcompLevel.FIVE;
    		} else {
    			logDegree = DistcompLevel.FOUR;
    		}

    		if(Log.LOGGER.isLoggable(logDegree)) {
    			Log.LOGGER.log(logDegree, fLogPrefix + "Closing " + this);
    		}
    		
    		fHasCloseBeenCalled = true;
    	}

        // Also covers the message being written, because it stays on fSendQueue until fully
        // written.
        for (MessageHolderAndSequenceNumber lEnqueuedMessageHandler : fSendQueue) {
            lEnqueuedMessageHandler.getMessageHolder().releaseAcquiredPermits();
        }
    	
    	fLock.readLock().lock();
        try {
            // Cancel the SelectionKey, then close the connection
            fSelectionKey.cancel();
                
            fConnection.close();
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public boolean shouldReregister() {
        return false;
    }
    
    @Override
    public boolean shouldAddWriteInterestOp() {
        // Returns the flag and resets it.
        return fShouldAddWriteInterestOp.getAndSet(false);
    }
    
    @Override
    public long getTotalReadBytes() {
    	return fTotalReadBytes.get();
    }
    
    @Override
    public long getTotalWriteBytes() {
    	return fTotalWriteBytes.get();
    }
    
    
    //
    //  Low-level read/write stuff
    //
    
    private void detectEndOfFile(final long            aBytesReadCount) throws
        IOException {
        
        // A count of -1 means the peer closed its end of the stream. The channel is closed before
        // the exception so that nothing further is read or written on it.
        if (aBytesReadCount == -1) {
        	if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
        		Log.LOGGER.log(DistcompLevel.FIVE, fLogPrefix + "Read -1: EOF for connection " + fConnection);
        	}
            
            close();
            throw new EOFException("EOF while reading from " + fConnection);
        }
    }
    
    private void logDataRead(long aBytesReadCount, long aMessageID) {
    	if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
    		Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Reading into message UID: " +
    				                 aMessageID + ", from: " + getRemoteProcess() +
    				                 ", bytes: " + aBytesReadCount);
    	}
    }

    /**
     * Reads the data and returns the number of bytes read.
     * @param buf
     * @param aMessageID
     * @return the number of bytes read.
     * @throws IOException
     */
    private long readFromChannel(final ByteBuffer buf, long aMessageID) throws IOException {
        
        final long lReadCount = fConnection.read(buf);
        
        if (lReadCount > 0) {
            fHasReceivedFlag.set(true);
            fHasEverReceived.set(true);
        }
        
        logDataRead(lReadCount, aMessageID);
        detectEndOfFile(lReadCount);
        
        return lReadCount;
    }
    
    /**
     * Preserves the buffer limits while executing the contained read operation.
     * 
     * @param buffers
     * @param aMessageID
     * @return the number of bytes read.
     * @throws IOException
     */
    private long readFromChannel(final ByteBuffer[] buffers, long aMessageID) throws IOException {
        // Passing Integer.MAX_VALUE lowers no limit unless the buffers together hold more than
        // that. The save and restore in finally still bring back every limit whatever the read
        // outcome.
        int[] iPreviousBufferLimits = iLimitBuffers(buffers, Integer.MAX_VALUE);
        try {
            final long lReadCount = fConnection.read(buffers);

            if (lReadCount > 0) {
                fHasReceivedFlag.set(true);
                fHasEverReceived.set(true);
            }

            logDataRead(lReadCount, aMessageID);
            detectEndOfFile(lReadCount);

            return lReadCount;
        } finally {
            iRestoreBufferLimits(buffers, iPreviousBufferLimits);
        }
    }
    
    private static ByteBuffer[] handleArr2BufArr(
        final ByteBufferHandle[] aByteBufferHandleArray) {
        
        final ByteBuffer[] lByteBufferArray =
                new ByteBuffer[aByteBufferHandleArray.length];
        
        for (int i = 0; i < aByteBufferHandleArray.length; ++i) {
            lByteBufferArray[i] = aByteBufferHandleArray[i].get();
        }
        
        return lByteBufferArray;
    } 
    
    /**
     * Reads from the connection into the partially received message. When
     * the message has been completely received, it is dispatched or queued.
     * 
     * When called to read a new message, this method may only be called if
     * fRateLimiterHandler.isAllowedToReceive() returns true.
     * 
     * @return true if a complete message has been read, false otherwise.
     * @throws IOException
     * @throws InvalidHeaderDataException
     */
    private boolean handleRead() throws IOException, InvalidHeaderDataException {
        
        /**
         * Whether the header of the current message has been completely read.
         */
        boolean newHeaderReceived = fPartiallyReceivedMessage.isHeaderCompletelyTransmitted();
        /**
         * Whether the header had already been completely read before this
         * call.
         */
        boolean alreadyReceivedHeader = newHeaderReceived;
        
        // A header cut short by the read leaves newHeaderReceived false. The method then returns
        // false, and the partial header is kept in fPartiallyReceivedMessage for the next call.
        if (!newHeaderReceived) {
        	if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
        		Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Attempting to read a header");
        	}
            final ByteBuffer headerBuffer = fPartiallyReceivedMessage.getHeaderMessage().get();
            readFromChannel(headerBuffer, fPartiallyReceivedMessage.getLogID());
            
            if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
            	Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Completed reading a header");
            }
            
            // Set the flag (to avoid reading the same header again later)
            if(fPartiallyReceivedMessage.isHeaderCompletelyTransmitted()) {

                notifyProfilingMessageEvent(SessionProfilingListener.MessageEventType.RECEIVE_STARTED,
                    fPartiallyReceivedMessage.getLogID(), fPartiallyReceivedMessage.totalBytes());
                
                // Must run before getPayloadMessages is read below, because the payload buffers
                // are set up from the completed header.
                Messages.configurePayload(fPartiallyReceivedMessage);
                newHeaderReceived = true;
            }
        }
        
        if (newHeaderReceived) {
        	if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Attempting to read the payload");
        	}
        	
        	final ByteBuffer[] payloadBuffers = handleArr2BufArr(
                fPartiallyReceivedMessage.getPayloadMessages());

        	long byteCountRead = readFromChannel(payloadBuffers,
                fPartiallyReceivedMessage.getLogID());
        	
	        /*
	         * If the header has just been read but no payload data is
	         * available yet, keep retrying the read for up to 5 ms, sleeping
	         * 1 ms between attempts.
	         */
	        if (byteCountRead == 0 && !alreadyReceivedHeader) {
	            long startTimeMillis = System.currentTimeMillis();
	            while (byteCountRead == 0 && (System.currentTimeMillis() < startTimeMillis+5)) {
	                try {
	                    Thread.sleep(1);
	                } catch (InterruptedException e) {
	                    // Restores the interrupt flag and stops polling. The unread payload is
	                    // picked up on a later call.
	                    Thread.currentThread().interrupt();
	                    break;
	                }
	                // readFromChannel throws on end of stream instead of returning -1, so this sum
	                // only ever adds counts of zero or more.
	                byteCountRead += readFromChannel(payloadBuffers, fPartiallyReceivedMessage.getLogID());
	            }
	        }
            
        	if (fPartiallyReceivedMessage.isPayloadCompletelyTransmitted()) {
        	    if (Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
        	        Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix +
        	            "Finished reading message with UID: " +
        	            fPartiallyReceivedMessage.getLogID() +
        	            ", bytes: " + fPartiallyReceivedMessage.totalBytes());
        	    }

        	    notifyProfilingMessageEvent(SessionProfilingListener.MessageEventType.RECEIVE_COMPLETED,
        	        fPartiallyReceivedMessage.getLogID(), fPartiallyReceivedMessage.totalBytes());
        	    dispatchOrQueue(fPartiallyReceivedMessage);

        	    /* After fPartiallyReceivedMessage has been queued, we reference a fresh
        	     * instance.
        	     */
        	    fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();

        	    // A complete message has been read; there may be more data.
        	    return true;
        	} else {
        	    if (Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
        	        Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Have not read the payload");
        	    }
        	}
        }
        return false;
    }
    
    /**
     * Temporarily limits the buffers so that at most aByteCount bytes,
     * counted from their current positions, remain across all of them.
     * 
     * @param aBufferArray the buffers to limit
     * @param aByteCount the total number of requested bytes
     * @return the previous limit of each buffer in aBufferArray in the order
     *         they were passed in. <b>Note this is the LIMIT, not the
     *         remaining.</b> -1 means there was nothing remaining in the
     *         buffer.
     */
    private int[] iLimitBuffers(final ByteBuffer[] aBufferArray,
            final int aByteCount) {
        // A buffer with nothing remaining is recorded as -1 and left untouched.
        // iRestoreBufferLimits skips it accordingly.
        final int bufCount = aBufferArray.length;
        final int[] previousLimits = new int[bufCount];
        int remainingBytesToLimit = aByteCount;
        for (int i = 0; i < bufCount; ++i) {
            if (aBufferArray[i].hasRemaining()) {
                final long currPos = aBufferArray[i].position();
                // currPos is a long, so currPos plus remainingBytesToLimit cannot overflow even
                // with Integer.MAX_VALUE. Once the budget reaches zero, later buffers are limited
                // at their current position and take no bytes.
                final long newLim = Math.min(currPos+remainingBytesToLimit,
                        aBufferArray[i].limit());
                assert newLim <= Integer.MAX_VALUE : "newLim must fit into an 'int'";
                remainingBytesToLimit -= newLim-currPos;
                // Remember the original limit so it can be restored.
                previousLimits[i] = aBufferArray[i].limit();
                aBufferArray[i].limit((int)newLim);
            } else {
                previousLimits[i] = -1;
            }
        }
        return previousLimits;
    }
    
    private void iRestoreBufferLimits(final ByteBuffer[] aBufferArray,
            final int[] aPreviousLimits) {
        for (int i = 0, buffCount = aBufferArray.length; i < buffCount; ++i) {
            if (aPreviousLimits[i] != -1) {
                aBufferArray[i].limit(aPreviousLimits[i]);
            }
        }
    }
    
    
    /**
     * Writes (part of) the message at the head of the send queue.
     * @return true if there is more to write, false otherwise.
     * @throws IOException
     */
    private boolean handleWrite() throws IOException {
        if (fNowSendingHolderAndSequence == null) {
            fNowSendingHolderAndSequence = fSendQueue.peek();
        }
        
        // The queue is empty, so OP_WRITE is dropped to stop the selector reporting writability
        // with nothing to send. The enqueue paths that set fShouldAddWriteInterestOp are what get
        // it added back.
        if (fNowSendingHolderAndSequence == null) {
        	if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "removeInterestOps(SelectionKey.OP_WRITE) for " + fConnection);
        	}
            removeInterestOps(SelectionKey.OP_WRITE);
            return false;
        }
        
        final MessageHolder lMessageHandler = fNowSendingHolderAndSequence.getMessageHolder();
        final HeaderPayload lHeaderPayload = lMessageHandler.getHeaderPayload();
        
        final ByteBuffer[] lNowMsg =
                handleArr2BufArr(lHeaderPayload.getAllMessages());
        
        // A header buffer still at position zero means no byte of this message has been written
        // yet, so SEND_STARTED is reported once per message, not once per partial write.
        final boolean lNewMessage = lNowMsg[0].position() == 0;
        if(lNewMessage) {
            notifyProfilingMessageEvent(SessionProfilingListener.MessageEventType.SEND_STARTED,
                    lHeaderPayload.getLogID(), lHeaderPayload.totalBytes());
        }
        
        // Write at most 3 MiB per call.
        final int[] previousLimits = iLimitBuffers(lNowMsg, 3 * 1024 * 1024);
        final long lBytesWritten;
        try {
            lBytesWritten = fConnection.write(lNowMsg);
            
            if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
            	Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Write: " + lBytesWritten + " to: " + fConnection);
            }
        } finally {
            
            iRestoreBufferLimits(lNowMsg, previousLimits);
        }
        
        if (lHeaderPayload.isPayloadCompletelyTransmitted()) {

        	notifyProfilingMessageEvent(SessionProfilingListener.MessageEventType.SEND_COMPLETED,
                    lHeaderPayload.getLogID(), lHeaderPayload.totalBytes());

        	// Free the payload buffers of the sent message
        	final ByteBufferHandle[] lByteBufferHandleArray = lHeaderPayload.getPayloadMessages();
        	for(ByteBufferHandle lHandle : lByteBufferHandleArray) {
        		lHandle.free();
        	}
        	
        	// We're done with this message; the next one is taken from the
        	// queue on the next call
	        fSendQueue.remove(fNowSendingHolderAndSequence);
	            
	        fNowSendingHolderAndSequence = null;
	        lMessageHandler.releaseAcquiredPermits();
	            
	        if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
	        	Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Finished sending message" +
	        			       " with UID: " + lMessageHandler.getHeaderPayload().getLogID());
	        }
            // Reports whether another message is waiting. After a partial write, true is returned
            // below so the loop keeps writing the same message.
            return !fSendQueue.isEmpty();
        }
        return true;
    }
    
    //
    //  Adapting to Selectors
    //
    
    @Override
    public void enqueueMessageForSending(final Message aMessage)
            throws IOException {
    	
    	if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
    		Log.LOGGER.log(DistcompLevel.SIX, fLogPrefix + "Enqueueing message " + aMessage + " " +
    				                 aMessage.getClass().getSimpleName());
    	}
        final HeaderPayload lHeaderPayload = Messages.createHeaderPayloadForSend(aMessage);
        enqueueMessageForSending(lHeaderPayload, -1, false);
    }
    
    @Override
    public void registerWithSelector(final Selector aSelector,
            final int anOperations, final Object aObject)
            throws ClosedChannelException {
        
        // To register with the selector, we need an exclusive hold
        fLock.writeLock().lock();
        try {
            // Register with the selector, saving the returned SelectionKey
            fSelectionKey = fConnection.getSelectableChannel().register(aSelector,
                    anOperations, aObject);
            
            // With assertions disabled an invalid key is only logged; performHandleSelect then
            // returns false while the key stays invalid.
            boolean signalFailure = !fSelectionKey.isValid();
            if (signalFailure) {
            	final String lErrorMessage = "Invalid selection key " + fSelectionKey + 
            	    " returned from registering " + fConnection;
            	Log.LOGGER.log(DistcompLevel.TWO, fLogPrefix + lErrorMessage);
            	assert fSelectionKey.isValid() : lErrorMessage;
            }
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public void addInterestOps(int interestOps) {
        fLock.readLock().lock();
        try {
            // The read lock is enough, because fSelectionKey is only reassigned under the write
            // lock.
            fSelectionKey.interestOps(fSelectionKey.interestOps() | interestOps);
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    private void removeInterestOps(int interestOps) {
        fLock.readLock().lock();
        try {
            fSelectionKey.interestOps(fSelectionKey.interestOps() & ~interestOps);
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    void cancelSelectionKey() {
    	fLock.readLock().lock();
        try {
            fSelectionKey.cancel();
        } finally {
            fLock.readLock().unlock();
        }
    }
    
    synchronized void replaceConnection(Connection aConnection) {
        
        // To replace it, we need an exclusive hold
        fLock.writeLock().lock();
        try {        	
        	if (Log.LOGGER.isLoggable(DistcompLevel.THREE)) {
        		Log.LOGGER.log(DistcompLevel.THREE, fLogPrefix + "Replacing : " 
        				+ fConnection + " with: " + aConnection);
        	}
            
            // handleSelect cannot run concurrently, because this method is synchronized like
            // handleSelect and also holds the write lock.
            fConnection = aConnection;
            try {
                fConnection.getSelectableChannel().configureBlocking(false);
            } catch (IOException anIOException) {
                throw new PeerMessagingRuntimeException(
                        "IOException caught while configuring " + fConnection +
                        " to not block.", anIOException);
            }
	        
	        // discard the partially received message
	        fPartiallyReceivedMessage = Messages.createHeaderPayloadForReceive();
	        fReadPending = false;
            
            // Drop the message that was being sent.
            if (fNowSendingHolderAndSequence != null) {
                fSendQueue.remove(fNowSendingHolderAndSequence);
                fNowSendingHolderAndSequence.getMessageHolder().releaseAcquiredPermits();
                fNowSendingHolderAndSequence = null;
            }
        } finally {
            fLock.writeLock().unlock();
        }
    }
    
    /**
     * Forwards a write error to fErrorHandler.writeError.
     * @param anIOE
     */
    void writeErrorWithErrorHandler(IOException anIOE) {
    	fErrorHandler.writeError(fRemoteInstance, anIOE);
    }
    
    boolean getAndResetHasReceived() {
        return fHasReceivedFlag.getAndSet(false);
    }

    boolean getHasEverReceived() {
        return fHasEverReceived.get();
    }
    
    /**
     * Returns a set containing the sequence numbers of messages that are on the
     * send queue.
     */
    Set<Long> getMessagesOnSendQueue() {
        Set<Long> lPendingResends = new HashSet<Long>();
        
        // Iteration over a LinkedBlockingDeque is weakly consistent, so this set is a snapshot
        // that may miss concurrent changes. It includes the message currently being written.
        for(MessageHolderAndSequenceNumber lMessageHolderAndSequence : fSendQueue) {
        	long lSequence = lMessageHolderAndSequence.getSequenceNumber();
            
            if (lSequence != -1) {
                lPendingResends.add(lSequence);
            }
        }
        
        return lPendingResends;
    }
    
    void removeRateLimiterListener(RateLimiterListener aListener) {
        fIncomingRateLimiter.removeListener(aListener);
    }
    
    NetworkFlowController getNewUnreliableFlowController() {
        return new UnreliableFlowController();
    }
    
    private class UnreliableFlowController implements NetworkFlowController {

        @Override
        public boolean isAllowedToReceive() {

            // Reading pauses while the incoming limiter is over its limit. It resumes as
            // dispatched messages release their permits.
            return !fIncomingRateLimiter.isLimitExceeded();

        }

        @Override
        public void blockUntilIsAllowedToSend(MessageHolder aMessageHolder) {
            aMessageHolder.acquireNecessaryPermits();
        }
    }
    
    MessageHandler getNewUnreliableMessageHandler() {
        return new UnreliableMessageHandler();
    }
    
    private class UnreliableMessageHandler implements MessageHandler {

        @Override
        public void handleMessage(PmodeSerializable aResult, ChannelDispatcher<Message> aDispatcher,
                long aDispatchedMsgSize) throws Exception {
            // Reliability messages must not be received in unreliable mode.
            if (aResult instanceof AckableMessage || (aResult instanceof AckMessage) ||
                (aResult instanceof HeartbeatMessage) || (aResult instanceof RateLimiterMessage)) {
                
                Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Received reliability message: " +
                        aResult.getClass().getSimpleName() + " in unreliable mode. This " +
                        "should never happen");
                assert false;
            }
            
            // A result that is not a Message is dropped without any log entry.
            if (aResult instanceof Message) {
                dispatch((Message) aResult, aDispatcher, aDispatchedMsgSize);
            }
        }

        @Override
        public void handleControlMessage(PmodeSerializable aControlMessage) {
            
        	Log.LOGGER.log(DistcompLevel.ONE, fLogPrefix + "Received reliability message: " +
                    aControlMessage.getClass().getSimpleName() + " in unreliable mode. This " +
                    "should never happen");
            assert false;
        }
        
    }

    /**
     * equals is not overridden, so fSendQueue.remove matches this exact instance only.
     */
    private static final class MessageHolderAndSequenceNumber {
    	
    	private final MessageHolder fMessageHolder;
    	private final long          fSequenceNumber;
    	
    	MessageHolderAndSequenceNumber(final MessageHolder aMessageHolder,
                                       final long          aSequenceNumber) {
    	
    		fMessageHolder = aMessageHolder;
    		fSequenceNumber = aSequenceNumber;
    	}
    	
    	MessageHolder getMessageHolder() {
    		return fMessageHolder;
    	}
    	
    	long getSequenceNumber() {
    		return fSequenceNumber;
    	}
    }

    private static class RateLimitedMessageHolder implements MessageHolder {
    
        private final HeaderPayload                fHeaderPayload;
        private final int                          fHeapKb;
        private final int                          fDirectKb;
        private final RateLimiter                  fRateLimiter;
        private AtomicLong                         fAcquisitionTime;
        private AtomicBoolean                      fHasPermitsToRelease;

        RateLimitedMessageHolder(final HeaderPayload aHeaderPayload,
                                 final RateLimiter   aRateLimiter) {
            
            fHeaderPayload = aHeaderPayload;
            fRateLimiter = aRateLimiter;
            // The sizes are computed once, so acquire, consume and release always use the same
            // amounts for one message.
            fHeapKb = fHeaderPayload.heapKBytes();
            fDirectKb = fHeaderPayload.directKBytes();
            fAcquisitionTime = new AtomicLong(-1l);
            fHasPermitsToRelease = new AtomicBoolean(false);
        }

        @Override
        public HeaderPayload getHeaderPayload() {
            return fHeaderPayload;
        }

        @Override
        public void acquireNecessaryPermits() {
            if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                Log.LOGGER.log(DistcompLevel.FIVE, "Permit acquisition: heap: " + fHeapKb +
                        "direct: " + fDirectKb);
            }

            fRateLimiter.waitToConsume(fHeapKb, fDirectKb);

            fAcquisitionTime.set(System.currentTimeMillis());
            fHasPermitsToRelease.set(true);
        }
        
        @Override
        public void releaseAcquiredPermits() {
            // Makes release idempotent, and a no-op before any acquisition. close() and
            // handleWrite may both release the same holder, and a second release would hand the
            // RateLimiter permits it never gave out.
            if(!fHasPermitsToRelease.compareAndSet(true, false)) {
                if(Log.LOGGER.isLoggable(DistcompLevel.FIVE)) {
                    Log.LOGGER.log(DistcompLevel.FIVE, "Ignoring permit release (already released): " +
                            " heap: " + fHeapKb + " direct: " + fDirectKb);
                }
                // The permits have already been released; releasing again
                // would over-release the RateLimiter.
                return;
            }
            
            if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                final long lElapsedTime = System.currentTimeMillis() - fAcquisitionTime.get();
                Log.LOGGER.log(DistcompLevel.SIX, "Message size: " + (fHeapKb + fDirectKb) + " Kb dealt with " +
                		"in " + lElapsedTime + " ms");
            }
            
            fRateLimiter.release(fHeapKb, fDirectKb);
            fHasPermitsToRelease.set(false);
        }

        @Override
        public void consumePermitsWithoutBlocking() {
            if(Log.LOGGER.isLoggable(DistcompLevel.SIX)) {
                Log.LOGGER.log(DistcompLevel.SIX, "Non-blocking permit acquisition: " +
                                "heap: " + fHeapKb + " direct: " + fDirectKb);
            }

            fRateLimiter.consume(fHeapKb, fDirectKb);
            fAcquisitionTime.set(System.currentTimeMillis());
            fHasPermitsToRelease.set(true);
        }
    }
    
    /**
     * Does not bother with the acquisition and release of permits. Every
     * permit method here does nothing. The header payload is just kept
     * as-is and returned when queried.
     */
    static class RateLimiterBypassingMessageHolder implements MessageHolder {
        
        final private HeaderPayload fHeaderPayload;
        
        RateLimiterBypassingMessageHolder(HeaderPayload aHeaderPayload) {
            fHeaderPayload = aHeaderPayload;
        }
        
        @Override
        public void acquireNecessaryPermits() {
            // Do nothing.
        }
        
        @Override
        public void releaseAcquiredPermits() {
            // Do nothing.
        }

        @Override
        public void consumePermitsWithoutBlocking() {
            // Do nothing.
        }        
        
        @Override
        public HeaderPayload getHeaderPayload() {
            return fHeaderPayload;
        }
    }

    interface MessageHolder {
        
        void acquireNecessaryPermits();

        void releaseAcquiredPermits();

        void consumePermitsWithoutBlocking();

        HeaderPayload getHeaderPayload();
    }

    //
    //  Instance vars
    //
    private Connection      fConnection;
    /**
     * Null until registerWithSelector runs. handleSelect, close and the interest-op methods
     * dereference it, so registration has to come first.
     */
    private SelectionKey    fSelectionKey;
    
    /**
     * Outputs the log prefix and the connection string. The connection
     * string is read under the read lock because fConnection can be replaced.
     */
    @Override
    public String toString() {
        // Safe to call from close(), which takes the read lock only after fHasCloseBeenCalledLock,
        // while no path takes these locks in the reverse order.
        return fLogPrefix + '{' +
            "fConnection=" + getConnectionString() +
            '}';
    }
}
