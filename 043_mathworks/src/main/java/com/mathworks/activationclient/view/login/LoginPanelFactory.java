package com.mathworks.activationclient.view.login;

import com.mathworks.instwiz.InstWizardIntf;

public class LoginPanelFactory {
    private LoginPanelFactory() {
    }

    public static LoginPanel createPanel(InstWizardIntf wizard, LoginPanelController controller) {
        final LoginPanelImpl panel = new LoginPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
