package com.mathworks.toolbox.distcomp.mjs.cwo;

import java.io.InputStream;

/**
 * The reading end of a {@link NotifyingWritablePipedStream}. The reader is told by notification
 * that bytes are available, so a read never blocks: it returns 0 when the buffer is empty.
 */
public final class ReadablePipedStream extends InputStream {

    private final ConcurrentBuffer<byte[]> fBuffer;

    public ReadablePipedStream(final NotifyingWritablePipedStream writer) {
        fBuffer = writer.getBuffer();
    }

    @Override
    public int read() {
        final byte[] b = new byte[1];
        return fBuffer.read(b, 0, 1) == 1 ? (b[0] & 0xFF) : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) {
        return fBuffer.read(b, off, len);
    }

    @Override
    public int available() {
        return fBuffer.size();
    }
}
