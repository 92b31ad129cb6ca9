package com.mathworks.widgets.spreadsheet;

/**
 * Whether, and in which direction, the selection moves when Enter is pressed in a cell.
 */
public interface ISpreadsheetNavPrefControl {
    void setMotionOnEnter(boolean motionOnEnter);

    boolean isMotionOnEnter();

    void setMotionOnEnterDirection(int direction);

    int getMotionOnEnterDirection();
}
