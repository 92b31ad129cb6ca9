package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

//----------------------------------------------------------------------------
public class MeasurementConfiguration extends ConfigurationPage implements ActionListener {

	/** internal client properties */
	private static final String ACTION = "ACTION";

	/**
	 * Action codes stored on each button as the ACTION client property and switched on in
	 * actionPerformed.
	 */
	private static final int ADD = 0;
	private static final int DELETE = 1;


	/** cache internal client property values */
	private static final Integer IADD    = new Integer(ADD);
	private static final Integer IDELETE = new Integer(DELETE);

	//Other private members

	private ConfigurationTableModel model;

	private JButton deleteButton;

	/**
	 * measurementChannels stays fixed between defineTableData calls.
	 */
	private Vector measurementChannels;
	/**
	 * A copy trimmed on each Delete and extended on each Add, so its indices keep matching the
	 * table rows. apply indexes it by table row.
	 */
	private Vector tempMeasurementChannels;

	private Vector allMeasurementPanes;

	private MeasurementPane measurement;

	private JComboBox channels;
	private JComboBox measurementType;

	private ChannelSet channelSet;

	/**
	 * Add creates the measurement in channelSet at once, so cancel must delete these.
	 * deletedMeasurements are only acted on in apply.
	 */
	private Vector addedMeasurements;
	private Vector deletedMeasurements;

	//--------------------------------------------------------------------------
	public MeasurementConfiguration(Vector allMeasurementPanes, ChannelSet cs) {
		this.allMeasurementPanes = allMeasurementPanes;

		channelSet = cs;

		addedMeasurements = new Vector();
		deletedMeasurements = new Vector();

		//Column names, the first one being the column of checkboxes
		columnNames = new String[3];
		columnNames[0] = " "; //Intentially left blank
		columnNames[1] = "Channel";
		columnNames[2] = "Type";

		// The pane must be found before createAddBox, which reads channel names and types from it.
		measurement = (MeasurementPane)getPane("Measurements", allMeasurementPanes);

		defineTableData();

		createAddBox();

		model = new ConfigurationTableModel(this);
		deleteButton = createButton("Delete", IDELETE);

		createTable(model, "Defined measurements",
						createButtonPanel(deleteButton),
						columnNames.length, 20, 150);
	}

	//--------------------------------------------------------------------------
	private void defineTableData() {

		//We need to set the table data to be the values in the measurement objects
		// Get the current measurements and decide whether they should be selected in
		// our table

		measurementChannels = channelSet.getAllAddedMeasurements();

		// With no measurements, data and tempMeasurementChannels keep their previous contents.
		if (measurementChannels == null) return;

		//Check if each measurement channel object is contained in the measurements part
		// of the channel set
		Vector measurements = channelSet.getMeasurements();

		// One row per measurement, in the same order as measurementChannels.
		data = new Object[measurementChannels.size()][columnNames.length];

		for (int i=0; i<measurementChannels.size(); i++) {
			MeasurementChannel measurement = (MeasurementChannel)measurementChannels.elementAt(i);

			//Add block of data for each analog input channel

			//First column is a boolean, whether its shown in the table or not
			data[i][0] = new Boolean(measurements.contains(measurement));

			data[i][1] = measurement.getChannelName();

			data[i][2] = measurement.getMeasurementType();
		}

		//Clone the measurement channels since we will be removing from them when the user deletes.
		tempMeasurementChannels = (Vector)measurementChannels.clone();
	}

