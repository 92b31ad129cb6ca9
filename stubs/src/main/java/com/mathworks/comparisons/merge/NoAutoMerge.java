/*
 * Stand-in for the host comparison tool's automatic merge that merges nothing
 * (com.mathworks.comparisons.merge.NoAutoMerge).
 */
package com.mathworks.comparisons.merge;

public class NoAutoMerge<S, D> implements AutoMergeAction<S, D> {
    @Override
    public void autoMerge(MergeSet<S, D> mergeSet, Iterable<D> differences) {
    }
}
