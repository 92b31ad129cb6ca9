package com.mathworks.toolbox.simulink.lookuptable;

import javax.swing.table.DefaultTableModel;

/**
 * LUTTableModel data model for the dimensions tables.
 * Defines the data and structure for the LUTDimensionSelectorTable.
 * The number of rows and columns can be dynamically set on the fly.
 *
 */
public class LUTDimensionSelectorTableModel extends DefaultTableModel {
    
    /**
     * Constructs a model with the given number of rows and columns.
     */
    public LUTDimensionSelectorTableModel(int nRow, int nCol) {
        super(nRow,nCol);
    }
    
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Dimension";
            default:
                return new Integer(columnIndex).toString();
        }
    }

    /**
     * Label column and size row are read-only.
     */
    public boolean isCellEditable(int rowInd, int colInd){
        if (colInd == 0 || rowInd == 0 ){
            return false;
        }
        return true;
    }
    
    /**
     * dim needs at least getColumnCount()-1 entries, or it throws ArrayIndexOutOfBoundsException.
     * Rows after 1 are left as they are.
     */
    public void initializeModel(int[] dim){
        for (int i=0; i<getRowCount();i++){
            for (int j=1;j<getColumnCount();j++){
                if ( i==0 ){ //first row
                    setValueAt(Integer.toString(dim[j-1]),i,j);
                } else if (i==1 ){      //second row
                    // Dimensions 1 and 2 default to "All", and later dimensions default to index
                    // "1".
                    if (j<3){
                        setValueAt("All",i,j);
                    } else{
                        setValueAt("1",i,j);
                    }
                }
            }
        }
    }

    public Object getValueAt(int row, int column) {
        Object value;
        if (column==0){
            // Labels for rows 0 and 1 come from the bundle, not the stored data.
            if(row==0){
                 value = new String(LUTResourceBundle.getString("header.first"));
            } else if(row==1){
                 value = new String(LUTResourceBundle.getString("header.second"));
            } else{
                 value = super.getValueAt(row,column);
            }
            return value;
        }
        try {
            return super.getValueAt(row,column);
        }
        catch (ArrayIndexOutOfBoundsException oob ) {
            return null;
        }
    }
}
