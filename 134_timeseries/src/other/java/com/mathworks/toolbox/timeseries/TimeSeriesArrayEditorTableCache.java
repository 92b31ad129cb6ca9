/*
 * Holds a window of table rows that starts at UI row fStartRow. Each row is a Vector whose first
 * element is the tag "Event" or "Data". Event rows hold the tag, a time (a number or a label) and
 * a name. Data rows hold the tag, a time, a ComplexArray, a quality string and a time series row
 * number. The accessors take indices relative to the window start, and out-of-range indices give
 * null, false, 0 or -1 rather than throwing. The add methods also set flags that the table model
 * reads to choose its column layout.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.widgets.spreadsheet.data.ComplexArray;

import java.util.Vector;

/** 
 * The Timeseries Array Editor cache stores the data and event rows of uitable information. 
 */

public class TimeSeriesArrayEditorTableCache {

    public TimeSeriesArrayEditorTableCache() {
	// A start of -1 with no rows makes getEndRow return -2, so any row the model looks up falls
	// outside the window and prompts a fetch.
	reset(-1,0);
    }
    
    public TimeSeriesArrayEditorTableCache(int start, int size){
      reset(start, size);
    }
    
    public void reset(int start, int size) {
      // size is only the initial capacity; the window stays empty until rows are added.
      fRows = new Vector(size);
      fStartRow = start;
    }
    
    public int getLength() {
      return fRows.size();
    }
    
    public int getStartRow() {
      return fStartRow;
    }
    
    public int getEndRow() {
      // Example: a start of 10 with 5 rows gives 10+5-1 = 14; an empty window gives start-1.
      return fStartRow + getLength() - 1;
    }
    
    public void addEvent(String eventName,double eventTimeValue){
      Vector v = new Vector();
      v.addElement("Event");
      // The time goes at index 1, as it does for data rows, so getTime works for both kinds of
      // row.
      v.addElement(new Double(eventTimeValue));
      v.addElement(eventName);
      
      fRows.addElement( v );
    }

    public void addEvent(String eventName,String eventLabel){
      Vector v = new Vector();
      v.addElement("Event");
      v.addElement(eventLabel);
      v.addElement(eventName);
      
      fRows.addElement( v );
    }
      
      
    public void addTimedData(int rowNumber, double time, ComplexArray data, String qual) {
      // A numeric time marks relative time; the flag reflects whichever timed row was added last.
      fAbsTimeFlag = false;
      addDataRow(new Integer(rowNumber), new Double(time), data, qual);
    }
    
    public void addTimedData(int rowNumber, String time, ComplexArray data, String qual) {
      fAbsTimeFlag = true;
      addDataRow(new Integer(rowNumber), time, data, qual);
    }
    
    private void addDataRow(Integer rowNumber, Object time, Object data, String qual) {
		// This is overwritten on every data row, so only the last row added decides getQualFlag.
		fQualFlag = (qual != null)? true: false;
        Vector v = new Vector();
	// The element order is fixed: 0 tag, 1 time, 2 data, 3 quality, 4 time series row number.
	// Every reader indexes by these positions.
	v.addElement("Data");
	v.addElement(time);
	v.addElement(data);
	v.addElement(qual);
	v.addElement(rowNumber);
	
	fRows.addElement( v );
    }
    
    public boolean isEventRow (int row) {
      if ( (row < 0) || (row >= getLength()) ) {
	return false;
      } else {
	Vector v = ((Vector)fRows.elementAt(row));
        return( ((String)v.elementAt(0)).equals("Event") );
      }
    }
    
    
    public int getTimeseriesRowNumber(int row) {
      // An out-of-range index returns 0, while an in-range event row returns -1.
      if ( (row < 0) || (row >= getLength()) ) {
	return 0;
      } else {
     
        if ( (!isDataRow(row)) || (row < 0) || (row >= getLength()) ) {
          return -1;
        } else {
	  Vector v = ((Vector)fRows.elementAt(row));
	  return( ((Integer)v.elementAt(4)).intValue());
        }
      }
    }
    
    
    /**
     * Each index is relative to the window; event rows and out-of-range indices map to -1. A null
     * array returns null.
     */
    public int [] getTimeseriesRowNumbers(int [] rowNumbers) {
       if(rowNumbers == null ){
          return null;
       } else {
          int [] tsRowNumbers = new int[rowNumbers.length];
	  for(int i=0; i<rowNumbers.length; i++){
	    if( !isDataRow( rowNumbers[i] )) {
	      tsRowNumbers[i] = -1;
	    } else {
	      Vector v = ((Vector)fRows.elementAt(rowNumbers[i]));
	      Integer I = ((Integer)v.elementAt(4));
	      tsRowNumbers[i] = I.intValue();
	    }
	  }
	  return tsRowNumbers;
       }
    }
    

    public boolean isDataRow(int row) {
      if ( (row < 0) || (row >= getLength()) ) {
	return false;
      } else {
        Vector v = ((Vector)fRows.elementAt(row));
        return( ((String)v.elementAt(0)).equals("Data") );
      }
    }

    public Object  getData(int row, int col) {
	if ( !isDataRow(row) || (row < 0) || (row >= getLength()) || (col < 0)) {
            return null;
      } else {
	  Vector v = (Vector)fRows.elementAt(row);
	  if (v.elementAt(2) == null) {
	    return null;
	  }
	  // getLengths()[1] is the data width, and only row 0 of the array is read. Example: with 3
	  // data columns, col 0 to 2 return values, col 3 returns the quality string and col 4 returns
	  // null.
	  int cols = ((ComplexArray)v.elementAt(2)).getLengths()[1];
          if ( col < cols) {
	    return ((ComplexArray)v.elementAt(2)).getValueAt(0,col);
          } else if( col == cols ) {
	    return (Object)v.elementAt(3);
	  } else {
	     return null;
	  }
	    
      }
    }
    
    public Object  getTime(int row) {
      if ((row < 0) || (row >= getLength()) ) {
	return null;
      } else {
	// No tag check is needed because both row kinds store the time at index 1.
	return ((Vector)fRows.elementAt(row)).elementAt(1);
      }
    }
    
    public String  getEventName(int row) {
      if ((row < 0) || (row >= getLength()) ) {
	return (String)null;
      } else {
        Vector v = ((Vector)fRows.elementAt(row));
        if ( (!isEventRow(row)) || (row < 0) || (row >= getLength()) ) {
          return (String)null;
        } else {
          return (String)v.elementAt(2);
        }
	
      }
    }
    public boolean getQualFlag() {
      return fQualFlag;
    }

    public boolean getAbsTimeFlag() {
      return fAbsTimeFlag;
    }

    /**
     * These fields are public; numTableRows, numTableColumns and qualStrings are not set here and
     * are read by the table model's setCache.
     */
    public int fStartRow;
    public Vector fRows;
    public  int numTableRows; 
    public  int numTableColumns;
    public boolean fQualFlag;
    public boolean fAbsTimeFlag; 
    
    public String[] qualStrings;
}
