package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.ui.PackageInfo;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Model for the JobMonitorUI. Run on the EDT.
 */
final class JobMonitorModel {

	// The cluster the UI is currently monitoring
	private String fCurrentConfiguration;
	// Flag for whether all users' jobs (true) or just the current user's jobs (false)
	// should be displayed
	private boolean fShowJobsFromAllUser;
	// List of available configurations to choose from
	private List<String> fConfigurationList;
	// Job table rows for jobs belonging to all users
	private List<JobTableRowModel> fAllUsersJobTableRows;
	// Job table rows for jobs belonging to current user
	private List<JobTableRowModel> fIndividualUserJobTableRows;
	// This class is made observable by composition
	private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

	// Property names for binding
	public static final String CURRENT_CONFIGURATION_CHANGED_PROPERTY = "CurrentConfigurationChanged";
	public static final String SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY = "ShowJobsFromAllUserChanged";
	public static final String CONFIGURATION_LIST_CHANGED_PROPERTY = "ConfigurationListChanged";
	public static final String ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY = "AllUsersJobTableRowsChanged";
	public static final String INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY = "InvididualUserTableRowsChanged";

	// Other model property names
	public static final String CANCEL_JOB_ERRORED = "CancelJobErrored";
	public static final String DESTROY_JOB_ERRORED = "DestroyJobErrored";
	public static final String ASSIGN_JOB_ERRORED = "AssignJobErrored";
	public static final String SHOW_ERRORED_TASKS_ERRORED = "ShowErroredTasksErrored";
	public static final String REVERT_TO_DEFAULT_CONFIGURATION = "RevertToDefaultConfiguration";
	public static final String MATLAB_ERROR = "MatlabError";
	public static final String UPDATE_ABORTED = "UpdateAborted";

	// Notifies listeners when an update starts, finishes or is canceled
	private UpdateChangeSupport fUpdateChangeSupport = new UpdateChangeSupport();

	// Arguments for the MATLAB helper function
	private static final String USERNAME = System.getProperty( "user.name" );
	private static final String JOB_MONITOR_HERLPER_FCN =
		"parallel.internal.ui.jobMonitorHelper";
	private static final String INITIALIZE_OPTION = "initialize";
	private static final String UPDATE_OPTION = "update";
	private static final String CANCEL_JOB_OPTION = "cancelJob";
	private static final String DESTROY_JOB_OPTION = "destroyJob";
	private static final String ASSIGN_JOB_OPTION = "assignJobToWorkspace";
	private static final String SHOW_ERRORED_TASKS_IN_JOB_OPTION = "showErroredTasksInJob";
	private static final String MATLAB_INTERRUPTED_ERROR_MSG = "InterruptException(ctrl-c)";
	private static final String ABORT_BY_USER_ERROR_ID = "distcomp:auth:AbortByUser";
	private static final int NARGOUT_UPDATE_OPTION = 6;


	// ************************************************************************
	// Constructor
	// ************************************************************************
	JobMonitorModel() {
		// Both row lists start empty so their getters work before the first update.
		// fConfigurationList stays null until initialization returns, and
		// Collections.unmodifiableList throws NullPointerException on null.
		fShowJobsFromAllUser = false;
		fAllUsersJobTableRows = new ArrayList<>();
		fIndividualUserJobTableRows = new ArrayList<>();
		// Fetch the initial configuration and configuration list
		initializeConfiguration();
	}

	// ************************************************************************
	// Getters/Setters for properties
	// ************************************************************************
	String getCurrentConfiguration() {
		return fCurrentConfiguration;
	}

	// Update the model using the MATLAB helper based on the requested
	// configuration name, displaying the 'reverting to default
	// configuration' dialog if needed
	void updateCurrentConfiguration(String configurationName) {
		update(configurationName, true);
	}

	private void setCurrentConfiguration(String currentConfiguration) {
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
		// so setting the same configuration again notifies no one.
		String oldConfiguration = fCurrentConfiguration;
		fCurrentConfiguration = currentConfiguration;
		fPropertyChangeSupport.firePropertyChange(CURRENT_CONFIGURATION_CHANGED_PROPERTY,
				oldConfiguration, fCurrentConfiguration);
	}

