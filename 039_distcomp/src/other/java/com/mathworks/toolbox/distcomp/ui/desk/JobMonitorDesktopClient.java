package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobMonitorUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTSingleClientFrame;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ResourceBundle;

/**
 * Job Monitor desk client.
 */
public final class JobMonitorDesktopClient extends DTClientBase {
    
    //===========================
    // types
    //===========================
    /**
     * Client adaptor for the Job Monitor client.
     */
    private static class JobMonitorDTClientAdaptor extends DTClientAdapter {
        /**
         * Auto-update runs only while the client is open, and it is started on the singleton's UI.
         */
        public void clientOpened(final DTClientEvent pEvent) {
            // chain to supercall first
            super.clientOpened(pEvent);
            // and if it's being opened, start autoupdate
            JobMonitorDesktopClient.getInstance().getJobMonitorUI().startAutoUpdating();
           
        }
        
        /**
         * Closing the client stops auto-update, so the monitor stops updating once it is closed.
         */
        public void clientClosed(final DTClientEvent pEvent) {
            // chain to supercall first
            super.clientClosed(pEvent);
            // and if it's being closed, stop autoupdate
            JobMonitorDesktopClient.getInstance().getJobMonitorUI().stopAutoUpdating();
        }
    }
    //===========================
    // fields
    //===========================
    private static JobMonitorDesktopClient sInstance = null;
    // There should be only one JobMonitorUI among all JobMonitorDesktopClient instances
    private JobMonitorUI fJobMonitorUI;

    //===========================
    // constants
    //===========================
    private static final String NON_LOCALISED_TITLE = "Job Monitor";
    /**
     * Scaled for screen resolution; createFrame applies it as the frame's minimum size.
     */
    private static final Dimension MINIMUM_FRAME_SIZE = new Dimension(ResolutionUtils.scaleSize(600), ResolutionUtils.scaleSize(250));
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

    //===========================
    // methods
    //===========================
    
    /**
     * Create the desktop client.
     */
    private JobMonitorDesktopClient() {
        super();
        setLayout(new BorderLayout());
        // Each instance builds its own UI, so there is exactly one JobMonitorUI only as long as
        // getInstance is the sole creator.
        fJobMonitorUI = JobMonitorUI.create(ProfileManager.Provider.INSTANCE.getProfileManager());
        //need a scrollpane to hold the table so headers are displayed correctly
        add(new MJScrollPane(fJobMonitorUI), BorderLayout.CENTER);
        // The listener is keyed by the localised title from the bundle, the same title addClient,
        // getClient and showClient use.
        MatlabDesktopServices.getDesktop().addClientListener(sRes.getString("jobmonitor.title"), new JobMonitorDTClientAdaptor());
        setName("JobMonitorDesktopClient");
    }

    /** Get the job monitor UI. */
    public JobMonitorUI getJobMonitorUI() {
        return fJobMonitorUI;
    }

    /**
     * Gets singleton instance of the job monitor desktop client.
     * @return singleton instance of the job monitor desktop client.
     */
    public static JobMonitorDesktopClient getInstance() {
        // Created lazily on first use; construction also registers a client listener with the
        // desktop, so it has side effects beyond this class.
        if (null == sInstance) {
            sInstance = new JobMonitorDesktopClient();
        }
        return sInstance;
    }
    
    /**
     * Shows the UI.
     */
    public static void showUI() {
        // The first call adds the singleton to the desktop; later calls only bring the existing
        // client to the front.
        if (MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title")) == null) {
            MatlabDesktopServices.getDesktop().addClient(getInstance(), sRes.getString("jobmonitor.title"), true, null, true);
        } else {
            MatlabDesktopServices.getDesktop().showClient(sRes.getString("jobmonitor.title"));
        }
    }
    
    /**
     * {@inheritDoc}
     */
    protected DTSingleClientFrame createFrame(Desktop pDesktop, String pTitle) {
        final DTSingleClientFrame frame = super.createFrame(pDesktop, pTitle);
        frame.setMinimumSize(MINIMUM_FRAME_SIZE);
        return frame;
    }

    /**
     * Opens the job monitor if it is not open yet and, if it is showing,
     * updates it to the selected profile.
     *
     * @param pProfileName The selected profile name.
     */
    public void updateJobMonitor(final String pProfileName) {
        // A null result means the job monitor has not been added to the desktop yet.
        Component client = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        if (client == null) {
            //job monitor is not open yet, so open it first.
            showUI();
            // Look the client up again after showUI, since the earlier lookup returned null.
            client = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        }
        
        // The profile is switched whether or not the client is showing yet.
        getJobMonitorUI().updateProfile(pProfileName);
    }
}
