package com.mathworks.toolbox.distcomp.spf.io;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream for writing data in logical blocks to an underlying
 * stream. Data is grouped into blocks, each with a length indicator
 * (a 16-bit {@code short}) to prefix the block payload. An end of "stream"
 * in this case is indicated by a block length of -1, written by
 * invocation of the {@link #close()} method.
 * 
 * <p>Use of this output stream support transferring of binary data over
 * network protocols that do not natively support the notion of terminated
 * streams.
 */
public class BlockedDataOutputStream extends OutputStream {
    
    /**
     * 32767 is the largest positive short, so every payload length fits the 16-bit prefix and can
     * never equal the -1 terminator.
     */
    private static final short MAX_BLOCK_LENGTH = Short.MAX_VALUE;
    
    /**
     * Constructs a buffered output stream of blocked data around the specified
     * stream.
     * 
     * @param stream The underlying output stream
     * @param bufferSize The size of the output buffer (in bytes)
     * @return The buffered output stream
     */
    public static OutputStream create(final OutputStream stream, final short bufferSize) {
        // The buffer groups small writes into fewer blocks. Because bufferSize is a short, a full
        // buffer always fits within one block.
        return new BufferedOutputStream(
            new BlockedDataOutputStream(stream), bufferSize);
    }
    
    private final DataOutput fDataOutput;
    
    /**
     * Constructs a blocked data output stream around the specified stream.
     * @param stream The underlying stream
     */
    public BlockedDataOutputStream(final OutputStream stream) {
        fDataOutput = new DataOutputStream(stream);
    }
    
    @Override
    public void write(final int b) throws IOException {
        assert false :
            "Should not be using this method for performance reasons!";
        
        // Each single-byte write becomes its own block with a two-byte prefix.
        write(new byte[] { (byte) b });
    }

    @Override
    public void write(final byte[] b, int off, int len) throws IOException {
        // See OutputStream.write(byte[], int, int)...
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || (off + len) > b.length) {
            throw new IndexOutOfBoundsException();
        }
        
        // For example, len 70000 is written as blocks of 32767, 32767 and 4466 bytes. A len of 0
        // writes nothing, so no empty block is produced.
        while (len > 0) {
            final int blockSize = Math.min(len, MAX_BLOCK_LENGTH);
            fDataOutput.writeShort(blockSize);
            fDataOutput.write(b, off, blockSize);
            off += blockSize;
            len -= blockSize;
        }
    }
    
    @Override
    public void close() throws IOException {
        // This only writes the terminator. The underlying stream is neither flushed nor closed.
        fDataOutput.writeShort(-1);
    }
    
}
