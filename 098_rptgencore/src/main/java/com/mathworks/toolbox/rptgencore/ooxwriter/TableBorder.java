package com.mathworks.toolbox.rptgencore.ooxwriter;

import org.dom4j.Element;

/**
 * The TableBorder class interprets a w:top, w:left, w:bottom, w:right, or w:insideH or w:insideV
 * DOM element as defined in the WPML table cell and table borders definition.
 */
public class TableBorder extends ReportElement {

    public TableBorder(Element border) {
        super(border);
    }

    public void setStyle(String type) {
        // Sets w:val and replaces any existing value. The string is not checked.
        getImpl().addAttribute(AttributeType.W_VAL, type);
    }

}
