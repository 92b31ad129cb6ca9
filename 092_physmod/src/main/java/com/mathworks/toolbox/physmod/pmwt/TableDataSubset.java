package com.mathworks.toolbox.physmod.pmwt;

import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TableDataEvent;
import com.mathworks.mwt.table.TableDataListener;

import java.awt.Rectangle;

/**
 * A subset of a <code>TableData</code> object.
 */
public class TableDataSubset extends TableData implements TableDataListener {

    /**
     * The <code>TableData</code> object to which I delegate.
     */
    private TableData fFullData = null;

    /**
     * The column map. Maps table columns to columns in <code>fFullData</code>.
     */
    private int[] fColMap = null;

    /**
     * Construct for the given table data object and column map.
     * This object registers itself as a listener for data notifications
     * on the object to which we delegate, <code>fullData</code>.
     * @param fullData  the <code>TableData</code> to which I delegate
     * @param colMap    a map from my columns (row,col) to <code>fullData</code>
     *                      columns (row,colMap[col]).
     */
    public TableDataSubset(TableData fullData, int[] colMap) {
        super();
        fFullData = fullData;
        // Registers before the column map is set. Nothing here ever removes this listener, so it
        // stays attached to fullData. A null fullData throws here.
        fullData.addDataListener(this);
        // The array is kept, not copied, so later writes to it change the mapping. A null map
        // makes every column lookup throw.
        fColMap = colMap;
    }

    /**
     * Get data at the given row and column. Maps the column as required.
     * @param row   The row (y-coordinate) of the data to retrieve.
     * @param col   The column (x-coordinate) of the data to retrieve.
     * @return      The data at (<code>row</code>, <code>col</code>).
     */
    public Object getData(int row, int col) {
        // Map the column if necessary.
        int c = col;
        // Columns outside the map pass through unmapped. With a map {2, 5}, column 1 reads column
        // 5, while column 3 reads column 3 of the full data.
        if ((c >= 0) && (c < fColMap.length)) {
            c = fColMap[c];
        }
        return fFullData.getData(row, c);
    }

    /**
     * Set data at the given row and column. Maps the column as required.
     * @param row   The row (y-coordinate) of the data to set.
     * @param col   The column (x-coordinate) of the data to set.
     * @param obj   The data to put at position (<code>row</code>,
     *                  <code>col</code>).
     */
    public void setData(int row, int col, Object obj) {
        // Map the column if necessary.
        int c = col;
        // Same rule as getData: columns outside the map are written to the full data's column as
        // given.
        if ((c >= 0) && (c < fColMap.length)) {
            c = fColMap[c];
        }
        fFullData.setData(row, c, obj);
    }

    /**
     * Paste data into the table at the given row and column.
     * @param obj           The data to paste.
     * @param row           The top row of the table to paste into.
     * @param col           The leftmost column of the table to paste into.
     * @param selHeight     The height of the selection to paste into.
     * @param selWidth      The width of the selection to paste into.
     */
    public void setPort(Object obj, int row, int col, int selHeight, int selWidth) {
        // do nothing
    }
    
    /**
     * Return the width of the <code>TableDataSubset</code>
     * @return the width of the table
     */
    public int getWidth() {
        // Width comes only from the map and ignores how wide the full data is.
        return fColMap.length;
    }
    
    /**
     * Set the width of the <code>TableDataSubset</code>
     * @param w             The width of the table in cells
     */
    public void setWidth(int w) {
        // do nothing
    }
    
    /**
     * Return the height of the <code>TableDataSubset</code>
     * @return The height of the table in cells
     */
    public int getHeight() {
        return fFullData.getHeight();
    }
    
    /**
     * Set the height of the <code>TableDataSubset</code>
     * @param h             The height of the table in cells
     */
    public void setHeight(int h) {
        // Row changes go to the full data, so every other view of it sees them too.
        fFullData.setHeight(h);
    }
    
    /**
     * Inserts empty rows.
     *
     * @param row           Insert at this row.
     * @param numRows       The number of rows to insert.
     */
    public void addRows(int row, int numRows) {
        fFullData.addRows(row, numRows);
    }
    
    /**
     * Inserting columns is not supported.
     *
     * @param col           Insert at this column.
     * @param numCols       The number of columns to insert.
     */
    public void addColumns(int col, int numCols) {
        // do nothing
    }
    
    /**
     * Deletes rows.
     *
     * @param row           Delete at this row.
     * @param numRows       The number of rows to delete.
     */
    public void removeRows(int row, int numRows) {
        fFullData.removeRows(row, numRows);
    }
    
    /**
     * Deleting columns is not supported.
     *
     * @param col           Delete at this column.
     * @param numCols       The number of columns to delete.
     */
    public void removeColumns(int col, int numCols) {
        // do nothing
    }

    /**
     * Re-fires an event from the full data, with columns mapped to this subset.
     */
    private void forwardEvent(TableDataEvent tde) {
        TableDataEvent e = null;
        if (tde.getEventType() == 0) {
            Rectangle rect = tde.getChangeBounds();
            // A change whose left column falls outside the map is dropped. Only that left column
            // is looked up; width and height are passed on as they are.
            if ((rect.x >= 0) && (rect.x < fColMap.length)) {
                e = new TableDataEvent(fColMap[rect.x], rect.y,
                                       rect.width, rect.height);
            }
        } else if (tde.getEventType() == 1) {
            // The event is rebuilt with this subset's width and the full data's row count.
            int numColumns = fColMap.length;
            int numRows = tde.getDataBounds().height;
            e = new TableDataEvent(numColumns, numRows);
        } else {
            // Any other event type keeps its index and count unchanged, since no columns are
            // mapped for it.
            e = new TableDataEvent(tde.getEventType(),
                                   tde.getIndex(),
                                   tde.getCount());
        }
        if (e != null) {
            fireDataEvent(e);
        }
    }

    /**
     * The table was modified, refresh.
     */
    public void dataChanged(TableDataEvent tde) {
        forwardEvent(tde);
    }

    /**
     * Important data bounds are about to change - refresh the table.
     */
    public void dataBoundsChanging(TableDataEvent tde) {
        forwardEvent(tde);
    }

    /**
     * Important data bounds changed - refresh the table.
     */
    public void dataBoundsChanged(TableDataEvent tde) {
        forwardEvent(tde);
    }

    /**
     * New rows were added.
     */
    public void rowsAdded(TableDataEvent tde) {
        forwardEvent(tde);
    }

    /**
     * Rows were removed.
     */
    public void rowsRemoved(TableDataEvent tde) {
        forwardEvent(tde);
    }
}
