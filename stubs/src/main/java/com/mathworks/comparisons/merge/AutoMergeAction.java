/*
 * Stand-in for the host comparison tool's automatic merge of a comparison's differences
 * (com.mathworks.comparisons.merge.AutoMergeAction).
 */
package com.mathworks.comparisons.merge;

public interface AutoMergeAction<S, D> {
    void autoMerge(MergeSet<S, D> mergeSet, Iterable<D> differences);
}
