package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import net.jini.id.Uuid;

/**
 * An extension of LargeDataItem that acts a pointer to the actual data that
 * is stored on disk. In-memory representation is merely the Uuid of the file
 * that is stored in the database in addition to the length of the stored
 * data.
 */
public class LargeStorageItem extends LargeDataItem {
    
    /**
     * Number of bytes that this LargeStorageItem pertains to.
     */
    private int fNumDataBytes;
    
    /**
     * Constructs a new LargeStorageItem.
     * 
     * @param numBytes Length of the data that this item represents.
     */
    public LargeStorageItem(int numBytes) {
        // The Uuid is left to LargeDataItem's no-argument constructor. The length is stored as
        // given, with no check for negative values.
        fNumDataBytes = numBytes;
    }

    /**
     * Constructs a new LargeStorageItem by a given Uuid.
     * 
     * @param uuid The uuid to use with this LargeStorageItem.
     * @param numBytes Length of the data that this item represents.
     */
    public LargeStorageItem(Uuid uuid, int numBytes) {
        super(uuid);
        fNumDataBytes = numBytes;
    }
    
    /**
     * Returns the number of bytes that this storage item pertains to.
     * @see com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem#getNumBytes()
     */
    @Override
    public int getNumBytes() {
        // Returns the stored length; nothing is read from disk. Being an int, it is capped at
        // Integer.MAX_VALUE bytes.
        return fNumDataBytes;
    }

    /**
     * Sets the number of bytes that this large object pertains to.
     * @param numDataBytes The number of data bytes in this large data item.
     */
    protected void setNumBytes(int numDataBytes) {
        // Lets subclasses change the recorded length after construction.
        fNumDataBytes = numDataBytes;
    }
}
