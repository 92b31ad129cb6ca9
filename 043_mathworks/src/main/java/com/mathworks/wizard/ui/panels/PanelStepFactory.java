/*
 * Creates steps around page UIs, either a plain panel step or one tied to a background task.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.command.BackgroundTask;

interface PanelStepFactory {

    Step createPanelStep(final PanelUI panelUI);
    Step createStatusStep(final PanelUI panelUI, final BackgroundTask task);
}
