package com.mathworks.toolbox.curvefit;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Panel of the curve-fitting windows. freezeVertical keeps a section at its preferred height, so
 * that only the sections left unfrozen take a window's extra height.
 */
class CFPanel extends MJPanel {

    CFPanel() {
        super();
    }

    CFPanel(LayoutManager layout) {
        super(layout);
    }

    void freezeVertical() {
        setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
    }
}
