/*
 * Uninstall status panel that keeps all of StatusPanelUI's behaviour for the background task and
 * overrides only the Cancel button.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.install_task.BackgroundTask;
import com.mathworks.wizard.ui.WizardUI;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;

/**
 * Provides the behaviour for the uninstall status bar panel.
 */
final class AddonsUninstallStatusPanelUI extends StatusPanelUI {

    AddonsUninstallStatusPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory, PanelBuilder panelBuilder, final BackgroundTask backgroundTask,
                                 final WizardUI wizardUI, final boolean closeWhenFinished) {
        super(bundle, factory, panelBuilder, backgroundTask, wizardUI, closeWhenFinished);
    }

    @Override
    public void configureCancelButton(final AbstractButton cancelButton) {
        // Hidden rather than disabled, so no Cancel button is offered while this panel shows.
        cancelButton.setVisible(false);
    }
}
