package com.mathworks.activationclient.view.other;

import com.mathworks.instwiz.InstWizardIntf;

public class ActivateOtherPanelFactory {
    private ActivateOtherPanelFactory() {
    }

    public static ActivateOtherPanel createPanel(InstWizardIntf wizard, ActivateOtherPanelController controller) {
        final ActivateOtherPanelImpl panel = new ActivateOtherPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
