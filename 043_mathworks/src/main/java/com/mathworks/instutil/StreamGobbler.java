package com.mathworks.instutil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a child process's output stream to its end and drops it, so the process never blocks on a full pipe.
 */
class StreamGobbler extends Thread {

    private final InputStream stream;

    StreamGobbler(final InputStream stream) {
        this.stream = stream;
        setDaemon(true);
    }

    @Override
    public void run() {
        final byte[] buffer = new byte[4096];
        try {
            while (stream.read(buffer) != -1) {
                // drained
            }
        } catch (final IOException e) {
            // the process has gone; nothing left to read
        }
    }
}
