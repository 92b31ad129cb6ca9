package com.mathworks.toolbox.distcomp.util.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Utility methods are static only; the private constructor stops instances from being created.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * Merges two sorted collections into a sorted collection of a given type.
     *
     * @param col1     first input collection.
     * @param col2     second input collection.
     * @param outColSupplier supplier for the output collection.
     * @param <E>      element type for the elements in the collections.
     * @param <C>      the type of the output collection.
     * @return combined, sorted collection.
     */
    public static <E extends Comparable<? super E>, C extends Collection<E>>
    C mergeSorted(final Collection<E> col1, final Collection<E> col2, final Supplier<C> outColSupplier) {
        // Both inputs must already be in ascending natural order. Each one is walked once, so the
        // cost is linear in their combined size.
        final C outCol = outColSupplier.get();
        Iterator<E> it1 = col1.iterator();
        E item1 = it1.hasNext() ? it1.next() : null;
        Iterator<E> it2 = col2.iterator();
        E item2 = it2.hasNext() ? it2.next() : null;
        while (item1 != null && item2 != null) {
            // On a tie the element from col1 is taken first, so equal elements from col1 stay
            // ahead of those from col2.
            if (item1.compareTo(item2) <= 0) {
                outCol.add(item1);
                item1 = it1.hasNext() ? it1.next() : null;
            } else {
                outCol.add(item2);
                item2 = it2.hasNext() ? it2.next() : null;
            }
        }
        // Only one side can still have items here; its remainder is appended in order.
        if (item1 == null) {
            while (item2 != null) {
                outCol.add(item2);
                item2 = it2.hasNext() ? it2.next() : null;
            }
        } else {
            while (item1 != null) {
                outCol.add(item1);
                item1 = it1.hasNext() ? it1.next() : null;
            }
        }
        return outCol;
    }

    public static <E> String toStringLimited(Collection<E> col, int limit) {
        // With five elements and limit 3 the result is "[a, b, c, ...(2 more)]".
        return col.size() <= limit
                ? col.toString()
                : "["
                + col.stream().limit(limit).map(Object::toString).collect(Collectors.joining(", "))
                + ", ...(" + (col.size() - limit) + " more)]";
    }
}
