/*
 * Builds the cluster profile manager window: a toolstrip above a split pane, with the profiles
 * table on the left and a view of the selected profile on the right. A shared Selection links the
 * two sides: the table panel is given it, and a selection listener swaps the matching ProfileView
 * into the document panel, creating and caching one view per profile on first use. The frame also
 * listens to the ProfileManager for "Initialized", "ProfileAdded", "ProfileRemoved" and
 * "ErrorOccurred" events, which move the selection, discard cached views or show an error dialog.
 * Constructor order matters: createProfilesTablePanel creates the ActionProvider that the document
 * and toolstrip sections pass on, and a loading glass pane covers the frame until the manager
 * reports it is initialized.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.jidesoft.swing.JideSplitPane;
import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel.DialogItem;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.distcomp.ui.desk.ConfirmationDialogPreference;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.toolbox.distcomp.ui.model.Destroyable;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ValidationManager;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolbox.distcomp.ui.widget.TablePanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The cluster profile manager UI.
 *
 */
public final class ProfileManagerUI extends MJFrame implements PropertyChangeListener {
    private final ProfileManager fProfileManager;
    private final ValidationManager fValidationManager;
    private final SessionInfoProvider fClientSessionInfoProvider;
    /**
     * The single selected profile, shared with the profiles table panel and exposed through
     * getNavigationPanelSelection; it may be null when there are no profiles.
     */
    private Selection<Profile> fNavigationPanelSelection;
    private AbstractStyleGuidePanel fNavigationPanel;
    private AbstractStyleGuidePanel fDocumentPanel;
    private AbstractStyleGuidePanel fProfileToolstripPanel;
    /**
     * Lazily filled cache of one ProfileView per profile. Each view is also registered as a
     * property change listener on the manager, and it is unregistered and destroyed when its
     * profile is removed.
     */
    private Map<Profile,ProfileView> fProfileSimpleViewMap;
    private ProfileTablePanel fProfilesTablePanel;
    private ActionProvider fActionProvider;
    /**
     * Built once by createLoadingGlassPane and installed only when the manager is not yet
     * initialized at construction.
     */
    private JComponent fLoadingGlassPane;
    
    /**
     * Window and error dialog sizes are scaled for the screen resolution, so 900 by 600 is the
     * size at unit scale.
     */
    private static final int UI_HEIGHT = ResolutionUtils.scaleSize(600);
    private static final int UI_WIDTH = ResolutionUtils.scaleSize(900);
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(350);
    private static final String PROFILE_UI_QE_NAME = "ProfileManager";

    private final static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");
    // We re-use keys from the desktop resource bundle for the preferences panel.
    private static final ResourceBundle sResDeskLocalized = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
    private static final String PRODUCT_NAME = "Parallel Computing Toolbox"; 
    
    /**
     * Action map key that ties the Delete keystroke in the table's input map to the same delete
     * action used by the context menu.
     */
    private static final String DELETE_ACTION_KEY = "delete";
    
