package com.mathworks.util;

import java.util.HashMap;

/*
 * Stand-in for the host library class com.mathworks.util.LongHashtable (not in any part).
 * Called members only: a table keyed by long values.
 */
public class LongHashtable {
    private final HashMap<Long, Object> fTable;

    public LongHashtable(int initialCapacity) {
        fTable = new HashMap<Long, Object>(initialCapacity);
    }

    public synchronized Object put(long key, Object value) {
        return fTable.put(Long.valueOf(key), value);
    }

    public synchronized Object get(long key) {
        return fTable.get(Long.valueOf(key));
    }

    public synchronized Object remove(long key) {
        return fTable.remove(Long.valueOf(key));
    }
}
