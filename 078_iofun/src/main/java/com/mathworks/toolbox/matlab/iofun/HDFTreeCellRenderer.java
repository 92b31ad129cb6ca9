package com.mathworks.toolbox.matlab.iofun;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Shows each node of the HDF trees by its name, with its type as tool tip. */
public class HDFTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof DataNode) {
            setToolTipText(((DataNode) value).getType());
        }
        return this;
    }
}
