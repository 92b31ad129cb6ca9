/*
 * Finds a left and a right node by UUID and supplies them as the lookup hooks of NodeMatcher,
 * whose apply then locks the two nodes together. Each lookup walks every element of the given
 * document from its root element and returns the first node whose id matches, or null when none
 * does. Both ids are fixed at construction and reused on every lookup.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.match;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonDocument;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Matcher for nodes matched by {@link UUID}.
 */
public class IdNodeMatcher extends NodeMatcher {
    private final UUID fLeftNodeId;  
    private final UUID fRightNodeId; 
    
    /**
     * Constructor.
     * 
     * @param leftNodeId  must not be null
     * @param rightNodeId must not be null
     */
    public IdNodeMatcher(UUID leftNodeId, UUID rightNodeId) {
        // A null id fails here with an IllegalArgumentException, before any lookup could run.
        Validate.notNull(leftNodeId);
        Validate.notNull(rightNodeId);
        fLeftNodeId = leftNodeId;
        fRightNodeId = rightNodeId;
    }

    @Override
    protected ComparisonNode getLeftNode(ComparisonDocument document) {
        return getNodeById(document, fLeftNodeId);
    }

    @Override
    protected ComparisonNode getRightNode(ComparisonDocument document) {
        return getNodeById(document, fRightNodeId);
    }
    
    /**
     * Linear scan over all elements, repeated on every call with no caching, so NodeMatcher.apply
     * scans each document twice: once in isApplicable and once in apply. Every element the
     * iterator yields must be a ComparisonNode, or the cast throws ClassCastException.
     */
    private static ComparisonNode getNodeById(ComparisonDocument document, UUID nodeId) {
        NodeIterator iterator = getNodeIterator(document);
        ComparisonNode currentNode = (ComparisonNode) iterator.nextNode();
        while (currentNode != null) {
            if (currentNode.getId().equals(nodeId)) {
                return currentNode;
            } 
            currentNode = (ComparisonNode) iterator.nextNode();
        }
        return null;
    }
    
    /**
     * The final argument true expands entity references. The root passed here is the document
     * element, so the walk includes it.
     */
    private static NodeIterator getNodeIterator(ComparisonDocument doc) {
        return doc.createNodeIterator(
                doc.getDocumentElement(), 
                NodeFilter.SHOW_ELEMENT, 
                null, 
                true);
    }

}
