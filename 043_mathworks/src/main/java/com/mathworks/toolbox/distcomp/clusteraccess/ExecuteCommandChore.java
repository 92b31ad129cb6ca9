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

/**
 * A one-time chore that runs a single shell command over the ssh protocol and keeps its stdout,
 * stderr and exit status for other threads, which read them through the getters under fLock.
 */
final class ExecuteCommandChore extends OneTimeChore
{
    private final String                    fCommand;
    
    /** All member variables are guarded by this lock. */
    private Lock                            fLock = new ReentrantLock();
    
    /** Worker threads that buffer the result of the stdout and stderr streams. */
    private StreamBufferer                  fStdOutBufferer = null;
    private StreamBufferer                  fStdErrBufferer = null;
    
    /**
     * Fields to contain the results of executing the command. They're set in 
     * {@link ExecuteCommandChore#setStdErrStdOutAndExitStatus()}.
     */
    private int                             fExitStatus = 0;
    private byte[]                          fStdOut = null;
    private byte[]                          fStdErr = null;
    private boolean                         fStdOutReliable = false;
    private boolean                         fStdErrReliable = false;
    
    ExecuteCommandChore(String command, String hostname, ParameterMap parameters, 
                        FileMirrorControl control) {
        super(hostname, parameters, control);
        fCommand = command;
    }
    
    /**
     * Run the command
     * @see com.mathworks.toolbox.distcomp.clusteraccess.OneTimeChore#runChore()
     */
    @Override
    public boolean runChore() throws CouldNotExecuteCommandException {
        return executeCommand();
    }
    
    @Override
    ShellFuture getFuture() throws InterruptedException {
        return (ShellFuture) super.getFuture();
    }
    
    /**
     * Execute the given command
     * @return true - command has executed successfully,
     *         false - command has been canceled
     * @throws CouldNotExecuteCommandException - An error occurred during execution
     * 
     */
    private boolean executeCommand() throws CouldNotExecuteCommandException {
        // A chore cancelled before it starts returns false without contacting the host. The false
        // result is how the caller tells a cancelled run from a completed one.
        if(!hasBeenCanceled()) {
            try {
                final String schemeType = "ssh";
                final ShellCommandSender sshProtocol =
                        (ShellCommandSender)ProtocolProvider.getInstance().getProtocolByType(schemeType);

                final SimpleShellCommand shellCommand = new SimpleShellCommand(fCommand);

                Logger.LOGGER.finest(logPrefix() + "About to start");
                try {
                    // A DispatchException from dispatching the command is wrapped, so callers of
                    // runChore only ever see CouldNotExecuteCommandException.
                    performRemoteCommand(shellCommand, sshProtocol, this.toString());
                } catch (DispatchException dispatchEx) {
                    throw new CouldNotExecuteCommandException(this, dispatchEx);
                }
                
                // The streams are read only after the command has been dispatched, through the
                // future that getFuture() returns.
                bufferStreamsAndAwaitEnd();
                // No stdout bufferer means reading was skipped because the chore was cancelled.
                if (fStdOutBufferer == null) {
                    return false;
                }
                
            } catch (NoSuchProtocolException noProtocolEx) {
                // A missing "ssh" protocol is treated as a programming error. It is raised as an
                // AssertionError, not as a checked exception.
                AssertionError ae = new AssertionError("Someone's removed ssh from the ProtocolProvider");
                ae.initCause(noProtocolEx);
                throw ae;
            }
            
            
        } else {
            return false;
        }
        
        return true;
    }
    
    /**
     * Buffer the streams to avoid deadlock. Set the exit status.
     * @throws CouldNotExecuteCommandException
     */
    private void bufferStreamsAndAwaitEnd() throws CouldNotExecuteCommandException {
        try {
            // A cancel between dispatch and this check skips reading entirely. The output fields
            // then stay null, the exit status stays 0 and executeCommand returns false.
            if(!hasBeenCanceled()) {
                bufferStreamsAwaitEndAndSetValues();
            }
        } catch (InterruptedException e) {
            throw new CouldNotExecuteCommandException(this, e);
        }
    }
    
