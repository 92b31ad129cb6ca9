/*
 * Reads parts of a table style element: its w:uiPriority value and wrappers for its run and
 * paragraph property children.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

public class TableStyle extends com.mathworks.toolbox.rptgencore.ooxwriter.Style {

	public TableStyle(Element impl, Stylesheet ss) {
		super(impl, ss);
	}

	public String getUIPriority() {
		// With no w:uiPriority child, this is null and the next line throws NullPointerException.
		Element uipriority = this.getImpl().element(ElementType.W_UIPRIORITY);
		return uipriority.attributeValue(AttributeType.W_VAL);
	}

	public RunProperties getRunProperties() {
		// If w:rPr or w:pPr is absent, the returned wrapper holds null.
		Element runPr = getImpl().element(ElementType.W_RPR);
		return new RunProperties(runPr);
	}

	public ParagraphProperties getParagraphProperties() {
		Element pPr = getImpl().element(ElementType.W_PPR);
		return new ParagraphProperties(pPr);
	}

}
