package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * InputStream that accepts a stream of StreamSegment objects. Ensures the
 * segments coming in are passed in the correct order (based on the sequence
 * number) and stitches together the stream data.
 * <p/>
 * Assumes that the first sequence number is 0 and steps up by 1 each segment.
 * Also assumes that only one thread will read data from this.
 */
public class StreamSegmentInputStream extends InputStream
{
    private final MatchingQueue fQueue;
    private final EoFListener fEoFListener;
    private final String fLogId;
    /**
     * One lock guards the current segment, its byte stream and the EoF flag. It must be reentrant,
     * because lockedRead holds it while calling nextStreamSegment, getNextSequenceNumber and
     * itself.
     */
    private final Lock fLock = new ReentrantLock();

    // these are the object that are used to return the data.
    // new values of these will replace the existing ones.
    private StreamSegment fCurrentStreamSegment = null;
    /**
     * Null until the first segment is taken; read() and available() both treat null as meaning no
     * segment has been consumed yet.
     */
    private ByteArrayInputStream fByteArrayInputStream = null;

    private boolean fIsAtEoF = false;

    public StreamSegmentInputStream(String logName)
    {
        // The trailing ": " makes log lines read as "name: message".
        fLogId = logName + ": ";
        // Without a listener, end of stream can only be seen through isAtEoF() or a -1 from
        // read().
        fEoFListener = null;
        fQueue = new MatchingQueue(new StreamSegment.StreamSegmentComparator(), fLogId);
    }

    public StreamSegmentInputStream(String logName, EoFListener input)
    {
        fLogId = logName + ": ";
        fEoFListener = input;
        fQueue = new MatchingQueue(new StreamSegment.StreamSegmentComparator(), fLogId);
    }
    
    /**
     * Called by the producer side. Segments may arrive in any order and wait in the queue until
     * their number is due; this never waits for the reader.
     */
    public void putStreamSegment(StreamSegment segment)
    {
        Log.LOGGER.finest(fLogId + "put " + segment);
        fQueue.put(segment);       
        Log.LOGGER.finest(fLogId + "put " + segment + " finished");
    }

