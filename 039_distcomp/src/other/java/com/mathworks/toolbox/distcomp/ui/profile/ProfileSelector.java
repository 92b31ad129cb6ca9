/*
 * Wraps a combo box that lists the manager's profiles and keeps it in step with a shared
 * Selection. When the user picks an item, ProfileUtils.checkCanSetAsDefault decides whether the
 * pick stands: if so the Selection is updated, otherwise the combo box is later reset to the
 * current selection. Updates that flow the other way (from the Selection, initialization or
 * profile removal) set the combo box with its action listeners detached, so they do not run that
 * check again. The model is filled when the manager is or becomes initialized, and it then follows
 * profile additions and removals.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.login.ValidationConsumer;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.distcomp.ui.model.Selection;
import com.mathworks.toolbox.distcomp.ui.model.SelectionEvent;
import com.mathworks.toolbox.distcomp.ui.model.SelectionListener;
import com.mathworks.toolbox.distcomp.ui.profile.model.Profile;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public final class ProfileSelector {

    /**
     * The selection is the source of truth; the combo box only mirrors it, and user picks reach it
     * only after the default check succeeds.
     */
    private final Selection<Profile> fProfileSelection;
    private final JComboBox fComboBox;
    private final ProfileManager fProfileManager;

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * Shows the default annotation by default.
     */
    public ProfileSelector(Component owner, ProfileManager profileManager, Selection<Profile> profileSelection) {
        this(owner, profileManager, profileSelection, true);
    }

    /**
     * @param owner Component used as the owner (for centering purposes) of a potential error dialog
     * @param showDefaultAnnotation if true, then the item corresponding to the default profile will be labeled as "default"
     */
    public ProfileSelector(Component owner, ProfileManager profileManager, Selection<Profile> profileSelection_, final boolean showDefaultAnnotation) {
        fProfileSelection = profileSelection_;
        fProfileManager = profileManager;
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        fComboBox = new MJComboBox(model);
        // Shows each Profile by name, wrapped in the localized default label when it equals the
        // manager's current default profile. Other values keep the standard text.
        fComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Profile) {
                    String displayedText = ((Profile)value).getName();
                    if (showDefaultAnnotation && fProfileManager.getDefaultProfile().equals(value)) {
                        displayedText = MessageFormat.format(sRes.getString("ProfileManager.DefaultProfile"), displayedText);
                    }
                    listCellRendererComponent.setText(displayedText);
                }
                return listCellRendererComponent;
            }
        });
        // Puts the combo box back on the shared selection; it is run through invokeLater so it
        // happens after the current event has finished.
        final Runnable resetComboBox = new Runnable() {
            @Override public void run() {
                fComboBox.setSelectedItem(fProfileSelection.getSelection());
            }
        };
        /*
         * The user could select something and then we choose not to set it to default - so we have to change it back to what
         * it was before.
         */
        fComboBox.setAction(new MJAbstractAction() {
            @Override public void actionPerformed(ActionEvent e) {
                final Profile profile = (Profile)fComboBox.getSelectedItem();
                final ValidationConsumer consumer;
                // Without an owner a null consumer is passed. Otherwise the consumer reports that
                // a display exists and gives the owner's window as invoker, so any dialog is
                // placed on that window.
                if (owner == null) {
                    consumer = null;
                } else {
                    consumer = new ValidationConsumer() {
                        public boolean hasDisplay() {
                            return true;
                        }
                        public Component getInvoker() {
                            return SwingUtilities.getWindowAncestor(owner);
                        }
                    };
                }
                // The first runnable accepts the pick into the selection; the second, used when
                // the pick is refused, restores the previous item.
                ProfileUtils.checkCanSetAsDefault(profile.getName(), consumer, new Runnable() {
                    public void run() {
                        fProfileSelection.setSelection(profile);
                    }
                }, new Runnable() {
                    public void run() {
                        SwingUtilities.invokeLater(resetComboBox);
                    }
                });
            }
        });
        // If profiles are already loaded, fill the model now; otherwise the "Initialized" event
        // below fills it.
        if (fProfileManager.isInitialized()) {
            initializeComboBoxModel(model);
        }
        fProfileManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("Initialized")) {
                    initializeComboBoxModel(model);
                } else if (event.getPropertyName().equals("ProfileAdded")) {
                    // New profiles are appended, so they appear after those loaded at
                    // initialization.
                    model.addElement(event.getNewValue());
                } else if (event.getPropertyName().equals("ProfileRemoved")) {
                    Object removed = event.getNewValue();
                    //We don't want a PropertyChangeListener to fire after removeElement so make sure we change the selection before removing the element
                    if (removed.equals(fProfileSelection.getSelection())) {
                        // The default profile is the fallback selection when the selected profile
                        // is deleted.
                        fProfileSelection.setSelection(fProfileManager.getDefaultProfile());
                    }
                    model.removeElement(removed);
                }
            }
        });
        fProfileSelection.addSelectionListener(new SelectionListener<Profile>() {
            public void selectionChanged(SelectionEvent<Profile> event) {
                /*
                 * We don't want to fire the action with each selection that we make here, so we need to remove all the action
                 * listeners, do the selection and then put them back.
                 */
                ActionListener[] listeners = fComboBox.getActionListeners();
                for (ActionListener listener : listeners) {
                    fComboBox.removeActionListener(listener);
                }
                fComboBox.setSelectedItem(event.getNewSelection());
                for (ActionListener listener : listeners) {
                    fComboBox.addActionListener(listener);
                }
            }
        });
        fComboBox.setName("SelectProfileCombobox");
    }
    
    /**
     * Adds every profile and selects the default with listeners detached, then publishes the
     * default to the shared selection. The selection listener that this triggers detaches the
     * listeners again itself, so reattaching them first is harmless.
     */
    private void initializeComboBoxModel(DefaultComboBoxModel model) {
        // Detach the action listeners while filling the model.
        ActionListener[] listeners = fComboBox.getActionListeners();
        for (ActionListener listener : listeners) {
            fComboBox.removeActionListener(listener);
        }
        for (Profile profile : fProfileManager.getProfiles()) {
            model.addElement(profile);
        }
        Profile defaultProfile = fProfileManager.getDefaultProfile();
        fComboBox.setSelectedItem(defaultProfile);
        for (ActionListener listener : listeners) {
            fComboBox.addActionListener(listener);
        }
        fProfileSelection.setSelection(defaultProfile);
    }
    
    public JComponent getComponent() {
        return fComboBox;
    }
    
    /**
     * Requires a non-null selection, since the name is read directly from it.
     */
    public String getSelectedProfile() {
        return fProfileSelection.getSelection().getName();
    }

    public void setSelectedProfile(String profileName) {
        // Goes through the shared selection, so the combo box updates through its selection
        // listener without running the default check.
        fProfileSelection.setSelection(fProfileManager.getProfile(profileName));
    }
}
