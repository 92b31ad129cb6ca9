/*
 * Shows a property's enumerated string constants in a combo box and passes each user selection to
 * the widget's set method. addContent fills the items, selects the current value and attaches the
 * one listener. displayValue changes the selection with the listeners detached, so changes made in
 * code don't come back as edits.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ComboBoxWidget extends Widget {

	MJComboBox fComboBox = new MJComboBox();

	public ComboBoxWidget(final IPropertySetter propertySetter, final Property property) {
		super(propertySetter, property);
		fComboBox.setName(property.getName() + "combobox");
	}

	/**
	 * Adds and shows the enumerated list for this property.
	 */
	@Override
	public void addContent(final TMAbstractStyleGuideJPanel editor) {

		// The cast throws ClassCastException unless the property's constraint values are an
		// EnumConstraintValues.
		final EnumConstraintValues enums = (EnumConstraintValues) getProperty().getConstraintValues();

		for (String constant : enums.getAllConstants()) {
			fComboBox.addItem(constant);
		}
		// This check runs only when assertions are enabled; otherwise an unlisted value still
		// reaches setSelectedItem.
		assert(enums.isValid(getProperty().getValue())) : "This current value must be contained " + "in the enumeration.";
		// Sets the value to the initial value.
		fComboBox.setSelectedItem(getProperty().getValue());

		fComboBox.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				set(fComboBox.getSelectedItem(), fComboBox);
			}
		});

		editor.addLine(new JComponent[][] { new JComponent[] { fComboBox, null } }, 0, 1);
	}

	@Override
	public void cleanup() {
		removeActionListeners();
	}

	@Override
	public void displayValue(Object value) {

		assert(value instanceof String) : "Value in a combo box should be a string";
		final EnumConstraintValues enums = (EnumConstraintValues) getProperty().getConstraintValues();
		assert(enums.isValid(value)) : "This string is not a valid value for the combo.";

		// Detaching the listeners first keeps setSelectedItem from firing actionPerformed, which
		// would call set with the value just displayed.
		final ActionListener[] listeners = removeActionListeners();
		fComboBox.setSelectedItem(value);
		for (ActionListener listener : listeners) {
			fComboBox.addActionListener(listener);
		}
	}

	@Override
	public void enableWidget(final boolean enable) {
		fComboBox.setEnabled(enable);
	}

	/**
	 * Returns the removed listeners so displayValue can reattach them, while cleanup drops them
	 * for good.
	 */
	private ActionListener[] removeActionListeners() {
		final ActionListener[] listeners = fComboBox.getActionListeners();
		for (ActionListener listener : listeners) {
			fComboBox.removeActionListener(listener);
		}
		return listeners;
	}
}
