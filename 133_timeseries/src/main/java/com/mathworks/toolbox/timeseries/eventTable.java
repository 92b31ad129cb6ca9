package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Table with one row per time series and five columns: name, synchronize checkbox, reference radio
 * button, sync event and sync time. The events and times arrays run parallel to the rows.
 */
public class eventTable extends MJTable{ 
	// timeseries - the list of time series names
	public String[] timeseries;
	// events- array of vectors containing event names
	public Vector[] events;
	// times- array of vectors containing event times (stored as strings)
	public Vector[] times;
	// the row of the 'reference' time series - the time series to which all other time series will be synchronized 
	public int refRow;

	private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
	private static final String key = "eventtable.";
	private ResourceBundle resources = ResourceBundle.getBundle(resStr);

	public eventTable(String[] data){
		super();
		super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		super.getTableHeader().setReorderingAllowed(false);
		setTableData(data);
	}

	/**
	 * Off the event dispatch thread the rebuild is only queued. Until it runs, the fields still
	 * hold the old data.
	 */
	public void setTableData(final String[] data){
		Runnable r = new Runnable(){
				public void run(){
					localsetTableData(data);
				}
			};

		if (SwingUtilities.isEventDispatchThread()){
			r.run();
		} else{
			SwingUtilities.invokeLater(r);
		}
	}

	public void localsetTableData(String[] data){
		// save the column widths if they have been sized manually
		int[] origWidth = new int[5];
		// setModel below rebuilds the columns. The larger of the preferred and actual width is
		// kept so a width the user dragged survives the rebuild.
		for (int i = 0; i < 5; i++){
			origWidth[i] = -1;
			if (getColumnCount() > i){
				origWidth[i] = getColumnModel().getColumn(i).getPreferredWidth() > getColumnModel().getColumn(i).getWidth() ? getColumnModel().getColumn(i).getPreferredWidth() : getColumnModel().getColumn(i).getWidth();
			}
		}
		if (data != null){ 
			setModel(new eventTableModel(data, data.length));
			// These arrays must exist before addEventArray, and before any write to column 3,
			// because the model reads events[row] there.
			events = new Vector[data.length];
			times = new Vector[data.length];
			for (int i = 0; i < data.length; i++){
				// initially, each time series will have one event -  null event with time zero
				String[] eventNames = new String[1];
				String[] eventTimes = new String[1];
				eventNames[0] = resources.getString(key + "NullEvents");
				eventTimes[0] = "0.0";
				addEventArray(i, eventNames, eventTimes);
				setValueAt(data[i], i, 0);
				// "[None]" is looked up in the row's event list. If there is no match, index 0 is
				// used, so column 4 takes the first time, "0.0".
				setValueAt("[None]", i, 3);
				setValueAt("0.0", i, 4);
				// every time series is synchronized initially
				setValueAt(new Boolean(true), i, 1);
			}
		} else{ 
			// A null list gives a zero-row model. It still has five columns, so the headers below
			// can still be set.
			setModel(new eventTableModel(data, 0)); 
			events = null;
			times = null;
		}
		timeseries = data;
		// Set the column labels
		getColumnModel().getColumn(0).setHeaderValue(resources.getString(key + "TsHeader"));
		getColumnModel().getColumn(1).setHeaderValue(resources.getString(key + "SyncHeader"));
		getColumnModel().getColumn(2).setHeaderValue(resources.getString(key + "RefHeader"));
		getColumnModel().getColumn(3).setHeaderValue(resources.getString(key + "SyncEventHeader"));
		getColumnModel().getColumn(4).setHeaderValue(resources.getString(key + "SyncTime"));

		// Set the renderer for all table cells
		setDefaultRenderer(Object.class, new eventTableRenderer());

		// Set the renderer for Synchronize column cells (checkboxes)
		getColumnModel().getColumn(1).setCellRenderer(new tsCheckBoxRenderer());

		// Set the renderer for Ref Time Series column (radio buttons)
		getColumnModel().getColumn(2).setCellRenderer(new refTableRenderer());

		// add editors
		getColumnModel().getColumn(3).setCellEditor(new eventTableEditor());
		getColumnModel().getColumn(2).setCellEditor(new refTableEditor());
		TableColumn cb = getColumnModel().getColumn(1);
		DefaultCellEditor cbEditor = new DefaultCellEditor(new JCheckBox());
		// The checkbox toggles only on a double click, like the reference column.
		cbEditor.setClickCountToStart(2);
		cb.setCellEditor(cbEditor);

		// restore the column widths if they have been previously sized manually
		for (int i = 0; i < 5; i++){
			if (origWidth[i] > 0){
				getColumnModel().getColumn(i).setPreferredWidth(origWidth[i]);
			}
		}
	}

