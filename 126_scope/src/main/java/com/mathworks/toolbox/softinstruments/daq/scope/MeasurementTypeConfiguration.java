/*
 * Builds a settings page that lists the measurement types created in the measurements pane and
 * offers a form for defining new ones. Add registers the name with the pane at once and appends a
 * table row. Delete only queues the name. Three vectors record what changed since the last apply.
 * apply sends the queued deletions, then every table row, to the pane and then clears the vectors.
 * cancel deletes the names created since then.
 */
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
import javax.swing.JTextField;

/**
 * This page allows the user to define new measurement types and add them to the list of available measurements.
 */
public class MeasurementTypeConfiguration extends ConfigurationPage implements ActionListener
{
	private final static String ACTION = "ACTION";
	/**
	 * Action codes are stored on each button as a client property under ACTION and switched on in
	 * actionPerformed.
	 */
	private final static int ADD		= 0;
	private final static int DELETE		= 1;

	private final static Integer IADD		= new Integer(ADD);
	private final static Integer IDELETE	= new Integer(DELETE);
	
	/**
	 * These codes index cursorStr, so 0 gives "Horizontal", 1 gives "Vertical" and 2 gives "None".
	 */
	protected final static int HORIZONTAL = 0;
	protected final static int VERTICAL   = 1;
	protected final static int NONE		  = 2;
	
	/**
	 * The combo box lists "None" first, so resetting it to index 0 after an add selects "None".
	 */
	private final static String[] cursorTypes = { "None", "Horizontal", "Vertical"};
	private final static String[] cursorStr = { "Horizontal", "Vertical", "None"};
	private final static int[] cursorInts = { NONE, HORIZONTAL, VERTICAL };
	
	private ConfigurationTableModel model;
	private MeasurementPane measurement;
	private JTextField type;
	private JTextField fcn;
	private JComboBox cursor;
	private JButton deleteButton;
	/**
	 * Names appended by Add since the last apply, including names that reuse a deleted type.
	 */
	private Vector addedMeasurementTypes = new Vector();
	/**
	 * Names removed by Delete but not yet deleted from the pane; apply performs those deletions.
	 */
	private Vector deletedMeasurementTypes = new Vector();
	/**
	 * Names that existed before, were deleted here and were added again, so cancel must not delete
	 * them.
	 */
	private Vector reusedMeasurementTypes = new Vector();

	/**
	 * Constructor which creates the page.  The Vector pages contains all of
	 * the top level configuration pages which exist in this dialog.
	 * @param pages - a Vector containing the configuration pages.
	 */
	public MeasurementTypeConfiguration(Vector pages)
	{
		super();
		
		// This column order matches the row arrays built in defineTableData and in the Add branch,
		// and the indexes read in apply.
		columnNames = new String[4];
		columnNames[0] = " ";
		columnNames[1] = "Type";
		columnNames[2] = "MATLAB Function";
		columnNames[3] = "CursorType";

		measurement = (MeasurementPane)getPane("Measurements", pages);
		
		defineTableData();
		createAddBox();
		
		model = new ConfigurationTableModel(this);
		
		deleteButton = createButton("Delete", IDELETE);

		// Create the table and put it in the panel...
		createTable(model, "Defined measurement types", createButtonPanel(deleteButton), columnNames.length, 20, 80);				
	}
	
	private void defineTableData()
	{
		// Fill in the measurement settings...
		Vector allCreatedMeasurementTypes = measurement.getAllCreatedMeasurementTypes();
		// For example, the list ["X", "A", "B", "New..."] has size 4. The trailing "New..." lowers
		// it to 3, and element 0 is skipped, so data holds two rows, A and B.
		int size = allCreatedMeasurementTypes.size();
		if ((size != 0) && (((String)allCreatedMeasurementTypes.lastElement()).equals("New...")) )
			size--;

		data = new Object[size - 1][columnNames.length];

		for (int i = 1; i < size; i++)
		{	
			String typeName = (String)allCreatedMeasurementTypes.elementAt(i);
			MeasurementType measType = measurement.getMeasurementType(typeName);
			data[i - 1][0] = new Boolean(measurement.isMeasurementTypeEnabled(typeName));
			data[i - 1][1] = typeName;
			data[i - 1][2] = measType.getMATLABExpression();
			// The stored orientation indexes cursorStr to give the text shown in the table.
			data[i - 1][3] = cursorStr[measType.getOrientation()];
		}
	}
	
	private void createAddBox()
	{
		JPanel addBox = new JPanel(new BorderLayout(6, 0));
		addBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Define a new measurement type"));
		centerPanel.add(addBox, BorderLayout.NORTH);
		
		JPanel labels = new JPanel(new GridLayout(3, 1, 0, 2));
		labels.add(new JLabel("Type:"));
		labels.add(new JLabel("MATLAB function:"));
		labels.add(new JLabel("Cursor type:"));
		addBox.add(labels, BorderLayout.WEST);
		
		JPanel texts = new JPanel(new GridLayout(3, 1, 0, 2));
		type = new JTextField();
		fcn = new JTextField();
		cursor = new JComboBox(cursorTypes);
		texts.add(type);
		texts.add(fcn);
		texts.add(cursor);
		addBox.add(texts, BorderLayout.CENTER);
		
		JButton addButton = createButton("Add", IADD);
		addBox.add(createButtonPanel(addButton), BorderLayout.SOUTH);
	}
	
