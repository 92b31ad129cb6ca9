package com.mathworks.toolbox.mpc;

import com.mathworks.jmi.bean.UDDObject;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Model for MPC table
 */
public class MPCTableModel extends AbstractTableModel
{
    private int numCols;

    private int numRows;

    private boolean[][] localEditable;

    private boolean[] localIsString;

    private Object[][] localData;

    private String[] localHeader;

    private UDDObject thisObject;

    private Class localString;

    private Class localBoolean;

	private MPCTable localTable;

    public MPCTableModel(UDDObject tempObject, boolean[][] editable, Object[][] data, String[] header, boolean[] stringCols)
    {
        super();
        localHeader = header;
        localIsString = stringCols;
        // The class objects that getColumnClass returns for String and Boolean columns.
        localString = new String("Dummy").getClass();
        localBoolean = new Boolean(true).getClass();
        setTableData(tempObject, editable, data);
    }
    
   
    // Update data table. This is called at the creation of a MPCtable
    public void setTableData(UDDObject UDDtemp, boolean[][] editable, Object[][] data)
    {
        // Save variables for this session
        thisObject = UDDtemp;
        localEditable = editable;
        localData = data;
        // The column count comes from the header, not from the data.
        numCols = localHeader.length;

        try
        {
            // The data is indexed [column][row], so the row count is the length of the first
            // column. A null data array gives 0 rows.
            numRows = localData[0].length;
        }
        catch (NullPointerException e)
        {
            numRows = 0;
        }
    }

        
    // update data table after the table has been created.
    // The MPCTable is passed in explicitly so it can be refreshed.
    public void updateTableData(MPCTable theTable, UDDObject UDDtemp, boolean[][] editable, Object[][] data)
    { 	
		localTable = theTable;

        setTableData(UDDtemp, editable, data);
       
		SwingUtilities.invokeLater( new Runnable() {
			   public void run() {
	    			// Hiding and then showing the table on the event thread makes it redraw with
	    			// the new data.
	    			localTable.setVisible(false);
    				localTable.setVisible(true);
			   	}
			   	});
    }

    
	/**
	 * String columns use the String class, all others the Boolean class.
	 */
    public Class getColumnClass(int column)
    {
        Class temp = null;

        // column must be within stringCols.
        if (localIsString[column])
        {
            temp = localString;
        }
        else
        {
            temp = localBoolean;
        }

        return temp;
    }

   /**
     * Return size of local table model (rows)
     */
    public int getRowCount()
    {
        return numRows;
    }

    
    /**
     * Return size of local table model (columns)
     */
    public int getColumnCount()
    {
        return numCols;
    }

	/**
     * 
     * Row/Column indices from JTABLE base at zero.  Row data is defined in UDD-Java 
     * array with array size =[columns x row].  Thus [getValueAt] requires array 
     * orientation to stick to base zero convention
      */
    public Object getValueAt(int row, int column)
    {
        // For example, getValueAt(2, 1) reads localData[1][2].
        return localData[column][row];
    }

      /**
       * 
       * setValueAt is called after value entered in cell and focus is lost
       */
    public void setValueAt(Object data, int row, int column)
    {
        // The local cell is updated first so the table shows the value at once. UDD gets one-based
        // indices, so cell (0, 0) is sent as (1, 1).
        setCellDataAt(data, row, column);

        // update UDD value only after value has been entered	
        Object[] args = new Object[3];
        args[0] = data;
        args[1] = new Integer(row+1);
        args[2] = new Integer(column+1);
        
        try { 
	          (new Thread(new MLthread((MPCTableObject)thisObject,"setCellDataAt",args))).start();				   
        } catch (NoSuchMethodException err) {} 

    }

    
    /**
     * 
     * Row/Column indices from JTABLE base at zero.  Row data is defined in UDD-Java 
     * array with array size =[columns x row].  Thus [setCellDataAt] requires array 
     * orientation to stick to base zero convention
      */	 
    public void setCellDataAt(Object data, int row, int column)
    {
        localData[column][row] = data;
        fireTableCellUpdated(row, column);
    }
    
    
    // simple setup for defining table cells that are not to be edited within
    // the table.  Rows beyond the last defined row use the editability
    // of the last row.
    public boolean isCellEditable(int row, int column)
    {
        // Rows past the last row of flags use the last row's flag. With flags for 3 rows, row 5
        // uses row 2.
        int rowTemp = localEditable[0].length - 1;

        if (row < rowTemp)
        {
            // alter rowTemp if checking values less than last row
            rowTemp = row;
        } 
        
        
        return localEditable[column][rowTemp];

    }

}
