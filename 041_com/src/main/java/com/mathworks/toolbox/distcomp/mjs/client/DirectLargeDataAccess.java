/*
 * Supplies a LargeDataAccess whose reader loads a storage item's whole payload with readData and
 * wraps it in a ByteArrayItem.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.workunit.LargeDataAccess;
import com.mathworks.toolbox.distcomp.mjs.workunit.LargeDataReader;

/**
 * LargeDataAccess that reads large data directly from the storage item.
 */
public class DirectLargeDataAccess extends LargeDataAccess {
    
    @Override
    protected LargeDataReader getReader() {
        // A new anonymous reader with no fields is built on each getReader call, and any
        // MJSException from readData passes straight to the caller.
        return new LargeDataReader() {
            @Override
            public ByteArrayItem read(final LargeStorageItem item) throws MJSException {
                return new ByteArrayItem(item.readData());
            }
        };
    }

}
