package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

// ******************************************************************************************
// Property editor for LOEvents, which is used as a property for LO UI controls.
// It is not editable at the top level; it lets the property sheet expand LOEvents
// as a compound property.
// ******************************************************************************************

public class LOEventsEditor extends PropertyEditorSupport implements
		CompoundPropertyEditor {
	public String getAsText() {
		// Empty text, because the value is shown only through its expanded callback properties.
		return "";
	}

	public boolean isTopLevelEditable() {
		return false;
	}

	public Object getIntrospectableValue() {
		return getValue();
	}

	public void setIntrospectableValue(Object o) {
		// Accepts an LOEvents or null. A String is rejected with itself as the message, and any
		// other type is rejected with no message.
		if (o instanceof LOEvents || o == null) {
			setValue(o);
		} else if (o instanceof String) {
			throw new IllegalArgumentException((String) o);
		} else {
			throw new IllegalArgumentException();
		}
	}
}
