/*
 * Lets a Swing table edit a tree item's value as a grid: a field value, a USE name beside its
 * label, or the four parts of a route. All cells are kept in one flat string list that is read row
 * by row over columnCount columns. populateModelWithData picks the column count from the item kind
 * and type, then loads the value. Cell edits (when instantResponse is off) and the toolbar
 * commands that change data first push a copy of the list onto an undo stack. apply, or every edit
 * when instantResponse is on, hands the list to the item's matlab methods. setTable and the button
 * setters must be called before any action that touches the table or those buttons.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemUSE;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Cell (row, column) lives at index row*columnCount+column of dataValues, so with 3 columns cell
 * (2,1) is element 7.
 */
public class TreeItemTableModel extends AbstractTableModel
	implements ActionListener, ClipboardOwner, ListSelectionListener {

	/**
	 * Item whose value is shown; it must be non-null because loading reads its type.
	 */
	TreeItem item;
	TableDataArrayList dataValues;
	/**
	 * Stack of earlier copies of dataValues: element 0 is the oldest and is used by revert, the
	 * last is the newest and is used by undo.
	 */
	ArrayList<TableDataArrayList> undoContainer;
	/**
	 * Cells per row; it also fixes how flat indices map to rows, so it must stay in step with
	 * dataValues.
	 */
	int columnCount;
	/**
	 * Set only for routes; when it is null, every header is a single space.
	 */
	String[] columnNames;
	TreeItemTable table;
	/**
	 * Buttons that are enabled only while the undo stack holds at least one copy.
	 */
	ArrayList<JButton> mainButtons;
	JButton applyButton,cancelButton;
	/**
	 * Toolbar buttons keyed by action command, so that updateTlbButtons can find "paste", "copy"
	 * and the rest.
	 */
	Map<String,JButton> tlbButtons;
	/**
	 * When true, each edit is pushed to the item at once and setValueAt records no undo copy.
	 */
	boolean instantResponse;

	/**
	 * One shared MATLAB connection, used by every list to check cell expressions.
	 */
	private static MatlabMCR sMatlab = new MatlabMCR();

	public TreeItemTableModel(TreeItem item,boolean instantResponse) {
		super();
		this.item = null;
		this.dataValues = null;
		this.undoContainer = new ArrayList<TableDataArrayList>();
		this.columnCount = 1;
		this.columnNames = null;
		this.table = null;
		this.mainButtons = new ArrayList<JButton>();
		applyButton = null;
		cancelButton = null;
		tlbButtons = new HashMap<String,JButton>();
		this.instantResponse = false;

		this.item = item;
		this.instantResponse = instantResponse;
		populateModelWithData();
	}

	/**
	 * Clears the undo history and reloads the table from the item, replacing dataValues rather
	 * than appending to it.
	 */
	public void populateModelWithData() {
		undoContainer.clear();
		updateMainButtons();
		String type = item.getType();
		String[] value = null;
		if(item instanceof TreeItemUSE) {
			columnCount = 2;
			TreeItemUSE use = (TreeItemUSE)item;
			value = new String[] {"USE:",use.getName()};
		}
		else if(item instanceof TreeItemRoute) {
			columnNames = new String[] {"From Node:","Event Out:","To Node:","Event In:"};
			columnCount = 4;
			TreeItemRoute route = (TreeItemRoute)item;
			value = new String[] {route.getFromNode(),route.getEventOut(),
					route.getToNode(),route.getEventIn()};
		}
		else {
			// The listed scalar types use one column; vector types use one column per component,
			// so SFVec3f or MFColor rows hold one triple each and SFRotation rows hold four
			// values.
			if(!(type.equals("SFBool") || type.equals("SFFloat") || type.equals("MFFloat")
					|| type.equals("SFInt32") || type.equals("MFInt32") || type.equals("SFTime")
					|| type.equals("MFTime") || type.equals("SFString") || type.equals("SFImage"))) {
				if(type.equals("SFVec2f") || type.equals("MFVec2f"))
					columnCount = 2;
				else if(type.equals("SFColor") || type.equals("MFColor") 
						|| type.equals("SFVec3f") || type.equals("MFVec3f"))
					columnCount = 3;
				else if(type.equals("SFRotation") || type.equals("MFRotation"))
					columnCount = 4;
				else if(type.equals("MFString"))
					columnCount = 1;
			}
			else
				columnCount = 1;
			if(item instanceof TreeItemField)
				value = ((TreeItemField)item).getValue();
			else if(item instanceof TreeItemRoute) {
				TreeItemRoute route = (TreeItemRoute)item;
				value = new String[] {route.getFromNode(),route.getEventOut(),
						route.getToNode(),route.getEventIn()};
			}
		}

		setModelData(value,false);
	}

	public void setApplyButton(JButton button) {
		applyButton = button;
	}

	public void setCancelButton(JButton button) {
		cancelButton = button;
	}

	public void addMainButton(JButton button) {
		mainButtons.add(button);
	}

	public void addTlbButton(JButton button) {
		tlbButtons.put(button.getActionCommand(),button);
	}

	/**
	 * Restores the oldest copy, which is the state before the first recorded change, and drops
	 * every later copy.
	 */
	public void revertChanges() {
		if(!undoContainer.isEmpty()) {
			dataValues = undoContainer.get(0);
			undoContainer.clear();
			fireTableDataChanged();
		}
	}

	/**
	 * Pops the newest copy; when the stack is empty, nothing changes.
	 */
	public void undo() {
		if(!undoContainer.isEmpty()) {
			dataValues = undoContainer.get(undoContainer.size()-1);
			undoContainer.remove(undoContainer.size()-1);
			fireTableDataChanged();
		}
	}

	public boolean isUndoContainerEmpty() {
		return undoContainer.isEmpty();
	}

	public void updateMainButtons() {
		boolean enabled = true;
		if(undoContainer.isEmpty()) enabled = false;
		for(JButton button:mainButtons) button.setEnabled(enabled);
	}

	/**
	 * Needs setApplyButton to have been called first.
	 */
	public void updateApplyButton(boolean enabled) {
		applyButton.setEnabled(enabled);
	}

	public void updateCancelButton(boolean enabled) {
		cancelButton.setEnabled(enabled);
	}

	/**
	 * An unparsable input is treated as an empty list, so a replace with bad data empties the
	 * table and returns false. An append goes through addAll, so the new cells are checked.
	 */
	public boolean setModelData(String[] data,boolean append) {
		List<String> values = parseModelData(data);
		if(values == null) values = new ArrayList<String>();
		if(append) dataValues.addAll(values);
		else dataValues = new TableDataArrayList(values);
		this.fireTableDataChanged();
		return (values.size() > 0);
	}

	/**
	 * Targets the sorted row-header selection, or else the table's selected row, or row 0 when
	 * nothing is selected. Each target row is filled from its first cell, and the values restart
	 * from the beginning when they run out. For example, with 2 columns, rows {1,2} and the values
	 * "7 8", both rows become 7 8.
	 */
	public boolean pasteDataToModel(String[] data) {
		int[] rows = table.getRowHeader().getSelectedRows();
		Arrays.sort(rows);
		if(rows.length == 0) rows = new int[] {table.getSelectedRow()};
		if(rows[0] == -1) rows[0] = 0;

		List<String> values = parseModelData(data);
		if(values == null) return false;
		String value; Iterator<String> it = values.iterator();
		boolean enlarge = true;
		for(int r=0;r<rows.length;r++) {
			int i = dataValues.size();
			if(r<rows.length) i = rows[r]*columnCount;
			for(int c=0;c<columnCount;c++) {
				// Wrap-around stops once a write has grown the list; after that, a missing value
				// ends the row through the break below.
				if(!it.hasNext() && enlarge)
					it = values.iterator();
				if(it.hasNext())
					value = it.next();
				else
					value = null;
				if(value == null) break;
				if(i+c < dataValues.size())
					dataValues.set(i+c,value);
				else {
					// Writing past the end appends the value instead, and wrap-around is switched
					// off from then on.
					enlarge = false;
					dataValues.add(value);
				}
			}
		}
		this.fireTableDataChanged();
		return (values.size() > 0);
	}

	/**
	 * For routes and for string or boolean fields, each input line is one value as it stands. For
	 * other types, each line is trimmed and split on whitespace, so "1  2 3" gives three tokens. A
	 * blank line gives one empty token, which isValueOK rejects for numeric fields, and then the
	 * whole parse returns null.
	 */
	public List<String> parseModelData(String[] data) {
		List<String> values = new ArrayList<String>();
		if(item instanceof TreeItemRoute || (item instanceof TreeItemField && 
				(item.getType().equals("MFString") || item.getType().equals("SFString") ||
						item.getType().equals("SFBool")))) values = Arrays.asList(data);
		else {
			for(int d=0;d<data.length;d++) {
				values.addAll(Arrays.asList(data[d].trim().split("\\s+")));
				for(String value:values)
					if(!isValueOK(item,value)) return null;
			}
		}
		return values;
	}

	/**
	 * Used by copy. MFString values end with CRLF so that each string becomes its own clipboard
	 * line, and paste splits them back one per line. Other types are joined with spaces.
	 */
	private String getModelDataDelimiter() {
		String delimiter = " ";
		if(item instanceof TreeItemField && ((TreeItemField)item).getType().equals("MFString"))
			delimiter = "\r\n";
		return delimiter;
	}

	/**
	 * Rejects only empty values in non-string fields; whether a value is numeric is checked later
	 * by evalExpression.
	 */
	public static boolean isValueOK(TreeItem item,String value) {
		String type = item.getType();
		if(item instanceof TreeItemField && value.isEmpty() && !type.equals("SFString") && !type.equals("MFString"))
			return false;
		return true;
	}
	
	public int getRowCount() {
		// The integer division runs before ceil, so a partial last row is not counted: 7 cells in
		// 3 columns give 2 rows.
		return (int)Math.ceil(dataValues.size()/columnCount);
	}

	public int getColumnCount() {
		return columnCount;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnCount*rowIndex+columnIndex < dataValues.size())
			dataValues.ensureCapacity(columnCount*rowIndex+columnIndex);
		return dataValues.get(columnCount*rowIndex+columnIndex);
	}

	public boolean isValueAtOK(int rowIndex, int columnIndex) {
		// Returns the cell's flag, which stays true until a MATLAB check reports otherwise.
		return dataValues.isValueAtOK(columnCount*rowIndex+columnIndex);
	}

	public boolean isCellEditable(int row,int column) {
		if(item instanceof TreeItemUSE){
			return (column == 1)? true: false; // only USE value is editable
		}
		return true;
	}

	/**
	 * Storing the same string again is ignored, so it neither records an undo copy nor notifies
	 * the item.
	 */
	public void setValueAt(Object value,int rowIndex,int columnIndex) {
		if(columnCount*rowIndex+columnIndex < dataValues.size())
			dataValues.ensureCapacity(columnCount*rowIndex+columnIndex);
		if(dataValues.get(columnCount*rowIndex+columnIndex).equals((String)value))
			return;
		if(!instantResponse) {
			undoContainer.add(new TableDataArrayList(dataValues));
			updateMainButtons();
			// For a route, a new From Node or To Node blanks the event cell just to its right, so
			// that an event of the old node is not kept.
			if(item instanceof TreeItemRoute && (columnIndex == 0 || columnIndex== 2))
				dataValues.set(columnCount*rowIndex+columnIndex+1,"");
		}

		dataValues.set(columnCount*rowIndex+columnIndex,(String)value);
		// Instant mode casts the item to TreeItemField. MFString is sent as the list and other
		// types as the space-joined string. No table event is fired on this path.
		if(instantResponse) {
			if(item.getType().equals("MFString"))
				((TreeItemField)item).matlabSetValue(dataValues);
			else
				((TreeItemField)item).matlabSetValue(dataValues.toString());
		}
		else {
			fireTableDataChanged();
		}
	}

	public String getColumnName(int column) {
		if(columnNames != null)
			return columnNames[column];
		return " ";
	}

	public Class getColumnClass(int columnIndex) {
		// Other items fall back to AbstractTableModel's Object column class.
		if(item instanceof TreeItemRoute) return String.class;
		else 
			return super.getColumnClass(columnIndex);
	}

	public void setTable(TreeItemTable table) {
		this.table = table;
	}

	public TreeItemTable getTable() {
		return table;
	}

	public void lostOwnership(Clipboard cb,Transferable transferable) {}

	/**
	 * Any active edit is committed first, so its value is in dataValues before the command runs.
	 * Every command except undo, copy, apply, selectAll and revert pushes an undo copy, and
	 * unknown commands do too before returning at the final else.
	 */
	public void performAction(String action,Object source) {
		TableCellEditor editor = table.getCellEditor();
		if(editor != null) editor.stopCellEditing();
		if(!(action.equals("undo") || action.equals("copy") || action.equals("apply") 
				|| action.equals("selectAll") || action.equals("revert")))
			undoContainer.add(new TableDataArrayList(dataValues));

		if(action.equals("paste") || action.equals("append")) {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable transferable = cb.getContents(null);
			boolean containsData = false;
			boolean modelDataSet = false;
			if(transferable != null)
				if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
					containsData = true;
			if(containsData) {
				try {
					String clipboardData = (String)transferable.getTransferData(DataFlavor.stringFlavor);
					// The clipboard text is split on CRLF, CR or LF, so one value or one row per
					// line is read either way.
					String[] data = clipboardData.split("\r\n|\r|\n");
					if(action.equals("append")) 
						modelDataSet = setModelData(data,true);
					else 
						modelDataSet = pasteDataToModel(data);
				}
				catch(UnsupportedFlavorException e){}
				catch(IOException e){}
				// When nothing was parsed, the copy pushed above is dropped again, so undo does
				// not return to an identical state.
				if(!modelDataSet) {
					undoContainer.remove(undoContainer.size()-1);
					item.matlabShowClipboardErrorDialog(action);
				}
			}
		}
		else if(action.equals("copy")) {
			// Each selected row adds every column value plus the delimiter. Two SFVec3f rows give
			// "1 2 3 4 5 6 ", which paste splits back on whitespace.
			int[] rows = table.getRowHeader().getSelectedRows();
			Arrays.sort(rows);
			StringBuffer buffer = new StringBuffer();
			for(int r=0;r<rows.length;r++)
				for(int c=0;c<columnCount;c++)
					buffer.append((String)table.getValueAt(rows[r],c)+this.getModelDataDelimiter());

			StringSelection selection = new StringSelection(buffer.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection,this);
		}
		else if(action.equals("apply")) {
			TableCellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null)
				cellEditor.stopCellEditing();
			// Nothing is left to send in instant mode, and an empty undo stack means nothing has
			// changed.
			if(instantResponse) return;
			if(undoContainer.isEmpty()) return;
			if(item instanceof TreeItemRoute) {
				((TreeItemRoute)item).matlabEditRoute(dataValues);
			}
			else if(item instanceof TreeItemField) {
				if(item.getType().equals("MFString"))
					((TreeItemField)item).matlabSetValue(dataValues);
				else
					((TreeItemField)item).matlabSetValue(dataValues.toString());
			}
		}
		else if(action.equals("delete")) {
			// Rows are removed from the highest index down, so lower indices stay valid. With 2
			// columns and rows {1,3}, cells 6 to 8 go first and then cells 2 to 4.
			int[] rows = table.getRowHeader().getSelectedRows();
			Arrays.sort(rows);
			for(int r=rows.length-1;r>-1;r--)
				dataValues.removeRange(rows[r]*columnCount,rows[r]*columnCount+columnCount);
			fireTableDataChanged();
		}
		else if(action.equals("addrow")) {
			dataValues.addRow();
			// Editing and selecting the new row are queued until the table has handled the insert.
			// The new row sits just after the last selected row, or is row 0. This branch returns
			// early because the buttons are refreshed inside the task.
			EventQueue.invokeLater(
					new Runnable() {
						public void run() {
							int rows[] = table.getRowHeader().getSelectedRows();
							int row = (rows.length>0)? rows[rows.length-1]+1:0;
							table.editCellAt(row,0);
							TableCellEditor cellEditor = table.getCellEditor();
							if(cellEditor != null && (cellEditor instanceof DefaultCellEditor))
								((DefaultCellEditor)cellEditor).getComponent().requestFocusInWindow();
							table.getRowHeader().clearSelection();
							try{
								table.addRowSelectionInterval(row,row);
							}
							catch(IllegalArgumentException e){}
							updateMainButtons();
							updateTlbButtons(table.getRowHeader().getSelectedRows().length > 0);
						}
					}
					);
			return;
		}
		else if(action.equals("undo")) {
			TableCellEditor cellEditor = table.getCellEditor();
			// If the committing step at the top left a formatted editor holding an invalid value,
			// undo first discards that pending edit instead of popping a copy.
			if( cellEditor != null && (cellEditor instanceof FormatedTreeItemTableCellEditor) &&
					!((FormatedTreeItemTableCellEditor)cellEditor).isValueOK())
				cellEditor.cancelCellEditing();
			else
				undo();
		}
		else if(action.equals("revert")) {
			TableCellEditor cellEditor = table.getCellEditor();
			if (cellEditor != null)
				cellEditor.cancelCellEditing();
			// Needs both setApplyButton and setCancelButton to have been called.
			updateApplyButton(false);
			updateCancelButton(false);
			if(instantResponse) return;
			revertChanges();
		}
		else if(action.equals("selectAll")) {
			selectAllRows();
			// Gives focus back to the component that fired the command.
			if(source != null) ((JComponent)source).requestFocusInWindow();
		}
		else return;
		updateMainButtons();
		updateTlbButtons(table.getRowHeader() != null &&
				table.getRowHeader().getSelectedRows().length > 0);
	}

	public void actionPerformed(ActionEvent event) {
		performAction(event.getActionCommand(),event.getSource());
	}

	public void selectAllRows() {
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}
		// The selection is queued, so it runs after any pending table updates from the stopped
		// edit.
		EventQueue.invokeLater(
				new Runnable() {
					public void run(){
						table.getRowHeader().selectAll();
					}
				}
				);
	}

	/**
	 * Cell strings with a parallel list of OK flags. The overridden mutators keep both lists the
	 * same length and recheck changed cells; inherited mutators that are not overridden do not
	 * touch the flags.
	 */
	private class TableDataArrayList extends ArrayList<String> implements CompletionObserver {

		private ArrayList<Boolean> OKFlags;

		/**
		 * Loaded values are all flagged OK without being checked.
		 */
		public TableDataArrayList(List<String> data) {
			super(data);
			OKFlags = new ArrayList<Boolean>();
			for(int i=0;i<data.size();i++)
				OKFlags.add(new Boolean(true));
		}

		/**
		 * Deep copy used for undo copies. It uses super.add so that no extra flag is added and no
		 * check is started for each copied cell.
		 */
		public TableDataArrayList(TableDataArrayList source) {
			OKFlags = new ArrayList<Boolean>();
			for(String s:source) super.add(new String(s));
			for(Boolean o:source.OKFlags)
				OKFlags.add(new Boolean(o.booleanValue()));
		}

		public boolean add(String s) {
			boolean b = super.add(s);
			OKFlags.add(new Boolean(true));
			evalExpression(this.size()-1);
			return b;
		}

		public String set(int index,String s) {
			String o = super.set(index,s);
			OKFlags.set(index,new Boolean(true));
			evalExpression(index);
			return o;
		}

		/**
		 * Removes one flag at fromIndex per removed element, since each removal shifts the next
		 * flag into place; removing cells 2 to 4 removes flag 2 twice.
		 */
		public void removeRange(int fromIndex,int toIndex) {
			super.removeRange(fromIndex,toIndex);
			for(int i=0;i<toIndex-fromIndex;i++)
				OKFlags.remove(fromIndex);
		}

		/**
		 * Inserts one row of defaults, "0" or "" for string types, after the last selected row, or
		 * at the top when nothing is selected. With 3 columns and row 1 selected, three inserts go
		 * to index 6. super.add is used so that the inserts are not appended and not checked.
		 */
		public void addRow() {
			int[] rows = table.getRowHeader().getSelectedRows();
			Arrays.sort(rows);
			String value = "0";
			String type = item.getType();
			if(type.equals("SFString") || type.equals("MFString")) value = "";
			int index = -1;
			if(rows.length > 0) index = rows[rows.length-1]; 
			for(int i=0;i<columnCount;i++) {
				int ni = 0;
				if(index != -1) ni = (index+1)*columnCount;
				super.add(ni,value);
				OKFlags.add(ni,new Boolean(true));
			}
			fireTableDataChanged();
		}

		public boolean isValueAtOK(int i) {
			return OKFlags.get(i).booleanValue();
		}

		public boolean addAll(Collection<? extends String> collection) {
			int sizeold = this.size();
			boolean b = super.addAll(collection);
			for(int i=0;i<collection.size();i++) {
				OKFlags.add(new Boolean(true));
				// New cells are numbered from the old size, so each one is checked at its own
				// index.
				evalExpression(sizeold+i);
			}
			return b;
		}

		/**
		 * Reserves space only; neither the size nor any flag changes.
		 */
		public void ensureCapacity(int minCapacity) {
			super.ensureCapacity(minCapacity);
			OKFlags.ensureCapacity(minCapacity);
		}

		/**
		 * Space-joined form sent to the item for non-MFString fields, so ["1","0","0"] becomes "1
		 * 0 0".
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			for(Iterator<String> it = this.iterator();it.hasNext();) {
				buffer.append(it.next());
				if(it.hasNext())
					buffer.append(" ");
			}
			return buffer.toString();
		}
		
		// Values that are not plain numbers are checked asynchronously in MATLAB; the result arrives in completed()
		private void evalExpression(int index) {
			// String fields are never checked, so their flags stay true.
			if(!(item.getType().equals("SFString") || item.getType().equals("MFString"))) {
				try{
					// NumberFormat uses the default locale and may parse just a numeric prefix, so
					// a value such as "1abc" counts as a number and is not sent to MATLAB.
					NumberFormat.getInstance().parse(this.get(index));
				}catch(ParseException e) {
					Object[] input = {new Integer(index),
							"["+this.get(index)+"]"};
					// Sends the cell index and the bracketed text, asks for two outputs, and names
					// this list as the observer that will receive them.
					sMatlab.feval("vr.edit.isExpressionOK",input,2,this);
				}
			}
		}
		
		@Override
		public void completed(int requestId,Object result) {
			// The reply holds the cell index as a double array in output[0] and the check result
			// in output[1]. The flag is set on the event dispatch thread.
			final Object[] output = (Object[])result;
			// The completion may arrive off the Swing thread, so the flag update and table refresh
			// are queued on the event dispatch thread.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							double[] input = (double[])output[0];
							boolean[] oks = (boolean[])output[1];
							int index = (int)input[0];
							// Rows may have been deleted before the reply arrives, so an index
							// beyond the flags is ignored.
							if(index < OKFlags.size())
								OKFlags.set(index,oks[0]);
							fireTableDataChanged();
						}
					}
					);
		}
	}

	/**
	 * Expects ascending rows and returns true only when each pair of neighbors differs by 1:
	 * {2,3,4} is true, {2,4} is false, and an empty array is false.
	 */
	public static boolean isSelectionContinuous(int[] rows) {
		if(rows.length == 0) return false;
		for(int i=0;i<rows.length-1;i++)
			if(rows[i+1]-rows[i] != 1) return false;
		return true;
	}

	public void valueChanged(ListSelectionEvent event) {
		updateTlbButtons(!((ListSelectionModel)event.getSource()).isSelectionEmpty());
	}

	/**
	 * Reads the system clipboard on every call. paste needs non-empty text and one continuous
	 * block of selected rows; append needs only the text; copy and delete need a selection;
	 * selectAll needs at least one row. Buttons that were never registered are skipped.
	 */
	public void updateTlbButtons(boolean oneIsSelected) {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = cb.getContents(null);
		boolean containsData = false;
		if(transferable != null) {
			if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					containsData = !((String)transferable.getTransferData(DataFlavor.stringFlavor)).isEmpty();
				}catch(IOException e) {
				}catch(UnsupportedFlavorException e) {
				}
			}
		}

		String key = "paste";
		if(tlbButtons.containsKey(key))
			tlbButtons.get(key).setEnabled(containsData &&
					isSelectionContinuous(table.getRowHeader().getSelectedRows()));

		key = "append";
		if(tlbButtons.containsKey(key))
			tlbButtons.get(key).setEnabled(containsData);

		key = "copy";
		if(tlbButtons.containsKey(key))
			tlbButtons.get(key).setEnabled(oneIsSelected);

		key = "delete";
		if(tlbButtons.containsKey(key))
			tlbButtons.get(key).setEnabled(oneIsSelected);

		key = "selectAll";
		if(tlbButtons.containsKey(key))
			tlbButtons.get(key).setEnabled(table != null && table.getRowCount() > 0);
	}

	/**
	 * Buttons are refreshed only after the table and its row header are attached, so during
	 * construction only the listeners are notified.
	 */
	public void fireTableDataChanged() {
		super.fireTableDataChanged();
		if(table != null && table.getRowHeader() != null) {
			updateMainButtons();
			updateTlbButtons(table.getRowHeader() != null &&
					table.getRowHeader().getSelectedRows().length > 0);
		}
	}

	/**
	 * The "setColor" command is run only for its side effects: it commits any edit and pushes an
	 * undo copy, then leaves through the final else. An SFColor field is replaced by the one
	 * color; other types paste the color into the selected rows.
	 */
	public void setColor(String value) {
		performAction("setColor",null);
		String[] values = new String[] { value };
		if(item.getType().equals("SFColor"))
			setModelData(values,false);
		else
			pasteDataToModel(values);
		updateMainButtons();
		updateTlbButtons(table.getRowHeader() != null &&
				table.getRowHeader().getSelectedRows().length > 0);
	}
}
