/*
 * Column cell set for merge tables whose target side shows one LightweightParameter per row. From
 * the side customization's target deletion predicate, the constructor builds a retriever that
 * picks the target snippet to display and a predicate that says whether a difference is painted as
 * a deletion. It passes both, with the target side, renderer and color store, to
 * ParameterColumnCellSet. A FindHighlightColumnCellSet gets its own retriever built from the same
 * predicate for find highlighting.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.compare.TargetDeletionPredicate;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.find.FindAppSet;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.gui.hierarchical.target.TargetTableUtils;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class ChoiceParameterColumnCellSet<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> extends ParameterColumnCellSet<T> {
    public ChoiceParameterColumnCellSet(final FindAppSet findApp,
                                        final CellRendererTransformer<LightweightParameter, LightweightParameter, T> cellRenderer,
                                        final ColorHandlersStore<LightweightParameter, T, MergeDiffComparison<LightweightParameter, T>> diffColorStore,
                                        final MergeUISideCustomization<LightweightParameter, T> sideCustomization) {
        // The two ParameterRetriever instances hold the same deletion predicate and no other
        // state, so they pick the same snippet for any difference.
        super(new FindHighlightColumnCellSet<T>(findApp, new ParameterRetriever<T>(sideCustomization.getTargetPaintAsDeletion())),
                cellRenderer, diffColorStore, sideCustomization.getTargetSide(), new PaintDeletionPredicate<T>(sideCustomization.getTargetPaintAsDeletion()), new ParameterRetriever<T>(sideCustomization.getTargetPaintAsDeletion()));
    }

    //
    //  Returns the target snippet to show as a single LightweightParameter
    //
    private static final class ParameterRetriever<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> implements Transformer<T, LightweightParameter> {
        /**
         * This deletion predicate steers getTargetSnippetToShow when it chooses which snippet
         * stands for the target.
         */
        private final TargetDeletionPredicate<LightweightParameter, T> fPaintDeletion;

        private ParameterRetriever(final TargetDeletionPredicate<LightweightParameter, T> paintDeletion) {
            fPaintDeletion = paintDeletion;
        }

        @Override
        public LightweightParameter transform(final T difference) {
            // The cast expects the chosen snippet for these differences to be a
            // LightweightParameter.
            return (LightweightParameter)TargetTableUtils.getTargetSnippetToShow(difference, fPaintDeletion);
        }
    }

    /**
     * Adapts the TargetDeletionPredicate to a commons-collections Predicate, so the superclass can
     * ask for each difference whether its target cell is painted as a deletion.
     */
    private static final class PaintDeletionPredicate<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> implements Predicate<T> {
        private final TargetDeletionPredicate<LightweightParameter, T> fPaintDeletion;

        private PaintDeletionPredicate(final TargetDeletionPredicate<LightweightParameter, T> paintDeletion) {
            fPaintDeletion = paintDeletion;
        }

        @Override
        public boolean evaluate(final T difference) {
            return fPaintDeletion.isDeletion(difference);
        }
    }

}
