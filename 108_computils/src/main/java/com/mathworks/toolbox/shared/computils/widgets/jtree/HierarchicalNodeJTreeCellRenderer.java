/*
 * Renders each row of a tree of HierarchicalNodeJTreeNode values as the standard Swing label. The
 * label's text comes from the node's toString, and its icon is supplied by an IconProducer for the
 * wrapped hierarchical node.
 */
package com.mathworks.toolbox.shared.computils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Concrete tree cell renderer to display a HierarchicalNode
 */
public class HierarchicalNodeJTreeCellRenderer extends DefaultTreeCellRenderer {

    private final IconProducer fIconProducer;

    /**
     * Constructor.
     *
     * @param iconProducer converter between hierarchical tree node and an icon.
     */
    public HierarchicalNodeJTreeCellRenderer(final IconProducer iconProducer) {
        this.fIconProducer = iconProducer;
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        // Set on every call so that unselected rows follow the tree's current colours rather than
        // the renderer's defaults.
        this.setBackgroundNonSelectionColor(tree.getBackground());
        this.setTextNonSelectionColor(tree.getForeground());
        final JLabel item = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Replaces the leaf or folder icon the superclass chose. A value that is not a
        // HierarchicalNodeJTreeNode fails with ClassCastException here.
        item.setIcon(getIconFor((HierarchicalNodeJTreeNode) value));
        return item;
    }

    private Icon getIconFor(HierarchicalNodeJTreeNode value) {
        return fIconProducer.convert(value.getNode());
    }
}
