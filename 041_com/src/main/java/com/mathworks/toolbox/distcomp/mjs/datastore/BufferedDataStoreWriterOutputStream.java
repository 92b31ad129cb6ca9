/*
 * Forwards OutputStream writes to BufferedDataStoreWriter. The requested slice is copied into a
 * new array of exactly len bytes, because the writer's write takes a whole array with no offset.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

final class BufferedDataStoreWriterOutputStream extends OutputStream {
    private final BufferedDataStoreWriter fBufferedDataStoreWriter;

    BufferedDataStoreWriterOutputStream(BufferedDataStoreWriter bufferedDataStoreWriter) {
        fBufferedDataStoreWriter = bufferedDataStoreWriter;
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte is sent as a one-element array through the same bounds-checked path.
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        // The exact-length copy keeps bytes outside off..off+len out of the writer's buffer.
        byte[] bytesToWrite = new byte[len];
        System.arraycopy(b, off, bytesToWrite, 0, len);
        fBufferedDataStoreWriter.write(bytesToWrite);
    }
}
