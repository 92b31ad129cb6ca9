package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.Table;

import java.awt.event.MouseEvent;

/**
 * Draws a signal (DataCheckbox) cell of the selector's views as a check box, or a radio button in
 * single selection, with its name. Clicks are the selector's: its mouse listener checks or unchecks
 * the signal through the engine, so the cell does not toggle the box itself.
 */
class CellRenderer extends CellMWCheckbox {

    public CellRenderer(Table table, SignalSelector selector) {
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
