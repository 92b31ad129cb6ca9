package com.mathworks.mwswing.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * This is a table model which is simply the DefaultTableModel class with the exception that you can explicitly state whether any
 * one column is editable.
 * 
 * 
 */
public class UneditableTableModel extends DefaultTableModel
{

    private final Map<Integer, Boolean> fEditable = new HashMap<Integer, Boolean>();

    public UneditableTableModel()
    {
        super();
    }

    public UneditableTableModel(int rowCount, int columnCount)
    {
        super(rowCount, columnCount);
    }

    public UneditableTableModel(Vector columnNames, int rowCount)
    {
        super(columnNames, rowCount);
    }

    public UneditableTableModel(Object[] columnNames, int rowCount)
    {
        super(columnNames, rowCount);
    }

    public UneditableTableModel(Vector data, Vector columnNames)
    {
        super(data, columnNames);
    }

    public UneditableTableModel(Object[][] data, Object[] columnNames)
    {
        super(data, columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        if (!fEditable.containsKey(column)) {
            //FALSE is the default behavior
            return false;
        }
        return fEditable.get(column);
    }

    public void setColumnEditable(int columnIndex, boolean isEditable)
    {
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            throw new IllegalArgumentException("The column index is out of range");
        }
        fEditable.put(columnIndex, isEditable);
    }
}
