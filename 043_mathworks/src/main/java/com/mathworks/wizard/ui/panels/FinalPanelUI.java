/*
 * Shows the final wizard step: a success label, a checkbox that starts selected, a note, and a
 * help label built from a bundle template filled with the website URI. Vertical fill sits between
 * the note and the help label. Back, Cancel and Help are all disabled. The Next button switches
 * between the NEXT and FINISH property sets to follow the checkbox, both when it is configured and
 * on each later toggle.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class FinalPanelUI extends AbstractPanelUI {
    private AbstractButton activateCheckBox;
    private final JPanel panel;

    FinalPanelUI(ResourceBundle bundle,
                 SwingComponentFactory factory,
                 final PanelBuilder builder,
                 URI websiteURL) {
        super(bundle, factory, "complete.title", "help.final");

        JComponent successLabel = factory.createLabel(getString("complete.success"),
                WizardComponentName.FINAL_LABEL_SUCCESS);

        activateCheckBox = factory.createCheckBox(getString("start.checkbox"),
                WizardComponentName.FINAL_CHECKBOX_ACTIVATE);
        // Because the box starts selected, configureNextButton first gives the button the NEXT
        // properties. It changes to FINISH only if the user unchecks the box.
        activateCheckBox.setSelected(true);

        JComponent noteLabel = factory.createLabel(getString("start.note"),
                WizardComponentName.FINAL_LABEL_NOTE);
        // MessageFormat puts the URI, as argument 0, into the template's placeholders. This
        // happens once, at construction.
        JComponent helpLabel = factory.createLabel(MessageFormat.format(getString("complete.help"), websiteURL),
                WizardComponentName.FINAL_LABEL_HELP);

        panel = builder
                .addRow(successLabel)
                .addRow(activateCheckBox)
                .addRow(noteLabel)
                .insertVerticalFill()
                .addRow(helpLabel)
                .buildPanel();
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return nextButton;
    }

    public String getAccessibleName() {
        return bundle.getString("complete.accessible");
    }

    public JPanel getPanel() {
        return panel;
    }

    @Override
    public void configureHelpButton(AbstractButton button) {
        button.setEnabled(false);
    }

    @Override
    public void configureCancelButton(AbstractButton button) {
        button.setEnabled(false);
    }

    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        // The current checkbox state is applied once here, because the listener only sees later
        // changes.
        changeFinishButtonToNextButton(nextButton, activateCheckBox.isSelected());
        activateCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                changeFinishButtonToNextButton(nextButton, itemEvent.getStateChange() == ItemEvent.SELECTED);
            }
        });
    }

    /**
     * true selects the NEXT property set and false the FINISH set. For example, unchecking the box
     * fires DESELECTED, passes false, and the button takes the FINISH properties.
     */
    private void changeFinishButtonToNextButton(AbstractButton nextButton, boolean showSetUpQuickStartButtons) {
        if (showSetUpQuickStartButtons) {
            factory.setButtonProperties(nextButton, AllButtonProperties.NEXT);
        } else {
            factory.setButtonProperties(nextButton, AllButtonProperties.FINISH);
        }
    }

    @Override
    public void configureBackButton(AbstractButton button) {
        button.setEnabled(false);
    }
}
