package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeSupport;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This class represents the Job Monitor model, holding the job table rows
 * for all users and for the individual user, and running the job actions
 * through the MATLAB helper function.
 */
final class JobMonitorModel {
    // To store job table rows fetched using the query for all users.
    //
    private List<JobTableRowModel> fAllUsersJobTableRows;
    
    // To store job table rows fetched using the query for individual user.
    //
    private List<JobTableRowModel> fIndividualUserJobTableRows;
    
    /**
     * Starts with no profile selected.
     */
    private final Selection<Profile> fProfileSelection = new Selection<Profile>(null);

    
    // To store the useridentification configuration from the panel - all users or individual user
    //
    private boolean fShowJobsFromAllUser;
    
    // Getting registered listeners to the model.
    //
    private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

    // Property change flags.
    //
    public static final String SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY = "ShowJobsFromAllUserChanged";
    public static final String ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY = "AllUsersJobTableRowsChanged";
    public static final String INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY = "IndividualUserTableRowsChanged";
    public static final String CANCEL_JOB_ERRORED = "CancelJobErrored";
    public static final String DELETE_JOB_ERRORED = "DeleteJobErrored";
    public static final String SHOW_JOB_DETAILS_ERRORED = "ShowJobDetailsErrored";
    public static final String SHOW_ERRORED_TASKS_ERRORED = "ShowErroredTasksErrored";
    public static final String LOAD_VARIABLES_ERRORED = "LoadVariablesErrored";
    public static final String FETCH_OUTPUTS_ERRORED = "FetchOutputsErrored";
    public static final String SHOW_DIARY_ERRORED = "ShowDiaryErrored";
    public static final String CLOSE_MATLAB_POOL_ERRORED = "CloseMATLABPoolErrored";
    public static final String MATLAB_ERROR = "MatlabError";
    public static final String UPDATE_ABORTED = "UpdateAborted";
    
    
    // Contains the objects that will receive update notifications
    //
    private UpdateChangeSupport fUpdateChangeSupport = new UpdateChangeSupport();

    // The name of the helper function in MATLAB to go through for tasks.
    //
    private static final String JOB_MONITOR_HELPER_FCN = "parallel.internal.ui.jobMonitorHelper";

    // The value of the update argument needed for calling the Helper function.
    //
    private static final String UPDATE_OPTION = "update";
    
    // The value of the cancel job argument needed for calling the Helper function.
    //
    private static final String CANCEL_JOB_OPTION = "cancelJob";
    
    // The value of the delete job argument needed for calling the Helper function.
    //
    private static final String DELETE_JOB_OPTION = "deleteJob";
    
    // The value of the show job details argument needed for calling the Helper function.
    //
    private static final String SHOW_JOB_DETAILS_OPTION = "showJobDetails";
    
    // The value of the show errored tasks argument needed for calling the Helper function.
    //
    private static final String SHOW_ERRORED_TASKS_IN_JOB_OPTION = "showErroredTasksInJob";
    
    // The value of the load variables argument needed for calling the Helper function.
    //
    private static final String LOAD_VARIABLES_OPTION = "loadVariables";
        
    // The value of the fetch outputs argument needed for calling the Helper function.
    //
    private static final String FETCH_OUTPUTS_OPTION = "fetchOutputs";
    
    // The value of the show diary argument needed for calling the Helper function.
    //
    private static final String SHOW_DIARY_OPTION = "showDiary";
    
    // The value of the close MATLAB pool argument needed for calling the Helper function.
    //
    private static final String CLOSE_MATLAB_POOL_OPTION = "closeMATLABPool";
    
    // This is the error message Java gets when the user does Ctrl+c in MATLAB.
    //
    private static final String MATLAB_INTERRUPTED_ERROR_MSG = "InterruptException(ctrl-c)";

    // The error ID for when the update is aborted because no
    // credentials were entered for the cluster being queried.
    //
    private static final String ABORT_BY_USER_ERROR_ID = "parallel:cluster:mjs.NoCredentialsEntered";

    
    // The number of arguments to return when updating.
    //
    private static final int NARGOUT_UPDATE_OPTION = 4;

