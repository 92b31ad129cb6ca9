/*
 * Holds rows in an attribute-carrying model sized from the column names, with the first column
 * marked editable and the second not. Its setValueAt can write a cell without firing an event.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;

/**
 * A table model whose first column is editable and second column is not.
 */
public class RequirementsTableModel extends AttributiveCellTableModel
{
    private static final long serialVersionUID = 24362462L;
    
    public RequirementsTableModel(String[] colNames, int numRows)
    {
        super(new Object[numRows][colNames.length], colNames);
        cellAtt = new DefaultCellAttribute(numRows, colNames.length);
        Editablecolumns = new Boolean[] {Boolean.TRUE, Boolean.FALSE};
    }

    public void setValueAt(Object val, int rowIndex, int colIndex, boolean fireEvent) 
    {
        data[rowIndex][colIndex] = val;
        // With fireEvent false the array changes silently and no table listener is notified.
        if (fireEvent)
            fireTableCellUpdated(rowIndex, colIndex);
    }
}
