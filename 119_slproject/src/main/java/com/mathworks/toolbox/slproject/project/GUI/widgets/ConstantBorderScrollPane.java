package com.mathworks.toolbox.slproject.project.GUI.widgets;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;

import java.awt.Component;

import javax.swing.border.Border;

/**
 * Scroll pane that forces a given border; later attempts to change the
 * border are ignored.
 */
public class ConstantBorderScrollPane
    extends MJScrollPane
{
	/**
     * Create a new scroll pane with a default separator border.
	 * @param view component
	 */
    public ConstantBorderScrollPane(Component view)
    {
        this(view, new SeparatorBorder());
    }

    /**
     * Create a new scroll pane with specified border.
     *
     * @param pView     child component
     * @param pBorder   border for pane
     */
    public ConstantBorderScrollPane(Component pView, Border pBorder)
    {
        super(pView);

        // This calls the superclass setter directly, because this class's own setBorder ignores
        // every call, including any made later by Swing.
        super.setBorder(pBorder);
    }

    /**
     * Override to replace normal setter with empty stub.
     * 
     * @param    pBorder    new border (ignored)
     */
    public void setBorder(Border pBorder)
    {
    }
}
