/*
 * Builds a wizard panel that offers a choice between a typical and a custom setup. It uses two
 * radio buttons in one group, each followed by a description label in a sub-row. Typical is
 * preselected and takes the initial focus, and the factory ties it to the Next button.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.resources.WizardComponentName;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class TypicalCustomPanelUI extends AbstractPanelUI
{
	private final JPanel panel;
	private final AbstractButton typicalRadioButton;

	TypicalCustomPanelUI(final ResourceBundle bundle, final SwingComponentFactory factory, final PanelBuilder builder)
	{
		super(bundle, factory, "typicalcustom.title", "help.typicalcustom");
		final JComponent label1 = factory.createLabel(bundle.getString("typcust.label"), WizardComponentName.TYPICALCUSTOM_LABEL_TOP);
		typicalRadioButton = factory.createRadioButton(bundle.getString("button.typical"), WizardComponentName.TYPICALCUSTOM_RB_TYPICAL);
		// Preselects typical so that one option is always chosen when the panel first shows.
		typicalRadioButton.setSelected(true);
		final JComponent label2 = factory.createLabel(bundle.getString("typicalcustom.text.typical"), WizardComponentName.TYPICALCUSTOM_LABEL_TYPICAL);
		final AbstractButton customRadioButton = factory.createRadioButton(bundle.getString("button.custom"), WizardComponentName.TYPICALCUSTOM_RB_CUSTOM);
		final JComponent label3 = factory.createLabel(bundle.getString("typicalcustom.text.custom"), WizardComponentName.TYPICALCUSTOM_LABEL_CUSTOM);
		
		// Grouping the buttons makes the two choices exclusive, so selecting custom clears
		// typical.
		factory.createButtonGroup(typicalRadioButton, customRadioButton);

		this.panel = builder.addRow(label1)
				.addRow(typicalRadioButton)
				.addSubRow(label2)
				.addRow(customRadioButton)
				.addSubRow(label3)
				.buildPanel();
	}

	public JComponent getInitialFocus(final JComponent focusable)
	{
		// Ignores the proposed component and focuses the typical button.
		return typicalRadioButton;
	}

	public String getAccessibleName()
	{
		return bundle.getString("typicalcustom.accessible");
	}

	public JPanel getPanel()
	{
		return panel;
	}

	@Override
	public void configureNextButton(final AbstractButton nextButton)
	{
		// Receives the wizard's Next button and links it to the typical radio button through the
		// factory.
		factory.createRelationship(typicalRadioButton, nextButton);
	}
}
