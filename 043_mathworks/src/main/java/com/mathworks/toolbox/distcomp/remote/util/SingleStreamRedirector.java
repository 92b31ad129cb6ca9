package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Copies one stream line by line on its own thread until end of file, then releases anyone blocked
 * in awaitEof.
 */
public final class SingleStreamRedirector implements Runnable {
    private final BufferedReader fInput;
    private final OutputStream fOutput;
    private final boolean fPreprendLineHeaders;
    private final String fBareLineHeader;

    /**
     * Mechanism for feedback as to when/if this redirector has hit eof, i.e. if the stream it is
     * redirecting has entered a terminal state and will now not produce more output.
     */
    private final Lock fEofLock = new ReentrantLock();
    private final Condition fEofCondition = fEofLock.newCondition();
    private boolean fEof = false;

    private static final String sLineSeparator = System.getProperty("line.separator");

    /**
     * Copies the lines without line headers.
     */
    public SingleStreamRedirector(final InputStream input, final OutputStream output) {
        this(input, output, null);
    }

    /**
     * @param input input stream to read from
     * @param output output stream to write to. Do not attempt to pass in buffered stream as this can result
     *               in unwanted delays in the redirector. We want output written as soon as possible.
     * @param prefix prefix for output lines. No line headers are added if this parameter is null.
     */
    SingleStreamRedirector(final InputStream input, final OutputStream output, final String prefix) {
        // Decoding here and getBytes below both use the platform default charset.
        fInput = new BufferedReader(new InputStreamReader(input));
        fOutput = output;
        fPreprendLineHeaders = prefix != null;
        // The header is the prefix plus a space, so prefix "out" turns line "x" into "out x".
        fBareLineHeader = prefix == null ? "" : prefix + " ";
    }

    private void signalEof() {
        fEofLock.lock();
        try {
            fEof = true;
            fEofCondition.signalAll();
            Logger.LOGGER.finest(fBareLineHeader + ": signaled EoF");
        } finally {
            fEofLock.unlock();
        }
    }

    boolean isAtEof() {
        fEofLock.lock();
        try {
            return fEof;
        } finally {
            fEofLock.unlock();
        }
    }

    /**
     * Wait for eof from this stream redirector. Return immediately if eof has been hit already.
     */
    boolean awaitEof() throws InterruptedException {
        fEofLock.lock();
        try {
            // fEof is read under the lock that signalEof takes, so an end of file signalled before
            // this call is never waited for.
            if (!fEof) {
                Logger.LOGGER.finest(fBareLineHeader + ": waiting for EoF");

                fEofCondition.await();
                Logger.LOGGER.finest(fBareLineHeader + ": finished waiting for EoF");
            }

            return fEof;
        } finally {
            fEofLock.unlock();
        }
    }

    public void run() {
        try {
            Logger.LOGGER.finest(fBareLineHeader + ": run() redirector.");

            /*
             * Note: BufferedReader.readLine() blocks on the underlying native stream, which is
             * not interruptible.
             */

            // Redirect the data from the in-stream to the defined out-stream
            String line;
            do {
                // readLine strips the line terminator, so the separator check below always appends
                // the platform separator. This normalises line endings and also ends a final
                // unterminated line.
                line = fInput.readLine();
                if (line != null) {
                    // Add line headers if required
                    if (fPreprendLineHeaders) {
                        line = prependLineHeaders(line);
                    }
                    // Ensure line ends with required line separator.
                    if (!line.endsWith(sLineSeparator)) {
                        line = line + sLineSeparator;
                    }

                    // Flushed after every line so output appears as soon as it is read.
                    fOutput.write(line.getBytes());
                    // Ensure that the write is actually flushed
                    fOutput.flush();
                }
            } while (line != null);
            fInput.close();
        } catch (final IOException ioe) {
            Logger.LOGGER.log(Level.WARNING, "Problem in redirector.", ioe);
            try {
                fInput.close();
            } catch (final IOException closeError) {
                Logger.LOGGER.log(Level.FINEST, fBareLineHeader + ": could not close input.", closeError);
            }
        } finally {
            // Runs in finally so that waiters in awaitEof are released even when a read or write
            // fails.
            signalEof();
            Logger.LOGGER.finest(fBareLineHeader + ": finished run() redirector.");
        }
    }

    /**
     * Prepend the line header to the start of {@code line}
     * @param line the {@code String} to prepend
     * @return the {@code String} with the line header at the beginning
     */
    private String prependLineHeaders(final String line) {
        return fBareLineHeader + line;
    }
}
