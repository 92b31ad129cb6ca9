/*
 * A table model for a time series array editor that reads its rows from a cache window and writes
 * every edit through MATLAB. getValueAt maps a UI row to a cache row, skipping an inserted
 * new-entry row. When the row falls outside the window, it asks MATLAB on a MatlabWorker for a new
 * cache, and setCache then refreshes the table on the event dispatch thread. Edits to existing
 * cells become tsguis commands evaluated against the variable fVar. A new row is collected cell by
 * cell in newEditRow and sent once every cell is filled, or when the selection leaves it. The
 * table must be set with setTableParent before any refresh, because utRefresh uses it.
 */
package com.mathworks.toolbox.timeseries;

import com.jidesoft.grid.AbstractSpanTableModel;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.grid.SpanModel;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;

import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Timeseries Array Editor table model. 
 */
  
public class TimeSeriesArrayEditorTableModel extends AbstractSpanTableModel implements SpanModel, ListSelectionListener {

    public TimeSeriesArrayEditorTableModel(int rows, int cols) {
        init(rows, cols);
    }
    
    public TimeSeriesArrayEditorTableModel(String var, int rows, int cols) {
        fVar = var;
        init(rows, cols);
    }
    
    protected void init(int rows, int cols) {
        numcols = cols;
	numrows = rows;
	newEditRow = new String[numcols];
	fCache = new TimeSeriesArrayEditorTableCache();
	// Sizes of -1 make the first setCache that brings real sizes count as a change, which forces a
	// structure refresh.
	fCache.numTableColumns = -1;
	fCache.numTableRows = -1;
    }

    public CellSpan getCellSpanAt(int row, int column) {
	// An event row's column 1 spans the remaining numcols-1 columns, so the event name fills the
	// whole data area.
	if((fCache != null) && isEventRowNoCacheUpdate(row) && (column == 1)) {
	    return new CellSpan(row, column, 1, numcols-1);
 	}
        return  new CellSpan(row, column, 1, 1);
    } 

    public boolean isCellSpanOn() {
        return true;
    }

    public void setTableParent(CellSpanTable table) {
         fDataTable = table;
    }
    
    public CellSpanTable getTableParent() {
         return fDataTable;
    }
    
    public int getRowCount() {
        // A non-negative newEditRowNum means a blank entry row is inserted, which adds one to the
        // count.
        if (newEditRowNum >= 0) {
	  return numrows+1;
        } else {
	  return numrows;
        }
    }

    public int getColumnCount() {
        return numcols;
    }
    /**
     * Reset the edited row.
     */
    public void resetEdit() {
	newEditRow = new String[numcols];
	newEditRowNum = -1;
    }
    
    public String getColumnName(int column){
      if (column == 0) 
	return resources.getString("tsTable.Time");
      else if (column==numcols-1 && (fCache.getQualFlag()))
	return resources.getString("tsTable.Quality");
      else
	return resources.getString("tsTable.Data")+":"+String.valueOf(column);
    }


    
    public TimeSeriesArrayEditorTableCache getCache(){
      return fCache;
    }
    

    public void setCache(TimeSeriesArrayEditorTableCache cache){
       boolean refreshColumns = true;
       // Columns are rebuilt only when the table's row or column count differs from the current
       // cache.
       if(!(fCache.numTableRows != cache.numTableRows || fCache.numTableColumns != cache.numTableColumns))  {
           refreshColumns = false;
       }
       fCache = cache;
       this.numrows = fCache.numTableRows;
       this.numcols = fCache.numTableColumns;
       refresh(refreshColumns, fCache.qualStrings);
    }

    public int getEditRowNumber() {
	return newEditRowNum;
    }
    public void setEditRowNumber(int n) {
	newEditRowNum = n;
    }

    public boolean isCellEditable(int row, int col){
      // UI rows below the entry row shift down by one. Example: with the entry row at 5, UI row 8
      // is cache row 7. Rows outside the window are editable; inside it, only data rows are.
      int rRow = row;
	if (newEditRowNum >= 0) {
	  if (row > newEditRowNum) {
	    rRow = row - 1;
          } else if (row == newEditRowNum) {
	    return true;
	  }
        }
	if ( (rRow >= fCache.getStartRow()) && (rRow <= fCache.getEndRow()) ) {
	  return fCache.isDataRow(rRow-fCache.getStartRow());
	} else 
	  return true;
    }

