/*
 * Lays out its children in one row or one column with GridLayout, leaving the given gap between
 * cells along that line and none across it.
 */
package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwswing.MJPanel;

import java.awt.GridLayout;

/**
 * Convenience panel class for easier creation of a GridLayoutManger oriented
 * Panel.
 * 
 * 
 */
class GridPanel extends MJPanel {

    static final int VERTICAL = 0;
    static final int HORIZONTAL = 1;

    protected GridPanel(int orientation, int separation) {
        GridLayout gl;
        // Any orientation other than VERTICAL, including an unknown value, gets the one-row
        // layout.
        if (orientation == VERTICAL) {
            gl = new GridLayout(0, 1);
            gl.setVgap(separation);
            gl.setHgap(0);
            setLayout(gl);
        } else {
            gl = new GridLayout(1, 0);
            gl.setHgap(separation);
            gl.setVgap(0);
            setLayout(gl);
        }
    }

}
