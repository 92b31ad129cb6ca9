package com.mathworks.toolbox.distcomp.ui.profile;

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

/**
 * ProfileSelector is a GUI component which lets a user select a profile from the
 * available set.
 *
 * The ProfileSelector listens for changes to the selected profile and also listens
 * should the currently selected profile be deleted it will automatically select
 * the default profile.
 *
 */
public final class ProfileSelector {

    /* Model */
    private final Selection<Profile> fProfileSelection;
    /* View */
    private final JComboBox fComboBox;
    private final ProfileManager fProfileManager;

    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    /**
     * Keeps the combo box and the shared selection in step both ways; if the manager is not yet
     * initialized, the list stays empty until its "Initialized" event.
     */
    public ProfileSelector(final ProfileManager manager,
                                    final Selection<Profile> profileSelection) {

        fProfileSelection = profileSelection;
        fProfileManager = manager;

        // create a default combo box model but don't set data into it yet
        final DefaultComboBoxModel model = new DefaultComboBoxModel();

        // Create a combo which supports Profiles and renders them correctly
        fComboBox = new MJComboBox(model);
        // Marks the default profile through the "ProfileManager.DefaultProfile" pattern with the
        // name as argument; values that are not profiles keep the default text.
        fComboBox.setRenderer(new DefaultListCellRenderer() {

            public Component getListCellRendererComponent(
                final JList list, final Object value, final int index,
                final boolean isSelected, final boolean cellHasFocus) {

                final JLabel label = (JLabel) super.getListCellRendererComponent(
                        list, value, index, isSelected, cellHasFocus);

                // Render text accordling only if the object is a profile
                if (value instanceof Profile) {

                    String name = ((Profile) value).getName();

                    // Mark the default profile
                    if (fProfileManager.getDefaultProfile().equals(value)) {
                        name = MessageFormat.format(
                                sRes.getString("ProfileManager.DefaultProfile"),
                                name);
                    }
                    label.setText(name);
                }
                return label;
            }
        });

        // Connect the combo box to the profile selection
        fComboBox.setAction(new MJAbstractAction() {

            public void actionPerformed(final ActionEvent e) {
                // JComboBox also fires this for setSelectedItem calls made in code, which is why
                // the listeners are detached around those calls below.
                fProfileSelection.setSelection((Profile) fComboBox.getSelectedItem());
            }
        });

        /* If the manager is initialized set the values up, otherwise they
         * will be done later through a listener
         */
        if (fProfileManager.isInitialized()) {
            initializeComboBoxModel(model);
        }

        // Listen to changes in the profile manager
        fProfileManager.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent pce) {

                if (pce.getPropertyName().equals("Initialized")) {
                    // Initialize the combobox
                    initializeComboBoxModel(model);

                } else if (pce.getPropertyName().equals("ProfileAdded")) {
                    // Add the profile to end of the list
                    model.addElement(pce.getNewValue());

                } else if (pce.getPropertyName().equals("ProfileRemoved")) {

                    // If the deleted profile was selected then selected default
                    final Object profile = pce.getNewValue();
                    // The selection moves to the default before the element is removed; removing
                    // the selected element from a DefaultComboBoxModel would select a neighbour
                    // and fire the action with it.
                    if (profile.equals((Profile) fProfileSelection.getSelection())) {
                        fProfileSelection.setSelection(fProfileManager.getDefaultProfile());
                    }

                    // Removal uses equals, so an unknown profile leaves the model unchanged.
                    model.removeElement(profile);
                }
            }
        });

        // Listen for changes in the selected profile and update the combo box
        fProfileSelection.addSelectionListener(new SelectionListener<Profile>() {

            public void selectionChanged(SelectionEvent<Profile> se) {
                /*
                 * Setting the selected value into the combo box triggers its action listeners
                 * which will set in a NEW selected value. Therefore we need to remove
                 * all the actionlisteners from the combo box, make the selection and then put
                 * them all back in.
                 */
                final ActionListener[] listeners = fComboBox.getActionListeners();
                for (ActionListener listener : listeners) {
                    fComboBox.removeActionListener(listener);
                }

                // Set the selection into the combobox
                fComboBox.setSelectedItem(se.getNewSelection());

                // Listeners are restored in their original order.
                for (ActionListener listener : listeners) {
                    fComboBox.addActionListener(listener);
                }
            }
        });

        // name the combobox for qe
        fComboBox.setName("SelectProfileCombobox");
    }

    /** Populates the selectable items in the combobox and sets the default profile
     * in the combobox
     * @param model Combo box model
     */
    private void initializeComboBoxModel(final DefaultComboBoxModel model) {

        /*
         * Setting the selected value into the combo box triggers its action listeners
         * which will set in a NEW selected value. Therefore we need to remove
         * all the actionlisteners from the combo box, make the selection and then put
         * them all back in.
         */
        final ActionListener listeners[] = fComboBox.getActionListeners();
        for (ActionListener listener : listeners) {
            fComboBox.removeActionListener(listener);
        }

        // Populate the list
        for (Profile profileAdded : fProfileManager.getProfiles()) {
            // Elements are appended in the order getProfiles returns them; the model is not
            // cleared first.
            model.addElement(profileAdded);
        }

        // Set the selected profile in the combo box
        final Profile defaultProfile = fProfileManager.getDefaultProfile();
        // With the listeners detached, this changes only the combo box, not the selection.
        fComboBox.setSelectedItem(defaultProfile);

        // Now put the action listeners back into the combo box
        for (ActionListener listener : listeners) {
            fComboBox.addActionListener(listener);
        }

        // Make sure the profile selection is synched
        fProfileSelection.setSelection(defaultProfile);
    }

    /*
     * Public API
     */
    /**
     * Returns the GUI widget which makes up this component.
     * @return GUI component
     */
    public JComponent getComponent() {
        return fComboBox;
    }

    /**
     * Returns the string name of the current selected profile
     * @return String name of profile
     */
    public String getSelectedProfile() {
        // Requires a current selection; with none, this call throws.
        return fProfileSelection.getSelection().getName();
    }

    /**
     * Sets the profile into the components model and the GUI
     * @param profileName Profile to set
     */
    public void setSelectedProfile(final String profileName) {
        fProfileSelection.setSelection(fProfileManager.getProfile(profileName));
    }
}
