/*
 * Keeps one preference as a string under a fixed key in Prefs, with a default encoded at
 * construction; the inherited array, collection and map accessors all go through getString and
 * setString here.
 */
package com.mathworks.toolbox.shared.computils.preferences;

import com.mathworks.services.Prefs;

import java.util.Collection;
import java.util.Map;

/**
 * {@link PreferenceManager} backed by a single global preference key.
 */
public class GlobalPreferenceManager extends PreferenceManager {
    protected final String fKey;
    protected final String fDefaultValue;

    public GlobalPreferenceManager(String key, String defaultPrefValue) {
        fKey = key;
        fDefaultValue = defaultPrefValue;
    }

    public GlobalPreferenceManager(String key, String[] defaultPrefValue) {
        fKey = key;
        fDefaultValue = convertStringArray(defaultPrefValue);
    }

    public GlobalPreferenceManager(String key, Map<String, String> defaultPrefValue) {
        fKey = key;
        fDefaultValue = convertStringMap(defaultPrefValue);
    }

    /**
     * Taking the key second keeps this overload apart from the (String, Map) constructor, which it
     * would clash with after erasure.
     */
    public GlobalPreferenceManager(Map<String, Collection<String>> defaultPrefValue, String key) {
        fKey = key;
        fDefaultValue = convertStringCollectionMap(defaultPrefValue);
    }

    public void clear() {
        Prefs.remove(fKey);
    }

    @Override
    public String getString() {
        final String stringPref = Prefs.getStringPref(fKey, fDefaultValue);
        // An empty stored value yields the default, so setString with an empty string does not
        // empty the preference; clear removes the key.
        return stringPref.isEmpty() ? fDefaultValue : stringPref;
    }

    @Override
    public void setString(String value) {
        Prefs.setStringPref(fKey, value);
    }
}
