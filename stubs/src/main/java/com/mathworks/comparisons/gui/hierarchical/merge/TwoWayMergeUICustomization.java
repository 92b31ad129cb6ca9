/*
 * Stand-in for the host comparison tool's look of a two-way merge report
 * (com.mathworks.comparisons.gui.hierarchical.merge.TwoWayMergeUICustomization).
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.ConflictPredicateFactory;
import com.mathworks.comparisons.compare.two.TwoWayConflictPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;

import java.util.Arrays;
import java.util.List;

public class TwoWayMergeUICustomization implements MergeUISideCustomization {
    private final boolean fShowTarget;

    public TwoWayMergeUICustomization(boolean showTarget) {
        fShowTarget = showTarget;
    }

    @Override
    public List<ComparisonSide> getSides() {
        return fShowTarget
                ? Arrays.<ComparisonSide>asList(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT, TwoWayMergeChoice.TARGET)
                : Arrays.<ComparisonSide>asList(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT);
    }

    @Override
    public ComparisonSide getTargetSide() {
        return TwoWayMergeChoice.TARGET;
    }

    @Override
    public List<ComparisonSide> getSourceSides() {
        return Arrays.<ComparisonSide>asList(TwoWayMergeChoice.LEFT, TwoWayMergeChoice.RIGHT);
    }

    /** A two-way merge has no conflicts. */
    @Override
    public ConflictPredicateFactory getConflictPredicateFactory() {
        return graphModel -> new TwoWayConflictPredicate<>();
    }
}
