package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableRowProperties</code> class is a wrapper for the <code>&lt;w:trPr&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableRowProperties extends ReportContainerElement {
    /**
     * Creates an instance of {@link TableRowProperties}.
     * @param impl The <code>&lt;w:trPr&gt;</code> element to wrap.
     */
    public TableRowProperties(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableRowProperties}.
     * @param parent The {@link TableRow} in which this object will reside.
     * @return A new {@link TableRowProperties} object.
     */
    public static TableRowProperties createInstance(TableRow parent){
        // This always appends a new w:trPr, and TableRow.createInstance calls it once per row.
        Element tcProps = parent.getImpl().addElement(ElementType.W_TRPR);
        return new TableRowProperties(tcProps);
    }
    
    /**
     * Indicates whether this row is a header that will be repeated
     * on subsequent pages. Otherwise, this is a regular table row.
     * @param isHeader whether or not this row is a header.
     */
    public void setHeader(boolean isHeader){
        // An existing w:tblHeader is reused, so toggling only rewrites w:val. False writes "0" and
        // keeps the element.
        Element tblHeader = getImpl().element(ElementType.W_TBLHEADER);
        if (tblHeader == null){
            tblHeader = getImpl().addElement(ElementType.W_TBLHEADER);
        }
        tblHeader.addAttribute(AttributeType.W_VAL, (isHeader ? "1" : "0"));
    }
}
