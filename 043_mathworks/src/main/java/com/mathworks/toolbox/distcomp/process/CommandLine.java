package com.mathworks.toolbox.distcomp.process;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * A wrapper of the java.lang.ProcessBuilder class. Simplifies creation of child processes.
 * Contains automatic start-up retry logic.
 */
public final class CommandLine {

    /**
     * Every setter delegates to this builder and returns this, so calls can be chained.
     */
    private final ProcessBuilder fProcessBuilder;

    /** Where the child's output and error go when they are redirected to streams; null otherwise. */
    private OutputStream fOutput;
    private OutputStream fError;

    /** The user the child is to run as; null for the user of this process. */
    private String fUser;

    /**
     * Creates a command line builder with the specified list of arguments to construct the internal
     * ProcessBuilder object. An invocation of this constructor of the form {@code
     * CommandLine(command)} behaves in exactly the same way as the invocation {@code new
     * ProcessBuilder(command)}.
     * 
     * @param command
     *            The arguments to construct the built-in ProcessBuilder.
     * 
     * @throws NullPointerException
     *             If the supplied command is null
     */
    public CommandLine(final List<String> command) {

        fProcessBuilder = new ProcessBuilder(command);

    }

    /**
     * Convenience constructor that sets the command to the input list of strings.
     * 
     * @param command
     *            The list of strings that makes up the command.
     * 
     * @throws NullPointerException
     *             If the supplied command is null
     */
    public CommandLine(final String... command) {

        fProcessBuilder = new ProcessBuilder(command);

    }

    /**
     * Set this command line builder's command.
     * 
     * @param command
     *            The arguments to construct the built-in ProcessBuilder.
     * 
     * @throws NullPointerException
     *             If the supplied command is null
     * @return This process builder
     */
    public CommandLine command(final List<String> command) {

        // Replaces the whole command. An empty command or a null element is only detected later,
        // by start.
        fProcessBuilder.command(command);
        return this;

    }

    /**
     * Convenience method that sets the command to the input list of strings.
     * 
     * @param command
     *            The list of strings that makes up the command.
     * 
     * @throws NullPointerException
     *             If the supplied command is null
     * @return This process builder
     */
    public CommandLine command(final String... command) {

        fProcessBuilder.command(command);
        return this;

    }

    /**
     * Returns this command line builder's command.
     * 
     * @return This process builder's command
     */
    public List<String> command() {

        // Returns the builder's own list, so changes to it alter what start later runs.
        return fProcessBuilder.command();

    }

    /**
     * Returns this command line builder's environment.
     * 
     * @return This process builder's environment
     */
    public Map<String, String> environment() {

        // The map is live and begins as a copy of this process's environment. Edits apply to every
        // later start.
        return fProcessBuilder.environment();

    }

    /**
     * Returns this command line builder's working directory.
     * 
     * @return This process builder's working directory
     */
    public File directory() {

        return fProcessBuilder.directory();

    }

    /**
     * Sets this command line builder's working directory.
     * 
     * @param directory
     *            The new working directory
     * 
     * @return This process builder
     */
    public CommandLine directory(final File directory) {

        // A null directory makes the child use the current process's working directory.
        fProcessBuilder.directory(directory);
        return this;

    }

    /**
     * Tells whether this command line builder redirects its standard error stream.
     * 
     * @return true if this command line builder will redirect its standard error stream, false
     *         otherwise
     */
    public boolean redirectErrorStream() {

        return fProcessBuilder.redirectErrorStream();

    }

    /**
     * Sets this process builder's redirectErrorStream attribute.
     * 
     * @param redirectErrorStream
     *            The new attribute value
     * 
     * @return This process builder
     */
    public CommandLine redirectErrorStream(final boolean redirectErrorStream) {

        // When true, stderr is merged into the Process input stream.
        fProcessBuilder.redirectErrorStream(redirectErrorStream);
        return this;

    }

