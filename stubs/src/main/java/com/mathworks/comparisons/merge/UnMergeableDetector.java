/*
 * Stand-in for the host comparison tool's record of the differences that cannot be merged from
 * any side (com.mathworks.comparisons.merge.UnMergeableDetector): such a difference counts as
 * resolved once the user marks it so.
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;

import java.util.ArrayList;
import java.util.Collection;

public class UnMergeableDetector<S, D> extends ResolvedSet<D> {
    private final MergeController<S, D> fMergeController;
    private final Collection<ComparisonSide> fSides = new ArrayList<>();

    public UnMergeableDetector(MergeController<S, D> mergeController, Iterable<ComparisonSide> sides) {
        fMergeController = mergeController;
        for (ComparisonSide side : sides) {
            fSides.add(side);
        }
    }

    public boolean isUnMergeable(D difference) {
        for (ComparisonSide side : fSides) {
            if (fMergeController.canMerge(difference, side)) {
                return false;
            }
        }
        return true;
    }

    /** Marks a difference of the hierarchy, such as a child of one that is resolved. */
    @SuppressWarnings("unchecked")
    public void setResolved(Difference<?> difference) {
        super.setResolved((D) difference);
    }

    @SuppressWarnings("unchecked")
    public void unsetResolved(Difference<?> difference) {
        super.unsetResolved((D) difference);
    }

    @Override
    public boolean isResolved(D difference) {
        return !isUnMergeable(difference) || super.isResolved(difference);
    }
}
