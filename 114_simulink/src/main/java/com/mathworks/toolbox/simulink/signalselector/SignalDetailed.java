package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.MWListbox;

import java.awt.Point;

/** The selector's detailed view: one signal a row, with its path and test point columns. */
class SignalDetailed extends MWListbox {

    /** True when the point lies on a row that holds a signal. */
    public boolean isContent(int x, int y) {
        Point cell = findCell(x, y);
        return cell != null && cell.y >= 0 && cell.y < getData().getHeight()
                && getCellData(cell.y, 0) != null;
    }
}
