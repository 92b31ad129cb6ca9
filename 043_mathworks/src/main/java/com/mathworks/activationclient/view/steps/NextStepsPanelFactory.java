package com.mathworks.activationclient.view.steps;

import com.mathworks.instwiz.InstWizardIntf;

public class NextStepsPanelFactory {
    private NextStepsPanelFactory() {
    }

    public static NextStepsPanel createPanel(InstWizardIntf wizard, NextStepsPanelController controller) {
        final NextStepsPanelImpl panel = new NextStepsPanelImpl(wizard, controller);
        controller.setPanel(panel);
        return panel;
    }
}
