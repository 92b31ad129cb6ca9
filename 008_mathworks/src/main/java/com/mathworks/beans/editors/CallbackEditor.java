package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

import javax.swing.ImageIcon;

/**
 * This is a slightly modified version of the property editor for
 * String properties. The primary difference is with the addition
 * of the 'getIcon' method.
 */
public class CallbackEditor extends PropertyEditorSupport implements EnhancedPropertyEditor {
	private static Image sCallbackIcon = null;


	/**
	 * This is a string that can be edited in a property sheet.
	 */
	public String getAsText() {
		// Any value that is not a String, including null, shows as empty text.
		if(getValue() instanceof String)
			return (String)getValue();
		else
			return "";
	}


	/**
	 * Sets the bean's property to a string.
	 */
	public void setAsText(String text) {
		// The text is stored unchanged; no parsing is done.
		setValue(text);
	}// END setAsText()


	/** Return the right icon for callback */
	public Image getIcon() {
		initIcons();
		return sCallbackIcon;
	}

	/** No editor needs frame context */
	public void setFrame(Frame parent) {}

	/** Not support associated data */
	public boolean hasAttachedData() {
		return false;
	}

	/** Null key */
	public String getDataKey() {
		return null;
	}

	/** Not support associated data */
	public void setData(Object data) {}

	/** Load and store the icon */
	private void initIcons() {
		// Loaded on first use and shared by all instances.
		if(sCallbackIcon == null)
			sCallbackIcon =
				new ImageIcon(getClass().getResource(
					"resources/CallbackIcon.gif")).getImage();
	}// END initIcons()
}// END class CallbackEditor
