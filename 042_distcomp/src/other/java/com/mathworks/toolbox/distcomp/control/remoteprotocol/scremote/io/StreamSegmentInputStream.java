package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.ScRemoteErrorCode;
import com.mathworks.toolbox.distcomp.util.concurrent.ReentrantLock;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * This class defines an input stream that reads from an arbitrary number of
 * StreamSegments, each of which may arrive out of order.
 */
public class StreamSegmentInputStream extends InputStream {
    private final MatchingQueue fQueue;
    private final EoFListener fEoFListener;
    private final String fLogId;
    private final Lock fLock = new ReentrantLock();
    private StreamSegment fCurrentStreamSegment = null;
    private ByteArrayInputStream fByteArrayInputStream = null;
    private boolean fIsAtEoF = false;

    /**
     * Create a new StreamSegmentInputStream.
     *
     * @param aLogId The id to put in the log for this input stream. Used to
     * match up log messages for the same stream.
     */
    public StreamSegmentInputStream(String aLogId) {
        // The ": " suffix separates the id from the text in every log message.
        fLogId = aLogId + ": ";
        fEoFListener = null;
        fQueue = new MatchingQueue(new StreamSegment.StreamSegmentComparator(), fLogId);
    }

    /**
     * Create a new StreamSegmentInputStream that listens for EoF. The
     * StreamSegmentInputStream.EoFListener will have its reachedEoF() method
     * called when the last stream segment is encountered. 
     *
     * @param aLogId The id to put in the log for this input stream. Used to
     * match up log messages for the same stream.
     * @param aEoFListener The listener for end-of-file events.
     */
    public StreamSegmentInputStream(String aLogId, EoFListener aEoFListener) {
        fLogId = aLogId + ": ";
        fEoFListener = aEoFListener;
        fQueue = new MatchingQueue(new StreamSegment.StreamSegmentComparator(), fLogId);
    }

    /**
     * Add a new StreamSegment to this StreamSegmentInputStream. It will be
     * used as required in read(). In particular, the segment may arrive 
     * after readers have made requests for data. 
     * 
     * @param aSegment The StreamSegment to use for input.
     */
    public void putStreamSegment(StreamSegment aSegment) {
        Log.LOGGER.finest(fLogId + "put " + aSegment);
        fQueue.put(aSegment);
        Log.LOGGER.finest(fLogId + "put " + aSegment + " finished");
    }

