package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.ide.inspector.Inspector;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This panel contains the user interface for a MeasurementChannel.  It creates
 * and owns the following swing components: a cursor text field, a show in
 * display checkbox, a type combo box, a channel combo box, labels for all of the
 * previous, and a context menu which occurs when the panel is right clicked.
 * 
 * The context menu allows the measurement to be deleted and edited.
 * 
 * The type combo box contains the types that were entered in the configuration
 * dialog.
 * The channel combo box contains all of the current channels.  Whenever a new
 * channel is added or a channel is deleted this combo box is updated.
 * The cursor text field is either editable or noneditable depending on if the
 * measurement cursor is arbitrary or the measurement type only returns
 * a single value.
 * The show in display checkbox is disabled if its MeasurementType is
 * not displayable.
 */
public class MeasurementUI extends JPanel
							implements DataChangedListener, ActionListener, ChannelSetListener
{
	/**
	 * At least one integer digit and four or five fraction digits. For example, 3.14159265 shows
	 * as "3.14159" and 2 shows as "2.0000".
	 */
	private final static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###0.0000#");

	/**
	 * These match the orientation values in MeasurementTypeConfiguration, which are 0, 1 and 2.
	 * MEASUREMENT = 3 exists only here.
	 */
	private final static int HORIZONTAL = 0;
	private final static int VERTICAL	= 1;
	private final static int NONE		= 2;
	private final static int MEASUREMENT = 3;
	
	protected Channel channel;
	protected MeasurementChannel measurementChannel;
	protected MeasurementPane measurementPane;
	private JTextField cursorTextField;
	private double lastEnteredValue = 0.0;
	private String lastEnteredStr = "0";
	
	protected JCheckBox showCursor;
	protected JComboBox types;
	protected JComboBox channels;
	protected ChannelSet channelSet;
	protected ScopeContextMenu contextMenu;
	private JLabel channelLabel, typeLabel, valueLabel;
	
	/**
	 * Creates the panel for the given measurement channel and registers it
	 * as a listener on the channel set.
	 */
	public MeasurementUI(MeasurementChannel meas, MeasurementPane measurementPane, ChannelSet channelSet)
	{
		this.measurementPane = measurementPane;
		this.measurementChannel = meas;
		this.channelSet = channelSet;
		measurementPane.getMeasurementType(meas.getMeasurementType());
		
		setLayout(new VertFlowLayout(3));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		createView();
		
		// Attach the context menu to this panel.
		contextMenu = new ScopeContextMenu(this);
		contextMenu.addContextMenu(this);

		// Register for interaction with the various components.
		types.addActionListener(this);
		// The "ACTION" client property selects the branch in actionPerformed. The "DELETE" and
		// "EDIT" actions are not set on any component here.
		types.putClientProperty("ACTION", "TYPES");
		channels.addActionListener(this);
		channels.putClientProperty("ACTION", "CHANNELS");
		showCursor.addActionListener(this);
		showCursor.putClientProperty("ACTION", "SHOW_CURSOR");
		cursorTextField.addActionListener(this);
		cursorTextField.putClientProperty("ACTION", "ENTER_VALUE");
		
		// Removed again in delete, so a deleted panel stops getting channel events.
		this.channelSet.addChannelSetListener(this);
		
		// After a measurement is loaded the combo boxes need to be set to the loaded values.
		types.setSelectedItem(this.measurementChannel.getMeasurementType());
		channels.setSelectedItem(this.measurementChannel.getChannel().getName());
	}
	
	public void createView()
	{
		setBorder(BorderFactory.createCompoundBorder(new MeasurementBorder(), BorderFactory.createEmptyBorder(0, 3, 2, 0)));
		
		JPanel main = new JPanel(new GridLayout(3, 2, 0, 5));
		
		// types combobox...
		Vector measTypes = measurementPane.getMeasurementTypes();	
		types = new JComboBox();
		for (int i = 0; i < measTypes.size(); i++)
			types.addItem(measTypes.elementAt(i));
		// "New..." is always the last item. Selecting it opens the dialog for a new type instead
		// of choosing a type.
		if (!measTypes.contains("New..."))
			types.addItem("New...");
			
		// channels combo box...
		channels = new JComboBox(getChannelNames());
		channels.setPreferredSize(new Dimension(52, 21));
		
		// cursor textfield...
		cursorTextField = new JTextField("", 6);
		// Becomes editable only when a "Horiz" or "Vert" type is selected, since only then does
		// the user type the cursor position.
		cursorTextField.setEditable(false);
		cursorTextField.setBackground(Color.white);
		
		// put all the components into panels w/ constant insets...
		channelLabel = new JLabel("Channel:", JLabel.LEFT);
		main.add(wrapInPanel(channelLabel));
		main.add(wrapInPanel(channels));
		typeLabel = new JLabel("Type:", JLabel.LEFT);
		main.add(wrapInPanel(typeLabel));
		main.add(wrapInPanel(types));
		valueLabel = new JLabel("Value:", JLabel.LEFT);
		main.add(wrapInPanel(valueLabel));
		main.add(wrapInPanel(cursorTextField));
		
		// put all the panels in another panel...
		JPanel border = new JPanel(new BorderLayout());
		border.add(main, BorderLayout.NORTH);
		
		// show cursor checkbox...
		showCursor = new JCheckBox("Show in Display", true);
		showCursor.setEnabled(false);
		border.add(showCursor, BorderLayout.SOUTH);
		
		add(border);
		
		// if no channels are defined then show the panels state 'disabled'
		if (channels.getItemCount() == 0)
            enableComponents(false);
	}
	
	public void delete()
	{
		types.removeActionListener(this);
		// The listener is removed first, so selecting "None" here does not run typesCallback on a
		// measurement being deleted.
		types.setSelectedItem("None");
		if (measurementChannel != null)
		{
			channelSet.deleteMeasurement(measurementChannel);
			measurementChannel.delete();
			measurementChannel = null;
		}
		channelSet.removeChannelSetListener(this);
	}
	
	public void dataChanged(DataSource ds)
	{
		// A measurement with a store copies its value and index into the channel. Without a store,
		// the trace value the user entered is shown.
		MeasurementStore cms = measurementChannel.getMeasurementStore();
		if(cms != null)
		{
			double[] cursorValue = cms.getValue();
			measurementChannel.setTraceMeasurementXIndex(cms.getIndex());
			measurementChannel.setTraceValue(cursorValue[0]);
			updateTextField(cursorValue);
		}
		else
		{
			updateTextField(measurementChannel.getTraceValue());
		}
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		String action = (String)((JComponent)source).getClientProperty("ACTION");
		
		if (action.equals("TYPES"))
		{
			typesCallback();
		}
		else if (action.equals("CHANNELS"))
		{
			channelsCallback();
		}
		else if (action.equals("SHOW_CURSOR"))
		{
			measurementChannel.setVisible(showCursor.isSelected());
		}
		else if (action.equals("ENTER_VALUE"))
		{
			// Text that does not parse reverts to the last accepted value, and that value is sent
			// to the channel.
			lastEnteredValue = verifyEnteredValue();
			lastEnteredStr = cursorTextField.getText();
			measurementChannel.setTraceValue(lastEnteredValue);
		}
		else if (action.equals("DELETE"))
		{
			if (contextMenu.deleteMenuItem("measurement"))
			{
				measurementPane.delete(this);
			}
		}
		else if (action.equals("EDIT"))
		{
			Inspector.inspectObject(measurementChannel);
			Inspector.getInspector().getFrame().toFront();
		}
	}
		
	private double verifyEnteredValue()
	{
			
		try
		{
			// Any parse exception is swallowed, and the code below restores the previous text.
			return new Double(cursorTextField.getText()).doubleValue();
		}
		catch (Exception e) {}
		
		//If there is an error reset cursorTextField to the last value entered
		cursorTextField.setText(lastEnteredStr);
		return lastEnteredValue;
	
	}
	
	public void typesCallback()
	{
		String selType = (String)types.getSelectedItem();
		
		// "New..." is never kept as a type. addNewType either selects the created type or restores
		// the previous one.
		if (selType.equals("New..."))
		{
			addNewType();
			return;
		}
		
		MeasurementType measTyp = measurementPane.getMeasurementType(selType);
		measurementChannel.setMeasurementType(selType);
		measurementChannel.addStore(this);
		measurementChannel.setMeasurementTypeObject(measTyp);
		measurementChannel.setExpression(measTyp.getMATLABExpression());
		measurementChannel.setEnabled(measTyp.getEnabled());
		if (selType.equals("Horiz") || selType.equals("Vert"))
			showCursor.setSelected(true);
		measurementChannel.setVisible(measTyp.getEnabled() && measTyp.isDisplayable() && showCursor.isSelected());
		measurementChannel.setOrientation(measTyp.getOrientation());
		// init runs last, after the type, expression, enabled state, visibility and orientation
		// have all been set.
		measurementChannel.init();
			
		// Horiz and Vert cursors are positioned by the typed value. Their display checkbox is
		// forced on and locked, and trace changes refresh the field.
		if (selType.equals("Horiz") || selType.equals("Vert"))
		{
			showCursor.setSelected(true);
			showCursor.setEnabled(false);
			cursorTextField.setEditable(true);
			updateTextField(measurementChannel.getTraceValue());
			measurementChannel.addTraceListener(this);
		}
		else if (selType.equals("None"))
		{
			showCursor.setSelected(true);
			showCursor.setEnabled(false);
			cursorTextField.setEditable(false);
			updateTextField("");
		}
		else
		{
            cursorTextField.setEditable(false);
			showCursor.setEnabled(measTyp.isDisplayable());
		
			if (!measTyp.getEnabled())
			{
				updateTextField("");
				showCursor.setEnabled(false);
			}
		}
		
		Channel c = getChannel();
		
		// no channel is currently selected...
		if (c == null)
			return;
		
		measurementChannel.setMeasurementTraceChannel(c);
		
		// A channel without a display cannot show a cursor, so the checkbox is cleared and locked
		// and visibility is recomputed.
		if (c.getScopeDisplay() == null)
		{
			showCursor.setEnabled(false);
			showCursor.setSelected(false);
			measurementChannel.setVisible(measTyp.getEnabled() && measTyp.isDisplayable() && showCursor.isSelected());
		}
	}
	
	public void addNewType()
	{
		CreateNewMeasurementTypeDialog creator = new CreateNewMeasurementTypeDialog(measurementPane);
		creator.showAsDialog(measurementPane.getLocationOnScreen());		
		
		String newType = creator.getType();
		// A cancelled or empty dialog reselects the previous type. The listener is still attached,
		// so typesCallback runs again for it.
		if ((newType == null) || (newType.equals("")))
		{
			types.setSelectedItem(measurementChannel.getMeasurementType());
			return;
		}
		
		// When added to the Measurements combo boxes all the combo boxes are updated.
		// This removes this combo box's action listener then re-adds a New... item.
		types.removeActionListener(this);
		types.removeItem("New...");
		types.addItem("New...");
		types.setSelectedItem(creator.getType());
		typesCallback();
		types.addActionListener(this);
	}
	
	public void enableShowCursor(MeasurementType type)
	{
		// Only NONE locks the checkbox. Every other orientation follows whether the type is
		// enabled.
		switch (type.getOrientation())
		{
			case NONE:
				showCursor.setEnabled(false);
				break;
			case HORIZONTAL:
			case VERTICAL:
			case MEASUREMENT:
			default:
				showCursor.setEnabled(type.getEnabled());
				break;
		}
	}
	
	protected Channel getChannel()
	{
		String selChannel = (String)channels.getSelectedItem();
		
		if (selChannel == null)
			return null;
			
		// Also caches the lookup result in the channel field.
		channel = channelSet.getFromAllChannel(selChannel);			
		return channel;
	}
	
	public void channelsCallback()
	{
		Channel channel = getChannel();
		
		if (channel == null)
			return;
			
		measurementChannel.setChannel(channel);
	
		// If there are no displays then it should not be possible to view the measurement cursors.
		String selType = (String)types.getSelectedItem();
		MeasurementType measTyp = measurementPane.getMeasurementType(selType);
			
		if (channel.getScopeDisplay() == null)
		{
			showCursor.setEnabled(false);
			showCursor.setSelected(false);
			measurementChannel.setVisible(measTyp.getEnabled() && measTyp.isDisplayable() && showCursor.isSelected());
		}
		else
		{
			if (measTyp.getEnabled() && measTyp.isDisplayable())
			{
				showCursor.setEnabled(true);
				showCursor.setSelected(true);
			}
				
			// The horizontal and vertical measurement types must be remain displayable since the values
			// entered by the user are their display cursors.
			if (measTyp.getName().equals("Horiz") || measTyp.getName().equals("Vert"))
			{
				showCursor.setSelected(true);
				showCursor.setEnabled(false);
			}

			measurementChannel.setVisible(measTyp.getEnabled() && measTyp.isDisplayable() && showCursor.isSelected());
		}
	}
			
	/**
	 * This method updates the cursor textfield with the first of the given
	 * values, unless that value is NaN.
	 */
	public void updateTextField(double[] value)
	{
		// A NaN value leaves the previous text and last accepted value unchanged.
		if (!Double.isNaN(value[0]))
		{
			cursorTextField.setText(DECIMAL_FORMAT.format(value[0]));
			lastEnteredStr = cursorTextField.getText();
			lastEnteredValue = value[0];
		}
	}
	
	public void updateTextField(String value)
	{
		this.lastEnteredStr = value;
		
		if(value.equals(""))
		{
			cursorTextField.setText("");
		}
		else
		{
			// A non-empty value must parse as a double, or the Double constructor throws
			// NumberFormatException.
			this.lastEnteredValue = new Double(value).doubleValue();
			cursorTextField.setText(DECIMAL_FORMAT.format((new Double(value)).doubleValue()));
		}
	}
	
	private void enableComponents(boolean enable)
	{
		channels.setEnabled(enable);
		types.setEnabled(enable);
		showCursor.setEnabled(enable);
		cursorTextField.setEnabled(enable);
		channelLabel.setEnabled(enable);
		typeLabel.setEnabled(enable);
		valueLabel.setEnabled(enable);
		// This also enables or disables components on the measurement pane.
		measurementPane.enableComponents(enable);
	}
	
	//
	// ****** Channel manipulation methods ******
	//
		
	public void channelAdded(Channel c)
	{
		// Either a measurement was added or a channel was added.
		if (c instanceof MeasurementChannel)
			return;
		
		updateChanneList();
		// A count of 1 means the first channel arrived after there were none, so the disabled
		// panel is brought back.
		if (channels.getItemCount() == 1)
		{
			enableComponents(true);
			
			MeasurementType type = measurementPane.getMeasurementType((String)types.getSelectedItem());
			showCursor.setEnabled(type.getEnabled() && type.isDisplayable());
			
			// The horizontal and vertical measurement types must be remain displayable since the values
			// entered by the user are their display cursors.
			if (type.getName().equals("Horiz") || type.getName().equals("Vert"))
			{
				showCursor.setSelected(true);
				showCursor.setEnabled(false);
			}
			
			// Make sure the combo box is selected on the first channel if it is not anyother.
			if (channels.getSelectedIndex() == -1)
				channels.setSelectedIndex(0);
		}
	}
	
	public void channelRemoved(Channel c)
	{
		// Removing this panel's own measurement channel removes the whole panel. Other measurement
		// channels are ignored.
		if (c instanceof MeasurementChannel)
		{
			if (c == measurementChannel)
			{
				measurementPane.remove(this);
			}
		}
		else
		{
			channelRemoved(c.getName());
		}
	}

	public void channelRemoved(String name)
	{
		// Read before the list is rebuilt, which may change the selection.
		String currChannel = (String)channels.getSelectedItem();
		updateChanneList();
		
		// If no channel was selected or no channels are left...
		if ((currChannel == null) || (channels.getItemCount() == 0))
		{
			enableComponents(false);
			return;
		}
				
		// Only react if the selected channel was the one removed.
		if (!currChannel.equals(name)) return;
		
		// The listener is attached, so selecting the first type runs typesCallback before the
		// channel is rechecked.
		types.setSelectedIndex(0);
		channelsCallback();
		
		measurementChannel.deleteMeasurementTraces();		
	}
	
	public void channelRenamed()
	{
		updateChanneList();
	}
		
	public void updateChanneList()
	{
		// Detached so rebuilding the list does not fire channelsCallback for every item.
		channels.removeActionListener(this);
					
		int selected = channels.getSelectedIndex();
		Object selectedName = channels.getSelectedItem();

		channels.removeAllItems();
		Vector names = getChannelNames();
		for (int i = 0; i < names.size(); i++)
			channels.addItem(names.elementAt(i));
		
		// If there are fewer channels now, keep the selection within range.
		if (selected > (names.size() - 1))
			selected = names.size() - 1;
		
		channels.setSelectedIndex(selected);
		if (names.contains(selectedName))
			channels.setSelectedItem(selectedName);
		channels.addActionListener(this);
	}
	
	protected Vector getChannelNames()
	{
		Vector names = new Vector();
		
		Vector chans = channelSet.getAllAddedChannels();
		for (int i = 0; i < chans.size(); i++)
		{
			Channel c = (Channel)chans.elementAt(i);
			// Only selected data, math and reference channels can carry a measurement, so
			// measurement channels never appear.
			if (((c instanceof DataChannel) ||
				(c instanceof MathChannel) ||
				(c instanceof ReferenceChannel)) && c.isSelected())
				names.addElement(c.getName());
		}
		return names;
	}
	
	public void displayRemoved(JComponent c)
	{
		// Nothing to do when a display is removed.
	}
	
	//
	// ****** Methods for manipulating measurement types ******
	//

	/**
	 * A new measurement type has been added to the measurement ui. So now update
	 * this measurement ui with this type.
	 */
	public void add(String newType)
	{
		types.addItem(newType);
		// Ensure that the 'New...' item always stays at the end.
		types.removeItem("New...");
		types.addItem("New...");
	}
	
	/**
	 * A measurement type has been removed from the measurement ui. So now update
	 * this measurement ui by removing the type from the list.
	 */
	public void remove(String type)
	{
		types.removeItem(type);
	}
	
	/**
	 * This method is called when a measurement type is enabled.
	 * If the current entry in this measurementUI is that type then the
	 * measurement is enabled.
	 */
	public void enableType(String type)
	{
		if (((String)types.getSelectedItem()).equals(type))
		{
			enableMeasurement(true);
		}
	}
	
	public void enableMeasurement(boolean enable)
	{
		String selectedType = (String)types.getSelectedItem();		
		MeasurementType t = measurementPane.getMeasurementType(selectedType);
			
		showCursor.setEnabled(enable);
		measurementChannel.setEnabled(enable);
		measurementChannel.setMeasurementTypeObject(t);
				
		if (enable)
		{
			cursorTextField.setEditable(false);
			showCursor.setEnabled(t.isDisplayable());
		}
		else
		{
			cursorTextField.setText("");
		}
	}
	
	public void showMeasurementInDisplay(boolean setOrOff)
	{
		showCursor.setSelected(setOrOff);
		measurementChannel.setVisible(setOrOff);
	}
	
	public void edit()
	{
		if (measurementChannel != null)
			Inspector.inspectObject(measurementChannel);
	}
	//
	// ****** Utility methods ******
	//

	/** 
	 * @return String - The MATLAB expression for the passed in MeasurementType
	 * @param typ - must be valid MeasurementType that exists in the list of
	 * valid types for this object.
	 */
	public String getMATLABExpr(String typ)
	{
		MeasurementType measType = measurementPane.getMeasurementType(typ);
		return measType.getMATLABExpression();
	}
	
	public MeasurementChannel getMeasurementChannel()
	{
		return measurementChannel;
	}
	
	public double[] getMeasurementValues()
	{
		if (measurementChannel.getMeasurementStore() != null)
		{
			try
			{
				// Any failure while reading gives null, the same result as having no store.
				return measurementChannel.getMeasurementStore().readStore();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}
	
	protected void setSelectedChannel(String channel)
	{
		channels.setSelectedItem(channel);
	}
	
	protected String getSelectedChannel()
	{
		return (String)channels.getSelectedItem();
	}
	
	protected void setSelectedType(String type)
	{
		types.setSelectedItem(type);
	}
	
	protected String getSelectedType()
	{
		return (String)types.getSelectedItem();
	}

	public JPanel wrapInPanel(Component c)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(c);
		if(c instanceof JLabel)
		{
                        ((JLabel)c).setPreferredSize(new Dimension(14, 19));
                        p.setPreferredSize(new Dimension(14, 19));
                }
		return p;
	}
}
