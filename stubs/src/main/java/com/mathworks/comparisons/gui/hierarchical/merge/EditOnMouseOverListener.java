/*
 * Stand-in for the host comparison tool's hover editing (com.mathworks.comparisons.gui.hierarchical.merge.
 * EditOnMouseOverListener): when the mouse moves over an editable cell of the given columns, the table
 * starts editing it (a merge button cell shows its button under the mouse).
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.JTable;

import org.apache.commons.lang.math.IntRange;

public class EditOnMouseOverListener extends MouseMotionAdapter {
    private final JTable fTable;
    private final IntRange fColumns;

    public EditOnMouseOverListener(JTable table, IntRange columns) {
        fTable = table;
        fColumns = columns;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        int row = fTable.rowAtPoint(e.getPoint());
        int column = fTable.columnAtPoint(e.getPoint());
        if (row < 0 || column < 0 || !fColumns.containsInteger(column)) {
            return;
        }
        if (fTable.isEditing() && fTable.getEditingRow() == row && fTable.getEditingColumn() == column) {
            return;
        }
        if (fTable.isCellEditable(row, column)) {
            fTable.editCellAt(row, column);
        }
    }
}
