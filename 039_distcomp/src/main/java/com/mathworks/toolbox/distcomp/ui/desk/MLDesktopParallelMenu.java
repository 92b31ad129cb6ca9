/*
 * Fills Parallel Computing Toolbox menus in two forms: a Swing JMenu for the desktop menu bar and
 * a toolstrip PopupList. The JMenu path adds Profile Manager entries plus Job Monitor and
 * Connectivity Checker items. The PopupList path builds a longer list in a fixed order, with
 * separators, from cluster and profile entries supplied by ProfileDesktopMenuProvider and from
 * local helpers. The local helpers share one routine that appends a text-only item and wires its
 * callback. The license-usage and cloud entries run MATLAB functions through a worker whose
 * failures appear in an error dialog.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.util.MatlabMvmWorker;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ResolutionUtils;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Public MLDesktop API for populating the Parallel Computing Toolbox menu.
 */
public final class MLDesktopParallelMenu {

    //===========================
    // constants
    //===========================
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    /**
     * Preference node name that showPrefsDialog opens, so the dialog starts on the parallel
     * settings page.
     */
    private static final String PARALLEL_PREF_NODE = "Parallel Computing Toolbox";
    /**
     * Name of the MATLAB function the worker calls for the license-usage entry; OPEN_CLOUD_CENTER
     * plays the same role for the cloud entry.
     */
    private static final String VIEW_CLOUD_USAGE = "parallel.internal.cloud.viewCloudUsage";
    private static final String OPEN_CLOUD_CENTER = "parallel.internal.cloud.openCloudCenter";
    /**
     * Scaled for screen resolution; used as the width past which the error text wraps.
     */
    private static final int ERROR_DIALOG_WIDTH = ResolutionUtils.scaleSize(400);
    /**
     * Read once when the class loads; a missing key throws MissingResourceException and makes
     * class initialization fail.
     */
    private static final String ERROR_DIALOG_TITLE = sRes.getString("ErrorDialog.Title");
    
    //===========================
    // methods
    //===========================
    /**
     * Prevent instantiation.
     */
    private MLDesktopParallelMenu() {
        
    }
    
    /**
     * Populates the specified menu with Profile Manager, Job Monitor and
     * Connectivity Checker menu items.
     * @param pMenu the Parallel Computing Toolbox menu to populate.
     */
    public static void populate(final JMenu pMenu) {
        // setup Profile Manager menus direct
        ProfileDesktopMenuProvider.populate(pMenu);
        
        // add menu item for Job Monitor
        final JMenuItem jobMonitorItem = new JMenuItem(new MJAbstractAction(sRes.getString("ParallelMenu.JobMonitor.MenuItem.Label")) {
            public void actionPerformed(ActionEvent pEvent) {
                JobMonitorDesktopClient.showUI();
            }
        });
        jobMonitorItem.setName("ParallelMenu.JobMonitor");
        pMenu.add(jobMonitorItem);
        
        // add menu item for Connectivity Checker
        final JMenuItem connCheckerItem = new JMenuItem(new MJAbstractAction(sRes.getString("ParallelMenu.ConnectivityChecker.MenuItem.Label")) {
            public void actionPerformed(ActionEvent pEvent) {
                ConnectivityCheckerUI.show();
            }
        });
        pMenu.add(connCheckerItem);
    }
    
    /**
     * The call order sets the item order in the list. Each add helper returns its item, so a
     * separator attribute can be set after the item is already in the model.
     */
    static void populate(final PopupList pList) {
        ProfileDesktopMenuProvider.addCurrentClusterListItem(pList);
        ProfileDesktopMenuProvider.addDiscoverClusterListItem(pList).setAttribute(ListItem.HAS_SEPARATOR, true);
        addParallelPreferenceListItem(pList);
        ProfileDesktopMenuProvider.addProfileManagerListItem(pList).setAttribute(ListItem.HAS_SEPARATOR, true);
        addJobMonitorListItem(pList).setAttribute(ListItem.HAS_SEPARATOR, true);
        addLicenseUsageListItem(pList);
        addCloudCenterListItem(pList);
        addConnectivityCheckerListItem(pList);
    }
    
