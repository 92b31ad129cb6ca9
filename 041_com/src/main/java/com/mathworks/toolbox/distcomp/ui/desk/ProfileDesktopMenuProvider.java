package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileUtils;
import com.mathworks.toolbox.distcomp.ui.profile.model.DefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileNamesProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsProfileNamesProvider;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.mwswing.desk.DTFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Utility class for adding menu contents related to cluster profiles.
 */
public class ProfileDesktopMenuProvider {
    
    /**
     * Shared, process-wide providers. Listeners registered through this class attach to the single
     * sDefaultProfile instance.
     */
    private static final ProfileNamesProvider sProfileNamesProvider = new SettingsProfileNamesProvider();

    private static final DefaultProfileName sDefaultProfile = SettingsDefaultProfileName.getInstance();
    
    private static ProfileManagerUI sProfileManagerUI; 
       
    /* Resources for localisation */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    
    /**
     * Utility class can't be instantiated
     */
    private ProfileDesktopMenuProvider() {}
    
    /**
     * Attach a listener to changes of the default profile preference.
     * @param pcl the listener.
     */
    public static void addDefaultProfileNameChangeListener(final PropertyChangeListener pcl) {
        // Listeners are notified only for the "DefaultProfileNameChanged" property.
        sDefaultProfile.addPropertyChangeListener("DefaultProfileNameChanged", pcl);
    }
    
    /**
     * Remove the listener of changes of the default profile preference.
     * @param pcl the listener.
     */
    public static void removeDefaultProfileNameChangeListener(final PropertyChangeListener pcl) {
        sDefaultProfile.removePropertyChangeListener(pcl);
    }
    
    static String getDefaultProfileName() {
        return sDefaultProfile.getDefaultProfileName();
    }
    
    /**
     * Method to populate the given Parallel menu
     * @param menu The menu that needs to be populated
     */
    static void populate(final JMenu menu) {
        
        // All three items are built before any is added, so a failure while building them leaves
        // the menu without any of the three.
        try {
            final JMenu setDefaultProfileMenu = getSetDefaultProfileMenu();
            final JMenuItem launchProfileManagerItem = getLaunchProfileManagerMenuItem();
            final JMenuItem discoverClustersMenuItem = getDiscoverMenuItem();

            menu.add(setDefaultProfileMenu);
            menu.add(discoverClustersMenuItem);
            menu.add(launchProfileManagerItem);

        } catch (Exception e) {
            // With assertions disabled, the exception is dropped and the menu is left without
            // these items.
            assert false : e;
        }
        
    }
    
    /**
     * Add a profile manager item to the given popup list.
     * 
     * @param popupList {@code PopupList} to add the menu item to.
     * @return Created {@code ListItem}.
     */
    static ListItem addProfileManagerListItem(final PopupList popupList) {
        return addItemToPopupList(popupList, "ParallelMenu.LaunchProfileManager", 
                sRes.getString("HomeTab.Parallel.ProfileManager.Label"), 
                createLaunchProfileManagerUIAction());
    }
    
    /**
     * Add a discover cluster item to the given popup list.
     * 
     * @param popupList {@code PopupList} to add the menu item to.
     * @return Created {@code ListItem}.
     */
     static ListItem addDiscoverClusterListItem(final PopupList popupList) {
         return addItemToPopupList(popupList, "ParallelMenu.DiscoverCluster", 
                 sRes.getString("HomeTab.Parallel.DiscoverClusters.Label"), 
                 createDiscoverClustersAction());
     }
    
    /**
     * @return The menu item that launches the Profile Manager
     */
    private static JMenuItem getLaunchProfileManagerMenuItem() {
        return new JMenuItem(createLaunchProfileManagerUIAction());
    }
    
