/*
 * Appends StreamSerializable objects to a list under a lock, gives each caller the index its
 * object landed at, and can snapshot the whole list as an array.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf;

import com.mathworks.toolbox.distcomp.spf.StreamSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to collect StreamSerializable objects and distribute them to multiple locations
 * via their indices.
 */
public final class StreamSerializableSink {

    private final Object fLock = new Object();
    private final List<StreamSerializable> fStreamSerializableData = new ArrayList<>();

    public int put(final StreamSerializable streamSerializable) {
        synchronized(fLock) {
            // The index is the size before the add, so the first put returns 0 and the next
            // returns 1.
            final int index = fStreamSerializableData.size();
            fStreamSerializableData.add(streamSerializable);
            return index;
        }
    }

    /**
     * Returns a new array; later puts do not appear in it.
     */
    public StreamSerializable[] getStreamSerializableDataList() {
        synchronized (fLock) {
            return fStreamSerializableData.toArray(new StreamSerializable[fStreamSerializableData.size()]);
        }
    }
}
