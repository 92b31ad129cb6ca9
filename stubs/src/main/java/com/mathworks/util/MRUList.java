package com.mathworks.util;

import java.util.Iterator;
import java.util.LinkedList;

/*
 * Stand-in for the host's util library (com.mathworks.util.MRUList), not served by any registry:
 * the most recently added values, at most a given number; adding a value again makes it the most
 * recent, and the oldest falls out when the list is full. Iterates from most to least recent.
 */
public class MRUList<T> implements Iterable<T> {
    private final int fLimit;
    private final LinkedList<T> fValues = new LinkedList<T>();

    public MRUList(int limit) {
        fLimit = limit;
    }

    public void add(T value) {
        fValues.remove(value);
        fValues.addFirst(value);
        while (fValues.size() > fLimit) {
            fValues.removeLast();
        }
    }

    public boolean remove(T value) {
        return fValues.remove(value);
    }

    public boolean contains(T value) {
        return fValues.contains(value);
    }

    public int size() {
        return fValues.size();
    }

    @Override
    public Iterator<T> iterator() {
        return fValues.iterator();
    }
}
