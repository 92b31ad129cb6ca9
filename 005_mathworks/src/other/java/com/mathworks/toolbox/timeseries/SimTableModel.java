package com.mathworks.toolbox.timeseries;

import javax.swing.table.DefaultTableModel;

/**
 * Every cell reports non-editable, so tables built on this model are read-only.
 */
public class SimTableModel extends DefaultTableModel {
	public String TableModelNameTag = ""; //public tag for table
	public SimTableModel(String[][] rowData, String[] colNames) {
		super(rowData, colNames);
	}
	public boolean isCellEditable(int row, int col) {
		//no cell is editable
		return false;
	}
}
