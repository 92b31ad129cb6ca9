package com.mathworks.toolbox.rptgenxmlcomp.pattern.step;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.ComparisonNodeType;

import java.util.List;

/**
 * A processing step that is used to perform nodetype matching within two nodes.
 */
public class LabelProcessingStep extends MatchingProcessingStep
{
    /**
     * The name passed to the base class and returned by getName.
     */
    public static final String NAME = "LABEL";
    private final ComparisonNodeType fNodeType;

    /**
     * Construct a new LabelProcessingStep
     * @param builder Builder for the construction of the Matching Processing Step
     * @param nodeType The nodetype used to set the partner.
     */
    public LabelProcessingStep(final MatchingProcessingStepBuilder builder, final ComparisonNodeType nodeType) {
        super(NAME, builder);
        fNodeType = nodeType;
    }

    /**
     * Matches the nodes of each subtype of the node type found below the two nodes.
     * @see ProcessingStep#process(ComparisonDocument, ComparisonDocument, ComparisonNode, ComparisonNode)
     */
    public void process(final ComparisonDocument leftDocument,
                        final ComparisonDocument rightDocument,
                        final ComparisonNode leftNode,
                        final ComparisonNode rightNode) {
        // Each subtype is matched on its own, so nodes pair only with nodes of the same subtype
        // found under the two parents.
        for (final SubTypeID subTypeID : fNodeType.getSubTypeIDs()) {
            final List<ComparisonNode> leftNodes = getSubTypeList(leftDocument, leftNode, subTypeID);
            final List<ComparisonNode> rightNodes = getSubTypeList(rightDocument, rightNode, subTypeID);

            // The match count is not needed here; partners are set inside matchLists.
            matchLists(leftNodes, rightNodes, fNodeType);
            // Cleared after every subtype, so the node type's cache holds entries for at most one
            // subtype's lists at a time.
            fNodeType.clearCache();
        }
    }

    public ComparisonNodeType getNodeType() {
        return fNodeType;
    }
}
