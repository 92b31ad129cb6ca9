package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.PopupList;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the desktop's Parallel menu, as the desktop fills it, lists the cluster profiles that the
 * settings hold (the engine's own "local" hidden) under its default-cluster menu, and picking one
 * makes it the default; the menu opens the cluster tools (profile manager, which lists that default
 * profile as its default, discover-cluster wizard, job monitor).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ParallelMenuTest {

    @Test
    void parallelMenuListsTheProfilesAndSetsTheDefault() throws Exception {
        SettingPath profiles = new SettingPath("parallel", "profiles");
        for (String name : new String[] {"MyCluster", "local"}) {
            SettingPath node = profiles.addNode(name);
            node.addSetting("Description", "A cluster");
            node.addSetting("SchedulerComponent", name + "Scheduler");
            new SettingPath("parallel", "schedulercomponents", "MJS").addNode(name + "Scheduler");
        }
        JMenu menu = new JMenu("Parallel");
        SwingUtilities.invokeAndWait(() -> MLDesktopParallelMenu.populate(menu));

        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            items.add(menu.getItem(i).getText());
        }
        assertEquals(List.of("Select a Default Cluster", "Discover Clusters...", "Manage Cluster Profiles...",
                "Monitor Jobs", "Check Connectivity"), items);
        JMenu defaults = (JMenu) menu.getItem(0);
        assertEquals(1, defaults.getItemCount());
        assertEquals("MyCluster", defaults.getItem(0).getText());

        SwingUtilities.invokeAndWait(() -> defaults.getItem(0).doClick());
        // The profile analyzer asks the engine before the default is written.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end
                && !"MyCluster".equals(SettingsDefaultProfileName.getInstance().getDefaultProfileName())) {
            Thread.sleep(200);
        }
        assertEquals("MyCluster", SettingsDefaultProfileName.getInstance().getDefaultProfileName());

        // "Manage Cluster Profiles..." opens the profile manager.
        SwingUtilities.invokeAndWait(() -> menu.getItem(2).doClick());
        boolean[] shown = new boolean[1];
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !shown[0]) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> shown[0] = ProfileManagerUI.getProfileManagerUI() != null
                    && ProfileManagerUI.getProfileManagerUI().isShowing());
        }
        assertTrue(shown[0], "the profile manager opens");
        // It reads the profile store that the menu reads: the menu's default is listed, as the default.
        ProfileManager manager = ProfileManager.Provider.INSTANCE.getProfileManager();
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !manager.isInitialized()) {
            Thread.sleep(200);
        }
        assertEquals("MyCluster", manager.getDefaultProfileName());
        List<String> rows = new ArrayList<>();
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && rows.size() < 2) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                JTable table = table(ProfileManagerUI.getProfileManagerUI());
                rows.clear();
                for (int r = 0; table != null && r < table.getRowCount(); r++) {
                    rows.add(String.valueOf(table.getValueAt(r, 0)));
                }
            });
        }
        assertEquals(List.of("MyCluster", "Processes"), rows.stream().sorted().toList());
        SwingUtilities.invokeAndWait(() -> ProfileManagerUI.getProfileManagerUI().dispose());

        // "Discover Clusters..." has the engine launch the discover-cluster wizard.
        SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
        Window[] wizard = new Window[1];
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && wizard[0] == null) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if ("DiscoverClusterDialog".equals(w.getName()) && w.isShowing()) {
                        wizard[0] = w;
                    }
                }
            });
        }
        assertTrue(wizard[0] != null, "the discover-cluster wizard opens");
        SwingUtilities.invokeAndWait(() -> wizard[0].dispose());

        // "Monitor Jobs" docks the job monitor in the host's desktop, once the host has opened its main frame.
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SwingUtilities.invokeAndWait(() -> menu.getItem(3).doClick());
        shown[0] = false;
        end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !shown[0]) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> shown[0] = JobMonitorDesktopClient.isUIVisible());
        }
        assertTrue(shown[0], "the job monitor opens");
    }

    @Test
    void clusterSubListShowsAProfileAddedAfterItWasMade() throws Exception {
        ListItem[] item = new ListItem[1];
        SwingUtilities.invokeAndWait(() -> item[0] =
                ProfileDesktopMenuProvider.addCurrentClusterListItem(new PopupList(new DefaultListModel())));
        new SettingPath("parallel", "schedulercomponents", "MJS").addNode("MyClusterScheduler");
        SettingPath node = new SettingPath("parallel", "profiles").addNode("MyCluster");
        node.addSetting("Description", "A cluster");
        node.addSetting("SchedulerComponent", "MyClusterScheduler");

        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> item[0].getAttributes().getAttribute(ListItem.POPUP_LISTENER)
                .onPopupEvent(null, popup -> {
                    for (int i = 0; i < ((PopupList) popup).getModel().getSize(); i++) {
                        names.add(((ListItem) ((PopupList) popup).getModel().getElementAt(i)).getName());
                    }
                }));
        assertTrue(names.contains("ParallelMenu.MyCluster"), names::toString);
    }

    private static JTable table(Component c) {
        if (c instanceof JTable) {
            return (JTable) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTable found = table(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
