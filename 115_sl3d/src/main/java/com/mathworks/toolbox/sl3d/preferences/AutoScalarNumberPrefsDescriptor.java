package com.mathworks.toolbox.sl3d.preferences;

import java.awt.LayoutManager;

public class AutoScalarNumberPrefsDescriptor extends StringPrefsDescriptor {
	private static final String AUTOSCALAR_TAG = "%<autoscalar>";

	public AutoScalarNumberPrefsDescriptor(String name) {
		super(name);
	}

	public AutoScalarNumberPrefsDescriptor(String name, LayoutManager layout) {
		super(name, layout);
	}

	//
	// This class only customizes the getSetPrefsString method in order to
	// quote the special values: empty text or auto become 'auto', and
	// factory becomes 'factory'.
	//
	public String getSetPrefsString() {

		String current = fText.getText();
		if (!validatePrefsText(current)) {
			return null;
		}

		TaggedString tpref = getTaggedString();
		if (tpref.toString() == null) {
			return null;
		}

		String command = null;

		// A command is produced only when the text differs from the last one sent; the text stored
		// afterwards is the quoted form.
		if (fInitialText.compareTo(current) != 0) {
			// Empty text and "auto" both become 'auto', and "factory" becomes 'factory'; any other
			// text, e.g. 30, replaces the tag unquoted.
			if (current.isEmpty() || current.compareTo("auto") == 0)
				current = "'auto'";
			if (current.compareTo("factory") == 0)
				current = "'" + current + "'";
			command = tpref.replaceTag(AUTOSCALAR_TAG, current);
			fInitialText = current;
		}

		return command;
	}
}
