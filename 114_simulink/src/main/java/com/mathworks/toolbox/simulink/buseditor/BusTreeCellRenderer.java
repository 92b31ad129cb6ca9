/*
 * Draws each bus tree node with the icon of its user object and shows bus-typed elements in blue,
 * or white when selected. The icon getters return null, which removes the default leaf, open and
 * closed icons.
 */
package com.mathworks.toolbox.simulink.buseditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Handles the displaying of various icons for bus objects. 
 */
class BusTreeCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value,
                        boolean sel, boolean expanded, boolean leaf, int row,
                        boolean hasFocus) {
      
        // The superclass call sets the text from the value's toString and applies the default
        // colours, so the icon and colour changes below must come after it.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                                                  hasFocus);
     
       
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object o = node.getUserObject();
    
        
            // A node with no user object keeps the default text and, because of the null getters,
            // shows no icon.
            if (o == null) return this;
            else if (o instanceof BusObject) setIcon( ((BusObject) o).getIcon());
            else if (o instanceof BusElement) {
                BusElement elem = (BusElement) o;
                setIcon (elem.getIcon());
                if (elem.getIsBus()) {
                    // Only bus-typed elements are recoloured; other elements keep the colours set
                    // by the superclass call.
                    if (sel) setForeground(Color.white);
                    else setForeground(Color.blue);
                }
            }
        }
       
        return this;
    }
 
    /**
     * Return null for leaf icon.
     * @return Null.
     */
    public Icon getLeafIcon() {
            // The superclass gets its default icons through these getters, so returning null
            // removes them.
            return null;
    }

    /**
     * Return null for open icon.
     * @return Null.
     */
    public Icon getOpenIcon() {
            return null;
    }

    /**
     * Return null for closed icon.
     * @return Null.
     */
    public Icon getClosedIcon() {
        return null;
    }

}
