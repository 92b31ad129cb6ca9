package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only table listing candidate variables, with multi-row selection. Column 1 is centred, and
 * column 2 is drawn as clickable links.
 */
public class DesignVariablesSelectorTable
	extends MJTable
{
	/**
	 * Constant serialVersionUID prevents the compiler from generating 
	 * warnings if serialVersionUID is not defined explicitly
	 */
	private static final long		 			 serialVersionUID = 24362462L;

    private               ExplorerUtilities utils = ExplorerUtilities.getInstance();
    /**
     * These are preferred widths for view columns 0-2. There must be no more entries than there
     * are columns, or getColumn throws.
     */
    private               int[]             HeaderWidths      = new int []{ 50,     50,              300};
	private               URLTableCellRenderer rURL;
    
    public DesignVariablesSelectorTable(String[] columnNames) {
        // The model starts with one empty row.
        super(new DesignVariablesSelectorTableModel(columnNames, 1));
        setModel(new DesignVariablesSelectorTableModel(columnNames, 1));
        
        setName("tblvariableSelector");
        
        setPreferredScrollableViewportSize(new Dimension(400, 50));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        
        TableColumnModel tcm = getColumnModel();
        rURL = new URLTableCellRenderer();
        // Registering the renderer as a mouse listener lets clicks on column 2 reach it.
        tcm.getColumn(2).setCellRenderer(rURL);
		// Add mouse listener for clickable URL. 
		addMouseListener(rURL);
		
		int[] TextCenteredColumns = new int []{1};

		for (int i = 0; i < TextCenteredColumns.length; i++) {
			getColumnModel().getColumn(TextCenteredColumns[i]).setCellRenderer(new TextCenteredRenderer());
		}   
		

	    for (int i = 0; i < HeaderWidths.length; i++) {
	        TableColumn col = getColumnModel().getColumn(i);
	        col.setPreferredWidth(HeaderWidths[i]);
	        col.setHeaderRenderer(new BasicHeader());
	    } 
   }
    
   /**
    * Set the data in the table to whatever is passed in. If the size
    * is different, the table will resize to accommodate. This method
    * updates the data and redraws the table to display the appropriate
    * number of rows and adjust the row heights as required.
    * 
    * @param inData - the data to put into the table
    */
	public void setData(final Object[][] inData) {
        // The work is done through invokeInEventThread. inData must have at least one row, because
        // the column count is taken from inData[0], and every row must be that long. The model
        // keeps the caller's array itself, so later changes to it show up in the table.
        Runnable uotSetData = new Runnable() {
            public void run() {
                DesignVariablesSelectorTableModel tm = (DesignVariablesSelectorTableModel) getModel();
                
                //If incoming data is different length, clear existing rows and start from there.
                if (inData.length != tm.getRowCount()){
                	tm.clearRows();
                }
                
                tm.data = inData;
                //reset the attributes
                tm.cellAtt = new DefaultCellAttribute(inData.length, inData[0].length);
                tm.fireTableDataChanged();
                
                // adjust the row height upward to fit the content if necessary
                for (int row=0;row<getRowCount();row++) {
                    int rowHeight = getRowHeight();

                    for (int column=0;column<getColumnCount();column++) {
                        TableCellRenderer comp = getCellRenderer(row, column);
                        rowHeight = Math.max(rowHeight, prepareRenderer(comp, row, column).getPreferredSize().height + 4);
                    }

                    setRowHeight(row, rowHeight);
                }
                
            }
        };
        utils.invokeInEventThread(uotSetData);
	}
	
    /**
     * Set the data in the specified column & row to the value passed in
     * without firing a cell update.
     * @param inData - the data to put into the table
     * @param row 	 - the row of the data to be set (1 to x)
     * @param col    - the column in that row (1-based)
     * @pre - data exists
     */
	public void setData(final Object[] inData, final int row, final int col) {
        // Only inData[0] is stored. Because no event is fired, the table shows the value only
        // after a later repaint or data change.
        Runnable uotSetData = new Runnable() {
            public void run() {
            	// Get the model for this table
                DesignVariablesSelectorTableModel tm = (DesignVariablesSelectorTableModel) getModel();
                // row and column are 1-based, the model is 0-based. Therefore row-1, column-1
                // second parameter false suppresses the cell update event.
                tm.setValueAt(inData[0], row-1, col-1, false);
            }
        };
        utils.invokeInEventThread(uotSetData);
	}
    
	/**
	 * Get the data from this table
	 */
	public Object[][] getData() {
        DesignVariablesSelectorTableModel tm = (DesignVariablesSelectorTableModel) getModel();  
        // Returns the model's own array, not a copy.
        return tm.data;
	}

	/**
	 * Get the value of a specific cell in the table
	 * @param row - the row to get the data from (1 to x)
	 * @param col - the column to get the data from (1-based) 
	 */
	public Object getData(int row, int col) {
		// The arguments are 1-based. JTable.getValueAt takes view indices, which match the model
		// here because no columns are removed or moved.
		return getValueAt(row - 1, col - 1);
	}
	
	public URLTableCellRenderer getUsedByCellRenderer() {
		return rURL;
	}	
	
	/**
	 * TableCellRenderer for text centered
	 */
	public class TextCenteredRenderer extends AttributiveCellRenderer
	{
		/**
    	 * Constant serialVersionUID prevents the compiler from generating 
    	 * warnings if serialVersionUID is not defined explicitly
    	 */
    	private static final long		 			 serialVersionUID = 24362462L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The alignment is set on every call before the base class configures the component.
			setHorizontalAlignment(SwingConstants.CENTER);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			return this;
        }
    }
}
