package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.control.util.ExplorerUtilities;
import com.mathworks.toolbox.control.util.Mediator;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Panel holding the uncertain variables table, its buttons and a selector panel that can be shown
 * to its right. Every selection and button event this class handles goes through widgetChanged,
 * which keeps the button states in step with the selections.
 */
public class UncertainVariablesPanel extends MJPanel implements Mediator {
	
	private static final long serialVersionUID = 24362462L;

	// tables that contain the data
	private DesignVariablesTable tblVars; // design variables

	private MJScrollPane scrlVars;
	
	// buttons
	private MJButton btnAdd;
	private MJButton btnRemove; // removes selected design variables
	private MJButton btnShowSelector; // toggles the visibility of the selector
	private MJButton btnSetUncertainValues;
	private MJRadioButton rbtnUseAllValues;
	private MJRadioButton rbtnUseVertexValuesOnly;
	// panel containing the variable selector
	private VariableSelectorPanel pnlSelector;

	// views
	private ViewportWithMessage msgViewport;

	// listeners
	private TableSelectionListener lstnrVariables;
	private TableSelectionListener lstnrVariablesSelector;

	// ResourceBundle for internationalization
	private static final ResourceBundle msgBundle = XMLMessageSystem
					.getBundle("sldo:dialogs");

	// tooltips
	private static final String ttipShowSelector = msgBundle
					.getString("ttipUncertainVariable_ShowSelector");
	private static final String ttipHideSelector = msgBundle
					.getString("ttipUncertainVariable_HideSelector");

	// arrays containing the design variable table labels

	private int[] RemoveColumns = new int[] { 4, 3 }; // the columns we need to remove
	/**
	 * One width per column left after the two removals. Six labels minus two gives four columns,
	 * indexes 0 to 3. A longer array makes getColumn throw in createWidgets.
	 */
	private int HeaderWidths[] = { 1, 10, 30, 125 }; // initial header widths for design variable table

	// Strings for the design variable table headers

	private String lblsVariables[] = { "",
			msgBundle.getString("lblDesignVariableTable_Variables"),
			msgBundle.getString("lblUncertainVariableTable_NominalValue"),
			msgBundle.getString("lblDesignVariableTable_Minimum"),
			msgBundle.getString("lblDesignVariableTable_Maximum"),
			msgBundle.getString("lblUncertainVariableTable_UncertainValues") };

	// Class that contains some utility functions
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	/**
	 * 
	 * Constructs a new UncertainVariablesPanel object. Calling this constructor creates and
	 * initializes the design variable table, the selector panel, the buttons, labels, and
	 * text fields in both components.
	 * 
	 */
	public UncertainVariablesPanel() {
		createWidgets();
		initWidgets();
	}

	// Methods for widget creation

