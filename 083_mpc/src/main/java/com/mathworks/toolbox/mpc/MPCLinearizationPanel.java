package com.mathworks.toolbox.mpc;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.toolbox.slcontrol.GenericLinearizationObjects.AnalysisIOPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Options for adding MPC Linearization Model to SISO/MIMO tool
 */
public class MPCLinearizationPanel extends MJPanel {

	private MJPanel mainPanel;

	public MJComboBox existingOpsCombo;

	public MJButton okButton = new MJButton("OK");

	public MJButton cancelButton = new MJButton("Cancel");

	public MJTextField nameTxt = new MJTextField("MPC open loop plant 1");

	public MJRadioButton nominalRadio;

	public MJRadioButton existingOpRadio;

	public MJCheckBox overwriteNominalChk;

	/**
	 * Gaps of 5 pixels between the north block and the I/O panel.
	 */
	public MPCLinearizationPanel(AnalysisIOPanel linearIOPanel) {
		super(new BorderLayout(5, 5));
		layoutPanel(linearIOPanel);
	}

	/**
	 * The north area holds the name and operating condition panels. The slcontrol I/O panel sits
	 * in the centre, so it takes any extra space.
	 */
	public void layoutPanel(AnalysisIOPanel linearIOPanel) {
		// the panel contains the name text field (naming the linearized model),
		// the operating conditions box and the input output panel
		// from slcontrol.

		// Top-left panel
		MJPanel namePanel = new MJPanel(new BorderLayout(5, 5));
		// 10 pixels of space on the top edge only.
		namePanel.setBorder(new EmptyBorder(10, 0, 0, 0)); // top, left, bottom, right
		MJPanel nameTextFieldPanel = new MJPanel();
		MJLabel nameTextFieldLbl = new MJLabel("Linearization model name");
		nameTextFieldPanel.add(nameTextFieldLbl);
		nameTextFieldPanel.add(nameTxt);
		namePanel.add(nameTextFieldPanel, BorderLayout.WEST);

		// panel containing operating condition options
		MJPanel opPanel = new MJPanel(new VertFlowLayout());
		// place both radio buttons in one group
		// to make sure only one is checked

		ButtonGroup opRadioButtonGroup = new ButtonGroup();

		// check box -- replace nominal values
		overwriteNominalChk = new MJCheckBox(
				"Replace the MPC nominal I/O values with those derived from the operating condition");

		// first radio button -- create operating condition
		nominalRadio = new MJRadioButton(
				"Creata a new operating condition from MPC I/O values", false);

		// second radio button -- use existing op condition
		existingOpRadio = new MJRadioButton(
				"Use the previously computed operating condition", true);

		// Grouped so that selecting one button clears the other. existingOpRadio starts selected.
		opRadioButtonGroup.add(nominalRadio);
		opRadioButtonGroup.add(existingOpRadio);

		// combo box with all existing operating conditions
		existingOpsCombo = new MJComboBox();

		// The check box sits above the radio button that creates a new operating condition.
		MJPanel radioPanel1 = new MJPanel(new BorderLayout(10, 10));
		radioPanel1.add(overwriteNominalChk, BorderLayout.NORTH);
		radioPanel1.add(nominalRadio, BorderLayout.SOUTH);
		opPanel.add(radioPanel1);

		MJPanel radioPanel3 = new MJPanel(new BorderLayout(10, 10));
		radioPanel3.add(existingOpRadio, BorderLayout.WEST);
		// Places the list of existing conditions beside the radio button that selects it.
		radioPanel3.add(existingOpsCombo, BorderLayout.EAST);
		opPanel.add(radioPanel3);

		opPanel.setBorder(BorderFactory.createTitledBorder("Operating Conditions"));

		MJPanel nameAndOPCondPanel = new MJPanel(new BorderLayout(5, 5));
		nameAndOPCondPanel.add(namePanel, BorderLayout.NORTH);
		nameAndOPCondPanel.add(opPanel, BorderLayout.SOUTH);

		linearIOPanel.setBorder(BorderFactory.createTitledBorder("Linearization I/O"));
		add(nameAndOPCondPanel, BorderLayout.NORTH);
		add(linearIOPanel, BorderLayout.CENTER);
	}

	// Update existing Operating conditions
	public void setOpCond(String[] newNames) {
		// May be called from any thread because the combo is changed later on the event thread.
		// newNames must not be null. An empty array leaves the combo empty.
		SwingUtilities.invokeLater(new OpCondComboUpdate(newNames));
	}

	// thread updater
	// Update Operating Condition Combo Box
	class OpCondComboUpdate implements Runnable {

		String[] newNames;

		public OpCondComboUpdate(String[] newNames) {
			this.newNames = newNames;
		}

		public void run() {
			// remove names from combo
			existingOpsCombo.removeAllItems();
			// add new names to combo
			for (int i = 0; i < newNames.length; i++) {
				// Replaces the whole list, not merging it, so earlier names that are absent from
				// newNames are removed.
				existingOpsCombo.addItem(newNames[i]);
			}

		}
	}

}
