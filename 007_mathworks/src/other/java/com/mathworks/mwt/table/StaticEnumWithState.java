/*
 * An enumeration built on a fixed array of EnumPair name/value pairs, where subclasses decide
 * which pairs exist. The current selection is stored as a pair's value, not as its array position,
 * and it defaults lazily to the first pair's value. Conversions between names and values are
 * linear scans that return -1 or null when nothing matches. The pair array is stored and returned
 * as it was given.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

public abstract class StaticEnumWithState implements EnumWithState {
	// members
	private int fValue = -1;
	private EnumPair[] fItems = null;

	// ctor
	public StaticEnumWithState() {
	}

	public StaticEnumWithState(EnumPair[] items) {
		fItems = items;
	}

	public EnumPair[] getEnumPairs() {
		return fItems;
	}

	// EnumWithState interface 
	//------------------------------------------------------------

	// 1 - methods which deal with the current or selected item as index into
	// the item array.
	public void setCurrentValue(int value) {
		// Only a value that some pair carries is accepted; anything else leaves the selection
		// unchanged.
		if (getString(value) != null) {
			fValue = value;
		}
	}

	public int getCurrentValue() {
		if (fValue == -1) {
			EnumPair[] items = getEnumPairs();
			if ((items != null) && (items.length > 0))
				fValue = items[0].getValue();
		}
		return fValue;
	}

	// 2 - This is the convert string to value function
	public int getValue(String itemName) {
		boolean found = false;
		// Because index is post-incremented, a match sits at index - 1. For names A and B with
		// "B", the first pass moves index to 1 and the second moves it to 2, so the value comes
		// from items[1].
		int index = 0;
		EnumPair[] items = getEnumPairs();

		if ((itemName != null) && (items != null)) {
			while ((index < items.length) && !found)
				found = itemName.equals(items[index++].getName());
		}
		int value = -1;
		if (found) {
			value = items[index - 1].getValue();
		}
		return value;
	}

	// 3 - return all the enum values 
	public int[] getAllValues() {
		EnumPair[] items = getEnumPairs();
		// Gives null when there are no pairs.
		int[] values = null;
		if (items != null) {
			values = new int[items.length];
			for (int i = 0; i < items.length; i++)
				values[i] = items[i].getValue();
		}
		return values;
	}

	///////////////////////////////////////////////////////////////////

	// convenience method
	public void setCurrentString(String itemName) {
		int value = getValue(itemName);
		// An unknown or null name leaves the selection unchanged.
		if (value != -1) {
			fValue = value;
		}
	}

	public String getCurrentString() {
		return getString(getCurrentValue());
	}

	public String getString(int value) {
		// The first pair with a matching value wins.
		String rVal = null;
		EnumPair[] items = getEnumPairs();
		if (items != null)
			for (int i = 0; i < items.length; i++) {
				if (items[i].getValue() == value) {
					rVal = items[i].getName();
					break;
				}
			}
		return rVal;
	}

	public String[] getAllStrings() {
		EnumPair[] items = getEnumPairs();
		String[] rVal = null;
		if (items != null) {
			rVal = new String[items.length];
			for (int i = 0; i < items.length; i++)
				rVal[i] = items[i].getName();
		}
		return rVal;
	}
}
