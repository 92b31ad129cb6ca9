/*
 * Renders each tree row with the default Swing label, then puts on it the icon and tooltip stored
 * in the row's BrowserTreeNodePeer.
 */
package com.mathworks.toolbox.testmeas.browser;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BrowserTreeCellRenderer extends DefaultTreeCellRenderer
{
    public BrowserTreeCellRenderer()
    { super(); }
    
    public Component getTreeCellRendererComponent(JTree theTree, 
                                                  Object theValue, 
                                                  boolean theIsSelected, 
                                                  boolean theIsExpanded, 
                                                  boolean theIsLeaf, 
                                                  int theRow, 
                                                  boolean theHasFocus)
    {
        // The cast holds because DefaultTreeCellRenderer returns itself as the component, so the
        // same renderer is reconfigured for every row.
        BrowserTreeCellRenderer aThis = (BrowserTreeCellRenderer) super.getTreeCellRendererComponent(theTree,theValue,theIsSelected,theIsExpanded,theIsLeaf,theRow,theHasFocus);

        // Every value in the tree must be a BrowserTreeNodePeer, or this cast throws
        // ClassCastException.
        ImageIcon anIcon = ((BrowserTreeNodePeer) theValue).getIcon();
        // With no icon, the default leaf or folder icon set by the superclass stays.
        if (anIcon != null)
            aThis.setIcon(anIcon);
        aThis.setIconTextGap(8);
        aThis.setToolTipText(((BrowserTreeNodePeer) theValue).getToolTipText());

        return aThis;
    }
}
