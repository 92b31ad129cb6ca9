package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.JideTable, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a JTable with a few helpers.
 */
public class JideTable extends JTable {
    private boolean _cellEditorManagerEnabled = true;
    private boolean _cellRendererManagerEnabled = true;
    private javax.swing.table.TableCellRenderer _defaultCellRenderer;
    private boolean _alwaysRequestFocusForEditor;

    public JideTable() {
    }

    public JideTable(TableModel model) {
        super(model);
    }

    public JideTable(TableModel model, javax.swing.table.TableColumnModel columns) {
        super(model, columns);
    }

    public JideTable(TableModel model, javax.swing.table.TableColumnModel columns, javax.swing.ListSelectionModel selection) {
        super(model, columns, selection);
    }

    /** Whether starting to edit a cell also gives its editor the focus. */
    public void setAlwaysRequestFocusForEditor(boolean always) {
        _alwaysRequestFocusForEditor = always;
    }

    @Override
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing && _alwaysRequestFocusForEditor && getEditorComponent() != null) {
            getEditorComponent().requestFocusInWindow();
        }
        return editing;
    }

    public Rectangle getEditorCellRect(int row, int column) {
        return getCellRect(row, column, false);
    }

    /** The renderer of the cells whose column has none of its own. */
    public void setDefaultCellRenderer(javax.swing.table.TableCellRenderer renderer) {
        _defaultCellRenderer = renderer;
    }

    @Override
    public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
        if (_defaultCellRenderer != null && getColumnModel().getColumn(column).getCellRenderer() == null) {
            return _defaultCellRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    public void setCellRendererManagerEnabled(boolean enabled) {
        _cellRendererManagerEnabled = enabled;
    }

    public void setCellEditorManagerEnabled(boolean enabled) {
        _cellEditorManagerEnabled = enabled;
    }

    public boolean isCellEditorManagerEnabled() {
        return _cellEditorManagerEnabled;
    }

    /** A colour of the grid line below the row; null for the table's grid colour. */
    public Color getGridColor(int row) {
        return null;
    }

    public void scrollRowToVisible(int row) {
        if (row >= 0 && row < getRowCount()) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    /** Called after a renderer's component has painted a cell; nothing is held for it here. */
    public void releaseRendererComponent(javax.swing.table.TableCellRenderer renderer, int row, int column,
                                         java.awt.Component component) {
    }
}
