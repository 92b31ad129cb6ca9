/*
 * Builds a Swing panel of linearization options whose texts all come from one resource bundle,
 * laid out as three titled sections stacked in a GridBagLayout with an empty filler below them.
 * The constructor creates every control, places it, and attaches context help topics to the labels
 * and check boxes. Two item listeners keep enablement consistent. The algorithm combo switches
 * between the block-by-block options and the numerical perturbation fields, and the rate
 * conversion combo enables the pre-warp frequency inputs only for its third choice. Callers read
 * and set values through getters that return the live components.
 */
package com.mathworks.toolbox.slcontrol.Dialogs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.ContextHelpPopupTriggerHandler;
import com.mathworks.mlwidgets.help.SimpleContextHelpProvider;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.border.TitledBorder;

public class LinearizationOptionsPanel extends MJPanel {

	/**
	 * Field initializers run top to bottom before the constructor body, so utils and resources
	 * must stay declared above the arrays that read from them.
	 */
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	private static final String key = "linearizationoptions.";

    /**
     * getBundle throws MissingResourceException if the bundle cannot be found, and getString does
     * the same for a missing key, so construction fails outright rather than showing blank texts.
     */
    private ResourceBundle resources = 
        ResourceBundle.getBundle("com.mathworks.toolbox.slcontrol.resources.GenericLinearizationTask", Locale.getDefault());

	/**
	 * Only labels[0] is used, as the sample time label, so the labels entry must yield at least
	 * one label.
	 */
	MJLabel[] labels = utils.createLabels(resources.getString(key + "labels"));
	/**
	 * Pipe-separated texts for the controls; indices 0 through 7 are read in the constructor, so
	 * fewer than eight pieces make it throw ArrayIndexOutOfBoundsException.
	 */
	String[] strs = utils.tokenize(resources.getString(key + "text"), "|");
    /**
     * Three labels for the relative, state and input perturbation rows, read as indices 0 to 2.
     */
    String[] pertopt = utils.tokenize(resources.getString(key + "pertopt"), "|");
    /**
     * Three titles, one for each section border, in top-to-bottom order.
     */
    String[] borders = utils.tokenize(resources.getString(key + "borders"), "|");

	/**
	 * Three rate conversion choices; the listener enables the pre-warp inputs only for rateopt[2].
	 */
	String[] rateopt = utils.tokenize(resources.getString(key + "rateopt"), "|");

	// variables declaration	
	private MJTextField SampleTimeEditField;
	private MJCheckBox EnableBlockReductionCheckbox;
	private MJComboBox LinearizationAlgoCombo;
	private MJCheckBox IgnoreDiscreteStatesCheckBox;
	private MJTextField PreWarpFreqEditField;
	private MJLabel RateConvAlgoLabel;
	private MJLabel PreWarpFreqLabel;
	private MJComboBox RateConvAlgoCombo;
	private MJCheckBox UseFullNameCheckBox;
    private MJTextField NumericalPertRelEditField;
	private MJTextField NumericalXPertEditField;
    private MJTextField NumericalUPertEditField;
	private MJPanel LinearModelSettingPanel;
	private MJPanel BlockByBlockPanel;
    private MJPanel NumericalPertPanel;
	private MJPanel FillerPanel;
	private MJLabel RelPertLabel;
	private MJLabel XPertLabel;
    private MJLabel UPertLabel;


