package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

import javax.swing.ImageIcon;

/**
 * PropertyEditor for properties of type Boolean.
 */
public class BooleanEditor extends PropertyEditorSupport implements EnhancedPropertyEditor {
	/** The 'on' icon used to render the value. */
	private static Image sTrueIcon = null;
	/** The 'off' icon used to render the value. */
	private static Image sFalseIcon = null;
	/** The 'indeterminant' icon used to render the value. */
	private static Image sMixedIcon = null;


	/** The 'Boolean' this is editing. */
	private volatile Boolean fValue;


	//
	// OVERRIDES OF PROPERTYEDITORSUPPORT METHODS
	//
	/** Gets the actual value being edited. */
	public Object getValue() {
		return fValue;
	}

	/** Sets the actual value that is the subject of this editor. */
	public void setValue(Object o) {
		// Null is accepted; it renders as the mixed icon and reads as "Off".
		if (o == null || o instanceof Boolean) {
			fValue = (Boolean)o;
			firePropertyChange();
		}
		else if (o instanceof String) {
			// String values are rejected, with the string as the message; text must go through
			// setAsText.
			throw new IllegalArgumentException((String)o);
		}
		else
			throw new IllegalArgumentException();
	}// END setValue(Object)


	//
	// OVERRIDES OF PROPERTY EDITOR METHODS
	//
	/** @return the value of the property. */
	public String getAsText() {
		// Both null and false read as "Off".
		if (fValue != null && fValue)
			return "On";
		else
			return "Off";
	}// END getAsText()

	/** Sets the property value by parsing a given String. */
	public void setAsText(String text) throws IllegalArgumentException {
		// Any text except exactly "On" becomes false; for example, "on" gives false. Null text
		// throws NullPointerException.
		setValue(text.equals("On"));
	}// END setAsText(String)

	/** Return an Array of Strings that is the set of possible values. */
	public String[] getTags() {
		return new String[] { "On", "Off" };
	}// END getTags()


	//
	// IMPLEMENTATION OF ENHANCED PROPERTY EDITOR INTERFACE
	//

	/** Returns the iconic version of the property's value, if there is one. */
	public Image getIcon() {
		Image img = null;
		initIcons();
		Object o = getValue();
		// Null is the indeterminate state.
		if(o == null) {
			img = sMixedIcon;
		}
		else if(o instanceof Boolean) {
			if(((Boolean)o).booleanValue()) {
				img = sTrueIcon;
			}
			else {
				img = sFalseIcon;
			}
		}
		return img;
	}// END getIcon()

	/** Given the associated top frame, initialize the editor */
	public void setFrame(Frame parent) {}

	/** True if the editor has data that is stored externally. */
	public boolean hasAttachedData() {
		return false;
	}

	/** The key of the externally stored data element. */
	public String getDataKey() {
		return null;
	}

	/** Informs the property editor of the data associated with the key. */
	public void setData(Object data) {}


	//
	// PRIVATE HELPER METHODS
	//

	/**
	 * Initializes the collection of icons to use for rendering the
	 * 'ON', 'OFF' and 'MIXED' states.
	 */
	private void initIcons() {
		// The icons are static, so they are loaded once and shared by every editor. Only the
		// missing ones are loaded.
		if(sTrueIcon == null || sFalseIcon == null || sMixedIcon == null) {
			if(sTrueIcon == null)
				sTrueIcon =
					new ImageIcon(getClass().getResource(
						"resources/LightbulbOnIcon.gif")).getImage();
			if(sFalseIcon == null)
				sFalseIcon =
					new ImageIcon(getClass().getResource(
						"resources/LightbulbOffIcon.gif")).getImage();
			if(sMixedIcon == null)
				sMixedIcon =
					new ImageIcon(getClass().getResource(
						"resources/LightbulbMixedIcon.gif")).getImage();
		}
	}// END initIcons()
}// END class BooleanEditor
