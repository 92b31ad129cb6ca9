package com.mathworks.activationclient.view.confirm;

import com.mathworks.instwiz.InstWizardIntf;

public class ConfirmationPanelFactory {
    private ConfirmationPanelFactory() {
    }

    /**
     * Creates a new ConfirmationPanel and links it back to the given
     * controller.
     */
    public static ConfirmationPanel createPanel(InstWizardIntf intf,
                                                ConfirmationPanelController controller) {
        final ConfirmationPanelImpl panel = new ConfirmationPanelImpl(intf, controller);
        // The controller receives the panel only after construction finishes, so the panel
        // constructor must not rely on this link.
        controller.setPanel(panel);
        return panel;
    }
}
