package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.distcomp.ui.desk.ConfirmationDialogPreference;
import com.mathworks.toolbox.distcomp.ui.desk.RestartPoolConfirmationDialog;
import com.mathworks.toolbox.distcomp.ui.discover.DiscoverClusterWizard;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationSuite;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.widgets.Dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Create and manage actions related to the Profile Manager.
 */

final class ActionProvider {

    // The main user interface for the Profile Manager.
    private final ProfileManagerUI fProfileManagerUI;

    // Actions related to the currently-selected Profile in the
    // navigation panel.  The enabling state of these actions depends
    // on which Profile is currently selected.
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fDuplicateAction;
    private MJAbstractAction fEditAction;
    private ValidateAction fValidateAction;

    // File pattern for browsing/import/export.
    private static final String PROFILE_FILE_PATTERN = "*.settings";
    private static final String CONFIGURATIONS_FILE_PATTERN = "*.mat";
    private static final String DEFAULT_ALL_PROFILE_EXPORT_FILE = "AllProfiles.settings";

    // Extension of exported profile file
    private static final String PROFILE_FILE_EXTENSION = ".settings";

    // Tag identifying the delete profile confirmation dialog.
    static final String WARN_DELETE_PROFILE = "PCT_DeleteProfile";

    // String resource bundle.
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * fProfileManagerUI must be assigned before the create calls, because each one reads the
     * navigation selection from it, and so does the ValidateAction constructor. Each create call
     * also adds a listener on that selection, and this class never removes it.
     */
    ActionProvider(final ProfileManagerUI profileManagerUI) {
        fProfileManagerUI = profileManagerUI;
        createEditAction();
        createDeleteAction();
        createDuplicateAction();
        createValidateAction();
    }

    //=================================================================
    // Profile Manager actions
    //=================================================================

