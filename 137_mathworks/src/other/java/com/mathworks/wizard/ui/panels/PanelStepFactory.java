/*
 * Contract for turning a PanelUI into a wizard Step, overloaded by optional help key,
 * BackgroundTask, action-summary flag and resource key; PanelStepBuilderImpl builds its pages
 * through it and PanelStepFactoryAutomated decorates another implementation.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install_task.BackgroundTask;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.resources.WizardResourceKeys;

public interface PanelStepFactory {

    Step createPanelStep(PanelUI panel);

    Step createPanelStep(PanelUI panel, String helpKey);

    Step createPanelStep(PanelUI panel, String helpKey, boolean shouldCreateActionSummary);

    Step createPanelStep(PanelUI panel, BackgroundTask backgroundTask);

    Step createPanelStep(PanelUI panel, BackgroundTask backgroundTask, boolean shouldCreateActionSummary);

    Step createPanelStep(PanelUI panel, BackgroundTask backgroundTask, boolean shouldCreateActionSummary, final WizardResourceKeys resourceKey);
}
