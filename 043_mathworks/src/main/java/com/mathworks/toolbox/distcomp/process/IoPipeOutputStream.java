package com.mathworks.toolbox.distcomp.process;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The writing end of a sub-process's input, written to its {@link IoPipe}.
 */
class IoPipeOutputStream extends OutputStream {

    private final IoPipe fPipe = new IoPipe();

    IoPipe getIoPipe() {
        return fPipe;
    }

    @Override
    public void write(final int b) throws IOException {
        fPipe.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        fPipe.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        fPipe.flush();
    }

    @Override
    public void close() throws IOException {
        fPipe.close();
    }
}
