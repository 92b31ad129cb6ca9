package com.jidesoft.grid;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.table.TableModel;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.CellSpanTable, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a table whose model may let a cell cover the cells to its right and below; such a block is one cell rectangle.
 */
public class CellSpanTable extends JideTable {

    public CellSpanTable() {
    }

    public CellSpanTable(TableModel model) {
        super(model);
    }

    public CellSpanTable(TableModel model, javax.swing.table.TableColumnModel columns) {
        super(model, columns);
    }

    public CellSpanTable(TableModel model, javax.swing.table.TableColumnModel columns, javax.swing.ListSelectionModel selection) {
        super(model, columns, selection);
    }

    public CellSpanTable(int rows, int columns) {
        this(new javax.swing.table.DefaultTableModel(rows, columns));
    }

    public CellSpanTable(java.util.Vector rows, java.util.Vector columnNames) {
        this(new javax.swing.table.DefaultTableModel(rows, columnNames));
    }

    public CellSpanTable(Object[][] rows, Object[] columnNames) {
        this(new javax.swing.table.DefaultTableModel(rows, columnNames));
    }

    public TableModel getSpanModel() {
        return getModel();
    }

    public CellSpan getCellSpanAt(int row, int column) {
        TableModel model = getSpanModel();
        return model instanceof SpanModel ? getCellSpanAt((SpanModel) model, row, column) : null;
    }

    /** The span at the view cell, from the model's cell; null when spans are off or it covers one cell. */
    public CellSpan getCellSpanAt(SpanModel model, int row, int column) {
        if (!model.isCellSpanOn() || row < 0 || column < 0 || column >= getColumnCount()) {
            return null;
        }
        CellSpan span = model.getCellSpanAt(row, column);
        if (span == null || (span.getRowSpan() <= 1 && span.getColumnSpan() <= 1)) {
            return null;
        }
        return span;
    }

    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        CellSpan span = getCellSpanAt(row, column);
        if (span == null) {
            return super.getCellRect(row, column, includeSpacing);
        }
        Rectangle rect = super.getCellRect(span.getRow(), span.getColumn(), includeSpacing);
        int lastRow = Math.min(span.getRow() + span.getRowSpan() - 1, getRowCount() - 1);
        int lastColumn = Math.min(span.getColumn() + span.getColumnSpan() - 1, getColumnCount() - 1);
        return rect.union(super.getCellRect(lastRow, lastColumn, includeSpacing));
    }

    public Rectangle originalGetCellRect(int row, int column, boolean includeSpacing) {
        return super.getCellRect(row, column, includeSpacing);
    }

    public int originalRowAtPoint(Point point) {
        return super.rowAtPoint(point);
    }

    public int originalColumnAtPoint(Point point) {
        return super.columnAtPoint(point);
    }
}
