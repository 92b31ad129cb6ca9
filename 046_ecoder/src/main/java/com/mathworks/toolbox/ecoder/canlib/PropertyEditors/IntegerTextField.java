package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyVetoException;

import javax.swing.JOptionPane;

public class IntegerTextField extends FormTextField {
	
	private int intValue = 0;
	
	public IntegerTextField() {
		
	}
	
	/**
	 * A IntegerTextField initialised with the given value; a vetoed value is
	 * reported in a message dialog
	 */
	public IntegerTextField(int value) {
		try {
	    	// Runs the same veto check as user input, so listeners can reject the initial value.
	    	setIntValue(value);
	    } catch (PropertyVetoException e) {
	    	JOptionPane.showMessageDialog(this, e.getMessage());
	    }
	}
	
	/**
	 * Overrides default Integer text field so that user can
	 * only enter integer numbers into the text field
	 */
	protected void fireActionPerformed() {
	    try {
	    	// this could throw a number exception
	    	int newInt = Integer.parseInt(this.getText());
	        
	        // this could a veto change exception
	    	this.setIntValue(newInt);
	        
	        // Only accepted text reaches here, so oldText moves on only when the value changed.
	        super.fireActionPerformed();
	    } catch (PropertyVetoException e) {
	        JOptionPane.showMessageDialog(this, e.getMessage());
	        cancelLastChange();
	    } catch (NumberFormatException ne) {
	        JOptionPane.showMessageDialog(this, "Value should be an integer.");
	        cancelLastChange();
	    }
	}
	
	public int getIntValue() {
		return this.intValue;
	}
	
	/**
	 * The veto is checked before any change, so a rejected value leaves the field and the text as
	 * they were.
	 */
	public void setIntValue(int intValue) throws PropertyVetoException {
		int oldInt = this.intValue;
		fireVetoableChange("intValue", new Integer(oldInt), new Integer(intValue));
		this.intValue = intValue;
		firePropertyChange("intValue", new Integer(oldInt), new Integer(intValue));
		this.setText(intValue + "");
	}

}
