package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.impl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.LSParserFilter;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Parser filter which lets a user supplied {@link NodeFilter} decide whether
 * whitespace text nodes are kept.
 */
public class LSFilterComparisonDocument implements LSParserFilter {
    /**
     * May be null, in which case every text node is accepted unchanged.
     */
    private final NodeFilter fWhiteSpaceNodeFilter;

    public LSFilterComparisonDocument(NodeFilter whiteSpaceFilter) {
        fWhiteSpaceNodeFilter = whiteSpaceFilter;
    }

    /**
     * {@inheritDoc}
     */
    public short startElement(Element elementArg) {
        // Every element is kept, so its child text nodes still reach acceptNode.
        return FILTER_ACCEPT;
    }

    /**
     * {@inheritDoc}
     */
    public short acceptNode(Node nodeArg) {
        // Parser should only be showing all text nodes to this filter
        assert nodeArg.getNodeType() == Node.TEXT_NODE : "Parser should only be showing Text nodes";

        // A blank text node gets the verdict the user filter gives its parent element, so one rule
        // per element keeps or drops all blank text inside it; trim also counts an empty text node
        // as blank.
        if(fWhiteSpaceNodeFilter != null) {
            // Ask the user filter if a 'whitespace text node' should be accepted.
            // A whitespace text node is a text node which has no visible characters.
            // White space filter can filter these out on either the parent Element
            // it is a child of or individually.

            // Don't filter out any nodes which are not whitespace text nodes
            if(nodeArg.getTextContent().trim().isEmpty()) {
                // This is a whitespace text node - allow the NodeFilter to determine if it is accepted or not
                return fWhiteSpaceNodeFilter.acceptNode(nodeArg.getParentNode());
            }
        }

        // Didn't filter the node so it is must be accepted
        return NodeFilter.FILTER_ACCEPT;
    }

    /**
     * {@inheritDoc}
     */
    public int getWhatToShow() {
        // Only text nodes are passed to acceptNode; the assertion there depends on this mask.
        return NodeFilter.SHOW_TEXT;
    }

}
