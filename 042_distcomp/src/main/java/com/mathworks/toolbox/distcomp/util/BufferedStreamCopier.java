package com.mathworks.toolbox.distcomp.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bytes from one stream to another through a fixed-size buffer.
 */
public final class BufferedStreamCopier {

    private static final int BUFFER_SIZE = 16 * 1024;

    private BufferedStreamCopier() {
    }

    /**
     * Copies at most {@code maxBytes} bytes from {@code input} to {@code output}, stopping early
     * when the input ends. Neither stream is closed.
     *
     * @return The number of bytes copied.
     */
    public static long copyStreams(final InputStream input, final OutputStream output, final long maxBytes)
            throws IOException {
        final byte[] buffer = new byte[(int) Math.max(1, Math.min(BUFFER_SIZE, maxBytes))];
        long copied = 0;
        while (copied < maxBytes) {
            final int read = input.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - copied));
            if (read == -1) {
                break;
            }
            output.write(buffer, 0, read);
            copied += read;
        }
        return copied;
    }
}