    /**
     * Constructor for Job Monitor Model.
     */
    JobMonitorModel() {
        // Initialize our variables.
        //
        fShowJobsFromAllUser = false;
        fAllUsersJobTableRows = new ArrayList<JobTableRowModel>();
        fIndividualUserJobTableRows = new ArrayList<JobTableRowModel>();
        // Every change of selected profile triggers a full update.
        fProfileSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> event) {
                update();
            }
        });
    }
    
    /**
     * Get all users job table rows.
     */
    List<JobTableRowModel> getAllUsersJobTableRows() {
        // This read-only view wraps the list held now. A later setter call replaces the reference,
        // so a view taken earlier keeps showing the old rows.
        return Collections.unmodifiableList(fAllUsersJobTableRows);
    }

    /**
     * Set all users job table rows.
     */
    void setAllUsersJobTableRows(List<JobTableRowModel> allUsersJobTableRows) {
        final List<JobTableRowModel> oldValue = fAllUsersJobTableRows;
        // The caller's list is stored as it is. PropertyChangeSupport fires no event when the new
        // list equals the old one by List.equals.
        fAllUsersJobTableRows = allUsersJobTableRows;
        
        // Inform the listeners that the job rows has changed.
        //
        fPropertyChangeSupport.firePropertyChange(ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY, oldValue, fAllUsersJobTableRows);
    }

    /**
     * Get individual user job table rows.
     */
    List<JobTableRowModel> getIndividualUserJobTableRows() {
        return Collections.unmodifiableList(fIndividualUserJobTableRows);
    }

    /**
     * Set individual user job table rows.
     */
    void setIndividualUserJobTableRows(List<JobTableRowModel> individualUserJobTableRows) {
        final List<JobTableRowModel> oldValue = fIndividualUserJobTableRows;
        fIndividualUserJobTableRows = individualUserJobTableRows;
        
        // Inform the listeners that the job rows has changed.
        //
        fPropertyChangeSupport.firePropertyChange(INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY, oldValue, fIndividualUserJobTableRows);
    }

    /**
     * Get the show jobs from all user variable.
     */
    boolean isShowJobsFromAllUser() {
        return fShowJobsFromAllUser;
    }

    /**
     * Set the show jobs from all user variable.
     * 
     * @param showJobsFromAllUser
     */
    void setShowJobsFromAllUser(boolean showJobsFromAllUser) {
        // No event is fired when the value does not change, for example false set to false.
        final boolean oldValue = fShowJobsFromAllUser;
        fShowJobsFromAllUser = showJobsFromAllUser;
        
        // Inform the listeners that the setting has changed.
        //
        fPropertyChangeSupport.firePropertyChange(SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY, oldValue, fShowJobsFromAllUser);
    }
    
    /**
     * Gets the profile selection
     * @return The profile selection
     */
    Selection<Profile> getProfileSelection() {
        return fProfileSelection;
    }

    /**
     * Get the selected profile's name
     */
    private String getSelectedProfileName() {
        // A profile must be selected before any update or job action, because this dereferences
        // the current selection.
        return fProfileSelection.getSelection().getName();
    }
    
    /**
     * Updates the Job Monitor on a Matlab Worker thread
     */
    void update() {
        // Update-started is fired on the calling thread before the MATLAB work runs. Every path
        // below ends with either update-canceled or update-finished.
        fUpdateChangeSupport.fireUpdateStarted();
        MatlabWorker worker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "Job Monitor: RunOnMatlabThread in update()");
                // Asks the helper for 4 outputs. The handler below reads them as all-users rows,
                // individual-user rows, error message and error ID.
                return(feval(JOB_MONITOR_HELPER_FCN,
                    new Object[]{UPDATE_OPTION, getSelectedProfileName()},
                    NARGOUT_UPDATE_OPTION, false));
            }
            
            @Override
            public void runOnAWTEventDispatchThread(Object objResult) {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR,
                    "Job Monitor: RunOnEdtThread in update()");
                
                // The casts depend on the helper returning exactly that order and those types.
                List<JobTableRowModel> listAllUsersTableRows =
                    (List<JobTableRowModel>) ((Object[]) objResult)[0];
                List<JobTableRowModel> listIndividualTableRows =
                    (List<JobTableRowModel>) ((Object[]) objResult)[1];
                String strErrorMessage = (String) ((Object[]) objResult)[2];
                String errorID = (String) ((Object[]) objResult)[3];
                
                // Rows are stored before any error event, so listeners see this run's rows even
                // when an error is reported.
                setAllUsersJobTableRows(listAllUsersTableRows);
                setIndividualUserJobTableRows(listIndividualTableRows);
                
                // An empty string means no error. The helper must return strings here, never null.
                if (strErrorMessage.length() > 0) {
                    // With a null old value PropertyChangeSupport always fires, so a repeated
                    // identical message is still reported.
                    fPropertyChangeSupport.firePropertyChange(MATLAB_ERROR, null, strErrorMessage);
                }
                
                // Setting the flag that indicates whether the update should
                // be aborted or not.
                //
                if (errorID.length() > 0 && errorID.equals(ABORT_BY_USER_ERROR_ID)) {
                    // Set the abort flag to true, and the controller will be able
                    // to catch the flag; and then allow it to re-enabled the job
                    // monitor table.
                    //
                    fPropertyChangeSupport.firePropertyChange(UPDATE_ABORTED, false, true);
                    // The no-credentials abort ends the update as canceled instead of finished.
                    fUpdateChangeSupport.fireUpdateCanceled();
                } else {
                    fUpdateChangeSupport.fireUpdateFinished();
                }
            }
            
            @Override
            protected void handleException(final Exception exception,
                final boolean isMatlabException) {
                // If we have been interrupted from MATLAB, the update is
                // cancelled - otherwise the error is handled and the update finishes.
                //
                if (isMatlabException && (exception.getMessage() != null)
                    && (exception.getMessage().equals(MATLAB_INTERRUPTED_ERROR_MSG))) {
                    // Notify on the event dispatch thread.
                    //
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Posted to the event dispatch thread, so cancel listeners run there.
                            fUpdateChangeSupport.fireUpdateCanceled();
                        }
                    });
                } else {
                    // Any other exception gets the default handling and still ends the update as
                    // finished.
                    super.handleException(exception, isMatlabException);
                    fUpdateChangeSupport.fireUpdateFinished();
                }
            }
        };
        
        worker.start();
    }
    
    /**
     * Cancels the given jobs.
     * Calls the helper function to cancel a job.
     */
    void cancelJob(List<JobTableRowModel> selectedTableRowModels) {
        // Cancelling refreshes the table afterwards because updateAfterCompletion is true.
        int[] jobIDs = getJobIds(selectedTableRowModels);
        runMLCodeWithErrorHandling(CANCEL_JOB_OPTION,
            new Object[]{getSelectedProfileName(), jobIDs}, false, CANCEL_JOB_ERRORED, true);
    }
    
    /*
     * Get the job identifications
     */
    private static int[] getJobIds(List<JobTableRowModel> selectedTableRowModels) {
        // An empty selection gives an empty array, which is still sent to the helper.
        int[] jobIDs = new int[selectedTableRowModels.size()];
        
        for (int i = 0; i < selectedTableRowModels.size(); i++) {
            JobTableRowModel selectedTableRowModel = selectedTableRowModels.get(i);
            jobIDs[i] = selectedTableRowModel.getJobID();
        }
        
        return jobIDs;
    }

    /**
     * Deletes the given jobs.
     * Calls the helper function to delete a job.
     */
    void deleteJob(List<JobTableRowModel> selectedTableRowModels) {
        int[] jobIDs = getJobIds(selectedTableRowModels);
        
        runMLCodeWithErrorHandling(DELETE_JOB_OPTION,
            new Object[]{getSelectedProfileName(), jobIDs}, false, DELETE_JOB_ERRORED, true);
    }
    
    /**
     * Show the information for the given job.
     * 
     * @param selectedTableRowModel
     */
    void showJobDetails(JobTableRowModel selectedTableRowModel) {
        // Passes true for isRepaint and false for updateAfterCompletion, so the table is not
        // refreshed after this call.
        runMLCodeWithErrorHandling(SHOW_JOB_DETAILS_OPTION,
            new Object[]{getSelectedProfileName(), selectedTableRowModel.getJobID()}, true, SHOW_JOB_DETAILS_ERRORED, false);
    }
    
    /**
     * Show the tasks that have errors in the selected job.
     * 
     * @param selectedTableRowModel
     */
    void showErroredTasksInJob(JobTableRowModel selectedTableRowModel) {
        // Also passes the job's errored task IDs, taken from its state model.
        runMLCodeWithErrorHandling(SHOW_ERRORED_TASKS_IN_JOB_OPTION,
            new Object[]{getSelectedProfileName(), selectedTableRowModel.getJobID(), selectedTableRowModel.getJobStateModel().getErroredTaskIDs()}, true, SHOW_ERRORED_TASKS_ERRORED, false);
    }
        
    /**
     * Fetching outputs into a MATLAB session.
     * 
     * @param selectedTableRowModel
     */

    void fetchOutput(JobTableRowModel selectedTableRowModel) {
        runMLCodeWithErrorHandling(FETCH_OUTPUTS_OPTION,
            new Object[]{getSelectedProfileName(), selectedTableRowModel.getJobID()}, true, FETCH_OUTPUTS_ERRORED, false);

    }
    
    /**
     * Loading the variables into the selected job into a MATLAB session.
     * 
     * @param selectedTableRowModel
     */
    void loadVariables(JobTableRowModel selectedTableRowModel) {
        runMLCodeWithErrorHandling(LOAD_VARIABLES_OPTION,
            new Object[]{getSelectedProfileName(), selectedTableRowModel.getJobID()}, true, LOAD_VARIABLES_ERRORED, false);

    }



    /**
     * Showing the diary for the selected job into a MATLAB session.
     * 
     * @param selectedTableRowModel
     */
    void showDiary(JobTableRowModel selectedTableRowModel) {
        runMLCodeWithErrorHandling(SHOW_DIARY_OPTION,
            new Object[]{getSelectedProfileName(), selectedTableRowModel.getJobID()}, true, SHOW_DIARY_ERRORED, false);
    }
    
    /**
     * Closes the MATLABPool in the selected cluster into a MATLAB session.
     */
    void closeMATLABPool() {
        // Closing the pool refreshes the table afterwards.
        runMLCodeWithErrorHandling(CLOSE_MATLAB_POOL_OPTION,
            new Object[]{getSelectedProfileName()}, true, CLOSE_MATLAB_POOL_ERRORED, true);
    }
    
    /**
     * Run MATLAB code with error handling.
     * 
     * @param strMethodName: The name of the Helper function method to execute.
     */
    void runMLCodeWithErrorHandling(final String strMethodName,
        final Object[] arguments, final boolean isRepaint, final String propertyChangeError,
        final boolean updateAfterCompletion) {
        // Concatenating the method name with the arguments.
        //
        final List<Object> input = new ArrayList<Object>();
        // The helper receives the option name first, then the arguments in order, e.g.
        // {"cancelJob", profileName, jobIDs}.
        input.add(strMethodName);
        input.addAll(Arrays.asList(arguments));
        
        MatlabWorker matlabWorker = new MatlabWorker() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                // Asks for no outputs, so the result passed to the handler below is not used.
                return feval(JOB_MONITOR_HELPER_FCN,
                    input.toArray(new Object[input.size()]), 0, isRepaint);
            }
            
            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // Refreshes only when the caller asked for it.
                if (updateAfterCompletion) {
                    update();
                }
            }
            
            @Override
            protected void handleException(final Exception exception,
                final boolean isMatlabException) {
                if(isMatlabException){
                    // A MATLAB error fires the caller's error property and then always refreshes,
                    // even when updateAfterCompletion is false. Other exceptions get only the
                    // default handling and no refresh.
                    fPropertyChangeSupport.firePropertyChange(propertyChangeError, null, exception.getMessage());
                    update();
                } else {
                    super.handleException(exception, isMatlabException);
                }
            }
        };
        
        matlabWorker.start();
    }

    /**
     * Adds a property change listener to the model. 
     * The property change listener needs to implement propertyChange.
     * 
     * @param listener The listener to add
     */
    void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Adds an update notification listener to the model
     * @param listener The listener to add
     */
    void addUpdateChangeListener(UpdateChangeListener listener) {
        fUpdateChangeSupport.addUpdateChangeListener(listener);
    }

}
