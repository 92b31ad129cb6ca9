/*
 * Caches one page of a time series table as an ordered list of event rows and data rows, together
 * with the table row and data column where the page starts. Callers append rows with addEvent and
 * addTimedData in display order, then read them back by page-relative index. Reads return null,
 * false, 0 or -1 for an index outside the page or a row of the wrong kind. The two flags describe
 * only the most recently added data row: whether it had a quality string, and whether its time was
 * given as a string.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.widgets.spreadsheet.data.ComplexArray;

import java.util.Vector;

/**
 * Maintain cache of contents of one page of time series table
 */
public class TimeSeriesArrayEditorTableCache {

    // a vector of TSTableRow objects
    public Vector<TSTableRow>  fRows;

    /**
     * Table row that page index 0 maps to; getEndRow adds the row count minus one, so a start of
     * 100 with 5 rows ends at 104.
     */
    private int     fStartRow;
    private int     fStartDataColumn;
    /**
     * Data column count. addDataRow rejects arrays narrower than this, and getData rejects columns
     * at or past it.
     */
    private int     fNumColumns;

    private boolean fQualFlag, fAbsTimeFlag;
    public String[] qualStrings;

    volatile public int numTableRows;
    volatile public int numTableColumns;

    TimeSeriesArrayEditorTableCache() {
	// With start row -1 and no rows, getEndRow gives -1 + 0 - 1 = -2.
	reset(-1,0,-1,0);
    }

    public TimeSeriesArrayEditorTableCache(int startRow, int capacity,
                                           int startDataColumn, int numDataColumns) {
	reset(startRow, capacity, startDataColumn, numDataColumns);
    }

    void reset(int startRow, int capacity, int startDataColumn, int numDataColumns) {
	// Replaces the row list and drops earlier rows, but leaves the flags and qualStrings as they
	// were.
	fRows = new Vector<TSTableRow>(capacity);
	fStartRow = startRow;
	fStartDataColumn = startDataColumn;
	fNumColumns = numDataColumns;
    }

    public int getLength() {
	return fRows.size();
    }

    public int getStartRow() {
	return fStartRow;
    }

    public int getStartDataColumn() {
	return fStartDataColumn;
    }


    public int getEndRow() {
	return fStartRow + getLength() - 1;
    }

    public int getEndDataColumn() {
	return fStartDataColumn + fNumColumns - 1;
    }

    public void addEvent(final String eventname, final double time) {
	fRows.addElement(new TSEventRow(eventname, time));
    }

    public void addEvent(final String eventname, final String time) {
	fRows.addElement(new TSEventRow(eventname, time));
    }

    public void addTimedData(final int tsNo, final double time,
                             final ComplexArray data, final String quality) {
        // Each call overwrites the flag, so mixed time types across rows leave only the last one
        // recorded.
        fAbsTimeFlag = false;

	addDataRow(Integer.valueOf(tsNo), Double.valueOf(time), data, quality);
    }

    public void addTimedData(final int tsNo, final String time,
                             final ComplexArray data, final String quality) {
        fAbsTimeFlag = true;

	addDataRow(Integer.valueOf(tsNo), time, data, quality);
    }

    private void addDataRow(final Integer timeseries, final Object time,
                            final ComplexArray data, final String quality)
        throws RuntimeException {

	// Overwritten on every data row, so it reflects only the last row added.
	fQualFlag = quality != null;

        if (data != null) {
            int[] sz = data.getLengths();
            // Non-null data must be at least two-dimensional and at least fNumColumns wide; with 3
            // columns, a 1x2 array throws. Null data is stored as is.
            if (sz.length < 2 || sz[1] < fNumColumns) {
                throw new RuntimeException() {};
            }
        }
        
	fRows.addElement(new TSDataRow(time, data, quality, timeseries));
    }

    boolean isEventRow(final int row) {
	if (row < 0 || row >= getLength())
	    return false;

	return fRows.elementAt(row) instanceof TSEventRow;
    }

    /**
     * An index outside the page gives 0, but an event row inside the page gives -1.
     */
    public int getTimeseriesRowNumber(final int row) {
	if (row < 0 || row >= getLength())
	    return 0;

	if (!isDataRow(row))
	    return -1; // bad value

	return ((TSDataRow )fRows.elementAt(row)).getTimeseriesRow();
    }

    public int[] getTimeseriesRowNumbers(final int[] rows) {
        if (rows == null)
            return null;

	// isDataRow is false outside the page, so every such index maps to -1 here, unlike the 0 from
	// getTimeseriesRowNumber.
	int[] allTSRows = new int[rows.length];
	for (int i = 0; i < rows.length; i++)
	    if (isDataRow(rows[i]))
		allTSRows[i] = ((TSDataRow) fRows.elementAt(rows[i])).getTimeseriesRow();
	    else
		allTSRows[i] = -1; // bad value

	return allTSRows;
    }

    public boolean isDataRow(final int row) {
	if (row < 0 || row >= getLength())
	    return false;

	return fRows.elementAt(row) instanceof TSDataRow;
    }

    public Object getData(final int row, final int column) {
	if (!isDataRow(row) || column < 0 || column >= fNumColumns)
	    return null;

        ComplexArray ca = ((TSDataRow )fRows.elementAt(row)).getData();
        if (ca == null)
            return null;
        int[] sz = ca.getLengths();
        // Only the first row of the stored array is read.
        if (column < sz[1])
            return ca.getValueAt(0, column);
        else
            return null;
    }

    public Object getQuality(final int row) {
	if (!isDataRow(row))
	    return null;

	return ((TSDataRow )fRows.elementAt(row)).getQuality();
    }

    public Object getTime(final int row) {
	if (row < 0 || row >= getLength())
	    return null;

	return fRows.elementAt(row).getTime();
    }

    public String getEventName(final int row) {
	if (row < 0 || row > getLength())
	    return null;

	if (!isEventRow(row))
	    return null;

	return ((TSEventRow )fRows.elementAt(row)).getName();
    }

    public boolean getQualFlag() { return fQualFlag; }
    public boolean getAbsTimeFlag() { return fAbsTimeFlag; }

    /**
     * Time is held as a Double or a String, depending on which addTimedData overload built the
     * row.
     */
    static class TSDataRow implements TSTableRow {
	private Object iTime;
        private ComplexArray iData;
        private String iQuality;
	private int iTimeseriesRow;

        TSDataRow(Object time, ComplexArray data, String quality,
		  int row) {
	    this.iTime = time;
            this.iData = data;
            this.iQuality = quality;
	    this.iTimeseriesRow = row;
        }

	public Object getTime() {
            return this.iTime;
        }

	ComplexArray getData() {
            return this.iData;
        }

	String getQuality() {
            return this.iQuality;
        }

	int getTimeseriesRow() {
            return this.iTimeseriesRow;
        }
    }

    private static class TSEventRow implements TSTableRow {
	private Object iTime;
	private String iName;

        TSEventRow(final String name, final Object time) {
	    this.iName = name;
            this.iTime = time;
        }

	public Object getTime() {
            return this.iTime;
        }

	String getName() {
            return this.iName;
        }
    }

    /**
     * Common type that lets fRows hold both row kinds, so getTime works without checking the kind.
     */
    interface TSTableRow {
        public Object getTime();
    }
}
