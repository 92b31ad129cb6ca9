package com.jidesoft.grid;

import javax.swing.JTable;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TableUtils, which no registry
 * serves (jide-oss lacks the grid package). Called members only.
 */
public final class TableUtils {
    private TableUtils() {
    }

    /** Scrolls the table so that the row is shown. */
    public static void ensureRowVisible(JTable table, int row) {
        if (row >= 0 && row < table.getRowCount()) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }
}
