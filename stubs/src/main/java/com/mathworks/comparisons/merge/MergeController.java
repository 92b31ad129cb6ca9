/*
 * Stand-in for the host comparison tool's merge of differences into the target
 * (com.mathworks.comparisons.merge.MergeController).
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.util.Disposable;

public interface MergeController<S, D> extends Disposable {
    boolean canMerge(D difference, ComparisonSide side);

    /** Takes the difference's snippet of the side into the target. */
    void merge(D difference, ComparisonSide side) throws ComparisonException;

    boolean isInitialized();

    void initialize(boolean onCurrentThread, Runnable callback);

    void addListener(MergeDiffListener<D> listener);

    void removeListener(MergeDiffListener<D> listener);
}
