package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.Element;

/**
 * Document model object representing a collection of cells in a table row.
 * 
 * This is a convenience class, not represented in the WordProcessingML
 * specification.
 */
public class TableCells {

	/**
	 * Holds the w:tc elements in document order. Index 0 is the first column.
	 */
	List<Element> fCells;

	public TableCells(List cells) {
		fCells = cells;
	}

	public int count() {
		return fCells.size();
	}

	/**
	 * Returns a Cell from the current row.
	 * 
	 * @param columnNumer -
	 *            The cell's column
	 * @return the Cell for that column.
	 */
	public TableCell getCell(int columnNumer) {
		// A new wrapper is made per call. An index outside 0..count()-1 throws
		// IndexOutOfBoundsException from List.get.
		return new TableCell(fCells.get(columnNumer));
	}
}
