/*
 * A single Swing frame per VM for viewing and editing cluster profiles, with a profile table on
 * the left, the selected profile's view on the right and a toolstrip above. One Selection<Profile>
 * object is shared by the table panel and this frame, and every change to it rebuilds the document
 * panel on the event dispatch thread. Property-change events from the ProfileManager
 * ("Initialized", "ProfileAdded", "ProfileRemoved", "ErrorOccurred") move that selection, drop
 * cached views or raise error dialogs. A ProfileView is built lazily for each profile, cached and
 * registered as a manager listener until its profile is removed. Callers reach the frame through
 * getOrCreateProfileManagerUI or showDialog on the event dispatch thread, which also starts
 * asynchronous loading behind a glass pane.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.JideSplitPane;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.desk.ClientSessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManagerInitializationException;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileUpdateListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;
import com.mathworks.toolbox.distcomp.util.mvm.EvalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTWindowCloser;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Class responsible for displaying a UI which may be used to view and
 * change profile settings.
 *
 * A singleton instance of this class should be used throughout the VM.
 */
@SuppressWarnings("serial")
public final class ProfileManagerUI extends MJFrame implements PropertyChangeListener {
    /**
     * Source of the profile list and of the property-change events this frame reacts to; it is
     * also handed to every ProfileView, the table and the toolstrip.
     */
    private final ProfileManager fProfileManager;
    private final ValidationManager fValidationManager;
    private final SessionInfoProvider fClientSessionInfoProvider;
    /**
     * Current profile shared with the table panel; it starts empty, and a null selection leaves
     * the document panel cleared.
     */
    private Selection<Profile> fNavigationPanelSelection;
    private AbstractStyleGuidePanel fNavigationPanel;
    private AbstractStyleGuidePanel fDocumentPanel;
    private AbstractStyleGuidePanel fProfileToolstripPanel;
    // Map of the profiles and their views
    private Map<Profile, ProfileView> fProfileSimpleViewMap;

    private ProfileTablePanel fProfilesTablePanel;
    /**
     * Created in createProfilesTablePanel, so any code that builds a ProfileView or the toolstrip
     * must run after that method.
     */
    private ActionProvider fActionProvider;
	/**
	 * Shown as the glass pane only while the profile manager is still loading; the previous glass
	 * pane is put back afterwards.
	 */
	private MJPanel fLoadingGlassPane;

    /**
     * Pixel sizes are scaled for the screen resolution once, when the class loads.
     */
    private static final int UI_HEIGHT = ResolutionUtils.scaleSize(770);
    private static final int UI_WIDTH  = ResolutionUtils.scaleSize(1180);
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(350);
	private static final int DIVIDER_WIDTH = ResolutionUtils.scaleSize(8);

    /**
     * MATLAB commands run asynchronously by openCloudCenter, openLicenseCenter and
     * createCloudCluster.
     */
    private static final String OPEN_CLOUD_CENTER = "parallel.internal.cloud.openCloudCenter";
    private static final String OPEN_LICENSE_CENTER = "parallel.internal.cloud.openLicenseCenter";
    private static final String CREATE_CLOUD_CLUSTER = "parallel.internal.cloud.createCloudCluster";

    /**
     * Set as the frame's component name in the constructor.
     */
    private static final String PROFILE_UI_QE_NAME = "ProfileManager";
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    private static final ResourceBundle sResDeskLocalized = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    private static final String PRODUCT_NAME = "Parallel Computing Toolbox";

    // The name of the key stroke action bound to the delete key
    private static final String DELETE_ACTION_KEY = "delete";
    /**
     * The only instance of the profile manager UI.
     */
    private static ProfileManagerUI sProfileManagerUI = null;

