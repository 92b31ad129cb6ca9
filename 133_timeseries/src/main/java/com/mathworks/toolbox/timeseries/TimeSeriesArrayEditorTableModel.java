/*
 * Presents a MATLAB time series as a JIDE span table, reading cells from a cached window of rows
 * and columns and asking MATLAB for a new window whenever a requested cell falls outside it. An
 * edit to an existing cell is sent to MATLAB as an eval string at once. A freshly inserted blank
 * row is kept locally in newEditRow and is only sent once every column holds text. A single
 * CacheUpdateWorker runs the cache rebuilds one at a time, keeping only the newest pending
 * request, and installs each result on the event dispatch thread through setCache and utRefresh.
 * The model detaches itself as selection listener around its own selection changes so that
 * valueChanged does not discard the new row.
 */
package com.mathworks.toolbox.timeseries;

import com.jidesoft.grid.AbstractSpanTableModel;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellSpanTable;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;

import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Span table model for the time series array editor, backed by a cache
 * that is filled from MATLAB.
 */
public class TimeSeriesArrayEditorTableModel extends AbstractSpanTableModel implements ListSelectionListener{

    protected Matlab fMatlab = new Matlab();
    /**
     * Spliced verbatim into every eval string, both as the assignment target and as the first
     * argument, so it has to be a valid MATLAB variable name.
     */
    public String fVar = null; // MATLAB variable name of the edited time series

    /**
     * Holds the full table size (numTableRows, numTableColumns) plus a window of rows and data
     * columns; the getters are called with row indexes relative to getStartRow().
     */
    public TimeSeriesArrayEditorTableCache fCache;

    /**
     * -1 means no new row is pending; otherwise it is the view row where the blank row sits, and
     * every view row below it maps to model row index minus one.
     */
    protected int newEditRowNum = -1;     // New row being edited
    protected String[] newEditRow;        // New row being edited

    // Reference to quality codes combo box, if need be
    protected DefaultCellEditor fQualEditor;

    /**
     * Together with cellEditingCol and cellEditingValue, records the last edit sent to MATLAB, so
     * getValueAt can show the typed value before MATLAB answers and EditErrorHandler can reopen
     * that cell.
     */
    protected int cellEditingRow;
    protected int cellEditingCol;
    public Object cellEditingValue = null;

    protected UDDObject timeseriesObj;

    /**
     * Dereferenced without a null check by the selection, new row and error paths, so
     * setTableParent must run before them; utRefresh is the only method that tolerates null.
     */
    protected CellSpanTable fDataTable;

    protected DefaultCellEditor fQualCombo;

