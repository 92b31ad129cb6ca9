/*
 * Wraps a CellTable in an AbstractTypedEditor titled with the table's variable name and forwards
 * the Enter-key motion settings to the table. When the panel is shown, it gives the table an
 * initial selection.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class CellPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {
    private CellTable fCellTable;

    public CellPanel(CellTable table) {
        super(table, table.getVariableName());
        fCellTable = table;
    }

    public void setMotionOnEnter(boolean value) {
        fCellTable.setMotionOnEnter(value);
    }

    public boolean isMotionOnEnter() {
        return fCellTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(int value) {
        fCellTable.setMotionOnEnterDirection(value);
    }

    public int getMotionOnEnterDirection() {
        return fCellTable.getMotionOnEnterDirection();
    }

    // Selects the cell at 0, 0 if nothing is selected yet.
    public void addNotify() {
        super.addNotify();

        // The row and column selections are checked separately; if either is empty, both are
        // reset, so exactly cell (0,0) is selected rather than a whole row or column.
        if (fCellTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
            fCellTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fCellTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fCellTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
}
