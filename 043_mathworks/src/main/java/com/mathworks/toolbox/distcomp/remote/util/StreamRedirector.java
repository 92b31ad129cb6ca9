package com.mathworks.toolbox.distcomp.remote.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A single shared polling thread serves every redirection. It starts on the first add and exits
 * when interrupted, or when the list is empty after an idle wait.
 */
public class StreamRedirector implements Runnable {
    private static final StreamRedirector sStreamRedirector = new StreamRedirector();

    /**
     * Gets the singleton instance of this class.
     * @return the instance.
     */
    public static StreamRedirector getInstance() {
        return sStreamRedirector;
    }

    /**
     * The maximum amount of data we will redirect to the output stream in one call for a single redirection.
     */
    private static final int MAX_TO_REDIRECT_IN_ONE_CALL = 1 * 1024 * 1024 ;

    /**
     * This is the minimum amount of time we sleep for. The sleep time is reset to this after data was redirected
     * or the thread was signalled.
     */
    private static final int MIN_SLEEP_TIME = 50;

    /**
     * This is the incremental increase in the sleep time. This only happens if no data was redirected on the last loop.
     */
    private static final int SLEEP_TIME_INC = 50;

    /**
     * The maximum amount of time we will sleep for if no data is being redirected.
     */
    private static final int MAX_SLEEP_TIME = 1000;

    /**
     * List of currently active redirections
     */
    private final List<RedirectionPair> fActiveRedirections = Collections.synchronizedList(new LinkedList<RedirectionPair>());

    private final ReentrantLock fSleepLock = new ReentrantLock();
    private final Condition fSleepCondition = fSleepLock.newCondition();

    private Thread fThread;

    /**
     * To request a new redirection of an input to an output stream, use <tt>addRedirect()</tt>.
     *
     * The returned object can be used to remove the redirection using <tt>removeRedirect()</tt>.
     * No line headers are added by this method.
     *
     * @param in input stream to redirect
     * @param out stream to redirect out stream to.
     * @return the new redirection.
     */
    public RedirectionPair addRedirect(final InputStream in, final OutputStream out) {
        // Both ends are wrapped in buffers. The output is flushed after each write in
        // pipeAvailableData.
        final RedirectionPair pair = new RedirectionPair(new BufferedInputStream(in),
                                                         new BufferedOutputStream(out));

        addPairToList(pair);
        return pair;
    }

    /**
     * To request a new redirection of an input to an output stream, use <tt>addRedirect()</tt>.
     *
     * The returned object can be used to remove the redirection using <tt>removeRedirect()</tt>.
     * Line headers are added by this method.
     *
     * @param in input stream to redirect
     * @param out stream to redirect out stream to.
     * @param prefix prefix for output lines. No line headers are added if this parameter is null.
     * @return the new redirection.
     */
    public RedirectionPair addRedirect(final InputStream in, final OutputStream out, final String prefix) {
        final RedirectionPair pair = new RedirectionPair(new BufferedInputStream(in),
                                                         new BufferedOutputStream(out),
                                                         prefix);

        addPairToList(pair);
        return pair;
    }

    /**
     * This method should be called when calling code no longer wishes to have this redirection active.
     *
     * @param pair the redirection to remove.
     */
    public void removeRedirect(final RedirectionPair pair) {
        // The pair is removed first, so the polling thread no longer picks it up. The caller then
        // drains it once, and errors are dropped. pipeAvailableData is synchronized on the pair,
        // so this drain never interleaves with the polling thread's.
        removePairFromList(pair);

        // After removing the pair there may be pending output to read.
        try {
            pair.pipeAvailableData();
        } catch (final IOException ioe) {
            // Ignore this
        }
    }

    /**
     * Gets the current number of redirections contained by this redirector
     */
    public int getNumberOfRedirections() {
        return fActiveRedirections.size();
    }

    /**
     * Returns true if the redirector thread is alive.
     * the thread dies when there are no streams being redirected.
     */
    public boolean isThreadAlive() {
        final Thread thread = fThread;
        return (thread == null) ? false : thread.isAlive();
    }

