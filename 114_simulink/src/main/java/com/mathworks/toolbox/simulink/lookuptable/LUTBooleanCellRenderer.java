package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJRadioButton;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <Code>LUTBooleanCellRenderer</Code> is the implementation for rendering a
 * <code>Boolean</code> cell type.
 * 
 */
public class LUTBooleanCellRenderer extends MJRadioButton implements TableCellRenderer {

	/**
	 * Returns this <code>LUTBooleanCellRenderer</code> object.
	 * 
	 * @param table
	 *            the current JTable
	 * @param value
	 *            the value assigned in the current cell
	 * @param isSelected
	 *            true if the current cell is selected; false, otherwise
	 * @param hasFocus
	 *            true if the current cell has focus; false, otherwise
	 * @param r
	 *            the specific row number
	 * @param c
	 *            the specific column number
	 * @return the current object
	 * @see javax.swing.table.TableCellRenderer
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
		
		// Null, and any type not handled below, renders unselected.
		if(value == null) 
			setSelected(false);

		else if (value instanceof Double){
			// Only exactly 1.0 selects; 0.5 or 2.0 render unselected.
			if( ((Double) value).doubleValue()== 1.0) 
				setSelected(true);
			else 
				setSelected(false);
		}
		
		else if(value instanceof double[]){
			double[] db = (double[]) value;
			// An array counts only with exactly one element equal to 1.0; empty or longer arrays
			// render unselected.
			if(db.length != 1)
				setSelected(false);
			else if(db[0] ==1.0)
				setSelected(true);
			else 
				setSelected(false);
		}
		
		else if(value instanceof String){
			// Case-insensitive, so "TRUE" selects, while "1" or "yes" do not.
			if( ((String) value).equalsIgnoreCase("true")) 
				setSelected(true);
			else 
				setSelected(false);
		}
		
		else if(value instanceof Boolean){
			System.out.println("BooleanCellRenderer is set to be: "+((Boolean) value).booleanValue());
			setSelected((Boolean)value);
		}
		else
			setSelected(false);
		
		//after checking the current cell's value and rendered accordingly, centered it and return
		setHorizontalAlignment(JRadioButton.CENTER);
		
		return this;
	}
	
}
