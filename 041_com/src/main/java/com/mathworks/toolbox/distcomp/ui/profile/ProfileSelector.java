package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileUpdateListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Wraps a combo box and keeps it in step with a shared profile Selection. User picks go through
 * the optional confirmation first. Programmatic selection changes update the combo without firing
 * its action again.
 */
public final class ProfileSelector {
    private final Selection<Profile> fProfileSelection;
    private final MJComboBox fComboBox;

    private final ProfileManager fProfileManager;

    private ProfileSelectorConfirmation fProfileSelectorConfirmation;
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
      * Creates a profile selector.
      * 
      * @param profileManager
      *            source of profiles for the selector
      * @param initialSelection
      *            initial selection to propagate to profile selector
      */
    public ProfileSelector(final ProfileManager profileManager, final Selection<Profile> initialSelection) {
        this(profileManager, initialSelection, true);
    }

    /**
      * Creates a profile selector.
      * 
      * @param profileManager
      *            source of profiles for the selector
      * @param initialSelection
      *            initial selection to propagate to profile selector
      * @param showDefaultAnnotation
      *            Whether the default profile name should be annotated as
      *              the default or not
      */ 
    public ProfileSelector(final ProfileManager profileManager, final Selection<Profile> initialSelection,
                           final boolean showDefaultAnnotation) {
        fProfileSelection = initialSelection;
        fProfileManager = profileManager;

        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        fComboBox = new MJComboBox(model);

        // Items are Profile objects, not strings, so the renderer supplies the name. When
        // annotation is enabled, the default profile's name is passed through the resource format
        // pattern.
        fComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList list,
                                                          final Object value,
                                                          final int index,
                                                          final boolean isSelected,
                                                          final boolean cellHasFocus) {
                final JLabel renderComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                                                                                           cellHasFocus);
                if (value instanceof Profile) {
                    String displayName = ((Profile) value).getName();

                    if (showDefaultAnnotation && fProfileManager.getDefaultProfile().equals((Profile) value)) {
                        displayName = MessageFormat.format(sRes.getString("ProfileManager.DefaultProfile"),
                                                           displayName);
                    }

                    renderComponent.setText(displayName);
                }

