package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.NullInputStream;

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
 * A {@link Process} implementation which creates and manages a sub-process
 * through native code.
 *
 * <p>The sub-process is started by the native call <code>nativeStart</code>,
 * and its standard input, output and error are connected to {@link IoPipe}
 * objects. A daemon thread waits for the sub-process to exit and records its
 * exit value. If redirect OutputStreams are supplied, further threads copy
 * the sub-process output and error to them.</p>
 */

public class ProcessImpl extends Process {
    /** Logger instance for logging process executions. */
    private static final Logger LOGGER = PackageInfo.LOGGER;

    /** Property which holds the time ProcessImpl is willing to wait for a
     * process to respond to terminate, before killing it.  */
    private static final String TERMINATE_TIMEOUT_SECONDS
        = "com.mathworks.toolbox.distcomp.process.terminateTimeout";
    /**
     * Used when the terminate-timeout system property is absent. The unit is seconds.
     */
    private static final long DEFAULT_TERMINATE_TIMEOUT_SECONDS = 10;

    /** trivial InputStream which immediately returns -1 to read calls. */
    private static final InputStream NULL_INPUT_STREAM;

    static {
        // The native library has to be loaded before any native method in this class runs. Doing
        // it here ties that to class initialisation.
        System.loadLibrary("nativepctprocess");
        NULL_INPUT_STREAM = new NullInputStream();
    }

    /** Pointer to the native process : 0 == null. */
    private long fProcessPtr = 0;

    /** Represents a pipe InputStream - Stream contains data which is
     *  getting read from the standard output of the created process.
     */
    private final IoPipeInputStream fInputStream;

    /** Pipe InputStream reading the error output of the created process. */
    private final IoPipeInputStream fErrorStream;

    /** Pipe OutputStream writing to the standard input of the created process. */
    private final IoPipeOutputStream fOutputStream;

    /** Redirector copying stdout to the redirect stream, or null if there
     * is no stdout redirect stream.
     */
    private final IoPipeStreamRedirector fStdOutRedirector;

    /** Redirector copying stderr to the redirect stream, or null if there
     * is no stderr redirect stream.
     */
    private final IoPipeStreamRedirector fStdErrRedirector;

    /** Lock used to guard the process-exit signalling. */
    private Lock fProcessExitLock = new ReentrantLock();

    /** Condition signalled when the process exits. 
     * Only access when fProcessExitLock is acquired.*/
    private Condition fProcessExitedCondition = fProcessExitLock.newCondition();

    /** Exit value of the Process when it ends.
     * Only access when fProcessExitLock is acquired.*/
    private int fExitValue;
    
    /** Whether the process has exited. Only access when fProcessExitLock
     * is aquired.*/
    private boolean fHasExited = false;
    
    /**
     * Constructs a {@link ProcessImpl} with null stdout and stderr redirect
     * OutputStreams.
     */
    ProcessImpl() {
        this(null, null);
    }

    /**
     * Constructs a {@link ProcessImpl} object and sets up it's pipe streams.
     *
     * <p>If non-null, then <code>outputRedirectStream</code> and
     * <code>errorRedirectStream</code> are handled by creating threads which
     * redirect the InputStream and ErrorStream of the Process to these
     * OutputStreams. The threads are started in the <code>start</code>
     * method.</p>
     *
     * <p>If either of <code>outputRedirectStream</code> or
     * <code>errorRedirectStream</code> are null, no corresponding thread is
     * created. The default is both are null.</p>
     *
     * @param outputRedirectStream   Reference to stream where the ProcessImpl
     *                               object will write it's standard outputs.
     * @param errorRedirectStream    Reference to stream where the ProcessImpl
     *                               object will write it's error outputs.
     */
    ProcessImpl(final OutputStream outputRedirectStream,
                final OutputStream errorRedirectStream) {

        fInputStream = new IoPipeInputStream();
        fErrorStream = new IoPipeInputStream();
        fOutputStream = new IoPipeOutputStream();

        /*  Create the Runnable IO redirection objects.  */
        if (outputRedirectStream == null) {
            fStdOutRedirector = null;
        } else {
            fStdOutRedirector = new IoPipeStreamRedirector(fInputStream,
                                                           outputRedirectStream);
        }

        if (errorRedirectStream == null) {
            fStdErrRedirector = null;
        } else {
            fStdErrRedirector = new IoPipeStreamRedirector(fErrorStream,
                                                           errorRedirectStream);
        }

    }

