package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//This class limits the entered data to true, false, and don't care
//values, for any column that has data represented in this manner.
class TrueFalseDocument extends PlainDocument {

	/**
	 * Accepts T or F in either case, but only a plain "-"; null is rejected.
	 */
	private boolean isValidString(String string) {
		boolean valid_string = false;
		if (string == null)
			valid_string = false;
		else if(string.toUpperCase().equals("F") || 
				string.toUpperCase().equals("T") || 
				string.equals("-"))
			valid_string = true;
		return valid_string;
	}

	//Returns the logical next cell value for the current cell.
	//Order is F->-, -->T, T->F
	private String getNextValidChoice(String current_value) {
		// Any value other than T, F or "-" moves on to T.
		String next_value = "T";
		if (current_value.equals("T")) {
			next_value = new String("F");
		} else if (current_value.equals("F")) {
			next_value = new String("-");
		} else
		if (current_value.equals("-")) {
			next_value = new String("T");
		}
		return next_value;
	}

	//Inserts the string into the cell at the 0 position.
	//Calls to set will enter data at a position, so we take care of where
	//the data goes.
	public void insertString(int offset, String string, AttributeSet attr_set)
	throws BadLocationException {
		//get the document data
		String current_string = getText(0,1);
		//is new data valid
		boolean input_valid = isValidString(string);
		//is the cell empty
		if (this.getLength() == 0) {
			// The value is upper-cased here and again below, so lowercase t or f is stored as T or
			// F.
			if (input_valid) {
				current_string = string.toUpperCase();
			} else if (string!=null && string.equals(" "))
				current_string = "T";
			else {
				//the cell is empty and the input is invalid, so beep
				//unless there is no input at all.
				if (string!=null)
					Toolkit.getDefaultToolkit().beep();
				// Only null or invalid input on an empty cell returns here, so a null reaching the
				// chain below always means the cell held a value.
				return;
			}
		} else {
			//this is a single char field, so truncate before adding new char
			remove(0,1);
		}
		if (string == null) {
				current_string = "T";
		}
		else if (string.equals(" ")) {
			current_string = getNextValidChoice(current_string);
		} else if (!input_valid) {
			// The old character was already removed above. It is put back unchanged by the insert
			// at the end.
			Toolkit.getDefaultToolkit().beep();
		} else {
			current_string = string.toUpperCase();
		}
		// Always inserts at offset 0, whatever offset was asked for, so the cell never holds more
		// than one character.
		super.insertString(0,current_string,attr_set);
	}
}