    /**
     * Appends a text-only item to the list model and registers a listener that runs pCallback when
     * that item is selected.
     */
    private static ListItem addListItem(final PopupList pList,
                                        final String pName,
                                        final String pLabel,
                                        final Runnable pCallback) {
        final ListItem listItem = ListItem.newItem(pName, pLabel);
        listItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);

        // Assumes the list is backed by a DefaultListModel; any other model type fails here with
        // ClassCastException.
        final DefaultListModel model = (DefaultListModel) pList.getModel();
        model.addElement(listItem);
    
        // Each item gets its own listener on the same list. Every selection therefore reaches all
        // the listeners added here, and each one compares the selected item with the item it
        // captured.
        pList.addListActionListener(new ListActionListener() {
            @Override
            public void listItemSelected(ListActionEvent pListActionEvent) {
                final ListItem selectedItem = pListActionEvent.getListItem();
                // Only the listener whose captured item equals the selected one runs its callback,
                // so the other listeners ignore the event.
                if (selectedItem.equals(listItem)) {
                    pCallback.run();
                }
            }
        });
    
        return listItem;
    }
    
    private static ListItem addJobMonitorListItem(final PopupList pList) {
        return addListItem(pList, "ParallelMenu.JobMonitor", sRes.getString("HomeTab.Parallel.JobMonitor.Label"), new Runnable() {
            public void run() {
                JobMonitorDesktopClient.showUI();
            }
        });
    }
    
    private static ListItem addParallelPreferenceListItem(final PopupList pList) {
        return addListItem(pList, "ParallelMenu.Preference", sRes.getString("HomeTab.Parallel.Preference.Label"), new Runnable() {
            public void run() {
                MLPrefsDialogServices.showPrefsDialog(PARALLEL_PREF_NODE);
            }
        });
    }
    
    private static ListItem addConnectivityCheckerListItem(final PopupList pList) {
        return addListItem(pList, "ParallelMenu.ConnectivityChecker", sRes.getString("HomeTab.Parallel.ConnectivityChecker.Label"), new Runnable() {
            public void run() {
                ConnectivityCheckerUI.show();
            } 
        });
    }
    
    private static ListItem addLicenseUsageListItem(final PopupList pList) {
        return addListItem(pList, "ParallelMenu.LicenseUsage", sRes.getString("HomeTab.Parallel.LicenseUsage.Label"), new Runnable() {
            public void run() {
                // start() launches the MATLAB call. The empty handleResponse discards the result,
                // so only a failure becomes visible, as the error dialog.
                new ErrorHandlingMatlabMvmWorker(VIEW_CLOUD_USAGE) {
                    protected void handleResponse(Object pResponse) {
                    }
                }.start();
            }
        });
    }
    
    private static ListItem addCloudCenterListItem(final PopupList pList) {
        return addListItem(pList, "ParallelMenu.CloudCenter", sRes.getString("HomeTab.Parallel.CloudCenter.Label"), new Runnable() {
            public void run() {
                new ErrorHandlingMatlabMvmWorker(OPEN_CLOUD_CENTER) {
                    protected void handleResponse(Object pResponse) {
                    }    
                }.start();
            }
        });
    }
    
    //=======================================
    // ErrorHandlingMatlabMvmWorker
    //=======================================
    private static abstract class ErrorHandlingMatlabMvmWorker extends MatlabMvmWorker<Object> {
        /**
         * pMcosFunction is the MATLAB function name the base worker invokes.
         */
        protected ErrorHandlingMatlabMvmWorker(final String pMcosFunction) {
            super(pMcosFunction);
        }
        
        /**
         * Treats MVM and other errors alike, since pIsMvmError is not read. The dialog is owned by
         * the desktop main frame and shows the exception's localized text; MessageDialogs turns
         * the text into clickable links when it contains an anchor tag.
         */
        protected void handleException(final Exception pException, final boolean pIsMvmError) {
            MessageDialogs.showMessageDialogWithLinks(MLDesktop.getInstance().getMainFrame(), 
                                                      ERROR_DIALOG_TITLE, 
                                                      pException.getLocalizedMessage(), 
                                                      ERROR_DIALOG_WIDTH);
        }
    }
 
}
