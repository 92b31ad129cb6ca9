package com.mathworks.activationclient.view.type;

import com.mathworks.instwiz.InstWizardIntf;

public class ActivationTypePanelFactory {
    private ActivationTypePanelFactory() {
    }

    public static ActivationTypePanel createPanel(InstWizardIntf wizard, ActivationTypePanelController controller) {
        final ActivationTypePanelImpl panel = new ActivationTypePanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
