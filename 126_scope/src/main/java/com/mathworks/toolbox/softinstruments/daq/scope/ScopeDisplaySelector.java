/*
 * Shows a two-column table with one row per selected channel, holding the channel name and the
 * name of its assigned display, and lets the user change the display through a combo box. The rows
 * live in the data array that the selector, the table model and the editors share. The hash table
 * links each row back to its Channel by name. apply writes the choices back to the channels,
 * updates visibility in the ChannelSet and refreshes the channel pane. The selector listens to the
 * ChannelSet from construction until cleanup, and rebuilds the rows on rename.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

// ScopeDisplaySelector.java: lets the user assign which channel appears in
// a particular ScopeDisplay

public class ScopeDisplaySelector extends ConfigurationPage
	implements ChannelSetListener
{
	
	/**
	 * Column 0 holds the channel name and column 1 the display name; only column 1 can be edited.
	 */
	private static final String columnNames[] = { "Name", "Display" };
	private ScopeDisplayTableModel model;
	private ScopeDisplayTable table;

	// So we can get at the correct Channel object 
	private Hashtable hash;

	private Vector allChannelPanes;
	private ChannelPane channelPane;
	private Vector allDisplays;
	private Scope scope;
	private ChannelSet channelSet;

	public ScopeDisplaySelector(Scope scope, Vector allChannelPanes, Vector allDisplays)
	{
		this.allChannelPanes = allChannelPanes;
		this.allDisplays = allDisplays;
		this.scope = scope;

		// Looks up the pane titled "Channels"; the cast requires that pane to be a ChannelPane,
		// and its ChannelSet becomes the source of every row.
		channelPane = (ChannelPane)getPane("Channels", allChannelPanes);
		channelSet = channelPane.getChannelSet();
	
		// The rows must exist before createTable, because the model reads selector.data for its
		// row count as soon as the table is built.
		defineTableData();
		createTable();
		channelSet.addChannelSetListener(this);
	}
	
	/**
	 * Filters in two passes: first it keeps only selected channels, then it builds one row per
	 * kept channel. For example, four added channels of which two are selected give a 2x2 data
	 * array. A channel with no display shows "<not displayed>".
	 */
	private void defineTableData()
	{
		Vector allAddedChannels = channelSet.getAllAddedChannels();
		Vector selectedChannels = new Vector();
		
		// Fill in the table data
		// First collect the selected channels
		for(int i = 0; i < allAddedChannels.size(); i++)
		{
			Channel current = (Channel)allAddedChannels.elementAt(i);
			if(current.isSelected() == true)
				selectedChannels.addElement(allAddedChannels.elementAt(i));
		}
		
		data = new Object[selectedChannels.size()][columnNames.length];
		hash = null;
		// The map is rebuilt with the rows so that its names always match column 0.
		hash = new Hashtable();
		
		for(int i = 0; i < selectedChannels.size(); i++)
		{
			Channel current = (Channel)selectedChannels.elementAt(i);		
			ScopeDisplay display = current.getScopeDisplay();
			data[i][0] = current.getName();
					
			if(display != null)
			{
				data[i][1] = display.getName();
			}
			else
				data[i][1] = "<not displayed>";
			// Keyed by name, so two channels with the same name share one entry, the one added
			// last.
			hash.put(current.getName(), current);
		}		
	}

	private void createTable()
	{
		JPanel scopeDisplayPanel = new JPanel(new BorderLayout(0, 2));

		scopeDisplayPanel.setBorder(BorderFactory.createEmptyBorder(10, 6, 10, 6));
		add(scopeDisplayPanel, BorderLayout.CENTER);

		JLabel titleLabel = new JLabel("Configure the display for each channel:");
		scopeDisplayPanel.add(titleLabel, BorderLayout.NORTH);
	
		model = new ScopeDisplayTableModel(this);		

		table = new ScopeDisplayTable(this, model);
		scopeDisplayPanel.add(new JScrollPane(table), BorderLayout.CENTER);

		// Column order is fixed because the model and editors address the display column by index
		// 1.
		table.getTableHeader().setReorderingAllowed(false);
		// single selection mode
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Rebuilds both data and hash, then fires a full data change so the table queries the row
	 * count again.
	 */
	public void update()
	{
		// Update the table data
		data = null;
		defineTableData();
		// Force update of the table
		model.fireTableDataChanged();
	}

	/**
	 * Walks every row, including unchanged ones. It finds each channel by its name in column 0 and
	 * each display by its name in column 1, then stores that display on the channel.
	 */
	public void apply()
	{
		int numberOfRows = model.getRowCount();

		for(int i = 0; i < numberOfRows; i++)
		{
			String channelName = (String)data[i][0];
			String displayName = (String)data[i][1];

			Channel current = (Channel)hash.get(channelName);

			// Find the display that possesses this name
			ScopeDisplay display = findScopeDisplay(allDisplays, displayName);
			
			current.setScopeDisplay(display);

			// A found display makes the channel visible, unless it already is; no display makes it
			// not visible.
			if(display != null)
			{
				if(channelSet.isVisibleChannel(channelName) == false)
					channelSet.setChannelVisible(channelName, current);
			}
			else
				channelSet.setChannelNotVisible(channelName);
	
			// Update the first page
			channelPane.add(current);
			// The channel pane is told about every row's channel, whether or not its display
			// changed.
			channelPane.channelAdded(current);
		}
	}
	
	/**
	 * A rename changes the names that serve as hash keys, so the rows and the map are rebuilt
	 * together.
	 */
	public void channelRenamed()
	{
		update();
	}

	/**
	 * Channel additions, removals and display removals do not touch the table; new rows appear
	 * only through update.
	 */
	public void channelAdded(Channel channel)
	{}

	public void channelRemoved(Channel channel)
	{}

	public void displayRemoved(JComponent display)
	{}

	/**
	 * Unregisters from the ChannelSet registered in the constructor.
	 */
	public void cleanup()
	{
		channelSet.removeChannelSetListener(this);
	}
	
	public static class ScopeDisplayTable extends JTable
	{
		private ScopeDisplaySelector selector;
		
		public ScopeDisplayTable(ScopeDisplaySelector selector, TableModel model)
		{
			super(model);
			this.selector = selector;
		}
		
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			// A new renderer is created on each call; it draws the cell using this table's editor
			// component.
			if(column == 1)
				return selector.new ScopeDisplayTableCellRenderer();
			else
				return super.getCellRenderer(row, column);
		}
		
		public TableCellEditor getCellEditor(int row, int column)
		{
			if(column == 1) { 
				// A new editor with a new combo box is created on each call, so its list reflects
				// the displays present at that moment.
				return new ScopeDisplayTableCellEditor(selector, new JComboBox());
				}
			else {
				return super.getCellEditor(row, column);
				}
		}
	}
	
	public static class ScopeDisplayTableModel extends AbstractTableModel
	{
		private ScopeDisplaySelector selector;
		
		public ScopeDisplayTableModel(ScopeDisplaySelector selector)
		{
			this.selector = selector;
		}
		
		public int getColumnCount()
		{
			return ScopeDisplaySelector.columnNames.length;
		}
		
		public int getRowCount()
		{
			// Reads the selector's shared array directly. update clears data and then rebuilds it
			// at once, so the model never sees it cleared.
			return selector.data.length;
		}
		
		public String getColumnName(int col)
		{
			return ScopeDisplaySelector.columnNames[col];
		}
		
		public Object getValueAt(int row, int col)
		{
			return selector.data[row][col];
		}

		/**
		 * Edits change only the shared array; channels are not changed until apply runs.
		 */
		public void setValueAt(Object value, int row, int col)
		{  
			selector.data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
		
		public Class getColumnClass(int columnIndex)
		{
			return getValueAt(0, columnIndex).getClass();
		}
		
		public boolean isCellEditable(int row, int col)
		{
			// Only the display can be changed
			if(col == 1)
				return(true);
			else
				return(false);
		}
	}
	
	public static class ScopeDisplayTableCellEditor extends DefaultCellEditor
	{
		private ScopeDisplaySelector selector;
		
		public ScopeDisplayTableCellEditor(ScopeDisplaySelector selector, JComboBox comboBox)
		{
			super(comboBox);
			this.selector = selector;
						
			// Fill up the combo box with the names of the current
			// available ScopeDisplays. Later, we select the
			// one that is appropriate for a particular Channel. 
			String[] displayNames = selector.getDisplayNames(selector.allDisplays);

			// Items are added in the order getDisplayNames returns them.
			for(int i = 0; i < displayNames.length; i++)
			{
				comboBox.addItem(displayNames[i]);
			}			
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			JComboBox comboBox = (JComboBox)super.getComponent();
			// Preselects the cell's current display name so the combo box opens on the existing
			// choice.
			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}
	
	/**
	 * An inner class created through selector.new in ScopeDisplayTable.
	 */
	public class ScopeDisplayTableCellRenderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// For column 1, the table hands back a new ScopeDisplayTableCellEditor, so each paint
			// builds and fills a fresh combo box and shows it as the cell.
			TableCellEditor ce = table.getCellEditor(row, column);
			return ce.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	}
}
