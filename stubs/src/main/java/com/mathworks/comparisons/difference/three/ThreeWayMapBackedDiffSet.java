/*
 * Stand-in for the host comparison tool's set of three-way differences found by any of their
 * snippets (com.mathworks.comparisons.difference.three.ThreeWayMapBackedDiffSet).
 */
package com.mathworks.comparisons.difference.three;

import com.mathworks.comparisons.difference.DifferenceSet;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThreeWayMapBackedDiffSet<S> implements DifferenceSet<S, ThreeWayMergeDifference<S>> {
    private final List<ThreeWayMergeDifference<S>> fDifferences = new ArrayList<>();
    private final Map<S, ThreeWayMergeDifference<S>> fBySnippet = new IdentityHashMap<>();

    @Override
    public synchronized void add(ThreeWayMergeDifference<S> difference) {
        fDifferences.add(difference);
        for (S snippet : difference.getSnippets()) {
            fBySnippet.put(snippet, difference);
        }
    }

    @Override
    public synchronized void remove(ThreeWayMergeDifference<S> difference) {
        fDifferences.remove(difference);
        fBySnippet.values().removeIf(each -> each == difference);
    }

    @Override
    public synchronized ThreeWayMergeDifference<S> getDifferenceForSnippet(S snippet) {
        ThreeWayMergeDifference<S> difference = fBySnippet.get(snippet);
        if (difference == null) {
            for (ThreeWayMergeDifference<S> each : fDifferences) {
                if (each.isPartOfDifference(snippet)) {
                    return each;
                }
            }
        }
        return difference;
    }

    @Override
    public synchronized int size() {
        return fDifferences.size();
    }

    @Override
    public synchronized Iterator<ThreeWayMergeDifference<S>> iterator() {
        return new ArrayList<>(fDifferences).iterator();
    }
}
