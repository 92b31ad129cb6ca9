package com.mathworks.activationclient.view.selection;

import com.mathworks.instwiz.InstWizardIntf;

public class EntitlementSelectionPanelFactory {
    private EntitlementSelectionPanelFactory() {
    }

    public static EntitlementSelectionPanel createPanel(InstWizardIntf wizard, EntitlementSelectionPanelController controller) {
        final EntitlementSelectionPanelImpl panel = new EntitlementSelectionPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
