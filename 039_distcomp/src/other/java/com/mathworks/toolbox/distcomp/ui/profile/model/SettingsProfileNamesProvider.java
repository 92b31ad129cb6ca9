package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provider of the names of profiles as found in the preferences.
 * 
 */
public class SettingsProfileNamesProvider extends PropertyChangeSupportAdaptor
    implements ProfileNamesProvider {

    /** Preference node for profiles. */
    private static final SettingPath PARALLEL_PROFILES =
        new SettingPath(new String[]{"parallel", "profiles"});
    /** Key name for cluster aliases. */
    private static final String PROFILE_ALIAS_KEY = "Alias";
    
    /** Empty string array. */
    public static final String[] NO_PROFILE_NAMES = new String[ 0 ];

    /**
     * If the profiles node is missing, the failure is only logged. No add or remove events are
     * fired afterwards, but getProfileNames still works on its own.
     */
    public SettingsProfileNamesProvider() {
        try {
            PARALLEL_PROFILES.addListener(new SettingAdapter() {
                public void settingAdded(SettingChangeEvent event) {
                    // Check if the change is a profile settings node addition and fire an event.
                    if (event.getParent().equals(PARALLEL_PROFILES)) {
                        firePropertyChange("ProfileNameAdded",
                                           null, event.getChildName());
                    }
                }
                public void settingRemoved(SettingChangeEvent event) {
                    // Check if the change is a profile settings node removal and fire an event.
                    if (event.getParent().equals(PARALLEL_PROFILES)) {
                        firePropertyChange("ProfileNameRemoved",
                                           null, event.getChildName());
                    }
                }
            });
        } catch (SettingNotFoundException settingNotFoundException) {
            // We have a problem.. an expected node isn't found.
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Unable to add listener to the profiles settings node.",
                                   settingNotFoundException);
        }
    }

    /**
     * Get the profile name from the profileNode. Sets alias if not present. 
     * @param profileNode Profile setting node.
     * @return Profile name.
     * @throws SettingException
     */
    private static String getProfileName(SettingPath profileNode) throws SettingException {
        // First see whether the "Alias" setting exists.
        if (Arrays.asList(profileNode.getChildNames()).contains(PROFILE_ALIAS_KEY)) {
            // If it does then try to fetch the alias for the name.
            String alias = (String)new Setting(profileNode, PROFILE_ALIAS_KEY).get();
            // A present but null alias falls through. The node name is then used and written back
            // as the Alias.
            if (alias != null) {
                return alias;
            }
        }
        // Otherwise, store the last path element as the alias.
        // We assume the profile node is keyed by its name hence
        // this is exactly the value we want.
        String name = profileNode.get(profileNode.size() - 1);
        // Reading a name can write to the preferences. After the first read, later reads take the
        // Alias branch.
        profileNode.addSetting(PROFILE_ALIAS_KEY, name);
        return name;
    }
    
    @Override
    public String[] getProfileNames() {
        List< String > profileNames = new ArrayList< String >();
        try {
            // For each profile subnode find its (possibly alias) name.
            for (SettingPath profile : (List<SettingPath>) (List) PARALLEL_PROFILES.getChildPaths()) {
                profileNames.add(getProfileName(profile));
            }
        } catch (IndexOutOfBoundsException | SettingException ex) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                   "Couldn't get the list of profile names.", ex);
            return NO_PROFILE_NAMES;
        }
        // Convert our list into an array and return.
        return profileNames.toArray(new String[ profileNames.size() ]);
    }
}
