package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe wrapper around a TransferableData array that hands out its elements in order.
 */
public final class TransferableDataSource {
    /**
     * The caller's array is held by reference, not copied.
     */
    private final TransferableData[] fTransferableDatas;
    private AtomicInteger fIndex = new AtomicInteger(0);

    public TransferableDataSource(final TransferableData[] transferableDatas) {
        fTransferableDatas = transferableDatas;
    }

    /**
     * Concurrent callers each get a distinct element in array order. Once the array is used up,
     * further calls throw ArrayIndexOutOfBoundsException.
     */
    public TransferableData get() {
        return fTransferableDatas[fIndex.getAndIncrement()];
    }
}
