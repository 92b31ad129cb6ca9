/*
 * Renders table cells by drawing the combo box that the table's cell editor returns for the cell,
 * recolouring it to match selection on Mac and the renderer's own colours otherwise.
 */
package com.mathworks.toolbox.coder.plugin;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JComboboxTableCellRenderer extends DefaultTableCellRenderer
{
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
    	// Run for its side effect: it sets this renderer's foreground and background for the
    	// selection state, which are copied below.
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    	Component component =
    	table.getCellEditor(row,column).getTableCellEditorComponent(table, value, isSelected, row, column);



    	// On Mac a selected cell takes the table's selection colours, and opacity makes the
    	// background visible.
    	if (PlatformInfo.isMacintosh() && isSelected)
    	{
         	component.setBackground(table.getSelectionBackground());
        	component.setForeground(table.getSelectionForeground());
        	((JComponent)component).setOpaque(true);

    	}
    	else
    	{
    		if (!PlatformInfo.isMacintosh())
    		{
    			component.setForeground(super.getForeground());
    			((JComboBox) component).getEditor().getEditorComponent().setForeground(super.getForeground());
    		}
    		// Carry the renderer's background over to the editor component.
        	component.setBackground(super.getBackground());
        	((JComboBox) component).getEditor().getEditorComponent().setBackground(super.getBackground());
    	}


        return component;
    }
}
