package com.mathworks.toolbox.instrument;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection's input stream that can be flushed: flush drops the bytes that have arrived and
 * were not yet read.
 */
public class LineInputStream extends FilterInputStream {

    public LineInputStream(InputStream in) {
        super(in);
    }

    /** Drop the bytes waiting in the stream. */
    public void flush() {
        try {
            int n;
            while ((n = in.available()) > 0)
                in.skip(n);
        } catch (IOException e) {
            // a closed stream holds nothing to drop
        }
    }
}
