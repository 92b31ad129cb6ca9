package com.mathworks.mwt.table;

import java.util.Vector;

/**
 * Holds a growable list of strings; the current item is an index into that list, and -1 means none
 * is selected.
 */
public class DynamicEnumWithState implements Cloneable, EnumWithState {
	// members
	private int fCurrentIndex = -1;
	private Vector fItems = null;

	private boolean fCanEdit = false;

	// ctor
	public DynamicEnumWithState() {
	}

	public DynamicEnumWithState(String[] enums) {
		for (int i = 0; i < enums.length; i++)
			addString(enums[i]);
	}

	// clone

	public Object clone() {
		Object ret = null;
		try {
			// The class implements Cloneable, so super.clone() succeeds. The fItems vector is
			// copied, so the clone does not share it with the original.
			ret = super.clone();
			if (fItems != null)
				((DynamicEnumWithState) ret).fItems = (Vector) fItems.clone();
		} catch (CloneNotSupportedException e) {
			Vector itemVec = getStorageVector();
			int len = itemVec.size();
			if (len > 0) {
				String[] temp = new String[len];
				itemVec.copyInto(temp);
				ret = new DynamicEnumWithState(temp);
			} else {
				ret = new DynamicEnumWithState();
			}
				((DynamicEnumWithState) ret).setCurrentValue(getCurrentValue());
				((DynamicEnumWithState) ret).setEditable(isEditable());
		}
		return ret;
	}

	// lazily creates the item list
	protected Vector getStorageVector() {
		if (fItems == null) {
			// Starts with room for 5 items and grows by 7 at a time.
			fItems = new Vector(5, 7);
		}
		return fItems;
	}

	// EnumWithState interface 
	//------------------------------------------------------------

	// 1 - methods which deal with the current or selected item.

	public void setCurrentValue(int value) {
		// An out-of-range value is ignored, and the current index stays as it was.
		if (value < 0)
			return;
		if (value >= getStorageVector().size())
			return;

		fCurrentIndex = value;
	}

	public int getCurrentValue() {
		// implied set 0;
		if ((fCurrentIndex == -1) && (!(getStorageVector().isEmpty()))) {
			fCurrentIndex = 0;
		}
		return fCurrentIndex;
	}

	// 2 - This is the convert string to value function
	public int getValue(String itemName) {
		int value = -1;
		if (itemName != null) {
			value = getStorageVector().indexOf(itemName);
			if (value < 0) {
				value = -1;
			}
		}
		return value;
	}

	// 3 - return all the values 
	public int[] getAllValues() {
		int[] rtnArray = new int[getStorageVector().size()];
		// just return an array of increasing integers, starting from 0.
		for (int ii = 0; ii < rtnArray.length; ii++) {
			rtnArray[ii] = ii;
		}
		return rtnArray;
	}

	// editable flag
	public void setEditable(boolean canEdit) {
		fCanEdit = canEdit;
	}

	public boolean isEditable() {
		return fCanEdit;
	}

	///////////////////////////////////////////////////////////////////

	// convenience method
	public void setCurrentString(String itemName) {
		if (itemName != null) {
			int index = getStorageVector().indexOf(itemName);
			if (index >= 0) {
				fCurrentIndex = index;
			} else {
				// if the item wasn't found - just add it. (also see addString)
				this.addString(itemName);
				setCurrentValue(getValue(itemName));
			}
		}
	}

	public String getCurrentString() {
		return getString(getCurrentValue());
	}

	public String getString(int itemIndex) {
		String rVal = null;
		Vector sv = getStorageVector();
		if (itemIndex >= 0 && itemIndex < sv.size()) {
			rVal = (String) sv.elementAt(itemIndex);
		}
		return rVal;
	}

	public String[] getAllStrings() {
		String[] rVal = null;
		Vector sv = getStorageVector();
		// An empty list yields null, not an empty array.
		if (!(sv.isEmpty())) {
			rVal = new String[sv.size()];
			for (int index = 0; index < sv.size() && index < rVal.length; index++) {
				rVal[index] = (String) sv.elementAt(index);
			}
		}
		return rVal;
	}

	public int addString(String itemName) {
		int retVal = -1;
		if (itemName != null) {
			// don't add duplicates
			removeString(itemName);

			getStorageVector().addElement(itemName);
			// The old copy was removed first, so re-adding an existing string moves it to the end.
			// For example, ["a","b","c"] plus "a" gives ["b","c","a"] and returns 2. If "a" was
			// current, the removal cleared the selection, so it becomes current again at 2.
			retVal = getStorageVector().size() - 1; // index of the new item
			if (fCurrentIndex == -1)
				fCurrentIndex = retVal;
		}

		return retVal;
	}

	public int insertString(String itemName, int itemIndex) {
		int retVal = -1;
		Vector sv = getStorageVector();
		if ((itemName != null) && (itemIndex >= 0 && itemIndex < sv.size())) {

			// If the string is already at itemIndex, the list is unchanged but itemIndex is still
			// returned.
			if (!sv.elementAt(itemIndex).equals(itemName)) {

				// See if the item already exists in the list...
				int targetStringIndex = sv.indexOf(itemName);

				// indexOf gives -1 when the string is absent, and removeString(-1) returns false.
				// An earlier copy shifts the target down by one. For example, ["a","b","c","d"]
				// with "b" at 3 becomes ["a","c","b","d"].
				if (removeString(targetStringIndex) && (targetStringIndex < itemIndex)) {
					// We removed the item earlier in the string list so we must fix up the
					// value of itemIndex.
					--itemIndex;
				}

				sv.insertElementAt(itemName, itemIndex);

				// Runs after removeString has already adjusted fCurrentIndex for the removal.
				if (fCurrentIndex >= itemIndex) {
					++fCurrentIndex;
				} else if (fCurrentIndex == -1) {
					fCurrentIndex = itemIndex;
				}
			}

			retVal = itemIndex;
		}
		return retVal;
	}

	public boolean removeString(int itemIndex) {
		Vector sv = getStorageVector();
		boolean retval = (itemIndex >= 0 && itemIndex < sv.size());
		if (retval) {
			sv.removeElementAt(itemIndex);

			// Removing the current item leaves no selection, and getCurrentValue then falls back
			// to 0.
			if ((sv.size() == 0) || (fCurrentIndex == itemIndex)) {
				// this will now be an invalid value, so invalidate the current index
				fCurrentIndex = -1;
			} else if (fCurrentIndex > itemIndex) {
				// shift the current index down
				fCurrentIndex--;
			}
		}
		return retval;
	}

	// a boolean is returned if anything was removed.
	public boolean removeString(String itemName) {
		boolean retVal = false;
		if (itemName != null) {
			int index = getStorageVector().indexOf(itemName);
			retVal = removeString(index);
		}
		return retVal;
	}

	public void removeAllStrings() {
		getStorageVector().removeAllElements();
		fCurrentIndex = -1;
	}

	public void setString(String itemName, int itemIndex) {
		Vector sv = getStorageVector();
		if ((itemName != null) && (itemIndex >= 0 && itemIndex < sv.size())) {
			sv.setElementAt(itemName, itemIndex);
		}
	}

	public int size() {
		return getStorageVector().size();
	}

	// returns the current string
	public String toString() {
		return getCurrentString();
	}
}
