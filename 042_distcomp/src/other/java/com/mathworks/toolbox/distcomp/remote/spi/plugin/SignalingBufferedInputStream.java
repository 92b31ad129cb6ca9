/*
 * An InputStream whose real source is supplied later. Readers block in read() until
 * setInputStreamAndStart installs a buffered source. Another thread can wait in
 * awaitReachedEndOfInput until a read returns end of stream or the stream is closed. One
 * ReentrantLock guards fIn and the done flag, with one condition for each event. The private
 * helpers take the lock again, which works because the lock is reentrant. setInputStreamAndStart
 * may be called only once, and close wakes all waiters.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

final class SignalingBufferedInputStream extends InputStream {
    /**
     * 16 KiB buffer wrapped around the source stream.
     */
    private static final int BUFFER_SIZE = 16384;
    private final Lock fInLock = new ReentrantLock();
    private final Condition fInSet = fInLock.newCondition();
    private final Condition fDoneReadingFIn = fInLock.newCondition();
    /**
     * Set once and never reset; it becomes true after a read returns -1 or after close.
     */
    private boolean fisDoneReadingFIn = false;
    private BufferedInputStream fIn;
    private final String fLogPrefix;
    
    SignalingBufferedInputStream(String logPrefix) {
        fLogPrefix = logPrefix;
    }
    
    /**
     * fIn stays non-null after close, so a second call always throws, even after the stream is
     * closed. The signal wakes readers blocked in awaitInputStreamAvailable.
     */
    void setInputStreamAndStart(InputStream in) throws IOException {
        fInLock.lock();
        try {
            if (fIn != null) {
                throw new IllegalStateException (
                    "setInputStreamAndStart() can only be called once");
            }
            fIn = new BufferedInputStream(in, BUFFER_SIZE);
            signalInputStreamAvailable();
        } finally {
            fInLock.unlock();
        }
    }

    /**
     * It waits at most once, not in a loop. If close wakes it before a stream is set, it returns
     * false and read then throws IOException.
     */
    boolean awaitInputStreamAvailable () throws InterruptedException {

        fInLock.lock();
        try {
            if (fIn == null) {
                Logger.LOGGER.finest(fLogPrefix
                    + ": Waiting for stream");
                // await releases the lock while waiting, so setInputStreamAndStart and close can
                // acquire it.
                fInSet.await();
                Logger.LOGGER.finest(fLogPrefix
                    + ": Finished waiting for stream "
                    + (fIn != null));
            }
            return isInputStreamAvailable();
        } finally {
            fInLock.unlock();
        }
    }

    private void signalInputStreamAvailable () {
        fInLock.lock();
        try {
            fInSet.signalAll();
        } finally {
            fInLock.unlock();
        }
    }

    private boolean isInputStreamAvailable () {
        fInLock.lock();
        try {
            return fIn != null;
        } finally {
            fInLock.unlock();
        }
    }

    /**
     * The source is taken under the lock, but the blocking read happens outside it. Otherwise a
     * stalled read would hold the lock and stop close from running.
     */
    @Override
    public int read () throws IOException {
        InputStream localIn = null;
        fInLock.lock();
        try {
            if (!awaitInputStreamAvailable()) {
                throw new IOException(fLogPrefix
                        + ": fIn stream never set");
            }
            localIn = fIn;
        } catch (InterruptedException e) {
            // Interruption is turned into an InterruptedIOException subclass so it fits read's
            // IOException signature, under the InterruptedRead code.
            throw new InterruptedReadException(
                    SpiRemoteErrorCode.InterruptedRead,
                    fLogPrefix,
                    e);
        } finally {
            fInLock.unlock();
        }
        
        assert localIn != null :
            "localIn should have been set";
        
        // No bulk read is overridden, so InputStream's default read(byte[],int,int) calls this
        // method once per byte, locking each time.
        int data = localIn.read();
        
        // End of stream marks reading done and wakes threads in awaitReachedEndOfInput.
        if (data == -1) {
            signalDoneReading();
        }
        
        return data;
    }
    
    /**
     * Carries the error code and log prefix, and builds its message from them on demand instead of
     * storing text.
     */
    private static final class InterruptedReadException
    extends InterruptedIOException
    implements I18nMatlabIdentifiedException {
        
        private final String fLogPrefix;
        private final SpiRemoteErrorCode fErrorMessageCreator;

        InterruptedReadException(
                SpiRemoteErrorCode errorMessageCreator,
                String logPrefix,
                InterruptedException interruptedException) {
            // InterruptedIOException has no constructor that takes a cause, so the cause is
            // attached here.
            initCause(interruptedException);
            
            fErrorMessageCreator = errorMessageCreator;
            fLogPrefix = logPrefix;
        }
        
        Object[] getMessageArguments() {
            return new Object[] { fLogPrefix };
        }

        @Override
        public String getMessage() {
            return fErrorMessageCreator.createMessage(getMessageArguments());
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage(getMessageArguments());
        }

        @Override
        public String getMessageID() {
            return fErrorMessageCreator.getMessageID();
        }
    }
    
    /**
     * Closes the source, then signals both conditions so no thread stays blocked waiting for a
     * stream or for end of input.
     */
    @Override
    public void close () throws IOException {
        fInLock.lock();
        try {
            closeInput();
            signalInputStreamAvailable();
            signalDoneReading();
            super.close();
        } finally {
            fInLock.unlock();
        }
    }
    
    /**
     * An IOException from closing is logged and swallowed, so close still goes on to signal the
     * waiters.
     */
    private void closeInput() {
        fInLock.lock();
        try {
            if (fIn != null) {
                fIn.close();
            }   
        } catch (IOException e) {
            Logger.LOGGER.log(Level.WARNING, fLogPrefix
                + ": exception while closing input", e);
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

    /**
     * The while loop re-checks the flag after every wakeup, and the method returns at once if
     * reading is already done.
     */
    void awaitReachedEndOfInput () throws InterruptedException {
        fInLock.lock();
        try {
            while (!fisDoneReadingFIn) {
                Logger.LOGGER.finest(fLogPrefix
                    + ": Waiting to finish reading");
                fDoneReadingFIn.await();
                Logger.LOGGER.finest(fLogPrefix
                    + ": Finished reading " 
                    + fisDoneReadingFIn);
            }
        } finally {
            fInLock.unlock();
        }
    }
    

    /**
     * Returns 0 until a stream is set. After that it reports the buffered source's count, read
     * outside the lock.
     */
    @Override
    public int available () throws IOException {
        if (isInputStreamAvailable()) {
            return fIn.available();
        } else {
            Logger.LOGGER.finest(fLogPrefix
                + ": returning 0 because fIn is null");
            return 0;
        }
    }
}
