/*
 * Stand-in for the host comparison tool's set of differences of one class, with a snippet index (snippets that are equal find the same difference)
 * (com.mathworks.comparisons.difference.ReflectionMapBackedDifferenceSet).
 */
package com.mathworks.comparisons.difference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReflectionMapBackedDifferenceSet<S, D extends Difference<S>> implements DifferenceSet<S, D> {
    private final Class<?> fDifferenceClass;
    private final List<D> fDifferences = new ArrayList<>();
    private final Map<S, D> fBySnippet = new HashMap<>();

    public ReflectionMapBackedDifferenceSet(Class<?> differenceClass) {
        fDifferenceClass = differenceClass;
    }

    @Override
    public synchronized void add(D difference) {
        fDifferenceClass.cast(difference);
        fDifferences.add(difference);
        for (S snippet : difference.getSnippets()) {
            fBySnippet.put(snippet, difference);
        }
    }

    @Override
    public synchronized void remove(D difference) {
        fDifferences.remove(difference);
        fBySnippet.values().removeIf(each -> each == difference);
    }

    @Override
    public synchronized D getDifferenceForSnippet(S snippet) {
        return fBySnippet.get(snippet);
    }

    @Override
    public synchronized int size() {
        return fDifferences.size();
    }

    @Override
    public synchronized Iterator<D> iterator() {
        return new ArrayList<>(fDifferences).iterator();
    }
}
