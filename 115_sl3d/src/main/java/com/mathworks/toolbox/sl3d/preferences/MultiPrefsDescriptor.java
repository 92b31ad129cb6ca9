/*
 * Treats an array of descriptors as one preference, joining their get commands into a brace list
 * and their set commands into one string.
 */
package com.mathworks.toolbox.sl3d.preferences;

public class MultiPrefsDescriptor extends PrefsDescriptor {
	protected PrefsDescriptor[] fMultiDesc;

	protected MultiPrefsDescriptor(String name, PrefsDescriptor[] desc) {
		super(name);
		fMultiDesc = desc;
	}

	public String getGetPrefsString() {
		String getstrings = "";
		String divider = ", ";
		for (int c = 0; c < fMultiDesc.length; c += 1) {
			String getstring = fMultiDesc[c].getGetPrefsString();
			if (getstring != null && getstring.compareTo("") != 0) {
				getstrings += getstring + divider;
			}
		}
		// Empty child strings are skipped and the trailing divider is cut off, so children a and b
		// give { a, b }.
		return "{ " + getstrings.substring(0, getstrings.length() - divider.length()) + " }";
	}

	public String getSetPrefsString() {
		String setstrings = "";
		String divider = "; ";
		for (int c = 0; c < fMultiDesc.length; c += 1) {
			String setstring = fMultiDesc[c].getSetPrefsString();
			if (setstring != null && setstring.compareTo("") != 0) {
				setstrings += setstring + divider;
			}
		}
		// Each kept command ends with a semicolon and a space, including the last one, and the
		// result is empty when nothing changed.
		return setstrings;
	}

	public void configPrefsWidget(Object object) {
		// The value must be an array whose elements line up index by index with the children.
		Object[] subObjects = (Object[]) object;
		for (int c = 0; c < fMultiDesc.length; c += 1) {
			fMultiDesc[c].configPrefsWidget(subObjects[c]);
		}
	}
}
