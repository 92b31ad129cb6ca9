package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * Document model object representing table properties data
 * 
 * This object is public, but is not in the WordProcessingML specification.
 * Objects of this type exist within w:tblPr Word elements.
 */
public class TableProperties extends ReportContainerElement {

	public TableProperties(Element tblPr) {
		super(tblPr);
	}

	public static TableProperties createInstance(Table t) {
		Element tblPr = t.getImpl().addElement(ElementType.W_TBLPR);
		return new TableProperties(tblPr);
	}

	/**
	 * Returns the style id stored by setStyle, not the display name passed to it. Returns null
	 * when no style is set.
	 */
	public String getStyleName() {
		//Now, get the style's id
		Element style = getImpl().element(ElementType.W_TBLSTYLE);
		if (style != null) {
			return style.attributeValue(AttributeType.W_VAL);
		} else {
			return null;
		}
	}

	/**
	 * A null name removes w:tblStyle. Otherwise the name must resolve to a "table" style, or an
	 * exception is thrown.
	 */
	public void setStyle(String name) throws com.mathworks.toolbox.rptgencore.ooxwriter.StyledReportException {
		Element style = getImpl().element(ElementType.W_TBLSTYLE);
		//If they set it to null, 
		//then they are trying to undo setting the style
		if (name == null) {
			if (style != null) {
				// Removing the element clears the style. Calling this with null when no style is
				// set changes nothing.
				getContent().remove(style);
			}
			return;
		}

		//Set the style for the table.
		//Of course, we have to get the ID for the style from its name.
		Stylesheet stylesheet = getParentReport().getStylesheet();
		// w:val takes the style id, so the user-facing name has to be looked up first.
		Style s = stylesheet.getStyleByName(name);
		if (s == null) {
			throw new StyledReportException("Style \"" + name + "\" does not exist.");
		}

		// Both checks run before any element is created, so a failed call leaves the properties as
		// they were.
		if (!s.getType().equals("table")) {
			throw new StyledReportException("Style \"" + name + "\" is not a table style.");
		}

		//If you get a style already set...reuse that element.
		if (style == null) {
			// Reusing the element keeps at most one w:tblStyle in w:tblPr.
			style = getImpl().addElement(ElementType.W_TBLSTYLE);
		}

		// Only the id is stored, so getStyleName returns the id.
		style.addAttribute(AttributeType.W_VAL, s.getId());
	}

	public void setWidth(int twips, String type) {
		// Reused if present, so repeated calls overwrite w:w and w:type.
		Element element = getImpl().element(ElementType.W_TBLW);
		if (element == null) {
			element = getImpl().addElement(ElementType.W_TBLW);
		}
		element.addAttribute(AttributeType.W_W, Integer.toString(twips));
		element.addAttribute(AttributeType.W_TYPE, type);
	}

	public void setLayoutType(String layout) {
		// Reused if present, so each call replaces the earlier layout type.
		Element element = getImpl().element(ElementType.W_TBLLAYOUT);
		if (element == null) {
			element = getImpl().addElement(ElementType.W_TBLLAYOUT);
		}
		element.addAttribute(AttributeType.W_TYPE, layout);
	}

	public void setAlignment(String alignment) {
		// Reused if present, so each call replaces the earlier alignment value.
		Element element = getImpl().element(ElementType.W_JC);
		if (element == null) {
			element = getImpl().addElement(ElementType.W_JC);
		}
		element.addAttribute(AttributeType.W_VAL, alignment);
	}

	public void setIndentation(double inches) {
		Element element = getImpl().element(ElementType.W_TBLIND);
		if (element == null) {
			element = getImpl().addElement(ElementType.W_TBLIND);
		}
		// 1440 twips per inch
		Double d = new Double(inches * 1440.0);
		// The value is rounded to whole twips. For example, 0.5 inch gives 720.0 and is written
		// as "720".
		element.addAttribute(AttributeType.W_W, Long.toString(Math.round(d.doubleValue())));
		element.addAttribute(AttributeType.W_TYPE, "dxa");
	}

	public TableBorders getTableBorders() {
		// Created on first use, so callers always get a backed wrapper.
		Element border = getImpl().element(ElementType.W_TBLBORDERS);
		if (border == null) {
			border = getImpl().addElement(ElementType.W_TBLBORDERS);
		}

		return new TableBorders(border);
	}
}
