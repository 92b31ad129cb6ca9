/*
 * Fixes the element type of the framework's unmergeable-difference detector to
 * LightweightParameter, for parameter differences that are also mergeable.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.UnMergeableDetector;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class UnMergeableParameterDetector<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
extends UnMergeableDetector<LightweightParameter, T> {

	public UnMergeableParameterDetector(
			MergeController<LightweightParameter, T> mergeController,
			Iterable<ComparisonSide> sides) {
		// The controller and the sides to check are passed through unchanged;
		// TwoWayParameterMergeSet supplies the two-choice sides.
		super(mergeController, sides);
	}	
}