    // i18n stuff
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    /**
     * Prefix prepended to every resource key looked up in the bundle.
     */
    private static final String key = "tsTable."; //for a single way to reference all keys
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);

    /**
     * Created lazily by updateCache and then reused, so that all cache rebuilds pass through one
     * busy flag.
     */
    protected CacheUpdateWorker fWorker;

    public TimeSeriesArrayEditorTableModel() {
        init();
    }

    public TimeSeriesArrayEditorTableModel(String modelName) {
        fVar = modelName;
        init();
    }

    String getVariableName() {
        return fVar;
    }

    void rename(String newName) {
        fVar = newName;
    }

    /**
     * Event rows, other than the pending new row, get a cell at column 1 spanning every column
     * after the time column, so the event name fills the row; with 4 columns the span starts at
     * (x,1) and is 3 wide. The no-update check keeps span queries from requesting MATLAB rebuilds.
     */
    public CellSpan getCellSpanAt(int x, int y) {
        if (fCache != null && isEventRowNoCacheUpdate(x) && y == 1) {
            return new CellSpan(x, y, 1, fCache.numTableColumns - 1);
        }
        return new CellSpan(x, y, 1, 1);
    }

    public boolean isCellSpanOn() {
        return true;
    }

    void removeSelectionListeners() {
        fDataTable.getSelectionModel().removeListSelectionListener(this);
    }

    void addSelectionListeners() {
        fDataTable.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Drops the pending blank row once the user finishes selecting some other row; adjusting
     * events are ignored so a drag does not cancel it halfway.
     */
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        int newRow = fDataTable.getSelectedRow();

        if ((!listSelectionEvent.getValueIsAdjusting()) && newEditRowNum >= 0 && newRow != newEditRowNum) {
            // If this is a user-initiated event and they are selecting another row,
            // cancel the edit of the new row
            int[] oldRows = fDataTable.getSelectedRows();
            int[] oldCols = fDataTable.getSelectedColumns();
            // Detaching first keeps the selection changes caused by the span update from
            // reentering this method.
            fDataTable.getSelectionModel().removeListSelectionListener(this);
            resetEdit();
            fireTableSpanChanged();
            fDataTable.getSelectionModel().addListSelectionListener(this);

            // The row count has just shrunk by one, so the old selection is restored only if its
            // last row still exists.
            if (oldRows!=null && oldRows.length>0 && oldRows[oldRows.length-1]<fDataTable.getRowCount()){
                fDataTable.getSelectionModel().removeListSelectionListener(this);
                fDataTable.setRowSelectionInterval(oldRows[0],oldRows[oldRows.length-1]);
                fDataTable.getSelectionModel().addListSelectionListener(this);
            }
            if (oldCols!=null && oldCols.length>0) {
                fDataTable.setColumnSelectionInterval(oldCols[0], oldCols[oldCols.length-1]);
            }
        }
    }

    /**
     * -1 sizes mark a cache that has not yet been filled from MATLAB.
     */
    protected void init() {
        fCache = new TimeSeriesArrayEditorTableCache();
        fCache.numTableColumns = -1;
        fCache.numTableRows = -1;
    }

    /**
     * The table parent data model needs a reference to resize columns
     *
     */
    public void setTableParent(CellSpanTable table) {
        fDataTable = table;
    }

    public CellSpanTable getTableParent(){
        return fDataTable;
    }


    /**
     * The pending blank row is not in the cache, so it adds one to the cached count.
     */
    public int getRowCount() {
        if (newEditRowNum >= 0) {
            return fCache.numTableRows + 1;
        }
        return fCache.numTableRows;
    }


    public int getColumnCount() {
        return fCache.numTableColumns;
    }

    /**
     * Sizes the buffer from the current column count, so it must run again after the column count
     * changes, as utRefresh does on a structure change.
     */
    public void resetEdit() {
        newEditRow = new String[fCache.numTableColumns];
        newEditRowNum = -1;
    }

    /**
     * Column 0 is time, the last column is quality when the quality flag is set, and any other
     * column n is labelled with the Data string followed by ":n", e.g. column 2 gives ":2" after
     * that label.
     */
    public String getColumnName(int col) {
        if (col == 0){
            return resources.getString(key + "Time");
        }else if (col == fCache.numTableColumns - 1 && fCache.getQualFlag()) {
            return resources.getString(key + "Quality");
        }else {
            return resources.getString(key + "Data") + ":" + String.valueOf(col);
        }
    }


    public TimeSeriesArrayEditorTableCache getCache() {
        return fCache;
    }

    public void setCache(TimeSeriesArrayEditorTableCache cache) {
        // PRECONDITION: Invoked from AWT Event Thread!
        boolean changed = fCache.numTableRows != cache.numTableRows || fCache.numTableColumns != cache.numTableColumns;
        fCache = cache;
        refresh(changed, fCache.qualStrings);
    }

    public int getEditRowNumber() {
        return newEditRowNum;
    }

    public void setEditRowNumber(int newEditRowNum) {
        this.newEditRowNum = newEditRowNum;
    }

    /**
     * Inserts a blank editable row at the selected row
     */
    public void addNewBlankRow() {

        // Stopping the editor first commits any pending edit through setValueAt while the old row
        // indexes still hold.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                TableCellEditor tableEditor = fDataTable.getCellEditor();
                if (tableEditor != null) {
                    tableEditor.stopCellEditing();
                }

                int origRow = fDataTable.getSelectedRow();
                // With no selection the blank row goes to the top.
                if (origRow <0) {
                    origRow= 0;
                }

                // Clean editor state, preserving selection state
                int oldNewRow = getEditRowNumber();
                resetEdit();
                // Removing an earlier blank row above the selection shifts the selected row up by
                // one, e.g. old blank row 2 and selection 5 give a new blank row at 4.
                if (oldNewRow > 0 && oldNewRow < origRow){
                    setEditRowNumber(origRow - 1);
                }else{
                    setEditRowNumber(origRow);
                }
                // Detached so the programmatic reselection below does not make valueChanged cancel
                // the row just created.
                fDataTable.getSelectionModel().removeListSelectionListener(TimeSeriesArrayEditorTableModel.this);
                fireTableSpanChanged();
                if (oldNewRow > 0 && oldNewRow < origRow){
                    fDataTable.setRowSelectionInterval(origRow - 1, origRow - 1);
                }else{
                    fDataTable.setRowSelectionInterval(origRow, origRow);
                }
                fDataTable.setColumnSelectionInterval(0, 0);
                fDataTable.getSelectionModel().addListSelectionListener(TimeSeriesArrayEditorTableModel.this);

            }
        });
    }

    /**
     * Rows below the blank row are shifted back by one; rows outside the cached window are treated
     * as editable because their kind is not yet known; inside the window, editability comes from
     * fCache.isDataRow, which is given the window-relative index.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        int rowOffset = 0;
        if (newEditRowNum >= 0) {
            if (rowIndex > newEditRowNum) {
                rowOffset = 1;
            } else if (rowIndex == newEditRowNum) {
                return true;    // new row is always editable.  It should not be subject to interval-based logic.
            }
        }

        // Rows outside the cached interval are editable
        if (rowIndex-rowOffset < fCache.getStartRow() || rowIndex-rowOffset > fCache.getEndRow()) {        
            return true;
        }

        return fCache.isDataRow(rowIndex - rowOffset - fCache.getStartRow());
    }


    public void setValueAt(Object anObject, int rowIndex, int columnIndex) {
        // If they are editing the line that was just added, store the value locally and
        // only go to MATLAB once all of its values have been populated.
        if (newEditRowNum == rowIndex && newEditRow != null && newEditRow.length > columnIndex) {
            boolean shouldAddRow = true;
            if (anObject != null) {
                newEditRow[columnIndex] = anObject.toString();
                // Waits until every column holds non-empty text, e.g. with three columns and
                // values "1", "5" and an empty quality, nothing goes to MATLAB yet.
                for (int i = 0; i < fCache.numTableColumns; i++) {
                    if (newEditRow[i] == null || newEditRow[i].length() == 0) {
                        shouldAddRow = false;
                        break;
                    }
                }
            } else {
                // If they have input a null value (like cutting an existing value), don't add
                // the row unless all of the values have been populated
                shouldAddRow = false;
            }

            if (shouldAddRow) {
                // Add the row!
                addNewRowInMatlab(rowIndex);
            }
        } else {
            // Editing an existing cell discards any half-filled blank row.
            resetEdit();

            cellEditingRow = rowIndex;
            cellEditingCol = columnIndex;
            cellEditingValue = anObject;

            setTimeseriesDataInMatlab(anObject, rowIndex, columnIndex);
            
        }

    }

    /**
     * Lets callers on any thread trigger a refresh, since utRefresh touches Swing components.
     */
    public void refresh(final boolean sizeChanged, final String[] qualStrings) {
        if (SwingUtilities.isEventDispatchThread()) {
            utRefresh(sizeChanged, qualStrings);
        } else {
            // Operate on event dispatch thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utRefresh(sizeChanged, qualStrings);
                }
            });
        }
    }

    protected void utRefresh(final boolean sizeChanged, final String[] qualStrings) {
        if (fDataTable == null) {
            return;
        }

        int previousNumCols = fCache.numTableColumns;

        // Selection and the first column width are captured before firing, because a structure
        // change rebuilds the columns and clears both.
        int[] oldRows = fDataTable.getSelectedRows();
        int[] oldCols = fDataTable.getSelectedColumns();
        int firstColWidth = -1;
        if (fDataTable.getColumnModel().getColumnCount() > 0) {
            firstColWidth = fDataTable.getColumnModel().getColumn(0).getPreferredWidth();
            // Absolute time strings are widened to at least 150 pixels so they are not truncated.
            if(fCache.getAbsTimeFlag() && firstColWidth< 150){
                firstColWidth = 150; 
            }
        }

        // Structure changes rebuild the columns and reset the blank-row buffer to the new width;
        // otherwise only the cell values are redrawn. Either way the pending edit value is dropped
        // so cells read from the new cache.
        if (sizeChanged || previousNumCols != getColumnCount() || fCache.getQualFlag() != (qualStrings != null)) {
            cellEditingValue = null;
            resetEdit();
            fireTableStructureChanged();
        } else {
            cellEditingValue = null;
            fireTableDataChanged();
        }


        // A fresh combo editor is built from the supplied quality strings on every refresh;
        // without them, the last column gets no custom editor.
        if (fCache.numTableColumns > 1) {
            if (fCache.getQualFlag() && qualStrings != null) {
                JComboBox combo =  new JComboBox();
                for (int i = 0; i < qualStrings.length; i++) {
                    combo.addItem(qualStrings[i]);
                }
                this.fQualEditor = new DefaultCellEditor(combo);
                fDataTable.getColumnModel().getColumn(fCache.numTableColumns - 1).setCellEditor(fQualEditor);
            } else {
                fDataTable.getColumnModel().getColumn(fCache.numTableColumns - 1).setCellEditor(null);
            }
        }

        if (fCache.numTableColumns > 1) {
            fDataTable.getTableHeader().setReorderingAllowed(false);
            fDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            if (firstColWidth > 0 && fDataTable.getColumnModel().getColumnCount() > 0){
                fDataTable.getColumnModel().getColumn(0).setPreferredWidth(firstColWidth); 
            }
        }

        // Selection is restored only when it still fits inside the new table size.
        if (oldRows != null && oldRows.length > 0 && oldRows[oldRows.length - 1] < fDataTable.getRowCount()) {

            fDataTable.getSelectionModel().removeListSelectionListener(TimeSeriesArrayEditorTableModel.this);
            fDataTable.setRowSelectionInterval(oldRows[0], oldRows[oldRows.length - 1]);
            fDataTable.getSelectionModel().addListSelectionListener(TimeSeriesArrayEditorTableModel.this);
        }
        if (oldCols != null && oldCols.length > 0 && oldCols[oldCols.length - 1] < fDataTable.getColumnCount()) {
            fDataTable.setColumnSelectionInterval(oldCols[0], oldCols[oldCols.length - 1]);
        }

        fDataTable.setRowHeight(23);
        fDataTable.repaint();
    }

    // isEventRow without any cache's updateCache() call
    private boolean isEventRowNoCacheUpdate(int rowIndex) {
        if (rowIndex == newEditRowNum){
            return false;
        }

        int rowOffset = 0;
        if (newEditRowNum >= 0) {
            if (rowIndex > newEditRowNum) {
                rowOffset = 1;
            }
        }
        
        if ((rowIndex-rowOffset-fCache.getStartRow())< fCache.getLength() && (rowIndex-rowOffset-fCache.getStartRow()) >=0 ){
            return fCache.isEventRow(rowIndex-rowOffset-fCache.getStartRow());
        }else{
            return false;
        }
    }


    public Object getValueAt(int rowIndex, int columnIndex) {

        // A pending edit wins over everything else until a refresh or the error handler clears
        // cellEditingValue.
        if (cellEditingValue != null && cellEditingRow == rowIndex && cellEditingCol == columnIndex) {
            // Short circuit any "set" paths into MATLAB and Java cache and return the new value immediately
            return cellEditingValue;
        }

        int rowOffset = 0;

        if (newEditRowNum >= 0) {
            if (rowIndex > newEditRowNum) {
                rowOffset = 1;
            } else if (rowIndex == newEditRowNum) {
                return newEditRow[columnIndex];
            }
        }

        final int offsetRow = rowIndex - rowOffset;
        
        // The rebuild is asynchronous: this read still uses the current cache, and the new window
        // shows up later when setCache fires a table change.
        maybeUpdateCache(offsetRow,columnIndex);
        // Expecting these calls to be extremely fast

        if (columnIndex == 0) {
            // time
            return fCache.getTime(offsetRow - fCache.getStartRow());
        }

        // Handle fields/columns different for an event series
        if (fCache.isEventRow(offsetRow - fCache.getStartRow())) {
            if (columnIndex == 1){
                return fCache.getEventName(offsetRow - fCache.getStartRow());
            }else{
                return null;
            }
        }

        if (columnIndex < fCache.numTableColumns) {
            if (fCache.getQualFlag() && columnIndex == fCache.numTableColumns - 1) {
                // Quality code
                return fCache.getQuality(offsetRow - fCache.getStartRow());
            }
            // Skips the time column and shifts by the first cached data column, e.g. table column
            // 5 with startDataColumn 2 reads cache data column 2.
            return fCache.getData(offsetRow - fCache.getStartRow(), columnIndex - 1 - fCache.getStartDataColumn());
        }
        return null;
    }

    /**
     * The time column and the quality column count as cached; data column c counts as cached when
     * c minus 1 lies between startDataColumn and endDataColumn.
     */
    public void maybeUpdateCache(final int offsetRow, final int columnIndex) {
        final boolean isCacheRow = (offsetRow >= fCache.getStartRow() && offsetRow <= fCache.getEndRow());
        final boolean isCacheColumn = columnIndex == 0 || (fCache.getQualFlag() && columnIndex == fCache.numTableColumns - 1) || columnIndex >= fCache.getStartDataColumn() + 1 && columnIndex <= fCache.getEndDataColumn() + 1;
        if (!isCacheRow || !isCacheColumn) {
            updateCache(offsetRow, columnIndex);

        }
    }

    /**
     * Builds a MATLAB cell literal from the buffered strings: every value except quality is
     * spliced in unquoted, so it must be a MATLAB expression, while quality is wrapped in quotes,
     * e.g. "1", "5" and "good" give {1,5,'good'}.
     */
    public void addNewRowInMatlab(int rowIndex) {
        // {'1/1/2000', 5, 'good'}
        String rowArg = "{";
        for (int i = 0; i < newEditRow.length - 1; i++) {
            rowArg += newEditRow[i] + ",";
        }
        if (fCache.getQualFlag()) {
            rowArg += "'" + newEditRow[newEditRow.length-1] + "'}";
        } else {
            rowArg += newEditRow[newEditRow.length-1] + "}";
        }
        String str = fVar + "= tsguis.ArrayEditorNewRow(" + fVar + "," + rowArg + ");";
        // Runs asynchronously; NewRowErrorHandler clears the buffer only on success, so a rejected
        // row stays on screen for correction.
        fMatlab.feval("eval", new Object[] {str}, 0, new NewRowErrorHandler());
    }


    /**
     * Converts the table row to a window-relative index before asking the cache; negative rows map
     * to -1.
     */
    public int getTimeseriesRowNumber(int logicalRowNumber) {
        if (logicalRowNumber>= 0){
            return fCache.getTimeseriesRowNumber(logicalRowNumber-fCache.getStartRow());
        }else{
            return -1;
        }
    }

    public void setTimeseriesDataInMatlab(Object value, int logicalRowNumber, int columnIndex) {

        final String evalStr = createMatlabAssignmentString(value, logicalRowNumber, columnIndex);
        String[] arr = new String[] {evalStr};
        fMatlab.feval("eval", arr, 0, new EditErrorHandler());
    }

    /**
     * Single quotes are doubled for MATLAB, e.g. it's becomes it''s. Quality and absolute time
     * values are passed quoted, other values raw; the arguments are the variable, the value, table
     * row, column and time series row.
     */
    private String createMatlabAssignmentString(Object value, int logicalRowNumber, int columnIndex) {
        String goodText = value.toString().replaceAll("'", "''");

        String str;
        if (getCache().getQualFlag() && columnIndex == getColumnCount() - 1 || fCache.getAbsTimeFlag() && columnIndex==0) {
            str = fVar + "= tsguis.ArrayEditorSetTableData(" + fVar + ",'" + goodText + "'," + String.valueOf(logicalRowNumber) + ","+String.valueOf(columnIndex) +","+String.valueOf(getTimeseriesRowNumber(logicalRowNumber)) + ");";
        } else {
            str = fVar + "= tsguis.ArrayEditorSetTableData(" + fVar + "," + goodText + "," + String.valueOf(logicalRowNumber) + ","+String.valueOf(columnIndex) +","+String.valueOf(getTimeseriesRowNumber(logicalRowNumber))  +");";
        }
        return str;
    }


    /**
     * Rather than running at once, the request is queued in the worker if a rebuild is already in
     * progress.
     */
    public void updateCache(int logicalRowNumber, int columnIndex) {
        if (fWorker == null) {
            fWorker = new CacheUpdateWorker();
        }
        fWorker.start(logicalRowNumber, columnIndex);
    }

    /**
     * Runs on the MATLAB thread and waits for one output; any failure yields null, which the
     * worker's completion step ignores.
     */
    protected Object buildCacheInMATLAB(int logicalRowNumber, int columnIndex) {
        try {
            return Matlab.mtFeval("eval", new Object[] {"tsguis.UpdateArrayEditorTableCache(" + fVar + "," +
                    String.valueOf(logicalRowNumber) + "," + String.valueOf(columnIndex) + ")"}, 1);
        } catch (Exception e) {
            return null;
        }
    }


