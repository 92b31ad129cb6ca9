/*
 * Assembles the project preference group as an ordered list of keyed items. The list is handed to
 * EventListeningPreferenceGroup under a resource-string title. The bus refactoring item is
 * included only when OsgiFileDroolPredicateProvider reports providers.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.project;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDroolPredicateProvider;
import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ProjectPreferenceGroup extends EventListeningPreferenceGroup {
    public ProjectPreferenceGroup() {
        super(SlProjectResources.getString("prefs.files.Group"), createPreferences());
    }

    private static Collection<KeyedPreferenceItem<?>> createPreferences() {
        // Wrapped in an ArrayList because Arrays.asList returns a fixed-size list, and the later
        // add and addAll calls would throw UnsupportedOperationException on it.
        Collection<KeyedPreferenceItem<?>> preferences = new ArrayList<KeyedPreferenceItem<?>>(Arrays.asList(
                new ShowChangesOnUpdatePreference(),
                new RefactoringPreference()));
        // Inserted between the refactoring and write-permission items, giving the list order: show
        // changes, refactoring, bus refactoring, write permissions, conflict markers.
        if (isSimulinkInstalled()) {
            preferences.add(new BusRefactoringPreference());
        }
        preferences.addAll(Arrays.asList(
                new WritePermissionsPreference(),
                new ConflictMarkerHandlingPreference()));
        return preferences;
    }
    
    /**
     * The presence of any drool predicate provider is taken to mean Simulink is installed.
     */
    private static boolean isSimulinkInstalled() {
        return OsgiFileDroolPredicateProvider.getInstance().hasProviders();
    }
}
