package com.mathworks.toolbox.images;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of an image file's metadata (name, value) for the information window; read only.
 */
public class MetadataTableModel extends AbstractTableModel {

    private final String[][] fData;
    private final String[] fColumnNames;

    public MetadataTableModel(String[][] data, String[] columnNames) {
        fData = data == null ? new String[0][] : data;
        fColumnNames = columnNames;
    }

    public int getRowCount() {
        return fData.length;
    }

    public int getColumnCount() {
        return fColumnNames.length;
    }

    public String getColumnName(int column) {
        return fColumnNames[column];
    }

    public Object getValueAt(int row, int column) {
        return column < fData[row].length ? fData[row][column] : "";
    }
}
