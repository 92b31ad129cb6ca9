package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * Document model object representing table cell properties
 * 
 * This object is public, but is not in the WordProcessingML specification.
 * Objects of this type exist within w:tcPr Word elements.
 */
public class TableCellProperties extends ReportContainerElement {

	public TableCellProperties(Element props) {
		super(props);
	}

	public static TableCellProperties createInstance(TableCell tc) {
		// Appends a new w:tcPr on every call, so call it once per cell.
		Element tcPr = tc.getImpl().addElement(ElementType.W_TCPR);
		return new TableCellProperties(tcPr);
	}

	/**
	 * sets the width of the cell to be the given size in twips
	 * 
	 * @param twips -
	 *            the number of twentieths of the printer's point
	 * @param type - the units to be associated with the width (e.g., dxa, pct)
	 */
	public void setWidth(int twips, String type) {
		// Reusing an existing w:tcW means repeated calls overwrite w:w and w:type instead of
		// adding a second width element.
		Element width = getImpl().element(ElementType.W_TCW);
		if (width == null) {
			width = getImpl().addElement(ElementType.W_TCW);
		}
		width.addAttribute(AttributeType.W_W, Integer.toString(twips));
		width.addAttribute(AttributeType.W_TYPE, type);
	}

	/**
	 * Creates w:tcBorders on first use, so this never returns a wrapper around null.
	 */
	public TableCellBorders getBorders() {
		Element borders = getImpl().element(ElementType.W_TCBORDERS);
		if (borders == null) {
			borders = getImpl().addElement(ElementType.W_TCBORDERS);
		}
		return new TableCellBorders(borders);
	}

}
