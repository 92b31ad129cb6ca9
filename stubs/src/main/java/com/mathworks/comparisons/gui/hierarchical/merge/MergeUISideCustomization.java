/*
 * Stand-in for the host comparison tool's per-side look of a merge report
 * (com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization): the sides it shows.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.ConflictPredicateFactory;
import com.mathworks.comparisons.compare.DeletionPredicate;
import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersFactory;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.prefs.DiffColorCollection;

import java.util.List;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public interface MergeUISideCustomization<S, D> {
    /** The sides the report shows, in order, the target last. */
    List<ComparisonSide> getSides();

    /** The side that a merge writes to. */
    ComparisonSide getTargetSide();

    /** The sides a merge takes values from, in order. */
    List<ComparisonSide> getSourceSides();

    /** The maker of the test of which differences conflict. */
    ConflictPredicateFactory<D> getConflictPredicateFactory();

    /** Whether a source side's table shows a difference as deleted there. */
    DeletionPredicate<D> getSrcPaintAsDeletion();

    /** Whether the target's table shows a difference as deleted there. */
    TargetDeletionPredicate<S, D> getTargetPaintAsDeletion();

    /** The maker of each side's table colouring. */
    ColorHandlersFactory<S, D> getColorHandlersFactory();

    /** Each source side's colour in the merge target's choice columns. */
    DiffColorCollection getColors();

    /** The maker of the decider of which sides' choice controls a row shows: by default every source side's. */
    default DisplayDeciderFactory<S, D> getMergeControlDisplayDeciderFactory() {
        return (graphModel, mergeSet) -> (difference, side) -> true;
    }

    /** The maker of the test of whether a row differs between any two source sides. */
    default ChangesPredicateFactory<D> getChangesPredicateFactory() {
        return graphModel -> difference -> {
            List<ComparisonSide> sides = getSourceSides();
            for (int i = 0; i < sides.size(); i++) {
                for (int j = i + 1; j < sides.size(); j++) {
                    if (((Difference<?>) difference).hasIntrinsicChanges(sides.get(i), sides.get(j))) {
                        return true;
                    }
                }
            }
            return false;
        };
    }

    /** The maker of the side whose item each row's target holds. */
    default TargetDifferenceUtilFactory<D> getTargetDifferenceUtilFactory() {
        return graphModel -> difference -> ((Mergeable<?>) difference).getTargetSnippetChoice();
    }

    /** Whether the target's table has a user action column: by default not. */
    default boolean showUserActionControls() {
        return false;
    }

    /** Whether a row shows the choice control of a side. */
    interface DisplayDecider<D> {
        boolean isShown(D difference, ComparisonSide side);
    }

    interface DisplayDeciderFactory<S, D> {
        DisplayDecider<D> create(HierarchicalSideGraphModel<D> graphModel, MergeSet<S, D> mergeSet);
    }

    interface ChangesPredicateFactory<D> {
        Predicate<D> create(HierarchicalSideGraphModel<D> graphModel);
    }

    interface TargetDifferenceUtilFactory<D> {
        Transformer<D, ComparisonSide> create(HierarchicalSideGraphModel<D> graphModel);
    }
}
