package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * Document model object representing a table cell.
 * 
 * This object is based upon the w:tc element in the WordProcessingML
 * specification.
 */
public class TableCell extends ReportContainerElement {

	/**
	 * Creates a Word representation for w:tc in a given implementation
	 * 
	 * @param impl -
	 *            the implementation, from w:tc against which to create this
	 *            element
	 */
	public TableCell(Element impl) {
		// Wraps an existing w:tc element and creates no children, so a cell built here has only
		// what impl already holds.
		super(impl);
	}

	/**
	 * The new w:tc is appended after any cells already in the row, so call order sets column
	 * order.
	 */
	public static TableCell createInstance(TableRow r) throws StyledReportException {
		//create the Word implementation
		Element impl = r.getImpl().addElement(ElementType.W_TC);
		TableCell p = new TableCell(impl);

		// Now create the child elements of the element
		// the cell properties element is required
		// and must precede the paragraph
		TableCellProperties.createInstance(p);

		//This cell also has to have at least one paragraph
		Paragraph para = Paragraph.createInstance("");
		// A new cell always holds exactly one empty paragraph, which addText and getParagraph rely
		// on.
		impl.add(para.getImpl());

		return p;
	}

	public void addText(String t) throws StyledReportException {
		// Appends to the first paragraph only, even when the cell holds several.
		Paragraph par = getParagraph();
		par.addText(t);
	}

	public Paragraph getParagraph() {
		// element() returns the first w:p child. With none, the Paragraph wraps null.
		Element para = getImpl().element(new QName("p", Namespaces.W));
		return new Paragraph(para);
	}

	public void setWidth(int twips, String type) {
		TableCellProperties props = getProperties();
		props.setWidth(twips, type);
	}

	public TableCellProperties getProperties() {
		// Wraps whatever element() finds, which may be null if the cell was built without w:tcPr.
		Element props = this.getImpl().element(ElementType.W_TCPR);
		return new TableCellProperties(props);
	}
}
