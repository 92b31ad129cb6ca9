package com.mathworks.toolbox.distcomp.storage;

import net.jini.id.Uuid;

/**
 * A {@link com.mathworks.toolbox.distcomp.storage.LargeStorageItem LargeStorageItem}
 * that is appendable.  In other words, the number of bytes it stores can be modified
 * after construction.
 */
public class AppendableLargeStorageItem extends LargeStorageItem {

    public AppendableLargeStorageItem(int numDataBytes) {
        super(numDataBytes);
    }

    public AppendableLargeStorageItem(Uuid uuid,
                                      int numDataBytes) {
        super(uuid, numDataBytes);
    }

    /**
     * Increment the number of bytes stored by this item by a set number.
     *
     * @param numBytes The number of additional bytes to account for.
     */
    public void appendNumBytes(int numBytes) {

        // Plain int addition. For example, 100 bytes followed by appendNumBytes(50) gives 150. A
        // negative argument lowers the count, and sums past Integer.MAX_VALUE wrap to negative.
        setNumBytes(getNumBytes() + numBytes);
    }
}
