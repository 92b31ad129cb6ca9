package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.pctutil.NullInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Process backed by a native handle. Standard output and error are either read directly from
 * pipes, or copied into caller-supplied streams by redirector threads.
 */
public class ProcessImpl extends Process {
    private static final Logger LOGGER = PackageInfo.LOGGER;

    /**
     * The system property holding the number of seconds to wait for a
     * process to respond to a terminate request
     */
    private static final String TERMINATE_TIMEOUT_SECONDS =
        "com.mathworks.toolbox.distcomp.process.terminateTimeout";

    private static final long DEFAULT_TERMINATE_TIMEOUT_SECONDS = 10;

    static {
	// The native methods below are resolved from this library when the class loads.
	System.loadLibrary("nativepctprocess");
    }
    private static final InputStream NULL_INPUT_STREAM = new NullInputStream();
    /**
     * Native process handle. It stays 0 until start() returns, and nativeFinalize's result
     * replaces it.
     */
    private long fProcessPtr = 0;
    private final IoPipeInputStream fInputStream;
    private final IoPipeInputStream fErrorStream;
    private final IoPipeOutputStream fOutputStream;
    private final IoPipeStreamRedirector fStdOutRedirector;
    private final IoPipeStreamRedirector fStdErrRedirector;
    /**
     * The waiter thread writes fExitValue and fHasExited while holding this lock, then signals
     * fProcessExitedCondition.
     */
    private Lock fProcessExitLock = new ReentrantLock();
    private Condition fProcessExitedCondition = fProcessExitLock.newCondition();
    private int fExitValue;
    private boolean fHasExited = false;
    
    ProcessImpl() {
    	this(null, null);
    }
    
	ProcessImpl(OutputStream stdoutStream, OutputStream stderrStream) {
		fInputStream = new IoPipeInputStream();
		fErrorStream = new IoPipeInputStream();
		fOutputStream = new IoPipeOutputStream();
		// A null stream leaves that pipe readable through the getters. A non-null stream makes the
		// redirector thread the pipe's reader.
		fStdOutRedirector = (stdoutStream == null) ? null : new IoPipeStreamRedirector(fInputStream, stdoutStream);
		fStdErrRedirector = (stderrStream == null) ? null : new IoPipeStreamRedirector(fErrorStream, stderrStream);
	}


    /**
     * @return the process's standard input stream
     */
    @Override
    public OutputStream getOutputStream() {
	return fOutputStream;
    }

    /**
     * @return the process's standard output stream, or an empty stream if it is redirected
     */
    @Override
    public InputStream getInputStream() {
	// While redirected, callers get an empty stream so the redirector stays the only reader of the
	// pipe.
	if (fStdOutRedirector == null) {
		return fInputStream;
	} else {
		return NULL_INPUT_STREAM;
	}
    }

    /**
     * @return the process's standard error stream, or an empty stream if it is redirected
     */
    @Override
    public InputStream getErrorStream() {
	if (fStdErrRedirector == null) {
		return fErrorStream;
	} else {
		return NULL_INPUT_STREAM;
	}
    }

    /**
     * Wait for subprocess to die and return its exit value. Note that
     * if subprocess does not die, this method will not return.
     */
    @Override
    public int waitFor() throws InterruptedException {
	// Wait for the exit before the redirectors' EOF, so all output has been copied to the caller
	// streams before the exit value is returned.
	waitForProcessExit();
	waitForRedirection();
	
	return fExitValue;
    }

    /**
     * Returns the value returned by the subprocess.
     * 
     * @exception IllegalThreadStateException
     *                if subprocess has not yet terminated
     */
    @Override
    public int exitValue() {
	// Reads under the same lock the waiter thread uses to publish the exit value.
	fProcessExitLock.lock();
	try {
	    if (! fHasExited) {
		throw new IllegalThreadStateException("process hasn't exited");
	    }
	    return fExitValue;
	} finally {
	    fProcessExitLock.unlock();
	}
    }

    /**
     * Check and return the value of {@value #TERMINATE_TIMEOUT_SECONDS}.
     * Defaults to {@value #DEFAULT_TERMINATE_TIMEOUT_SECONDS} seconds.
     * 
     * @return the timeout value in seconds
     */
    private long getTerminateTimeout() {
    // Long.getLong falls back to the default when the property is unset or is not a valid long.
    return Long.getLong(TERMINATE_TIMEOUT_SECONDS, DEFAULT_TERMINATE_TIMEOUT_SECONDS);
    }

    /**
     * Asks the subprocess to terminate, waits up to the terminate timeout
     * for it to exit, kills it if it has not, and closes all streams.
     */
    @Override
    public void destroy() {
	// Checked only when assertions are enabled.
	assert (fProcessPtr != 0) : "Process is NULL";
	
	// Terminate is requested only if the waiter has not yet recorded an exit.
	if (! fHasExited) {
        LOGGER.log(DistcompLevel.SIX, "ProcessImpl.destroy(): terminating " +
            "process");
	    // Ask the process to terminate
	    nativeTerminate(fProcessPtr);
	}
	
	// Occasionally a process takes a long time to respond to a terminate request...

    waitForProcessExitUninterruptibly(getTerminateTimeout(), TimeUnit.SECONDS);
    
    // The process is still alive after the graceful wait, so it is killed.
    if (! fHasExited) {
        // ...and hence we need to make sure we don't hang indefinitely here
        LOGGER.log(DistcompLevel.ONE, "ProcessImpl.destroy(): process failed" +
        " to respond to terminate after 10 seconds - killing");
	
        nativeKill(fProcessPtr);
	}
	
	// Streams are closed whether the process exited on terminate or was killed.
	closeAllStreams();
    }

