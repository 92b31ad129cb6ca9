package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableStyle</code> class is a wrapper for the <code>&lt;w:style&gt;</code>
 * XML element. It provides functions for 
 * manipulating the contents of the 
 * element. 
 */
public class TableStyle extends Style{
    /**
     * Create an instance of {@link TableStyle}.
     * @param impl The <code>&lt;w:style&gt;</code> element to wrap.
     * @param parent This element's parent.
     */
    public TableStyle(Element impl, Stylesheet parent) {
        super(impl, parent);
    }
    
    /**
     * Get the user interface priority of this style. The priority sets
     * the style to display in the visible section of the list of styles in 
     * Word. Lower resultant values indicate higher priority.
     * @return The UI Priority of this style.
     */
    public String getUIPriority(){
        // If the style has no w:uiPriority child, the element is null and the next call throws.
        // The value is returned unparsed.
        Element uiPriority = getImpl().element(ElementType.W_UIPRIORITY);
        return uiPriority.attributeValue(AttributeType.W_VAL);
    }
    
    /**
     * Get a wrapper for the <code>&lt;w:rPr&gt;</code> XML
     * element of this table style.
     * @return A {@link RunProperties} object.
     */
    public RunProperties getRunProperties(){
        // The first w:rPr child is used; if none exists, the wrapper gets null.
        return new RunProperties(getImpl().element(ElementType.W_RPR));
    }
    
    /**
     * Get a wrapper for the <code>&lt;w:pPr&gt;</code> XML
     * element of this table style.
     * @return A {@link ParagraphProperties} object.
     */
    public ParagraphProperties getParagraphProperties(){
        // The first w:pPr child is used; if none exists, the wrapper gets null.
        return new ParagraphProperties(getImpl().element(ElementType.W_PPR));
    }

}
