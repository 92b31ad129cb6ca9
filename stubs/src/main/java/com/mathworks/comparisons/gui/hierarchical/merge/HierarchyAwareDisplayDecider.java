/*
 * Stand-in for the host comparison tool's decider that shows choices only on rows that changed
 * (com.mathworks.comparisons.gui.hierarchical.merge.HierarchyAwareDisplayDecider): a row where no side
 * changed shows no choice.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.difference.ComparisonSide;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class HierarchyAwareDisplayDecider<T> implements MergeUISideCustomization.DisplayDecider<T> {
    private final MergeUISideCustomization.DisplayDecider<T> fDecider;
    private final Predicate<T> fChanged;

    public HierarchyAwareDisplayDecider(MergeUISideCustomization.DisplayDecider<T> decider, Predicate<T> changed,
                                        Transformer<T, ComparisonSide> targetChoice) {
        fDecider = decider;
        fChanged = changed;
    }

    @Override
    public boolean isShown(T difference, ComparisonSide side) {
        return fChanged.evaluate(difference) && fDecider.isShown(difference, side);
    }
}
