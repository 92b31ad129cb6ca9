package com.mathworks.toolbox.rptgenxmlcomp.pattern.step;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

/**
 * Performs a processing step on a pair of nodes based on the rptgen-comparison format
 */
public interface ProcessingStep
{
    /**
     * @return the name of this processingStep
     */
    String getName();

    /**
     * preform a processing step with. If a node is considered matched, then partner links
     * should be set. Some time also cleanup may need to be considered
     * @param leftDocument the document that left node is in
     * @param rightDocument the document that right node is in
     * @param leftNode the parent node to consider
     * @param rightNode the parent node to consider
     */
    void process(ComparisonDocument leftDocument,
                 ComparisonDocument rightDocument,
                 ComparisonNode leftNode,
                 ComparisonNode rightNode);
}