	/**
	 * 
	 * Creates all of the components on the panel and adds them to the correct places in
	 * the layout. The order that the components are added determines the ordering that
	 * they are navigated through using tab.
	 * 
	 */
	public void createWidgets() {
		setName("pnlUncertainVariables"); // set the name for testing purposes
		
		// Create the design variables table
		tblVars = new DesignVariablesTable(lblsVariables); 
		tblVars.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // Only one row can be selected at a time
		lstnrVariables = new TableSelectionListener(tblVars); // Create a selection listener
		tblVars.getSelectionModel().addListSelectionListener(lstnrVariables);
		
		// Remove certain columns from the design variable table that are unnecessary

		TableColumnModel columnModel = tblVars.getColumnModel(); // Get the column model

		// Removes view index 4 first, then 3. Going from high to low keeps index 3 pointing at the
		// same column. In the order 3, 4 the second removal would hit the column that was at index
		// 5. Only the column model changes, so the table model still holds all six columns.
		for (int i = 0; i < RemoveColumns.length; i++) { // Loop throung the columns to remove
			columnModel.removeColumn(columnModel.getColumn(RemoveColumns[i])); // Remove them from the model
		}

		// Make certain columns of the table wider

		for (int i = 0; i < HeaderWidths.length; i++) { // Set the new preferred width for the changed columns
			columnModel.getColumn(i).setPreferredWidth(HeaderWidths[i]);
		}

		
		// Create a viewport to display messages in instead of the table
		msgViewport = new ViewportWithMessage();
		// The table is shown through this viewport so that setMessage can display text in place of
		// the table.
		msgViewport.setView(tblVars);

		// Create a scroll pane and make the design variable table its view

		scrlVars = new MJScrollPane(); // Create a scroll pane
		// Replaces the scroll pane's default viewport. Without this the message viewport would
		// never be on screen.
		scrlVars.setViewport(msgViewport);

		// Resize the automatically created scroll panes so that they are exactly the
		// height required to show the desired number of elements

		scrlVars.setPreferredSize(new Dimension(scrlVars.getPreferredSize().width,
						(tblVars.getRowHeight() + 1) * 7)); // Set preferred size
		// Each height is the row height plus one pixel, times a row count: 7 rows preferred, 3
		// rows minimum. With 16-pixel rows that gives 119 and 51 pixels. The widths keep the
		// scroll pane's own values.
		scrlVars.setMinimumSize(new Dimension(scrlVars.getMinimumSize().width,
						(tblVars.getRowHeight() + 1) * 3)); 

		
		// The selector panel configures its table and widgets by itself
		pnlSelector = new VariableSelectorPanel(); 

		// Set up listener for the selector's table

		DesignVariablesSelectorTable selectorTable = pnlSelector.getSelectorTable(); // get the selector table
		// A second listener instance, for the selector table. widgetChanged tells the two apart by
		// the table each one passes in.
		lstnrVariablesSelector = new TableSelectionListener(selectorTable);
		selectorTable.getSelectionModel().addListSelectionListener(lstnrVariablesSelector); 

		// Create the buttons

		// Create the add button
		btnAdd = new MJButton("<<"); 
		btnAdd.setName("btnAdd"); // Name 
		btnAdd.setToolTipText(msgBundle.getString("ttipUncertainVariable_Add")); // Tool tip

		// Create the remove button
		btnRemove = new MJButton("X");
		btnRemove.setName("btnRemove"); // Name 
		btnRemove.setToolTipText(msgBundle.getString("ttipUncertainVariable_Remove")); // Tool tip

		// Create the button that shows the selector panel
		btnShowSelector = new MJButton("+"); // Create button
		btnShowSelector.setName("btnShowSelector"); // Name 
		btnShowSelector.setToolTipText(ttipShowSelector);
		// Only this button gets a listener here. The add, remove and set-values buttons and the
		// radio buttons are reached through the getters.
		btnShowSelector.addActionListener(new ActionListener() { // Add action listener
			public void actionPerformed(ActionEvent ae) {
				widgetChanged(btnShowSelector);
			}
		});

		btnSetUncertainValues = new MJButton(msgBundle.getString("btnSetUncertainValues"));
		btnSetUncertainValues.setName("btnSetUncertainValues");
		
		rbtnUseAllValues = new MJRadioButton(msgBundle.getString("rbtnUseAllValues"));
		rbtnUseAllValues.setName("rbtnUseAllValues");
		
		rbtnUseVertexValuesOnly = new MJRadioButton(msgBundle.getString("rbtnUseVertexValuesOnly"));
		rbtnUseVertexValuesOnly.setName("rbtnUseVertexValuesOnly");

		// The group makes the two sampling choices mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(rbtnUseAllValues);
		group.add(rbtnUseVertexValuesOnly);
		
		// This one CellConstraints object is reused for every add below. Each add takes whatever
		// insets were set last, so the order of the inset assignments matters.
		CellConstraints cc = new CellConstraints();
		cc.insets = new Insets(2,2,2,2);
		
		MJPanel pnlRadios = new MJPanel();
		pnlRadios.setBorder(new TitledBorder(msgBundle.getString("lblUncertainVariable_SamplingMethod")));
		pnlRadios.setLayout(new FormLayout("f:p:g", // columns
											"f:p, f:p")); // rows
		
		pnlRadios.add(rbtnUseVertexValuesOnly, cc.rc(1, 1));
		pnlRadios.add(rbtnUseAllValues, cc.rc(2, 1));
		
		MJPanel pnlSetValues = new MJPanel();
		pnlSetValues.setLayout(new FormLayout("f:d:g, f:p", // columns
											"f:p, f:p")); // rows
		// Row 2, column 1, one row high and two columns wide. The radio panel spans the full width
		// below the button, which sits in column 2 of row 1.
		pnlSetValues.add(pnlRadios, cc.rchw(2, 1, 1, 2));
		// The set-values button goes in with no insets. The 2-pixel insets are restored before the
		// main layout is filled.
		cc.insets = new Insets(0,0,0,0);
		pnlSetValues.add(btnSetUncertainValues, cc.rc(1, 2));

		// Set the layout
		setLayout(new FormLayout("f:d:g, f:p, f:d", // columns
										"f:d:g, f:p, f:d:g, f:p, f:d:g, f:p, f:p:g, f:p")); // rows

		cc.insets = new Insets(2, 2, 2, 2); // inset between components
		
		// Column 1 holds the table over rows 1 to 7. The three buttons sit in column 2 on fixed
		// rows 2, 4 and 6, between growing rows, so they spread out as the panel gets taller. The
		// selector takes column 3 over all eight rows.
		add(scrlVars, cc.rchw(1, 1, 7, 1));
		add(pnlSetValues, cc.rc(8, 1));
		add(btnShowSelector, cc.rc(2, 2));
		add(btnAdd, cc.rc(4, 2));
		add(btnRemove, cc.rc(6, 2));
		add(pnlSelector, cc.rchw(1, 3, 8, 1));
		
	}

