/*
 * Edits table cells through a JComboBox: one constructor refills the box from a string array and
 * preselects an entry, and each edit maps the cell value onto the box's selection.
 */
package com.mathworks.toolbox.coder.plugin;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class JComboboxTableCellEditor extends DefaultCellEditor
{

	public JComboboxTableCellEditor(javax.swing.JComboBox combo, final String[] items, final String selected)
	{
		super(combo);

		combo.removeAllItems();
		combo.validate();
		if (items != null)
		{
			for (String str:items)
			{
				combo.addItem(str);
			}
			combo.setSelectedItem(selected);
		}
		combo.repaint();
	}

	public JComboboxTableCellEditor(javax.swing.JComboBox combo)
	{
		super(combo);
	}

    @Override
	public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
    {
    	JComboBox component = (JComboBox) super.getComponent();
    	// An Integer value is taken as an index into the items and a String as the item itself;
    	// other values leave the previous selection.
    	if (value instanceof Integer)
    	{
    		component.setSelectedIndex(((Integer) value).intValue());
    	}
    	else if (value instanceof String)
    	{
    		component.setSelectedItem(value);
    	}
    	return component;
    }

}
