/*
 * Keeps a Java-side copy of profiles, scheduler components and project components, and reports
 * changes to listeners as named property-change events. The changes themselves are carried out by
 * MATLAB functions. Each request method starts a MatlabWorker that calls one MATLAB function
 * through feval with no outputs. The AWT-side callback of those workers is empty except in
 * initialize and setValues, so the lists and the default profile change only through initialize,
 * addObject, deleteObject, renameObject, handleDefaultProfileChanged and destroy. initialize runs
 * at most once per instance: it passes this manager to MATLAB and fills the lists from the four
 * values returned. The request workers turn MATLAB-thread failures into an ErrorOccurred event
 * carrying the exception message.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class MatlabProfileManager extends PropertyChangeSupportAdaptor implements ProfileManager
{
    /**
     * Every MATLAB function called here is this class name plus a method suffix. For example,
     * INITIALIZE_METHOD resolves to parallel.internal.ui.MatlabProfileManager.initialize.
     */
    private static final String ML_CLASS_NAME =
        "parallel.internal.ui.MatlabProfileManager";
    
    private static final String INITIALIZE_METHOD =
        ML_CLASS_NAME + ".initialize";
    
    private static final String ADD_PROFILE_METHOD = ML_CLASS_NAME + ".addProfile";
        
    private static final String CLONE_PROFILE_AND_COMPONENTS_METHODS =
        ML_CLASS_NAME + ".cloneProfile";
    
    private static final String REMOVE_PROFILE_AND_NONSHARED_COMPONENTS_METHOD =
        ML_CLASS_NAME + ".removeProfile";
    
    private static final String RENAME_PROFILE_METHOD =
        ML_CLASS_NAME + ".renameProfile";
    
    private static final String SET_VALUES_METHOD =
        ML_CLASS_NAME + ".setValues";
    
    private static final String DISCOVER_CLUSTERS_METHOD =
        ML_CLASS_NAME + ".discoverClusters";

    private static final String SET_DEFAULT_PROFILE_METHOD =
        ML_CLASS_NAME + ".setDefaultProfile";
    
    private static final String EXPORT_METHOD = ML_CLASS_NAME + ".export";
    
    private static final String EXPORT_ALL_METHOD = ML_CLASS_NAME + ".exportAll";
    
    private static final String IMPORT_ALL_METHOD = ML_CLASS_NAME + ".importAll";
    
    /**
     * Passed as the first feval argument of the single-profile export, ahead of the profile name
     * and the file location.
     */
    private static final String PROFILE_OPTION = "Profile";
    
    /**
     * Refers to an element of fProfileList, or is null when there are no profiles or initialize
     * found no profile with the returned default name. It is set by initialize,
     * handleDefaultProfileChanged and destroy.
     */
    private Profile fDefaultProfile;

    // List of Profiles
    private final List< Profile > fProfileList = new ArrayList< Profile >();
    
    // List of ProjectComponents
    private final List< ProjectComponent > fProjectComponentList
        = new ArrayList< ProjectComponent >();
    
    // List of SchedulerComponents
    private final List< SchedulerComponent > fSchedulerComponentList
        = new ArrayList< SchedulerComponent >();
    
    // Set to true to show messages in the MATLAB command window.
    private static final boolean SHOW_MATLAB_OUTPUT = false;

    /**
     * Each request asks for zero outputs; initialize asks for NO_OUTPUTS + 4, that is four
     * outputs.
     */
    private static final int NO_OUTPUTS = 0;
    
    /**
     * Only ever moves forward, UNINITIALIZED to INITIALIZING to INITIALIZED, and nothing in this
     * class resets it.
     */
    private AtomicReference< State > fState
        = new AtomicReference< State >( State.UNINITIALIZED );

    public MatlabProfileManager()
    {
    }
    
    public void initialize()
    {
        // compareAndSet lets exactly one caller start the worker. A second call while the first is
        // still INITIALIZING, or any call afterwards, does nothing, and isInitialized stays false
        // until the callback completes.
        if ( fState.compareAndSet( State.UNINITIALIZED, State.INITIALIZING ) )
        {
            // Clear out all the old profiles and components
            // and recreate the list
            new MatlabWorker< Object >()
            {

                public Object runOnMatlabThread() throws Exception
                {
                    // The manager itself is the only argument, and four outputs are requested;
                    // they are read back as the Object[] unpacked in the callback.
                    return feval( INITIALIZE_METHOD,
                                  new Object[] { MatlabProfileManager.this },
                                  NO_OUTPUTS + 4,
                                  SHOW_MATLAB_OUTPUT );
                }

                public void runOnAWTEventDispatchThread( final Object args )
                {
                    // Slots are positional: 0 holds profiles, 1 scheduler components, 2 project
                    // components and 3 the default profile name. The casts are unchecked, so any
                    // other shape fails with a ClassCastException here.
                    final Object[] tokens = (Object[]) args;
                    List< Profile > profilelist = (List< Profile >)tokens[ 0 ];
                    List< SchedulerComponent > schedulerComponents = (List< SchedulerComponent >)tokens[ 1 ];
                    List< ProjectComponent > projComponents = (List< ProjectComponent >)tokens[ 2 ];
                    String defaultProfileName = (String)tokens[ 3 ];
                    
                    // The lists are cleared and refilled rather than replaced, so the unmodifiable
                    // views already handed out by getProfiles and the other getters show the new
                    // contents.
                    fProfileList.clear();
                    fProfileList.addAll( profilelist );
                    // An empty profile list forces the default to null. Otherwise getProfile looks
                    // it up by name, and it can still be null if no profile carries that name.
                    if( fProfileList.isEmpty() )
                    {
                        fDefaultProfile = null;
                    }
                    else
                    {
                        fDefaultProfile = getProfile( defaultProfileName );
                    }
                    
                    fSchedulerComponentList.clear();
                    fSchedulerComponentList.addAll( schedulerComponents );
                    fProjectComponentList.clear();
                    fProjectComponentList.addAll( projComponents );
                    
                    // The state becomes INITIALIZED only after all three lists and the default are
                    // filled, so isInitialized is already true when the Initialized event reaches
                    // listeners.
                    fState.set( State.INITIALIZED );
                    firePropertyChange( "Initialized", false, true );
                }
            }.start();
        }
    }
    
    public boolean isInitialized()
    {
        return fState.get().equals( State.INITIALIZED );
    }
    
    public void addProfile()
    {
        assert ( false ) : "Not being used";
    }

    /**
     * Only asks MATLAB to add a profile for the given scheduler component type. The profile list
     * here grows only through addObject.
     */
    public void addProfile( final String schedulerComponentType )
    {
        new ErrorHandlingMatlabWorker()
        {

            public Object runOnMatlabThread() throws Exception
            {
                return feval( ADD_PROFILE_METHOD,
                              new Object[] { schedulerComponentType },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT );
            }
            public void runOnAWTEventDispatchThread(
                    final Object result )
            {         
            }
        }.start();
    }

    public void addSchedulerComponent( final String type )
    {
        assert ( false ) : "Not being used";
    }
    
    /**
     * Flattens three property lists into index-aligned name, value and constraint-type arrays on
     * the calling thread. It then sends all twelve values to MATLAB in one call: for each of the
     * profile, its scheduler component and its project component, the owner name, names,
     * constraints and values.
     */
    public void setValues( final Profile profile,
                           final List< Property > generalPropertyList,
                           final List< Property > schedulerPropertyList,
                           final List< Property > projectPropertyList )
    {
        // Get all the needed values out of the profile
        final String profileName = profile.getName();
        // Both component names come from the profile's own properties; an unset project component
        // arrives as an empty string, via Profile.getProjectComponent.
        final String schedulerCompName = profile.getSchedulerComponent();
        final String projCompName = profile.getProjectComponent();

        // Get all property info
        // Profile properties
        final String[] generalProperties = new String[ generalPropertyList.size() ];
        // For example, a general list of two properties gives three arrays of length two, where
        // index 0 in each array describes the first property.
        final Object[] generalValues = new Object[ generalPropertyList.size() ];
        final String[] generalConstraints
            = new String[ generalPropertyList.size() ];
        getInfoFromProperties( generalPropertyList,
                               generalProperties,
                               generalValues,
                               generalConstraints );
        
        // SchedulerComponent properties
        final String[] schedulerCompProperties
            = new String[ schedulerPropertyList.size() ];
        final Object[] schedulerCompValues
            = new Object[ schedulerPropertyList.size() ];
        final String[] schedulerCompConstraints
            = new String[ schedulerPropertyList.size() ];
        getInfoFromProperties( schedulerPropertyList,
                               schedulerCompProperties,
                               schedulerCompValues,
                               schedulerCompConstraints );
        
        // ProjectComponent properties
        final String[] projCompProperties
            = new String[ projectPropertyList.size() ];
        final Object[] projCompValues
            = new Object[ projectPropertyList.size() ];
        final String[] projCompConstraints
            = new String[ projectPropertyList.size() ];
        getInfoFromProperties( projectPropertyList,
                               projCompProperties,
                               projCompValues,
                               projCompConstraints );
        
        
        // Send it to matlab
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                // Within each group the order is owner name, property names, constraints, values,
                // which differs from the parameter order of getInfoFromProperties.
                return feval( SET_VALUES_METHOD, new Object[]
                               {
                                   // General properties
                                     profileName,
                                     generalProperties,
                                     generalConstraints,
                                     generalValues,
                                   
                                   // SchedulerComponent properties
                                     schedulerCompName,
                                     schedulerCompProperties,
                                     schedulerCompConstraints,
                                     schedulerCompValues,
                                   
                                   // ProjectComponent properties
                                     projCompName,
                                     projCompProperties,
                                     projCompConstraints,
                                     projCompValues
                               },
                               NO_OUTPUTS,
                               SHOW_MATLAB_OUTPUT );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
                // The profile is looked up again by name after the call returns, so listeners get
                // the Profile currently held under that name, or null if none matches.
                final Profile profile = getProfile( profileName );
                firePropertyChange( "UpdateValues", null, profile );
            }
            
            // The inherited handler fires ErrorOccurred for MATLAB-thread errors, and only those
            // also fire UpdateValuesErrored. Other errors go to the default MatlabWorker handling
            // with no extra event.
            protected void handleException( Exception e, boolean isML )
            {
                super.handleException( e, isML );
                final Profile profile = getProfile( profileName );
                if (isML) {
                    firePropertyChange( "UpdateValuesErrored", null, profile );
                }
            };
        }.start();
    }
    
    /**
     * Fills the arrays so that index i of each holds the name, current value and constraint type
     * of element i of propertyList. Each array must be at least as long as the list, or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    private void getInfoFromProperties(
            final List< Property > propertyList,
            final String[] nameList,
            final Object[] valueList,
            final String[] constraintNameList )
    {
        for( int iProperty = 0; iProperty < propertyList.size(); iProperty++ )
        {
            nameList[ iProperty ]
                = propertyList.get( iProperty ).getPropertyInfo().getName();
            valueList[ iProperty ] = propertyList.get( iProperty ).getValue();
            // Constraint types are sent as the toString text of the constraint type, not as the
            // object.
            constraintNameList[ iProperty ]
                = propertyList.get( iProperty ).getPropertyInfo().getConstraint().getConstraintType().toString();
        }
    }
    
    public void addProjectComponent()
    {
        assert( false ) : "Not being used";
    }

    /**
     * Only asks MATLAB; the Java list loses the profile only when deleteObject is called for it.
     */
    public void removeProfile( final String profile )
    {
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                return feval( REMOVE_PROFILE_AND_NONSHARED_COMPONENTS_METHOD,
                              new Object[] { profile },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT  );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {  
            }
        }.start();
    }

    public void removeSchedulerComponent( final String componentName )
    {
        assert( false ) : "Not being used";
    }
    
    public void removeProjectComponent( final String componentName )
    {
        assert( false ) : "Not being used";
    } 

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager#renameProfile(java.lang.String, java.lang.String)
     */
    public void renameProfile( final String originalName, final String newName )
    {
        // The name stored in the Profile object changes only when renameObject is called.
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                return feval( RENAME_PROFILE_METHOD,
                              new Object[] { originalName, newName },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT  );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();       
    }
    
    public void renameSchedulerComponent( final String originalName,
                                          final String newName )
    {
        assert( false ) : "Not being used";
    }
    
    public void renameProjectComponent( final String originalName,
                                        final String newName )
    {
        assert( false ) : "Not being used";
    }

    
    public void cloneProfile( final String profile )
    { 
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                return feval( CLONE_PROFILE_AND_COMPONENTS_METHODS,
                              new Object[] { profile },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT  );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();  
    }
    
    public void cloneSchedulerComponent( final String name )
    {
        assert( false ) : "Not being used";
    }
    
    public void cloneProjectComponent( final String name )
    {
        assert( false ) : "Not being used";
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager#getProfiles()
     */
    public List< Profile > getProfiles()
    {
        // Returns an unmodifiable view, not a copy, so it reflects later additions and removals
        // but cannot be used to change the list.
        return Collections.unmodifiableList( fProfileList );
    }
    
    public List< SchedulerComponent > getSchedulerComponents()
    {
        return Collections.unmodifiableList( fSchedulerComponentList );
    }
    
    public List< ProjectComponent > getProjectComponents()
    {
        return Collections.unmodifiableList( fProjectComponentList );
    }
    

    /**
     * @return The name of the default profile.  If there is no default
     * profile then it returns the empty string.
     */
    public String getDefaultProfileName() {
        // Returns an empty string rather than null, so callers can safely call equals on the
        // result, as renameObject does.
        return fDefaultProfile != null ? fDefaultProfile.getName() : "";
    }
    
    /**
     * Asks MATLAB to set the default profile.
     * 
     * @param profile the name of the default profile.
     */
    public void setDefaultProfileName( final String profile )
    {
        // Leaves fDefaultProfile unchanged; the new default takes effect here only when
        // handleDefaultProfileChanged is called with its name.
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                return feval( SET_DEFAULT_PROFILE_METHOD,
                              new Object[] { profile },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT  );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();
    }

    /**
     * @return can return null if there are no profiles.
     */
    public Profile getDefaultProfile()
    {
        return fDefaultProfile;
    }

    /**
     * Not supported; the default profile is set through MATLAB.
     * @param profile
     */
    public void setDefaultProfile( final Profile profile )
    {
        assert( false ) : "Nobody should be calling this";
    }
    
    /**
     * The string is passed to MATLAB as is; imported profiles show up in this manager only through
     * addObject.
     */
    public void importAllProfiles( final String profilesToImport )
    {
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                return feval( IMPORT_ALL_METHOD,
                              new Object[] { profilesToImport },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();
    }

    public void exportAllProfiles( final String profilesExportFile)
    {
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                return feval( EXPORT_ALL_METHOD,
                              new Object[] { profilesExportFile },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();
    }
    
    /**
     * 
     * @param profileToExport the name of the profile to export
     * @param exportLocation the location of the file to export to.
     */
    public void exportProfile( final String profileToExport,
                               final String exportLocation )
    {
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                // Arguments are the option name, the profile name, then the destination location,
                // in that order.
                return feval( EXPORT_METHOD,
                              new Object[] { PROFILE_OPTION,
                                             profileToExport,
                                             exportLocation  },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();;
    }
    
    public void exportSchedulerComponent( final String name,
                                          final String fileName )
    {
        assert( false ) : "Not being used";
    }
    
    public void exportProjectComponent( final String name,
                                        final String fileName )
    {
        assert( false ) : "Not being used";
    }
    
    public void discoverClusters()
    {
        new ErrorHandlingMatlabWorker()
        {
            public Object runOnMatlabThread() throws Exception
            {
                // Sends no arguments and asks for no outputs, so nothing discovered is returned to
                // this callback.
                return feval( DISCOVER_CLUSTERS_METHOD,
                              new Object[] { },
                              NO_OUTPUTS,
                              SHOW_MATLAB_OUTPUT );
            }

            public void runOnAWTEventDispatchThread(
                    final Object result )
            {
            }
        }.start();;
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager#destroy()
     */
    public void destroy()
    {
        // Each profile and component is destroyed before its list is cleared, and the default is
        // nulled so it no longer refers to a destroyed profile.
        for ( final Profile profile : fProfileList )
        {
            profile.destroy();
        }
        fProfileList.clear();
        fDefaultProfile = null;
        
        for ( final SchedulerComponent component : fSchedulerComponentList )
        {
            component.destroy();
        }
        fSchedulerComponentList.clear();
        
        for ( final ProjectComponent component : fProjectComponentList )
        {
            component.destroy();
        }
        fProjectComponentList.clear();
    }    
   
    public Profile getProfile( final String name )
    {
        // Scans the whole list without stopping, so when two profiles share a name the last one
        // wins. It returns null when none matches, including for a null name.
        Profile foundProfile = null;
        final List< Profile > profiles = fProfileList;
        for ( final Profile profile : profiles )
        {
            if ( profile.getName().equals( name ) )
            {
                foundProfile = profile;
            }
            
        }
        
        return foundProfile;
    }
    
    public SchedulerComponent getSchedulerComponent( final String name )
    {
        // Like getProfile, it keeps scanning and returns the last component with a matching name.
        SchedulerComponent foundComponent = null;
        final List< SchedulerComponent > components = fSchedulerComponentList;
        for ( final SchedulerComponent component : components )
        {
            if ( component.getName().equals( name ) )
            {
                foundComponent = component;
            }
        }
        
        // Now return the found component. Can be null if we didn't find it.
        return foundComponent;
    }

    public ProjectComponent getProjectComponent( final String name )
    {
        // Unlike the other two lookups, this one returns the first match.
        for ( final ProjectComponent component : fProjectComponentList )
        {
            if ( component.getName().equals( name ) )
            {
                return component;
            }
        }
        
        // Nope, not found
        return null;
    }
    
    public String[] getProjectComponentNames()
    {
        // Names come out in list order, the same order as getProjectComponents; an empty list
        // gives an empty array.
        final String[] projCompNames = new String[ fProjectComponentList.size() ];
        
        // fill the array
        for ( int iProjComp = 0; iProjComp < fProjectComponentList.size(); iProjComp++ )
        {
            projCompNames[ iProjComp ] = fProjectComponentList.get( iProjComp ).getName();
        }
        
        return projCompNames;
    }
    
    public String[] getSchedulerComponentNames()
    {
        final String[] schedCompNames = new String[ fSchedulerComponentList.size() ];
        
        // fill the array
        for ( int iSchedComp = 0; iSchedComp < fSchedulerComponentList.size(); iSchedComp++ )
        {
            schedCompNames[ iSchedComp ] = fSchedulerComponentList.get( iSchedComp ).getName();
        }
        
        return schedCompNames;
    }
    
    public String[] getProfileNames()
    {
        final String[] profileNames = new String[ fProfileList.size() ];
        
        // fill the array
        for ( int iProfile = 0; iProfile < fProfileList.size(); iProfile++ )
        {
            profileNames[ iProfile ] = fProfileList.get( iProfile ).getName();
        }
        
        return profileNames;
    }
    
    //
    // Adds a new object to this profile manager and raises the appropriate
    // XXXXXAdded event.
    public void addObject(Object o) {
        // Each branch appends to the list for that type and picks the matching Added event. The
        // event fires after the list already holds the object, so listeners can find it through
        // the getters.
        String event = "";
        
        if (o instanceof Profile) {
            fProfileList.add((Profile)o);
            event = "ProfileAdded";
        } else if (o instanceof SchedulerComponent) {
            fSchedulerComponentList.add((SchedulerComponent)o);
            event = "SchedulerComponentAdded";
        } else if (o instanceof ProjectComponent) {
            fProjectComponentList.add((ProjectComponent)o);
            event = "ProjectComponentAdded";
        } else {
            assert (false) : "Unknown object " + o;
        }
        firePropertyChange(event, null, o);
    }
    
    //
    // Deletes an existing object from this profile manager. This calls
    // destroy() on the object and raises the delete event.
    public void deleteObject(Destroyable o) {
        // The object leaves its list and is destroyed before the event fires, so listeners receive
        // an already destroyed object; a Profile, for instance, has an empty property list by
        // then.
        String event = "";
        if (o instanceof Profile) {
            fProfileList.remove(o);
            event = "ProfileRemoved";
        } else if (o instanceof SchedulerComponent) {
            fSchedulerComponentList.remove(o);
            event = "SchedulerComponentRemoved";
        } else if (o instanceof ProjectComponent) {
            fProjectComponentList.remove(o);
            event = "ProjectComponentRemoved";
        } else {
            assert (false) : "Unknown object " + o;
        }
        o.destroy();
        firePropertyChange(event, null, o);
    }
    
    //
    // Renames the object inside this profile manager and raises the rename
    // event.
    public void renameObject(Object o, String newName) {
        String event = "";
        if (o instanceof Profile) {
            // Remember the old name so the default profile can be updated
            // if it is the one being renamed.
            String oldName = ((Profile)o).getName();
            // Must be read before setName. When this profile is the default, fDefaultProfile is
            // this same object, so afterwards the default name would already equal newName and the
            // check below would fail.
            String defaultName = getDefaultProfileName();
            ((Profile)o).setName(newName);
            event = "ProfileRenamed";
            
            //
            // Now check for default profiles.
            if (defaultName.equals(oldName)) {
                // For example, renaming default profile A to B makes defaultName and oldName both
                // A, so handleDefaultProfileChanged(B) finds the renamed object.
                // DefaultProfileChanged then fires before ProfileRenamed.
                handleDefaultProfileChanged(newName);
            }
        } else if (o instanceof SchedulerComponent) {
            ((SchedulerComponent)o).setName(newName);
            event = "SchedulerComponentRenamed";
        } else if (o instanceof ProjectComponent) {
            ((ProjectComponent)o).setName(newName);
            event = "ProjectComponentRenamed";
        } else {
            assert (false) : "Unknown object " + o;
        }
        firePropertyChange(event, null, o);
    }
    
    //
    // Makes the named profile the default, if it exists.
    public void handleDefaultProfileChanged(String newName) {
        Profile oldDefault = fDefaultProfile;
        // An unknown name leaves the default unchanged and fires nothing; a found profile fires
        // DefaultProfileChanged with the previous and the new Profile objects.
        Profile newDefault = getProfile(newName);
        if (newDefault != null) {
            fDefaultProfile = newDefault;
            firePropertyChange("DefaultProfileChanged", oldDefault, fDefaultProfile);
        }
    }
    
    /**
     * Base for the request workers: failures flagged as MATLAB-thread errors become an
     * ErrorOccurred event with the exception message, and any other failure gets the default
     * MatlabWorker handling.
     */
    private abstract class ErrorHandlingMatlabWorker extends MatlabWorker< Object >
    {
        /* (non-Javadoc)
         * @see com.mathworks.jmi.MatlabWorker#handleException(java.lang.Exception, boolean)
         */
        protected void handleException( final Exception exception, final boolean mlThread )
        {
            if ( mlThread )
            {
                firePropertyChange( "ErrorOccurred", null, exception.getMessage() );
            }
            else
            {
                super.handleException( exception, mlThread );
            }
        }
    }
    
    /**
     * Lifecycle of initialize, held in fState.
     */
    private enum State {
        UNINITIALIZED, INITIALIZING, INITIALIZED
    }
}
