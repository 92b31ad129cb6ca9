package com.mathworks.toolbox.distcomp.util;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it (the local scheduler's smpd launch and the
 * task evaluator write output nobody reads into it).
 */
public class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
