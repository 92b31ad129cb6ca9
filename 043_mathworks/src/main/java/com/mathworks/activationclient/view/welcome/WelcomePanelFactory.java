package com.mathworks.activationclient.view.welcome;

import com.mathworks.instwiz.InstWizardIntf;

public class WelcomePanelFactory {
    private WelcomePanelFactory() {
    }

    public static WelcomePanel createPanel(InstWizardIntf wizard, WelcomePanelController controller) {
        final WelcomePanelImpl panel = new WelcomePanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
