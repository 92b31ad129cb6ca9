package com.mathworks.toolbox.reqmgt.ui;

/**
 * This class is the interface for defining Tree data models.
 */
public interface TreeModelInterface {

    /**
     * Populates a node (one of the leafs in the tree) with child nodes.
     */
    public void populateNode(TreeNode node, Tree tree);

    /**
     * Reload root is called by Tree when the reload(TreeNode n) method is invoked
     * on the node with id 0.
     */
    public void reloadRoot(TreeNode node);

    /**
     * Renders the local copy of the model with changes since the last time that
     * populateNode() was invoked.
     */
    public TreeNode renderCell(TreeNode node, Tree tree);

} // end TreeModelInterface
