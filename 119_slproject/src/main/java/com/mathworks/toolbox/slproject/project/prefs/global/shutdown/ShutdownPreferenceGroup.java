/*
 * Assembles the shutdown preference group: a localized title and the items built by
 * createPreferences go to the EventListeningPreferenceGroup constructor, with the unsaved-files
 * dialog item first.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.shutdown;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileDroolPredicateProvider;
import com.mathworks.toolbox.slproject.project.prefs.global.EventListeningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.grouping.KeyedPreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.Collection;

public class ShutdownPreferenceGroup extends EventListeningPreferenceGroup
{
    public ShutdownPreferenceGroup()
    {
        super(SlProjectResources.getString("prefs.closeProject.group"),
              createPreferences());
    }

    
    /**
     * Static because it runs inside the super call, where no instance method may be used yet.
     */
    private static Collection<KeyedPreferenceItem<?>> createPreferences()
    {
        final Collection<KeyedPreferenceItem<?>> prefs = new ArrayList<KeyedPreferenceItem<?>>();
        prefs.add(new UseDirtyProjectFilesDialogPref());
        
        // The close-saved-files item is offered only when the OsgiFileDroolPredicateProvider
        // singleton reports providers; otherwise the group holds just the dialog item.
        if (OsgiFileDroolPredicateProvider.getInstance().hasProviders()) {
            prefs.add(new CloseCleanProjectFilesPref());
        }
        
        return prefs;
    }
}
