package com.mathworks.toolbox.control.sisogui;

import com.mathworks.toolbox.control.util.SimpleTableModel;

/**
 * Column 1 holds the value as a String, column 3 the slider as an Integer from 0 to 1000. Columns
 * 2 and 4 hold min and max as Strings.
 */
public class BlockParameterTableModel extends SimpleTableModel
{
    private boolean[] Editablecolumns = {false,true,true,true,true};
    
    public BlockParameterTableModel(String[] ColumnNames) {
        super(ColumnNames);
    }
    
    public void setValueAt(Object value,int rowIndex,int colIndex){
        // Value (String), Scalar Slider (Integer), Minimum (String), Maximum (String)
        double minval,maxval;
        Object old;
        
        // If error happens dont update any values.
        old = data[rowIndex][colIndex];
        // The new value is stored first. A failed value or bound change puts the old one back.
        data[rowIndex][colIndex] = value;
        if (colIndex == 1) {   
            if (isCellEditable(rowIndex,3)) {
                minval = Double.valueOf((String)data[rowIndex][2]).doubleValue();
                maxval = Double.valueOf((String)data[rowIndex][4]).doubleValue();
                // Update Slider
                try {
                    // Example: min 0, max 10, value "2.5" gives 1000/10*2.5 = 250. If min equals
                    // max, the double division yields infinity or NaN rather than throwing.
                    double dslider = 1000.0/(maxval-minval)*(Double.valueOf((String)data[rowIndex][1]).doubleValue()-minval);
                    data[rowIndex][3] = new Integer((int)dslider);
                } catch (Exception e){
                    // cannot convert value, restore the old one in the Value cell.
                    data[rowIndex][colIndex] = old;
                    fireTableCellUpdated(rowIndex,colIndex);
                    return;
                }
            }
        } else if (colIndex == 3){
            // Slider
            if (isCellEditable(rowIndex,3)) {
                minval = Double.valueOf((String)data[rowIndex][2]).doubleValue();
                maxval = Double.valueOf((String)data[rowIndex][4]).doubleValue();
                // Update edit box 
                double dsval = minval + (maxval-minval)/1000.0*((Integer)value).doubleValue();
                data[rowIndex][1] = Double.toString(dsval);
            }
        } else if ((colIndex == 2) || (colIndex == 4)) {
            // If a bound or the value is not numeric, the edit is undone and only that cell is
            // refreshed.
            try {
                minval = Double.valueOf((String)data[rowIndex][2]).doubleValue();
                // perform slider calculations.
                double dslider = 1000.0/(Double.valueOf((String)data[rowIndex][4]).doubleValue()-minval)*(Double.valueOf((String)data[rowIndex][1]).doubleValue()-minval);
                data[rowIndex][3] = new Integer((int)dslider);
            } catch (Exception e) {
                 // cannot convert value, restore the old one.
                 data[rowIndex][colIndex] = old;
                 fireTableCellUpdated(rowIndex,colIndex);
                 return;
            }
        }
        // Force draw of entire row
        fireTableRowsUpdated(rowIndex,rowIndex);
    }
    
    // Enables/disables the scalar slider and bounds depending on the min and max values.
    public boolean isCellEditable(int rowIndex,int colIndex){
        // Parameter not editable 
        
        // Value always editable
        if (colIndex == 1) {
            return true;
        }
        // Enable Slider Editing 
        String swval = (String)data[rowIndex][2];
        String ewval = (String)data[rowIndex][4];
        if (swval.equalsIgnoreCase(new String("-inf")) || swval.equalsIgnoreCase(new String("inf"))){
            // Disable scalar slider
            return false; // not editable
        } else {
            // Check value min and max values.
            if (ewval.equalsIgnoreCase(new String("-inf")) || ewval.equalsIgnoreCase(new String("inf"))){
                return false;
            } else {
                // Both bounds must be numeric strings here, because Double.valueOf throws
                // otherwise. If min is greater than max, editing is also disabled.
                Double min = Double.valueOf(swval);
                Double max = Double.valueOf(ewval);
                if (Editablecolumns[colIndex] && (min <= max)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

}
