/*
 * Keeps a Java-side copy of the profiles, scheduler components and project components whose data
 * lives in MATLAB. Edits requested here are not applied to the lists directly; they are sent as
 * feval calls to static methods of a MATLAB class, run on the MATLAB thread. The lists change only
 * through initialize and through the addObject, deleteObject, renameObject and
 * handleDefaultProfileChanged callbacks, each of which fires a property-change event for
 * listeners. initialize must run first, since until its event-thread callback the lists are empty
 * and the default profile is null. The lists are unsynchronized ArrayLists, so they stay
 * consistent only while every reader and callback runs on the AWT event dispatch thread.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.distcomp.ui.profile.model.peer.ProfilePeerModelManager;
import com.mathworks.toolbox.distcomp.util.MatlabMvmWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Profile manager whose data model is maintained by MATLAB.
 */
public final class MatlabProfileManager extends PropertyChangeSupportAdaptor implements ProfileManager
{
    /**
     * Every MATLAB call goes to a static method of this class; each constant below appends one
     * method name to it.
     */
    private static final String ML_CLASS_NAME = "parallel.internal.ui.MatlabProfileManager";
    private static final String INITIALIZE_METHOD = ML_CLASS_NAME + ".initialize";
    private static final String ADD_PROFILE_METHOD = ML_CLASS_NAME + ".addProfile";
    private static final String CLONE_PROFILE_AND_COMPONENTS_METHODS = ML_CLASS_NAME + ".cloneProfile";
    private static final String REMOVE_PROFILE_AND_NONSHARED_COMPONENTS_METHOD = ML_CLASS_NAME + ".removeProfile";
    private static final String RENAME_PROFILE_METHOD = ML_CLASS_NAME + ".renameProfile";
    private static final String SET_VALUES_METHOD = ML_CLASS_NAME + ".setValues";
    private static final String SET_DEFAULT_PROFILE_METHOD = ML_CLASS_NAME + ".setDefaultProfile";
    private static final String EXPORT_METHOD = ML_CLASS_NAME + ".export";
    private static final String EXPORT_ALL_METHOD = ML_CLASS_NAME + ".exportAll";
    private static final String IMPORT_ALL_METHOD = ML_CLASS_NAME + ".importAll";
    
    /**
     * Passed as the first export argument, so MATLAB receives the pair ("Profile", name) and knows
     * which kind of item to export.
     */
    private static final String PROFILE_OPTION = "Profile";
    /**
     * Names that isFactoryProfile treats as factory profiles regardless of their scheduler type.
     */
    private static final List<String> FACTORY_PROFILES =
        Arrays.asList( new String[] { "local", "MATLAB Parallel Cloud" });
    
    /**
     * Mirrors of MATLAB's model: filled by initialize, changed by the add/delete callbacks, and
     * emptied by destroy.
     */
    private final List<Profile> fProfileList = new ArrayList<Profile>();
    private final List<ProjectComponent> fProjectComponentList = new ArrayList<ProjectComponent>();
    private final List<SchedulerComponent> fSchedulerComponentList = new ArrayList<SchedulerComponent>();
    /**
     * Stays null until initialization, and also if the default name from MATLAB matches no loaded
     * profile; getDefaultProfileName turns null into "".
     */
    private Profile fDefaultProfile;
    private ProfilePeerModelManager fProfilePeerModelManager;
    /**
     * Last feval argument, deciding whether MATLAB's command-window output is shown; only
     * importAllProfiles passes SHOW_MATLAB_OUTPUT.
     */
    private static final boolean DO_NOT_SHOW_MATLAB_OUTPUT = false;
    private static final boolean SHOW_MATLAB_OUTPUT = true;
    /**
     * Used as the requested number of outputs when the MATLAB function's result is not needed.
     */
    private static final int NO_OUTPUTS = 0;
    
    private static enum State {
        UNINITIALIZED,
        INITIALIZING,
        INITIALIZED
    }
    
    /**
     * compareAndSet on this reference lets only one caller move UNINITIALIZED to INITIALIZING, so
     * concurrent or repeated initialize calls start at most one load.
     */
    private AtomicReference<State> fState = new AtomicReference<State>( State.UNINITIALIZED );

