/*
 * Backs a Swing table that edits a time series array held in a MATLAB variable, reading rows
 * through a cached window and writing edits back as MATLAB eval strings. getValueAt calls
 * maybeUpdateCache, which asks MATLAB for a new cache when a row falls outside the cached range.
 * The reply goes to setCache on the event thread, which calls refresh and utRefresh to fire table
 * events and rebuild the column editors and widths. One pending new row can be shown at
 * newEditRowNum, and view rows below it are shifted by one when mapped to cache rows.
 * setTableParent must be called before any refresh, because utRefresh uses fDataTable without a
 * null check.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;

import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

public class TimeSeriesArrayEditorTableModel extends AbstractTableModel {
    
    /**
     * Bridge to MATLAB used for every feval, mtFeval and whenMatlabReady call in this class.
     */
    protected Matlab fMatlab = new Matlab();
    public String fVar = null;    // MATLAB variable name holding the table data
    /**
     * Holds the current window of rows; setCache replaces the whole object rather than changing it
     * in place.
     */
    public TimeSeriesArrayEditorTableCache fCache;
    public int numrows;
    public int  numcols;
    /**
     * A value of -1 means there is no pending new row; otherwise it is the view row where the
     * blank insertion row appears.
     */
    protected int newEditRowNum = -1;
    /**
     * One string per column for the pending new row; resetEdit replaces it with a fresh empty
     * array of the current column count.
     */
    protected String[] newEditRow;
    protected DefaultCellEditor fQualEditor;
    /**
     * cellEditingRow, cellEditingCol and cellEditingValue record the last edit sent to MATLAB, so
     * getValueAt can echo it until a refresh and the error handler can reopen that cell.
     */
    protected int cellEditingRow;
    protected int cellEditingCol;
    public Object cellEditingValue = null;
    protected UDDObject timeseriesObj;
    protected MJTable fDataTable;
    protected DefaultCellEditor fQualCombo;
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "tsTable.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    
    // track if we are waiting for data from Matlab for this table
    protected boolean matlabBusy = false;
    
    public TimeSeriesArrayEditorTableModel(int numrows, int numcols){
        init(numrows, numcols);
    } 

    public TimeSeriesArrayEditorTableModel(String fVar, int numrows, int numcols){
        this.fVar = fVar;
        init(numrows, numcols);
    }     

    /**
     * Setting the cache counts to -1 makes the first setCache report a size change, since real row
     * and column counts differ from -1.
     */
    protected void init(int numrows, int numcols){
        this.numcols=numcols;
        this.numrows = numrows;
        
        // Allocate a new row object to store values if edited
        newEditRow = new String[numcols];
        
        // allocate a new cache structure
        fCache = (TimeSeriesArrayEditorTableCache) new TimeSeriesArrayEditorTableCache();
        fCache.numTableColumns = -1;
        fCache.numTableRows = -1;          
    } 
    
    public void setTableParent(MJTable tab) {
        fDataTable = tab;
    } 

    public MJTable getTableParent() {
        return fDataTable;
    }     
    
    /**
     * The pending row adds one view row, so with numrows 10 and newEditRowNum 3 the table shows 11
     * rows.
     */
    public int getRowCount() {
        if (this.newEditRowNum >= 0) 
            return this.numrows + 1;
        else return this.numrows;
    }
    
    public int getColumnCount() {
        return numcols;
    }
    
    public void resetEdit() {
        newEditRow = new String[numcols];
        this.newEditRowNum = -1;
    }
      
    /**
     * Column 0 is always Time, and the last column is Quality when the cache flags quality data;
     * any other column gets the Data label, a colon and its index.
     */
    public String getColumnName(int column){
        if(column == 0)
            return resources.getString(key+"Time");
        else if(column == numcols-1 && fCache.getQualFlag())
            return resources.getString(key+"Quality");
        else
            return resources.getString(key+"Data") + ":" + String.valueOf(column);
    }

    public TimeSeriesArrayEditorTableCache getCache(){
        return fCache;
    }
 
    public void setCache(TimeSeriesArrayEditorTableCache data){
        // Calls from other threads are reposted to the event thread, so the cache and the row and
        // column counts only change there.
        if (!SwingUtilities.isEventDispatchThread()) {
            final TimeSeriesArrayEditorTableCache d = data;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setCache(d);
                }
            });
            return;
        }

        //This means we really need to update the table
        boolean sizeChange = (fCache.numTableRows!=data.numTableRows) || (fCache.numTableColumns!=data.numTableColumns);
        fCache = data;
        numrows = fCache.numTableRows;
        numcols = fCache.numTableColumns;
        
        refresh(sizeChange, fCache.qualStrings);

    } 
    
    public int getEditRowNumber() {
        return this.newEditRowNum;
    }
 
    public void setEditRowNumber(int newrow) {
        this.newEditRowNum = newrow;
    }
    
    public boolean isCellEditable(int row, int col){
        
        // fak removes the pending-row shift: with newEditRowNum 2, view row 5 maps to data row 4.
        // Rows inside the cache are editable only when the cache marks them as data rows, and rows
        // outside the cached range report editable.
        int fak = 0;
        if(this.newEditRowNum >= 0) {
            if (row > this.newEditRowNum) fak = 1;
            else if (row == this.newEditRowNum) return true;
        }
        
        if((row-fak) >= fCache.getStartRow() && (row-fak) <= fCache.getEndRow()) 
            return fCache.isDataRow(row-fak-fCache.getStartRow());
        else return true;
    }
    
    public void setValueAt(Object value, int row, int col){
        // Typed values for the pending row build up column by column, and the row is sent to
        // MATLAB only once every column holds a non-empty string.
        if(this.newEditRowNum == row && this.newEditRow != null && this.newEditRow.length > col) {
            this.newEditRow[col] = (String)value.toString();
            
            // if all data fields exist add a new data row to th tstable
            int allOK = 1;
            for(int i = 0;i<numcols;i++) {
                if(this.newEditRow[i] == null || this.newEditRow[i].length() == 0) {
                    allOK = 0;
                    break;
                }
            }
            if(allOK != 0)
                this.addNewRowInMatlab(row);
                
            return;
        }
        else {
            // An edit to any other row drops the pending row, so the row index is first converted
            // back to numbering without the insertion row.
            if(this.newEditRowNum >= 0 && row > this.newEditRowNum) row--;
            this.resetEdit();
        }

        // These are stored before the MATLAB call so the typed value stays on screen and
        // EditErrorHandler can restore it if MATLAB rejects it.
        cellEditingRow = row;
        cellEditingCol = col;
        cellEditingValue = value;

        setTimeseriesDataInMatlab(value,row,col);
    }

    public void refresh(final boolean sizeChange, final String[] qualStrings) {
        // if we're in AWT, just do it
        if (SwingUtilities.isEventDispatchThread()) {
            utRefresh(sizeChange, qualStrings);
        }
        // otherwise, queue the update
        else SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        utRefresh(sizeChange,qualStrings);
                    }
                });
    }

    protected void utRefresh(boolean sizeChange, String[] qualStrings){

        
        // Preferred widths are read before the table events fire, with a floor of 100, or 150 for
        // an absolute-time column, so later widths never shrink below these.
        int numColumns=fDataTable.getColumnModel().getColumnCount();

        int[] cwidth = new int[numColumns];
        
        //Columns to store
        for (int i=0;i<numColumns;i++){
            cwidth[i] = fDataTable.getColumnModel().getColumn(i).getPreferredWidth();
            //re-define cwidth
            if(cwidth[i]<100) cwidth[i] = 100;
        }
        //Columns to update
        if(numColumns>0) {
            if(fCache.getAbsTimeFlag() && cwidth[0]<150)
                cwidth[0]=150;
        }

        // True if the table size or the presence of the quality column changed
        if(sizeChange || numColumns!=getColumnCount() || fCache.getQualFlag()!=(qualStrings!=null))
        {
            this.cellEditingValue = null;
            this.resetEdit();
            this.fireTableStructureChanged();

        }
        else{
            //New Data, but nothing that affects column width
            this.cellEditingValue = null;
            this.fireTableDataChanged();
        }
        
        // The last column gets a combo-box editor listing the quality strings, or loses its custom
        // editor when there are none.
        if(qualStrings!=null){
            JComboBox qualCombo = new JComboBox();
            for (int i=0;i<qualStrings.length;i++)
                qualCombo.addItem(qualStrings[i]);
   
            fQualEditor = new DefaultCellEditor(qualCombo);
            fDataTable.getColumnModel().getColumn(numcols-1).setCellEditor(fQualEditor);
        }
        else{
            fDataTable.getColumnModel().getColumn(numcols-1).setCellEditor(null);
        }

        if(numcols>1) {

           //Make columns BIGGER
           fDataTable.getTableHeader().setReorderingAllowed(false);
           fDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
           // Columns that existed before keep their width if it is larger, and new columns get 150
           // for absolute time in column 0 or 100 otherwise.
           for(int i=0;i<fDataTable.getColumnModel().getColumnCount();i++){
                if(i < numColumns) {
                    if(fDataTable.getColumnModel().getColumn(i).getPreferredWidth() < cwidth[i]) {
                        fDataTable.getColumnModel().getColumn(i).setPreferredWidth(cwidth[i]);
                    }
                } else {
                    if(i == 0 && fCache.getAbsTimeFlag()) 
                        fDataTable.getColumnModel().getColumn(0).setPreferredWidth(150);
                    else 
                        fDataTable.getColumnModel().getColumn(i).setPreferredWidth(100);
                }
            }
        }
        
        fDataTable.setRowHeight(23);
        fDataTable.repaint();
    }


    public Object getValueAt(int row, int col) {
        
        //Quick return for let editor perform it's own function
        if(cellEditingValue!=null && cellEditingRow==row && cellEditingCol==col)
            return cellEditingValue;
        
        int fak = 0;
        if(this.newEditRowNum >= 0) {
            if (row > this.newEditRowNum) fak = 1;
            else if (row == this.newEditRowNum) return this.newEditRow[col]; 
        }

        // This only starts an asynchronous fetch, so this call still reads the current cache; the
        // table updates when setCache fires its change event.
        maybeUpdateCache(row-fak);
        
        //Now we return the requested value
        if(col==0) {
            return fCache.getTime(row-fCache.getStartRow()-fak);
        }
            
        //Otherwise it's Y data
        else {
            // Event rows show the event name in the first data column and null in the rest.
            if(fCache.isEventRow(row-fCache.getStartRow()-fak)) {
                if(col == 1) return fCache.getEventName(row-fCache.getStartRow()-fak);
                else return null; 
            } else {
                return fCache.getData(row-fCache.getStartRow()-fak, col-1);
            }
        }

    }
    
    // Refreshes the cache if the requested row is outside the cached rows
    public void maybeUpdateCache(int row) {
    
        if(row>=fCache.getStartRow() && row<=fCache.getEndRow()) return;
        updateCache(row);   
    }
    
    
    
    // add a new data row to the tstable data
    public void addNewRowInMatlab(int row) {
        
        // Builds a MATLAB cell array literal from the typed strings as written, so values 1, 2.5
        // and good give {1,2.5,good}.
        String newrow = "{";
        for(int i=0;i<newEditRow.length-1;i++)
            newrow += newEditRow[i] + ",";
        newrow += newEditRow[newEditRow.length-1] + "}";
        
        String evalStr = fVar+"= tsguis.ArrayEditorNewRow("+fVar+","+newrow+");";    
        Object[] lhs = new Object[] {evalStr};
        // The result is reported to NewRowErrorHandler, which clears the pending row only on
        // success.
        this.fMatlab.feval("eval", lhs, 0, new NewRowErrorHandler());
    } 
    

    public int getTimeseriesRowNumber(int row){
        // Negative rows give -1; otherwise the view row is converted to an index within the cache,
        // which then gives the time series row.
        if(row>=0)
            return fCache.getTimeseriesRowNumber(row-fCache.getStartRow());
        else return -1;
    }

    //Communicate this setValueAt() to Matlab
    public void setTimeseriesDataInMatlab(Object value,int row, int col){
        // quality and absolute time values are passed as quoted strings
        String evalStr = null;
        // Single quotes in quoted values are doubled as MATLAB string syntax needs, so O'Brien
        // becomes 'O''Brien'; other values are inserted as typed.
        if((getCache().getQualFlag() && col==this.getColumnCount()-1) || (fCache.getAbsTimeFlag() && col == 0)){
            evalStr = fVar+"= tsguis.ArrayEditorSetTableData("+fVar+",'"+value.toString().replace("'", "''")+"',"+String.valueOf(row)+","+String.valueOf(col)+","+String.valueOf(getTimeseriesRowNumber(row))+");";
        }
        else{
            evalStr = fVar+"= tsguis.ArrayEditorSetTableData("+fVar+","+value.toString()+","+String.valueOf(row)+","+String.valueOf(col)+","+String.valueOf(getTimeseriesRowNumber(row))+");";
        }
        Object[] lhs = new Object[] {evalStr};
        this.fMatlab.feval("eval", lhs, 0, new EditErrorHandler());  // intercept errors
    }

    public void updateCache(int row){
        final String evalStr = "tsguis.UpdateArrayEditorTableCache("+fVar+","+String.valueOf(row)+");";
        // Only one fetch runs at a time; a request made while one is pending is dropped, and
        // finally clears the flag even when mtFeval throws.
        if(matlabBusy) return;
        else matlabBusy = true;
        Object[] lhs = new Object[]{evalStr};
        this.fMatlab.whenMatlabReady(new Runnable() {
                public void run() {
                    try {
                        // mtFeval runs inside whenMatlabReady, and its result is passed to
                        // setCache, which moves the update to the event thread.
                        Object rhs = fMatlab.mtFeval("eval", lhs, 1);
                        setCache((TimeSeriesArrayEditorTableCache)rhs);
                    } catch (Exception ex) {
                    } finally {
                        matlabBusy = false;
                    }
                }
            });
    }    

    public void updateCacheNoQueue(int row){
        // Unlike updateCache, this skips rows that are already cached and sends a request even
        // while another fetch is pending.
        if(row>=fCache.getStartRow() && row<=fCache.getEndRow()) return;
        
        final String evalStr = "tsguis.UpdateArrayEditorTableCache("+fVar+","+String.valueOf(row)+");";

        matlabBusy = true;
        Object[] lhs = new Object[]{evalStr};
        this.fMatlab.whenMatlabReady(new Runnable() {
                public void run() {
                    try {
                        Object rhs = fMatlab.mtFeval("eval", lhs, 1);
                        setCache((TimeSeriesArrayEditorTableCache)rhs);
                    } catch (Exception ex) {
                    } finally {
                        matlabBusy = false;
                    }
                }
            });
    }    
    
    
    protected class EditErrorHandler implements MatlabListener
    {
        public void matlabEvent(MatlabEvent evt)
        {
	    // A non-zero status means the edit failed: the user sees an error dialog, and the cell is
	    // selected and opened again.
	    int status = Matlab.getExecutionStatus(evt.getStatus());
	    if(status != 0) {
                MJOptionPane.showMessageDialog(fDataTable.getRootPane(),
                    resources.getString(key+"InvEdit"),
		    resources.getString(key+"TsTools"), MJOptionPane.ERROR_MESSAGE);
		
		// switch to editor
		if(getTableParent() != null) 
		    getTableParent().changeSelection(cellEditingRow, cellEditingCol, false, false);
		// On a failed edit, the cell is reopened with the rejected text so that the user can
		// correct it.
		getTableParent().editCellAt(cellEditingRow, cellEditingCol);

		// set cell editing value
		if((DefaultCellEditor)getTableParent().getCellEditor() != null) {
		    // The editor component is filled with the rejected value, as text for a text field or
		    // as the selected item for a combo box.
		    java.awt.Component comp = ((DefaultCellEditor)getTableParent().getCellEditor()).getComponent();
		    if (comp instanceof JTextField)
			((JTextField)comp).setText(cellEditingValue.toString());
		    else if (comp instanceof JComboBox)
			((JComboBox)comp).setSelectedItem(cellEditingValue);
		    comp.requestFocus();
		} else {
		    // If no editor opened, editing is cancelled so the table does not stay in a
		    // half-edited state.
		    getTableParent().editingCanceled(new ChangeEvent(getTableParent()));
		}

	        // Clearing the echo lets the cell show the cache value again after
	        // fireTableDataChanged.
	        cellEditingValue = null;
                fireTableDataChanged();
	    } 
        }
    }
    
    
    class NewRowErrorHandler implements MatlabListener
    {
        public void matlabEvent(MatlabEvent evt)
        {
	    // On success the pending row is cleared; on failure the typed values stay so the user can
	    // correct them.
	    int status = Matlab.getExecutionStatus(evt.getStatus());
	    if(status != 0) {
                MJOptionPane.showMessageDialog(fDataTable.getRootPane(),
                    resources.getString(key+"InvalidRowError"),
		    resources.getString(key+"TsTools"), MJOptionPane.ERROR_MESSAGE);
		
            } else 
	    {
	        resetEdit();
            }
        }
    }
}
