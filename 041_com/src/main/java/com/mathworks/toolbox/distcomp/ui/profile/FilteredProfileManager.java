/*
 * Gives the profile UI a view of a ProfileManager with every profile whose scheduler component is
 * threadsSchedulerComponent removed; only the two list methods filter, and the other calls pass
 * straight through.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A wrapper for ProfileManager that filters out profiles using the threadsSchedulerComponent.
 */
class FilteredProfileManager {
    private ProfileManager fProfileManager;

    public FilteredProfileManager(final ProfileManager profileManager) {
        fProfileManager = profileManager;
    }

    public List<Profile> getProfiles() {
        List<Profile> unfilteredProfiles = fProfileManager.getProfiles();
        List<Profile> filteredProfiles = new ArrayList<Profile>();
        for (Profile profile : unfilteredProfiles) {
            // Exact string match on the scheduler component name; the remaining profiles keep the
            // manager's order.
            if (!profile.getSchedulerComponent().equals("threadsSchedulerComponent")) {
                filteredProfiles.add(profile);
            }
        }

        // A fresh read-only copy is built on every call, so later additions or removals in the
        // manager do not show up in a list already returned.
        return Collections.unmodifiableList(filteredProfiles);
    }

    public boolean isFactoryProfile(final Profile profile) {
        return fProfileManager.isFactoryProfile(profile);
    }

    public void renameProfile(final String oldName, final String newName) {
        fProfileManager.renameProfile(oldName, newName);
    }

    public String[] getProfileNames() {
        // Names come from the filtered list, in the same order as getProfiles.
        List<Profile> profiles = getProfiles();
        String[] profileNames = new String[profiles.size()];
        for (int i = 0; i < profiles.size(); i++) {
            profileNames[i] = profiles.get(i).getName();
        }
        return profileNames;
    }
    
    public Profile getDefaultProfile() {
        // Not filtered, unlike getProfiles.
        return fProfileManager.getDefaultProfile();
    }
}