    /**
     * @return OutputStream The data written to this stream is sent to the
     *                      standard input of the subprocess.
     */
    public OutputStream getOutputStream() {
        return fOutputStream;
    }

    /**
     * <p>If the output stream is redirected internally (see the constructor)
     * a NULL input stream will be returned.</p>
     *
     * @return InputStream The subprocess InputStream.
     */
    public InputStream getInputStream() {

        // A redirector thread already reads this pipe. Callers get an empty stream instead, so
        // there is no second reader.
        if (fStdOutRedirector == null) {
            return fInputStream;
        } else {
            return NULL_INPUT_STREAM;
        }
    }

    /**
     * <p>If the error stream is redirected internally (see the constructor)
     * a NULL input stream will be returned.</p>
     *
     * @return InputStream The subprocess ErrorStream.
     */
    public InputStream getErrorStream() {

        if (fStdErrRedirector == null) {
            return fErrorStream;
        } else {
            return NULL_INPUT_STREAM;
        }
    }

    /**
     * Waits for the subprocess to exit and for any redirection threads to
     * reach the end of their streams.
     *
     * @return int                          Returns process exit status.
     *
     * @throws InterruptedException         If the calling thread is
     *                                      interrupted while waiting.
     */
    public int waitFor() throws InterruptedException {
        // Waits for the process exit first, then for the end of redirection, so all redirected
        // output has been copied before the exit value is returned.
        waitForProcessExit();
        waitForRedirection();
        return fExitValue;
    }

    /**
     * Return the exit value of the process when it has terminated, or throw
     * an IllegalThreadStateException if the sub-process hasn't exited yet.
     */
    @Override
    public int exitValue() {

        fProcessExitLock.lock();
        try {
            if (!fHasExited) {
                throw new IllegalThreadStateException("process hasn't exited");
            } else {
                return fExitValue;
            }
        } finally {
            fProcessExitLock.unlock();
        }
    }

    private long getTerminateTimeout() {
        // Long.getLong falls back to the default when the property is missing or not a number.
        return Long.getLong(TERMINATE_TIMEOUT_SECONDS,
                DEFAULT_TERMINATE_TIMEOUT_SECONDS);
    }
    
    @Override
    public void destroy() {

        assert fProcessPtr != 0 :
            "Process is NULL";
        // Terminate is only asked for if the waiter thread has not yet recorded an exit.
        if (!fHasExited) {
            LOGGER.log(DistcompLevel.SIX, "ProcessImpl.destroy(): terminating process");
            nativeTerminate(fProcessPtr);
        }
        
        // Waits up to the timeout, ignoring interrupts, before deciding whether to kill.
        waitForProcessExitUninterruptibly(getTerminateTimeout(), TimeUnit.SECONDS);
        
        if (!fHasExited) {
            LOGGER.log(DistcompLevel.ONE,
                    "ProcessImpl.destroy(): process failed to respond to terminate after 10 seconds - killing");
            nativeKill(fProcessPtr);
        }

        // The streams are closed after the process has exited or been killed.
        closeAllStreams();
    }

