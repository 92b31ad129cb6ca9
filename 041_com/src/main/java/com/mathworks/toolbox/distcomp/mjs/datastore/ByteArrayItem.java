package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * A single, in-memory byte array.
 */
public class ByteArrayItem implements TransferableData, Serializable {
    private static final long serialVersionUID = 6509711262112489161L;
    /**
     * Shared zero-length array used for null or cleared data.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    private byte[] fData;

    /**
     * Constructor
     * @param bytes The data
     * @param expectedNumBytes The expected number of bytes that should be in the item
     * @throws DataTransferException if the expected number of bytes do not match the actual number
     */
    public ByteArrayItem(byte[] bytes, long expectedNumBytes) throws DataTransferException {
        // null counts as zero bytes, so (null, 0) is accepted and stores the empty array.
        if ((bytes == null  ? 0 : bytes.length) != expectedNumBytes) {
            throw new DataTransferException();
        }
        putData(bytes);
    }

    /**
     * Construct an empty ByteArrayItem
     * @return ByteArrayItem
     */
    public static ByteArrayItem createEmpty() {
        return new ByteArrayItem(EMPTY_BYTES);
    }

    /**
     * Constructs a new ByteArrayItem
     * @param bytes The data.  If null, an empty array is used.
     */
    public ByteArrayItem(byte[] bytes) {
        putData(bytes);
    }

    /**
     * Returns a deep copy of this ByteArrayItem.
     * @return ByteArrayItem a deep copy
     */
    public ByteArrayItem copy() {
        // Copies the array, because the constructor on its own stores the given reference.
        return new ByteArrayItem(Arrays.copyOf(fData, fData.length));
    }

    /**
     * Gets the data.
     * @return The data.  Never <code>null</code> -- at worst, an empty byte array.
     */
    public byte[] getData() {
        // Returned by reference, so changes made by the caller are visible through this item.
        return fData;
    }

    /**
     * Change the data array
     * @param data The byte array which will hold the newly updated data.  This is
     *             set by reference -- it will not be copied.  If null, an empty
     *             array is used.
     */
    public void putData(byte[] data) {
        fData = (data == null ? EMPTY_BYTES : data);
    }

    /**
     * Appends the provided data to the existing held data array
     * @param data The byte array which will append that data onto the existing array. This is
     *             more expensive than putData, but will preserve the existing array while allowing
     *             the user to append data
     */
    public void appendData(byte[] data) {
        // Always allocates a new array. For example, 3 bytes plus 2 gives a fresh 5-byte array,
        // and an array earlier passed to putData is not modified.
        byte[] newArray = Arrays.copyOf(fData, fData.length + data.length);
        System.arraycopy(data, 0, newArray, fData.length, data.length);
        fData = newArray;
    }

    /**
     * Returns an input stream that can be used to read all of the data contained within the data
     * item.  The data can be read in multiple chunks by calling the read() function multiple times.
     * 
     * @return Input stream which can be used to read the data
     */
    @Override
    public InputStream getInputStream() {
        // Each call returns a new stream starting at offset 0 of the current array.
        return new ByteArrayInputStream(fData);
    }

    /**
     * Returns the number of bytes in the item.
     * 
     * @return Number of bytes
     */
    @Override
    public long getNumBytes() {
        return fData.length;
    }

    /**
     * Clears all data
     */
    public void clear() {
        fData = EMPTY_BYTES;
    }
}