	private JButton createButton(String text, Integer action)
	{	
		JButton button = new JButton(text);
		button.setPreferredSize(new Dimension(70, 21));
		button.addActionListener(this);
		// actionPerformed casts this property to Integer, so every button built here carries an
		// action code.
		button.putClientProperty(ACTION, action);
		return button;
	}
	
	private JPanel createButtonPanel(JButton button)
	{
		JPanel borderPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 4));
		borderPanel.add(button);
		return borderPanel;
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		int action = ((Integer)((JComponent)source).getClientProperty(ACTION)).intValue();
		int selectedRow;
		Object[] newType;
		
		switch (action)
		{
			case ADD:	
				String typ = type.getText();
				String function = fcn.getText();
				if (typ.equals(""))
				{
					TMStringUtil.error("Error Defining New Measurement Type","The Type must be specified.");
					return;
				}
				if (function.equals(""))
				{
					TMStringUtil.error("Error Defining New Measurement Type","The MATLAB Function must be specified.");
					return;
				}
				// If the pane refuses the name, the add is still accepted when that name was
				// deleted earlier on this page. This lets a user delete a type and define it
				// again.
				boolean created = measurement.createMeasurementType(typ);
				if (!created && !deletedMeasurementTypes.contains(typ))
				{
					TMStringUtil.error("Duplicate Measurement Type","The Type must be unique.");
					return;
				}
				// A type that existed before this page reuses its name; cancel must leave it.
				if (!created && !addedMeasurementTypes.contains(typ))
					reusedMeasurementTypes.addElement(typ);
				
				// New rows start enabled, and the cursor type is stored as its display text, which
				// apply parses back into a code.
				newType = new Object[] {new Boolean(true), typ, function, (String)cursor.getSelectedItem()};
				model.append(newType);
				addedMeasurementTypes.addElement(typ);
				type.setText("");
				fcn.setText("");
				cursor.setSelectedIndex(0);
				return;
			case DELETE:
				selectedRow = table.getSelectedRow();
				// -1 means no row is selected.
				if ((selectedRow == -1) || (selectedRow > (model.getRowCount()) ) )
				{
					TMStringUtil.error("Error Deleting Measurement Type","To delete a measurement type, select a measurement type in the table.");
					return;
				}
				// The name is read from data before the row is removed, so data must still match
				// the model's row order at this point.
				deletedMeasurementTypes.addElement((String)data[selectedRow][1]);
				model.remove(selectedRow);
				return;
		}
	}
	
	/**
	 * Transfers the state of this page to the measurement pane.
	 */
	public void apply()
	{
		// Delete the measurements that should be deleted...
		for (int i = 0; i < deletedMeasurementTypes.size(); i++)
			measurement.deleteMeasurementType((String)deletedMeasurementTypes.elementAt(i));

		// Apply any changes that should be made to the existing measurements and anymore that were added...
		int rows = model.getRowCount();
		// data is read with the model's row count, so the two are assumed to stay in step.
		for (int i = 0; i < rows; i++)
		{
			boolean enabled = ((Boolean)data[i][0]).booleanValue();
			String typ = (String)data[i][1];
			String function = (String)data[i][2];
			String orientat = (String)data[i][3];
			// Any text other than "Horizontal" or "Vertical", such as "None", yields NONE.
			int orientation = NONE;
			if (orientat.equals("Horizontal"))
				orientation = HORIZONTAL;
			else if (orientat.equals("Vertical"))
				orientation = VERTICAL;

			if (enabled)
				measurement.addMeasurementType(typ, function, orientation);
			else
			{
				// A disabled type added on this page is first added with its function and
				// orientation before removeMeasurementType is called. Older disabled types only
				// receive removeMeasurementType.
				if (addedMeasurementTypes.contains(typ))
					measurement.addMeasurementType(typ, function, orientation);
				measurement.removeMeasurementType(typ);
			}
		}
		
		// Clearing the vectors keeps a later cancel from deleting types that are now applied.
		addedMeasurementTypes = new Vector();
		deletedMeasurementTypes = new Vector();
		reusedMeasurementTypes = new Vector();
	}
	
	/**
	 * Discards the changes of this page.
	 * Any measurement types added are deleted.
	 */
	public void cancel()
	{
		// Deletions were only queued and never reached the pane, so cancel has only additions to
		// undo.
		for (int i = 0; i < addedMeasurementTypes.size(); i++)
			if (!reusedMeasurementTypes.contains(addedMeasurementTypes.elementAt(i)))
				measurement.deleteMeasurementType((String)addedMeasurementTypes.elementAt(i));
	}
	
	public void update()
	{
		// Places the cursor in the Type field when the page is shown.
		type.requestFocus();
	}
}
