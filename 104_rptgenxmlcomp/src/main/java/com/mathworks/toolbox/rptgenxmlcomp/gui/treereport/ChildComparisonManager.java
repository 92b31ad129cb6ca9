package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

/**
 * Starts child comparisons per difference and closes all active ones together.
 */
public interface ChildComparisonManager<T extends Difference<LightweightNode>> {

    /**
     * Executes a child comparison for the given difference.
     *
     * @param difference the difference for which to run the child comparison.
     * @param executor {@link ChildComparisonExecutor} to generate the desired child comparison.
     * @param parameterSet the comparison parameterSet with which to execute this child comparison.
     */
    void executeComparison(T difference, ChildComparisonExecutor executor, ComparisonParameterSet parameterSet);

    /**
     * Closes all active child comparisons.
     */
    void closeChildComparisons();
}