	/**
	 * 
	 * Initializes the enabled/Visible properties of the components on the panel in
	 * addition to setting their default values.
	 * 
	 */
	public void initWidgets() {

		// Set the default state of the add button
		btnAdd.setEnabled(false); // Disable the button
		// The add button is visible only while the selector is. Both start hidden, and
		// widgetChanged toggles them together.
		btnAdd.setVisible(false); // Hide the button

		pnlSelector.setVisible(false); // Hide the selector panel

		// Set the default state of the remove button
		btnRemove.setEnabled(false); // Disable the button
		
		btnSetUncertainValues.setEnabled(false);
		
		// Set the default state of the radio buttons
		rbtnUseVertexValuesOnly.setSelected(true);
		rbtnUseAllValues.setSelected(false);
		
	}

	// Methods for handleing control events and firing this objects events

	/**
	 * 
	 * Handles widget actions and change events. This code takes place inside of a
	 * generic listener class (i.e. ActionListener or MouseListener), that we do not
	 * need access to.
	 * 
	 * @param c --
	 *            JComponent for which we need to take action
	 * 
	 */
	public void widgetChanged(JComponent c) {
		if (c == btnShowSelector) { // Toggle the selector panel

			// The width is read before the selector's visibility changes. The result is the panel
			// width wanted after the toggle, which paintParentDialog turns into a window size.
			Dimension size = getSize(); // Get the panel's size

			if (pnlSelector.isVisible()) { // If the selector is visible

				pnlSelector.setVisible(false); // Hide the selector
				btnAdd.setVisible(false); // Hide the add button
				btnShowSelector.setToolTipText(ttipShowSelector); // change the tool tip
				// Hiding subtracts the selector's actual laid-out width, which it still has at
				// this point.
				size.width = size.width - pnlSelector.getSize().width; // Resize the panel

			} else { // If the selector is hidden

				pnlSelector.setVisible(true); // Show the selector
				btnAdd.setVisible(true); // Show the add button
				btnShowSelector.setToolTipText(ttipHideSelector); // change the tool tip
				// Showing adds the preferred width, because a hidden selector has no current
				// layout size to use. Before the first show its size is zero.
				size.width = size.width + pnlSelector.getPreferredSize().width; // Resize the
																				// panel

			}

			// Marks the layout invalid so the validate call on the window, done in
			// paintParentDialog, lays out the changed visibility.
			invalidate(); // Mark the layout as invalid
			paintParentDialog(size); // Resize the parent dialog

		}

		// These checks are not exclusive branches, but a component matches at most one of them.
		// getSelectedRow returns -1 when nothing is selected, which disables the remove and
		// set-values buttons.
		if (c == tblVars) { // If the design variables table selection changed

			if (tblVars.getSelectedRow() > -1) { // If there is a selected row
				
				btnRemove.setEnabled(true); // Enable the remove button
				btnSetUncertainValues.setEnabled(true);
			} else { // If there is no selected row

				btnRemove.setEnabled(false); // Disable the remove button
				btnSetUncertainValues.setEnabled(false);
			}

		}

		// Compared by identity with the table the selector listener was created with.
		if (c == pnlSelector.getSelectorTable()) { // If the selector table selection changed

			if (pnlSelector.getSelectorTable().getSelectedRow() > -1) { // If a row is selected

				btnAdd.setEnabled(true); // Enable the button

			} else { // If there is no row selected

				btnAdd.setEnabled(false); // Disable the button

			}

		}

	}

