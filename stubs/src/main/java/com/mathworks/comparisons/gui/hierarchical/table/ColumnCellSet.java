/*
 * Stand-in for the host comparison tool's column cell set
 * (com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet): the renderer and editor of each
 * column of a difference table.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface ColumnCellSet {
    TableCellRenderer getCellRenderer(int column);

    TableCellEditor getCellEditor(int column);
}
