package com.mathworks.toolbox.instrument;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection's input stream that can be flushed: flush drops the bytes that have arrived and
 * were not yet read. It also tells how many bytes wait and reads a given number of them.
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

    /** The bytes that can be read without waiting; 0 for a closed stream. */
    public int getBytesAvailable() {
        try {
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Read count bytes, waiting for them; fewer when the stream ends. */
    public byte[] readByte(int count) throws IOException {
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            int n = in.read(bytes, read, count - read);
            if (n < 0)
                break;
            read += n;
        }
        return read == count ? bytes : java.util.Arrays.copyOf(bytes, read);
    }
}
