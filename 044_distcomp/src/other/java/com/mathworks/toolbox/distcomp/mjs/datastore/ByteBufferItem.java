package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * A data item backed by a byte buffer for capacity and speed.
 * This class is an internal class and should not be used by clients.
 */
public class ByteBufferItem extends LargeDataItem {

	// Handle wrapping the byte buffer; transient so it is not serialized
	protected transient ByteBufferHandle fBufferHandle;
	
	/**
	 * Creates a new item with the supplied data.
	 * @param buffer the data to wrap
	 */
	public ByteBufferItem(ByteBuffer buffer) {
		fBufferHandle = ByteBufferHandle.wrap(buffer);
	}
	
	/**
	 * Creates a new item with the specified size.
	 * @param size
	 */
	public ByteBufferItem(int size) {
		// Direct buffer of exactly size bytes. The position starts at 0 and the limit equals the
		// size.
		fBufferHandle = ByteBufferHandle.allocateDirect(size);
	}
	
	/**
	 * Returns the underlying byte buffer.
	 * @return the data
	 */
	public synchronized ByteBuffer getData() {
		// Return a read only buffer so that clients don't modify data 
		// or couple their position and limit with that of the internal buffer.
		return fBufferHandle.get().asReadOnlyBuffer();
	}
	
	/**
	 * Returns the number of useful bytes in this representation, i.e. the number of 
	 * bytes in the buffer.
	 * Performs limit calculation so that clients cannot determine the backing store
	 * size of the buffer underlying this item.
	 * @return the number of useful byte
	 */
	@Override
	public synchronized int getNumBytes() {
		// Uses the limit, not the capacity, so a wrapped buffer reports only its readable extent.
		return fBufferHandle.get().limit();
	}
	
	/**
	 * Reset the internal byte buffer.
	 */
	public synchronized void rewind() {
		fBufferHandle.get().rewind();
	}

	/**
	 * Delete any reference to the underlying data
	 */
	public synchronized void delete() {
		fBufferHandle.get().clear();
		// The limit is set to zero so getNumBytes reports 0 for a deleted item.
		fBufferHandle.get().limit(0);
		fBufferHandle.free();
	}

	/**
	 * Get a maximum of maxBytes from the buffer.
	 * safe if no remaining bytes
	 * @param maxBytes
	 * @return the bytes read
	 */
	public synchronized byte[] getData(final int maxBytes) {
		// Example: with 10 bytes remaining and maxBytes 4, four bytes are returned and the
		// position advances by 4. With nothing remaining, an empty array is returned.
		final int size = Math.min(fBufferHandle.get().remaining(), maxBytes);
		final byte[] data = new byte[size];
		fBufferHandle.get().get(data);
		return data;
	}

	/**
	 * Put the specified data at the position in the buffer.
	 * safe to attempt to put null
	 * updates position
	 * @param data may be null
	 * @throws BufferOverflowException
	 */
	public synchronized void putData(final byte[] data) throws BufferOverflowException {
		if(null != data) {
			// Advances the position. Data longer than the remaining space throws
			// BufferOverflowException and writes nothing.
			fBufferHandle.get().put(data);
		}
	}
}
