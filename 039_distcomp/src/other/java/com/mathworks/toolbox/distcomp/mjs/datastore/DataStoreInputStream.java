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

/**
 * {@link InputStream} for reading the data from a {@link DataStore}. Pulling
 * bytes from a DataStore with larger than normal payload sizes can lead to timeouts
 * and socket closings from bandwidth issues on a LAN. This class pulls the data
 * down as requested by the caller via read calls.
 *
 */
public class DataStoreInputStream extends InputStream {

    /** the backing DataStore object where the remote data is being pulled from. **/
    private DataStore fDataStore;
    
    /** the DataStoreItem that represents the data being pulled from the backing DataStore. **/
    private DataStoreItem fDataStoreItem;
    
    /**
     * Constructs a new DataStoreInputStream.
     * @param dataStore the DataStore object from which the remote data is being pulled
     * @param dataStoreItem the item which represents the data being pulled from the data store
     */
    public DataStoreInputStream(DataStore dataStore, DataStoreItem dataStoreItem) {
        fDataStore = dataStore;
        fDataStoreItem = dataStoreItem;
    }
    
    /** {@inheritDoc} */
    @Override
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        // The signed byte is mapped to 0..255 so a data byte 0xFF returns 255 and is not taken for
        // end of stream.
        return read(buffer, 0, 1) <= 0 ? -1 : (buffer[0] & 0xFF);
    }
    
    /** {@inheritDoc} */
    @Override
    public int read(byte[] b, int offset, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0 || (offset + len) > b.length) {
            throw new IndexOutOfBoundsException();
        }
        
        byte[] data = null;
        try {
            // Each call is one remote round trip asking the store for len bytes. Through
            // DataStoreItem's buffered wrapper, len is normally the minimum transfer size.
            data = fDataStore.read(fDataStoreItem, len);
        } 
        catch(ConnectIOException e) {tryToDetectUnavailableEphemeralPorts(e);}
        catch (ServerException e) {
            tryToRecoverDistcompException(e);
        }
        catch(TransferableMJSException e) {
               throw new DataStoreTransferException(e);
        }
        
        if (data == null) {
            // In practice this should only mean that we reached the end of the stream
            return -1;
        } else {
            // The reply may be shorter than len but must not be longer, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(data, 0, b, offset, data.length);            
            return data.length;
        }
    }

    /**
     * Rethrows the cause of the given exception if it is a {@link DistcompException}.
     * @param e the exception to check
     * @throws RemoteException the recovered cause or the given exception itself
     */
    private void tryToRecoverDistcompException(ServerException e) throws RemoteException {
        // Exceptions thrown on the server arrive wrapped in ServerException. Unwrapping lets a
        // DistcompException reach the caller as its own type.
        if (e.getCause() instanceof DistcompException)     {
             throw (DistcompException)e.getCause();
        } else {
             throw e;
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
        // A BindException cause means no local port could be bound for the connection, which is
        // reported as unavailable ephemeral ports.
        if (e.getCause() instanceof BindException) {
            throw new DistcompException(new UnavailableEphemeralPortsException());
        } else {
            throw e;
        }
    }
}
