/*
 * Shows a tree model in a Swing tree whose rows are drawn and edited by the check box aware
 * renderer and editor, and keeps the owning panel for them. Constructors taking a root wrap it in
 * a DefaultTreeModel, and those without a panel leave it null.
 */
package com.mathworks.toolbox.simulink.slvnv;

import com.mathworks.mwswing.MJTree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SlVerifyTree extends MJTree {
    SlVerifyPanel verifyPanel;

    public SlVerifyTree(TreeNode root) {
        this(new DefaultTreeModel(root), null);
    }
    public SlVerifyTree(TreeNode root, SlVerifyPanel verifyPanel) {
        this(new DefaultTreeModel(root), verifyPanel);
    }

    public SlVerifyTree(TreeModel model) { this(model, null); }
    /**
     * Expands this path, then recurses into each child from children(), which for a filtered
     * SlVerifyNode lists only the kept children; every node must be a DefaultMutableTreeNode.
     */
    public void expandRecursively(TreePath tp) {
        DefaultMutableTreeNode n = ((DefaultMutableTreeNode)tp.getLastPathComponent());
        Enumeration e  = n.children();
        expandPath(tp);
        while (e.hasMoreElements()) {
            expandRecursively(tp.pathByAddingChild(e.nextElement()));
        }
    }
    public SlVerifyTree(TreeModel model, SlVerifyPanel verifyPanel) {
        super(model);
        this.verifyPanel = verifyPanel;
        this.setCellRenderer(new SlVerifyTreeRenderer(this));
        this.setCellEditor(new SlVerifyTreeEditor(this));
        this.setEditable(true);
    }
    public SlVerifyPanel getVerifyPanel() { return verifyPanel;}
}
// local variables:
// java-continued-brace-offset: 0
// java-continued-statement-offset: 4
// java-brace-offset: 4
// java-brace-imaginary-offset: 0
// java-label-offset: -4
// java-offsets-indent: 55
// Local Variables:
// c-indent-level: 4
// c-brace-offset: 0
// c-continued-statement-offset: 4
// c-continued-brace-offset: 0
// indent-tabs-mode: nil
// tab-width: 4
// End:
