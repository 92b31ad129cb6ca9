package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Provides the implementation of a buffered stream that provides signaling when
 * actions happen.
 */
final class SignalingBufferedInputStream extends InputStream {

    /**
     * The size of the reading buffer
     */
    private static final int BUFFER_SIZE = 16384; 
    /** The lock to use when using fIn and the signalling facility */
    private final Lock fInLock = new ReentrantLock();
    /**
     * The variable that indicates whether the input stream fIn has been set
     */
    private final Condition fInSet = fInLock.newCondition();
    /**
     * The variable that indicates whether we've finished reading from fIn
     */
    private final Condition fDoneReadingFIn = fInLock.newCondition();
    /** The buffered stream that is read from */
    private BufferedInputStream fIn;
    /** If we've reached the end of fIn for whatever reason */
    private boolean fisDoneReadingFIn = false;
    /** Used to identify this object when logging or reporting */
    private final String fLogPrefix;

    /**
     * Constructor
     * 
     * @param logPrefix
     */
    SignalingBufferedInputStream(final String logPrefix) {
        super();
        fLogPrefix = logPrefix;
    }

    void setInputStreamAndStart(final InputStream in) throws IOException {
        try {
            fInLock.lock();
            if (fIn != null) {
                // Defensive
                throw new IllegalStateException(
                    "setInputStreamAndStart() can only be called once");
            }

            final BufferedInputStream temp = new BufferedInputStream(in,
                BUFFER_SIZE);
            // If we threw an exception from the prior line, then
            // we will drop out here w/o signaling
            fIn = temp;

            signalInputStreamAvailable();
        } finally {
            fInLock.unlock();
        }
    }

    /**
     * Blocks until fIn is set.
     * 
     * @return whether fIn has been set when the wait ends
     */
    boolean awaitInputStreamAvailable() throws InterruptedException {
        try {
            fInLock.lock();
            if (fIn == null) {
                Logger.LOGGER.finest(fLogPrefix + ": Waiting for stream");
                fInSet.await();
                Logger.LOGGER.finest(fLogPrefix + ": Finished waiting for stream "
                    + (fIn != null));
            }
            return isInputStreamAvailable();
        } finally {
            fInLock.unlock();
        }
    }

    private void signalInputStreamAvailable() {
        try {
            fInLock.lock();
            fInSet.signalAll();
        } finally {
            fInLock.unlock();
        }
    }

    private boolean isInputStreamAvailable() {
        try {
            fInLock.lock();
            return (fIn != null);
        } finally {
            fInLock.unlock();
        }
    }

    @Override
    public int read() throws IOException {
        InputStream localIn = null;
        try {
            fInLock.lock();
            if (!awaitInputStreamAvailable()) {
                throw new IOException(fLogPrefix
                    + ": fIn stream never set");
            }
            localIn = fIn;
        } catch (InterruptedException ie) {
            throw new InterruptedIOException(fLogPrefix
                + "Interrupted during read()");
        } finally {
            fInLock.unlock();
        }
        assert localIn != null : "localIn should have been set";
        final int r = localIn.read();
        if (r == -1) {
            signalDoneReading();
        }
        return r;
    }

    @Override
    public void close() throws IOException {
        try {
            fInLock.lock();
            closeInput();
            // In case anyone was waiting for the stream to be set, they
            // should stop waiting...
            signalInputStreamAvailable();
            // In case anyone was reading from the stream, they should stop
            // waiting...
            signalDoneReading();

            super.close();
        } finally {
            fInLock.unlock();
        }
    }

    private void closeInput() {
        try {
            fInLock.lock();
            if (fIn!=null) {
                fIn.close();
            }
        } catch (IOException ioe) {
            Logger.LOGGER.log(Level.WARNING, fLogPrefix
                + ": exception while closing input", ioe);
        } finally {
            fInLock.unlock();
        }
    }

    private void signalDoneReading() {
        try {
            fInLock.lock();
            fisDoneReadingFIn = true;
            fDoneReadingFIn.signalAll();
        } finally {
            fInLock.unlock();
        }
    }

    void awaitReachedEndOfInput() throws InterruptedException {
        try {
            fInLock.lock();
            if (!fisDoneReadingFIn) {
                Logger.LOGGER.finest(fLogPrefix + ": Waiting to finish reading");
                fDoneReadingFIn.await();
                Logger.LOGGER.finest(fLogPrefix + ": Finished reading "
                    + fisDoneReadingFIn);
            }
        } finally {
            fInLock.unlock();
        }
    }

    @Override
    public int available() throws IOException {
        if (this.isInputStreamAvailable()) {
            return fIn.available();
        } else {
            Logger.LOGGER.finest(fLogPrefix + ": returning 0 because fIn is null");
        }
        return 0;
    }
}
