/*
 * Builds the profile manager window: a toolstrip sits above a split pane, with the profile table
 * on the left and an editable ProfileView of the selected profile on the right. A shared
 * Selection<Profile> links the two sides, and each selection change rebuilds the right side on the
 * event dispatch thread. Views are created the first time their profile is shown and cached per
 * profile. Each view stays registered with the manager until its profile is removed. The frame
 * also listens to the manager for the Initialized, ProfileAdded, ProfileRemoved and ErrorOccurred
 * events, and the constructor builds its sections in a fixed order because later ones use fields
 * set by earlier ones.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.JideSplitPane;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class ProfileManagerUI extends MJFrame implements PropertyChangeListener {

    // Model
    private ProfileManager fProfileManager;
    private ValidationManager fValidationManager;
    /**
     * Single selection model shared by the table panel and the document panel; a null selection
     * means no profile is shown on the right.
     */
    private Selection<Profile> fNavigationPanelSelection;

    // View
    private AbstractStyleGuidePanel fNavigationPanel;
    private AbstractStyleGuidePanel fDocumentPanel;
    private AbstractStyleGuidePanel fProfileToolstripPanel;
    /**
     * Cache of one view per profile, so reselecting a profile reuses its view and its state.
     * Entries are added only in updateDocumentPanel and removed only on a ProfileRemoved event,
     * and every cached view is also a listener on fProfileManager.
     */
    private Map<Profile,ProfileView> fProfileSimpleViewMap;
    private ProfileTablePanel fProfilesTablePanel;
    /**
     * Set in createProfilesTablePanel and read by createToolstripSection, so the table panel must
     * be built first.
     */
    private ActionProvider fActionProvider;


    private static final int UI_HEIGHT = 500;
    private static final int UI_WIDTH  = 800;
    private static final String PROFILE_UI_QE_NAME = "ProfileManager";
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    private static final ResourceBundle sResDeskLocalized = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    private static final String PRODUCT_NAME = "Parallel Computing Toolbox";
    private static final String DELETE_ACTION_KEY = "delete";

    public ProfileManagerUI(ProfileManager manager, ValidationManager validationManager) {
        fProfileManager = manager;
        fValidationManager = validationManager;
        fProfileSimpleViewMap = new HashMap<Profile, ProfileView>();

        // Keep the selection in the navigation panel the same as the table panel selection
        fNavigationPanelSelection = new Selection<Profile>(null);

        // Select the first profile if there is one
        if (!fProfileManager.getProfiles().isEmpty()) {
            // This runs before addListeners, so no selection event reaches updateDocumentPanel
            // here; createDocumentSection fills the right side directly instead, and the table
            // panel constructor reads this selection to highlight its row.
            fNavigationPanelSelection.setSelection(fProfileManager.getProfiles().get(0));
        }

        // Order matters: the table panel creates fActionProvider, the navigation section wraps the
        // table panel, and the toolstrip needs the action provider.
        createProfilesTablePanel();
        createNavigationSection();
        createDocumentSection();
        createToolstripSection();

        // Listeners are attached only after every panel exists, because a selection event calls
        // updateDocumentPanel, which uses fDocumentPanel.
        addListeners();

        // Create the main panel where the navigation and document panel go
        final JideSplitPane splitPaneRight = new JideSplitPane();
        splitPaneRight.addPane(fNavigationPanel);
        splitPaneRight.addPane(fDocumentPanel);


        // Divide the panel into two sections
        splitPaneRight.setShowGripper(true);
        splitPaneRight.setProportionalLayout(true);
        // With two panes, the single proportion gives the navigation side a quarter of the width
        // and the document side the rest.
        splitPaneRight.setProportions(new double[]{0.25});

        final AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();

        panel.addLine(fProfileToolstripPanel);

        panel.addLine(splitPaneRight, 8);

        this.setContentPane(panel);
        setSize(UI_WIDTH, UI_HEIGHT);
        setTitle(sRes.getString("ProfileManager.Dialog.Title"));
        setName(PROFILE_UI_QE_NAME);
    }


    private void createDocumentSection() {
        fDocumentPanel = new StyleGuideEmptyPanel();
        // Populate the document section immediately
        if (fNavigationPanelSelection.getSelection() != null) {
            updateDocumentPanel(fNavigationPanelSelection.getSelection());
        }
    }

    /**
     * Takes an Object so it can be fed straight from a selection; null empties the panel. A
     * profile seen for the first time gets a new view, which is cached and registered with the
     * manager before it is shown.
     */
    private void updateDocumentPanel(final Object profile) {
        if (profile != null) {
            /* Create the new document section as a simple view and put it in the UI
             * in place of the table.
             */
            final Profile selectedProfile = (Profile) profile;
            if (!fProfileSimpleViewMap.containsKey(selectedProfile)) {
                // Create a simple view if one doesn't exist
                ProfileView simpleView = new ProfileView(selectedProfile, fProfileManager, fValidationManager);
                // This registration is undone in propertyChange when the profile is removed; a
                // view left in the map would keep receiving manager events.
                fProfileManager.addPropertyChangeListener(simpleView);

                fProfileSimpleViewMap.put(selectedProfile, simpleView);
            }
            final ProfileView simpleView = fProfileSimpleViewMap.get(selectedProfile);

            // Create the document section
            fDocumentPanel.removeAll();
            fDocumentPanel.addLine(simpleView, 8);
        } else {
            fDocumentPanel.removeAll();
        }

        // Display the document section
        fDocumentPanel.validate();
        fDocumentPanel.repaint();
    }

    /**
     * Begins editing the view of the selected profile
     */
    public void editSelection() {
        // A selection that has never been displayed, including null, has no cached view, and the
        // call then does nothing.
        final Profile profile = fNavigationPanelSelection.getSelection();
        if (fProfileSimpleViewMap.containsKey(profile)) {
            // Edit the simpleview
            final ProfileView simpleView = fProfileSimpleViewMap.get(profile);
            simpleView.startEditing();
        }
    }

    private void cancelIfEditing() {
        // Like editSelection, only the view of the current selection is affected; other cached
        // views keep any edit in progress.
        final Profile profile = fNavigationPanelSelection.getSelection();
        if (fProfileSimpleViewMap.containsKey(profile)) {
            // Cancel the simpleview
            final ProfileView simpleView = fProfileSimpleViewMap.get(profile);
            simpleView.cancelEditing();
        }
    }

    private void cancelIfValidating() {
        // Stops validation whatever profile is selected.
        fValidationManager.stopValidate();
    }

    private void createNavigationSection() {
        fNavigationPanel = new StyleGuideEmptyPanel();
        fNavigationPanel.addLine(fProfilesTablePanel, 8);
    }

    private void createToolstripSection() {
        fProfileToolstripPanel = new ProfileToolstripPanel(fProfileManager, fActionProvider);
    }

    private void createProfilesTablePanel() {
        fProfilesTablePanel = new ProfileTablePanel(fProfileManager, fNavigationPanelSelection);
        // Created here rather than with the toolstrip because the context menu items below need
        // its actions.
        fActionProvider = new ActionProvider(this);

        // Init the context menu for the profile table panel
        final JMenuItem mSetDefaultMenuItem = new MJMenuItem(fActionProvider.createSetDefaultProfile());
        mSetDefaultMenuItem.setName("SetDefaultMenuItem");

        final JMenuItem mValidateMenuItem = new MJMenuItem(fActionProvider.createValidate());
        mValidateMenuItem.setName("ValidateMenuItem");

        final JMenuItem mEditMenuItem = new MJMenuItem(fActionProvider.createEdit());
        mEditMenuItem.setName("EditMenuItem");

        final JMenuItem mDuplicateMenuItem = new MJMenuItem(fActionProvider.getDuplicateAction());
        mDuplicateMenuItem.setName("DuplicateMenuItem");

        // Held in a variable because the same action instance backs both the menu item and the
        // Delete key binding.
        final MJAbstractAction deleteAction = fActionProvider.getDeleteAction();
        final JMenuItem mDeleteMenuItem = new MJMenuItem(deleteAction);
        mDeleteMenuItem.setName("DeleteMenuItem");

        final JMenuItem mRenameMenuItem = new MJMenuItem(fActionProvider.createRename());
        mRenameMenuItem.setName("RenameMenuItem");

        final JMenuItem mExportMenuItem = new MJMenuItem(fActionProvider.createExportAction(this));
        mExportMenuItem.setName("ExportMenuItem");


        final JPopupMenu popupMenu = new MJPopupMenu();

        popupMenu.add(mSetDefaultMenuItem);
        popupMenu.add(mValidateMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(mEditMenuItem);
        popupMenu.add(mDuplicateMenuItem);
        popupMenu.add(mDeleteMenuItem);
        popupMenu.add(mRenameMenuItem);
        popupMenu.add(mExportMenuItem);

        fProfilesTablePanel.setContextMenu(popupMenu);

        // Bind the Delete key in the table to the delete action
        final KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // The no-argument getInputMap is the table's focused map, so the Delete key deletes only
        // while the table has keyboard focus.
        fProfilesTablePanel.getTable().getInputMap().put(deleteKey, DELETE_ACTION_KEY);
        fProfilesTablePanel.getTable().getActionMap().put(DELETE_ACTION_KEY, deleteAction);
    }

    private void addListeners() {
        fProfileManager.addPropertyChangeListener(this);
        fNavigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
                // This will be called every time the selection changes in the navigation panel
            public void selectionChanged(SelectionEvent<Profile> se) {
                // Captured in a final local so the Runnable below can use it after this method
                // returns.
                final Profile selection = se.getNewSelection();

                // Populate the document section on the event dispatch thread
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            updateDocumentPanel(selection);
                        }
                    });
            }
        });

        // When the window closes, any edit on the shown profile is cancelled and any running
        // validation is stopped.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                // Cancel editing when the panel is closed
                cancelIfEditing();
                cancelIfValidating();
            }
        });
    }

    /**
     * Dispatches on the event name, and names not tested here are ignored. On Initialized the
     * first profile is selected, and an empty list leaves the selection as it was. On ProfileAdded
     * editing is cancelled and the new profile is selected.
     */
    public void propertyChange(PropertyChangeEvent pce) {
        // Ensure there is first a navigation panel item selected
        if (pce.getPropertyName().equals("Initialized")) {
            if (!fProfileManager.getProfiles().isEmpty()) {
                fNavigationPanelSelection.setSelection(fProfileManager.getProfiles().get(0));
            }
        } else if (pce.getPropertyName().equals("ProfileAdded")) {
            cancelIfEditing();
            fNavigationPanelSelection.setSelection((Profile) pce.getNewValue());
        } else if (pce.getPropertyName().equals("ProfileRemoved")) {
            // Only a profile whose view was ever shown has cleanup to do; otherwise the removed
            // profile was never displayed and only the current edit is cancelled.
            if (fProfileSimpleViewMap.containsKey(pce.getNewValue())) {
                // The cached value is a ProfileView, which is why the casts below to
                // PropertyChangeListener and Destroyable are used on it.
                final JComponent removedItem = fProfileSimpleViewMap.remove(pce.getNewValue());

                // Remove the property change listener from the profile
                fProfileManager.removePropertyChangeListener((PropertyChangeListener) removedItem);

                // Remove property change listener on the property panels in the simple view so that it garbage collected later.
                ((Destroyable) removedItem).destroy();

                // Change the selection since the current one was removed -> select the table's selection, or its last row
                fNavigationPanelSelection.setSelection((Profile) fProfilesTablePanel.getTableSelection());
            }  else {
                cancelIfEditing();
            }
        } else if (pce.getPropertyName().equals("ErrorOccurred")) {
            // show an error dialog
            showErrorDialog((String) pce.getNewValue());
        }
    }

    /**
     * Shows an error dialog later on the event dispatch thread.
     */
    private void showErrorDialog(final String errorMsg) {
        // The dialog is queued on the event dispatch thread because setVisible on a modal dialog
        // blocks until it is closed, which would otherwise stall the caller.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Overriding the per-line character limit makes long error messages wrap at 100
                // characters.
                final JOptionPane optionPane = new MJOptionPane(errorMsg, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION) {
                    @Override
                    public int getMaxCharactersPerLineCount() {
                        return 100;
                    }
                };
                optionPane.setName("ErrorPane"); // add a name for qe
                final JDialog dialog = optionPane.createDialog(ProfileManagerUI.this, sRes.getString("ProfileManager.ErrorDialog.Title"));
                // The modal dialog returns only when closed, so dispose runs afterwards and
                // releases its native resources.
                dialog.setVisible(true);  //This causes the dialog to block
                dialog.dispose();
            }
        });
    }

    public void showImportProfileDialog() {
        // Runs the import action directly with no event, as a menu choice would.
        fActionProvider.createImport(this).actionPerformed(null);
    }

    public void showDiscoverClusterDialog() {
        // Like the import dialog, the discover-cluster action is created on each call and run with
        // a null event.
        fActionProvider.createDiscoverCluster().actionPerformed(null);
    }

    public com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager getProfileManager() {
        return fProfileManager;
    }

    public com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager getValidationManager() {
        return fValidationManager;
    }

    public com.mathworks.toolbox.distcomp.ui.model.Selection<Profile> getNavigationPanelSelection() {
        return fNavigationPanelSelection;
    }

    public com.mathworks.toolbox.distcomp.ui.widget.TablePanel getProfilesTablePanel() {
        return fProfilesTablePanel;
    }

    /**
     * Static, so a preferences panel can list these two confirmation dialogs without a window
     * instance. Each item pairs a localized label with a key and PRODUCT_NAME.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        final ConfirmationDialogPrefsPanel.DialogItem[] items = new ConfirmationDialogPrefsPanel.DialogItem[] {
            new ConfirmationDialogPrefsPanel.DialogItem(sResDeskLocalized.getString("preference.confirmDialog.MDCSRequired"),
                           "PCT_MDCSRequired", PRODUCT_NAME, true),
            new ConfirmationDialogPrefsPanel.DialogItem(sResDeskLocalized.getString("preference.confirmDialog.deleteProfile"),
                           "PCT_DeleteProfile", PRODUCT_NAME, true)
        };

        return items;
    }

}
