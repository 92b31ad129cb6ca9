/*
 * Wraps a list of row elements, giving indexed access, a count, and appending of new rows.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.Element;

public class TableRows {

	List<Element> fRows;

	public TableRows(List rows) {
		fRows = rows;
	}

	public TableRow getRow(int index) {
		TableRow r = new TableRow(fRows.get(index));
		return r;
	}

	public int count() {
		return fRows.size();
	}

	public void addRow() throws StyledReportException {
		//First, find out how many columns this row should have
		TableRow firstRow = getRow(0);
		int numCols = firstRow.getCells().count();
		TableRow newRow = TableRow.createInstance(numCols);
		fRows.add(newRow.getImpl());
	}
}
