/*
 * Stand-in for the host comparison tool's result of a comparison that can merge
 * (com.mathworks.comparisons.compare.MergeDiffResult).
 */
package com.mathworks.comparisons.compare;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.merge.MergeMetrics;
import com.mathworks.comparisons.merge.MergeSet;

public interface MergeDiffResult<S, D extends Difference<S>> extends DiffResult<S, D> {
    MergeSet<S, D> getMergeSet();

    MergeMetrics getMergeMetrics();

    /** Makes the merges the automatic merge takes; a result without one has none to make. */
    default void doAutoMerge() {
    }
}
