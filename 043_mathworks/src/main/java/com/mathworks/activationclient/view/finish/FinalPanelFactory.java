/*
 * Builds the finish panel and registers it with the controller before returning it, so the
 * controller can drive the panel as soon as anyone else holds it.
 */
package com.mathworks.activationclient.view.finish;

import com.mathworks.instwiz.InstWizardIntf;

public class FinalPanelFactory {
    private FinalPanelFactory() {
    }

    public static FinalPanel createPanel(InstWizardIntf wizard, FinalPanelController controller) {
        final FinalPanelImpl panel = new FinalPanelImpl(wizard, controller);
        // The controller gets the panel before the caller does, so its later calls such as
        // setStartMatlabVisible already have a target.
        controller.setPanel(panel);
        return panel;
    }
}
