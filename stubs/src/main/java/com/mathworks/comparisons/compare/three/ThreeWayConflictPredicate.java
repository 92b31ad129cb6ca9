/*
 * Stand-in for the host comparison tool's conflict test of a three-way merge
 * (com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate): theirs and mine both
 * changed the base, each in its own way.
 */
package com.mathworks.comparisons.compare.three;

import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.three.ThreeSourceDifference;

public class ThreeWayConflictPredicate<D extends ThreeSourceDifference<?>> implements ConflictPredicate<D> {
    private final HierarchicalSideGraphModel<? extends D> fGraphModel;

    public ThreeWayConflictPredicate(HierarchicalSideGraphModel<? extends D> graphModel) {
        fGraphModel = graphModel;
    }

    @Override
    public boolean isConflicted(D difference) {
        return difference.getState().isConflicted();
    }
}
