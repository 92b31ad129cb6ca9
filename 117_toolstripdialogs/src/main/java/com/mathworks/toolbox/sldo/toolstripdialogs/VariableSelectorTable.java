package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This clas is used to implement a table with the logic for taking actions on the data
 * inside of the table. The table provides the ability to set table data, get table data,
 * determine if a particular row or cell is or is not editable, set and get an existing
 * cell, clear rows, and perform other minor tasks on the data that is being displayed.
 */
public class VariableSelectorTable extends DefaultSortableTable {

	private static final long serialVersionUID = 24362462L;

	private VariableSelectorTableModel tblModel; // Table model

	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	private int HeaderWidths[] = { 10, 50, 50, 300 }; // initial header widths for
														// the table

	private URLTableCellRenderer rURL;

	/**
	 * 
	 * Constructs a new VariableSelectorTable object. Calling this constructor
	 * creates and initializes the table with the user supplied labels, so a label must be
	 * constructed and passed in, otherwise a runtime error will occur
	 * 
	 */
	public VariableSelectorTable(String[] lblsLabels) {
		// The superclass constructor needs a model, but a second model built from the same labels
		// is installed next and kept in tblModel. All data and editability calls go to that
		// installed model.
		super(new VariableSelectorTableModel(lblsLabels, 1));

		tblModel = new VariableSelectorTableModel(lblsLabels, 1);
		this.setModel(tblModel);
		setName("tblvariableSelector");

		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true); 
		

		// Renderers are set only after setModel, since installing a model can rebuild the columns
		// and drop their renderers. Columns 0 to 3 are addressed directly, so at least four labels
		// are needed.
		getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
		
		getColumnModel().getColumn(1).setCellRenderer(new TextRenderer(false));		
		getColumnModel().getColumn(2).setCellRenderer(new TextRenderer(true));
		
		TableColumnModel columnModel = getColumnModel();
		rURL = new URLTableCellRenderer();
		columnModel.getColumn(3).setCellRenderer(rURL);
		
		// The URL renderer is also added as a mouse listener on the table, because a renderer only
		// paints and receives no mouse events of its own.
		this.addMouseListener(rURL);
		
		// Wrap the renderers so that cells in non-editable rows are shown disabled
		for (int i = 0; i < lblsLabels.length; i++) {
			// Runs after all the renderers above are set, so each one is wrapped once. A column
			// with no renderer of its own keeps the table's default and is not greyed out.
			TableCellRenderer renderer = getColumnModel().getColumn(i).getCellRenderer();
			if (renderer != null) {
				getColumnModel().getColumn(i).setCellRenderer(new EnabledTableCellRenderer(renderer));
			}			
		}
		
		// Set the initial header sizes and set the table header renderer.
		for (int i = 0; i < tblModel.getColumnCount(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			// HeaderWidths has four entries, so a model with more than four columns throws
			// ArrayIndexOutOfBoundsException here.
			col.setPreferredWidth(HeaderWidths[i]);

			col.setHeaderRenderer(new SortedHeaderRenderer());
		}

	}

	/**
	 * 
	 * Sets the data to be displayed in the table. This is equivalent to the model method
	 * setData. If the number of rows changes, it first removes all of the rows in the
	 * table, and then adds the data that we passed in.
	 * 
	 * @param data --
	 *            A 2 dimensional array of type Object that contains the data for each row
	 * 
	 */
	public void setData(final Object data[][]) {

		Runnable doSetData = new Runnable() {
			public void run() {

				// Rows are cleared only when the row count differs. With the same count, the new
				// data overwrites the existing rows.
				if (data.length != tblModel.getRowCount())
					tblModel.clearRows(); // remove all of the rows from the table and start
				tblModel.setData(data); // again, we now have a new set of variables 
				tblModel.fireTableDataChanged();
			}
		};

		utils.invokeInEventThread(doSetData);

	}

	/**
	 * 
	 * Overloads the setData method and adds some functionality that allows the user to
	 * insert a single data item into the table at a specific row and column.
	 * 
	 * @param data --
	 *            An array of type Object whose first element is the value to set
	 * @param iRow --
	 *            The row to add an element to (1-based)
	 * @param iColumn --
	 *            The column to add the element to (1-based)
	 * 
	 */
	public void setData(final Object data[], final int iRow, final int iColumn) {

		Runnable doSetData = new Runnable() {
			public void run() {
				// Converts the 1-based arguments to 0-based model indexes. Only data[0] is used,
				// so the array must not be empty.
				tblModel.setValueAt(data[0], iRow - 1, iColumn - 1,
						false);
			}
		};

		utils.invokeInEventThread(doSetData);

	}

	/**
	 * 
	 * Returns a 2 dimensional Object array with all of the data in the model when called.
	 * 
	 * @return A 2 dimensional array of type Object that contains the data in the model
	 * 
	 */
	public Object[][] getData() {
		return tblModel.getData();
	}

