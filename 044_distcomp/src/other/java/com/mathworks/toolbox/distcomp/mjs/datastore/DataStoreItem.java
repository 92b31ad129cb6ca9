package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * An item that can be submitted to the data store service.
 * This item is the client's access point to the data stored by the data 
 * store service.
 * 
 * Used as a key in a Map. All this class need do is identify a buffer item with a
 * particular data store item so does not implement memory management etc. 
 */
public class DataStoreItem extends LargeDataItem {

	private int fNumDataBytes;

	/**
	 * Creates a new item representing the specified number of bytes of 
	 * data in a corresponding <code>ByteBufferItem</code>. DataStoreItem 
	 * does not implement memory management so no checking is performed. 
	 * BufferItem must correspond to number of bytes specified here. 
	 * @param numBytes number of bytes for which this item represents data
	 */
	public DataStoreItem(int numBytes) {
		// Not validated. DataStoreImpl charges and refunds store space using exactly this value.
		fNumDataBytes = numBytes;
	}
	
	/* (non-Javadoc)
	 * @see com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem#getNumBytes()
	 */
	@Override
	public int getNumBytes() {
		return fNumDataBytes;
	}
	
}
