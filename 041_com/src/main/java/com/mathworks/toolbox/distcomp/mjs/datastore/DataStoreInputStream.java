/*
 * Adapts a chunked remote read, readImpl, to the InputStream contract. Each read fetches up to the
 * requested count as a new array and copies it into the caller's buffer, so subclasses supply only
 * readImpl. Remote failures are translated on the way out: a ServerException wrapping a
 * DistcompException is unwrapped, and a connect failure caused by a BindException becomes an
 * unavailable-ephemeral-ports error. A TransferableMJSException is wrapped in
 * DataStoreTransferException.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.util.UnavailableEphemeralPortsException;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

public abstract class DataStoreInputStream extends InputStream {
	@Override
    public int read() throws IOException {
		final byte[] byteRead = new byte[1];
        if (read(byteRead, 0, 1) > 0) {
            // The mask gives 0 to 255, so a stored byte of -1 is not mistaken for end of stream.
            return byteRead[0] & 0xFF;
        } else {
        	return -1;
        }
    }
    
    /**
     * A null chunk from readImpl is reported as the end of the stream, -1.
     */
    @Override
    public int read(byte[] output, int offset, int numBytesToRead) throws IOException {
        if (output == null) {
            throw new NullPointerException();
        }

        // Checks that the slice fits in output; a negative count is left for read(int) to reject.
        if (offset < 0 || (offset + numBytesToRead) > output.length) {    
            throw new IndexOutOfBoundsException();
        }

        byte[] data = read(numBytesToRead);

        if (data == null) {
            return -1;
        }
        
        // A chunk may be shorter than requested, and the length actually copied is returned.
        System.arraycopy(data, 0, output, offset, data.length);
        return data.length;
    }
    
    public byte[] read(int numBytesToRead) throws IOException {
        if (numBytesToRead < 0) {
            throw new IndexOutOfBoundsException();
        }

        byte[] data = null;
        try {
            data = readImpl(numBytesToRead);
        } catch (ConnectIOException e) {
            tryToDetectUnavailableEphemeralPorts(e);
        } catch (ServerException e) {
            tryToRecoverDistcompException(e);    
        } catch (TransferableMJSException e) {
            throw new DataStoreTransferException(e);
        }

        // Every catch branch above ends by throwing, so null is returned only when readImpl itself
        // returns null.
        return data;
    }

    protected abstract byte[] readImpl(int numBytesToRead) throws RemoteException, TransferableMJSException;

    private void tryToRecoverDistcompException(ServerException e) throws RemoteException {
        // Unwraps a DistcompException that arrived wrapped in a ServerException and rethrows it;
        // any other ServerException is rethrown unchanged.
        
        Throwable cause = e.getCause();
        if (cause instanceof DistcompException) {
            throw (DistcompException) cause;
        } else {
            throw e; 
        }
    }
    
    private void tryToDetectUnavailableEphemeralPorts(ConnectIOException e) throws RemoteException {
        // A connect failure caused by a BindException is rethrown as a DistcompException
        // reporting unavailable ephemeral ports; anything else is rethrown unchanged.
        
        Throwable cause = e.getCause();
        if (cause instanceof BindException) {
            throw new DistcompException(new UnavailableEphemeralPortsException());
        } else {
            throw e;
        }
    }
}
