/*
 * Wraps a LinkedHashSet and delegates everything but add and addAll, so iteration follows
 * insertion order. add evicts an equal element first, so the newest instance is the one stored.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * {@link Set} implementation that replaces elements when there are equivalence clashes rather than keeping the
 * original.
 *
 */
public class ReplaceableSet<T> implements Set<T>, Serializable {

    private final LinkedHashSet<T> fSet = new LinkedHashSet<>();

    @Override
    public int size() {
        return fSet.size();
    }

    @Override
    public boolean isEmpty() {
        return fSet.isEmpty();
    }

    @Override
    public boolean contains(final Object o) {
        return fSet.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return fSet.iterator();
    }

    @Override
    public Object[] toArray() {
        return fSet.toArray();
    }

    @Override
    public <T> T[] toArray(final T[] array) {
        return fSet.toArray(array);
    }

    @Override
    public boolean remove(final Object o) {
        return fSet.remove(o);
    }

    @Override
    public boolean containsAll(final Collection<?> collection) {
        return fSet.containsAll(collection);
    }

    @Override
    public boolean addAll(final Collection<? extends T> collection) {
        boolean result = true;
        for (T item : collection) {
            // Each item goes through add so that replacement applies; since add always returns
            // true, the result is always true and the short-circuit never skips an item.
            result = result && add(item);
        }
        return result;
    }

    @Override
    public boolean retainAll(final Collection<?> collection) {
        return fSet.retainAll(collection);
    }

    @Override
    public boolean removeAll(final Collection<?> collection) {
        return fSet.removeAll(collection);
    }

    @Override
    public void clear() {
        fSet.clear();
    }

    @Override
    public boolean add(final T t) {
        // Removing first matters because LinkedHashSet.add keeps an existing equal element. After
        // the removal, the new instance is stored at the end of iteration order; for example,
        // adding B equal to A into [A, C] gives [C, B].
        if (this.contains(t)) {
            this.remove(t);
        }
        fSet.add(t);
        return true;
    }
}
