package com.mathworks.toolbox.distcomp.spf.io;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream decorator for native streams (datafile read-stream).
 * 
 * <p><strong>Native streams do not support {@link #available()}.</strong>
 */
public final class NativeInputStream extends InputStream {
    
    static {
        // Runs once, when the class is initialised. If the library cannot be loaded,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("nativespf");
    }

    /**
     * This class never releases the handle, since close() is inherited unchanged.
     */
    private final long fStreamID;
 
    /**
     * Constructs a native-stream decoration around a native handle.
     * @param streamID Native ID of the read-stream
     */
    public NativeInputStream(final long streamID) {
        fStreamID = streamID;
    }
    
    @Override
    public int read() throws IOException {
        assert false :
            "Should not be using this method for performance reasons!";
        final byte[] buf = new byte[1];
        final int nRead = read(buf, 0, 1);
        return nRead <= 0 ? -1 : buf[0] & 0xFF;
    }

    @Override
    public int read(final byte[] buf, final int off, final int len) throws IOException {
        final int nRead = nativeRead(fStreamID, buf, off, len);

        // Only positive counts are recorded; end of stream and zero-byte reads add nothing. Data
        // read here is counted as an upload.
        if (nRead > 0) {
            JobManagerMetrics.recordOutgoingNetworkCall("nativeRead");
            JobManagerMetrics.recordDataUpload(nRead);
        }

        return nRead;
    }

    private native int nativeRead(final long streamID, final byte[] buf,
        final int off, final int len) throws IOException;
    
}