    /**
     * Constructor - creates the UI.  Should only be called from
     * UI thread in this class.
     */
    private ProfileManagerUI(final ProfileManager profileManager,
        final ValidationManager validationManager,
        final SessionInfoProvider sessionInfoProvider) {
        fProfileManager = profileManager;
        fValidationManager = validationManager;
        fClientSessionInfoProvider = sessionInfoProvider;
        fProfileSimpleViewMap = new HashMap<Profile, ProfileView>();
        // The first profile is preselected when the list is non-empty, so createDocumentSection
        // can show it straight away.
        fNavigationPanelSelection = new Selection<Profile>(null);
        if (!fProfileManager.getProfiles().isEmpty()) {
            fNavigationPanelSelection.setSelection(fProfileManager.getProfiles().get(0));
        }

        // The order matters: createProfilesTablePanel creates fActionProvider, which
        // createDocumentSection (through ProfileView) and createToolstripSection read, and the
        // glass pane must exist before initialize installs it.
        createProfilesTablePanel();
        createNavigationSection();
        createDocumentSection();
        createToolstripSection();
        createLoadingGlassPane();
        addListeners();

        final JideSplitPane pane = new JideSplitPane();
        pane.setDividerSize(DIVIDER_WIDTH);
        pane.addPane(fNavigationPanel);
        pane.addPane(fDocumentPanel);
        pane.setShowGripper(true);
        pane.setProportionalLayout(true);
        // One proportion is given for two panes, so the navigation pane takes 25% of the width and
        // the document pane the rest, resized in proportion with the frame.
        pane.setProportions(new double[] {0.25});

        final AbstractStyleGuidePanel panel = new StyleGuideEmptyPanel();
        // The toolstrip goes on the first line and the split pane below it.
        panel.addLine(fProfileToolstripPanel);
        panel.addLine(pane, 8);
        setContentPane(panel);

        setSize(UI_WIDTH, UI_HEIGHT);
        setTitle(sRes.getString("ProfileManager.Dialog.Title"));

        // Used by the automated test environment
        setName(PROFILE_UI_QE_NAME);
    }

