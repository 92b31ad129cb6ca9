package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileAnalyzer;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileUtils;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileNameInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileUpdateListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsDefaultProfileName;
import com.mathworks.toolbox.distcomp.ui.profile.model.SettingsProfileNamesProvider;
import com.mathworks.toolstrip.factory.TSToolSetContents.Tool;
import com.mathworks.widgets.desk.DTFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * This class is responsible for populating the portion of the "Parallel" menu
 * that deals with profiles.
 * 
 * This is split into two sub-menus, one for "local" profiles (i.e. profiles 
 * that don't open a connection to a cluster) and one for "remote" profiles
 * (ie profiles that do connect to a cluster).
 *
 * This is done as follows:
 * 
 * <ul>
 * <li> This class knows nothing about the <tt>Parallel</tt> tool set apart from
 * the <tt>Profiles</tt> menu which is passed to the constructor.
 * 
 * <li> This class knows all about profiles, and only about profiles. The
 * profile names are obtained from a <tt>SettingsProfileNamesProvider</tt>,
 * and the "default profile" from a <tt>SettingsDefaultProfileName</tt>.
 * This class will respond to changes in settings. 
 * </ul>
 */
class ProfilesMenu {

    /**
     * All menu nodes and their actions are created, removed and looked up through this factory;
     * this class never edits the tool tree directly.
     */
    private final ParallelToolSetFactory fFactory;
    private final Tool fParent;
    private final Tool fLocalGroup;
    private final Tool fClusterGroup;
    private final SettingsProfileNamesProvider fProfileNamesProvider;

    /**
     * Builds the tool name of a profile item, e.g. profile "local" gives "Profile.local". The
     * removal loops rebuild this name from each item's label, so the label must stay equal to the
     * profile name.
     */
    private static String getProfileToolName(final String name) {
        return PROFILE_TOOL_NAME_PREFIX + name;
    }

    private static final String PROFILE_TOOL_NAME_PREFIX = "Profile.";
    private static final String LOCAL_GROUP_TOOL_NAME = "LocalGroup";
    private static final String REMOTE_GROUP_TOOL_NAME = "RemoteGroup";
    
    /**
     * Factory method for safe construction of this class.
     */
    static ProfilesMenu create(final ParallelToolSetFactory factory, final Tool parent) {
        // Listeners are registered in setup(), not in the constructor, so no listener holding this
        // object exists before construction has finished.
        ProfilesMenu profilesMenu = new ProfilesMenu(factory, parent);
        profilesMenu.setup();
        return profilesMenu;
    }

    /**
     * Constructs a new {@code ProfilesMenu}, provided with a
     * {@code ParallelToolSetFactory}, which is a model object for the
     * "Parallel" ToolSet, and the {@code parent} tool, which is the
     * <tt>Profiles</tt> menu.
     */
    private ProfilesMenu(final ParallelToolSetFactory factory, final Tool parent) {

        fFactory = factory;
        fParent = parent;

        // Add the group nodes to differentiate Local profiles and Remote profiles
        fLocalGroup = factory.addGroup(parent, LOCAL_GROUP_TOOL_NAME);
        fClusterGroup = factory.addGroup(parent, REMOTE_GROUP_TOOL_NAME);
        // Each menu has its own names provider, so its listener only ever receives events from
        // this provider and from the default-name setting.
        fProfileNamesProvider = new SettingsProfileNamesProvider();        
    }

    /**
     * Sets up the profiles menu. Creates internal listeners to respond
     * to changes in the <tt>SettingsDefaultProfileName</tt>, which is a
     * complete model object for the current default profile name.
     */
    private void setup() {
        
        // One listener serves both sources: default-name changes only reselect items, while
        // name-list changes rebuild the menu.
        ProfilePropertyChangeListener listener = new ProfilePropertyChangeListener();
        SettingsDefaultProfileName.getInstance().addPropertyChangeListener(listener);
        fProfileNamesProvider.addPropertyChangeListener(listener);

        // The menu is filled after the listeners are registered, so a settings change made between
        // the two steps still triggers a rebuild.
        updateProfileMenuItems();
        
        // While a profile update runs, the wait cursor is shown and every profile item is
        // disabled; completion restores the default cursor and enables the items again.
        ProfileAnalyzer.getInstance().registerProfileUpdateListener(new ProfileUpdateListener() {
            @Override
            public void handleProfileUpdateStarted() {
                // Disable the profile selection menu items
                MLDesktop.getInstance().getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // getProfileMenuItems returns a new list, so this loop covers the items present
                // when the update started.
                for (Tool t : getProfileMenuItems()) {
                    fFactory.getAction(t).setEnabled(false);                    
                }    
            }
    
            @Override
            public void handleProfileUpdateCompleted() {
                MLDesktop.getInstance().getMainFrame().setCursor(Cursor.getDefaultCursor());
                for (Tool t : getProfileMenuItems()) {
                    fFactory.getAction(t).setEnabled(true);                    
                }
            }            
        });
    }
    
    /**
     * Events may arrive on any thread; all menu changes are posted with invokeLater so they run on
     * the event dispatch thread, in the order the events arrived.
     */
    private class ProfilePropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final PropertyChangeEvent finalEvent = evt;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {            
                    switch (finalEvent.getPropertyName()) {
                        case "DefaultProfileNameChanged" :
                            selectProfileMenuItem((String)finalEvent.getNewValue());
                            break;
                        
                        case "ProfileNameAdded" :
                        case "ProfileNameRemoved" :    
                        case "ProfileNameRenamed" :  
                        case "ProfileDescriptionChanged" :                
                            // A description change also needs a full rebuild, because the shared
                            // wrap width and every tooltip depend on all descriptions.
                            updateProfileMenuItems();
                            break;

                        default :
                            // Unknown property names are only reported when assertions are
                            // enabled; otherwise they are ignored.
                            assert false : "Unsupported property received from " +
                                           "ProfileNamesProvider: " + finalEvent.getPropertyName();
                    }
                }
            });
        }
    }
    
    /** Updates the current set of profile menu items. */
    private void updateProfileMenuItems() {

        // Every existing item in both groups is removed before the items are added again, so the
        // menu never keeps stale or duplicate entries.
        for (Tool profile: fLocalGroup.getChildren()) {
            fFactory.removeMenuItem(fLocalGroup, getProfileToolName(profile.getLabel()));
        }

        for (Tool profile: fClusterGroup.getChildren()) {
            fFactory.removeMenuItem(fClusterGroup, getProfileToolName(profile.getLabel()));
        }

        /*
         * Figure out the optimum width across all the profile descriptions
         * (for both local and cluster profiles).
         */
        final String[] profileNames = fProfileNamesProvider.getProfileNames();
        // The same wrap width is used for every tooltip. It stays 0 if every description is empty.
        int optimumTwoLineWidth = 0;
        for (String name : profileNames) {
            ProfileNameInfo info = fProfileNamesProvider.getProfileNameInfo(name);
            optimumTwoLineWidth = Math.max(optimumTwoLineWidth, 
                                           TextUtilities.optimumTwoLineWidth(info.getDescription()));
        }
        
        // Profiles that cannot be set as default get no menu item, but their descriptions still
        // count toward the wrap width computed above.
        for (String name : profileNames) {
            final ProfileNameInfo info = fProfileNamesProvider.getProfileNameInfo(name);
            if (info.supportsSetAsDefault()) {
                addProfileMenuItem(info, optimumTwoLineWidth);
            }
        }
        
        // Ensure that the correct new profile menu item is selected.
        selectProfileMenuItem(SettingsDefaultProfileName.getInstance().getDefaultProfileName());
    }

    /**
     * Add a new profile menu item. This will be a "local" or "non local" profile, 
     * depending upon whether the profile runs locally.
     */
    private void addProfileMenuItem(final ProfileNameInfo profileInfo, int wrapWidth) {
        Tool group = profileInfo.isLocalMachine() ? fLocalGroup : fClusterGroup;
        
        // The wrapped description gets a trailing newline before it is used as the tooltip.
        final String toolTipText = TextUtilities.wordWrap(profileInfo.getDescription(), wrapWidth) + "\n";
        fFactory.addMenuItem(getProfileToolName(profileInfo.getName()), 
                             profileInfo.getName(),
                             toolTipText,
                             true,
                             group,
                             createProfileAction(profileInfo.getName()));
    }

    /** Ensures the correct profile menu item is selected. */
    private void selectProfileMenuItem(final String profileName) {

        /*
         * Simply iterate over all profile menu items, and select the one
         * that is passed, deselecting the others.
         */
        for (Tool profile : getProfileMenuItems()) {
            // Every item is set or cleared, so only the item whose label equals profileName stays
            // selected. If no item matches, none is selected. profileName must not be null.
            fFactory.selectMenuItem(profile, profileName.equals(profile.getLabel()));
        }
    }
    
    /**
     * Return a list of all the Tools for the currently displayed Profiles; this is 
     * split over 2 groups, so add both sets together
     */
    private List<Tool> getProfileMenuItems() {
        // The result is a copy with the local items first; callers can iterate it while the groups
        // change.
        List<Tool> profiles = new ArrayList<Tool>(fLocalGroup.getChildren());
        profiles.addAll(fClusterGroup.getChildren());
        return profiles;
    }

    /** 
     * Creates the action associated with the menu item of the given profile.
     */
    private ProfileAction createProfileAction(final String profileName) {
        return new ProfileAction(this, profileName);
    }
    
    /** Action that performed when {@code profileName} selected or clicked. */
    private static class ProfileAction extends MJAbstractAction {
        
        private static final long serialVersionUID = 557800024988136836L;

        private final ProfilesMenu fMenu;
        private final String       fProfileName;

        /**
         * The profile name is fixed when the action is made; each rebuild creates new actions.
         */
        ProfileAction(final ProfilesMenu menu, final String profileName) {
            fMenu = menu;
            fProfileName = profileName;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Reselect the existing profile first; the new one is selected
            // through the settings listener if the default profile changes.
            fMenu.selectProfileMenuItem(
                SettingsDefaultProfileName.getInstance().getDefaultProfileName());
            
            // Attempt to set the default profile 
            if (canSetDefaultProfile(fProfileName)) {
                // The setting is changed only after both checks pass; the settings listener then
                // selects the new item.
                SettingsDefaultProfileName.getInstance().setDefaultProfileName(fProfileName);
            }
        }

        /**
         * Decides if the default profile can be set to the provided new
         * default profile name: the user must confirm the new default profile,
         * and the restart pool confirmation must allow the change.
         */
        private boolean canSetDefaultProfile(final String newDefaultProfileName) {
            final DTFrame mainFrame = MLDesktop.getInstance().getMainFrame(); 
            // The checks short-circuit: the restart-pool check runs only if the user first
            // confirmed the new default.
            return ProfileUtils.confirmSetDefaultProfile(newDefaultProfileName, mainFrame) && 
                   RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(mainFrame, 
                                                ClientSessionInfoProvider.getInstance().getSessionInfo(), 
                                                SettingsDefaultProfileName.getInstance().getDefaultProfileName(),
                                                newDefaultProfileName);
        }
    }
}
