/*
 * Forwards bytes to the wrapped stream and flushes it whenever a newline character is written, so
 * buffered output is pushed out line by line.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream that flushes after each end of line character.
 *
 */
public class LineFlushingOutputStream extends FilterOutputStream {
    
    public LineFlushingOutputStream(OutputStream out) {
        super(out);
    }
    
    @Override
    public void write(int b) throws IOException {
        super.write(b);
        if (isEndOfLine(b)) {
            flush();
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        super.write(b);
        for (byte eachByte : b) {
            if (isEndOfLine(eachByte)) {
                flush();
                // The whole chunk is written before this check, so one flush covers every newline
                // in it, e.g. "a\nb\n" flushes once.
                break;
            }
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.write(b, off, len);
        for (int i = off; i < off + len; i++) {
            if (isEndOfLine(b[i])) {
                flush();
                break;
            }
        }
    }

    private boolean isEndOfLine(byte b) {
        // The cast sign-extends, so bytes above 127 become negative and can never equal the
        // newline value.
        return isEndOfLine((int) b);
    }

    private boolean isEndOfLine(int c) {
        return (c == '\n');
    }

}
