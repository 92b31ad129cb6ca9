/*
 * Builds the macOS install-options page, which holds only the top label and the base class's
 * opt-in group, with no platform-specific controls. apply stores the opt-in selection and always
 * returns true, so this page never stops the wizard from moving on.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.instutil.Platform;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MacOptionsPanelUI extends AbstractOptionsPanelUI {

    MacOptionsPanelUI(final ResourceBundle panelResources,
                      final SwingComponentFactory factory,
                      final PanelBuilder panelBuilder,
                      final Platform platform) {
        super(panelResources, factory, platform);
        final JComponent lblOptions = factory.createLabel(panelResources.getString("options.text"), WizardComponentName.OPTIONS_LABEL_TOP);

        final JPanel panelOptIn = createOptInOptionsPanel(factory);

        this.panel = panelBuilder.addRow(lblOptions).addRow(panelOptIn).buildPanel();
    }

    @Override
    public boolean apply() {
        applyOptInSelection();
        return true;
    }

}
