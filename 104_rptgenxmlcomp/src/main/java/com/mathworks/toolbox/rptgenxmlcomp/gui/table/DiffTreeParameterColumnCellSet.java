/*
 * Sets up a ParameterColumnCellSet for one side of the differences tree table. The find-highlight
 * cell set and the base class each receive a ParameterRetriever. That retriever picks the
 * parameter to show for a difference on this side through TableUtils.getSourceSnippetToShow. A
 * PaintDeletionPredicate tells the base class whether a difference is painted as a deletion on
 * this side. Both helpers are built from the same side and the customization's source
 * paint-as-deletion rule, so the parameter shown and the deletion styling agree.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.compare.DeletionPredicate;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.merge.TableUtils;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

/**
 * Used by the differences tree table.
 */
public class DiffTreeParameterColumnCellSet<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> extends ParameterColumnCellSet<T> {

    public DiffTreeParameterColumnCellSet(FindAppSet findAppSet,
                                          CellRendererTransformer cellRendererTransformer,
                                          ColorHandlersStore<LightweightParameter,
                                          T, MergeDiffComparison<LightweightParameter, T>> colorHandlers,
                                          MergeUISideCustomization<LightweightParameter, T> uiCustomization,
                                          ComparisonSide side) {
        // Two ParameterRetriever instances are created with identical arguments. They hold only
        // final fields, so they behave the same. The first feeds the find-highlight text, and the
        // second goes to the base class.
        super(new FindHighlightColumnCellSet<T>(findAppSet, new ParameterRetriever<T>(side, uiCustomization.getSrcPaintAsDeletion())),
            cellRendererTransformer,
            colorHandlers,
            side,
            new PaintDeletionPredicate<T>(side, uiCustomization.getSrcPaintAsDeletion()),
            new ParameterRetriever<T>(side, uiCustomization.getSrcPaintAsDeletion()));
    }

    /**
     * Maps a difference to the parameter displayed for one fixed side. The result can be null, and
     * FindHighlightColumnCellSet then returns a null highlighted string.
     */
    private static final class ParameterRetriever<T extends Difference<LightweightParameter>> implements Transformer<T, LightweightParameter> {
        private final ComparisonSide fSourceSide;
        private final DeletionPredicate<T> fPaintDeletion;

        private ParameterRetriever(ComparisonSide sourceSide, DeletionPredicate<T> paintDeletion) {
            fSourceSide = sourceSide;
            fPaintDeletion = paintDeletion;
        }

        @Override
        public LightweightParameter transform(T difference) {
            // The same side and deletion rule are passed for every difference, so a column always
            // shows the same side's view.
            return TableUtils.getSourceSnippetToShow(difference, fSourceSide, fPaintDeletion);
        }
    }

    /**
     * Fixes the side so the base class can ask about deletion with only the difference in hand.
     */
    private static final class PaintDeletionPredicate<T extends Difference<LightweightParameter>> implements Predicate<T> {
        private final ComparisonSide fSourceSide;
        private final DeletionPredicate<T> fPaintDeletion;

        private PaintDeletionPredicate(ComparisonSide sourceSide, DeletionPredicate<T> paintDeletion) {
            fSourceSide = sourceSide;
            fPaintDeletion = paintDeletion;
        }

        @Override
        public boolean evaluate(T difference) {
            // Delegates to the customization's deletion rule for this instance's side only.
            return fPaintDeletion.isDeletion(difference, fSourceSide);
        }
    }
}