	void start(
		final String[] command, 
		final String directory,
		final Map<String, String> environment,
		final boolean hideWindow,
		final String user,
		final String password) throws IOException, InvalidUserOrPasswordException {
		final IoPipe stdoutPipe = fInputStream.getIoPipe();
		final IoPipe stderrPipe = fErrorStream.getIoPipe();
		final IoPipe stdinPipe = fOutputStream.getIoPipe();
    // Keys and values come from the same unchanged map, so entry i of one array belongs with entry
    // i of the other. A null environment throws NullPointerException here.
    fProcessPtr = nativeStart(
			command, 
			directory,
			environment.keySet().toArray(new String[environment.size()]),
			environment.values().toArray(new String[environment.size()]),
			hideWindow,
			stdoutPipe,
			stderrPipe,
			stdinPipe,
			user,
			password);
	    // A thread waits on process to exit:
		final Runnable waiter = new Runnable() {
			// Blocks in native code until the child exits, then publishes the exit value and wakes
			// every thread waiting in waitFor or destroy.
			public void run() {
				// this call has to block:
				final int exitValue = nativeWaitFor(fProcessPtr);
				fProcessExitLock.lock();
				try {
					fExitValue = exitValue;
					fHasExited = true;
	                LOGGER.log(
	                    DistcompLevel.SIX,
	                    "ProcessImpl.destroy(): signalling process has ended with exit value: " +
	                    fExitValue);

					fProcessExitedCondition.signalAll();
				} finally {
					fProcessExitLock.unlock();
				}
			}
		};
		final Thread thread = new Thread(waiter, "process waiter");
		// Daemon thread, so a child that never exits does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		
		// Redirector threads start only after the native process exists.
		redirectOutputStreams();
    }
    
    private void redirectOutputStreams() {
    	if (fStdOutRedirector != null) {
    		new Thread(fStdOutRedirector, "ProcessImpl stdout redirection").start();
    	}
    	if (fStdErrRedirector != null) {
    		new Thread(fStdErrRedirector, "ProcessImpl stderr redirection").start();
    	}
    }
    
    private void waitForRedirection() throws InterruptedException {
    	if (fStdOutRedirector != null) {
    		fStdOutRedirector.awaitEof();
    	}
    	if (fStdErrRedirector != null) {
    		fStdErrRedirector.awaitEof();
    	}
    }

    private void waitForProcessExit() throws InterruptedException {
    	fProcessExitLock.lock();
    	try {
    		// Loop so that spurious wakeups do not end the wait early.
    		while (! fHasExited) {
    			fProcessExitedCondition.await();
    		}
    	} finally {
    		fProcessExitLock.unlock();
    	}
    }

    /**
     * Like {@link #waitForProcessExit()} but gives up after the timeout and
     * will not throw an InterruptedException if interrupted.
     * 
     * @param timeout the maximum time to wait
     * @param unit the time unit of the timeout argument
     */
    private void waitForProcessExitUninterruptibly(
        final long timeout, final TimeUnit unit) {
        // An interrupt is remembered and restored after the wait. This lets destroy() still time
        // out and kill, while the caller still sees the interrupt flag.
        boolean interrupted = false;
        
        long timeoutNanos = unit.toNanos(timeout);
        
        fProcessExitLock.lock();
        try {
            while (! fHasExited) {
                // awaitNanos returns the time left. For example, a 10 s timeout is 10,000,000,000
                // ns, and waking 3 s in leaves about 7,000,000,000 ns. A value of zero or less
                // means the time is used up.
                if (timeoutNanos <= 0) {
                    // Timed out
                    return;
                }
                try {
                    timeoutNanos = fProcessExitedCondition.awaitNanos(timeoutNanos);
                } catch (final InterruptedException e) {
                    // We don't want to throw this
                    interrupted = true;
                }
            }
            
            return;
        } finally {
            fProcessExitLock.unlock();
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Each close has its own try, so one failure does not skip the other streams.
     */
    private void closeAllStreams() {
    	try {
    		fInputStream.close();
    	} catch (IOException e) {
    		LOGGER.log(DistcompLevel.ONE, "Failed to close InputStream");
    	}
    	try {
    		fOutputStream.close();
    	} catch (IOException e) {
        LOGGER.log(DistcompLevel.ONE, "Failed to close OutputStream");
    	}
    	try {
    		fErrorStream.close();
    	} catch (IOException e) {
        LOGGER.log(DistcompLevel.ONE, "Failed to close ErrorStream");
    	}
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            PackageInfo.LOGGER.finest(getClass().getSimpleName() + " finalize started");
            // Native cleanup of the handle; its return value becomes the stored handle.
            fProcessPtr = nativeFinalize(fProcessPtr);
        } finally {
            super.finalize();
        }
    }

    /**
     * Starts the process with the given arguments
     */
    private static native synchronized long nativeStart(
	    String[] cmdarray,
	    String directory,
	    String[] envPairsKeys,
	    String[] envPairsValues,
	    boolean hideWindow,
	    IoPipe stdoutPipe,
		IoPipe stderrPipe,
		IoPipe stdinPipe,
		String user,
		String password) throws IOException, InvalidUserOrPasswordException;

    /**
     * Blocks until the process exits
     * @param processPtr the process pointer
     * @return the exit value of the process
     */
    private static native int nativeWaitFor(long processPtr);

    /**
     * Asks the process to terminate
     * @param processPtr the process pointer
     */
    private static native void nativeTerminate(long processPtr);
    
    /**
     * Kills the process
     * @param processPtr the process pointer
     */
    private static native void nativeKill(long processPtr);
    
    /**
     * Cleans up the process
     * @param processPtr the process pointer
     */
    private static native long nativeFinalize(long processPtr);
}
