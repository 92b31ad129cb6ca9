package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;

/**
 * An empty panel that only takes room: its preferred size is the width and height it is given,
 * so the dialogs use it as a spacer in their border layouts.
 */
public class FillPanel extends MJPanel {

    public FillPanel(int width, int height) {
        setPreferredSize(new Dimension(width, height));
    }
}
