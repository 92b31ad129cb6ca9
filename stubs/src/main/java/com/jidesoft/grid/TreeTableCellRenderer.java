package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TreeTableCellRenderer, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: the tree column's renderer: the column's own renderer, indented by the row's level in a panel that draws the expand handle.
 */
public class TreeTableCellRenderer implements TableCellRenderer {
    /** The panel that shows the handle and holds the actual renderer's component. */
    protected TreeExpandablePanel _cellRenderer;
    /** The column's own renderer. */
    protected TableCellRenderer _actualCellRenderer = new DefaultTableCellRenderer();

    public TreeTableCellRenderer() {
    }

    public TableCellRenderer getActualCellRenderer() {
        return _actualCellRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Component actual = _actualCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                row, column);
        if (_cellRenderer == null) {
            _cellRenderer = new TreeExpandablePanel(table);
        }
        Row node = table instanceof TreeTable ? ((TreeTable) table).getRowAt(row) : null;
        _cellRenderer.setup(node, actual, isSelected, hasFocus);
        return _cellRenderer;
    }
}