    /**
     * Check whether this InputStream has read all the way through the EoF
     * stream segment.
     * 
     * @return whether a stream segment that has the last-segment bit set has
     * been read through.
     */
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
     * Get the next expected segment sequence number. 
     * 
     * @return The sequence number of the segment we expect to receive next.
     */
    private long getNextSequenceNumber() {
        fLock.lock();
        try {
            // Numbering starts at 0, as on the output side. After segment 4 has been taken, 5 is
            // expected.
            return fCurrentStreamSegment == null ? 0 : fCurrentStreamSegment.getSegmentNumber() + 1;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Wait for the next stream segment to arrive.
     */
    private void nextStreamSegment() throws InterruptedException {
        fLock.lock();
        try {
            // Blocks while holding fLock until the segment numbered one past the current one
            // arrives. Producers are not held up, because put() only takes the queue's own lock,
            // but isAtEoF() and available() on other threads wait until this returns.
            fCurrentStreamSegment = fQueue.takeExpected(getNextSequenceNumber());
            fByteArrayInputStream = new ByteArrayInputStream(fCurrentStreamSegment.getStreamContents());
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Read the next byte, waiting if data is not available.
     * 
     * @return The next byte, or -1 if end of file has been reached.
     * @throws IOException If an I/O error occurs or the read is interrupted.
     */
    @Override
    public int read() throws IOException {
        try {
            return lockedRead();
        } catch (InterruptedException e) {
            // read() may only throw IOException, so the interrupt is reported as an
            // InterruptedIOException that keeps the InterruptedException as its cause.
            throw new InterruptedIOStreamSegmentInputException(
                ScRemoteErrorCode.StreamSegmentInputInterrupted, e);
        } finally {
            // This runs after lockedRead() has released fLock, so the listener is called outside
            // the lock. Once at EoF, every further read() returns -1 and calls reachedEoF() again.
            if (isAtEoF() && fEoFListener != null) {
                fEoFListener.reachedEoF();
            }
        }
    }

    /**
     * Private implementation of InterruptedIOException.
     */
    private static final class InterruptedIOStreamSegmentInputException extends InterruptedIOException 
        implements I18nMatlabIdentifiedException
    {
        private final ScRemoteErrorCode fErrorMessageCreator;
        /**
         * The interruption message takes no arguments.
         */
        private static final Object[] OBJECTS = new Object[] {};

        InterruptedIOStreamSegmentInputException(ScRemoteErrorCode scRemoteErrorCode, InterruptedException e) {
            initCause(e);
            fErrorMessageCreator = scRemoteErrorCode;
        }

        private static Object[] getMessageArguments() {
            return OBJECTS;
        }

        public String getMessage() {
            return fErrorMessageCreator.createMessage(getMessageArguments());
        }

        public String getLocalizedMessage() {
          return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
        }

        public String getMessageID() {
            return fErrorMessageCreator.getMessageID();
        }
    }

    /**
     * A lock locked version of read that allows exceptions to be thrown
     * outside the lock.
     */
    private int lockedRead() throws IOException, InterruptedException {
        fLock.lock();
        try {
            if (fByteArrayInputStream == null) {
                // This is the initial read, so we'll need a new segment
                nextStreamSegment();
            }
            int result = fByteArrayInputStream.read();
            if (result != -1) {
                return result;
            }
            if (fCurrentStreamSegment.isLastSegment()) {
                Log.LOGGER.finest(fLogId + "reached end of last segment, returning " + result);
                // This stays true from here on. Later reads hit the same exhausted last segment
                // and return -1 again.
                fIsAtEoF = true;
                return result;
            }
            // Reached end of segment, wait for the next one
            Log.LOGGER.finest(fLogId + "reached end of a segment");
            nextStreamSegment();
            // The next segment may hold no bytes, for instance one sent by a flush with nothing
            // buffered, so read again instead of returning -1. Each call moves on one segment, and
            // the nested acquire relies on fLock being reentrant.
            return lockedRead();
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Get the number of bytes that may be read without blocking.
     *
     * @return The number of bytes in the current stream segment that haven't
     * been read, or 0 if no segment has arrived.
     */
    @Override
    public int available() {
        int available = 0;
        fLock.lock();
        try {
            // A new segment is only looked for before the first one arrives, or once the current
            // one is used up and isn't the last. A finished last segment keeps reporting 0.
            if (fByteArrayInputStream == null ||
                fByteArrayInputStream.available() == 0 &&
                fCurrentStreamSegment != null &&
                !fCurrentStreamSegment.isLastSegment()) {
                // We need a new one, so let's see if there's one available
                StreamSegment polled = fQueue.pollExpected(getNextSequenceNumber());
                if (polled != null) {
                    fCurrentStreamSegment = polled;
                    fByteArrayInputStream = new ByteArrayInputStream(fCurrentStreamSegment.getStreamContents());
                }
            }

            // Only the current segment is counted. With 10 bytes left here and the next segment
            // already queued, this returns 10. An empty current segment with the next one queued
            // is swapped out first.
            if (fByteArrayInputStream != null) {
                available = fByteArrayInputStream.available();
            }
            if (available > 0) {
                Log.LOGGER.finest(fLogId + "available() reported " + available);
            }
        } finally {
            fLock.unlock();
        }
        return available;
    }

    /**
     * This class provides a synchronized queue for which the poll and take
     * methods only return StreamSegments whose number matches a specified
     * value.
     */
    private static final class MatchingQueue {
        private final PriorityBlockingQueue<StreamSegment> fQueue;
        private final String fLogId;
        /**
         * This lock is separate from the stream's fLock, so producers can add segments while a
         * reader blocks in takeExpected() holding that lock.
         */
        private final Lock fLock = new ReentrantLock();
        private final Condition fEnqueued;

        MatchingQueue(Comparator<StreamSegment> comparator, String aLogId) {
            fEnqueued = fLock.newCondition();
            fLogId = aLogId;
            // Capacity 1 is only the starting size. PriorityBlockingQueue grows without bound, so
            // put() never waits for space.
            fQueue = new PriorityBlockingQueue<StreamSegment>(1, comparator);
        }

        /**
         * Add a StreamSegment to the queue and wake up any waiting takers.
         * 
         * @param aToQueue the StreamSegment to add to the queue.
         */
        void put(StreamSegment aToQueue)
        {
            Log.LOGGER.finest(fLogId + "start of put " + aToQueue);
            fLock.lock();
            try {
                Log.LOGGER.finest(fLogId + "put " + aToQueue + " got lock");
                fQueue.put(aToQueue);
                // Each waiter wants one particular number, so all of them are woken. A single
                // wake-up could go to a waiter that can't use this segment.
                fEnqueued.signalAll();
                Log.LOGGER.finest(fLogId + "put " + aToQueue + ". peek shows " + fQueue.peek());
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Wait for a StreamSegment with the specified number to be enqueued,
         * and then return it.
         * @param aNumber The number of the segment to take.
         * @throws InterruptedException if the current thread is interrupted
         * while waiting.
         */
        StreamSegment takeExpected(long aNumber) throws InterruptedException {
            fLock.lock();
            try {
                StreamSegment matched;
                do {
                    // Retry after each put, because the segment that arrived may not be the
                    // expected one.
                    matched = takeMatch(aNumber);
                    if (matched == null) {
                        awaitEnqueue();
                    }
                } while (matched == null);
                return matched;
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Return the next matching StreamSegment, or null if one is not found.
         * This is consistent with the polling behavior of a PriorityQueue.
         * @param aNumber The stream segment number of the StreamSegment to poll.
         */
        StreamSegment pollExpected(long aNumber) {
            fLock.lock();
            try {
                return pollMatch(aNumber);
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Take a StreamSegment with the specified sequence number, if such a
         * segment has arrived.
         *
         * @param aNumber The sequence number to take.
         * @return The matching StreamSegment, or null if it hasn't arrived.
         * @throws InterruptedException If interrupted while waiting.
         */
        private StreamSegment takeMatch(long aNumber) throws InterruptedException {
            fLock.lock();
            try {
                StreamSegment nextSegment = fQueue.peek();
                Log.LOGGER.finest(fLogId + "peeked " + nextSegment + ", expecting number " + aNumber);
                if (nextSegment == null) {
                    return null;
                }
                // A head with exactly the expected number is taken. A lower head was already
                // consumed and is dropped; a higher one stays queued, and null sends the caller
                // back to wait.
                if (nextSegment.getSegmentNumber() == aNumber) {
                    // The head was peeked under fLock, and every removal takes fLock, so take()
                    // returns that same segment without blocking.
                    StreamSegment took = fQueue.take();
                    Log.LOGGER.finest(fLogId + "took " + took);
                    return took;
                }
                // Log a warning if we ever see an earlier stream segment. This
                // shouldn't happen.
                Log.LOGGER.warning(fLogId + "Earlier stream segment arrived." + 
                    "Possible duplicate. Got stream segment " +
                    nextSegment.getSegmentNumber() +
                    " when expecting " + aNumber + " " + nextSegment);
                if (nextSegment.getSegmentNumber() < aNumber) {
                    fQueue.poll();
                    return takeMatch(aNumber);
                }
                assert nextSegment.getSegmentNumber() > aNumber :
                    fLogId + "Earlier stream segment arrived." + 
                    "Possible duplicate. Got stream segment " +
                    nextSegment.getSegmentNumber() +
                    " when expecting " + aNumber + " " + nextSegment;
                return null;
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Poll for a StreamSegment with the specified sequence number.
         * @param aNumber The sequence number to poll.
         * @return The matching StreamSegment or null if no such segment has
         * arrived.
         */
        private StreamSegment pollMatch(long aNumber) {
            fLock.lock();
            try {
                StreamSegment nextSegment = fQueue.peek();
                if (nextSegment == null) {
                    return null;
                }
                if (nextSegment.getSegmentNumber() == aNumber) {
                    StreamSegment polled = fQueue.poll();
                    Log.LOGGER.finest(fLogId + "polled " + polled);
                    return polled;
                }
                // Log a warning if we ever see an earlier stream segment. This
                // shouldn't happen.
                Log.LOGGER.warning(fLogId + "Earlier stream segment arrived." + 
                    "Possible duplicate. Got stream segment " +
                    nextSegment.getSegmentNumber() +
                    " when expecting " + aNumber + " " + nextSegment);
                assert nextSegment.getSegmentNumber() > aNumber :
                    fLogId + "Earlier stream segment arrived." + 
                    "Possible duplicate. Got stream segment " +
                    nextSegment.getSegmentNumber() +
                    " when expecting " + aNumber + " " + nextSegment;
                return null;
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Wait until a StreamSegment is added to the queue.
         * @throws InterruptedException if the current thread is interrupted
         * while waiting.
         */
        private void awaitEnqueue() throws InterruptedException {
            fLock.lock();
            try {
                Log.LOGGER.finest(fLogId + "started await");
                // put() has to acquire fLock to signal, so this wait must give up the lock,
                // including the hold taken by takeExpected().
                fEnqueued.await();
                Log.LOGGER.finest(fLogId + "finished await");
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * A public interface for listeners to register to receive notification
     * when a StreamSegmentInputStream reaches its end.
     */
    public interface EoFListener {
        /**
         * Method called when a StreamSegmentInputStream reaches the end of 
         * its data.
         */
        void reachedEoF();
    }
}
