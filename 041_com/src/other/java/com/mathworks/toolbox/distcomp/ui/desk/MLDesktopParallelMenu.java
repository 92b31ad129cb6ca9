/*
 * Fills the Parallel menu through a ParallelToolSetFactory. It adds two drop-down tools whose
 * lists are supplied by ProfilesMenu and GpuMenu, then four plain items. Those items open the
 * cluster discovery wizard, the profile manager, the job monitor and the Parallel Computing
 * Toolbox preferences page, with a separator before the last two. The order of the factory calls
 * sets the order of the items.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.event.ActionEvent;

/**
 * Class that builds the Parallel top-level menu and its sub-menu items.
 */
public class MLDesktopParallelMenu
{
    /** Non-localised name of the Parallel Computing Toolbox node in the preferences dialog. */
    private static final String PARALLEL_PREF_NODE = "Parallel Computing Toolbox";

    /* These are the internal names used to describe each tool */
    private static final String PROFILES_TOOL_NAME             = "SetDefault";
    private static final String GPU_TOOL_NAME                  = "SetGpu";
    private static final String DISCOVER_CLUSTERS_TOOL_NAME    = "DiscoverClusters";
    private static final String PROFILE_MANAGER_TOOL_NAME      = "ProfileManager";
    private static final String JOB_MONITOR_TOOL_NAME          = "JobMonitor";
    private static final String PREFERENCES_TOOL_NAME          = "Preferences";

    /** Private constructor to prevent instantiation */
    private MLDesktopParallelMenu()
    {
    }

    /**
     * Builds the Parallel Computing Toolbox menu contents.
     */
    static void build(ParallelToolSetFactory parallelToolSetFactory)
    {
        // These are the drop-down tools
        TSToolSetContents.Tool defaultProfileTool = parallelToolSetFactory.addDropDownMenuItem(PROFILES_TOOL_NAME);
        // Each drop-down tool is created before its menu helper, because the helper attaches its
        // list decorator to the tool returned here.
        ProfilesMenu.create(parallelToolSetFactory, defaultProfileTool);
        TSToolSetContents.Tool gpuTool = parallelToolSetFactory.addDropDownMenuItem(GPU_TOOL_NAME);
        GpuMenu.create(parallelToolSetFactory, gpuTool);

        parallelToolSetFactory.addMenuItem(DISCOVER_CLUSTERS_TOOL_NAME, new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The wizard is parented to the main desktop frame.
                DiscoverClusterWizard.launchWizard(MLDesktop.getInstance().getMainFrame());
            }
        });

        parallelToolSetFactory.addMenuItem(PROFILE_MANAGER_TOOL_NAME, new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ProfileManagerUI.showDialog();
            }
        });

        // The separator splits the cluster and profile items from the job monitor and preferences
        // items.
        parallelToolSetFactory.addSeparator();
        
        parallelToolSetFactory.addMenuItem(JOB_MONITOR_TOOL_NAME, new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // showUI adds the job monitor client again if it is not registered, and otherwise
                // shows the existing one.
                JobMonitorDesktopClient.showUI();
            }
        });

        parallelToolSetFactory.addMenuItem(PREFERENCES_TOOL_NAME, new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Opens the preferences dialog at the toolbox node, which is named by its
                // non-localised title.
                MLPrefsDialogServices.showPrefsDialog( PARALLEL_PREF_NODE );
            }
        });
    }
}
