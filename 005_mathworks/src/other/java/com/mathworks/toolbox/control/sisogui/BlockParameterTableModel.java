/*
 * Keeps each row's value, min, slider position and max consistent: slider positions 0 to 1000 map
 * linearly onto the range from Min to Max, and every value is stored as text except the slider's
 * Integer. Editing the value or a limit recomputes the slider position, and moving the slider
 * recomputes the value. Rows whose limits are infinite or reversed leave only the value column
 * editable.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.toolbox.control.util.SimpleTableModel;

public class BlockParameterTableModel extends SimpleTableModel {
    
    /**
     * Per-column flags read by isCellEditable; column 0, the parameter name, is never editable.
     */
    private boolean[] Editablecolumns = {false, true, true, true, true};
        
    public BlockParameterTableModel(String[] colnames){
		super(colnames);
	}
    
    public void setValueAt(Object value, int row, int col){
        // The previous value is kept so a failed conversion can restore it.
        Object oldval = data[row][col];
        data[row][col] = value;
        
		double Val, Min, Max;
		
		if (col == 1){								//Val col: Val changed
			if ( isCellEditable(row, 3) ){ 			// slider is active: update it from the value
				Min 	= Double.valueOf((String)data[row][2]).doubleValue();
				Max 	= Double.valueOf((String)data[row][4]).doubleValue();	

				try{	
					double MinMaxDiff = Max - Min;
					// For example, Min 0, Max 10 and Val 2.5 give 1000/10 × 2.5 = 250.
					double d_Slid	= 1000.0/MinMaxDiff * (Double.valueOf((String)data[row][1]).doubleValue() - Min);
					Integer Slid	= new Integer((int)d_Slid);
					data[row][3] 	= Slid;
				}catch(Exception e){
					data[row][col] = oldval;		//backtrack on the change
					fireTableCellUpdated(row, col);
					return;
				}
			}
		}else if (col == 3){						//3 col changed
			if ( isCellEditable(row, 3) ){ 			// update the value from the slider
				Min 	= Double.valueOf((String)data[row][2]).doubleValue();
				Max 	= Double.valueOf((String)data[row][4]).doubleValue();
				
				// For example, slider 250 with Min 0 and Max 10 gives 0 + 10/1000 × 250 = 2.5,
				// stored as the string "2.5".
				Val		= Min + (Max - Min) / 1000.0 * ((Integer)value).doubleValue();
				data[row][1] = Double.toString(Val);
			}
		}else if ( (col == 2) || (col == 4) ){
			// Parsing happens inside the try, so bad limit text restores the old limit. If Min
			// equals Max, the double division gives infinity or NaN rather than an exception, and
			// the cast stores Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
			try{
				Min 	= Double.valueOf((String)data[row][2]).doubleValue();
				Max 	= Double.valueOf((String)data[row][4]).doubleValue();
				
				double MinMaxDiff = Max - Min;
				double d_Slid	= 1000.0/MinMaxDiff * (Double.valueOf((String)data[row][1]).doubleValue() - Min);
				// For example, 249.9 becomes 249.
				Integer Slid	= new Integer((int)d_Slid);	//truncate to integer
				data[row][3] = Slid;
			}catch(Exception e){
				data[row][col] = oldval;		//backtrack on the change
				fireTableCellUpdated(row, col);
				return;
			}
		}
		// The whole row is reported as changed because one edit can also rewrite the value or
		// slider cell.
		fireTableRowsUpdated(row, row);
                
    }

	public boolean isCellEditable(int row, int col) {
		//Val is always editable
		if (col == 1) return true;

		// Infinite limits disable the other columns
		String u_Min, u_Max;
		// Both limit cells must be non-null strings; every column except Val reads them.
		u_Min = (String)data[row][2];
		u_Max = (String)data[row][4];
		if ( u_Min.equalsIgnoreCase(new String("-inf")) || u_Min.equalsIgnoreCase(new String("inf")) ) return false;
		if ( u_Max.equalsIgnoreCase(new String("-inf")) || u_Max.equalsIgnoreCase(new String("inf")) ) return false;
		//Min/Max compare
		Double min = Double.valueOf(u_Min);
		Double max = Double.valueOf(u_Max);
		
		// Reversed limits lock the row; for example, Min 5 and Max 1 make the slider and limit
		// columns non-editable.
		if (Editablecolumns[col] && ( min <= max ) ) return true;
		else return false;
		
    }
    
}
