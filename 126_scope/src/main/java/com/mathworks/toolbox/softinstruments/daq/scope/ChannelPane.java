/*
 * Builds the "Channel Scaling" panel and keeps it in step with a ChannelSet: channel events
 * refresh the channel list and the context menus, and the list selection decides which traces the
 * controls act on. valueChanged turns the selected names into currentTraces, and the vertical
 * knobs and the power button then change those traces. The horizontal knobs adjust the Scope's
 * display axis instead. Knobs and menu items tag themselves with a client property ("LABEL" or
 * "ACTION"), and stateChanged and actionPerformed dispatch on that string. setChannelSet must run
 * before any listener callback, because channelSet is used without a null check.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.ide.inspector.Inspector;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * This pane contains the components for selecting a channel.
 * A channel list, scale, offset, power button.
 *
 */
public class ChannelPane extends ScopePane implements ChannelSetListener, ActionListener, ChangeListener, ListSelectionListener {

	protected static final String INVALID_NAME = " must be a unique name.";

	/**
	 * Preferred pixel heights of the list's scroll pane, indexed by the number of listed channels
	 * from 0 to 4; for example, 3 channels give 61. updateChannelList reads it only when the count
	 * is at most maxShown, so raising maxShown past 4 needs more entries here.
	 */
	private static final int[] channelNamesComboBoxHeight = {23, 23, 42, 61, 81};
	protected TMScopeKnob positionKnob;
	protected JLabel positionLabel;
	protected TMScopeKnob voltsKnob;
	protected JLabel voltsLabel;
	protected String units = "Volts";
	protected TMScopeKnob timePositionKnob;
	protected JLabel timePositionLabel;
	protected TMScopeKnob secKnob;
	protected JLabel secLabel;
	protected JToggleButton powerButton;

    /**
     * Each factor multiplies a knob delta in stateChanged; for example, a delta of 18 with 1/180
     * moves a trace's Y offset by 0.1.
     */
    protected double verticalOffsetSensitivity    = 1.0/180.0;
    protected double verticalScaleSensitivity     = 1.0/100.0;
    protected double horizontalOffsetSensitivity = 1.0/360.0;
    protected double horizontalScaleSensitivity  = 1.0/100.0;

	protected JList channelList;
	protected JScrollPane scrollPane;
	/**
	 * Above this count the scroll pane keeps its last height and the list scrolls.
	 */
	protected int maxShown = 4;
	protected JPanel channelPanel;
	/** Traces of the channels selected in the channel list */
	protected Vector currentTraces;
	/**
	 * Holds the Channel objects in the same order as currentTraces; setCurrentTrace rebuilds both
	 * together.
	 */
	protected Vector currentChannels;
	
	protected ChannelSet channelSet;

	protected ScopeContextMenu contextMenu;
	protected Scope scope;

	/**
	 * The context menu is attached to channelPanel before createView fills it, and the placeholder
	 * "Add Measurement" item is later found by its text and replaced by updateMenuItem.
	 */
	public ChannelPane(Scope scope) {
		super("Channel Scaling");
		this.scope = scope;
		channelPanel = new JPanel();
		channelPanel.setPreferredSize(new Dimension(preferredWidth, 190));

		contextMenu = new ScopeContextMenu(this);
		contextMenu.addContextMenu(channelPanel);
		addToContextMenuView();

		createView();
		add(channelPanel, BorderLayout.CENTER);
	}

