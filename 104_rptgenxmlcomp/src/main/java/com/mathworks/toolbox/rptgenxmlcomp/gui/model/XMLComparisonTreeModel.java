package com.mathworks.toolbox.rptgenxmlcomp.gui.model;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;

import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * Simple convenience extension to {@link TreeModel}
 */
public interface XMLComparisonTreeModel extends TreeModel{
    /**
     * Get the list of nodes in the model.
     * @return the nodes of this tree model.
     */
    List<LightweightNode> getNodeList();

    /**
     * Reload this tree model.
     */
    void reload();

    /**
     * Sets the tree which this model should represent.
     * @param tree the tree for this model (not null).
     */
    void setTree(Tree tree);
}
