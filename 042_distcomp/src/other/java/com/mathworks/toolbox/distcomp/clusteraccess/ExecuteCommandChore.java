/*
 * Runs one shell command on a remote host over the ssh protocol and captures its standard output,
 * standard error and exit status. executeCommand looks up the ssh sender, dispatches the command
 * through performRemoteCommand, then starts two daemon StreamBufferer threads that copy the
 * future's stdout and stderr into byte arrays while the caller waits for the future to end. Once
 * the readers are joined or stopped, each stream's bytes, a flag saying whether it was read to its
 * end, and the exit status are copied into lock-guarded fields for the public getters.
 * Cancellation is checked before dispatch and before buffering, and cancel() stops any running
 * readers.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.SimpleShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

final class ExecuteCommandChore extends OneTimeChore {
    
    private final String fCommand;
    /**
     * Guards the exit status, the captured output fields and the creation of the two bufferers, so
     * cancel() never sees a half-assigned bufferer field.
     */
    private Lock fLock = new ReentrantLock();
    private StreamBufferer fStdOutBufferer = null;
    private StreamBufferer fStdErrBufferer = null;
    /**
     * Stays 0 until setStdErrStdOutAndExitStatus copies the future's status, so a 0 read before
     * the command ends does not mean success.
     */
    private int fExitStatus = 0;
    /**
     * Null until output is copied after buffering; stays null if the chore was cancelled before
     * its stdout bufferer was created.
     */
    private byte[] fStdOut = null;
    private byte[] fStdErr = null;
    // Were StdOut (StdErr) bytes read reliably?
    private boolean fStdOutReliable = false;
    private boolean fStdErrReliable = false;

    ExecuteCommandChore(String command, String hostname, ParameterMap parameterMap, FileMirrorControl fmc) {
        super(hostname, parameterMap, fmc);
        fCommand = command;
    }
    
    @Override
    public boolean runChore() throws CouldNotExecuteCommandException {
        // Returns false when the chore was cancelled before dispatch or before the stdout reader
        // was started, true once output has been collected; failures surface as
        // CouldNotExecuteCommandException.
        return executeCommand();
    }
    
    @Override
    ShellFuture getFuture() throws InterruptedException {
        // Narrows the inherited future to ShellFuture so its stdout, stderr and exit-status
        // accessors can be used; a future of another type fails here with ClassCastException.
        return (ShellFuture) super.getFuture();
    }
    
    private boolean executeCommand() throws CouldNotExecuteCommandException {
        // A chore cancelled before it starts returns false without looking up a protocol or
        // sending anything.
        if (hasBeenCanceled()) {
            return false;
        } else {
            try {
                // The sender is looked up by the protocol type "ssh" on each call and cast to
                // ShellCommandSender.
                ShellCommandSender defaultSender = (ShellCommandSender) ProtocolProvider.getInstance().getProtocolByType("ssh");
                final SimpleShellCommand shellCommand = new SimpleShellCommand(fCommand);
                Logger.LOGGER.finest(logPrefix() + "About to start");
                try {
                    performRemoteCommand(shellCommand, defaultSender, toString());
                } catch (DispatchException e) {
                    // Dispatch failures are wrapped with the log prefix so the error message names
                    // the command and host.
                    throw new CouldNotDispatchRemoteCommandException(logPrefix(), e);
                }
                // Runs only after dispatch succeeds; it may itself skip reading if a cancel
                // arrived in between.
                bufferStreamsAndAwaitEnd();
                // No stdout bufferer means reading was skipped because the chore was cancelled.
                return fStdOutBufferer != null;
            } catch (NoSuchProtocolException e) {
                // The ssh protocol is expected to be registered, so its absence is reported as an
                // AssertionError with the lookup exception attached as its cause.
                final AssertionError error = new AssertionError("Someone's removed ssh from the ProtocolProvider");
                error.initCause(e);
                throw error;
            }
        }
    }

    /**
     * Like the other nested exception types here, it pairs an error code with message arguments in
     * a fixed order: the log prefix, then the cause's localized message.
     */
    private static final class CouldNotDispatchRemoteCommandException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        CouldNotDispatchRemoteCommandException(final String logPrefix, final DispatchException e) {
            super(ClusterAccessErrorCode.CouldNotDispatchRemoteCommand, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }

    private void bufferStreamsAndAwaitEnd() throws CouldNotExecuteCommandException {
        try {
            // Cancellation is checked a second time because cancel() may run while the command is
            // being dispatched.
            if (!hasBeenCanceled()) {
                bufferStreamsAwaitEndAndSetValues();
            }
        } catch (InterruptedException e) {
            // An InterruptedException from waiting or joining is wrapped; interruptions caught
            // inside the start methods use their own stream-specific types.
            throw new StreamInterruptedException(logPrefix(), e);
        }
    }

    private static final class StreamInterruptedException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        StreamInterruptedException(final String logPrefix, final InterruptedException e) {
            super(ClusterAccessErrorCode.StreamInterrupted, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }
    
    /**
     * Output and exit status are copied on all three paths, success,
     * CouldNotExecuteCommandException and any other throwable, so partial output stays available
     * after a failure. A CouldNotExecuteCommandException is stored in thrown before copying, so a
     * later FulfillmentException from reading the exit status never replaces it. On the
     * other-throwable path a FulfillmentException while copying is thrown instead of the original
     * t. An InterruptedException raised while copying propagates directly on every path.
     */
    private void bufferStreamsAwaitEndAndSetValues() throws CouldNotExecuteCommandException, InterruptedException {
        CouldNotExecuteCommandException thrown = null;
        try {
            bufferStdOutAndStdErrorAndAwaitEnd();
        } catch (CouldNotExecuteCommandException e) {
            try {
                thrown = e;
                setStdErrStdOutAndExitStatus();
            } catch (FulfillmentException e1) {
                // If thrown already non-null then leave as is
                if (thrown == null) {
                    thrown = new CouldNotFulfilRemoteCommandException(logPrefix(), e1);
                }
            }
            if (thrown != null) {
                throw thrown;
            }
            // Without this return the normal-path copy below would run a second time.
            return;
        } catch (Throwable t) {
            try {
                setStdErrStdOutAndExitStatus();
            } catch (FulfillmentException e1) {
                // If thrown already non-null then leave as is
                if (thrown == null) {
                    thrown = new CouldNotFulfilRemoteCommandException(logPrefix(), e1);
                }
            }
            if (thrown != null) {
                throw thrown;
            } else {
                // Precise rethrow lets t be rethrown here although it is caught as Throwable,
                // since the try body only declares these two checked exceptions.
                throw t;
            }
        }
        try {
            setStdErrStdOutAndExitStatus();
        } catch (FulfillmentException e1) {
            // If thrown already non-null then leave as is
            if (thrown == null) {
                thrown = new CouldNotFulfilRemoteCommandException(logPrefix(), e1);
            }
        }
        if (thrown != null) {
            throw thrown;
        }
    }

    private static final class CouldNotFulfilRemoteCommandException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        CouldNotFulfilRemoteCommandException(final String logPrefix, final FulfillmentException e) {
            super(ClusterAccessErrorCode.CouldNotFulfilRemoteCommand, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }
    
    /**
     * Stderr is started first and read alongside stdout, so both streams drain while the command
     * runs; stdout is waited on first, then stderr.
     */
    private void bufferStdOutAndStdErrorAndAwaitEnd() throws CouldNotExecuteCommandException, InterruptedException {
        try {
            startStdErrBufferer();
            bufferStdOutAndAwaitEnd();
            fStdErrBufferer.joinReadingThread();
        } finally {
            // Stop reading from stderr if it's taking too long.
            if (fStdErrBufferer != null) {
                // The finally stop covers a join that timed out and any exception, so the stderr
                // reader is told to quit before this method returns.
                fStdErrBufferer.stopThread();
            }
        }
    }
    
    private void bufferStdOutAndAwaitEnd() throws CouldNotExecuteCommandException, InterruptedException {
        try {
            startStdOutBufferer();
            // Waits for the remote call to finish before joining the reader, so the stdout stream
            // should be at or near its end.
            awaitEndOfFuture();
            Logger.LOGGER.finest(logPrefix() + "Remote call finished");
            fStdOutBufferer.joinReadingThread();
        } catch (FulfillmentException e) {
            // A FulfillmentException from waiting on the future is reported with the
            // stdout-buffering error code, not as a general fulfilment failure.
            throw new CouldNotFulfilRemoteCommandStdOutBufferException(logPrefix(), e);
        } finally {
            if (fStdOutBufferer != null) {
                // Stops a reader that outlived its 20-second join, or one left running by an
                // exception, before control leaves.
                fStdOutBufferer.stopThread();
            }
        }
    }

    private static final class CouldNotFulfilRemoteCommandStdOutBufferException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        CouldNotFulfilRemoteCommandStdOutBufferException(final String logPrefix, final FulfillmentException e) {
            super(ClusterAccessErrorCode.CouldNotFulfilRemoteCommandStdOutBuffer, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }
    
    private void startStdOutBufferer() throws CouldNotExecuteCommandException {
        // Holding the chore lock serialises bufferer creation with cancel(), which reads the same
        // field under that lock.
        fLock.lock();
        try {
            // getFuture() may block, which is why InterruptedException is caught here and wrapped.
            fStdOutBufferer = createAndStartStreamBufferer("stdout", getFuture().getInputStream());
        } catch (InterruptedException e) {
            throw new StdOutStreamInterruptedException(logPrefix(), e);
        } catch (RemoteStreamException e) {
            throw new CouldNotExecuteCommandRemoteStreamException(logPrefix(), e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class StdOutStreamInterruptedException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        StdOutStreamInterruptedException(final String logPrefix, final InterruptedException e) {
            super(ClusterAccessErrorCode.StdOutStreamInterrupted, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }

    private static final class CouldNotExecuteCommandRemoteStreamException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        CouldNotExecuteCommandRemoteStreamException(final String logPrefix, final RemoteStreamException e) {
            super(ClusterAccessErrorCode.CouldNotExecuteCommandRemoteStream, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }
    
    private void startStdErrBufferer() throws CouldNotExecuteCommandException {
        fLock.lock();
        try {
            // Same pattern as the stdout start, but for the future's error stream and with a
            // stderr-specific interruption type.
            fStdErrBufferer = createAndStartStreamBufferer("stderr", getFuture().getErrorStream());
        } catch (InterruptedException e) {
            throw new StdErrStreamInterruptedException(logPrefix(), e);
        } catch (RemoteStreamException e) {
            throw new CouldNotExecuteCommandRemoteStreamException(logPrefix(), e);
        } finally {
            fLock.unlock();
        }
    }

    private static final class StdErrStreamInterruptedException extends CouldNotExecuteCommandException {
        private final String fLogPrefix;

        StdErrStreamInterruptedException(final String logPrefix, final InterruptedException e) {
            super(ClusterAccessErrorCode.StdErrStreamInterrupted, e);
            fLogPrefix = logPrefix;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, getCause().getLocalizedMessage()};
        }
    }

    private StreamBufferer createAndStartStreamBufferer(final String name, final InputStream is) {
        final StreamBufferer bufferer = new StreamBufferer(name, is, this);
        // The thread name joins the log prefix and the stream name, for example "Execute ls @node1
        // : .stdout".
        final Thread thread = new Thread(bufferer, logPrefix() + "." + bufferer.fName);
        // The thread is stored before it starts, so stopThread() and joinReadingThread() never
        // find a null thread.
        bufferer.setThread(thread);
        // A daemon reader stuck on a blocked read does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return bufferer;
    }

    /**
     * Copies one remote stream into a growing byte array on its own thread until the stream ends
     * or it is told to stop. Every shared field is read and written under the bufferer's own lock,
     * separate from the chore's lock. The reliability flag is set true only when a read returns
     * -1.
     */
    private static final class StreamBufferer implements Runnable {
        /**
         * Milliseconds to wait for the reader to end; logged as 20000 / 1000 = 20 seconds.
         */
        private static final long JOIN_TIMEOUT = 20000;
        private final InputStream fIn;
        private final ExecuteCommandChore fChore;
        private final String fName;
        private final Lock fLock = new ReentrantLock();
        // Set before the reading thread starts and again from within the run method; read by
        // stopThread() and joinReadingThread() via getThread().
        private Thread fThread;
        private byte[] fBytes = new byte[0];
        // Set to false to stop bufferer reading stream.
        private boolean fKeepReading = true;
        // Are fBytes read reliably; i.e. to end of stream.
        private boolean fAreBytesReliable = false;
        
        StreamBufferer(final String name, final InputStream is, final ExecuteCommandChore chore) {
            fIn = is;
            fChore = chore;
            fName = name;
        }
        
        /**
         * appendBytes replaces fBytes with a new array and never writes into an old one, so an
         * array returned here does not change as more bytes arrive.
         */
        byte[] getBytes() {
            fLock.lock();
            try {
                return fBytes;
            } finally {
                fLock.unlock();
            }
        }
        
        boolean areBytesReliable() {
            fLock.lock();
            try {
                return fAreBytesReliable;
            } finally {
                fLock.unlock();
            }
        }
        
        /**
         * Returns false if the reader is still alive after 20 seconds; the caller's finally then
         * interrupts it through stopThread().
         */
        boolean joinReadingThread() throws InterruptedException {
            final Thread thread = getThread();
            Logger.LOGGER.finest(fChore.logPrefix() + fName + " " + "waiting to join thread " + thread);
            thread.join(JOIN_TIMEOUT);
            if (thread.isAlive()) {
                Logger.LOGGER.warning(fChore.logPrefix() + fName + " " + "failed to join thread " + thread + " after " + JOIN_TIMEOUT / 1000 + " seconds.");
                return false;
            } else {
                Logger.LOGGER.finest(fChore.logPrefix() + fName + " " + "joined thread " + thread);
                return true;
            }
        }
        
        private Thread getThread() {
            fLock.lock();
            try {
                return fThread;
            } finally {
                fLock.unlock();
            }
        }
        
        private void setBytesReliable(final boolean areReliable) {
            fLock.lock();
            try {
                fAreBytesReliable = areReliable;
            } finally {
                fLock.unlock();
            }
        }
        
        void stopThread() throws InterruptedException {
            Logger.LOGGER.finest(fChore.logPrefix() + fName + " stopThread() called.");
            fLock.lock();
            try {
                // Setting the flag only ends the loop after the current read returns; the
                // interrupt below is what can break into a blocked read.
                fKeepReading = false;
            } finally {
                fLock.unlock();
            }
            final Thread thread = getThread();
            // A reader that has already finished is left alone and only logged.
            if (thread.isAlive()) {
                Logger.LOGGER.fine(fChore.logPrefix() + fName + " " + "Interrupting " + thread);
                thread.interrupt();
            } else {
                Logger.LOGGER.finest(fChore.logPrefix() + fName + " " + thread + " is not alive");
            }
        }
        
        public void run() {
            Logger.LOGGER.fine(fChore.logPrefix() + fName + " started on " + fThread);
            try {
                // Stores the running thread again from inside the reader, the same thread object
                // created in createAndStartStreamBufferer.
                setThread(Thread.currentThread());
                byte[] bytes = new byte[1024];
                int count;
                do {
                    // Blocks until data, end of stream (-1) or an I/O failure; a count of 0
                    // appends nothing and the loop continues.
                    count = fIn.read(bytes);
                    if (count > 0) {
                        appendBytes(bytes, count);
                    }
                    // A fresh buffer is used for each read; appendBytes copies only the first
                    // count bytes of the old one.
                    bytes = new byte[1024];
                } while (keepReading() && count != -1);
                
                // The loop can also end on a stopped flag after a read with data; only -1 proves
                // the whole stream was read.
                if (count == -1) {
                    Logger.LOGGER.fine(fChore.logPrefix() + fName + " " + "finished reading stream.");
                    setBytesReliable(true);
                } else {
                    Logger.LOGGER.warning(fChore.logPrefix() + fName + " " + "did not finish reading stream");
                    setBytesReliable(false);
                }
                Logger.LOGGER.fine(fChore.logPrefix() + fName + " finished.");
            } catch (InterruptedIOException e) {
                // Thread interrupted whilst reading stream.
                setBytesReliable(false);
                Logger.LOGGER.log(Level.WARNING, fChore.logPrefix() + fName + " interrupted while reading. " + fName + " end not detected.", e);
            } catch (IOException e) {
                setBytesReliable(false);
                // Read failures are not thrown from the thread; they are wrapped with the stream
                // name and handed to the chore through addThrowable.
                final CouldNotFinishReadingStreamsIOException thrown = new CouldNotFinishReadingStreamsIOException(fChore.logPrefix(), fName, e);
                thrown.fillInStackTrace();
                fChore.addThrowable(thrown);
            } catch (RuntimeException e) {
                //Should this ever happen?
                setBytesReliable(false);
                final CouldNotFinishReadingStreamsRuntimeException thrown = new CouldNotFinishReadingStreamsRuntimeException(fChore.logPrefix(), fName, e);
                thrown.fillInStackTrace();
                fChore.addThrowable(thrown);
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
        
        private void setThread(final Thread thread) {
            fLock.lock();
            try {
                fThread = thread;
            } finally {
                fLock.unlock();
            }
        }
        
        /**
         * Grows the array by exactly count bytes: with 1024 bytes held and count 300, a 1324-byte
         * array gets the old bytes at 0 to 1023 and the new ones at 1024 to 1323.
         */
        private void appendBytes(final byte[] newBytes, final int count) {
            fLock.lock();
            try {
                final byte[] oldBytes = fBytes;
                fBytes = new byte[oldBytes.length+count];
                System.arraycopy(oldBytes, 0, fBytes, 0, oldBytes.length);
                System.arraycopy(newBytes, 0, fBytes, oldBytes.length, count);
            } finally {
                fLock.unlock();
            }
        }
    }

    /**
     * Message arguments are the log prefix, the stream name ("stdout" or "stderr") and the cause's
     * localized message.
     */
    private static final class CouldNotFinishReadingStreamsIOException extends RemoteMachineException {
        private final String fLogPrefix;
        private final String fName;

        CouldNotFinishReadingStreamsIOException(final String logPrefix, final String name, final IOException e) {
            super(ClusterAccessErrorCode.CouldNotFinishReadingStreamsIO, e);
            fLogPrefix = logPrefix;
            fName = name;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, fName, getCause().getLocalizedMessage()};
        }
    }

    private static final class CouldNotFinishReadingStreamsRuntimeException extends RemoteMachineException {
        private final String fLogPrefix;
        private final String fName;

        CouldNotFinishReadingStreamsRuntimeException(final String logPrefix, final String name, final RuntimeException e) {
            super(ClusterAccessErrorCode.CouldNotFinishReadingStreamsRuntime, e);
            fLogPrefix = logPrefix;
            fName = name;
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[] {fLogPrefix, fName, getCause().getLocalizedMessage()};
        }
    }
    
    /**
     * A bufferer that was never created leaves its output fields null and unreliable; the exit
     * status is still read from the future, which may throw FulfillmentException.
     */
    private void setStdErrStdOutAndExitStatus() throws FulfillmentException, InterruptedException {
        final ShellFuture future = getFuture();
        if (fStdErrBufferer != null) {
            setStdErr(fStdErrBufferer.getBytes(), fStdErrBufferer.areBytesReliable());
        }
        if (fStdOutBufferer != null) {
            setStdOut(fStdOutBufferer.getBytes(), fStdOutBufferer.areBytesReliable());
        }
        setExitStatus(future.getExitStatus());
    }
    
    @Override
    public String toString() {
        // The command text alone is returned; it is also passed to performRemoteCommand in
        // executeCommand.
        return fCommand;
    }
    
    private void setExitStatus(int status) {
        fLock.lock();
        try {
            fExitStatus = status;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * @return status of last command executed.
     */
    public int getExitStatus() {
        fLock.lock();
        try {
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
    }

    private void setStdOut(byte[] stdout, final boolean reliable) {
        fLock.lock();
        try {
            fStdOut = stdout;
            fStdOutReliable = reliable;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns the stored array itself, which is null before output is copied; check
     * isStdoutReliable() to know if it is complete.
     */
    public byte[] getStdOut() {
        fLock.lock();
        try {
            return fStdOut;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * @return true if all of StdOut was successfully read from remote stream.
     */
    public boolean isStdoutReliable() {
        fLock.lock();
        try {
            return fStdOutReliable;
        } finally {
            fLock.unlock();
        }
    }

    private void setStdErr(byte[] stderr, final boolean reliable) {
        fLock.lock();
        try {
            fStdErr = stderr;
            fStdErrReliable = reliable;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Like getStdOut() but for the error stream, with isStderrReliable() telling whether it is
     * complete.
     */
    public byte[] getStdErr() {
        fLock.lock();
        try {
            return fStdErr;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * @return true if all of StdErr was successfully read from remote stream.
     */
    public boolean isStderrReliable() {
        fLock.lock();
        try {
            return fStdErrReliable;
        } finally {
            fLock.unlock();
        }
    }
    
    @Override
    public String logPrefix() {
        // For command "ls" on host "node1" this yields "Execute ls @node1 : ", which log lines and
        // exception messages append to.
        return "Execute " + fCommand + " @" + getHostname() + " : ";
    }
    
    @Override
    public void cancel() {
        // The inherited cancel runs first, then any readers already started are stopped.
        super.cancel();
        // Taking the chore lock waits out a bufferer being created, so each field read here is
        // null or holds a started bufferer.
        fLock.lock();
        try {
            try {
                if (fStdOutBufferer != null) {
                    fStdOutBufferer.stopThread();
                }
            } finally {
                // Nested in finally so the stderr reader is still stopped if stopping stdout
                // throws.
                if (fStdErrBufferer != null) {
                    fStdErrBufferer.stopThread();
                }
            }
        }  catch (InterruptedException e) {
            // Can't block indefinitely.
            Logger.LOGGER.log(Level.FINE, "Interrupted during cancel", e);
        } finally {
            fLock.unlock();
        }
    }
}
