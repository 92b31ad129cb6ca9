package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTable;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The ImportTableModel extends the AbstractTableModel class to allow for additional customizations. 
 * Cell values are read from a cache that is filled from MATLAB.
 */

class ImportTableModel extends AbstractTableModel {

    public Vector<ChangeListener> fChangeListeners = new Vector<ChangeListener>();    
    private UDDObject fUddObj = null;
    private int fRowCount = 0;
    private int fColCount = 0;
    private MJTable fTable;
    String[] fColNames;
    public VariableTableCache fVariableTableCache = new VariableTableCache();
   

    /**
     * Constructor
     *
     */
    public ImportTableModel() {
	super();
    }


    /**
     * Constructor
     */
    public ImportTableModel(UDDObject uddobj, String[] colNames, int rowCount, int colCount) {
	super();
	fRowCount = rowCount;
	fColCount = colCount;
	fUddObj = uddobj;
	fColNames = colNames;
	// Runs last so fUddObj is set before the first fetch reads it; that fetch starts at row 0,
	// column 0.
	clearCache();
    }
    

    void setTable(MJTable table) {
	fTable = table;
    }

    /**
     * Returns the number of columns in the model. 
     *
     * @return the number of columns in the model  
     */
    public int getColumnCount() {
	return fColCount;
    }

    /**
     * Returns the number of rows in the model. 
     *
     * @return the number of rows in the model  
     */
    public int getRowCount() {
	return fRowCount;
    }

    /**
     * Returns an attribute value for the cell at row and column.                 
     *
     * @param   row            the row whose value is to be looked up
     * @param   column         the column whose value is to be looked up
     * @return  the value Object at the specified cell
     */
    public Object getValueAt(int row, int col) {
	return fVariableTableCache.getValueAt(row, col);
    }

    public void clearCache() {
	fVariableTableCache.rebuildCache();
    }

    
    private class VariableTableCache {
	
	/**
	 * The window is 2*MINROWCOUNT by 2*MINCOLUMNCOUNT cells, 100 by 100 with these values.
	 */
	private int MINROWCOUNT = 50;
	private int MINCOLUMNCOUNT = 50;
	private int fTopRow;
	private int fTopColumn;
	private int fCacheTopRow;
	private int fCacheTopColumn;
	private Object[] fCache;
	private int fNumCols;
	private MatlabWorker fMatlabCacheRebuilder = new MatlabCacheRebuilder();

	public VariableTableCache() { 
	  // 2*50*2*50 = 10,000 slots.
	  fCache = new Object[2 * MINROWCOUNT * 2 * MINCOLUMNCOUNT];
        }

	private boolean isCachedCell(int row, int col) {
	    if (fCache == null) {
		return false;
            } else if ((row == 0) && (col == 0)) {
		return true;
            } else {
		boolean rowInside = (row >= fTopRow) && (row < fTopRow + 2 * MINROWCOUNT);
		boolean columnInside = (col >= fTopColumn) && (col < fTopColumn + 2 * MINCOLUMNCOUNT);
		return (rowInside && columnInside);
            }
        }

	private Object getCacheValueAt(int row, int col) {
	  if ( (fCache == null) || (fNumCols <= 0) ) {
	    return null;
          } else {
	    // The cache is flat and column-major. Example: 10,000 entries and 100 columns give 100
	    // rows, so cell (fCacheTopRow+3, fCacheTopColumn+2) is at index 3 + 2*100 = 203.
	    final int numRows = fCache.length / fNumCols;
	    if ( (row < fCacheTopRow) || (row >= fCacheTopRow + numRows) || 
		 (col < fCacheTopColumn) || (col >= fCacheTopColumn + fNumCols) || (row - fCacheTopRow >= numRows) ) {
	    return null;
            } else {
	      return fCache[row - fCacheTopRow + (col - fCacheTopColumn)*numRows];
            }
          }
        }

	public void rebuildCache(int topRow, int topColumn) {
	  fTopRow = topRow; 
          fTopColumn = topColumn;
	  rebuildCache();
        }

