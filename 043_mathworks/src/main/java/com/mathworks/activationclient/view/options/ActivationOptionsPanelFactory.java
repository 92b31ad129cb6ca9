package com.mathworks.activationclient.view.options;

import com.mathworks.instwiz.InstWizardIntf;

public class ActivationOptionsPanelFactory {
    private ActivationOptionsPanelFactory() {
    }

    public static ActivationOptionsPanel createPanel(InstWizardIntf wizard, ActivationOptionsPanelController controller) {
        final ActivationOptionsPanelImpl panel = new ActivationOptionsPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
