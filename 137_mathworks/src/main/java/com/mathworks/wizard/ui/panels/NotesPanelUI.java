/*
 * Shows product configuration notes as a one-way page under the setup title. The text passed to
 * the constructor is what getTextToDisplay hands the base class for its scroll pane. Back is
 * disabled and Cancel hidden, so the only way out is forward. The same text, prefixed with a Notes
 * heading, is returned as logger data.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.ComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;

class NotesPanelUI extends AbstractCommunicationPanelUI {

    private final String productConfigurationText;

    NotesPanelUI(final ResourceBundle panelResources,
                 final SwingComponentFactory factory,
                 final PanelBuilder panelBuilder,
                 final String productConfigurationText) {

        super(panelResources, factory, WizardResourceKeys.SETUP_TITLE.getString(), panelBuilder);
        this.productConfigurationText = productConfigurationText;
        // Runs only after productConfigurationText is assigned, because getTextToDisplay returns
        // that field.
        createDisplayPanel();
    }

    @Override
    public String getAccessibleName() {
        return WizardResourceKeys.SETUP_ACCESSIBLE.getString();
    }

    @Override
    public boolean apply() {
        return super.apply();
    }

    @Override
    public void configureBackButton(final AbstractButton backButton) {
        backButton.setEnabled(false);
    }

    @Override
    public void configureCancelButton(final AbstractButton cancelButton) {
        cancelButton.setVisible(false);
    }

    @Override
    String getTextToDisplay() {
        return productConfigurationText;
    }

    @Override
    ComponentName getScrollPaneName() {
        return WizardComponentName.SETUP_TEXT_PANE;
    }

    @Override
    public String getLoggerData() {
        // Puts the platform line separator between the heading and the notes, for example a
        // newline on Linux.
        return "Notes: " + System.getProperty("line.separator") + getTextToDisplay();
    }
}