    /**
     * Whatever happens while reading, the output and exit status are collected afterwards. The
     * original failure takes precedence over a FulfillmentException raised during collection.
     */
    private void bufferStreamsAwaitEndAndSetValues() throws CouldNotExecuteCommandException, InterruptedException {
        CouldNotExecuteCommandException throwableToThrow = null;
        
        try {
            bufferStdOutAndStdErrorAndAwaitEnd();
        } catch (CouldNotExecuteCommandException cause) {
            // The reading failure is kept as the exception to throw. A collection failure only
            // replaces it when none is set.
            try {
                throwableToThrow = cause;
                setStdErrStdOutAndExitStatus();
            } catch (FulfillmentException cause2) {
                if(throwableToThrow == null) {
                    throwableToThrow = new CouldNotExecuteCommandException(this, cause2);
                }
            }
            if(throwableToThrow != null) {
                throw throwableToThrow;
            }
        } catch (Throwable t) {
            // Still collect the output and exit status; if that fails, report
            // the failure, otherwise rethrow the original Throwable.
            try {
                setStdErrStdOutAndExitStatus();
            } catch (FulfillmentException cause2) {
                if(throwableToThrow == null) {
                    throwableToThrow = new CouldNotExecuteCommandException(this, cause2);
                }
            }
            if(throwableToThrow != null) {
                throw throwableToThrow;
            } else {
                throw t;
            }
        }
        
        // On the normal path, collection can still fail with a FulfillmentException, which then
        // becomes the thrown exception.
        try {
            setStdErrStdOutAndExitStatus();
        } catch (FulfillmentException e) {
            if(throwableToThrow == null) {
                throwableToThrow = new CouldNotExecuteCommandException(this, e);
            } 
        }
        if(throwableToThrow != null) {
            throw throwableToThrow;
        }
    }
    
    /**
     * Create {@link StreamBufferer}s for the stdout and stderr streams, and buffer these
     * then try to join both threads
     */
    private void bufferStdOutAndStdErrorAndAwaitEnd() throws CouldNotExecuteCommandException, InterruptedException {
        // Both readers run while the remote call is awaited, so neither stream is left unread
        // while the remote side keeps writing.
        try {
            startStdErrBufferer();
            bufferStdOutAndAwaitEnd();
            fStdErrBufferer.joinReadingThread();
        } finally {
            // Sends the stop request on every exit path, including a join that timed out or a
            // stdout failure.
            if (fStdErrBufferer != null) {
                fStdErrBufferer.stopThread();
            }
        }
    }
    
    /**
     * Create a {@link StreamBufferer} for the stdout stream, wait for the
     * remote call to finish, then try to join the reading thread
     */
    private void bufferStdOutAndAwaitEnd() throws CouldNotExecuteCommandException, InterruptedException {
        try {
            startStdOutBufferer();
            // The remote call is awaited before joining, so the join only has to wait for the
            // reader to reach end of stream.
            awaitEndOfFuture();
            Logger.LOGGER.finest(logPrefix() + "Remote call finished");
            fStdOutBufferer.joinReadingThread();
        } catch (FulfillmentException e) {
            throw new CouldNotExecuteCommandException(this, e);
        } finally {
            // A stop is requested even when the join timed out after JOIN_TIMEOUT and the reader
            // is still running.
            if (fStdOutBufferer != null) {
                fStdOutBufferer.stopThread();
            }
        }
    }
    