	List<String> getConfigurationList() {
		// The getters return read-only views of the stored lists. The setters keep the caller's
		// list without copying, so later changes by the caller show through.
		return Collections.unmodifiableList(fConfigurationList);
	}

	void setConfigurationList(List<String> configurationList) {
		List<String> oldConfigurationList = fConfigurationList;
		fConfigurationList = configurationList;
		fPropertyChangeSupport.firePropertyChange(CONFIGURATION_LIST_CHANGED_PROPERTY,
				oldConfigurationList, fConfigurationList);
	}

	List<JobTableRowModel> getAllUsersJobTableRows() {
		return Collections.unmodifiableList(fAllUsersJobTableRows);
	}

	void setAllUsersJobTableRows(List<JobTableRowModel> allUsersJobTableRows) {
		List<JobTableRowModel> oldAllUsersJobTableRows = fAllUsersJobTableRows;
		fAllUsersJobTableRows = allUsersJobTableRows;
		fPropertyChangeSupport.firePropertyChange(ALL_USERS_JOB_TABLE_ROWS_CHANGED_PROPERTY,
				oldAllUsersJobTableRows, fAllUsersJobTableRows);
	}

	List<JobTableRowModel> getIndividualUserJobTableRows() {
		return Collections.unmodifiableList(fIndividualUserJobTableRows);
	}

	void setIndividualUserJobTableRows(List<JobTableRowModel> individualUserJobTableRows) {
		List<JobTableRowModel> oldIndividualUserJobTableRows = fIndividualUserJobTableRows;
		fIndividualUserJobTableRows = individualUserJobTableRows;
		fPropertyChangeSupport.firePropertyChange(INDIVIDUAL_USER_JOB_TABLE_ROWS_CHANGED_PROPERTY,
				oldIndividualUserJobTableRows, fIndividualUserJobTableRows);
	}

	boolean isShowJobsFromAllUser() {
		return fShowJobsFromAllUser;
	}

	void setShowJobsFromAllUser(boolean showJobsFromAllUser) {
		boolean oldShowJobsFromAllUser = fShowJobsFromAllUser;
		fShowJobsFromAllUser = showJobsFromAllUser;
		fPropertyChangeSupport.firePropertyChange(SHOW_JOBS_FROM_ALL_USER_CHANGED_PROPERTY,
				oldShowJobsFromAllUser, fShowJobsFromAllUser);
	}

	// ************************************************************************
	// Model service methods
	// ************************************************************************
	/**
	 * Update the model using the MATLAB helper based on the currently
	 * viewed cluster configuration
	 */
	void update() {
		// do not display the dialog indicating the configuration has been reverted
		update(fCurrentConfiguration, false);
	}

