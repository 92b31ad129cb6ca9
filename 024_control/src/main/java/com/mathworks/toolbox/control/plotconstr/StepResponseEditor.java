/*
 * Builds a panel of nine labeled numeric entry fields for step response values, laid out in a grid
 * with labels in columns 0 and 2 and each field in the column right after its label. The
 * constructor stores the labels and font before createWidgets uses them, and getEditBox hands out
 * the fields by one-based position.
 */
package com.mathworks.toolbox.control.plotconstr;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.control.util.MJNumericalTextField;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class StepResponseEditor extends MJPanel {
	
	// Members
	private MJNumericalTextField[] edtValues = new MJNumericalTextField[9];
	private String[] localLabels;
	private Font localFont;
	
	// Constructor
	public StepResponseEditor(String[] labels, Font font) {
		super();
		setName("pnlStepResponseEditor");
		
		// At least nine labels are needed; createWidgets reads localLabels[0] to [8], and a
		// shorter array throws ArrayIndexOutOfBoundsException.
		localLabels = labels;
		localFont = font;
		
		createWidgets();			
	}
	
	@SuppressWarnings("unused")
	private void createWidgets() {
		
		MJLabel label = new MJLabel();
		String[] names = {"edtInitial", "edtStepTime", "edtRiseTime",
						  "edtSettlingTime", "edtOvershoot", "edtFinalValue",
						  "edtRise", "edtSettling", "edtUndershoot"};
	
		// Create all the text fields
		for(int i=0; i<9; i++) {
			edtValues[i] = new MJNumericalTextField();
			edtValues[i].setName(names[i]);
			edtValues[i].setFont(localFont);
		}
		
		setLayout(new GridBagLayout());
		
		// Describe how to layout the objects
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;

		// Add an arrays text labels
		int[] labelRow = {0, 1, 3, 4, 5, 0, 3, 4, 5};
		int[] labelCol = {0, 0, 0, 0, 0, 2, 2, 2, 2};
		for(int i=0; i<9; i++) {
			gbc.gridx = labelCol[i];
			gbc.gridy = labelRow[i];
			MJLabel lbl = new MJLabel(localLabels[i]);
			lbl.setFont(localFont);
			add(lbl, gbc);
		}
		
		// Add the array of text fields
		int[] fieldRow = {0, 1, 3, 4, 5, 0, 3, 4, 5};
		int[] fieldCol = {0, 0, 0, 0, 0, 2, 2, 2, 2};
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		
		for(int i=0; i<9; i++) {
			gbc.gridx = fieldCol[i] + 1;
			gbc.gridy = fieldRow[i];
			add(edtValues[i], gbc);
		}

		// Place a simple empty label in the otherwise unused
		// row 2 to take up the extra vertical space
		gbc.weighty = 1.0;
		gbc.gridwidth = 4;
		gbc.gridx = 0;
		gbc.gridy = 2;
		add(new MJLabel(), gbc);
	}
	
	
	public MJNumericalTextField getEditBox(int index) {
		// Positions are one-based: index 1 gives edtInitial, index 9 gives edtUndershoot, and 0 or
		// 10 give null.
		index--;
		if(index>=0 && index<edtValues.length)
			return edtValues[index];
		else
			return null;
	}
	
	
}
