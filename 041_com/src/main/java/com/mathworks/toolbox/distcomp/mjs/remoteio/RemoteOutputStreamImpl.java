package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.distcomp.mjs.service.Exporter;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.ExportException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server side: writes arriving through the exported stub go to fLocalStream. Remote callers should
 * be given getProxy(), not this object.
 */
public class RemoteOutputStreamImpl extends OutputStream implements RemoteOutputStream {

    // The underlying local output stream that will be written to. 
    private OutputStream fLocalStream;
    
    // The exporter.
    private Exporter fExporter;
    
    // The proxy that we've exported.
    private RemoteOutputStreamProxy fProxy;
    
    // Closed state.
    private final AtomicBoolean fClosed = new AtomicBoolean(false);
    
    /**
     * Constructor.
     * @param  localStream  the underlying output stream
     * @param  exp  the exporter
     * @exception ExportException If exporting this object fails.
     */
    public RemoteOutputStreamImpl(OutputStream localStream, Exporter exp) throws ExportException {
        // Both fields are set before export() publishes this object from inside the constructor,
        // because calls arriving on the stub may use them at once.
        fLocalStream = localStream;
        fExporter = exp;
        
        // We don't need a reference to the non-proxy so use it as a temporary.
        export(fExporter);
    }
    
    /**
     * Exports this object.
     * @param e the exporter
     * @exception ExportException If exporting this object fails.
     */
    private void export(Exporter e) throws ExportException {
        RemoteOutputStream remote = (RemoteOutputStream)e.export(this);
        // The proxy wraps the stub, not this object. It is the part that callers on the other side
        // receive.
        fProxy = new RemoteOutputStreamProxy(remote);
    }
    
    /**
     * Returns the proxy wrapping the exported stub of this object.
     * @return the proxy
     */
    public RemoteOutputStreamProxy getProxy() {
        return fProxy;
    }
    
    /**
     * Writes byte 'x' to the local stream.
     * @exception IOException If an I/O error has occurred.
     */
    @Override
    public void write(int x) throws IOException {
        try {
            fLocalStream.write(x);
        } catch (Throwable t) {
            // Any Throwable reaches the remote caller as the exception built by createException.
            // The same applies to each write and to flush below.
            throw TransferableIOException.createException(t);
        }
    }
    
    /**
     * Writes 'array.length' bytes to the local stream.
     * @exception IOException If an I/O error has occurred.
     */
    @Override
    public void write(byte[] array) throws IOException {
        try {
            fLocalStream.write(array);
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
    
    /**
     * Writes 'z' bytes from 'array' starting at offset 'y' to the local
     * stream.
     * @exception IOException If an I/O error has occurred.
     */
    @Override
    public void write(byte[] array, int y, int z) throws IOException {
        try {
            fLocalStream.write(array, y, z);
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
    
    /**
     * Flushes the stream. This will write any buffered output bytes and flush
     * through to the underlying stream.
     * @exception IOException If an I/O error has occurred.
     */
    @Override
    public void flush() throws IOException {
        try {
            fLocalStream.flush();
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
    
    /**
     * Unexports this object and closes the stream.
     * @exception IOException If an I/O error has occurred.
     */
    @Override
    public void close() throws IOException {
        try {
            // Only the first call unexports. OutputStream.close does nothing, so fLocalStream is
            // not closed here and stays with its owner.
            if (! fClosed.getAndSet(true)) {
                // We are the first to close.
                fExporter.unexport(true);
                super.close();
            }
        } catch (Throwable t) {
            throw TransferableIOException.createException(t);
        }
    }
}
