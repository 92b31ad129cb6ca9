package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Level;

/**
 * Implementation of {@link CopyFuture} backed by a {@link Process}.
 */
final class ProcessCopyFuture
    implements CopyFuture {

    ProcessCopyFuture(final Process process,
                      final String command,
                      final String host) {
        fProcess = process;
        fCommand = command;
        fHostname = host;
    }

    /**
     * Destroy the external processes created by this
     * {@code ProcessCopyFuture}.
     *
     * @see Process#destroy
     */
    public void cancel() {
        // Does not wait for the process to exit, so isRunning can still report true briefly.
        fProcess.destroy();
        Logger.LOGGER.fine(fHostname + " " + fCommand + " cancelled.");
    }

    public boolean isRunning() {
        // exitValue throws IllegalThreadStateException while the process is alive, and that
        // exception is taken as the running signal.
        try {
            fProcess.exitValue();
            return false;
        } catch (IllegalThreadStateException ex) {
            return true;
        }
    }

    /**
     * Read the process's stderr to its end, then block until the
     * process is done.
     *
     * @throws InterruptedException
     * @throws ProtocolFulfillmentException if any IO problems occur, or if the
     * process writes anything to stderr.
     */
    public void awaitEnd() throws InterruptedException, ProtocolFulfillmentException {

        // Stderr is read to its end before waitFor, so the process cannot stall on a full stderr
        // pipe. Any stderr text fails the copy, and waitFor is then skipped.
        Reader isr = null;
        try {
            final InputStream eis = new BufferedInputStream(fProcess
                                                            .getErrorStream());
            isr = new InputStreamReader(eis);
            final StringBuffer sb = new StringBuffer();
            char[] buf = new char[1024];
            int count;
            while ((count = isr.read(buf)) != -1) {
                sb.append(String.valueOf(buf,
                                         0,
                                         count));
                buf = new char[1024];
            }
            final String errorMessage = sb.toString();
            // Only completely empty stderr counts as success; even a lone newline is reported as a
            // failure.
            if (!"".equals(errorMessage)) {
                throw new ProtocolFulfillmentException(errorMessage);
            }
        } catch (IOException iox) {
            throw new ProtocolFulfillmentException(iox);
        } finally {
            if (null != isr) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Logger.LOGGER.log(Level.WARNING, fHostname + " " + fCommand
                                      + "Problem closing stderr Reader",
                                      e);
                }
            }
        }
        Logger.LOGGER.finest(fHostname + " " + fCommand
                             + " waiting to complete.");

        fProcess.waitFor();

        Logger.LOGGER.fine(fHostname + " " + fCommand
                           + " finished waiting.");
    }

    /**
     * Process created to fulfill the request. Created on construction.
     */   
    private final Process fProcess;
    private final String fCommand;
    private final String fHostname;
}