	//--------------------------------------------------------------------------
	private void createAddBox() {
		JPanel panel = new JPanel(new BorderLayout(6, 0));
		panel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(), "Define a new measurement"));
	  	centerPanel.add(panel, BorderLayout.NORTH);

  		JPanel temp = new JPanel(new GridLayout(2, 1, 0, 2));
  		temp.add(new JLabel("Channel:"));
  		temp.add(new JLabel("Type:"));
  		panel.add(temp, BorderLayout.WEST);

  		temp = new JPanel(new GridLayout(2, 1, 0, 2));
  		channels = new JComboBox(measurement.getChannelNames());
  		measurementType = new JComboBox();

  		//Get the list of types, removing the "New..." at the end
  		Vector types = measurement.getMeasurementTypes();
  		// The trailing "New..." entry is not a type that can be added. An empty list yields no
  		// items.
  		int max = types.size();
  		if (max != 0)
  			if (((String)types.lastElement()).equals("New..."))
  				max--;

		for (int i=0; i<max; i++)
	  		measurementType.addItem(types.elementAt(i));

  		temp.add(channels);
  		temp.add(measurementType);
  		panel.add(temp, BorderLayout.CENTER);

  		panel.add(createButtonPanel(createButton("Add", IADD)), BorderLayout.SOUTH);
	}


 	/**
      * Constructs a button that reports its action to this page through the
      * ACTION client property.
      */
    private JButton createButton(final String label,
    						     final Integer action) {
        final JButton button = new JButton(label);
        button.setPreferredSize(new Dimension(70, 21));
        button.addActionListener(this);
        button.putClientProperty(ACTION, action);
        return button;
    }

    /**
     * Creates a panel in which to place the Delete or Add button.
     */
    private JPanel createButtonPanel(final JButton button) {
        final JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 4));
        subPanel.add(button);
        return subPanel;
    }

	//--------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e) {
		// Relies on the source being a button from createButton, which sets ACTION.
		final JComponent comp = (JComponent)e.getSource(); // get source
		final Integer action = (Integer)comp.getClientProperty(ACTION);
		int row = -1;

		switch (action.intValue()) {
			case ADD:
				String channel = (String) channels.getSelectedItem();
				String measType = (String) measurementType.getSelectedItem();

				//what the heck, make the first column checked, so it gets added to
				//the channel set right away?
				Object[] entry = {new Boolean(true), channel, measType};

				model.append(entry);

				//Actually add the measurement
				//A channel shouldn't be laying around without a meausement associated
				//with it.
				final MeasurementChannel newMeasurement = channelSet.createMeasurement(channel, measType);
				addedMeasurements.addElement(newMeasurement);
				if (tempMeasurementChannels == null) tempMeasurementChannels = new Vector();
				tempMeasurementChannels.addElement(newMeasurement);

				channels.setSelectedIndex(0);
				measurementType.setSelectedIndex(0);
	        break;
    	case DELETE:
    		//Get the selected rows
    		row = table.getSelectedRow();
    		// -1 means no row is selected.
    		if ((row == -1) || (row > model.getRowCount())) {
    			TMStringUtil.error("Error Deleting Measurement",
    				"To delete a measurement, select a measurement in the table.");
    			return;
    		}

    		//So we need to remove this row from the table
    		model.remove(row);

    		// Rows without an entry here have no measurement, so deleting them only removes the
    		// table row.
    		if (row >= tempMeasurementChannels.size()) return;
    		final MeasurementChannel m1 =
    			(MeasurementChannel)tempMeasurementChannels.elementAt(row);
    		// Removing the entry keeps later rows aligned with their measurements.
    		tempMeasurementChannels.removeElementAt(row);

    		deletedMeasurements.addElement(m1);

    	break;
		}
	}

	//--------------------------------------------------------------------------
	public void apply() {
		//Actually remove the measurements from the channels
		for (int i=0; i<deletedMeasurements.size(); i++) {
			// Deletions run first, then visibility is applied to the remaining rows.
			channelSet.deleteMeasurement((MeasurementChannel) deletedMeasurements.elementAt(i));
		}

		//Adjust the visibility
		int rows = model.getRowCount();

		// The checkbox in data row i is paired with element i of tempMeasurementChannels.
		for (int i=0; i<rows; i++) {
			final boolean add = ((Boolean)data[i][0]).booleanValue();
			final MeasurementChannel m1 =
				(MeasurementChannel)tempMeasurementChannels.elementAt(i);
			if (add) {
				//Add it, if it isn't already there
				channelSet.addMeasurement(m1);
			} else {
				//Remove it if it is there
				channelSet.removeMeasurement(m1);
			}
		}

		//The pending additions and deletions have been applied, so start afresh
		addedMeasurements = new Vector();
		// Clearing both lists stops a later cancel from undoing applied additions.
		deletedMeasurements = new Vector();
	}

	//--------------------------------------------------------------------------
	public void cancel() {
		//Which measurements should be removed?
		//All that have been added now
		for (int i=0; i< addedMeasurements.size(); i++) {
			// Only additions need undoing, because deletions are not applied until apply.
			// Both pending lists are cleared afterwards.
			channelSet.deleteMeasurement((MeasurementChannel)addedMeasurements.elementAt(i));
		}
		addedMeasurements = new Vector();
		deletedMeasurements = new Vector();
	}

	//--------------------------------------------------------------------------
	public void update() {
		//Update stuff in the "Add a measurement" box
		updateTypesComboBox();

		// Rebuilds rows and the trimmed copy from channelSet, so the table shows the applied
		// state.
		defineTableData();

		model.fireTableDataChanged();

		//Lay out the page again, in case it has changed
		validate();

		channels.requestFocus();
	}

	//--------------------------------------------------------------------------
	private void updateTypesComboBox() {
		measurementType.removeAllItems();

  		//Get the list of types, removing the "New..." at the end
  		Vector types = measurement.getMeasurementTypes();
  		int max = types.size();
  		// Same trailing "New..." rule as createAddBox.
  		if (max != 0 && ((String)types.lastElement()).equals("New...")) max--;

		for (int i=0; i<max; i++)
	  		measurementType.addItem(types.elementAt(i));
	}
}
