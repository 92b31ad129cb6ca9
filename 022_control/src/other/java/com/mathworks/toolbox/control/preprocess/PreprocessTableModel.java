/*
 * Holds the table data plus two flat exclusion flag arrays, manual and rule-based, which
 * PreprocessTable reads when rendering and writes from its popup menu. setStatus keeps the given
 * arrays by reference and fires a full data change, directly on the event thread or queued to it
 * from any other thread.
 */
package com.mathworks.toolbox.control.preprocess;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class PreprocessTableModel extends DefaultTableModel {

    private boolean[] manExcludedStatus;
    private boolean[] ruleExcludedStatus;

    public PreprocessTableModel() {
    }

    public void setStatus(boolean[] manStatus, boolean[] ruleStatus) {
        manExcludedStatus = manStatus;
        ruleExcludedStatus = ruleStatus;
        if (SwingUtilities.isEventDispatchThread()) fireTableDataChanged();
        else
            SwingUtilities.invokeLater(new TableUpdateThreadSafe());
    }

    public boolean[] getManStatus() {
        return manExcludedStatus;
    }

    public boolean[] getRuleStatus() {
        return ruleExcludedStatus;
    }

    public boolean isCellEditable(int row, int column) {
        if (column > 0) return true;   // all cells except the first column are editable
        return false;
    }

    /**
     * Returns the class of the first non-null value in the column; for example, if row 0 is null
     * and row 1 holds a Double, the result is Double. An empty or all-null column gives Object.
     */
    public Class getColumnClass(int columnIndex) {
        Class returnValue = Object.class;
        int numRows = getRowCount();
        for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
            
            Object o = getValueAt(rowIndex, columnIndex);
            if (o != null) {
                
                returnValue = o.getClass();
                break;
            }
        }
        return returnValue;
    }
    
    private class TableUpdateThreadSafe implements Runnable {

        public void run() {
            fireTableDataChanged();
        }
    }
}
