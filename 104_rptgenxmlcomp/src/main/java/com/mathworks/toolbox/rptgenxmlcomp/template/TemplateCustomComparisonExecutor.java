/*
 * Opens a separate comparison for a difference between two template entries. A difference
 * qualifies only when both of its node snippets are present and each is decorated with a
 * PartWrappedNode. The executor then unwraps both, takes the comparison source each part wraps,
 * and starts a new comparison of those sources with the caller's parameters but with merging
 * turned off. Parameter differences are never handled.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.TwoSourceCustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.opc.PartWrappedNode;

public class TemplateCustomComparisonExecutor extends TwoSourceCustomComparisonExecutor {

    /**
     * Always false, which pairs with the overload below that throws UnsupportedOperationException
     * if it is called.
     */
    @Override
    public boolean canExecuteCustomComparison(LightweightParameterDiff difference, ComparisonParameterSet parameters) {
        return false;
    }

    @Override
    protected void executeCustomComparison(LightweightParameterDiff difference, ComparisonParameterSet parameters) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canExecuteCustomComparison(TwoSourceDifference<LightweightNode> difference, ComparisonParameterSet parameters) {
        LightweightNode leftNode = difference.getSnippet(Side.LEFT);
        LightweightNode rightNode = difference.getSnippet(Side.RIGHT);
        // If either side has no snippet there is nothing to pair, so the difference is not
        // handled.
        if (leftNode == null || rightNode == null) {
            return false;
        }
        return (isDecoratedBySLXEntryWrapper(leftNode) && isDecoratedBySLXEntryWrapper(rightNode));
    }

    @Override
    protected void executeCustomComparison(TwoSourceDifference<LightweightNode> difference, ComparisonParameterSet parameters) {
        LightweightNode leftNode = difference.getSnippet(Side.LEFT);
        LightweightNode rightNode = difference.getSnippet(Side.RIGHT);
        PartWrappedNode leftEntryWrapperNode = getDecoratedNode(leftNode);
        PartWrappedNode rightEntryWrapperNode = getDecoratedNode(rightNode);
        ComparisonSelection selection = new ComparisonSelection(leftEntryWrapperNode.getPartSource().getSource(), rightEntryWrapperNode.getPartSource().getSource());
        // The caller's parameters are copied first and merging is forced off afterwards, so any
        // allow-merging value the caller passed is overwritten.
        selection.addAll(parameters);
        selection.setValue(ComparisonParameterAllowMerging.getInstance(), false);
        ComparisonUtilities.startComparisonNoMatlabDispatcher(selection);
    }

    private static boolean isDecoratedBySLXEntryWrapper(LightweightNode node) {
        return NodeDecorator.isDecoratedBy(node, PartWrappedNode.class);
    }

    private static  PartWrappedNode getDecoratedNode(LightweightNode node) {
        return NodeDecorator.getDecoratedNode(node, PartWrappedNode.class);
    }

}
