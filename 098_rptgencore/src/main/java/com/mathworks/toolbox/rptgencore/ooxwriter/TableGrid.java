package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * Document model object representing table grid definition information
 * 
 * This object is public, but is not in the WordProcessingML specification.
 * Objects of this type exist within w:tblGrid Word elements.
 */
public class TableGrid extends ReportContainerElement {

	public TableGrid(Element tblGrid) {
		super(tblGrid);
	}

	public static TableGrid createInstance(Table t) {
		// Appends a new w:tblGrid on every call.
		Element tblGrid = t.getImpl().addElement(ElementType.W_TBLGRID);
		return new TableGrid(tblGrid);
	}

	//Notice that this is the width for the column,
	//not the width for a cell
	public TableGridColumn addColumn(int width) {
		// The column element is created detached, so it must be added here to be part of the grid.
		TableGridColumn col = TableGridColumn.createInstance(width);
		// Columns are appended, so the order of addColumn calls is the column order in the grid.
		getImpl().add(col.getImpl());
		return col;
	}
}
