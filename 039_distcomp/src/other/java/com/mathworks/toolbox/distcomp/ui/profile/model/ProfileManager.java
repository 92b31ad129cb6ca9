package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.util.List;

/**
 * Management interface for different types of Profiles.
 */
public interface ProfileManager extends Destroyable, ProfileNamesProvider, DefaultProfileName
{    
    /** bound property: a property signalling that the profile manager has been initialized. */
    public static final String INITIALIZED_PROPERTY = "Initialized";
    
    /** bound property: a property signalling that a profile has been added. */
    public static final String PROFILE_ADDED_PROPERTY = "ProfileAdded";

    /** bound property: a property signalling that a profile has been removed. */
    public static final String PROFILE_REMOVED_PROPERTY = "ProfileRemoved";

    /** bound property: a property signalling that a profile has been renamed. */
    public static final String PROFILE_RENAMED_PROPERTY = "ProfileRenamed";

    /** bound property: a property signalling that a scheduler component has been added. */
    public static final String SCHEDULER_COMPONENT_ADDED_PROPERTY = "SchedulerComponentAdded";

    /** bound property: a property signalling that a project component has been added. */
    public static final String PROJECT_COMPONENT_ADDED_PROPERTY = "ProjectComponentAdded";
    
    /** bound property: a property signalling that a scheduler component has been removed. */
    public static final String SCHEDULER_COMPONENT_REMOVED_PROPERTY = "SchedulerComponentRemoved";

    /** bound property: a property signalling that a project component has been removed. */
    public static final String PROJECT_COMPONENT_REMOVED_PROPERTY = "ProjectComponentRemoved";

    /** bound property: a property signalling that a scheduler component has been renamed. */
    public static final String SCHEDULER_COMPONENT_RENAMED_PROPERTY = "SchedulerComponentRenamed";
    
    /** bound property: a property signalling that a project component has been renamed. */
    public static final String PROJECT_COMPONENT_RENAMED_PROPERTY = "ProjectComponentRenamed";

    /** bound property: a property signalling that a property value has changed in a profile, scheduler component, 
     * or project component. */
    public static final String SET_VALUES_PROPERTY = "UpdateValues";

    /** bound property: a property signalling that there was a problem setting a property value in a profile, 
     * scheduler component, or project component. */
    public static final String SET_VALUES_ERRORED_PROPERTY = "UpdateValuesErrored";

    /** bound property: a property signalling that an exception was thrown on the MATLAB Worker thread. */  
    public static final String ERROR_OCCURRED_PROPERTY = "ErrorOccurred";
    
    /** bound property: a property signalling that the default profile has been changed. */
    public static final String DEFAULT_PROFILE_CHANGED_PROPERTY = "DefaultProfileChanged";

    /** The name of the standard local profile. */
    public static final String LOCAL_PROFILE = "local";

    /** The name of the MATLAB Parallel Cloud profile. */
    public static final String CLOUD_PROFILE = "MATLAB Parallel Cloud";

    /** The String representation of the cloud scheduler component. */
    public static final String CLOUD_SCHEDULER_COMPONENT_TYPE = "Cloud";

    /**
     * Initialize the ProfileManager.
     */
    void initialize();
    
    /**
     * @return true if already initialized, false otherwise.
     */
    boolean isInitialized();
    
    /**
     * Creates a new profile of default scheduler component type.
     */
    void addProfile();
    
    /**
     * Creates a new profile of the type specified.
     * 
     * @param schedulerComponentType - String representation of scheduler component type
     */
    void addProfile( String schedulerComponentType );
       
    /**
     * Create a new scheduler component of the specified type.
     * 
     * @param schedulerComponentType  the String representation of the scheduler component type
     */
    void addSchedulerComponent( String schedulerComponentType );
    
    /**
     * Set the property values of a profile and its components.
     * 
     * @param profile  the profile that has been changed.
     * @param profileProperties  the changed profile properties.
     * @param schedulerComponentProperties  the changed scheduler component properties.
     * @param projectComponentProperties  the changed project component properties.
     */
    void setValues( Profile profile, List<Property> profileProperties, 
                     List<Property> schedulerComponentProperties, List<Property> projectComponentProperties );

    /**
     * Creates a new project component.
     */
    void addProjectComponent();
        
    /**
     * Remove a profile with given name.
     * @param name  the name of the profile to remove.
     */
    void removeProfile( String name );
    
    /**
     * Remove a scheduler component with given name.
     * @param name  the name of the scheduler component to remove.
     */
    void removeSchedulerComponent( String name );
   
    /**
     * Remove a project component with given name.
     * @param name  the name of the project component to remove.
     */
    void removeProjectComponent( String name );

