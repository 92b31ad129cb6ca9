package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.ui.desk.ClientSessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.desk.ConnectivityCheckerUI;
import com.mathworks.toolbox.distcomp.ui.desk.RestartPoolConfirmationDialog;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileUpdateListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationSuite;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * <p>
 * Supplies actions within the Profile Manager.
 * </p>
 */
final class ActionProvider {

    // The Profile Manager
    private final ProfileManagerUI fProfileManagerUI;

    // The Edit action.
    private MJAbstractAction fEditAction;
    // The Delete action.
    private MJAbstractAction fDeleteAction;
    // The Duplicate action.
    private MJAbstractAction fDuplicateAction;
    // The Validate action.
    private ValidateAction   fValidateAction;

    // File extension filter constants
    private static final String SETTINGS_FILE_PATTERN = "*.settings";
    /**
     * The only pattern shared by import and both export dialogs. PROFILE_FILE_EXTENSION files
     * match it.
     */
    private static final String MLSETTINGS_FILE_PATTERN = "*.mlsettings";
    // Accepts profiles saved in a .conf file
    private static final String CONF_FILE_PATTERN = "*.conf"; //$NON-NLS-1$
    // Accepts profiles saved in a .json file
    private static final String JSON_FILE_PATTERN = "*.json"; //$NON-NLS-1$
    private static final String CONFIGURATIONS_FILE_PATTERN = "*.mat";

    /**
     * Default file name proposed by the Export All dialog.
     */
    private static final String DEFAULT_ALL_PROFILE_EXPORT_FILE = "AllProfiles.mlsettings";

    // File extension constants
    protected static final String PROFILE_FILE_EXTENSION = ".mlsettings";

    // Preference key of the optional delete profile confirmation
    static final String WARN_DELETE_PROFILE = "PCT_DeleteProfile"; //$NON-NLS-1$

    // Message resources
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    ActionProvider(final ProfileManagerUI profileManagerUI) {
        // Must be assigned before the create calls below, because every one of them reads
        // fProfileManagerUI to reach the navigation selection.
        fProfileManagerUI = profileManagerUI;
        // Each create call registers its own listener on the shared navigation selection. Edit is
        // created first so fEditAction is set before setupEnableActionWhenSelected compares
        // against it.
        createEditAction();
        createDeleteAction();
        createDuplicateAction();
        createValidateAction();
    }

