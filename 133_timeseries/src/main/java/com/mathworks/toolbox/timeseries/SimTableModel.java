package com.mathworks.toolbox.timeseries;

import javax.swing.table.DefaultTableModel;

/** The SimTableModel extends the DefaultTableModel class with non-editable cells */
public class SimTableModel extends DefaultTableModel {
    
    public String TableModelNameTag = "";
    
    public SimTableModel(String[][] tableData, String[] columnLabels) {
        super(tableData, columnLabels);
    }
    
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only, whatever the row or column.
        return false;
    }
    
}
