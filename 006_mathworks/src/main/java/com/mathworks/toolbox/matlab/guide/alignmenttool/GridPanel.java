package com.mathworks.toolbox.matlab.guide.alignmenttool;

import com.mathworks.mwt.MWPanel;

import java.awt.GridLayout;

/**
 * Grid layout with configurable inter-component gap in one direction.
 *
 */
class GridPanel extends MWPanel {

    /**
     * Any direction value other than VERTICAL gives a horizontal layout.
     */
    static final int VERTICAL   = 0;
    static final int HORIZONTAL = 1;

    //---------------------------------------------------------------------------
    /**
     * Constructor for GridPanel
     */
    protected GridPanel(
        int direction, 
        int gap
        ) 
    {
        // VERTICAL gives one column with any number of rows and a gap between rows only. Otherwise
        // there is one row with a gap between columns only.
        if (direction == VERTICAL) {
            GridLayout grid = new GridLayout(0,1);
            grid.setVgap(gap);
            grid.setHgap(0);
            setLayout(grid);
        } else {
            GridLayout grid = new GridLayout(1,0);
            grid.setHgap(gap);
            grid.setVgap(0);
            setLayout(grid);
        } //end if
    } //constructor

} //class GridPanel
