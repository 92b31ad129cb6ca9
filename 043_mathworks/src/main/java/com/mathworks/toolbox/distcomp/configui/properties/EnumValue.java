/*
 * Shows a fixed list of strings in a combo box, with an extra unset entry placed first, and maps
 * that entry to and from null. All methods except the growability flags assert the event dispatch
 * thread.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJComboBox;

import java.awt.EventQueue;

import javax.swing.JComponent;

/**
 * A swing component for picking items from an enum
 * 
 */
public class EnumValue implements PropertyValue {
	private static final String UNSET_LABEL = Res.sRes.getString("property.enum.unset");

	private MJComboBox fComboBox;

	public EnumValue(String[] enums, String name) {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		// The copy shifts every choice up by one index. For example, choices {a, b} become items
		// {unset, a, b}.
		String[] itemNames = new String[enums.length + 1];
		itemNames[0] = UNSET_LABEL;
		System.arraycopy(enums, 0, itemNames, 1, enums.length);
		fComboBox = new MJComboBox(itemNames);
		fComboBox.setName(name);
	}

	public void setValue(Object value) {

		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		if (value == null) {
			fComboBox.setSelectedItem(UNSET_LABEL);
		} else {
			assert (value instanceof String) : "EnumValue can only handle strings.";
			fComboBox.setSelectedItem(value);
		}
	}

	public Object getValue() {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		Object selectedItem = fComboBox.getSelectedItem();
		// Identity comparison against the unset label constant, which is the object stored at
		// index 0. Any other selection is returned as the choice string itself.
		if (selectedItem == UNSET_LABEL) {
			return null;
		} else {
			return selectedItem;
		}
	}

	public boolean isRowGrowable() {
		return false;
	}

	public boolean isColGrowable() {
		return false;
	}

	public JComponent getJComponent() {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		return fComboBox;
	}
}