    public boolean isAtEoF()
    {
        fLock.lock();
        try {
            return fIsAtEoF;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Numbering starts at 0 and steps by 1, so after segment 4 this returns 5.
     */
    private long getNextSequenceNumber()
    {
        fLock.lock();
        try {
            if (fCurrentStreamSegment == null)
            {
                return 0;
            }
            else
            {
                return fCurrentStreamSegment.getSegmentNumber() + 1;
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Waits for the next appropriately-numbered segment to arrive.
     * Updates the local data holders.
     * 
     * @throws InterruptedException
     */
    private void nextStreamSegment()
        throws InterruptedException
    {
        fLock.lock();
        try {
            // Blocks, while holding this stream's lock, until the exact next number is at the
            // queue head; isAtEoF() and available() wait on the lock meanwhile.
            fCurrentStreamSegment = fQueue.takeExpected(getNextSequenceNumber());
            // Each segment gets a fresh byte stream starting at its first byte.
            fByteArrayInputStream = new ByteArrayInputStream(fCurrentStreamSegment.getStreamContents());
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns the next byte of data from this stream.
     * Will block until that data is available or EoF is reached.
     * 
     * @see java.io.InputStream#read()
     */
    public int read()
        throws IOException
    {
        try {
            return lockedRead();
        } catch (InterruptedException ex) {
            // The interrupt surfaces as an InterruptedIOException so callers of InputStream see an
            // IOException; the original is kept as the cause.
            throw new InterruptedIOStreamSegmentInputException(ex);
        } finally {
            // This runs after every read, including each one made after end of stream, so the
            // listener is notified on every such read, not just once. The lock is already released
            // here.
            if (isAtEoF() && fEoFListener != null) {
                fEoFListener.reachedEoF();
            }
        }
    }

    /**
     * @see I18n format message for a stream segment interrupted.
     */
    private static final class InterruptedIOStreamSegmentInputException extends I18nStreamInterruptedIOException
    {
        InterruptedIOStreamSegmentInputException(InterruptedException exception)
        {
            // The plain and the localized message use the same message ID.
            this.initCause(exception);
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new remote.StreamSegmentInputInterrupted();
        }
        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new remote.StreamSegmentInputInterrupted();
        }
    }

    private int lockedRead()
        throws IOException, InterruptedException
    {
        fLock.lock();
        try {
            // The first read blocks until segment 0 arrives.
            if (fByteArrayInputStream == null)
            {
                // need to wait for first segment
                nextStreamSegment();
            }
            int nextByte = fByteArrayInputStream.read();
            // A -1 here means only this segment is used up, not the whole stream.
            if (nextByte != -1)
            {
                // there was a next byte for this segment - return it
                return nextByte;
            }

            // Only the segment flagged as last ends the stream; an empty last segment gives -1 at
            // once.
            if (fCurrentStreamSegment.isLastSegment())
            {
                Log.LOGGER.finest(fLogId + "reached end of last segment, returning " + nextByte);
                // there will be no more segments to read
                fIsAtEoF = true;
                return nextByte;
            }

            // no more data left for this segment - go to next one
            Log.LOGGER.finest(fLogId + "reached end of a segment");

            // Segments with empty contents are skipped by the recursion; each one adds a stack
            // frame and a lock hold.
            nextStreamSegment();
            // we are now presumably at a position to read good data
            return lockedRead();
            // recursive so that if the next segment is also empty
            // we'll keep going until we find data
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns the number of available bytes if any segments have arrived.
     * Otherwise returns 0 immediately.
     */
    public int available()
    {
        // Never blocks: it uses pollExpected rather than takeExpected.
        int availableBytes = 0;  // assume no data available unless told otherwise
        fLock.lock();
        try {
            // Advance only before the first segment, or when the current segment is drained and is
            // not the last; a drained last segment keeps reporting 0.
            if (fByteArrayInputStream == null
                || (fByteArrayInputStream.available() == 0
                    && fCurrentStreamSegment != null
                    && !fCurrentStreamSegment.isLastSegment()))
            {
                // there is no data left in the current BAIS and
                // we may have a next segment
                StreamSegment nextSegment = fQueue.pollExpected(getNextSequenceNumber());
                // If the expected number is not at the head yet, the drained stream is kept and 0
                // is reported.
                if (nextSegment != null) {
                    fCurrentStreamSegment = nextSegment;
                    fByteArrayInputStream = new ByteArrayInputStream(fCurrentStreamSegment.getStreamContents());
                }
            }

            if (fByteArrayInputStream != null) {
                // Counts only the current segment, even when later ones are already queued.
                availableBytes = fByteArrayInputStream.available();
            }
            if (availableBytes > 0) {
                Log.LOGGER.finest(fLogId + "available() reported " + availableBytes);
            }
        } finally {
            fLock.unlock();
        }
        return availableBytes;
    }
    
    /**
     * Thread-safe, lock-minimizing
     * blocking queue for StreamSegment.
     */
    private static final class MatchingQueue
    {
        /**
         * The head is compared with the expected number, so the comparator must put the lowest
         * segment number first.
         */
        private final PriorityBlockingQueue<StreamSegment> fQueue;
        private final String fLogId;
        private final Lock fLock = new ReentrantLock();
        /**
         * Every waiter uses this single condition; put signals all of them so each re-checks the
         * head.
         */
        private final Condition fEnqueued = fLock.newCondition();  // use this condition for ALL uses.

        MatchingQueue(Comparator<StreamSegment> comparator, String logName)
        {
            fLogId = logName;
            // Initial capacity 1 only; the queue grows without bound.
            fQueue = new PriorityBlockingQueue<StreamSegment>(1, comparator);
        }

        void put(StreamSegment segment)
        {
            Log.LOGGER.finest(fLogId + "start of put " + segment);
            fLock.lock();
            try {
                Log.LOGGER.finest(fLogId + "put " + segment + " got lock");
                // Segments are accepted without checking their number, so duplicates can be
                // queued.
                fQueue.put(segment);
                // Signalled under the lock, so a taker cannot miss it between checking the head
                // and waiting.
                fEnqueued.signalAll();
                Log.LOGGER.finest(fLogId + "put " + segment + ". peek shows " + fQueue.peek());
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Blocking take that waits forever until a segment with the
         * expected sequence number appears.
         * 
         * @param sequenceNumber  the expected sequence number.
         * @return  the arriving StreamSegment
         * @throws InterruptedException  if interrupted while waiting
         */
        StreamSegment takeExpected(long sequenceNumber)
            throws InterruptedException
        {
            fLock.lock();
            try {
                StreamSegment segment;
                // The loop re-checks after every wake-up, because a put may have added a segment
                // other than the expected one.
                do {
                    segment = takeMatch(sequenceNumber);
                    if (segment == null) {
                        // Called with the lock held, so no put can slip in between the failed
                        // match and the wait.
                        awaitEnqueue();
                    }
                } while (segment == null);
    
                return segment;
            } finally {
                fLock.unlock();
            }
        }
        /**
         * Non-blocking poll that will either return the next
         * StreamSegment or null.
         * 
         * @param sequenceNumber  the expected sequence number.
         * @return  the next StreamSegment or null
         */
        StreamSegment pollExpected(long sequenceNumber)
        {
            fLock.lock();
            try {
                return pollMatch(sequenceNumber);
            } finally {
                fLock.unlock();
            }
        }

        private StreamSegment takeMatch(long sequenceNumber)
            throws InterruptedException
        {
            fLock.lock();
            try {
                // All changes to the queue happen under fLock, so the head peeked here is still
                // there when it is taken.
                StreamSegment head = fQueue.peek();
                Log.LOGGER.finest(fLogId + "peeked " + head + ", expecting number " + sequenceNumber);
                if (head == null)
                {
                    // no head, no match.
                    return null;
                }
                else if (head.getSegmentNumber() == sequenceNumber) 
                {
                    // found an arrival.
                    StreamSegment segment = fQueue.take();
                    Log.LOGGER.finest(fLogId + "took " + segment);
                    return segment;
                }
                else
                {
                    // A higher head means the expected segment has not arrived yet; returning null
                    // makes the caller wait. A lower head was already consumed and is dropped.
                    Log.LOGGER.warning( fLogId + 
                        "Earlier stream segment arrived." +
                        "Possible duplicate. " +
                        "Got stream segment " + head.getSegmentNumber() + " " +
                        "when expecting " + sequenceNumber + " " + head);
                    if (head.getSegmentNumber() < sequenceNumber) {
                        fQueue.poll();
                        return takeMatch(sequenceNumber);
                    }
                    // Enforced only when assertions are enabled.
                    assert head.getSegmentNumber() > sequenceNumber :
                        fLogId + "Earlier stream segment arrived." +
                        "Possible duplicate. " +
                        "Got stream segment " + head.getSegmentNumber() + " " +
                        "when expecting " + sequenceNumber + " " + head;
                }
                return null;
            } finally {
                fLock.unlock();
            }
        }
    
        /**
         * Same matching as takeMatch, but returns null instead of waiting.
         */
        private StreamSegment pollMatch(long sequenceNumber)
        {
            fLock.lock();
            try {
                StreamSegment head = fQueue.peek();
                if (head == null)
                {
                    // no head, no match.
                    return null;
                }
                else if (head.getSegmentNumber() == sequenceNumber) 
                {
                    // found an arrival.
                    StreamSegment segment = fQueue.poll();
                    Log.LOGGER.finest(fLogId + "polled " + segment);
                    return segment;
                }
                else
                {
                    Log.LOGGER.warning( fLogId + 
                        "Earlier stream segment arrived." +
                        "Possible duplicate. " +
                        "Got stream segment " + head.getSegmentNumber() + " " +
                        "when expecting " + sequenceNumber + " " + head);
                    assert head.getSegmentNumber() > sequenceNumber :
                        fLogId + "Earlier stream segment arrived." +
                        "Possible duplicate. " +
                        "Got stream segment " + head.getSegmentNumber() + " " +
                        "when expecting " + sequenceNumber + " " + head;
                }
                return null;
            } finally {
                fLock.unlock();
            }
        }

        private void awaitEnqueue()
            throws InterruptedException
        {
            fLock.lock();
            try {
                Log.LOGGER.finest(fLogId + "started await");
                // Wakes on any put, not only on the expected segment; callers loop and check
                // again.
                fEnqueued.await();
                Log.LOGGER.finest(fLogId + "finished await");
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * Called on the reading thread from read(), after the stream's lock has been released.
     */
    public interface EoFListener
    {
        void reachedEoF();
    }
    

}
