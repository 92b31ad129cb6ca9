package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.UnMergeableDetector;
import com.mathworks.comparisons.util.ChangeListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.shared.computils.types.Retriever;

/**
 * Specialized {@link UnMergeableDetector} for dealing with cases where resolving a difference is
 * equivalent to making the assertion that each of its children represent conflict-free
 * differences and are therefore resolved also.
 */
public class UnMergeableNodeDetector<D extends Difference<LightweightNode> & Mergeable<LightweightNode>>
        extends UnMergeableDetector<LightweightNode, D> {

    /**
     * Queried on every state change, so children are looked up in the model that is current at
     * that moment.
     */
    private final Retriever<HierarchicalSideGraphModel<D>> fGraphModel;

    /**
     * Creates the detector.
     *
     * @param mergeController the merge controller
     * @param graphModel the graph model for looking up parent-child relationships between
     * differences
     * @param comparisonSides the sides of the comparison
     */
    public UnMergeableNodeDetector(MergeController<LightweightNode, D> mergeController,
                                   Retriever<HierarchicalSideGraphModel<D>> graphModel,
                                   Iterable<ComparisonSide> comparisonSides) {
        super(mergeController, comparisonSides);
        fGraphModel = graphModel;
        // Keeps child differences in step with their parent. Resolving a difference marks each of
        // its child differences resolved, and unresolving it unmarks each of them. Changing this
        // order or dropping a branch would leave children resolved while their parent is not, or
        // the reverse.
        addListener(new ChangeListener<D>() {
            @Override
            public void stateChanged(D difference) {
                if (isResolved(difference)) {
                    acceptChildDifferences(difference);
                } else {
                    removeAcceptChildDifferences(difference);
                }
            }
        });
    }

    private void acceptChildDifferences(D difference) {
        for (Difference child : fGraphModel.get().getChildren(difference)) {
            setResolved(child);
        }
    }

    private void removeAcceptChildDifferences(D difference) {
        for (Difference child : fGraphModel.get().getChildren(difference)) {
            unsetResolved(child);
        }
    }
}
