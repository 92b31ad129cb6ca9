/*
 * Tree node that holds a display name, a BrowserTreeNode peer, an optional icon loaded from a
 * class-path resource, and a tooltip that can be set; BrowserTreeCellRenderer reads the icon and
 * tooltip when it draws the row.
 */
package com.mathworks.toolbox.testmeas.browser;

import com.mathworks.toolbox.testmeas.uddi.browser.BrowserTreeNode;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class BrowserTreeNodePeer extends DefaultMutableTreeNode
{
    private BrowserTreeNode fMatlabPeer;
    private ImageIcon       fIcon;
    /**
     * Stays null until setToolTipText is called, so a new node has no tooltip.
     */
    private String          fTooltip = null;

    public BrowserTreeNodePeer(String theName, BrowserTreeNode theMatlabPeer, boolean theLeafFlag, String theIconName)
    {
        // The leaf flag is inverted into allowsChildren, so a leaf node cannot accept children.
        super(theName, !theLeafFlag);
        setMatlabPeer(theMatlabPeer);

        fIcon = null;
        if (theIconName != null)
        {
            try
            {
                // A name without a leading slash resolves relative to this class's package; a
                // missing resource gives a null URL, the ImageIcon constructor throws, and fIcon
                // stays null.
                fIcon = new ImageIcon(BrowserTreeNodePeer.class.getResource(theIconName));
            } 
            catch (Exception exc)
            {
                // no need to panic if we can't load the icon
            }
        } 
    }
    
    public BrowserTreeNode getMatlabPeer()
    { return fMatlabPeer; }
    
    public void setMatlabPeer(BrowserTreeNode theMatlabPeer)
    { fMatlabPeer = theMatlabPeer; }

    public ImageIcon getIcon()
    { return fIcon; }
    
    public void setToolTipText(String theTip) 
    { fTooltip = theTip; }
    
    public String getToolTipText() 
    {  return fTooltip; }
}
