package com.mathworks.toolbox.distcomp.mjs.remoteio;

import java.io.Serializable;

/**
 * Result of one counted remote read. It is serializable because readCounted returns it across a
 * Remote interface.
 */
public final class ByteArrayAndCount implements Serializable {

    // Version number for serialization.
    private static final long serialVersionUID = 1L;

    /**
     * -1 at end of stream, with fBytes then empty; otherwise it always equals fBytes.length.
     */
    private final int fByteCount;
    private final byte[] fBytes;
    
    ByteArrayAndCount(int length, byte[] bytes) {
        fByteCount = length;
        fBytes = bytes;
    }
    
    /**
     * @return byte[] The byte array that was read.
     */
    public byte[] getBytes() {
        return fBytes;
    }
    
    /**
     * @return int returns the number of bytes read, or -1 if the end of the
     * stream was reached.
     */
    public int getByteCount() {
        return fByteCount;
    }
}
