package com.mathworks.util;

import java.util.Enumeration;
import java.util.Hashtable;

/** Stand-in for the host library class com.mathworks.util.IntHashtable (not in any part): a table
 *  keyed by int. keys() enumerates the keys as MutableInt handles. Called members only. */
public class IntHashtable {
    private final Hashtable<MutableInt, Object> fTable;

    public IntHashtable() {
        fTable = new Hashtable<>();
    }

    public IntHashtable(int capacity) {
        fTable = new Hashtable<>(Math.max(capacity, 1));
    }

    public Object get(int key) {
        return fTable.get(new MutableInt(key));
    }

    public Object put(int key, Object value) {
        return fTable.put(new MutableInt(key), value);
    }

    public Object remove(int key) {
        return fTable.remove(new MutableInt(key));
    }

    public boolean containsKey(int key) {
        return fTable.containsKey(new MutableInt(key));
    }

    public int size() {
        return fTable.size();
    }

    public void clear() {
        fTable.clear();
    }

    public Enumeration keys() {
        return fTable.keys();
    }

    public Enumeration elements() {
        return fTable.elements();
    }
}
