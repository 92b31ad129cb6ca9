/*
 * Turns a node into a slash-separated path made of the node names in its hierarchy.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;

import java.util.Stack;

/**
 * A generator for the XPath to a given XML node.
 */
public class XMLNodePathGenerator implements PrintableReportNodePathGenerator {
    /**
     * Forward slash divides hierarchy.
     */
    @Override
    public String getNodePath(LightweightNode node) {
        Stack<LightweightNode> hierarchy = LightweightNodeUtils.getNodeHierarchy(node);
        StringBuilder sb = new StringBuilder(0);
        // Each popped name gets a leading slash, so a stack that pops "a" then "b" gives "/a/b",
        // and an empty stack gives an empty string.
        while (!hierarchy.empty()) {
            sb.append('/');
            sb.append(hierarchy.pop().getName());
        }
        return sb.toString();
    }
}