	/**
	 * Replaces the event list of a row and shows its first entry. Both arrays must have the same
	 * length and at least one element, and events and times must already be allocated.
	 */
	public void addEventArray(final int row, final String[] eventArray, final String[] timeArray){
		Runnable r = new Runnable(){
				public void run(){
					events[row] = new Vector();
					times[row] = new Vector();
					for (int k = 0; k < eventArray.length; k++){
						events[row].add(eventArray[k]);
						times[row].add(timeArray[k]);
					}
					// Setting column 3 also writes the matching time into column 4. The next line
					// writes the same value again.
					getModel().setValueAt(eventArray[0], row, 3);
					getModel().setValueAt(timeArray[0], row, 4);
					((AbstractTableModel)getModel()).fireTableDataChanged();
				}
			};

		if (SwingUtilities.isEventDispatchThread()){
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Only numTS sizes the model, and the column count is fixed at 5.
	 */
	class eventTableModel extends DefaultTableModel{

		public eventTableModel(String[] time, int numTS){
			// 5 columns, one row for every time series
			super(numTS, 5);
		}

		// the time series name column is uneditable
		public boolean isCellEditable(int row, int col){
			// the time of non-null events are uneditable
			if (getValueAt(row, 3) != null && !getValueAt(row, 3).equals(resources.getString(key + "NullEvents")) && col == 4 || col == 0){
				return false;
			} else{
				return true;
			}
		}

		/**
		 * Writing column 3 looks up the first event with that name. With no match it falls back to
		 * index 0, so column 4 gets the first event's time. A true Boolean in column 2 moves
		 * refRow; other column 2 values are stored but never read back.
		 */
		public void setValueAt(Object value, int row, int col){
			if (col == 3){
				// find the corresponding time of the new event and make the event time column the same 
				Vector tempEvents = events[row];
				Vector tempTimes = times[row];
				int index = 0;
				for (int k = 0; k < tempEvents.size(); k++){
					if (tempEvents.elementAt(k).toString().equals((String)value)){
						index = k;
						break;
					}
				}
				setValueAt(tempTimes.elementAt(index).toString(), row, 4);
			} else if (col == 2 && ((Boolean)value).booleanValue()){
				refRow = row;
			}
			super.setValueAt(value, row, col);
			fireTableDataChanged();
		}

		/**
		 * Column 2 comes from refRow, so exactly one row reads true whatever was stored.
		 */
		public Object getValueAt(int row, int col){
			if (col == 2){
				if (row == refRow){
					return new Boolean(true);
				}else{
					return new Boolean(false);
				}
			} else{
				return super.getValueAt(row, col);
			}
		}
	}

	class eventTableRenderer extends DefaultTableCellRenderer implements TableCellRenderer{
		public eventTableRenderer(){
			super();
		}

		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column){
			super.getTableCellRendererComponent(table, value,isSelected, hasFocus, row, column); 
			// One renderer is reused for every cell, so the background must be reset on every
			// call. Selected cells keep the selection colour set by super.
			eventTableModel model = (eventTableModel)getModel();
			// Time column entry is greyed out unless the event is the NullEvent event 
			if (column == 4 && model.getValueAt(row,3)!=null && !model.getValueAt(row,3).equals(resources.getString(key+"NullEvents"))){ 
				setBackground(Color.lightGray);
			}else if (!isSelected){
				setBackground(Color.white);
			}
			return this;
		}
	}

	class refTableRenderer implements TableCellRenderer{ 

		/**
		 * One button is shared by all cells and reconfigured on each call.
		 */
		JRadioButton radio = new JRadioButton();

		public refTableRenderer(){ 

		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			if (value != null){
				radio.setSelected(((Boolean)value).booleanValue());
				if (((Boolean)value).booleanValue()){
					radio.getAccessibleContext().setAccessibleName(resources.getString(key+"selected"));
				}else{
					radio.getAccessibleContext().setAccessibleName(resources.getString(key+"unselected"));
				}
			} else{
				radio.setSelected(true);
				radio.getAccessibleContext().setAccessibleName(resources.getString(key+"selected"));
			} 
			return radio;
		}
	}

	// Editor for Event dropdown
	class eventTableEditor extends DefaultCellEditor implements TableCellEditor{
		public eventTableEditor(){
			super(new JComboBox());	    
		}

		/**
		 * The dropdown is rebuilt from the row's current events each time editing starts.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			JComboBox cb = (JComboBox)getComponent();
			// Add all defined events to the dropdown 
			cb.removeAllItems();
			for (int i = 0; i < events[row].size(); i++){
				cb.addItem((String)events[row].get(i)); 
			}
			cb.setSelectedItem(value);
			return cb; 
		} 
	}


	// refTableEditor is designed so that only one refButton can be selected at any time
	class refTableEditor extends AbstractCellEditor implements TableCellEditor{
		public radioEditorComponent component;

		public refTableEditor(){ 

			component = new radioEditorComponent(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){

			// The initial state comes from refRow, not from the cell value.
			component.setSelected((row == refRow) ? true : false);
			return component;
		}

		public Object getCellEditorValue(){ 

			return new Boolean(component.isSelected());
		}

		/**
		 * Mouse edits start only on a double click. Keyboard and other triggers start at once.
		 */
		public boolean isCellEditable(EventObject anEvent){ 

			// Don't start editing unless the user explicitly starts the edit
			// by double mouse-clicking in the cell. 
			if (anEvent instanceof MouseEvent){
				return ((MouseEvent)anEvent).getClickCount() >= 2;
			}
			return true;
		}
	}

	// the radioEditorComponent - a radio button which stops the editing after a single click
	class radioEditorComponent extends JRadioButton{
		refTableEditor fCellEditor;

		public radioEditorComponent(refTableEditor cellEditor){
			fCellEditor = cellEditor;
			addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){							  
						// Ending the edit on the first click commits the value. The model then
						// moves refRow to this row.
						fCellEditor.stopCellEditing();
					}
				});
		}
	}

}
