package com.mathworks.toolbox.instrument.device.guiutil.midtool.table;

import javax.swing.table.AbstractTableModel;

/**
 * A table of the driver editor whose rows can be reordered: a subclass swaps two rows.
 */
public abstract class DriverTableModel extends AbstractTableModel {

    public abstract void exchangeRows(int row1, int row2);

    /**
     * Moves the row to the new index, kept within the table, and returns where it ends up.
     */
    public int moveRow(int row, int newRow) {
        newRow = Math.max(0, Math.min(newRow, getRowCount() - 1));
        for (int i = row; i < newRow; i++)
            exchangeRows(i, i + 1);
        for (int i = row; i > newRow; i--)
            exchangeRows(i, i - 1);
        return newRow;
    }
}
