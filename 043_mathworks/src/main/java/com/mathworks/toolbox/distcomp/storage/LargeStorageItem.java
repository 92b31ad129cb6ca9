package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import net.jini.id.Uuid;

/**
 * A LargeDataItem that carries the number of bytes it stores.
 */
public class LargeStorageItem extends LargeDataItem {

    /**
     * An int count, so sizes are limited to Integer.MAX_VALUE bytes.
     */
    private int fNumDataBytes;

    /**
     * The UUID is left to LargeDataItem's no-argument constructor.
     */
    public LargeStorageItem(int numDataBytes) {
        fNumDataBytes = numDataBytes;
    }

    public LargeStorageItem(Uuid uuid,
                            int numDataBytes) {
        super(uuid);
        fNumDataBytes = numDataBytes;
    }

    /**
     * Gets the number of bytes that should be pulled out of the stream and
     * put into storage.
     *
     * @return The number of bytes contained by the object.
     */
    @Override
    public int getNumBytes() {
        return fNumDataBytes;
    }

    /**
     * Protected so only subclasses and this package can change the count after construction.
     */
    protected void setNumBytes(int numDataBytes) {
        fNumDataBytes = numDataBytes;
    }
}