// Inner classes

    /**
     * Error handler for direct display when an edit fails
     */
    class EditErrorHandler implements MatlabListener {

        /**
         * A nonzero execution status means MATLAB rejected the edit: the user is told, the cell is
         * reselected and its editor reopened with the rejected value.
         */
        public void matlabEvent(MatlabEvent evt) {
            // If evaluation failed (e.g. invalid edit or time stamp overwrite attempt)
            if (Matlab.getExecutionStatus(evt.getStatus()) != 0) {
                MJOptionPane.showMessageDialog(fDataTable.getRootPane(),
                        resources.getString(key + "InvEdit"),
                        resources.getString(key + "TsTools"),
                        JOptionPane.ERROR_MESSAGE);

                // Reset selection 
                if (getTableParent() != null) {
                    getTableParent().changeSelection(
                            cellEditingRow,
                            cellEditingCol,
                            false,
                            false);
                }


                // Reenter edit mode with the rejected value
                getTableParent().editCellAt(cellEditingRow, cellEditingCol);

                // The cast expects a DefaultCellEditor wrapping either the quality combo box or a
                // text component.
                DefaultCellEditor cellEditor = (DefaultCellEditor) getTableParent().getCellEditor();
                if ((cellEditor != null) &&
                        cellEditor.getComponent() != null &&
                        cellEditingValue != null) {
                    if (cellEditor.getComponent() instanceof JComboBox) {
                        ((JComboBox) cellEditor.getComponent()).setSelectedItem(cellEditingValue);
                    } else {
                        ((JTextComponent) cellEditor.getComponent()).setText(cellEditingValue.toString());
                    }
                    cellEditor.getComponent().requestFocus();
                } else {
                    // Unable to reenter edit mode
                    getTableParent().editingCanceled(new ChangeEvent(getTableParent()));
                }

                // Cleared so the cell again reads from the cache instead of showing the rejected
                // value.
                cellEditingValue = null;
            }
        }
    }

    class NewRowErrorHandler implements MatlabListener {

        public void matlabEvent(MatlabEvent evt) {
            // On failure the buffered row is kept; on success it is cleared.
            if (Matlab.getExecutionStatus(evt.getStatus()) != 0) {
                MJOptionPane.showMessageDialog(fDataTable.getRootPane(),
                        resources.getString(key + "InvalidRowError"),
                        resources.getString(key + "TsTools"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                resetEdit();
            }
        }
    }

    /**
     * Serializes cache rebuilds: while one runs, later requests overwrite a single queued slot, so
     * only the newest is replayed when the current one finishes.
     */
    private class CacheUpdateWorker extends MatlabWorker<Object> {

        private int iQueuedCacheRow = -1;
        private int iQueuedCacheColumn = -1;
        /**
         * Written on the calling thread and read on the MATLAB thread in runOnMatlabThread, hence
         * volatile.
         */
        private volatile int iRow = -1;
        private volatile int iColumn = -1;
        private boolean iBusy = false;

        @Override
        public Object runOnMatlabThread() {
            return buildCacheInMATLAB(iRow, iColumn);
        }

        @Override
        public void runOnAWTEventDispatchThread(Object result) {
            if (result != null && result instanceof TimeSeriesArrayEditorTableCache) {
                setCache((TimeSeriesArrayEditorTableCache) result);
            }
            // Busy is cleared here and set again when a queued request is replayed. The replay then
            // runs through the same completion path again.
            iBusy = false;

            // If a newer concurrent request had been queued up - execute it now
            if ((iQueuedCacheRow >= 0) && (iQueuedCacheColumn >= 0)) {
                // The queued request becomes the current one and the queue is cleared before
                // restarting, so a request arriving during the replay queues again.
                iRow = iQueuedCacheRow;
                iColumn = iQueuedCacheColumn;
                iQueuedCacheRow = -1;
                iQueuedCacheColumn = -1;
                iBusy = true;
                start();
            }
        }

        public void start(int logicalRowNumber, int columnIndex) {
            // Requests for rows 100, 200 and 300 made while the first runs leave only row 300
            // queued.
            if (iBusy) {
                // Queue up this request - it is newest but wait for pending old
                // to complete
                iQueuedCacheRow = logicalRowNumber;
                iQueuedCacheColumn = columnIndex;
            } else {
                iBusy = true;
                iRow = logicalRowNumber;
                iColumn = columnIndex;
                start();
            }
        }
    }
}
