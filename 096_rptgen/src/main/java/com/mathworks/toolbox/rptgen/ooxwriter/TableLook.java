package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableLook</code> class is a wrapper for the <code>&lt;w:tblLook&gt;</code>
 * XML element. It provides functions for manipulating the contents of the 
 * element. 
 */
public class TableLook extends ReportElement{
    /**
     * Create an instance of {@link TableLook}.
     * @param impl The <code>&lt;w:tblLook&gt;</code> element to wrap.
     */
    public TableLook(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableLook}.
     * @param parent The {@link Table} in which this object will reside.
     * @return A new {@link TableLook}.
     */
    public static TableLook createInstance(Table parent){
        // w:tblLook is appended directly under the table element passed in, after the children
        // already there.
        Element tblLook = parent.getImpl().addElement(ElementType.W_TBLLOOCK);
        return new TableLook(tblLook);
        
    }
    
    /**
     * Set the value of this element.
     * @param look The value for this element.
     */
    public void setLook(String look){
        // This replaces any earlier w:val. The string is written verbatim with no check.
        getImpl().addAttribute(AttributeType.W_VAL, look);
    }
}
