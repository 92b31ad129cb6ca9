package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobMonitorUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

/**
 * This class is a DT client container of {@link JobMonitorUI} which displays
 * job and task information.
 *
 */
public final class JobMonitorDesktopClient extends DTClientBase {
    /**
     * This is created on the first getInstance call and never reset.
     */
    private static JobMonitorDesktopClient sInstance;
    private JobMonitorUI fJobMonitorUI;

    // Internal DT title for desktop [DO NOT LOCALISE]
    private static final String NON_LOCALISED_TITLE = "Job Monitor";
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    /**
     * Only constructed from the getInstance() method which is called when the
     * UI is shown.
     */
    private JobMonitorDesktopClient() {
        setLayout(new BorderLayout());
        // The UI is built here, so it exists even before the client is first shown.
        fJobMonitorUI = new JobMonitorUI(ProfileManager.Provider.INSTANCE.getProfileManager());
        add(new MJScrollPane(fJobMonitorUI), BorderLayout.CENTER);
        // The open/close listener is keyed by the localized title, the same title showUI uses
        // to add and look up the client.
        MatlabDesktopServices.getDesktop().addClientListener(sRes.getString("jobmonitor.title"), new JobMonitorDTClientAdaptor());
        setName("JobMonitorDesktopClient");
    }
    
    /**
     * @return the <code>JobMonitorUI</code> that this client container holds.
     */
    public JobMonitorUI getJobMonitorUI() {
        return fJobMonitorUI;
    }

    /**
     * @return the singleton instance of this desktop client container; 
     * constructs the instance on demand.
     */
    public static JobMonitorDesktopClient getInstance() {
        // All callers share one instance. Its constructor registers the desktop listener exactly
        // once.
        if (sInstance == null) {
            sInstance = new JobMonitorDesktopClient();
        }
        return sInstance;
    }
    
    /**
     * Shows/displays the singleton job monitor desktop client on the Matlab
     * desktop (i.e. brings it to the front if already showing).
     */
    public static void showUI() {
        // The client is added and looked up by its localised title.
        if (MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title")) == null) {
            MatlabDesktopServices.getDesktop().addClient(
                JobMonitorDesktopClient.getInstance(), sRes.getString("jobmonitor.title"), true, null, true);
        } else {
            MatlabDesktopServices.getDesktop().showClient(sRes.getString("jobmonitor.title"));
        }
    }

    /**
     * Updates the <code>JobMonitorUI</code>, even if it hasn't been created or shown yet.
     * @param profile The profile to update the job monitor with.
     */
    public void updateJobMonitor(String profile) {
        Component jobMonitorClient = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        // If the client has not been added yet, showUI adds it, so the lookup is repeated
        // afterwards.
        if (jobMonitorClient == null) {
            JobMonitorDesktopClient.showUI();
            jobMonitorClient = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        } 
        // The profile is applied whether or not the client is showing yet.
        getJobMonitorUI().updateProfile(profile);
    }

    /**
     * This adaptor is used to start and stop the job monitor auto update
     * scheme as required. Without this adaptor the job monitor would continue
     * scheduling updates whether it was showing or not.
     */
    private static class JobMonitorDTClientAdaptor extends DTClientAdapter {
        /**
         * {@inheritDoc}
         * @see com.mathworks.widgets.desk.DTClientAdapter#clientOpened
         */
        @Override
        public void clientOpened(final DTClientEvent event) {
            super.clientOpened(event);
            // The instance already exists here, because this adaptor is registered from its
            // constructor. Opening the client restarts the UI's auto updating.
            JobMonitorDesktopClient.getInstance().getJobMonitorUI().startAutoUpdating();
        }
        
        /**
         * {@inheritDoc}
         * @see com.mathworks.widgets.desk.DTClientAdapter#clientClosed
         */
        @Override
        public void clientClosed(final DTClientEvent event) {
            super.clientClosed(event);
            // Closing the client stops auto updating, so no updates are scheduled while it is
            // hidden.
            JobMonitorDesktopClient.getInstance().getJobMonitorUI().stopAutoUpdating();
        }
    }
}
