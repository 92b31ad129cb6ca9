/*
 * Restricts a value to a list of string constants, and the whole list can be replaced from a List
 * or an array.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Restricts the acceptable values to a set of constants.
 * 
 */
public class EnumConstraintValues extends ConstraintValues {

	public List<String> fAllConstants = new ArrayList<String>();

	public List<String> getAllConstants() {

		return fAllConstants;
	}

	public void setAllConstants(final List<String> allConstants) {

		fAllConstants = allConstants;
	}

	public void setAllConstants(final String[] allConstants) {

		fAllConstants = Arrays.asList(allConstants);
	}

	public boolean isValid(final Object newValue) {

		// Non-strings and null fail the instanceof test, so isValid(null) is false even if the
		// list holds null.
		return (newValue instanceof String && fAllConstants.contains((String) newValue));
	}
}
