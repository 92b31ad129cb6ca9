/*
 * Backs the scheduler's ordered resource sets. Sorting and slicing return new ArraySets, and
 * membership checks fall back to AbstractSet's scan of the list.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * A set that stores its elements in a list, preserving their order.
 */
public final class ArraySet<E> extends AbstractSet<E> {

    public static <E> ArraySet<E> ofUnique(Collection<? extends E> elements) {
        // Duplicates are detected only with assertions on; otherwise they are kept and counted by
        // size.
        assert new HashSet<>(elements).size() == elements.size() : "Elements are not unique!";
        return new ArraySet<>(new ArrayList<>(elements));
    }

    private final List<E> fElements;

    public ArraySet(Set<? extends E> set) {
        // Copies the set into a list in that set's iteration order.
        fElements = new ArrayList<>(set);
    }

    private ArraySet(List<E> elements) {
        fElements = elements;
    }

    public ArraySet<E> sorted(Comparator<? super E> comparator) {
        List<E> sorted = new ArrayList<>(fElements);
        sorted.sort(comparator);
        return new ArraySet<>(sorted);
    }

    public ArraySet<E> subset(int fromIndex, int toIndex) {
        // subList is a view, so the result shares this set's backing list rather than copying it;
        // indices follow List.subList rules.
        return new ArraySet<E>(fElements.subList(fromIndex, toIndex));
    }

    @Override
    public Iterator<E> iterator() {
        return fElements.iterator();
    }

    @Override
    public int size() {
        return fElements.size();
    }

    public static <E> ArraySet<E> empty() {
        // Backed by Collections.emptyList(), so the result is always empty.
        return new ArraySet<>(Collections.emptyList());
    }

    public static <E> Collector<E, ?, ArraySet<E>> ofUnique() {
        // Collects into a list in encounter order and wraps it through the private List
        // constructor.
        return Collectors.collectingAndThen(Collectors.toList(), ArraySet::new);
    }
}
