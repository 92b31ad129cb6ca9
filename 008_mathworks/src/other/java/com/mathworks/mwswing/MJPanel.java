/*
 * A JPanel whose constructors hand every argument straight to the superclass, and whose setBorder
 * passes each border through BorderUtils.correctEtchedIfHighContrast before installing it, so
 * borders set later go through the same correction.
 */
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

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

    public void setBorder(Border border)
    {
        super.setBorder(BorderUtils.correctEtchedIfHighContrast(this, border));
    }
}