	/**
	 * Using the MATLAB helper, get the current configuration and the list
	 * of available configurations
	 */
	private void initializeConfiguration() {
		(new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() throws Exception {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR,
						"Job Monitor: RunOnMatlabThread in initializeConfiguration()");
				// Asks for two outputs: index 0 is the configuration name and index 1 is a
				// String[] of available configurations.
				return feval(JOB_MONITOR_HERLPER_FCN, new Object[] {
						INITIALIZE_OPTION }, 2, false);
			}

			@Override
			public void runOnAWTEventDispatchThread(Object outputs) {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR,
				"Job Monitor: RunOnEdtThread in initializeConfiguration()");
				// set the currently displayed configuration
				setCurrentConfiguration((String) ((Object[]) outputs)[0]);
				// get the current list of the configurations available
				setConfigurationList(Arrays.asList((String[]) ((Object[]) outputs)[1]));

			}
		}).start();
	}

	/**
	 * Update the model from the passed in cluster configuration.
	 * Provided the cluster configuration can successfully be set as the current Job
	 * Monitor configuration, then the GUI will be updated with it,
	 * otherwise the GUI will be updated with the default cluster configuration
	 */
	private void update(final String configurationName, final boolean showDialogWhenRevertToDefaultConfiguration) {
		// Every update fires "started" first. Each path below then fires exactly one "finished" or
		// "canceled", so listeners always see matched pairs.
		fUpdateChangeSupport.fireUpdateStarted();
		(new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() throws Exception {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Job Monitor: RunOnMatlabThread in update()");
				// The six outputs are read by index below in this order: configuration,
				// configuration list, all-users rows, current-user rows, error message, error id.
				// The helper must return all six with these types.
				return feval(JOB_MONITOR_HERLPER_FCN, new Object[] {
						UPDATE_OPTION, configurationName, USERNAME }, NARGOUT_UPDATE_OPTION, false);
			}

			@Override
			public void runOnAWTEventDispatchThread(Object outputs) {
				PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Job Monitor: RunOnEdtThread in update()");
				// Get the model information to update the GUI with
				String currentConfiguration = (String) ((Object[]) outputs)[0];
				List<String> configurationList = Arrays.asList((String[]) ((Object[]) outputs)[1]);
				List<JobTableRowModel> allUsersJobTableRows = (List<JobTableRowModel>) ((Object[]) outputs)[2];
				List<JobTableRowModel> individualUserJobTableRows = (List<JobTableRowModel>) ((Object[]) outputs)[3];
				String matlabError = (String) ((Object[]) outputs)[4];
				String errorId = (String) ((Object[]) outputs)[5];

				setCurrentConfiguration(currentConfiguration);
				setConfigurationList(configurationList);
				setAllUsersJobTableRows(allUsersJobTableRows);
				setIndividualUserJobTableRows(individualUserJobTableRows);

				// The helper may return a different configuration than was requested. The dialog
				// is raised only when the caller asked for it, so periodic refreshes from update()
				// never repeat it. A null requested name also counts as different.
				if(!currentConfiguration.equals(configurationName) && showDialogWhenRevertToDefaultConfiguration) {
					fPropertyChangeSupport.firePropertyChange(REVERT_TO_DEFAULT_CONFIGURATION,
							configurationName, currentConfiguration);
				}
				// there was an error fetching the job data
				if (matlabError.length() > 0) {
					// A null old value makes PropertyChangeSupport fire every time, even when the
					// same message repeats.
					fPropertyChangeSupport.firePropertyChange(MATLAB_ERROR, null,
							matlabError);
				}
				// the update was aborted by the user
				if (errorId.length() > 0 && errorId.equals(ABORT_BY_USER_ERROR_ID)) {
					// The old value false and new value true differ, so this event fires on every
					// abort.
					fPropertyChangeSupport.firePropertyChange(UPDATE_ABORTED, false, true);
					fUpdateChangeSupport.fireUpdateCanceled();
				} else {
					fUpdateChangeSupport.fireUpdateFinished();
				}
			}

			@Override
			protected void handleException(Exception ex, boolean respond) {
				// A Ctrl-C interrupt that needs a response counts as a cancel. Any other exception
				// gets the default handling and still ends the update with "finished".
				if (!respond || !MATLAB_INTERRUPTED_ERROR_MSG.equals(ex.getMessage())) {
					super.handleException(ex, respond);
					fUpdateChangeSupport.fireUpdateFinished();
				} else {
					// The cancel notice is queued onto the event dispatch thread with invokeLater.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							fUpdateChangeSupport.fireUpdateCanceled();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Cancel the specified job in the current configuration, then update the
	 * model. If the configuration had to be reverted, this will trigger a
	 * 'reverting to default configuration' dialog
	 */
	void cancelJob(final JobTableRowModel jobTableRowModel) {
		(new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() throws Exception {
				// fCurrentConfiguration is read when the MATLAB call runs, not when cancelJob is
				// called. It asks for zero outputs.
				return feval(JOB_MONITOR_HERLPER_FCN, new Object[] {
						CANCEL_JOB_OPTION, fCurrentConfiguration, jobTableRowModel.getJobID() }, 0, false);
			}

			@Override
			public void runOnAWTEventDispatchThread(Object outputs) {
				// The helper returns no outputs for cancelJob
				update(fCurrentConfiguration, true);
			}

			@Override
			protected void handleException(Exception ex, boolean respond) {
				if (respond) {
					// A null old value guarantees the error event fires. The refresh that follows
					// suppresses the revert dialog, so only the error is shown.
					fPropertyChangeSupport.firePropertyChange(CANCEL_JOB_ERRORED, null,
							ex.getMessage());
					update(fCurrentConfiguration, false);
				} else {
					super.handleException(ex, respond);
				}
			}
		}).start();
	}

	/**
	 * Destroy the specified job in the current configuration using the MATLAB
	 * helper, then update the model. If the configuration had to be reverted,
	 * this will trigger a 'reverting to default configuration' dialog
	 */
	void destroyJob(final JobTableRowModel jobTableRowModel) {
		(new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() throws Exception {
				return feval(JOB_MONITOR_HERLPER_FCN, new Object[] {
						DESTROY_JOB_OPTION, fCurrentConfiguration, jobTableRowModel.getJobID() }, 0, false);
			}

			@Override
			public void runOnAWTEventDispatchThread(Object outputs) {
				// As with cancel, a successful destroy refreshes the table and allows the revert
				// dialog.
				update(fCurrentConfiguration, true);
			}

			@Override
			protected void handleException(Exception ex, boolean respond) {
				if (respond) {
					fPropertyChangeSupport.firePropertyChange(DESTROY_JOB_ERRORED, null,
							ex.getMessage());
					// Listeners get the error first, and then the table is refreshed so it
					// reflects the job's actual state.
					update(fCurrentConfiguration, false);
				} else {
					super.handleException(ex, respond);
				}
			}
		}).start();
	}

	/**
	 * Assign the specified job of the current configuration to the MATLAB
	 * workspace. On error the model is updated
	 */
	void assignJobToWorkspace(final JobTableRowModel jobTableRowModel) {
		(new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() throws Exception {
				// Assign the job to the workspace using the current configuration's name
				return feval(JOB_MONITOR_HERLPER_FCN, new Object[] {
						ASSIGN_JOB_OPTION, fCurrentConfiguration, jobTableRowModel.getJobID() }, 0, true);
			}

			@Override
			public void runOnAWTEventDispatchThread(Object outputs) {
				// Nothing to do; the helper returns no outputs for assignJobToWorkspace
			}

			@Override
			protected void handleException(Exception ex, boolean respond) {
				if (respond) {
					fPropertyChangeSupport.firePropertyChange(ASSIGN_JOB_ERRORED, null,
							ex.getMessage());
					update(fCurrentConfiguration, false);
				} else {
					super.handleException(ex, respond);
				}
			}
		}).start();
	}

	/**
	 * Show the errored tasks in the specified job of the current configuration.
	 * On error the model is updated
	 */
	void showErroredTasksInJob(final JobTableRowModel jobTableRowModel) {
		(new MatlabWorker() {
			@Override
			public Object runOnMatlabThread() throws Exception {
				// The errored task IDs are taken from the row's state model and passed as the
				// fourth helper argument.
				return feval(JOB_MONITOR_HERLPER_FCN, new Object[] {
						SHOW_ERRORED_TASKS_IN_JOB_OPTION, fCurrentConfiguration, jobTableRowModel.getJobID(),
						jobTableRowModel.getJobStateModel().getErroredTaskIDs() }, 0, true);
			}

			@Override
			public void runOnAWTEventDispatchThread(Object outputs) {
				// Nothing to do; the helper returns no outputs for showErroredTasksInJob
			}

			@Override
			protected void handleException(Exception ex, boolean respond) {
				if (respond) {
					fPropertyChangeSupport.firePropertyChange(SHOW_ERRORED_TASKS_ERRORED, null,
							ex.getMessage());
					// A failure refreshes without the revert dialog, matching the other job
					// actions.
					update(fCurrentConfiguration, false);
				} else {
					super.handleException(ex, respond);
				}
			}
		}).start();
	}

	// ************************************************************************
	// Listener methods
	// ************************************************************************
	void addPropertyChangeListener(PropertyChangeListener listener){
		fPropertyChangeSupport.addPropertyChangeListener(listener);
	}

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
		fPropertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	void removePropertyChangeListener(PropertyChangeListener listener){
		fPropertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Listen to events indicating that an update has started, finished or been canceled
	 * @param listener the listener to be added to the update change listeners
	 */
	void addUpdateChangeListener(UpdateChangeListener listener) {
		fUpdateChangeSupport.addUpdateChangeListener(listener);
	}

	/**
	 * Stop listening to events indicating that an update has started, finished or been canceled
	 * @param listener the listener to be removed from the update change listeners
	 */
	void removeUpdateChangeListener(UpdateChangeListener listener) {
		fUpdateChangeSupport.removeUpdateChangeListener(listener);
	}
}
