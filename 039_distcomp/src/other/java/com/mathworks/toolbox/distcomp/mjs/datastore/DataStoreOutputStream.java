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
 * {@link OutputStream} for writing the data to a {@link DataStore}. Pushing
 * bytes to a DataStore with larger than normal payload sizes can lead to timeouts
 * and socket closings from bandwidth issues on a LAN. This class pushes the data
 * down as it is written to it to avoid socket timeouts.
 *
 */
public class DataStoreOutputStream extends OutputStream {
    
    /** the backing DataStore object to which the data is being written. **/
    private DataStore fDataStore;
    
    /**
     * the DataStoreItem that represents the data being written
     * to the backing DataStore
     */
    private DataStoreItem fDataStoreItem;
    
    /**
     * Constructs a new DataStoreOutputStream.
     * @param dataStore the DataStore object to which the data is being written
     * @param dataStoreItem the item which represents the data being written to the data store
     */
    public DataStoreOutputStream(DataStore dataStore, DataStoreItem dataStoreItem) {
        fDataStore = dataStore;
        fDataStoreItem = dataStoreItem;
    }

    /** {@inheritDoc} */
    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are written, as OutputStream.write(int) requires.
        write(new byte[] { (byte) b }, 0, 1);
    }
    
    /** {@inheritDoc} */
    @Override
    public void write(byte[] b, int offset, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0 || (offset + len) > b.length) {
            throw new IndexOutOfBoundsException();
        }

        try {
            // Only the requested slice is sent over RMI. For example, offset 10 and len 5 send a
            // 5-byte array.
            byte[] data = new byte[len];
            System.arraycopy(b, offset, data, 0, len);
            // This is one remote write per call. The store adds the chunk to the item and, on the
            // item's first write, reserves its full declared size.
            fDataStore.write(fDataStoreItem, data);
        } 
        catch(ConnectIOException e) {tryToDetectUnavailableEphemeralPorts(e);}
        catch (ServerException t) {
            tryToRecoverDistcompException(t);
        }
        catch(TransferableMJSException e) {
            // A store overflow on the server side is reported as a DistcompException
            if(e.getOriginalExceptionClass().equals("com.mathworks.toolbox.distcomp.mjs.datastore.CallerDataStoreExceededException")) {  
               throw new DistcompException(e);
            } else {
               throw new DataStoreTransferException(e);
            }
        }
    }

    /**
     * Rethrows the cause of the given exception if it is a {@link DistcompException}.
     * @param t the exception to check
     * @throws RemoteException the recovered cause or the given exception itself
     */
    private void tryToRecoverDistcompException(ServerException t) throws RemoteException {
        // Exceptions thrown on the server arrive wrapped in ServerException. Unwrapping lets a
        // DistcompException reach the caller as its own type.
        if (t.getCause() instanceof DistcompException)     {
             throw (DistcompException)t.getCause();
        } else {
             throw t;
        }
    }
    
    /**
     * Tries to throw a more meaningful exception if the given
     * exception can be traced to unavailable ephemeral ports.
     * @param e the exception to check
     * @throws RemoteException if the cause of the given exception
     * cannot be attributed to unavailable epheremal ports
     */
    private void tryToDetectUnavailableEphemeralPorts(ConnectIOException e) throws RemoteException {
        // A BindException cause means no local port could be bound, which is reported as
        // unavailable ephemeral ports.
        if (e.getCause() instanceof BindException) {
            throw new DistcompException(new UnavailableEphemeralPortsException());
        } else {
            throw e;
        }
    }
}
