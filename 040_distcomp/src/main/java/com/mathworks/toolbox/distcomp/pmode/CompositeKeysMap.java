package com.mathworks.toolbox.distcomp.pmode;

import java.io.Serializable;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores an arbitrary number of long keys per process id.
 *
 * The getAndClearKeysForProcess method is used to return these keys to the intended process
 * and clear them from this map.
 */
public final class CompositeKeysMap {

    /**
     * Guarded by this; every accessor is synchronized.
     */
    private final Map<Integer, List<Long>> fProc2Keys = new HashMap<>();

    CompositeKeysMap() {
    }

    /**
     * Stores the key in the list associated with the given process id.
     */
    public synchronized void addKeyForProcess(final int procID,
                                              final long key) {
        // Keys keep insertion order per process, and duplicates are kept.
        if (!fProc2Keys.containsKey(procID)) {
            fProc2Keys.put(procID, new ArrayList<Long>());
        }

        fProc2Keys.get(procID).add(key);
    }

    // Returns null if no keys associated with procId 
    // OR if the list is explicitly empty.
    synchronized Object getAndClearKeysForProcess(final int procID) {
        // replace only resets process ids that already have an entry, so unknown ids stay absent.
        // Afterwards hasKeysForProcess returns false for this id.
        final List<Long> keys = fProc2Keys.replace(procID, new ArrayList<Long>());

        if ((keys != null) && !keys.isEmpty()) {
            return LongArrayHolder.build(keys);
        }        

        return null;
    }
    
    synchronized boolean hasKeysForProcess(final int procID) {
        return fProc2Keys.containsKey(procID) && !fProc2Keys.get(procID).isEmpty();
    }
    
    private static final class LongArrayHolder implements Serializable {
        private static final long serialVersionUID = 2531185102001426248L;
        
        private long[] fArray;
        
        private LongArrayHolder(final long[] array) {
            fArray = array;
        }
        
        static LongArrayHolder build(final List<Long> list) {
            // The buffer is heap-backed with exactly list.size() slots, so array() is the full
            // result. For example, [5, 7] becomes {5, 7}.
            final LongBuffer lb = LongBuffer.allocate(list.size());
            list.forEach(lb::put);
            return new LongArrayHolder(lb.array());
        }

        public long[] array() {
            return fArray;
        }
    }    
}
