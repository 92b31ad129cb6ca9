package com.mathworks.toolbox.control.tableclasses;

import javax.swing.table.AbstractTableModel;

/**
 * A table model over an array of rows; the columns marked in Editablecolumns may be edited (all
 * when it is null).
 */
public class BasicTableModel extends AbstractTableModel {
    public Object[][] data;
    public Object[] columnNames;
    public Boolean[] Editablecolumns;

    public BasicTableModel(Object[][] data, Object[] columnNames) {
        this.data = data;
        this.columnNames = columnNames;
    }

    public void setData(Object[][] data) {
        this.data = data;
        fireTableDataChanged();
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

    public boolean isCellEditable(int row, int column) {
        return Editablecolumns == null || column >= Editablecolumns.length
                || Boolean.TRUE.equals(Editablecolumns[column]);
    }
}
