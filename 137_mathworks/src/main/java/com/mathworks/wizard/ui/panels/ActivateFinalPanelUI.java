package com.mathworks.wizard.ui.panels;

import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.install.udc.UsageDataCollectorKey;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.resources.WizardResourceKeys;
import com.mathworks.wizard.ui.AllButtonProperties;
import com.mathworks.wizard.ui.CheckBoxConfiguration;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * This class provides the behavior for the final panel in the GUI. This class handles creating the panel,
 * interaction with the Next button and apply.
 */
final class ActivateFinalPanelUI extends AbstractFinalPanelUI {
    private final AbstractButton activateCheckBox;
    //may not show to user
    private AbstractButton deleteCheckBox = null;
    private final Model<CheckBoxConfiguration> activateCheckBoxConfiguration;
    private final Model<CheckBoxConfiguration> deleteCheckBoxContextConfiguration;
    private UsageDataCollector usageDataCollector;

    /**
     * Creates an FinalPanelUI.
     *
     * @param bundle                               the resource bundle containing the localised strings
     * @param factory                              component factory
     * @param panelBuilder                         composite panel builder
     * @param menuKey                              the URI shown in the help text
     * @param activateCheckBoxConfiguration        model used to store if the activate checkbox is selected
     * @param deleteCheckBoxContextConfiguration   model used to store if the delete me checkbox is selected
     * @param filesNeedingToBeDeletedCount         number of files the installer has to delete
     * @param licenseManagerActivationParamaterStr text shown in the delete checkbox label
     * @param supportFileManagerFinalPanel         passed on to the final panel base class
     * @param usageDataCollector                   usage data collector instance
     * @param isPolyspace                          whether the Polyspace activation texts are shown
     */
    ActivateFinalPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory,
                         final PanelBuilder panelBuilder,
                         final URI menuKey,
                         final Model<CheckBoxConfiguration> activateCheckBoxConfiguration,
                         final Model<CheckBoxConfiguration> deleteCheckBoxContextConfiguration,
                         final int filesNeedingToBeDeletedCount,
                         final String licenseManagerActivationParamaterStr,
                         final boolean supportFileManagerFinalPanel, final UsageDataCollector usageDataCollector,
                         final Model<Boolean> isPolyspace) {
        super(bundle, factory, panelBuilder, supportFileManagerFinalPanel);
        this.activateCheckBoxConfiguration = activateCheckBoxConfiguration;

        this.deleteCheckBoxContextConfiguration = deleteCheckBoxContextConfiguration;
        this.usageDataCollector = usageDataCollector;

        final JComponent activationNoteLabel;

        // The Polyspace flag picks the checkbox text, the note text and the component names.
        // Anything that looks these components up by name depends on which branch ran.
        if (isPolyspace.get().booleanValue()) {
            this.activateCheckBox = factory.createCheckBox(getString("final.checkbox.activate.polyspace"), WizardComponentName.FINAL_CHECKBOX_ACTIVATE_POLYSPACE);
            activationNoteLabel = factory.createLabel(getString("final.lanel.note.polyspace"), WizardComponentName.FINAL_LABEL_NOTE_POLYSPACE);
        }
        else {
            this.activateCheckBox = factory.createCheckBox(getString("start.checkbox"), WizardComponentName.FINAL_CHECKBOX_ACTIVATE);
            activationNoteLabel = factory.createLabel(getString("start.note"), WizardComponentName.FINAL_LABEL_NOTE);
        }

        // Only SELECTED pre-checks the box. Any other configuration, including
        // VISIBLE_NOT_SELECTED, starts unchecked.
        activateCheckBox.setSelected(this.activateCheckBoxConfiguration.get() == CheckBoxConfiguration.SELECTED);
        JComponent helpComponent = factory.createLabel(MessageFormat.format(getString("complete.help"), menuKey), WizardComponentName.FINAL_LABEL_HELP);

        // Row order: activate checkbox, note, optional delete checkbox, vertical fill row, then
        // the help label last.
        panelBuilder.addRow(activateCheckBox).addRow(activationNoteLabel);
        // The delete checkbox is created only for SELECTED or VISIBLE_NOT_SELECTED. In any other
        // state deleteCheckBox stays null, and apply leaves that model untouched.
        if (CheckBoxConfiguration.SELECTED.equals(deleteCheckBoxContextConfiguration.get()) || CheckBoxConfiguration.VISIBLE_NOT_SELECTED.equals(deleteCheckBoxContextConfiguration.get())) {
            deleteCheckBox = factory.createCheckBox(WizardResourceKeys.FINAL_CHECKBOX_DELETE.getString(Integer.valueOf(filesNeedingToBeDeletedCount),
                licenseManagerActivationParamaterStr),
                WizardComponentName.FINAL_CHECKBOX_DELETE);
            panelBuilder.addRow(deleteCheckBox);
        }
        panelBuilder.addVerticalFillRow().addRow(helpComponent);
        panel = panelBuilder.buildPanel();
    }

    /**
     * Sets the button from the current checkbox state at once, then keeps it in step through a
     * listener. Each call registers a further listener.
     */
    @Override
    public void configureNextButton(final AbstractButton nextButton) {
        changeFinishButtonToNextButton(nextButton, activateCheckBox.isSelected());
        activateCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                changeFinishButtonToNextButton(nextButton, e.getStateChange() == ItemEvent.SELECTED);
            }
        });
    }

    /**
     * When true, the button gets the NEXT properties; otherwise makeFinishButton turns it into
     * Finish.
     */
    private void changeFinishButtonToNextButton(final AbstractButton nextButton, final boolean nextButtonSelected) {
        if (nextButtonSelected) {
            factory.setButtonProperties(nextButton, AllButtonProperties.NEXT);
        } else {
            makeFinishButton(nextButton);
        }
    }

    @Override
    public boolean apply() {
        // An unchecked box is stored as VISIBLE_NOT_SELECTED, because the checkbox was shown.
        if (activateCheckBox.isSelected()) {
            activateCheckBoxConfiguration.set(CheckBoxConfiguration.SELECTED);
        } else {
            activateCheckBoxConfiguration.set(CheckBoxConfiguration.VISIBLE_NOT_SELECTED);
        }

        if (deleteCheckBox != null) {
            if (deleteCheckBox.isSelected()) {
                deleteCheckBoxContextConfiguration.set(CheckBoxConfiguration.SELECTED);
            } else {
                deleteCheckBoxContextConfiguration.set(CheckBoxConfiguration.VISIBLE_NOT_SELECTED);
            }
        }

        // The activation choice is recorded on every apply. apply always returns true.
        usageDataCollector.addData(UsageDataCollectorKey.USAGE_DATA_ACTIVATION_RUN,
                activateCheckBox.isSelected());
        return true;
    }
}
