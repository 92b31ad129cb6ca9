/*
 * Shows the license text in a scrolling printable pane, with a question and grouped yes/no radio
 * buttons on one row below it. The panel is built with buildImagelessPanel rather than buildPanel.
 * The yes button takes initial focus, and its accessible name starts with the question text.
 * configureNextButton links the yes button to Next through the factory. The panel keeps the
 * superclass apply, which always succeeds.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class LicenseAgreementPanelUI extends AbstractPanelUI {
    private final AbstractButton yesRadioButton;
    private final JPanel panel;

    LicenseAgreementPanelUI(ResourceBundle bundle,
                            SwingComponentFactory factory,
                            PanelBuilder builder,
                            String licenseText) {
        super(bundle, factory, "license.title", "help.license");

        JComponent scrollPane = createScrollPane(factory, licenseText);
        JComponent licenseQuestion = createQuestionLabel(factory);
        yesRadioButton = createYesRadioButton(factory);
        AbstractButton noRadioButton = createNoRadioButton(factory);

        factory.createButtonGroup(yesRadioButton, noRadioButton);

        builder
                .addRow(scrollPane)
                .addRow(licenseQuestion, yesRadioButton, noRadioButton);

        panel = builder.buildImagelessPanel();
    }

    private static JComponent createScrollPane(SwingComponentFactory factory, String licenseText) {
        JComponent textPane = factory.createPrintableEditorPane(licenseText,
                WizardComponentName.LICENSE_AGREEMENT_TEXT_AREA);
        return factory.createScrollPane(textPane);
    }

    private JComponent createQuestionLabel(SwingComponentFactory factory) {
        return factory.createLabel(getQuestionText(), WizardComponentName.LICENSE_AGREEMENT_LABEL);
    }

    private String getQuestionText() {
        return bundle.getString("license.text.question");
    }

    private AbstractButton createYesRadioButton(SwingComponentFactory factory) {
        AbstractButton yesRadioButton = factory.createRadioButton(bundle.getString("button.yes"),
                WizardComponentName.LICENSE_AGREEMENT_YES_RADIOBUTTON);
        // setMnemonic takes an int key code, and here it gets the mnemonic string's hashCode. For
        // a one-character string that hash equals the character's code, so "Y" gives 89, the code
        // of VK_Y.
        yesRadioButton.setMnemonic(bundle.getString("button.yes.mnemonic").hashCode());
        AccessibleContext ac = yesRadioButton.getAccessibleContext();
        // Joins the question text, the yes.accessible string and the button's existing accessible
        // name with single spaces, so assistive technology hears the question along with the
        // choice. The no button gets no such prefix.
        ac.setAccessibleName(getQuestionText() + ' ' + bundle.getString("yes.accessible") + ' '
                + ac.getAccessibleName());
        return yesRadioButton;
    }

    private AbstractButton createNoRadioButton(SwingComponentFactory factory) {
        AbstractButton noRadioButton = factory.createRadioButton(bundle.getString("button.no"),
                WizardComponentName.LICENSE_AGREEMENT_NO_RADIOBUTTON);
        noRadioButton.setMnemonic(bundle.getString("button.no.mnemonic").hashCode());
        return noRadioButton;
    }

    public JPanel getPanel() {
        return panel;
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return yesRadioButton;
    }

    public String getAccessibleName() {
        return bundle.getString("license.accessible");
    }

    @Override
    public void configureNextButton(AbstractButton nextButton) {
        // The link between yesRadioButton and Next is made entirely by the factory. This class
        // never reads the yes selection itself.
        factory.createRelationship(yesRadioButton, nextButton);
    }
}
