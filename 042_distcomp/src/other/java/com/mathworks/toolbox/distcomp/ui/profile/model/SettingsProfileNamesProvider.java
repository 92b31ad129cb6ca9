/*
 * Exposes the names of cluster profiles as the child names under the settings path
 * parallel.profiles, and turns settings add and remove events at that path into property change
 * events. The constructor registers one listener on the path, which fires "ProfileNameAdded" or
 * "ProfileNameRemoved" with null as old value and the child name as new value. getProfileNames
 * queries the settings on every call and keeps no cached list.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;

public class SettingsProfileNamesProvider extends PropertyChangeSupportAdaptor implements ProfileNamesProvider {

    private static final SettingPath PARALLEL_PROFILES = new SettingPath(new String[] { "parallel", "profiles" });

    public SettingsProfileNamesProvider() {
        try {
            PARALLEL_PROFILES.addListener(new SettingAdapter() {
                @Override
                public void settingAdded(SettingChangeEvent settingEvent) {
                    // Same filter as for removals: only a child created directly under
                    // parallel.profiles counts as a new profile name.
                    if (settingEvent.getParent().equals(PARALLEL_PROFILES)) {
                        String addedProfile = settingEvent.getChildName();
                        firePropertyChange("ProfileNameAdded", null, addedProfile);
                    }
                }

                @Override
                public void settingRemoved(SettingChangeEvent settingEvent) {
                    // Only children removed directly under parallel.profiles count as removed profiles;
                    // removals deeper in a profile's subtree are ignored.
                    if (settingEvent.getParent().equals(PARALLEL_PROFILES)) {
                        String removedProfile = settingEvent.getChildName();
                        firePropertyChange("ProfileNameRemoved", null, removedProfile);
                    }
                }
            });
        } catch (SettingNotFoundException e) {
            // A failed registration is only logged, so the object is still built but never fires
            // name events.
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to add listener to the profiles settings node.", e);
        }
    }

    @Override
    public String[] getProfileNames() {
        try {
            return PARALLEL_PROFILES.getChildNames();
        } catch (SettingNotFoundException e) {
            // A missing path gives null rather than an empty array, so callers must check for
            // null.
            return null;
        }
    }
}
