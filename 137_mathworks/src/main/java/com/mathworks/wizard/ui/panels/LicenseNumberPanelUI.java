/*
 * Panel where the user enters a license number. The text field starts with the provider's current
 * number. Next is enabled only while the trimmed text has at least MIN_LICENSE_LENGTH characters,
 * rechecked on every document change through a factory observer. apply stores the trimmed text
 * back in the provider and always returns true.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.instutil.LicenseNumberProvider;
import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * This class provides the behaviour of the license number panel in the GUI. This class also handles initializing
 * the panel, interaction with the Next button and apply.
 */

public class LicenseNumberPanelUI extends AbstractPanelUI {

    /**
     * With a minimum of 1, any non-whitespace character is enough: "  " trims to length 0 and
     * keeps Next disabled, while " 7 " enables it.
     */
    static final int MIN_LICENSE_LENGTH = 1;
    private final JPanel panel;
    private JTextComponent licenseNumberField;
    LicenseNumberProvider licenseNumberProvider;

    /**
     * Creates a LicenseNumberPanelUI.
     *
     * @param bundle                the resource bundle containing the localised strings
     * @param factory               component factory
     * @param panelBuilder          composite panel builder
     * @param licenseNumberProvider the license number model
     */

    LicenseNumberPanelUI(ResourceBundle bundle, SwingComponentFactory factory, PanelBuilder panelBuilder, LicenseNumberProvider licenseNumberProvider) {
        super(bundle, factory, WizardResourceKeys.LICENSENUMBER_TITLE.getString());
        this.licenseNumberProvider = licenseNumberProvider;
        final JComponent licenseNumberSelectionLabel = factory.createLabel(WizardResourceKeys.LICENSE_NUMBER_FIELD_LABEL.getString(), WizardComponentName.LICENSE_NUMBER_LABEL);
        licenseNumberField = factory.createTextField(WizardComponentName.LICENSE_TEXTFIELD, WizardResourceKeys.LICENSE_NUMBER_FIELD_LABEL.getString());
        licenseNumberField.setText(this.licenseNumberProvider.getLicenseNumber());
        panel = panelBuilder.addRow(licenseNumberSelectionLabel).addLeftWeightedRow(licenseNumberField).buildPanel();
    }

    @Override
    public JPanel getPanel() {
        return panel;
    }

    @Override
    public JComponent getInitialFocus(final JComponent defaultFocus){
        // Focus goes straight to the field so the user can type at once.
        return licenseNumberField;
    }

    @Override
    public String getAccessibleName() {
        return WizardResourceKeys.LICENSENUMBER_TITLE.getString();
    }

    @Override
    public boolean apply() {
        // Trims before storing, so " 123 " is saved as "123", matching the check that enabled
        // Next.
        licenseNumberProvider.setLicenseNumber(licenseNumberField.getText().trim());
        return true;
    }

    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        // Set once now because the observer fires only on later edits; without it a prefilled or
        // empty field would leave Next in whatever state it had.
        nextButton.setEnabled(licenseNumberExists());
        factory.addDocumentObserver(licenseNumberField.getDocument(),
                new WizardObserver() {
                    @Override
                    public void update() {
                        nextButton.setEnabled(licenseNumberExists());
                    }
                });
    }

    private boolean licenseNumberExists() {
        return licenseNumberField.getText().trim().length() >= MIN_LICENSE_LENGTH;
    }
}
