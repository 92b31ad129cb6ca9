package com.mathworks.toolbox.instrument.guiutil;

import javax.swing.table.AbstractTableModel;

/**
 * Implements a table model that holds matrix values.
 * The table model holds an object matrix and a column heading matrix 
 */
public class MatrixTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
    protected String [] fHeadings = null;
    /**
     * append and remove replace this array as a whole. Each row is expected to hold getColumnCount
     * entries.
     */
    protected Object [][] fModelData = (Object [][])null;
    
    /**
     * Editable state of all table cells, used while fEditableColumns
     * is not set.
     */
    protected boolean fDefaultEditable = false;
    
    /**
     * Array indicating the columns that are editable. When set, it
     * overrides fDefaultEditable and all other columns are ineditable.
     */
    private int[] fEditableColumns = null;
    
    /**
     * Creates a table model that specifies all cells to be ineditable
     */
    public MatrixTableModel() {
    	this(false);
    }
    
    /**
     * Creates a table model that specifies all cells to be editable or non-editable
     *
     * @param The default editable state of a cell. True cell is editable
     */
    public MatrixTableModel(boolean defaultEditable) {
    	fDefaultEditable = defaultEditable;
    }
    
    /**
     * Creates the table model and initializes the column headings.
     * All table cells are initially ineditable unless specified by
     * a call to setEditableColumns.
     *
     * @param String array of headings
     */
    public MatrixTableModel(String [] headings) {
    	this(false);
    	fHeadings = headings;
    }
    
    /**
     * Sets the headings for the model. This should be done before 
     * the table is added.
     */
    public void setColumnNames(String [] headings) {
    	fHeadings = headings;
    }
    
    /** Returns the name of the given column */
    public String getColumnName(int column) {
        // Calling this before headings are set throws NullPointerException.
        return fHeadings[column];
    }
    
    /** Returns the number of columns in the table model */
    public int getColumnCount() {
        if (fHeadings != null)
            return fHeadings.length;
        else
            return 0;
    }

    /** Returns the number of rows in the table model */
    public int getRowCount() {
        if (fModelData == null)
            return 0;
        else
            return fModelData.length;
    }
    
    /** Returns the Class of returned by a given colomn */
    public Class<?> getColumnClass(int col) {
    	if (fModelData != null && fModelData.length > 0) {
    		// The column type is taken from row 0; a null cell in that row gives Object.class.
    		Object value = getValueAt(0, col);
    		if (value != null) {
    			return value.getClass();
    		}
    	}
    	return Object.class;
    }
    
    /** Specifyies the columns that will override the default editable state **/
    public void setEditableColumns(int[] editableColumns) {
    	fEditableColumns =  editableColumns;
    }
    
    /** Returns if the table cell is editable **/
    public boolean isCellEditable(int row, int col) {
    	 // if editable cell state is unspecified, return default state
    	if (fEditableColumns == null) {
    		return fDefaultEditable;
    	}
    	
    	for (int i = 0; i < fEditableColumns.length; i++) {
    		if (fEditableColumns[i] == col) 
    			return true;
    	}
    	return false;
    }
    
    /** Returns the value at the given cell, or Object.class if there is none */
    public Object getValueAt(int row, int col) {
    	if (fModelData != null && fModelData.length > 0) {
    		try {
    			return fModelData[row][col];
    		} catch (Exception e) {
    			// Indices outside the data return the Object.class marker instead of throwing.
    			return Object.class;
    		}
    	}
    	return Object.class;
    }
    
    /**
     * Sets the data value at a particular spot in the model.
     *
     * @param value Object the new object value to insert into the model.
     * @param row int the 0-based row value for which the object should 
     * be entered.
     * @param col int the 0-based column value for which the object should 
     * be entered.
     */
    public void setValueAt(Object value, int row, int col) {
        // Calling this before setData throws NullPointerException.
        fModelData[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    /**
     * Sets the table model with the object matrix.
     *
     * @param matrixData Object [][] data that represents the objects.
     */
    public void setData(Object [][] matrixData){
        // The array is kept, not copied. Later changes made through the caller's reference fire no
        // table events.
        fModelData = matrixData;
        fireTableDataChanged();
    }

    /**
     * Gets and returns the data contained in the table.
     *
     * @return Object [][] matrix data.
     */
    public Object [][] getData(){
        return fModelData;
    }

    /**
     * Insert the specified object to the end of the model.
     *
     * @param input Object []
     */
    public void append(Object [] input) {
        // The new array is one row longer and sized by the current headings. An input longer than
        // the column count throws; a shorter one leaves nulls in the row.
        int rowCnt = getRowCount() + 1;
        int colCnt = this.getColumnCount();
        Object [][] returnObj = new Object[rowCnt][colCnt];
        if (fModelData != null) {
            for (int i = 0; i < (rowCnt-1); i++) {
                for (int j = 0; j < getColumnCount(); j++) {
                    returnObj[i][j] = fModelData[i][j];
                }
            }
        }
        for (int i = 0; i < input.length; i++) {
            returnObj[rowCnt-1][i] = input[i];
        }
        
        fModelData = null;
        fModelData = returnObj;
        
        // Only the new last row is reported as inserted.
        this.fireTableRowsInserted(rowCnt-1, fModelData.length - 1);
    }

    /**
     * Remove the row specified.
     *
     * @param row int the row to remove.
     */
    public void remove(int row){
        // The row must lie between 0 and getRowCount() - 1. For example, with 3 rows, remove(1)
        // copies row 0, then moves old row 2 to index 1.
        int rowCnt = getRowCount() - 1;
        int colCnt = this.getColumnCount();
        Object [][] returnObj = new Object[rowCnt][colCnt];

        // First copy up to and including row-1
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < getColumnCount(); j++) {
                returnObj[i][j] = fModelData[i][j];
            }
        }

        // Copy the rest skipping the one requested
        for (int i = row; i < rowCnt; i++) {
            for (int j = 0; j < getColumnCount(); j++) {
                returnObj[i][j] = fModelData[i+1][j];
            }
        }
        
        fModelData = null;
        fModelData = returnObj;
        // A full data change is fired because every row after the removed one shifts up by one.
        fireTableDataChanged();
    }
}