                return renderComponent;
            }
        });

        fComboBox.setAction(new MJAbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent arg0) {
                final Profile selectedProfile = (Profile) fComboBox.getSelectedItem();
                // The assertion only runs when assertions are enabled; otherwise a null item fails
                // on the next line.
                assert selectedProfile != null : "Selected a null profile";

                // When a rejected pick resets the combo below, the action fires again with the
                // previous profile and stops here, so confirmation is not asked twice.
                if (selectedProfile.equals(fProfileSelection.getSelection())) {
                    return;
                }

                boolean validProfileSelection = true;

                // With no confirmation object set, every pick is accepted.
                if (fProfileSelectorConfirmation != null) {
                    validProfileSelection = fProfileSelectorConfirmation.confirm(selectedProfile.getName());
                }

                if (validProfileSelection) {
                    fProfileSelection.setSelection(selectedProfile);
                } else {
                    // Set the combo back to the previous selection
                    fComboBox.setSelectedItem(fProfileSelection.getSelection());
                }
            }
        });

        // Shows a wait cursor while the analyzer updates profiles. The combo may not be in a
        // window yet, or its window may be disposed, and then the cursor is left alone.
        final ProfileUpdateListener listener = new ProfileUpdateListener() {
            private void setWindowCursor(final Cursor cursor) {
                final Component window = SwingUtilities.getWindowAncestor(fComboBox);
                if (window != null && window.isDisplayable()) {
                    window.setCursor(cursor);
                }
            }

            public void handleProfileUpdateStarted() {
                setWindowCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            public void handleProfileUpdateCompleted() {
                setWindowCursor(Cursor.getDefaultCursor());
            }   
        };
        ProfileAnalyzer.getInstance().registerProfileUpdateListener(listener);

        // If the manager is not ready yet, the "Initialized" event below fills the model instead.
        if (fProfileManager.isInitialized()) {
            initializeComboBoxModel(model);
        }

        fProfileManager.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                final String propertyName = evt.getPropertyName();
                switch (propertyName) {
                    case "Initialized":
                        initializeComboBoxModel(model);
                        break;
                    case "ProfileAdded":
                        // Applies the same filter as initializeComboBoxModel: only profiles that
                        // support set-as-default are listed.
                        ProfileInfo info = new ProfileInfo(fProfileManager, (Profile) evt.getNewValue());
                        if (info.supportsSetAsDefault()) {
                            model.addElement(evt.getNewValue());
                        }
                        break;
                    case "ProfileRemoved":
                        // The selection moves to the default before the element is removed.
                        // Otherwise the selected item would leave the model, the model would pick
                        // a neighbour, and that change could fire the combo action.
                        final Object removedProfile = evt.getNewValue();
                        // Reset selection if removed item was selected
                        if (removedProfile.equals(fProfileSelection.getSelection())) {
                            fProfileSelection.setSelection(fProfileManager.getDefaultProfile());
                        }
                        model.removeElement(removedProfile);
                        break;
                    case "ProfileRenamed":
                        // The new name is already there - just repaint the combo
                        fComboBox.repaint();
                        break;
                    default:
                        break;
                }
            }
        });

        // The Action installed with setAction is one of the combo's action listeners, so it is
        // muted as well.
        fProfileSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(final SelectionEvent<Profile> event) {
                // Remove and re-add the action listeners to prevent the action
                // from being called on a programmatic change.
                final ActionListener[] listeners = fComboBox.getActionListeners();
                for (final ActionListener actionListener : listeners) {
                    fComboBox.removeActionListener(actionListener);
                }
                fComboBox.setSelectedItem(event.getNewSelection());
                for (final ActionListener actionListener : listeners) {
                    fComboBox.addActionListener(actionListener);
                }
            }
        });

        fComboBox.setName("SelectProfileCombobox");
    }

    /**
     * Action listeners are detached while filling. Adding the first element to an empty
     * DefaultComboBoxModel selects it, and both that and setSelectedItem would otherwise run the
     * action and its confirmation. The shared selection is set last; its listener updates the
     * combo again with listeners muted.
     */
    private void initializeComboBoxModel(final DefaultComboBoxModel model) {
        final ActionListener[] listeners = fComboBox.getActionListeners();
        for (final ActionListener actionListener : listeners) {
            fComboBox.removeActionListener(actionListener);
        }

        for (final Profile profile : fProfileManager.getProfiles()) {
            ProfileInfo info = new ProfileInfo(fProfileManager, profile);
            if (info.supportsSetAsDefault()) {
                model.addElement(profile);
            }
        }
        final Profile defaultProfile = fProfileManager.getDefaultProfile();
        fComboBox.setSelectedItem(defaultProfile);
        for (final ActionListener actionListener : listeners) {
            fComboBox.addActionListener(actionListener);
        }
        fProfileSelection.setSelection(defaultProfile);
    }

    /**
      * Returns the actual swing component
      * 
      * @return the combobox component
      */
    public JComponent getComponent() {
        return fComboBox;
    }

    /**
      * Returns the currently selected profile name
      * 
      * @return the selected profile name
      */
    public String getSelectedProfile() {
        // A selection must already exist; a null selection throws here.
        return fProfileSelection.getSelection().getName();
    }

    /**
      * Sets the currently selected profile
      * 
      * @param profileName
      *            set the selected profile to have this name
      */
    public void setSelectedProfile(final String profileName) {
        fProfileSelection.setSelection(fProfileManager.getProfile(profileName));
    }

    /**
      * Sets the instance to be used to ask the user for confirmation that
      * a selection is valid
      * 
      * @param profileSelectorConfirmation
      *            instance to get confirmation from, or null for no
      *            confirmation required
      */
    public void setProfileSelectorConfirmation(final ProfileSelector.ProfileSelectorConfirmation profileSelectorConfirmation) {
        // Pass null to accept every selection without asking.
        fProfileSelectorConfirmation = profileSelectorConfirmation;
    }

    /**
      * A callback interface for determining whether a select in an individual
      * profile selector is valid 
      */
    public interface ProfileSelectorConfirmation {
        /**
          * Asks the implementor if a selection is valid
          * 
          * @param selectedProfileName
          *            the name of the profile the user has selected
          * @return true if the selection is valid, false otherwise
          */
        boolean confirm(final String selectedProfileName);
    }
}
