package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Settings page listing the three scope panes and every display as table rows. Edits are only
 * recorded here; nothing reaches the scope until apply().
 */
public class ScopeConfiguration extends ConfigurationPage implements ActionListener, ListSelectionListener, KeyListener {
    private static final String ACTION = "ACTION";
	private static final int ADD = 0;
	private static final int DELETE = 1;
	/**
	 * Boxed copies of the action codes, stored as each button's ACTION client property and read
	 * back in actionPerformed.
	 */
	private static final Integer IADD = new Integer(ADD);
	private static final Integer IDELETE = new Integer(DELETE);
	private static final int CHAN_PANE = 0;
	private static final int MEAS_PANE = 1;
	private static final int TRIG_PANE = 2;
	private static final int DISPLAY = 3;

	private ConfigurationTableModel model;
	private JTextField label;
	private MJButton deleteButton;
	private Scope scope;
	private Vector displays;
	private Vector scopePanes;
	private ChannelSet channelSet;
	private Vector addedDisplayNames;
	private Vector deletedDisplayNames;
	
	
	public ScopeConfiguration(Scope scope, Vector scopePanes, Vector displays, ChannelSet channelSet) {
		super();
		this.scope = scope;
		this.scopePanes = scopePanes;
		this.displays = displays;
		this.channelSet = channelSet;
		
		// Define the columns for the table (description of each row);
		columnNames = new String[3];
		columnNames[0] = " ";
		columnNames[1] = "Type";
		columnNames[2] = "Label";
		defineTableData();
		createAddBox();

		// Create the DefaultTableModel for the table
		model = new ConfigurationTableModel(this);
		
		// Create the buttons
		deleteButton = createButton("Delete", IDELETE);

		// Create the table
		createTable(model, "Defined scope components", createButtonPanel(deleteButton), 
			columnNames.length, 20, 80);

		// Add listener for delete button state
		table.getSelectionModel().addListSelectionListener(this);

		// Names of displays added or deleted since the last apply(), used to check new labels and
		// replayed by apply().
		addedDisplayNames = new Vector();
		deletedDisplayNames = new Vector();
	}
	
	
	/**
	 * Defines the data going into the table
	 * 0: whether the component is shown
	 * 1: is the type
	 * 2: is the label of the pane or display
	 */
	private void defineTableData() {
		int displaySize = displays.size();
		int paneSize = scopePanes.size();
		// Rows 0-2 are the fixed panes and display rows start at DISPLAY. For example, 2 displays
		// give 5 rows, and rows 3 and 4 hold displays 0 and 1.
		data = new Object[3 + displaySize][3];
		// Each pane row starts hidden with a default label, and is only overwritten if a pane of
		// that type exists.
		data[CHAN_PANE][0] = new Boolean(false);
		data[CHAN_PANE][1] = "Channel";
		data[CHAN_PANE][2] = "Channels";

		data[MEAS_PANE][0] = new Boolean(false);
		data[MEAS_PANE][1] = "Measurement";
		data[MEAS_PANE][2] = "Measurements";

		data[TRIG_PANE][0] = new Boolean(false);
		data[TRIG_PANE][1] = "Trigger";
		data[TRIG_PANE][2] = "Trigger";


    	// Find showed panes
    	for (int i = 0; i < paneSize; i++) {
    		ScopePane pane = (ScopePane) scopePanes.elementAt(i);
    		String type = pane.getType();
    		if (type.equals("ChannelPane")) {
    			data[CHAN_PANE][0] = new Boolean(true);
    			data[CHAN_PANE][2] = pane.getName();
    		}
    		else if (type.equals("MeasurementPane")) {
    			data[MEAS_PANE][0] = new Boolean(true);
    			data[MEAS_PANE][2] = pane.getName();
    		}
    		else if (type.equals("TriggerPane")) {
    			data[TRIG_PANE][0] = new Boolean(true);
    			data[TRIG_PANE][2] = pane.getName();
    		}
    	}
    	
    	// Find showed displays
    	int rows = data.length;
        for (int i = DISPLAY; i < rows; i++) {
        	// Row i maps to displays element i - DISPLAY, so row order follows the displays
        	// vector.
        	ScopeDisplay display = (ScopeDisplay) displays.elementAt(i-DISPLAY);
        	data[i][0] = new Boolean(scope.isDisplayShown(display));
            data[i][1] = "Display";
            data[i][2] = display.getName();
        }
	}



