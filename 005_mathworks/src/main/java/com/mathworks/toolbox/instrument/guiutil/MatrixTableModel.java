/*
 * Serves a JTable from a two-dimensional Object array whose rows are the table rows; the column
 * count comes from the headings array, not from the data. Editability is either one flag for all
 * cells or, once a column list is set, only those columns. setData, setValueAt, append and remove
 * change the array and fire table events so attached views repaint.
 */
package com.mathworks.toolbox.instrument.guiutil;

import javax.swing.table.AbstractTableModel;

/**
 * The MatrixTableModel class is a Table Model for a Java JTable that
 * is backed by a two-dimensional Object array.
 */

public class MatrixTableModel extends AbstractTableModel
//====================================================
{
    /**
     * While this is null the table reports no columns.
     */
    protected String[] fHeadings = null;
    protected Object[][] fModelData = null;
    protected boolean fDefaultEditable = false;
    private int[] fEditableColumns = null;

    public MatrixTableModel( )
    // ---------------------------------------------------------------------------
    {
       this(false);
    }
    
    public MatrixTableModel(boolean editable) {
        fDefaultEditable = editable;
    }
    
    public MatrixTableModel( String[] headings )
	{
	    this( false );
        fHeadings = headings;
    }

    public void setColumnNames( String[] headings )
    // -----------------------------------------
	{
		fHeadings = headings;
	}

    public String getColumnName( int col )
    //-------------------------------------
    {
	return fHeadings[ col ];
    }

    public int getColumnCount( )
    //--------------------------
    {
		if( fHeadings != null )
		{
	    	return( fHeadings.length );
		}
		else
		{
	    	return( 0 );
		}
	}

    public int getRowCount( )
    //-----------------------
    {
		if( fModelData == null )
		{
	    	return( 0 );
		}
		else
		{
	    	return( fModelData.length );
		}
    }

    // Returns the class of the value in the first row, or Object when
    // there is no data.
    public Class getColumnClass( int col )
    //-------------------------------------
    {
	// The first row's cell decides the type for the whole column; a null cell gives Object.class.
	if (fModelData != null && fModelData.length > 0 && getValueAt(0, col) != null) {
            return getValueAt(0, col).getClass();
        }
        else {
            return Object.class;
        }
    }

    public void setEditableColumns(int[] columns) {
        fEditableColumns = columns;
    }
    public boolean isCellEditable( int row, int col )
    //-----------------------------------------------
    {
        // Once a column list is set, it replaces fDefaultEditable entirely; an empty list makes
        // every cell read-only.
        if (fEditableColumns == null)
            return fDefaultEditable;
        // A listed column is editable in every row; the row argument is not consulted.
        for (int i = 0; i < fEditableColumns.length; i++) {
            if (fEditableColumns[i] == col) {
                return(true);
            }
        }
        return(false);
    }
    public Object getValueAt( int row, int col )
    //----------------------------------------
    {
        return( fModelData[ row ][ col ] );
    }

    public void setValueAt( Object newval, int row, int col )
    //-------------------------------------------------
    {
        // Writes into the backing array and notifies listeners for that one cell only.
        fModelData[ row ][ col ] = newval;
        fireTableCellUpdated( row, col );
    }

    public void setData( Object[][] tableData )
    // -------------------------------------------------
    {
        // The array is kept by reference, not copied, so later writes through the caller's
        // reference change the table without firing events.
        fModelData = tableData;
        fireTableDataChanged();
    }

    public Object[][] getData( )
    //----------------------
    {
	// Returns the live backing array rather than a copy.
	return fModelData;
    }

    public void append( Object[] values )
    //-----------------------------------
    {
        int oldRowCount = getRowCount();
        int newRowCount = oldRowCount +1;
        // Row width is the heading count: a values array longer than that throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves the trailing cells null.
        Object[][] newArray = new Object[newRowCount][getColumnCount()];
        if (fModelData != null) {
            // Existing rows are copied cell by cell into the larger array; for example, 2 rows
            // become 3, with the new values in row index 2.
            for (int row = 0; row < newRowCount - 1; row++) {
                for (int i = 0; i < getColumnCount(); i++) {
                    newArray[row][i] = fModelData[row][i];
                }
            }
        }
        for (int i = 0; i < values.length; i++) {
            newArray[newRowCount-1][i] = values[i];
        }
        fModelData = null;
        fModelData = newArray;
        fireTableRowsInserted(newRowCount-1,newRowCount-1);
    }
    
    public void remove(int targetRow) {
        int oldRowCount = getRowCount();
        int newRowCount = oldRowCount - 1;
        // Builds an array one row shorter, so targetRow must be an existing row index.
        Object[][] newArray = new Object[newRowCount][getColumnCount()];
        for (int row = 0; row < targetRow; row++) {
            for (int i = 0; i < getColumnCount(); i++) {
                newArray[row][i] = fModelData[row][i];
            }
        }
        // Rows after the target move up by one: removing row 1 from rows A, B, C leaves A, C.
        for (int row = targetRow; row < newRowCount; row++) {
            for (int i = 0; i < getColumnCount(); i++) {
                newArray[row][i] = fModelData[row+1][i];
             }
        }
        fModelData = null;
        fModelData = newArray;
        // A full data-change event is fired here, not a row-deletion event.
        fireTableDataChanged();
    }

}
