package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

/**
 * Receive a stream of StreamSegments and present them as a single InputStream.  Because StreamSegments
 * can arrive out of order, this implementation requires putting received StreamSegments onto a queue
 * via putStreamSegment(...).  Calls to {@link #read()} are done in sequence order according to the
 * StreamSegment's sequence number. 
 */
public class StreamSegmentInputStream extends InputStream
{
    /**
     * For matching StreamSegments and their sequence numbers.
     */
    private final MatchingQueue fQueue;

    /**
     * Prefix for every log line, with ": " already appended.
     */
    private final String fLogId;

    /**
     * Guards the current segment, its byte stream and the EoF flag. The private helpers lock it
     * again while it is already held, so it must be reentrant.
     */
    private final Lock fLock = new ReentrantLock();

    /**
     * Null until the first segment is taken, which makes the first expected number 0.
     */
    private StreamSegment fCurrentStreamSegment = null;
    private ByteArrayInputStream fByteArrayInputStream = null;

    private boolean fIsAtEoF = false;

    private final EoFListener fEoFListener;

    public StreamSegmentInputStream(final String logId) {
        fLogId = logId + ": ";
        fEoFListener = null;
        fQueue = new MatchingQueue(new StreamSegment.StreamSegmentComparator(), fLogId);
    }
    

    public StreamSegmentInputStream(final String logId, final EoFListener eofListener) {
        fLogId = logId + ": ";
        fEoFListener = eofListener;
        fQueue = new MatchingQueue(new StreamSegment.StreamSegmentComparator(), fLogId);
    }

    /**
     * Called from read() after the last segment is used up. Because fIsAtEoF stays true, every
     * later read() calls it again.
     */
    public interface EoFListener
    {
        public void reachedEoF();
    }

    /**
     * Segments may arrive in any order from any thread. Each waits in the queue until its number
     * is the next one expected. This takes only the queue's lock, so it is not blocked by a read()
     * that is waiting.
     */
    public void putStreamSegment(final StreamSegment streamSegment)
    {
        Log.LOGGER.finest(fLogId + "put " + streamSegment);
        fQueue.put(streamSegment);
        Log.LOGGER.finest(fLogId + "put " + streamSegment + " finished");
    }

