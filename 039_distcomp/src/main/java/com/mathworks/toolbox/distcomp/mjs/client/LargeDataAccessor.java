package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.io.OutputStream;

/**
 * Interface to allow for direct access to large data stored in another
 * repository.
 */
public interface LargeDataAccessor<T> {
    /**
     * Returns the local data size of the data object. This is the total
     * number of bytes required if the data object were stored locally.
     * 
     * @param data an object in the data store.
     * @return the size of the data object.
     */
    long getDataSize(T data);

    /**
     * Retrieve the data object from data store directly, writing it as a
     * byte stream to the given output stream.
     * 
     * @param data an object in the data store.
     */
    void getDataViaStream(final T data, final OutputStream out,
            final long dataSize) throws MJSException;
}
