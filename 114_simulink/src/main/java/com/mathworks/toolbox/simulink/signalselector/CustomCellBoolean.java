package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.table.CellBoolean;
import com.mathworks.mwt.table.Table;

import java.awt.event.MouseEvent;

/**
 * The detailed view's test point column: shows the signal's test point state, which the selector
 * reads from the model and does not change, so clicks pass to the table's row selection.
 */
class CustomCellBoolean extends CellBoolean {

    public CustomCellBoolean(Table table) {
        super(table);
    }

    public boolean mousePressed(MouseEvent e, int row, int column, Object value) {
        return false;
    }

    public boolean mouseReleased(MouseEvent e, int row, int column, Object value) {
        return false;
    }

    public boolean mouseDragged(MouseEvent e, int row, int column, Object value) {
        return false;
    }
}
