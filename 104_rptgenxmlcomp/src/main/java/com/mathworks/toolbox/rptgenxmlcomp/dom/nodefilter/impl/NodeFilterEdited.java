package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Filter to ensure that only edited content is returned.
 */
public class NodeFilterEdited implements NodeFilter {

    /** 
     * {@inheritDoc}
     */
    public short acceptNode(Node nodeArg) {
        // Handle Elements only. This method assumes that all pretty printing text
        // has been filtered out in the LSParser.
        if(nodeArg.getNodeType() == Node.ELEMENT_NODE) {
            // Assumes the DOM is built of ComparisonNode objects; any other element class fails
            // with ClassCastException.
            ComparisonNode compNode = (ComparisonNode) nodeArg;
            // Accept the Node if it or any of it's descendants are edited
            if(compNode.hasEditType(ComparisonNode.CompositeEditType.SELF_OR_DESCENDANT)) {
                return FILTER_ACCEPT;
            }            

            // Rejecting drops the whole subtree, which loses nothing because no descendant is
            // edited either.
            return FILTER_REJECT;
        }
     
        // This is a programming error - filter all other Node types
        throw new UnsupportedOperationException();
    }
}
