package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.workunit.LargeDataReader;

/**
 * Reads data from storage items sent as reference and up to the total passed in as minimumSizeToTransfer
 * 
 */
public class InMemoryOrNullLargeDataReader implements LargeDataReader {
    private final long fMinTransferUsingDataStore;
    /**
     * Running total of the bytes returned by value across all read calls on this instance. It is
     * never reset.
     */
    private Long fReturnValDirectSize = 0L;

    /**
     * Constructor
     * @param minimumSizeToTransfer
     */
    public InMemoryOrNullLargeDataReader(final long minimumSizeToTransfer) {
        fMinTransferUsingDataStore = minimumSizeToTransfer;
    }

    /**
     * Try reading the data represented by the LargeStorageItem. If the total data read thus far in this call is
     * minimumSizeToTransfer or less, then consider returning the data by value. If not, return null.
     * @param item LargeStorageItem representing data
     * @return ByteArrayItem with the contents of the LargeStorageItem, or null if the size of data read thus far
     * exceeds minimumSizeToTransfer
     * @throws MJSException
     */
    public ByteArrayItem read(LargeStorageItem item) throws MJSException {
        final long newSize = item.getNumBytes();

        // For example, with a limit of 100, items of 60, 50 and 30 bytes return data, then null
        // (110 > 100), then data again (total 90). A rejected item is not added to the total, so a
        // later smaller item can still fit.
        if ((fReturnValDirectSize + newSize) <= fMinTransferUsingDataStore) {
            fReturnValDirectSize += newSize;
            return new ByteArrayItem(item.readData());
        } else {
            // Done storing via datastore, don't continue counting large items.
            return null;
        }
    }
}
