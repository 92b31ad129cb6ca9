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
	    		// Radix 16 accepts values up to FFFFFFFF, e.g. "FF" gives 255 and "FFFFFFFF"
	    		// gives -1 (two's complement).
	    		newInt = parseHex(this.getText());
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
			this.setText((parseHex(this.getText()))+"");
			decimal=true;
		}
	}
	
	public int getIntValue() {
		return intValue;
	}
	
	private static int parseHex(String s) {
		long v = Long.parseLong(s, 16);
		if (v < Integer.MIN_VALUE || v > 0xFFFFFFFFL)
			throw new NumberFormatException(s);
		return (int) v;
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
