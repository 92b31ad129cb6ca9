package com.mathworks.toolbox.distcomp.spf.io;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream decorator for native streams (datafile write-stream).
 */
public final class NativeOutputStream extends OutputStream {

    static {
        // Runs once, when the class is initialised, and shares the library with NativeInputStream.
        System.loadLibrary("nativespf");
    }
    
    private final long fStreamID;
    
    /**
     * Constructs a native-stream decoration around a native handle.
     * @param streamID Native ID of the output stream
     */
    public NativeOutputStream(final long streamID) {
        fStreamID = streamID;
    }
    
    @Override
    public void write(final int b) throws IOException {
        assert false :
            "Should not be using this method for performance reasons!";
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(final byte[] buf, final int off, final int len) throws IOException {
        // Passes the whole range through to the native implementation in a single call.
        JobManagerMetrics.recordOutgoingNetworkCall("nativeWrite");
        // Written data counts as a download. The requested len is recorded before the native call,
        // so it is counted even if the write throws.
        JobManagerMetrics.recordDataDownload(len);
        nativeWrite(fStreamID, buf, off, len);
    }

    private native void nativeWrite(final long streamID, final byte[] buf,
        final int off, final int len) throws IOException;
    
}
