/*
 * Stand-in for the host comparison tool's set of differences, found by snippet
 * (com.mathworks.comparisons.difference.DifferenceSet).
 */
package com.mathworks.comparisons.difference;

public interface DifferenceSet<S, D extends Difference<S>> extends Iterable<D> {
    void add(D difference);

    void remove(D difference);

    D getDifferenceForSnippet(S snippet);

    int size();
}
