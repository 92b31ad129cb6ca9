package com.mathworks.toolbox.distcomp.spf.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.BoundedInputStream;

/**
 * An InputStream for reading logical blocks of data from an underlying
 * stream. Data is grouped into blocks, each with a length indicator
 * (a 16-bit {@code short}) to prefix the block payload. An end of "stream"
 * in this case is indicated by a block length of -1.
 * 
 * <p>Use of this input stream support transferring binary data over network
 * protocols that do not natively support the notion of terminated streams.
 */
public class BlockedDataInputStream extends InputStream { 
    
    /** Underlying input stream. */
    private final InputStream fInputStream;
    
    /** Current block (if any). */
    private BoundedInputStream fBlock;
    
    /** Flag indicating whether this stream has been fully read. */
    private boolean fIsFullyRead;
    
    /**
     * Constructs a blocked data input stream from the specified input stream.
     * @param inputStream The input stream
     */
    public BlockedDataInputStream(final InputStream inputStream) {
        fInputStream = inputStream;
    }
    
    /**
     * Determines whether this input stream has been fully read. A fully-read
     * stream is one from which all data has been successfully consumed.
     * 
     * @return {@code true} if fully read, {@code false} otherwise
     */
    public boolean isFullyRead() {
        return fIsFullyRead;
    }

    @Override
    public int read() throws IOException {
        assert false :
            "Should not be using this method for performance reasons!";
        
        final byte[] buf = new byte[1];
        final int numRead = read(buf, 0, 1);
        // The mask maps a 0xFF byte to 255, so it cannot be mistaken for -1, the end-of-stream
        // value.
        return numRead <= 0 ? -1 : buf[0] & 0xFF;
    }
    
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // See InputStream.read(byte[], int, int)...
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            // A zero-length request returns 0 even after the end, and it consumes no prefix.
            return 0;
        }

        // TODO Is this sufficient for multithreaded use?
        if (fIsFullyRead) {
            return -1;
        }
        
        // A missing block and an exhausted block both return -1 here, and both lead to reading the
        // next length prefix.
        int numRead = (fBlock == null ? -1 : fBlock.read(b, off, len));
        // A zero-length block reads as -1 at once, so the loop skips empty blocks and reads the
        // next prefix.
        while (numRead < 0) {
            // Reads exactly two big-endian bytes. If the underlying stream ends partway through a
            // prefix, this throws EOFException rather than returning -1.
            final long blockLength = new DataInputStream(fInputStream).readShort();
            // A length of -1 is the terminator written by BlockedDataOutputStream.close(); any
            // other value starts a new block.
            if (blockLength == -1) {
                // Once this is set, later reads return -1 without touching the underlying stream.
                fIsFullyRead = true;
                return -1;
            }
            // The bound stops a read from running past this block's payload into the next length
            // prefix.
            fBlock = new BoundedInputStream(fInputStream, blockLength);
            // This can return fewer than len bytes, because a single call never spans two blocks.
            numRead = fBlock.read(b, off, len);
        }
        
        return numRead;
    }
    
}
