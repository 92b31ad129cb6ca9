package com.mathworks.toolbox.rptgenxmlcomp.comparison.tree;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.util.List;

/**
 * A tree reached from a root node.
 */
public interface Tree {
    LightweightNode getRootNode();

    List<LightweightNode> getNodesInTree();
}