    /**
     * Asynchronous initialization of the UI.  Shows a loading glass pane while waiting
     * for the profile manager to initialize.
     */
    private void initialize() {
        // Nothing to wait for when the manager is already loaded, because the constructor has
        // already selected and shown the first profile.
        if (fProfileManager.isInitialized()) {
            return;
        }
        final Exception initException = fProfileManager.getInitializationException();
        // A load that has already failed is reported in the document panel instead of showing the
        // loading pane.
        if (initException != null) {
            showErrorBox(fProfileManager.getInitializationException());
            return;
        }

        // The glass pane in place now is kept so that both completion listeners below can restore
        // it.
        final Component oldGlassPane = getGlassPane();
        setGlassPane(fLoadingGlassPane);
        fLoadingGlassPane.setVisible(true);

        // On success the glass pane is only swapped back; the "Initialized" event also reaches
        // propertyChange, which selects the first profile.
        fProfileManager.addPropertyChangeListener("Initialized", new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                setGlassPane(oldGlassPane);
            }
        });

        // The failure event carries its ProfileManagerInitializationException as the new value,
        // which is shown in the document panel.
        fProfileManager.addPropertyChangeListener("InitializeError", new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                setGlassPane(oldGlassPane);
                showErrorBox((ProfileManagerInitializationException) evt.getNewValue());
            }
        });
    }

    private void showErrorBox(final ProfileManagerInitializationException e) {
        // Builds an error label from the exception's HTML message with an error icon, aligned to
        // the top of the panel.
        final MJLabel label = new MJLabel(e.getHtmlMessage(), DialogIcon.ERROR.getIcon(), SwingConstants.LEADING);
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.TOP);
        // The label is appended, not swapped in, so anything already in the document panel stays
        // above it; validate and repaint make the change visible.
        fDocumentPanel.addLine(label);
        fDocumentPanel.validate();
        fDocumentPanel.repaint();
    }

    private void createDocumentSection() {
        fDocumentPanel = new StyleGuideEmptyPanel();

        // Shows the profile that is selected
        if (fNavigationPanelSelection.getSelection() != null) {
            // Force a display of the currently selected profile
            updateDocumentPanel(fNavigationPanelSelection.getSelection());
        }
    }

    /**
     * Takes Object and casts to Profile. The first time a profile is shown, its ProfileView is
     * created, registered as a manager listener and cached. Each call then re-applies edit
     * enablement, so a profile the manager reports as corrupt is shown read-only, and the panel's
     * contents are replaced with that view. A null selection simply empties the panel.
     */
    private void updateDocumentPanel(final Object selection) {
        if (selection != null) {
            final Profile profileToDisplay = (Profile) selection;
            if (!fProfileSimpleViewMap.containsKey(profileToDisplay)) {
                final ProfileView view = new ProfileView(profileToDisplay,
                    fProfileManager, fValidationManager, fActionProvider);
                fProfileManager.addPropertyChangeListener(view);
                fProfileSimpleViewMap.put(profileToDisplay, view);
            }

            final ProfileView profileSimpleView = fProfileSimpleViewMap.get(profileToDisplay);
            profileSimpleView.setEditEnabled(!fProfileManager.isProfileCorrupt(profileToDisplay));
            fDocumentPanel.removeAll();
            fDocumentPanel.addLine(profileSimpleView, 8);
        } else {
            fDocumentPanel.removeAll();
        }
        fDocumentPanel.validate();
        fDocumentPanel.repaint();
    }

    /**
     * Start editing the current selection.
     */
    public void editSelection() {
        // Does nothing when no view is cached for the selection, including when the selection is
        // null.
        final Profile selection = fNavigationPanelSelection.getSelection();
        if (fProfileSimpleViewMap.containsKey(selection)) {
            fProfileSimpleViewMap.get(selection).startEditing();
        }
    }

    /**
     * Cancel editing if we are currently showing a profile and are
     * currently editing.
     */
    private void cancelIfEditing() {
        // Only a profile that has been displayed has a view, so profiles never shown need no
        // cancelling.
        if (fProfileSimpleViewMap.containsKey(fNavigationPanelSelection.getSelection())) {
            final ProfileView profileSimpleView = fProfileSimpleViewMap.get(fNavigationPanelSelection.getSelection());
            profileSimpleView.cancelEditing();
        }
    }

    /**
     * Cancel validation (if we are validating).
     */
    private void cancelIfValidating() {
        // Delegates to the validation manager, which decides whether a run is in progress.
        fValidationManager.stopValidationIfRunning();
    }

    private void createNavigationSection() {
        // The table panel is wrapped so it gets the same panel styling as the document side.
        fNavigationPanel = new StyleGuideEmptyPanel();
        fNavigationPanel.addLine(fProfilesTablePanel, 8);
    }

    private void createToolstripSection() {
        fProfileToolstripPanel = new ProfileToolstripPanel(fProfileManager, fActionProvider);
    }

    /**
     * The table panel is created with the shared selection, so clicks in the table drive the
     * document panel through the listener added in addListeners.
     */
    private void createProfilesTablePanel() {
        fProfilesTablePanel = new ProfileTablePanel(fProfileManager, fNavigationPanelSelection);

        // Profile manager actions
        fActionProvider = new ActionProvider(this);
        final MJMenuItem setDefaultMenuItem = new MJMenuItem(fActionProvider.createSetDefaultProfile(this));
        // Each menu item gets a component name so it can be looked up by name.
        setDefaultMenuItem.setName("SetDefaultMenuItem");
        final MJMenuItem validateMenuItem = new MJMenuItem(fActionProvider.getValidateAction());
        validateMenuItem.setName("ValidateMenuItem");
        final MJMenuItem editMenuItem = new MJMenuItem(fActionProvider.getEditAction());
        editMenuItem.setName("EditMenuItem");
        final MJMenuItem duplicateMenuItem = new MJMenuItem(fActionProvider.getDuplicateAction());
        duplicateMenuItem.setName("DuplicateMenuItem");
        // The same delete action object backs both the menu item and the Delete key binding, so
        // both share one enabled state.
        final MJAbstractAction deleteAction = fActionProvider.getDeleteAction();
        final MJMenuItem deleteMenuItem = new MJMenuItem(deleteAction);
        deleteMenuItem.setName("DeleteMenuItem");
        final MJMenuItem renameMenuItem = new MJMenuItem(fActionProvider.createRename());
        renameMenuItem.setName("RenameMenuItem");
        final MJMenuItem exportMenuItem = new MJMenuItem(fActionProvider.createExportAction(this));
        exportMenuItem.setName("ExportMenuItem");

        final MJPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.add(setDefaultMenuItem);
        popupMenu.add(validateMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(editMenuItem);
        popupMenu.add(duplicateMenuItem);
        popupMenu.add(deleteMenuItem);
        popupMenu.add(renameMenuItem);
        popupMenu.add(exportMenuItem);
        fProfilesTablePanel.setContextMenu(popupMenu);

        // Setup the key stroke for delete
        final KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // getInputMap() with no argument is the WHEN_FOCUSED map, so the Delete key only deletes
        // while the table has keyboard focus.
        fProfilesTablePanel.getTable().getInputMap().put(deleteKeyStroke, DELETE_ACTION_KEY);
        fProfilesTablePanel.getTable().getActionMap().put(DELETE_ACTION_KEY, deleteAction);
    }

    /**
     * Create listeners to detect changes on the profile manager model.
     */
    private void addListeners() {
        // The frame itself handles the manager's profile events in propertyChange.
        fProfileManager.addPropertyChangeListener(this);
        fNavigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> event) {
                final Profile selection = event.getNewSelection();
                // Selection changes can be fired from any thread, so the Swing update is routed to
                // the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateDocumentPanel(selection);
                    }
                });
            }
        });
        // Closing the window cancels an edit in progress and stops any running validation, so
        // neither carries on while the frame is hidden.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(final WindowEvent e) {
                super.windowClosing(e);
                cancelIfEditing();
                cancelIfValidating();
            }
        });
        // Shows a wait cursor on the frame between the start and the end of a profile update run
        // by ProfileAnalyzer.
        ProfileAnalyzer.getInstance().registerProfileUpdateListener(new ProfileUpdateListener() {
            @Override
            public void handleProfileUpdateStarted() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            @Override
            public void handleProfileUpdateCompleted() {
                setCursor(Cursor.getDefaultCursor());
            }
        });
    }

    /**
     * Dispatches on the event's property name; any other name is ignored.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("Initialized")) {
            // The first profile is selected, if initialization left any.
            if (!fProfileManager.getProfiles().isEmpty()) {
                fNavigationPanelSelection.setSelection(fProfileManager.getProfiles().get(0));
            }
        } else if (evt.getPropertyName().equals("ProfileAdded")) {
            // A new profile was created, cancel editing and show the new profile
            cancelIfEditing();
            // While validating, keep the current selection.
            if (!fValidationManager.isValidating()) {
                // A newly added profile is selected unless validation is running. For example, if
                // "A" is being validated and "B" is created, "A" stays selected.
                fNavigationPanelSelection.setSelection((Profile) evt.getNewValue());
            }
        } else if (evt.getPropertyName().equals("ProfileRemoved")) {
            // A profile was removed
            final Profile removedProfile = (Profile) evt.getNewValue();
            // Remove the view of the removed profile from the map
            if (fProfileSimpleViewMap.containsKey(removedProfile)) {
                // The removed profile's cached view is unregistered from the manager and
                // destroyed, and the selection then follows the table's current row, which may be
                // null.
                final ProfileView profileSimpleView = fProfileSimpleViewMap.remove(removedProfile);
                fProfileManager.removePropertyChangeListener(profileSimpleView);
                profileSimpleView.destroy();
                // Select whatever the table now has selected
                fNavigationPanelSelection.setSelection((Profile) fProfilesTablePanel.getTableSelection());
            } else {
                // A removed profile with no cached view was never displayed, so only any open edit
                // on the current selection is cancelled.
                cancelIfEditing();
            }
        } else if (evt.getPropertyName().equals("ErrorOccurred")) {
            // The profile manager threw an error - show the user an error message
            final String errMsg = (String) evt.getNewValue();
            // invokeLater moves the dialog onto the event dispatch thread whichever thread fired
            // the event.
            SwingUtilities.invokeLater(new Runnable() {
            	public void run() {
            		showErrorDialog(errMsg);
            	}
            });
        }
    }

    /**
     * Show a generic error dialog with the given error message in the body.
     *
     * @param errMsg the error message to display
     */
    private void showErrorDialog(final String errMsg) {
        // The message is shown in a dialog that can contain links, fixed at the scaled
        // DIALOG_WIDTH.
        MessageDialogs.showMessageDialogWithLinks(
            this, sRes.getString("ProfileManager.ErrorDialog.Title"),
            errMsg, DIALOG_WIDTH);
    }

    /**
     * Constructs a non-opaque panel that acts as a glass pane over the top of the UI
     * and displays a message to the user saying they must wait for the profile manager to
     * load.
     */
    private void createLoadingGlassPane() {
        // The inner message panel gets a small scaled top inset and an etched border, and is made
        // transparent so the frame shows around it.
        final AbstractStyleGuidePanel panel = new StyleGuidePanel() {
            protected int getTopInset() {
                return ResolutionUtils.scaleSize(5);
            }
        };
        panel.setOpaque(false);
        panel.addLine(new MJLabel(sRes.getString("ProfileManager.LoadingProfile"), ParallelIcon.BUSY.getIcon(), SwingConstants.LEADING));
        panel.setBorder(BorderFactory.createEtchedBorder());

        fLoadingGlassPane = new MJPanel();
        fLoadingGlassPane.setOpaque(false);
        fLoadingGlassPane.setLayout(new GridBagLayout());

        final GridBagConstraints gbc = new GridBagConstraints();
        // A single component in a GridBagLayout with default weights is centred in the glass pane.
        gbc.gridx = 1;
        gbc.gridy = 1;
        fLoadingGlassPane.add(panel, gbc);
        // Consuming clicks on the visible glass pane keeps mouse clicks from reaching the controls
        // underneath while loading.
        fLoadingGlassPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                e.consume();
            }
        });
    }

    /**
     * These accessors expose the collaborators passed to the constructor, together with the shared
     * selection and the table panel.
     */
    public ProfileManager getProfileManager() {
        return fProfileManager;
    }

    public ValidationManager getValidationManager() {
        return fValidationManager;
    }

    public SessionInfoProvider getSessionInfoProvider() {
        return fClientSessionInfoProvider;
    }

    public Selection<Profile> getNavigationPanelSelection() {
        return fNavigationPanelSelection;
    }

    public TablePanel getProfilesTablePanel() {
        return fProfilesTablePanel;
    }

    /**
     * Creates the profile UI if needed - it is expected to be created
     * in the Swing thread otherwise no callbacks from the Swing thread will be
     * received.
     */
    public static ProfileManagerUI getOrCreateProfileManagerUI() {
        // The assertion is only checked when assertions are enabled; the lazy creation below has
        // no locking and depends on all callers being on the event dispatch thread.
        assert (SwingUtilities.isEventDispatchThread()) :
            "Creating the Profile Manager UI should only be invoked from EDT.";
        if (sProfileManagerUI == null) {
        	// The validation manager is created per frame and initialised only after the frame and
        	// the desktop closer are in place.
        	final ValidationManager vm = new ValidationManager();
            sProfileManagerUI = new ProfileManagerUI(
                ProfileManager.Provider.INSTANCE.getProfileManager(),
                vm,
                ClientSessionInfoProvider.getInstance());
            // Starts the asynchronous load straight after construction, showing the loading pane
            // or an error if needed.
            sProfileManagerUI.initialize();

            // Hide the profile manager when the desktop closes
            MatlabDesktopServices.getDesktop().getWindowRegistry().addCloser(new DTWindowCloser() {
                public boolean canClose() {
                    return true;
                }
                
                public void close() {
                    // Hiding is skipped when the frame is no longer displayable.
                    if (sProfileManagerUI.isDisplayable()) {
                        sProfileManagerUI.setVisible(false);
                    }
                }
            });
            vm.initialize();
        }
        return sProfileManagerUI;
    }

    /**
     * If no profile UI then create one and show it.
     * - Bring to front if already visible.
     */
    public static void showDialog() {
        // Posting to the event dispatch thread lets callers use this from any thread while
        // creation still happens on that thread. A visible frame is raised; a hidden one is
        // centred on the screen, because setLocationRelativeTo(null) centres, and then shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final ProfileManagerUI instance = getOrCreateProfileManagerUI();
                if (instance.isVisible()) {
                    instance.toFront();
                } else {
                    instance.setLocationRelativeTo(null);
                    instance.setVisible(true);
                }
            }
        });
    }

    /**
     * Return an instance of the profile manager UI.  If none has been created
     * this method will return null.  Please use getOrCreateProfileManagerUI()
     * instead of this method.
     *
     * @return the only instance of the profile manager UI if it exists.
     */
    public static ProfileManagerUI getProfileManagerUI() {
        // Returns null until getOrCreateProfileManagerUI has run once; it never creates the frame.
        return sProfileManagerUI;
    }

    /**
     * A ResultHandler which shows the given exception in a dialog.
     */
    private class ErrorHandler extends ResultHandler<Object> {
        /**
         * Shows the exception's localized message in the error dialog; the cancelled flag is not
         * used.
         */
        @Override
        protected void handleException(final Exception e, final boolean cancelled) {
            showErrorDialog(e.getLocalizedMessage());
        }
    }

    void openCloudCenter() {
        // Errors from running the command asynchronously are reported through the error dialog.
        new EvalMatlabCmd(OPEN_CLOUD_CENTER).runAsync(new ErrorHandler());
    }
    
    void openLicenseCenter() {
        new EvalMatlabCmd(OPEN_LICENSE_CENTER).runAsync(new ErrorHandler());
    }
    
    /**
     * completedNotifier runs once the command finishes, whether it succeeds or fails, after the
     * base handling (and the error dialog) has run. It must be non-null.
     */
    void createCloudCluster(final Runnable completedNotifier) {
        new EvalMatlabCmd(CREATE_CLOUD_CLUSTER).runAsync(new ErrorHandler() {
            @Override
            protected void handleResponse(final Object ignored) {
                super.handleResponse(ignored);
                completedNotifier.run();
            }
            
            @Override
            protected void handleException(final Exception e, final boolean cancelled) {
                super.handleException(e, cancelled);
                completedNotifier.run();
            }
        });
    }

    /**
     * Returns a new array of two confirmation-dialog entries, each with a localized label, a
     * preference key and the product name.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
                new ConfirmationDialogPrefsPanel.DialogItem(sResDeskLocalized.getString("preference.confirmDialog.MDCSRequired"), "PCT_MDCSRequired", PRODUCT_NAME, true),
                new ConfirmationDialogPrefsPanel.DialogItem(sResDeskLocalized.getString("preference.confirmDialog.deleteProfile"), "PCT_DeleteProfile", PRODUCT_NAME, true)
        };
    }
}
