package com.mathworks.toolbox.distcomp.util;

/** The DataStoreItem class identifies a piece of data of a given size
 * within a data store. */
public class DataStoreItem extends LargeDataItem
{
    /** The number of bytes contained within this item. */
    private int fNumDataBytes;
    
    /** Constructs a new item from the given data parameters. */
    public DataStoreItem(int aNumBytes)
    {
        super();
        // The size is fixed here, and the store adds and subtracts exactly this many bytes for the
        // item.
        fNumDataBytes = aNumBytes;
    }
    
    // LargeDataItem implementation -- //
    @Override
    public int getNumBytes()
    {
        return fNumDataBytes;
    }
}
