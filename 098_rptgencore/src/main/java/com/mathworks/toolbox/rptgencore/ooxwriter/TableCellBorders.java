/*
 * Wraps a w:tcBorders element; createInstance appends a new one to the cell properties each call,
 * without checking for an existing one.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class TableCellBorders extends TableAbstractBorders {

	public TableCellBorders(Element cellBorders) {
		super(cellBorders);
	}

	public static TableCellBorders createInstance(TableCellProperties cellPr) {
		Element tblBorders = cellPr.getImpl().addElement(ElementType.W_TCBORDERS);
		return new TableCellBorders(tblBorders);
	}

}
