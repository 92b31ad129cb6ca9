/*
 * Renders tree nodes with one reused label. Leaves get block.gif and other nodes get
 * modelnode.gif; both icons are loaded once, in the constructor, from the class's resources
 * folder. Selected rows have a black background with highlight text, others white with normal
 * text. The label shows the node's toString, or nothing for null.
 */
package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

class SfunBuilderTreeCellRenderer
    extends MJLabel
    implements TreeCellRenderer
{
    ImageIcon nodeIcon;
    ImageIcon childIcon;

    public SfunBuilderTreeCellRenderer()
    {
        // The label is made opaque so the per-row background colour is actually painted.
        setOpaque(true);
        nodeIcon = new ImageIcon(Toolkit.getDefaultToolkit().
                                    getImage(this.getClass().getResource("resources/modelnode.gif")));
        childIcon = new ImageIcon(Toolkit.getDefaultToolkit().
                                     getImage(this.getClass().getResource("resources/block.gif")));
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
        int row, boolean hasFocus)
    {

        if (leaf)
            setIcon(childIcon);
        else
            setIcon(nodeIcon);
        setBackground(selected ? Color.black : Color.white);
        setForeground(selected ? SystemColor.textHighlightText : SystemColor.textText);
        setText(value == null ? "" : value.toString());
        return this;
    }
}
