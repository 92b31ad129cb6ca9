package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * Interface that represents a piece of data that can use the data store.
 *
 */
public interface LargeData {
    /**
     * Gets the number of bytes for this data.
     * @return a non-negative value representing the number of bytes
     */
    public long getNumBytes();
}
