package com.mathworks.toolbox.instrument.device.guiutil.midtool.table;

import com.mathworks.mwswing.MJTable;

import java.awt.Toolkit;

import javax.swing.table.TableModel;

/**
 * A table of the driver editor, with the selection checks its panel's buttons use.
 */
public class MIDTable extends MJTable {

    public MIDTable(TableModel model) {
        super(model);
    }

    public void stopEditing() {
        if (isEditing())
            getCellEditor().stopCellEditing();
    }

    public void ensureRowIsVisible(int row) {
        if (row >= 0)
            scrollRectToVisible(getCellRect(row, 0, true));
    }

    /**
     * True when rows are selected; else, when beep is true, the user hears so.
     */
    public boolean willDeleteBasedOnSelection(boolean beep) {
        if (getSelectedRowCount() > 0)
            return true;
        if (beep)
            Toolkit.getDefaultToolkit().beep();
        return false;
    }

    public int[] getMultipleRowSelctionIndices() {
        return getSelectedRows();
    }

    /**
     * Selects the row at the index, or the last row when the table has become shorter.
     */
    public void setSelectionBasedOnIndex(int index) {
        int row = Math.min(index, getRowCount() - 1);
        if (row >= 0)
            setRowSelectionInterval(row, row);
    }

    /**
     * True when one row is selected and it can move up (or down) a place.
     */
    public boolean willMoveRowBasedOnSelection(boolean up) {
        int row = getSelectedRow();
        boolean ok = getSelectedRowCount() == 1 && (up ? row > 0 : row < getRowCount() - 1);
        return ok;
    }
}
