package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client-side OutputStream that forwards each call to the stub of a RemoteOutputStreamImpl. It is
 * serializable, so it can be handed to the writing process.
 */
public class RemoteOutputStreamProxy extends OutputStream implements RemoteOutputStream, Serializable {
    /**
     * Used to keep track of the serialized/deserialized object version for
     * backward/forward compatibility.
     */
    private static final long serialVersionUID = -7206618882046529345L;
    
    // The stub for the exported RemoteOutputStreamImpl.
    private RemoteOutputStream fStub;
    
    // Closed state.
    private AtomicBoolean fClosed = new AtomicBoolean(false);
    
    // Creates a new RemoteOutputStreamProxy based on a stub of
    // RemoteOutputStreamImpl.
    public RemoteOutputStreamProxy(RemoteOutputStream stub) {
        fStub = stub;
    }
    
    /**
     * @param bytes the data to be written.
     * @param offset the start offset in the data.
     * @param length the number of bytes that are written.
     * 
     * @throws IOException If an I/O error occurs during the writing.
     */ 
    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        try {
            // Each write is one call on the stub. Writing through write(int) costs one call per
            // byte.
            fStub.write(bytes, offset, length);
        } catch(TransferableIOException tioe) {
            // Log exception in appropriate location before re-throwing.
            Log.LOGGER.log(DistcompLevel.ONE, "Error writing to remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            // The failure is logged on this side with the remote stack trace, then rethrown
            // unchanged. The same applies to the writes below.
            throw tioe;
        }
    }

    /**
     * @param bytes the data to be written.
     * 
     * @throws IOException If an I/O error occurs during the writing.
     */ 
    @Override
    public void write(byte[] bytes) throws IOException {
        try {
            fStub.write(bytes);
        } catch(TransferableIOException tioe) {
            // Log exception in appropriate location before re-throwing.
            Log.LOGGER.log(DistcompLevel.ONE, "Error writing to remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }

    /**
     * @param byteToWrite the byte to write.
     * 
     * @throws IOException If an I/O error occurs during the writing.
     */ 
    @Override
    public void write(int byteToWrite) throws IOException {
        try {
            fStub.write(byteToWrite);
        } catch(TransferableIOException tioe) {
            // Log exception in appropriate location before re-throwing.
            Log.LOGGER.log(DistcompLevel.ONE, "Error writing to remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }

    /**
     * Only the first close on this copy forwards to the stub. Other deserialized copies have their
     * own flag, and the server's own guard turns a repeated close into a no-op.
     */
    @Override
    public void close() throws IOException {
        try {
            if (! fClosed.getAndSet(true)) {
                fStub.close();
            }
        } catch(TransferableIOException tioe) {
            // Log exception in appropriate location before re-throwing.
            Log.LOGGER.log(DistcompLevel.ONE, "Error closing remote stream: " + tioe.getMessage()
                    + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
}
