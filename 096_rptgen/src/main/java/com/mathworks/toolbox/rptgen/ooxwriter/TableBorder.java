package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorder</code> class is a parent class for border classes, such as {@link TableBorderInsideV}. The 
 * parent element of this class is an XML element that represents a 
 * border. 
 */
public class TableBorder extends ReportElement {
    
    /**
     * Create an instance of {@link TableBorder}.
     * @param impl The element that represents a border
     * (For example, <code>&lt;w:top&gt; or &lt;w:bottom&gt;</code>).
     */
    public TableBorder(Element impl) {
        super(impl);
    }
    
    /**
     * Set the style of this border.
     * @param style The style value for this border (defined in ECMA-376, Part 1
     * in the <code>&lt;ST_Border&gt;</code> type).
     */
    public void setStyle(String style){
        // addAttribute replaces any earlier w:val, so only the last style set is kept. The value
        // is written as given and is not checked against ST_Border.
        getImpl().addAttribute(AttributeType.W_VAL, style);
    }
}
