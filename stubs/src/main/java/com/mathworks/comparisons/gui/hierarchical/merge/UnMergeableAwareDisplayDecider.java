/*
 * Stand-in for the host comparison tool's decider that hides a choice the merge cannot take
 * (com.mathworks.comparisons.gui.hierarchical.merge.UnMergeableAwareDisplayDecider): a side's control shows
 * where the given decider shows it and the controller can merge that side, or the side is the target's.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.Resolvable;

import java.util.List;

public class UnMergeableAwareDisplayDecider<S, T> implements MergeUISideCustomization.DisplayDecider<T> {
    private final MergeUISideCustomization.DisplayDecider<T> fDecider;
    private final MergeController<S, T> fMergeController;

    public UnMergeableAwareDisplayDecider(MergeUISideCustomization.DisplayDecider<T> decider,
                                          MergeController<S, T> mergeController, Resolvable<T> automaticMergeDetector,
                                          List<ComparisonSide> sourceSides) {
        fDecider = decider;
        fMergeController = mergeController;
    }

    @Override
    public boolean isShown(T difference, ComparisonSide side) {
        return fDecider.isShown(difference, side) && (fMergeController.canMerge(difference, side)
                || side.equals(((Mergeable<?>) difference).getTargetSnippetChoice()));
    }
}
