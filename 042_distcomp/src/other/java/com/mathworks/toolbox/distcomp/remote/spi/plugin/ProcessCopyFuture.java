package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.logging.Level;

/**
 * Controls a file copy started locally by executing a command (such as rcp or scp).
 * 
 */
final class ProcessCopyFuture
implements CopyFuture {
    /** Allows interaction with the underlying process */
    private final Process fProcess;
    /** Command that was executed to perform copy */
    private final String fCommand;
    /** Hostname of remote host */
    private final String fHostname;

    /**
     * Creates a new ProcessCopyFuture.
     * 
     * @param process Allows interaction with the underlying process
     * @param command Command that was executed to perform copy (from any Sender)
     * @param hostname Hostname of remote host to/from which the copy occurred
     */
    ProcessCopyFuture(Process process, String command, String hostname) {
        fProcess = process;
        fCommand = command;
        fHostname = hostname;
    }

    /**
     * Cancels the file transfer by forcibly destroying the local process
     * that performs the copy.
     */
    public void cancel() {
        // destroy() only requests termination and does not wait, so isRunning() may still return
        // true right after cancel().
        fProcess.destroy();
        Logger.LOGGER.fine(fHostname + " " + fCommand + " cancelled.");
    }

    public boolean isRunning() {
        try {
            // exitValue() throws IllegalThreadStateException while the process has not yet exited;
            // that exception is the "still running" signal.
            fProcess.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * Waits for the process to complete.
     * If the process writes any output to stderr, this method throws an exception.
     *
     * @throws InterruptedException if interrupted
     */
    public void awaitEnd()
        throws InterruptedException,
               ProtocolFulfillmentException {
        // Stderr is read to its end before waitFor(), so the child cannot block on a full stderr
        // pipe while this thread waits. The text is decoded with the platform default charset.
        Reader reader = null;
        try {
            reader =
                new InputStreamReader(new BufferedInputStream(fProcess.getErrorStream()));
            StringBuffer str = new StringBuffer();
            char[] buf = new char[1024];
            int n;

            while ((n = reader.read(buf)) != -1) {
                str.append(String.valueOf(buf, 0, n));
                buf = new char[1024];
            }
            String s = str.toString();
            // Any stderr output at all, even a warning, counts as failure. In that case the
            // exception is thrown before waitFor(), so the process is not awaited.
            if (!"".equals(s)) {
                throw new RemoteCopyErrorMessageException(s);
            }
        } catch (IOException e) {
            throw new RemoteCopyIOException(e);
        } finally {
            // A failure to close is only logged, so it never replaces an exception already thrown
            // above.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (java.io.IOException e) {
                Logger.LOGGER.log(
                    Level.WARNING, fHostname + " " + fCommand + "Problem closing stderr Reader", e);
            }
        }
        Logger.LOGGER.finest(fHostname + " " + fCommand + " waiting to complete.");
        fProcess.waitFor();
        Logger.LOGGER.fine(fHostname + " " + fCommand + " finished waiting.");
    }

    /**
     * Indicates connection problem communicating with remote host for a file copy.
     *
     */
    private static final class RemoteCopyIOException
    extends ProtocolFulfillmentException {
        private static final Object[] OBJECTS = new Object[] { };
        
        RemoteCopyIOException(IOException cause) {
            super(SpiRemoteErrorCode.RemoteCopyIO, cause);
        }

        protected Object[] getMessageArguments() {
            return OBJECTS;
        }
    }
        
    /**
     * Indicates error message caught in the remote copy error stream.
     */
    private static final class RemoteCopyErrorMessageException
    extends ProtocolFulfillmentException {
        private final String fErrorMessage;
     
        RemoteCopyErrorMessageException(String errorMessage) {
            super(SpiRemoteErrorCode.RemoteCopyErrorMessage);
            fErrorMessage = errorMessage;
        }

        protected Object[] getMessageArguments() {
            return new Object[] { fErrorMessage };
        }
    }
}
