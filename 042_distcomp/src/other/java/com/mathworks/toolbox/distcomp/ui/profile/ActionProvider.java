/*
 * Builds the Swing actions for the profile manager window: set default, duplicate, delete, edit,
 * rename, validate, discover clusters, import, export, export all and help. Each instance action
 * reads the profile from the ProfileManagerUI's navigation-panel Selection when fired, then passes
 * that profile or its name to the profile manager, validation manager or table panel obtained from
 * the same UI. Enabled state is set from the current selection when an action is created and then
 * kept in step by a SelectionListener added to that Selection. Delete and duplicate are built once
 * in the constructor and shared through getters. The create methods build a new action, and often
 * a new listener, on every call.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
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
 * Creates the actions for the profile manager.
 */
@SuppressWarnings("serial")
public final class ActionProvider {

    /**
     * Single source of everything the actions touch: the navigation Selection, the profile
     * manager, the validation manager and the profiles table panel.
     */
    private final ProfileManagerUI fProfileManagerUI;

    /**
     * Created once by the constructor, so every caller of the getters shares one instance and its
     * enabled state. The anonymous subclasses refer back to these fields to disable themselves
     * while running.
     */
    private MJAbstractAction fDeleteAction;
    private MJAbstractAction fDuplicateAction;

    /**
     * Used as the file-chooser filter pattern for profile files in import, export and export all.
     */
    private static final String PROFILE_FILE_PATTERN = "*.settings";
    private static final String CONFIGURATIONS_FILE_PATTERN = "*.mat";
    private static final String DEFAULT_ALL_PROFILE_EXPORT_FILE = "AllProfiles.settings";
    /**
     * Appended to the selected profile's name to propose an export file name, so "myCluster"
     * becomes "myCluster.settings".
     */
    private static final String PROFILE_FILE_EXTENSION = ".settings";

    /**
     * Key passed to Dialogs.showOptionalConfirmDialog to identify the optional delete-confirmation
     * dialog.
     */
    public static final String WARN_DELETE_PROFILE = "PCT_DeleteProfile";

    /**
     * Loaded once when the class initialises and shared by all actions for labels, dialog titles
     * and messages.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * fProfileManagerUI must be assigned before the two create calls, because both read the
     * navigation Selection from it.
     */
    public ActionProvider(ProfileManagerUI profileManagerUI) {
        fProfileManagerUI = profileManagerUI;
        createDeleteAction();
        createDuplicateAction();
    }