    /**
     * Returns at once; isInitialized stays false and the lists stay empty until the event-thread
     * callback below has run.
     */
    public void initialize()
    {
        // Calls made while INITIALIZING or after INITIALIZED fail this test and do nothing, which
        // lets Provider.getProfileManager call initialize freely.
        if( fState.compareAndSet( State.UNINITIALIZED, State.INITIALIZING ) ) {
            // Load the profiles and components asynchronously on the MATLAB thread.
            new MatlabWorker()
            {
                // Passes this manager to MATLAB and asks for exactly four outputs, in the order
                // unpacked below.
                @Override
                public Object runOnMatlabThread() throws Exception
                {
                    // Returns the profiles, scheduler components, project components and default profile name.
                    return feval( INITIALIZE_METHOD, new Object[] { MatlabProfileManager.this }, 4,
                        DO_NOT_SHOW_MATLAB_OUTPUT );
                }

                @Override
                public void runOnAWTEventDispatchThread( final Object result )
                {
                    // Extract the information from the MATLAB method.
                    Object[] os = (Object[])result;
                    // Unchecked casts: output 0 is the profiles, 1 the scheduler components, 2 the
                    // project components and 3 the default profile's name.
                    List<Profile> profiles = (List<Profile>)os[0];
                    List<SchedulerComponent> schedulerComponents = (List<SchedulerComponent>)os[1];
                    List<ProjectComponent> projectComponents = (List<ProjectComponent>)os[2];
                    String defaultProfileName = (String)os[3];
                    
                    // Model data now exists on the AWT EDT
                    fProfileList.clear();
                    fProfileList.addAll( profiles );
                    // Must follow filling fProfileList, because getProfile searches that list; an
                    // unknown name leaves the default null.
                    fDefaultProfile = getProfile( defaultProfileName );
                    fSchedulerComponentList.clear();
                    fSchedulerComponentList.addAll( schedulerComponents );
                    fProjectComponentList.clear();
                    fProjectComponentList.addAll( projectComponents );
                    
                    // Set up the Profile Editor's Profile Peer Model Manager.
                    initializePeerModelManager();
                    
                    // Mark as initialized and notify listeners.
                    fState.set( State.INITIALIZED );
                    // Fired only after the state is INITIALIZED and the peer model exists, so
                    // listeners reacting to it see a complete model.
                    firePropertyChange( INITIALIZED_PROPERTY, false, true );
                }
            }.start();
        }
    }
    
    /**
     * Set up the peer model manager with the profiles.
     */
    private void initializePeerModelManager() {
        // Gives the peer model manager a new list of ProfileInfo wrappers, one per profile in
        // current list order, plus the default profile.
        fProfilePeerModelManager = new ProfilePeerModelManager( this );
        List<ProfileInfo> list = new ArrayList<ProfileInfo>( fProfileList.size() );
        for( Profile profile : fProfileList ) {
            list.add( new ProfileInfo( this, profile ) );
        }
        fProfilePeerModelManager.initialize( fDefaultProfile, list );
    }

    public boolean isInitialized() {
        // INITIALIZING counts as not initialized, so this turns true only once the load has
        // finished on the event thread.
        return fState.get().equals( State.INITIALIZED );
    }

    public void addProfile()
    {
        assert false : "Not being used";
    }

