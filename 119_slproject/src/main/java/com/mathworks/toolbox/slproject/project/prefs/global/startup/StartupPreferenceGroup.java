/*
 * Assembles the startup preference group by handing a localized title and the items from
 * createPreferences to EventListeningPreferenceGroup.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.startup;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDroolPredicateProvider;
import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;

public class StartupPreferenceGroup extends EventListeningPreferenceGroup
{
    public StartupPreferenceGroup()
    {
        super(SlProjectResources.getString("prefs.startProject.group"),
              createPreferences());
    }

    
    /**
     * Static so it can be called as an argument of the super call.
     */
    private static Collection<KeyedPreferenceItem<?>> createPreferences()
    {
        final Collection<KeyedPreferenceItem<?>> prefs = new ArrayList<KeyedPreferenceItem<?>>();
        // Both items depend on the OsgiFileDroolPredicateProvider singleton reporting providers;
        // with none, an empty collection is passed and the group has no items.
        if (OsgiFileDroolPredicateProvider.getInstance().hasProviders()) {
            prefs.add(new DetectShadowedProjectFilesPref());
            prefs.add(new RecreateMissingEmptyFoldersPreference());
        }
        return prefs;
    }
}
