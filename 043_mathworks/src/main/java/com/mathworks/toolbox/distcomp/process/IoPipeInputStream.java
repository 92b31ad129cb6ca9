package com.mathworks.toolbox.distcomp.process;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reading end of a sub-process's output or error, read from its {@link IoPipe}.
 */
class IoPipeInputStream extends InputStream {

    private final IoPipe fPipe = new IoPipe();

    IoPipe getIoPipe() {
        return fPipe;
    }

    @Override
    public int read() throws IOException {
        return fPipe.read();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        return fPipe.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        fPipe.close();
    }
}
