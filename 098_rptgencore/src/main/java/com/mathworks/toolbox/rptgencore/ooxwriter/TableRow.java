package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.List;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class TableRow extends ReportContainerElement {

	public TableRow(Element impl) {
		super(impl);
	}

	public TableCells getCells() {
		// Only direct w:tc children are counted, in document order.
		List cells = getImpl().elements(ElementType.W_TC);
		return new TableCells(cells);
	}

	/**
	 * Builds a detached w:tr. The caller must insert it into a table.
	 */
	public static TableRow createInstance(int numCells) throws StyledReportException {
		//create the Word implementation
		Element impl = DocumentFactory.getInstance().createElement(ElementType.W_TR);
		TableRow r = new TableRow(impl);

		// Now create the child elements of the element
		// the row properties element is required
		// and must precede the cells
		TableRowProperties.createInstance(r);

		//Create each of the cells with a default width
		for (int i = 0; i < numCells; i++) {
			TableCell tc = TableCell.createInstance(r);
			// 4788 dxa is 4788 / 1440 = 3.325 inches per cell. A numCells of 0 gives a row holding
			// only w:trPr.
			tc.setWidth(4788, "dxa");
		}

		return r;
	}

	public TableRowProperties getProperties() {
		// May wrap null if the row has no w:trPr. setHeader creates it when absent.
		Element props = this.getImpl().element(ElementType.W_TRPR);
		return new TableRowProperties(props);
	}

	public void setHeader(boolean isHeader) {
		Element impl = this.getImpl();
		if (impl.element(ElementType.W_TRPR) == null) {
			// w:trPr follows an optional w:tblPrEx and precedes the cells
			int pos = impl.element("tblPrEx") != null ? 1 : 0;
			impl.elements().add(pos, DocumentFactory.getInstance().createElement(ElementType.W_TRPR));
		}
		TableRowProperties props = getProperties();
		props.setHeader(isHeader);
	}
}
