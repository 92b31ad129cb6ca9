package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Populates the Parallel menu found on the desktop.
 */
public final class MLDesktopParallelMenu {
    /**
     * All members are static; no instances are created.
     */
    private MLDesktopParallelMenu() {
    }

    // Matlab resource bundle
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    // Make sure the ListItem description text is nicely spaced out in a two-line tooltip.
    private static final String MONITOR_JOBS_TRAILING_SPACE
        = "                                        ";

    /**
     * Populates the components in the specified menu.
     * @param menu The menu to which the components should be added.
     */
    public static void populate(final JMenu menu) {
        // Create the profile menu.
        ProfileDesktopMenuProvider.populate(menu);

        // Create the Job Monitor menu item.
        final JMenuItem jobmonitor =
            new JMenuItem(new MJAbstractAction(sRes.getString("ParallelMenu.JobMonitor.MenuItem.Label")) {
                public void actionPerformed(final ActionEvent event) {
                    // The instance, and with it the desktop listener, is created before showUI
                    // adds or shows the client.
                    JobMonitorDesktopClient.getInstance();
                    JobMonitorDesktopClient.showUI();
                }
            });
        jobmonitor.setName("ParallelMenu.JobMonitor");
        menu.add(jobmonitor);
    }

    /**
     * Populates the components in the specified PopupList.
     * @param list The list to which the components should be added.
     */
    static void populate(final PopupList list) {
        // Create the profile menu.
        ProfileDesktopMenuProvider.populate(list);

        // Add a "Job Monitor"
        final ListItem jobMonitorListItem = ListItem.newItem(
            "ParallelMenu.JobMonitor",
            sRes.getString("HomeTab.Parallel.JobMonitor.Label"));
        // This style shows the icon, the label and the description text.
        jobMonitorListItem.setAttribute(ListItem.STYLE, ListStyle.ICON_TEXT_DESCRIPTION);
        // The padding goes after the localized text, so it is added whatever the language.
        jobMonitorListItem
            .setAttribute(ListItem.DESCRIPTION, sRes.getString(
                "HomeTab.Parallel.JobMonitor.Description") + MONITOR_JOBS_TRAILING_SPACE);
        ((DefaultListModel)list.getModel()).addElement(jobMonitorListItem);
        // The listener receives selections of every item in the list, including those added by the
        // profile provider, so it filters on this particular item.
        list.addListActionListener(new ListActionListener() {
            public void listItemSelected(final ListActionEvent event) {
                // This matches only the ListItem created above.
                if (event.getListItem().equals(jobMonitorListItem)) {
                    JobMonitorDesktopClient.getInstance();
                    JobMonitorDesktopClient.showUI();
                }
            }
        });
    }
}
