/*
 * Stand-in for the host comparison tool's automatic three-way merge
 * (com.mathworks.comparisons.merge.ThreeWayAutoMerge): a difference that only one of theirs and
 * mine changed takes that side's snippet, and is recorded as merged automatically.
 */
package com.mathworks.comparisons.merge;

import com.mathworks.comparisons.difference.three.ThreeSourceDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.exception.ComparisonException;

public class ThreeWayAutoMerge<S, D extends ThreeSourceDifference<S>> implements AutoMergeAction<S, D> {
    @Override
    public void autoMerge(MergeSet<S, D> mergeSet, Iterable<D> differences) {
        for (D difference : differences) {
            boolean theirs = difference.hasIntrinsicChanges(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.THEIRS);
            boolean mine = difference.hasIntrinsicChanges(ThreeWaySourceChoice.BASE, ThreeWaySourceChoice.MINE);
            if (theirs == mine) {
                continue;
            }
            ThreeWaySourceChoice side = theirs ? ThreeWaySourceChoice.THEIRS : ThreeWaySourceChoice.MINE;
            MergeController<S, D> controller = mergeSet.getMergeController();
            try {
                if (controller.canMerge(difference, side)) {
                    controller.merge(difference, side);
                    mergeSet.getAutomaticMergeDetector().setResolved(difference);
                }
            } catch (ComparisonException e) {
                // Left for the user to merge by hand.
            }
        }
    }
}
