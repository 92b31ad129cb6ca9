package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/** Redirects the out and err streams of a process to the given output streams.
 */
public final class OutputRedirector {
    private final boolean fUseStreamRedirector;
    private final String fOutPrefix;
    private final String fErrPrefix;
    private final InputStream fStdout;
    private final InputStream fStderr;

    // SingleStreamRedirector implementation - do not use both this and fSRStdoutRedirect or fSRStderrRedirect
    private SingleStreamRedirector fStdoutRedirect;
    private SingleStreamRedirector fStderrRedirect;

    // StreamRedirector implementation - do not use both this and fStdoutRedirect or fStderrRedirect.
    private StreamRedirector.RedirectionPair fSRStdoutRedirect;
    private StreamRedirector.RedirectionPair fSRStderrRedirect;

    /**
     * Redirects without line headers.
     */
    public OutputRedirector(final InputStream stdout,
                            final InputStream stderr,
                            final OutputStream stdoutRedirect,
                            final OutputStream stderrRedirect) {
        this(stdout, stderr, stdoutRedirect, stderrRedirect, null, null);
    }

    /**
     * @param stdout stdout stream
     * @param stderr stderr stream
     * @param stdoutRedirect target to direct stdout to.
     * @param stderrRedirect target to direct stderr to.
     * @param outPrefix line header for stdout
     * @param errPrefix line header for stderr
     */
    public OutputRedirector(final InputStream stdout,
                            final InputStream stderr,
                            final OutputStream stdoutRedirect,
                            final OutputStream stderrRedirect,
                            final String outPrefix,
                            final String errPrefix) {
        // Only buffered file input streams are used with the stream redirector, the rest get
        // a dedicated redirector thread each.
        this.fUseStreamRedirector = (stdout instanceof BufferedFileInputStream);
        this.fOutPrefix = outPrefix;
        this.fErrPrefix = errPrefix;
        this.fStdout = stdout;
        this.fStderr = stderr;

        // The mode is chosen from the stdout stream's type alone, and stderr follows the same path
        // whatever its type. Only one pair of redirect fields is set; the other pair stays null.
        if (fUseStreamRedirector) {
            fSRStdoutRedirect = StreamRedirector.getInstance()
                                                         .addRedirect(this.fStdout, stdoutRedirect, this.fOutPrefix);
            fSRStderrRedirect = StreamRedirector.getInstance()
                                                         .addRedirect(this.fStderr, stderrRedirect, this.fErrPrefix);
        } else {
            fStdoutRedirect = new SingleStreamRedirector(this.fStdout, stdoutRedirect, this.fOutPrefix);
            fStderrRedirect = new SingleStreamRedirector(this.fStderr, stderrRedirect, this.fErrPrefix);

            // One thread per stream, started before the constructor returns. Each thread ends when
            // its stream reaches end of file.
            new Thread(fStderrRedirect, String.valueOf(errPrefix)).start();
            new Thread(fStdoutRedirect, String.valueOf(outPrefix)).start();
        }
    }

    /**
     * @return true while a redirector thread has not reached the end of its stream (the shared
     * stream redirector's output is drained by close).
     */
    public boolean isRunning() {
        return !fUseStreamRedirector && !(fStdoutRedirect.isAtEof() && fStderrRedirect.isAtEof());
    }

    /**
     * Finishes processing any currently buffered stdout or stderr.
     *
     * @throws InterruptedException if this thread was interrupted while waiting.
     */
    public void awaitEndOfRedirects() throws InterruptedException {
        // The shared mode has nothing to wait on here. Its pending data is drained by
        // removeRedirect in close.
        if (!fUseStreamRedirector) {
            fStdoutRedirect.awaitEof();
            fStderrRedirect.awaitEof();
        }
    }

    /**
     * Removes the redirections and closes the streams from the process.
     */
    public void close() {
        // The redirects are removed before the streams are closed, because removeRedirect drains
        // the remaining output by reading these same streams.
        if (fUseStreamRedirector) {
            StreamRedirector.getInstance().removeRedirect(fSRStderrRedirect);
            StreamRedirector.getInstance().removeRedirect(fSRStdoutRedirect);
        }

        // Close failures are only logged, so stdout is still closed when closing stderr fails.
        try {
            fStderr.close();
        } catch (final IOException ioe) {
            Logger.LOGGER.log(Level.WARNING, fErrPrefix + "failed to close stderr stream", ioe);
        }

        try {
            fStdout.close();
        } catch (final IOException ioe) {
            Logger.LOGGER.log(Level.WARNING, fErrPrefix + "failed to close stdout stream", ioe);
        }
    }
}
