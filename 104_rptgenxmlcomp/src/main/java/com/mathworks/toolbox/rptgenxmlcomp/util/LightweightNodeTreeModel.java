package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.comparisons.difference.TreeModel;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.Collections;
import java.util.List;

/**
 * The model that maps the Lightweight model to the Tree interface
 */
public class LightweightNodeTreeModel implements TreeModel<LightweightNode> {
    @Override
    public List<LightweightNode> getChildren(LightweightNode node) {
        // A null node is treated as a leaf, so tree walks need no null check of their own.
        return node == null ? Collections.<LightweightNode>emptyList() : node.getChildren();
    }
}
