/*
 * Checks two MAT-file parts for equality by wrapping each part's source as a MAT comparison
 * source. It builds nodes like any binary part comparison when they differ.
 */
package com.mathworks.toolbox.rptgenxmlcomp.opc;

import com.mathworks.comparisons.compare.concr.BinaryComparison;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.ComparisonNodeFactory;

import java.io.IOException;

public class MATPartComparison extends BinaryPartComparison {
	
	public MATPartComparison(PartComparisonSource leftPartSource,
			PartComparisonSource rightPartSource, ComparisonNodeFactory<PartComparisonSource> nodeFactory){
		super(leftPartSource, rightPartSource, nodeFactory);
	}

	@Override
	protected boolean calculateBinaryEqual() throws ComparisonException {
		// Both sources are non-null here because the base class calls this only when both parts
		// exist. Comparison goes through BinaryComparison.compare on the wrapped sources, not raw
		// contents.
		OPCMATComparisonSource leftMATSource = new OPCMATComparisonSource(getLeftPartSource().getSource());
		OPCMATComparisonSource rightMATSource = new OPCMATComparisonSource(getRightPartSource().getSource());

        try {
			return BinaryComparison.compare(leftMATSource, rightMATSource);
		} catch (IOException e) {
			// IOException is rethrown as ComparisonException, matching the checked exception
			// declared by calculateBinaryEqual.
			throw new ComparisonException(e);
		}
	}
}
