/*
 * Adapts BufferedDataStoreReader's chunk-returning read to the InputStream contract. Each read
 * asks the reader for up to len bytes and copies the returned array into the caller's buffer; a
 * null result becomes -1, which signals end of data.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

final class BufferedDataStoreReaderInputStream extends InputStream {
    private final BufferedDataStoreReader fBufferedDataStoreReader;

    BufferedDataStoreReaderInputStream(BufferedDataStoreReader bufferedDataStoreReader) {
        fBufferedDataStoreReader = bufferedDataStoreReader;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // Masking maps a byte such as 0xFF to 255, so a data byte never looks like the -1 end
        // marker.
        return read(b, 0, 1) == -1 ? -1 : (b[0] & 0xFF);
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        // A negative len can pass this check; read(int) rejects it before the reader is called.
        if (off < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        byte[] bytesRead = read(len);
        if (bytesRead == null) {
            return -1;
        }
        // Copies only the returned length, which can be shorter than len when the current item has
        // fewer bytes remaining.
        System.arraycopy(bytesRead, 0, b, off, bytesRead.length);
        return bytesRead.length;
    }

    private byte[] read(int len) throws IOException {
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        return fBufferedDataStoreReader.read(len);
    }
}
