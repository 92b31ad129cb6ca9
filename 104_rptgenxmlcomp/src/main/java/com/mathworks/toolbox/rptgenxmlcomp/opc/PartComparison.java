package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.util.Disposable;

/**
 * Represents the result of a comparison of two corresponding package parts.
 */
public interface PartComparison extends Disposable {
	/**
	 * Get the left part being compared.
	 * 
	 * @return The left part.
	 */
	PartComparisonSource getLeftPartSource();

	/**
	 * Get the right part being compared.
	 * 
	 * @return The right part.
	 */
	PartComparisonSource getRightPartSource();

	/**
	 * Perform the comparison with the supplied parameters.
	 * 
	 * @param aComparisonParameters The parameters used to configure the comparison behaviour.
	 * @throws ComparisonException If an unexpected error occurs during the comparison.
	 */
	void performComparison(ComparisonParameterSet aComparisonParameters) throws ComparisonException;

	/**
	 * Get the hierarchical result of the comparison as a {@link XMLComparison}.
	 * @return The hierarchical result, or {@code null} if there is none.
	 */
	XMLComparison getHierarchicalComparison();

	/**
	 * Get the root node for the left comparison.
	 * 
	 * @return The root node.
	 */
	LightweightNode getLeftRootNode();

	/**
	 * Get the root node for the right comparison.
	 * 
	 * @return The root node.
	 */
	LightweightNode getRightRootNode();
}
