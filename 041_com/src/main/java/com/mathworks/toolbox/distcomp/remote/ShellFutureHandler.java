/*
 * Runs a ShellFuture's stdout and stderr readers on two daemon threads so that both streams drain
 * at the same time while the command runs, then records the bytes read, whether each stream was
 * read to its end, and the exit status. bufferStreamsAwaitEndAndSetValues() starts the stderr
 * reader, then the stdout reader, waits for the command to end, and joins and stops each reader.
 * Each reader keeps its own lock-guarded byte array, stop flag and list of read failures, and a
 * recorded failure is rethrown to the caller. The handler's own lock guards the reader references
 * and the stored results, so cancel() from another thread sees each reader either unset or already
 * started.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Utility class to provide a convenient way to simultaneously buffer a <code>ShellFuture</code>'s
 * <code>stdout</code> and <code>stderr</code> streams, so that they are both buffered independently
 * even if one blocks. {@link #bufferStreamsAwaitEndAndSetValues()} must be called first; after it returns,
 * {@link #getExitStatus()}, {@link #getStdOut()} and {@link #getStdErr()} give the results.
 */
public class ShellFutureHandler {

    private final Lock fLock = new ReentrantLock();

    private final ShellFuture fFuture;
    private final String fCommand;
    private final String fLogId;

    /**
     * Each stays null until its start method gets the stream and starts the thread, so a failed
     * stream fetch leaves it null; later uses check for that.
     */
    private InputStreamBufferer fStdOutBufferer = null;
    private InputStreamBufferer fStdErrBufferer = null;

    //These are only valid after calling bufferStreamsAwaitEndAndSetValues()
    private int     fExitStatus  = 0; 
    /**
     * Stays null if the matching reader was never created, so callers can get null rather than an
     * empty array.
     */
    private byte[]  fStdOut      = null;
    private byte[]  fStdErr      = null;
    /**
     * True only when the reader thread hit end of stream; a stopped, interrupted or failed read
     * leaves it false.
     */
    private boolean fStdOutReliable = false;
    private boolean fStdErrReliable = false;

    /**
     *
     * @param command    the ShellFuture whose streams are buffered
     * @param commandStr the command; used only for logging and exceptions
     */
    public ShellFutureHandler(final ShellFuture command, final String commandStr)
    {
        fFuture = command;
        fCommand = commandStr;
        // Also prefixes each reader thread's name, for example "<this id>.stdout".
        fLogId = "Buffer ShellFuture's InputStreams for command " + fCommand;
    }

    /**
     * Buffers stdout and stderr until the ShellFuture ends, then stores
     * the buffered bytes, the reliability of those streams, and
     * the exit status.
     * @throws FulfillmentException
     * @throws InterruptedException
     */
    public void bufferStreamsAwaitEndAndSetValues() throws FulfillmentException, InterruptedException {
        try {
            bufferStreamsAndAwaitEnd();
        } finally {
            // Runs in a finally block, so the bytes and exit status are stored even when buffering
            // throws, and the getters then return whatever was read.
            setStdErrStdOutAndExitStatus();
        }
    }

    private void bufferStreamsAndAwaitEnd() throws InterruptedException, FulfillmentException {
        try {
            // Stderr is started before stdout and before waiting on the command, so it keeps
            // draining while stdout is read and a command writing heavily to stderr does not stall
            // while only stdout is consumed.
            startStdErrBufferer();

            bufferStdOutAndAwaitEnd();
            // Stdout failures are checked before stderr is joined; the exception still passes
            // through the finally block below.
            throwExceptionIfBuffererHasThrowables(fStdOutBufferer);
                
            // The boolean result is ignored: after the 20 second timeout, the finally block stops
            // the thread and the stderr bytes stay marked unreliable.
            fStdErrBufferer.joinReadingThread();
        } finally {
            // Null when getting the error stream failed, in which case there is nothing to stop or
            // check.
            if (fStdErrBufferer != null) {
                fStdErrBufferer.stopThread();
                // Throwing from this finally block replaces any stdout exception already in
                // flight, so when both readers failed, the stderr failure is the one reported.
                throwExceptionIfBuffererHasThrowables(fStdErrBufferer);
            }
        }
    }

    private void throwExceptionIfBuffererHasThrowables(InputStreamBufferer bufferer) throws CouldNotBufferRemoteCommandOutputException {
        // Only the first recorded problem becomes the cause; every problem was already logged at
        // WARNING when it was recorded.
        List<Throwable> thows = bufferer.getProblems();
        if (thows.isEmpty()) {
            return;
        }
        throw new CouldNotBufferRemoteCommandOutputException(bufferer.getName(), fCommand, thows.get(0));
    }

