package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyVetoException;

import javax.swing.JOptionPane;

public class DoubleTextField extends FormTextField {
	
	private double doubleValue;
	
	public DoubleTextField() {
		
	}
	
	/**
	 * A DoubleTextField initialised with the given value; a vetoed value is
	 * reported in a message dialog
	 */
	public DoubleTextField(double value) {
		// Bean listeners cannot be attached before the constructor returns, so a veto here can
		// only come from listeners registered in this class.
		try {
	    	setDoubleValue(value);
	    } catch (PropertyVetoException e) {
	    	JOptionPane.showMessageDialog(this, e.getMessage());
	    }
	}
	
	/**
	 * Parses the text as a double and only accepts it if the change is not vetoed
	 */
	protected void fireActionPerformed() {
	    try {
	    	// this could throw a number exception
	    	double newDouble = Double.valueOf(this.getText()).doubleValue();
	    	
	    	// this could a veto change exception
	    	this.setDoubleValue(newDouble);
	        
	        // Reached only after the parse and the veto check pass, so the superclass records this
	        // text as the last committed value.
	        super.fireActionPerformed();
	    } catch (PropertyVetoException e) {
	        JOptionPane.showMessageDialog(this, e.getMessage());
	        cancelLastChange();
	    } catch (NumberFormatException ne) {
	        JOptionPane.showMessageDialog(this, "Value should be a double.");
	        cancelLastChange();
	    }
	}
	
	public double getDoubleValue() {
		return this.doubleValue;
	}
	
	/**
	 * Vetoable listeners run first, so a veto throws before the field or the text change and both
	 * keep the old value. Property listeners hear only accepted values.
	 */
	public void setDoubleValue(double doubleValue) throws PropertyVetoException {
		double oldDouble = this.doubleValue;
		fireVetoableChange("doubleValue", new Double(oldDouble), new Double(doubleValue));
		this.doubleValue = doubleValue;
		firePropertyChange("doubleValue", new Double(oldDouble), new Double(doubleValue));
		this.setText(doubleValue + "");
	}

}
