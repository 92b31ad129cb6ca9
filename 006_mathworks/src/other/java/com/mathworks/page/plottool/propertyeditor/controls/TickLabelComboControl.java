package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;

import javax.swing.event.CellEditorListener;

/**
 * Provides a combobox as the property control for use with the property
 * editor. Adapted for use with the TickLabels property, showing the
 * empty tick label value as "none".
 */

public class TickLabelComboControl extends ComboControl
{
	
	/**
	 * Constructor for the combo control
	 *
	 * @param elements an EnumPair array listing the strings that supply
	 * the combobox elements to list in the dropdown and the values to be
	 * returned by the combobox according to the value chosen by the
	 * end user
	 */
	public TickLabelComboControl(EnumPair[] elements)
	{
		super(elements);
	}
	
	/**
	 * Constructor for a combo control.  Accepts parameters allowing the
	 * control to interact with the main property editor.
	 *
	 * @param propName the name of the property to be edited
	 * @param changeListener the property editor
	 * @param elements an EnumPair array listing the strings that supply
	 * the combobox elements to list in the dropdown and the values to be
	 * returned by the combobox according to the value chosen by the
	 * end user
	 * this CellEditorListeners will be notified of state changes
	 */
	public TickLabelComboControl(String propName,
			CellEditorListener changeListener,
			EnumPair[] elements)
	{
		super(propName, changeListener, elements);
	}
	
	/**
	 * Returns the selected item of the combobox. The "none" entry is
	 * returned as the empty string ('') to match the engine behavior.
	 * @return Object         the selected item, or "" for "none"
	 */
	public Object getDisplayedValue()
	{
		// "none" stands for the empty tick label, so it is returned as "" to match the engine.
		Object value = fCombo.getSelectedItem();
		// Both a null selection and any other item are returned unchanged.
		if (value != null && value.equals("none")) {
			return ("");
		}
		else return value;
	}
	
	//-------------------------------------------------------------------
	
	/**
	 * Selects the given value in the combobox without firing action
	 * events. A null or empty value is shown as the string "none".
	 * @param obj java.lang.Object  the value to select
	 */
	public void setDisplayedValue(Object obj)
	{
		// Suppresses action events so a programmatic selection is not seen as a user edit; it is
		// turned back on after the selection.
		fCombo.willFireActionEvents = false;
		// null and "" are both shown as "none", so an empty value read back by getDisplayedValue
		// is "".
		if ((obj != null) && (!obj.equals(""))) {
			fCombo.setSelectedItem(obj);
		}
		else {
			fCombo.setSelectedItem("none");
		}
		fCombo.willFireActionEvents = true;
	}

}