    /**
     * Create action that launches the Profile Manager
     */
    private static MJAbstractAction createLaunchProfileManagerUIAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.ProfileManager.MenuItem.Label")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                showProfileManagerUI();
            }
        };
    }
    
    /**
     * Constructs and returns the menu item that allows setting the default profile for parallel
     * computing.
     * @return The menu item that allows setting the default profile
     */
    private static JMenu getSetDefaultProfileMenu() {
        final JMenu setDefaultProfileMenu = new JMenu(sRes.getString(
                "ParallelMenu.SetDefault.MenuItem.Label"));
        setDefaultProfileMenu.setName("SetDefaultProfileMenu");

        updateDefaultProfileMenu(setDefaultProfileMenu);

        return setDefaultProfileMenu;
    }
    
    /**
     * Create a popup list item that displays the cluster profiles list menu.
     * 
     * @param popupList {@code PopupList} to add the popup list item to.
     * @return Created {@code ListItem}.
     */
    static ListItem addCurrentClusterListItem(final PopupList popupList) {
        
        // The popup list must have been created with a DefaultListModel, or this cast throws
        // ClassCastException.
        final DefaultListModel model = (DefaultListModel) popupList.getModel();

        // The sublist keeps its own model. It is filled here and refilled every time the submenu
        // pops up.
        final PopupList currentClusterPopupList = new PopupList(new DefaultListModel());

        final ListItem currentClusterListItem = ListItem.newSubList(
                "ParallelMenu.SelectClusterProfile",
                sRes.getString("HomeTab.Parallel.SetDefault.Label"),
                null,
                new PopupListener() {
                        public void onPopupEvent(JComponent jComponent, PopupCallback popupCallback) {
                            // The list is refilled every time, so its contents reflect the current
                            // profiles and default.
                            updateSetDefaultPopupList(currentClusterPopupList);
                            popupCallback.show(currentClusterPopupList);
                        }
                    });
        currentClusterListItem.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        model.addElement(currentClusterListItem);

        updateSetDefaultPopupList(currentClusterPopupList);

        return currentClusterListItem;
    }

    
    /**
     * Update {@code PopupList} created by {@link #addCurrentClusterListItem(PopupList)} to 
     * account for changes in cluster list profile.
     * @param currentClusterPopupList the list to update
     */
    private static void updateSetDefaultPopupList(final PopupList currentClusterPopupList) {
        ((DefaultListModel) currentClusterPopupList.getModel()).removeAllElements();
        createProfileListItems(currentClusterPopupList);
    }

    
    /**
     * Populate the given popup list with the list of available cluster profiles.
     * 
     * @param popupList {@code PopupList} to populate.
     */
    private static void createProfileListItems(final PopupList popupList) {
        
        // The default is read once while the list is built, so the checkmarks reflect the default
        // at build time, not at display time.
        String defaultProfileName = sDefaultProfile.getDefaultProfileName();

        for (final String eachProfileName : getSortedProfileNames()) {

            final MJAbstractAction action = new MJAbstractAction(eachProfileName) {

                public void actionPerformed(final ActionEvent e) {
                    final DTFrame frame = MLDesktop.getInstance().getMainFrame();
                    // Two confirmations run in order, and the default changes only if both return
                    // true. The current default is read again at click time instead of using the
                    // value captured when the list was built.
                    if (ProfileUtils.confirmSetDefaultProfile(eachProfileName, frame)) {
                        if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(
                                    frame,
                                    ClientSessionInfoProvider.getInstance().getSessionInfo(),
                                    sDefaultProfile.getDefaultProfileName(),
                                    eachProfileName)) {
                            sDefaultProfile.setDefaultProfileName(eachProfileName);
                        }
                    }
                }
            };

            ListItem defaultProfileItem = addItemToPopupList(
                    popupList, "ParallelMenu." + eachProfileName, eachProfileName, action);
            defaultProfileItem.setAttribute(ListItem.HAS_CHECKBOX, true);
            // Only an exact, case-sensitive match is checked, even though the list order ignores
            // case.
            defaultProfileItem.setAttribute(
                ListItem.CHECKVALUE_STATE, eachProfileName.equals(defaultProfileName));
        }
    }

    /**
     * @return A sorted list of profile names.
     */
    private static List<String> getSortedProfileNames() {
        // Arrays.asList gives a fixed-size view, so sorting in place works because it only sets
        // elements. Adding or removing on this list would throw UnsupportedOperationException.
        final List<String> profiles = Arrays.asList(sProfileNamesProvider.getProfileNames());
        
        //Sort case insensitively
        Collections.sort(profiles, String.CASE_INSENSITIVE_ORDER);
        return profiles;
    }
    
    /**
     * Get the active Profile Manager UI
     * @return the UI
     */
    public static ProfileManagerUI getProfileManagerUI() {
        // The UI is built lazily on first request and then reused.
        if (sProfileManagerUI == null) {
            // The profile manager UI creates itself with its validation manager and desktop closer.
            sProfileManagerUI = ProfileManagerUI.getOrCreateProfileManagerUI();
        }

        return sProfileManagerUI;
    }

    /**
     * Interface exposing internal class which performs operations on profiles
     * 
     * @return the internal {@link ProfileManager} implementation
     */
    public static ProfileManager getProfileManager() {
        return ProfileManager.Provider.INSTANCE.getProfileManager();
    }

    /**
     * Control code for showing the Profile Manager 
     */
    public static void showProfileManagerUI() {
        // Deferred to the Swing event thread, which is also where the UI is created on first use.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                //If visible but open in background bring to front instead of launching extra instances
                if (getProfileManagerUI().isVisible() ) {
                    getProfileManagerUI().toFront();
                } else {
                    //Open in center screen when reopened
                    getProfileManagerUI().setLocationRelativeTo(null);
                    getProfileManagerUI().setVisible(true);
                }
            }
        });
    }
    
    /**
     * Update menu to show the current list of profiles, labelling the item corresponding to the
     * current default with the default profile format
     * @param jMenu The parent menu
     */
    private static void updateDefaultProfileMenu(JMenu jMenu) {
        
        // Clearing first keeps repeated calls from duplicating entries.
        jMenu.removeAll();

        String defaultProfileName = sDefaultProfile.getDefaultProfileName();

        for (String eachProfileName : getSortedProfileNames()) {
            final String label;
            if (eachProfileName.equals(defaultProfileName)) {
                // The localized pattern receives the profile name as argument {0}.
                label = MessageFormat.format(
                    sRes.getString("HomeTab.Parallel.DefaultProfile.Label"), eachProfileName);
            } else {
                label = eachProfileName;
            }
            JMenuItem singleMenuItem = new JMenuItem(label);
            singleMenuItem.addActionListener(new ActionListener() {
                
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // This path sets the default directly, without the two confirmation steps used
                    // by the popup list items.
                    sDefaultProfile.setDefaultProfileName(eachProfileName);
                }
            });

            jMenu.add(singleMenuItem);
            // Component name is the profile name plus "MenuItem", for example "localMenuItem".
            singleMenuItem.setName(eachProfileName + "MenuItem");
        }     

    }
    
    /** 
     * @return The menu item that launches the Cluster Discovery Wizard 
     */
    private static JMenuItem getDiscoverMenuItem() {
        return new JMenuItem(createDiscoverClustersAction());
    }

    private static MJAbstractAction createDiscoverClustersAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.DiscoverClusters.MenuItem.Label")) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final DTFrame mainFrame = MLDesktop.getInstance().getMainFrame();
                DiscoverClusterWizard.launchWizard(mainFrame);
            }
        };
    }

    /**
     * Add the given title and default action to a new entry in the given popup list.
     * 
     * @param popupList {@code PopupList} to add the item to.
     * @param id Identifier of the item to add.
     * @param title Label of the item to add.
     * @param action Action to perform when the item is selected.
     */
    private static ListItem addItemToPopupList(PopupList popupList, String id, String title, final MJAbstractAction action) {

        final DefaultListModel model = (DefaultListModel) popupList.getModel();
        final ListItem item = ListItem.newItem(id, title);
        item.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        model.addElement(item);

        popupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(final ListActionEvent event) {
                // A null action makes the item inert. The action receives a null event, so any
                // action passed here must not use its event.
                if (action != null && event.getListItem().equals(item)) {
                    action.actionPerformed(null);
                }
            }
        });

        return item;
    }
    
}
