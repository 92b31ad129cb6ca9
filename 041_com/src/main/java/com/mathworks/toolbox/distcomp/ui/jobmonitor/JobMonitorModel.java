/*
 * Backs the job monitor UI: it holds the selected profile and the all-users flag, serves table
 * rows and error details from per-profile data kept by an inner profile manager, and sends user
 * actions on jobs to a MATLAB helper as asynchronous calls. Changing the profile selection cancels
 * the old profile's updates, signals a table change, and queues a global update for the new
 * profile. Callbacks about profile data, errors and update progress are filtered to the selected
 * profile and turned into property-change or update-change events; data and error events are
 * posted to the Swing event thread. Instances come only from getJobMonitorModel, which creates the
 * property-change support before wiring listeners and enabling MATLAB-side event listeners.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeSupport;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

final class JobMonitorModel {

    /**
     * Shared argument array for helper calls that take no inputs.
     */
    private static final Object[] EMPTY_ARGS = new Object[0];
    /**
     * Starts with no selection (null); the listener added in getJobMonitorModel reacts to every
     * later change.
     */
    private final Selection<Profile> fProfileSelection = new Selection<Profile>(null);
    /**
     * Defaults to showing only the current user's jobs.
     */
    private boolean fShowJobsFromAllUser = false;
    /**
     * Creates per-profile row data whose data and error changes come back through
     * JobMonitorModelProfileListener.
     */
    private final JobMonitorModelProfileManager fJobMonitorProfileManager;
    /**
     * Assigned in getJobMonitorModel, not in the constructor, so every method that fires events
     * relies on that factory having run.
     */
    private PropertyChangeSupport fPropertyChangeSupport;

    /**
     * Property names fired to listeners added with addPropertyChangeListener; the errored ones
     * carry the exception message as the new value.
     */
    static final String SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY = "ShowJobsFromAllUserChanged";
    static final String JOB_TABLE_ROWS_CHANGED_PROPERTY = "TableRowsChanged";
    static final String CANCEL_JOB_ERRORED = "CancelJobErrored";
    static final String DELETE_JOB_ERRORED = "DeleteJobErrored";
    static final String SHOW_JOB_DETAILS_ERRORED = "ShowJobDetailsErrored";
    static final String SHOW_ERRORED_TASKS_ERRORED = "ShowErroredTasksErrored";
    static final String SHOW_TASKS_WITH_WARNINGS_ERRORED = "ShowTasksWithWarningsErrored";
    static final String LOAD_VARIABLES_ERRORED = "LoadVariablesErrored";
    static final String FETCH_OUTPUTS_ERRORED = "FetchOutputsErrored";
    static final String SHOW_DIARY_ERRORED = "ShowDiaryErrored";
    static final String CLOSE_MATLAB_POOL_ERRORED = "CloseMATLABPoolErrored";
    /**
     * Fired when the selected profile reports an error that is not classed as unsupported.
     */
    static final String MATLAB_ERROR = "MatlabError";
    static final String UPDATE_ABORTED = "UpdateAborted";
    static final String UNSUPPORTED_PROFILE_ERRORED = "UnsupportedProfileErrored";
    /**
     * Fired when MATLAB listener setup or teardown fails; only this class uses these names.
     */
    private static final String SETUP_LISTENERS_ERRORED = "SetupListenersErrored";
    private static final String DISABLE_LISTENERS_ERRORED = "DisableListenersErrored";
    /**
     * Carries update started, finished and canceled events for the selected profile only.
     */
    private UpdateChangeSupport fUpdateChangeSupport = new UpdateChangeSupport();

    /**
     * Each action calls a static method of this MATLAB class, named as "class.method".
     */
    private static final String JOB_MONITOR_HELPER_CLASS =
            "parallel.internal.ui.JobMonitorDesktopHelper";

    private static final String CANCEL_JOB_METHOD = "cancelJob";
    private static final String DELETE_JOB_METHOD = "deleteJob";
    private static final String SHOW_JOB_DETAILS_METHOD = "showJobDetails";
    private static final String SHOW_TASKS_IN_JOB_METHOD = "showTasksInJob";
    private static final String LOAD_VARIABLES_METHOD = "loadVariables";
    private static final String FETCH_OUTPUTS_METHOD = "fetchOutputs";
    private static final String SHOW_DIARY_METHOD = "showDiary";
    private static final String CLOSE_MATLAB_POOL_METHOD = "deletePool";
    private static final String SETUP_LISTENERS_METHOD = "setupListeners";
    private static final String DISABLE_LISTENERS_METHOD = "disableListeners";

    /**
     * A selected profile with this name has its errors reported as UNSUPPORTED_PROFILE_ERRORED
     * instead of MATLAB_ERROR.
     */
    private static final String UNSUPPORTED_PROFILE = "Threads";
    /**
     * An error identifier that is likewise reported as an unsupported profile.
     */
    private static final String UNSUPPORTED_SPARK_ERROR = "parallel:bigdata:UnsupportedOnSpark";

    /**
     * Private, so callers must use getJobMonitorModel, which finishes setting up the instance.
     */
    private JobMonitorModel(ProfileManager profileManager) {
        fJobMonitorProfileManager = new JobMonitorModelProfileManager(profileManager);
    }

    /**
     * Create an instance of JobMonitorModel
     * @param profileManager Profile manager
     * @return JobMonitorModel instance
     */
    static JobMonitorModel getJobMonitorModel(ProfileManager profileManager) {
        // The support must exist before the selection listener is added, because a selection
        // change fires table events through it.
        final JobMonitorModel jobMonitorModel = new JobMonitorModel(profileManager);
        jobMonitorModel.fPropertyChangeSupport = new PropertyChangeSupport(jobMonitorModel);
        // The listener receives the previous selection so that updates for the profile being left
        // can be cancelled.
        jobMonitorModel.fProfileSelection.addSelectionListener(new SelectionListener<Profile>() {
            @Override
            public void selectionChanged(SelectionEvent<Profile> event) {
                jobMonitorModel.changeProfileAndUpdate(event.getOldSelection());
            }
        });
        // Failures here go through runMLCodeWithErrorHandling and do not stop the model from being
        // returned.
        jobMonitorModel.initialiseJobMonitorEventHandler();
        return jobMonitorModel;
    }

    /**
     * Table rows for the jobs of all users of the selected profile.
     *
     * @return List<JobTableRowModel>
     */
    List<JobTableRowModel> getAllUsersJobTableRows() {
        // Reads rows for the selected profile; when the manager holds no data for it, a new empty
        // list is returned.
        JobMonitorTableRowProfile jobMonitorTableRowProfile =
                fJobMonitorProfileManager.getProfile(getSelectedProfileName());
        if (jobMonitorTableRowProfile != null) {
            return jobMonitorTableRowProfile.getAllUsersJobTableRows();
        } else {
            return new ArrayList<JobTableRowModel>();
        }
    }

    /**
     * Table rows for the jobs of the current user of the selected profile.
     *
     * @return List<JobTableRowModel>
     */
    List<JobTableRowModel> getIndividualUserJobTableRows() {
        // Same lookup as getAllUsersJobTableRows, but returns only the current user's rows.
        JobMonitorTableRowProfile jobMonitorTableRowProfile =
                fJobMonitorProfileManager.getProfile(getSelectedProfileName());
        if (jobMonitorTableRowProfile != null) {
            return jobMonitorTableRowProfile.getIndividualUserJobTableRows();
        } else {
            return new ArrayList<JobTableRowModel>();
        }
    }

    /**
     * Returns an empty string when no data exists for the selected profile.
     */
    String getErrorId() {
        JobMonitorTableRowProfile jobMonitorTableRowProfile =
                fJobMonitorProfileManager.getProfile(getSelectedProfileName());
        if (jobMonitorTableRowProfile != null) {
            return jobMonitorTableRowProfile.getErrorId();
        } else {
            return "";
        }
    }

    /**
     * Returns an empty string when no data exists for the selected profile.
     */
    String getErrorMessage() {
        JobMonitorTableRowProfile jobMonitorTableRowProfile =
                fJobMonitorProfileManager.getProfile(getSelectedProfileName());
        if (jobMonitorTableRowProfile != null) {
            return jobMonitorTableRowProfile.getErrorMessage();
        } else {
            return "";
        }
    }

    boolean isShowJobsFromAllUser() {
        return fShowJobsFromAllUser;
    }

    /**
     * Whether to show the jobs of all users
     *
     * @param showJobsFromAllUser boolean
     */
    void setShowJobsFromAllUser(boolean showJobsFromAllUser) {
        // PropertyChangeSupport drops events whose old and new values are equal, so setting the
        // current value again notifies nobody.
        boolean previousShowJobsFromAllUser = fShowJobsFromAllUser;
        fShowJobsFromAllUser = showJobsFromAllUser;
        // Notify the UI of the change so that it can query the model and fetch the data
        fPropertyChangeSupport.firePropertyChange(SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY,
                previousShowJobsFromAllUser, fShowJobsFromAllUser);
    }

    Selection<Profile> getProfileSelection() {
        return fProfileSelection;
    }

    /**
     * Dereferences the selection, so this needs a profile to be selected; the selection starts out
     * null.
     */
    private String getSelectedProfileName() {
        return fProfileSelection.getSelection().getName();
    }

    /**
     * Runs on every selection change with the profile that was selected before it.
     */
    private void changeProfileAndUpdate(Profile oldSelectedProfile) {
        // On the first selection the old profile is null, so nothing is cancelled and only the
        // update below runs.
        if (oldSelectedProfile != null) {
            fJobMonitorProfileManager.cancelUpdates(oldSelectedProfile.getName());
            // Tells the UI to re-read rows, which are looked up by the selected profile's name.
            notifyProfileDataChanged();
        }

        update();
    }

    void update() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to queue global update...");
        // Each global update gets its own listener, which forwards progress only while the profile
        // is still selected.
        fJobMonitorProfileManager.queueGlobalUpdate(getSelectedProfileName(),
                new JobMonitorModelUpdateListener());
    }

    void cancelUpdate() {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to cancel global update...");
        fJobMonitorProfileManager.cancelUpdates(getSelectedProfileName());
    }

    void updateJobs(String profileName, JobIdentifier jobId) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to update jobs on profile " + profileName);
        // Events for other profiles are dropped: an update for profile "A" while "B" is selected
        // queues nothing.
        if (profileName.equals(getSelectedProfileName())) {
            fJobMonitorProfileManager.queueJobUpdate(profileName, jobId);
        }
    }

    void removeJobs(String profileName, JobIdentifier jobId) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to remove jobs on profile " +
                                               profileName);
        // Removals, like updates, are queued only for the selected profile.
        if (profileName.equals(getSelectedProfileName())) {
            fJobMonitorProfileManager.queueJobRemoval(profileName, jobId);
        }
    }

    /**
     *  Set up the job monitor event listeners.
     */
    private void initialiseJobMonitorEventHandler() {
        enableEventUpdates();
    }

    /**
     * Set up asynchronous event listeners. Note that failure here shouldn't lead to not being
     * able to use the Job Monitor so we are error tolerant.
     */
    void enableEventUpdates() {
        // Output is hidden for listener setup; failures fire SETUP_LISTENERS_ERRORED.
        runMLCodeWithErrorHandling(SETUP_LISTENERS_METHOD, EMPTY_ARGS,
                false, SETUP_LISTENERS_ERRORED);
    }

    /**
     * Disable Job Monitor notification listeners. Note that failure here shouldn't lead to not
     * being able to use the Job Monitor so we are error tolerant.
     */
    void disableEventUpdates() {
        // Output is hidden; failures fire DISABLE_LISTENERS_ERRORED.
        runMLCodeWithErrorHandling(DISABLE_LISTENERS_METHOD,
                EMPTY_ARGS, false, DISABLE_LISTENERS_ERRORED);
    }

    /**
     * Cancels a list of jobs.
     *
     * @param jobs
     */
    void cancelJob(List<JobTableRowModel> jobs) {
        // IDs follow the list's order; an empty list sends an empty array.
        int[] jobIds = getJobIds(jobs);
        runMLCodeWithErrorHandling(CANCEL_JOB_METHOD,
                new Object[]{getSelectedProfileName(), jobIds}, false, CANCEL_JOB_ERRORED);
    }

    /**
     * Builds an array of job IDs in the same order as the rows, e.g. rows for jobs 4 and 7 give
     * {4, 7}.
     */
    private static int[] getJobIds(List<JobTableRowModel> jobs) {
        int[] jobIds = new int[jobs.size()];
        for (int i = 0; i < jobs.size(); i++) {
            jobIds[i] = jobs.get(i).getJobID();
        }
        return jobIds;
    }

    /**
     * Deletes a list of jobs.
     *
     * @param jobs
     */
    void deleteJob(List<JobTableRowModel> jobs) {
        int[] jobIds = getJobIds(jobs);
        runMLCodeWithErrorHandling(DELETE_JOB_METHOD,
                new Object[]{getSelectedProfileName(), jobIds}, false, DELETE_JOB_ERRORED);
    }

    /**
     * Show job details.
     *
     * @param job
     */
    void showJobDetails(JobTableRowModel job) {
        // Output is shown for this and the other single-job actions below.
        runMLCodeWithErrorHandling(SHOW_JOB_DETAILS_METHOD,
                new Object[]{getSelectedProfileName(), job.getJobID(), job.getApiTag()},
                true, SHOW_JOB_DETAILS_ERRORED);
    }

    /**
     * Show errored tasks in the selected job.
     *
     * @param job
     */
    void showErroredTasksInJob(JobTableRowModel job) {
        // Uses the same helper method as showTasksWithWarningsInJob; only the task ID list and the
        // error property differ.
        runMLCodeWithErrorHandling(SHOW_TASKS_IN_JOB_METHOD, new Object[]
                        {getSelectedProfileName(), job.getJobID(), job.getJobStateModel().getErroredTaskIDs()},
                true, SHOW_ERRORED_TASKS_ERRORED);
    }

    /**
     * Show tasks with warnings in the selected job.
     *
     * @param job
     */
    void showTasksWithWarningsInJob(JobTableRowModel job) {
        // Passes the task IDs with warnings to the same helper method used for errored tasks.
        runMLCodeWithErrorHandling(SHOW_TASKS_IN_JOB_METHOD, new Object[]
                        {getSelectedProfileName(), job.getJobID(), job.getJobStateModel().getTaskIDsWithWarnings()},
                true, SHOW_TASKS_WITH_WARNINGS_ERRORED);
    }

    /**
     * Fetch outputs for the selected job.
     *
     * @param job
     */
    void fetchOutput(JobTableRowModel job) {
        runMLCodeWithErrorHandling(FETCH_OUTPUTS_METHOD,
                new Object[]{getSelectedProfileName(), job.getJobID(), job.getApiTag()},
                true, FETCH_OUTPUTS_ERRORED);
    }

    /**
     * Load the variables of the selected job.
     *
     * @param job
     */
    void loadVariables(JobTableRowModel job) {
        runMLCodeWithErrorHandling(LOAD_VARIABLES_METHOD,
                new Object[]{getSelectedProfileName(), job.getJobID()},
                true, LOAD_VARIABLES_ERRORED);
    }

    /**
     * Show the job diary output.
     *
     * @param job
     */
    void showDiary(JobTableRowModel job) {
        runMLCodeWithErrorHandling(SHOW_DIARY_METHOD,
                new Object[]{getSelectedProfileName(), job.getJobID()},
                true, SHOW_DIARY_ERRORED);
    }

    /**
     * Close the parallel pool associated with the specified job.
     *
     * @param job
     */
    void closeMATLABPool(JobTableRowModel job) {
        // This is the only action whose arguments do not include the selected profile name.
        runMLCodeWithErrorHandling(CLOSE_MATLAB_POOL_METHOD,
                new Object[]{job.getJobID()},
                true, CLOSE_MATLAB_POOL_ERRORED);
    }

    /**
     * Run a method of the MATLAB Job Monitor helper asynchronously with error handling.
     *
     * @param methodName  name of the helper method to call
     * @param methodArgs  arguments passed to the method
     * @param showOutput  whether to show the command output
     * @param errorString property fired when the call fails
     */
    private void runMLCodeWithErrorHandling(String methodName, Object[] methodArgs,
                                            final boolean showOutput, final String errorString) {
        // For example "cancelJob" becomes
        // "parallel.internal.ui.JobMonitorDesktopHelper.cancelJob".
        String functionToRun = getStaticMethod(JOB_MONITOR_HELPER_CLASS, methodName);
        // The arguments are copied into a list and then into a new array that is passed to the
        // command.
        List<Object> methodArguments = new ArrayList<Object>();
        methodArguments.addAll(Arrays.asList(methodArgs));

        ResultHandler<Object> handler =
                new ResultHandler<Object>() {
                    @Override
                    protected void handleException(Exception e, boolean isSynchronous) {
                        // For synchronous failures, fires the action's error property with the
                        // exception message, then refreshes the table so it matches MATLAB's state
                        // after the failure.
                        if (isSynchronous) {
                            // The old value is null, so the event is fired even when the message
                            // is null.
                            fPropertyChangeSupport.firePropertyChange(errorString, null, e.getMessage());
                            update();
                        } else {
                            // Call default handler
                            super.handleException(e, false);
                        }
                    }
                };

        FevalMatlabCmd<Object> fevalMatlabCmd =
                new FevalMatlabCmd<Object>(functionToRun).withArguments(methodArguments.toArray(new
                        Object[methodArguments.size()]));
        if (showOutput) {
            fevalMatlabCmd.showOutput();
        }

        // Returns without waiting; the result or failure goes to the handler.
        fevalMatlabCmd.runAsync(handler);
    }

    /**
     * Joins class and method with a dot to form the MATLAB function name.
     */
    private String getStaticMethod(String className,
                                   String methodName) {
        return className + "." + methodName;
    }

    /**
     * Listeners get the table, all-users and error properties named above.
     */
    void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    void addUpdateChangeListener(UpdateChangeListener listener) {
        fUpdateChangeSupport.addUpdateChangeListener(listener);
    }

    private void notifyProfileDataChanged() {
        // Posted to the Swing event thread; false to true always differ, so the event is always
        // delivered.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fPropertyChangeSupport.firePropertyChange(JOB_TABLE_ROWS_CHANGED_PROPERTY,
                        false, true);
            }
        });
    }

    /**
     * Creates the data holder for each profile and gives it this model's profile listener.
     */
    private final class JobMonitorModelProfileManager extends
            JobMonitorProfileManager<JobMonitorTableRowProfile> {
        private final JobMonitorProfileListener fJobMonitorProfileListener =
                new JobMonitorModelProfileListener();

        JobMonitorModelProfileManager(ProfileManager profileManager) {
            super(profileManager);
            // The listener field is set before this call, so profiles created while init runs get
            // a non-null listener.
            init();
        }

        @Override
        protected JobMonitorTableRowProfile createProfile(String profileName) {
            JobMonitorTableRowProfile newProfile = new JobMonitorTableRowProfile(profileName);
            newProfile.addListener(fJobMonitorProfileListener);
            return newProfile;
        }
    }

    /**
     * Passes data and error changes on only when they concern the selected profile.
     */
    private final class JobMonitorModelProfileListener implements JobMonitorProfileListener {
        @Override
        public void handleProfileDataChanged(String profileName) {
            if (isCurrentProfile(profileName)) {
                notifyProfileDataChanged();
            }
        }

        @Override
        public void handleProfileErrorChanged(String profileName) {
            if (isCurrentProfile(profileName)) {
                // The error identifier and the selected name are read when the task runs on the
                // event thread, not when the error was reported.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        String retrievedIdentifier = getErrorId();
                        // A profile named "Threads" is always reported as unsupported; any other
                        // profile is too when its error identifier matches
                        // UNSUPPORTED_SPARK_ERROR, otherwise MATLAB_ERROR is fired.
                        if (UNSUPPORTED_PROFILE.equals(getSelectedProfileName()) ||
                                UNSUPPORTED_SPARK_ERROR.equals(retrievedIdentifier)) {
                            fPropertyChangeSupport.firePropertyChange(UNSUPPORTED_PROFILE_ERRORED,
                                    false, true);
                        } else {
                            fPropertyChangeSupport.firePropertyChange(MATLAB_ERROR, false, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Forwards the progress of global updates as update-change events for the selected profile.
     */
    private final class JobMonitorModelUpdateListener implements JobMonitorUpdateListener {
        @Override
        public void notifyUpdateStarted(String profileName) {
            if (isCurrentProfile(profileName)) {
                fUpdateChangeSupport.fireUpdateStarted();
            }
        }

        @Override
        public void notifyUpdateComplete(String profileName, UpdateStatus status) {
            if (isCurrentProfile(profileName)) {
                // Only SUCCESS counts as finished; ABORTED, CANCELED and FAILED are all reported
                // as canceled, and any other status fires nothing.
                switch (status) {
                    case SUCCESS:
                        fUpdateChangeSupport.fireUpdateFinished();
                        break;
                    case ABORTED:
                        fUpdateChangeSupport.fireUpdateCanceled();
                        break;
                    case CANCELED:
                        fUpdateChangeSupport.fireUpdateCanceled();
                        break;
                    case FAILED:
                        fUpdateChangeSupport.fireUpdateCanceled();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null name never matches; a non-null one still needs a profile to be selected.
     */
    private boolean isCurrentProfile(String profileName) {
        return profileName != null && profileName.equals(getSelectedProfileName());
    }
}
