package com.mathworks.activationclient.view.create;

import com.mathworks.instwiz.InstWizardIntf;

public class CreateAccountPanelFactory {
    private CreateAccountPanelFactory() {
    }

    /**
     * Creates a new CreateAccountPanel and links it back to the given
     * controller.
     */
    public static CreateAccountPanel createPanel(InstWizardIntf intf,
                                                 CreateAccountPanelController controller) {
        final CreateAccountPanelImpl panel = new CreateAccountPanelImpl(intf, controller);
        // The panel's constructor has already called the controller's getters, and may have called
        // setActivationKey through setText, before this link is made.
        controller.setPanel(panel);
        return panel;
    }
}
