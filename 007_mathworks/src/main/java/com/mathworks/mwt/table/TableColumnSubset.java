package com.mathworks.mwt.table;

import java.awt.Rectangle;

/**
 *  The TableColumnSubset class decorates and gives access to a subset of
 *  the columns in a TableData model. It takes an array of integers in its
 *  constructor to specify which subset to map. It forwards the TableEvents
 *  that are generated in the underlying TableData subject and maps their
 *  coordinates to the new data space.
 */
public class TableColumnSubset extends TableData implements TableDataListener {

    private TableData fFullData; // TableData we are mapping
    /**
     * Entry i is the full-data column shown as subset column i. The caller's array is kept without
     * copying, so later edits to it change the mapping.
     */
    private int[] fColMap; // Array containing the columns in fFullData

    /**
     *  The Constructor.
     *
     *  @param fullDataIn the model to map
     *
     *  @param subsetColumns int array of column numbers of the columns we want
     *                       to map
     */
    public TableColumnSubset(TableData fullDataIn, int[] subsetColumns) {
        super();
        fFullData = fullDataIn;
        fColMap = subsetColumns;
        // The subset listens to the full model so that its cell, bounds and row events can be
        // re-sent in subset coordinates by forwardEvent.
        fFullData.addDataListener(this);
    }

    /**
     *  Retreive the data for the specified cell.
     *
     *  @param row row number to retrieve
     *
     *  @param col column number to retrieve
     */
    public Object getData(int row, int col) {
        Object data = null;
        // An out-of-range subset column returns null instead of throwing. The row is passed to the
        // full model unchecked.
        if ((col >= 0) && (col < fColMap.length)) {
            data = fFullData.getData(row, fColMap[col]);
        }
        return data;
    }

    /**
     *  Set the data for specified cell.
     *
     *  @param row row number to set
     * 
     *  @param col column number to set
     */
    public void setData(int row, int col, Object data) {
        // Writes to an out-of-range subset column are silently ignored.
        if ((col >= 0) && (col < fColMap.length)) {
            fFullData.setData(row, fColMap[col], data);
        }
    }
    
    /**
     *  Ports cannot be mapped on a column subset; this does nothing.
     */
    public void setPort(Object port, int row, int col, int table, int rowsPerTable) {
        //
        // don't allow mapping of ports!
        //
    }

    /**
     *  Query the width of this TableData (bounded by the columns in
     *  the map).
     */
    public int getWidth() {
        return fColMap.length;
    }

    /**
     *  Not allowed to set the width on a column subset.
     *
     *  @param width the new desired width
     */
    public void setWidth(int width) {
        // not allowed
    }

    /**
     *  Query the total height of this TableData.
     */
    public int getHeight() {
        return fFullData.getHeight();
    }

    /**
     *  Set the total height of the underlying table.
     *
     *  @param height new desired height
     */
    public void setHeight(int height) {
        fFullData.setHeight(height);
    }

    /**
     *  Add rows to the underlying table.
     *
     *  @param rowIndex the location to insert the new rows
     *
     *  @param rowCount the number of rows to add
     */
    public void addRows(int rowIndex, int rowCount) {
        fFullData.addRows(rowIndex, rowCount);
    }

    /**
     *  Not allowed to add columns.
     */
    public void addColumns(int columnIndex, int columnCount) {
        //Not allowed to add columns
    }

    /**
     *  Remove rows from the underlying table.
     *
     *  @param firstRow location of first row to remove
     *
     *  @param rowCount number of rows to remove
     */
    public void removeRows(int firstRow, int rowCount) {
        fFullData.removeRows(firstRow, rowCount);
    }

    /**
     *  Remove columns.  Columns can never be removed from a TableColumnSubset
     *  (we will just use the ones we need).
     *
     *  @param firstCol location of first column to remove
     *
     *  @param colCount number of columns to remove
     */
    public void removeColumns(int firstCol, int colCount) {
        // Columns can never be removed from a TableColumnSubset
    }

    /**
     *  Called by the TableData we are listening to when a set of
     *  cells has changed.  We need to forward an event to our
     *  listeners if any of the changes were within our subset of
     *  columns.
     *
     *  @param event the table data event
     */
    public void dataChanged(TableDataEvent event) {
        forwardEvent(event);
    }

    /**
     *  Notification that a bounds change is occurring.
     *
     *  @param event the table data event
     */
    public void dataBoundsChanging(TableDataEvent event) {
        forwardEvent(event);
    }

    /**
     *  Notification that a bounds change has occurred.
     *
     *  @param event the table data event
     */
    public void dataBoundsChanged(TableDataEvent event) {
        forwardEvent(event);
    }

    /**
     *  Notification that rows were added to the model.
     *
     *  @param event the table data event
     */
    public void rowsAdded(TableDataEvent event) {
        forwardEvent(event);
    }

    /**
     *  Notification that rows were removed from the model
     *
     *  @param event the table data event
     */
    public void rowsRemoved(TableDataEvent event) {
        forwardEvent(event);
    }

    /**
     *  Forward the events we received, mapped to our columns.
     *
     *  @param eventIn data event to forward.
     */
    private void forwardEvent(TableDataEvent eventIn) {
        TableDataEvent forwardedEvent = null;
        // Type 0 events carry a change rectangle in full-data columns, which must be mapped. Type
        // 1 carries new data bounds. Any other type is passed through by index and count.
        if (eventIn.getEventType() == 0) {
            // These start as sentinels. rightColIndex stays -1 when no mapped column falls inside
            // the change.
            int leftColIndex = Integer.MAX_VALUE, rightColIndex = -1;
            // Find the mapped columns that lie inside the changed rectangle
            Rectangle changeBounds = eventIn.getChangeBounds();
            int start = changeBounds.x;
            // end is exclusive. For example, x=3 and width=2 covers full columns 3 and 4.
            int end = changeBounds.x + changeBounds.width;
            // Example: with map {5,2,3} and a change at x=2, width=2, subset columns 1 and 2
            // match, so the forwarded event covers columns 1..2. If the map is not ascending, the
            // forwarded span can include unchanged columns between the leftmost and rightmost
            // match.
            for (int col = 0; col < fColMap.length; col++) {
                if ((fColMap[col] >= start) && (fColMap[col] < end)) {
                    // col only grows, so left is set at the first match and right at the last.
                    if (col < leftColIndex)
                        leftColIndex = col;
                    if (col > rightColIndex)
                        rightColIndex = col;
                    // For a one-column change, only the first subset column mapping to it is
                    // reported. A duplicate entry later in the map is left out.
                    if (changeBounds.width == 1)
                        break;
                }
            }
            // A change that touches none of the mapped columns produces no event.
            if (rightColIndex != -1) {
                forwardedEvent = new TableDataEvent(leftColIndex, changeBounds.y,
                                                    rightColIndex - leftColIndex + 1,
                                                    changeBounds.height);
            }
        } else if (eventIn.getEventType() == 1) {
            // The width reported is always the subset width. The height comes from the full
            // model's new bounds.
            forwardedEvent = new TableDataEvent(fColMap.length, eventIn.getDataBounds().height);
        } else {
            // Row events need no remapping, because rows are shared one-to-one with the full
            // model.
            forwardedEvent = new TableDataEvent(eventIn.getEventType(),
                                                eventIn.getIndex(), eventIn.getCount());
        }
        if (forwardedEvent != null)
            fireDataEvent(forwardedEvent);
    }

}