    /**
     * Create set default profile action.
     * This implementation is intended for use on the navigation panel.
     */
    MJAbstractAction createSetDefaultProfile() {
        // Each call builds a new action and registers another selection listener, so each returned
        // action keeps tracking the selection independently.
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction defaultProfileAction = new MJAbstractAction(sRes.getString("ProfileManager.SetDefaultAction")) {
                public void actionPerformed(final ActionEvent e) {
                    // This assumes a Profile is selected. The enabling rule keeps the action
                    // disabled while the selection is null, and a null here would throw on
                    // getName.
                    final String newDefaultProfileName = ((Profile) navigationPanelSelection.getSelection()).getName();
                    // The current default, the proposed name and the session info go to the
                    // confirmation check. If that returns false, the default stays as it is.
                    if (RestartPoolConfirmationDialog.isOkToChangeDefaultProfile(fProfileManagerUI,
                                                                                 fProfileManagerUI.getSessionInfoProvider().getSessionInfo(),
                                                                                 fProfileManagerUI.getProfileManager().getDefaultProfileName(),
                                                                                 newDefaultProfileName)) {
                        fProfileManagerUI.getProfileManager().setDefaultProfileName(newDefaultProfileName);
                    }
                }
            };
        // The initial state comes from the current selection, because the listener reacts only to
        // later changes.
        setActionEnabledIfNotDefaultProfile(defaultProfileAction,
                                            (Profile) navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                public void selectionChanged(final SelectionEvent<Profile> event) {
                    setActionEnabledIfNotDefaultProfile(defaultProfileAction,
                                                        event.getNewSelection());
                }
            });
        return defaultProfileAction;
    }

    /**
     * Get duplicate profile action.
     * This implementation is intended for use on the navigation panel.
     */
    MJAbstractAction getDuplicateAction() {
        return fDuplicateAction;
    }
    private void createDuplicateAction() {
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        fDuplicateAction = new MJAbstractAction(sRes.getString("ProfileManager.DuplicateAction")) {
                public void actionPerformed(final ActionEvent e) {
                    // Disable the action until the selection changes again.
                    fDuplicateAction.setEnabled(false);
                    final String profileName = ((Profile) navigationPanelSelection.getSelection()).getName();
                    fProfileManagerUI.getProfileManager().cloneProfile(profileName);
                }};
        // Duplication follows the profile's own copyable flag, not the factory check used by
        // delete and rename.
        setActionEnabledIfProfileCopyable(fDuplicateAction,
                                (Profile) navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                public void selectionChanged(final SelectionEvent<Profile> event) {
                    setActionEnabledIfProfileCopyable(fDuplicateAction, event.getNewSelection());
                }
            });
    }

    /**
     * Get delete profile action.
     * This implementation is intended for use on the navigation panel.
     */
    MJAbstractAction getDeleteAction() {
        return fDeleteAction;
    }
    private void createDeleteAction() {
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        fDeleteAction = new MJAbstractAction(sRes.getString("ProfileManager.DeleteAction")) {
                public void actionPerformed(final ActionEvent e) {
                    // The name is read before the dialog opens and is used for both the message
                    // and the removal.
                    final String profileName = ((Profile) navigationPanelSelection.getSelection()).getName();
                    final String message = MessageFormat.format(sRes.getString("ProfileManager.DeleteConfirmDialog.Message"),
                                                                profileName);
                    int response = Dialogs.showOptionalConfirmDialog(fProfileManagerUI, message,
                                                                  sRes.getString("ProfileManager.DeleteConfirmDialog.Title"),
                                                                  JOptionPane.YES_NO_OPTION,
                                                                  JOptionPane.WARNING_MESSAGE,
                                                                  WARN_DELETE_PROFILE,
                                                                  JOptionPane.YES_OPTION, true);
                    // Any answer other than YES leaves both the profile and the action's enabled
                    // state unchanged.
                    if (response == JOptionPane.YES_OPTION) {
                        // The action is disabled before removal so it cannot fire twice for the
                        // same name. A later selection change re-enables it for an eligible
                        // profile.
                        fDeleteAction.setEnabled(false);
                        fProfileManagerUI.getProfileManager().removeProfile(profileName);
                    }
                }};
        // Factory profiles cannot be deleted, so the action stays disabled while one is selected.
        setActionEnabledIfNotFactoryProfile(fDeleteAction,
                                            (Profile) navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                public void selectionChanged(final SelectionEvent<Profile> event) {
                    setActionEnabledIfNotFactoryProfile(fDeleteAction, event.getNewSelection());
                }
            });
    }

    /**
     * Get edit profile action.
     * This implementation is intended for use on the navigation panel.
     */
    public MJAbstractAction getEditAction() {
        return fEditAction;
    }
    /**
     * fEditAction is assigned before setupEnableActionWhenSelected runs, so the listener's
     * identity check against fEditAction matches this instance.
     */
    private MJAbstractAction createEditAction() {
        fEditAction = new MJAbstractAction(sRes.getString("ProfileManager.EditAction")) {
                public void actionPerformed(final ActionEvent e) {
                    fProfileManagerUI.editSelection();
                }
            };
        // Edit uses the generic selected/not-selected rule. setupEnableActionWhenSelected also
        // checks for corruption, but only for this instance.
        setupEnableActionWhenSelected(fEditAction);
        return fEditAction;
    }

    /**
     * Create rename profile name action.
     * This implementation is intended for use in the navigation panel.
     */
    MJAbstractAction createRename() {
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction renameAction = new MJAbstractAction(sRes.getString("ProfileManager.RenameAction")) {
                public void actionPerformed(final ActionEvent e) {
                    // Start editing the name cell of the selected profile.
                    fProfileManagerUI.getProfilesTablePanel().editSelectedCell();
                }
            };
        // Rename shares delete's rule: factory profiles cannot be renamed.
        setActionEnabledIfNotFactoryProfile(renameAction,
                                            (Profile) navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                public void selectionChanged(final SelectionEvent<Profile> event) {
                    setActionEnabledIfNotFactoryProfile(renameAction, event.getNewSelection());
                }
            });
        return renameAction;
    }

    /**
     * Create validation action.
     */
    //The shared ValidateAction validates the selected profile with the profile's own validation suite.
    //getValidateAction(ValidationSuite) creates a ValidateAction that uses the given validation suite instead.
    
    class ValidateAction extends MJAbstractAction {
        private final Selection<Profile> fNavigationPanelSelection;
        private ValidationSuite fValidationSuite;
        /**
         * This holds the result of the most recent actionPerformed. It is true unless the cloud
         * confirmation was declined on that run.
         */
        private boolean fConfirmedToStart;

        ValidateAction() {
            this(null);
        }

        /**
         * A null suite means the selected profile's own suite is used when the action runs.
         */
        ValidateAction(final ValidationSuite validationSuite) {
            super(sRes.getString("ProfileManager.ValidateAction"));
            fNavigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
            fValidationSuite = validationSuite;
        }

        /**
         * fConfirmedToStart is reset to true on every run, so a cancel from an earlier run does
         * not carry over. Only the profile matched by exact name below can set it to false.
         */
        public void actionPerformed(final ActionEvent e) {

            // See if we're validating the cloud profile.
            // If that profile starts a cluster, then user needs to give confirmation now.
            fConfirmedToStart = true;
            // The selection is read at run time, so the shared instance always validates whatever
            // is selected when it fires. A null selection would throw on getName.
            final Profile profile = fNavigationPanelSelection.getSelection();
            if ("MATLAB Parallel Cloud".equals(profile.getName())) {
                // The dialog offers OK/CANCEL but the result is compared with YES_OPTION.
                // JOptionPane gives OK_OPTION and YES_OPTION the same value, 0.
                fConfirmedToStart = Dialogs.showOptionalConfirmDialog(
                    fProfileManagerUI,
                    sRes.getString("ValidateCloudDialog.Label"),
                    sRes.getString("ValidateCloudDialog.Title"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    ConfirmationDialogPreference.VALIDATE_CLOUD_STARTS_CLUSTER.getPreferenceKey(),
                    JOptionPane.YES_OPTION,
                    true) == JOptionPane.YES_OPTION;
            }
            
            if (fConfirmedToStart) {
                //If fValidationSuite is null, the validation suite associated with the profile will be used.
                final ValidationSuite validationSuite = (fValidationSuite != null) ? fValidationSuite : profile.getValidationSuite();
                fProfileManagerUI.getValidationManager().validate(profile, validationSuite);
            }
        }
        
        public boolean isConfirmedToStart() {
            return fConfirmedToStart;
        }
    }

    private void createValidateAction() {
        // The shared instance carries no suite, so it always falls back to the selected profile's
        // suite.
        fValidateAction = new ValidateAction();
        setupEnableActionWhenSelected(fValidateAction);
    }

    /**
     * A new instance is returned on each call, with no selection listener attached, so its enabled
     * state does not follow the selection.
     */
    public ValidateAction getValidateAction(final ValidationSuite validationSuite) {
        return new ValidateAction(validationSuite);
    }

    public ValidateAction getValidateAction() {
        return fValidateAction;
    }
    
    /**
     * Create discover cluster action.
     */
    MJAbstractAction createDiscoverCluster() {
        final MJAbstractAction discoverAction =
            new MJAbstractAction(sRes.getString("ProfileManager.Toolstrip.DiscoverClustersAction")) {
                public void actionPerformed(ActionEvent event) {
                    DiscoverClusterWizard.launchWizard(fProfileManagerUI);
                }
            };
        // Discovery is enabled only while something is selected in the navigation panel.
        setupEnableActionWhenSelected(discoverAction);
        return discoverAction;
    }

    /**
     * Create import action.
     * @param parent this action is associated with.
     */
    MJAbstractAction createImport(final Component parent) {
        final MJAbstractAction importAction =
            new MJAbstractAction(sRes.getString("ProfileManager.ImportAction")) {
                public void actionPerformed(ActionEvent event) {
                    // Display the import dialog located within the parent component.
                    final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                    chooser.setDialogTitle(sRes.getString("ProfileManager.ImportDialog.Title"));
                    chooser.addChoosableFileFilter(new FilePatternFilter() {
                        public String getDescription() {
                            return sRes.getString("ProfileManager.ProfileFile.Description");
                        }

                        public String[] getPatterns() {
                            return new String[]{PROFILE_FILE_PATTERN};
                        }
                    });
                    chooser.addChoosableFileFilter(new FilePatternFilter() {
                        public String getDescription() {
                            return sRes.getString("ProfileManager.ConfigurationFile.Description");
                        }

                        public String[] getPatterns() {
                            return new String[]{CONFIGURATIONS_FILE_PATTERN};
                        }
                    });                                                             
                    chooser.showOpenDialog(parent);
                    // Import happens only for an approved choice with a non-null file. Cancelling
                    // or closing leaves the profiles untouched.
                    if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                        final File file = chooser.getSelectedFile();
                        if (file != null) {
                            // An absolute path is passed, so the import does not depend on the
                            // process working directory.
                            fProfileManagerUI.getProfileManager().importAllProfiles(file.getAbsolutePath());
                        }
                    }
                }
        };

        return importAction;
    }

    /**
     * Create export action.
     * This implementation is intended for use on the navigation panel.
     * @param parent this action is associated with.
     */
    MJAbstractAction createExportAction(final Component parent) {
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        final MJAbstractAction exportAction = new MJAbstractAction(sRes.getString("ProfileManager.ExportAction")) {
                public void actionPerformed(final ActionEvent e) {
                    // Display the export dialog located within the parent component.
                    final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                    chooser.setDialogTitle(sRes.getString("ProfileManager.ExportDialog.Title"));
                    chooser.addChoosableFileFilter(new FilePatternFilter() {
                        public String getDescription() {
                            return sRes.getString("ProfileManager.ProfileFile.Description");
                        }

                        public String[] getPatterns() {
                            return new String[]{PROFILE_FILE_PATTERN};
                        }
                    });
                    final String profileName = ((Profile) navigationPanelSelection.getSelection()).getName();
                    // The suggested save name is the profile name plus the extension, e.g. profile
                    // "local" suggests "local.settings".
                    String exportFile = profileName + PROFILE_FILE_EXTENSION;
                    chooser.setSelectedFile(new File(exportFile));
                    chooser.showSaveDialog(parent);
                    if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                        final File file = chooser.getSelectedFile();
                        if (file != null) {
                            // The export uses the name read before the dialog opened, together
                            // with the absolute path the user chose.
                            fProfileManagerUI.getProfileManager().exportProfile(profileName, file.getAbsolutePath());
                        }
                    }
                }};
        // Exportability is a per-profile flag, separate from the factory and copyable checks.
        setActionEnabledIfProfileExportable(exportAction, (Profile) navigationPanelSelection.getSelection());
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                public void selectionChanged(final SelectionEvent<Profile> event) {
                    setActionEnabledIfProfileExportable(exportAction, event.getNewSelection());
                }
            });
        return exportAction;
    }

    /**
     * Create export all profiles action.
     * This implementation is intended for use on the navigation panel.
     * @param parent this action is associated with.
     */
    MJAbstractAction createExportAllAction(final JComponent parent) {
        final MJAbstractAction exportAllAction = new MJAbstractAction(sRes.getString("ProfileManager.ExportAllAction")) {
                public void actionPerformed(final ActionEvent e) {
                    // Display the export dialog located within the parent component.
                    final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
                    chooser.setDialogTitle(sRes.getString("ProfileManager.ExportDialog.Title"));
                    chooser.addChoosableFileFilter(new FilePatternFilter() {
                        public String getDescription() {
                            return sRes.getString("ProfileManager.ProfileFile.Description");
                        }

                        public String[] getPatterns() {
                            return new String[]{PROFILE_FILE_PATTERN};
                        }
                    });
                    // The suggested name is fixed and does not depend on the selection.
                    final String exportFileName = DEFAULT_ALL_PROFILE_EXPORT_FILE;
                    chooser.setSelectedFile(new File(exportFileName));
                    chooser.showSaveDialog(parent);
                    if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                        final File file = chooser.getSelectedFile();
                        if (file != null) {
                            fProfileManagerUI.getProfileManager().exportAllProfiles(file.getAbsolutePath());
                        }
                    }
                }
            };

        // Enable while a profile is selected.
        setupEnableActionWhenSelected(exportAllAction);
        return exportAllAction;
    }

    /**
     * Create help action.
     */
    static MJAbstractAction createHelpAction() {
        // This is static because the action touches no instance state.
        return new MJAbstractAction(sRes.getString("ProfileManager.Toolstrip.HelpAction"),
                              ParallelIcon.HELP.getIcon()) {
                public void actionPerformed(final ActionEvent e) {
                    ProfileUtils.showProfileManagerHelp();
                }
            };
    }

    //=================================================================
    // Action enabling
    //=================================================================

    /**
     * Set up enabling for an action that is enabled as long as
     * anything at all is selected in the navigation panel.
     * The edit action additionally requires the selected profile not to be corrupt.
     */
    private void setupEnableActionWhenSelected(final MJAbstractAction action) {
        // The initial state checks only for a non-null selection. The corrupt-profile check for
        // edit applies from the first selection change onward.
        final Selection navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();
        action.setEnabled(navigationPanelSelection.getSelection() != null);
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                public void selectionChanged(final SelectionEvent<Profile> event) {
                    final Profile newSelectedProfile = event.getNewSelection();
                    if (newSelectedProfile == null) {
                        action.setEnabled(false);
                    } else if (action == fEditAction) {
                        action.setEnabled(!fProfileManagerUI.getProfileManager().isProfileCorrupt(newSelectedProfile));
                    } else {
                        action.setEnabled(true);
                    }
                }
            });
    }

    /**
     * Set whether this action is enabled based on whether the current selection
     * in the navigation panel is the default profile.
     */
    private void setActionEnabledIfNotDefaultProfile(final MJAbstractAction action,
                                                     final Profile selectedProfile) {
        // If the default profile is null, any selected profile is eligible, because equals(null)
        // is false.
        final boolean enable = (selectedProfile != null) &&
                               !selectedProfile.equals(fProfileManagerUI.getProfileManager().getDefaultProfile());
        action.setEnabled(enable);
    }

    /**
     * Set whether this action is enabled based on whether the current selection
     * in the navigation panel can be copied.
     */
    private void setActionEnabledIfProfileCopyable(final MJAbstractAction action,
                                                   final Profile selectedProfile) {
        final boolean enable = selectedProfile != null &&
                               selectedProfile.getIsCopyable();
        action.setEnabled(enable);
    }

    /**
     * Set whether this action is enabled based on whether the current selection
     * in the navigation panel is not a factory profile.
     */
    private void setActionEnabledIfNotFactoryProfile(final MJAbstractAction action,
                                                     final Profile selectedProfile) {
        new ProfileInfo(fProfileManagerUI.getProfileManager(), selectedProfile);
        // A null selection disables the action without asking the manager about it.
        final boolean enable = (selectedProfile != null) && !fProfileManagerUI.getProfileManager().isFactoryProfile(selectedProfile);
        action.setEnabled(enable);
    }
    
    /**
     * Set whether this action is enabled based on whether the current selection
     * in the navigation panel can be exported.
     */
    private void setActionEnabledIfProfileExportable(final MJAbstractAction action,
                                                   final Profile selectedProfile) {
        final boolean enable = selectedProfile != null &&
                               selectedProfile.getIsExportable();
        action.setEnabled(enable);
    }

} // End of class ActionProvider
