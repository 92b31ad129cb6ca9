/*
 * Lets readers block until another thread supplies the real input stream, then reads through a 16
 * KiB buffered wrapper of it. A third party can also wait until a reader reaches end of stream.
 * One lock guards both the wrapped stream and the done flag, and two conditions on it wake threads
 * waiting for the stream to be set or for reading to finish. setInputStreamAndStart may be called
 * only once. close wakes both kinds of waiters even if no stream was ever set, so a blocked read
 * then fails with an IOException instead of hanging.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.io.I18nStreamInterruptedIOException;
import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * An input stream wrapping a {@link BufferedInputStream} that signals as soon
 * as some input stream is available, then again when the stream is exhausted.
 */
final class SignalingBufferedInputStream extends InputStream {

    /**
     * 16 * 1024 = 16384 bytes of buffering.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    private final String fLogPrefix;

    /** Lock governing access to <code>fIn</code>. */
    private final Lock fInLock = new ReentrantLock();

    /** Condition signaled when <code>fIn</code> is set. */
    private final Condition fInSet = fInLock.newCondition();

    /** Condition signaled when <code>fIn</code> has been fully read. */
    private final Condition fDoneReadingFIn = fInLock.newCondition();

    /** Boolean flag corresponding to {@link #fDoneReadingFIn}. */
    private boolean fisDoneReadingFIn = false;

    /** This class's wrapped stream if set. */
    private BufferedInputStream fIn;

    SignalingBufferedInputStream(final String inLogPrefix) {
        fLogPrefix = inLogPrefix;
    }

    void setInputStreamAndStart(final InputStream inIn) throws IOException {
        fInLock.lock();
        try {
            // A second call throws even when the first succeeded, leaving the existing stream in
            // place.
            if (fIn != null) {
                throw new IllegalStateException("setInputStreamAndStart() can only be called once");
            }
            fIn = new BufferedInputStream(inIn, BUFFER_SIZE);
            // The lock is reentrant, so signalling while already holding it is allowed and wakes
            // every thread blocked in awaitInputStreamAvailable.
            signalInputStreamAvailable();
        } finally {
            fInLock.unlock();
        }
    }

    /**
     * Await for the input stream to become available. 
     * @return true if the stream is available
     * @throws InterruptedException if the thread wait was interrupted 
     */
    boolean awaitInputStreamAvailable() throws InterruptedException {
        fInLock.lock();
        try {
            // This is an if, not a loop: a single wakeup, including one from close, ends the wait,
            // and the null check below then reports whether a stream really arrived.
            if (fIn == null) {
                Logger.LOGGER.finest(fLogPrefix + ": Waiting for stream");
                fInSet.await();
                // If signaled for some other reason, then return
                Logger.LOGGER.finest(fLogPrefix + ": Finished waiting for stream " 
                                     + (fIn != null));
            }
            return isInputStreamAvailable();
        } finally {
            fInLock.unlock();
        }
    }

    /** Signal any threads waiting till the inputstream is available. */
    private void signalInputStreamAvailable() {
        fInLock.lock();
        try {
            fInSet.signalAll();
        } finally {
            fInLock.unlock();
        }
    }

    /** Check if the input stream is available. */
    private boolean isInputStreamAvailable() {
        fInLock.lock();
        try {
            return fIn != null;
        } finally {
            fInLock.unlock();
        }
    }

    @Override
    public int read() throws IOException {
        final InputStream localIn;
        fInLock.lock();
        try {
            // Condition.await fully releases the reentrant lock even though it is held twice here,
            // so the setter can acquire it while this reader waits.
            if (!awaitInputStreamAvailable()) {
                throw new IOException(fLogPrefix + ": fIn stream never set");
            }
            // The stream is captured under the lock but read outside it, so a blocking read does
            // not stop close or signalling from acquiring the lock.
            localIn = fIn;
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the interruption is turned into an I/O
            // exception, so callers higher up can still see it.
            Thread.currentThread().interrupt();
            throw new InterruptedReadException(fLogPrefix, e);
        } finally {
            fInLock.unlock();
        }

        assert localIn != null : "localIn should have been set";
        final int ret = localIn.read();
        // InputStream's default bulk reads are built on read(), so end of stream seen through them
        // also reaches this check and releases awaitReachedEndOfInput.
        if (ret == -1) {
            signalDoneReading();
        }
        return ret;
    }

    private static final class InterruptedReadException extends I18nStreamInterruptedIOException {
        private final String fLogPrefix;
        
        InterruptedReadException(final String logPrefix, final InterruptedException nested) {
            fLogPrefix = logPrefix;
            initCause(nested);
        }
        
        @Override
        protected BaseMsgID getFilledMessage() {
            // Both message forms are rebuilt from the cause's text each time they are requested.
            return new remote.InterruptedRead(fLogPrefix, getCause().getMessage());
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.InterruptedRead(fLogPrefix, getCause().getLocalizedMessage());
        }
    
    }

    @Override
    public void close() throws IOException {
        fInLock.lock();
        try {
            // The wrapped stream is closed first, then waiters for the stream and for end of input
            // are released, so no thread stays blocked after close.
            closeInput();
            // Signal to waiting threads
            signalInputStreamAvailable();
            signalDoneReading();
            super.close();
        } finally {
            fInLock.unlock();
        }
    }

    private void closeInput() {
        fInLock.lock();
        try {
            if (fIn != null) {
                fIn.close();
            }
        } catch (IOException e) {
            // A failure while closing is logged as a warning and not thrown, so close still goes
            // on to signal the waiting threads.
            Logger.LOGGER.log(Level.WARNING, fLogPrefix + ": exception while closing input",
                           e);
        } finally {
            fInLock.unlock();
        }
    }

    private void signalDoneReading() {
        fInLock.lock();
        try {
            fisDoneReadingFIn = true;
            fDoneReadingFIn.signalAll();
        } finally {
            fInLock.unlock();
        }
    }

    void awaitReachedEndOfInput() throws InterruptedException {
        fInLock.lock();
        try {
            // The flag is rechecked in a loop, so spurious wakeups wait again, and a caller
            // arriving after end of input returns at once.
            while (!fisDoneReadingFIn) {
                Logger.LOGGER.finest(fLogPrefix + ": Waiting to finish reading");
                fDoneReadingFIn.await();
                Logger.LOGGER.finest(fLogPrefix + ": Finished reading " + fisDoneReadingFIn);
            }
        } finally {
            fInLock.unlock();
        }
    }

    @Override
    public int available() throws IOException {
        // Before the stream is set this returns 0 rather than blocking or throwing.
        if (isInputStreamAvailable()) {
            return fIn.available();
        }
        Logger.LOGGER.finest(fLogPrefix + ": returning 0 because fIn is null");
        return 0;
    }

}
