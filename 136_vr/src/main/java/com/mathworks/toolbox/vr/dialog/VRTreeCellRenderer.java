/*
 * Draws each VRTree row from its VRTreeItem: node items get labels controlled by the node-type
 * flag, all other items by the field-type flag, and the icon follows the tree's enabled state.
 */
package com.mathworks.toolbox.vr.dialog;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class VRTreeCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(JTree aTree, 
                                                  Object aValue, 
                                                  boolean aIsSelected, 
                                                  boolean aIsExpanded, 
                                                  boolean aIsLeaf, int aRow, 
                                                  boolean aHasFocus)
    {
        VRTreeItem item = (VRTreeItem)aValue;
        VRTree tree = (VRTree)aTree;

        setText(item.getLabel(aValue instanceof VRTreeItemNode ? 
                              tree.getShowNodeTypes() : 
                              tree.getShowFieldTypes()));
        setSize(getPreferredSize());
        setForeground(aIsSelected ? getTextSelectionColor() : getTextNonSelectionColor());
        setBackgroundNonSelectionColor(tree.getBackground());

        boolean enabled = tree.isEnabled();
        ImageIcon icon = item.getIcon(enabled);

        // A disabled label paints its disabled icon, so the item's icon for that state goes there,
        // and setEnabled below decides which one shows.
        if (enabled)
            setIcon(icon);
        else
            setDisabledIcon(icon);

        setEnabled(enabled);
        setComponentOrientation(tree.getComponentOrientation());
        // Sets the inherited selected flag, which DefaultTreeCellRenderer uses to paint the
        // selection background; this one renderer object is reused for every row.
        this.selected = aIsSelected;
        
        return this;
    }
}
