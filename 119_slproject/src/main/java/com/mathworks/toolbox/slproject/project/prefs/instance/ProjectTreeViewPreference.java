/*
 * Stores a tree-view preference under prefKey followed by the project name, so "Expanded" and
 * "demo" give "Expandeddemo", with a string or string-array default.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

public class ProjectTreeViewPreference extends ProjectInstancePreferenceManager {

    public ProjectTreeViewPreference(ProjectInstancePreferenceStorage store, String prefKey, String projectName, String defaultValue) {
        super(store, createKey(prefKey, projectName), defaultValue);
    }

    public ProjectTreeViewPreference(ProjectInstancePreferenceStorage store, String prefKey, String projectName, String[] defaultValue) {
        super(store, createKey(prefKey, projectName), defaultValue);
    }

    private static String createKey(String key, String projectName) {
        return key + projectName;
    }

}
