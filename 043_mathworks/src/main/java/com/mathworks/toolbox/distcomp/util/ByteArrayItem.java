package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.distcompobjects.DataTransferException;

/**
 * This class wraps a byte array for use by the Remoting API. Users
 * should note that the byte array passed into the constructor upon
 * object creation is not copied, and any changes to this byte array
 * subsequent to the creation of the object will also be reflected in
 * the object.
 * 
 * Note that this class allows no further modification to the wrapped
 * byte array.
 */
public class ByteArrayItem extends LargeDataItem {
    private byte[] fData;

    /**
     * Constructor
     * 
     * @param data The byte[] wrapped by this object.
     * @param chunkSize The expected number of bytes in {@code data}.
     * @throws DataTransferException if the length of {@code data} differs
     * from {@code chunkSize}
     */
    public ByteArrayItem(byte[] data, final long chunkSize)
        throws DataTransferException
    {
        /* Null data counts as zero bytes. */
        long dataBytes = 0;
        if (data != null) {
            dataBytes = data.length;
        }
        if (dataBytes != chunkSize) {
            throw new DataTransferException();
        }

        fData = (data == null) ? new byte[0] : data;
    }

    /**
     * Constructor - uses all of the data provided, regardless the specified 
     *               payload length
     * 
     * @param data The byte[] wrapped by this object.
     */
    public ByteArrayItem(final byte[] data) {
        fData = (data == null) ? new byte[0] : data;
    }

    /**
     * Gets the wrapped byte array.
     * 
     * @return the wrapped byte array
     */
    public byte[] getData() {
        return fData;
    }

    /**
     * Gets the number of bytes in this item's data payload.
     * 
     * @return the number of bytes in this item's data payload
     */
    public int getNumBytes() {
        return fData.length;
    }
}
