/*
 * Counts the bytes reported for one DataStoreItem and reports completion once the count reaches
 * the item's declared size; the AtomicLong lets threads add counts without locking. A count above
 * the size still reads as completed.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.util.concurrent.atomic.AtomicLong;

final class DataStoreItemTracker {
    private final DataStoreItem fDataStoreItem;
    private AtomicLong fTotalBytesCount = new AtomicLong(0);

    DataStoreItemTracker(DataStoreItem dataStoreItem) {
        fDataStoreItem = dataStoreItem;
    }

    DataStoreItem getDataStoreItem() {
        return fDataStoreItem;
    }

    boolean isCompleted() {
        return getRemainingBytes() <= 0;
    }

    long getRemainingBytes() {
        return fDataStoreItem.getNumBytes() - fTotalBytesCount.get();
    }

    void addToCount(long count) {
        fTotalBytesCount.addAndGet(count);
    }
}
