/*
 * Panel with a caller-given layout and a titled border, used to frame groups of the dialog's
 * controls.
 */
package com.mathworks.toolbox.vr.dialog;

import com.mathworks.mwswing.MJPanel;

import java.awt.LayoutManager;

import javax.swing.BorderFactory;

public class VRGroupBox extends MJPanel
{
    VRGroupBox(String aTitle, LayoutManager aLayoutManager)
    {
        super(aLayoutManager);
        setBorder(BorderFactory.createTitledBorder(aTitle));
    }
}
