package com.mathworks.toolbox.distcomp.ui.discover;

import com.jidesoft.wizard.DefaultWizardPage;
import com.mathworks.jmi.Callback;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.ui.discover.model.DiscoverClusterWizardModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * First page of the discover cluster wizard: where to look for clusters (the network, the cloud). Next
 * starts the discovery through the page's callback; Next is enabled while at least one place is chosen.
 */
final class SelectLocationPage extends DefaultWizardPage implements PropertyChangeListener, PageActionProvider {

    private final DiscoverClusterWizardModel fModel;
    private final Callback fStartDiscoveryCallback = new Callback();
    private final JCheckBox fNetworkCheckBox;
    private final JCheckBox fCloudCheckBox;

    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_profile"); //$NON-NLS-1$

    SelectLocationPage(final DiscoverClusterWizardModel model) {
        super(sRes.getString("DiscoverDialog.SelectLocationPage"));
        fModel = model;
        fModel.addPropertyChangeListener(this);

        fNetworkCheckBox = new MJCheckBox(sRes.getString("DiscoverDialog.DiscoverNetworkCheckBox"),
                model.isDiscoverNetwork());
        fNetworkCheckBox.setName("DiscoverNetworkCheckBox");
        fNetworkCheckBox.addActionListener(e -> fModel.setDiscoverNetwork(fNetworkCheckBox.isSelected()));
        fCloudCheckBox = new MJCheckBox(sRes.getString("DiscoverDialog.DiscoverCloudCheckBox"),
                model.isDiscoverCloud());
        fCloudCheckBox.setName("DiscoverCloudCheckBox");
        fCloudCheckBox.addActionListener(e -> fModel.setDiscoverCloud(fCloudCheckBox.isSelected()));

        addComponent(new MJLabel(sRes.getString("DiscoverDialog.SelectLocationLabel")));
        addComponent(fNetworkCheckBox);
        addComponent(fCloudCheckBox);
        addComponent(new JPanel(), true);
    }

    @Override
    public void setupWizardButtons() {
        super.setupWizardButtons();
        fireButtonEvent(3300, "BACK");
        fireButtonEvent(3300, "FINISH");
        setupNextButton();
    }

    private void setupNextButton() {
        fireButtonEvent(fModel.isDiscoverNetwork() || fModel.isDiscoverCloud() ? 3301 : 3302, "NEXT");
    }

    public boolean showBannerPane() {
        return false;
    }

    public void propertyChange(final PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case DiscoverClusterWizardModel.DISCOVER_NETWORK_CHANGED:
                fNetworkCheckBox.setSelected(fModel.isDiscoverNetwork());
                setupNextButton();
                break;
            case DiscoverClusterWizardModel.DISCOVER_CLOUD_CHANGED:
                fCloudCheckBox.setSelected(fModel.isDiscoverCloud());
                setupNextButton();
                break;
            default:
                break;
        }
    }

    public void doNext() {
        fModel.setUserCancelled(false);
        fStartDiscoveryCallback.postCallback();
    }

    public void doCancel() {
        fModel.setUserCancelled(true);
    }

    public void doFinish() {
    }

    public Callback getCallback() {
        return fStartDiscoveryCallback;
    }
}
