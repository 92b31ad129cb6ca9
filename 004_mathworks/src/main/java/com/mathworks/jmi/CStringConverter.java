/*
 * Turns byte arrays into characters in the platform's default encoding by running them through an
 * InputStreamReader. The reader wraps a private InputStream whose backing array can be swapped at
 * any time. The six-argument read first installs new bytes in that stream, then pulls characters
 * through the reader. reset empties the stream but leaves the reader as it is. The reader keeps
 * its own read-ahead buffer, so bytes it has already taken from the stream can come out in a later
 * read.
 */
package com.mathworks.jmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * CStringConverter converts byte arrays into character arrays with the
 *  default character encoding, by reading them through an InputStreamReader
 *  over an internal byte stream (ByteToCharStream) whose contents can be
 *  replaced between reads.
 */
public class CStringConverter {

    /**
     * Wraps fStream for its whole life, so every character read goes through this one reader and
     * its buffered state.
     */
    InputStreamReader fReader;
    ByteToCharStream fStream;
    
    /**
     * Constructor for CStringConverter with no initial bytes.
     */
    public CStringConverter() {
        // A null array becomes an empty stream: ByteToCharStream sets offset and length to 0.
        this(null);
    }
    
    /**
     * Constructor for CStringConverter.
     * @param buf the initial byte array to convert
     */
    public CStringConverter(byte buf[]) {
        
        // The stream must exist before the reader that wraps it.
        fStream = new ByteToCharStream(this, buf);
        fReader = new InputStreamReader(fStream);
    }
    
    /* (non-Javadoc)
     * @see java.io.InputStreamReader#ready()
     */
    public boolean ready() throws IOException {
        return fReader.ready();
    }

    /* (non-Javadoc)
     * @see java.io.InputStreamReader#read(char[], int, int)
     */
    public int read(char cbuf[], int off, int len) throws IOException {
        return fReader.read(cbuf, off, len);
    }

    public int read(byte buf[], int bOff, int bLen, char cBuf[], int cOff, int cLen) throws IOException {
        // Replaces whatever bytes remain unread in the stream. It does not clear what the reader
        // has already buffered.
        fStream.setBytes(buf, bOff, bLen);
        return fReader.read(cBuf, cOff, cLen);
    }

    synchronized public void reset() {
        // After this the stream reports end of input (fPos 0 is not below fLen 0), so the reader
        // sees -1 until setBytes is called again.
        fStream.setBytes(null, 0, 0);
    }

    /**
     * Reads from an array whose readable region runs from fPos up to the exclusive end index fLen.
     */
    private static class ByteToCharStream extends InputStream {
        
        private byte[] fBuf;
        private int fLen;
        private int fPos;
        private int fMark;
        private final CStringConverter converter;
        
        /**
         * Treats a null array as zero length, so the whole array is readable otherwise.
         */
        public ByteToCharStream(CStringConverter converter, byte b[]) {
            this.converter = converter;
            int len = 0;
            if (b != null) {
                len = b.length;
            }
            setBytes(b, 0, len);
        }

        public synchronized int available() {
            // With setBytes(b, 0, 10) and 3 bytes read, this gives 7.
            return fLen - fPos;
        }

        public synchronized void reset() {
            // Returns to the mark, which setBytes places at the start of the newest bytes.
            fPos = fMark;
        }
        
        /**
         * Setting the mark to the new start makes a later reset replay these bytes rather than old
         * ones.
         */
        void setBytes(byte buf[], int off, int len) {
            if (buf == null) {
                off = 0;
                len = 0;
            }
            fBuf = buf;
            fPos = off;
            fLen = len;
            fMark = fPos;
        }

        // The argument is used as the mark position, clamped to [0, fLen].
        public void mark(int readAheadLimit) {
            if (readAheadLimit < 0) {
                fMark = 0;
            } else {
                if (readAheadLimit > fLen) {
                    fMark = fLen;
                } else {
                    fMark = readAheadLimit;
                }
            }
        }
        
        public boolean markSupported() {
            return true;
        }

        public long skip(long n) {
            // Clamps so the position never moves past fLen. With fPos 3, fLen 10 and n 20, n
            // becomes 7 and fPos becomes 10.
            if (fPos + n > fLen) {
                n = fLen - fPos;
            }
            fPos += (int) n;
            return n;
        }
        
        public int read() {
            int b;
            if (fPos < fLen) {
                // Masking turns a negative byte such as -1 into 255, so only end of data returns
                // -1.
                b = fBuf[fPos++] & 0xFF;
            } else {
                b = -1;
            }
            return b;
        }
        
        public int read(byte b[], int off, int len) {
            int count;
            // Returns 0 for a non-positive len or negative off, -1 when nothing is left, and
            // otherwise at most len bytes. With fPos 4, fLen 10 and len 4, it copies 4 bytes and
            // fPos becomes 8.
            if (len > 0 && off >= 0) {
                count = fLen - fPos;
                if (count > 0) {
                    if (count > len) {
                        count = len;
                    }
                    System.arraycopy(fBuf, fPos, b, off, count);
                    fPos += count;
                } else {
                    count = -1;
                }
            } else {
                count = 0;
            }
            return count;
        }
    }

}
