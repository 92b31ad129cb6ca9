/*
 * Keeps a Java-side copy of the profiles, scheduler components and project components held by a
 * MATLAB class, and forwards user edits to that class's functions. The edit methods (add, clone,
 * remove, rename, set values, set default, import, export) each send an asynchronous feval and
 * leave the local lists untouched. The local lists change only through initialize and the public
 * addObject, deleteObject, renameObject and handleDefaultProfileChanged methods, which fire a
 * property change event after each update. initialize must finish first: it fetches four results
 * from MATLAB, fills the lists, builds the peer model manager and then fires "Initialized". Fatal
 * failures of the MATLAB calls reach listeners as "ErrorOccurred" events that carry the exception
 * message.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyChangeSupportAdaptor;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileAnalyzer;
import com.mathworks.toolbox.distcomp.ui.profile.model.peer.ProfilePeerModelManager;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Profile Manager Implementation that interfaces with Matlab.
 */
public final class MatlabProfileManager extends PropertyChangeSupportAdaptor implements ProfileManager {

    /**
     * MATLAB class whose static functions the command names below are built from; each constant is
     * passed to feval as "class.function".
     */
    private static final String ML_CLASS_NAME = "parallel.internal.ui.MatlabProfileManager";  //$NON-NLS-1$
    private static final String INITIALIZE_METHOD = ML_CLASS_NAME + ".initialize";  //$NON-NLS-1$
    private static final String ADD_PROFILE_METHOD = ML_CLASS_NAME + ".addProfile"; //$NON-NLS-1$
    private static final String CLONE_PROFILE_AND_COMPONENTS_METHODS = ML_CLASS_NAME + ".cloneProfile"; //$NON-NLS-1$
    private static final String REMOVE_PROFILE_AND_NONSHARED_COMPONENTS_METHOD = ML_CLASS_NAME + ".removeProfile"; //$NON-NLS-1$
    private static final String RENAME_PROFILE_METHOD = ML_CLASS_NAME + ".renameProfile"; //$NON-NLS-1$
    private static final String SET_VALUES_METHOD = ML_CLASS_NAME + ".setValues"; //$NON-NLS-1$
    private static final String SET_DEFAULT_PROFILE_METHOD = ML_CLASS_NAME + ".setDefaultProfile"; //$NON-NLS-1$
    private static final String EXPORT_METHOD = ML_CLASS_NAME + ".export"; //$NON-NLS-1$
    private static final String EXPORT_ALL_METHOD = ML_CLASS_NAME + ".exportAll"; //$NON-NLS-1$
    private static final String IMPORT_ALL_METHOD = ML_CLASS_NAME + ".importAll";  //$NON-NLS-1$

    /**
     * Passed as the first argument to the export function by exportProfile, ahead of the file name
     * and JSON path.
     */
    private static final String PROFILE_OPTION = "Profile"; //$NON-NLS-1$
    private static final String [] EMPTY_STRING_ARRAY = new String [0];
    /**
     * Built-in profile names; isFactoryProfile and getFactoryProfileNames both read this fixed
     * list.
     */
    private static final List<String> FACTORY_PROFILES = Arrays.asList(new String [] {"Processes", "Threads"}); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Null until initialization resolves the default name. It is also null if that name matched no
     * profile, and again after destroy.
     */
    private Profile fDefaultProfile;
    private final List<Profile> fProfileList;
    private final List<ProjectComponent> fProjectComponentList;
    private final List<SchedulerComponent> fSchedulerComponentList;
    /**
     * Assigned only in a successful initialize. destroy and setProfileExportable dereference it,
     * so they require initialization to have completed.
     */
    private ProfilePeerModelManager fProfilePeerModelManager;

    private static final int NO_OUTPUTS = 0;

    /**
     * Moves UNINITIALIZED to INITIALIZING to INITIALIZED. A failed initialization leaves it at
     * INITIALIZING.
     */
    private AtomicReference<State> fState;

    /**
     * Set only by a failed initialization and never cleared; null while initialization is pending
     * or has succeeded.
     */
    private ProfileManagerInitializationException fInitializationException = null;

    /**
     * Creates a profile manager implementation.
     */
    public MatlabProfileManager() {
        fProfileList = new ArrayList<Profile>();
        fProjectComponentList = new ArrayList<ProjectComponent>();
        fSchedulerComponentList = new ArrayList<SchedulerComponent>();
        fState = new AtomicReference<MatlabProfileManager.State>(State.UNINITIALIZED);
    }

