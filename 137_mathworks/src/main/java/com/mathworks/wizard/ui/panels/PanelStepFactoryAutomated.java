/*
 * Decorates another PanelStepFactory so that pages built from a panel alone or with a help key
 * carry the shared PanelTimer. The panel is wrapped in PanelUIAutomated before the delegate builds
 * the step, and the delegate's step is then wrapped in PanelStepAutomated. Overloads that take a
 * BackgroundTask skip both wrappers and call the delegate directly.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install_task.BackgroundTask;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.resources.WizardResourceKeys;

final class PanelStepFactoryAutomated implements PanelStepFactory {

    private final PanelStepFactory defaultPanelStepFactory;
    private final PanelTimer timer;

    PanelStepFactoryAutomated(PanelStepFactory defaultPanelStepFactory,
                              PanelTimer timer) {
        this.defaultPanelStepFactory = defaultPanelStepFactory;
        this.timer = timer;
    }

    public Step createPanelStep(PanelUI panel) {
        // The panel is wrapped before delegation so the step the delegate returns is built around
        // the automated panel, and the same timer instance reaches both wrappers.
        return new PanelStepAutomated(
                defaultPanelStepFactory.createPanelStep(new PanelUIAutomated(panel, timer)), timer);
    }

    public Step createPanelStep(PanelUI panel, String helpKey) {
        // Defaults shouldCreateActionSummary to true, then goes through the wrapping overload
        // below.
        return createPanelStep(panel, helpKey, true);
    }

    public Step createPanelStep(PanelUI panel, String helpKey, boolean shouldCreateActionSummary) {
        return new PanelStepAutomated(
                defaultPanelStepFactory.createPanelStep(new PanelUIAutomated(panel, timer), helpKey, shouldCreateActionSummary), timer);
    }

    public Step createPanelStep(PanelUI panel, BackgroundTask backgroundTask) {
        return createPanelStep(panel, backgroundTask, true);
    }

    public Step createPanelStep(PanelUI panel, BackgroundTask backgroundTask, boolean shouldCreateActionSummary) {
        return defaultPanelStepFactory.createPanelStep(panel, backgroundTask, shouldCreateActionSummary);
    }

    public Step createPanelStep(PanelUI panel, BackgroundTask backgroundTask, boolean shouldCreateActionSummary, final WizardResourceKeys resourceKey) {
        return defaultPanelStepFactory.createPanelStep(panel, backgroundTask, shouldCreateActionSummary, resourceKey);
    }

}
