/*
 * Asks whether the user has a FIK, using two grouped radio buttons with a text field as a sub-row
 * of the first. configureNextButton keeps Next enabled only when the second button is chosen, or
 * when the first is chosen and the field holds at least MIN_FIK_LENGTH characters. That rule is
 * rechecked on each radio toggle and each edit of the field. apply copies the first button's
 * selection into the shared hasFik switch.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.WizardObserver;
import com.mathworks.wizard.model.Switch;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

final class FikPanelUI extends AbstractPanelUI {
    /**
     * Length is counted in characters of the field text, with no trimming. With fikButton
     * selected, 19 characters keep Next disabled and 20 enable it.
     */
    static final int MIN_FIK_LENGTH = 20;
    private final JTextComponent fikField;
    private final AbstractButton fikButton;
    private final AbstractButton noFikButton;
    private final JPanel panel;
    private final Switch hasFik;

    FikPanelUI(ResourceBundle bundle, SwingComponentFactory factory, PanelBuilder builder,
               Switch hasFik) {
        super(bundle, factory, "fik.title", "help.fik");
        this.hasFik = hasFik;

        JComponent upperLabel = factory.createLabel(bundle.getString("fik.bold"),
                WizardComponentName.FIK_UPPER_TEXT);

        fikButton = factory.createRadioButton(bundle.getString("fik.rb1"), WizardComponentName.FIK_RB1);
        noFikButton = factory.createRadioButton(bundle.getString("fik.rb2"), WizardComponentName.FIK_RB2);
        factory.createButtonGroup(fikButton, noFikButton);

        JComponent lowerLabel = factory.createLabel(bundle.getString("fik.bottom"),
                WizardComponentName.FIK_LOWER_TEXT);
        fikField = factory.createTextField(WizardComponentName.FIK_TEXTFIELD);
        factory.createRelationship(fikButton, fikField);

        builder
                .addRow(upperLabel)
                .addRow(fikButton)
                .addSubRow(fikField)
                .addRow(noFikButton)
                .addRow(lowerLabel);
        panel = builder.buildPanel();
    }

    public JPanel getPanel() {
        return panel;
    }

    public JComponent getInitialFocus(JComponent nextButton) {
        return fikButton;
    }

    public String getAccessibleName() {
        return bundle.getString("fik.bold");
    }

    @Override
    public boolean apply() {
        // Only the selection is stored, and the typed text is not read here. apply always returns
        // true, so this panel never blocks advancing.
        hasFik.setValue(fikButton.isSelected());
        return true;
    }

    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        // The listeners added below react only to later changes, so the current state is applied
        // once first. For example, an already selected second button enables Next straight away.
        nextButton.setEnabled(noFikButton.isSelected() || fikButtonSelectedAndFikExists());
        noFikButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // This fires on deselection as well as selection. A DESELECTED event disables
                // Next, and the other button's listener then sets its own value.
                nextButton.setEnabled(itemEvent.getStateChange() == ItemEvent.SELECTED);
            }
        });
        fikButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemEvent) {
                // Selecting fikButton while the field holds, say, 5 characters leaves Next
                // disabled until the text reaches MIN_FIK_LENGTH.
                nextButton.setEnabled(itemEvent.getStateChange() == ItemEvent.SELECTED && fikExists());
            }
        });
        // Each document change re-evaluates the length. While fikButton is selected, Next becomes
        // enabled as the twentieth character is typed and disabled again if text is deleted below
        // that.
        factory.addDocumentObserver(fikField.getDocument(), new WizardObserver() {
            public void update() {
                nextButton.setEnabled(fikButtonSelectedAndFikExists());
            }
        });
    }

    private boolean fikButtonSelectedAndFikExists() {
        return fikButton.isSelected() && fikExists();
    }

    private boolean fikExists() {
        return fikField.getText().length() >= MIN_FIK_LENGTH;
    }
}
