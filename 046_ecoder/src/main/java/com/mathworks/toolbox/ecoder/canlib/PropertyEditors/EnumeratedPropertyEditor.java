package com.mathworks.toolbox.ecoder.canlib.PropertyEditors;

import java.beans.PropertyEditorSupport;

public class EnumeratedPropertyEditor extends PropertyEditorSupport {

	private int type = 0;
	private int base = 0;
	private String[] Values = {"Entry1","Entry2","Entry3"};
	
	/**
	 * Constructor receives an array of strings and a base.
	 * The base is added to the tag index to give the stored value
	 */
	public EnumeratedPropertyEditor(String[] enumeration, int base) {
		super();
		Values = enumeration; 
		this.base = base;
	}
	
	public boolean supportsCustomEditor() {
		return false;
	}
    
    public String[] getTags() {return Values;}
	
    public void setValue(Object val) {
		// val must be an Integer. Any other type throws ClassCastException, and null throws
		// NullPointerException.
		type = ((Integer)val).intValue();
		firePropertyChange();
	}
    
	public Object getValue() {
		return new Integer(type);
	}

	public String getAsText() {
		// type is stored offset by base, so type must lie in
		// base..base+Values.length-1 or this throws ArrayIndexOutOfBoundsException.
		return Values[type-base];
	}
	
	public void setAsText(String string) {
		int index =-1;
		// If the entries repeat, the first match wins.
		for (int i =0;i<Values.length;i++) {
			if (string.equals(Values[i])) {
				index = i;
				break;
			}
		}
		if (index == -1) 
			throw new IllegalArgumentException(string+" is not a valid entry ");
		type = index+base;
		firePropertyChange();
	}

	public String getJavaInitializationString() {
		// The number is returned in quotes, e.g. type 2 gives "2" with its quote marks.
		return "\""+Integer.toString(type)+"\"";
	}
	
}
