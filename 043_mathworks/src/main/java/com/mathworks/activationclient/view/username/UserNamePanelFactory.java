package com.mathworks.activationclient.view.username;

import com.mathworks.instwiz.InstWizardIntf;

public class UserNamePanelFactory {
    private UserNamePanelFactory() {
    }

    public static UserNamePanel createPanel(InstWizardIntf wizard, UserNamePanelController controller) {
        final UserNamePanelImpl panel = new UserNamePanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
