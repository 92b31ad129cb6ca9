package com.mathworks.toolbox.shared.computils.collections;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Utility class for collections.
 */
public class CollectionUtil
{
    /**
     * Constructs a new {@code Collection} by combining together arbitrarily many collections. Elements
     * in the new {@code Collection} will appear in the order of the collections, with elements from earlier
     * arguments appearing first.
     *
     * @param collections Any number of {@code Collection} instances.
     * Must not be {@code null}.
     * @return The combined {@code Collection}. Must not be null.
     */
    @SafeVarargs
    public static <T> Collection<T> join(Collection<? extends T> ... collections)
    {
        // The result is a new mutable ArrayList, so callers may add to it without touching the
        // inputs. Duplicates are kept, and a null element among the arguments fails in addAll.
        final Collection<T> joinedList = new ArrayList<T>();
        for (Collection<? extends T> collection : collections) {
            joinedList.addAll(collection);
        }
        return joinedList;
    }

    /**
     * Converts any array to an unmodifiable {@code Collection} by means of {@link Arrays#asList(Object[])}.
     * If the array is {@code null}, returns a new empty {@code Collection} instead.
     * @param array The array.
     * @return the array, as an unmodifiable {@code Collection}. Not {@code null}.
     */
    public static <T> Collection<T> asCollection(final T[] array)
    {
        // A null array gets a fresh empty ArrayList. Otherwise the list is a fixed-size view
        // backed by the array: set writes through to the array, while add and remove throw.
        return array == null ? new ArrayList<T>() : Arrays.asList(array);
    }

    /**
     * Moves an Item up one index in the given {@code List}.
     *
     * @param item The item that should be moved up one.
     * @param list The {@code List} that should contain the given item. Must not be read-only. The given item must be found in this list.
     */
    public static <T> void moveItemUp(T item, List<T> list)
    {
        moveItem(item, list, -1);
    }

    /**
     * Moves an Item down one index in the given {@code List}.
     *
     * @param item The item that should be moved down one.
     * @param list The {@code List} that should contain the given item. Must not be read-only. The given item must be found in this list.
     */
    public static <T> void moveItemDown(T item, List<T> list)
    {
        moveItem(item, list, 1);
    }

    /**
     * Swaps the item with its neighbour at index + indexShift. indexOf finds the first equal
     * element, so with duplicates only the first one moves. An absent item gives index -1, and
     * moving the first item up or the last item down goes out of bounds; both throw
     * IndexOutOfBoundsException.
     */
    private static <T> void moveItem(T item, List<T> list, int indexShift)
    {
        final int index = list.indexOf(item);
        // The neighbour is copied into the item's slot before the item is written into the
        // neighbour's slot. The item is still held in a local, so nothing is lost by overwriting
        // its slot first.
        list.set(index, list.get(index + indexShift));
        list.set(index + indexShift, item);
    }

    public static Collection<Integer> indicesOf(Collection<?> items) {
        // Gives 0 to size-1. For example, three items give {0, 1, 2}, and an empty collection
        // gives an empty set.
        return zeroRange(items.size());
    }

    public static Collection<Integer> zeroRange(Integer size) {
        // Half-open range, so the size itself is excluded: 4 gives {0, 1, 2, 3}. Zero gives an
        // empty set, a negative size makes Range throw IllegalArgumentException, and a null size
        // fails when it is unboxed. The set is immutable.
        return ContiguousSet.create(Range.closedOpen(0, size), DiscreteDomain.integers());
    }
}
