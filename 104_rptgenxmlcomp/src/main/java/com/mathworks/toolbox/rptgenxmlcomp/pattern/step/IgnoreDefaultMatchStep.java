package com.mathworks.toolbox.rptgenxmlcomp.pattern.step;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

/**
 * A processing step that performs no matching.
 */
public class IgnoreDefaultMatchStep implements ProcessingStep {
	/**
	 * Construct a new IgnoreDefaultMatchStep
	 * @param builder Builder for the construction of the Matching Processing Step
	 */
	public IgnoreDefaultMatchStep(final MatchingProcessingStepBuilder builder) {
	}
	/**
	 * @see ProcessingStep#getName()
	 */
	public String getName() {
		// The name is fixed and not taken from the builder. process sets no partners, so this step
		// leaves both nodes and their children unmatched.
		return "IgnoreDefaultMatchStep";
	}
	/**
	 * Does nothing.
	 * @see ProcessingStep#process(ComparisonDocument, ComparisonDocument, ComparisonNode, ComparisonNode)
	 */
	public void process(final ComparisonDocument leftDocument,
            final ComparisonDocument rightDocument,
            final ComparisonNode leftNode,
            final ComparisonNode rightNode) {
	}
}
