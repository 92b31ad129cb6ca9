/*
 * Keeps byte payloads in memory, keyed by DataStoreItem, under a fixed total byte budget. The
 * constructor exports the object through the Exporter and builds the DataStoreProxy that clients
 * call, and a shutdown hook unexports it. The first write to a key allocates a buffer of the
 * item's declared size, and every write then puts its data at the buffer position; reads take
 * bytes from that same position. putByteBufferItem registers an existing buffer under a new key.
 * fCurrentNumBytes is changed and checked only while the map's own lock is held.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompUnique;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Actual implementation of the data store.
 */
public class DataStoreImpl extends DistcompUnique implements DataStore, DataStoreRemote {

	/**
	 * The synchronized wrapper makes single get and put calls atomic, but compound steps also lock
	 * the map object explicitly.
	 */
	private final Map<DataStoreItem, ByteBufferItem> fDataMap;
	private DataStoreProxy fProxy;
	private final Exporter fExporter;
	private final long fDataStoreSize;
	/**
	 * Sum of the declared sizes of all stored items, compared with fDataStoreSize before each
	 * insertion.
	 */
	private long fCurrentNumBytes = 0;
	
	public DataStoreImpl(long dataStoreSize, Exporter exporter) throws PortUnavailableException {
		fDataStoreSize = dataStoreSize;
		fExporter = exporter;
		exportDataStore(exporter);
		fDataMap = Collections.synchronizedMap(new HashMap<DataStoreItem, ByteBufferItem>());
	}

	public DataStoreProxy getProxy() {
		return fProxy;
	}
	
	public int getExportPort() {
		return fExporter.getExportPort();
	}
	
	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#write(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, byte[])
	 */
	@Override
	public void write(DataStoreItem item, byte[] data) throws RemoteException {
		assert item != null && data != null : "item and data must both be non-null";
		
		// Holding the map lock makes the containsKey test, limit check, put and counter update one
		// step, so concurrent first writes to the same item allocate one buffer and count its
		// bytes once.
		synchronized(fDataMap) {
			if(!fDataMap.containsKey(item)) {
				try {
					// Get the size of the item
					int sizeOfItem = item.getNumBytes();
					// Check that we can allocate space of this size
					checkStoreLimit(sizeOfItem);
					// Create space for the data
					ByteBufferItem bufferItem = createByteBufferItem(sizeOfItem);
					// Add the buffer to the Map.
					fDataMap.put(item, bufferItem);
					// The counter grows by the item's declared size, not the data length: an item
					// of 100 bytes written as two 50-byte chunks reserves 100 on the first write
					// and nothing on the second.
					fCurrentNumBytes += sizeOfItem;
				} catch(OutOfMemoryError e) {
					// Allocation failure and budget overflow both reach the caller as
					// DistcompException, with the map and counter left unchanged.
					throw new DistcompException(e);
				} catch(CallerDataStoreExceededException e) {
					throw new DistcompException(e);
				}
			}
		}
		
		// The put happens outside the lock; putData advances the position so later writes append,
		// and data beyond the remaining capacity raises BufferOverflowException.
		ByteBufferItem fetchedItem= fDataMap.get(item);
		fetchedItem.putData(data);
	}

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#read(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem, int)
     */
    @Override
    public byte[] read(DataStoreItem item, int maxEntries) throws RemoteException {
    	assert item != null : "item must be non-null";
    	
		ByteBufferItem bufferItem = fDataMap.get(item);
		if(null == bufferItem) {
			return null;
		}
		// Reads continue from where the last read stopped, returning an empty array once the
		// buffer is drained, or null for an unknown item.
		return bufferItem.getData(maxEntries);
	}
    
	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#remove(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem[])
	 */
	@Override
	public void remove(DataStoreItem[] items) throws RemoteException {
		assert items != null : "item array must be non-null";
		
		synchronized(fDataMap) {
			for(DataStoreItem item : items) {
				assert(item != null) : "item must be non-null";

				// Bytes are subtracted only when a mapping existed, so removing the same item
				// twice does not lower the counter twice.
				if(fDataMap.remove(item) != null) {
					fCurrentNumBytes -= item.getNumBytes();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreRemote#putByteBufferItem(com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem)
	 */
	@Override
	public DataStoreItem putByteBufferItem(ByteBufferItem item) throws CallerDataStoreExceededException {
		assert(item != null) : "buffer item must both be non-null";
		// Rewinding puts the position back at zero so later reads start from the first byte.
		item.rewind();
			
		DataStoreItem storeItem;	
		synchronized(fDataMap) {
			// The size comes from the buffer's limit, not its capacity.
			int numBytesInBuffer = item.getNumBytes();
			checkStoreLimit(numBytesInBuffer);
			
			storeItem = new DataStoreItem(numBytesInBuffer);
			fDataMap.put(storeItem, item);
			fCurrentNumBytes +=numBytesInBuffer;
		}
		return storeItem;
	}
	
	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreRemote#getByteBufferItem(com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreItem)
	 */
	@Override
	public ByteBufferItem getByteBufferItem(DataStoreItem item) {
		assert item != null : "item must be non-null";

		ByteBufferItem bufferItem = fDataMap.get(item);
		if(null == bufferItem) {
			return null;
		}
		
		// This resets the position that read also uses, so a following read starts again from the
		// beginning.
		bufferItem.rewind();
		return bufferItem;
	}
	
	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStore#getDataStoreSize()
	 */
	@Override
	public long getDataStoreSize() {	
		return fDataStoreSize;
	}
	
	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreRemote#clearData()
	 */
	@Override
	public void clearData() {
		// Get rid of all internal data
		synchronized(fDataMap) {
			fDataMap.clear();
			fCurrentNumBytes = 0;
		}
	}
	
	/**
	 * Exports the service.
	 * @param exporter the exporter with which to export
	 */
	private void exportDataStore(Exporter exporter) throws PortUnavailableException {
	        try {
		        DataStore remote = (DataStore) exporter.export(this);
	            fProxy = new DataStoreProxy(remote, fUuid, fDataStoreSize);
	            MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), new Thread() {
	                @Override
	                public void run() {
	                    exporter.unexport(true);
	                }
	            });
	        } catch (RemoteException e) {
	            // An export failure is reported as an unavailable port, and fProxy stays null.
	            throw new PortUnavailableException();
	        }
	}
	
	/**
	 * Unexport the data store
	 */
	public void unexport() {
		fExporter.unexport(true);
		
	}

	/**
	 * Create a ByteBufferItem of the specified size
	 * @param numBytes
	 * @return the new buffer item
	 * @throws OutOfMemoryError when we fail to create a buffer of the specified size
	 */
	private ByteBufferItem createByteBufferItem(int numBytes) throws OutOfMemoryError  {
		ByteBufferItem bufferItem = new ByteBufferItem(numBytes);
		return bufferItem;
	}
	
	private void checkStoreLimit(long nextBufferSize) throws CallerDataStoreExceededException {
		// With a store of 1000 bytes and 900 in use, a 150-byte buffer gives 1050 and is refused,
		// while a 100-byte buffer gives exactly 1000 and fits.
		long futureStoreSize = fCurrentNumBytes + nextBufferSize;
		if(futureStoreSize > fDataStoreSize) {
			throw new CallerDataStoreExceededException(
					futureStoreSize + " cannot fit in store of size " + fDataStoreSize);
		}
	}
	
}
