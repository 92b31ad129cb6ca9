/*
 * Stand-in for the host comparison tool's helpers of the tree of a merge target
 * (com.mathworks.comparisons.gui.hierarchical.util.TargetTableUtils).
 */
package com.mathworks.comparisons.gui.hierarchical.util;

import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;

import java.util.ArrayList;
import java.util.List;

public final class TargetTableUtils {
    private TargetTableUtils() {
    }

    /**
     * The children of the difference that the target shows: those the target holds, and those it
     * shows as deleted.
     */
    public static <S, D extends Difference<S> & Mergeable<S>> List<D> getChildrenToShow(
            D difference, HierarchicalSideGraphModel<D> graphModel, TargetDeletionPredicate<S, D> paintAsDeletion) {
        List<D> shown = new ArrayList<>();
        for (D child : graphModel.getChildren(difference)) {
            if (child.getTargetSnippet() != null || paintAsDeletion.isDeletion(child)) {
                shown.add(child);
            }
        }
        return shown;
    }
}
