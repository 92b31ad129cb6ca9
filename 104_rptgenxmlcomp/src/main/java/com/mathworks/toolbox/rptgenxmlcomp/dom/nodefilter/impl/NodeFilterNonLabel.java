package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * This filter rejects all nodes which are part of the processing sequence.
 */
public class NodeFilterNonLabel implements NodeFilter {

    /** 
     * {@inheritDoc}
     */
    public short acceptNode(Node nodeArg) {
        // Handle Elements only.
        if(nodeArg.getNodeType() == Node.ELEMENT_NODE) {
            // Do not accept it if the Node is in the processing sequence
            if(((ComparisonNode) nodeArg).isInProcessingSequence()) {
                // In a TreeWalker this also removes every descendant; a NodeIterator treats it
                // like a skip.
                return FILTER_REJECT;
            }
            // Elements outside the processing sequence are kept; whatToShow must limit this filter
            // to elements, since other types throw below.
            return FILTER_ACCEPT;
        }
     
        // This is a programming error - filter all other Node types
        throw new UnsupportedOperationException();
    }
}