    public ProfileManagerUI(ProfileManager profileManager, ValidationManager validationManager, SessionInfoProvider clientSessionInfoProvider) {
        fProfileManager = profileManager;
        fValidationManager = validationManager;
        fClientSessionInfoProvider = clientSessionInfoProvider;
        fProfileSimpleViewMap = new HashMap<Profile,ProfileView>();
        // Starting from null means an empty profile list leaves the document panel blank.
        fNavigationPanelSelection = new Selection<Profile>(null);
        
        // No selection listeners are attached yet, so this initial choice does not update the
        // document panel; createDocumentSection displays it directly.
        if (!fProfileManager.getProfiles().isEmpty()) {
            fNavigationPanelSelection.setSelection(fProfileManager.getProfiles().get(0));    
        }
        
        // Must run before the document and toolstrip sections, because it creates fActionProvider,
        // which both of them use.
        createProfilesTablePanel();
        createNavigationSection();

        createDocumentSection();
        createToolstripSection();
        createLoadingGlassPane();
        addListeners();
        JideSplitPane splitPane = new JideSplitPane();
        splitPane.setDividerSize(8);
        splitPane.addPane(fNavigationPanel);
        splitPane.addPane(fDocumentPanel);
        splitPane.setShowGripper(true);
        splitPane.setProportionalLayout(true);
        // The left pane gets a quarter of the width, about 225 of the 900 scaled pixels, and keeps
        // that share when the frame is resized.
        splitPane.setProportions(new double[] {0.25});
        AbstractStyleGuidePanel mainPanel = new StyleGuideEmptyPanel();
        mainPanel.addLine(fProfileToolstripPanel);
        mainPanel.addLine(splitPane, 8);
        setContentPane(mainPanel);
        setSize(UI_WIDTH, UI_HEIGHT);
        setTitle(sRes.getString("ProfileManager.Dialog.Title"));
        setName(PROFILE_UI_QE_NAME);
        // If profiles are still loading, the glass pane blocks the window until the manager fires
        // "Initialized"; propertyChange then selects the first profile.
        if (!fProfileManager.isInitialized()) {
            // Put up the glass pane.
            final Component oldGlassPane = getGlassPane();
            setGlassPane(fLoadingGlassPane);
            fLoadingGlassPane.setVisible(true);
            // Kill the glass pane when the manager is initialized.
            fProfileManager.addPropertyChangeListener("Initialized", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent pce) {
                    setGlassPane(oldGlassPane);
                }
            });
        }
    }
    
    /**
     * Shows only the initial selection; later selection changes reach updateDocumentPanel through
     * the listener in addListeners.
     */
    private void createDocumentSection() {
        fDocumentPanel = new StyleGuideEmptyPanel();
        if (null != fNavigationPanelSelection.getSelection()) {
            updateDocumentPanel(fNavigationPanelSelection.getSelection());
        }
    }
    
    /**
     * Null clears the panel. Otherwise the cached view for the profile is reused, or created and
     * registered with the manager on first use. Edit enablement is recomputed on every call, so a
     * reused view reflects whether the profile is currently corrupt.
     */
    private void updateDocumentPanel(final Object newSelectedProfile) {
        if (null != newSelectedProfile) {
            Profile newlySelectedProfile = (Profile) newSelectedProfile;
            if (!fProfileSimpleViewMap.containsKey(newlySelectedProfile)) {
                ProfileView profileView = new ProfileView(newlySelectedProfile, fProfileManager, fValidationManager, fActionProvider);
                fProfileManager.addPropertyChangeListener(profileView);
                fProfileSimpleViewMap.put(newlySelectedProfile, profileView);
            }
            ProfileView profileView = fProfileSimpleViewMap.get(newlySelectedProfile);
            profileView.setEditEnabled(!fProfileManager.isProfileCorrupt(newlySelectedProfile));
            // Clearing first keeps exactly one profile view in the document panel.
            fDocumentPanel.removeAll();
            fDocumentPanel.addLine(profileView, 8);
        } else {
            fDocumentPanel.removeAll();
        }
        // validate and repaint are needed after changing children so the new layout is drawn.
        fDocumentPanel.validate();
        fDocumentPanel.repaint();
    }
    
    /**
     * Begins editing the selection.
     */
    public void editSelection() {
        // Does nothing when no view has been cached for the selection, for example when nothing is
        // selected.
        Profile profile = fNavigationPanelSelection.getSelection();
        if (fProfileSimpleViewMap.containsKey(profile)) {
            fProfileSimpleViewMap.get(profile).startEditing();
        }
    }

    /**
     * Cancels editing only in the view of the currently selected profile; views cached for other
     * profiles are left alone.
     */
    private void cancelIfEditing() {
        Profile selectedProfile = fNavigationPanelSelection.getSelection();
        if (fProfileSimpleViewMap.containsKey(selectedProfile)) {
        	fProfileSimpleViewMap.get(selectedProfile).cancelEditing();
        }
    }
    
    /**
     * Stops validation through the shared ValidationManager, whichever profile is being validated.
     */
    private void cancelIfValidating() {
        fValidationManager.stopValidate();
    }

    private void createNavigationSection() {
        // List of profiles.
        fNavigationPanel = new StyleGuideEmptyPanel();
        fNavigationPanel.addLine(fProfilesTablePanel, 8);
    }
    
    private void createToolstripSection() {
        fProfileToolstripPanel = new ProfileToolstripPanel(fProfileManager, fActionProvider);
    }
    
    /**
     * The ActionProvider receives this frame and supplies the context menu actions. One delete
     * action instance serves both the menu item and the Delete key, so the two behave the same.
     */
    private void createProfilesTablePanel() {
        fProfilesTablePanel = new ProfileTablePanel(fProfileManager, fNavigationPanelSelection);
        
        // Right-click menu.
        fActionProvider = new ActionProvider(this);
        JMenuItem setDefaultProfileMenuItem = new MJMenuItem(fActionProvider.createSetDefaultProfile());
        setDefaultProfileMenuItem.setName("SetDefaultMenuItem");
        JMenuItem validateMenuItem = new MJMenuItem(fActionProvider.getValidateAction());
        validateMenuItem.setName("ValidateMenuItem");
        JMenuItem editMenuItem = new MJMenuItem(fActionProvider.getEditAction());
        editMenuItem.setName("EditMenuItem");
        JMenuItem duplicateMenuItem = new MJMenuItem(fActionProvider.getDuplicateAction());
        duplicateMenuItem.setName("DuplicateMenuItem");
        MJAbstractAction deleteAction = fActionProvider.getDeleteAction();
        JMenuItem deleteMenuItem = new MJMenuItem(deleteAction);
        deleteMenuItem.setName("DeleteMenuItem");
        JMenuItem renameMenuItem = new MJMenuItem(fActionProvider.createRename());
        renameMenuItem.setName("RenameMenuItem");
        JMenuItem exportMenuItem = new MJMenuItem(fActionProvider.createExportAction(this));
        exportMenuItem.setName("ExportMenuItem");
        JPopupMenu popupMenu = new MJPopupMenu();
        popupMenu.add(setDefaultProfileMenuItem);
        popupMenu.add(validateMenuItem);
        popupMenu.addSeparator();
        popupMenu.add(editMenuItem);
        popupMenu.add(duplicateMenuItem);
        popupMenu.add(deleteMenuItem);
        popupMenu.add(renameMenuItem);
        popupMenu.add(exportMenuItem);
        fProfilesTablePanel.setContextMenu(popupMenu);

        // The no-argument getInputMap is the table's focused map, so the Delete key only deletes
        // while the table has keyboard focus.
        KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        fProfilesTablePanel.getTable().getInputMap().put(deleteKeyStroke, DELETE_ACTION_KEY);
        fProfilesTablePanel.getTable().getActionMap().put(DELETE_ACTION_KEY, deleteAction);
    }
    
    /**
     * Must run after all sections exist, since the listeners call updateDocumentPanel and the edit
     * and validation cancel helpers.
     */
    private void addListeners() {
        // Add self as listener to the profile manager.
        fProfileManager.addPropertyChangeListener(this);
        
        // Add listener to profiles table.
        fNavigationPanelSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> event) {
                final Profile selection = event.getNewSelection();
                // Selection changes can come from manager events on any thread, so the Swing
                // update is moved to the event dispatch thread; the captured final value fixes
                // which profile gets shown.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        updateDocumentPanel(selection);
                    }
                });
            }
        });
        
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing the window abandons any unsaved edit of the selected profile and stops
                // any running validation.
                super.windowClosing(e);
                cancelIfEditing();
                cancelIfValidating();
            }
        });
    }
    
    // Handler for property change events on the ProfileManager.
    public void propertyChange(PropertyChangeEvent event) {
        // Matches the constructor: once loading finishes, the first profile becomes the selection,
        // and the selection listener shows its view.
        if (event.getPropertyName().equals("Initialized")) {
            if (!fProfileManager.getProfiles().isEmpty()) {
                fNavigationPanelSelection.setSelection(fProfileManager.getProfiles().get(0));
            }
        } else if (event.getPropertyName().equals("ProfileAdded")) {     
            // Cancels the edit in the current view before the selection moves to the newly added
            // profile, so the edit does not stay open on a view that is no longer shown.
            cancelIfEditing();
            fNavigationPanelSelection.setSelection((Profile)event.getNewValue());
        } else if (event.getPropertyName().equals("ProfileRemoved")) {
            // The removed profile's cached view is taken off the manager's listeners and destroyed
            // so it stops reacting to events. The selection then follows whatever row the table
            // now selects. The casts rely on ProfileView being a JComponent, a
            // PropertyChangeListener and a Destroyable.
            if(fProfileSimpleViewMap.containsKey(event.getNewValue())){
                JComponent simpleViewPanelInMap = fProfileSimpleViewMap.remove(event.getNewValue());
                fProfileManager.removePropertyChangeListener((PropertyChangeListener) simpleViewPanelInMap);
                ((Destroyable) simpleViewPanelInMap).destroy();
                fNavigationPanelSelection.setSelection((Profile)fProfilesTablePanel.getTableSelection());          
            }
            else{ // During profile removal if there is a problem no profile view created.
                cancelIfEditing();// Attempt to cancel editing if occurs.
            }        
        }else if (event.getPropertyName().equals("ErrorOccurred")) {
            // For this event the new value carries the error message text, which may contain
            // links.
            showErrorDialog((String)event.getNewValue());
        }
    }
    
    private void showErrorDialog(final String message) {
        MessageDialogs.showMessageDialogWithLinks(this, sRes.getString("ProfileManager.ErrorDialog.Title"), message, DIALOG_WIDTH);
    }
    
    /**
     * The glass pane is a transparent panel covering the frame. Its GridBagLayout centres one
     * bordered label showing a busy icon, so only the message box is drawn over the window.
     */
    private void createLoadingGlassPane() {
        // Create the content of the glass pane.
        AbstractStyleGuidePanel delegate = new StyleGuidePanel() {
            // Make it look slightly nicer.
            protected int getTopInset() { return 5; }
        };
        delegate.setOpaque(false);
        delegate.addLine(new JLabel(sRes.getString("ProfileManager.LoadingProfile"), ParallelIcon.BUSY.getIcon(), SwingConstants.LEADING));
        delegate.setBorder(BorderFactory.createEtchedBorder());
        // Now create the very large, transparent, glass pane.
        fLoadingGlassPane = new JPanel();
        fLoadingGlassPane.setOpaque(false);
        fLoadingGlassPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // With a single component, these grid coordinates still give it the only cell, and the
        // default anchor centres it.
        gbc.gridx = 1;
        gbc.gridy = 1;
        fLoadingGlassPane.add(delegate, gbc);
        // Swallow clicks while loading.
        fLoadingGlassPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                e.consume();
            }
        });

    }
    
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
     * Supplies three confirmation-dialog entries for the preferences panel. Each one takes its
     * label from the desktop bundle, has a preference key and is grouped under PRODUCT_NAME. The
     * method is static so it can be used without building a frame.
     */
    public static DialogItem[] getDialogItems() {
        return new DialogItem[] { new DialogItem(sResDeskLocalized.getString("preference.confirmDialog.MDCSRequired"),
                "PCT_MDCSRequired", PRODUCT_NAME, true),
                new DialogItem(sResDeskLocalized.getString("preference.confirmDialog.deleteProfile"),
                "PCT_DeleteProfile", PRODUCT_NAME, true),
                new DialogItem(sResDeskLocalized.getString("Preference.ConfirmDialog.ValidationStartCloudCluster"),
                        ConfirmationDialogPreference.VALIDATE_CLOUD_STARTS_CLUSTER.getPreferenceKey(), PRODUCT_NAME, true)
        };     
    }
}
