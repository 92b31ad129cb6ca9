package com.mathworks.instutil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Every launched process has its stdout and stderr drained by background threads, so a full pipe
 * cannot stall it.
 */
public class ProcessExecutorImpl implements ProcessExecutor {
    /**
     * In milliseconds: 10 seconds.
     */
    private static final long DEFAULT_TIMEOUT = 10000;

    public ProcessExecutorImpl() {
    }

    /**
     * Class to schedule a timer to wake up a thread after a specified amount of time.
     *
     * The constructor takes a thread that will be woken up after an interval of time.
     */
    private static class InterruptScheduler extends TimerTask {
        /**
         * The thread interrupted is the caller of executeWithTimeout, blocked in waitFor.
         */
        private Thread target = null;

        InterruptScheduler(final Thread interruptTarget) {
            target = interruptTarget;
        }

        @Override
        public void run() {
            target.interrupt();
        }
    }

    /**
     * This method waits a specified amount of time for an external processes to complete execution, and throws a
     * TimeoutException if it doesn't.
     *
     * @param process The process to be waited for completion
     * @param cmdArray The command used in the timeout message, may be null
     * @param timeout The timeout in milliseconds
     * @return The return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final Process process, final String[] cmdArray, final long timeout)
            throws IOException, TimeoutException {

        // We need a timer in order to interrupt the process we're launching if we haven't finished in a
        // reasonable amount of time.
        final Timer timer = new Timer();

        // Interrupts this thread after timeout ms, turning the blocking waitFor into an
        // InterruptedException.
        timer.schedule(new InterruptScheduler(Thread.currentThread()), timeout);

        int exitValue = -1;
        // Any interrupt of this thread during the wait is reported as a timeout, whatever its
        // source.
        try {
            // Drains output so processes created outside start() cannot block on a full pipe.
            gobbleStreams(process);

            // Wait for the process to finish
            exitValue = process.waitFor();
        } catch (final InterruptedException e) {
            // the process probably timed out, so clean up the process resources.
            process.destroy();

            // Create a string representation of the command array
            String command = "";
            // A null command array leaves the command text empty in the message.
            if (cmdArray != null) {
                for (final String s : cmdArray) {
                    // Joins with single spaces: {"chmod", "666", "/tmp/f"} gives "chmod 666
                    // /tmp/f".
                    if (command.length() > 0) {
                        command = command.concat(" ");
                    }
                    command = command.concat(s);
                }
            }

            final TimeoutException exp = new TimeoutException("External process (" + command +
                    ") did not return after " + timeout + " milliseconds");
            // Keeps the InterruptedException as the cause.
            exp.initCause(e);
            throw exp;
        } finally {
            // Cancel the timer that we sent off to interrupt the process execution
            timer.cancel();
        }

        return exitValue;
    }

    /**
     * Waits on an executor thread instead of interrupting the caller. An exception inside waitFor
     * surfaces as ExecutionException.
     */
    int executeWithTimeoutUsingFuture(final Process process, final String[] cmdArray, final long timeout, final ExecutorService executor)
            throws ExecutionException, TimeoutException, InterruptedException {
        int exitValue = -1;

        // Submit a Callable to the Executor, so that it will be executed on a different thread
        final Future<Integer> future = executor.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws InterruptedException {
                // Wait for the process to finish
                process.waitFor();
                return process.exitValue();
            }
        });

        try {
            gobbleStreams(process);

            // When we call the future's get method, We'll wait around for our timeout to expire, and if we don't
            // have an answer for the return code by then, cause a TimeoutException.
            // Otherwise, we get the return code of the process.
            exitValue = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            // The process timed out, so clean up the process resources.
            process.destroy();

            // Create a string representation of the command array
            String command = "";
            if (cmdArray != null) {
                for (final String s : cmdArray) {
                    if (command.length() > 0) {
                        command = command.concat(" ");
                    }
                    command = command.concat(s);
                }
            }

            final TimeoutException timeoutException = new TimeoutException("External process (" + command +
                    ") did not return after " + timeout + " milliseconds");
            timeoutException.initCause(e);
            throw timeoutException;
        } finally {
            // Cancel the future
            future.cancel(true);
        }

        return exitValue;
    }

    /**
     * Overloaded version of executeWithTimeout without a command array.
     *
     * @param process the process to wait for completion
     * @param timeout The timeout in milliseconds
     * @return the return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final Process process, final long timeout) throws IOException, TimeoutException {
        // With no command array, a timeout message shows an empty command.
        return executeWithTimeout(process, null, timeout);
    }

    /**
     * Overloaded version of executeWithTimeout that uses the default timeout.
     *
     * @param process the process to wait for completion
     * @return the return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final Process process) throws IOException, TimeoutException {
        return executeWithTimeout(process, DEFAULT_TIMEOUT);
    }

    /**
     * Overloaded version of executeWithTimeout that runs the command in the given directory.
     *
     * @param cmdArray the command and arguments to execute
     * @param dir The directory to run the command in
     * @param timeout The timeout in milliseconds
     * @return the return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final String[] cmdArray, final File dir, final long timeout) throws IOException, TimeoutException {
        // A null dir runs the command in the current working directory.
        return executeWithTimeout(start(cmdArray, dir), cmdArray, timeout);
    }

    /**
     * Overloaded version of executeWithTimeout that uses the default timeout.
     *
     * @param cmdArray the command and arguments to execute
     * @param dir The directory to run the command in
     * @return the return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final String[] cmdArray, final File dir) throws IOException, TimeoutException {
        return executeWithTimeout(start(cmdArray, dir), cmdArray, DEFAULT_TIMEOUT);
    }

    /**
     * Overloaded version of executeWithTimeout that uses the default timeout.
     *
     * @param cmdArray the command and arguments to execute
     * @return the return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final String[] cmdArray) throws IOException, TimeoutException {
        return executeWithTimeout(cmdArray, DEFAULT_TIMEOUT);
    }

    /**
     * Overloaded version of executeWithTimeout that takes an array of String arguments to execute directly.
     * This is different than the other version that takes a Process.
     *
     * @param cmdArray the command and arguments to execute
     * @param timeout The timeout in milliseconds
     * @return the return code of the external process
     * @throws java.io.IOException If there is a problem creating and launching the external process
     * @throws TimeoutException If it takes longer than the specified timeout
     */
    public int executeWithTimeout(final String[] cmdArray, final long timeout) throws IOException, TimeoutException {
        // Launches through ProcessBuilder, with output drained from the moment of launch.
        final Process process = start(cmdArray);
        return executeWithTimeout(process, cmdArray, timeout);
    }

    public int runtimeExecWithTimeout(final String[] cmdArray, final long timeout, final ExecutorService executor)
            throws TimeoutException, IOException, ExecutionException, InterruptedException {
        // Runtime.exec starts no readers; executeWithTimeoutUsingFuture adds them before waiting.
        return executeWithTimeoutUsingFuture(Runtime.getRuntime().exec(cmdArray), cmdArray, timeout, executor);
    }

    /**
     * Starts a process from the specified command array.
     *
     * @param cmdarray the command array
     * @return process the created process
     * @throws java.io.IOException If there is a problem creating and launching the process
     */
    public Process start(final String[] cmdarray) throws IOException {
        // An empty array makes ProcessBuilder.start throw IndexOutOfBoundsException.
        return start(new ProcessBuilder(cmdarray));
    }

    /**
     * Starts a process from the specified command array in a given directory.
     *
     * @param cmdarray the command array
     * @param dir The directory to run the command in
     *
     * @return process the created process
     * @throws java.io.IOException If there is a problem creating and launching the process
     */
    public Process start(final String[] cmdarray, final File dir) throws IOException {
        return start(new ProcessBuilder(cmdarray).directory(dir));
    }

    /**
     * Starts a process from the specified ProcessBuilder.
     *
     * @param builder the process builder which specifies the process
     * @return process the created process
     * @throws java.io.IOException If there is a problem creating and launching the process
     */
    private static Process start(final ProcessBuilder builder) throws IOException {
        final Process ps = builder.start();
        // Draining begins right after launch, so the process cannot block on a full pipe before
        // anyone waits.
        gobbleStreams(ps);
        return ps;
    }

    /**
     * Starts one reader thread for stderr and one for stdout on each call.
     */
    private static void gobbleStreams(final Process ps) {
        final StreamGobbler errorgobbler = new StreamGobbler(ps.getErrorStream());
        final StreamGobbler outgobbler = new StreamGobbler(ps.getInputStream());
        errorgobbler.start();
        outgobbler.start();
    }

    public Process start(String[] cmdarray, File dir, SystemPath systemPath) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(cmdarray).directory(dir);
        String pb_systemPath = systemPath.getExpandedValue();
        // A null expanded value leaves the inherited environment unchanged.
        if (pb_systemPath != null) {
            pb.environment().put("Path",pb_systemPath);
        }
        return start(pb);
    }
}
