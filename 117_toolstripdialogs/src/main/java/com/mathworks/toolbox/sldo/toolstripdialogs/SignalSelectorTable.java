package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sortable table showing a check box column and a signal column whose cells may hold several
 * signal names.
 */
public class SignalSelectorTable extends DefaultSortableTable {
	private static final long serialVersionUID = 24362462L;

	private SignalSelectorTableModel tblModel;	

	// Explorer utilities
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	// Preferred column widths
	private int [] HeaderWidths = { 10, 300 };
	private URLTableCellRenderer rURL;

	
	// Constructors
	public SignalSelectorTable(String[] lblsSignalsTable) {
		// The model handed to super is replaced at once by setModel below. tblModel must reference
		// the installed model, because every data method here goes through it.
		super(new SignalSelectorTableModel(lblsSignalsTable, 1));
		
		// New signal Selector table with empty strings
		tblModel = new SignalSelectorTableModel(lblsSignalsTable, 1); // only need 1 row for definition
		setModel(tblModel);
		setName("tblSignalSelector");

		setPreferredScrollableViewportSize(new Dimension(410, 50));
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);

		// Set any custom column renderers and editors in the table
		// Boolean
		getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
		// Signals Labels
		TableColumnModel tcm = getColumnModel();
		rURL = new URLTableCellRenderer();
		tcm.getColumn(1).setCellRenderer(rURL);
		// The renderer is also a mouse listener on the table, so clicks on the table reach its
		// callback.
		addMouseListener(rURL);
		
		// set the column widths
		for (int i = 0; i < tblModel.getColumnCount(); i++) {
			// HeaderWidths needs one entry per model column; a third column would index past its
			// end.
			TableColumn column = getColumnModel().getColumn(i);
			// Each column gets its own header renderer instance, which is why a renderer clears
			// its arrow when its column stops being the sort column.
			column.setPreferredWidth(HeaderWidths[i]);
			column.setHeaderRenderer(new SortedHeaderRenderer());
		}


	}

	/**
	 * The update is handed to invokeInEventThread rather than changing the model on the calling
	 * thread.
	 */
	public void setData(final Object[][] inData)  {
		Runnable r = new Runnable() {
			public void run() {
				// need to clear the rows first if the row count changes
				if (inData.length != tblModel.getRowCount()) {
					// A different row count means the model's array is replaced, so the view must
					// not keep the old number of rows.
					tblModel.clearRows();
				}
				tblModel.setData(inData);
				// A full data-changed event makes the view reread both the row count and every
				// cell.
				tblModel.fireTableDataChanged();
			}
		};
		utils.invokeInEventThread(r);			
	}
	
	/**
	 * The indices are 1-based: rIndex 1 with cIndex 2 writes model cell (0, 1). Only inData[0] is
	 * used, and no change event is fired, so the view updates only on its next repaint.
	 */
	public void setData(final Object[] inData, final int rIndex, final int cIndex)  {
		Runnable r = new Runnable() {
			public void run() {
				tblModel.setValueAt(inData[0], rIndex-1, cIndex-1, false);
			}
		};
		utils.invokeInEventThread(r);			
	}
	
	public Object [][] getData() {
		return tblModel.getData();
	}
	
	public Object getData(int rIndex, int cIndex) {
		// This reads through the table's getValueAt, so the 1-based indices are view positions and
		// follow the current sort order.
		return getValueAt(rIndex-1, cIndex-1);
	}

	public URLTableCellRenderer getSignalCellRenderer() {
		return rURL;
	}
	
	public void clearRows()  {
		tblModel.clearRows();
	}


	/**
	 * Sorting reorders the view only, so both indices are mapped to the model before asking it;
	 * this leaves only the check box column editable.
	 */
	public boolean isCellEditable(int rowIndex, int vColIndex) {
		// Row and column indices relative to the potentially sorted table rows and columns need to be
		// converted back to the true underlying row and column table model indeces 
		int row = convertRowIndexToUnderlyingModel(rowIndex);
		int col = convertColumnIndexToModel(vColIndex);
		
		return tblModel.isCellEditable(row, col);		
	}
			

	public int convertSortedRowIndexToUnsorted(int rIndex){
		return convertRowIndexToUnderlyingModel(rIndex);
	}
	

    /*
     * Set cells in 'boolean' columns to use checkboxes
     */
    private class CheckBoxRenderer extends MJCheckBox implements TableCellRenderer {
		private static final long serialVersionUID = 24362462L;

		public CheckBoxRenderer() {
            setHorizontalAlignment(SwingConstants.CENTER);
            setOpaque(true); //MUST do this for background to show up.
        }
 
		// Render the table cells
        public Component getTableCellRendererComponent(JTable table, 
                Object value, boolean isSelected, boolean hasFocus,
                int row, int col) {

            // Set the colors to be used in the table
        	if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
 
            // Appropriately check the checkbox
            setSelected( (value != null && ((Boolean)value).booleanValue()) );

            // A null value shows as unchecked. Any value that is not a Boolean would fail the cast
            // above.
            return this;
        }
    }

    /*
     * Set header cells to show the current sort order
     */
    private class SortedHeaderRenderer extends BasicHeader {
        private static final long serialVersionUID = 24362462L;

        public Component getTableCellRendererComponent(
        		JTable table, 
        		Object value, 
        		boolean isSelected, 
        		boolean hasFocus, 
        		int rowIndex, int colIndex) {
             Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);
            
            // Modify the header to reflect sort direction.
            modifyRenderer(component, table, value, isSelected, hasFocus, rowIndex, colIndex);
            return component;
        }
            
        
        private void modifyRenderer(Component theRenderer, 
        		                    JTable table, 
        		                    Object value, 
        		                    boolean isSelected, 
        		                    boolean hasFocus, 
        		                    int rowIndex, 
        		                    int colIndex) {

            // The cast relies on BasicHeader returning a JLabel.
            JLabel label = (JLabel)theRenderer;

            // if we are drawing the header and the column is the sort column, add the correct arrow to the label
            if (table instanceof SortedTable) {   
                SortedTable sortedTable = (SortedTable)table;  
                // The SortedTables sort column index is not in the view index so it needs to be converted
                if (table.convertColumnIndexToView(sortedTable.getSortColumn()) == colIndex) {                         
                    // Direction 0 shows a down arrow and 1 an up arrow; any other value clears the
                    // icon.
                    if (sortedTable.getSortDirection() == 0) {
                        label.setIcon(makeImage("medium_down_arrow.gif"));
                    } 
                    else if (sortedTable.getSortDirection() == 1) {
                        label.setIcon(makeImage("medium_up_arrow.gif"));
                    }
                    else if (label.getIcon() != null) {
                        label.setIcon(null);
                    }
                }
                else if (label.getIcon() != null){
                    // A column that is no longer the sort column loses its arrow.
                    label.setIcon(null);
                }
            } 
        }

        /**
         * Creates an image icon
         * 
         * @param imgName
         * @return The icon, or null if the resource is not found
         */
        private ImageIcon makeImage(String imgName) {
        	// Icons are looked up beside ConfigRequirementsPanel. A missing file gives a null
        	// icon, so no arrow is drawn.
        	URL imgURL = ConfigRequirementsPanel.class.getResource("resources/" + imgName);
        	if (imgURL != null) {
        		return new ImageIcon(imgURL);
        	} 
        	return null;
        }
    }
}
