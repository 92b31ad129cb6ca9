package com.mathworks.toolbox.rptgen.ooxwriter;

import org.dom4j.Element;

/**
 * The <code>TableBorderTop</code> class is a wrapper for the <code>&lt;w:top&gt;</code>
 * XML element.
 */
public class TableBorderTop extends TableBorder {
    
    /**
     * Create an instance of {@link TableBorderTop}.
     * @param impl The <code>&lt;w:top&gt;</code> element to wrap.
     */
    public TableBorderTop(Element impl) {
        super(impl);
    }
    
    /**
     * Create an instance of {@link TableBorderTop}.
     * @param parent This object's parent.
     * @return A {@link TableBorderTop} object.
     */
    public static TableBorderTop createInstance(TableBorders parent){
        // This always appends. Unlike getTopBorder, two calls on the same parent leave two w:top
        // children. It takes table-level borders only.
        Element top = parent.getImpl().addElement(ElementType.W_TOP);
        return new TableBorderTop(top);
    }
}
