package com.mathworks.toolbox.sldo.toolstripdialogs;

import javax.swing.table.AbstractTableModel;

/**
 * Column 0 holds Booleans, column 1 holds String[] and any further column holds Strings. The
 * two-entry names array fixes the column count at two.
 */
public class SignalSelectorTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 24362462L;
	// class attributes
	private String[] fColumnNames = { "", "" };
	private Object [][] fData = (Object[][]) null;

	/* 
	 *  Define a table model with the given column labels and number of initial rows
	 */
	public SignalSelectorTableModel(String[] lblsSignalsTable, int vRow) {
		super();
		
		// assert input data
		assertColumnSize(lblsSignalsTable);
		
		// copy over column names
		for (int i = 0; i < getColumnCount(); i++) {
			// Only the first two labels are copied. With assertions off, a shorter array throws
			// here and a longer one has its extra labels ignored.
			fColumnNames[i] = lblsSignalsTable[i];
		}
			
		// initialize arrays for the model number of columns
	    initializeData(vRow);
	}

	public boolean isCellEditable(int row, int col) {
		boolean isEditable = false;
		// Only the check box column can be edited; the signal column is display-only.
		if (col == 0) {
			isEditable=true;
		}
        return isEditable;
    }
	
	/**
	 * Returns the number of rows in the model. A <code>JTable</code> uses this method to determine how many rows it should create displays.
	 * This method should be quick, as it is called frequently during rendering.
	 * 
	 * @return the number of rows in the model
	 */
	public int getRowCount() {
		return fData.length;
	}

	/**
	 * Returns the number of columns in the model. A <code>JTable</code> uses this method to determine how many columns it should create and
	 * display by default.
	 * 
	 * @return the number of columns in the model
	 */
	public int getColumnCount() {
		return fColumnNames.length;
	}

	/**
	 * Returns the most specific superclass for all the cell values in the column. This is used by the JTable to set up a default renderer and
	 * editor for the column.
	 * 
	 * @return the common ancestor class of the object values in the model.
	 */
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:  return Boolean.class;
			case 1:  return String[].class;
			// This branch serves only columns beyond index 1, which the two-entry names array does
			// not create.
			default: return String.class;
		}
	}

	/**
	 * Returns the name of the column
	 * 
	 * @return Name of the column
	 */
	public String getColumnName(int column) {
		return fColumnNames[column];
	}

	/**
	 * Returns the value for the cell at <code>columnIndex</code> and <code>rowIndex</code>.
	 * 
	 * @param rowIndex
	 *            the row whose value is to be queried
	 * @param columnIndex
	 *            the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return fData[rowIndex][columnIndex];
	}
	
	public void clearRows() {
		// No rows remain, but the column count is kept.
		fData = new Object [0][getColumnCount()];
	}
	
	public void setData(Object [][] inData) {
		// An empty array is accepted unchecked, and only the first row is asserted, and only when
		// assertions are enabled.
		if (inData.length > 0) {
			assertColumnSize(inData[0]);
			assertColumnClass(inData[0]);
		}
		
		// The caller's array is stored as given, so later changes to it show up in the model.
		fData = inData;
	}

	public Object [][] getData() {
		// This returns the model's own array rather than a copy.
		return fData;
	}
	/**
	 * Sets the value at row and col to val.
	 * 
	 * @param row = row of object to be set.
	 * @param column = column of object to be set
	 */
	public void setValueAt(Object val, int row, int col) {
		assertColumnClass(val, col);
		fData[row][col] = val;
		fireTableCellUpdated(row, col);		// means update row/col and view
	}
	
	public void setValueAt(Object val, int row, int col, boolean showRow) {
		assertColumnClass(val, col);
		fData[row][col] = val;
		// With showRow false no event is fired, so the view learns of the change only on its next
		// repaint.
		if (showRow) {
			fireTableCellUpdated(row, col);		// means update row/col and view
		}
	}
	
	// Private utilities
	
	/*
     * Initialize the table to inital values
     */
    private void initializeData(int vRow) {
		// Each row starts as false and a one-entry {""} array, so the renderer always has a first
		// entry to show.
		fData = new Object[vRow][getColumnCount()];
		for (int row = 0; row < vRow; row++) {
			for (int col = 0; col < getColumnCount(); col++) {
				switch (col) {
					case 0: // boolean type
						Boolean pri = false;
						fData[row][col] = pri;
						break;
					case 1: // String type
						String [] toSignals = new String [] {""};
						fData[row][col] = toSignals;	// to Signals
						break;
					default:
						String text = "";
						fData[row][col] = text;
						break;
				}
			}
		}
	}

    
	// private assertion methods
    private void assertColumnSize(Object [] arr) {
        // These checks run only when assertions are enabled; otherwise malformed data passes
        // silently.
        assert(arr.length == (fColumnNames.length)) :
            "SignalSelector table must have " + fColumnNames.length +" columns of data ";
    }

    private void assertColumnClass(Object arr, int col) {
    	switch (col) {
			case 0: // boolean type
				assert(arr instanceof Boolean) :
		            "SignalSelector table data for column "+col+" must be a Boolean";
				break;
			case 1: // String [] type
				assert(arr instanceof String []) :
		            "SignalSelector table data for column "+col+" must be a String[]";
				break;
			default:
				assert(arr instanceof String) :
		            "SignalSelector table data for column "+col+" must be a String";
				break;
    	}
    }
    
    private void assertColumnClass(Object [] arr) {
        for (int col = 0; col < getColumnCount(); col++) {
        	assertColumnClass(arr[col], col);
        }
    }


}