    public void run() {
        // Set the sleep time to the minimum value.
        int sleepTime = MIN_SLEEP_TIME;
        // Whether one of the active redirection pairs was busy.
        boolean isPairBusy;

        while (true) {
            isPairBusy = false;

            // Copy a reference to the pairs into the array
            final RedirectionPair[] v = fActiveRedirections.toArray(new RedirectionPair[0]);

            // Loop through all redirection pairs
            for (final RedirectionPair pair : v) {
                try {
                    // Flag if we were busy for later
                    isPairBusy |= pair.pipeAvailableData() > 0;
                } catch (final IOException ioe) {
                    // A failing pair is dropped from the list, but its streams are not closed
                    // here.
                    removePairFromList(pair);
                }
            }

            // Reset the sleep time if we were busy
            sleepTime = isPairBusy ? MIN_SLEEP_TIME : sleepTime;

            // If all of the pairs were idle then sleep for a bit
            if (!isPairBusy) {
                // Only an all-idle pass sleeps; a busy pass loops again at once.
                fSleepLock.lock();
                try {
                    // The await will collapse after the sleep time and so increase this for the next loop run.
                    // If the await is signalled then fSleepCondition will return true and we want to reset the sleep time here.
                    sleepTime = fSleepCondition.await(sleepTime, TimeUnit.MILLISECONDS)
                        ? MIN_SLEEP_TIME
                        : Math.min(sleepTime + SLEEP_TIME_INC, MAX_SLEEP_TIME);
                } catch (final InterruptedException ie) {
                    // Stop the redirection thread when interrupted.
                    fThread = null;
                    return;
                } finally {
                    fSleepLock.unlock();
                }

                /*
                 * Now we have reinitialised the wait, check the list of
                 * redirections is still valid, if not, terminate the thread.
                 */
                synchronized (this) { // used by removePair
                    // This check shares the monitor with addPairToList. An add either lands before
                    // the check and keeps this thread alive, or comes after it, finds fThread null
                    // and starts a new thread.
                    if (fActiveRedirections.size() == 0) {
                        fThread = null;
                        return;
                    }
                }
            }
        }
    }

    /**
     * This method adds the given redirection pair to the list of actively redirected streams. It will also start up
     * a thread to provide the redirection service if required.
     *
     * @param newPair
     */
    private synchronized void addPairToList(final RedirectionPair newPair) {
        // The signal wakes the thread only if it is waiting. A busy thread picks up the new pair
        // from its next snapshot.
        boolean needToStartThread = (fThread == null);

        // Add the pair to the list
        fActiveRedirections.add(newPair);

        // If there is no thread running then start it, otherwise we need to signal the sleep condition to wake the
        // thread up, if possible. This means adding new streams has low latency.
        if (needToStartThread) {
            // Start the thread
            fThread = new Thread(this);
            fThread.start();
        } else {
            // Signal the thread to wake up
            fSleepLock.lock();
            try {
                fSleepCondition.signal();
            } finally {
                fSleepLock.unlock();
            }
        }
    }

    /**
     * Removes the given pair from the list of redirections.
     *
     * @param pair the pair to remove.
     */
    private synchronized void removePairFromList(final RedirectionPair pair) {
         fActiveRedirections.remove(pair);
    }

    /**
     * Describes a request to redirect an InputStream to an OutputStream.
     */
    public static class RedirectionPair {
        private InputStream fInput;
        private OutputStream fOutput;
        private boolean fPreprendLineHeaders;
        private boolean fNextLineNeedsHeader;
        private String fBareLineHeader;
        private String fLineHeaderReplacement;

        // Decoder kept across chunks, with bytes of an incomplete character carried over.
        private final CharsetDecoder fDecoder = Charset.defaultCharset().newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
        private ByteBuffer fPendingBytes = ByteBuffer.allocate(0);

        private static String sLineSeparator = System.getProperty("line.separator");

