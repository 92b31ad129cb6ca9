package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.List;

/**
 * Interface allowing for management of Profiles.
 */
public interface ProfileManager extends Destroyable, ProfileNamesProvider, DefaultProfileName {

    // Constants for property changes.
    public static final String INITIALIZED_PROPERTY = "Initialized";

    /**
     * These strings are the PropertyChange event names, so listeners that compare on the literal
     * value stop matching if a value here changes.
     */
    public static final String PROFILE_ADDED_PROPERTY = "ProfileAdded";
    public static final String PROFILE_REMOVED_PROPERTY = "ProfileRemoved";
    public static final String PROFILE_RENAMED_PROPERTY = "ProfileRenamed";
    public static final String SCHEDULER_COMPONENT_ADDED_PROPERTY = "SchedulerComponentAdded";
    public static final String PROJECT_COMPONENT_ADDED_PROPERTY = "ProjectComponentAdded";
    public static final String SCHEDULER_COMPONENT_REMOVED_PROPERTY = "SchedulerComponentRemoved";
    public static final String PROJECT_COMPONENT_REMOVED_PROPERTY = "ProjectComponentRemoved";
    public static final String SCHEDULER_COMPONENT_RENAMED_PROPERTY = "SchedulerComponentRenamed";
    public static final String PROJECT_COMPONENT_RENAMED_PROPERTY = "ProjectComponentRenamed";

    /**
     * The event carried for setValues is named "UpdateValues", not "SetValues"; listeners must use
     * the string value, not the constant's name.
     */
    public static final String SET_VALUES_PROPERTY = "UpdateValues";
    public static final String SET_VALUES_ERRORED_PROPERTY = "UpdateValuesErrored";
    public static final String ERROR_OCCURRED_PROPERTY = "ErrorOccurred";
    /**
     * This differs from the "DefaultProfileNameChanged" event that SettingsDefaultProfileName
     * fires, so a listener for one does not receive the other.
     */
    public static final String DEFAULT_PROFILE_CHANGED_PROPERTY = "DefaultProfileChanged";
    

    /** Object name of the local profile */
    public static final String LOCAL_PROFILE = "local";    
    
    /**
     * Singleton instance of ProfileManager
     */
    public enum Provider {
        /**
         * The one enum constant gives a single shared manager. Its MatlabProfileManager is built
         * when Provider is first used, not when ProfileManager loads.
         */
        INSTANCE;
        private final ProfileManager fProfileManager = new MatlabProfileManager();
        /**
         * Callers always get a manager that reports itself initialized. initialize runs only while
         * isInitialized is false, so later calls return the same object without re-initializing.
         */
        public ProfileManager getProfileManager() { 
            if (!fProfileManager.isInitialized()) {
                fProfileManager.initialize();
            }
            return fProfileManager;
        }
    }

    /**
     * Initializes the ProfileManager.
     */
    public void initialize();

    /**
     * Returns true if ProfileManager is initialized
     */
    public boolean isInitialized();

    /**
     * Add a new profile.
     */
    public void addProfile();

    /**
     * Add a new profile with the given profileName.
     */
    public void addProfile(final String profileName);

    /**
     * Add a new scheduler component with the given type.
     */
    public void addSchedulerComponent(String type);
    
    /**
     * Set the appropriate values for the profile component specified.
     */
    public void setValues(Profile profile, List<Property> changedProperties, List<Property> profileComponentUdds, List<Property> linksToSet);

    /**
     * Add a new project component.
     */
    public void addProjectComponent();

    /**
     * Remove the profile with the given profileName.
     */
    public void removeProfile(final String profileName);

    /**
     * Remove the scheduler component with the given componentName.
     */
    public void removeSchedulerComponent(final String componentName);
    
    /**
     * Remove the project component with the given componentName.
     */
    public void removeProjectComponent(final String componentName);

    /**
     * Rename the profile with the given profileName.
     */
    public void renameProfile(final String profileName, final String desiredNewName);

    /**
     * Rename the scheduler component with the given componentName.
     */
    public void renameSchedulerComponent(final String componentName, final String desiredNewName);
    
    /**
     * Rename the project component with the given componentName.
     */
    public void renameProjectComponent(final String componentName, final String desiredNewName);

    /**
     * Retrieve the profile indicated by profileName.
     */
    public Profile getProfile(final String profileName);
    
    /**
     * Retrieve the list of all available profiles.
     */
    public List<Profile> getProfiles();
    
    /**
     * Clone a profile.
     */
    public void cloneProfile(final String profileName);

    /**
     * Clone a scheduler component.
     */
    public void cloneSchedulerComponent(final String componentName);

    /**
     * Clone a project component.
     */
    public void cloneProjectComponent(final String componentName);

    /**
     * Retrieve the scheduler component indicated by componentName.
     */
    public SchedulerComponent getSchedulerComponent(final String componentName);
    
    /**
     * Retrieve the list of all available scheduler components.
     */
    public List<SchedulerComponent> getSchedulerComponents();

    /**
     * Retrieve the project component indicated by componentName.
     */
    public ProjectComponent getProjectComponent(final String componentName);

    /**
     * Retrieve the list of all available project components.
     */
    public List<ProjectComponent> getProjectComponents();

    /**
     * Import all profiles from the profile file specified by filename.
     */    
    public void importAllProfiles(final String filename);

    /**
     * Export all the profiles to the specified filename.
     */
    public void exportAllProfiles(final String filename);

    /**
     * Export the profile to the specified filename.
     */
    public void exportProfile(final String profileName, final String filename);

    /**
     * Export the scheduler component to the specified filename.
     */
    public void exportSchedulerComponent(final String componentName, final String filename);

    /**
     * Export the project component to the specified filename.
     */
    public void exportProjectComponent(final String componentName, final String filename);

    /**
     * Get the default profile.
     */
    public Profile getDefaultProfile();
    
    /**
     * Set the default profile.
     */
    public void setDefaultProfile(Profile profile);
    /**
     * Discovers the clusters.
     */
    public void discoverClusters();
    
}
