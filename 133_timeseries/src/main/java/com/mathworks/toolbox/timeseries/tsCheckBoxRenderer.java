/*
 * Draws a table cell as a left-aligned check box that is ticked only when the cell value reads as
 * true.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class tsCheckBoxRenderer extends MJCheckBox implements TableCellRenderer{

	public tsCheckBoxRenderer(){
		super();
		setHorizontalAlignment(LEFT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		// Null counts as false; for example Boolean.TRUE or "TRUE" ticks the box, while "yes"
		// leaves it clear.
		if (null == value){
			value = "false";
		}
		setSelected(new Boolean(value.toString()).booleanValue());
		return this;
	}

}
