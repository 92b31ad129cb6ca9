package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.util.UnavailableEphemeralPortsException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

/**
 * Sends data to the back-end.
 */
public abstract class DataStoreOutputStream extends OutputStream {
    /**
     * Writes the specified byte to this output stream.
     */
    public void write(int aByte) throws IOException {
        // The cast keeps only the low 8 bits, as OutputStream requires. Each single byte goes
        // through the bulk path, so each one is its own writeImpl call.
        write(new byte[] { (byte)aByte }, 0, 1);
    }

    /**
     * Writes <code>length</code> bytes to this output stream
     * starting at <code>offset</code> bytes.
     */
    public void write(byte[] theBytes, int offset, int length) throws IOException {
        if(theBytes == null) {
            throw new NullPointerException();
        }
        // A zero length passes these checks, and an empty array is still handed to writeImpl.
        if(offset < 0 || length < 0 || offset + length > theBytes.length) {
            throw new IndexOutOfBoundsException();
        }
        try {
            // writeImpl takes a whole array with no offset or length, so the slice is copied into
            // an array of exactly that size. For example, offset 2 and length 3 in a 10-byte array
            // give a 3-byte array.
            byte[] bytesToTransfer = new byte[length];
            System.arraycopy(theBytes, offset, bytesToTransfer, 0, length);
            writeImpl(bytesToTransfer);
        } catch(ConnectIOException ioException) {
            // Both helpers always throw, so no catch branch falls through to a normal return.
            // Other RemoteExceptions are IOExceptions and propagate unchanged.
            tryToDetectUnavailableEphemeralPorts(ioException);
        } catch(ServerException serverException) {
            // Rethrow the DistcompException wrapped by the server exception, if any.
            tryToRecoverDistcompException(serverException);
        } catch(TransferableMJSException e) {
            // The original exception is identified only by its class name string. An exceeded
            // caller DataStore limit becomes a DistcompException; every other failure becomes a
            // DataStoreTransferException.
            if(e.getOriginalExceptionClass().equals("com.mathworks.toolbox.distcomp.mjs.datastore.CallerDataStoreExceededException")) {
                throw new DistcompException(e);
            } else {
                throw new DataStoreTransferException(e);
            }
        }
    }

    /**
     * Transfers data to the back-end DataStore. Since this can throw a
     * TransferableMJSException an additional method is required so we can throw
     * the appropriate IOException to comply with the contract of this
     * class.
     */
    protected abstract void writeImpl(byte[] theBytes) throws RemoteException, TransferableMJSException;

    /**
     * If the cause of the server exception was a DistcompException,
     * then rethrow that. Otherwise, rethrow the server exception.
     */
    private void tryToRecoverDistcompException(ServerException serverException) throws RemoteException {
        if(serverException.getCause() instanceof DistcompException) {
            throw (DistcompException)serverException.getCause();
        } else {
            throw serverException;
        }
    }

    /**
     * If the cause of the IO exception was a BindException then
     * throw a DistcompException wrapping an UnavailableEphemeralPortsException.
     * Otherwise, rethrow the original exception.
     */
    private void tryToDetectUnavailableEphemeralPorts(ConnectIOException ioException) throws RemoteException {
        if(ioException.getCause() instanceof BindException) {
            throw new DistcompException(new UnavailableEphemeralPortsException());
        } else {
            throw ioException;
        }
    }
}