	public LinearizationOptionsPanel() {
		super();

		// Initializing  
		SampleTimeEditField = new MJTextField();

		EnableBlockReductionCheckbox = new MJCheckBox();

		LinearizationAlgoCombo = new MJComboBox();

		IgnoreDiscreteStatesCheckBox = new MJCheckBox();

		PreWarpFreqEditField = new MJTextField();

		RateConvAlgoLabel = new MJLabel(strs[5]);

		PreWarpFreqLabel = new MJLabel(strs[6]);

		RateConvAlgoCombo = new MJComboBox();

		UseFullNameCheckBox = new MJCheckBox(strs[7]);

        NumericalPertRelEditField = new MJTextField();  

		NumericalXPertEditField = new MJTextField();

		NumericalUPertEditField = new MJTextField();

        LinearModelSettingPanel = new MJPanel();

        BlockByBlockPanel = new MJPanel();

        NumericalPertPanel = new MJPanel();

        FillerPanel = new MJPanel();

        RelPertLabel = new MJLabel(pertopt[0]);

        XPertLabel = new MJLabel(pertopt[1]);

		UPertLabel = new MJLabel(pertopt[2]);

		// layout
		this.setLayout(new GridBagLayout());

		//	Linear Model Setting Panel
		LinearModelSettingPanel.setLayout(new GridBagLayout());

		LinearModelSettingPanel.setBorder(new TitledBorder(borders[0]));

		// This constraints object keeps gridx and gridy at RELATIVE, so labels[0] and the sample
		// time field share row 0. Setting weightx only after the label is added gives the extra
		// width to the field.
		GridBagConstraints gbConstraints = new GridBagConstraints();
		gbConstraints.fill = GridBagConstraints.BOTH;
		gbConstraints.ipadx = 5;
		gbConstraints.ipady = 5;
		gbConstraints.insets = new Insets(0, 5, 5, 5);
		gbConstraints.anchor = GridBagConstraints.NORTHWEST;

		LinearModelSettingPanel.add(labels[0],gbConstraints );

		gbConstraints.weightx = 1.0;

		LinearModelSettingPanel.add(SampleTimeEditField, gbConstraints);

		// The remaining rows of this section use explicit coordinates: row 1 holds the algorithm
		// label and combo, and row 2 the full-name check box.
		GridBagConstraints gbConstraints2 = new GridBagConstraints();
		gbConstraints2.gridx = 0;
		gbConstraints2.gridy = 1;
		gbConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints2.ipadx = 5;
		gbConstraints2.ipady = 5;
		gbConstraints2.insets = new Insets(0, 5, 5, 5);
		gbConstraints2.anchor = GridBagConstraints.WEST;
		gbConstraints2.weightx = 1.0;

		MJLabel LinearizationAlgoLabel = new MJLabel(strs[2]);

		LinearModelSettingPanel.add( LinearizationAlgoLabel, gbConstraints2);

		gbConstraints2.gridx = 1;

		// The items are added before the listener is registered, so no selection event from adding
		// them reaches LinAlgListener. The constructor therefore sets the initial state for
		// strs[3] itself: the block check boxes keep their default enabled state and the
		// perturbation fields are disabled further down.
		LinearizationAlgoCombo.addItem(strs[3]);
		LinearizationAlgoCombo.addItem(strs[4]);

		// enable or disable items depending on the selected algorithm
		LinAlgListener myLinAlgListener = new LinAlgListener();
		LinearizationAlgoCombo.addItemListener(myLinAlgListener);

		LinearModelSettingPanel.add(LinearizationAlgoCombo, gbConstraints2);

		gbConstraints2.weightx = 0.0;
		gbConstraints2.gridx = 0;
		gbConstraints2.gridy = 2;
		LinearModelSettingPanel.add(UseFullNameCheckBox, gbConstraints2);	

		GridBagConstraints gbConstraints3 = new GridBagConstraints();
		// REMAINDER makes each section the last cell of its row, so the sections stack vertically
		// in the outer panel.
		gbConstraints3.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints3.fill = GridBagConstraints.BOTH;
		gbConstraints3.insets = new Insets(0, 5, 5, 5);
		gbConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gbConstraints3.weightx = 1.0;

		this.add(LinearModelSettingPanel, gbConstraints3);

		// Block-by-block Panel
		BlockByBlockPanel.setLayout(new GridBagLayout());

		BlockByBlockPanel.setBorder(new TitledBorder(borders[1]));

		EnableBlockReductionCheckbox.setText(strs[0]);

		// Rows start at gridy 1, leaving row 0 of this section empty; the combo and pre-warp field
		// sit in column 1, beside their labels.
		GridBagConstraints gbConstraints4 = new GridBagConstraints();
		gbConstraints4.gridx = 0;
		gbConstraints4.gridy = 1;
		gbConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints4.insets = new Insets(0, 5, 5, 5);
		gbConstraints4.weightx = 1.0;

		BlockByBlockPanel.add(EnableBlockReductionCheckbox, gbConstraints4);

		IgnoreDiscreteStatesCheckBox.setText(strs[1]);

		gbConstraints4.gridy = 2;
		BlockByBlockPanel.add(IgnoreDiscreteStatesCheckBox, gbConstraints4);

		gbConstraints4.weightx = 0.0;
		gbConstraints4.gridx = 0;
		gbConstraints4.gridy = 3;
		BlockByBlockPanel.add(RateConvAlgoLabel, gbConstraints4);

		gbConstraints4.gridx = 1;
		gbConstraints4.weightx = 1.0;

		// The listener is registered before the items are added, so any selection event raised
		// while filling the combo already runs it. Nothing else here sets the pre-warp controls'
		// initial enablement.
		RateConvListener myRateConvListener = new RateConvListener();
		RateConvAlgoCombo.addItemListener(myRateConvListener);

		BlockByBlockPanel.add(RateConvAlgoCombo, gbConstraints4);

		RateConvAlgoCombo.addItem(rateopt[0]);
		RateConvAlgoCombo.addItem(rateopt[1]);
		RateConvAlgoCombo.addItem(rateopt[2]);

		gbConstraints4.weightx = 0.0;
		gbConstraints4.gridx = 0;
		gbConstraints4.gridy = 4;
		BlockByBlockPanel.add(PreWarpFreqLabel, gbConstraints4);

		gbConstraints4.gridx = 1;
		gbConstraints4.weightx = 1.0;

		BlockByBlockPanel.add(PreWarpFreqEditField, gbConstraints4);

		GridBagConstraints gbConstraints5 = new GridBagConstraints();
		gbConstraints5.gridx = 0;
		gbConstraints5.gridy = 1;
		gbConstraints5.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints5.fill = GridBagConstraints.BOTH;
		gbConstraints5.insets = new Insets(0, 5, 5, 5);
		gbConstraints5.anchor = GridBagConstraints.NORTHWEST;
		gbConstraints5.weightx = 1.0;

		// gridy 1 places this section directly under the linear model section, which went into row
		// 0.
		this.add(BlockByBlockPanel, gbConstraints5);

		// Numerical Perturbation Panel
		NumericalPertPanel.setLayout(new GridBagLayout());

		NumericalPertPanel.setBorder(new TitledBorder(borders[2]));

		GridBagConstraints gbConstraints6 = new GridBagConstraints();
		gbConstraints6.gridx = 0;
		gbConstraints6.gridy = 1;
		gbConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints6.ipadx = 5;
		gbConstraints6.ipady = 5;
		gbConstraints6.insets = new Insets(0, 5, 5, 5);
		gbConstraints6.anchor = GridBagConstraints.WEST;
		gbConstraints6.weightx = 1.0;
		// This overrides the gridy of 1 set above, so the relative perturbation row is row 0.
		gbConstraints6.gridy = 0;

		NumericalPertPanel.add(RelPertLabel, gbConstraints6);

		gbConstraints6.gridx = 1;
		NumericalPertPanel.add(NumericalPertRelEditField, gbConstraints6);

        // These start disabled to match the default algorithm choice; LinAlgListener flips them
        // whenever the selection changes.
        NumericalPertRelEditField.setEnabled(false);
        RelPertLabel.setEnabled(false);

		gbConstraints6.gridy = 1;
		gbConstraints6.gridx = 0;
		NumericalPertPanel.add(XPertLabel, gbConstraints6);

		gbConstraints6.gridx = 1;
		NumericalPertPanel.add(NumericalXPertEditField, gbConstraints6);
		
		NumericalXPertEditField.setEnabled(false);
        XPertLabel.setEnabled(false);

		gbConstraints6.gridy = 2;
		gbConstraints6.gridx = 0;
		NumericalPertPanel.add(UPertLabel, gbConstraints6);

		gbConstraints6.gridx = 1;
		NumericalPertPanel.add(NumericalUPertEditField, gbConstraints6);

        NumericalUPertEditField.setEnabled(false);
        UPertLabel.setEnabled(false);

		GridBagConstraints gbConstraints7 = new GridBagConstraints();
		gbConstraints7.gridx = 0;
		gbConstraints7.gridy = 2;
		gbConstraints7.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints7.fill = GridBagConstraints.BOTH;
		gbConstraints7.insets = new Insets(0, 5, 5, 5);
		gbConstraints7.anchor = GridBagConstraints.NORTHWEST;
		gbConstraints7.weightx = 1.0;

		this.add(NumericalPertPanel, gbConstraints7);

		//add FillerPanel
		GridBagConstraints gbConstraints8 = new GridBagConstraints();
		gbConstraints8.weightx = 1.0;
		gbConstraints8.weighty = 1.0;
		this.add(FillerPanel, gbConstraints8);

		//		set context help
		String mapFileLocation =  MLHelpServices.getDocRoot() + "/toolbox/slcontrol/slcontrol.map";
		// Each component gets a help topic, and then a popup trigger that lets the user open that
		// topic from the component.
		SimpleContextHelpProvider.setHelpForComponent(labels[0], mapFileLocation, "lin_sample_time");
		ContextHelpPopupTriggerHandler.attachTo(labels[0]);

		SimpleContextHelpProvider.setHelpForComponent(EnableBlockReductionCheckbox, mapFileLocation, "block_red");
		ContextHelpPopupTriggerHandler.attachTo(EnableBlockReductionCheckbox);

		// This label is a local variable, so the help attachment is its only use after layout and
		// no getter exposes it.
		SimpleContextHelpProvider.setHelpForComponent(LinearizationAlgoLabel, mapFileLocation, "lin_algorithm");
		ContextHelpPopupTriggerHandler.attachTo(LinearizationAlgoLabel);

		SimpleContextHelpProvider.setHelpForComponent(IgnoreDiscreteStatesCheckBox, mapFileLocation, "discrete_states");
		ContextHelpPopupTriggerHandler.attachTo(IgnoreDiscreteStatesCheckBox);

		SimpleContextHelpProvider.setHelpForComponent(PreWarpFreqLabel, mapFileLocation, "pre_warp");
		ContextHelpPopupTriggerHandler.attachTo(PreWarpFreqLabel);

		SimpleContextHelpProvider.setHelpForComponent(RateConvAlgoLabel, mapFileLocation, "rate_conversion");
		ContextHelpPopupTriggerHandler.attachTo(RateConvAlgoLabel);

		SimpleContextHelpProvider.setHelpForComponent(UseFullNameCheckBox, mapFileLocation, "full_block_name");
		ContextHelpPopupTriggerHandler.attachTo(UseFullNameCheckBox);

		SimpleContextHelpProvider.setHelpForComponent(RelPertLabel, mapFileLocation, "rel_pert_level");
		ContextHelpPopupTriggerHandler.attachTo(RelPertLabel);

		SimpleContextHelpProvider.setHelpForComponent(XPertLabel, mapFileLocation, "state_pert_level");
		ContextHelpPopupTriggerHandler.attachTo(XPertLabel);

		SimpleContextHelpProvider.setHelpForComponent(UPertLabel, mapFileLocation, "input_pert_level");
		ContextHelpPopupTriggerHandler.attachTo(UPertLabel);

	}