    /**
     * Executes the specified system <code>command</code> through the static
     * native call <code>nativeStart</code>, then starts the thread waiting
     * for the process to exit and any redirection threads.
     *
     * @param command             The system command to execute in a string
     *                            array.
     * @param workingDirectory    The directory where that system command is
     *                            to be executed.
     * @param environment         A map of environment variable names to
     *                            values.
     * @param redirectErrorStream If TRUE, the system command will be started
     *                            and the error output redirected to stdout.
     *                            If FALSE stdout and stderr for the System
     *                            command will be separate.
     * @param userName            The name of the user that the subprocess
     * @param password            should be run under.
     */
    void start(final String[] command,
                      final String workingDirectory,
                      final Map<String, String> environment,
                      final boolean redirectErrorStream,
                      final String userName,
                      final String password)
                  throws IOException, InvalidUserOrPasswordException {

        final IoPipe inputPipe = fInputStream.getIoPipe();
        final IoPipe errorPipe = fErrorStream.getIoPipe();
        final IoPipe outputPipe = fOutputStream.getIoPipe();

        // Keys and values are read from the same unchanged map, so index i of the two arrays forms
        // one variable pair.
        final long processPtr = nativeStart(command,
                                            workingDirectory,
                                            environment.keySet().toArray(new String[environment.size()]),
                                            environment.values().toArray(new String[environment.size()]),
                                            redirectErrorStream,
                                            inputPipe,
                                            errorPipe,
                                            outputPipe,
                                            userName,
                                            password);
        
        // The pointer is stored before the waiter thread starts, because the waiter reads
        // fProcessPtr.
        fProcessPtr = processPtr;

        Runnable waiter = new Runnable() {
            public void run() {
                // Blocks without holding the lock, so exitValue and destroy can still take it
                // meanwhile.
                int exitValue = nativeWaitFor(fProcessPtr);
                fProcessExitLock.lock();
                try {
                    fExitValue = exitValue;
                    fHasExited = true;
                    
                    LOGGER.log(DistcompLevel.SIX, "ProcessImpl.destroy(): signalling process has ended with exit value: "
                            + fExitValue);
                    // Wakes both waitFor and destroy, whichever is waiting.
                    fProcessExitedCondition.signalAll();
                } finally {
                    fProcessExitLock.unlock();
                }
            }
        };
        
        Thread waiterThread = new Thread(waiter, "process waiter");
        // A daemon thread, so a sub-process that is still running does not keep the JVM alive.
        waiterThread.setDaemon(true);
        waiterThread.start();
        
        // The redirector threads start only after nativeStart has connected the pipes.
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
            // The loop handles spurious wakeups. It returns at once if the process has already
            // exited.
            while (!fHasExited) {
                fProcessExitedCondition.await();
            }
        } finally {
            fProcessExitLock.unlock();
        }
    }
    
    private void waitForProcessExitUninterruptibly(long timeout, TimeUnit unit) {
        boolean interrupted = false;
        // awaitNanos returns the time left, so the total wait stays within the timeout across
        // wakeups. For example, 10 seconds is 10,000,000,000 ns.
        long nanos = unit.toNanos(timeout);
        
        fProcessExitLock.lock();
        try {
            while (!fHasExited) {
                if (nanos <= 0)
                    return;
                try {
                    nanos = fProcessExitedCondition.awaitNanos(nanos);
                } catch (InterruptedException e) {
                    // The interrupt is noted and waiting continues. The flag is restored in the
                    // finally block.
                    interrupted = true;
                }
            }
        } finally {
            fProcessExitLock.unlock();
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
    /**
     * Close the streams that are open for communicating with the
     * Process, logging any stream that fails to close.
     */
    private void closeAllStreams() {
        // Each stream is closed in its own try, so one failure does not stop the others from
        // closing.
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

    /**
     * Releases the native process through nativeFinalize.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // The native call returns the pointer value to keep after the native process is released.
        fProcessPtr = nativeFinalize(fProcessPtr);
    }

    /**
     * The static native call which actually creates the native
     * process object using the required arguments.
     *
     * @param cmdarray            An array string representing the entire
     *                            system command.
     * @param workingDirectory    Where to run the system command.
     * @param envKeys             The keys contained within the environment
     *                            table for the created process.
     * @param envVals             The values indexed by the keys contained
     *                            within the environment table for the created
     *                            process.
     * @param redirectErrorStream Whether or not the stdout should be
     *                            kept separate from stderr.
     * @param in                  IoPipe for stdout from the sub-process.
     * @param err                 IoPipe for stderr from the sub-process.
     * @param out                 IoPipe for data into the sub-process.
     * @param userName            The name of the user that the subprocess
     *                            should be run under.
     * @param password            The password corresponding to the userName
     *                            under which the subprocess will be run.
     * @return process            Pointer to the native process.
     *
     * @throws IOException                  If the subprocess cannot be
     *                                      created.
     * @throws InvalidUserOrPasswordException If the passed user name is invalid
     *                                        or the password is incorrect
     */
    private static native synchronized long nativeStart(String[] cmdarray,
                                                        String workingDirectory,
                                                        String[] envKeys,
                                                        String[] envVals,
                                                        boolean redirectErrorStream,
                                                        IoPipe in,
                                                        IoPipe err,
                                                        IoPipe out,
                                                        String userName,
                                                        String password)
        throws IOException, InvalidUserOrPasswordException;

    /**
     * Native method to wait for the sub-process to be finished.
     *
     * @return int Return value of the command which has been executed.
     */
    private static native int nativeWaitFor(final long processInstance);

    /**
     * Native method to ask the process to terminate.
     *
     * @param processPtr Pointer to the native process.
     */
    private static native void nativeTerminate(final long processPtr);

    /**
     * Native method to kill the process.
     *
     * @param processPtr Pointer to the native process.
     */
    private static native void nativeKill(final long processPtr);

    /**
     *
     * Native method to be called in the finalize() method to release the
     * native process.
     *
     * @return the new process pointer value
     */
    private static native long nativeFinalize(final long pipe);
}