	public void rebuildCache() {
          fMatlabCacheRebuilder.start();
        }

	public Object getValueAt(int row, int col) {
	    if (isCachedCell(row, col)) {
		return getCacheValueAt(row, col);
            } else {
		// On a miss the window moves so the cell sits about 50 rows and columns in, clamped at 0.
		// Example: row 120, column 10 gives top row 70, top column 0. Null is returned now, and
		// the table repaints when data arrives.
		rebuildCache(((row - MINROWCOUNT) < 0) ? 0 : row - MINROWCOUNT,
			     ((col - MINCOLUMNCOUNT) < 0) ? 0 : col - MINCOLUMNCOUNT);
		return null;
            }
        }

      /**
       * Thread that will run on MATLAB thread.  The overridden methods
       * runOnMatlabThread and runOnAWTEventDispatchThread are from the
       * MatlabWorker abstract class.
       *
       */

      private class MatlabCacheRebuilder extends MatlabWorker {

        /**
         * Stores the new cache on the event dispatch thread and repaints the table. 
         */
	public void runOnAWTEventDispatchThread(Object result) {

          // A null result empties the cache but keeps a 100-column shape, so every lookup finds a
          // null slot.
          if (result == null) {
	    // the MATLAB call failed, so reset the cache to an empty one.
	    fCache = new Object[2 * MINROWCOUNT * 2 * MINCOLUMNCOUNT];
	    fNumCols = 2 * MINCOLUMNCOUNT;
	    return;
          } else { 
	    final Object[] fetched = (Object[])result;
	    Object[] a = (Object[])fetched[0];
	    final int topRow = (Integer)fetched[1];
	    final int topColumn = (Integer)fetched[2];
	    // A result without a numeric second element switches the cache off, and every cell reads
	    // null.
	    if ( (a.length <= 1) || !(a[1] instanceof double[]) ) {
              fCache = null;
              fNumCols = 0;
	    } else {
	      final Object[] cache = (Object[])a[0];
	      // a[0] holds the cell values, and a[1][0] is the column count sent as a double.
	      final int numcols = (int)((double[])a[1])[0];
	      // unchanged cache, nothing to repaint.
	      if (Arrays.equals(cache,fCache) && (numcols == fNumCols) &&
		  (topRow == fCacheTopRow) && (topColumn == fCacheTopColumn)) {
		return;
              } else {
		fCache = cache;
		fNumCols = numcols;
		fCacheTopRow = topRow;
		fCacheTopColumn = topColumn;
		fTable.repaint();
              }
            }
          }
	}
	
        /**
         * Calls the MATLAB function getImportCellArrayCache.
         *
         * @return the result of getImportCellArrayCache, or null on error
         */
	public Object runOnMatlabThread() {
	    // Requests two outputs: the values and the column count. The ints are autoboxed to
	    // Integer.
	    final int topRow = fTopRow;
	    final int topColumn = fTopColumn;
	    Object[] args = new Object[] {fUddObj, topRow,
			                  topColumn,
			                  MINROWCOUNT,
			                  MINCOLUMNCOUNT};
	    try {
		    Object res = Matlab.mtFeval("getImportCellArrayCache",args,2);  
		    return (res == null) ? null : new Object[] {res, topRow, topColumn};
        } catch (Exception ex) {
		    return null;
	    }	
	}

      }
    }
	
    /**
     * Restricts the edits a user can make to the ImportTable.  All cells are 
     * restricted from user edits.
     *
     * @param   row Row index of cell to be edited
     * @param   column Column index of cell to be edited
     */
    public boolean isCellEditable(int row, int col) {
	return false;
       }

    public String getColumnName(int col) { 
	// Past the supplied names, AbstractTableModel falls back to spreadsheet-style letters (A, B,
	// ...).
	if ((fColNames != null) && (col < fColNames.length))
	  return fColNames[col];
	else 
	  return super.getColumnName(col);
    } 
 
}