    private void bufferStdOutAndAwaitEnd() throws InterruptedException, FulfillmentException {
        try {
            startStdOutBufferer();
        
            // The join timeout below only starts once the command has ended, so a long-running
            // command is never cut short by it.
            fFuture.awaitEnd();
            
            //Now wait for the stdout buffering to complete
            fStdOutBufferer.joinReadingThread();
        } finally {
            if (fStdOutBufferer != null) {
                // After a timed-out join this clears the stop flag and interrupts the reader; if
                // the reader already finished, it only logs.
                fStdOutBufferer.stopThread();
            }
        }
    }

    private void startStdOutBufferer() throws RemoteStreamException {
        // The stream fetch and the assignment happen under the lock, so cancel() sees either null
        // or a reader whose thread is already set and started.
        fLock.lock();
        try {
            fStdOutBufferer = createAndStartStreamBufferer("stdout", fFuture.getInputStream());
        } finally {
            fLock.unlock();
        }
    }

    private void startStdErrBufferer() throws RemoteStreamException {
        fLock.lock();
        try {
            fStdErrBufferer = createAndStartStreamBufferer("stderr", fFuture.getErrorStream());
        } finally {
            fLock.unlock();
        }
    }

    private InputStreamBufferer createAndStartStreamBufferer(final String streamName, final InputStream inStream) {
        InputStreamBufferer inputStreamBufferer = new InputStreamBufferer(streamName, inStream, fCommand);
        // Marked as a daemon so a read that never returns does not keep the JVM from exiting.
        Thread bufferingThread = new Thread(inputStreamBufferer, fLogId + "." + inputStreamBufferer.getName());
        bufferingThread.setDaemon(true);
        // Set before start(), so joinReadingThread() and stopThread() always find a non-null
        // thread.
        inputStreamBufferer.setThread(bufferingThread);
        bufferingThread.start();
        return inputStreamBufferer;
    }

    /**
     * Each stream's results are stored only if its reader was created, but the exit status is
     * always asked of the future, even after a failure.
     */
    private void setStdErrStdOutAndExitStatus() throws FulfillmentException, InterruptedException {
        if (fStdErrBufferer != null) {
            setStdErr(fStdErrBufferer.getBytes(), fStdErrBufferer.areBytesReliable());
        }
        if (fStdOutBufferer != null) {
            setStdOut(fStdOutBufferer.getBytes(), fStdOutBufferer.areBytesReliable());
        }
        setExitStatus(fFuture.getExitStatus());
    }

