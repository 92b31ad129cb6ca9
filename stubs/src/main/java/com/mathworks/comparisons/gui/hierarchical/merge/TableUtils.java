/*
 * Stand-in for the host comparison tool's table sizing (com.mathworks.comparisons.gui.hierarchical.merge.
 * TableUtils): each row as tall as its tallest rendered cell, and the widest rendered cell of each column.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JTable;

public final class TableUtils {
    private TableUtils() {
    }

    /** Sets each row's height and returns each column's widest cell, by column index. */
    public static Map<Integer, Integer> setRowHeightsGetColumnWidths(JTable table) {
        Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            widths.put(column, 0);
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            int height = 1;
            for (int column = 0; column < table.getColumnCount(); column++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                height = Math.max(height, cell.getPreferredSize().height);
                widths.put(column, Math.max(widths.get(column), cell.getPreferredSize().width));
            }
            table.setRowHeight(row, height);
        }
        return widths;
    }
}
