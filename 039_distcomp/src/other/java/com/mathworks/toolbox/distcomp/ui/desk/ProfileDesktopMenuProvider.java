/*
 * Builds the desktop's parallel menu entries and toolstrip popup-list items for choosing the
 * default cluster profile, discovering clusters and opening the profile manager window. Profile
 * names come from one shared names provider and the default from one shared default-profile
 * object, both created once in the static initializer, and every label comes from one shared
 * resource bundle. Each popup-list item goes through addItemToPopupList, which adds it to the list
 * model and registers a listener that runs the item's action when that item is selected. The
 * profile manager window is created on first request and then reused, and showProfileManagerUI
 * defers showing it to the Swing event thread.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.login.ValidationConsumer;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileManagerUI;
import com.mathworks.toolbox.distcomp.ui.profile.model.DefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileNamesProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsProfileNamesProvider;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.widgets.desk.DTWindowCloser;

import java.awt.Component;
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
 * Provider for profile desktop menu items and actions.
 * Builds the default profile and discover cluster menus.
 * Provides access to the profile manager.
 */
public class ProfileDesktopMenuProvider {

    /**
     * Source of the profile names listed in both the menu and the popup list;
     * getSortedProfileNames reads and sorts them again on each call.
     */
    private static final ProfileNamesProvider sProfileNamesProvider;
    /**
     * Holds the current default profile: it is read to mark or label the current entry, written
     * when an entry is chosen, and it is where the change listeners below are registered.
     */
    private static final DefaultProfileName sDefaultProfile;
    private static final ResourceBundle sRes;
    /**
     * Not final because getProfileManagerUI creates it on first call and reuses it afterwards.
     */
    private static ProfileManagerUI sProfileManagerUI;
    
    static {
        sProfileNamesProvider = new SettingsProfileNamesProvider();
        sDefaultProfile = new SettingsDefaultProfileName();
        sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    }

    /**
     * Not instantiable; every member is static.
     */
    private ProfileDesktopMenuProvider() {
    }
    
    /**
     * Add a change listener that will be notified when the default profile name changes.
     */
    public static void addDefaultProfileNameChangeListener(final PropertyChangeListener defaultProfileNameChangeListener) {
        // Registers under the property name "DefaultProfileNameChanged" only.
        sDefaultProfile.addPropertyChangeListener("DefaultProfileNameChanged",
                                                  defaultProfileNameChangeListener);
    }

    /**
     * Remove a change listener that will be notified when the default profile name changes.
     */
    public static void removeDefaultProfileNameChangeListener(final PropertyChangeListener defaultProfileNameChangeListener) {
        // Removal takes the listener alone, without the property name used when adding.
        sDefaultProfile.removePropertyChangeListener(defaultProfileNameChangeListener);
    }
    
    static String getDefaultProfileName() {
        return sDefaultProfile.getDefaultProfileName();
    }

    /**
     * Appends the set-default submenu, the discover item and the profile-manager item, in that
     * order. All three are built before any is added, so an exception while building leaves the
     * menu unchanged.
     */
    static void populate(final JMenu menu) {
        try {
            final JMenu defaultProfileMenu = getSetDefaultProfileMenu();
            final JMenuItem launchProfileManagerMenuItem = getLaunchProfileManagerMenuItem();
            final JMenuItem discoverMenuItem = getDiscoverMenuItem();
            menu.add(defaultProfileMenu);
            menu.add(discoverMenuItem);
            menu.add(launchProfileManagerMenuItem);
        } catch (Exception e) {
            // Should never get here
            assert (false) : e;
        }
    }

    /**
     * Adds a text-only item that opens the profile manager window when selected, and returns the
     * item to the caller.
     */
    static ListItem addProfileManagerListItem(final PopupList popupList) {
        return addItemToPopupList(popupList,
                                  "ParallelMenu.LaunchProfileManager",
                                  sRes.getString("HomeTab.Parallel.ProfileManager.Label"),
                                  createLaunchProfileManagerUIAction());
    }

    /**
     * Works like addProfileManagerListItem, but the item launches the discover-cluster wizard.
     */
    static ListItem addDiscoverClusterListItem(final PopupList popupList) {
        return addItemToPopupList(popupList,
                                  "ParallelMenu.DiscoverCluster",
                                  sRes.getString("HomeTab.Parallel.DiscoverClusters.Label"),
                                  createDiscoverClustersAction());
    }