	/**
	 * 
	 * Returns the Object at a given row and column.
	 * 
	 * @param iRow --
	 *            The row to read from (1-based)
	 * @param iColumn --
	 *            The column to read from (1-based)
	 * 
	 * @return The object that is located in the row and cell specified
	 * 
	 */
	public Object getData(int iRow, int iColumn) {
		// Like the single-cell setData, this reads through model indexes, so sorting or column
		// moves do not change which cell the same numbers address.
		return tblModel.getValueAt(iRow - 1, iColumn - 1);
	}

	
	public URLTableCellRenderer getUsedByCellRenderer() {
		return rURL;
	}
	
	/**
	 * 
	 * Clears all of the rows currently in the model.
	 * 
	 */
	public void clearRows() {
		tblModel.clearRows();
	}

	/**
	 * 
	 * Checks if a row is editable.
	 * 
	 * @param row --
	 *            The row to check
	 * 
	 * @return true if row is editable, false if not.
	 * 
	 */
	public boolean isRowEditable(int row){
		// The row is a view index. Converting it to the model row keeps the answer right after
		// sorting.
		return tblModel.isRowEditable(convertRowIndexToUnderlyingModel(row));
	}
	
	/**
	 * 
	 * Checks if a cell is editable.
	 * 
	 * @param row --
	 *            The row to check
	 * @param column --
	 *            The column ro check
	 * 
	 * @return true if cell is editable, false if not.
	 * 
	 */
	public boolean isCellEditable(int row, int column){
		return tblModel.isCellEditable(convertRowIndexToUnderlyingModel(row), convertColumnIndexToModel(column));
	}

	
	public int convertSortedRowIndexToUnsorted(int row) {
		return convertRowIndexToUnderlyingModel(row);
	}
	
	
	
	public class CheckBoxRenderer extends MJCheckBox implements TableCellRenderer {
		private static final long serialVersionUID = 24362462L;
		
		public CheckBoxRenderer() {
			setHorizontalAlignment(JLabel.CENTER);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// A single component paints every cell, so colors and checked state are reset on each
			// call.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			if(value != null){
				// A null value shows as unchecked. A non-Boolean value throws ClassCastException.
				this.setSelected((Boolean) value);
			}else{
				this.setSelected(false);
			}
			return this;
		}
	}
	
	public class TextRenderer extends AttributiveCellRenderer {
		private static final long serialVersionUID = 24362462L;	
		
		private boolean isCentered = false;
		
		public TextRenderer(boolean isCentered){
			this.isCentered = isCentered;
			
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Only centered instances set the alignment; the others keep the superclass default.
			if (isCentered) {
				setHorizontalAlignment(JLabel.CENTER);
			}

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			return this;
		}		
		
	}	
	
	
	public class EnabledTableCellRenderer implements TableCellRenderer {
		TableCellRenderer cellRenderer;
		
		public EnabledTableCellRenderer(TableCellRenderer renderer) {
			cellRenderer = renderer;
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component component = cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column); 
			// Assumes the table is a VariableSelectorTable. The row passed in is a view row, which
			// isRowEditable converts itself.
			component.setEnabled(((VariableSelectorTable) table).isRowEditable(row));
			return component;
		}
	}
	

	
	/**
	 * 
	 * The sorted header render, derived from BasicHeader.
	 * 
	 */
	private class SortedHeaderRenderer extends BasicHeader {

		private static final long serialVersionUID = 24362462L;

		public SortedHeaderRenderer() {
			super();
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
			Component renderer = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, rowIndex, vColIndex);
			
			modifyRenderer(renderer, table, value,
					isSelected, hasFocus, rowIndex, vColIndex);
			
			return renderer;

		}

		private void modifyRenderer(Component component, JTable table, Object value,
				boolean isSelected, boolean hasFocus, int rowIndex,
				int vColIndex) {

			// The cast assumes BasicHeader paints with a JLabel.
			JLabel label = (JLabel) component;
			

			if (table instanceof SortedTable) {
				SortedTable st = (SortedTable) table;

				// getSortColumn gives a model index, which is converted to a view index so the
				// arrow follows moved columns. Direction 0 shows the down arrow, 1 the up arrow,
				// and anything else no arrow.
				if (table.convertColumnIndexToView(st.getSortColumn()) == vColIndex) {
					if (st.getSortDirection() == 0) {
						// Sort down
						label.setIcon(makeImage("medium_down_arrow.gif"));
					} else if (st.getSortDirection() == 1) {
						// Sort up
						label.setIcon(makeImage("medium_up_arrow.gif"));
					} else {
						if (label.getIcon() != null)
							label.setIcon(null);
					}
				} else {
					// Each column has its own renderer, which keeps the arrow from its last paint.
					// The icon is cleared here so the old arrow goes away when the sort column
					// changes.
					if (label.getIcon() != null)
						label.setIcon(null);
				}
			}

		}

		private ImageIcon makeImage(String name) {
			// Icons are looked up relative to ConfigRequirementsPanel's package. A missing file
			// gives null, and the header then shows no arrow.
			URL url = ConfigRequirementsPanel.class
			.getResource("resources/" + name);

			if (url != null) {
				return new ImageIcon(url);
			}

			return null;
		}
	}

}
