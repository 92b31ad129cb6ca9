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

    public Object remove(int key) {
        return fMap.remove(key);
    }

    public boolean containsKey(int key) {
        return fMap.containsKey(key);
    }

    public int size() {
        return fMap.size();
    }

    /** The keys, each as a MutableInt handle (the older toolkit's table and command center read them so). */
    public java.util.Enumeration keys() {
        java.util.Vector<MutableInt> keys = new java.util.Vector<MutableInt>();
        for (Integer k : fMap.keySet()) {
            keys.add(new MutableInt(k));
        }
        return keys.elements();
    }

    public java.util.Enumeration elements() {
        return java.util.Collections.enumeration(new java.util.ArrayList<Object>(fMap.values()));
    }
}
