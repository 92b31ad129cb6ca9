package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

/**
 * This clas is used to implement a panel that contains a table of design variables and an
 * edit field to allow the user to specify and expression.
 */
public class VariableSelectorPanel extends MJPanel {

	private static final long serialVersionUID = 24362462L;

	// tables
	private DesignVariablesSelectorTable tblSelector; // Table containing available variables

	private MJScrollPane scrlSelector; // Automatically created scroll pane for the selector table

	// panels
	private TogglePanel pnlExpression; // Toggle panel that contains the variable expression field

	// text fields
	private MJTextField edtVariableExpression; // Edit field that contains a variable
														// expression

	// ResourceBundle for internationalization
	private static final ResourceBundle msgBundle = XMLMessageSystem
					.getBundle("sldo:dialogs");

	// Arrays containing the different strings and labels

	// String for the design variables selector table
	private String lblsDesignVariablesSelector[] = {
			msgBundle.getString("lblDesignVariableTable_Variables"),
			msgBundle.getString("lblDesignVariableSelectorTable_CurrentValue"),
			msgBundle.getString("lblDesignVariableSelectorTable_UsedBy") };

	/**
	 * 
	 * Creates a new variable selector panel and initializes all of its members.
	 * 
	 */
	public VariableSelectorPanel() {

		// Create the selector table (it configures itself automatically based on the Strings
		// that it is passed)
		tblSelector = new DesignVariablesSelectorTable(lblsDesignVariablesSelector);

		// Create a scroll pane and make the selector table its view
		scrlSelector = new MJScrollPane(tblSelector);
		
		// Matches the viewport to the table background so the empty area below the last row looks
		// like part of the table.
		scrlSelector.getViewport().setBackground(tblSelector.getBackground());
		
		// Set the preferred size of the scroll pane
		scrlSelector.setPreferredSize(new Dimension(500, 150));

		// Create a text field for the expression
		edtVariableExpression = new MJTextField();
		edtVariableExpression.setName("edtVariableExpression"); // Name the text field

		// Wrapped in a BorderLayout panel so the field stretches to the toggle panel's full width.
		MJPanel pnlEdtVariableExpression = new MJPanel(new BorderLayout());		
		pnlEdtVariableExpression.add(edtVariableExpression, BorderLayout.CENTER);
		
		// Create the toggle panel that contains the expression text field
		pnlExpression = new TogglePanel(pnlEdtVariableExpression,
						msgBundle.getString("lblDesignVariable_SpecifyExpression"));
		pnlExpression.setName("pnlExpression"); // Name the panel
		// The expression field starts collapsed and appears only when the toggle panel is opened.
		pnlExpression.setOpen(false); // Set it so that the panel starts collapsed

		// One growing column. Row 1 grows so the scroll pane takes all extra height, and row 2
		// keeps the expression panel at its default height.
		setLayout(new FormLayout("f:d:g", "f:d:g,f:d"));
		CellConstraints cc = new CellConstraints();
		add(scrlSelector, cc.rc(1,1));
		add(pnlExpression, cc.rc(2,1));
		
	}

	// Methods used by the mediator class to get references to the components

	/**
	 * 
	 * Gets a reference to the selector table
	 * 
	 * @return A reference to the design variable selector table
	 * 
	 */
	public DesignVariablesSelectorTable getSelectorTable() {
		return tblSelector;
	}

	/**
	 * 
	 * Gets a reference to the variable expression edit field
	 * 
	 * @return A reference to the Variable expression edit field
	 * 
	 */
	public MJTextField getVariableExpressionField() {
		return edtVariableExpression;
	}

	/**
	 * 
	 * Gets a reference to the toggle panel that the expression field is on
	 * 
	 * @return A reference to the toggle panel that contains the expression field
	 * 
	 */
	public TogglePanel getExpressionPanel() {
		return pnlExpression;
	}

}
