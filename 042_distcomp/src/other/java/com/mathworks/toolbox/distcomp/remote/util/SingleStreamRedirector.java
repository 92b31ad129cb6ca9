package com.mathworks.toolbox.distcomp.remote.util;

import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.util.concurrent.SignalingAtomicBoolean;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Copies the input stream to the output stream.
 * <p>
 * Lines of text are read from the input stream and written to the output stream,
 * optionally prefixed with a line header.
 */
public final class SingleStreamRedirector implements Runnable {

    private final DataInputStream fInput;
    private final OutputStream fOutput;
    private final boolean fPreprendLineHeaders;
    private final String fBareLineHeader;
    private SignalingAtomicBoolean fEof = new SignalingAtomicBoolean(false);

    private final static String sLineSeparator =
        System.getProperty("line.separator");

    /**
     * Constructor.
     *
     * @param input  the input stream.
     * @param output the output stream.
     */
    public SingleStreamRedirector(final InputStream input,
                                     final OutputStream output) {
        this(input, output, null);
    }

    /**
     * Constructor.
     * @param input the input stream.
     * @param output the output stream.
     * @param linePrefix the line prefix.
     */
    SingleStreamRedirector(final InputStream input,
                           final OutputStream output,
                           final String linePrefix) {
        fInput = new DataInputStream(input);
        fOutput = output;
        fPreprendLineHeaders = (linePrefix != null);
        // With prefix "ERR" the header is "ERR ", so a line "x" is written as "ERR x". With no
        // prefix the header is empty, and the log messages then begin with ": ".
        fBareLineHeader = (linePrefix == null) ? "" : (linePrefix + " ");
    }

    private void signalEof() {
        fEof.set(true);
        Logger.LOGGER.finest(fBareLineHeader + ": signaled EOF");
    }

    /**
     * Block until EOF reached.
     *
     * @return {@code true} once EOF is reached.
     * @throws InterruptedException if the redirector thread was interuupted before
     * reaching the end of the stream.
     */
    boolean awaitEof() throws InterruptedException {
        Logger.LOGGER.finest(fBareLineHeader + ": waiting for EOF");
        // Returns once run() has finished, whether it reached the end of the stream or stopped on
        // an IOException.
        fEof.awaitTrue();
        Logger.LOGGER.finest(fBareLineHeader + ": finished waiting for EOF");
        return fEof.get();
    }

    /**
     * Determine if EOF was reached.
     *
     * @return {@code true} if EOF was reached.
     */
    boolean isAtEoF() {
        return fEof.get();
    }


    /**
     * The run method continuously reads a line of text from the Redirector's input stream
     * and then writes this line into the Redirector's output stream, until end of file occurs.
     *
     * {@inheritDoc}
     */
    @Override
    public void run() {
        try {
            Logger.LOGGER.finest(fBareLineHeader + ": run() Redirector.");

            String line;
            do {
                line = readLine();
                if (line != null) {
                    if (fPreprendLineHeaders) {
                        line = prependLineHeaders(line);
                    }
                    // DataInputStream.readLine strips the line terminator, so output lines end
                    // with the platform separator whatever terminator the input used.
                    if (!line.endsWith(sLineSeparator)) {
                        line += sLineSeparator;
                    }
                    fOutput.write(line.getBytes());
                    // Flushes after every line so the receiver sees each line as it is read, not
                    // when a buffer fills.
                    fOutput.flush();
                    Logger.LOGGER.finest(fBareLineHeader + " wrote and flushed "
                            + new String(line.getBytes()));
                }
            } while (line != null);
            // Reached only when readLine returns null, at the end of the stream or on a closed
            // stream.
            fInput.close();

        } catch (final IOException e) {
            Logger.LOGGER.log(Level.WARNING, fBareLineHeader + "Problem in Redirector.", e);
            try {
                fInput.close();
            } catch (final IOException closeError) {
                Logger.LOGGER.log(Level.FINEST, fBareLineHeader + ": could not close input.", closeError);
            }
            // Propogation of exception here is a bad idea since this is a separate thread.
            // Interested parties can wait for EOF to be signalled instead.
        } finally {
            // In finally so that awaitEof callers are released even after a read or write error.
            // EOF here means the redirector has stopped, not only that the input ended cleanly.
            signalEof();
            Logger.LOGGER.finest(fBareLineHeader + ": finished run() Redirector.");
        }
    }

    /**
     * Read a line from the input stream - blocks until a line is read or until
     * there is an error with the stream.  if stream closed, this is taken as a
     * possibility and handled gracefully.
     *
     * @return the read line.
     * @throws IOException in case there is an error while reading the line.
     */
    private String readLine() throws IOException {
        try {
            return fInput.readLine();
        } catch (IOException e) {
            // A closed stream is told apart from other read errors only by this message text. It
            // ends the loop like a normal end of stream, and any other IOException goes back to
            // run().
            if ("Stream closed".equals(e.getMessage())) {
                Logger.LOGGER.log(Level.FINEST, "Stream closed. Returning null.", e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Prepend line header to the line.
     *
     * @param line the line.
     * @return the line with headers prepended.
     */
    private String prependLineHeaders(final String line) {
        return fBareLineHeader + line;
    }
}
