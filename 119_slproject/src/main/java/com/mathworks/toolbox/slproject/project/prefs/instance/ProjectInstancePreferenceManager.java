/*
 * Binds one key in a PreferenceStorage to the string get/set hooks of PreferenceManager,
 * substituting a fixed default when nothing usable is stored. The map, array and collection
 * constructors turn their default into one string with the inherited converters, then delegate to
 * the string constructor.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

import com.mathworks.toolbox.cmlinkutils.preferences.PreferenceManager;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceStorage;

import java.util.Collection;
import java.util.Map;

public class ProjectInstancePreferenceManager extends PreferenceManager {
    private final PreferenceStorage fProjectInstancePreferenceStorage;
    private final String fKey;
    private final String fDefaultValue;

    public ProjectInstancePreferenceManager(PreferenceStorage store, String key, Map<String, String> defaultValue) {
        this(store, key, convertStringMap(defaultValue));
    }

    public ProjectInstancePreferenceManager(PreferenceStorage store, String key, String[] defaultValue) {
        this(store, key, convertStringArray(defaultValue));
    }

    public ProjectInstancePreferenceManager(PreferenceStorage store, String key, Collection<String> defaultValue) {
        this(store, key, convertStringCollection(defaultValue));
    }

    public ProjectInstancePreferenceManager(PreferenceStorage store, String key, String defaultValue) {
        fProjectInstancePreferenceStorage = store;
        fKey = key;
        fDefaultValue = defaultValue;
    }

    public boolean isStored() {
        return fProjectInstancePreferenceStorage.isStored(fKey);
    }

    /**
     * Both null and empty count as unset, so writing "" makes later reads return the default; with
     * ProjectInstancePreferenceStorage a missing key already reads as "".
     */
    @Override
    public String getString() {
        String value = fProjectInstancePreferenceStorage.getString(fKey);
        if (value == null || value.isEmpty()) {
            value = fDefaultValue;
        }
        return value;
    }

    @Override
    public void setString(String value) {
        fProjectInstancePreferenceStorage.setString(fKey, value);
    }
}
