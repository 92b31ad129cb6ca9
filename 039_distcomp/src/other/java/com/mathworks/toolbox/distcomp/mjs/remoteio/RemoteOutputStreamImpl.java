/*
 * Wraps a local output stream so that remote callers can write to it. The constructor exports the
 * object at once and builds a serializable proxy around the returned stub; getProxy hands that
 * proxy to the remote side. Write and flush calls go to the local stream, and any Throwable is
 * rethrown wrapped by TransferableIOException.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.ExportException;

public class RemoteOutputStreamImpl extends OutputStream implements RemoteOutputStream {
    private OutputStream        fLocalStream;
    private Exporter           fExporter;
    private RemoteOutputStreamProxy fProxy;
    
    public RemoteOutputStreamImpl(OutputStream localStream, Exporter exporter) throws ExportException {
        fLocalStream = localStream;
        fExporter = exporter;
        // Exporting in the constructor means getProxy returns a usable proxy as soon as the object
        // exists; a failed export throws out of the constructor.
        export(fExporter);
    }
    
    private void export(Exporter exporter) throws ExportException {
        RemoteOutputStream streamStub = (RemoteOutputStream) exporter.export(this);
        // The proxy wraps the exported stub rather than this object, so writes made through it
        // arrive here as remote calls.
        fProxy = new RemoteOutputStreamProxy(streamStub);
    }
    
    public RemoteOutputStreamProxy getProxy() {
        return fProxy;
    }
    
    public void write(int b) throws IOException {
        try {
            fLocalStream.write(b);
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }

    public void write(byte[] b) throws IOException {
        try {
            fLocalStream.write(b);
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
    
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            fLocalStream.write(b, off, len);
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }

    public void flush() throws IOException {
        try {
            fLocalStream.flush();
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }

    public void close() throws IOException {
        try {
            // Unexporting comes first, so remote calls stop reaching this object before the close
            // completes.
            fExporter.unexport(true);
            super.close();    
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
}
