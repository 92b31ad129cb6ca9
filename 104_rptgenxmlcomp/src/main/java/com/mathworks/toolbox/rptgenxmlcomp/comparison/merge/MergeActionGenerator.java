package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.Pair;

/**
 * Generates a {@link MergeAction}.
 * 
 * @see AbstractMergeActionGenerator
 */
public interface MergeActionGenerator<T extends Difference<LightweightNode>> {
    
    /**
     * Queries this merge action generator to determine whether it can execute a merge action on
     * the nodes in the given difference.
     * 
     * @param mergeActionData the <code>MergeActionData</code> applicable to the nodes in
     *     question
     * @return true if nodes can be merged, false otherwise
     */
    boolean canMerge(MergeActionData<T> mergeActionData);
    
    /**
     * <p>Generates a merge action for the nodes in the given difference.
     * 
     * @param mergeActionData the <code>MergeActionData</code> applicable to the nodes in
     *     question
     * @param result the diff result
     * @return the <code>MergeAction</code> corresponding with this operation
     */
    MergeAction generateMergeNodeAction(
        MergeActionData<T> mergeActionData,
        DiffResult<LightweightNode, T> result);
    
    /**
     * <p>Generates a merge action for the parameters of the nodes in the given difference.
     * 
     * @param mergeActionData the <code>MergeActionData</code> applicable to the nodes in
     *     question
     * @param mergedParameters The pair of merged parameters.
     * @param result the diff result
     * @return the <code>MergeAction</code> corresponding with this operation
     */
    MergeAction generateMergeParameterAction(
        MergeActionData<T> mergeActionData, 
        Pair<LightweightParameter, LightweightParameter> mergedParameters, 
        DiffResult<LightweightNode, T> result);

    /**
     * Queries this merge action generator to determine whether it can merge one parameter into
     * another; by default it can.
     */
    default boolean canMergeParameters(LightweightParameter fromParameter, LightweightParameter toParameter) {
        return true;
    }

    /**
     * <p>Generates a merge action for the parameters of the nodes in the given difference, given
     * also the result of the parameter comparison; by default that result is not needed.
     */
    default MergeAction generateMergeParameterAction(
        MergeActionData<T> mergeActionData,
        Pair<LightweightParameter, LightweightParameter> mergedParameters,
        DiffResult<LightweightNode, T> result,
        DiffResult<LightweightParameter, ?> parameterResult) {
        return generateMergeParameterAction(mergeActionData, mergedParameters, result);
    }
}
