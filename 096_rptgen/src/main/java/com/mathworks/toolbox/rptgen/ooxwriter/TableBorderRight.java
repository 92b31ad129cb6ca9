package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorderRight</code> class is a wrapper for the <code>&lt;w:right&gt;</code>
 * XML element.
 */
public class TableBorderRight extends TableBorder{
    /**
     * Create an instance of {@link TableBorderRight}.
     * @param impl The <code>&lt;w:right&gt;</code> element to wrap.
     */
    public TableBorderRight(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorderRight}.
     * @param parent This object's parent.
     * @return A {@link TableBorderRight} object.
     */
    public static TableBorderRight createInstance(TableBorders parent){
        // This always appends. Unlike getRightBorder, two calls on the same parent leave two
        // w:right children. It takes table-level borders only.
        Element right = parent.getImpl().addElement(ElementType.W_RIGHT);
        return new TableBorderRight(right);
    }
}
