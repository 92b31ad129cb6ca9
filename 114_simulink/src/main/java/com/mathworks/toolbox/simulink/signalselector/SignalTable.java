package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.MWTable;

import java.awt.Point;

/** The selector's list view: its signals laid out in cells. */
class SignalTable extends MWTable {

    /** True when the point lies on a cell that holds a signal. */
    public boolean isContent(int x, int y) {
        Point cell = findCell(x, y);
        return cell != null && cell.y >= 0 && cell.x >= 0 && cell.y < getData().getHeight()
                && cell.x < getData().getWidth() && getCellData(cell.y, cell.x) != null;
    }
}