    public boolean isAtEoF()
    {
        final Lock lock = fLock;
        lock.lock();
        try {
            return fIsAtEoF;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The sequence number of the StreamSegment that is expected next.
     *
     * @return next expected StreamSegment sequence number
     */
    private long getNextSequenceNumber()
    {
        final Lock lock = fLock;
        lock.lock();
        try {
            // After segment n has been taken, n + 1 is expected. For example, after segment 3 the
            // next is 4.
            if (null == fCurrentStreamSegment) return 0;
            else return 1 + fCurrentStreamSegment.getSegmentNumber();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Block until the next StreamSegment is ready.
     */
    private void nextStreamSegment() throws InterruptedException
    {
        final Lock lock = fLock;
        lock.lock();
        try {
            // Blocks while holding fLock. During that wait, isAtEoF() and available() also block,
            // but putStreamSegment() does not.
            fCurrentStreamSegment = fQueue.takeExpected(getNextSequenceNumber());
            fByteArrayInputStream = new ByteArrayInputStream(fCurrentStreamSegment.getStreamContents());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocks until input is available if not at end of stream.  All input is aggregated according
     * to StreamSegment sequence numbers.
     *
     * @return the next byte, or -1 at the end of the last segment
     * @throws IOException if interrupted while waiting for a segment
     */
    public int read() throws IOException
    {
        int res = -1;
        try {
            res = lockedRead();
        } catch (InterruptedException e) {
            // read() may only throw IOException, so an interrupt is rethrown as
            // InterruptedIOException carrying the original message.
            throw new InterruptedIOException("Interrupted " + e.getMessage());
        } finally {
            // Runs even when the read throws, and on every read once the end is reached.
            if(isAtEoF() && fEoFListener != null) {
                fEoFListener.reachedEoF();
            }
        }
        return res;
    }

    /**
     * Repeat reads from the current ByteArrayInputStream until
     * there is no more, then block until there is more.
     * @return next byte to be read
     */
    private int lockedRead() throws IOException, InterruptedException {
        final Lock lock = fLock;
        lock.lock();
        try {
            if (null == fByteArrayInputStream) {
                nextStreamSegment();
            }
            int b = fByteArrayInputStream.read();
            // A zero-length segment also yields -1 here. An empty last segment ends the stream,
            // and an empty non-last segment is skipped.
            if (-1 == b) {
                if (fCurrentStreamSegment.isLastSegment()) {
                    Log.LOGGER.log(Level.FINEST, fLogId + "reached end of last segment, returning " + b);
                    fIsAtEoF = true;
                    // Later reads return -1 again, because the byte stream stays exhausted and the
                    // segment is still the last one.
                    return -1;
                }
                Log.LOGGER.log(Level.FINEST, fLogId + "reached end of a segment");
                nextStreamSegment();
                // Each empty non-last segment adds one recursion level before a byte is returned.
                return lockedRead();
            }
            return b;
        } finally {
            lock.unlock();
        }
    }

    public int available()
    {
        final Lock lock = fLock;
        lock.lock();
        try {
            int available = 0;
            // && binds tighter than ||. The branch runs when no segment has been taken yet, or
            // when the current one is used up and is not the last.
            if (null == fByteArrayInputStream ||
                0 == fByteArrayInputStream.available() && 
                null != fCurrentStreamSegment && 
                !fCurrentStreamSegment.isLastSegment()) {
                /*
                 * No segment yet, or used up the current segment.
                 * Jump to the next one if it has already arrived.
                 */
                final StreamSegment nextSegment = fQueue.pollExpected(getNextSequenceNumber());
                if(null != nextSegment) {
                    fCurrentStreamSegment = nextSegment;
                    fByteArrayInputStream = new ByteArrayInputStream(fCurrentStreamSegment.getStreamContents());
                }
            }
            // Counts only bytes left in the current segment, not bytes in queued segments. At the
            // end of the stream this is 0.
            if(null != fByteArrayInputStream) available = fByteArrayInputStream.available();
            if(0 < available) Log.LOGGER.log(Level.FINEST, fLogId + "available() reported " + available);
            return available;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The priority queue keeps the lowest pending segment number at the head. A segment is handed
     * out only when that head equals the expected number.
     */
    private static final class MatchingQueue
    {
        /**
         * Used as a pending list for StreamSegments until they can be read into the InputStream
         * in the correct order.  The comparator will match StreamSegment sequence numbers.
         */
        private final PriorityBlockingQueue<StreamSegment> fQueue;
        private final String fLogId;
        private final Lock fLock = new ReentrantLock();
        private final Condition fEnqueued = fLock.newCondition();

        MatchingQueue(Comparator<StreamSegment> comparator, String logId) {
            fLogId = logId;
            // Initial capacity 1; the queue grows as segments are added.
            fQueue = new PriorityBlockingQueue<StreamSegment>(1, comparator);
        }

        void put(StreamSegment streamSegment) {
            Log.LOGGER.finest(fLogId + "start of put " + streamSegment);
            final Lock lock = fLock;
            lock.lock();
            try {
                Log.LOGGER.finest(fLogId + "put " + streamSegment + " got lock");
                fQueue.put(streamSegment);
                // Wakes every waiter so each one rechecks the head.
                fEnqueued.signalAll();
                Log.LOGGER.finest(fLogId + "put " + streamSegment + ". peek shows " + fQueue.peek());
            } finally {
                lock.unlock();
            }
        }

        /**
         * Pull the next expected StreamSegment from the queue, blocking until it is available.
         */
        StreamSegment takeExpected(final long expectedSegmentNumber) throws InterruptedException
        {
            final Lock lock = fLock;
            lock.lock();
            try {
                // Loops because a wakeup does not mean the expected segment is at the head; an
                // out-of-order put also signals.
                while (true) {
                    final StreamSegment result = takeMatch(expectedSegmentNumber);
                    if (null != result) {
                        return result;
                    }
                    awaitEnqueue();
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Poll for the next expected StreamSegment, returning null if it is not immediately available.
         */
        StreamSegment pollExpected(final long expectedSegmentNumber) {
            final Lock lock = fLock;
            lock.lock();
            try {
                return pollMatch(expectedSegmentNumber);
            } finally {
                lock.unlock();
            }
        }


        /**
         * Take the head of the queue if it is the expected segment.
         * <p/>
         * Pre-condition: the queue is protected by fLock, which is locked.
         *
         * @return a match for expected, or null if the expected segment has not arrived yet
         * @throws InterruptedException if interrupted while taking from the queue
         */
        private StreamSegment takeMatch(final long expectedSegmentNumber) throws InterruptedException
        {
            final Lock lock = fLock;
            lock.lock();
            try {
                // Segments are only removed while this lock is held, so a head that was peeked
                // here is still present when take() runs.
                final StreamSegment peekedHead = fQueue.peek();
                Log.LOGGER.finest(fLogId + "peeked " + peekedHead + ", expecting number " + expectedSegmentNumber);
                if (null == peekedHead) {
                    /* Nothing is queued yet */
                    return null;
                } else if (peekedHead.getSegmentNumber() == expectedSegmentNumber) {
                    /* The expected token is at the head of the queue */
                    final StreamSegment tookHead = fQueue.take();
                    Log.LOGGER.finest(fLogId + "took " + tookHead);
                    return tookHead; // success 
                } else {
                    /*
                     * The head of the queue is not the expected StreamSegment.
                     * Wait until our expected token arrives.
                     */
                    Log.LOGGER.warning(fLogId + "Earlier stream segment arrived." +
                                       "Possible duplicate. Got stream segment " + peekedHead.getSegmentNumber()
                                       + " when expecting " + expectedSegmentNumber + " " + peekedHead);
                    if (peekedHead.getSegmentNumber() < expectedSegmentNumber) {
                        /* A lower head was already consumed: drop it */
                        fQueue.poll();
                        return takeMatch(expectedSegmentNumber);
                    }
                    // What is left is a head later than the expected number.
                    assert peekedHead.getSegmentNumber() > expectedSegmentNumber :
                            fLogId + "Earlier stream segment arrived." +
                            "Possible duplicate. Got stream segment " + peekedHead.getSegmentNumber()
                            + " when expecting " + expectedSegmentNumber + " " + peekedHead;
                    return null;
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Poll the head of the queue if it is the expected segment.
         * <p/>
         * Pre-condition: the queue is protected by fLock, which is locked.
         *
         * @return a match for expected, or null if the expected segment has not arrived yet
         */
        private StreamSegment pollMatch(final long expectedSegmentNumber)
        {
            final Lock lock = fLock;
            lock.lock();
            try {
                StreamSegment peekedHead = fQueue.peek();
                if (null == peekedHead) {
                    /* Nothing is queued yet */
                    return null;
                } else if (peekedHead.getSegmentNumber() == expectedSegmentNumber) {
                    /* The expected token is at the head of the queue */
                    final StreamSegment polledHead = fQueue.poll();
                    Log.LOGGER.finest(fLogId + "polled " + polledHead);
                    return polledHead;
                } else {
                    /*
                     * The head of the queue is not the expected StreamSegment.
                     */
                    Log.LOGGER.warning(fLogId + "Earlier stream segment arrived." +
                                       "Possible duplicate. Got stream segment " + peekedHead.getSegmentNumber()
                                       + " when expecting " + expectedSegmentNumber + " " + peekedHead);
                    assert peekedHead.getSegmentNumber() > expectedSegmentNumber :
                            fLogId + "Earlier stream segment arrived." +
                            "Possible duplicate. Got stream segment " + peekedHead.getSegmentNumber()
                            + " when expecting " + expectedSegmentNumber + " " + peekedHead;
                    return null;
                }
            } finally {
                lock.unlock();
            }
        }

        /**
         * Wait for an StreamSegment to enqueue into the MatchingQueue.
         * <p/>
         * Pre-condition: the object lock fLock has been acquired.
         *
         * @throws InterruptedException if the current thread is interrupted
         */
        private void awaitEnqueue() throws InterruptedException
        {
            final Lock lock = fLock;
            lock.lock();
            try {
                Log.LOGGER.finest(fLogId + "started await");
                // Returns after a put() signals. An interrupt propagates up to read() as
                // InterruptedException.
                fEnqueued.await();
                Log.LOGGER.finest(fLogId + "finished await");

            } finally {
                lock.unlock();
            }
        }
    }
}
