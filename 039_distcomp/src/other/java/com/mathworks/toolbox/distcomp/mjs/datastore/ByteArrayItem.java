package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Simplest implementation of the TransferableData interface. Given a single byte array, make it
 * available for upload to and download from a DataStore.
 */
public class ByteArrayItem implements TransferableData, Serializable {
    
    private static final long serialVersionUID = 6509711262112489161L;
    
    private byte[] fData;
    
    /**
     * Throws DataTransferException when size differs from the array length. A null array counts as
     * zero bytes, so null with size 0 is accepted.
     */
    public ByteArrayItem(byte[] data, long size) throws DataTransferException {
        long dataSize = data == null ? 0 : data.length;
        if (dataSize != size) {
            throw new DataTransferException();
        }
        putData(data);
    }
    
    public ByteArrayItem(byte[] data) {
        putData(data);
    }

    public byte[] getData() {
        return fData;
    }

    public void putData(byte[] data) {
        // Null is stored as an empty array, so getInputStream and getNumBytes never see a null
        // fData.
        fData = (data == null ? new byte[0] : data);
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(fData);
    }

    @Override
    public long getNumBytes() {
        return fData.length;
    }

}