	public void createView() {
		JPanel verticalPanel;
		JPanel horizontalKnobPanel;
		JPanel verticalKnobPanel;
		JLabel horizontalLabel;
		JLabel verticalLabel;
		JPanel mainPanel;
		JPanel measurementPanel;

		/* Horizontal Panel */
		measurementPanel = new JPanel(new BorderLayout(0,0));
		measurementPanel.setBorder(BorderFactory.createCompoundBorder(new MeasurementBorder(),
										BorderFactory.createEmptyBorder(0,0,2,0)));
		horizontalKnobPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		verticalKnobPanel = new JPanel(new GridLayout(1, 2, 10, 0));
		horizontalKnobPanel.setBorder(BorderFactory.createEmptyBorder(0,11,0,11));
		verticalKnobPanel.setBorder(BorderFactory.createEmptyBorder(0,11,0,11));

		// The first string of each knob becomes its "LABEL" client property, which stateChanged
		// matches exactly, so the label text and the dispatch strings must change together.
		timePositionKnob = createKnob("Time Offset", -20.0, 20.0, 0.0);
		timePositionLabel = new JLabel("Offset", SwingConstants.CENTER);
		timePositionKnob.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));

		// The Java literal holds a single backslash, so the key is Sec\Div; stateChanged compares
		// against the same literal.
		secKnob = createKnob("Sec\\Div", 0.0, 100.0, 40.0);
		secLabel = new JLabel("Scale", SwingConstants.CENTER);
		secKnob.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));

		horizontalKnobPanel.add(createKnobPanel(timePositionKnob, timePositionLabel));
		horizontalKnobPanel.add(createKnobPanel(secKnob, secLabel));

		horizontalLabel = new JLabel("Horizontal", SwingConstants.CENTER);
		horizontalLabel.setPreferredSize(new Dimension(100, 13));

		measurementPanel.add(horizontalLabel, BorderLayout.NORTH);
		measurementPanel.add(horizontalKnobPanel, BorderLayout.CENTER);

		/* Vertical Panel */

        positionKnob = createKnob("Offset", -360.0, 360.0, 0.0);
		positionLabel = new JLabel("Offset", SwingConstants.CENTER);
        positionKnob.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));

		// Only voltsLabel is renamed by setUnits; the knob's "LABEL" stays Volts\Div, so dispatch
		// is unaffected by the units.
		voltsKnob = createKnob("Volts\\Div", -360.0, 360.0, 1.0);
		voltsLabel = new JLabel("Scale", SwingConstants.CENTER);
        voltsKnob.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));

		verticalKnobPanel.add(createKnobPanel(positionKnob, positionLabel));
		verticalKnobPanel.add(createKnobPanel(voltsKnob, voltsLabel));

		verticalLabel = new JLabel("Vertical", SwingConstants.CENTER);
		verticalLabel.setPreferredSize(new Dimension(100, 13));

		verticalPanel = new JPanel(new BorderLayout(0, 3));
        // No selection listener is added here; updateChannelList attaches one only once the list
        // has channels.
        channelList = new JList();
		scrollPane = new JScrollPane(channelList);
		scrollPane.setPreferredSize(new Dimension(125, 20));
		
		JPanel channelselectpanel = new JPanel(new BorderLayout(0,0));
		channelselectpanel.setBorder(BorderFactory.createEmptyBorder(0,8,0,8));
		channelselectpanel.add(scrollPane, BorderLayout.NORTH);
		
		verticalPanel.add(verticalLabel, BorderLayout.NORTH);
		verticalPanel.add(channelselectpanel, BorderLayout.CENTER);
		verticalPanel.add(verticalKnobPanel, BorderLayout.SOUTH);

		/* Main Panel */
		mainPanel = new JPanel(new VertFlowLayout(3, 0, 1));
		mainPanel.add (measurementPanel);
		mainPanel.add (verticalPanel);

		/* Buttons Panel */
		powerButton = new JToggleButton("On");
		// actionPerformed tells this button apart from menu items by the "ACTION" value set on the
		// next line.
		powerButton.addActionListener(this);
		powerButton.putClientProperty("ACTION", "POWER_BUTTON");

		channelPanel.setLayout(new BorderLayout(0,0));
		channelPanel.add(mainPanel, BorderLayout.CENTER);
		channelPanel.add(powerButton, BorderLayout.SOUTH);
		Border createRaisedBevelBorder = BorderFactory.createRaisedBevelBorder();
		Border createEmptyBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
		channelPanel.setBorder(BorderFactory.createCompoundBorder(createRaisedBevelBorder, createEmptyBorder));


    }

    /**
     * Only stores the reference and registers no listener; the list and menus stay as they are
     * until a channel event arrives.
     */
    public void setChannelSet(ChannelSet channelSet) {
		this.channelSet = channelSet;
    }

    protected ChannelSet getChannelSet() {
		return this.channelSet;
    }

	/**
	 * ChannelSetListener interface methods.
	 */
	public void channelAdded(Channel c) {
		// The list is not refreshed here; add(Channel) does that, so the context menus and the
		// list update on separate callbacks.
		if (c instanceof MeasurementChannel) 
			return; // measurement channels not handled here
		updateContextMenu();
	}
	public void add(Channel c) {
		updateChannelList();
	}

	public void channelRemoved(Channel c) {
		if (c instanceof MeasurementChannel) {
			return; // measurement channels not used here
		}
		// remove channelNames from the channel list
		updateChannelList();
		updateContextMenu();
	}

	public void channelRenamed() {
		// update channelNames in the channel list
		updateChannelList();
		updateContextMenu();
	}

	public void displayRemoved(JComponent display) {
		Channel channel;
		// set all channels if of dataChannel, mathChannel or referenceChannel
		// to not be displayed on display
		ScopeDisplay sd = (ScopeDisplay)display;
		Vector channelVector = channelSet.getChannels();

		for (int i=0; i<channelVector.size(); i++) {
			channel = (Channel) channelVector.elementAt(i);
			if (channel instanceof DataChannel
				|| channel instanceof MathChannel
				|| channel instanceof ReferenceChannel) {
				channel.displayRemoved(sd);
			}
		}
	}
	/**
     *
     * Removes the old channel Names in the channelList; get the new
     * list of channels and adds them to the channelList; 
	 * sets the number of elements to be displayed in the channelList
	 *
	 */
	private void updateChannelList() {
		// The selection listener is removed before the data is replaced, so setListData and the
		// restored indices fire no valueChanged. If an old selection survives, currentTraces keeps
		// what the last valueChanged set. With zero channels the listener stays detached and the
		// controls are disabled.
		Vector channelNames = getChannelNames();
		int numChannels = channelNames.size();
		if (numChannels <= maxShown)
			scrollPane.setPreferredSize(new Dimension(125,channelNamesComboBoxHeight[numChannels]));
		int[] indices = channelList.getSelectedIndices();
		channelList.removeListSelectionListener(this);
		channelList.setListData(channelNames);
		channelList.setSelectedIndices(indices);

		if (numChannels == 0) { // no channels
			channelList.clearSelection();
			enableComponents(false);
		}
		else {
			// select the first channel if none is selected,
			// or the last one if the selection is out of range
			channelList.addListSelectionListener(this);
			int index = channelList.getSelectedIndex();
			if (index == -1) {
				channelList.setSelectedIndex(0); // set channel name
				enableComponents(true);
			}
			else if (index+1 > numChannels){
				channelList.setSelectedIndex(numChannels-1); // set channel name
			}
		}
    }

	/**
	 * Returns an existing Channel, referenced by the channelName.
	 *
	 */
	protected Channel getChannel(String channelName) {
		return channelSet.getChannel(channelName);
	}

	/**
	 * Sets the current Traces to those of the named channels
	 * and marks them as user selected.
	 */
	public void setCurrentTrace(Object[] channels) {
		// Clearing the flag on the old traces first means a trace that is deselected loses it,
		// while traces still selected get it back below. Each name must resolve in channelSet,
		// since the lookup result is dereferenced. An empty array leaves both vectors empty.
		this.setUserSelectedTraces(false);
	    this.currentChannels = null;
	    this.currentChannels = new Vector();
		this.currentTraces = null;
		this.currentTraces = new Vector();
		for(int i=0; i<channels.length; i++) {
		   this.currentTraces.addElement(channelSet.getChannel((String)channels[i]).getTrace());
		   this.currentChannels.addElement(channelSet.getChannel((String)channels[i]));
		}
		this.setUserSelectedTraces(true);
    }

	/**
	 * @param b, sets UserSelectedTrace flag to b for the current Traces
	 * (the ones chosen from the channel list).
	 */
	public void setUserSelectedTraces(boolean b) {
		if (currentTraces == null) return;
		for(int i=0; i<currentTraces.size(); i++)
		((Trace)currentTraces.elementAt(i)).setUserSelected(b);
	}

	/**
	 * Returns Channel objects for exactly the names the list shows, in channelSet order.
	 */
	public Object[] getChildren() {
		Vector channelNames = getChannelNames();
		int size = channelNames.size();
		Object[] channels = new Object[size];
		for (int i=0; i<size; i++) {
			channels[i] = channelSet.getChannel((String)channelNames.elementAt(i));
		}
		
		return channels;
	}


	/**
	 * Only data, math and reference channels that have a ScopeDisplay are listed; channels without
	 * a display are left out of the list.
	 */
	private Vector getChannelNames() {
		Vector names = new Vector();
		Vector channelVector = channelSet.getChannels();
		Channel channel;

		// get all Channels that are not measurement and
		// that are displayed on a ScopeDisplay
	    for (int i=0; i< channelVector.size(); i++) {
			channel = (Channel)channelVector.elementAt(i);

	  		if ((channel instanceof DataChannel
	  			|| channel instanceof MathChannel
					|| channel instanceof ReferenceChannel)
					&& channel.getScopeDisplay() != null) {

				names.addElement(channel.getName());
			}
		}
	return names;
	}
	
	/**
	 * Feeds the Edit Properties and Add Measurement menus, so those menus can include selected
	 * channels that are not displayed.
	 */
	private Vector getAllCreatedChannelNames() {
		Vector names = new Vector();
		Vector channelVector = channelSet.getAllAddedChannels();
		Channel channel;

		// get all added Channels that are selected
	    for (int i=0; i< channelVector.size(); i++) {
			channel = (Channel)channelVector.elementAt(i);

	  		if ((channel.isSelected())) {

				names.addElement(channel.getName());
			}
		}
	return names;
	}

	/**
	 * Data channels are excluded, so the Delete menu offers only math and reference channels.
	 */
	private Vector getNonDataChannelNames() {
		Vector names = new Vector();
		Vector channelVector = channelSet.getChannels();
		Channel channel;

	    for (int i=0; i< channelVector.size(); i++) {
			channel = (Channel)channelVector.elementAt(i);

	  		if ((channel instanceof MathChannel
					|| channel instanceof ReferenceChannel)) {

				names.addElement(channel.getName());
			}
		}
	return names;
	}

	/**
	 * Insertion sort on hardware channel, ascending. index ends one past the last element with a
	 * lower hwChannel; for example, hw 2 into [1, 3] gives index 1 and yields [1, 2, 3]. An equal
	 * hwChannel goes before the existing one, so ties end up in reverse arrival order.
	 */
	public Object[] getDataChannels() {
		Vector channelVector = channelSet.getChannels();
		Vector dataChannels = new Vector(); // this will be sorted by hwChannel
		Channel channel;
		int index, hwChannel;
		// get only DataChannels
	    for (int i=0; i< channelVector.size(); i++) {
			channel = (Channel)channelVector.elementAt(i);
	  		if ((channel instanceof DataChannel)) {

				hwChannel = ((DataChannel) channel).getHwChannel();
			
				index = 0;

				// find the right place to put this channel in based on it hwchannel
				for (int j=0; j<dataChannels.size(); j++) { 
					if (hwChannel > ((DataChannel) dataChannels.elementAt(j)).getHwChannel()) {
						index = j + 1; 
                    } 
				} 
				dataChannels.insertElementAt(channel, index);
			} 
		} 
		// create the array of data channels
		Object[] channels = new Object[dataChannels.size()];
		for (int i=0;i<channels.length;i++)
			channels[i]= dataChannels.elementAt(i);
	return channels;
	}

	/**
	 * ChangeListener interface
	 */
	public void stateChanged(ChangeEvent e) {
		TMScopeKnob knob = (TMScopeKnob) e.getSource();
		String get = (String) knob.getClientProperty("LABEL");
		// Every branch ignores deltas whose magnitude is 100 or more and applies smaller ones.
		double value = knob.getDelta();

		if (get.equals("Offset")) { // position offset knob
			for(int i=0; i<currentTraces.size(); i++) {
				Trace currentTrace = (Trace)currentTraces.elementAt(i);
				double offset = currentTrace.getYOffset();
				if (Math.abs(value)<100.0){
					// Turning clockwise lowers the offset; a delta of 9 at 1/180 subtracts 0.05
					// from each selected trace.
					offset -= (value*verticalOffsetSensitivity);
					currentTrace.setYOffset(offset);
				}
				
			}

		}
		else if (get.equals("Volts\\Div")) {  // volts scale knob

			for(int i=0; i<currentTraces.size(); i++) {
				Trace currentTrace = (Trace)currentTraces.elementAt(i);
				
				double scale = currentTrace.getYScale();
				if (Math.abs(value)<100.0) {
					// Scales multiplicatively; at 1/100, a delta of 10 gives a factor of 0.9, and
					// -10 gives 1.1.
					scale *= (1.0 - (value*verticalScaleSensitivity));
					currentTrace.setYScale(scale);
				}
	 	    
			}

		}
		else if (get.equals("Time Offset")) {  // time offset knob
			if (Math.abs(value)<100.0) {
				// The step is proportional to the current X scale, so one knob turn moves the same
				// share of the visible span; a delta of 36 at 1/360 with scale 2 gives 0.2.
				double delta = value*horizontalOffsetSensitivity*scope.getDisplayXScale();
				scope.adjustDisplayXOffset(delta);
			}

		}
		else if (get.equals("Sec\\Div")) {  // time scale knob
			if (Math.abs(value)<100.0) {
				scope.adjustDisplayXScale(1.0 - (value*horizontalScaleSensitivity));
			}

		}

	}

	/**
	 * ActionListener interface
	 */
	public void actionPerformed(ActionEvent e) {
		JComponent c = (JComponent) e.getSource();
		String get = (String) c.getClientProperty("ACTION");

		// For menu items the item text is either "Selected", meaning the channel list's selection,
		// or a channel name.
		if (get.equals("DELETE")) {
			String item = ((JMenuItem)c).getText();
			// Nothing is deleted unless contextMenu.deleteMenuItem returns true.
			if (contextMenu.deleteMenuItem("channel")) {
				if (item.equals("Selected")) { // delete only the selected channels from channelList
					Object[] channels;
					channels = channelList.getSelectedValues();
					
					for (int i=0; i<channels.length; i++) {
						channelSet.delete((String) channels[i]);
					}
				}
				else {
					channelSet.delete(item);
				}
			
				
			}
		}
		else if (get.equals("EDIT")) {
			String item = ((JMenuItem)c).getText();
			if (item.equals("Selected")) { // inspector channels selected from channelList
				Object[] chan = channelList.getSelectedValues();
				Channel[] channels = new Channel[chan.length];
				
				for (int i=0; i<chan.length; i++) {
					channels[i] = channelSet.getChannel((String) chan[i]);
				}
				Inspector.inspectObjectArray(channels);
			}
			else {
				
				Channel channel = channelSet.getChannel(item);
				Inspector.inspectObject(channel);
			}
			// Brings the inspector frame forward after either branch.
			Inspector.getInspector().getFrame().toFront();
			}
		else if (get.equals("ADD_MEASUREMENT")) {
			String item = ((JMenuItem)c).getText();
			if (item.equals("Selected")) { // measure channels selected from channelList
				Object[] chan = channelList.getSelectedValues();
				
				for (int i=0; i<chan.length; i++) {
					// Each measurement is created with "None" as its second argument and then
					// added to channelSet.
					channelSet.addMeasurement(channelSet.createMeasurement((String) chan[i], "None"));
				}
			}
			else {
			
			channelSet.addMeasurement(channelSet.createMeasurement(item,"None"));
		}

		}
		else if (get.equals("POWER_BUTTON")) {
			// The text "On" means the selected traces are showing, so this click hides them and
			// disables the knobs.
			if (powerButton.getText().equals("On")) { // turning off channels currently displayed in knobs
				powerButtonCallback("Off", false);
			}
			else {
				powerButtonCallback("On", true);
			}
		}
	}

	/**
	 * Acts only on currentTraces, which hold the traces of the list selection.
	 */
	private void powerButtonCallback(String text, boolean state) {
		powerButton.setText(text);
		enableKnobs(state);
		for(int i=0; i<currentTraces.size(); i++) {
		((Trace)currentTraces.elementAt(i)).setVisible(state);
		}
		return;
	}

	/**
	 * ListSelectionListener interface
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object[] channels = channelList.getSelectedValues();

		// Called even for an empty selection, so the previously selected traces drop their
		// user-selected flag.
		setCurrentTrace(channels);
		if (channels.length == 0) return;
		Channel c = channelSet.getChannel((String)channels[0]);
		boolean visible = c.getVisible();

		// make all selected channels appear as first selected one
		for (int i=1; i<channels.length; i++) {
			Channel chan = channelSet.getChannel((String)channels[i]);
			chan.setVisible(visible);
		}

	if (visible) {
		// Text "On" with the button not pressed means visible; the toggle's pressed state mirrors
		// "Off".
		powerButton.setText("On");
		powerButton.setSelected(false);
		enableKnobs(true);
	}
	else {
		powerButton.setText("Off");
		powerButton.setSelected(true);
		enableKnobs(false);
	}
	}

	public void setVerticalOffsetSensitivity(double d) {
		verticalOffsetSensitivity = d;
	}

	public double getVerticalOffsetSensitivity() {
		return verticalOffsetSensitivity;
	}

	public void setVerticalScaleSensitivity(double d) {
		verticalScaleSensitivity = d;
	}

	public double getVerticalScaleSensitivity() {
		return verticalScaleSensitivity;
	}

	public void setHorizontalOffsetSensitivity(double d) {
		horizontalOffsetSensitivity = d;
	}

	public double getHorizontalOffsetSensitivity() {
		return horizontalOffsetSensitivity;
	}

	public void setHorizontalScaleSensitivity(double d) {
		horizontalScaleSensitivity = d;
	}

	public double getHorizontalScaleSensitivity() {
		return horizontalScaleSensitivity;
	}

	public String getType() {
		return "ChannelPane";
	}

	public void setUnits(String units) {
		this.units = units;
		voltsLabel.setText(this.units+"\\Div");
	}

	public String getUnits() {
		return this.units;
	}

    /**
     * Registers this pane as the knob's change listener, so every knob made here routes through
     * stateChanged.
     */
    protected TMScopeKnob createKnob(String labelString,
							    double min,
							    double max,
							    double currentValue) {
	TMScopeKnob knob;

	knob = new TMScopeKnob();
	knob.setMinimum(min);
	knob.setMaximum(max);
	knob.setValue(currentValue);
	knob.addChangeListener(this);
	knob.putClientProperty("LABEL", labelString);

	return knob;
    }

    protected JPanel createKnobPanel(TMScopeKnob knob, JLabel label) {
		JPanel panel, knobPanel;
    	panel = new JPanel(new BorderLayout(0, 0));
		knobPanel = new JPanel(new BorderLayout(0,0));
		knobPanel.add(knob, BorderLayout.CENTER);
		panel.add(knobPanel, BorderLayout.CENTER);
		// The label sits above the knob.
		panel.add(label, BorderLayout.NORTH);	
		return (panel);
    }

    /**
     * Rebuilds the channel menus (edit, delete, add measurement)
     * of the context menu.
     */
	public void updateContextMenu() {
		updateMenuItem("Edit Properties", "EDIT");
		updateMenuItemForDelete("Delete", "DELETE");
		updateMenuItem("Add Measurement", "ADD_MEASUREMENT");
	}

  /**
   * Finds the top-level element with matching text and replaces it with a fresh JMenu at the same
   * position. Each top-level element is cast to JMenuItem. The submenu lists math and reference
   * channels only and is disabled when there are none. Each item carries the action and this
   * listener, so a click reaches actionPerformed with the channel name as text.
   */
  public void updateMenuItemForDelete(String menuName, String action) {
		int index=-1;
		JMenuItem jMenuItem;
		JMenu delete;
		MenuElement[] menuElements;
		Vector channels;
		menuElements = contextMenu.getSubElements();
		for (int j=0; j < menuElements.length ; j++) {
			jMenuItem = (JMenuItem) menuElements[j].getComponent();
			if (jMenuItem.getText().equals(menuName))
				index = j;
		}
		if (index != -1)
			contextMenu.remove((JMenuItem)menuElements[index].getComponent());

		delete = new JMenu(menuName);
		contextMenu.insert(delete, index);
		channels = getNonDataChannelNames();
		if (channels.size() == 0) delete.setEnabled(false);
		else
			delete.setEnabled(true);

		for (int j=0; j<channels.size(); j++) {
			JMenuItem menuItem= new JMenuItem((String)channels.elementAt(j));
			menuItem.putClientProperty("ACTION", action);
			delete.add(menuItem);
			menuItem.addActionListener(this);
		}
	}
	

    public void updateMenuItem(String menuName, String action) {
		int index=-1;
		JMenuItem jMenuItem;
		JMenu jMenu;
		MenuElement[] menuElements;
		Vector channels;
		JMenuItem menuItem;
		menuElements = contextMenu.getSubElements();
		for (int j=0; j < menuElements.length ; j++) {
			jMenuItem = (JMenuItem) menuElements[j].getComponent();
			if (jMenuItem.getText().equals(menuName))
				index = j;
		}
		if (index != -1)
			contextMenu.remove((JMenuItem)menuElements[index].getComponent());


		jMenu = new JMenu(menuName);
		contextMenu.insert(jMenu, index);
		channels = getAllCreatedChannelNames();
		
		// Leaves an empty submenu when no created channel is selected.
		if (channels.size() == 0) return;
		
		// "Selected" acts on the list selection, so it is offered only when the list has entries.
		if (getChannelNames().size()!=0) {
			menuItem = new JMenuItem("Selected");
			menuItem.putClientProperty("ACTION", action);
			jMenu.add(menuItem);
			menuItem.addActionListener(this);  
		}
		for (int j=0; j<channels.size(); j++) {
			menuItem = new JMenuItem((String)channels.elementAt(j));
			menuItem.putClientProperty("ACTION", action);
			jMenu.add(menuItem);
			menuItem.addActionListener(this);
		}
   }

   public void addToContextMenuView() {
		JMenuItem menuItem = new JMenuItem("Add Measurement");
		menuItem.putClientProperty("ACTION", "ADD_MEASUREMENT");
		menuItem.addActionListener(this);
		// Index 0 puts the item first; updateMenuItem later swaps it for a submenu at that
		// position.
		contextMenu.insert(menuItem, 0);
	}

  /**
   * Also covers the power button, unlike enableKnobs, which valueChanged and the power button use
   * while the button itself must stay usable.
   */
  private void enableComponents(boolean b) {
		powerButton.setEnabled(b);
		enableKnobs(b);
	}

  private void enableKnobs(boolean b) {
		positionKnob.setEnabled(b);
		positionLabel.setEnabled(b);
		voltsKnob.setEnabled(b);
	voltsLabel.setEnabled(b);
	timePositionKnob.setEnabled(b);
	timePositionLabel.setEnabled(b);
	secKnob.setEnabled(b);
	secLabel.setEnabled(b);
	}
	protected int[] getSelectedChannelIndices() {
		return channelList.getSelectedIndices();
	}
	
	protected void setSelectedChannelIndices(int[] selectedIndices) {
		// Detaching while setting indices keeps valueChanged from firing. The listener is re-added
		// afterwards even if it was not attached before.
		channelList.removeListSelectionListener(this);
		channelList.setSelectedIndices(selectedIndices);
		channelList.addListSelectionListener(this);
	}
}