    @Override
    public void initialize() {
        // compareAndSet lets only the first call send the MATLAB request. Later or concurrent
        // calls return at once, and this also holds after a failure, because the state stays
        // INITIALIZING.
        if (fState.compareAndSet(State.UNINITIALIZED, State.INITIALIZING)) {

            ResultHandler<Object[]> resultHandler = new ResultHandler<Object[]>() {

                @Override
                protected void handleResponse(Object[] results) {
                    // The result order matches the four requested outputs: profile list, scheduler
                    // component list, project component list, then the default profile name.
                    List<Profile> profiles = (List<Profile>) results[0];
                    List<SchedulerComponent> scComponents = (List<SchedulerComponent>) results[1];
                    List<ProjectComponent> pComponents = (List<ProjectComponent>) results[2];
                    String defaultProfile = (String) results[3];

                    fProfileList.clear();
                    fProfileList.addAll(profiles);

                    // Resolved only after fProfileList is refilled, because getProfile searches
                    // that list; a name with no match leaves the default null.
                    fDefaultProfile = getProfile(defaultProfile);

                    fSchedulerComponentList.clear();
                    fSchedulerComponentList.addAll(scComponents);

                    fProjectComponentList.clear();
                    fProjectComponentList.addAll(pComponents);

                    // Create and initialize the profile peer model manager
                    // before firing the initialized event.
                    initializePeerModelManager();

                    // The state is set before the event is fired, so a listener that calls
                    // isInitialized from the event sees true.
                    fState.set(State.INITIALIZED);
                    // Old value false and new value true, so listeners see a real change.
                    firePropertyChange("Initialized", false, true); //$NON-NLS-1$
                }

                @Override
                protected void handleException(Exception e, boolean fatal) {
                    // Kept for getInitializationException. The state is not reset, so
                    // isInitialized stays false and initialize cannot start again.
                    fInitializationException =  new ProfileManagerInitializationException(e);
                    System.err.println(fInitializationException.getLocalizedMessage());
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, fInitializationException.getMessage(), e);
                    // The event's new value is the wrapped exception itself, not its message.
                    firePropertyChange("InitializeError", null, fInitializationException); //$NON-NLS-1$
                }

            };

            // This manager is passed as the MATLAB function's argument. The four requested outputs
            // are the ones handleResponse unpacks by index.
            new FevalMatlabCmd<Object[]>(INITIALIZE_METHOD).
                    withArguments(this).
                    withOutputCount(4).
                    runAsync(resultHandler);

        }

    }

    /**
     * Initialize the Profile Peer Model Manager
     */
    private void initializePeerModelManager() {
        // Create a new ProfilePeerModelManager
        fProfilePeerModelManager = new ProfilePeerModelManager(this);

        // Prepare the list of ProfileInfo objects
        List<ProfileInfo> profileInfoList = new ArrayList<ProfileInfo>(fProfileList.size());
        // One ProfileInfo per profile, in list order, all bound to this manager.
        for (Profile profile : fProfileList) {
            profileInfoList.add(new ProfileInfo(this, profile));
        }

        // Now initialize the peer model manager
        fProfilePeerModelManager.initialize(fDefaultProfile, profileInfoList);
    }

    @Override
    public boolean isInitialized() {
        // False while the request is pending and also after a failed initialization.
        return (fState.get().equals(State.INITIALIZED));
    }

    @Override
    public ProfileManagerInitializationException getInitializationException()  {
        return fInitializationException;
    }

    @Override
    public void addProfile() {
        // This and the other "Not being used" overrides only assert; with assertions disabled they
        // return without doing anything.
        assert false : "Not being used";
    }

    @Override
    public void addProfile(String baseProfileName) {

        // The base profile name is sent to MATLAB; nothing changes locally here, and a fatal error
        // becomes an "ErrorOccurred" event.
        new FevalMatlabCmd<Object>(ADD_PROFILE_METHOD).
                withArguments(baseProfileName).
                runAsync(new ErrorHandler());
    }

    @Override
    public void addSchedulerComponent(String schedulerName) {
        assert false : "Not being used";
    }

    @Override
    public void setValues(Profile configuration, List<Property> profileList,
                          List<Property> schedulerList, List<Property> projectList) {
        // The names and arrays are captured in final locals on the calling thread, so the worker
        // thread uses this snapshot rather than the live Property objects.
        final String configurationName = configuration.getName();

        final String configurationSchedulerComponent = configuration.getSchedulerComponent();
        final String configurationProjectComponent = configuration.getProjectComponent();

        // Three parallel arrays per property list: index i in the names, values and constraints
        // arrays describes the same property.
        final String [] profileNames = new String[profileList.size()];
        final Object [] profileValues = new Object[profileList.size()];
        final String [] profileConstraints = new String[profileList.size()];
        getInfoFromProperties(profileList, profileNames, profileValues, profileConstraints);

        final String [] schedulerCompNames = new String[schedulerList.size()];
        final Object [] schedulerCompValues = new Object[schedulerList.size()];
        final String [] schedulerCompConstraints = new String[schedulerList.size()];
        getInfoFromProperties(schedulerList, schedulerCompNames, schedulerCompValues, schedulerCompConstraints);

        final String [] projectCompNames = new String[projectList.size()];
        final Object [] projectCompValues = new Object[projectList.size()];
        final String [] projectCompConstraints = new String[projectList.size()];
        getInfoFromProperties(projectList, projectCompNames, projectCompValues, projectCompConstraints);

        // MatlabWorker runs runOnMatlabThread on the MATLAB thread and then passes its result to
        // runOnAWTEventDispatchThread.
        new ErrorHandlingMatlabWorker() {

            @Override
            public Object runOnMatlabThread() throws Exception {
                // For each of the profile, scheduler component and project component, the
                // arguments are the owner name, then property names, then constraints, then
                // values. Constraints come before values here, unlike the parameter order of
                // getInfoFromProperties.
                return feval(SET_VALUES_METHOD, new Object[] {configurationName,
                             profileNames, profileConstraints, profileValues,
                             configurationSchedulerComponent, schedulerCompNames,
                             schedulerCompConstraints, schedulerCompValues,
                             configurationProjectComponent, projectCompNames,
                             projectCompConstraints, projectCompValues},
                             NO_OUTPUTS, false);

            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // The profile is looked up by name after the call returns, so the event carries
                // null if no profile has that name any more.
                Profile profile = getProfile(configurationName);
                firePropertyChange("UpdateValues", null, profile); //$NON-NLS-1$
            }

            @Override
            protected void handleException(Exception e, boolean fatal) {
                // The superclass turns a fatal error into "ErrorOccurred" and passes a non-fatal
                // one to MatlabWorker; only the fatal case adds "UpdateValuesErrored".
                super.handleException(e, fatal);
                Profile profile = getProfile(configurationName);
                if (fatal) {
                    firePropertyChange("UpdateValuesErrored", null, profile); //$NON-NLS-1$
                }
            }
        }.start();
    }


    /**
     * To set the Exportable status of profile
     *
     * @param profileName - name of the profile whose Exportable status is modified
     * @param isExportable - true if this profile is to be made Exportable else false
     *
     */
    public void setProfileExportable(String profileName, boolean isExportable) {
        // Changes only the local profile and the peer model; MATLAB is not called. An unknown name
        // is ignored.
        Profile profile = getProfile(profileName);
        if (profile != null) {
            profile.setIsExportable(isExportable);
            fProfilePeerModelManager.setProfileExportable(profile, isExportable);
        }
    }

    /**
     * The three arrays must be at least as long as propertyList. Each constraint is sent as the
     * toString of its constraint type.
     */
    private void getInfoFromProperties(List<Property> propertyList, String [] propNames, Object [] propValues,
                                       String [] constraints) {
        for (int i = 0; i < propertyList.size(); i++) {
            propNames[i] = propertyList.get(i).getPropertyInfo().getName();
            propValues[i] = propertyList.get(i).getValue();
            constraints[i] = propertyList.get(i).getPropertyInfo().getConstraint().getConstraintType().toString();
        }
    }

    @Override
    public void addProjectComponent() {
        assert false : "Not being used";
    }

    @Override
    public void removeProfile(String name) {
        // Only the profile name is sent; the local lists change only if deleteObject is later
        // called.
        new FevalMatlabCmd<Object>(REMOVE_PROFILE_AND_NONSHARED_COMPONENTS_METHOD).
                withArguments(name).
                runAsync(new ErrorHandler());
    }

    @Override
    public void removeSchedulerComponent(String name) {
        assert false : "Not being used";
    }

    @Override
    public void removeProjectComponent(String name) {
        assert false : "Not being used";
    }

    @Override
    public void renameProfile(String oldName, String newName) {
        // Both names go to MATLAB; the local rename happens only through renameObject.
        new FevalMatlabCmd<Object>(RENAME_PROFILE_METHOD).
                withArguments(oldName, newName).
                runAsync(new ErrorHandler());
    }

    @Override
    public void renameSchedulerComponent(String oldName, String newName) {
        assert false : "Not being used";

    }

    @Override
    public void renameProjectComponent(String oldName, String newName) {
        assert false : "Not being used";
    }

    @Override
    public void cloneProfile(String name) {
        new FevalMatlabCmd<Object>(CLONE_PROFILE_AND_COMPONENTS_METHODS).
                withArguments(name).
                runAsync(new ErrorHandler());
    }

    @Override
    public void cloneSchedulerComponent(String name) {
        assert false : "Not being used";
    }

    @Override
    public void cloneProjectComponent(String name) {
        assert false : "Not being used";
    }

    @Override
    public List<Profile> getProfiles() {
        // Read-only views backed by the live lists, so they reflect later adds and removals;
        // callers cannot modify through them.
        return Collections.unmodifiableList(fProfileList);
    }

    @Override
    public List<SchedulerComponent> getSchedulerComponents() {
        return Collections.unmodifiableList(fSchedulerComponentList);
    }

    @Override
    public List<ProjectComponent> getProjectComponents() {
        return Collections.unmodifiableList(fProjectComponentList);
    }

    @Override
    public String getDefaultProfileName() {
        // Returns the empty string, never null, when no default is set.
        return fDefaultProfile != null ? fDefaultProfile.getName() : ""; //$NON-NLS-1$
    }

    @Override
    public void setDefaultProfileName(String name) {
        // Update start is signalled before the request, and completion is signalled in both the
        // response and exception paths, so each start is paired with a completion.
        ProfileAnalyzer.getInstance().notifyProfileUpdateStarted();
        new FevalMatlabCmd<Object>(SET_DEFAULT_PROFILE_METHOD).
                withArguments(name).
                runAsync(new ErrorHandler<Object>() {
                    @Override
                    protected void handleResponse(Object response) {
                        ProfileAnalyzer.getInstance().notifyProfileUpdateCompleted();
                    }

                    @Override
                    protected void handleException(Exception e, boolean fatal) {
                        // Completion is signalled before the superclass fires any "ErrorOccurred"
                        // event.
                        ProfileAnalyzer.getInstance().notifyProfileUpdateCompleted();
                        super.handleException(e, fatal);
                    }
                });
    }

    @Override
    public Profile getDefaultProfile() {
        return fDefaultProfile;
    }

    @Override
    public void setDefaultProfile(Profile profile) {
        assert false : "Nobody should be calling this";
    }

    @Override
    public void importAllProfiles(String fullPathToJSONDirectory) {
        ResultHandler<String> resultHandler = new ErrorHandler<String>() {

            @Override
            protected void handleResponse(String response) {
                // The MATLAB function returns a message string; empty means success. Any other
                // text is raised as a fatal error, so listeners get "ErrorOccurred" with that
                // text.
                if (!response.isEmpty()) {
                    handleException(new Exception(response), true);
                }
            }
        };

        FevalMatlabCmd<String> cmd = new FevalMatlabCmd<String>(IMPORT_ALL_METHOD).
                withArguments(fullPathToJSONDirectory).
                withOutputCount(1).
                showOutput();
        cmd.runAsync(resultHandler);
    }

    @Override
    public void exportAllProfiles(String fullPathToDirectory) {
        new FevalMatlabCmd<Object>(EXPORT_ALL_METHOD).
                withArguments(fullPathToDirectory).
                runAsync(new ErrorHandler());
    }

    @Override
    public void exportProfile(String fileName, String pathToJSON) {
        // The command takes three arguments: the "Profile" option, the file name and the JSON
        // path.
        new FevalMatlabCmd<Object>(EXPORT_METHOD).
                withArguments(PROFILE_OPTION, fileName, pathToJSON).
                runAsync(new ErrorHandler());
    }

    @Override
    public void exportSchedulerComponent(String fileName, String pathToJSON) {
        assert false : "Not being used";
    }

    @Override
    public void exportProjectComponent(String fileName, String pathToJSON) {
        assert false : "Not being used";
    }

    @Override
    public boolean isProfileCorrupt(Profile profile) {
        // A null profile counts as corrupt.
        if (profile == null)  {
            return true;
        }
        // The profile's scheduler component name must match a loaded scheduler component.
        if (getSchedulerComponent(profile.getSchedulerComponent()) == null) {
            return true;
        }
        // An empty project component name, which Profile returns for a default value, is allowed.
        // Only a non-empty name with no matching component makes the profile corrupt; for example
        // "" with no component of that name is not corrupt.
        if (getProjectComponent(profile.getProjectComponent()) == null &&
            !profile.getProjectComponent().isEmpty()) {
            return true;
        }
        // If either Profile's project or scheduler component are not in componentlist
        // the profile is "corrupt"
        return false;
    }

    @Override
    public boolean isFactoryProfile(Profile profile) {
        // Exact, case-sensitive match against the names "Processes" and "Threads".
        return FACTORY_PROFILES.contains(profile.getName());
    }

    public static String[] getFactoryProfileNames() {
        // The zero-length array only supplies the element type; toArray allocates a new array of
        // the right size.
        return FACTORY_PROFILES.toArray(EMPTY_STRING_ARRAY);
    }

    @Override
    public void destroy() {
        // Destroy the peer model
        fProfilePeerModelManager.destroy();

        // Destroy all the profiles
        for (Profile profile : fProfileList) {
            profile.destroy();
        }
        fProfileList.clear();
        // Cleared here because the profile it points to has just been destroyed.
        fDefaultProfile = null;

        // Destroy all scheduler components
        for (SchedulerComponent schedulerComponent : fSchedulerComponentList) {
            schedulerComponent.destroy();
        }
        fSchedulerComponentList.clear();

        // Destroy all project components
        for (ProjectComponent projectComponent : fProjectComponentList) {
            projectComponent.destroy();
        }
        fProjectComponentList.clear();
    }

    @Override
    public Profile getProfile(String name) {

        Profile profile = null;
        // The loop keeps scanning after a match, so with duplicate names the last match wins. A
        // null name matches nothing, because equals is called on each profile's name.
        for (Profile currProfile : fProfileList) {
            if (currProfile.getName().equals(name)) {
                profile = currProfile;
            }
        }
        return profile;
    }

    @Override
    public SchedulerComponent getSchedulerComponent(String name) {

        SchedulerComponent schedulerComponent = null;
        // As in getProfile, the last scheduler component with a matching name is returned.
        for (SchedulerComponent currSchedulerComp : fSchedulerComponentList) {
            if (currSchedulerComp.getName().equals(name)) {
                schedulerComponent = currSchedulerComp;
            }
        }
        return schedulerComponent;
    }

    @Override
    public ProjectComponent getProjectComponent(String name) {
        // Unlike getProfile and getSchedulerComponent, this returns the first match.
        for (ProjectComponent projectComp : fProjectComponentList) {
            if (projectComp.getName().equals(name)) {
                return projectComp;
            }
        }
        return null;
    }

    public String[] getProjectComponentNames() {
        String[] result = new String[fProjectComponentList.size()];
        for(int i = 0; i < fProjectComponentList.size(); i++)
            result[i] = fProjectComponentList.get(i).getName();
        return result;
    }

    public String[] getSchedulerComponentNames() {
        String[] result = new String[fSchedulerComponentList.size()];
        for(int i = 0; i < fSchedulerComponentList.size(); i++) {
            result[i] = fSchedulerComponentList.get(i).getName();
        }
        return result;
    }

    @Override
    public String [] getProfileNames() {
        // Reads through the unmodifiable view; the names come out in list order.
        List<Profile> profiles = getProfiles();
        String[] result = new String[profiles.size()];
        for(int i = 0; i < profiles.size(); i++) {
            result[i] = profiles.get(i).getName();
        }
        return result;
    }

    /**
     * Appends without checking for duplicates and picks the event name by type. For an unknown
     * type the assertion fails; with assertions disabled, an event with an empty name is fired.
     */
    public void addObject(Object obj) {
        String eventName = "";
        if (obj instanceof Profile) {
            fProfileList.add((Profile) obj);
            eventName = "ProfileAdded"; //$NON-NLS-1$
        } else if (obj instanceof SchedulerComponent) {
            fSchedulerComponentList.add((SchedulerComponent) obj);
            eventName = "SchedulerComponentAdded"; //$NON-NLS-1$
        } else if (obj instanceof ProjectComponent) {
            fProjectComponentList.add((ProjectComponent) obj);
            eventName = "ProjectComponentAdded"; //$NON-NLS-1$
        } else {
            assert false : "Unknown object " + obj;
        }
        // Old value null, new value the added object.
        firePropertyChange(eventName, null, obj);

    }

    public void deleteObject(Destroyable obj) {
        String eventName = "";
        if (obj instanceof Profile) {
            // Removes by equals. The object is destroyed even when it was not in the list, and the
            // event then carries the destroyed object.
            fProfileList.remove(obj);
            eventName = "ProfileRemoved"; //$NON-NLS-1$
        } else if (obj instanceof SchedulerComponent) {
            fSchedulerComponentList.remove(obj);
            eventName = "SchedulerComponentRemoved"; //$NON-NLS-1$
        } else if (obj instanceof ProjectComponent) {
            fProjectComponentList.remove(obj);
            eventName = "ProjectComponentRemoved"; //$NON-NLS-1$
        } else {
            assert false : "Unknown object " + obj;
        }

        obj.destroy();
        firePropertyChange(eventName, null, obj);

    }

    public void renameObject(Object obj, String name) {
        String eventName = "";
        String oldName = "";
        if (obj instanceof Profile) {
            oldName = ((Profile) obj).getName();
            // Captured before setName, because getDefaultProfileName reads the default profile's
            // current name. Example: default "A" renamed to "B" gives oldName "A", which matches,
            // so handleDefaultProfileChanged("B") finds the same object and fires
            // "DefaultProfileChanged".
            final String oldDefaultProfileName = getDefaultProfileName();
            ((Profile) obj).setName(name);
            eventName = "ProfileRenamed"; //$NON-NLS-1$
            if (oldDefaultProfileName.equals(oldName)) {
                handleDefaultProfileChanged(name);
            }
        } else if (obj instanceof SchedulerComponent) {
            oldName = ((SchedulerComponent) obj).getName();
            ((SchedulerComponent) obj).setName(name);
            eventName = "SchedulerComponentRenamed"; //$NON-NLS-1$
        } else if (obj instanceof ProjectComponent) {
            oldName = ((ProjectComponent) obj).getName();
            ((ProjectComponent) obj).setName(name);
            eventName = "ProjectComponentRenamed"; //$NON-NLS-1$
        } else {
            assert false : "Unknown object " + obj;
        }

        // Old value is the previous name, and new value is the renamed object, not its new name.
        firePropertyChange(eventName, oldName, obj);

    }

    /**
     * An unknown name leaves the default unchanged and fires no event.
     */
    public void handleDefaultProfileChanged(String defaultProfileName) {
        final Profile oldDefaultProfileName = fDefaultProfile;
        final Profile defaultProfile = getProfile(defaultProfileName);
        if (defaultProfile != null) {
            fDefaultProfile = defaultProfile;
            firePropertyChange("DefaultProfileChanged", oldDefaultProfileName, fDefaultProfile); //$NON-NLS-1$
        }
    }

    /**
     * A MatlabWorker bound to the stored MATLAB reference. Fatal errors become "ErrorOccurred"
     * events; non-fatal ones go to MatlabWorker's default handling.
     */
    private abstract class ErrorHandlingMatlabWorker extends MatlabWorker<Object> {

        ErrorHandlingMatlabWorker() {
            super(MatlabRefStore.getMatlabRef());
        }


        @Override
        protected void handleException(Exception e, boolean fatal) {
            if (fatal) {
                firePropertyChange("ErrorOccurred", null, e.getMessage()); //$NON-NLS-1$
            } else {
                super.handleException(e, false);
            }
        }

    }

    /**
     * Result handler for the asynchronous feval commands. Fatal errors become "ErrorOccurred"
     * events carrying the message; non-fatal ones only print a stack trace.
     */
    private class ErrorHandler<T> extends ResultHandler<T> {

        @Override
        protected void handleException(Exception e,  boolean fatal) {
            if (fatal) {
                firePropertyChange("ErrorOccurred", null, e.getMessage()); //$NON-NLS-1$
            } else {
                e.printStackTrace();
            }
        }

    }

    /** Initialization status. */
    private static enum State {
        /** Not initialized. */
        UNINITIALIZED,
            /** Currently initializing. */
            INITIALIZING,
            /** Initialized. */
            INITIALIZED
    }
}
