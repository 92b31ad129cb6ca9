/*
 * Builds the confirmation step of the wizard, which is a bundle-text label above a scrolling
 * printable editor pane, stacked into one panel by the builder inside the constructor. Initial
 * focus goes to the Next button. configureNextButton gives that button the INSTALL property set in
 * place of the superclass's no-op.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class ConfirmationPanelUI extends AbstractPanelUI {
    private final JPanel panel;

    ConfirmationPanelUI(ResourceBundle bundle,
                        SwingComponentFactory factory,
                        PanelBuilder builder,
                        String resourceDirectoryLocation) {
        super(bundle, factory, "confirm.title", "help.confirm");

        JComponent confirmationLabel = factory.createLabel(bundle.getString("confirm.text"),
                WizardComponentName.CONFIRMATION_LABEL);

        // resourceDirectoryLocation becomes the first argument of the factory's printable editor
        // pane. The pane is then wrapped in a scroll pane, so that long content scrolls inside the
        // panel rather than stretching it.
        JComponent textPane = factory.createPrintableEditorPane(resourceDirectoryLocation,
                WizardComponentName.CONFIRMATION_TEXT_PANE);
        JComponent scrollPane = factory.createScrollPane(textPane);

        panel = builder
                .addRow(confirmationLabel)
                .addRow(scrollPane)
                .buildPanel();
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return nextButton;
    }

    public String getAccessibleName() {
        return bundle.getString("confirm.accessible");
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void configureNextButton(AbstractButton button) {
        factory.setButtonProperties(button, AllButtonProperties.INSTALL);
    }
}
