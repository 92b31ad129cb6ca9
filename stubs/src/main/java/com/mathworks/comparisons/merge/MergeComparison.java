/*
 * Stand-in for the host comparison tool's comparison that can merge
 * (com.mathworks.comparisons.merge.MergeComparison).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.compare.Comparison;

public interface MergeComparison<R> extends Comparison<R> {
    /** Ends the merge; approved when its result is kept. */
    void completeMerge(boolean approved);
}
