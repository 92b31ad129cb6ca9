package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides profile names from {@link Setting}s.
 * <p>
 * It will continue to provide changed names if the settings are changed externally.
 */
public class SettingsProfileNamesProvider extends PropertyChangeSupportAdaptor implements
    ProfileNamesProvider, ProfileNameInfoProvider
{
    /**
     * Shared with ValidationStage and ValidationStatus. Description keys are built as
     * "<schedulerType>.ParallelMenuDescription" or "<schedulerType>.Description".
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    
    /**
     * Each child node is one profile. Its last path element is the profile key, which can differ
     * from the alias shown to the user.
     */
    private static final SettingPath PARALLEL_PROFILES = new SettingPath("parallel", "profiles");
    /**
     * Children of this node are scheduler type names, and their children are component names. A
     * profile's SchedulerComponent value is matched against those component names.
     */
    private static final SettingPath PARALLEL_SCHEDULER_COMPONENTS =
        new SettingPath("parallel", "schedulercomponents");

    // Name of the alias setting for each profile.
    private static final String PROFILE_ALIAS_KEY = "Alias";
    private static final String PROFILE_DESCRIPTION_KEY = "Description";
    private static final String PROFILE_SCHEDULER_COMPONENT_KEY = "SchedulerComponent";

    /**
     * Maps profile key (settings node name) to displayed name. Its values are exactly what
     * getProfileNames returns.
     */
    private final Map<String, String> fProfileAliasMap = new HashMap<>();
    /**
     * Keyed by displayed name, not by profile key, so a rename has to move the entry to the new
     * name.
     */
    private final Map<String, ProfileNameInfo> fProfileNameInfoMap = new HashMap<>();
    
    /**
     * Reads the existing profiles first, then registers the listener. A failure in either step is
     * only logged, so construction always completes.
     */
    public SettingsProfileNamesProvider()
    {
        try
        {
            // Add all available profiles.
            for (SettingPath profileNameSettingNode : (List<SettingPath>) (List) PARALLEL_PROFILES.getChildPaths())
            {
                // For the path parallel.profiles.myCluster the key is "myCluster".
                String profileKey = profileNameSettingNode.get(
                    profileNameSettingNode.size() - 1);
                // This key is skipped completely: it gets no alias and never enters either map.
                if ("MATLABParallelCloud".equals(profileKey)) {
                    continue;
                }
                
                // Read before addAliasIfMissing. For a node without an Alias child the name is the
                // key, and that key is then written as the alias.
                String profileName = getProfileName(profileNameSettingNode);

                addAliasIfMissing(profileNameSettingNode, profileName);
                // Hidden profiles still get an alias written but never enter the maps.
                if (isProfileVisible(profileName))
                {
                    fProfileAliasMap.put(profileKey, profileName);
                    fProfileNameInfoMap.put(profileName,
                        getProfileNameInfo(profileName, profileNameSettingNode));
                }
            }
        }
        catch (SettingException ex)
        {
            // One failing profile ends the loop. Profiles added before it stay in the maps.
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Couldn't get the list of profile names.", ex);
        }

        // Listen for changes to the profile node, e.g. when more profiles are added or removed.
        try
        {
            // Registered even if reading the profiles failed, so later additions can still appear.
            PARALLEL_PROFILES.addListener(new ProfileSettingAdapter());
        }
        catch (SettingNotFoundException ex)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ONE,
                "Unable to add listener to the profiles settings node.", ex);
        }
    }
    
    /**
     * A non-static inner class, so it updates the enclosing maps and fires through the enclosing
     * firePropertyChange.
     */
    private class ProfileSettingAdapter extends SettingAdapter
    {
        /**
         * Listens for added nodes in the profiles node. Added profiles will show up in the
         * menu, but only after they have been fully described.
         */
        @Override
        public void settingAdded(SettingChangeEvent event)
        {
            try {
                SettingPath profilePath = null;
                // Depth 2 is parallel.profiles itself, so this event is a whole new profile node.
                if (event.getParent().equals(PARALLEL_PROFILES))
                {
                    // The addition was just the node.
                    profilePath = new SettingPath(PARALLEL_PROFILES, event.getChildName());
                }
                // Depth 3 is parallel.profiles.<key>, so this is a setting added inside one
                // profile.
                if (event.getParent().size() == 3
                    && event.getParent().getParent().equals(PARALLEL_PROFILES))
                {
                    // This is a setting that was added to an existing profile.
                    // We will only be interested in this if the missing information has now
                    // been filled out.
                    profilePath = event.getParent();
                }
                if (profilePath == null) {
                    // The event wasn't in the child of the profile settings, so is irrelevant.
                    return;
                }
                String profileKey = profilePath.get(profilePath.size() - 1);
                String profileName = getProfileName(profilePath);
                // Keys already in the map are ignored, so a profile fires "ProfileNameAdded" at
                // most once while it stays known.
                if (isProfileVisible(profileName) && !fProfileAliasMap.containsKey(profileKey))
                {
                    // To be shown in menu, profile needs a scheduler type and description.
                    if (hasAllProfileNameInfo(profilePath))
                    {
                        fProfileAliasMap.put(profileKey, profileName);
                        fProfileNameInfoMap.put(profileName,
                            getProfileNameInfo(profileName, profilePath));
                        firePropertyChange("ProfileNameAdded", null, profileName);
                    }
                }
            }
            catch (SettingException ex)
            {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "Unable to get information about new profile name.", ex);
            }
        }
        
        /**
         * Listens for removed profiles and fires a corresponding
         * "ProfileNameRemoved" property change.
         */
        @Override
        public void settingRemoved(SettingChangeEvent event)
        {
            // Only whole profile nodes are handled. Removing a single setting inside a profile
            // fires nothing.
            if (event.getParent().equals(PARALLEL_PROFILES))
            {
                // Removal looks up by node key, then uses the displayed name found there to clear
                // the info map.
                String profileName = fProfileAliasMap.remove(event.getChildName());
                fProfileNameInfoMap.remove(profileName);
                firePropertyChange("ProfileNameRemoved", null, profileName);
            }
        }
        
        /**
         * Listens for changed profile aliases, descriptions and scheduler components.
         */
        @Override
        public void settingChanged(SettingChangeEvent event)
        {
            // Child names are matched without checking depth. A SchedulerComponent change goes
            // through settingAdded, so setting it after creation can make a profile appear.
            if (PROFILE_ALIAS_KEY.equals(event.getChildName()))
            {
                nameSettingChanged(event);
            }
            else if (PROFILE_DESCRIPTION_KEY.equals(event.getChildName()))
            {
                descriptionSettingChanged(event);
            } 
            else if (PROFILE_SCHEDULER_COMPONENT_KEY.equals(event.getChildName()))
            {
                // If the setting is added after profile creation, we will treat
                // it like a new profile.
                settingAdded(event);
            }
        }

        /**
         * Notifies of possible updates to the profile name for this setting.
         * @param event the event from the settings.
         */
        private void nameSettingChanged(SettingChangeEvent event) {
            // The alias setting's parent is the profile node, and its last element is the key.
            String profileKey = event.getParent().get(event.getParent().size() - 1);
            
            String prevProfileName = fProfileAliasMap.get(profileKey);
            if (prevProfileName == null) {
                // The profile is not shown, so there is no displayed name to update.
                return;
            }
            String newProfileName;
            try {
                newProfileName = getProfileName(event.getParent());
                // An unchanged name leaves both maps alone and fires no event.
                if (prevProfileName.equals(newProfileName)) {
                    // The name didn't change, so we have nothing to do.
                    // Just ignore it.
                    return;
                }
                
                // The key keeps its slot while its displayed name is replaced.
                fProfileAliasMap.put(profileKey, newProfileName);
                
                // The ProfileNameInfo doesn't allow modification of the name, so
                // we cache a new version.
                fProfileNameInfoMap.remove(prevProfileName);
                fProfileNameInfoMap.put(newProfileName,
                    getProfileNameInfo(newProfileName, event.getParent()));

                // The old name is passed as the old value so listeners can find the entry to
                // rename.
                firePropertyChange("ProfileNameRenamed", prevProfileName, newProfileName);
            } catch (SettingException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "Unable to notify of name setting being changed.", event);
            }

        }

        /**
         * Notifies of a description setting change.
         * @param event the event from the settings.
         */
        private void descriptionSettingChanged(SettingChangeEvent event)
        {
            String profileKey = event.getParent().get(event.getParent().size() - 1);

            String profileName = fProfileAliasMap.get(profileKey);
            ProfileNameInfo currentProfileNameInfo = fProfileNameInfoMap.get(profileName);
            if (currentProfileNameInfo == null) {
                // The profile is not shown, so there is no cached description to update.
                return;
            }
            try {
                // Description changes are ignored until SchedulerComponent exists and is
                // non-empty.
                if (!hasAllProfileNameInfo(event.getParent())) {
                    // We don't have enough information to know if the name was changed, so
                    // ignore the event.
                    return;
                }
                
                ProfileNameInfo newProfileNameInfo = getProfileNameInfo(profileName,
                    event.getParent());
                // Uses ProfileNameInfo.equals, so an edit that yields equal info fires nothing.
                if (!currentProfileNameInfo.equals(newProfileNameInfo)) {
                    // The description changed, so we need to update the cache.
                    fProfileNameInfoMap.put(profileName, newProfileNameInfo);

                    // We'll notify the menu that it needs to update the description.
                    firePropertyChange("ProfileDescriptionChanged", null, profileName);
                }
            } catch (SettingException e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                    "Unable to notify of description setting being changed.", event);
            }
        }
    }
    
    /**
     * Gets the name for the profile given in the setting path.
     * @param profileNameSettingNode the setting path for the profile.
     * @return the name for the profile.
     * @throws SettingException if an error occurs getting the value for the alias setting.
     */
    private static String getProfileName(SettingPath profileNameSettingNode) throws SettingException
    {
        // If Alias exists but holds null, the key is used and written back, so this lookup can
        // modify settings. If Alias is absent, the key is returned without writing anything.
        if (Arrays.asList(profileNameSettingNode.getChildNames()).contains(PROFILE_ALIAS_KEY))
        {
            // Look for a readable name (alias) for the profile
            Setting profileAliasSetting = new Setting(profileNameSettingNode, PROFILE_ALIAS_KEY);
            String profileName = (String) profileAliasSetting.get();
            if (profileName == null)
            {
                // Use the last node level as the name
                profileName = profileNameSettingNode.get(profileNameSettingNode.size() - 1);
                profileAliasSetting.set(profileName);
            }
            return profileName;
        }
        else
        {
            // Use the last node level as the name
            String profileName = profileNameSettingNode.get(
                profileNameSettingNode.size() - 1);
            return profileName;
        }
    }
    
    /**
     * Ensure that there is an alias entry in the node.
     * @param profileNameSettingNode the node to add the alias to.
     * @param profileName the profile name to set as the alias.
     * @throws SettingException if the alias node is not found.
     */
    private static void addAliasIfMissing(
        SettingPath profileNameSettingNode, String profileName)
        throws SettingException
    {
        // An existing alias is never overwritten.
        if (!Arrays.asList(profileNameSettingNode.getChildNames()).contains(PROFILE_ALIAS_KEY))
        {
            // Add an alias entry.
            profileNameSettingNode.addSetting(PROFILE_ALIAS_KEY, profileName);
        }
    }
    
    /**
     * Checks to see if the profile in the setting node is fully described.
     * @param profileNameSettingNode the node describing the profile.
     * @return true if the profile is fully described, false otherwise.
     * @throws SettingException if the {@code profileNameSettingNode} setting node was not found.
     */
    private static boolean hasAllProfileNameInfo(SettingPath profileNameSettingNode)
        throws SettingException
    {
        // Currently we consider scheduler type and description to be
        // necessary.
        List<String> childNames = Arrays.asList(profileNameSettingNode.getChildNames());
        // Both children must exist. The description value is not checked, only the scheduler
        // component.
        if (!childNames.containsAll(Arrays.asList(PROFILE_DESCRIPTION_KEY,
            PROFILE_SCHEDULER_COMPONENT_KEY)))
        {
            return false;
        }
        
        Setting schedulerTypeSetting = new Setting(profileNameSettingNode,
            PROFILE_SCHEDULER_COMPONENT_KEY);
        String schedulerType = (String) schedulerTypeSetting.get();
        // An empty string counts as missing, just like null.
        if (schedulerType == null || schedulerType.isEmpty()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Gathers the information that should be shown in the menu for the
     * given profile.
     * @param profileName the name of the profile.
     * @param nodePath node for the profile.
     * @return the {@link ProfileNameInfo}.
     * @throws SettingException if there was an exception retrieving the
     * information.
     */
    private static ProfileNameInfo getProfileNameInfo(String profileName, SettingPath nodePath)
        throws SettingException
    {
        // Get the information required about each of the profiles to see if they should
        // be displayed in the menus
        Setting schedulerTypeSetting = new Setting(nodePath, PROFILE_SCHEDULER_COMPONENT_KEY);
        String schedulerComponent = (String) schedulerTypeSetting.get();
        // Stays "Unknown" when no group lists the component, which includes a null component. The
        // description lookup then uses "Unknown." keys.
        String schedulerType = "Unknown";

        // Profiles are created for specific types of schedulers/clusters with names that 
        // correspond to schedulercomponent names. Loop through each scheduler component and 
        // check if the relevant entries are part of that component.
        SettingPath compSettings = PARALLEL_SCHEDULER_COMPONENTS;
        
        // The first group listing the component wins, in the order getChildNames returns.
        for (String schedulerTypeName : compSettings.getChildNames()) {
            String[] schedulers = new SettingPath(PARALLEL_SCHEDULER_COMPONENTS,
                                                  schedulerTypeName).getChildNames();

            if (Arrays.stream(schedulers).anyMatch(scheduler ->
                                             scheduler.equals(schedulerComponent))) {
                schedulerType = schedulerTypeName;
                break;
            }
        }

        // Get the description. If it hasn't been set by the user (or in the session),
        // read the description from the resource bundle.
        String description;
        try
        {
            Setting descriptionSetting = new Setting(nodePath, PROFILE_DESCRIPTION_KEY);
            // Only session or user values count. A value set at any other level is replaced by the
            // bundle text for the scheduler type.
            if (descriptionSetting.isSet(SettingLevel.SESSION) || 
                descriptionSetting.isSet(SettingLevel.USER)) {
                description = (String) descriptionSetting.get();
            } else {
                description = getFactoryDescription(schedulerType);                
            }

        }
        catch (SettingNotFoundException e)
        {
            // The description setting is not found - read from the
            // Resource Bundle instead
            description = getFactoryDescription(schedulerType);
        }

        // Tall support only for the Local and Threads types. SPMD is supported for every type
        // except Spark, including "Unknown".
        boolean supportsTALL = "Local".equals(schedulerType) || "Threads".equals(schedulerType);
        boolean supportsSPMD = !"Spark".equals(schedulerType);
            
        return new ProfileNameInfo(profileName, description, supportsTALL, supportsSPMD);
    }
    
    /**
     * @param profileName the name of the profile to check.
     * @return true if this is a profile that should be shown in the menu, false otherwise.
     */
    private static boolean isProfileVisible(String profileName) {
        // Exact, case-sensitive match: "local" is hidden but "Local" is shown.
        return !"threads".equals(profileName)
               && !"processes".equals(profileName)
               && !"local".equals(profileName);
    }

    /**
     * Return a description string for the specified type.
     *
     * @param schedulerType the type of scheduler.
     */
    private static String getFactoryDescription(String schedulerType) {

        String description;
        // Attempt to get the description from the resource bundle.
        try {
            // For type "Local", tries "Local.ParallelMenuDescription", then "Local.Description",
            // and falls back to "".
            description = RESOURCE_BUNDLE.getString(
                 schedulerType + ".ParallelMenuDescription");
        } catch (MissingResourceException e) {

            // On failure, attempt to get the scheduler type description to use. If
            // that could not be found, set the description to the empty string.
            try {
                description = RESOURCE_BUNDLE.getString(
                     schedulerType + ".Description");
            } catch (MissingResourceException e2) {
                description = "";
            }
        }
        return description;
    }

    /**
     * Retrieves the available profile names from {@link Setting}s.
     * @return an array of the profile names.
     */
    @Override
    public String[] getProfileNames()
    {
        // Order follows HashMap iteration, not settings order. The array is sized to the map, so
        // toArray fills it in place.
        String[] profileNameArray = new String[fProfileAliasMap.size()];
        fProfileAliasMap.values().toArray(profileNameArray);
        return profileNameArray;
    }
    
    @Override
    public ProfileNameInfo getProfileNameInfo(String profileName)
    {
        // Returns null for hidden, skipped or unknown names.
        return fProfileNameInfoMap.get(profileName);
    }
}