        RedirectionPair(final InputStream in, final OutputStream out) {
            this(in, out, null);
        }

        RedirectionPair(final InputStream in, final OutputStream out, final String prefix) {
            fInput = in;
            fOutput = out;
            fPreprendLineHeaders = prefix != null;
            fNextLineNeedsHeader = true;
            fBareLineHeader = prefix == null ? "" : prefix + " ";
            // For prefix "err" and separator "\n", this gives "\nerr ".
            fLineHeaderReplacement = prefix == null ? "" : sLineSeparator + prefix + " ";
        }

        /**
         * This will pipe the available data from the from in stream to the out stream.
         * @return the amount of data that was piped.
         * @throws IOException if something has gone wrong with the stream redirection
         */
        private synchronized int pipeAvailableData() throws IOException {
            try {
                int amountPiped = 0;
                int totalAmountPiped = 0;

                do {
                    // See if there is any available data.
                    final int bytesAvailable = fInput.available();
                    if (bytesAvailable <= 0) {
                        break;
                    }

                    // Allocate the buffer and then read from the in stream
                    byte[] buffer = new byte[bytesAvailable];
                    amountPiped = fInput.read(buffer);

                    if (amountPiped > 0) {
                        if (fPreprendLineHeaders) {
                            final String str = decodeChunk(buffer, amountPiped);
                            // Add line headers
                            final String withHeaders = prependLineHeaders(str);
                            // Create a new byte array and update the count accordingly
                            final byte[] newBuffer = withHeaders.getBytes();
                            amountPiped = newBuffer.length;
                            // Assign amended buffer to buffer
                            buffer = newBuffer;
                        }

                        // Write the buffer to the out stream.
                        fOutput.write(buffer, 0, amountPiped);
                        // Flush out stream
                        fOutput.flush();

                        totalAmountPiped += amountPiped;
                    }
                } while (totalAmountPiped < MAX_TO_REDIRECT_IN_ONE_CALL);

                return totalAmountPiped;
            } catch (final IOException ioe) {
                // Write the exception string to the out stream to make it easier to see in the log when debugging.
                final String str = "IOException caught in stream redirection - log closing : " + ioe.getMessage();
                final byte[] strBytes = str.getBytes();
                fOutput.write(strBytes, 0, strBytes.length);
                fOutput.flush();
                throw ioe;
            }
        }

        /**
         * Decodes a chunk, keeping trailing bytes of an incomplete character for the next chunk.
         */
        private String decodeChunk(final byte[] bytes, final int length) {
            final ByteBuffer in = ByteBuffer.allocate(fPendingBytes.remaining() + length);
            in.put(fPendingBytes).put(bytes, 0, length);
            in.flip();
            final CharBuffer out =
                CharBuffer.allocate((int) (in.remaining() * fDecoder.maxCharsPerByte()) + 1);
            fDecoder.decode(in, out, false);
            fPendingBytes = in.slice();
            out.flip();
            return out.toString();
        }

        /**
         * Do appropriate line header handling on str.
         *
         * Line headers should be inserted immediately at the front of str, but only if there was a LineSeparator at the
         * end of the previous line. Following from this, there may be other line headers that need to be added wherever
         * line separators are located in str.
         */
        private String prependLineHeaders(final String str) {
            // Prepend the first line header if necessary.
            String result = fNextLineNeedsHeader ? fBareLineHeader + str : str;

            fNextLineNeedsHeader = result.endsWith(sLineSeparator);
            if (fNextLineNeedsHeader) {
                /*
                 * If we have got here then str ends with a sLineSeparator - we remove the trailing separator and
                 * then add a line header after every separator. Finally, we add back the trailing separator.
                 */
                final String remainder = result.substring(0, result.length() - sLineSeparator.length());
                result = remainder.replace(sLineSeparator, fLineHeaderReplacement) + sLineSeparator;
            } else {
                // Str does not end with a sLineSeparator.
                result = result.replace(sLineSeparator, fLineHeaderReplacement);
            }

            return result;
        }
    }
}
