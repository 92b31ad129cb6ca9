package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.List;

/**
 * Provides access to Cluster Profile persistent state.
 */
public interface ProfileManager
    extends Destroyable,
            ProfileNamesProvider,
            DefaultProfileName
{
    /**
     * Change property names for the manager's state changes. Match on the string values; several
     * differ from the constant names, for example SET_VALUES_PROPERTY is "UpdateValues".
     */
    String INITIALIZED_PROPERTY                 = "Initialized";
    String INITIALIZE_ERROR_PROPERTY            = "InitializeError";
    String PROFILE_ADDED_PROPERTY               = "ProfileAdded";
    String PROFILE_REMOVED_PROPERTY             = "ProfileRemoved";
    String PROFILE_RENAMED_PROPERTY             = "ProfileRenamed";
    String SCHEDULER_COMPONENT_ADDED_PROPERTY   = "SchedulerComponentAdded";
    String PROJECT_COMPONENT_ADDED_PROPERTY     = "ProjectComponentAdded";
    String SCHEDULER_COMPONENT_REMOVED_PROPERTY = "SchedulerComponentRemoved";
    String PROJECT_COMPONENT_REMOVED_PROPERTY   = "ProjectComponentRemoved";
    String SCHEDULER_COMPONENT_RENAMED_PROPERTY = "SchedulerComponentRenamed";
    String PROJECT_COMPONENT_RENAMED_PROPERTY   = "ProjectComponentRenamed";
    /**
     * SET_VALUES_PROPERTY and SET_VALUES_ERRORED_PROPERTY are separate names, so success and
     * failure of setValues can be told apart.
     */
    String SET_VALUES_PROPERTY                  = "UpdateValues";
    String SET_VALUES_ERRORED_PROPERTY          = "UpdateValuesErrored";
    /**
     * ERROR_OCCURRED_PROPERTY and INITIALIZE_ERROR_PROPERTY are distinct names, so an
     * initialization failure is reported apart from other errors.
     */
    String ERROR_OCCURRED_PROPERTY              = "ErrorOccurred";
    String DEFAULT_PROFILE_CHANGED_PROPERTY     = "DefaultProfileChanged";

    /**
     * The local profile is named "Processes", and THREADS_PROFILE is a separate profile name.
     */
    String LOCAL_PROFILE   = "Processes";
    String THREADS_PROFILE = "Threads";

    /**
     * Initialize the profile manager.
     */
    void initialize();

    /**
     * Gets whether or not the manager is initialized.
     * @return True if initialized.
     */
    boolean isInitialized();

    /**
     * Gets the exception thrown while initializing or null if none thrown.
     * @return Exception or null.
     */
    ProfileManagerInitializationException getInitializationException();

    /**
     * Add an as yet unnamed default cluster profile.
     */
    void addProfile();

    /**
     * Add a new profile.
     *
     * @param fileName XML file with definition.
     */
    void addProfile(String fileName);

    /**
     * Add a new scheduler component.
     *
     * @param fileName XML file with definition.
     */
    void addSchedulerComponent(String fileName);

    /**
     * Set the values for the given profile, scheduler component, and project component
     *
     * @param profile The profile to set.
     * @param profileProperties List of profile properties to set
     * @param schedulerProperties List of scheduler properties to set
     * @param projectProperties List of project properties to set
     */
    void setValues(final Profile profile,
                   final List<Property> profileProperties,
                   final List<Property> schedulerProperties,
                   final List<Property> projectProperties);

    /**
     * Add an as yet unnamed project component.
     */
    void addProjectComponent();

    /**
     * Remove the specified profile.
     *
     * @param profileName The name of the profile to remove.
     */
    void removeProfile(String profileName);

    /**
     * Remove the specified scheduler component.
     *
     * @param schedulerComponent The name of the scheduler component to remove
     */
    void removeSchedulerComponent(final String schedulerComponent);

    /**
     * Remove the specified project component.
     *
     * @param projectComponent The name of the project component to remove
     */
    void removeProjectComponent(final String projectComponent);

    /**
     * Rename the specified profile.
     *
     * @param oldName The current name of the profile.
     * @param newName The new name of the profile.
     */
    void renameProfile(final String oldName,
                       final String newName);

    /**
     * Rename the specified scheduler component.
     *
     * @param oldName The current name of the scheduler component.
     * @param newName The new name of the scheduler component.
     */
    void renameSchedulerComponent(final String oldName,
                                  final String newName);

    /**
     * Rename the specified project component.
     *
     * @param oldName The current name of the project component.
     * @param newName The new name of the project component
     */
    void renameProjectComponent(final String oldName,
                                final String newName);

    /**
     * Get the named profile.
     *
     * @param profileName The profile name.
     * @return The Profile object.
     */
    Profile getProfile(final String profileName);

    /**
     * Get the list of all known profiles.
     *
     * @return List of profiles.
     */
    List<Profile> getProfiles();

    /**
     * Clone the specified profile.
     *
     * @param profileName Name of profile to clone.
     */
    void cloneProfile(final String profileName);

    /**
     * Clone the specified scheduler component.
     *
     * @param name The scheduler component name.
     */
    void cloneSchedulerComponent(final String name);

    /**
     * Clone the specified project component.
     *
     * @param name The project component name.
     */
    void cloneProjectComponent(final String name);

    /**
     * Return the requested scheduler component.
     *
     * @param name The name of the scheduler component
     *
     * @return The scheduler component
     */
    SchedulerComponent getSchedulerComponent(final String name);

    /**
     * Get list of scheduler components
     *
     * @return List of scheduler components
     */
    List<SchedulerComponent> getSchedulerComponents();

    /**
     * Return the requested project component.
     *
     * @param name The name of the project component
     *
     * @return The project component
     */
    ProjectComponent getProjectComponent(final String name);

    /**
     * Get a list of project components.
     *
     * @return List of project components
     */
    List<ProjectComponent> getProjectComponents();

    /**
     * Import all profiles from the specified file.
     * @param fileName The file containing profiles
     */
    void importAllProfiles(final String fileName);

    /**
     * Export all profiles to the specified file.
     * @param fileName The file to contain the definitions
     */
    void exportAllProfiles(final String fileName);

    /**
     * Export a profile to a file.
     *
     * @param profileName The profile to export to the file.
     * @param fileName The file to contain the definition
     */
    void exportProfile(final String profileName,
                       final String fileName);

    /**
     * Export a scheduler component to a file.
     *
     * @param name The scheduler component
     * @param fileName The file to contain the definition
     */
    void exportSchedulerComponent(final String name,
                                  final String fileName);

    /**
     * Export a project component to a file.
     *
     * @param name The project component
     * @param fileName The file to contain the definition
     */
    void exportProjectComponent(final String name,
                                final String fileName);

    /**
     * Return the default profile
     *
     * @return The default profile
     */
    Profile getDefaultProfile();

    /**
     * Sets the default profile.
     *
     * @param defaultProfile The default profile.
     */
    void setDefaultProfile(Profile defaultProfile);

    /**
     * Tell if the files for the given profile are corrupt.
     *
     * @param profile
     * @return True if corrupt.
     */
    boolean isProfileCorrupt(Profile profile);

        /**
     * Tell if the given profile is a factory profile.
     * @param profile
     * @return True if the given profile is a factory profile.
     */
    boolean isFactoryProfile(Profile profile);

    /**
     * Single shared manager. The enum constant creates one MatlabProfileManager when the enum is
     * first used, and every caller receives that same object.
     */
    enum Provider {
        INSTANCE;

        private final ProfileManager fProfileManager = new MatlabProfileManager();

        /**
         * Initializes lazily on request. While isInitialized reports false, every call runs
         * initialize again, so a failed initialization is retried on the next request.
         */
        public ProfileManager getProfileManager() {
            if (!fProfileManager.isInitialized()) {
                fProfileManager.initialize();
            }
            return fProfileManager;
        }
    }
}