    /**
     * Create and start {@link StreamBufferer} for stdout
     */
    private void startStdOutBufferer() throws CouldNotExecuteCommandException {
        try {
            // The bufferer is created and started under fLock, so cancel() sees either no bufferer
            // or one whose thread has been started.
            fLock.lock();
            fStdOutBufferer = createAndStartStreamBufferer("stdout", getFuture().getInputStream());
        } catch (InterruptedException e) {
            throw new CouldNotExecuteCommandException(this, e);
        } catch (RemoteStreamException e) {
            throw new CouldNotExecuteCommandException(this, e);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Create and start {@link StreamBufferer} for stderr
     */
    private void startStdErrBufferer() throws CouldNotExecuteCommandException {
        try {
            fLock.lock();
            fStdErrBufferer = createAndStartStreamBufferer("stderr", getFuture().getErrorStream());
        } catch (InterruptedException e) {
            throw new CouldNotExecuteCommandException(this, e);
        } catch (RemoteStreamException e) {
            throw new CouldNotExecuteCommandException(this, e);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Create a daemon Thread with the {@link StreamBufferer} as 
     * its Runnable, set its name and start it.
     * 
     * @param name - Name of the stream the bufferer is reading
     * @param in - The stream to be read
     * @return the bufferer
     */
    private StreamBufferer createAndStartStreamBufferer(String name, InputStream in) {
        final StreamBufferer bufferer = new StreamBufferer(name, in, this);
        // Names the thread from the log prefix, e.g. command "ls" on host "h1" gives "Execute ls
        // @h1 : .stdout".
        final Thread thread = new Thread(bufferer, logPrefix() + "." + bufferer.fName);
        bufferer.setThread(thread);
        // Daemon threads, so a reader blocked on a stream that never closes does not keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
        return bufferer;
    }
    
    /**
     * Get the stderr and stdout bytes from the {@link StreamBufferer}s and
     * the exit status from the future
     */
    private void setStdErrStdOutAndExitStatus() throws FulfillmentException, InterruptedException {
        final ShellFuture future = getFuture();
        // The bytes read so far are stored even when a reader did not reach end of stream. The
        // reliable flag tells callers whether they are complete.
        if (fStdErrBufferer != null) {
            setStdErr(fStdErrBufferer.getBytes(), fStdErrBufferer.areBytesReliable());
        }
        if (fStdOutBufferer != null) {
            setStdOut(fStdOutBufferer.getBytes(), fStdOutBufferer.areBytesReliable());
        }
        // The exit status is read last, so a FulfillmentException here leaves stdout and stderr
        // already stored.
        setExitStatus(future.getExitStatus());
    }
    
    /**
     * Return the command this chore is trying to execute
     */
    @Override
    public String toString() {
        return fCommand;
    }
    
    /**
     *  Set the exit status
     */
    private void setExitStatus(int exitStatus) {
        try {
            fLock.lock();
            fExitStatus = exitStatus;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Get the exit status
     */
    public int getExitStatus() {
        try {
            fLock.lock();
            return fExitStatus;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Set stdout bytes
     */
    private void setStdOut(byte[] bytes, boolean reliable) {
        try {
            fLock.lock();
            fStdOut = bytes;
            fStdOutReliable = reliable;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Get stdout bytes
     */
    public byte[] getStdOut() {
        try {
            fLock.lock();
            return fStdOut;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Returns whether the stdout bytes are reliable
     */
    public boolean isStdoutReliable() {
        try {
            fLock.lock();
            return fStdOutReliable;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Sets the stderr bytes
     */
    private void setStdErr(byte[] bytes, boolean reliable) {
        try {
            fLock.lock();
            fStdErr = bytes;
            fStdErrReliable = reliable;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Get stderr bytes
     */
    public byte[] getStdErr() {
        try {
            fLock.lock();
            return fStdErr;
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Returns whether the stderr bytes are reliable
     */
    public boolean isStderrReliable() {
        try {
            fLock.lock();
            return fStdErrReliable;
        } finally {
            fLock.unlock();
        }
    }
    
    @Override
    public String logPrefix() {
        // For example, command "ls" on host "h1" gives "Execute ls @h1 : ".
        return "Execute " + fCommand + " @" + getHostname() + " : ";
    }
    
    /**
     * Cancel this chore. Also, cancel the StreamBufferers
     */
    @Override
    public void cancel() {
        super.cancel();
        
        // A bufferer field that is still null means reading never began for that stream. The
        // nested finally stops stderr even if stopping stdout throws.
        try {
            fLock.lock();
            try {
                if (fStdOutBufferer != null) {
                    fStdOutBufferer.stopThread();
                }
            } finally {
                if (fStdErrBufferer != null) {
                    fStdErrBufferer.stopThread();
                }
            }
        } catch(InterruptedException ie) {
            // An interrupt while stopping is only logged, because cancel() throws no checked
            // exceptions.
            Logger.LOGGER.log(Level.FINE, "Interrupted during cancel", ie);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Buffers the input stream in a worker thread and extracts the byte results
     * 
     */
    private static final class StreamBufferer implements Runnable {
        /**
         * 20 * 1000 ms = 20 seconds. A join that times out returns false and leaves the reader
         * running.
         */
        private static final long JOIN_TIMEOUT = 20 * 1000;
        
        // all accesses to members are guarded by this lock
        private final Lock fLock = new ReentrantLock();
        /* thread in which this code runs will read fIn */
        private final InputStream fIn;
        
        private final ExecuteCommandChore fChore;
        private final String fName;
        private Thread fThread;
        /**
         * Starts empty rather than null, so getBytes always returns an array holding the bytes
         * read so far.
         */
        private byte[] fBytes = new byte[0];
        private boolean fKeepReading = true;
        /**
         * Becomes true only when read returned -1, i.e. the whole stream was consumed.
         */
        private boolean fAreBytesReliable = false;
        
        /**
         * Constructor
         */
        StreamBufferer(String name, InputStream inputStream, ExecuteCommandChore chore) {
            fIn = inputStream;
            fChore = chore;
            fName = name;
        }
        
        /**
         * Return the bytes that have been read.
         */
        byte[] getBytes() {
            try {
                fLock.lock();
                return fBytes;
            } finally {
                fLock.unlock();
            }
        }
        
        /**
         * Returns whether the bytes read are reliable. That is, whether we finished 
         * reading the whole stream.
         */
        boolean areBytesReliable() {
            try {
                fLock.lock();
                return fAreBytesReliable;
            } finally {
                fLock.unlock();
            }
        }
        
        /**
         * Block until this thread is no longer alive
         * 
         * @return true - Thread is no longer alive
         *         false - Thread is still alive
         * @throws InterruptedException
         */
        boolean joinReadingThread() throws InterruptedException {
            final Thread thread = getThread();
            
            Logger.LOGGER.finest(fChore.logPrefix() +
                    fName + " waiting to join thread " + thread);
            
            // The bounded join keeps a stream that never ends from blocking the caller
            // indefinitely.
            thread.join(JOIN_TIMEOUT);
            if (thread.isAlive()) {
                Logger.LOGGER.warning(fChore.logPrefix() +
                        fName + " failed to join thread " + thread 
                        + " after " + JOIN_TIMEOUT/1000 + " seconds.");
                return false;
            }
            
            Logger.LOGGER.finest(fChore.logPrefix() + fName + " joined thread " + thread);
            return true;
        }
        
        private Thread getThread() {
            try {
                fLock.lock();
                return fThread;
            } finally {
                fLock.unlock();
            }
        }
        
        private void setBytesReliable(boolean reliable) {
            try {
                fLock.lock();
                fAreBytesReliable = reliable;
            } finally {
                fLock.unlock();
            }
        }
        
        void stopThread() throws InterruptedException {
            Logger.LOGGER.finest(fChore.logPrefix() + fName + " stopThread() called.");
            try {
                fLock.lock();
                // The flag is checked after each read returns. The interrupt below targets a
                // reader that is still alive.
                fKeepReading = false;
            } finally {
                fLock.unlock();
            }
            final Thread thread = getThread();
            if(thread.isAlive()) {
                Logger.LOGGER.fine(fChore.logPrefix() + fName + " Interrupting " + thread);
                thread.interrupt();
            } else {
                Logger.LOGGER.finest(fChore.logPrefix() + fName + " " + thread + " is not alive");
            }
        }

        /**
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            Logger.LOGGER.fine(fChore.logPrefix() + fName + " started on " + fThread);
            try {
                // fThread is also set before the thread starts, so getThread never returns null.
                setThread(Thread.currentThread());
                byte[] readBytes = new byte[1024];
                int numBytesRead;
                do {
                    // read may return 0. Only positive counts are appended, and -1 ends the loop.
                    numBytesRead = fIn.read(readBytes);
                    if(numBytesRead > 0) {
                        appendBytes(readBytes, numBytesRead);
                    }
                    readBytes = new byte[1024];
                } while(keepReading() && numBytesRead != -1);

                // Only an observed end of stream marks the bytes reliable.
                if (numBytesRead == -1) {
                    Logger.LOGGER.fine(fChore.logPrefix() + 
                            fName + " finished reading stream.");
                    setBytesReliable(true);
                } else {
                    Logger.LOGGER.warning(fChore.logPrefix() + 
                            fName + " did not finish reading stream");
                    setBytesReliable(false);
                }
                
                Logger.LOGGER.fine(fChore.logPrefix() + fName + " finished.");
            } catch(InterruptedIOException iie) {
                setBytesReliable(false);
                Logger.LOGGER.log(Level.WARNING, fChore.logPrefix() + 
                        fName + " interrupted while reading. " 
                        + fName + " end not detected.", iie);
            } catch(IOException ioe) {
                setBytesReliable(false);
                final CouldNotFinishReadingStreamsException cfres = 
                    new CouldNotFinishReadingStreamsException(fChore, " while reading from "
                            + fChore.logPrefix() + fName, ioe);
                cfres.fillInStackTrace();
                // The failure is handed to the chore, because run() cannot throw checked
                // exceptions.
                fChore.addThrowable(cfres);
            } catch(RuntimeException re) {
                // A runtime failure also leaves the bytes marked unreliable and is reported like
                // an IOException.
                setBytesReliable(false);
                // Unexpected runtime exceptions are caught here and handed to
                // the chore. BytesReliable is set to false, so that the caller
                // can find out that something went wrong.
                final CouldNotFinishReadingStreamsException cfres = 
                    new CouldNotFinishReadingStreamsException(fChore, " while reading from "
                            + fChore.logPrefix() + fName, re);
                cfres.fillInStackTrace();
                fChore.addThrowable(cfres);
            }
        }
        
        private boolean keepReading() {
            try {
                fLock.lock();
                return fKeepReading;
            } finally {
                fLock.unlock();
            }
        }
        
        private void setThread(Thread t) {
            try {
                fLock.lock();
                fThread = t;
            } finally {
                fLock.unlock();
            }
        }

        private void appendBytes(byte[] readBytes, int numBytes) {
            try {
                fLock.lock();
                final byte[] oldData = fBytes;
                // Each append copies the whole buffer. For example, 3000 bytes read as 1024, 1024
                // and 952 allocate arrays of 1024, 2048 and 3000 bytes.
                fBytes = new byte[oldData.length + numBytes];
                System.arraycopy(oldData, 0, fBytes, 0, oldData.length);
                System.arraycopy(readBytes, 0, fBytes, oldData.length, numBytes);
            } finally {
                fLock.unlock();
            }
        }
    }
}