	// METHODS ADDED BY MEDIATOR CLASS

	/**
	 * 
	 * Gets a referenace to the design variables table
	 * 
	 * @return A reference to the design variables table
	 * 
	 */
	public DesignVariablesTable getVariablesTable() {
		return tblVars;
	}

	/**
	 * 
	 * Gets a references to the design variables selector table
	 * 
	 * @return A reference to the variable selector table
	 * 
	 */
	public DesignVariablesSelectorTable getSelectorTable() {
		return pnlSelector.getSelectorTable();
	}

	/**
	 * 
	 * Gets a reference to the toggle panel that the expression field is on so that it can
	 * be collapsed and expanded
	 * 
	 * @return A reference to the toggle panel that contains the expression field
	 * 
	 */
	public TogglePanel getExpressionTogglePanel() {
		return pnlSelector.getExpressionPanel();
	}

	/**
	 * 
	 * Gets a reference to the add button
	 * 
	 * @return A reference to the add button
	 * 
	 */
	public MJButton getAddButton() {
		return btnAdd;
	}

	/**
	 * 
	 * Gets a reference to the remove button that is on the variable panel
	 * 
	 * @return A reference to the remove button
	 * 
	 */
	public MJButton getRemoveButton() {
		return btnRemove;
	}

	/**
	 * 
	 * Gets a reference to the button that shows the selector
	 * 
	 * @return A reference to the show selector button
	 * 
	 */
	public MJButton getShowSelectorButton() {
		return btnShowSelector;
	}

	/**
	 * 
	 * Gets a refence to the text field that contains a custom expression for a design
	 * variable
	 * 
	 * @return A reference to the Variable expression edit field
	 * 
	 */
	public MJTextField getVariableExpressionTextField() {
		return pnlSelector.getVariableExpressionField();
	}

	public MJButton getSetUncertainValuesButton() {
		return btnSetUncertainValues;
	}
	
	public MJRadioButton getUseAllValuesButton() {
		return rbtnUseAllValues;
	}

	public MJRadioButton getUseVertexValuesOnlyButton() {
		return rbtnUseVertexValuesOnly;
	}
	
	// METHODS ADDED BY PANEL CLASS

	/**
	 * 
	 * Shows or hides the selector panel
	 * 
	 * @param show --
	 *            true if the panel is to be shown, false otherwise
	 */
	public void showSelector(Boolean show) {
		// Toggles through widgetChanged only when the state differs, so the add button, tooltip
		// and window size change along with the selector. A request for the current state does
		// nothing. A null argument throws NullPointerException on unboxing.
		if (pnlSelector.isVisible() != show.booleanValue()) {
			widgetChanged(btnShowSelector);
		}
	}

	/**
	 * 
	 * Sets the view port text message
	 * 
	 * @param msg --
	 *            The message that will be displayed in the table's view port
	 * 
	 */
	public void setMessage(final String msg) {
		// The text is set inside a Runnable handed to the event thread, so this may be called from
		// other threads. msg is final so the Runnable can capture it.
		Runnable doSetMessage = new Runnable() { // Create a runnable that we can call later

			public void run() { // Implement the run function

				msgViewport.setText(msg); // Set the message for the view port
				repaint(); // Repaint the panel

			}

		};

		// Run this runnable in the Swing event thread

		utils.invokeInEventThread(doSetMessage);
	}

	/**
	 * 
	 * Gets the view port's text message
	 * 
	 * @return String representing the view port's text message
	 * 
	 */
	public String getMessage() {
		// Read directly, not through the event thread. If the update from setMessage is still
		// queued, this returns the earlier text.
		return msgViewport.getText();
	}

