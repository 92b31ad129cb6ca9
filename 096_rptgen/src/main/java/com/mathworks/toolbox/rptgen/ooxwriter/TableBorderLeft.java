package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorderLeft</code> class is a wrapper for the <code>&lt;w:left&gt;</code>
 * XML element.
 */
public class TableBorderLeft extends TableBorder{
    /**
     * Create an instance of {@link TableBorderLeft}.
     * @param impl The <code>&lt;w:left&gt;</code> element to wrap.
     */
    public TableBorderLeft(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorderLeft}.
     * @param parent This object's parent.
     * @return A {@link TableBorderLeft} object.
     */
    public static TableBorderLeft createInstance(TableBorders parent){
        // This always appends. Unlike getLeftBorder, two calls on the same parent leave two w:left
        // children. It takes table-level borders only.
        Element left = parent.getImpl().addElement(ElementType.W_LEFT);
        return new TableBorderLeft(left);
    }
}
