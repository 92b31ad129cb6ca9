/*
 * Serves reads from a local input stream to remote callers once export() has published this object
 * through the given exporter. Each read(size) call reads once from the local stream, returns only
 * the bytes actually read, and signals the end of the stream with an empty array. Any Throwable
 * from reading or closing is rethrown wrapped by TransferableIOException.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.server.ExportException;

public class ReadableRemoteStreamImpl implements ReadableRemoteStream {
    private Exporter fExporter;
    private InputStream fLocalStream;
    
    public ReadableRemoteStreamImpl(InputStream in, Exporter exporter) throws ExportException {
        fLocalStream = in;
        fExporter = exporter;
    }
    
    public ReadableRemoteStream export() throws ExportException {
        return (ReadableRemoteStream) fExporter.export(this);
    }
    
    public byte[] read(int size) throws IOException {
        try {
            assert size > 0 : "Number of bytes to read cannot be 0";
            byte[] buffer = new byte[size];
            // A single read may return fewer bytes than asked even before the end: asking for 8
            // and getting 3 returns a 3-byte array.
            int numRead = fLocalStream.read(buffer);
            if (numRead < 0) {
                // end of stream
                return new byte[0];
            }
            if (numRead < buffer.length) {
                //trim buffer
                byte[] newBuffer = new byte[numRead];
                System.arraycopy(buffer, 0, newBuffer, 0, newBuffer.length);
                return newBuffer;
            } else {
                return buffer;
            }
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }

    public void close() throws IOException {
        try {
            // The object is unexported before the local stream is closed.
            fExporter.unexport(true);
            fLocalStream.close();    
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
}
