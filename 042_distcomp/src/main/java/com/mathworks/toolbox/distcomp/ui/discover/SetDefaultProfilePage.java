package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Final wizard page: shows the created profile and lets the user choose whether it becomes the
 * default.
 */
final class SetDefaultProfilePage extends DefaultWizardPage
                                  implements PropertyChangeListener, PageActionProvider {

    // Reference to model that this page reads off and queries
    // to change its settings
    private final DiscoverClusterWizardModel fDiscoverClusterModel;

    // Callback used to signify to discover cluster that the user
    // wants to set the default profile and wants confirmation
    private final Callback fSetDefaultProfileCallback;

    // References to swing elements
    private final JLabel fOverallStatusLabel;
    private JCheckBox fSetDefaultCheckBox;
    private JLabel fAdditionalLabel;

    // Resource bundles for getting the strings
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
        "com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    //
    // Constructor
    //
    SetDefaultProfilePage(DiscoverClusterWizardModel model) {
        super(sRes.getString("DiscoverDialog.SetDefaultProfilePage"));

        // Establish the callback for this page
        fSetDefaultProfileCallback = new Callback();

        // Save reference to wizard model
        fDiscoverClusterModel = model;
        fDiscoverClusterModel.addPropertyChangeListener(this);

        // Create the check box
        fSetDefaultCheckBox = new MJCheckBox(
            sRes.getString("DiscoverDialog.SetDefaultCheckBox"), true);
        // Fires only on user clicks; setSelected in propertyChange does not raise an ActionEvent,
        // so syncing from the model cannot loop back here.
        fSetDefaultCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fDiscoverClusterModel.setCreatedProfileAsDefault(fSetDefaultCheckBox.isSelected());
                }
            });
        // Starts checked but disabled until a ProfileName event reports a created profile.
        fSetDefaultCheckBox.setEnabled(false);

        // Create the other UI bits
        fOverallStatusLabel = new MJLabel();
        fAdditionalLabel = new MJLabel(sRes.getString("DiscoverDialog.AdditionalLabel.ProfileCreated"));

        // Now add all the components together
        addComponent(fOverallStatusLabel);
        addComponent(fSetDefaultCheckBox);
        addComponent(fAdditionalLabel);
        addComponent(new JPanel(), true);

        // Setup names of swing compoments
        fSetDefaultCheckBox.setName("SetDefaultCheckBox");
        fOverallStatusLabel.setName("SetDefaultProfilePage.StatusLabel");
    }

    @Override
    public void setupWizardButtons() {
        super.setupWizardButtons();
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "NEXT");
        fireButtonEvent(3300, "CANCEL");

        fireButtonEvent(3299, "FINISH");
        // FINISH gets 3299 then 3302 here; the ProfileName event later fires 3301 for it.
        fireButtonEvent(3302, "FINISH");
    }

    public boolean showBannerPane() {
        return false;
    }

    //
    // Listen for changes to the DiscoverClusterWizardModel
    //
    public void propertyChange(PropertyChangeEvent e) {
        final String propertyName = e.getPropertyName();

        if (propertyName.equals("SetAsDefault")) {
            // Keeps the check box in step with the model when the default flag changes elsewhere.
            fSetDefaultCheckBox.setSelected(fDiscoverClusterModel.isCreatedProfileAsDefault());
        } else if (propertyName.equals("ProfileName")) {

            // The name fills the resource pattern through MessageFormat, e.g. "Created {0}" with
            // "p1" gives "Created p1"; single quotes in the pattern are treated as quoting.
            final String createdProfileName = fDiscoverClusterModel.getCreatedProfileName();

            // Change the status of the overall status label
            fOverallStatusLabel.setText(MessageFormat.format(sRes.getString("DiscoverDialog.StatusLabel.ProfileCreated"),
                                                             createdProfileName));
            fOverallStatusLabel.setIcon(ParallelIcon.PASSED.getIcon());
            fAdditionalLabel.setEnabled(true);
            fSetDefaultCheckBox.setEnabled(true);

            // Enable the finish button
            fireButtonEvent(3301, "FINISH");

        } else if (propertyName.equals("DiscoveryStarted")) {

            // Change the status of the overall status label
            fOverallStatusLabel.setText(sRes.getString("DiscoverDialog.StatusLabel.ProfileCreating"));
            // A new discovery resets this page to busy and disables its controls until the next
            // ProfileName event.
            fOverallStatusLabel.setIcon(ParallelIcon.BUSY.getIcon());
            fAdditionalLabel.setEnabled(false);
            fSetDefaultCheckBox.setEnabled(false);
        }
    }


    //
    // Handle actions that the user has taken on this wizard page
    //
    public void doCancel() {
        // Should not get called
    }

    public void doNext() {
        assert false : "Finish should not be called";
    }

    /**
     * FINISH gets event 3302 before the callback is posted.
     */
    public void doFinish() {

        // Disable the finish button
        fireButtonEvent(3302, "FINISH");

        // Notify that the user has finished with this page
        fSetDefaultProfileCallback.postCallback();
    }


    //
    // Public interface for this page
    //

    public Callback getCallback() {
        return fSetDefaultProfileCallback;
    }

}
