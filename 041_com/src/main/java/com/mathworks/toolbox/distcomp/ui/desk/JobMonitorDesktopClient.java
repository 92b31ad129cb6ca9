package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobIdentifier;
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
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 *  Desktop client for the Job Monitor.
 */
public final class JobMonitorDesktopClient extends DTClientBase
{
    /** Single instance of this client (created on demand). */
    private static JobMonitorDesktopClient sInstance = null;

    /** Job monitor UI. */
    private JobMonitorUI fJobMonitorUI;

    /** Non-localised title used to register the desktop client listener. */
    private static final String NON_LOCALISED_TITLE = "Job Monitor";

    /** The minimum size of this panel. */
    private static final Dimension MINIMUM_FRAME_SIZE =
            new Dimension( ResolutionUtils.scaleSize( 600 ), ResolutionUtils.scaleSize( 250 ) );
    
    /** Internal resource bundle */
    private static final ResourceBundle sRes =  ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
    
    /**
     * Registers the listener under the localised title; it starts and stops job monitor
     * updates as the client opens and closes.
     */
    private JobMonitorDesktopClient()
    {
        setLayout( new BorderLayout() );
        fJobMonitorUI = JobMonitorUI.create(ProfileManager.Provider.INSTANCE.getProfileManager());
        add( new MJScrollPane( fJobMonitorUI ), BorderLayout.CENTER );
        MatlabDesktopServices.getDesktop().addClientListener( sRes.getString("jobmonitor.title"),
                                                        new JobMonitorDTClientAdaptor() );
        enableCTRLCInterrupts();  
        setName("JobMonitorDesktopClient");
    }

    /**
     *  Get the job monitor UI.
     *  
     *  @return the job monitor UI
     */
    public JobMonitorUI getJobMonitorUI()
    {
        return fJobMonitorUI;
    }
    
    /**
     *  Get the single instance of this class.
     *
     *  @return the single instance of this class
     */
    public static JobMonitorDesktopClient getInstance()
    {
        // Created on first use. Later calls return the same client, even after it has been closed.
        if ( sInstance == null ) {
            sInstance = new JobMonitorDesktopClient();
        }
        return sInstance;
    }

    /**
     *  Display the job monitor UI.  If the UI has been closed, it will be re-opened.
     */
    public static void showUI()
    {
       // The lookup uses the localised title. If the client is absent the singleton is added,
       // otherwise the existing client is shown.
       if (MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title")) == null) {
           MatlabDesktopServices.getDesktop().addClient( getInstance(), sRes.getString("jobmonitor.title"), true, null, true );
       } else {
           MatlabDesktopServices.getDesktop().showClient(sRes.getString("jobmonitor.title"));
       }
    }
    
    
    /**
     *  Close the job monitor UI.
     */
    public static void closeUI()
    {
        // Nothing to close if the client was never created. sInstance is kept, so a later showUI
        // reuses the same UI.
        if (sInstance != null) {
            MatlabDesktopServices.getDesktop().closeClient(sInstance);
        }
    }
    
    /**
     *  Get whether the UI is visible or not.
     * 
     *  @return <code>true</code> if visible and <code>false</code> if not
     */
    public static boolean isUIVisible()
    {
        Component client = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        // False both when the client was never added and when it exists but is not on screen.
        return (client != null && client.isShowing());
    }
    
    /**
     * Returns true if the given profile is selected in the job monitor.
     * @return true if the given profile is selected in the job monitor.
     */
    public boolean isProfileSelected(String profileName)
    {
        return getJobMonitorUI().isProfileSelected(profileName);
    }

    /** {@inheritDoc} */
    @Override
    protected DTSingleClientFrame createFrame( Desktop desktop, String title )
    {
        DTSingleClientFrame toReturn = super.createFrame( desktop, title );

        // Set the minimum size for this component.
        toReturn.setMinimumSize(MINIMUM_FRAME_SIZE);

        return toReturn;
    }

    /**
     * Updates the job monitor with a profile selection and possibly opens it if it is not open
     * @param profile the profile to show in the job monitor
     */
    public void updateJobMonitor(final String profile) 
    {
        Component client = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));

        // Adding the client can open it, so the lookup is repeated and the check below sees the
        // newly added component.
        if (client == null) {
            showUI();
            client = MatlabDesktopServices.getDesktop().getClient(sRes.getString("jobmonitor.title"));
        }
        
        // The profile is applied whether or not the client is showing yet.
        getJobMonitorUI().updateProfile(profile);
    }

    
    /**
     *  Inner class used to listen to Job Monitor client events.
     */
    private static class JobMonitorDTClientAdaptor extends DTClientAdapter
    {
        /**
         * Auto-updating and event updates run only while the client is open.
         */
        public void clientOpened( DTClientEvent event )
        {
            super.clientOpened( event );
            getInstance().getJobMonitorUI().startAutoUpdating();
            getInstance().getJobMonitorUI().enableEventUpdates();
        }

        /**
         * Closing stops both kinds of update; reopening starts them again through clientOpened.
         */
        public void clientClosed( DTClientEvent event )
        {
            super.clientClosed( event );
            getInstance().getJobMonitorUI().stopAutoUpdating();
            getInstance().getJobMonitorUI().disableEventUpdates();
        }
        
    }

    public void updateJobs(String profileName, JobIdentifier identifier)
    {
        getJobMonitorUI().updateJobs(profileName, identifier);
    }

    public void removeJobs(String profileName, JobIdentifier identifier)
    {
        getJobMonitorUI().removeJobs(profileName, identifier);
    }
    
    /**
     * Binds Ctrl-C within this client to interrupting the currently running MATLAB code.
     */
    private void enableCTRLCInterrupts()
    {
        AbstractAction interruptAction = new AbstractAction("interruptRunningMATLABCode")
                                            {
                                                private static final long serialVersionUID = 4858401236327658959L;

                                                public void actionPerformed(ActionEvent e)
                                                {
                                                    MatlabMCRFactory.getForCurrentMCR().interrupt();
                                                }
                                            };
        
        // Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Ctrl-C works while any child component
        // inside this client has focus.
        KeyStroke stroke = KeyStroke.getKeyStroke("control C");
        getActionMap().put("interruptRunningMATLABCode", interruptAction);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(stroke, "interruptRunningMATLABCode");
    }
}