    /**
     * Sends only the scheduler type to MATLAB; the empty callback means nothing changes here on
     * success, and failures reach listeners through ErrorHandlingMatlabWorker.
     */
    public void addProfile( final String schedulerComponentType )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the add profile MATLAB method.
                return feval( ADD_PROFILE_METHOD, new Object[] { schedulerComponentType }, NO_OUTPUTS,
                    DO_NOT_SHOW_MATLAB_OUTPUT );
            }

            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
            }
        }.start();
    }

    public void addSchedulerComponent( final String name )
    {
        assert false : "Not being used";   
    }

    /**
     * Reads every name and value on the calling thread before the worker starts, so MATLAB
     * receives the values as they were at call time.
     */
    public void setValues( final Profile profile, final List<Property> properties,
        final List<Property> schedulerComponentProperties, final List<Property> projectComponentProperties )
    {
        // Copy over the profile, scheduler component and project component names.
        final String profileName = profile.getName();
        // Both component names come from the profile's own properties; an unset project component
        // gives "" here.
        final String schedulerCompName = profile.getSchedulerComponent();
        final String projCompName = profile.getProjectComponent();

        // Copy the profile properties into a separate array.
        final String[] profileProperties = new String[ properties.size() ];
        // For each of the three groups, three arrays of equal length are filled index by index;
        // for two profile properties, profileProperties[1], profileValues[1] and
        // profileConstraints[1] all describe the second one.
        final Object[] profileValues = new Object[ properties.size() ];
        final String[] profileConstraints = new String[ properties.size() ];
        getInfoFromProperties( properties, profileProperties, profileValues, profileConstraints );

        // Copy the scheduler component properties into a separate array.
        final String[] schedulerCompProperties = new String[ schedulerComponentProperties.size() ];
        final Object[] schedulerCompValues = new Object[ schedulerComponentProperties.size() ];
        final String[] schedulerCompConstraints = new String[ schedulerComponentProperties.size() ];
        getInfoFromProperties( schedulerComponentProperties, schedulerCompProperties, schedulerCompValues,
            schedulerCompConstraints );

        // Copy the project component properties into a separate array.
        final String[] projectCompProperties = new String[ projectComponentProperties.size() ];
        final Object[] projectCompValues = new Object[ projectComponentProperties.size() ];
        final String[] projectCompConstraints = new String[ projectComponentProperties.size() ];
        getInfoFromProperties( projectComponentProperties, projectCompProperties, projectCompValues,
            projectCompConstraints );
            
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Twelve arguments, four per group in the order name, property names, constraints,
                // values; constraints come before values here, unlike the order
                // getInfoFromProperties fills them.
                return feval( SET_VALUES_METHOD, new Object[] { profileName, profileProperties, profileConstraints,
                                                 profileValues, 
                                                 schedulerCompName, schedulerCompProperties, 
                                                 schedulerCompConstraints, schedulerCompValues, 
                                                 projCompName, projectCompProperties, projectCompConstraints, 
                                                 projectCompValues }, NO_OUTPUTS, DO_NOT_SHOW_MATLAB_OUTPUT );
            }

            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
                // Look up the profile again by name; it may have been removed in the meantime.
                Profile profile = getProfile( profileName );
                // Looked up again by name, so listeners get null if no profile with that name
                // remains.
                firePropertyChange( SET_VALUES_PROPERTY, null, profile );
            }
            
            @Override
            protected void handleException( Exception exception, boolean isError )
            {
                // The superclass call fires ERROR_OCCURRED_PROPERTY for errors first;
                // SET_VALUES_ERRORED_PROPERTY then follows for the same profile.
                super.handleException( exception, isError );
                Profile profile = getProfile( profileName );
                if( isError ) {
                    firePropertyChange( SET_VALUES_ERRORED_PROPERTY, null, profile );
                }
            }
        }.start();
    }

    /**
     * Each array must hold at least properties.size() entries; entry i of all three describes
     * properties.get(i), and the constraint is sent as the toString of its constraint type.
     */
    private void getInfoFromProperties( final List<Property> properties, final String[] names,
        final Object[] values, final String[] constraints )
    {
        for( int i = 0; i < properties.size(); i++ ) {
            // Get the information from each Property.
            names[ i ] = properties.get( i ).getPropertyInfo().getName();
            values[ i ] = properties.get( i ).getValue();
            constraints[ i ] = properties.get( i ).getPropertyInfo().getConstraint().getConstraintType().toString();
        }
    }

    public void addProjectComponent()
    {
        assert false : "Not being used";
    }

    /**
     * Only the name is sent to MATLAB; the empty callback leaves the lists unchanged here, and
     * failures reach listeners as ERROR_OCCURRED_PROPERTY.
     */
    public void removeProfile( final String name )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the remove profile method.
                return feval( REMOVE_PROFILE_AND_NONSHARED_COMPONENTS_METHOD, new Object[] { name }, NO_OUTPUTS,
                    DO_NOT_SHOW_MATLAB_OUTPUT );
            }

            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
            }
        }.start();
    }

    public void removeSchedulerComponent( final String name )
    {
        assert false : "Not being used";   
    }

    public void removeProjectComponent( final String name )
    {
        assert false : "Not being used";
    }

    /**
     * Both names go to MATLAB; the local name changes only when renameObject is called.
     */
    public void renameProfile( final String oldName, final String newName )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the rename profile method.
                return feval( RENAME_PROFILE_METHOD, new Object[] { oldName, newName }, NO_OUTPUTS,
                    DO_NOT_SHOW_MATLAB_OUTPUT );
            }
            
            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
            }
        }.start();
    }

    public void renameSchedulerComponent( final String oldName, final String newName )
    {
        assert false : "Not being used";   
    }

    public void renameProjectComponent( final String oldName, final String newName )
    {
        assert false : "Not being used";
    }

    /**
     * The clone is made in MATLAB from the given name; no result is requested.
     */
    public void cloneProfile( final String profileNameToClone )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the clone profile method.
                return feval( CLONE_PROFILE_AND_COMPONENTS_METHODS, new Object[] { profileNameToClone }, NO_OUTPUTS,
                    DO_NOT_SHOW_MATLAB_OUTPUT );
            }

            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
            }
        }.start();
    }

    public void cloneSchedulerComponent( final String name )
    {
        assert false : "Not being used";   
    }

    public void cloneProjectComponent( final String name )
    {
        assert false : "Not being used";
    }

    /**
     * Read-only views of the live lists, so callers see later changes but cannot add or remove
     * entries themselves.
     */
    public List<Profile> getProfiles()
    {
        return Collections.unmodifiableList( fProfileList );
    }

    public List<SchedulerComponent> getSchedulerComponents()
    {
        return Collections.unmodifiableList( fSchedulerComponentList );
    }

    public List<ProjectComponent> getProjectComponents()
    {
        return Collections.unmodifiableList( fProjectComponentList );
    }

    public String getDefaultProfileName()
    {
		// An empty string stands for no default profile, which renameObject relies on when it
		// compares names.
		return ( fDefaultProfile != null ? fDefaultProfile.getName() : "" );
    }

    public void setDefaultProfileName( final String name )
    {
        // Runs the MATLAB function with the one name argument; the response is ignored and errors
        // are forwarded as ERROR_OCCURRED_PROPERTY.
        new ErrorHandlingMatlabMvmWorker( SET_DEFAULT_PROFILE_METHOD ).withArguments( name ).start();
    }

    @Override
    public Profile getDefaultProfile()
    {
        return fDefaultProfile;
    }

    @Override
    public void setDefaultProfile( Profile profile )
    {
        assert false : "Nobody should be calling this";
    }

    public void importAllProfiles( final String filename )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the import all method; it returns an error message, empty on success.
                return feval( IMPORT_ALL_METHOD, new Object[] { filename }, 1, SHOW_MATLAB_OUTPUT );
            }
            
            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
                // The assertion is checked only when assertions are enabled; otherwise a
                // non-String result fails at the cast.
                assert o instanceof String :
                "ImportAll should return a String error message.";
                String message = (String)o;
                // An empty message means success; any other text is passed to handleException as
                // an error, so listeners receive it as ERROR_OCCURRED_PROPERTY.
                if( !message.isEmpty() ) {
                    this.handleException( new Exception( message ), true );
                }
            }
        }.start();
    }
    

    public void exportAllProfiles( final String filename )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the export all method.
                return feval( EXPORT_ALL_METHOD, new Object[] { filename }, NO_OUTPUTS, DO_NOT_SHOW_MATLAB_OUTPUT );
            }

            @Override
            public void runOnAWTEventDispatchThread( final Object o )
            {
            }
        }.start();
    }

    public void exportProfile( final String name, final String filename )
    {
        new ErrorHandlingMatlabWorker()
        {
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                // Call the export profile method.
                return feval( EXPORT_METHOD, new Object[] { PROFILE_OPTION, name, filename }, NO_OUTPUTS,
                    DO_NOT_SHOW_MATLAB_OUTPUT );
            }
            
            @Override
            public void runOnAWTEventDispatchThread( final Object o ) 
            {
            }
        }.start();
    }

    public void exportSchedulerComponent( final String name, final String filename )
    {
        assert false : "Not being used";   
    }

    public void exportProjectComponent( final String name, final String filename )
    {
        assert false : "Not being used";
    }

    /**
     * Corrupt means null, or a scheduler component name matching no loaded component, or a
     * non-empty project component name matching none. For example, a profile whose project
     * component is unset gives "", so its failed lookup does not count.
     */
    public boolean isProfileCorrupt( Profile profile )
    {
        if( profile == null ) { return true; }
        if( getSchedulerComponent( profile.getSchedulerComponent() ) == null ) { return true; }
        if( getProjectComponent( profile.getProjectComponent() ) == null 
                && !profile.getProjectComponent().isEmpty() ) { return true; }
        return false;
    }

    public boolean isFactoryProfile( Profile profile )
    {
        // A profile is factory if its name is in FACTORY_PROFILES, or otherwise if its scheduler
        // type equals CLOUD_SCHEDULER_COMPONENT_TYPE.
        if( FACTORY_PROFILES.contains( profile.getName() ) ) {
            return true;
        } else {
            // A temporary ProfileInfo is built only to read the profile's scheduler type.
            ProfileInfo profileInfo = new ProfileInfo( this, profile );
            return ( profileInfo.getSchedulerType().equals( CLOUD_SCHEDULER_COMPONENT_TYPE ) );
        }
    }

    /**
     * Destroys the peer model manager first, then destroys and clears each list in turn, and drops
     * the default profile.
     */
    public void destroy()
    {
        fProfilePeerModelManager.destroy();
        
        for( Profile profile : fProfileList ) {
            profile.destroy();
        }
        fProfileList.clear();
        fDefaultProfile = null;
        
        for( SchedulerComponent schedulerComponent : fSchedulerComponentList ) {
            schedulerComponent.destroy();
        }
        fSchedulerComponentList.clear();
        
        for( ProjectComponent projectComponent : fProjectComponentList ) {
            projectComponent.destroy();
        }
        fProjectComponentList.clear();
    }

    /**
     * Scans the whole list without stopping, so if two profiles share a name the later one is
     * returned; no match, or a null name, gives null.
     */
    public Profile getProfile( String name )
    {
        Profile profileToReturn = null;
        for( Profile profile : fProfileList ) {
            if( profile.getName().equals( name ) ) {
                profileToReturn = profile;
            }
        }
        return profileToReturn;
    }

    /**
     * Like getProfile, the last matching entry wins and null means not found.
     */
    public SchedulerComponent getSchedulerComponent( String name )
    {
        SchedulerComponent schedulerComponentToReturn = null;
        for( SchedulerComponent schedulerComponent : fSchedulerComponentList ) {
            if( schedulerComponent.getName().equals( name ) ) {
                schedulerComponentToReturn = schedulerComponent;
            }
        }
        return schedulerComponentToReturn;
    }

    /**
     * Unlike the two lookups above, this returns the first match.
     */
    public ProjectComponent getProjectComponent( String name )
    {
        for( ProjectComponent projectComponent : fProjectComponentList ) {
            if( projectComponent.getName().equals( name ) ) {
                return projectComponent;
            }
        }
        return null;
    }

    /**
     * Names come out in list order; an empty list gives an empty array.
     */
    public String [] getProjectComponentNames() {
        String [] pcNames = new String [ fProjectComponentList.size() ];
        for ( int i = 0; i < fProjectComponentList.size(); ++i ) {
            pcNames[i] = fProjectComponentList.get( i ).getName();
        }
        
        return pcNames;
    }

    public String [] getSchedulerComponentNames() {
        String [] scNames = new String [ fSchedulerComponentList.size() ];
        for ( int i = 0; i < fSchedulerComponentList.size(); ++i ) {
            scNames[i] = fSchedulerComponentList.get( i ).getName();
        }
        
        return scNames;    
    }
    
    @Override
    public String[] getProfileNames() {
        String[] pNames = new String [ fProfileList.size() ];
        for ( int i = 0; i < fProfileList.size(); ++i ) {
            pNames[ i ] = fProfileList.get( i ).getName();
        }
        
        return pNames;
    }
    
    /**
     * Add the object to the data model. This method should only be called from MATLAB with the AWT EDT.
     *
     * @param object  the object to add to the data model.
     */
    public void addObject( final Object object )
    {
        // Each known type goes to its own list and event name; listeners get null as the old value
        // and the added object as the new one.
        String changeProperty = "";
        if( object instanceof Profile ) {
            fProfileList.add( (Profile)object );
            changeProperty = PROFILE_ADDED_PROPERTY;
        } else if( object instanceof SchedulerComponent ) {
            fSchedulerComponentList.add( (SchedulerComponent)object );
            changeProperty = SCHEDULER_COMPONENT_ADDED_PROPERTY;
        } else if( object instanceof ProjectComponent ) {
            fProjectComponentList.add( (ProjectComponent)object );
            changeProperty = PROJECT_COMPONENT_ADDED_PROPERTY;
        } else {
            assert false : "Unknown object " + object;
        }
        firePropertyChange( changeProperty, null, object );
    }

    /**
     * Delete the destroyable from the data model. This method should only be called from MATLAB with the AWT EDT.
     *
     * @param destroyable  the object to delete from the data model.
     */
    public void deleteObject( final Destroyable destroyable )
    {
        String changeProperty = "";
        if( destroyable instanceof Profile ) {
            // Removes by equals, and Profile does not override it, so only this exact instance is
            // removed.
            fProfileList.remove( destroyable );
            changeProperty = PROFILE_REMOVED_PROPERTY;
        } else if( destroyable instanceof SchedulerComponent ) {
            fSchedulerComponentList.remove( destroyable );
            changeProperty = SCHEDULER_COMPONENT_REMOVED_PROPERTY;
        } else if( destroyable instanceof ProjectComponent ) {
            fProjectComponentList.remove( destroyable );
            changeProperty = PROJECT_COMPONENT_REMOVED_PROPERTY;    
        } else {
            assert false : "Unknown object " + destroyable;
        }
        // Destroy the removed object before notifying listeners.
        destroyable.destroy();
        firePropertyChange( changeProperty, null, destroyable );
    }

    /**
     * Rename the object in the data model. This method should only be called from MATLAB with the AWT EDT.
     *
     * @param object   the object to rename in the data model.
     * @param newName  the new name to apply to the object.
     */
    public void renameObject( final Object object, final String newName )
    {
        String changeProperty = "";
        if( object instanceof Profile ) {
            // Both names must be read before setName; the default profile is the same object, so
            // afterwards getDefaultProfileName would return the new name and the comparison would
            // never match.
            String oldName = ( (Profile)object ).getName();
            String defaultProfileName = getDefaultProfileName();           
            ( (Profile)object ).setName( newName );
            changeProperty = PROFILE_RENAMED_PROPERTY;
            // Renaming "A" to "B" while "A" is the default looks up "B", finds the same renamed
            // object and keeps it as default.
            if( defaultProfileName.equals( oldName ) ) { handleDefaultProfileChanged( newName ); }
        } else if( object instanceof SchedulerComponent ) {
            ( (SchedulerComponent)object ).setName( newName );
            changeProperty = SCHEDULER_COMPONENT_RENAMED_PROPERTY;
        } else if( object instanceof ProjectComponent ) {
            ( (ProjectComponent)object ).setName( newName );
            changeProperty = PROJECT_COMPONENT_RENAMED_PROPERTY;
        } else {
            assert false : "Unknown object " + object;
        }
        // Fired after the rename, with null as the old value and the renamed object as the new
        // one.
        firePropertyChange( changeProperty, null, object );
    }

    /**
     * Set the new default profile name in the data model. 
     * 
     * @param newName  the name of the new default profile.
     */
    public void handleDefaultProfileChanged( final String newName )
    {
        // A name that matches no profile leaves the default unchanged and fires no event.
        Profile oldProfile = fDefaultProfile;
        Profile newProfile = getProfile( newName );
        if( newProfile != null ) {
            fDefaultProfile = newProfile;
            firePropertyChange( DEFAULT_PROFILE_CHANGED_PROPERTY, oldProfile, fDefaultProfile );
        }
    }

    // Forwards errors to listeners as ERROR_OCCURRED_PROPERTY events.
    private abstract class ErrorHandlingMatlabWorker extends MatlabWorker<Object>
    {
        /**
         * Errors become an ERROR_OCCURRED_PROPERTY event carrying only the exception message;
         * non-errors get MatlabWorker's default handling.
         */
        @Override
        protected void handleException( Exception exception, boolean isError )
        {
            if( isError ) {
                // Forward the exception.
                firePropertyChange( ERROR_OCCURRED_PROPERTY, null, exception.getMessage() );
            } else {
                super.handleException( exception, false );
            }
        }
    }

    private class ErrorHandlingMatlabMvmWorker extends MatlabMvmWorker<Object>
    {
        protected ErrorHandlingMatlabMvmWorker( final String functionName )
        {
            super( functionName );
        }
        
        /**
         * The function's return value is not used.
         */
        @Override
        protected void handleResponse( Object response )
        {
            // Nothing to do
        }
        
        @Override
        protected void handleException( Exception exception, boolean isError )
        {
            // Errors go to listeners as ERROR_OCCURRED_PROPERTY; non-errors are only printed to
            // standard error.
            if( isError ) {
                // Forward the exception. 
                firePropertyChange( ERROR_OCCURRED_PROPERTY, null, exception.getMessage() );
            } else {
                exception.printStackTrace();
            }
        }
    }
}
