package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyVetoException;

import javax.swing.JOptionPane;

public class IntegerOrHexTextField extends FormTextField {
	
	/**
	 * Records which radix the text is in. Parsing, messages and conversion all follow it.
	 */
	private boolean decimal = true;
	private int intValue = 0;
	
	public IntegerOrHexTextField() {
		super();
		this.setText("0");
	}
	
	protected void fireActionPerformed() {
	    try {
	    	
	    	int newInt;
	        
	        if (decimal) {
		        // this could throw a number exception
	    		newInt = Integer.parseInt(getText());
	        } else {
	    		// Radix 16 accepts only values up to 7FFFFFFF, e.g. "FF" gives 255 but "FFFFFFFF"
	    		// throws NumberFormatException.
	    		newInt = Integer.valueOf(this.getText(),16).intValue();
	        }

	        // this could a veto change exception
	    	setIntValueInternal(newInt);
	        
	        super.fireActionPerformed();
	        
	    } catch (PropertyVetoException e) {
	    	JOptionPane.showMessageDialog(this, e.getMessage());
	        cancelLastChange();
	    } catch (NumberFormatException ne) {
	    	if (decimal)
	    		JOptionPane.showMessageDialog(this, "Value should be a decimal number.");
	    	else
	    		JOptionPane.showMessageDialog(this, "Value should be a hex number.");
	    	cancelLastChange();
	    }
	}
	
	/**
	 * Converts the string representation of the integer from decimal
	 * to hex
	 */
	public void convertToHex() {
		if (decimal) {
			// Negative values show their two's complement, e.g. -1 becomes "FFFFFFFF".
			this.setText(Integer.toHexString(intValue).toUpperCase());
			decimal=false;
		}
	}
	
	/**
	 * Converts the string representation of the integer from hex
	 * to decimal
	 */
	public void convertToDec() {
		if (!decimal) {
			// Converts the displayed text, not intValue, e.g. "FF" becomes "255".
			this.setText((Integer.parseInt(this.getText(),16))+"");
			decimal=true;
		}
	}
	
	public int getIntValue() {
		return intValue;
	}
	
	public void setIntValue(int newValue) throws PropertyVetoException {
		setIntValueInternal(newValue);
		// Setting the value from code always switches the display back to decimal.
		decimal = true;
		this.setText((newValue)+"");
	}
	
	private void setIntValueInternal(int newValue) throws PropertyVetoException {
		int oldValue = this.intValue;
		fireVetoableChange("intValue", new Integer(oldValue), new Integer(newValue));
		this.intValue = newValue;
		firePropertyChange("intValue", new Integer(oldValue), new Integer(newValue));
	}

}