    /**
     * Create a {@link MJAbstractAction} that sets the default profile.
     */
    MJAbstractAction createSetDefaultProfile(final Component parent) {

        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        // parent is captured here and used as the owner of the confirmation dialog.
        final MJAbstractAction defaultProfileAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.SetDefaultAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                // Assumes a non-null selection. The action is enabled only when a non-default
                // profile is selected.
                final String profileName = navigationPanelSelection.getSelection().getName();
                // Confirm default profile change.
                if (ProfileUtils.confirmSetDefaultProfile(profileName, parent)) {
                    // Check that changing the default profile wouldn't interrupt any pre-existing work
                    // in a pool that's currently running.
                    if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(
                                    fProfileManagerUI,
                                    fProfileManagerUI.getSessionInfoProvider().getSessionInfo(),
                                    fProfileManagerUI.getProfileManager().getDefaultProfileName(),
                                    profileName)) {
                        // Reached only when the user confirmed and the running-pool check allowed
                        // the change.
                        fProfileManagerUI.getProfileManager().setDefaultProfileName(profileName);
                    }
                }
            }
        };

        // Mutable flag shared by the selection listener and the update listener below. Anonymous
        // classes can only capture effectively final locals, so the state lives inside this
        // holder.
        final AtomicBoolean isProfileBeingUpdated = new AtomicBoolean(false);
        // Initial state assumes no profile update is in progress when the action is created.
        setActionEnabledIfNotDefaultProfile(defaultProfileAction, navigationPanelSelection.getSelection(), false);
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> arg0) {
                // Passes the live flag so that a selection change during a profile update cannot
                // re-enable the action before the update completes.
                setActionEnabledIfNotDefaultProfile(defaultProfileAction, arg0.getNewSelection(), isProfileBeingUpdated.get());
            }
        });

        final ProfileUpdateListener profileUpdateListener = new ProfileUpdateListener() {
            @Override
            public void handleProfileUpdateStarted() {
                // The flag is raised before disabling, so a selection change arriving in between
                // still sees the update as running.
                isProfileBeingUpdated.set(true);
                defaultProfileAction.setEnabled(false);
            }

            @Override
            public void handleProfileUpdateCompleted() {
                // The enabled state is recomputed with false rather than the flag, because the
                // flag is still true at this point and would keep the action disabled. The flag is
                // cleared only afterwards.
                setActionEnabledIfNotDefaultProfile(defaultProfileAction, navigationPanelSelection.getSelection(), false);
                isProfileBeingUpdated.set(false);
            }
        };

        // Registered on the shared ProfileAnalyzer instance, so updates started anywhere toggle
        // this action.
        ProfileAnalyzer.getInstance().registerProfileUpdateListener(profileUpdateListener);

        return defaultProfileAction;

    }

    /**
     * Get the duplicate action.
     */
    MJAbstractAction getDuplicateAction() {
        return fDuplicateAction;
    }
    /**
     * Create the conditionally enabled Duplicate {@link MJAbstractAction}.
     */
    private void createDuplicateAction() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        fDuplicateAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.DuplicateAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                // Disabled immediately so a second click cannot start another clone. It is
                // re-enabled only by the next selection change, through the listener below.
                fDuplicateAction.setEnabled(false);
                // Assumes a non-null selection. The action is enabled only for a selected copyable
                // profile.
                final String profileName = navigationPanelSelection.getSelection().getName();
                fProfileManagerUI.getProfileManager().cloneProfile(profileName);
            }
        };
        // Sets the initial state from the current selection, since the listener only fires on
        // later changes.
        setActionEnabledIfProfileCopyable(fDuplicateAction, navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> arg0) {
                setActionEnabledIfProfileCopyable(fDuplicateAction, arg0.getNewSelection());
            }
        });
    }

    /**
     * Get the delete action.
     */
    MJAbstractAction getDeleteAction() {
        return fDeleteAction;
    }
    /**
     * Create the conditionally enabled Delete {@link MJAbstractAction}.
     */
    private void createDeleteAction() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        fDeleteAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.DeleteAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                // Assumes a non-null selection. Delete is enabled only for a selected non-factory
                // profile.
                final String profileName = navigationPanelSelection.getSelection().getName();
                final String confirmMsg = MessageFormat.format(sRes.getString("ProfileManager.DeleteConfirmDialog.Message"), profileName);
                final int confirmAnswer = Dialogs.showOptionalConfirmDialog(fProfileManagerUI,
                                                                            confirmMsg,
                                                                            sRes.getString("ProfileManager.DeleteConfirmDialog.Title"),
                                                                            JOptionPane.YES_NO_OPTION,
                                                                            JOptionPane.WARNING_MESSAGE,
                                                                            WARN_DELETE_PROFILE,
                                                                            JOptionPane.OK_OPTION,
                                                                            true);

                // A "Yes" answer in this YES_NO dialog is 0, the same value as OK_OPTION, so it
                // passes. The OK_OPTION argument above is the answer paired with the
                // WARN_DELETE_PROFILE preference.
                if (confirmAnswer == JOptionPane.OK_OPTION) {
                    // Disable the delete action while the profile is being removed.
                    fDeleteAction.setEnabled(false);
                    // Deleting changes the selection, and the listener below then recomputes the
                    // enabled state from the new selection.
                    fProfileManagerUI.getProfileManager().removeProfile(profileName);
                }
            }
        };
        // Sets the initial state from the current selection, since the listener only fires on
        // later changes.
        setActionEnabledIfNotFactoryProfile(fDeleteAction, navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> arg0) {
                setActionEnabledIfNotFactoryProfile(fDeleteAction, arg0.getNewSelection());
            }
        });
    }

    /**
     * Get the edit action.
     */
    public MJAbstractAction getEditAction() {
        return fEditAction;
    }

    /**
     * Create the Edit {@link MJAbstractAction}.
     */
    private MJAbstractAction createEditAction() {
        fEditAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.EditAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                fProfileManagerUI.editSelection();
            }
        };
        setupEnableActionWhenSelected(fEditAction);
        return fEditAction;
    }

    /**
     * Create a conditionally enabled Rename {@link MJAbstractAction}.
     */
    MJAbstractAction createRename() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction renameAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.RenameAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                // Skip the editor dialog and put the cursor directly into the name cell for renaming.
                fProfileManagerUI.getProfilesTablePanel().editSelectedCell();
            }
        };
        // Rename follows the same non-factory rule as Delete.
        setActionEnabledIfNotFactoryProfile(renameAction, navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> arg0) {
                setActionEnabledIfNotFactoryProfile(renameAction, arg0.getNewSelection());
            }
        });
        return renameAction;
    }

    /**
     * The inner class "ValidateAction" is used for validating the current
     * selection with the Profile Manager's validation manager.
     */
    class ValidateAction extends MJAbstractAction {

        // The current selection in the navigation panel.
        private final Selection<Profile> fNavigationPanelSelection;

        // The suite of validation stages to be executed as part of the currently selected action.
        private ValidationSuite fValidationSuite;

        // If the user has confirmed to start the current validation action. The value of this
        // field is valid only after the actionPerformed method has executed
        private boolean fConfirmedToStart;

        /**
         * Constructor for the ValidateAction class.
         */
        ValidateAction() {
            // A null suite means actionPerformed falls back to the suite of the currently selected
            // profile.
            this(null);
        }

        /**
         * Constructor for the ValidateAction class.
         */
        ValidateAction(final ValidationSuite newValidationSuite) {
            super(sRes.getString("ProfileManager.ValidateAction"));
            // Captured once; this instance always validates whatever this selection object holds
            // when performed.
            fNavigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
            fValidationSuite = newValidationSuite;
        }

        /**
         * Actually perform the action.
         */
        public void actionPerformed(final ActionEvent anEvent) {
            // Starts as confirmed; only the cancelled pool dialog below clears it. Callers read
            // isConfirmedToStart() after this method returns, so every path must leave it set.
            fConfirmedToStart = true;

            final Profile curSelection = fNavigationPanelSelection.getSelection();

            // If no ValidationSuite has been provided to us, get the one the current profile wants.
            final ValidationSuite currentValidationSuite = (fValidationSuite != null) ? fValidationSuite
                : curSelection.getValidationSuite();

            final SessionInfo parallelSessionInfo = ClientSessionInfoProvider.getInstance().getSessionInfo();

            // If the suite runs a pool stage while a parallel pool is active, ask the user to confirm.
            if (currentValidationSuite.isGoingToRunPoolStage() &&
                    parallelSessionInfo.isActive()) {
                final int choice = MJOptionPane.showConfirmDialog(
                    fProfileManagerUI,
                    sRes.getString("ValidatePoolDialog.Label"),
                    sRes.getString("ValidatePoolDialog.Title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
                // JOptionPane.YES_OPTION and OK_OPTION are both 0, so a "Yes" answer passes this
                // check. "No" or any other answer cancels the validation and reports it as not
                // confirmed.
                if (choice != JOptionPane.OK_OPTION) {
                    fConfirmedToStart = false;
                    return;
                }
            }

            if (fConfirmedToStart) {
                fProfileManagerUI.getValidationManager().validate(curSelection, currentValidationSuite);
            }
        }

        /**
         * Returns if the user has confirmed to start the current validation.
         *
         * @return if the user has confirmed to start the current validation. The value of this
         *         method is valid only after the actionPerformed method has executed
         */
        public boolean isConfirmedToStart() {
            return fConfirmedToStart;
        }
    }

    /**
     * Create a conditionally enabled Validate {@link MJAbstractAction}.
     */
    private void createValidateAction() {
        // The shared instance has no fixed suite, and its enabling follows the selection like
        // Edit.
        fValidateAction = new ValidateAction();
        setupEnableActionWhenSelected(fValidateAction);


    }

    /**
     * Get the validate action for a given validation suite.
     *
     * @param newVs suite of validation stages to be executed
     *
     * @return ValidateAction
     */
    public ValidateAction getValidateAction(final ValidationSuite newVs) {
        // Each call builds a fresh action with no selection-driven enabling. The caller must read
        // isConfirmedToStart() on the same instance it performed.
        return new ValidateAction(newVs);
    }

    /**
     * Get the validate action.
     *
     * @return ValidateAction
     */
    public ValidateAction getValidateAction() {
        return fValidateAction;
    }

    /**
     * Create a conditionally enabled {@link MJAbstractAction}.
     */
    MJAbstractAction createDiscoverCluster() {
        final MJAbstractAction discoverClusterAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.Toolstrip.DiscoverClustersAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                DiscoverClusterWizard.launchWizard(fProfileManagerUI);
            }
        };
        // Stays disabled until the profile manager reports it is initialized.
        setupEnabledActionWhenProfileManagerInitialized(discoverClusterAction);
        return discoverClusterAction;
    }

    /**
     * Create an {@link MJAbstractAction} which imports all profiles using an
     * {@link MJFileChooserPerPlatform}.
     * 
     * @param parent the parent of the {@link MJFileChooserPerPlatform}.
     */
    MJAbstractAction createImport(final Component parent) {
        final MJAbstractAction importAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.ImportAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                final MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
                fc.setDialogTitle(ActionProvider.sRes.getString("ProfileManager.ImportDialog.Title"));

                // Add one filter which accepts "*.settings", "*.mlsettings", "*.conf" or "*.json" files and
                // one which accepts "*.mat" files.
                fc.addChoosableFileFilter(new FilePatternFilter() {

                    @Override
                    public String getDescription() {
                        return ActionProvider.sRes.getString("ProfileManager.Import.ProfileFile.Description");
                    }

                    @Override
                    public String[] getPatterns() {
                        String[] filterPatterns = { SETTINGS_FILE_PATTERN, MLSETTINGS_FILE_PATTERN, CONF_FILE_PATTERN, JSON_FILE_PATTERN };
                        return filterPatterns;
                    }
                });
                fc.addChoosableFileFilter(new FilePatternFilter() {
                    @Override
                    public String getDescription() {
                        return ActionProvider.sRes.getString("ProfileManager.ConfigurationFile.Description");
                    }

                    @Override
                    public String[] getPatterns() {
                        return new String[] { CONFIGURATIONS_FILE_PATTERN };
                    }
                });
                // The dialog's return value is ignored; the outcome is read back through
                // getState().
                fc.showOpenDialog(parent);
                if (fc.getState() == JFileChooser.APPROVE_OPTION) {
                    final File file = fc.getSelectedFile();
                    // A null check covers an approval that yields no selected file.
                    if (file != null) {
                        // Whichever filter was active, the chosen path is handed to
                        // importAllProfiles; the filters only narrow what the chooser lists.
                        fProfileManagerUI.getProfileManager().importAllProfiles(file.getAbsolutePath());
                    }
                }
            }
        };
        return importAction;
    }

    /**
     * Create an {@link MJAbstractAction} which exports the current profile to a
     * {@link File} chosen using an {@link MJFileChooserPerPlatform}.
     * 
     * @param parent the parent of the {@link MJFileChooserPerPlatform}.
     */
    MJAbstractAction createExportAction(final Component parent) {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction exportAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.ExportAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                final MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
                fc.setDialogTitle(ActionProvider.sRes.getString("ProfileManager.ExportDialog.Title"));

                // Add one filter which accepts "*.mlsettings" files.
                fc.addChoosableFileFilter(new FilePatternFilter() {

                    @Override
                    public String getDescription() {
                        return ActionProvider.sRes.getString("ProfileManager.Export.ProfileFile.Description");
                    }

                    @Override
                    public String[] getPatterns() {
                        String[] filterPatterns = { MLSETTINGS_FILE_PATTERN };
                        return filterPatterns;
                    }
                });

                // Read before the save dialog opens; this name is what gets exported, whatever
                // file name the user types.
                final String profileName = navigationPanelSelection.getSelection().getName();

                // For a profile named "local" the chooser proposes "local.mlsettings", a relative
                // name with no directory.
                final String proposedPath = profileName + PROFILE_FILE_EXTENSION;
                fc.setSelectedFile(new File(proposedPath));

                fc.showSaveDialog(parent);
                if (fc.getState() == JFileChooser.APPROVE_OPTION) {
                    final File file = fc.getSelectedFile();
                    if (file != null) {
                        // An absolute path is passed, so the export does not depend on the
                        // manager's working directory.
                        fProfileManagerUI.getProfileManager().exportProfile(profileName, file.getAbsolutePath());
                    }
                }
            }

        };
        // Sets the initial state from the current selection, since the listener only fires on
        // later changes.
        setActionEnabledIfProfileExportable(exportAction, navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> arg0) {
                setActionEnabledIfProfileExportable(exportAction, arg0.getNewSelection());
            }
        });
        return exportAction;
    }

    /**
     * Create an {@link MJAbstractAction} which exports all the profiles to a {@link File} chosen
     * using an {@link MJFileChooserPerPlatform}.
     * 
     * @param parent the parent of the {@link MJFileChooserPerPlatform}.
     */
    MJAbstractAction createExportAllAction(final JComponent parent) {
        final MJAbstractAction exportAllAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.ExportAllAction")) {
            public void actionPerformed(final ActionEvent arg0) {
                final MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
                fc.setDialogTitle(ActionProvider.sRes.getString("ProfileManager.ExportDialog.Title"));

                // Add one filter which accepts "*.mlsettings" files.
                fc.addChoosableFileFilter(new FilePatternFilter() {

                    @Override
                    public String getDescription() {
                        return ActionProvider.sRes.getString("ProfileManager.Export.ProfileFile.Description");
                    }

                    @Override
                    public String[] getPatterns() {
                        String[] filterPatterns = { MLSETTINGS_FILE_PATTERN };
                        return filterPatterns;
                    }
                });

                // The chooser proposes "AllProfiles.mlsettings" with no directory.
                final String proposedPath = DEFAULT_ALL_PROFILE_EXPORT_FILE;
                fc.setSelectedFile(new File(proposedPath));

                fc.showSaveDialog(parent);
                if (fc.getState() == JFileChooser.APPROVE_OPTION) {
                    final File file = fc.getSelectedFile();
                    if (file != null) {
                        fProfileManagerUI.getProfileManager().exportAllProfiles(file.getAbsolutePath());
                    }
                }
            }
        };
        // Export All is enabled only while some profile is selected, although it exports every
        // profile.
        setupEnableActionWhenSelected(exportAllAction);

        return exportAllAction;
    }

    // Toolstrip actions

    /**
     * Create an {@link MJAbstractAction} which creates a new Cloud Cluster.
     */
    MJAbstractAction createNewCloudClusterAction() {
        final MJAbstractAction createCloudClusterAction = new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.Toolstrip.CreateCloudCluster"), ParallelIcon.CREATE_CLOUD_CLUSTER.getIcon()) {
            public void actionPerformed(final ActionEvent e) {
                // Wait cursor and disabling stay in effect until the Runnable passed below runs.
                // That callback is the only place here that restores the default cursor and
                // re-enables the action.
                getFrame(e).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                setEnabled(false);
                ProfileManagerUI.getProfileManagerUI().createCloudCluster(new Runnable() {

                    @Override
                    public void run() {
                        // getFrame is called again with the same event, so the cursor is reset on
                        // the frame that showed the wait cursor.
                        getFrame(e).setCursor(Cursor.getDefaultCursor());
                        setEnabled(true);
                    }
                });
            }
        };
        // Stays disabled until the profile manager reports it is initialized.
        setupEnabledActionWhenProfileManagerInitialized(createCloudClusterAction);
        return createCloudClusterAction;
    }

    /**
     * Create an {@link MJAbstractAction} which opens the connectivity checker tool.
     */
    MJAbstractAction createCheckCloudConnectionAction() {
        return new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.Toolstrip.ConnectivityChecker"), ParallelIcon.CHECK_CLOUD_CONNECTION.getIcon()) {
            public void actionPerformed(final ActionEvent arg0) {
                ConnectivityCheckerUI.show();
            }
        };
    }

    /**
     * Create an {@link MJAbstractAction} which opens the Cloud Center tool.
     */
    MJAbstractAction createCloudCenterAction() {
        return new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.Toolstrip.CloudCenter"), ParallelIcon.CLOUD_CENTER.getIcon()) {
            public void actionPerformed(final ActionEvent arg0) {
                ProfileManagerUI.getProfileManagerUI().openCloudCenter();
            }
        };
    }

    /**
     * Create an {@link MJAbstractAction} which opens the Manage Usage tool.
     */
    MJAbstractAction createManageUsageAction() {
        return new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.Toolstrip.LicenseCenter"), ParallelIcon.MANAGE_USAGE.getIcon()) {
            public void actionPerformed(final ActionEvent arg0) {
                ProfileManagerUI.getProfileManagerUI().openLicenseCenter();
            }
        };
    }

    /**
     * Create an {@link MJAbstractAction} which opens the Profile Manager Help.
     */
    MJAbstractAction createHelpAction() {
        return new MJAbstractAction(ActionProvider.sRes.getString("ProfileManager.Toolstrip.HelpAction"), ParallelIcon.HELP.getIcon()) {
            public void actionPerformed(final ActionEvent arg0) {
                ProfileUtils.showProfileManagerHelp();
            }
        };
    }

    // Private utility methods

    /**
     * Set up enabling the given action when something in the {@link ProfilesTablePanel} is selected.
     */
    private void setupEnableActionWhenSelected(final MJAbstractAction action) {
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        // The initial state only checks for a selection. The corruption check for Edit is applied
        // only on later selection changes.
        action.setEnabled(navigationPanelSelection.getSelection() != null);
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> arg0) {
                final Profile newSelection = arg0.getNewSelection();
                // A null new selection always disables, whatever the action.
                if (newSelection == null) {
                    // If nothing has been selected, then this action should not be enabled.
                    action.setEnabled(false);
                } else if (action == fEditAction) {
                    // for edit action, if it's corrupt disable it
                    action.setEnabled(!(fProfileManagerUI.getProfileManager().isProfileCorrupt(newSelection)));
                } else {
                    action.setEnabled(true);
                }
            }
        });
    }

    /**
     * Set the action to be enabled only if the current profile is not the default profile. Also, if
     * the PM is validating or verifying the profile, then disable the action.
     */
    private void setActionEnabledIfNotDefaultProfile(final MJAbstractAction action, final Profile profile,
                                                     final boolean isProfileBeingUpdated) {
        // Checks run in order, and evaluation short-circuits. The update flag and null test come
        // first, so equals and the ProfileInfo construction only run for a real profile outside an
        // update.
        action.setEnabled(!isProfileBeingUpdated && profile != null && !profile.equals(fProfileManagerUI.getProfileManager().getDefaultProfile())
            && new ProfileInfo(fProfileManagerUI.getProfileManager(), profile).supportsSetAsDefault());
    }

    /**
     * Set the action to be enabled only if the selected profile can be successfully copied.
     */
    private void setActionEnabledIfProfileCopyable(final MJAbstractAction action, final Profile profile) {
        // A null profile disables the action without calling getIsCopyable.
        action.setEnabled((profile != null) && profile.getIsCopyable());
    }

    /**
     * Set the action to be enabled only if the current profile is not a factory profile.
     */
    private void setActionEnabledIfNotFactoryProfile(final MJAbstractAction action, final Profile profile) {
        // A null profile disables the action without consulting the profile manager.
        action.setEnabled(profile != null && !fProfileManagerUI.getProfileManager().isFactoryProfile(profile));
    }

    /**
     * Set the action to be enabled only if the selected profile can be successfully exported.
     */
    private void setActionEnabledIfProfileExportable(final MJAbstractAction action, final Profile profile) {
        // A null profile disables the action without calling getIsExportable.
        action.setEnabled((profile != null) && profile.getIsExportable());
    }

    /**
     * If the profile manager is not initialized, disable the action and add a
     * PropertyChangeListener which will enable the action when the profile manager's "Initialized"
     * property changes.
     */
    private void setupEnabledActionWhenProfileManagerInitialized(final MJAbstractAction action) {
        // If the manager is already initialized, nothing is registered and the action keeps its
        // current enabled state.
        if (!fProfileManagerUI.getProfileManager().isInitialized()) {
            action.setEnabled(false);
            fProfileManagerUI.getProfileManager().addPropertyChangeListener("Initialized", new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    // Enables on any change of "Initialized" without reading the new value from
                    // evt.
                    action.setEnabled(true);
                }
            });
        }
    }
}
