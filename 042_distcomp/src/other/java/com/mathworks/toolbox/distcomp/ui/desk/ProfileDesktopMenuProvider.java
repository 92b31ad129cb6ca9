/*
 * Builds the cluster-profile entries of a parallel menu in two forms, a Swing JMenu and a
 * toolstrip PopupList. Both forms list the profile names from a settings-backed provider in
 * case-insensitive order and mark the current default with a localized label. Choosing a name
 * stores it as the new default. Each form also gets an entry that discovers clusters and one that
 * opens the profile manager window. That window is built on first request and kept in a static
 * field, so the launch and discover actions work on the same instance.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mwswing.MJAbstractAction;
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
import com.mathworks.widgets.login.ValidationConsumer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * This class adds cluster profile custom menus to the Parallel Menu.
 *
 */
public class ProfileDesktopMenuProvider
{
    /**
     * Both rebuild paths read the names and the default through these objects, so each rebuild
     * reflects the settings at that moment.
     */
    private static final ProfileNamesProvider sProfileNamesProvider = new SettingsProfileNamesProvider();
    private static final DefaultProfileName sDefaultProfile = new SettingsDefaultProfileName();

    /**
     * Null until getProfileManagerUI first runs; after that it always holds the same window.
     */
    private static ProfileManagerUI sProfileManagerUI;

    private static final ResourceBundle sRes =
        java.util.ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    /**
     * Appended only to PopupList descriptions; the JMenu form never uses either padding string.
     */
    private static final String DISCOVER_TRAILING_SPACE = "                       ";
    private static final String SET_DEFAULT_TRAILING_SPACE ="                ";


    private ProfileDesktopMenuProvider()
    {
        // static helper class
    }


    /**
     * Adds options for creating, editing and validating profiles, and selecting a default profile, to a Menu.
     * @param menuToPopulate the Menu to be modified
     */
    static void populate(JMenu menuToPopulate)  {
        // All three entries are built before any is added, so an exception during building leaves
        // the menu unchanged. With assertions enabled, assert false rethrows it as an
        // AssertionError; otherwise it is swallowed.
        try  {
            JMenu setDefaultProfileMenu = getSetDefaultProfileMenu();
            JMenuItem launchProfileManagerMenuItem = getLaunchProfileManagerMenuItem();
            JMenuItem discoverClustersMenuItem = getDiscoverMenuItem();

            // This order sets the visible order: the default-profile submenu, then discover, then
            // the profile manager.
            menuToPopulate.add(setDefaultProfileMenu);
            menuToPopulate.add(discoverClustersMenuItem);
            menuToPopulate.add(launchProfileManagerMenuItem);

        } catch (Exception e)  {
            assert false : e;
        }
    }

    /**
     * Adds options for creating, editing and validating profiles, and selecting a default profile, to a PopupList.
     * @param popupListToPopulate the PopupList to be modified
     */
    static void populate(PopupList popupListToPopulate)  {
        // Items appear in the order they reach the list model: the default-profile sub-list first,
        // then discover, then the profile manager.
        addSelectProfileSubMenuList(popupListToPopulate);
        final ListItem discoverCluster = addItemToPopupList(popupListToPopulate, 
                "ParallelMenu.DiscoverCluster",
                sRes.getString("HomeTab.Parallel.DiscoverClusters.Label"), 
                ListStyle.ICON_TEXT_DESCRIPTION, createDiscoverClustersAction());
        discoverCluster.getAttributes().
        setAttribute(ListItem.DESCRIPTION, sRes.getString("HomeTab.Parallel.DiscoverClusters.Description") + DISCOVER_TRAILING_SPACE);

        final ListItem launchProfileManger= addItemToPopupList(popupListToPopulate, 
                "ParallelMenu.LaunchProfileManager", 
                sRes.getString("HomeTab.Parallel.ProfileManager.Label"), 
                ListStyle.SINGLE_LINE_DESCRIPTION,
                createLaunchProfileManagerUIAction());
        launchProfileManger.getAttributes().
        setAttribute(ListItem.DESCRIPTION, sRes.getString("HomeTab.Parallel.ProfileManager.Description"));
        // Only the last item gets a separator.
        launchProfileManger.getAttributes().setAttribute(ListItem.HAS_SEPARATOR, true);
    }


