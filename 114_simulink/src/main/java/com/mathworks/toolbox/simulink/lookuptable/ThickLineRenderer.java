/*
 * Renders a cell as usual, then gives it a 3-pixel red frame when the model's value is null, empty
 * or "--". Any other value gets a 2-pixel empty border.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

class ThickLineRenderer extends DefaultTableCellRenderer
{

	private Border fErrBorder = new LineBorder(Color.red, 3, false);
	private EmptyBorder fEmptyBorder = new EmptyBorder(2, 2, 2, 2);

	//TableCellRenderer interface
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// View row and column go to the model unconverted, so they match only when view and model
		// order coincide.
		Object o = table.getModel().getValueAt(row, column);

		// One renderer instance serves every cell, so each call must set the border again.
		if(o == null)
			setBorder(fErrBorder);
		else if(o.toString().length() == 0 || o.toString().equals("--"))
			setBorder(fErrBorder);
		else
			setBorder(fEmptyBorder);

        return this;
    }

}
