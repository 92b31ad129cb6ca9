/*
 * Table model whose mode decides which cells are editable and whose setValueAt trims input and
 * ignores blank entries; in two-dimensional mode, setBreakPointEditable sets the flags that govern
 * column 1 and row 0.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class LUTDefaultTableModel extends DefaultTableModel {
    
    public static final int                 TWO_DIMENSIONAL_MODEL_MODE  = 1;
    public static final int                 NON_EDITABLE_MODEL_MODE     = 2;    
    
    /**
     * 0 matches neither mode constant, so by default every cell is editable.
     */
    private int                             modelMode                   = 0;
    
    private boolean fRowBPIsEditable = true;
    private boolean fColumnBPIsEditable = true;
    
    public LUTDefaultTableModel() {}
    
    public LUTDefaultTableModel(Object[] columnNames, int numRows) {
        super(columnNames, numRows);
    }
    
    public LUTDefaultTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }
    
    public int getModelMode() {
        return modelMode;
    }
    
    public void setModelMode(int mode) {
        modelMode = mode;
    }
    
    public void setValueAt(Object value, int row, int col) {
        Object oldVal = super.getValueAt(row,col);
        
        // Blank or whitespace-only input writes the old value back, leaving the cell as it was;
        // value must be non-null, since toString is called on it.
        if (value.toString().trim().length() == 0) {
            super.setValueAt(oldVal, row, col);        
        } else {
            // Stores the trimmed text only when it differs from the old value's text; for example,
            // " 5 " over "5" trims to "5", compares equal and is skipped. Stored values become
            // strings.
            if(oldVal == null || oldVal.toString().compareTo(value.toString().trim()) != 0) {                
                super.setValueAt(value.toString().trim(), row, col);
            }
        }       
    }
    
    public boolean isCellEditable(int row, int col) {
        switch(getModelMode()) {
            case TWO_DIMENSIONAL_MODEL_MODE:
                // Checks run in this order, so the cell at row 0, column 1 stays locked even when
                // the row-breakpoint flag is true.
                if(col == 0 || (col == 1 && row == 0)) {
                    return false;
                } else if(col == 1) {
                    return fRowBPIsEditable;
                } else if(row == 0) {
                    return fColumnBPIsEditable;
                }
                return true;
            case NON_EDITABLE_MODEL_MODE:
                return false;
            default:
                return true;
        }
    }
    
    public Object getValueAt(int row, int column) {
        try {
            // A row or column at or beyond the current count returns null instead of reaching the
            // superclass.
            if(row < getRowCount() && column <getColumnCount())
                return super.getValueAt(row, column); 
            else 
                return null;
        } catch (ArrayIndexOutOfBoundsException e) {            
            return super.getValueAt(row, column);            
        }
    }
    
    public void setBreakPointEditable(boolean rowBPIsEditable, boolean columnBPIsEditable){
        fRowBPIsEditable = rowBPIsEditable;
        fColumnBPIsEditable = columnBPIsEditable;
    }
     
    /**
     * Returns the model's own identifier vector, so changes to it act on the model directly.
     */
    public Vector getColumnIdentifiers(){
        return columnIdentifiers;
    }                     
}
