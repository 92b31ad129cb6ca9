/*
 * Creates the activation key panel and hands it to its controller. The panel's constructor already
 * calls setPanel with itself, so this is a second call with the same object.
 */
package com.mathworks.activationclient.view.key;

import com.mathworks.instwiz.InstWizardIntf;

public class ActivationKeyPanelFactory {
    private ActivationKeyPanelFactory() {
    }

    public static ActivationKeyPanel createPanel(InstWizardIntf wizard, ActivationKeyPanelController controller) {
        final ActivationKeyPanelImpl panel = new ActivationKeyPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
