/*
 * Restricts a text preference to whole numbers in an inclusive range fixed at construction, by
 * overriding the text check of its parent.
 */
package com.mathworks.toolbox.sl3d.preferences;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJOptionPane;

public class BoundIntPrefsDescriptor extends StringPrefsDescriptor {
	private int fLowerBound;
	private int fUpperBound;

	boolean validatePrefsText(String text) {

		// Validate the numeric text in the widget.

		Integer intValue;
		try {
			intValue = Integer.valueOf(text);
		} catch (NumberFormatException exception) {
			intValue = null;
		}
		// Both bounds are inclusive: with 1025 and 65535, the value 1025 passes while 1024 and
		// 70000 fail. Non-numeric text becomes null and fails as well. The message drops the
		// prompt's final character, and the widget is reset to the initial text before false is
		// returned.
		if (intValue == null || intValue < fLowerBound
				|| intValue > fUpperBound) {
			String prompt = getPrompt();
			MJOptionPane
					.showMessageDialog(
							null,
							"Value of \""
									+ prompt.substring(0, prompt.length() - 1)
									+ "\" must be an integer between "
									+ fLowerBound + " and " + fUpperBound + ".",
							"Invalid preference value",
							MJOptionPane.ERROR_MESSAGE);
			configPrefsWidget(fInitialText);
			return false;
		}

		// If we get here all the text is valid.

		return true;
	}

	public BoundIntPrefsDescriptor(String name, int lowerBound, int upperBound) {
		super(name);
		fLowerBound = lowerBound;
		fUpperBound = upperBound;
	}

	public BoundIntPrefsDescriptor(String name, int lowerBound,
			int upperBound, MGridLayout layout) {
		super(name, layout);
		fLowerBound = lowerBound;
		fUpperBound = upperBound;
	}
}
