/*
 * Thin subclass of GlobalPreferenceManager whose constructors forward a sub-key with a value held
 * as a string, a string array, a string map or a map of string collections. The last one puts the
 * map first because both map types erase to Map and would otherwise clash.
 */
package com.mathworks.toolbox.slproject.project.prefs.global;

import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

import java.util.Collection;
import java.util.Map;

public class ProjectGlobalPreferenceManager extends GlobalPreferenceManager {

    public static final String PROJECT_UI_PREF = "SimulinkProjectUI";

    public ProjectGlobalPreferenceManager(final String subKey, final String value) {
        super(subKey, value);
    }


    public ProjectGlobalPreferenceManager(final String subKey,
                                          final String[] value){
        super(subKey,value);
    }


    public ProjectGlobalPreferenceManager(final String subKey,
                                          final Map<String, String> map) {
        super(subKey, map);
    }


    public ProjectGlobalPreferenceManager(final Map<String, Collection<String>> map,
                                          final String subKey) {

        super(map,subKey);
    }
}
