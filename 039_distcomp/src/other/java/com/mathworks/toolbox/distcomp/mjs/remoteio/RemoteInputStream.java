/*
 * Serializable InputStream that pulls bytes through a ReadableRemoteStream. It turns the remote
 * empty-array end marker into the -1 that InputStream callers expect, and it logs each
 * TransferableIOException, including the original stack trace, before rethrowing it.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class RemoteInputStream extends InputStream implements Serializable {
    private static final long serialVersionUID = 8094081477045499364L;
    private ReadableRemoteStream fRemoteStream;
    
    public RemoteInputStream(ReadableRemoteStream remoteStream) {
        fRemoteStream = remoteStream;
    }

    @Override
    public int read() throws IOException {
        try {
            byte[] bytes = fRemoteStream.read(1);
            // an empty result marks the end of the stream
            return bytes.length == 0 ? -1 : bytes[0] & 0xFF;
        } catch (TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error reading from remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
    
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        try {
            byte[] bytes = fRemoteStream.read(length);
            // A zero-length request that comes back empty returns 0 rather than -1, as InputStream
            // requires.
            if (bytes.length == 0 && length > 0) {
                return -1;
            }
            // The remote side never returns more than length bytes, so the copy into b at offset
            // stays within the requested range.
            System.arraycopy(bytes, 0, b, offset, bytes.length);
            return bytes.length;
        } catch (TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error reading from remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
    
    @Override
    public void close() throws IOException {
        try {
            fRemoteStream.close();
            super.close();
        } catch (TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error closing remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
}