	/**
	 * Keeps the block-by-block check boxes and the perturbation fields mutually exclusive: exactly
	 * one of the two groups is enabled for any selection.
	 */
	class LinAlgListener implements ItemListener {

		/**
		 * Swing delivers both a deselect and a select event for one change. The event is ignored
		 * and the current selection is read instead, so both calls leave the same state.
		 */
		public void itemStateChanged(final ItemEvent e) {

			// Uses reference equality, which matches because the combo holds the very String
			// object from strs[3].
			if (LinearizationAlgoCombo.getSelectedItem() == strs[3]) {
				EnableBlockReductionCheckbox.setEnabled(true);
				IgnoreDiscreteStatesCheckBox.setEnabled(true);
				NumericalPertRelEditField.setEnabled(false);
                RelPertLabel.setEnabled(false);
                NumericalXPertEditField.setEnabled(false);
                XPertLabel.setEnabled(false);
                NumericalUPertEditField.setEnabled(false);
                UPertLabel.setEnabled(false);
            }
			else {
				// Any choice other than strs[3], in practice strs[4], disables the block options
				// and enables all three perturbation rows with their labels.
				EnableBlockReductionCheckbox.setEnabled(false);
				IgnoreDiscreteStatesCheckBox.setEnabled(false);
				NumericalPertRelEditField.setEnabled(true);
				RelPertLabel.setEnabled(true);
                NumericalXPertEditField.setEnabled(true);
                XPertLabel.setEnabled(true);
                NumericalUPertEditField.setEnabled(true);
                UPertLabel.setEnabled(true);
            }

		}
	}

