package com.mathworks.toolbox.coder.wfa.files;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Collapsing and expanding whole trees through the expansion state manager. */
class TreeExpansionStateManagerTest {

    @Test
    void collapseAllLeavesNoNestedNodeExpanded() throws Exception {
        final boolean[] expanded = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            final DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
            final DefaultMutableTreeNode folder = new DefaultMutableTreeNode("folder");
            final DefaultMutableTreeNode inner = new DefaultMutableTreeNode("inner");
            root.add(folder);
            folder.add(inner);
            inner.add(new DefaultMutableTreeNode("leaf"));
            final JTree tree = new JTree(new DefaultTreeModel(root));
            final TreeExpansionStateManager manager = new TreeExpansionStateManager(tree);
            final TreePath innerPath = new TreePath(new Object[]{root, folder, inner});
            tree.expandPath(innerPath);

            manager.collapseAll();
            expanded[0] = tree.isExpanded(new TreePath(root));
            expanded[1] = tree.isExpanded(innerPath);
        });
        assertFalse(expanded[0]);
        assertFalse(expanded[1]);
    }
}
