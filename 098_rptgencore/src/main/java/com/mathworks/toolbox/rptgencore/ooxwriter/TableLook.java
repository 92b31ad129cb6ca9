package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * Docuemnt model object representing special table formatting options
 * 
 * This object is public, but is not in the WordProcessingML specification.
 * Objects of this type exist within w:tblLook Word elements.
 */
public class TableLook extends ReportElement {

	public TableLook(Element tbllook) {
		super(tbllook);
	}

	public static TableLook createInstance(Table t) {
		// Appends a new w:tblLook on every call, so call it once per table.
		Element tblLook = t.getImpl().addElement(ElementType.W_TBLLOOCK);
		return new TableLook(tblLook);
	}

	public void setLook(String look) {
		// A second call replaces the earlier w:val.
		getImpl().addAttribute(AttributeType.W_VAL, look);
	}

}
