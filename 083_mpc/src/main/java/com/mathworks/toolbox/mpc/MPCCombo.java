package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box that mirrors a UDD object used as MPCComboObject. UDD indices are one based and combo
 * indices are zero based.
 */
public class MPCCombo extends MJComboBox implements ActionListener {

	private UDDObject thisCombo;

	private DefaultComboBoxModel model;

	private MPCComboListener dataListener;

	private MPCComboListener selectionListener;

	/**
	 * Constructor
	 */
	public MPCCombo(UDDObject comboObject, UDDObject JOListener, String selection) {

		// UDD object backing this combo, used as MPCComboObject
		thisCombo = comboObject;

		// construct the combo
		model = new DefaultComboBoxModel();
		setModel(model);
		setEditable(false);

		// Add UDD Listeners for the Object
		// to replicate the contents of the UDDObject of interest
		UDDObject UDDlistener1 = thisCombo.findProperty("ListData");

		// Refreshes the combo after the ListData property of the combo object is set, and after
		// the named selection property of JOListener is set.
		dataListener = new MPCComboListener(thisCombo, UDDlistener1,
				"PropertyPostSet", this);

		// Add UDD Listener for selected item
		// of the UDDObject of interest
		UDDObject UDDlistener2 = JOListener.findProperty(selection);

		selectionListener = new MPCComboListener(JOListener, UDDlistener2,
				"PropertyPostSet", this);

		// update the combo
		try {
			Object[] args = null;
			// populateList is public and takes no arguments, so the lookup finds it here.
			MLthread t = new MLthread(this, "populateList", args);
			(new Thread(t)).start();
		} catch (NoSuchMethodException err) {
		}
	}

	// Define interface for changing selection
	public void actionPerformed(ActionEvent e) {
		try {
			Object[] args = null;
			// User selections are passed to UDD on a new thread, not on the event thread.
			MLthread t = new MLthread(this, "threadIndex", args);
			(new Thread(t)).start();
		} catch (NoSuchMethodException err) {
		}
	}

	// The UDD object uses a one based index while the combo box
	// uses a zero based index, so increase the index by one.
	public void threadIndex() {
		// For example, combo index 0 becomes UDD index 1. With no selection, -1 becomes 0.
		int temp = getSelectedIndex();
		temp++;

		// read string displayed by combobox
		String item = ((MPCComboObject) thisCombo).getItemAt(new Integer(temp));

		// update UDD-Object with string selected by user
		((MPCComboObject) thisCombo).setSelectedItem(item);
	}

	// Define interface for updating selection
	public void updateSelection() {
		try {
			Object[] args = null;
			MLthread t = new MLthread(this, "threadUpdate", args);
			(new Thread(t)).start();
		} catch (NoSuchMethodException err) {
		}
	}

	// UDD updates selected combo value
	public void threadUpdate() {
		// Turn off combobehavior
		setVisible(false);
		// Removing this listener keeps the programmatic selection below from being sent back to
		// UDD through actionPerformed.
		removeActionListener(this);

		// Get current selection string from UDD
		String item = ((MPCComboObject) thisCombo).getSelectedItem();

		// Update GUI
		setSelectedItem(item);
		addActionListener(this);
		setVisible(true);
	}

	public void populateList() {
		// Turn off combo behavior
		setVisible(false);
		removeActionListener(this);

		// Remove current list entries from the combo model
		model.removeAllElements();

		// Get UDD count and repopulate box
		int items = ((MPCComboObject) thisCombo).getCount().intValue();

		// Requests UDD items 1 to items. A count of 0 leaves the model empty.
		for (int j = 0; j < items; j++) {
			// create one based index
			int temp = j + 1;
			String Item = ((MPCComboObject) thisCombo).getItemAt(new Integer(
					temp));
			model.addElement(Item);
		}

		// Update current selection value from UDD
		String UDDStr = ((MPCComboObject) thisCombo).getSelectedItem();

		// Set before the listener is re-added so that restoring the selection does not fire a UDD
		// update.
		setSelectedItem(UDDStr);
		addActionListener(this);
		setVisible(true);
	}
}
