package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;

/**
 * Reads the data of a {@link LargeStorageItem} on behalf of {@link LargeDataAccess}.
 */
public interface LargeDataReader {
    /**
     * Returns the contents stored at location. Read failures reach the caller as MJSException.
     */
    LargeData read(final LargeStorageItem location) throws MJSException;
}
