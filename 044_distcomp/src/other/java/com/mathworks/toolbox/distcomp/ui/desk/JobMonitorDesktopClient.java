package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobMonitorUI;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

/**
 * Manages the MATLAB desktop visualization of the Job Monitor
 */
public final class JobMonitorDesktopClient extends DTClientBase {
	
	private static JobMonitorDesktopClient sInstance;
	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
	// INTERNATIONAL-NOT-AN-ERROR

	// We only expect one instance of the JobMonitorDesktopClient class, so accessing the JobMonitor UI is
	// predominantly done through this reference. 
	private JobMonitorUI fJobMonitorUI;
	private final static String NON_LOCALISED_TITLE = "Job Monitor";

	// ************************************************************
	// Singleton constructor
	// ************************************************************
	private JobMonitorDesktopClient() {
		setLayout(new BorderLayout());

		// The UI is created once here and kept for the life of the singleton, so all callers share
		// one JobMonitorUI.
		fJobMonitorUI = new JobMonitorUI();
		add(fJobMonitorUI, BorderLayout.CENTER);

		// The client listener is registered under the localised title
		MatlabDesktopServices.getDesktop().addClientListener(sRes.getString("jobmonitor.title"),
				new JobMonitorDTClientAdaptor());
		setName("JobMonitorDesktopClient");
	}

	// ************************************************************
	// JobMonitorDesktopClient singleton methods
	// ************************************************************
	public JobMonitorUI getJobMonitorUI() {
		return fJobMonitorUI;
	}

	/**
	 * Lazily creates the single instance on first call and returns it afterwards. No locking is
	 * done, so the first call must not race with a call from another thread.
	 */
	public static JobMonitorDesktopClient getInstance() {
		if (sInstance == null) {
			sInstance = new JobMonitorDesktopClient();
		}
		return sInstance;
	}

	public void showUI() {
		// Presence on the desktop is checked with the localised title, the same string used below
		// to add and show the client.
		if (MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title")) == null) {
			// The client is not on the desktop yet: add it and refresh its contents
			MatlabDesktopServices.getDesktop().addClient(JobMonitorDesktopClient.getInstance(),
					sRes.getString("jobmonitor.title"), true, null, true);
					// A refresh is forced only when the client is first added. Later calls just
					// bring the existing client forward.
					getInstance().getJobMonitorUI().forceUpdate();
		} else {
			MatlabDesktopServices.getDesktop().showClient(sRes.getString("jobmonitor.title"));
		}
	}

	/**
	 * Show the JobMonitorUI, and update the UI with the given configuration.
	 */
	public void updateJobMonitor(String configurationName) {
		// The client is shown before the configuration is applied, so the UI is on the desktop
		// when the update begins.
		showUI();
		getJobMonitorUI().updateConfiguration(configurationName);
	}

	/**
	 * Starts and stops auto updating of the Job Monitor when the desktop
	 * client is opened and closed
	 */
	private static class JobMonitorDTClientAdaptor extends DTClientAdapter {

		// Start auto refreshing once the client is opened
		@Override
		public void clientOpened(DTClientEvent dtClientEvent) {
			super.clientOpened(dtClientEvent);
			// Auto updating only runs while the client is open on the desktop.
			getInstance().getJobMonitorUI().startAutoUpdating();
		}

		// Turn off auto refreshing when the client is closed
		@Override
		public void clientClosed(DTClientEvent dtClientEvent) {
			super.clientClosed(dtClientEvent);
			// Stops the periodic refresh so no helper calls are made while the client is closed.
			getInstance().getJobMonitorUI().stopAutoUpdating();
		}
	}
}
