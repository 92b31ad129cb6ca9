/*
 * Stand-in for the host comparison tool's list-backed set of differences
 * (com.mathworks.comparisons.difference.ArrayBackedDifferenceSet): insertion order is kept.
 */
package com.mathworks.comparisons.difference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrayBackedDifferenceSet<S, D extends Difference<S>> implements DifferenceSet<S, D> {
    private final List<D> fDifferences = new CopyOnWriteArrayList<>();

    public ArrayBackedDifferenceSet() {
    }

    public ArrayBackedDifferenceSet(Collection<? extends D> differences) {
        fDifferences.addAll(differences);
    }

    @Override
    public void add(D difference) {
        fDifferences.add(difference);
    }

    @Override
    public void remove(D difference) {
        fDifferences.remove(difference);
    }

    @Override
    public D getDifferenceForSnippet(S snippet) {
        for (D difference : fDifferences) {
            if (difference.isPartOfDifference(snippet)) {
                return difference;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return fDifferences.size();
    }

    @Override
    public Iterator<D> iterator() {
        return new ArrayList<>(fDifferences).iterator();
    }
}
