/*
 * Stand-in for the host comparison tool's per-side look of a merge report
 * (com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization): the sides it shows.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.compare.ConflictPredicateFactory;
import com.mathworks.comparisons.compare.DeletionPredicate;
import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersFactory;

import java.util.List;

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
}
