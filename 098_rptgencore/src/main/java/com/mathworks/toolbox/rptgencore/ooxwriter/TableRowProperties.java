/*
 * Wraps a row's w:trPr element; setHeader records the row's header flag on a w:tblHeader child of
 * it.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class TableRowProperties extends ReportContainerElement {

	public TableRowProperties(Element props) {
		super(props);
	}

	public static TableRowProperties createInstance(TableRow r) {
		Element trPr = r.getImpl().addElement(ElementType.W_TRPR);
		return new TableRowProperties(trPr);
	}

	public void setHeader(boolean isHeader) {
		// An existing w:tblHeader is reused, so repeated calls change one value instead of adding
		// duplicates; true writes "1", false writes "0".
		Element header = getImpl().element(ElementType.W_TBLHEADER);
		if (header == null) {
			header = getImpl().addElement(ElementType.W_TBLHEADER);
		}
		String headerValue = null;
		if (isHeader) {
			headerValue = "1";
		} else {
			headerValue = "0";
		}
		header.addAttribute(AttributeType.W_VAL, headerValue);
	}

}
