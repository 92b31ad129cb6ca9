package com.mathworks.mde.dataimport;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * This class maps internationalized resources containing internationalized static
 * text for display to the user.
 *
 */
class ImportUtils {
	
	/**
	 * Not instantiable; all methods are static.
	 */
	private ImportUtils() {
	
	}
	
	private static final String RES = "com.mathworks.mde.dataimport.resources.RES_Import";
	private static ResourceBundle sBundle = null;
	private static MessageFormat sFormat = null;
	
	/**
	* Retrieves a text resource for use in a subpanel. The resource bundle
	* is loaded on first use.
	*/
	static String getResource(String name) {
		String result = null;
		
		// The bundle is loaded once and cached. ResourceBundle.getBundle throws
		// MissingResourceException when the bundle is absent, and getString throws the same for an
		// unknown key.
		if (sBundle == null) {
			sBundle = ResourceBundle.getBundle(RES);
		}
		
		if (sBundle != null) {
			result = sBundle.getString(name);
		}
		
		return result;
	}
	
	/**
	* Retrieves an internationalized text resource for use in a subpanel.
	* This method populates one dynamic string resource argument.
	*/
	static String getResource(String name, String parameter1) {
		return getResource(name, new String[] {parameter1});
	}
	
	/**
	* Retrieves an internationalized text resource for use in a subpanel.
	* This method populates two dynamic string resource arguments.
	*/
	static String getResource(String name, String parameter1, String parameter2) {
		return getResource(name, new String[] {parameter1, parameter2});
	}
	
	/**
	* Retrieves an internationalized text resource for use in a subpanel.
	* This method populates N dynamic string resource arguments.
	*/
	private static String getResource(String name, String[] parameters) {
		String value = getResource(name);
		if (value != null) {
			if (sFormat == null) {
				sFormat = new MessageFormat("");
			}
			// Placeholders are filled from parameters by position. For example, a pattern "Rename
			// {0}" with {"x"} gives "Rename x". A single apostrophe in the pattern is a
			// MessageFormat escape.
			value = MessageFormat.format(value, parameters);
		}
		return value;
	}

}