	/**
	 * 
	 * A function that will verify the size of the parent dialog and resize to fit the
	 * current table contents. If a Dialog is found, it will be resized. If not, a
	 * Java Frame will be resized instead. If neither is found, nothing occurs.
	 * 
	 */
	public void paintParentDialog(Dimension newSize) {

		// Walks up from this panel to the first Dialog or Frame ancestor. The window's size minus
		// the panel's size gives the space around the panel, which is added to newSize. Example: a
		// 700 by 400 dialog, a 600 by 300 panel and a newSize of 800 by 300 give a 900 by 400
		// dialog. newSize is changed in place. With no window ancestor the loop ends at a null
		// parent and nothing is resized.
		Component parent = this; // Make a variable for a possible parent
		Dimension delta = new Dimension(0, 0); // and one fot the difference in size

		Dimension panelSize = getSize(); // Get the panel size

		delta = new Dimension(0, 0); // Reset the size delta

		while (parent != null) { // While we haven't found the parent

			if (parent instanceof Dialog) { // If we found a dialog

				Dimension dialogSize = parent.getSize(); // Get the size of the dialog
				delta.height = dialogSize.height - panelSize.height; // Calculate delta
				delta.width = dialogSize.width - panelSize.width;

				newSize.height = newSize.height + delta.height; // Resize the dialog
				newSize.width = newSize.width + delta.width;

				parent.setSize(newSize); // Set the dialog size
				parent.validate(); // Validate it
				((Dialog) parent).repaint(); // Repaint the panel

				break; // Break out of the loop

			} else if (parent instanceof Frame) { // If we foudn a frame instead

				Dimension dialogSize = parent.getSize(); // Get the size of the dialog
				delta.height = dialogSize.height - panelSize.height; // Calculate delta
				delta.width = dialogSize.width - panelSize.width;

				newSize.height = newSize.height + delta.height; // Resize the dialog
				newSize.width = newSize.width + delta.width;

				parent.setSize(newSize); // Set the dialog size
				parent.validate(); // Validate it
				((Frame) parent).repaint(); // Repaint the panel

				break; // Break out of the loop

			} else { // If we found neither

				parent = parent.getParent(); // Get the parent's parent

			}

		}

	}
	
	/**
	 * 
	 * A generic listener that is used to enable and disable buttons that should only be
	 * functional when a row is selected.
	 * 
	 */
	private class TableSelectionListener implements ListSelectionListener {

		JTable table; // The table to be listened on

		/**
		 * Creates a new ListSelectionListener so that we can do something when the
		 * selection changes (i.e. no row is selected vs. some row is selected).
		 * 
		 * @param table --
		 *            JTable that will be listened on
		 */
		TableSelectionListener(JTable table) {
			this.table = table;
		}

		/**
		 * Takes action when the selection changes and then passed control off to the
		 * widgetChanged() method for further processing.
		 * 
		 * @param e --
		 *            ListSelectionEvent that occurs when the selection changes
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Called for every selection event, including those sent while a selection is still
			// adjusting. widgetChanged recomputes the button states from the current selection
			// each time, so repeated calls give the same result.
			widgetChanged(table); // Invoke the widgetChanged on the table
		}

	}

	/**
	 * Shows the panel filled with sample data in a frame, so that we can resize windows
	 * and see how they act
	 */
	public static void main(String args[]) {

		// Each variables row has six values, one per header label, and each selector row has
		// three, one per selector label.
		UncertainVariablesPanel tptDV = new UncertainVariablesPanel(); // Create
		DesignVariablesTable tblVariables = tptDV.getVariablesTable(); // Get the tables

		DesignVariablesSelectorTable tblSelector = tptDV.getSelectorTable();

		Object tblVarData[][] = { { new Boolean(false), "Kp", "1", "-inf", "inf", "" },
				{ new Boolean(true), "Ki", "0", "-inf", "inf", "" },
				{ new Boolean(false), "Kd", "0", "-inf", "inf", "" } }; // Create
																		// some design
																		// variable
																		// data

		Object tblSelectData[][] = {
				{ "mFuel", "16000", new String[] { "scdaircraft/Fuel Mass" } },
				{ "mVehicle", "16000", new String[] { "scdaircraft/Vehicle Mass" } },
				{ "Kd", "0", new String[] { "scdaircraft/Velocity Controller" } },
				{ "Ki", "0", new String[] { "scdaircraft/Velocity Controller" } },
				{ "Kp", "1", new String[] { "scdaircraft/Velocity Controller" } },
				{ "Kengine", "65400", new String[] { "scdaircraft/Engine thrust" } } };// Create
																						// selector
																						// data

		tblVariables.setData(tblVarData); // Set the data to the tables
		tblSelector.setData(tblSelectData);

		// Create the frame
		MJFrame frame = new MJFrame("Unit Test - Design Variables Panel");
		// "Center" is the BorderLayout constraint name, so the panel fills the frame.
		frame.getContentPane().add("Center", tptDV); // Add to center
		frame.pack(); // Pack the frame
		frame.setLocationRelativeTo(null);
		frame.setVisible(true); // and show it
	}

}
