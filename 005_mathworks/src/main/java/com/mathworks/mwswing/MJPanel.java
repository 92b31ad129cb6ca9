package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A replacement for the Swing version, which sets specific MATLAB GUI look and feel settings.
 *
 */

public class MJPanel extends JPanel
{
    public MJPanel()
    {
        super();
    }

    public MJPanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
    }

    public MJPanel(LayoutManager layout)
    {
        super(layout);
    }

    public MJPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
    }

    /**
     * Every border, from any caller, passes through BorderUtils.correctEtchedIfHighContrast before
     * it is stored.
     */
    public void setBorder(Border border)
    {
        super.setBorder(BorderUtils.correctEtchedIfHighContrast(this, border));
    }
}
