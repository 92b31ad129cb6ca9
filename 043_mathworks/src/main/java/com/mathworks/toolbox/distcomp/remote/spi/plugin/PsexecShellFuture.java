package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamException;
import com.mathworks.toolbox.distcomp.remote.RemoteStreamInterruptedException;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;
import com.mathworks.toolbox.distcomp.remote.util.BufferedFileInputStream;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Future for a psexec call run through a local wrapper script. The remote STDOUT and STDERR are
 * read from the files the script redirects into, not from the local process pipes. Cancel,
 * isRunning and the exit status all refer to the local process.
 */
final class PsexecShellFuture implements ShellFuture {

    /**
     * Longest time, in ms, that getInputStream and getErrorStream wait for a redirect file to
     * exist before failing.
     */
    private static final int OUTPUT_CREATION_TIMEOUT_MILLIS = 5000;

    private final Process     fProcess;
    private final String      fCommand;
    private final String      fHostname;
    private final File        fStdout;
    private final File        fStderr;
    private final String      fLogId;

    /**
     * @param logId
     *            id to use in log output
     * @param command
     *            the running Psexec command
     * @param hostname
     *            name of the remote host
     * @param process
     *            the process representing the running {@link #fCommand}
     * @param stdout
     *            file to which the STDOUT of the remote process is redirected
     * @param stderr
     *            file to which the STDERR of the remote process is redirected
     */
    PsexecShellFuture(final Process process, final String command, final String hostname, final File stdout, final File stderr,
            final String logId) {
        this.fProcess = process;
        this.fCommand = command;
        this.fHostname = hostname;
        fStdout = stdout;
        fStderr = stderr;
        fLogId = logId;
        // Wrapper script will handle the output, so close it here
        try {
            // A failed close is only logged; construction still succeeds.
            fProcess.getInputStream().close();
        } catch (final IOException e) {
            Logger.LOGGER.warning(fLogId + " failed to close process' stdout stream.");
        }
        try {
            fProcess.getErrorStream().close();
        } catch (final IOException e) {
            Logger.LOGGER.warning(fLogId + " failed to close process' stderr stream.");
        }
        try {
            fProcess.getOutputStream().close();
        } catch (final IOException e) {
            Logger.LOGGER.warning(fLogId + " failed to close process' stdin stream.");
        }
    }

    /** Cancel the locally-running process. */
    public void cancel() {
        fProcess.destroy();
        Logger.LOGGER.fine(new StringBuilder()
            .append(fLogId)
            .append(" cancelled.")
            .toString());
    }

    /** Check to see if the local process is running. */
    public boolean isRunning() {
        try {
            fProcess.exitValue();
            return false;
        } catch (final IllegalThreadStateException e) {
            return true;
        }
    }

    /** Await the completion of the local process. */
    public void awaitEnd() throws InterruptedException {
        Logger.LOGGER.finest(new StringBuilder()
            .append(fLogId)
            .append(" waiting to complete.")
            .toString());
        fProcess.waitFor();
        Logger.LOGGER.fine(new StringBuilder()
            .append(fLogId)
            .append(" finished waiting.")
            .toString());
    }

    /** This method will always return true. */
    public boolean isExitStatusOfRemoteCommand() {
        return true;
    }

    /** Return the exit value of the process or throw an exception. */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        awaitEnd();
        return fProcess.exitValue();
    }

    /**
     * Return a stream from which the redirected STDERR of the remotely-running process may be read,
     * or throw an exception.
     */
    public InputStream getErrorStream() throws RemoteStreamException {
        return waitAndCreateStream(fStderr);
    }

    /** Return the STDIN stream of the local process (closed on construction). */
    public OutputStream getOutputStream() {
        return fProcess.getOutputStream();
    }

    /**
     * Return a stream from which the redirected STDOUT of the remotely-running process may be read,
     * or throw an exception.
     */
    public InputStream getInputStream() throws RemoteStreamException {
        return waitAndCreateStream(fStdout);
    }

    /**
     * Waits up to OUTPUT_CREATION_TIMEOUT_MILLIS (5000 ms) for the file to exist, then opens it. A
     * timeout or a file that vanishes before opening gives RemoteStreamException. An interrupt
     * gives RemoteStreamInterruptedException.
     */
    private static InputStream waitAndCreateStream(final File file) throws RemoteStreamException {
        try {
            if (!PathUtils.waitForFile(file, OUTPUT_CREATION_TIMEOUT_MILLIS)) {
                throw new RemoteStreamException(new StringBuilder()
                    .append("Output file ")
                    .append(file)
                    .append(" has not been created within ")
                    .append(OUTPUT_CREATION_TIMEOUT_MILLIS)
                    .append(" ms.")
                    .toString());
            }
            // Each call opens a new stream on the file, so callers that want the output once
            // should call this once.
            return new BufferedFileInputStream(file);
        } catch (final InterruptedException e) {
            throw new RemoteStreamInterruptedException(e);
        } catch (final FileNotFoundException e) {
            throw new RemoteStreamException(e);
        }
    }
}
