/*
 * Wraps an already started local Process as a ShellFuture. Cancelling, polling, waiting and the
 * three standard streams all go straight to that process, and log lines are tagged with the host
 * name and command text. Whether the exit status belongs to a remote command is not worked out
 * here; it is just the flag handed to the constructor.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;

import java.io.InputStream;
import java.io.OutputStream;

public final class ProcessShellFuture implements ShellFuture {

    private final Process      fProcess;
    /**
     * Set by whoever creates the future; nothing here checks it against the process.
     */
    private final boolean      fIsRemoteExitValue;
    private final String       fCommand;
    private final String       fHostname;

    ProcessShellFuture(final Process process, final boolean isRemoteExitValue, final String command, final String hostname) {
        fProcess = process;
        fIsRemoteExitValue = isRemoteExitValue;
        fCommand = command;
        fHostname = hostname;
    }

    /**
     * Logs the cancellation even if the process had already ended, since destroy is not checked.
     */
    public void cancel() {
        fProcess.destroy();
        Logger.LOGGER.fine(new StringBuilder()
            .append(fHostname)
            .append(" ")
            .append(fCommand)
            .append(" cancelled.")
            .toString());
    }

    /**
     * A non-blocking probe: exitValue throws IllegalThreadStateException until the process
     * terminates.
     */
    public boolean isRunning() {
        try {
            fProcess.exitValue();
            return false;
        } catch (final IllegalThreadStateException e) {
            return true;
        }
    }

    public void awaitEnd() throws InterruptedException {
        Logger.LOGGER.finest(new StringBuilder()
            .append(fHostname)
            .append(" ")
            .append(fCommand)
            .append(" waiting to complete.")
            .toString());
        fProcess.waitFor();
        Logger.LOGGER.fine(new StringBuilder()
            .append(fHostname)
            .append(" ")
            .append(fCommand)
            .append(" finished waiting.")
            .toString());
    }

    /** This method returns {@link #fIsRemoteExitValue}. */
    public boolean isExitStatusOfRemoteCommand() {
        return fIsRemoteExitValue;
    }

    /**
     * Waits first, so the following exitValue call cannot throw IllegalThreadStateException; an
     * interrupt while waiting propagates instead.
     */
    public int getExitStatus() throws InterruptedException, FulfillmentException {
        awaitEnd();
        return fProcess.exitValue();
    }

    public InputStream getErrorStream() {
        return fProcess.getErrorStream();
    }

    public OutputStream getOutputStream() {
        return fProcess.getOutputStream();
    }

    public InputStream getInputStream() {
        return fProcess.getInputStream();
    }
}