	/**
	 * Create the box for defining a new display
	 */
	private void createAddBox() {
		JPanel buttonPanel;
		JPanel labelPanel;
		JPanel textPanel;
		JPanel addBox = new JPanel(new BorderLayout(6, 0));

		// Create the border
		addBox.setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(), "Define a new display"));
		centerPanel.add(addBox, BorderLayout.NORTH);

		// Add components to the text panel
		labelPanel = new JPanel(new GridLayout(1, 1, 0, 2));
		labelPanel.add(new JLabel("Label:"));
		addBox.add(labelPanel, BorderLayout.WEST);
		
		textPanel = new JPanel(new GridLayout(1, 1, 0, 2));
		label = new JTextField();
		label.addKeyListener(this);
		textPanel.add(label);
		
		addBox.add(textPanel, BorderLayout.CENTER);
		
		buttonPanel = createButtonPanel(createButton("Add", IADD));
		addBox.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	
	/**
	 * Create button
	 */
	private MJButton createButton(String name, Integer action) {
		MJButton button = new MJButton(name);
		button.setFocusTraversable(false);
		button.setPreferredSize(new Dimension(70, 21));
		button.addActionListener(this);
		button.putClientProperty(ACTION, action);
		return button;
	}

	/**
	 * Create panel for button
	 */
	private JPanel createButtonPanel(JButton button) {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 4));
		buttonPanel.add(button);
		return buttonPanel;
	}
	
	/**
	 * Refreshes pane labels only. Shown flags and display rows are left as they are.
	 */
	protected void update() {
		label.requestFocus();
		int size = scopePanes.size();
		for (int i = 0; i < size; i++) {
    		ScopePane pane = (ScopePane) scopePanes.elementAt(i);
    		String type = pane.getType();
    		if (type.equals("ChannelPane")) {
    			data[CHAN_PANE][2] = pane.getName();
    		}
    		else if (type.equals("MeasurementPane")) {
    			data[MEAS_PANE][2] = pane.getName();
    		}
    		else if (type.equals("TriggerPane")) {
    			data[TRIG_PANE][2] = pane.getName();
    		}
		}
		model.fireTableDataChanged();
	}
	

	public void valueChanged(ListSelectionEvent e) {
		int selectedRow = table.getSelectedRow();
		// With no selection the delete button keeps its last state.
		if (selectedRow == -1) {
			return;
		}

		// Only display rows can be deleted; the three pane rows are fixed.
		if ( ((String) data[selectedRow][1]).equals("Display") ) {
			deleteButton.setEnabled(true);
		}
		else {
			deleteButton.setEnabled(false);
		}
	}
	
	// -------- START Key Listener --------
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
    	if (keyCode == KeyEvent.VK_ENTER) {
    		addCallback();
    	}
	}
	
	public void keyReleased(KeyEvent e) {
	}
	
	public void keyTyped(KeyEvent e) {
	}
	// -------- END Key Listener --------

	/**
	 * Button callback
	 * 
	 * ADD    ==> Add a new display
	 * DELETE ==> Delete a display
	 */
	public void actionPerformed(ActionEvent event) {
        JButton button = (JButton) event.getSource();
        // Every button made by createButton carries an Integer under ACTION, so this cast relies
        // on that.
        int action = ((Integer) button.getClientProperty(ACTION)).intValue();

		int selectedRow;
		String name;
		
		switch(action) {
		case ADD:
			addCallback(); // Add a new display
			break;
		case DELETE:
			selectedRow = table.getSelectedRow();
			if ( (selectedRow != -1) && (selectedRow <= model.getRowCount()) ) { // row selection
				name = (String) data[selectedRow][2];
				// The name is queued for deletion and taken off the pending additions, so apply()
				// will not create it.
				deletedDisplayNames.addElement(name);
				if (addedDisplayNames.contains(name)) {
					addedDisplayNames.removeElement(name);
				}
				model.remove(selectedRow);
			} else {
				TMStringUtil.error("Error Deleting Scope Component", 
					"Only displays can be deleted. " + TMStringUtil.LINESEP + 
					"To delete a display, select the display in the table.");
			}
			break;
		}
	}

	/**
	 * Runs from the Add button and from Enter in the label field. Checks are made in order and the
	 * first failure shows an error and returns without changing anything.
	 */
	public void addCallback() {
		String labelName = label.getText();

		// Check validity of the display name
		if (labelName.equals("")) {
			TMStringUtil.error("Error Defining New Display", 
				"The Label must be specified.");
			return;
		}

		// "New..." is a reserved keyword, which cannot be used as a display 
		// name
		if (labelName.equals("New...")) {
			TMStringUtil.error("Error Defining New Display", 
				"Invalid Label.");
			return;
		}

		// An empty label was already rejected above, so this only catches non-empty blank labels.
		if (isOnlyWhiteSpace(labelName)) {
			TMStringUtil.error("Error Defining New Display", 
				"The Label cannot contain only whitespace.");
			return;
		}

		// The name may have been used for a scope already, but for one of the
		// displays that were added and later deleted.  So we check to make
		// sure the names are unique within the current modifications that
		// have not yet been applied.
		if ( (!scope.isValidDisplayName(labelName)) && 
			 (!deletedDisplayNames.contains(labelName)) ) { 
			TMStringUtil.error("Error Defining New Display", 
				"The Label must be unique.");
			return;
		}

		// In addition, the name must be unique among other added displays
		// that have not yet been applied
		if (addedDisplayNames.contains(labelName)) {
			TMStringUtil.error("Error Defining New Display", 
				"The Label must be unique.");
			return;
		}

		// Add the new display name to the vector of added displays.  This
		// vector is checked when adding displays in subsequent calls to the
		// method.
		addedDisplayNames.addElement(labelName);

		// Add the table row for the new display
		Object[] rowValues = { new Boolean(true), "Display", labelName };
		// New rows are shown by default, so apply() both creates and shows the display.
		model.append(rowValues);

		// Clear the label
		label.setText("");
	}

	/**
	 * Checks whether the string contains only white space
	 */
	protected boolean isOnlyWhiteSpace(String str) {
		// Returns true for an empty string.
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char cr = str.charAt(i);
			if (!Character.isWhitespace(cr)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Called when the apply button is pushed
	 */
	public void apply() {
		// Delete the displays that were identified to be deleted
		// by calling the appropriate Scope method.
		int size = deletedDisplayNames.size();
		// Deletions run before the row loop, so a name that was deleted and then added again is
		// deleted first and then created.
		for (int i = 0; i < size; i++) {
			String name = (String) deletedDisplayNames.elementAt(i);
			scope.deleteDisplay(name);
		}

		int rowCount = model.getRowCount();
		boolean boolValue;
		String type;
		String name;
		// Walks data by the model's row count, so data must stay in step with the model's appends
		// and removals.
		for (int i=0; i<rowCount; i++) {
			boolValue = ((Boolean) data[i][0]).booleanValue();
			type = (String) data[i][1];
			name = (String) data[i][2];

			if (type.equals("Display")) {
				// If the display is being added, call the create
				// display method.
				if (addedDisplayNames.contains(name)) {
					// Created before the lookup below, so findScopeDisplay can find a newly added
					// display.
					scope.createDisplay(name);
				}
				// If showing, check whether already shown, and
				// if not then add the display.  Otherwise, remove the display.
				if (boolValue) {
					ScopeDisplay display = scope.findScopeDisplay(name);
					if (!scope.isDisplayShown(display)) {
						scope.addDisplay(name);
					}
				} else {
					scope.removeDisplay(name);
				}
			} else if (type.equals("Channel")) {
				// If showing, add the channel pane.
				if (boolValue) {
					scope.addChannelPane(name);
				} else { // otherwise, remove the channel pane.
					scope.removeChannelPane();
				}
			} else if (type.equals("Measurement")) {
				// If showing, add the measurement pane.
				if (boolValue) {
					scope.addMeasurementPane(name);
				} else { // otherwise, remove the measurement pane.
					scope.removeMeasurementPane();
				}
			} else if (type.equals("Trigger")) { 
				// If showing, add the trigger pane.
				if (boolValue) {
					scope.addTriggerPane(name);
				} else { // otherwise, remove the trigger pane.
					scope.removeTriggerPane();
				}
			}
		} 
		// Reset the added and deleted display names since all
		// have been applied.
		addedDisplayNames = new Vector();
		// Cleared so the next apply() does not replay these changes.
		deletedDisplayNames = new Vector();
	}
}
