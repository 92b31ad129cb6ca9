package com.mathworks.toolbox.rptgenxmlcomp.gui.model;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import org.apache.commons.lang.Validate;

/**
 * Utility for TreeModel operations.
 */
public class TreeModelUtils {
    /**
     * Static methods only, so instantiation is prevented.
     */
    private TreeModelUtils() {
    }

    /**
     * Get the TreePath for the given node.
     * @param node the node.
     * @return the path for the given node.
     */
    public static TreePath getTreePathForNode(final LightweightNode node) {
        // A null node throws IllegalArgumentException.
        Validate.notNull(node);

        final List<LightweightNode> nodePath = new ArrayList<LightweightNode>();
        LightweightNode thisNode = node;
        do {
            nodePath.add(thisNode);
            thisNode = thisNode.getParent();

        } while(thisNode != null);
        // Nodes are collected from the node up to the root, then reversed. For c under b under a:
        // [c, b, a] becomes [a, b, c].
        Collections.reverse(nodePath);
        return new TreePath(nodePath.toArray());
    }

}