    public void setValueAt(Object value, int row, int col){
      if ( (newEditRowNum == row) && (newEditRow != null) && (newEditRow.length > col) ) {
        // The new row is sent to MATLAB only once every column holds non-empty text.
        newEditRow[col] = value.toString();
        boolean filled = true;
	for (int i=0; i<numcols; i++) {
	    if (newEditRow[i] == null || newEditRow[i].length() == 0) {
		filled = false;
		break;
	    }
	}
	if (filled)
	  addNewRowInMatlab(row);
      } else {
	 // Editing an existing cell discards any partial new row. The value is remembered so that
	 // getValueAt shows it until MATLAB answers or a refresh clears it.
	 resetEdit();
	 cellEditingRow = row;
	 cellEditingCol = col;
	 cellEditingValue = value;
	 setTimeseriesDataInMatlab(value,row,col);
      }
    }
    
         
    public void refresh(final boolean reset, final String[] qualStrings) {

        // Refreshes touch Swing components, so calls from other threads, such as MATLAB callbacks,
        // are queued onto the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread()) {
            utRefresh(reset,qualStrings);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utRefresh(reset,qualStrings);
                }
            });
        }
    }
    
    protected void utRefresh(boolean reset,final String[] qualStrings) {
        // Widths and selection are captured first because fireTableStructureChanged rebuilds the
        // columns and loses both.
        int c = fDataTable.getColumnModel().getColumnCount();
	final int[] selectedRows = fDataTable.getSelectedRows();
	final int[] selectedColumns = fDataTable.getSelectedColumns();
	int[] width = new int[c];
	for (int i = 0; i < c; i++) 
	  width[i] = fDataTable.getColumnModel().getColumn(i).getPreferredWidth();
        if(c > 0) {
          if(fCache.getAbsTimeFlag()) {
	    // Absolute time strings need a wider column 0, so it gets at least 150 pixels.
	    if(width[0] < 150) {
	      width[0] = 150 ;
	    }
	  }
        }
        
        // a change in the quality column also changes the table structure
        if (reset || c != getColumnCount() || fCache.getQualFlag() != (qualStrings != null) ) {
          // The pending edit display is dropped so the redrawn cells show the new cache data.
          cellEditingValue = null;
	  resetEdit();
	  fireTableStructureChanged();
        } else {
	  cellEditingValue = null;
	  fireTableDataChanged();
        }
        
	// The quality column is always the last one; when quality strings exist, it is edited with a
	// combo box of those strings.
	if( qualStrings!= null ){
	  JComboBox qualMenu = new JComboBox();
          for(int i=0; i < qualStrings.length; i++) {
            qualMenu.addItem(qualStrings[i]);
          }
	  fQualEditor = new DefaultCellEditor(qualMenu);
	  fDataTable.getColumnModel().getColumn(numcols-1).setCellEditor(fQualEditor);
       } else {
	 fDataTable.getColumnModel().getColumn(numcols-1).setCellEditor(null);
       }
	  
       if (numcols > 1){
	    fDataTable.getTableHeader().setReorderingAllowed(false);
            fDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    for (int i = 0; i < fDataTable.getColumnModel().getColumnCount(); i++) { 
		// Columns that existed before keep at least their old width. New columns get defaults: 150
		// for an absolute time column 0, or 300 for column 1 when there are only two columns.
		if (i < c) {
                  if (fDataTable.getColumnModel().getColumn(i).getPreferredWidth() < width[i]) {
		    fDataTable.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
                  }
		} else {
                  if(i==0 && fCache.getAbsTimeFlag()) {
		    fDataTable.getColumnModel().getColumn(0).setPreferredWidth(150);
	          } else if ( (i == 1) && (fDataTable.getColumnModel().getColumnCount() == 2) ) {
         	    fDataTable.getColumnModel().getColumn(i).setPreferredWidth(300);
            	    fDataTable.getColumnModel().getColumn(i).setMinWidth(300);
		  }  
		  
                }  
            }
       } 
       if (selectedRows != null && selectedRows.length > 0 && selectedRows[selectedRows.length-1] < fDataTable.getRowCount()) {
           // The listener is detached while selection is restored, so valueChanged does not treat
           // the restore as the user leaving the entry row.
           fDataTable.getSelectionModel().removeListSelectionListener(this);
           fDataTable.setRowSelectionInterval(selectedRows[0], selectedRows[selectedRows.length-1]);
           fDataTable.getSelectionModel().addListSelectionListener(this);
       } 
       if (selectedColumns != null && selectedColumns.length > 0 && selectedColumns[selectedColumns.length-1] < fDataTable.getColumnCount()) {
           fDataTable.setColumnSelectionInterval(selectedColumns[0], selectedColumns[selectedColumns.length - 1]);
       }
       fDataTable.setRowHeight(23);
       fDataTable.repaint();
    
	
    } 
    
    
    private boolean isEventRowNoCacheUpdate(int row) {
      // The entry row is never an event row. The same row offset as in isCellEditable is applied,
      // but without starting a cache fetch, because this runs during span lookups.
      if(row == newEditRowNum){
        return false;
      }
      int rowoffset = 0;
      if (newEditRowNum >= 0) {
        if(row>newEditRowNum) {
          rowoffset = 1;
        }
      }
      if ( (row-fCache.getStartRow()-rowoffset < fCache.getLength()) && (row-fCache.getStartRow()-rowoffset >= 0) ) {
        return fCache.isEventRow(row-fCache.getStartRow()-rowoffset);
      } else {
       return false;
     }
    }

    public Object getValueAt(int row, int col) {
      // A value that MATLAB has not yet confirmed takes precedence over the cache for the cell
      // being edited.
      if (cellEditingValue != null && cellEditingRow == row && cellEditingCol == col) {
        return cellEditingValue;
      } else {
        int rrow = row;
        if (newEditRowNum>=0) {
	  if (row > newEditRowNum) {
	    rrow = row-1;
          }
	  else if (row == newEditRowNum) {
	    return newEditRow[col];
	  }
        }
        // This may start an asynchronous fetch. This call still reads the old window, where an
        // out-of-window row yields null.
        maybeUpdateCache( rrow );
        if (col == 0) {
          return fCache.getTime(rrow-fCache.getStartRow() );
        } else {
          if (fCache.isEventRow(rrow-fCache.getStartRow()) ) {
	    if(col==1){
	      return fCache.getEventName(rrow-fCache.getStartRow());
	    } else {
	      return null;
	    }
          } else{
	    // col-1 is used because UI column 0 is time while the data columns start at cache column
	    // 0.
	    return fCache.getData(rrow-fCache.getStartRow(),col-1);
         }
       } 
      }
    }

    public void maybeUpdateCache(int row) {
	if (row < fCache.getStartRow() || row > fCache.getEndRow()) {
            updateCache(row);
	}
    }
    
    public void addNewRowInMatlab(int row) {
      // Each cell's raw text becomes an element of a MATLAB cell array. Example: cells "0" and "5"
      // give {0,5}.
      String inputRow = "{";
      for(int i = 0; i < newEditRow.length -1; i++) {
	inputRow += newEditRow[i] + ",";
      }
      inputRow += newEditRow[newEditRow.length -1] + "}";
      String cmd= "";
      cmd = fVar +"= tsguis.ArrayEditorNewRow("+fVar+","+inputRow+");";
      // This runs asynchronously; NewRowErrorHandler clears the entry row only if MATLAB succeeds.
      fMatlab.feval("eval", new Object[] { cmd }, 0, new NewRowErrorHandler());
    }
    
    public int getTimeseriesRowNumber(int row) {
      if (row >= 0) {
	// The row is converted to a window index; a row outside the window gives 0 from the cache, and
	// a negative row gives -1.
	return fCache.getTimeseriesRowNumber(row-fCache.getStartRow());
      } else {
	return -1;
      }
    }
	
    public void setTimeseriesDataInMatlab(Object value, int row, int column) {
      String cmd= "";
      // Quality and absolute time values are text, so they are sent as MATLAB char literals with
      // single quotes doubled. Example: O'Brien becomes 'O''Brien'. Other values are inserted as
      // bare expressions.
      if ((getCache().getQualFlag() && column==getColumnCount()-1) || (fCache.getAbsTimeFlag() && column == 0) ) {
        cmd = fVar+"= tsguis.ArrayEditorSetTableData("+fVar+",'"+value.toString().replace("'", "''")+"',"+ String.valueOf(row)+","+ 
	  String.valueOf(column) + ","+ String.valueOf(getTimeseriesRowNumber(row)) + ");";
      } else {
        cmd = fVar+"= tsguis.ArrayEditorSetTableData("+fVar+","+value.toString()+","+ String.valueOf(row)+","+ 
          String.valueOf(column) + ","+ String.valueOf(getTimeseriesRowNumber(row)) + ");";
      }
      fMatlab.feval("eval", new Object[] { cmd },0, new EditErrorHandler());
    }
	
    /**
     * Request a cache update for the given row. 
     */
    public void updateCache(int row) {
	// One worker is created lazily and restarted for each later fetch.
	if (fWorker == null) {
	    fWorker = new MatlabWorker() {
		public Object runOnMatlabThread() {
		    Object a = null;
		    try {
                      // The row is read from fPendingCacheRow on the MATLAB thread. Any exception
                      // leaves the result null, so the cache is not replaced.
                      a = Matlab.mtFeval("eval",new Object[] {"tsguis.UpdateArrayEditorTableCache("+fVar+","+String.valueOf(fPendingCacheRow)+")"},1);
		    } catch (Exception e) {
		    }
			return a;
		}

		public void runOnAWTEventDispatchThread(Object result) {
		    if (result != null && result instanceof TimeSeriesArrayEditorTableCache)
		        setCache((TimeSeriesArrayEditorTableCache)result);
		    // Now that we've returned from the retrieval, check for
		    // any queued requests (more recently clicked-upon rows)
		    if (fQueuedCacheRow >= 0) {
			// Only the most recent queued row survives, because later calls overwrite
			// fQueuedCacheRow.
			fPendingCacheRow = fQueuedCacheRow;
			fQueuedCacheRow = -1; // reset the query
			fWorker.start();
		    } else {
			fPendingCacheRow = -1;
		    }
		}
	    };

	}
	// At most one fetch runs at a time; a request made while one is pending is queued instead.
	if (fQueuedCacheRow < 0 && fPendingCacheRow < 0) {
	    fPendingCacheRow = row;
	    fWorker.start();
	} else {
	    fQueuedCacheRow = row;
	}
    }


   public void valueChanged(ListSelectionEvent e){
    if (!e.getValueIsAdjusting()) {
      // This fires once the selection settles on any row other than the entry row. A filled entry
      // row is committed, and a partial one is discarded.
      if (newEditRowNum >= 0 && ((newEditRowNum!=e.getFirstIndex() && e.getFirstIndex()!=-1) || (newEditRowNum!=e.getLastIndex() && e.getLastIndex()!=-1)) ){
        boolean filled = true;
	for (int i=0; i<numcols; i++) {
            if (newEditRow[i] == null || newEditRow[i].length() == 0) {
	        filled = false;
		break;
            }
        }
	if( !filled || newEditRow==null) 
	   resetEdit();
	else
	   addNewRowInMatlab(newEditRowNum);
            
	

	// The selection is captured because fireTableDataChanged clears it; it is then restored with
	// the listener detached.
	final int[] selectedRows = fDataTable.getSelectedRows();
	final int[] selectedColumns = fDataTable.getSelectedColumns();
	fireTableDataChanged();
	
	if (selectedRows != null && selectedRows.length > 0 && selectedRows[selectedRows.length-1] < fDataTable.getRowCount()) {
           fDataTable.getSelectionModel().removeListSelectionListener(this);
           fDataTable.setRowSelectionInterval(selectedRows[0], selectedRows[selectedRows.length-1]);
           fDataTable.getSelectionModel().addListSelectionListener(this);
        } 
       if (selectedColumns != null && selectedColumns.length > 0) {
           fDataTable.setColumnSelectionInterval(selectedColumns[0], selectedColumns[selectedColumns.length - 1]);
        }
      }
    }
   }

    // Error handler for set data value operation.
    protected class EditErrorHandler implements MatlabListener {
        public void matlabEvent(MatlabEvent e) {
            // A nonzero status means the MATLAB eval failed.
            if (Matlab.getExecutionStatus(e.getStatus()) != 0) {
                //error
	      MJOptionPane.showMessageDialog(fDataTable.getRootPane(), resources.getString("tsTable.InvEdit"), 
					     resources.getString("tsTable.TsTools"), JOptionPane.ERROR_MESSAGE);
	      if(getTableParent() != null) {
	        getTableParent().changeSelection(cellEditingRow, cellEditingCol, false, false);
	      }
		// The editor is reopened on the failed cell with the rejected text so the user can correct
		// it. Without an editor, editing is cancelled.
		getTableParent().editCellAt(cellEditingRow, cellEditingCol);
		DefaultCellEditor dCell = (DefaultCellEditor)getTableParent().getCellEditor();
		if (dCell != null && dCell.getComponent() != null && cellEditingValue != null) {
		  if (dCell.getComponent() instanceof JTextField) {
		    JTextField tField = (JTextField)dCell.getComponent();
		    tField.setText(cellEditingValue.toString());
		  } else if (dCell.getComponent() instanceof JComboBox) {
		    ((JComboBox)dCell.getComponent()).setSelectedItem(cellEditingValue);
		  }
		  dCell.getComponent().requestFocus();
		} else {	
		  getTableParent().editingCanceled(new ChangeEvent(getTableParent()));
		}
		// Clearing the pending value makes the cell show the cached data again.
		cellEditingValue = null;
		fireTableDataChanged();
            }
	    
        }	
    }
    
     class NewRowErrorHandler implements MatlabListener {
         public void matlabEvent(MatlabEvent e) {
            if (Matlab.getExecutionStatus(e.getStatus()) != 0) {
	      MJOptionPane.showMessageDialog(fDataTable.getRootPane(), resources.getString("tsTable.InvalidRowError"),
		       resources.getString("tsTable.TsTools"), JOptionPane.ERROR_MESSAGE);
             //error
            } else {
	      // On success the entry row is removed; on failure it stays in place for correction.
	      resetEdit();
	    }
         }
     }
    
    protected int fQueuedCacheRow = -1;
    /**
     * This field is volatile because the worker reads it on the MATLAB thread while the event
     * dispatch thread writes it.
     */
    protected volatile int fPendingCacheRow = -1;
    protected MatlabWorker fWorker;
    protected Matlab fMatlab = new Matlab();
    public String fVar = null;
    public TimeSeriesArrayEditorTableCache fCache;
    
    /** number of rows of the UI ignoring the extra row for entering new data */
    public int numrows;
    /** number of columns of the Ui. */
    public int numcols;
    
    /** the row number (in the UItable, not corresponding to the timeseries) of the new edit row */
    protected int newEditRowNum = -1;
    /** the new row data to be added in matlab as the row is edited*/
    protected String[] newEditRow;
    /** editor for setting the quality value */
     protected DefaultCellEditor fQualEditor;
     /**
      * The last existing cell edited, used by EditErrorHandler to reselect the cell and by
      * getValueAt to find the pending value.
      */
     protected int cellEditingRow;
     protected int cellEditingCol ;
     public Object cellEditingValue = null;
    
    protected UDDObject timeseriesObj;
    /** the data table of the TimeseriesArrayEditor*/
    protected CellSpanTable fDataTable;
    protected DefaultCellEditor fQualCombo;
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "tsTable.";
    /**
     * The bundle is loaded for each instance and supplies all the column titles and error
     * messages.
     */
    private ResourceBundle resources=ResourceBundle.getBundle(resStr);
}
