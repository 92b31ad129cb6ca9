package com.mathworks.toolbox.cmlinkutils.preferences;

import com.mathworks.services.Prefs;

import java.util.Collection;
import java.util.Map;

/**
 * Class capable of storing, retrieval and updating a user preference.
 */
public class GlobalPreferenceManager extends PreferenceManager {

	/** The property key */
	protected final String fKey;
	/** The default string value */
	protected final String fDefaultValue;

	/**
	 * Create an instance of this class.
	 * 
	 * @param key
	 *            The key the preference will be stored under
	 * @param defaultValue
	 *            The default string value
	 */
	public GlobalPreferenceManager(String key, String defaultValue) {
		fKey = key;
		fDefaultValue = defaultValue;
	}

	/**
	 * Create an instance of this class.
	 * 
	 * @param key
	 *            The key the preference will be stored under
	 * @param defaultArray
	 *            The default string array value
	 */
	public GlobalPreferenceManager(String key, String[] defaultArray) {
		fKey = key;
		fDefaultValue = convertStringArray(defaultArray);
	}

	/**
	 * Create an instance of this class.
	 * 
	 * @param key
	 *            The key the preference will be stored under
	 * @param defaultMap
	 *            The default string map value
	 */
	public GlobalPreferenceManager(String key, Map<String, String> defaultMap) {
		fKey = key;
		fDefaultValue = convertStringMap(defaultMap);
	}

	/**
	 * Create an instance of this class.
	 * 
	 * @param key
	 *            The key the preference will be stored under
	 * @param defaultMap
	 *            The default string collection map value
	 */
	public GlobalPreferenceManager(Map<String, Collection<String>> defaultMap, String key) {
		// The map comes first here because both Map overloads erase to (String, Map), so they
		// cannot share an argument order.
		fKey = key;
		fDefaultValue = convertStringCollectionMap(defaultMap);
	}

	/**
	 * Clear the user preference.
	 */
	public void clear() {
		// After removal, getString() returns fDefaultValue again.
		Prefs.remove(fKey);
	}

	/**
	 * Get the preference as a string value.
	 * 
	 * @return The preference as a string value, or the default if it is empty.
	 */
	@Override
	public String getString() {
		// An empty stored value falls back to the default, so setString("") cannot store an empty
		// preference; clear() is the way to reset it.
		String pref = Prefs.getStringPref(fKey, fDefaultValue);
		return pref.isEmpty() ? fDefaultValue : pref;
	}

	/**
	 * Set the string value of this preference.
	 * 
	 * @param value
	 *            The string value to set
	 */
	@Override
	public void setString(String value) {
		Prefs.setStringPref(fKey, value);
	}
}