    /**
     * Initiates a child process with the specified command and return a corresponding Process
     * instance. The number of retries is configurable. The process is created using the configured
     * start method corresponding to this command line object. If the child process cannot be
     * started after the specified number of retries then retries are aborted, otherwise after the
     * successful start of the process the Process instance is returned. Note that the specified
     * number of retries is limited to invoking the start method of this command line object's
     * internal ProcessBuilder instance, so is completely abstracted of any user-defined check on
     * the status of the returned Process.
     * 
     * @param numRetries
     *            The maximum number of start retries to be attempted if an exception occurs during
     *            an invocation of the start method. Must satisfy 0 < numRetries.
     * @param interRetryDelay
     *            The time between consecutive retry attempts in milliseconds. Must satisfy 0L <=
     *            interRetryDelay.
     * 
     * @throws NullPointerException
     *             If attempting to start a child process with a command containing a null element
     * @throws IndexOutOfBoundsException
     *             If attempting to start a child process with an empty command
     * @throws SecurityException
     *             If a security manager exists and its checkExec method does not allow creation of
     *             the subprocess
     * @throws IllegalArgumentException
     *             If the interRetryDelay value is negative and a retry is attempted.
     * @throws IOException
     *             If the underlying operating system signalled an exception during start of the
     *             child process
     * @throws InvalidUserOrPasswordException
     *             If the child is to run as a user other than the user of this process
     * @throws java.io.InterruptedIOException
     *             If the thread is interrupted while it waits between attempts
     * 
     * @return The new Process instance
     */
    public Process start(final int numRetries, final long interRetryDelay) throws IOException,
            InvalidUserOrPasswordException {

        if (fUser != null && !fUser.equals(System.getProperty("user.name"))) {
            throw new InvalidUserOrPasswordException("Cannot start a process as user " + fUser + " from the user " + System.getProperty("user.name"));
        }
        Process runningProcess = null;
        // numRetries counts total start attempts, including the first one. With the defaults that
        // is 5 attempts with at most 4 sleeps of 500 ms, so about 2 s of waiting before the final
        // failure.
        int remainingAttempts = numRetries;
        while (runningProcess == null & remainingAttempts > 0) {

            try {
                // Only IOException is retried. NullPointerException, IndexOutOfBoundsException and
                // SecurityException propagate from the first attempt.
                runningProcess = fProcessBuilder.start();
            } catch (final IOException cause) {
                // Decrement remaining attempts after each failure
                remainingAttempts = remainingAttempts - 1;
                // There is no sleep after the last failure. That attempt's IOException is rethrown
                // and earlier ones are dropped. An interrupt during a sleep ends all attempts with
                // InterruptedException.
                if (remainingAttempts > 0) {
                    // Still in retry mode, sleep and allow next iteration
                    try {
                        Thread.sleep(interRetryDelay);
                    } catch (final InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw new java.io.InterruptedIOException("Interrupted between attempts to start " + command());
                    }
                } else {
                    // Exit retry mode with failure
                    throw cause;
                }
            }

        }

        // We have a Process instance otherwise we'd have thrown an exception
        assert runningProcess != null;
        if (fOutput != null) {
            copyInBackground(runningProcess.getInputStream(), fOutput, "CommandLine output");
        }
        if (fError != null && !fProcessBuilder.redirectErrorStream()) {
            copyInBackground(runningProcess.getErrorStream(), fError, "CommandLine error");
        }

        return runningProcess;

    }

    /**
     * Initiates a child process with the specified command and return a corresponding Process
     * instance. The maximum number of retry attempts, as well as the time between retry attempts in
     * milliseconds, are internally set. The process is created using the configured start method
     * corresponding to this command line object. If the child process cannot be started after the
     * internally set number of retries then retries are aborted, otherwise after the successful
     * start of the process the Process instance is returned. Note that the specified number of
     * retries is limited to invoking the start method of this command line object's internal
     * ProcessBuilder instance, so is completely abstracted of any user-defined check on the status
     * of the returned Process.
     * 
     * @throws NullPointerException
     *             If attempting to start a child process with a command containing a null element
     * @throws IndexOutOfBoundsException
     *             If attempting to start a child process with an empty command
     * @throws SecurityException
     *             If a security manager exists and its checkExec method does not allow creation of
     *             the subprocess
     * @throws IOException
     *             If the underlying operating system signalled an exception during start of the
     *             child process
     * @throws InvalidUserOrPasswordException
     *             If the child is to run as a user other than the user of this process
     * @throws java.io.InterruptedIOException
     *             If the thread is interrupted while it waits between attempts
     * 
     * @return The new Process instance
     */
    public Process start() throws IOException, InvalidUserOrPasswordException {

        // Up to 5 start attempts, 500 ms apart.
        return start(NUM_RETRIES, RETRY_INTERVAL);

    }

    /**
     * Sends the child's standard output to the stream (copied while the child runs).
     */
    public CommandLine redirectOutput(final OutputStream output) {
        fOutput = output;
        return this;
    }

    /**
     * Sends the child's standard error to the stream (copied while the child runs).
     */
    public CommandLine redirectError(final OutputStream error) {
        fError = error;
        return this;
    }

    /**
     * Runs the child as the given user. Only the user of this process can be started here: start
     * refuses any other.
     */
    public CommandLine user(final String userName, final String password) {
        fUser = userName;
        return this;
    }

    private void copyInBackground(final InputStream from, final OutputStream to, final String name) {
        final Thread copier = new Thread(() -> {
            final byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = from.read(buffer)) != -1) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException e) {
                // the child or the stream has closed
            }
        }, name);
        copier.setDaemon(true);
        copier.start();
    }

    /**
     * Default number of retry attempts for a start method invocation.
     */
    private static final int NUM_RETRIES = 5;

    /**
     * Default interval between consecutive retry attempts in milliseconds for a start method
     * invocation.
     */
    private static final long RETRY_INTERVAL = 500L;
}
