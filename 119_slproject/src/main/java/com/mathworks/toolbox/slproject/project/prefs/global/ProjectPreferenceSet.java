/*
 * Builds the global preference set from one instance of each of seven preference groups and keeps
 * only the groups that have at least one child item. Constructing CreationPreferenceGroup already
 * syncs its items with global preference events, so building this set has that side effect.
 * Callers get a copy of the kept groups.
 */
package com.mathworks.toolbox.slproject.project.prefs.global;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.slproject.project.prefs.PreferenceSet;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.CreationPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.log.LogPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.project.ProjectPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.shutdown.ShutdownPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.startup.StartupPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.ui.FileViewPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarningPreferenceGroup;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ProjectPreferenceSet implements PreferenceSet {
    private final Collection<PreferenceGroup> fGroups;

    public ProjectPreferenceSet() {
        final PreferenceGroup[] prefs = {
            new CreationPreferenceGroup(),
            new StartupPreferenceGroup(),
            new ShutdownPreferenceGroup(),
            new ProjectPreferenceGroup(),
            new FileViewPreferenceGroup(),
            new WarningPreferenceGroup(),
            new LogPreferenceGroup()
        };

        // The filter asks each group for its child items once; a group whose list is empty is
        // dropped here and never reaches getPreferenceGroups.
        fGroups = ListTransformer.transform(Arrays.asList(prefs), new SafeListFilter<PreferenceGroup>() {
            public boolean accept(final PreferenceGroup source) {
                return !source.getChildItems().isEmpty();
            }
        });
    }

    public Collection<PreferenceGroup> getPreferenceGroups() {
        // Returns a copy so callers can't change the stored groups.
        return new ArrayList<PreferenceGroup>(fGroups);
    }
}
