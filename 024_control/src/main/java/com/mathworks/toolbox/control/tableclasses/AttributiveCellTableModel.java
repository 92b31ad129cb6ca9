package com.mathworks.toolbox.control.tableclasses;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over an array of rows that also holds each cell's span, colours and font
 * (cellAtt), which columns may be edited (Editablecolumns; all when it is null) and a sample of
 * each column's widest value (longValues).
 */
public class AttributiveCellTableModel extends AbstractTableModel {
    public Object[][] data;
    public Object[] columnNames;
    public DefaultCellAttribute cellAtt;
    public Boolean[] Editablecolumns;
    /** A sample of the widest value of each column, that the table's owner sizes the columns by. */
    public Object[] longValues;

    public AttributiveCellTableModel(Object[][] data, Object[] columnNames) {
        this.data = data;
        this.columnNames = columnNames;
        cellAtt = new DefaultCellAttribute(data.length, columnNames.length);
    }

    public DefaultCellAttribute getCellAttribute() {
        return cellAtt;
    }

    public int getRowCount() {
        return data == null ? 0 : data.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        Object name = columnNames[column];
        return name == null ? "" : name.toString();
    }

    public Object getValueAt(int row, int column) {
        return data[row][column];
    }

    public void setValueAt(Object value, int row, int column) {
        data[row][column] = value;
        fireTableCellUpdated(row, column);
    }

    /** Boolean where the column's first value is one (a column of check boxes), else Object. */
    public Class getColumnClass(int column) {
        return getRowCount() > 0 && data[0][column] instanceof Boolean ? Boolean.class : Object.class;
    }

    public boolean isCellEditable(int row, int column) {
        return Editablecolumns == null || column >= Editablecolumns.length
                || Boolean.TRUE.equals(Editablecolumns[column]);
    }

    /** Removes every row, with the attributes of the cells. */
    public void clearRows() {
        data = new Object[0][columnNames.length];
        cellAtt = new DefaultCellAttribute(0, columnNames.length);
        fireTableDataChanged();
    }
}
