/*
 * Serializable OutputStream that forwards write and close calls to a RemoteOutputStream stub, such
 * as the one built by RemoteOutputStreamImpl. Each forwarded call catches TransferableIOException,
 * logs its message and original stack trace, and rethrows it unchanged. Because the proxy is
 * serializable, it can be sent to another process, where writes on it reach the exported stream.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.mjs.TransferableIOException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class RemoteOutputStreamProxy extends OutputStream implements RemoteOutputStream, Serializable {
    private static final long serialVersionUID = -7206618882046529345L;
    private RemoteOutputStream fStub;
    
    public RemoteOutputStreamProxy(RemoteOutputStream stub) {
        fStub = stub;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // The offset and length are passed to the stub as they are; any range checks happen on
            // the far side.
            fStub.write(b, off, len);
        } catch (TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error writing to remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
    
    public void write(byte[] b) throws IOException {
        try {
            fStub.write(b);
        } catch(TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error writing to remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
    
    public void write(int b) throws IOException {
        try {
            fStub.write(b);
        } catch (TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error writing to remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
    
    public void close() throws IOException {
        try {
            // Closing the stub also unexports the remote object when the stub leads to
            // RemoteOutputStreamImpl, so later writes through this proxy can no longer reach it.
            fStub.close();
        } catch (TransferableIOException tioe) {
            Log.LOGGER.log(DistcompLevel.ONE, "Error closing remote stream: " + tioe.getMessage() + "\n" + tioe.getOriginalExceptionStackTrace());
            throw tioe;
        }
    }
}