    private static JMenuItem getLaunchProfileManagerMenuItem()  {
        return new JMenuItem(createLaunchProfileManagerUIAction());
    }


    private static MJAbstractAction createLaunchProfileManagerUIAction()  {
        return new MJAbstractAction(sRes.getString("ParallelMenu.ProfileManager.MenuItem.Label")) {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showProfileManagerUI();
            }
        };
    }


    /**
     * This is the only call to updateDefaultProfileMenu, so this submenu is filled once at
     * creation and not refilled when opened, unlike the PopupList sub-list.
     */
    private static JMenu getSetDefaultProfileMenu()  {
        JMenu setDefaultProfileMenu = new JMenu(sRes.getString("ParallelMenu.SetDefault.MenuItem.Label"));
        updateDefaultProfileMenu(setDefaultProfileMenu);
        return setDefaultProfileMenu;
    }

    private static void addSelectProfileSubMenuList(final PopupList popupList) {
        // Assumes the popup was built on a DefaultListModel; any other model type throws
        // ClassCastException here.
        DefaultListModel listModel = (DefaultListModel)popupList.getModel();
        final PopupList subList = new PopupList(new DefaultListModel<ListItem>());
        ListItem subMenu = ListItem.newSubList("ParallelMenu.SelectClusterProfile",
                sRes.getString("HomeTab.Parallel.SetDefault.Label"),
                null, new PopupListener() {
            public void onPopupEvent(JComponent invoker, PopupCallback callback) {
                // Refills the sub-list on each opening, so it shows the current profile names and
                // default marker.
                updateSetDefaultPopupList(subList);
                callback.show(subList);
            }
        });
        subMenu.setAttribute(ListItem.STYLE, ListStyle.ICON_TEXT_DESCRIPTION);
        subMenu.getAttributes().
        setAttribute(ListItem.DESCRIPTION, sRes.getString("HomeTab.Parallel.SetDefault.Description") + SET_DEFAULT_TRAILING_SPACE);
        listModel.addElement(subMenu);

        // The sub-list is also filled once up front, so it holds items before the first open
        // triggers the refill.
        updateSetDefaultPopupList(subList);
    }
       
    private static void updateSetDefaultPopupList(PopupList listToPopulate) {
        DefaultListModel listModel = (DefaultListModel)listToPopulate.getModel();
        // Clearing first keeps repeated opens from appending a second copy of every profile.
        listModel.removeAllElements();
        createProfileListItems(listToPopulate);
    }

    /**
     * Example: names {"beta", "Alpha", "local"} with default "local" give items "Alpha", "beta",
     * then the DefaultProfile label formatted with "local". Each item's id is "ParallelMenu." plus
     * the raw name.
     */
    private static void createProfileListItems(PopupList listToPopulate) {
        final String defaultProfileName = sDefaultProfile.getDefaultProfileName();
        for (final String eachProfileName : getSortedProfileNames())
        {
            String actionName;

            if (eachProfileName.equals(defaultProfileName))
            {
                actionName = MessageFormat.format(sRes.getString("HomeTab.Parallel.DefaultProfile.Label"), eachProfileName);
            }
            else
            {
                actionName = eachProfileName;
            }
            MJAbstractAction action = new MJAbstractAction(actionName) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Stores the captured raw name, not the display label, so the default marker
                    // never enters the settings.
                    sDefaultProfile.setDefaultProfileName(eachProfileName);
                }
            };
            addItemToPopupList(listToPopulate, 
                    "ParallelMenu." + eachProfileName,
                            actionName, ListStyle.TEXT_ONLY, action);
        }
    }


    /**
     * Arrays.asList returns a fixed-size view of the provider's array, and sorting through it
     * reorders that array in place. Example: {"b", "A", "c"} becomes A, b, c. An empty array
     * yields no menu items.
     */
    private static List<String> getSortedProfileNames() {
        List<String> profileNamesList = Arrays.asList(sProfileNamesProvider.getProfileNames());
        Collections.sort(profileNamesList, String.CASE_INSENSITIVE_ORDER);
        return profileNamesList;
    }


    /**
     * Returns the profile manager UI.
     */
    public static ProfileManagerUI getProfileManagerUI() {
        // The anonymous consumer reads sProfileManagerUI only when asked for its invoker. It
        // returns null before the assignment below and the window after it.
        if (sProfileManagerUI == null) {
            // Set up some rudimentary VC control.
            ValidationManager validationManager = new ValidationManager(
                    new ValidationConsumer()
            {

                @Override
                public boolean hasDisplay()
                {
                    return true;
                }

                @Override
                public Component getInvoker()
                {
                    return sProfileManagerUI;
                }
            });

            sProfileManagerUI = new ProfileManagerUI(getProfileManager(), validationManager);

            // Runs after the field is assigned, so any invoker lookup made during initialization
            // already sees the window.
            validationManager.initialize();
        }
        return sProfileManagerUI;
    }


    /**
     * @return the profile manager used by the profile manager UI.
     */
    public static ProfileManager getProfileManager() {
        // Delegates to the shared provider instance on every call; nothing is cached here.
        return ProfileManager.Provider.INSTANCE.getProfileManager();
    }

    /**
     * A visible window is only brought to the front. A hidden one is centered on the screen by
     * setLocationRelativeTo(null) and then shown. Each call to getProfileManagerUI creates the
     * window if it does not exist yet.
     */
    public static void showProfileManagerUI()  {
        if (getProfileManagerUI().isVisible()) {
            getProfileManagerUI().toFront();
        }
        else  {
            getProfileManagerUI().setLocationRelativeTo(null);
            getProfileManagerUI().setVisible(true);
        }
    }


    /**
     * Follows the same labeling rule as createProfileListItems but builds JMenuItems with plain
     * ActionListeners. removeAll keeps a repeat call from duplicating entries.
     */
    private static void updateDefaultProfileMenu(final JMenu setDefaultProfileMenu)  {
        setDefaultProfileMenu.removeAll();

        final String defaultProfileName = sDefaultProfile.getDefaultProfileName();

        for (final String eachProfileName : getSortedProfileNames())
        {
            String actionName;

            if (eachProfileName.equals(defaultProfileName))
            {
                actionName = MessageFormat.format(sRes.getString("HomeTab.Parallel.DefaultProfile.Label"), eachProfileName);
            }
            else
            {
                actionName = eachProfileName;
            }

            JMenuItem menuItem = new JMenuItem(actionName);

            menuItem.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    sDefaultProfile.setDefaultProfileName(eachProfileName);
                }
            });

            setDefaultProfileMenu.add(menuItem);
        }
    }


    private static JMenuItem getDiscoverMenuItem() {
        return new JMenuItem(createDiscoverClustersAction());
    }

    private static MJAbstractAction createDiscoverClustersAction() {
        return new MJAbstractAction(sRes.getString("ParallelMenu.DiscoverClusters.MenuItem.Label")) {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Creates the profile manager window if needed, then opens its discovery dialog.
                getProfileManagerUI().showDiscoverClusterDialog();
            }
        };
    }

    /**
     * Adds an item to the list.
     * @param populatingList the PopupList to populate
     * @param id the id of the list item.
     * @param listItemTitle the title for this List item
     * @param style the style of the list item.
     * @param action action to call when the item is selected.
     * @return the ListItem added to the menu.
     */
    private static ListItem addItemToPopupList(
            PopupList populatingList,
            final String id,
            String listItemTitle,
            ListStyle style,
            final MJAbstractAction action) {

        // Each item registers its own listener on the whole list. That listener hears every
        // selection but runs its action only when the selected item equals its own. The action
        // receives a null event, and an item with a null action is still added but does nothing.
        DefaultListModel listModel = (DefaultListModel)populatingList.getModel();
        final ListItem listItem = ListItem.newItem(id, listItemTitle);
        listItem.setAttribute(ListItem.STYLE, style);
        listModel.addElement(listItem);

        populatingList.addListActionListener(new ListActionListener() {
            public void listItemSelected(ListActionEvent e) {
                if (action != null && e.getListItem().equals(listItem)) {
                    action.actionPerformed(null);
                }
            }
        });

        return listItem;
    }
}
