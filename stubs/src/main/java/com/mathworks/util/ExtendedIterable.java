package com.mathworks.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/*
 * Stand-in for the host's util library (com.mathworks.util.ExtendedIterable), not served by any
 * registry: an iterable over a fixed list of values that can answer size questions.
 */
public class ExtendedIterable<T> implements Iterable<T> {
    private final List<T> fValues;

    public ExtendedIterable(Collection<? extends T> values) {
        fValues = new ArrayList<T>(values);
    }

    @Override
    public Iterator<T> iterator() {
        return fValues.iterator();
    }

    public boolean isEmpty() {
        return fValues.isEmpty();
    }

    public boolean isSizeEqualTo(int n) {
        return fValues.size() == n;
    }

    public boolean isSizeGreaterThan(int n) {
        return fValues.size() > n;
    }

    public boolean isSizeLessThanOrEqualTo(int n) {
        return fValues.size() <= n;
    }
}
