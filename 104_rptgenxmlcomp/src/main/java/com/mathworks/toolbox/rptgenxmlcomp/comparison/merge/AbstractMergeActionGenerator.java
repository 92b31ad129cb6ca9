/*
 * Base merge action generator that decides mergeability through a MergeEvaluator and, by default,
 * generates inert NullMergeAction instances. canMerge looks up the source and target snippets of
 * the difference and picks the evaluator check from which of them is present. Subclasses supply
 * real actions by overriding the generate methods, and they widen what can merge by passing their
 * own evaluator.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

public abstract class AbstractMergeActionGenerator<T extends Difference<LightweightNode>> 
implements MergeActionGenerator<T> {

    private final MergeEvaluator<LightweightNode> fMergeEvaluator;
    
    /**
     * With FalseNodeMergeEvaluator, canMerge returns false for every difference.
     */
    protected AbstractMergeActionGenerator() {
        this(new FalseNodeMergeEvaluator());
    }
    
    
    protected AbstractMergeActionGenerator(
            MergeEvaluator<LightweightNode> mergeEvaluator) {
        fMergeEvaluator = mergeEvaluator;
    }

    @Override
    public boolean canMerge(MergeActionData<T> mergeActionData) {
        LightweightNode sourceNode = getSourceNode(mergeActionData);
        LightweightNode targetNode = getTargetNode(mergeActionData);
        // A difference with no node on either side is rejected without consulting the evaluator.
        if (sourceNode == null && targetNode == null) {
            return false;
        }
        if (sourceNode == null) {
            //if left is null, then right is not null, and we should use 
            //the evaluator to check to see if we can delete right.
            return fMergeEvaluator.canDelete(targetNode);
        }
        // Here the source exists but the target does not, so merging means inserting the source
        // node into the target side.
        if (targetNode == null) {
            return fMergeEvaluator.canInsert(sourceNode);
        }
        // Both sides hold a node, for example a node that was modified on both sides, so the
        // evaluator judges a merge of source into target.
        return fMergeEvaluator.canMerge(sourceNode, targetNode);
    }

    @Override
    public MergeAction generateMergeNodeAction(
            MergeActionData<T> mergeActionData, DiffResult<LightweightNode, T> diffResult) {
        // NullMergeAction reports isExecutable as false and does nothing when executed.
        return new NullMergeAction();
    }

    @Override
    public MergeAction generateMergeParameterAction(
            MergeActionData<T> mergeActionData,
            Pair<LightweightParameter, LightweightParameter> mergedParameters,
            DiffResult<LightweightNode, T> diffResult) {
        return new NullMergeAction();
    }
    
    /**
     * Returns null when the difference holds no node for the source side. canMerge relies on that
     * null to choose delete over merge.
     */
    protected LightweightNode getSourceNode(MergeActionData<T> mergeActionData) {
        return mergeActionData.getDifference().getSnippet(
                mergeActionData.getSourceComparisonSource());
    }
    
    protected LightweightNode getTargetNode(MergeActionData<T> mergeActionData) {
        return mergeActionData.getDifference().getSnippet(
                mergeActionData.getTargetComparisonSource());
    }


}
