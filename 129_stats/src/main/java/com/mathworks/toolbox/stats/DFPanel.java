package com.mathworks.toolbox.stats;

import com.mathworks.mwswing.MJPanel;

import java.awt.LayoutManager;

/**
 * The panel that the distribution fitting dialogs build their sections from.
 */
class DFPanel extends MJPanel {

    DFPanel() {
    }

    DFPanel(LayoutManager layout) {
        super(layout);
    }
}
