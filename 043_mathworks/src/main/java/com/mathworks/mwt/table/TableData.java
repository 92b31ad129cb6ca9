package com.mathworks.mwt.table;

import java.util.Vector;

/**
 * The TableData class provides a data set for the Table component.
 * <p>
 * The TableData class is abstract since it is up to subclasses to implement the
 * storage, retrieval, and modification of the data in the table.  It is up
 * to the subclass to determine the type of data which it can store/retrieve. 
 * The indices (column or row), start at 0 (i.e., the first column has an 
 * index of 0.)
 *
 * @see TableCellRenderer
 * @see TableCellEditor
 *
 */
public abstract class TableData
{
    /**
     * Created on the first addDataListener call.
     */
    private Vector fDataListeners;
    /**
     * While false, fireDataChangedEvent only widens the pending bounds below and fires nothing.
     */
    private boolean fFireDataChanged = true;
    /**
     * Pending bounds are inclusive and start at 0, so they always include row 0 and column 0.
     * After suspending and changing cell (row 5, col 7), resume fires an event at (0,0) that is 8
     * columns wide and 6 rows high.
     */
    private int fRowMin, fRowMax;
    private int fColMin, fColMax;
    
    /**
     * Use this value with the insertRow/InsertColumn overrides to
     * insert/add a row or column at the end of the table
     *
     * @see #addRows
     * @see #addColumns
     */
    public static final int AT_END = -1;
    
    /**
     * Indicates the data for the indicated cell. The data is returned as an 
     * Object.
     *
     * @param row row of the cell for which data should be returned 
     * (0 based index)
     * @param column column of the cell for which data should be returned
     * (0 based index)
     * @return data for the cell or null if the row and column value are invalid
     */
    public abstract Object getData(int row, int column);
    
    /**
     * Sets the data for the indicated cell. The format of the data must match
     * the output of <code>getData()</code> for correct operation.
     *
     * @param row row of the cell for which data should be set 
     * (0 based index)
     * @param column column of the cell for which data should be set 
     * (0 based index)
     * @param data data for the cell
     * @see #getData
     */
    public abstract void setData(int row, int column, Object data);

    /**
     * Sets the data for all cells on a particular port. The data should match
     * the output of <code>getData()</code> for correct operation.
     *
     * @param data data (Java Object) for the all cells on the port
     * @param row starting row
     * @param column starting column
     * @param numRows number of rows to fill 
     * @param numCols number of columns to fill
     * @see #getData
     */
    public abstract void setPort(Object data, int row, int column, 
                                 int numRows, int numCols);

    /**
     * Indicates the number of columns in the table data set. The number of columns
     * is returned as a 0 based integer.
     *
     * @see #setWidth
     * @see #getHeight
     */
    public abstract int getWidth();
    
    public abstract void setWidth(int widthInColumns);
	
    /**
     * Indicates the current number of rows in the table data set. The number of 
     * rows is returned as a 0 based integer.
     *
     * @see #setHeight
     * @see #getWidth
     */
    public abstract int getHeight();
      
	public abstract void setHeight(int heightInRows);
	
    /**
     * Indicates the data for the indicated cell. If a subclass overrides
     * getDataAsText(), it should also override setDataAsText().
     * The data is returned as a string.
     *
     * @param row row of the cell for which data should be returned
     * (0 based index)
     * @param column column of the cell for which data should be returned 
     * (0 based index)
     * @return String data for the cell or null if the data is not a String
     * @see #setDataAsText
     * @see #getData
     */
    public String getDataAsText(int row, int column)
    {
      // Any non-String value, including null, yields null.
      Object value = getData(row, column);
      if (value instanceof String)
        return (String)value;
      else
        return null;
    }
    
    /**
     * Sets the data for the indicated cell. The format of the data must match
     * the output of <code>getDataAsText()</code> for correct operation.
     *
     * @param row row of the cell for which data should be set 
     * (0 based index)
     * @param column column of the cell for which data should be set 
     * (0 based index)
     * @param data String data for the cell
     * @see #getData
     */
    public void setDataAsText(int row, int column, String data)
    {
      setData(row, column, data);
    }
    
    public abstract void addRows(int atRow, int numRows);
    public abstract void addColumns(int atColumn, int numCols);
    public abstract void removeRows(int atRow, int numRows);
    public abstract void removeColumns(int atColumn, int numCols);
    
    public void addDataListener(TableDataListener listener)
    {
        // Adding the same listener twice has no effect.
        if (fDataListeners == null)
            fDataListeners = new Vector();
        if (!fDataListeners.contains(listener))
            fDataListeners.addElement(listener);
    }
    
    public void removeDataListener(TableDataListener listener)
    {
        // Removing a listener that is not registered does nothing.
        if (fDataListeners != null && fDataListeners.contains(listener))
            fDataListeners.removeElement(listener);
    }
    
    /**
     * When this method is called, calling "fireDataChangedEvent" will update
     * the private bounds. It will NOT fire a dataChangedEvent.
     */
    public void suspendDataChangedNotification()
    {
        fFireDataChanged = false;
    }
    
    /**
     * Must call this method to re-enable "fireDataChangedEvent". If fire is true,
     * a dataChanged event will be fired with the saved bounds from
     * "fireDataChangedEvent". The bounds get reset.
     */
    public void resumeDataChangedNotification(boolean fire)
    {
        // The pending area is sent as a single event. The bounds are reset to 0 whether or not
        // fire is true.
        fFireDataChanged = true;
        if (fire)
            fireDataEvent(new TableDataEvent(fColMin,
                                             fRowMin,
                                             fColMax - fColMin + 1,
                                             fRowMax - fRowMin + 1));
        fColMin = 0;
        fColMax = 0;
        fRowMin = 0;
        fRowMax = 0;
    }
    
    protected void fireDataChangedEvent(int rowPos, int colPos)
    {
        if (fFireDataChanged)
            fireDataEvent(new TableDataEvent(colPos, rowPos, 1, 1));
        else {
            // Each call moves at most one side of each range. Since both ends start at 0, a
            // positive position can only raise the max.
            if (colPos < fColMin)
                fColMin = colPos;
            else if (colPos > fColMax)
                fColMax = colPos;
            if (rowPos < fRowMin)
                fRowMin = rowPos;
            else if (rowPos > fRowMax)
                fRowMax = rowPos;
        }
    }
    
    protected void fireDataEvent(TableDataEvent event)
    {
        // Dispatch runs over a copy, so a listener can add or remove listeners while it is being
        // notified.
        if (fDataListeners == null)
            return;
        Vector vec = (Vector)fDataListeners.clone();
        for (int i = 0; i < vec.size(); i++) {
            TableDataListener listener = (TableDataListener)vec.elementAt(i);
            // Type codes: 0 data changed, 1 bounds changed, 4 bounds changing, 2 rows added, 3
            // rows removed. Any other code reaches no listener method.
            switch (event.getEventType()) {
            case 0:
                listener.dataChanged(event);
                break;
            case 1:
                listener.dataBoundsChanged(event);
                break;
            case 4:
                listener.dataBoundsChanging(event);
                break;
            case 2:
                listener.rowsAdded(event);
                break;
            case 3:
                listener.rowsRemoved(event);
                break;
            }
        }
    }
}