    /**
     * Returns 0 until the exit status has been stored.
     */
    public int getExitStatus() {
        fLock.lock();
        try {
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
    }

    private void setExitStatus(final int exitStatus) {
        fLock.lock();
        try {
            fExitStatus = exitStatus;
        } finally {
            fLock.unlock();
        }
    }

    private void setStdOut(final byte[] stdout, final boolean reliable) {
        fLock.lock();
        try {
            fStdOut = stdout;
            fStdOutReliable = reliable;
        } finally {
            fLock.unlock();
        }
    }

    public byte[] getStdOut() {
        fLock.lock();
        try {
            return fStdOut;
        } finally {
            fLock.unlock();
        }
    }

    public boolean isStdoutReliable() {
        fLock.lock();
        try {
            return fStdOutReliable;
        } finally {
            fLock.unlock();
        }
    }

    private void setStdErr(final byte[] stderr, final boolean reliable) {
        fLock.lock();
        try {
            fStdErr = stderr;
            fStdErrReliable = reliable;
        } finally {
            fLock.unlock();
        }
    }

    public byte[] getStdErr() {
        fLock.lock();
        try {
            return fStdErr;
        } finally {
            fLock.unlock();
        }
    }

    public boolean isStderrReliable() {
        fLock.lock();
        try {
            return fStdErrReliable;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Stops the stdout and stderr buffering threads, if they have been started.
     */
    public void cancel() {
        fLock.lock();
        try {
            // The nested try makes sure the stderr reader is stopped even if stopping the stdout
            // reader throws.
            try {
                if(fStdOutBufferer != null) {
                    fStdOutBufferer.stopThread();
                }
            } finally {
                if(fStdErrBufferer != null) {
                    fStdErrBufferer.stopThread();
                }
            }
        } catch (InterruptedException e) {
            Logger.LOGGER.log(Level.FINE, fLogId + ": Interrupted during cancel", e);
            // Restores the interrupt flag so code further up can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            fLock.unlock();
        }
    }

    private static final class CouldNotBufferRemoteCommandOutputException extends FulfillmentException {

        private static final long serialVersionUID = -729725094387152016L;
        private final String fOutputName;
        private final String fCommand;
        private final Throwable fCause;

        /**
         * The cause is the first problem recorded by a reader; its message fills both the plain
         * and the localized message.
         */
        CouldNotBufferRemoteCommandOutputException(final String outputName, final String command, final Throwable cause) {
            super(cause);
            fOutputName = outputName;
            fCommand = command;
            fCause = cause;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return new remote.CouldNotBufferRemoteCommandOutput(fOutputName, fCommand, fCause.getMessage());
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return new remote.CouldNotBufferRemoteCommandOutput(fOutputName, fCommand, fCause.getLocalizedMessage());
        }

    }

    /**
     * Buffers an input stream on the thread that runs it.
     */
    private static class InputStreamBufferer implements Runnable {

        /**
         * 20 * 1000 = 20000 ms, which the timeout warning prints as 20 seconds.
         */
        private static final long JOIN_TIMEOUT = 20 * 1000; // ms

        private final InputStream fIn;
        private final String fLogPrefix;
        private final String fName;
        private final String fCommand;
        private final Lock fLock = new ReentrantLock();
        private final List<Throwable> fThrowables = new ArrayList<Throwable>();

        private Thread fThread;
        /**
         * Starts empty rather than null, so getBytes() returns a zero-length array when nothing
         * has been read; it is only ever replaced by a new array and never changed in place.
         */
        private byte[] fBytes = new byte[0];
        /**
         * Cleared only by stopThread(); the read loop checks it after each read returns.
         */
        private boolean fKeepReading = true;
        private boolean fAreBytesReliable = false;

        public InputStreamBufferer(final String name, final InputStream inputStream, final String command) {
            fName = name;
            fIn = inputStream;
            fCommand = command;
            fLogPrefix = "Buffer " + name + " for command " + command + ":";
        }

        public String getName(){
            return fName;
        }

        public byte[] getBytes(){
            fLock.lock();
            try {
                return fBytes;
            } finally {
                fLock.unlock();
            }

        }

        public boolean areBytesReliable(){
            fLock.lock();
            try {
                return fAreBytesReliable;
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Attempt to block until the thread started running this Runnable exits on its own
         * @return true if the thread joined in an acceptable amount of time, false if not
         * @throws InterruptedException 
         */
        public boolean joinReadingThread() throws InterruptedException {
            Thread thread = getThread();
            
            Logger.LOGGER.log(Level.FINEST, fLogPrefix + " waiting to join thread " + thread);
            // Waits at most JOIN_TIMEOUT; a thread still alive afterwards makes this return false
            // and is left running.
            thread.join(JOIN_TIMEOUT);
            if (thread.isAlive()) {
                Logger.LOGGER.log(Level.WARNING, fLogPrefix + " failed to join thread " + thread + " after " + JOIN_TIMEOUT/1000 + " seconds.");
                return false;
            }
            Logger.LOGGER.log(Level.FINEST, fLogPrefix + " joined thread " + thread);
            return true;
        }

        private Thread getThread() {
            fLock.lock();
            try {
                return fThread;
            } finally {
                fLock.unlock();
            }
        }
        
        private void setThread(Thread thread) {
            fLock.lock();
            try {
                fThread = thread;
            } finally {
                fLock.unlock();
            }
        }

        private void setBytesReliable(boolean value) {
            fLock.lock();
            try {
                fAreBytesReliable = value;
            } finally {
                fLock.unlock();
            }
        }
        
        public void stopThread() throws InterruptedException {
            Logger.LOGGER.log(Level.FINEST, fLogPrefix + " stopThread() called.");
            fLock.lock();
            try {
                // The read loop sees the cleared flag only after its current read returns, which
                // is why a live thread is also interrupted below.
                fKeepReading = false;
            } finally {
                fLock.unlock();
            }

            Thread thread = getThread();
            if (thread.isAlive()) {
                Logger.LOGGER.log(Level.FINE, fLogPrefix + " Interrupting " + thread);
                thread.interrupt();
            } else {
                Logger.LOGGER.log(Level.FINEST, fLogPrefix + " " + thread + " is not alive");
            }
        }

        @Override
        public void run() {
            Logger.LOGGER.log(Level.FINE, fLogPrefix + " started on " + fThread);
            try {
                setThread(Thread.currentThread());
                byte[] buffer = new byte[1024];
                
                int len;
                // Reads chunks of up to 1024 bytes until read() returns -1 or the flag is cleared;
                // a read of 0 bytes appends nothing and loops again.
                do {
                    len = fIn.read(buffer);
                    if (len > 0) {
                        appendBytes(buffer, len);
                    }
                    buffer = new byte[1024];
                } while (keepReading() && len != -1);

                // -1 means end of stream was reached, so everything was captured; any other value
                // means the loop ended because stopThread() cleared the flag.
                if(len == -1){
                    Logger.LOGGER.log(Level.FINE, fLogPrefix + " finished reading stream.");
                    setBytesReliable(true);
                } else {
                    Logger.LOGGER.log(Level.WARNING, fLogPrefix + " did not finish reading stream");
                    setBytesReliable(false);
                }

                Logger.LOGGER.log(Level.FINE, fLogPrefix + " finished.");

            } catch (InterruptedIOException e) {
                // The end of the stream was not reached, so the bytes read so far are not reliable.
                setBytesReliable(false);
                // Only logged, not recorded as a problem, so an interrupted read marks the bytes
                // unreliable without making the caller throw. This catch must come before the
                // IOException one because it is a subclass.
                Logger.LOGGER.log(Level.WARNING, fLogPrefix + " interrupted while reading. " + fName + " end not detected.", e);
            } catch (IOException e) {
                setBytesReliable(false);
                // Recorded problems are rethrown on the caller's thread by
                // throwExceptionIfBuffererHasThrowables.
                CouldNotFinishReadingStreamsIOException throwable = new CouldNotFinishReadingStreamsIOException(fName, fCommand, e);
                throwable.fillInStackTrace();
                addThrowable(throwable);
            } catch (RuntimeException e) {
                setBytesReliable(false);
                // Runtime failures are recorded the same way, so they reach the caller instead of
                // only ending this thread.
                CouldNotFinishReadingStreamsRuntimeException throwable = new CouldNotFinishReadingStreamsRuntimeException(fName, fCommand, e);
                throwable.fillInStackTrace();
                addThrowable(throwable);
            }
        }

        private void addThrowable(Throwable throwable) {
            fLock.lock();
            try {
                Logger.LOGGER.log(Level.WARNING, fLogPrefix, throwable);
                fThrowables.add(throwable);
            } finally {
                fLock.unlock();
            }
        }

        private boolean keepReading() {
            fLock.lock();
            try {
                return fKeepReading;
            } finally {
                fLock.unlock();
            }
        }

        private void appendBytes(final byte[] buf, final int len) {
            fLock.lock();
            try {
                byte[] tmp = fBytes;
                // Builds a new array each time, for example 1500 held bytes plus len 300 gives an
                // 1800-byte array with old data at 0..1499 and the new chunk at 1500..1799.
                fBytes = new byte[tmp.length + len];
                
                System.arraycopy(tmp, 0, fBytes, 0, tmp.length); //Duplicate old data into first part
                System.arraycopy(buf, 0, fBytes, tmp.length, len); //Put buf directly after
            } finally {
                fLock.unlock();
            }
        }

        /**
         * @return a copy of the problems recorded while reading.
         */
        public List<Throwable> getProblems() {
            fLock.lock();
            try {
                // Returns a copy so the caller can iterate it without holding this lock while the
                // reader thread adds to the list.
                return new ArrayList<Throwable>(fThrowables);
            } finally {
                fLock.unlock();
            }
        }

        private static final class CouldNotFinishReadingStreamsIOException extends FulfillmentException {

            private static final long serialVersionUID = 3752227089954909410L;

            private final String fStreamName;
            private final String fRemoteCommand;
            private final Exception fCause;

            /**
             * Message is built from the stream name, the command and the message of the underlying
             * IOException.
             */
            CouldNotFinishReadingStreamsIOException(final String streamName, final String remoteCommand, final IOException cause) {
                super(cause);
                fRemoteCommand = remoteCommand;
                fStreamName = streamName;
                fCause = cause;
            }

            @Override
            protected BaseMsgID getFilledMessage() {
                return new remote.CouldNotFinishReadingStreamsIO(fStreamName, fRemoteCommand, fCause.getMessage());
            }

            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return new remote.CouldNotFinishReadingStreamsIO(fStreamName, fRemoteCommand, fCause.getLocalizedMessage());
            }
        }

        private static final class CouldNotFinishReadingStreamsRuntimeException extends FulfillmentException {

            private static final long serialVersionUID = 7236779291361087210L;
            private final String fStreamName;
            private final String fRemoteCommand;
            private final Exception fCause;

            /**
             * Message is built from the stream name, the command and the message of the underlying
             * RuntimeException.
             */
            CouldNotFinishReadingStreamsRuntimeException(final String streamName, final String remoteCommand, final RuntimeException cause) {
                super(cause);
                fRemoteCommand = remoteCommand;
                fStreamName = streamName;
                fCause = cause;
            }

            @Override
            protected BaseMsgID getFilledMessage() {
                return new remote.CouldNotFinishReadingStreamsRuntime(fStreamName, fRemoteCommand, fCause.getMessage());
            }

            @Override
            protected BaseMsgID getFilledLocalizedMessage() {
                return new remote.CouldNotFinishReadingStreamsRuntime(fStreamName, fRemoteCommand, fCause.getLocalizedMessage());
            }
        }
    }
}
