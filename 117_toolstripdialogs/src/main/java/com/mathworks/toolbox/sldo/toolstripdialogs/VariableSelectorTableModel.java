/*
 * Backs a four-column Swing table of selectable variables: column 0 holds a Boolean check flag,
 * columns 1 and 2 hold Strings, and column 3 holds a String array. The constructor fixes the
 * column names and fills a given number of rows with default values. setData and clearRows later
 * replace the whole row array. Editing is limited to the check column of rows whose column 2 text
 * does not start with "<". The assert helpers check column count and cell types only when Java
 * assertions are enabled.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import javax.swing.table.AbstractTableModel;


public class VariableSelectorTableModel extends AbstractTableModel {
    private static final long       serialVersionUID = 24362462L;

    /**
     * Four placeholder entries fix the column count at four, since getColumnCount reads this
     * length; the constructor overwrites entries but never resizes the array.
     */
    private String[]                fColumnNames     = { "", "", "", "" };

    /**
     * Rows by columns; initializeData, clearRows and setData each replace the whole array, and
     * getData returns this same array rather than a copy.
     */
    private Object[][]              fData            = null;

    
    /**
     * columnNames must have at least four entries, and only the first four are copied; maxRows 3,
     * for example, gives three rows of false, "", "", {""}.
     */
    public VariableSelectorTableModel(String[] columnNames, int maxRows) {
        
        assertColumnSize(columnNames);
        
        for (int col = 0; col < getColumnCount(); col++) {
            fColumnNames[col] = columnNames[col];
        }

        initializeData(maxRows);
    }

    public boolean isCellEditable(int row, int col) {
        
        boolean isColumnEditable = col == 0;
        
        // The non-short-circuit & runs isRowEditable for every column, so any queried row must be
        // in range and hold a String in column 2.
        return isColumnEditable & isRowEditable(row);
    }

    public int getRowCount() {
        return fData.length;
    }

    public int getColumnCount() {
        return fColumnNames.length;
    }
    
    /**
     * Boolean for column 0 lets a JTable show a check box there; columns 1 and 2 fall through to
     * String.
     */
    public Class<?> getColumnClass(int col) {

        Class<?> retv = String.class;

        switch (col) {

        case 0:
            retv = Boolean.class;
            break;
            
        case 3:
            retv = String[].class;
            break;

        }

        return retv;
    }

    public String getColumnName(int col) {
        return fColumnNames[col];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Object data = null;

        // Out-of-range indices yield null rather than an exception.
        if (rowIndex > -1 && rowIndex < getRowCount()) {

            if (columnIndex > -1 && columnIndex < getColumnCount()) {
                data = fData[rowIndex][columnIndex];
            }
        }
        return data;
    }

 
    public void clearRows() {
        // Keeps the four-column shape but leaves zero rows.
        fData = new Object[0][getColumnCount()];
    }

    public void setData(Object[][] data) {
 
        // Only the first row is checked, and only with assertions on; an empty array is accepted,
        // and the array is stored by reference.
        if (data.length > 0) {
            assertColumnSize(data[0]);
            assertColumnClass(data[0]);
        }

        fData = data;
    }

    
    public Object[][] getData() {
        return fData;
    }

    
    public void setValueAt(Object value, int rowIndex, int colIndex){
        
        // The type check is an assert, so with assertions off any object is stored; the cell event
        // lets the table repaint that cell.
        assertColumnClass(value, colIndex);

        fData[rowIndex][colIndex] = value;

        this.fireTableCellUpdated( rowIndex, colIndex );
    }
    
    public void setValueAt(Object value, int rowIndex, int colIndex, boolean fireUpdate) {
        
        assertColumnClass(value, colIndex);
       
        fData[rowIndex][colIndex] = value;
        
        //  NOTES:      One need to notify the table that data backing
        //              has been updated, but careful trying to set cell value
        //              with in the listener trying to react to a change will likely
        //              cause an infinite loop
        
        if( fireUpdate )  this.fireTableCellUpdated( rowIndex, colIndex );
        
    }
    
    
    public boolean  isRowEditable(int row) {

        //
        //  NOTES:  Rows whose column 2 value starts with "<" are not editable
        //

        boolean rval = ! ( (String) getValueAt(row, 2))
                            .startsWith("<");

        return rval;
    }

    // NOTES: invoked from constructor
    private void initializeData(int maxRows) {

        // Each row gets four cells; column 3 gets a fresh one-element array per row, so no two
        // rows share an array.
        fData = new Object[maxRows][getColumnCount()];

        for( int row = 0; row < maxRows; row++) {
            
            for (int col = 0; col < getColumnCount(); col++) {

                switch (col) {
                
                case 0:
                    
                    fData[row][col] = false;
                    break;
                    
                case 3:
                    
                    fData[row][col] = new String[] { "" };
                    break;
                    
                default:
                    
                    fData[row][col] = "";
                }

            }
        }
    }

    private void assertColumnSize(Object[] data) {

        // Checked only when the JVM runs with assertions enabled.
        assert data.length == 4 : "VariableSelector table must have 4 columns of data ";
    }

    private void assertColumnClass(Object data, int column) {

        Class<?> desiredClass = null;

        // Columns outside 0 to 3 set no expected class and pass unchecked.
        switch (column) {

        case 0:
            desiredClass = Boolean.class;
            assert data instanceof Boolean : "VariableSelector table data for column "
                    + column
                    + " must be a "
                    + desiredClass.getSimpleName();
            break;
            
        case 1:
            desiredClass = String.class;
            assert data instanceof String : "VariableSelector table data for column "
                    + column
                    + " must be a "
                    + desiredClass.getSimpleName();
            break;
            
        case 2:
            desiredClass = String.class;
            assert data instanceof String : "VariableSelector table data for column "
                + column
                + " must be a "
                + desiredClass.getSimpleName();
            break;

        case 3:
            desiredClass = String[].class;
            assert data instanceof String[] : "VariableSelector table data for column "
                    + column
                    + " must be a "
                    + desiredClass.getSimpleName();
            break;
        }
    }

    /**
     * rowData must have at least four entries, or the loop indexes past its end.
     */
    private void assertColumnClass( Object[] rowData ) {

        for (int i = 0; i < this.getColumnCount(); i++) {
         
            assertColumnClass( rowData[i], i );
        }
    }
    
}
