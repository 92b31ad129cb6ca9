package com.mathworks.mwswing.desk;

import javax.swing.JMenu;

/**
 * Identifies a menu as one destined for omission.
 * Use the tag to omit a specific desktop menu.
 */
public class DTMenuOmission extends JMenu
{
    public DTMenuOmission()
    {
	super();
    }

    /**
     * The menu has no action, so the tag is stored as a client property, where
     * DTMenuMergeTag.getTag(JMenuItem) finds it.
     */
    public DTMenuOmission(DTMenuMergeTag tag)
    {
	super();
	putClientProperty(DTMenuMergeTag.KEY, tag);
    }

    public DTMenuMergeTag getTag()
    {
	return (DTMenuMergeTag)getClientProperty(DTMenuMergeTag.KEY);
    }
}
