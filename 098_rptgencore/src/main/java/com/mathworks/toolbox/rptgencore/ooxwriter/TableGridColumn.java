package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Document model object representing a column in a table grid
 * 
 * This object is public, but is not in the WordProcessingML specification.
 * Objects of this type exist within w:gridCol Word elements.
 */
public class TableGridColumn extends ReportElement {

	public TableGridColumn(Element gridCol) {
		super(gridCol);
	}

	public static TableGridColumn createInstance(int width) {
		// Created detached from any document. The caller must add it to a w:tblGrid, as
		// TableGrid.addColumn does.
		Element tblGridCol = DocumentFactory.getInstance().createElement(ElementType.W_TBLGRIDCOL);
		TableGridColumn col = new TableGridColumn(tblGridCol);
		col.setWidth(width);
		return col;
	}

	public void setWidth(int width) {
		// Replaces any existing w:w value. For example, 4788 is written as "4788".
		getImpl().addAttribute(AttributeType.W_W, Integer.toString(width));
	}
}
