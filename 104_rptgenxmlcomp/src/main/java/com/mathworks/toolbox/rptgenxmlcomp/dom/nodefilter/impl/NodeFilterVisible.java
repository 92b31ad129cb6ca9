package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Filter to ensure that only visible content is returned.
 */
public class NodeFilterVisible implements NodeFilter {

    /** 
     * {@inheritDoc}
     */
    public short acceptNode(Node nodeArg) {
        // Handle Elements and attributes only.
        switch(nodeArg.getNodeType()) {
            // Elements must be ComparisonNode instances or the cast fails.
            case Node.ELEMENT_NODE :
                // Return SHOW_SELF (accept) if self is visible
                if(((ComparisonNode) nodeArg).hasVisibilityState(ComparisonNode.VisibilityState.SELF)) {
                    return FILTER_ACCEPT;
                }

                // Skipping hides this element but still lets a TreeWalker descend to its visible
                // children.
                if (((ComparisonNode) nodeArg).hasVisibilityState(ComparisonNode.VisibilityState.DESCENDANT)) {
                    // Return SHOW_DESCENDANTS (skip self but accept descendants) if any descendants are visible
                    return FILTER_SKIP;
                }

                // All descendent elements will invisible - even if they are edited
                return FILTER_REJECT;
            // Attributes have no descendant state, so the only outcomes are accept and reject;
            // every other node type throws below.
            case Node.ATTRIBUTE_NODE :
                // Return SHOW_SELF (accept) if self is visible
                if(((ComparisonAttribute) nodeArg).hasVisibilityState(ComparisonAttribute.VisibilityState.SELF)) {
                    return FILTER_ACCEPT;
                }
                
                // All Attribute nodes are descendents of their Element so if the Element is
                // invisible then its Atributes are also invisible - even if they are edited.
                return FILTER_REJECT;
        }
     
        // This is a programming error - filter all other Node types
        throw new UnsupportedOperationException();
    }
}
