package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.distcompobjects.Distcomp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The data store allows large amounts of data to be stored and retrieved.
 * Data is stored in <code>DataStoreItem</code> containers. One container 
 * expects only one write and may be read as needed thereafter unless removed
 * by the client. 
 * 
 */
public interface DataStore extends Distcomp, Remote {

	/**
	 * Writes data to a data store item container.
	 * There should only be one call to write on a particular item. All
	 * subsequent reads may read from the same internal buffer. 
	 * A client must ensure to call remove to clean up after itself. 
	 * @param item the item to which to write the data, must not be null
	 * @param data the data to write, may be null
	 * @throws RemoteException remote call interrupted
	 */
	public void write(DataStoreItem item, byte[] data) throws RemoteException;
	
	/**
	 * Attempts to return maxNumBytes of data currently stored in the specified 
	 * container.
	 * @param item the item from which to read, must not be null
	 * @param maxNumBytes the maximum number of bytes to return if available
	 * @return up to maxNumBytes of data, may be null
	 * @throws RemoteException
	 */
	public byte[] read(DataStoreItem item, int maxNumBytes) throws RemoteException;
	
	/**
	 * Removes the specified containers from the data store. Call as and when 
	 * data need no longer be available, to free up space. May be called 
	 * multiple times on the same item.
	 * @param items the items to remove, must not be null (order does not matter)
	 * @throws RemoteException
	 */
	public void remove(DataStoreItem[] items) throws RemoteException;
	
	/**
	 * Returns the maximum number of bytes that the data store can hold.
	 * @return maximum size of data storage
	 * @throws RemoteException
	 */
	public long getDataStoreSize() throws RemoteException;
	
}
