package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;

/**
 * Table model whose cells can never be edited from the table. Cell attributes are kept sized to
 * the data.
 */
public class DesignVariablesSelectorTableModel extends AttributiveCellTableModel
{
	/**
	 * Constant serialVersionUID prevents the compiler from generating 
	 * warnings if serialVersionUID is not defined explicitly
	 */
	private static final long		 			 serialVersionUID = 24362462L;

	public DesignVariablesSelectorTableModel(String[] columnNames, int rowCount) {
		super(new Object[rowCount][columnNames.length], columnNames);
		cellAtt = new DefaultCellAttribute(rowCount, columnNames.length);	
	}
	
    public boolean isCellEditable(int row, int col) {
        return false;
    }	
    
    // Sets the value of the given cell.
    public void setValueAt(Object value, int row, int col, boolean update) {
    	data[row][col] = value;
    	// Fire the cell update only when requested, to avoid repaint expense
    	if (update){
    		fireTableCellUpdated(row,col);
    	}
    }
}
