/*
 * Presents a nullable Boolean as a three-item combo box (unset, true, false) and converts between
 * the selected label and a Boolean or null. Every method except the two growability flags asserts
 * that it runs on the Swing event dispatch thread.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJComboBox;

import java.awt.EventQueue;

import javax.swing.JComponent;

/**
 * A three state panel component for booleans - true, false, and unset/null
 */
public class BooleanValue implements PropertyValue {
	private static final String TRUE_LABEL = Res.sRes.getString("property.boolean.true"); //$NON-NLS-1$;
	private static final String FALSE_LABEL = Res.sRes.getString("property.boolean.false"); //$NON-NLS-1$;
	private static final String UNSET_LABEL = Res.sRes.getString("property.boolean.unset"); //$NON-NLS-1$;

	private MJComboBox fComboBox;

	public BooleanValue(String name) {
        
		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		fComboBox = new MJComboBox(new String[] { UNSET_LABEL, TRUE_LABEL, FALSE_LABEL });
		fComboBox.setName(name);
	}

	public void setValue(Object value) {

		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		if (value == null) {
			fComboBox.setSelectedItem(UNSET_LABEL);
		} else {
			// When assertions are disabled, a non-Boolean value gets past this check, and the cast
			// below then throws ClassCastException.
			assert (value instanceof Boolean) : "BooleanValue can only handle Booleans.";
			fComboBox.setSelectedItem(((Boolean) value).booleanValue() ? TRUE_LABEL
					: FALSE_LABEL);
		}
	}

	public Object getValue() {
		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		final Object selectedItem = fComboBox.getSelectedItem();
		// Compares by reference, because the selection is always one of the three label constants
		// placed in the box. The unset label yields null, and either other label yields a Boolean
		// that is true only for the true label.
		if (selectedItem == UNSET_LABEL) {
			return null;
		} else {
			return (selectedItem == TRUE_LABEL);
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
