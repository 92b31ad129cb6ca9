package com.mathworks.toolbox.rptgenxmlcomp.pattern.step;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;

/**
 * A processing step that is used to ignore all labels present in the comparing XML.
 */
public class IgnoreLabelsProcessingStep extends MatchingProcessingStep
{
    /**
     * Unlike the label step, this step pairs the given nodes directly, without scoring subtypes.
     */
    public static final String NAME = "DEFAULT";
    private final ComparisonNodeType fDefaultNodeType;

    /**
     * Construct a new IgnoreLabelsProcessingStep
     * @param builder Builder for the construction of the Matching Processing Step
     * @param defaultNodeType The nodetype used to set the partner.
     */
    public IgnoreLabelsProcessingStep(final MatchingProcessingStepBuilder builder, final ComparisonNodeType defaultNodeType) {
        super(NAME, builder);
        // This node type receives the cache removal for the pair and for every child pair matched
        // below it.
        fDefaultNodeType = defaultNodeType;
    }
    /**
     * Sets the two nodes as partners using the default node type.
     * @see ProcessingStep#process(ComparisonDocument, ComparisonDocument, ComparisonNode, ComparisonNode)
     */
    public void process(final ComparisonDocument leftDocument,
                        final ComparisonDocument rightDocument,
                        final ComparisonNode leftNode,
                        final ComparisonNode rightNode) {
        // No scoring happens here. The two nodes always become partners, then their non-label
        // element children are matched recursively with the default algorithms.
        setPartners(leftNode, rightNode, fDefaultNodeType);
    }
}
