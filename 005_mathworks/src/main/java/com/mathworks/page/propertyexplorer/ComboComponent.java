package com.mathworks.page.propertyexplorer;

import javax.swing.JComboBox;

/**
 * A property component whose editor is a combo box of labels. setOptions pairs each value with its
 * label by position; the combo box lists the labels, and the displayed value is the value paired
 * with the selected label.
 */
public class ComboComponent extends PropertyComponent {

	protected JComboBox mCombo = new JComboBox();

	public ComboComponent() {
		setCustomEditor(mCombo);
	}

	public void setOptions(Object[] values, String[] labels) {
		mCombo.removeAllItems();
		for (int i = 0; i < labels.length; i++) {
			putValueString(labels[i], values[i]);
			mCombo.addItem(labels[i]);
		}
	}

	public Object getDisplayedValue() {
		return stringToValue((String) mCombo.getSelectedItem());
	}

	public void setDisplayedValue(Object value) {
		mCombo.setSelectedItem(valueToString(value));
	}

	public void addEditStoppedSupport() {
		mCombo.addActionListener(action);
	}
}
