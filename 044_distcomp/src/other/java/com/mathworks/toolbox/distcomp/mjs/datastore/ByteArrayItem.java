package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.distcompobjects.DataTransferException;

/**
 * An item that can be submitted to the data store service.
 * This class provides a mechanism for sending data to the data store service.
 */
public class ByteArrayItem extends LargeDataItem {

	private byte[] fData;
	
	/**
	 * Creates a new item with the supplied data.
	 * The client wraps the data in a representation capable of passing through 
	 * the data store service.
	 * @param data the data to wrap, may be null to represent empty data.
	 * @param numBytes number of bytes in the data structure
	 * @throws DataTransferException number of bytes does not match expectation
	 */
	public ByteArrayItem(byte[] data, long numBytes) throws DataTransferException {
		// A null array counts as 0 bytes. So (null, 0) is accepted, while (null, 5) throws.
		final long actual = (data == null) ? 0 : data.length;
		if( actual != numBytes ) {
			throw new DataTransferException();
		}
		// The caller's array is kept by reference, not copied. Later changes to it show through
		// getData.
		fData = (data == null) ? new byte[0] : data;
	}
	
	/**
	 * Creates a new item with the supplied data.
	 * The client wraps the data in a representation capable of passing through 
	 * the data store service.
	 * Number of bytes is assumed to be array length.
	 * @param data the data to wrap, may be null to represent empty data.
	 */
	public ByteArrayItem(byte[] data) {
		fData = (data == null) ? new byte[0] : data;
	}
	
	/**
	 * Returns the data.
	 * @return the data
	 */
	public byte[] getData() {
		return fData;
	}
	
	/**
	 * Returns the number of useful bytes in this representation, i.e. the number of 
	 * bytes within the underlying byte array.
	 * @return the number of useful byte
	 */
	@Override
	public int getNumBytes() {
		return fData.length;
	}
	
}
