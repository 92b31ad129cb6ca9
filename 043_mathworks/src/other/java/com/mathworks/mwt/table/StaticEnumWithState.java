/*
 * Holds an integer enum value that is checked against a list of name/value pairs. It converts
 * between names and values by a linear search over getEnumPairs(). Every lookup calls that method
 * rather than reading the field, so a subclass override takes effect everywhere. The current value
 * starts at -1 and is resolved lazily to the first pair's value.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

public abstract class StaticEnumWithState implements EnumWithState {

	private int fValue = -1;
	private EnumPair[] fItems = null;
	
	public StaticEnumWithState() {
	}
	
	public StaticEnumWithState(EnumPair[] items) {
		fItems = items;
	}
	
	public EnumPair[] getEnumPairs() {
		return fItems;
	}

    /**
     * Values with no matching pair are ignored, so fValue holds only a listed value or the initial
     * -1.
     */
    public void setCurrentValue(int value) {
        String stringVal = getString(value);
        if (stringVal != null) {
            fValue = value;
        }
    }

    public int getCurrentValue() {
    	// -1 doubles as unset: with pairs (A,5),(B,7) the first call caches and returns 5.
    	if (fValue == -1) {
    		EnumPair[] items = getEnumPairs();
    		if (items != null && items.length > 0)
    			fValue = items[0].getValue();
    	}
        return fValue;
    }

	public int getValue(String name) {
		boolean found = false;
		int i = 0;
		EnumPair[] items = getEnumPairs();
		if (name != null && items != null) {
			for (i = 0; i < items.length && !found; i++) {
				found = name.equals(items[i].getName());
			}
		}
        // The loop increments i once more after a match, so i-1 indexes the matching pair. It
        // returns -1 when the name is null or absent.
        return found ? items[i-1].getValue() : -1;
	}

	public int[] getAllValues() {
		EnumPair[] items = getEnumPairs();
		int[] values = null;
		if (items != null) {
			values = new int[items.length];
        	for (int i = 0; i < items.length; i++) {
            	values[i] = items[i].getValue();
        	}
    	}
        return values;
	}

    public void setCurrentString(String value) {
    	int enumValue = getValue(value);
    	if (enumValue != -1) {
    		fValue = enumValue;
    	}
    }

    public String getCurrentString() {
        return getString(getCurrentValue());
    }

    public String getString(int value) {
        String result = null;
        EnumPair[] items = getEnumPairs();
        if (items != null) {
        	for (int i = 0; i < items.length; i++) {
            	if (items[i].getValue() == value) {
               		result = items[i].getName();
                	break;
            	}
        	}
        }
        return result;
    }

    public String[] getAllStrings() {
        String[] values = null;
        EnumPair[] items = getEnumPairs();
        if (items != null) {
        	values = new String[items.length];
        	for (int i = 0; i < items.length; i++) {
            	values[i] = items[i].getName();
        	}
    	}
        return values;
    }

}