	/**
	 * Enables the pre-warp label and field together, and only while the third rate conversion
	 * choice is selected.
	 */
	class RateConvListener implements ItemListener {

		public void itemStateChanged(final ItemEvent e) {

			// Like LinAlgListener, this relies on reference identity with the String objects added
			// from rateopt.
			if (RateConvAlgoCombo.getSelectedItem() == rateopt[2]) {

				PreWarpFreqLabel.setEnabled(true);
				PreWarpFreqEditField.setEnabled(true);
			}
			else {
				PreWarpFreqLabel.setEnabled(false);
				PreWarpFreqEditField.setEnabled(false);
			}
		}
	}	

	/**
	 * The getters return the panel's own components, not copies. Values set through them show in
	 * the panel, and a selection changed on a returned combo can run the same enablement
	 * listeners.
	 */
	public MJTextField getPreWarpFreqEditField() {
		return PreWarpFreqEditField;
	}

	public MJCheckBox getUseFullNameCheckBox() {
		return UseFullNameCheckBox;
	}

	public MJComboBox getRateConvAlgoCombo() {
		return RateConvAlgoCombo;
	}

	public MJTextField getSampleTimeEditField() {
		return SampleTimeEditField;
	}

	public MJCheckBox getEnableBlockReductionCheckbox() {
		return EnableBlockReductionCheckbox;
	}

	/**
	 * Changing this combo's selection can switch which of the two option groups is enabled,
	 * through LinAlgListener.
	 */
	public MJComboBox getLinearizationAlgoCombo() {
		return LinearizationAlgoCombo;
	}

	public MJCheckBox getIgnoreDiscreteStatesCheckBox() {
		return IgnoreDiscreteStatesCheckBox;
	}

	/**
	 * Starts disabled and stays disabled until a choice other than strs[3] is selected, as do the
	 * other two perturbation fields.
	 */
	public MJTextField getNumericalPertRelEditField() {
		return NumericalPertRelEditField;
	}

	public MJTextField getNumericalXPertEditField() {
		return NumericalXPertEditField;
	}

	public MJTextField getNumericalUPertEditField() {
		return NumericalUPertEditField;
	}

}
