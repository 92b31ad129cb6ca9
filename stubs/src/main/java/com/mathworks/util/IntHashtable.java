package com.mathworks.util;

import java.util.HashMap;

/*
 * Stand-in for the host library class com.mathworks.util.IntHashtable (not in any part).
 * Called members only: a table of objects keyed by int.
 */
public class IntHashtable {
    private final HashMap<Integer, Object> fMap;

    public IntHashtable() {
        fMap = new HashMap<Integer, Object>();
    }

    public IntHashtable(int initialCapacity) {
        fMap = new HashMap<Integer, Object>(initialCapacity);
    }

    public Object put(int key, Object value) {
        return fMap.put(key, value);
    }

    public Object get(int key) {
        return fMap.get(key);
    }

    public void clear() {
        fMap.clear();
    }
}