    /**
     * Rename a profile.
     * 
     * @param oldName  the original name of the profile.
     * @param newName  the new name of the profile.
     */
    void renameProfile( String oldName, String newName );
    
    /**
     * Rename a scheduler component.
     * 
     * @param oldName  the original name of the scheduler component.
     * @param newName  the new name of the scheduler component.
     */
    void renameSchedulerComponent( String oldName, String newName );
    
    /**
     * Rename a project component.
     * @param oldName  the original name of the project component.
     * @param newName  the new name of the project component.
     */
    void renameProjectComponent( String oldName, String newName );
    
    /**
     * Retrieve a profile with given name from the model.
     *
     * @param name  the name of the profile to retrieve.
     * @return the profile.
     */
    Profile getProfile( String name );
    
    /**
     * Retrieve all profiles associated with the ProfileManager.
     * 
     * @return the list of profiles.
     */
    List<Profile> getProfiles();

    /**
     * Create a copy of a profile. 
     * @param profileNameToClone  the name of the profile to be cloned.
     */
    void cloneProfile( String profileNameToClone );

    /**
     * Clone a scheduler component.
     *
     * @param name  the name of the scheduler component.
     */
    void cloneSchedulerComponent( String name );
    
    /**
     * Clone a project component.
     * 
     * @param name  the name of the project component.
     */
    void cloneProjectComponent( String name );

    /**
     * Retrieve a scheduler component with given name from the model.
     *
     * @param name  the name of the scheduler component to retrieve.
     * @return the scheduler component.
     */
    SchedulerComponent getSchedulerComponent( String name );
    
    /**
     * Retrieve all scheduler components associated with the ProfileManager.
     * 
     * @return the list of scheduler components.
     */
    List<SchedulerComponent> getSchedulerComponents();

    /**
     * Retrieve a project component with given name from the model.
     *
     * @param name  the name of the project component to retrieve.
     * @return the project component.
     */
    ProjectComponent getProjectComponent( String name );
    
    /**
     * Retrieve all project components associated with the ProfileManager.
     * 
     * @return the list of project components.
     */
    List<ProjectComponent> getProjectComponents();

    /**
     * Import all profiles from a file.
     *
     * @param path  the path of the file to import.
     */
    void importAllProfiles( String path );
    
    /**
     * Export all profiles.
     *
     * @param path  the path of the exported file.
     */
    void exportAllProfiles( String path );
    
    /**
     * Export a profile.
     * 
     * @param name  the name of the profile to export.
     * @param path  the path of the exported file.
     */
    void exportProfile( String name, String path );
    
    /**
     * Export a scheduler component.
     * 
     * @param name  the name of the scheduler component to export.
     * @param path  the path of the exported file.
     */
    void exportSchedulerComponent( String name, String path );
    
    /**
     * Export a project component.
     *
     * @param name  the name of the project component to export.
     * @param path  the path of the exported file.
     */
    void exportProjectComponent( String name, String path );

    /**
     * Retrieve the default profile.
     * 
     * @return the default profile.
     */
    Profile getDefaultProfile();
    
    /**
     * Set the default profile of the ProfileManager.
     *
     * @param profile  the default profile.
     */
    void setDefaultProfile( Profile profile );
    
    /**
     * Determine if a profile is corrupt. A profile is corrupt if it does not exist or
     * its scheduler or project component cannot be found. 
     * 
     * @param profile  the profile to check for corruption.
     * @return true if the profile is corrupt, false otherwise.
     */
    boolean isProfileCorrupt( Profile profile );
    
    /**
     * Determine if the profile is a factory profile or uses the cloud scheduler type.
     * @param profile
     * @return boolean true if profile is a factory profile, otherwise false.
     */
    boolean isFactoryProfile( Profile profile );
        
    /**
     * Helper class that statically instantiates and provides a ProfileManager.
     */
    static enum Provider
    {
        /** The static instance of this type. */
        INSTANCE;
        
        /** The profile manager instance. */
        private final ProfileManager fProfileManager;
        
        /**
         * Create a new instance of the MatlabProfileManager.
         */
        private Provider()
        {
            // The enum constant is built once by the JVM on first use of Provider. Construction
            // loads nothing from MATLAB.
            this.fProfileManager = new MatlabProfileManager();
        }
        
        /**
         * Get the active profile manager, initializing it if needed.
         * 
         * @return the profile manager.
         */
        public ProfileManager getProfileManager()
        {
            // The first call only starts the asynchronous load and returns at once, so the manager
            // can still have empty lists and a null default. Callers that need data should wait
            // for INITIALIZED_PROPERTY. Repeat calls during loading are harmless, because
            // initialize acts only in the uninitialized state.
            if( !fProfileManager.isInitialized() ) {
                fProfileManager.initialize();
            }
            // Every call returns the same instance.
            return fProfileManager;
        }
    }
}
