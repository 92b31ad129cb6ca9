package com.mathworks.toolbox.testmeas.browser;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The browser's tree of one client's nodes.
 */
public class TreeView extends JTree {

    public TreeView(BrowserTreeNode root) {
        super(new DefaultTreeModel(root));
        setName("TreeView");
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    protected DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) getModel();
    }

    /** Puts parent and its children under the root, and shows them. */
    public void addParentandChildNodes(BrowserTreeNode parent, BrowserTreeNode[] children) {
        BrowserTreeNode root = (BrowserTreeNode) getModel().getRoot();
        if (parent != null && parent != root && parent.getParent() == null) {
            root.add(parent);
        }
        BrowserTreeNode under = parent == null ? root : parent;
        if (children != null) {
            for (BrowserTreeNode child : children) {
                if (child.getParent() != under) {
                    under.add(child);
                }
            }
        }
        getTreeModel().reload();
        expandPath(new TreePath(under.getPath()));
    }

    /** Selects the first node shown and returns it. */
    public BrowserTreeNode selectFirstNode() {
        setSelectionRow(0);
        return (BrowserTreeNode) getSelectionPath().getLastPathComponent();
    }

    public BrowserTreeNode[] getAllNodesSelected() {
        TreePath[] paths = getSelectionPaths();
        if (paths == null) {
            return new BrowserTreeNode[0];
        }
        BrowserTreeNode[] nodes = new BrowserTreeNode[paths.length];
        for (int i = 0; i < paths.length; i++) {
            nodes[i] = (BrowserTreeNode) paths[i].getLastPathComponent();
        }
        return nodes;
    }

    public void collapseAll() {
        // From the bottom up, so each row index is still valid; the root's row stays open.
        for (int row = getRowCount() - 1; row > 0; row--) {
            collapseRow(row);
        }
    }

    public void expandAll() {
        // Rows grow as they open, so the count is read again each time.
        for (int row = 0; row < getRowCount(); row++) {
            expandRow(row);
        }
    }

    public void cleanup() {
        clearSelection();
    }
}
