/*
 * Renders each row of a tree of HierarchicalNodeJTreeNode values as the default Swing label, but
 * with an icon from the IconProducer chosen for the row's model node. Each call first copies the
 * tree's own background and foreground into the non-selection colours, so unselected rows follow
 * the tree's look.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class HierarchicalNodeJTreeCellRenderer extends DefaultTreeCellRenderer
{
    private final IconProducer fIconProducer;

    public HierarchicalNodeJTreeCellRenderer(IconProducer iconProducer)
    {
        fIconProducer = iconProducer;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus)
    {
        setBackgroundNonSelectionColor(tree.getBackground());
        setTextNonSelectionColor(tree.getForeground());
        // The text comes from the superclass, which uses the value's toString, which is the model
        // node's name.
        final JLabel treeCellRendererComponent = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded,
                                                                                             leaf, row, hasFocus);
        // The cast requires every value in the tree to be a HierarchicalNodeJTreeNode.
        treeCellRendererComponent.setIcon(getIconFor((HierarchicalNodeJTreeNode) value));
        // Clearing the preferred size makes the label compute its size from the icon and text just
        // set.
        treeCellRendererComponent.setPreferredSize(null);
        
        return treeCellRendererComponent;
    }

    private Icon getIconFor(HierarchicalNodeJTreeNode value)
    {
        return fIconProducer.convert(value.getNode());
    }

}
