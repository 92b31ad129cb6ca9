package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs one task process while holding a single scheduler token, appending its output to the log
 * file.
 */
public class TaskCommand extends AbstractExecutableCommand {

    /**
     * The reference to the process that is being executed;
     * {@code null} if it hasn't been executed yet.
     */
    private Process fProcess;

    /**
     * Factory method to construct a {@code TaskCommand}
     * and add it to the scheduler.
     */
    public static TaskCommand getNewInstance(final String[] cmdAndArgs, final String[] envNames, final String[] envValues, final String logFile) throws IOException {
        final TaskCommand taskCommand = new TaskCommand(cmdAndArgs, envNames, envValues, logFile);
        return (TaskCommand)addCommandToScheduler(taskCommand);
    }

    /**
     * Constructs a {@code TaskCommand}.
     * User code should use {@link #getNewInstance}
     * to construct instances of this class.
     */
    protected TaskCommand(final String[] cmdAndArgs,
                          final String[] envNames,
                          final String[] envValues,
                          final String logFile) throws IOException {
        super(cmdAndArgs, envNames, envValues, logFile);
    }

    /**
     * Acquires a token from the scheduler, runs the process with its output
     * appended to the log file, and waits for it to finish.
     */
    @Override
    public Object onRun() throws Exception {
        // Blocks until a token is free. The outer finally releases it on every path out of the
        // try, including interrupts and errors.
        final TokenManager.SemaphoreToken token = getScheduler().acquire(1);
        fStartedRunning = true;
        Object result = null;
        try {
            // Opened in append mode so output from earlier runs in the same log is kept.
            final FileOutputStream fos = new FileOutputStream(fLogFile, true);
            try {
                fProcess = createProcessFromBuilderWithRetry();
                try {
                    // Pick up output and reroute to log file.
                    StreamRedirector.RedirectionPair stdOut = getStreamRedirector().addRedirect(fProcess.getInputStream(), fos);
                    StreamRedirector.RedirectionPair stdErr = getStreamRedirector().addRedirect(fProcess.getErrorStream(), fos);
                    try {
                        // Both redirects are removed before the process is destroyed and before
                        // the log is closed, so nothing writes to a closed stream.
                        fProcess.waitFor();
                    } finally {
                        getStreamRedirector().removeRedirect(stdErr);
                        getStreamRedirector().removeRedirect(stdOut);
                    }
                } finally {
                    // Destroy is called even after a normal exit, which also closes the process
                    // streams.
                    fProcess.destroy();
                }
            } finally {
                fos.flush();
                fos.close();
            }
        } catch (InterruptedException e) {
            // Don't let any active InterruptedException propagate.
        } catch (Exception e) {
            // Exceptions might be thrown by reading from streams
            // when they are closed during the destroy method.
            // So only propagate them if the process is known to have not been destroyed,
            // and if this thread has not been interrupted.
            if (isDestroyed() || Thread.currentThread().isInterrupted()) {
                // Don't let any active InterruptedException propagate.
            } else {
                e.printStackTrace();
                // Only propagated when the command was neither destroyed nor interrupted, since
                // closing streams during destroy is expected to cause read errors.
                throw e;
            }
        } catch (Error e) {
            // Ensure stack trace of any Error that occurs
            // is printed before letting it propagate.
            e.printStackTrace();
            throw e;
        } finally {
            token.release();
        }
        // Always null. An interrupt while running also ends here with null instead of an
        // exception.
        return result;
    }

    /**
     * Get a String representation of the command's state.
     * @return A {@code String} representing the state of the command
     */
    @Override
    public synchronized String getState() {
        // The order of checks decides the reported state: cancellation and destruction are
        // reported before the exit code is examined.
        if (!hasStartedRunning() ) {
            return "queued";
        } else if ( isRunning() ) {
            return "running";
        } else if ( isCancelled() ) {
            return "finished";
        } else if ( isDestroyed() ) {
            return "destroyed";
        } else if ( isDone() ) {
             // Task finished ?
            if ( fProcess != null && fProcess.exitValue() == 0 ) {
                return "finished";
            } else {
                return "failed";
            }
        }
        return "unavailable";
    }

    /**
     * Return the {@link Process} being executed by the {@code TaskCommand};
     * a return value of null means that it is not yet being executed.
     */
    public Process getProcess() {
        return fProcess;
    }

}