    private static JMenuItem getLaunchProfileManagerMenuItem() {
        return new JMenuItem(createLaunchProfileManagerUIAction());
    }

    /**
     * The menu item and the popup item each get their own instance of this action; it only calls
     * showProfileManagerUI, which does the work on the event thread.
     */
    private static MJAbstractAction createLaunchProfileManagerUIAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.ProfileManager.MenuItem.Label")) {
            public void actionPerformed(final ActionEvent e) {
                showProfileManagerUI();
            }
        };
    }

    /**
     * The submenu is filled once, here, from the profile names and default at the time of the
     * call; updateDefaultProfileMenu is called from nowhere else, so nothing refills it later.
     */
    private static JMenu getSetDefaultProfileMenu() {
        final JMenu result = new JMenu(sRes.getString("ParallelMenu.SetDefault.MenuItem.Label"));
        result.setName("SetDefaultProfileMenu");
        updateDefaultProfileMenu(result);
        return result;
    }
    
    /**
     * Adds a text-only entry that opens a sublist of profiles. The sublist is filled now and again
     * each time the entry's popup opens, so the names and the checked default match the state at
     * opening time; callback.show then displays it. The cast requires the list's model to be a
     * DefaultListModel.
     */
    static ListItem addCurrentClusterListItem(final PopupList popupList) {
        final DefaultListModel model = (DefaultListModel) popupList.getModel();
        final PopupList subList = new PopupList(new DefaultListModel());
        final ListItem current = ListItem.newSubList("ParallelMenu.SelectClusterProfile",
                                                     sRes.getString("HomeTab.Parallel.SetDefault.Label"),
                                                     null,
                                                     new PopupListener() {
                                                         public void onPopupEvent(final JComponent component, final PopupCallback callback) {
                                                             updateSetDefaultPopupList(subList);
                                                             callback.show(subList);
                                                         }});
        current.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        model.addElement(current);
        updateSetDefaultPopupList(subList);
        return current;
    }
    
    /**
     * Clearing first stops entries from piling up across openings, since createProfileListItems
     * only appends.
     */
    private static void updateSetDefaultPopupList(final PopupList list) {
        ((DefaultListModel) list.getModel()).removeAllElements();
        createProfileListItems(list);
    }
    
    /**
     * Adds one checkbox item per profile in case-insensitive order, with only the entry equal to
     * the current default checked; for example names "b", "A", "c" with default "c" give A, b, c
     * with c checked. Choosing an entry reads the default again at click time, asks
     * RestartPoolConfirmationDialog whether the change is acceptable for the current session, and
     * sets the new default only if it agrees.
     */
    private static void createProfileListItems(final PopupList list) {
        final String currentProfile = sDefaultProfile.getDefaultProfileName();
        for (final String eachProfileName : getSortedProfileNames()) {
            final MJAbstractAction action = new MJAbstractAction(eachProfileName) {
                public void actionPerformed(final ActionEvent e) {

                    if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(
                            MLDesktop.getInstance().getMainFrame(),
                            ClientSessionInfoProvider.getInstance().getSessionInfo(),
                            sDefaultProfile.getDefaultProfileName(),
                            eachProfileName)) {
                        sDefaultProfile.setDefaultProfileName(eachProfileName);
                    }
                }
            };

            // The id is "ParallelMenu." plus the profile name, so two profiles with the same name
            // would get the same id.
            final ListItem item = addItemToPopupList(list, "ParallelMenu." + eachProfileName, eachProfileName, action);
            item.setAttribute(ListItem.HAS_CHECKBOX, true);
            item.setAttribute(ListItem.CHECKVALUE_STATE, eachProfileName.equals(currentProfile));
        }
    }

    /**
     * Sorts case-insensitively, so "beta", "Alpha", "gamma" become Alpha, beta, gamma.
     * Arrays.asList wraps the returned array without copying it, so the sort also reorders that
     * array.
     */
    @SuppressWarnings("unchecked")
    private static List<String> getSortedProfileNames() {
        final List<String> profileNames = Arrays.asList(sProfileNamesProvider.getProfileNames());
        Collections.sort(profileNames, String.CASE_INSENSITIVE_ORDER);
        return profileNames;
    }

    /**
     * Builds the window on the first call only. The validation consumer reports that a display
     * exists and returns the window as its invoker; getInvoker returns null until the assignment
     * below and the window from then on, and initialize() runs only after that assignment. A
     * desktop window closer is registered once; it never blocks closing and hides the window if it
     * is still displayable.
     */
    public static ProfileManagerUI getProfileManagerUI() {
        if (sProfileManagerUI == null) {
            final ValidationManager validationManager =
                new ValidationManager(new ValidationConsumer() {
                    public boolean hasDisplay() {
                        return true;
                    }
                    public Component getInvoker() {
                        return sProfileManagerUI;
                    }
                });
            sProfileManagerUI =
                new ProfileManagerUI(getProfileManager(),
                                     validationManager,
                                     ClientSessionInfoProvider.getInstance());

            MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
                    public boolean canClose() {
                        return true;
                    }
                    public void close() {
                        if (sProfileManagerUI.isDisplayable()) {
                            sProfileManagerUI.setVisible(false);
                        }
                    }
                });
            validationManager.initialize();
        }
        return sProfileManagerUI;
    }

    /**
     * Delegates to the shared ProfileManager provider on every call; nothing is cached here.
     */
    public static ProfileManager getProfileManager() {
        return ProfileManager.Provider.INSTANCE.getProfileManager();
    }

    /**
     * Queued on the Swing event thread. A window that is already visible is brought to the front;
     * otherwise it is centred on screen by setLocationRelativeTo(null) and shown. The first run
     * also creates the window through getProfileManagerUI.
     */
    public static void showProfileManagerUI() {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getProfileManagerUI().isVisible()) {
                        getProfileManagerUI().toFront();
                    } else {
                        getProfileManagerUI().setLocationRelativeTo(null);
                        getProfileManagerUI().setVisible(true);
                    }
                }
            });
    }

    /**
     * Clears and rebuilds the submenu with one item per profile in case-insensitive order; the
     * label of the current default is formatted with the "HomeTab.Parallel.DefaultProfile.Label"
     * pattern. Unlike the popup list, choosing an item here sets the default directly, with no
     * restart confirmation.
     */
    private static void updateDefaultProfileMenu(final JMenu menu) {
        menu.removeAll();
        final String currentProfile = sDefaultProfile.getDefaultProfileName();
        for (final String eachProfileName : getSortedProfileNames()) {
            final String profileName =
                eachProfileName.equals(currentProfile) ?
                    MessageFormat.format(sRes.getString("HomeTab.Parallel.DefaultProfile.Label"), eachProfileName) :
                    eachProfileName;
            final JMenuItem item = new JMenuItem(profileName);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                        sDefaultProfile.setDefaultProfileName(eachProfileName);
                }
            });
            menu.add(item);
            // The component name uses the plain profile name plus "MenuItem", so it stays the same
            // whether or not the label is decorated as the default.
            item.setName(eachProfileName + "MenuItem");
        }
    }
    
    private static JMenuItem getDiscoverMenuItem() {
        return new JMenuItem(createDiscoverClustersAction());
    }
    
    /**
     * Opens the discover-cluster wizard with the desktop's main frame as parent.
     */
    private static MJAbstractAction createDiscoverClustersAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.DiscoverClusters.MenuItem.Label")) {
                public void actionPerformed(final ActionEvent e) {
                        DiscoverClusterWizard.launchWizard(MLDesktop.getInstance().getMainFrame());
                }
            };
    }
    
    /**
     * Adds a text-only item with the given id and label to the list's model, which must be a
     * DefaultListModel or the cast fails. Each item adds its own listener to the whole list, so
     * every selection passes through all of them and only the listener whose item equals the
     * selected one runs its action. The action receives a null event, so actions used here must
     * not read it. A null action gives an item that does nothing when selected.
     */
    private static ListItem addItemToPopupList(final PopupList popupList,
                                               final String id,
                                               final String label,
                                               final MJAbstractAction action) {
        final DefaultListModel model = (DefaultListModel) popupList.getModel();
        final ListItem item = ListItem.newItem(id, label);
        item.setAttribute(ListItem.STYLE, ListStyle.TEXT_ONLY);
        model.addElement(item);
        popupList.addListActionListener(new ListActionListener() {
            public void listItemSelected(final ListActionEvent event) {
                if (action != null && event.getListItem().equals(item)) {
                    action.actionPerformed(null);
                }
            }
        });
        return item;
    }
}
