package com.mathworks.toolbox.control.plotconstr;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;

/**
 * Table model in which every cell is editable and every column reports the same complex scalar
 * class.
 */
public class MultiEdgeTableModel extends AttributiveCellTableModel {
    /**
     * Constructor for the table model. Creates a regular table with the
     * given column names and number of rows, sets up the cell attributes
     * and fills every cell with zero.
     *
     * @param columnNames String array containing the title of each column
     * @param rowCount Integer for number of rows in the table
     */
    public MultiEdgeTableModel(String[] columnNames, int rowCount ) {
        super(new Object[rowCount][columnNames.length], columnNames);
        // cellAtt is sized to match the data array so attribute lookups cover every cell; each
        // cell then starts at 0.0.
        cellAtt = new DefaultCellAttribute(rowCount, columnNames.length);

        // Set default values
        for(int col=0; col<columnNames.length; col++)
            for(int row=0; row<rowCount; row++)
                setValueAt(ComplexScalarFactory.valueOf(0.0),row,col);
    }
    
    /**
     * Return the class of the data. For this table, it will be a complex
     * double.
     *
     * @param columnIndex The column index
     */
    public Class getColumnClass(int columnIndex) {
        try {
            // The same class is returned for every column, so a renderer or editor registered for
            // column 0's class applies to all columns. Returns null if the class cannot be loaded.
            return Class.forName("com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble");
        } catch(Exception e) {
            return null;
        }
    } 
 
    
   /**
    * Make all cells in this table editable.
    *
    * @param rowIndex The row index number
    * @param columnIndex The column index number
    */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }
    
    
    /**
     * Sets the value for a cell. The doUpdate flag specifies whether to
     * fire the table-update event.
     *
     * @param value The value to set for this cell
     * @param row Row number
     * @param col Column number
     * @param doUpdate Specify whether to fire an update event
     */
    public void setValueAt(Object value, int row, int col, boolean doUpdate) {
        // row and col are 0-based and must lie within data. With doUpdate false, no cell-updated
        // event is fired for this write.
        data[row][col] = value;
        if(doUpdate) fireTableCellUpdated(row,col);
    }
}
