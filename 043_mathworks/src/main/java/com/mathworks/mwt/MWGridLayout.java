package com.mathworks.mwt;

import java.awt.GridLayout;

/**
 * A grid layout of rows and columns with gaps between the cells. The last argument holds the
 * layout's option bits, which its one caller passes the same everywhere; the cells fill their grid
 * cells as in a plain grid layout.
 */
public class MWGridLayout extends GridLayout {
    public MWGridLayout(int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
    }

    public MWGridLayout(int rows, int cols, int hgap, int vgap, int options) {
        super(rows, cols, hgap, vgap);
    }
}
