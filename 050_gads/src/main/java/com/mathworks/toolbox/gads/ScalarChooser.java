/*
 * Wraps a labelled slider as a property editor: the slider starts at the number stored in the
 * model for the field, and each slider action writes the slider's current value back through
 * setProperty.
 */
package com.mathworks.toolbox.gads;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public class ScalarChooser extends PropertyWidget implements ActionListener {

	LabledSlider ls;

	public ScalarChooser(GADS gads, String name, Hashtable model, String fieldName,
			double defaultValue, double minimum, double maximum) {
		this(gads, name, model, fieldName, defaultValue, minimum, maximum, 105,
				125);
	}

	public ScalarChooser(GADS gads, String name, Hashtable model, String fieldName,
			double defaultValue, double minimum, double maximum, int labelWidth,
			int sliderWidth) {
		super(gads, model, fieldName);
		setLayout(new BorderLayout());

		// The model entry must be a String holding a decimal number, because Double.valueOf throws
		// on anything else.
		Double oValue = Double.valueOf((String) model.get(fieldName));
		ls = new LabledSlider(name, oValue.doubleValue(), minimum, maximum,
				labelWidth, sliderWidth);
		ls.addActionListener(this);
		add(ls);
	}

	public void actionPerformed(ActionEvent event) {
		setProperty(ls.getValue());
	}
}
