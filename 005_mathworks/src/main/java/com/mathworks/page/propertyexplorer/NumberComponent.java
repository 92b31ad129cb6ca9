package com.mathworks.page.propertyexplorer;

import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

/**
 * A property component whose editor is a text field on the document that initDocument makes, which
 * decides what may be typed. Enter or leaving the field ends the edit; getDisplayedValue reads the
 * number from the text.
 */
public abstract class NumberComponent extends PropertyComponent {

	protected PlainDocument mdocNumber;
	protected JTextField mtxtNumber = new JTextField();

	public NumberComponent() {
		initDocument();
		if (mdocNumber != null)
			mtxtNumber.setDocument(mdocNumber);
		setCustomEditor(mtxtNumber);
	}

	public abstract void initDocument();

	public void setDisplayedValue(Object value) {
		mtxtNumber.setText(value == null ? "" : value.toString());
	}

	public void addEditStoppedSupport() {
		mtxtNumber.addKeyListener(enterKey);
		mtxtNumber.addFocusListener(focus);
	}
}