    /**
     * Enabled only when a profile is selected and it is not equal to the manager's default
     * profile. Each call adds another listener to the Selection.
     */
    public MJAbstractAction createSetDefaultProfile() {
        final Selection<Profile> navigationPanelSelection =
                fProfileManagerUI.getNavigationPanelSelection();

        final MJAbstractAction defaultProfileAction =
                new MJAbstractAction(sRes.getString("ProfileManager.SetDefaultAction")) {
                    public void actionPerformed(final ActionEvent e) {
                        // Reads the selection at fire time. The enable rule keeps the action
                        // disabled while nothing is selected.
                        String name = navigationPanelSelection.getSelection().getName();
                        fProfileManagerUI.getProfileManager().setDefaultProfileName(name);
                    }
                };

        // Computes the initial state with the same test the listener uses, so a new action is
        // correct before any selection event arrives.
        Profile currentSelection = navigationPanelSelection.getSelection();
        if (currentSelection != null && !currentSelection.equals(
                fProfileManagerUI.getProfileManager().getDefaultProfile())) {
            defaultProfileAction.setEnabled(true);
        } else {
            defaultProfileAction.setEnabled(false);
        }

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> e) {
                Profile newSelection = e.getNewSelection();
                if (newSelection != null && !newSelection.equals(
                    fProfileManagerUI.getProfileManager().getDefaultProfile())) {
                    defaultProfileAction.setEnabled(true);
                } else {
                    defaultProfileAction.setEnabled(false);
                }
            }
        });

        return defaultProfileAction;
    }

    public MJAbstractAction getDuplicateAction() {
        return fDuplicateAction;
    }

    /**
     * Duplicating passes only the selected profile's name to cloneProfile. Enabled state follows
     * the plain "something is selected" rule.
     */
    private void createDuplicateAction() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();

        fDuplicateAction = new MJAbstractAction(sRes.getString("ProfileManager.DuplicateAction")) {

            public void actionPerformed(final ActionEvent e) {
                // The action disables itself before cloning so it cannot fire again at once. It is
                // re-enabled by the next selection event through setupEnableActionWhenSelected.
                fDuplicateAction.setEnabled(false);
                String name = navigationPanelSelection.getSelection().getName();
                fProfileManagerUI.getProfileManager().cloneProfile(name);
            }
        };

        setupEnableActionWhenSelected(fDuplicateAction);
    }

    public MJAbstractAction getDeleteAction() {
        return fDeleteAction;
    }

    /**
     * Deleting asks for confirmation first and removes the profile by name. The enable rule
     * excludes the profile named "local" and an empty selection.
     */
    private void createDeleteAction() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();

        fDeleteAction = new MJAbstractAction(sRes.getString("ProfileManager.DeleteAction")) {

            public void actionPerformed(final ActionEvent e) {
                String name = navigationPanelSelection.getSelection().getName();
                // MessageFormat fills the resource pattern's placeholders with the profile name.
                String confirmDeleteMessage = MessageFormat.format(
                        sRes.getString("ProfileManager.DeleteConfirmDialog.Message"), name);

                int confirmDeleteProfile = Dialogs.showOptionalConfirmDialog(fProfileManagerUI,
                                                                    confirmDeleteMessage,
                                                                    sRes.getString("ProfileManager.DeleteConfirmDialog.Title"),
                                                                    JOptionPane.YES_NO_OPTION,
                                                                    JOptionPane.WARNING_MESSAGE,
                                                                    WARN_DELETE_PROFILE,
                                                                    JOptionPane.OK_OPTION,
                                                                    true);
                // JOptionPane.OK_OPTION and YES_OPTION share the value 0, so a Yes answer in this
                // YES_NO dialog passes the test. A No answer or closing the dialog leaves the
                // profile in place.
                if (confirmDeleteProfile == JOptionPane.OK_OPTION) {
                    // Disabled before removal; a later selection event decides the state again.
                    fDeleteAction.setEnabled(false);
                    fProfileManagerUI.getProfileManager().removeProfile(name);
                }
            }
        };

        // A profile named exactly "local" (case-sensitive equals) can never be deleted from here.
        // A null selection is checked first, so getName is never called on null.
        if (navigationPanelSelection.getSelection() != null
            && !navigationPanelSelection.getSelection().getName().equals("local")) {
            fDeleteAction.setEnabled(true);
        } else {
            fDeleteAction.setEnabled(false);
        }

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> e) {
                Profile newSelection = e.getNewSelection();
                if (newSelection != null && !newSelection.getName().equals("local")) {
                    fDeleteAction.setEnabled(true);
                } else {
                    fDeleteAction.setEnabled(false);
                }
            }
        });
    }

    /**
     * Editing is delegated entirely to the UI's editSelection. The action is enabled whenever any
     * profile is selected.
     */
    public MJAbstractAction createEdit() {
        MJAbstractAction editAction = new MJAbstractAction(sRes.getString("ProfileManager.EditAction")) {
            public void actionPerformed(final ActionEvent e) {
                fProfileManagerUI.editSelection();
            }
        };

        setupEnableActionWhenSelected(editAction);

        return editAction;
    }

    /**
     * Renaming starts in-place editing of the selected cell in the profiles table. It uses the
     * same "local" exclusion as delete, duplicated here with its own listener.
     */
    public MJAbstractAction createRename() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();

        final MJAbstractAction renameAction = new MJAbstractAction(sRes.getString("ProfileManager.RenameAction")) {
            public void actionPerformed(final ActionEvent e) {
                fProfileManagerUI.getProfilesTablePanel().editSelectedCell();
            }
        };

        if (navigationPanelSelection.getSelection() != null && !navigationPanelSelection.getSelection()
                        .getName().equals("local")) {
            renameAction.setEnabled(true);
        } else {
            renameAction.setEnabled(false);
        }

        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> e) {
                Profile newSelection = e.getNewSelection();
                if (newSelection != null && !newSelection.getName().equals("local")) {
                    renameAction.setEnabled(true);
                } else {
                    renameAction.setEnabled(false);
                }
            }
        });

        return renameAction;
    }

    /**
     * Validation receives the Profile object itself rather than its name.
     */
    public MJAbstractAction createValidate() {
        final Selection<Profile> navigationPanelSelection = fProfileManagerUI.getNavigationPanelSelection();

        final MJAbstractAction validateAction = new MJAbstractAction(sRes.getString("ProfileManager.ValidateAction")) {
            public void actionPerformed(final ActionEvent e) {
                fProfileManagerUI.getValidationManager().validate(navigationPanelSelection.getSelection());
            }
        };

        setupEnableActionWhenSelected(validateAction);

        return validateAction;
    }

    /**
     * Firing does not read the selection, yet enabled state still follows whether a profile is
     * selected.
     */
    public MJAbstractAction createDiscoverCluster() {
        final MJAbstractAction discoverClusterAction =
                new MJAbstractAction(sRes.getString("ProfileManager.Toolstrip.DiscoverClustersAction")) {
                    public void actionPerformed(final ActionEvent e) {
                        fProfileManagerUI.getProfileManager().discoverClusters();
                    }
                };

        setupEnableActionWhenSelected(discoverClusterAction);

        return discoverClusterAction;
    }

    /**
     * Import offers two filters, .settings and .mat, and sends either kind of file to
     * importAllProfiles. No listener is attached, so enabled state is not tied to the selection.
     */
    public MJAbstractAction createImport(final Component parent) {
        MJAbstractAction importAction = new MJAbstractAction(sRes.getString("ProfileManager.ImportAction")) {
            public void actionPerformed(final ActionEvent e) {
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

                // The dialog is modal. Its result is read afterwards through getState.
                chooser.showOpenDialog(parent);

                // Only an approved choice with a non-null file triggers an import; a cancelled
                // dialog changes nothing.
                if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    if (file != null) {
                        fProfileManagerUI.getProfileManager().importAllProfiles(file.getAbsolutePath());
                    }
                }
            }
        };

        return importAction;
    }

    /**
     * Exports only the selected profile, enabled whenever a profile is selected.
     */
    public MJAbstractAction createExportAction(final Component parent) {
        final Selection<Profile> navigationPanelSelection =
                        fProfileManagerUI.getNavigationPanelSelection();

        final MJAbstractAction exportAction = new MJAbstractAction(sRes.getString("ProfileManager.ExportAction")) {
            public void actionPerformed(final ActionEvent e) {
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

                // The name is captured before the save dialog opens. The export therefore uses the
                // profile selected when the action fired, and the default file name is derived
                // from it.
                String profileName = navigationPanelSelection.getSelection().getName();
                String defaultFileName = profileName + PROFILE_FILE_EXTENSION;
                chooser.setSelectedFile(new File(defaultFileName));
                chooser.showSaveDialog(parent);

                if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File targetfile = chooser.getSelectedFile();
                    if (targetfile != null) {
                        fProfileManagerUI.getProfileManager().exportProfile(profileName, targetfile.getAbsolutePath());
                    }
                }
            }
        };

        setupEnableActionWhenSelected(exportAction);

        return exportAction;
    }
    
    /**
     * Writes every profile to one file, proposing AllProfiles.settings in the chooser's current
     * directory. Even so, it is enabled only while some profile is selected.
     */
    public MJAbstractAction createExportAllAction(final JComponent parent) {
        MJAbstractAction exportAllAction = new MJAbstractAction(sRes.getString("ProfileManager.ExportAllAction")) {
            public void actionPerformed(final ActionEvent e) {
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

                chooser.setSelectedFile(new File(DEFAULT_ALL_PROFILE_EXPORT_FILE));
                chooser.showSaveDialog(parent);

                if (chooser.getState() == JFileChooser.APPROVE_OPTION) {
                    File targetfile = chooser.getSelectedFile();
                    if (targetfile != null) {
                        fProfileManagerUI.getProfileManager().exportAllProfiles(targetfile.getAbsolutePath());
                    }
                }
            }
        };

        setupEnableActionWhenSelected(exportAllAction);

        return exportAllAction;
    }

    /**
     * Static because it needs no manager state. It looks up the map file of the distcomp_ug help
     * book under the distcomp set, then shows the profiles_help topic from it.
     */
    public static MJAbstractAction createHelpAction() {
        return new MJAbstractAction(sRes.getString("ProfileManager.Toolstrip.HelpAction"),
                                                ParallelIcon.HELP.getIcon()) {
            public void actionPerformed(final ActionEvent e) {
                String charSet = "distcomp";
                String helpBookName =  "distcomp_ug";
                String helpTopic = "profiles_help";

                // Look up the map file of the help book
                String mapFileName = MLHelpServices.getMapfileName(charSet, helpBookName);
                MLHelpServices.displayTopic(mapFileName, helpTopic);
            }
        };
    }

    /**
     * Enable the action only while a profile is selected, and keep it updated when the selection changes.
     */
    private void setupEnableActionWhenSelected(final MJAbstractAction action) {
        final Selection<Profile> navigationPanelSelection =
            fProfileManagerUI.getNavigationPanelSelection();

        // Only null disables; any profile, including "local", enables, unlike the delete and
        // rename rules.
        if (navigationPanelSelection.getSelection() == null) {
            action.setEnabled(false);
        } else {
            action.setEnabled(true);
        }

        // A new listener is added for each action passed in, and none is removed here. Each action
        // therefore stays bound to this Selection's events.
        navigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> e) {
                if (e.getNewSelection() == null) {
                    action.setEnabled(false);
                } else {
                    action.setEnabled(true);
                }
            }
        });
    }
}
